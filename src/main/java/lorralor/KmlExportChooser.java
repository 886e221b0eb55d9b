/*
 * Lets the user pick a stored point and then a file, and writes that single point to the file as
 * KML, reporting start and completion on the status screen.
 */
package lorralor;

public final class KmlExportChooser extends PointListForm 
{

	public KmlExportChooser(int returnScreenId) 
    {
		super(returnScreenId);
    }
    
	public final void onPointChosen(final PointOfInterest poi)
	{
		FileChooserForm fileChooser = new FileChooserForm(21)
		{
			public void onFileChosen(String selection)
			{
			    ApplicationController.showStatusMessage("KML Export started");
			    KmlExporter exporter = new KmlExporter();
			    exporter.poi = poi;
			    exporter.exportFile(selection);
			    ApplicationController.showStatusMessage("Export complete...");
			}
		};
		fileChooser.startBrowsing(0);
	}

}
