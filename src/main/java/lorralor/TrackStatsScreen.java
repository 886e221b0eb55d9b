/*
 * Draws trip statistics from the shared trip tracker over the report panels. Five progress lines
 * are drawn in the light colour and two calorie lines in the dark colour near the header. Values
 * appear in kilometres or miles depending on settings.metricUnits.
 */
package lorralor;

import javax.microedition.lcdui.Graphics;

/**
 * The Class TrackStatsScreen.
 */
public final class TrackStatsScreen extends SessionScreen 
{
	
	/**
	 * Paints the tracking statistics like distance travelled, time passed and average speed.
	 * Also draws the report panels in the background.
	 */
	public final void paintContent(Graphics g)
	{
		// Layout is refreshed first, so contentHeight, contentWidth, bodyHeight and headerHeight
		// match the current screen before any position is derived from them.
		updateLayout();
	    int height = this.contentHeight;
	    int width = this.contentWidth;
		
		drawPanels(g);
		//spacing
	    int sz =  (int)(height/100.0*9.0);
	    // track logger values
	    TripTracker trackLogger = AbstractCanvasForm.getTrackData();

	    // *** Color Settings ***
	    g.setColor(DeviceProfile.lightColor);

	    // Selected Metric / English
	    if (settings.metricUnits)
	    {
			// Rows are sz apart, nine percent of the content height (200 px gives 18). They start
			// 10 px above bodyHeight and are centred at width/2.
			g.drawString("Dist Covered: "+Formatter.format(trackLogger.totalDistance,3)+" km", width/2, this.bodyHeight-10,Graphics.TOP|Graphics.HCENTER);
			// Seconds are divided by 60 in integer arithmetic, so 125 seconds shows as 2 minutes;
			// remaining time is truncated the same way.
			g.drawString("Time Elapsed: "+Formatter.format(trackLogger.elapsedSeconds/60L,3)+" min", width/2, this.bodyHeight-10+sz,Graphics.TOP|Graphics.HCENTER);
			g.drawString("Avg Speed: "+Formatter.format(trackLogger.movingAverageSpeed,3)+" km/hr", width/2, this.bodyHeight-10+sz*2,Graphics.TOP|Graphics.HCENTER);
			g.drawString("Time Rem: "+Formatter.format(trackLogger.estimatedTimeLeft/60L,3)+" min", width/2, this.bodyHeight-10+sz*3,Graphics.TOP|Graphics.HCENTER);
			g.drawString("Distance Rem: "+Formatter.format(trackLogger.estimatedDistanceLeft,3)+" km", width/2, this.bodyHeight-10+sz*4,Graphics.TOP|Graphics.HCENTER);
						
			g.setColor(DeviceProfile.darkColor);
			// The calorie lines start at headerHeight, one sz apart, so they sit above the
			// progress rows.
			g.drawString("Target Calories: "+Formatter.format(settings.targetCalories,1)+" cal", width/2, this.headerHeight,Graphics.TOP|Graphics.HCENTER);
			g.drawString("Calories Burnt: "+Formatter.format((trackLogger.burnedEnergy*.4545),1)+" cal", width/2, this.headerHeight+sz,Graphics.TOP|Graphics.HCENTER);
			
	    }
	    else
	    {
	    	// Distance and speed are converted at 0.6213712 miles per kilometre, so 10 km shows as
	    	// about 6.21 mi; the times are unchanged.
	    	g.drawString("Dist Covered: "+Formatter.format(trackLogger.totalDistance*0.6213712f,3)+" mi", width/2, this.bodyHeight-10,Graphics.TOP|Graphics.HCENTER);
			g.drawString("Time Elapsed: "+Formatter.format(trackLogger.elapsedSeconds/60L,3)+" min", width/2, this.bodyHeight-10+sz,Graphics.TOP|Graphics.HCENTER);
			g.drawString("Avg Speed: "+Formatter.format(trackLogger.movingAverageSpeed*0.6213712f,3)+" mi/hr", width/2, this.bodyHeight-10+sz*2,Graphics.TOP|Graphics.HCENTER);				
			g.drawString("Time Rem: "+Formatter.format(trackLogger.estimatedTimeLeft/60L,3)+" min", width/2, this.bodyHeight-10+sz*3,Graphics.TOP|Graphics.HCENTER);
			g.drawString("Distance Rem: "+Formatter.format(trackLogger.estimatedDistanceLeft*0.6213712f,3)+" mi", width/2, this.bodyHeight-10+sz*4,Graphics.TOP|Graphics.HCENTER);
			
			g.setColor(DeviceProfile.darkColor);
			g.drawString("Target Calories: "+Formatter.format(settings.targetCalories,1)+" cal", width/2, this.headerHeight,Graphics.TOP|Graphics.HCENTER);
			g.drawString("Calories Burnt: "+Formatter.format(trackLogger.burnedEnergy,1)+" cal", width/2, this.headerHeight+sz,Graphics.TOP|Graphics.HCENTER);
	    }
	    
	}
}
