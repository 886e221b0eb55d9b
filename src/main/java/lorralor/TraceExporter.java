package lorralor;

import javax.microedition.rms.RecordStore;

public final class TraceExporter 
{
    public static TracePointStore traceStore = TracePointStore.getInstance();
    public static PersistentData settings = PersistentData.getInstance();
    public static PointListForm kmlExporter;
    public static FileChooserForm backgroundTask;
    
    
    
    public static void importGpx()
    {
	
	ApplicationController.showStatusMode(settings.gpsTimeout);
	
	backgroundTask = new FileChooserForm(21)
	{
	    public void onFileChosen(String selection)
	    {
		GpxImporter importer = new GpxImporter();
		importer.importFile(selection);
	    }
	};
	((FileChooserForm)backgroundTask).startBrowsing(1);
	
    }
    
    
    public static void importKml()
    {
	ApplicationController.showStatusMode(settings.gpsTimeout);
	
	backgroundTask = new FileChooserForm(21)
	{
	    public void onFileChosen(String selection)
	    {
		ApplicationController.showStatusMode(settings.gpsTimeout);
		ApplicationController.showStatusMessage("KML Import started");
		
		KmlImporter importer = new KmlImporter();
		importer.importFile(selection);
		
		ApplicationController.showStatusMessage("Import complete...");
	    }
	};
	backgroundTask.startBrowsing(1);
	
    }
    
    
    public static void importLoc()
    {
	ApplicationController.showStatusMode(settings.gpsTimeout);
	
	backgroundTask = new FileChooserForm(21)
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
	
	backgroundTask.startBrowsing(1);
	
    }
    
    
    public static void importTracepoints()
    {
	ApplicationController.showStatusMode(settings.gpsTimeout);
	
	backgroundTask = new FileChooserForm(21)
	{

	    public void onFileChosen(String selection)
	    {
		LocExporter exporter = new LocExporter();
		exporter.exportFile(selection);
	    }
	    
	};
	
	backgroundTask.startBrowsing(1);
    }
    
    
    public static void exportGpx()
    {
	ApplicationController.showStatusMode(settings.gpsTimeout);
	
	backgroundTask = new FileChooserForm(21)
	{

	    public void onFileChosen(String selection)
	    {
		ApplicationController.showStatusMessage("GPX Export started");
		GpxExporter exporter = new GpxExporter();
		exporter.exportGpx(selection);
		ApplicationController.showStatusMessage("Export complete...");

	    }
	    
	};
	backgroundTask.startBrowsing(0);
    }
    
    
    public static void exportTracepoints()
    {
	ApplicationController.showStatusMode(settings.gpsTimeout);
	
	    backgroundTask = new FileChooserForm(21)
	    {

		public void onFileChosen(String selection)
		{
		    ApplicationController.showStatusMessage("Trace Export started");
		    TraceExporter2 exporter = new TraceExporter2();
		    exporter.exportFile(selection);
		    ApplicationController.showStatusMessage("Export complete...");

		}
		
	    };
	    backgroundTask.startBrowsing(0);
    }
    
    
    public static void exportKml()
    {
	ApplicationController.showStatusMode(settings.gpsTimeout);
	
	    kmlExporter = new KmlExportChooser(settings.gpsTimeout);
	
	kmlExporter.show();
    }
    
    
    public static void clearMapCache()
    {
	try
	{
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
	    OptionsForm optionsScreen = new OptionsForm(1, settings.gpsTimeout);
	}
	catch(Exception e1)
	{
	    System.out.println("ERROR:com.lorralor.gpsplus.ui.utils.ManageDataEventHandler:clearOneTrace():Exception:"+e1);
	}
    }
    
    
    public static void clearPois()
    {
	try
	{
	    settings.clearWaypoints();
	    RecordStore.deleteRecordStore("GPSWatch-WaypointData");
	}
	catch(Exception e)
	{
	    System.out.println("ERROR:com.lorralor.gpsplus.ui.utils.ManageDataEventHandler:clearWayPoints():Exception:"+e);
	}
    }
}
