/*
 * Adds session controls to a canvas form: a start/end command whose label follows
 * settings.sessionActive, and commands that open input forms for weight and target calories. A
 * session cannot start until both values are nonzero. Starting or ending a session flips the
 * TripTracker flags that turn tracking on or off, and the forms are refused once movement has
 * started.
 */
package lorralor;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

public abstract class SessionScreen extends AbstractCanvasForm {

    public Command sessionCommand = null;
    public Command setWeightCommand = new Command("Set Weight", Command.ITEM, 111);
    public Command setCaloriesCommand = new Command("Set Target Calories", Command.ITEM, 111);

    public SessionScreen() {
        updateSessionCommand();
        inputHandler.addCommandAfter(setWeightCommand, null, 11);
        inputHandler.addCommandAfter(setCaloriesCommand, null, 11);
    }

    /**
     * A Command's label cannot change, so the old one is removed from both inputHandler and this
     * screen and a new one is built. The constructor calls this while sessionCommand is still
     * null.
     */
    public final void updateSessionCommand() {
        inputHandler.removeCommand(sessionCommand);
        if (sessionCommand != null) this.removeCommand(sessionCommand);
        sessionCommand = new Command((settings.sessionActive ? "End" : "Start") + " Session ", Command.ITEM, 110);
        inputHandler.addCommandAfter(sessionCommand, null, 11);
    }

    /**
     * toggleSession runs first, and a failed check toggles it back, so sessionActive ends
     * unchanged when a value is missing. For example, weight 70 with target 0 shows the calories
     * message, and the session stays stopped.
     */
    public final void onCommand(final Command c) {
        if (c == sessionCommand) {
            settings.toggleSession();
            if (settings.sessionActive) {
                if (settings.weight == 0.0 && settings.targetCalories == 0) {
                    this.settings.toggleSession();
                    ApplicationController.showMessage("The weight and the target calories have not been set , please enter them.");
                    return;
                } else if (settings.weight == 0.0) {
                    this.settings.toggleSession();
                    ApplicationController.showMessage("The Weight has not yet set , please set the weight.");
                    return;
                } else if (settings.targetCalories == 0.0) {
                    this.settings.toggleSession();
                    ApplicationController.showMessage("The Target calories has not yet set , please set the target calories to be burnt.");
                    return;
                }
                TripTracker.trackingEnabled = true;
                this.updateSessionCommand();
            } else {
                this.updateSessionCommand();
                TripTracker.movingStarted = false;
                TripTracker.trackingEnabled = false;
            }
        } else if (c == setWeightCommand) {
            if (!TripTracker.movingStarted) {
                this.showWeightForm();
            } else {
                ApplicationController.showMessage("Weight can be set only at the start of the session.");
            }
        } else if (c == setCaloriesCommand) {
            if (!TripTracker.movingStarted) {
                this.showCaloriesForm();
            } else {
                ApplicationController.showMessage("Target calories can be set only at the start of the session.");
            }
        } else if (c == Commands.menuBackCommand || c == Commands.backCommand) {
            ApplicationController.showScreen(0);
        }
    }

    public final void showWeightForm() {
        // Parses the text as a double into settings.weight; blank input keeps the current weight.
        final CommandForm form = new CommandForm(43, "Set Weight (", "Enter Weight" + (settings.metricUnits ? "(KG)" : "(Pound)"), "" + settings.weight, TextField.DECIMAL) {
            public final void onSubmit(final String weightToSet) {
                if (!weightToSet.equals("")) {
                    try {
                        SessionScreen.this.settings.weight = Double.parseDouble(weightToSet);
                    } catch (NumberFormatException e) {
                        // only a sign or a point: keep the weight
                    }
                }
            }
        };
        ApplicationController.showScreen(form);
    }

    public final void showCaloriesForm() {
        // Shows the current target as the starting text; blank input leaves it unchanged.
        final CommandForm form = new CommandForm(43, "Set Target Calories", "Enter the calories ", "" + settings.targetCalories, TextField.NUMERIC) {
            public final void onSubmit(final String calToSet) {
                if (!calToSet.equals("")) {
                    try {
                        SessionScreen.this.settings.targetCalories = Integer.parseInt(calToSet);
                    } catch (NumberFormatException e) {
                        // only a sign: keep the target
                    }
                }
            }
        };
        ApplicationController.showScreen(form);
    }
}
