/*
 * Lets the user view and edit the four proxy values held on the shared PersistentData instance.
 * The fields are filled from settings when the form is built. OK copies every field string back
 * into that object without checks, and Cancel leaves it untouched. Both commands then pass
 * returnScreen to ApplicationController.showScreen. A non-empty server makes HttpClient.openStream
 * go through a proxy socket. An empty user name and an empty password together mean no
 * Proxy-Authorization header is sent.
 */
package lorralor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * This form allows the user to view and edit proxy settings.
 */
public final class ProxySettingsForm extends Form implements CommandListener {

    /** The cancel and ok commands. */
    public Command cancelCommand, okCommand;

    /** The user input fields. */
    public TextField serverField, portField, userNameField, passwordField;

    /** The app settings. */
    public PersistentData settings = PersistentData.getInstance();

    /**
     * The screen id shown after OK or Cancel; ActivateScreen passes 55.
     */
    public int returnScreen;

    /**
     * Constructor.
     * @param returnScreen integer
     */
    public ProxySettingsForm(int returnScreen) {
        super("Proxy Settings");
        this.returnScreen = returnScreen;
        PersistentData.getInstance();

        // The stored server must fit in 18 characters, or the TextField constructor throws
        // IllegalArgumentException.
        serverField = new TextField("Proxy Server ",
                settings.proxyServer,
                18,
                TextField.ANY);

        // The stored port must be numeric text of at most 5 characters for the same reason.
        portField = new TextField("Port ",
                settings.proxyPort,
                5,
                TextField.NUMERIC);

        userNameField = new TextField("UserName ",
                settings.proxyUserName,
                24,
                TextField.ANY);

        // Input is masked, and the stored password is shown only as masked text.
        passwordField = new TextField("Password ",
                settings.proxyPassword,
                24,
                TextField.PASSWORD);

        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.BACK, 1);
        append(serverField);
        append(portField);
        append(userNameField);
        append(passwordField);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    /**
     * This method is called when an event occurs such as a command is selected.
     * @param command Command
     * @param displayable Displayable
     */
    public final void commandAction(final Command command,
                                    final Displayable displayable) {

        if (command == okCommand) {

            // The values are written straight into the shared settings object, so the next
            // HttpClient request uses them.
            settings.proxyServer = serverField.getString();
            settings.proxyPort = portField.getString();
            settings.proxyUserName = userNameField.getString();
            settings.proxyPassword = passwordField.getString();
            ApplicationController.showScreen(returnScreen);
        } else if (command == cancelCommand) {
            ApplicationController.showScreen(returnScreen);
        }
    }
}
