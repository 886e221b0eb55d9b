package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Five flat menu levels share the arrays by index. 0 is the main menu and 1 and 2 are its
 * submenus. 3 is the options menu and 4 is its submenu. selectedIndex is the deepest open level,
 * or -1 when the menu is closed.
 */
public final class DrawnMenu extends MenuScreen {

	/**
	 * Custom implementation of context menu control where all levels of menu
	 * are flat against each other
	 */
	
	public int [] itemX;
	public int [] itemY;
	public int [] itemWidth;
	public int [] itemHeight;
	
	private int screenWidth;
	private int screenHeight;
	public Image menuImage;
	public Image optionImage;
	public Vector[] levels;
		
	public DrawnMenu(Canvas screen) {
		
		super(screen);
		
		// One slot per level, 0 to 4.
		itemX = new int[5];
		itemY = new int[5];
		itemWidth = new int[5];
		itemHeight = new int[5];
		levels = new Vector[5];
		
		screen.setFullScreenMode(true);
		// Usable area is the canvas minus device-specific margins. Hit zones and anchors below use
		// these sizes.
		screenWidth = screen.getWidth() - DeviceProfile.widthReduction;
		screenHeight = screen.getHeight() - DeviceProfile.heightReduction;
		// Levels 0 and 3 hold the inherited command vectors. setMenuCommands re-points level 0,
		// and activateItem replaces levels 1, 2 and 4.
		levels[0] = menuCommands;
		levels[3] = commands;// this is options commands
		levels[1] = new Vector();
		levels[2] = new Vector();
		levels[4] = new Vector();
		
		try {
			// If loading fails, the images stay null and the error is only logged.
			menuImage = Image.createImage("/gps/menu.png");
			optionImage = Image.createImage("/gps/option.png");
		}catch (Exception e) {
			System.out.println("ERROR:com.lorralor.ui.drawnmenu.CustomMenu:paint():Exception:" + e );
		}
	}
	
	
	
	
		/**
	 * Handle key presses
	 * 
	 * @param keyCode
	 *            key code
	 * 
	 * @return true if the key was handled
	 */
	public final boolean handleKey(int keyCode) {

		boolean handled = true;

		int code = KeyCodes.mapKeyCode(keyCode);

		// -1000 means the key is unmapped, and it is left to other handlers.
		if (code == -1000) {
			return false;
		}

		if (code == KeyCodes.keyLeftSoftkey || code == KeyCodes.keyStar) {

			// Star or the left softkey toggles the main menu, and hash or the right softkey
			// toggles options. Pressing one while the other menu is open switches to it.
			selectedIndex = (selectedIndex == 0) ? -1 : 0;
		} else if (code == KeyCodes.keyHash || code == KeyCodes.keyRightSoftkey) {
			
			selectedIndex = (selectedIndex ==3) ? -1 : 3;
		} else {

			// Navigation keys are only consumed while some level is open.
			if (selectedIndex == -1) {
				return false;
			}

			if (code == KeyCodes.keyLeft) {
				moveLeft();
			} else if (code == KeyCodes.keyRight) {
				moveRight();
			} else if (code == KeyCodes.keyUp) {
				selectPrevious();
			} else if (code == KeyCodes.keyDown) {
				selectNext();
			} else if (code == KeyCodes.keySelect) {
				activateItem();
			} else {
				handled = false;
			}
		}

		if (handled) {
			canvas.repaint();
		}

		return handled;
	}

	/**
	 * Handle menu command
	 * 
	 * @param cmd
	 *            menu command
	 * 
	 * @return true if the command was handled
	 */
	public final boolean handleCommand(Command cmd) {

		// Always false, so commands fall through to other handlers.
		return false;
	}

	/**
	 * Handle dragging events
	 * 
	 * @param x
	 *            the horizontal position of the drag
	 * @param y
	 *            the vertical position of the drag
	 * 
	 * @return true if drag handled
	 */
	public final boolean handlePointerDragged(int x, int y) {

		boolean handled = true;

		// Dragging never changes the selection. It only reports whether the pointer is inside the
		// open level's box.
		if (hitTest(x, y, selectedIndex)) {
			handled = true;
		} else {
			handled = false;
		}

		return handled;
	}

