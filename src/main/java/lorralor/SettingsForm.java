/*
 * Adds sampling-rate and clear-data commands to a canvas form and handles them, along with the
 * back commands, which return to screen 0.
 */
package lorralor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

public abstract class SettingsForm extends AbstractCanvasForm {
    public Command samplingRateCommand = new Command("Set Sampling Rate",
            Command.ITEM, 111);
    public Command clearDataCommand = new Command("Clear Data",
            Command.ITEM, 111);

    public SettingsForm() {
        inputHandler.addCommandAfter(samplingRateCommand, null, 11);

        inputHandler.addCommandAfter(clearDataCommand, null, 11);
    }

    public final void onCommand(Command cmd) {
        if (cmd == Commands.menuBackCommand || cmd == Commands.backCommand) {
            ApplicationController.showScreen(0);
            return;
        }

        if (cmd == samplingRateCommand) {
            // The entry form starts with the current interval, and an empty submission leaves the
            // interval unchanged.
            CommandForm f = new CommandForm(5, "Altitude Sampling",
                    "Interval (sec)", "" + settings.refreshSeconds,
                    TextField.NUMERIC) {
                public final void onSubmit(String userText) {
                    if (!userText.equals("")) {
                        try {
                            settings.refreshSeconds = Integer.parseInt(userText.trim());
                        } catch (NumberFormatException e) {
                            // only a sign: keep the interval
                        }
                    }
                }
            };
            ApplicationController.showScreen(f);
            return;
        }

        if (cmd == clearDataCommand) {
            // Clears the stored samples at once, with no confirmation step.
            settings.clearSamples();
        }
    }
}
