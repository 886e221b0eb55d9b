/*
 * Sets the chosen folder as the map folder. With indexing on, this runs on a new thread behind a
 * status screen so the file loading can proceed. Otherwise it refreshes the map and goes straight
 * back to the return screen.
 */
package lorralor;

final public class FolderSaveForm extends FileChooserForm {

	public FolderSaveForm(int lastScreenId) {
		super(lastScreenId);
	}

	@Override
	public final void onFileChosen(final String fileName) {
		if (SettingsMenus.defaultSettings.indexMapFiles) {
			new Thread() {
	    		public void run() {
					ApplicationController.showStatusMode(returnScreen);
					
					ApplicationController.showStatusMessage("The saving process may take a few " +
							"minutes depending on the size of the folder selected. " +
							"Please wait...\n");
					
					SettingsMenus.defaultSettings.setMapFolder(fileName);
					
					SettingsMenus.defaultSettings.loadAvailableMapFilesFromFile(5);
		    	}
		    }.start();
		} else {
			SettingsMenus.defaultSettings.setMapFolder(fileName);
			
			try {
				// refreshMap can throw NullPointerException before any current form exists. That
				// case is swallowed so showScreen below still runs.
				ApplicationController.refreshMap();
			} catch (NullPointerException e) {
				//ignore the exception, there may be no current form yet
			}
			ApplicationController.showScreen(returnScreen);
		}
    }
	
}
