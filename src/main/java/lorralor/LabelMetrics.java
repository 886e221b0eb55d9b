package lorralor;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Allows to get metrics for menu labels
 * Allows to get maximum label width to
 * display menu correctly. 
 */
public final class LabelMetrics 
{
	static 
	{
	    int screenWidth = new Canvas(){public void paint(Graphics g){}}.getWidth();
    }

    
	/**
	 * Method to calculate and return maximum width of all the provided label.
	 * Used to format the width of menus drawn on the screen.
	 * @param commandGroups list of cmd groups for which to find the maximum cmd label width.
	 * @return the maximum width. 
	 */
    public static int maxLabelWidth(Vector commandGroups)
    {
	    if (commandGroups.size()==0)
	    	return 0;
	    
	    int maxWidth = (CanvasPainter.measureText(((CommandGroup)commandGroups.elementAt(0)).command.getLabel()));
	    
	    for(int lc = 1; lc < commandGroups.size();lc++)
	    {
			
			if (CanvasPainter.measureText(((CommandGroup)commandGroups.elementAt(lc)).command.getLabel())> maxWidth)
			    maxWidth = CanvasPainter.measureText(((CommandGroup)commandGroups.elementAt(lc)).command.getLabel());
		}
		
		return maxWidth;
    }

}
