/*
 * Turns a KML file into one waypoint. readText loads the whole file, and plain string searches
 * pull out the first coordinate triple and the first placemark name. The name's slash-separated
 * parts set the category, subcategory and name. Any exception shows a message and returns before
 * settings.addWaypoint, so nothing is added.
 */
package lorralor;

import java.util.Date;

public final class KmlImporter extends BaseDataLoader
{
	public final void importFile(String filename)
	{
		String text=readText(filename);
		
		PointOfInterest poi=new PointOfInterest();
		try
		{
			// Reads longitude,latitude[,altitude] up to the next "<". For
			// "<coordinates>12.5,41.9</coordinates>" there is no second comma, so end becomes
			// close. Latitude is then "41.9", and since index=close+1 is past close, altitude is
			// "0".
			int start=text.indexOf("<coordinates");
			int index=text.indexOf(">", start)+1;
			int end=text.indexOf(",",index);
			String longitude=text.substring(index,end);
			index=end+1;
			end=text.indexOf(",", index);
			int close=text.indexOf("<", index);
			if(end == -1 || end > close) end=close; // the altitude may be left out
			String latitude=text.substring(index,end);
			index=end+1;
			end=close;
			String altitude=index > end ? "0" : text.substring(index,end);
			
			start = text.indexOf("<name", text.indexOf("<Placemark"));
			index = text.indexOf(">", start) + 1;
			end = text.indexOf("</name>", index);
			String fullName = text.substring(index, end);
			
			// "<![CDATA[A/B/C]]>" is cut to the text between the first "[" after CDATA and the
			// next "]", which gives "A/B/C".
			index = fullName.indexOf("CDATA");
			if(index != -1)
			{
				index = fullName.indexOf("[", index)+1;
				end = fullName.indexOf("]", index);
				fullName = fullName.substring(index, end);
			}
			System.out.println("Category "+fullName);
			String []names = Formatter.split(fullName,"/");
			// A name such as "Home" goes under Favorites/Friends whole; parts after the third are
			// ignored.
			if(names.length < 3)
			{
					try
					{
							poi.category = "Favorites";
							poi.subcategory = "Friends";
							poi.name = fullName;
							poi.longitude = Double.parseDouble(longitude);
							poi.latitude = Double.parseDouble(latitude);
							poi.altitude = Float.parseFloat(altitude);
						poi.captureDate = new Date();   			                
					}
	    			catch(Exception e)
	    			{
	    				ApplicationController.showMessage("Couldnt import KML");
	    				return;
	    			}			
			}
			else
			{
				poi.category = names[0];
				poi.subcategory = names[1];
				poi.name=names[2];
				poi.longitude=Double.parseDouble(longitude);
				poi.latitude=Double.parseDouble(latitude);
				poi.altitude=Float.parseFloat(altitude);
				poi.captureDate = new Date();				
			}
		}
		catch(Exception e)
		{
			ApplicationController.showMessage("Error importing KML file");
			System.out.println("ERROR:com.lorralor.sdk.importexport.KMLImporter:importFile():Exception: "+e);
			return;
		}
		settings.addWaypoint(poi);
	}  
}
