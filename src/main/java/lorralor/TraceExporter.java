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
	
	Navigator2.showStatusMode(settings.gpsTimeout);
	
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
	Navigator2.showStatusMode(settings.gpsTimeout);
	
	backgroundTask = new FileChooserForm(21)
	{
	    public void onFileChosen(String selection)
	    {
		Navigator2.showStatusMode(settings.gpsTimeout);
		Navigator2.showStatusMessage("KML Import started");
		
		KmlImporter importer = new KmlImporter();
		importer.importFile2(selection);
		
		Navigator2.showStatusMessage("Import complete...");
	    }
	};
	backgroundTask.startBrowsing(1);
	
    }
    
    
    public static void importLoc()
    {
	Navigator2.showStatusMode(settings.gpsTimeout);
	
	backgroundTask = new FileChooserForm(21)
	{
	
	    public void onFileChosen(String selection)
	    {
		Navigator2.showStatusMode(settings.gpsTimeout);
		Navigator2.showStatusMessage("LOC Import started");
		
		LocImporter importer = new LocImporter();
		importer.importFile3(selection);
		
		Navigator2.showStatusMessage("Import complete...");
	    }
	};
	
	backgroundTask.startBrowsing(1);
	
    }
    
    
    public static void importTracepoints()
    {
	Navigator2.showStatusMode(settings.gpsTimeout);
	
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
	Navigator2.showStatusMode(settings.gpsTimeout);
	
	backgroundTask = new FileChooserForm(21)
	{

	    public void onFileChosen(String selection)
	    {
		Navigator2.showStatusMessage("GPX Export started");
		GpxExporter exporter = new GpxExporter();
		exporter.exportGpx(selection);
		Navigator2.showStatusMessage("Export complete...");

	    }
	    
	};
	backgroundTask.startBrowsing(0);
    }
    
    
    public static void exportTracepoints()
    {
	Navigator2.showStatusMode(settings.gpsTimeout);
	
	    backgroundTask = new FileChooserForm(21)
	    {

		public void onFileChosen(String selection)
		{
		    Navigator2.showStatusMessage("Trace Export started");
		    TraceExporter2 exporter = new TraceExporter2();
		    exporter.exportFile3(selection);
		    Navigator2.showStatusMessage("Export complete...");

		}
		
	    };
	    backgroundTask.startBrowsing(0);
    }
    
    
    public static void exportKml()
    {
	Navigator2.showStatusMode(settings.gpsTimeout);
	
	    kmlExporter = new KmlExportChooser(settings.gpsTimeout);
	
	kmlExporter.show();
    }
    
    
    public static void clearMapCache()
    {
	try
	{
	    RecordStore.deleteRecordStore("GPSWatch-MapData");
	    Navigator2.refreshMap();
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
