/*
 * Status form that collects text lines and, on Hide, may open the GPS autoconnect and mode menus
 * before returning to previousScreen.
 */
package lorralor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class StatusForm 
    extends Form
    implements CommandListener {
    public PersistentData appState;

    public int previousScreen;

    public StatusForm() {
        super("Status");
        appState = PersistentData.getInstance();

        // The return screen is read from appState.gpsTimeout once, when the form is created.
        previousScreen = appState.gpsTimeout;

        addCommand(Commands.hideCommand);
        setCommandListener(this);
    }

    public final void addLine(String msg) {
        append(msg);
    }

    public final void clearLines() {
        deleteAll();
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == Commands.hideCommand) {
            // askAutoconnect is cleared after its menu is shown so that prompt appears once;
            // firstRun is not cleared here, so the mode menu shows on every Hide while it stays
            // true.
            if (appState.askAutoconnect) {
                SettingsMenus.showGpsAutoconnect();
                appState.askAutoconnect = false;
            }
            if (appState.firstRun) {
                SettingsMenus.showGpsMode();
            }
            ApplicationController.showScreen(previousScreen);
        }
    }
}
