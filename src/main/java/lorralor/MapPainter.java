/*
 * Static drawing helpers for the map screen, all drawing onto a caller-supplied Graphics. They
 * cover tile placeholders sized for 256-pixel tiles, a rotating direction arrow, a crosshair,
 * callouts, point-of-interest labels and markers, a multi-stroke line, a turn-instruction panel
 * and status banners. blurbLoader is a shared image cache that PoiCreationForm fills with captured
 * photos and that drawPoiLabel reads. drawTimedOut and drawRerouting share rerouteFrame, so calls
 * to either advance the same four-step cycle.
 */
package lorralor;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapPainter
{
	/**
	 * When the loader reports an image loaded, it asks ApplicationController to refresh the report
	 * so labels can be redrawn with the image.
	 */
	public static BlurbImageLoader blurbLoader=new BlurbImageLoader()
    {
        public final void onLoaded()
        {
        	ApplicationController.refreshReport();      
        }
    };
	/**
	 * The 180-pixel inner box at offset 38 is centered in the tile (38+180+38=256). STATE_LOADED
	 * switches the palette to orange and the caption to "Loading File"; any other code keeps the
	 * green palette and "Downloading ".
	 */
	public static void drawLoadingScreen(Graphics graphics,int x,int y,int status_code)
	{
		int red,green,blue,rect_red,rect_green,rect_blue;
		red=204;
		green=255;
		blue=17;
		rect_red=226;
		rect_green=255;
		rect_blue=125;
		if(status_code==MapTile.STATE_LOADED)
		{
			red=255;
			green=159;
			blue=17;
			rect_red=254;
			rect_green=193;
			rect_blue=125;
			
		}
		graphics.setColor(red,green,blue);
		graphics.fillRect(x,y,256,256);
		graphics.setColor(rect_red,rect_green,rect_blue);
		graphics.fillRoundRect(x+38,y+38,180,180,30,30);
		graphics.setColor(0,40,0);
		graphics.drawRoundRect(x+38,y+38,180,180,30,30);
		graphics.drawRect(x,y,256,256);
		if(status_code==MapTile.STATE_LOADED)
		graphics.drawString("Loading File",x+128-30, y+128-5, Graphics.TOP | Graphics.LEFT);
		else
		graphics.drawString("Downloading ",x+128-30, y+128-5, Graphics.TOP | Graphics.LEFT);	
	}
	public static void drawMissingTile(Graphics graphics,int x,int y)
	{
		graphics.setColor(125,184,255);
		graphics.fillRect(x,y,256,256);
		graphics.setColor(0,0,0); 
		graphics.drawRect(x,y,256,256);
		graphics.drawLine(x,y,x+256,y+256);
		graphics.drawLine(x,y+256,x+256,y); 			
	}
	   public static void drawIllegalMapTile(Graphics graphics,int x,int y)
	     {
	         graphics.setColor(255, 100, 100);
	         graphics.fillRect(x, y, 255, 255);
	         graphics.setColor(0,0,0);
	         graphics.drawRect(x, y, 255, 255);
	         graphics.drawLine(x,y,x+256,y+256);
	         graphics.drawLine(x,y+256,x+256,y);
	         graphics.drawString("Illegal Offline Maps",
	         x+128-graphics.getFont().stringWidth("Illegal Offline Maps")/2, 
	         y+120, 
	         Graphics.TOP | Graphics.LEFT);
	     }   
	    public static void drawFailedMapTile(Graphics g,int x,int y)
	    {
	        g.setColor(245, 241, 75);
	        g.fillRect(x, y, 255, 255);
	        g.setColor(0,0,0);
	        g.drawRect(x, y, 255, 255);
	        g.drawLine(x,y,x+256,y+256);
	        g.drawLine(x,y+256,x+256,y);
	        g.drawString("Failed to load map",
	        x+128-g.getFont().stringWidth("Failed to load map")/2,
	        y+120,
	        Graphics.TOP | Graphics.LEFT);
	    }
	   /**
	    * The arrow is four points around the center: two base corners at ±0.45·size, a tip at
	    * -size/2 and a notch at size/6 on the axis. The two triangles share the tip-notch edge,
	    * which gives a notched arrowhead. At rotation 0 the tip points up.
	    */
	   public static void drawDirectionArrow(Graphics g,int cx,int cy,int size,double rotation)
		{
			int prev_color=g.getColor();
			g.setColor(0xff0000);
			int x0=-(int)(0.9*size)/2,x1=(int)(0.9*size)/2,x2=0;
			int y0=size/2,y1=size/2,y2=-size/2,y3=size/6;
			int x[]={x0,x1,x2,x2};
			int y[]={y0,y1,y2,y3};
			// Standard 2-D rotation in screen coordinates, where positive angles turn clockwise.
			// For size 20 and rotation 90, the tip (0,-10) maps to (10,0), so the arrow points
			// right. The casts truncate toward zero.
			rotation=Math.toRadians(rotation);
			int xrot,yrot;
			for(int i=0;i<x.length;i++)
			{
				xrot=x[i];
				yrot=y[i];
				x[i]=(int)(xrot*Math.cos(rotation) - yrot * Math.sin(rotation));
				y[i]=(int)(yrot*Math.cos(rotation) + xrot * Math.sin(rotation));
			}
			g.fillTriangle(cx+x[0],cy+y[0],cx+x[2],cy+y[2],cx+x[3],cy+y[3]);
			g.fillTriangle(cx+x[1],cy+y[1],cx+x[2],cy+y[2],cx+x[3],cy+y[3]);
			// Puts the caller's color back. drawCrosshair and most other helpers here leave their
			// last color set instead.
			g.setColor(prev_color);
		}
	  /**
	   * Draws four 3-pixel ticks with a 3-pixel gap around the screen center, so the center pixel
	   * stays visible.
	   */
	  public static void drawCrosshair(Graphics g,int screen_width,int screen_height)
	    {
	        g.setColor(0xff0000);
	        g.drawLine(screen_width/2-6, screen_height/2, screen_width/2-3, screen_height/2);
	        g.drawLine(screen_width/2+3, screen_height/2, screen_width/2+6, screen_height/2);
	        g.drawLine(screen_width/2, screen_height/2-6, screen_width/2, screen_height/2-3);
	        g.drawLine(screen_width/2, screen_height/2+3, screen_width/2, screen_height/2+6);
	}
  /**
   * All sizes are percentages of the callout area. With width 200 and height 300, the tail runs
   * from (x,y) to (x±6,y-15), and the box is 50×30 with its top-left at (x-24,y-45). The text
   * starts 10% of the width left of x.
   */
  public static void drawCallout(Graphics graphics,int x,int y,int callout_width,int callout_height,String text)
  {
  	graphics.setColor(0,0,0);
  	graphics.drawLine(x,y,x-(callout_width*3)/100,y-(callout_height*5)/100);
  	graphics.drawLine(x,y,x+(callout_width*3)/100,y-(callout_height*5)/100);
  	graphics.drawRoundRect( x-(callout_width*12)/100, y-(callout_height*15)/100, (callout_width*25)/100, (callout_height*10)/100,10,10);
  	graphics.setColor(0xf5f5f5);
  	graphics.fillRoundRect( x-(callout_width*12)/100+1, y-(callout_height*15)/100+1, (callout_width*25)/100-1, (callout_height*10)/100-1,10,10);
  	graphics.setColor(100,100,100);
  	graphics.drawString(text,x-(callout_width*10)/100, y-(callout_height*15)/100,Graphics.TOP | Graphics.LEFT);  	
  }
  /**
   * The label box sits above the icon, at y minus 20% of icon_size. Its height starts at three
   * font lines.
   */
  public static void drawPoiLabel(Graphics graphics,int x,int y,int icon_size,
  		PointOfInterest poi)
  {
  	Image waypoint_icon=null;
  	ImageResource resource=null;
  	boolean hasImage=false;
  	
	int x_pos=x,y_pos=y-(icon_size*20)/100,blurb_height=0,blurb_width=0;
	
	blurb_height=graphics.getFont().getHeight()*3;
	int description_width=0;
	// Category and subcategory are shown as "category/subcategory" or singly, whichever is
	// non-null. With both null, the second line is empty and adds no width.
	if(poi.category!=null && poi.subcategory!=null)
	{
		description_width=graphics.getFont().stringWidth(poi.category+"/"+poi.subcategory);
	}
	else if(poi.category==null && poi.subcategory!=null)
	{
		description_width=graphics.getFont().stringWidth(poi.subcategory);
	}
	else if(poi.subcategory==null && poi.category!=null)
	{
		description_width=graphics.getFont().stringWidth(poi.category);
	}	
	int text_width=graphics.getFont().stringWidth(poi.getDescription()+" "+poi.name);
	blurb_width=(text_width>description_width)?text_width:description_width;
	// Adds 15% padding to the wider text line; for example, widths 80 and 60 give 80+12=92.
	blurb_width=(int)(blurb_width+blurb_width*0.15);
	// Only modified points carry a photo. It is looked up in blurbLoader under saveFolder plus the
	// image file name, the same key PoiCreationForm uses when it stores a capture.
	if(poi.modified)
	{
		hasImage=true;
		String filename=poi.getImageFileName();
		String fileName_large=PersistentData.getInstance().saveFolder+filename;//file location
       	resource=blurbLoader.fetchBlurb(fileName_large);
       	// With no resource or no image, the box keeps its text-only height. The 2% extra below
       	// applies whenever the point is modified.
       	if(resource!=null && (waypoint_icon=resource.getImage())!=null)
       	blurb_height=blurb_height+waypoint_icon.getHeight();
       	blurb_height=(int)(blurb_height+blurb_height*0.02);
	}
    graphics.setColor(220,220,220);
    graphics.drawRoundRect(x_pos,y_pos,blurb_width,blurb_height,10,10);
    graphics.setColor(0xf5f5f5);
    graphics.fillRoundRect(x_pos+1,y_pos+1,blurb_width-1,blurb_height-1,10,10);
    graphics.setColor(100,100,100);
    // The text indent is 5% of x_pos itself, not of the box width; for example, x=100 puts the
    // text at 105.
    int waypointDescriptionPos=(int)(x_pos+x_pos*0.05);
  	graphics.drawString(poi.getDescription()+" "+poi.name,waypointDescriptionPos,y_pos+5,Graphics.TOP | Graphics.LEFT);
	if(poi.category!=null && poi.subcategory!=null)
	{
  	graphics.drawString(poi.category+"/"+poi.subcategory,waypointDescriptionPos,y_pos+20,Graphics.TOP | Graphics.LEFT);
 	}
	else if(poi.category==null && poi.subcategory!=null)
	{
  		graphics.drawString(poi.subcategory,waypointDescriptionPos,y_pos+20,Graphics.TOP | Graphics.LEFT);
	}
	else if(poi.subcategory==null && poi.category!=null)
	{
  		graphics.drawString(poi.category,waypointDescriptionPos,y_pos+20,Graphics.TOP| Graphics.LEFT);
	}	
	if(hasImage && resource!=null && waypoint_icon!=null)
   	{
   		graphics.drawImage(waypoint_icon,(int)(x+blurb_width/3.0), y_pos+35, Graphics.TOP | Graphics.LEFT);  
   	}  		 
  }
  /**
   * The 3×3 dot centered on (x,y) uses whatever color is current. The icon is then drawn centered
   * on the same point.
   */
  public static void drawPoiMarker(Graphics graphics,int x,int y,PointOfInterest poi)
	 {
	 	graphics.fillRect( x-1, y-1, 3, 3);
	 	Image waypoint_icon;
	    if((waypoint_icon=ApplicationController.dataStore.findImage(poi.getIconFile()))==null)
	    {
	    	waypoint_icon=ApplicationController.dataStore.findImage("default.png");//default waypoint icon
	    }
	    graphics.drawImage(waypoint_icon,x,y,Graphics.VCENTER | Graphics.HCENTER);
	 }
  /**
   * Draws num_steps parallel copies of the line. The first and last use begin's color and every
   * copy between uses end's, so num_steps 5 gives begin, end, end, end, begin.
   */
  public static void drawGradientLine(Graphics graphics,int x1,int y1,int x2,int y2,
  		int num_steps,Color begin,Color end)
  {
  	float gradient=0f;
  	double theta=90;
  	double step=0;
  	// A vertical segment (x2==x1) sets theta to 90 without dividing by zero.
  	if((x2-x1)==0)
  	{
  		theta=90;
  	}
  	else
  	{
  		gradient=(y2-y1)/(x2-x1);
  		theta=GeoMath.arctan(gradient);
  	}
  	
  	// At 90 each copy is shifted i pixels right; when GeoMath.arctan yields 0, each copy is
  	// shifted i pixels down.
  	if(theta==90)
  	{
  		for(int i=0;i<num_steps;i++)
     	{
			if(i==0)
		   	{
				graphics.setColor(begin.red,begin.green,begin.blue);
		   	}
			else if(i==num_steps-1)
			{
				graphics.setColor(begin.red,begin.green,begin.blue);
			}
			else
			{
				graphics.setColor(end.red,end.green,end.blue);
			}
			        			graphics.drawLine(x1+i,y1, x2+i,y2);			        			        		
     	}  		
  	}
  	else if(theta==0)
  	{
  		
  		for(int i=0;i<num_steps;i++)
     	{
			if(i==0)
		   	{
				graphics.setColor(begin.red,begin.green,begin.blue);
		   	}
			else if(i==num_steps-1)
			{
				graphics.setColor(begin.red,begin.green,begin.blue);
			}
			else
			{
				graphics.setColor(end.red,end.green,end.blue);
			}
			        			graphics.drawLine(x1,y1+i, x2,y2+i);			        			        		
     	}     		
  	}
  	else
  	{
    	// Other angles draw a copy and then move both endpoints by the ceiling of cos and sin of
    	// -|theta|. Math treats that value as radians.
    	theta=Math.abs(theta);
     	step=(theta);
     	step=-step;
     	for(int i=0;i<num_steps;i++)
     	{
			if(i==0)
		   	{
				graphics.setColor(begin.red,begin.green,begin.blue);
		   	}
			else if(i==num_steps-1)
			{
				graphics.setColor(begin.red,begin.green,begin.blue);
			}
			else
			{
				graphics.setColor(end.red,end.green,end.blue);
			}
			        			graphics.drawLine(x1,y1, x2,y2);			        			        		        			
			        			x1 += (int)Math.ceil(Math.cos(step));
			        			y1 += (int)Math.ceil(Math.sin(step));
			        			x2 += (int)Math.ceil(Math.cos(step));
			        			y2 += (int)Math.ceil(Math.sin(step));
      	}    		
  	} 
  	  	
  }
  public static void drawTurnInstruction(double turn_direction,int distance_to_turn,	
  		Graphics graphics, int screen_width, int screen_height)
	{
		graphics.setColor(47, 54, 153);
		graphics.fillRoundRect(
				screen_width-(36*screen_width)/100, 
				screen_height-(31*screen_height)/100,
				(34*screen_width)/100, 
				(24*screen_height)/100,
				(5*screen_width)/100,(5*screen_height)/100);	   
		// Meters become kilometers with one decimal: ten times the km value goes through
		// GeoMath.roundToInt and is divided by ten again.
		double distance=distance_to_turn/1000.0;
		double dist=GeoMath.roundToInt(distance*10);
		double distance_double = dist/10.0;
    	String gpsImage="/gps/";
    	// Picks the arrow image by angle range. -1000 marks the wrong direction, and -180 means a
    	// U-turn. Exactly 0 is caught first, so "0to-45" covers [-45,0).
    	if(turn_direction==0)
    	{
    		gpsImage+="0.png";
    	}
    	else if(turn_direction>0 && turn_direction<45)
    	{
    		gpsImage+="0to45.png";
    	}
    	else if(turn_direction>=45 && turn_direction<=135)
    	{
    		gpsImage+="45to135.png";
    	}
    	else if(turn_direction>135 && turn_direction<180)
    	{
    		gpsImage+="135to180.png";
    	}
    	else if(turn_direction==-1000)//wrong direction
    	{
    		gpsImage+="wrongdirection.png";
    	}    	
    	else if(turn_direction>=-45 && turn_direction<=0)
    	{
    		gpsImage+="0to-45.png";
    	}
    	else if(turn_direction>=-135 && turn_direction<-45)
    	{
    		gpsImage+="-45to-135.png";
    	}
    	else if(turn_direction>-180 && turn_direction<-135)
    	{
    		gpsImage+="-135to-180.png";
    	}
    	else if(turn_direction==-180)
    	{
    		gpsImage+="uturn.png";
    	}    	
    	// The image and the distance are both centered at 81% of the screen width, the middle of
    	// the panel. The font is swapped only after the image loads, so an IOException from
    	// createImage leaves the font unchanged and draws neither.
    	try
    		{
    			graphics.drawImage(Image.createImage(gpsImage),
    			screen_width-(36*screen_width)/100+(17*screen_width)/100, 
				screen_height-(31*screen_height)/100+(2*screen_height)/100,
				Graphics.TOP | Graphics.HCENTER);
    			Font currentFont=graphics.getFont();
    			graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
	    		graphics.setColor(0xffffff);
	    		graphics.drawString(distance_double+" km",
	    				screen_width-(36*screen_width)/100+(17*screen_width)/100, 
						screen_height-(31*screen_height)/100+(14*screen_height)/100,
						Graphics.TOP | Graphics.HCENTER);
					graphics.setFont(currentFont);
    		}
    		catch(IOException ie)
    		{
    			
    		}	    		
	}
  
  /**
   * Animation step 0–3, shared by drawTimedOut and drawRerouting.
   */
  private static int rerouteFrame=0;
  
  /**
   * The box width is measured from the padded status string, but the shorter "Timed out..." is
   * drawn. Returns true on every fourth call, when the shared counter wraps to 0.
   */
  public static boolean drawTimedOut(Graphics graphics,int y)
  {
	String status="   Timed out...  ";  
	int width=graphics.getFont().stringWidth(status);
	graphics.setColor(0x0);
	graphics.setStrokeStyle(Graphics.SOLID);
	graphics.drawRoundRect(10,y-60,10+width+50,30,16,8);
	graphics.setColor(0xffffff);
	graphics.fillRoundRect(11,y-60+1,11+width+48,30-2,16,8);
	
	Font currentFont=graphics.getFont();
	graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
	graphics.setColor(0x0);
	graphics.drawString("Timed out...",15,y-60+5,Graphics.TOP | Graphics.LEFT);
	if(++rerouteFrame==4)
	{
		rerouteFrame=0;
		graphics.setFont(currentFont);
		return true;		
	}
	graphics.setFont(currentFont);
	return false;
  }
  
public static void drawRerouting(Graphics graphics,int y)
{
	String status="   Rerouting....  ";
	int width=graphics.getFont().stringWidth(status);
	graphics.setColor(0x0);
	graphics.setStrokeStyle(Graphics.SOLID);
	graphics.drawRoundRect(10,y-60,10+width+50,30,16,8);
	graphics.setColor(0xffffff);
	graphics.fillRoundRect(11,y-60+1,11+width+48,30-2,16,8);
	
	Font currentFont=graphics.getFont();
	graphics.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
	graphics.setColor(0x0);
	// Frames 0–3 show one to four dots, and the counter wraps after 3 so the dots cycle.
	switch(rerouteFrame)
	{
	case 0:
		graphics.drawString("Rerouting.",15,y-60+5,Graphics.TOP | Graphics.LEFT);
		break;
	case 1:
		graphics.drawString("Rerouting..",15,y-60+5,Graphics.TOP | Graphics.LEFT);
		break;
	case 2:
		graphics.drawString("Rerouting...",15,y-60+5,Graphics.TOP | Graphics.LEFT);
		break;
	case 3:
		graphics.drawString("Rerouting....",15,y-60+5,Graphics.TOP | Graphics.LEFT);
		break;		
	}
	if(++rerouteFrame==4)
	{	
		rerouteFrame=0;
	}	
	graphics.setFont(currentFont);  
}
}
