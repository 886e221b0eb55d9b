/*
 * Static handlers for data-management menu actions. Each import or export calls showStatusMode
 * with the GPS timeout, then opens a FileChooserForm whose onFileChosen runs the matching importer
 * or exporter on the chosen path. Imports browse with 1 and exports with 0. The clear actions
 * empty in-memory data and then delete a named record store. The latest chooser sits in a shared
 * static field, so each call replaces the previous one.
 */
package lorralor;

import javax.microedition.rms.RecordStore;

public final class DataMenus 
{
    /**
     * Both fields take the instances returned by getInstance when the class loads, so every
     * handler here works on that same store and settings object.
     */
    public static TracePointStore traceStore = TracePointStore.getInstance();
    public static PersistentData settings = PersistentData.getInstance();
    public static PointListForm kmlChooser;
    public static FileChooserForm fileChooser;
    
    
    
    public static void importGpx()
    {
	
	ApplicationController.showStatusMode(settings.gpsTimeout);
	
	// This callback shows no status text of its own; any feedback comes from GpxImporter.
	fileChooser = new FileChooserForm(21)
	{
	    public void onFileChosen(String selection)
	    {
		GpxImporter importer = new GpxImporter();
		importer.importFile(selection);
	    }
	};
	fileChooser.startBrowsing(1);
	
    }
    
    
    public static void importKml()
    {
	ApplicationController.showStatusMode(settings.gpsTimeout);
	
	fileChooser = new FileChooserForm(21)
	{
	    public void onFileChosen(String selection)
	    {
		ApplicationController.showStatusMode(settings.gpsTimeout);
		ApplicationController.showStatusMessage("KML Import started");
		
		KmlImporter importer = new KmlImporter();
		importer.importFile(selection);
		
		// Shown as soon as importFile returns, with no check of the importer's outcome.
		ApplicationController.showStatusMessage("Import complete...");
	    }
	};
	fileChooser.startBrowsing(1);
	
    }
    
    
    public static void importLoc()
    {
	ApplicationController.showStatusMode(settings.gpsTimeout);
	
	fileChooser = new FileChooserForm(21)
	{
	
	    public void onFileChosen(String selection)
	    {
		ApplicationController.showStatusMode(settings.gpsTimeout);
		ApplicationController.showStatusMessage("LOC Import started");
		
		LocImporter importer = new LocImporter();
		importer.importFile(selection);
		
		ApplicationController.showStatusMessage("Import complete...");
	    }
	};
	
	fileChooser.startBrowsing(1);
	
    }
    
    
    public static void importTracepoints()
    {
	ApplicationController.showStatusMode(settings.gpsTimeout);
	
	fileChooser = new FileChooserForm(21)
	{

	    public void onFileChosen(String selection)
	    {
		TracepointsImporter importer = new TracepointsImporter();
		importer.importFile(selection);
	    }
	    
	};
	
	fileChooser.startBrowsing(1);
    }
    
    
    public static void exportGpx()
    {
	ApplicationController.showStatusMode(settings.gpsTimeout);
	
	fileChooser = new FileChooserForm(21)
	{

	    public void onFileChosen(String selection)
	    {
		ApplicationController.showStatusMessage("GPX Export started");
		GpxExporter exporter = new GpxExporter();
		exporter.exportGpx(selection);
		ApplicationController.showStatusMessage("Export complete...");

	    }
	    
	};
	fileChooser.startBrowsing(0);
    }
    
    
    public static void exportTracepoints()
    {
	ApplicationController.showStatusMode(settings.gpsTimeout);
	
	    fileChooser = new FileChooserForm(21)
	    {

		public void onFileChosen(String selection)
		{
		    ApplicationController.showStatusMessage("Trace Export started");
		    TracepointsExporter exporter = new TracepointsExporter();
		    exporter.exportFile(selection);
		    ApplicationController.showStatusMessage("Export complete...");

		}
		
	    };
	    fileChooser.startBrowsing(0);
    }
    
    
    public static void exportKml()
    {
	ApplicationController.showStatusMode(settings.gpsTimeout);
	
	    // KML export goes through a point list first, because the exporter writes one chosen
	    // point; the file chooser opens only after a point is picked.
	    kmlChooser = new KmlExportChooser(settings.gpsTimeout);
	
	kmlChooser.show();
    }
    
    
    public static void clearMapCache()
    {
	try
	{
	    // deleteRecordStore throws when the store does not exist, so refreshMap runs only after a
	    // successful delete; failures are just printed.
	    RecordStore.deleteRecordStore("GPSWatch-MapData");
	    ApplicationController.refreshMap();
	}
	catch(Exception e)
	{
	    System.out.println("ERROR:com.lorralor.gpsplus.ui.utils.ManageDataEventHandler:clearMapCache():Exception:"+e);
	}
    }
    
    
    public static void clearAllTraceRecords()
    {
	try
	{
	    // Traces are cleared in memory before the store is deleted, so memory is emptied even when
	    // the delete throws because no trace store exists.
	    traceStore.clearTraces();
	    RecordStore.deleteRecordStore("GPSWatch-TraceData");
	}
	catch(Exception e)
	{
	    System.out.println("ERROR:com.lorralor.gpsplus.ui.utils.ManageDataEventHandler:clearAllTrace():Exception:"+e);
	}
    }
    
    
    public static void clearSelectedTraceRecords()
    {
	try
	{
	    // Building the options form is the whole action here.
	    OptionsForm optionsScreen = new OptionsForm(1, settings.gpsTimeout);
	}
	catch(Exception e)
	{
	    System.out.println("ERROR:com.lorralor.gpsplus.ui.utils.ManageDataEventHandler:clearOneTrace():Exception:"+e);
	}
    }
    
    
    public static void clearPois()
    {
	try
	{
	    // Same order as for traces: waypoints are cleared in memory first, then their record store
	    // is removed.
	    settings.clearWaypoints();
	    RecordStore.deleteRecordStore("GPSWatch-WaypointData");
	}
	catch(Exception e)
	{
	    System.out.println("ERROR:com.lorralor.gpsplus.ui.utils.ManageDataEventHandler:clearWayPoints():Exception:"+e);
	}
    }
}
