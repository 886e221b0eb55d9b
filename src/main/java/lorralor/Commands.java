package lorralor;

import javax.microedition.lcdui.Command;

/**
 * Static class for standard command objects used for categorical consistency
 * on different devices with separate hardware keys.
 */
public final class Commands {

    /* Command group 1 */

    /**
     * Command for hiding the application.
     */
    public static Command hideCommand =
            new Command("Hide", Command.ITEM, 11);

    /**
     * Command for menu or cancel.
     */
    public static Command menuBackCommand =
            new Command("Menu/Back", Command.ITEM, 1);

    /**
     * "Back" command.
     */
    public static Command backCommand =
            new Command("Back", Command.ITEM, 1);

    /* Command group 2 */

    /**
     * Command for select.
     */
    public static Command selectCommand =
            new Command("Select", Command.ITEM, 111);

    /* Command group 3 */

    /**
     * Command for delete.
     */
    public static Command deleteCommand =
            new Command("Delete", Command.OK, 12);

    /**
     * Command for ok.
     */
    public static Command okCommand =
            new Command("Ok", Command.OK, 1);

    /* Command group 4 */

    /**
     * Command for load.
     */
    public static Command loadCommand =
            new Command("Load", Command.OK, 10);

    /**
     * Command for save.
     */
    public static Command saveCommand =
            new Command("Save", Command.OK, 10);

    /**
     * Command for an empty button space.
     */
    public static Command blankCommand =
            new Command("", Command.ITEM, 11);

    static {
        // Commands that are created but not kept.
        new Command("Disconnect", Command.STOP, 1);
        new Command("Cancel", Command.CANCEL, 11);
        new Command("Exit", Command.EXIT, 5);
    }

    /**
     * Initialize for J2ME profile.
     */
    private static void initializeGeneric() {
        Command exitCommand =
                new Command("Exit", Command.EXIT, 5);
        selectCommand =
                new Command("Select", Command.OK, 11);
        menuBackCommand =
                new Command("Menu/Back", Command.EXIT, 100);
        blankCommand =
                new Command("", Command.BACK, 11);
    }

    /**
     * Initialize for Sony Ericsson devices.
     */
    private static void initializeForSE() {
        System.out.println("com.lorralor.sdk.utils.Commands:initializeForSE():Inside Sony Ericsson");
        selectCommand =
                new Command("Select", Command.ITEM, 111);
        Command exitCommand =
                new Command("Exit", Command.ITEM, 11);
        menuBackCommand =
                new Command("Back", Command.ITEM, 5);
        backCommand =
                new Command("Back", Command.BACK, 11);
    }

    /**
     * Initialize for an alternate device profile.
     */
    private static void initializeAlternate() {
        Command exitCommand =
                new Command("Exit", Command.EXIT, 5);
        selectCommand =
                new Command("Select", Command.OK, 11);
        menuBackCommand =
                new Command("Menu/Back", Command.EXIT, 1);
        blankCommand =
                new Command("", Command.BACK, 11);
    }

    /**
     * Initialize default profile.
     */
    private static void initializeDefault() {
        initializeGeneric();
    }

    /**
     * Initialize Commands for the current device profile.
     */
    public static void initialize() {
        // Type 3 gets the SE profile and 9 the alternate one. Type 10 and every other value end up
        // in initializeGeneric.
        switch (DeviceProfile.deviceType) {
            case 3:// For SE only
                initializeForSE();
                break;
            case 9:
                initializeAlternate();
                break;
            case 10:
                initializeGeneric();
                break;
            default:
                initializeDefault();
        }
    }
}
