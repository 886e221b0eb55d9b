/*
 * Reads a LOC text file and pulls one point's latitude, longitude and name by plain string search.
 * It adds that point as a Favorites/Friends waypoint with zero altitude and the current time as
 * its capture date.
 */
package lorralor;

import java.util.Date;

public final class LocImporter extends BaseDataLoader 
{

    public final void importFile(final String filePath)
    {
	
	String fileInput = readText(filePath);
	
	PointOfInterest result = new PointOfInterest();
	String longitudeString = null;
	String latitudeString = null;
	double longitude;
	double latitude;
	try
	{
	    // Assumes the form lat="value", so the value starts five characters after the match;
	    // lat="12.5" yields 12.5, read up to the closing quote.
	    int startIndex = fileInput.indexOf("lat=");
	    int nextIndex = fileInput.indexOf("\"", startIndex+5);
	    latitudeString = fileInput.substring(startIndex+5, nextIndex);
	    
	    startIndex = fileInput.indexOf("lon=");
	    nextIndex = fileInput.indexOf("\"", startIndex+5);
	    longitudeString = fileInput.substring(startIndex+5, nextIndex);
	    
	    startIndex = fileInput.indexOf("<name");
	    startIndex = fileInput.indexOf(">", startIndex);
	    nextIndex = fileInput.indexOf("</name>", startIndex+1);
	    
	    // Only the first name element is read; a CDATA wrapper such as <![CDATA[Home]]> is cut to
	    // the text between the first [ after CDATA and the next ], here Home.
	    String rawLabel = fileInput.substring(startIndex+1, nextIndex);
	    int cDataStart = rawLabel.indexOf("CDATA");
	    if (cDataStart!=-1)
	    {
		int start = rawLabel.indexOf("[", cDataStart);
		int end  = rawLabel.indexOf("]", start+1);
		rawLabel = rawLabel.substring(start+1, end);
	    }
	    
	    result.name = rawLabel;
	    result.category = "Favorites";
	    result.subcategory = "Friends";
	    longitude = Double.parseDouble(longitudeString);
	    latitude = Double.parseDouble(latitudeString);
	    
	    result.longitude = longitude;
	    result.latitude = latitude;
	    result.altitude = 0;
	    result.captureDate = new Date();
	   
	}
	catch(Exception e)
	{
	    // Any parse or index failure ends the import with a message, and no waypoint is added.
	    ApplicationController.showMessage("Error importing LOC file");
	    System.out.println("ERROR:com.lorralor.sdk.importexport.LOCImporter:importFile():Exception: "+e);
	    return;
	}
	
	settings.addWaypoint(result);
    }

}
