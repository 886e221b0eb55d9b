/*
 * Shows a form with one text field of at most 32 characters, built from the given label, initial
 * value and input constraint. The OK command passes the entered text to the subclass's onSubmit()
 * and then shows the screen with screenId. The back command shows that screen without submitting.
 */
package lorralor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public abstract class CommandForm extends Form implements CommandListener {
    public TextField input;
    public int screenId;

    public CommandForm(int screenId, String title, String label, String initialValue, int type) {
         super(title);
         PersistentData.getInstance();
         this.screenId = screenId;
         input = new TextField(label, initialValue, 32, type);
         append(input);
         addCommand(Commands.okCommand);
         addCommand(Commands.menuBackCommand);
         setCommandListener(this);
    }

    public void commandAction(Command command, Displayable d) {
        if(command == Commands.okCommand) {
            onSubmit(input.getString());
            ApplicationController.showScreen(screenId);
        } else if(command == Commands.menuBackCommand) {
            ApplicationController.showScreen(screenId);
        }
    }

    public abstract void onSubmit(String val);
}
