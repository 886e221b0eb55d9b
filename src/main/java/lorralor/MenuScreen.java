/*
 * Holds two command trees for a canvas screen, menuCommands and commands, each a Vector of
 * CommandGroup nodes, together with listeners and selection state. Subclasses supply the key,
 * pointer, paint and command handling. Commands enter a tree through addCommandAfter, which picks
 * the tree by type and delegates to insertCommandAfter. That method places the new group at the
 * top level or under an existing command.
 */
package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * Base class for menu-based screens. Holds the menu and screen command trees
 * and declares the input and paint handlers.
 */
public abstract class MenuScreen {

    public Canvas canvas;

    public Vector commands;

    public Vector menuCommands;

    public CommandListener commandListener;

    public CommandListener secondaryCommandListener;

    /**
     * -1 stands for no selection.
     */
    public int selectedIndex = -1;

    public int[] selectedItems = new int[]{0, 0, 0, 0, 0};

    public MenuScreen(Canvas canvas) {
        this.canvas = canvas;
        this.menuCommands = new Vector();
        this.commands = new Vector();
    }

    public abstract boolean handleKey(int key);
    public abstract void setSelectedIndex(int level);
    public abstract boolean handlePointerPressed(int x, int y);
    public abstract boolean handlePointerDragged(int x, int y);
    public abstract void paintContent(Graphics g);
    public abstract boolean handleCommand(Command command);

    public final void setCommandListener(CommandListener listener) {
        this.commandListener = listener;
    }

    public final void setSecondaryCommandListener(CommandListener listener) {
        this.secondaryCommandListener = listener;
    }

    /**
     * Type 12 routes the command into the menu tree; every other type goes into the screen command
     * tree.
     */
    public void addCommandAfter(Command command, Command sibling, int type) {
        if (type == 12) {
            insertCommandAfter(menuCommands, command, sibling);
        } else {
            insertCommandAfter(commands, command, sibling);
        }
    }

    /**
     * A null sibling appends the command as a new top-level group. Otherwise only the top level
     * and each group's direct items are searched, matching by reference. A new child group is
     * added under every match, so a sibling that appears twice gets two copies. A sibling that
     * sits deeper, or is absent, adds nothing.
     */
    public static void insertCommandAfter(Vector target, Command command, Command sibling) {
        if (sibling == null) {
            target.addElement(new CommandGroup(command));
            return;
        }
        if (target != null) {
            for (int i = 0; i < target.size(); i++) {
                CommandGroup group = (CommandGroup) target.elementAt(i);
                if (group.command == sibling) {
                    group.addItem(new CommandGroup(command));
                } else if (group.items != null) {
                    for (int j = 0; j < group.items.size(); j++) {
                        CommandGroup subGroup = (CommandGroup) group.items.elementAt(j);
                        if (subGroup.command == sibling) {
                            subGroup.addItem(new CommandGroup(command));
                        }
                    }
                }
            }
        }
    }

    /**
     * Searches only the top-level groups of commands, matching by reference; menuCommands is left
     * unchanged.
     */
    public final void removeCommand(Command command) {
        for (int i = 0; i < commands.size(); i++) {
            if (command == ((CommandGroup) commands.elementAt(i)).command) {
                commands.removeElementAt(i);
            }
        }
    }

    public final Vector getMenuCommands() {
        return menuCommands;
    }

    /**
     * Replaces the tree reference, so later insertions go into the given vector.
     */
    public void setMenuCommands(Vector commands) {
        menuCommands = commands;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }
}
