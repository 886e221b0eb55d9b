/*
 * Once a category and subcategory are chosen for a trace, shows a form asking for a name and
 * comments. Save finishes the owner's current trace with those values and the categories. Both
 * Save and Back then switch to screen 4.
 */
package lorralor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Provides before and after handling for the process of setting up a new trace
 */
public final class TraceDetailsTask extends CategoryPicker
{
    private final MapCanvas owner;

    public TraceDetailsTask(MapCanvas aOwner, int mode, int returnScreenId)
    {
        super(mode, returnScreenId);
        owner = aOwner;
    }

    public final void selectSubCategory(final String category, final String subcategory)
    {
        final Form form = new Form("Trace Details");
        
        // Both fields start empty and take up to 256 characters of any input.
        final TextField nameInput = new TextField("Name", "", 256, TextField.ANY);
        final TextField commentsInput = new TextField("Comments", "", 256, TextField.ANY);

        form.append(nameInput);
        form.append(commentsInput);

        CommandListener listener = new CommandListener()
        {
            public final void commandAction(Command c, Displayable d)
            {
                if (c == Commands.saveCommand)
                {
                    // The trace is finished with comments and categories first; the name is then
                    // set on whatever getCurrentTrace() returns.
                    owner.routeStore.finishTrace(commentsInput.getString(), category, subcategory, "");
                    owner.routeStore.getCurrentTrace().name = nameInput.getString();
                    ApplicationController.showScreen(4);
                }
                else if (c == Commands.menuBackCommand)
                {
                    ApplicationController.showScreen(4);
                }
            }
        };
        form.addCommand(Commands.saveCommand);
        form.addCommand(Commands.menuBackCommand);
        
        form.setCommandListener(listener);
        ApplicationController.showScreen(form);
    }
}