	/**
	 * Handle pointer presses
	 * 
	 * @param x
	 *            the horizontal position of the press
	 * @param y
	 *            the vertical position of the press
	 * 
	 * @return true if the press was handled
	 */
	public final boolean handlePointerPressed(int x, int y) {

		boolean handled = false;

		// With the menu closed, only taps in the bottom 10% count: the right 30% opens options and
		// the left 30% opens the main menu. On 240x320 that is y>288 with x>168 or x<72.
		if (selectedIndex < 0 || selectedIndex >= 5 ) {
			if ((x > screenWidth * 70 / 100 ) && (y > screenHeight * 90 / 100 )) {
				// RHS of screen selects options
				selectedIndex = 3;
				handled = true;
			} else if (x < screenWidth * 30 / 100  && (y > screenHeight * 90 / 100 )) {
				// LHS selects main menu
				selectedIndex = 0;
				handled = true;
			}
		}

		else if (selectedIndex == 3 || selectedIndex == 2 ) {
			// prevent user going a level deeper
			handled = activateHit(x, y, selectedIndex);
			// At levels 2 and 3 only that level is hit-tested. A miss closes the menu but still
			// counts as handled.
			if(!handled){
				selectedIndex = -1;
				handled = true;
			}
		} else {
			int i = 0;

			// Tests levels from 0 up to the open one, and the first level hit is activated. If i
			// runs past selectedIndex there was no hit and the menu closes.
			for (i = 0; i <= selectedIndex; i++) {
				if (activateHit(x, y, i)) { // breaks out of the loop and selects clicked item
					handled = true;
					break;
				}
			}

			// if loop redone fully that means no valid hit
			if (i == selectedIndex + 1) {
				handled = true;
				selectedIndex = -1;
			}

		}

		if (handled) {
			canvas.repaint();
		}
		else { // clear it always so that outfocos is not possible
			// Only reached when the menu was closed and the tap missed both corner zones.
			selectedIndex = -1;
		}

		return handled;
	}

	/**
	 * Process a dragged menu item for the specified index
	 * 
	 * @param x
	 *            the horizontal position of the drag
	 * @param y
	 *            the vertical position of the drag
	 * @param index
	 *            the index into the list of menu items
	 * 
	 * @return true if the clicked area corresponds to a menu item
	 */
	private boolean activateHit(int x, int y, int index) {

		if (hitTest(x, y, index)) {
			this.selectedIndex = index;

			// determine which of the item we have activated
			int yShift = y - itemY[index];
			// Rows are equal height. With 4 rows in 80 px, a tap 45 px below the top gives row
			// 45/20=2.
			int rowHeight = itemHeight[index]/levels[index].size();
			this.selectedItems[index] = (yShift/rowHeight) ;
				
			// A tap selects and activates the row in one step.
			activateItem();	
			
			return true;
		} else {

			return false;
		}
	}

	/**
	 * Is the selected item hit
	 * 
	 * @param x
	 *            the horizontal position of the drag
	 * @param y
	 *            the vertical position of the drag
	 * @param index
	 *            the index into the list of menu items
	 * 
	 * @return true if the clicked area corresponds to the menu item region
	 */
	private boolean hitTest(int x, int y, int index) {
		// component check
		if (index > -1){
			
			// The right edge counts as inside but the bottom edge does not.
			if ((x >= itemX[index]) && (x <= itemX[index] + itemWidth[index])
					&& (y >= itemY[index])
					&& (y < itemY[index] + itemHeight[index])) {

				return true;
			}
		}
		return false;
	}

