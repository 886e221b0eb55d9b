/*
 * Lets the user browse the device file system through FileConnection and pick a file or folder,
 * passing the chosen file URL to the subclass through onFileChosen. startBrowsing sets the mode
 * and shows the list of roots. Each selection then either climbs through goUpFolder or descends
 * through enterFolder; both pop or push pathStack and rebuild the folder list on a background
 * thread. currentPath joins pathStack into the path from which list titles and file URLs are
 * built. In mode 0 the form itself is shown again to collect a new file name.
 */
package lorralor;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * A FileChooser class to provide a choice screen for the user
 * to browse or add a file.
 */
public abstract class FileChooserForm extends Form implements CommandListener {

    /**
     * Called with a file: URL, which names a folder in modes 2 and 3; in every mode except load it
     * runs before the return screen is shown.
     */
    public abstract void onFileChosen(String fileName);

    /**
     * The list of file system roots.
     */
    public List rootList = null;
    /**
     * Added only to folder lists in mode 3, and it reuses the save command's type and priority.
     */
    private Command saveFolderCommand =
            new Command("Save Selected folder", Commands.saveCommand.getCommandType(),
                    Commands.saveCommand.getPriority());
    // 0: save file, 1: load file, 2: save to the current folder, 3: choose a folder
    private int mode;
    /**
     * The current "path" specifying the previous listing screens
     */
    public Vector pathStack = new Vector();
    /**
     * The list of files in the folder presently being browsed
     */
    public List folderList;
    /**
     * True while the root list is on screen; the root list has no padding or <new file> row, so
     * commandAction skips those index checks there.
     */
    private boolean atRoot = false;
    //number of blank padding rows appended to a folder listing
    public int padRows = DeviceProfile.blankLines;
    //screen to go back to once user has selected a file
    int returnScreen;

    /**
     * Constructor
     */
    public FileChooserForm(int screen) {
        // The form has its own listener, separate from this object, which the lists use as their
        // listener; the text field is read when OK is pressed.
        super("Choose Path");

        final TextField name = new TextField("Name:", "", 256, TextField.SENSITIVE);
        append(name);
        addCommand(Commands.okCommand);
        addCommand(Commands.menuBackCommand);
        returnScreen = screen;

        setCommandListener(new CommandListener() {
            private final TextField nameInput = name;

            public void commandAction(Command c, Displayable d) {
                // Replaces the trailing <new file> row and its padding with the typed name, so
                // <new file> still sits just above padRows blank rows. With padRows 2 and rows
                // [.., a/, <new file>, ' ', ' '], three deletes leave [.., a/]; appending 'x',
                // <new file> and two blanks gives size 6, and index 6-2-2 = 2 selects 'x'.
                if (c == Commands.okCommand || c.getCommandType() == Command.SCREEN) {
                    folderList.delete(folderList.size() - 1);
                    for (int i = 0; i < padRows; i++) {
                        folderList.delete(folderList.size() - 1);
                    }
                    folderList.append(nameInput.getString(), null);
                    folderList.append("<new file>", null);
                    for (int i = 0; i < padRows; i++) {
                        folderList.append(" ", null);
                    }
                    folderList.setSelectedIndex(folderList.size() - 2 - (padRows), true);
                    ApplicationController.showScreen(folderList);
                } else if (c == Commands.menuBackCommand) {
                    ApplicationController.showMessage("Operation cancelled by user.");
                    ApplicationController.showScreen(returnScreen);
                    return;
                }
            }
        });
    }

