/*
 * Two-step update request form: the first Update press replaces the warning text with an email
 * field. The second press sends the license id, email, version and signing flag as query
 * parameters through UpdateResponseHandler, which appends the outcome to this form. Cancel returns
 * to the screen number given to the constructor.
 */
package lorralor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Screen for displaying application update service
 */
public final class UpdateForm extends Form implements CommandListener {

    private int returnScreen;
    private Command updateCommand = new Command("Update", Command.SCREEN, 11);
    private Command cancelCommand = new Command("Cancel", Command.BACK, 11);
    private TextField emailField;
    private boolean askingEmail;
    private static String updateUrl = "http://updates.example/ota/UPDATE_SERVICE_KEY?";

    public UpdateForm(final int returnScreen) {
        super("Application Update");
        // Holds up to 150 characters; constraint 0 is TextField.ANY.
        emailField = new TextField("Email", "", 150, 0);
        askingEmail = true;
        this.returnScreen = returnScreen;
        addCommand(updateCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
        append("If an update is available, your application will be disabled and updated application will be sent through the email ID which you enter in the next screen");
        append("Are you sure you want to update?");

    }

    public void commandAction(Command command, Displayable disp) {
        if (command == updateCommand) {
            // askingEmail stays true only until the first Update press; deleteAll removes both
            // prompt strings so that only the field is shown.
            if(askingEmail){
            askingEmail = false;
            this.deleteAll();
            append(emailField);
            return;
            }
            // Each later Update press appends another status line and starts a separate request.
            append("Contacting Server...");
            final String url2 = updateUrl + "license=" + Activator.userId + "&email=" + emailField.getString() + "&version=" + DeviceProfile.lastMessage + "&signed=" + (DeviceProfile.signed ? "t" : "f");
            UpdateResponseHandler updateResponseHandler = new UpdateResponseHandler(this);
            updateResponseHandler.fetchAsync(url2);
        } else if (command == cancelCommand) {
            askingEmail = false;
            ApplicationController.showScreen(returnScreen);
        }
    }
}
