/*
 * Builds the settings screens. Most methods create a form whose callback writes the chosen value
 * into the shared PersistentData instance and then show that form through ApplicationController.
 * The two-option SelectionLists receive a boolean that is true for the first label, for example
 * Metric for metricUnits and Bluetooth for gpsMode 1. defaultSettings.gpsTimeout is passed
 * wherever a screen id is expected, as the screen to go back to. The first-run flag changes what
 * the GPS mode and autoconnect screens show and clears itself along the way.
 */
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
    /**
     * Shared settings instance that every callback below reads and writes. A value changes in
     * memory as soon as its callback runs.
     */
    public static PersistentData defaultSettings = PersistentData.getInstance();

	
	/**
	 * Metric is the first option, so choosing it stores true in metricUnits.
	 */
	public static void showDistanceUnits() {
		SelectionList form;
		form = new SelectionList(
				"Distance Units", 
				new String[]{ "Metric", "English" }, 
				defaultSettings.metricUnits, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean metricUnits) {
		            defaultSettings.metricUnits = metricUnits;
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

	
	
	/**
	 * Besides storing the choice, this starts or stops backlight flashing at once. Permanent On is
	 * the first option and maps to true.
	 */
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

	
	
	/**
	 * On first run, this sets gpsTimeout to 4 and shows a Yes/No wording. It clears firstRun when
	 * the form is built, before the user answers. Later calls show the Enabled/Disabled form for
	 * the same flag.
	 */
	public static void showGpsAutoconnect() {
		SelectionList form;
		if (defaultSettings.firstRun){
			defaultSettings.gpsTimeout = 4;
			form = new SelectionList(
					"Autoconnect to GPS?", 
					new String[]{ "Yes", "No" }, 
					defaultSettings.gpsAutoconnect, 
					defaultSettings.gpsTimeout) 
			{
					@Override
			        public final void onSelect(final boolean yes) {
			            defaultSettings.gpsAutoconnect= yes ;
			        }
			    };
			defaultSettings.firstRun = false;
		}
		else{
		form = new SelectionList(
				"GPS Autoconnect", 
				new String[]{ "Enabled", "Disabled" }, 
				defaultSettings.gpsAutoconnect, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(boolean gpsAutoconnect) {
		            defaultSettings.gpsAutoconnect = gpsAutoconnect;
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
				defaultSettings.compassDampened, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean compassDampened) {
		            defaultSettings.compassDampened = compassDampened;
		        }
		    };
		ApplicationController.showScreen(form);
	}


	/**
	 * The choice is stored right away. setCurrent(alert, form) shows the restart notice first and
	 * shows the selection list once the alert is dismissed.
	 */
	public static void showMenuStyle() {
		SelectionList form;
		form = new SelectionList(
				"Menu Style", 
				new String[]{ "PopUp Menu", "System Menu" }, 
				defaultSettings.popupMenu, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean popupMenu) {
		            defaultSettings.popupMenu = popupMenu;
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
				defaultSettings.voiceInstructions, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean voiceInstructions) {
		            defaultSettings.voiceInstructions = voiceInstructions;
		        }
		    };
		ApplicationController.showScreen(form);
	}

	
	
	/**
	 * Offers three actions on the map folder: Change opens the folder chooser, Continue leaves it
	 * as is, and the third clears it. Continue is preselected. The listener tells the actions
	 * apart by label, so renaming an item means changing the matching string in commandAction.
	 * folderChoice, okCommand and selectedFolderIndex live in static fields the listener reads,
	 * and each call replaces them.
	 */
	public static void showMapFolderSetting() {
		Form form;
		final ChoiceGroup indexFilesChoice;
		
		// An empty mapFolder is shown as <empty>. This value only feeds the label.
		String choice = defaultSettings.mapFolder;
		if (choice.equals("")) {
			choice = "<empty>";
		}
		
		folderChoice = new ChoiceGroup("Map Folder Setting", ChoiceGroup.EXCLUSIVE);
        folderChoice.append("Change", null);
        // append returns the new item's index. Continue's index is kept so it can be preselected.
        selectedFolderIndex = folderChoice.append("Continue", null);
        folderChoice.append("Dont Use Offline Maps", null);
        folderChoice.setSelectedIndex(selectedFolderIndex, true);
        
        indexFilesChoice = new ChoiceGroup("Index Files ", ChoiceGroup.MULTIPLE);
        indexFilesChoice.append("Index Files", null);
        // The single checkbox starts from indexMapFiles. Its state is saved only when Change is
        // confirmed, and FolderSaveForm reads that flag to choose between indexing on a thread and
        // a plain refresh.
        indexFilesChoice.setSelectedIndex(0, defaultSettings.indexMapFiles);
        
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
						// Labels are compared ignoring case.
						if(choice.equalsIgnoreCase("Change")) {
							defaultSettings.indexMapFiles = indexFilesChoice.isSelected(0);
							
		    				startFolderSave();
						} else if(choice.equalsIgnoreCase("Continue")) {
							ApplicationController.showScreen(defaultSettings.gpsTimeout);
						} else {
							// Any other label, here the third option, empties the map folder.
							defaultSettings.setMapFolder("");
							ApplicationController.showScreen(defaultSettings.gpsTimeout);
						}
	                }
	            }
			}
		);
		
		ApplicationController.showScreen(form);
	}

	/**
	 * The FolderSaveForm returns to the gpsTimeout screen, and the folder it receives becomes the
	 * map folder.
	 */
	public static void startFolderSave() {
	FileChooserForm form = new FolderSaveForm(defaultSettings.gpsTimeout);
	form.startBrowsing(3);
	}

	
	
	/**
	 * Blank input keeps the current forced address. Any non-empty text replaces it without a
	 * format check here.
	 */
	public static void showGpsDevice() {
		CommandForm form;
		form = new CommandForm(
				defaultSettings.gpsTimeout, 
				"GPS Device", 
				"Address", 
				defaultSettings.forcedGpsAddress, 
				TextField.ANY
		) {
	   		@Override
	   		public final void onSubmit(String value) {
				if (value != null && !value.equals("")) {
                    defaultSettings.forcedGpsAddress = value;
				}
	   		}
		};
		ApplicationController.showScreen(form);
	}

	
	
	/**
	 * The chosen path goes only to saveFolder, not to the map folder.
	 */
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

	
	
	/**
	 * Saves user and password, then stores the advanced text as pollIntervalSeconds. The two
	 * checkboxes become the broadcast and fetch flags.
	 */
	public static void showTrackutSettings() {
		LoginForm form;
		form = new LoginForm(
				defaultSettings.gpsTimeout, 
				true, 
				defaultSettings.trackutUser, 
				defaultSettings.trackutPassword,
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
				defaultSettings.trackutUser = datasetName;
				defaultSettings.trackutPassword = userPassword;
				// the Trackut poll interval the form shows
				if (advanced != null && !advanced.equals("")){
					try {
						// trim removes surrounding spaces. Negative or zero numbers parse and are
						// stored as given.
						defaultSettings.pollIntervalSeconds = Integer.parseInt(advanced.trim());
					} catch (NumberFormatException e) {
						// only a sign: keep the interval
					}
				}
				if (advancedChecked != null && advancedChecked.length == 2) {
					defaultSettings.broadcastLocation = advancedChecked[0];
					defaultSettings.fetchFriendLocations = advancedChecked[1];
					System.out.println(advancedChecked[0] + " " + advancedChecked[1]);
				}
				// Both trackutEnabled and showFriends follow the checkboxes together. They are
				// true if either box is ticked and false only when both are clear.
				if ((!advancedChecked[0])&&(!advancedChecked[1])){
				defaultSettings.trackutEnabled = false;
				defaultSettings.showFriends	= false;
				}
				else{
					defaultSettings.trackutEnabled = true;
					defaultSettings.showFriends	= true;
				}
					
			}
	   		
	    };
		ApplicationController.showScreen(form);
	}

	
	
	/**
	 * Works like the login form above, but passes false as the last constructor argument and reads
	 * no checkboxes. Its advanced text also goes to pollIntervalSeconds.
	 */
	public static void showTeleAtlasSettings() {
		LoginForm form;
		form = new LoginForm(
				defaultSettings.gpsTimeout, 
				true, 
				defaultSettings.teleAtlasUser, 
				defaultSettings.teleAtlasPassword,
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
				defaultSettings.teleAtlasUser = datasetName;
				defaultSettings.teleAtlasPassword = userPassword;
				if (advanced != null && !advanced.equals("")){
					try {
						defaultSettings.pollIntervalSeconds = Integer.parseInt(advanced.trim());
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

	
	
	/**
	 * The list form is kept in the static pointListForm so onPointChosen can pass it, with the
	 * chosen point, to the details form's reload.
	 */
	public static void showWaypointProvider() {
		PersistentData settings = PersistentData.getInstance();
		SettingsMenus.pointListForm = new PointListForm(settings.gpsTimeout) {
				
				public final void onPointChosen(PointOfInterest point) {
					ItemForm form = ServerConfig.createPoiDetailsForm();
					form.reload(SettingsMenus.pointListForm, point);
					ApplicationController.showScreen(form);
				}
			};
		SettingsMenus.pointListForm.show();
	}

	
	
	/**
	 * Outside first run, this shows a two-option list where Bluetooth stores gpsMode 1 and Inbuilt
	 * stores 2. On first run, that list is replaced by one rebuilt from what the device reports:
	 * Bluetooth and Inbuilt each appear only if available, followed by Configure later.
	 */
	public static void showGpsMode() {
		SelectionList form;
		// gpsMode: 1 = Bluetooth, 2 = inbuilt GPS
		form = new SelectionList(
				"GPS Mode", 
				new String[]{ "Bluetooth", "Inbuilt" }, 
				defaultSettings.gpsMode == 1, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean serialGps	) {
	            		// gpsMode defaults to 2 and becomes 1 only when the first option was
	            		// chosen.
	            		defaultSettings.gpsMode = 2;
	            		if (serialGps) {
	            			defaultSettings.gpsMode = 1;
	            		}
	            	}
	            };
	    if (defaultSettings.firstRun){
	    	// onSelect is empty because the custom listener set below handles selection. deleteAll
	    	// removes the two constructor items so the list can be rebuilt.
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
			if (PersistentData.bluetoothAvailable){
				form.append("Bluetooth", null);
			}
    		if (PersistentData.locationApiAvailable){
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
							defaultSettings.firstRun= false;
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
	                // Accepts the list's select command, any SCREEN-type command, or a command
	                // labelled Select.
	                if (   (aCommand == List.SELECT_COMMAND) 
	                	|| (aCommand.getCommandType() == Command.SCREEN)
	                	|| (aCommand.getLabel().equals("Select"))
	                	)
	                {
	                    List myList = (List) aDisplayable;
	                    String choice = myList.getString(myList.getSelectedIndex());
	                    // Bluetooth stores mode 1. Inbuilt stores mode 2 and sets askAutoconnect.
	                    // Configure later clears firstRun, sets gpsTimeout to 4 and shows that
	                    // screen.
	                    if (choice.equals("Bluetooth")) {
	                        defaultSettings.gpsMode=1;
	                    } else if (choice.equals("Inbuilt")) {
	                    	defaultSettings.askAutoconnect = true;
	                        defaultSettings.gpsMode=2;
	                    	} else {
			        			defaultSettings.firstRun = false;
			        			defaultSettings.gpsTimeout = 4;
	            				ApplicationController.showScreen(defaultSettings.gpsTimeout);
	                    	}
	            	// After Bluetooth or Inbuilt, firstRun is still true, so a connection is
	            	// started. After Configure later, firstRun is already false, so this shows the
	            	// gpsTimeout screen a second time.
	            	if (defaultSettings.firstRun){
	            		ApplicationController.startConnection();
	            	}
				    else{
				    	defaultSettings.firstRun= false;
						ApplicationController.showScreen(defaultSettings.gpsTimeout);
					}
	            }
	           }
			});
			}
	    }
		// Shows whichever list was built: the plain one or the first-run one.
		ApplicationController.showScreen(form);
	}

	
	
	public static void showWikiMapiaPoi() {
		SelectionList form;
		form =  new SelectionList(
				"WikiMapia POI", 
				new String[]{ "Show", "Hide" }, 
				defaultSettings.wikimapiaVisible, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean wikimapiaVisible) {
		            defaultSettings.wikimapiaVisible = wikimapiaVisible;
		        }
		    };
		ApplicationController.showScreen(form);
	}

	
	
	/**
	 * Screen 101 opens only when trackutEnabled is set, which the login callback above does when
	 * either checkbox is ticked.
	 */
	public static void showTrackutStatus() {
		if (defaultSettings.trackutEnabled){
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
				defaultSettings.mapTilesVisible, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean mapTilesVisible) {
		            defaultSettings.mapTilesVisible = mapTilesVisible;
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

	
	
	/**
	 * Asks the server for a URL for the current mapProvider and stores the response in that
	 * provider's field. Indexes 0, 1 and 3, the first, second and fourth entries of
	 * showMapProvider's list, each have a field. For index 2 the response is only printed and
	 * reported. mapProvider is read again in onSuccess, so its value when the reply arrives
	 * decides which field is set.
	 */
	public static void updateMapUrl() {
		//requests a new url from the server for the selected map type
				String type = String.valueOf(defaultSettings.mapProvider);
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
						switch(defaultSettings.mapProvider) {
						case 0:
							// The response is stored exactly as received, with no trimming or
							// check.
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



	
	
	/**
	 * The selected index is stored directly as mapProvider, so the order of sourceNames fixes what
	 * each stored number means, matching the switch in updateMapUrl. Select or any SCREEN command
	 * saves. Every command, back included, then returns to the gpsTimeout screen.
	 */
	public static void showMapProvider() {
		Form form;
		final ChoiceGroup choiceGroup;
		
		form = new Form("Map Provider");
		String[] sourceNames = new String[]{"Google Maps", "Google Satellite Maps", "Virtual Earth", "Yahoo Maps"};
        choiceGroup = new ChoiceGroup("Map Source", ChoiceGroup.EXCLUSIVE, sourceNames, null);
        // mapProvider must be 0 to 3, or ChoiceGroup throws IndexOutOfBoundsException.
        choiceGroup.setSelectedIndex(defaultSettings.mapProvider, true);
        
        form.append(choiceGroup);	
		
		form.addCommand(Commands.selectCommand);
		form.addCommand(Commands.menuBackCommand);
        form.setCommandListener(
			new CommandListener() 
			{
				public void commandAction(Command c, Displayable d) {
	                if (c == Commands.selectCommand || c.getCommandType() == Command.SCREEN) {
	                	defaultSettings.mapProvider = choiceGroup.getSelectedIndex();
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
				"" + defaultSettings.tracePrecision, 
				TextField.NUMERIC
		) {
	   		@Override
	   		public final void onSubmit(String value) {
				if (value != null && !value.equals("")) {
					try {
						int n = Integer.parseInt(value);
						// Values outside 1 to 25 are ignored: entering 30 keeps the old precision,
						// while 12 replaces it.
						if (n >= 1 && n <= 25) {
							defaultSettings.tracePrecision = n;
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
				defaultSettings.photoCapture, 
				defaultSettings.gpsTimeout) 
		{
				@Override
		        public final void onSelect(final boolean option) {
		            defaultSettings.photoCapture = option;
		        }
		    };
		ApplicationController.showScreen(form);
	}
	
	
	/**
	 * Set by showWaypointProvider and read by that form's own callback.
	 */
	public static PointListForm pointListForm;
	/**
	 * Starts as Continue's index for the default selection, then is overwritten with the user's
	 * choice when OK is pressed.
	 */
	public static int selectedFolderIndex;
	/**
	 * Created anew by each showMapFolderSetting call. The listener compares the pressed command
	 * against this instance.
	 */
	public static Command okCommand;
	public static ChoiceGroup folderChoice;
}