    /**
     * Function to trigger the file browse action
     */
    public final void startBrowsing(int browseMode) {
        // The mode must be set before any list is built, because showFolder and commandAction pick
        // rows and commands from it; a new thread keeps file-system access off the thread that
        // delivered the command.
        mode = browseMode;
        Thread t = new Thread() {
            public final void run() {
                try {
                    showRoots();
                } catch (Exception e) {
                    System.out.println("ERROR:com.lorralor.gpsplus.ui.forms.common."
                            + "GetFileNameForm:getFileName():run():Exception" + e);
                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Shows a list of the root nodes the user can navigate from
     */
    public final void showRoots() {
        atRoot = true;
        // The root list is built once and reused, so roots that appear later are not added. Its
        // '..' row lets handleSelection treat it like a folder: going up with an empty pathStack
        // just shows the roots again.
        if (rootList == null) {
            Enumeration roots = FileSystemRegistry.listRoots();

            rootList = new List("/", List.IMPLICIT);
            // Add the ".." folder to go up one folder
            rootList.append("..", null);
            while (roots.hasMoreElements()) {
                String root = (String) roots.nextElement();
                rootList.append(root, null);
            }
            rootList.addCommand(Commands.selectCommand);
            rootList.addCommand(Commands.menuBackCommand);
            rootList.setCommandListener(this);
        }
        ApplicationController.showScreen(rootList);
    }

    /**
     * Shows the listing of a folder, followed by the entries for the current mode.
     *
     * @param folderPath path of the folder to list
     * @param extraEntry              extra entry appended after the listing, or null
     */
    public final void showFolder(String folderPath, String extraEntry) {
        atRoot = false;
        new LoadingCanvas("loading...");
        try {
            // Row order is fixed: '..' at index 0, the folder's entries, the optional extra entry,
            // '<new file>' in mode 0, then padRows blank rows; commandAction's index arithmetic
            // depends on it. The title is the folder path, which the save handlers use to build
            // URLs.
            folderList = new List(folderPath, List.IMPLICIT);

            // Add the parent folder ".." at the top
            folderList.append("..", null);
            try {
                FileConnection currentDir =
                        (FileConnection) Connector.open("file://" + folderPath, Connector.READ);
                // Lists every entry, hidden ones included; folder names come back ending in '/',
                // which is how enterFolder and the save handlers tell folders from files.
                Enumeration fileList = currentDir.list("*", true);
                String fileName;
                while (fileList.hasMoreElements()) {
                    fileName = (String) fileList.nextElement();
                    folderList.append(fileName, null);
                }

                currentDir.close();
            } catch (IOException ioe) {
                System.out.println("ERROR:com.lorralor.gpsplus.ui.forms.common."
                        + "GetFileNameForm:showFolderListing():Exception: " + ioe);
                // On an I/O error nothing new is shown and the previous screen stays up.
                return;
            }
            if (extraEntry != null) {
                folderList.append(extraEntry, null);
            }
            // Mode 1 gets Load, mode 3 gets Save Selected folder, and modes 0 and 2 get Save, with
            // the '<new file>' row only in mode 0.
            if (mode == 1) {
                folderList.addCommand(Commands.loadCommand);
            } else if (mode == 3) {
                folderList.addCommand(saveFolderCommand);
            } else {
                if (mode == 0) {
                    folderList.append("<new file>", null);
                }
                folderList.addCommand(Commands.saveCommand);
            }
            for (int i = 0; i < padRows; i++) {
                folderList.append(" ", null);
            }
            folderList.addCommand(Commands.selectCommand);
            folderList.setCommandListener(this);
            ApplicationController.showScreen(folderList);
        } catch (SecurityException se) {
            ApplicationController.showScreen(folderList);
            System.out.println("ERROR:com.lorralor.gpsplus.ui.forms.common."
                    + "GetFileNameForm:showFolderListing():Exception:" + se);
        }
    }

    public final void redisplay() {
        ApplicationController.showScreen(FileChooserForm.this);
    }

    public void commandAction(Command c, Displayable d) {
        // Rows are classified by index. In mode 0, size-1-padRows is the '<new file>' row (size 6,
        // padRows 2 gives index 3). Rows past it are padding and are ignored. Any other row, and
        // any row at the root, goes to handleSelection.
        if ((c == Commands.selectCommand) || (c.getCommandType() == Command.SCREEN)) {
            List folder = (List) d;
            if (mode == 0
                    && folder.getSelectedIndex() == folder.size() - 1 - (padRows) && !atRoot) {
                redisplay();
                return;
            } else if (!atRoot && folder.getSelectedIndex() > folder.size() - (padRows) - 1) {
                return;
            } else {
                handleSelection(folder);
            }
            return;
        } else if (c == Commands.menuBackCommand) {
            ApplicationController.showMessage("Operation cancelled by user.");
            ApplicationController.showScreen(returnScreen);
            return;
        } else if (c == Commands.loadCommand) {
            List folder = (List) d;
            //return on padding being selected
            if (folder.getSelectedIndex() == 0 ||
                    folder.getSelectedIndex() > folder.size() - (padRows) - 1) {
                return;
            }
            try {
                FileConnection currentDir =
                        (FileConnection) Connector.open("file://" + currentPath() + folder.getString(folder.getSelectedIndex()), Connector.READ);
                if (!currentDir.isDirectory()) {
                    ApplicationController.showScreen(returnScreen);
                    onFileChosen("file://" + currentPath() + folder.getString(folder.getSelectedIndex()));
                    return;
                }
            } catch (IOException ioe) {
                System.out.println("ERROR:com.lorralor.gpsplus.ui.forms.common."
                        + "GetFileNameForm:commandAction():Exception:" + ioe);
                ioe.printStackTrace();
            }
            ApplicationController.showScreen(returnScreen);
            return;
        } else if (c == Commands.saveCommand) {
            List folder = (List) d;
            if (folder.getSelectedIndex() > folder.size() - (padRows) - 1) {
                return;
            }
            if (mode == 0) {
                if (folder.getSelectedIndex() == folder.size() - 1 - (padRows)) {
                    redisplay();
                    return;
                }
                if (folder.getSelectedIndex() != 0) {
                    String file = folder.getString(folder.getSelectedIndex());
                    if (file.charAt(file.length() - 1) == '/') {
                        return;
                    } else {
                        onFileChosen("file://" + folder.getTitle()
                                + folder.getString(folder.getSelectedIndex()));
                        ApplicationController.showScreen(returnScreen);
                    }
                }
            } else {
                if (mode == 2) {
                    onFileChosen("file://" + folder.getTitle());
                    ApplicationController.showScreen(returnScreen);
                }
                ApplicationController.showScreen(returnScreen);
            }
            return;
        } else if (c == saveFolderCommand) {
            // Only a row ending in '/' counts as a folder, so '..' and files get the 'Not a
            // folder' message.
            List folder = (List) d;
            String selectedPath = "file://" + folder.getTitle() + folder.getString(folder.getSelectedIndex());
            if (selectedPath.charAt(selectedPath.length() - 1) == '/') {
                onFileChosen(selectedPath);
                ApplicationController.showScreen(returnScreen);
                return;
            }
            ApplicationController.showMessage("Not a folder");
            return;
        }
    }

    /**
     * Handle a selection of a folder / file
     *
     * @param folder the list holding the selection
     */
    public final void handleSelection(List folder) {
        if (folder.getSelectedIndex() == 0) {
            goUpFolder();
        } else {
            enterFolder(folder.getString(folder.getSelectedIndex()));
        }
    }

    /**
     * Handles the uplink to go upto the parent folder
     */
    public final void goUpFolder() {
        // The pop happens on the new thread before currentPath is read; if the stack is empty
        // after the pop, the roots are shown.
        Thread t = new Thread() {
            public final void run() {
                try {
                    if (pathStack.size() > 0) {
                        pathStack.removeElementAt(pathStack.size() - 1);
                    }
                    if (pathStack.size() > 0) {
                        showFolder(currentPath(), null);
                    } else {
                        showRoots();
                    }
                } catch (Exception e) {
                    System.out.println("ERROR:com.lorralor.gpsplus.ui.forms.common."
                            + "GetFileNameForm:outerDirectory():run():Exception:" + e);
                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Handle an inward entry to a folder.
     *
     * @param selectedFolder the path of the folder that has been selected
     */
    public final void enterFolder(String selectedFolder) {
        // Only names ending in '/' or '\' are treated as folders. The name is pushed before the
        // thread starts, so currentPath inside the thread already includes it.
        if (!(selectedFolder.charAt(selectedFolder.length() - 1) == '\\')
                && !(selectedFolder.charAt(selectedFolder.length() - 1) == '/')) {
            ApplicationController.showMessage("Choose load to load the selected file.\n"
                    + "Selection is not a directory. ");
            return;
        }
        pathStack.addElement(selectedFolder);
        Thread t = new Thread() {
            public final void run() {
                try {
                    showFolder(currentPath(), null);
                } catch (Exception e) {
                    System.out.println("ERROR:com.lorralor.gpsplus.ui.forms.common.GetFileNameForm:"
                            + "innerDirectory():run():Exception:" + e);
                }
            }
        };
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Returns the path of the current folder being browsed
     */
    public final String currentPath() {
        String result = "/";
        for (int i = 0; i < pathStack.size(); i++) {
            result += pathStack.elementAt(i);
        }
        return result;
    }
}
