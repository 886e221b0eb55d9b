package lorralor;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Subclasses receive the entered values through onSubmit. Both commands then return to screenId.
 */
public abstract class LoginForm extends Form implements CommandListener {

    public int screenId;
    public TextField userField;
    public TextField passwordField;

    public TextField intervalField;

    public Command cancelCommand;
    public Command okCommand;

    public ChoiceGroup optionsGroup;
    public PersistentData settings;

    /**
     * Called when this form is submitted to allow subclasses
     * to act on the values entered in LoginForm
     * @param userName the user name
     * @param password the password
     * @param interval the interval text
     * @param selectedOptions the selection state of the two options
     */
    public abstract void onSubmit(String userName, String password,String interval,boolean[] selectedOptions);

    /**
     * Create the login form.
     */
    public LoginForm(final int screenId, boolean showInterval,final String userName, final String password,boolean showOptions) {
        super("Login Credentials");
        this.screenId = screenId;
        int searchInterval=0;


        settings = PersistentData.getInstance();
        // A MIDP TextField throws IllegalArgumentException when its initial text is longer than
        // the 32-character maximum.
        userField = new TextField("User Name :",
                userName, 32, TextField.ANY);
        passwordField = new TextField("Password :",
                password, 32, TextField.PASSWORD);

        if(showOptions) {

              optionsGroup= new ChoiceGroup("",Choice.MULTIPLE,new String[]{"Broadcast My Location","Get Friends' Locations"},null);


        }

        if(showInterval) {

            searchInterval = settings.pollIntervalSeconds;

        }


        // Created even when not shown, holding "0", so onSubmit then receives "0" as the interval.
        intervalField = new TextField("Interval (secs):", String.valueOf(searchInterval), 32, TextField.NUMERIC);

        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.BACK, 1);
        this.append(userField);
        this.append(passwordField);




        if(showInterval) {
        this.append(intervalField);

        }
        if(showOptions) {
            this.append(optionsGroup);
            // In a MULTIPLE group each flag is set independently from the stored settings.
            this.optionsGroup.setSelectedIndex(0,settings.broadcastLocation);
            this.optionsGroup.setSelectedIndex(1,settings.fetchFriendLocations);

        }
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);

    }

    /**
     * Pass the entered values to onSubmit on OK, then return
     * to the previous screen; on Cancel just return.
     * @param c the Command selected
     * @param s the Displayable upon which this Command was activated (ignored)
     */
    public void commandAction(final Command c, final Displayable s) {
        if (c == okCommand) {
            // Without the options group both flags are passed as false.
            onSubmit(userField.getString(), passwordField.getString(),intervalField.getString(),optionsGroup != null ? new boolean[]{optionsGroup.isSelected(0),optionsGroup.isSelected(1)} : new boolean[2]);
            ApplicationController.showScreen( screenId );
        } else if (c == cancelCommand) {
            ApplicationController.showScreen( screenId );
        }
    }
}
