/*
 * Presents a nested command menu as a series of native List screens, and shows commands on the
 * canvas softkeys instead of a painted menu. selectedIndex is the current depth and selectedItems
 * records the row chosen at each depth. currentItems holds the CommandGroups shown at that depth.
 * Choosing a leaf runs its command through commandListener, while choosing a group descends and
 * rebuilds the list. Back steps up one level.
 */
package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public final class SoftkeyCommandMenu extends MenuScreen {

    private List menuList;

    private Vector currentItems;

    public SoftkeyCommandMenu(Canvas screen) {
        super(screen);
        // Full-screen mode is turned off so the added commands can appear as softkeys.
        screen.setFullScreenMode(false);
        screen.addCommand(Commands.menuBackCommand);
        this.currentItems = menuCommands;
    }

    public final void setMenuCommands(Vector commands) {
        super.setMenuCommands(commands);
        this.currentItems = commands;
    }

    public final void addCommandAfter(Command c, Command after, int where) {
        // Where 11 replaces the after command on the canvas directly. Every other position goes to
        // the base menu.
        if (where == 11) {
            if (after != null)
                canvas.removeCommand(after);
            canvas.addCommand(c);
        } else
            super.addCommandAfter(c, after, where);
    }

    public final void paintContent(Graphics g) {
        // do nothing
    }

    /**
     * Every key and pointer handler returns false; this menu draws and consumes no canvas input.
     */
    public final boolean handleKey(int keyCode) {
        return false;
    }

    public final boolean handlePointerPressed(int x, int y) {
        return false;
    }

    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final boolean handlePointerDragged(int x, int y) {
        return false;
    }

    public final boolean handleCommand(Command c) {
        // Back on the canvas resets the menu to the top level and shows it.
        if (c == Commands.menuBackCommand) {
            currentItems = menuCommands;
            selectedIndex = 0;
            showMenu();
            return true;
        }
        return false;
    }

    public final void showMenu() {
        List menuList = new List("GPSWatch Menu", List.IMPLICIT);
        // Back is offered only below the top level. The top level gets the blank command instead.
        if (selectedIndex != 0)
            menuList.addCommand(Commands.menuBackCommand);
        else
            menuList.addCommand(Commands.blankCommand);

        menuList.setSelectCommand(Commands.selectCommand);
        menuList.setCommandListener(new CommandListener() {
            private final SoftkeyCommandMenu owner;

            {
                this.owner = SoftkeyCommandMenu.this;
            }

            public final void commandAction(Command c, Displayable d) {
                if (c == Commands.selectCommand || c.getCommandType() == Command.OK
                        || c.getCommandType() == Command.SCREEN) {
                    List disp = (List) d;
                    owner.onListSelected(disp);
                } else if (c == Commands.menuBackCommand) {
                    // Steps up one level. At depth 0 the top-level commands are shown again. At
                    // depth 1 the group chosen at depth 0 is shown again. Only these two depths
                    // rebuild a screen.
                    owner.selectedIndex--;
                    if (owner.selectedIndex == 0) {
                        owner.currentItems = owner.menuCommands;
                        owner.showMenu();
                    } else if (owner.selectedIndex == 1) {
                        owner.currentItems = ((CommandGroup) owner.menuCommands
                                .elementAt(owner.selectedItems[0])).items;
                        owner.showMenu();
                    }
                }
            }
        });
        String label = "";
        // Each entry must be a CommandGroup; its command label becomes the row text.
        for (int i = 0; i < this.currentItems.size(); ++i) {
            label = ((CommandGroup) currentItems.elementAt(i)).command.getLabel();
            menuList.append(label, null);
        }
        // A new List is built on every call, with its first row preselected.
        menuList.setSelectedIndex(0, true);
        this.menuList = menuList;
        ApplicationController.showScreen(this.menuList);
    }

    public final void onListSelected(List disp) {
        // Records the chosen row for this depth, so Back can find the parent group again.
        selectedItems[selectedIndex] = disp.getSelectedIndex();
        String label = disp.getString(disp.getSelectedIndex());

        for (int i = 0; i < currentItems.size(); ++i) {
            CommandGroup current = (CommandGroup) currentItems.elementAt(i);
            // Items are matched by label, so when two items share a label, each matching one is
            // handled.
            if (current.command.getLabel().equals(label)) {
                if (current.items == null) {
                    commandListener.commandAction(current.command, null);
                    return;
                } else {
                    currentItems = current.items;
                    selectedIndex = selectedIndex + 1;
                    showMenu();
                }
            }
        }
    }
}
