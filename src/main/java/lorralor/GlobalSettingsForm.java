/*
 * Builds a form that edits the PersistentData instance: most options are two-entry exclusive
 * choices whose first entry mirrors a stored boolean, plus a provider list and a numeric trace
 * precision field. The constructor loads current values into the controls and shows the form at
 * once. On Ok every control is copied back and the precision is accepted only within 1 to 25; on
 * Cancel nothing is written. Either way control returns to the screen whose id was passed in.
 */
package lorralor;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class GlobalSettingsForm
        extends Form
        implements CommandListener {
    /**
     * Screen id handed to ApplicationController.showScreen when the form closes.
     */
    public int returnScreen;
    public ChoiceGroup distanceUnitsGroup;
    public ChoiceGroup internetGroup;
    public ChoiceGroup backLightGroup;
    public ChoiceGroup gpsAutoconnectGroup;
    public ChoiceGroup compassModeGroup;
    public ChoiceGroup menuStyleGroup;
    public ChoiceGroup wikimapiaGroup;
    public ChoiceGroup friendsGroup;
    public ChoiceGroup photoGroup;
    public ChoiceGroup voiceGroup;
    public ChoiceGroup mapProviderGroup;
    public ChoiceGroup mapTilesGroup;
    public TextField traceprecisionField;
    /**
     * Settings object read when the form is built and written on Ok.
     */
    public PersistentData appState;
    public Command okCommand = new Command("Ok", Command.OK, 1);
    public Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

    public GlobalSettingsForm(int returnScreenIn) {
        super("Global Settings");
        this.returnScreen = returnScreenIn;
        buildForm();
    }

    private void buildForm() {
        // Settings are fetched before any control is created because each initial selection and
        // the precision text come from them.
        this.appState = PersistentData.getInstance();
        String[] distanceText = {"Metric", "English"};
        this.distanceUnitsGroup = new ChoiceGroup("Distance Units", ChoiceGroup.EXCLUSIVE, distanceText, null);

        String[] internetAccess = {"Enabled", "Disabled"};
        this.internetGroup = new ChoiceGroup("Internet Usage", ChoiceGroup.EXCLUSIVE, internetAccess, null);

        String[] displayText = {"Always On", "On when active"};
        this.backLightGroup = new ChoiceGroup("Back Light", ChoiceGroup.EXCLUSIVE, displayText, null);

        String[] gpsText = {"Enabled", "Disabled"};
        this.gpsAutoconnectGroup = new ChoiceGroup("GPS Autoconnect", ChoiceGroup.EXCLUSIVE, gpsText, null);

        String[] compassText = {"Dampened", "Normal"};
        this.compassModeGroup = new ChoiceGroup("Compass Mode", ChoiceGroup.EXCLUSIVE, compassText, null);

        String[] menuText = {"PopUp", "System"};
        this.menuStyleGroup = new ChoiceGroup("Menu Style", ChoiceGroup.EXCLUSIVE, menuText, null);

        String[] wikimapiaText = {"Show", "Hide"};
        this.wikimapiaGroup = new ChoiceGroup("WikiMapia POI", ChoiceGroup.EXCLUSIVE, wikimapiaText, null);

        String[] friendsText = {"Show", "Hide"};
        this.friendsGroup = new ChoiceGroup("Trackut Friends", ChoiceGroup.EXCLUSIVE, friendsText, null);

        String[] photoText = {"Enabled", "Disabled"};
        this.photoGroup = new ChoiceGroup("Photo Capture", ChoiceGroup.EXCLUSIVE, photoText, null);

        String[] voiceText = {"Enabled", "Disabled"};
        this.voiceGroup = new ChoiceGroup("Voice Instructions", ChoiceGroup.EXCLUSIVE, voiceText, null);

        // The stored mapProvider value is the index in this array, 0 to 3.
        String[] mapText = {"Google Maps", "Google Satellite Maps", "Virtual Earth", "Yahoo Maps"};
        this.mapProviderGroup = new ChoiceGroup("Map Provider", ChoiceGroup.EXCLUSIVE, mapText, null);

        String[] overlayText = {"Show", "Hide"};
        this.mapTilesGroup = new ChoiceGroup("Map Tiles", ChoiceGroup.EXCLUSIVE, overlayText, null);

        // The field accepts at most two numeric characters, so values above 25 can be typed and
        // are rejected only on Ok.
        this.traceprecisionField = new TextField("Trace Precision - Level(1-25)", String.valueOf(this.appState.tracePrecision), 2, TextField.NUMERIC);

        // For each pair the flags array selects entry 0 when the stored flag is true and entry 1
        // otherwise.
        this.distanceUnitsGroup.setSelectedFlags(new boolean[]{this.appState.metricUnits, !this.appState.metricUnits});
        this.internetGroup.setSelectedFlags(new boolean[]{this.appState.internetUsage, !this.appState.internetUsage});
        this.backLightGroup.setSelectedFlags(new boolean[]{this.appState.backlight, !this.appState.backlight});
        this.gpsAutoconnectGroup.setSelectedFlags(new boolean[]{this.appState.gpsAutoconnect, !this.appState.gpsAutoconnect});
        this.compassModeGroup.setSelectedFlags(new boolean[]{this.appState.compassDampened, !this.appState.compassDampened});
        this.menuStyleGroup.setSelectedFlags(new boolean[]{this.appState.popupMenu, !this.appState.popupMenu});
        this.wikimapiaGroup.setSelectedFlags(new boolean[]{this.appState.wikimapiaVisible, !this.appState.wikimapiaVisible});
        this.friendsGroup.setSelectedFlags(new boolean[]{this.appState.showFriends, !this.appState.showFriends});
        // The stored flag is inverted relative to the "Enabled" choice
        this.photoGroup.setSelectedFlags(new boolean[]{!this.appState.photoCapture, this.appState.photoCapture});
        this.voiceGroup.setSelectedFlags(new boolean[]{this.appState.voiceInstructions, !this.appState.voiceInstructions});
        // setSelectedIndex needs an index inside the list, so a stored mapProvider outside 0 to 3
        // makes the constructor throw IndexOutOfBoundsException.
        this.mapProviderGroup.setSelectedIndex(this.appState.mapProvider, true);
        this.mapTilesGroup.setSelectedFlags(new boolean[]{this.appState.mapTilesVisible, !this.appState.mapTilesVisible});

        // The form is emptied before appending, so the items appear exactly in the order below.
        deleteAll();
        append(this.distanceUnitsGroup);
        append(this.internetGroup);
        append(this.backLightGroup);
        append(this.gpsAutoconnectGroup);
        append(this.compassModeGroup);
        append(this.menuStyleGroup);
        append(this.wikimapiaGroup);
        append(this.friendsGroup);
        append(this.photoGroup);
        append(this.voiceGroup);
        append(this.traceprecisionField);
        append(this.mapProviderGroup);
        append(this.mapTilesGroup);

        addCommand(this.okCommand);
        addCommand(this.cancelCommand);

        // The form displays itself from the constructor, so creating one is enough to open it.
        ApplicationController.showScreen(this);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == this.okCommand) {
            // Index 0 is the first choice of each pair, so a selected first entry stores true.
            this.appState.metricUnits = this.distanceUnitsGroup.isSelected(0);
            this.appState.internetUsage = this.internetGroup.isSelected(0);
            this.appState.backlight = this.backLightGroup.isSelected(0);
            this.appState.gpsAutoconnect = this.gpsAutoconnectGroup.isSelected(0);
            this.appState.compassDampened = this.compassModeGroup.isSelected(0);
            this.appState.popupMenu = this.menuStyleGroup.isSelected(0);
            this.appState.wikimapiaVisible = this.wikimapiaGroup.isSelected(0);
            this.appState.showFriends = this.friendsGroup.isSelected(0);
            // Inverted to match how the photo flags were set when the form was built.
            this.appState.photoCapture = !this.photoGroup.isSelected(0);
            this.appState.voiceInstructions = this.voiceGroup.isSelected(0);
            this.appState.mapProvider = this.mapProviderGroup.getSelectedIndex();
            this.appState.mapTilesVisible = this.mapTilesGroup.isSelected(0);
            try {
                // A typed value outside 1 to 25, such as 0 or 30, is dropped and the previous
                // precision kept.
                int traceprecision = Integer.parseInt(this.traceprecisionField.getString());
                if (traceprecision >= 1 && traceprecision <= 25) {
                    this.appState.tracePrecision = traceprecision;
                }
            } catch (NumberFormatException e) {
                // empty or only a sign: keep the stored precision
            }

            // The control values are already written at this point, whether or not the precision
            // was accepted.
            ApplicationController.showScreen(this.returnScreen);
        } else if (c == this.cancelCommand) {
            // Cancel writes nothing, so the settings object keeps the values it had before the
            // form opened.
            ApplicationController.showScreen(this.returnScreen);
        }
    }
}
