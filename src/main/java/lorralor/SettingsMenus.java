package lorralor;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class SettingsMenus {
    public static PersistentData defaultSettings = PersistentData.getInstance();

	
	public static void showDistanceUnits() {
		SelectionList form;
		form = new SelectionList(
				"Distance Units", 
				new String[]{ "Metric", "English" }, 
				defaultSettings.autoZoom, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean autoZoom) {
		            defaultSettings.autoZoom = autoZoom;
		        }
		    };
		ApplicationController.showScreen(form);
	}

	
	
	public static void showInternetUsage() {
		SelectionList form;
		form = new SelectionList(
				"Internet Usuage", 
				new String[]{ "Enabled", "Disabled" }, 
				defaultSettings.internetUsage, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean internetUsage) {
		            defaultSettings.internetUsage = internetUsage;
		        }
		    };
		ApplicationController.showScreen(form);
	}

	
	
	public static void showBacklightStatus() {
		SelectionList form;
		form = new SelectionList(
				"Backlight Status", 
				new String[]{ "Permanent On", "On when active" }, 
				defaultSettings.backlight, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean backlight) {
		            defaultSettings.backlight = backlight;
		            if (backlight) {
		            	DeviceProfile.startBacklightFlashing();
		            } else {
		            	DeviceProfile.stopBacklightFlashing();
		            }
		        }
		    };
		ApplicationController.showScreen(form);
	}

	
	
	public static void showGpsAutoconnect() {
		SelectionList form;
		if (defaultSettings.keepScreenOn){
			defaultSettings.gpsTimeout = 4;
			form = new SelectionList(
					"Autoconnect to GPS?", 
					new String[]{ "Yes", "No" }, 
					defaultSettings.useMetric, 
					defaultSettings.gpsTimeout) 
			{
					@Override
			        public final void onSelect(final boolean yes) {
			            defaultSettings.useMetric= yes ;
			        }
			    };
			defaultSettings.keepScreenOn = false;
		}
		else{
		form = new SelectionList(
				"GPS Autoconnect", 
				new String[]{ "Enabled", "Disabled" }, 
				defaultSettings.useMetric, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(boolean useMetric) {
		            defaultSettings.useMetric = useMetric;
		        }
		    };
		}
		ApplicationController.showScreen(form);
	}



	public static void showCompassDampening() {
		SelectionList form;
		form = new SelectionList(
				"Compass Dampening", 
				new String[]{ "Dampened", "Normal" }, 
				defaultSettings.routeActive, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean routeActive) {
		            defaultSettings.routeActive = routeActive;
		        }
		    };
		ApplicationController.showScreen(form);
	}


	public static void showMenuStyle() {
		SelectionList form;
		form = new SelectionList(
				"Menu Style", 
				new String[]{ "PopUp Menu", "System Menu" }, 
				defaultSettings.snapToRoad, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean snapToRoad) {
		            defaultSettings.snapToRoad = snapToRoad;
		        }
		    };
		Alert alert = new Alert("Menu Change","You need to restart the application for the menu change to take effect .",null,null);
		// keep the alert until the user dismisses it
		alert.setTimeout(Alert.FOREVER);
		
		ApplicationController.getDisplay().setCurrent(alert,form);
	}

	
	
	public static void showVoiceInstructions() {
		SelectionList form;
		form = new SelectionList(
				"Voice Instructions During Route Search", 
				new String[]{ "Enabled", "Disabled" }, 
				defaultSettings.trackingPaused, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean trackingPaused) {
		            defaultSettings.trackingPaused = trackingPaused;
		        }
		    };
		ApplicationController.showScreen(form);
	}

	
	
	public static void showMapFolderSetting() {
		Form form;
		final ChoiceGroup indexFilesChoice;
		
		String choice = defaultSettings.mapFolder;
		if (choice.equals("")) {
			choice = "<empty>";
		}
		
		folderChoice = new ChoiceGroup("Map Folder Setting", ChoiceGroup.EXCLUSIVE);
        folderChoice.append("Change", null);
        selectedFolderIndex = folderChoice.append("Continue", null);
        folderChoice.append("Dont Use Offline Maps", null);
        folderChoice.setSelectedIndex(selectedFolderIndex, true);
        
        indexFilesChoice = new ChoiceGroup("Index Files ", ChoiceGroup.MULTIPLE);
        indexFilesChoice.append("Index Files", null);
        indexFilesChoice.setSelectedIndex(0, defaultSettings.showLabels);
        
		okCommand = new Command("OK",Command.SCREEN, 1);
		form = new Form("Map Folder");
		form.append("Current Location:"+ choice);
		form.append(folderChoice);
		form.append(indexFilesChoice);
		form.addCommand(okCommand);
        form.setCommandListener
        (
			new CommandListener() 
			{
				public void commandAction(Command c, Displayable d) {
	                if (c==okCommand) {
						selectedFolderIndex = folderChoice.getSelectedIndex();
						String choice = folderChoice.getString(selectedFolderIndex);
						if(choice.equalsIgnoreCase("Change")) {
							defaultSettings.showLabels = indexFilesChoice.isSelected(0);
							
		    				startFolderSave();
						} else if(choice.equalsIgnoreCase("Continue")) {
							ApplicationController.showScreen(defaultSettings.gpsTimeout);
						} else {
							defaultSettings.setMapFolder("");
							ApplicationController.showScreen(defaultSettings.gpsTimeout);
						}
	                }
	            }
			}
		);
		
		ApplicationController.showScreen(form);
	}

	public static void startFolderSave() {
	FileChooserForm form = new FolderSaveForm(defaultSettings.gpsTimeout);
	form.startBrowsing(3);
	}

	
	
	public static void showGpsDevice() {
		CommandForm form;
		form = new CommandForm(
				defaultSettings.gpsTimeout, 
				"GPS Device", 
				"Address", 
				defaultSettings.searchQuery, 
				TextField.ANY
		) {
	   		@Override
	   		public final void onSubmit(String value) {
				if (value != null && !value.equals("")) {
                    defaultSettings.searchQuery = value;
				}
	   		}
		};
		ApplicationController.showScreen(form);
	}

	
	
	public static void showFolderChooser() {
		FileChooserForm form;
		form = new FileChooserForm(defaultSettings.gpsTimeout) 
		{
	   		@Override
	   		public final void onFileChosen(final String fileName) {
	   			defaultSettings.saveFolder = fileName;
			}
	    };
	    form.startBrowsing(2);
	}

	
	
	public static void showTrackutSettings() {
		LoginForm form;
		form = new LoginForm(
				defaultSettings.gpsTimeout, 
				true, 
				defaultSettings.lastWaypointName, 
				defaultSettings.lastRouteName,
				true
				) 
		{
	   		@Override
	   		public final void onSubmit(
						final String datasetName,
						final String userPassword,
						final String advanced,
						final boolean[] advancedChecked) {
				LocationUploader uploader = new LocationUploader();
				

				//retrieve the saved fields from the form and save them in the settings
				defaultSettings.lastWaypointName = datasetName;
				defaultSettings.lastRouteName = userPassword;
				// the Trackut poll interval the form shows
				if (advanced != null && !advanced.equals("")){
					try {
						defaultSettings.searchRadius = Integer.parseInt(advanced.trim());
					} catch (NumberFormatException e) {
						// only a sign: keep the interval
					}
				}
				if (advancedChecked != null && advancedChecked.length == 2) {
					defaultSettings.showGrid = advancedChecked[0];
					defaultSettings.showTrack = advancedChecked[1];
					System.out.println(advancedChecked[0] + " " + advancedChecked[1]);
				}
				if ((!advancedChecked[0])&&(!advancedChecked[1])){
				defaultSettings.loggingEnabled = false;
				defaultSettings.wasLogged	= false;
				}
				else{
					defaultSettings.loggingEnabled = true;
					defaultSettings.wasLogged	= true;
				}
					
			}
	   		
	    };
		ApplicationController.showScreen(form);
	}

	
	
	public static void showTeleAtlasSettings() {
		LoginForm form;
		form = new LoginForm(
				defaultSettings.gpsTimeout, 
				true, 
				defaultSettings.noteText, 
				defaultSettings.notes,
				false
				) 
		{
	   		@Override
	   		public final void onSubmit(
						final String datasetName,
						final String userPassword,
						final String advanced,
						final boolean[] advancedChecked) {
				//retrieve the saved fields from the form and save them in the settings
				defaultSettings.noteText = datasetName;
				defaultSettings.notes = userPassword;
				if (advanced != null && !advanced.equals("")){
					try {
						defaultSettings.searchRadius = Integer.parseInt(advanced.trim());
					} catch (NumberFormatException e) {
						// only a sign: keep the interval
					}
				}
			}
	    };
		ApplicationController.showScreen(form);
	}

	
	
	public static void showProxySettings() {
		ProxySettingsForm form;
		form = new ProxySettingsForm(defaultSettings.gpsTimeout);
		ApplicationController.showScreen(form);
	}

	
	
	public static void showWaypointProvider() {
		PersistentData settings = PersistentData.getInstance();
		SettingsMenus.pointListForm = new PointListForm(settings.gpsTimeout) {
				
				public final void onPointChosen(PointOfInterest point) {
					ItemForm form = ServerConfig.createPoiSource();
					form.reload(SettingsMenus.pointListForm, point);
					ApplicationController.showScreen(form);
				}
			};
		SettingsMenus.pointListForm.show();
	}

	
	
	public static void showGpsMode() {
		SelectionList form;
		// mapSource: 1 = Bluetooth, 2 = inbuilt GPS
		form = new SelectionList(
				"GPS Mode", 
				new String[]{ "Bluetooth", "Inbuilt" }, 
				defaultSettings.mapSource == 1, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean serialGps	) {
	            		defaultSettings.mapSource = 2;
	            		if (serialGps) {
	            			defaultSettings.mapSource = 1;
	            		}
	            	}
	            };
	    if (defaultSettings.keepScreenOn){
	    	form = new SelectionList(
	    			"GPS Mode", 
	    			new String[]{ "Bluetooth", "Inbuilt" }, 
	    			true, 
	    			defaultSettings.gpsTimeout) 
	    	{
	    			@Override
	    	        public final void onSelect(final boolean serialGps) {
	    	        }
	    	    };
    		form.deleteAll();
			if (PersistentData.platformFlagA){
				form.append("Bluetooth", null);
			}
    		if (PersistentData.platformFlagB){
    			form.append("Inbuilt", null);
			}
			form.append("Configure later", null);
			
			if (form.size()== 0){
				form.removeCommand(List.SELECT_COMMAND);
				form.addCommand(new Command("Continue",Command.OK,11));
				form.setCommandListener(new CommandListener()
				{
					public void commandAction(Command c, Displayable displayable) {
						if (c.getLabel().equals("Continue")){
							defaultSettings.keepScreenOn= false;
							ApplicationController.showScreen(4);
						}
					}
				});
				ApplicationController.showMessage("No connectivity option available!!");
			}
			else{
    		form.setCommandListener(new CommandListener() 
			{
				public void commandAction(Command aCommand, Displayable aDisplayable) 
    			{
	                if (   (aCommand == List.SELECT_COMMAND) 
	                	|| (aCommand.getCommandType() == Command.SCREEN)
	                	|| (aCommand.getLabel().equals("Select"))
	                	)
	                {
	                    List myList = (List) aDisplayable;
	                    String choice = myList.getString(myList.getSelectedIndex());
	                    if (choice.equals("Bluetooth")) {
	                        defaultSettings.mapSource=1;
	                    } else if (choice.equals("Inbuilt")) {
	                    	defaultSettings.nightMode = true;
	                        defaultSettings.mapSource=2;
	                    	} else {
			        			defaultSettings.keepScreenOn = false;
			        			defaultSettings.gpsTimeout = 4;
	            				ApplicationController.showScreen(defaultSettings.gpsTimeout);
	                    	}
	            	if (defaultSettings.keepScreenOn){
	            		ApplicationController.startConnection();
	            	}
				    else{
				    	defaultSettings.keepScreenOn= false;
						ApplicationController.showScreen(defaultSettings.gpsTimeout);
					}
	            }
	           }
			});
			}
	    }
		ApplicationController.showScreen(form);
	}

	
	
	public static void showWikiMapiaPoi() {
		SelectionList form;
		form =  new SelectionList(
				"WikiMapia POI", 
				new String[]{ "Show", "Hide" }, 
				defaultSettings.autoCenter, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean autoCenter) {
		            defaultSettings.autoCenter = autoCenter;
		        }
		    };
		ApplicationController.showScreen(form);
	}

	
	
	public static void showTrackutStatus() {
		if (defaultSettings.loggingEnabled){
			ApplicationController.showScreen(101);
		}
		else 
		{
			ApplicationController.showMessage("Trackut not enabled. View Trackut Settings!");
		}
	}


	
	
	public static void showMapTiles() {
		SelectionList form;
		form = new SelectionList(
				"Map Tiles", 
				new String[]{ "Show", "Hide" }, 
				defaultSettings.compassEnabled, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean compassEnabled) {
		            defaultSettings.compassEnabled = compassEnabled;
		        }
		    };
		ApplicationController.showScreen(form);
	}

	
	
	public static void showAbout() {
		AboutForm form;
		form = new AboutForm(defaultSettings.gpsTimeout);
		ApplicationController.showScreen(form);
	}

	
	
	public static void showGlobalSettings() {
		GlobalSettingsForm form;
		form = new GlobalSettingsForm(defaultSettings.gpsTimeout);
		ApplicationController.showScreen(form);
	}

	
	
	public static void updateMapUrl() {
		//requests a new url from the server for the selected map type
				String type = String.valueOf(defaultSettings.colorIndex);
				String serverInfoURL = "http://maps-server.example/urls.php?type=" + type;
				
				AsyncHttpRequest req = new AsyncHttpRequest() {

					@Override
					public final void onFailure(String responseMessage) {
						System.out.println("ERROR Received " + responseMessage);
						ApplicationController.showMessage("Could not update url: ");
					}

					@Override
					public final void onSuccess(String response) {
						System.out.println(response);
						switch(defaultSettings.colorIndex) {
						case 0:
							defaultSettings.googleMapUrl = response;
							break;
						case 1:
							defaultSettings.googleSatelliteUrl = response;
							break;
						case 3:
							defaultSettings.yahooMapUrl = response;
							break;
						}
						
						ApplicationController.showMessage("Updated url: ");
					}

					
				};
				req.fetchAsync(serverInfoURL);
	}



	
	
	public static void showMapProvider() {
		Form form;
		final ChoiceGroup choiceGroup;
		
		form = new Form("Map Provider");
		String[] sourceNames = new String[]{"Google Maps", "Google Satellite Maps", "Virtual Earth", "Yahoo Maps"};
        choiceGroup = new ChoiceGroup("Map Source", ChoiceGroup.EXCLUSIVE, sourceNames, null);
        choiceGroup.setSelectedIndex(defaultSettings.colorIndex, true);
        
        form.append(choiceGroup);	
		
		form.addCommand(Commands.selectCommand);
		form.addCommand(Commands.menuBackCommand);
        form.setCommandListener(
			new CommandListener() 
			{
				public void commandAction(Command c, Displayable d) {
	                if (c == Commands.selectCommand || c.getCommandType() == Command.SCREEN) {
	                	defaultSettings.colorIndex = choiceGroup.getSelectedIndex();
	                }
	            	ApplicationController.showScreen(defaultSettings.gpsTimeout);
				}
			});
		ApplicationController.showScreen(form);
	}

	
	
	public static void showTracePrecision() {
		CommandForm form;
		form = new CommandForm(
				defaultSettings.gpsTimeout, 
				"Trace Precision", 
				"Level (1-25)", 
				"" + defaultSettings.scale, 
				TextField.NUMERIC
		) {
	   		@Override
	   		public final void onSubmit(String value) {
				if (value != null && !value.equals("")) {
					try {
						int n = Integer.parseInt(value);
						if (n >= 1 && n <= 25) {
							defaultSettings.scale = n;
						}
					} catch (NumberFormatException e) {
						// only a sign: keep the precision
					}
				}
	   		}
		};
		ApplicationController.showScreen(form);
	}
	

	
	public static void showPhotoCapture() {
		SelectionList form;
		form = new SelectionList(
				"Photo Capture", 
				new String[]{ "Enabled", "Disabled" }, 
				defaultSettings.alarmEnabled, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean option) {
		            defaultSettings.alarmEnabled = option;
		        }
		    };
		ApplicationController.showScreen(form);
	}
	
	
	public static PointListForm pointListForm;
	public static int selectedFolderIndex;
	public static Command okCommand;
	public static ChoiceGroup folderChoice;
}