	/**
	 * Paint the menu
	 * 
	 * @param g
	 *            Graphics context
	 * 
	 */
	public final void paintContent(Graphics g) {

		// save the font
		Font currentFont = g.getFont();
		
		g.setColor(0x0);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// The icons are centred at 12% and 86% of the width, 6% above the bottom. On 240x320 that
		// is x=29 and x=207, with y=301.
		g.drawImage(menuImage, screenWidth - screenWidth * 88/100, screenHeight - screenHeight * 6/100, Graphics.HCENTER | Graphics.TOP); // menu
		g.drawImage(optionImage, screenWidth - screenWidth * 14/100, screenHeight - screenHeight * 6/100, Graphics.HCENTER | Graphics.TOP);// option
		
		// reset font
		g.setFont(currentFont);
		
		// draw the item list
		paintMenus(g);
	}

	/**
	 * Draw the menu
	 * 
	 * @param g
	 *            Graphics context
	 */
	private void paintMenus(Graphics g) {

		// check the current selected index
		if (selectedIndex == -1) {
			return;
		}else {
			// set dimensions of current level of menu
			itemHeight[selectedIndex] = levels[selectedIndex].size() * (CanvasPainter.getFontHeight() + 6);
			// Each row is the font height plus 6 px. Width is the widest label plus 15 px.
			itemWidth[selectedIndex] = LabelMetrics.maxLabelWidth(levels[selectedIndex])+15;
			
			// side of the submenu arrows: 1 right, 2 left
			int arrowSide = 1;
			// calculate the position of item
			if (selectedIndex == 0) {
				// The main menu sits at x=2 with its bottom on the screen bottom.
				itemX[0] = 2;
				itemY[0] = screenHeight - itemHeight[0];
			} else if (selectedIndex ==1) {
				itemX[1] = itemX[0] + itemWidth[0];
				// Level 1 opens to the right, with its bottom level with the selected row of level
				// 0. For itemY 200, height 120, 6 rows and row 2: 200+3*120/6-h1.
				itemY[1] = itemY[0] + ((selectedItems[0]+1) * itemHeight[0] )/ levels[0].size() - itemHeight[1]; 
			} else if (selectedIndex == 2) {
				// Level 2 shares level 0's x, with its bottom level with the selected row of level
				// 1.
				itemX[2] = itemX[0];
				itemY[2] = itemY[1]
						+ ((selectedItems[1]+1) * itemHeight[1]) / levels[1].size()
						- itemHeight[2];
			} else if (selectedIndex == 3) {
				arrowSide=2;
				// The options levels are anchored bottom-right, and level 4 opens to the left of
				// level 3. arrowSide 2 draws their arrows on the left.
				itemX[3] = screenWidth - itemWidth[3];
				itemY[3] = screenHeight - itemHeight[3];
			} else if (selectedIndex == 4) {
				arrowSide=2;
				itemX[4] = screenWidth - itemWidth[3] - itemWidth[4];
				itemY[4] = itemY[3] + ((selectedItems[3]+1) * itemHeight[3] )/ levels[3].size() - itemHeight[4];
			} 
			
			// draw the levels upto the selected index
			if (selectedIndex <= 3) { // top levels
				for(int i=selectedIndex; i<=selectedIndex ; i++) {
					// list bkground painting
					g.setColor(0xEEEEF0);
					CanvasPainter.drawList(g, itemX[i],itemY[i],itemWidth[i] , itemHeight[i], arrowSide, 
							buildItemList(i),selectedItems[i]);
				}				
			}
			// Level 4 paints levels 3 and 4, level 3 paints only itself, and levels 0 to 2 paint
			// the whole chain from level 0.
			if (selectedIndex == 4) {
				for(int i=3; i<=selectedIndex ; i++) {
					g.setColor(0xEEEEF0);
					CanvasPainter.drawList(g, itemX[i],itemY[i],itemWidth[i] , itemHeight[i], arrowSide, 
							buildItemList(i),selectedItems[i]);
				}			
			} else {
				for(int i=((selectedIndex == 3) ? 3 : 0); i<=selectedIndex ; i++) {
					g.setColor(0xEEEEF0);
					CanvasPainter.drawList(g, itemX[i],itemY[i],itemWidth[i] , itemHeight[i], arrowSide,
							buildItemList(i),selectedItems[i]);
				}			
			}
		}
	}

	/**
	 * Build the list of items for the given level
	 * 
	 * @param index
	 *            index of the level
	 * @return the items to draw for the level
	 */
	private Vector buildItemList(int index) {
		Vector items = new Vector();
		for (int i = 0; i < levels[index].size(); i++) {
			TextState item = new TextState();
			CommandGroup commandGroup = (CommandGroup) levels[index].elementAt(i);
			item.text = commandGroup.command.getLabel();
			// flag to indiate a submenu
			item.hasSubmenu = (commandGroup.items!=null) ? true : false;
			items.addElement(item);
		}
		return items;
	}

	/**
	 * Settings menu levels
	 * 
	 * @param menuCommands
	 *            command group
	 */
	public final void setMenuCommands(Vector menuCommands) {
		super.setMenuCommands(menuCommands);
		levels[0] = menuCommands;

	}

	/**
	 * Sets the currently open menu level
	 * 
	 * @param level
	 *            - the menu level to open
	 * 
	 */
	public final void setSelectedIndex(int level) {
		// The value is not range checked. Callers must pass -1 or 0 to 4, as other methods index
		// the arrays with it.
		selectedIndex = level;
	}

	/**
	 * Handle the left key in the open menu level
	 */
	private void moveLeft() {
		
		// At levels 0 and 1, left goes up a level, and from 0 it closes the menu. At 2 to 4, left
		// activates, because the options menus open leftward.
		if (selectedIndex < 2) {
			selectedIndex--;
		} else {
			// option menu deepest level
			activateItem();
		}
	}

	/**
	 * Handle the right key in the open menu level
	 */
	private void moveRight() {
		
		// Right activates at levels 0 and 1. At 2 and 4 it goes back one level, and at 3 it closes
		// the menu.
		if( selectedIndex < 2 ) { // main menu layers
			activateItem();
		} else if( selectedIndex == 2 ) {
			selectedIndex--;
		}
		else if ( selectedIndex == 4 ) {
			selectedIndex--;
		}
		else if (selectedIndex == 3) { // option menu layers
			// one layer only goto startup page
			selectedIndex= -1;
		}
	}

	/**
	 * Select the previous item in the current menu
	 */
	private void selectPrevious() {
		// Selection wraps from the first row to the last.
		if (selectedItems[selectedIndex] > 0) {
			selectedItems[selectedIndex]--;
		} else {
			selectedItems[selectedIndex] = levels[selectedIndex].size() - 1;
		}
	}

	/**
	 * Select the next item in the current menu
	 */
	private void selectNext() {
		// Selection wraps from the last row to the first.
		if (selectedItems[selectedIndex] < (levels[selectedIndex].size() - 1)) {
			selectedItems[selectedIndex]++;
		} else {
			selectedItems[selectedIndex] = 0;
		}
	}

	/**
	 * Perform the selected action
	 */
	private void activateItem() {
		CommandGroup commandGroup = (CommandGroup) levels[selectedIndex].
			elementAt(selectedItems[selectedIndex]);

		
		if (commandGroup.items == null) {
			// Take the child suited to this command for action
			if (selectedIndex >= 3) {
				// Leaves at levels 3 and 4 go to the secondary listener and the rest to the main
				// one. Both receive a null Displayable, and the menu closes afterwards.
				this.secondaryCommandListener.commandAction(commandGroup.command, null);
			} else {
				this.commandListener.commandAction(commandGroup.command, null);
			}

			// Go back to page (active)
			selectedIndex = -1;
		} else if(selectedIndex < 2){
			// build one level deep and extract child items
			selectedIndex++;

			// Add next level to the display
			levels[selectedIndex] = commandGroup.items;
			// A new level always opens on its first row. A group at level 2 or 4 has no deeper
			// level, so activating it does nothing.
			selectedItems[selectedIndex] = 0;

		} else if (selectedIndex == 3) { // option menus
			// build one level deep and extract child items
			selectedIndex++;

			// Add next level to the display
			levels[selectedIndex] = commandGroup.items;
			selectedItems[selectedIndex] = 0;
		}
	}

}
