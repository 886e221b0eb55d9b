/*
 * Holds the application's settings, waypoints, map-file list and datum table in one lazily created
 * shared object. It saves each group as a single byte-blob record in its own MIDP record store and
 * restores it from there. Each store method serializes fields with DataOutputStream, deletes the
 * old store, recreates it and adds one record, so the matching load method reads record 1 and must
 * read fields in exactly the written order. Settings, waypoints and the map-file list use three
 * separately named stores and are loaded and saved independently. A failed settings load falls
 * back to loadDefaults2, and the map-file list can be rebuilt from a device folder on a background
 * thread, which then saves it.
 */
package lorralor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordStore;

/**
 * Other classes read and write most fields directly through the shared instance. Only the fields
 * written by storePersistentData2, the waypoints and the map-file list survive a restart.
 */
public final class PersistentData {   
	/**
	 * Flipped by toggleTracing and never written to a record store, so it starts false on each
	 * run.
	 */
	public boolean tracing;
	public String label;
	public boolean poisVisible;
	public boolean mapTilesVisible;
	public boolean traceVisible;
	public boolean wikimapiaVisible;
	public boolean firstRun;
	public boolean askAutoconnect;
	public boolean broadcastLocation;
	public boolean fetchFriendLocations;
	/**
	 * Holds PointOfInterest objects. loadAllWayPoints replaces this Vector with a new one rather
	 * than clearing it, so a reference to the old Vector held elsewhere stops reflecting the list
	 * after a load.
	 */
	public Vector waypoints;
	/**
	 * Holds Region objects and is not written to any record store by this class.
	 */
	public Vector wikimapiaRegions;
	/**
	 * Stays empty until initDatums fills it; getDatum indexes into it.
	 */
	private Vector datums;
   public double lastLongitude;
   public double lastLatitude;
   public int zoomLevel;
   public int mapType;
   public boolean metricUnits;
   /**
    * Created by the first getInstance call and reused after that.
    */
   private static PersistentData instance = null;
   public String forcedGpsAddress;
   public String googleMapUrl;
   public String googleSatelliteUrl;
   public String yahooMapUrl;
   public String bluetoothGpsUrl;
   public boolean gpsAutoconnect;
   
   public float odometer1;
	public float odometer2;
	public float odometer3;
   
   public int refreshSeconds;
   
   public double weight;
	public int targetCalories;
	/**
	 * Only setSampleCapacity creates this Vector, so addSample and clearSamples throw
	 * NullPointerException until it has run.
	 */
	public Vector samples;
	public int sampleCapacity;

   public boolean splitTiming;

   public String trackutUser;
   public String trackutPassword;
   
   public String teleAtlasUser;

   public String teleAtlasPassword;
   
   public int pollIntervalSeconds;
   public boolean trackutEnabled;
   public boolean compassDampened;
   public int mapProvider;
   public boolean debugMode;
   /**
    * Starts as an empty string instead of null. writeUTF in storePersistentData2 throws on null,
    * and most other string fields stay null until a load or loadDefaults2 sets them.
    */
   public String defaultDatumName = "";
   public int gpsTimeout;
   public int selectedIndex;
   public boolean showRoute;
   public boolean backlight;
   public boolean photoCapture;
   public String mapFolder;
   public boolean indexMapFiles;
   public String saveFolder;
   
   public int tracePrecision;
   

	/**
	 * Null until loadMapFileList or loadAvailableMapFilesFromFile creates it. storeMapFileList
	 * reads it without a null check, so a null here makes that save fail inside its catch.
	 */
	public Vector availableMapFiles = null;
	public int gpsMode;
	public boolean internetUsage;
	/**
	 * Private, but it is still persisted and restored with the other settings.
	 */
	private int scrollPosition;	
	public boolean accountVerified;
	public boolean gpsSignalValid;

	public boolean followsPosition;

	/**
	 * Both flags are evaluated once when the class is initialized; loadDefaults2 uses them to pick
	 * gpsMode.
	 */
	public static boolean locationApiAvailable = DeviceProfile.hasLocationApi();
	public static boolean bluetoothAvailable = DeviceProfile.hasBluetoothApi();
	public boolean receivingData;
	public boolean sessionActive;
	public String proxyUserName;
	public String proxyPassword;
	public String proxyPort;
	public String proxyServer;
	public int maxWaypoints;
	public boolean popupMenu;
	/**
	 * Runtime position holder that is never persisted; it is created fresh in the constructor.
	 */
	public GpsFix mapCenter;
	public boolean showFriends;
	public boolean voiceInstructions;

   
   /**
    * Sets only the collections and a few flags. The remaining settings keep Java defaults (null
    * strings, zero numbers) until loadPersistentData2 or loadDefaults2 runs, so callers must load
    * before using fields such as mapFolder.
    */
   private PersistentData() {
   	this.splitTiming = false;
   	this.waypoints = new Vector();
   	this.wikimapiaRegions = new Vector();
   	this.tracing = false;
   	this.sessionActive = false;
   	this.wikimapiaVisible = false;
   	this.datums = new Vector();
   	this.mapCenter = new GpsFix();
   	this.showFriends = false;   	
   }
   
	/**
	 * Replaces samples with a new empty Vector, which discards any earlier values. The capacity
	 * given here is also the trim limit that addSample enforces.
	 */
	public final void setSampleCapacity(int capacity) {
		sampleCapacity = capacity;
		samples = new Vector(sampleCapacity);
	} 
 
   /**
    * Called only from the catch block of loadPersistentData2. It sets most persisted settings to
    * first-run values in memory only; they reach the store when storePersistentData2 is next
    * called.
    */
   private void loadDefaults2() {

      System.out.println("com.lorralor.sdk.datahandlers.PersistentData:loadDefaults():Loading default...");
      lastLongitude = 77.04;
      lastLatitude = 28.45;
      zoomLevel = 2;
      mapType = 0;
      metricUnits = true;
      sessionActive = false;
      debugMode = false;
      defaultDatumName = DeviceProfile.MESSAGE;
      refreshSeconds = 30;
      forcedGpsAddress = "";
      googleMapUrl = "http://mt0.google.com/mt?n=404&v=w2.89&x=";
      googleSatelliteUrl = "http://kh3.google.com/kh?n=404&v=23&t=";
      yahooMapUrl = "http://tile.in.maps.yahoo.com/tile?imgtype=png&v=0.96&x=";
      bluetoothGpsUrl = "";
      gpsAutoconnect = false;
      odometer3 = 0f;
      odometer2 = 0f;
      odometer1 = 0f;
      pollIntervalSeconds = 15;
      trackutUser = "";
      trackutPassword = "";
      trackutEnabled = false;
   	gpsTimeout = 50;
   	selectedIndex = 0;
   	showRoute = true;
   	backlight = false;
   	mapProvider = 0;
   	mapFolder = "";
   	indexMapFiles = true;
   	tracePrecision = 1;
      poisVisible = true;
      mapTilesVisible = true;
      traceVisible = true;
      scrollPosition = 0;
      internetUsage = true;
      accountVerified = true;
      teleAtlasUser = "";
      teleAtlasPassword = "";
      saveFolder = "file:///e:/GPSWatch/";
      followsPosition = false;
      compassDampened = false;
      receivingData = false;
      photoCapture = false;
      broadcastLocation = false;
      fetchFriendLocations = false;
      voiceInstructions = false;
    // Chooses the GPS source in priority order: 1 when the Bluetooth API is present, else 2 when
    // the location API is present, else 3. A device with both APIs gets 1.
    if(PersistentData.bluetoothAvailable) 
        gpsMode = 1;
    else if(PersistentData.locationApiAvailable) 
        gpsMode = 2;
    else 
        gpsMode = 3;
    
    weight = 0.0;
   	targetCalories = 0;
   	popupMenu = false;
   	wikimapiaVisible = false;
   	firstRun = true;
   	askAutoconnect = false;
   	proxyServer = "";
   	proxyPort = "";
   	proxyUserName = "";
   	proxyPassword = "";
   }
   
   /**
    * Returns the same object on every call after the first. Creating it does not read any record
    * store, so callers must still run the load methods.
    */
   public static PersistentData getInstance() {
      if (instance == null) {
         instance = new PersistentData();
      }
      
      return instance;
   }
   
	public final void addWaypoint(PointOfInterest waypoint) {
		waypoints.addElement(waypoint);
	}
	
	/**
	 * Vector.elementAt throws ArrayIndexOutOfBoundsException for any index outside 0 to
	 * getWaypointCount() - 1.
	 */
	public final PointOfInterest getWaypoint(int index) {
		return (PointOfInterest) waypoints.elementAt(index);
	}
	
	public final int getWaypointCount() {
		return waypoints.size();
	}
	
	public final void clearWaypoints() {
		waypoints.removeAllElements();
	}

	public final void addWikimapiaRegion(Region region) {
		wikimapiaRegions.addElement(region);
	}
	
	public final void clearWikimapiaRegions() {
		wikimapiaRegions.removeAllElements();
	}

	private void addDatum(Ellipsoid datum) {
		datums.addElement(datum);		
	}

	/**
	 * After a single initDatums call on an empty list, the index equals the Ellipsoid id for 1 to
	 * 23, and index 0 is the placeholder with id -1.
	 */
	public final Ellipsoid getDatum(int index) {
		return (Ellipsoid) datums.elementAt(index);
	}

   /**
    * Reads record 1 as an int count followed by that many UTF strings, the layout storeMapFileList
    * writes. A missing store throws before availableMapFiles is replaced, so the previous list
    * stays. A short record leaves the partial list read so far.
    */
   public final void loadMapFileList() {
      RecordStore recordStore = null;
      
      try {
         recordStore = RecordStore.openRecordStore("GPSWatch-MapFiles", false);

         byte[] data;
         data = recordStore.getRecord(1);

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			
			// Read records			
			availableMapFiles = new Vector();
			String fileName;
			
			int count = dis.readInt();
			for(int i = 0; i < count; i++) {
				fileName = dis.readUTF();
				availableMapFiles.addElement(fileName);				
			}
			
			dis.close();
			bais.close();
			      
      } catch(Exception e) {
         System.out.println("ERROR:com.lorralor.sdk.datahandlers:PersistentData:loadMapFileList():Exception 1:" + e);
      } finally {
         // Runs even when opening failed. Any close failure, including the case where no store was
         // opened, is only logged.
         try {
            recordStore.closeRecordStore();            
         } catch (Exception e) {
            System.out.println("ERROR:com.lorralor.sdk.datahandlers:PersistentData:loadMapFileList():Exception 2:" + e);            
         }
      }
   }
   
   /**
    * Writes the whole list as one record in a freshly created store, so the record gets id 1 and
    * loadMapFileList can read it back. Each entry is written through toString, so a non-String
    * element is stored as its text form.
    */
   public final void storeMapFileList() {
      String recordStoreName = "GPSWatch-MapFiles";
      RecordStore recordStore = null;
      
      //delete stored files if already exist
      try {
         // deleteRecordStore throws when the store does not exist yet, and the empty catch lets
         // the first save go ahead.
         RecordStore.deleteRecordStore(recordStoreName);         
      } catch(Exception e) {
      }
      
      try {
         //create and add new file date
         recordStore = RecordStore.openRecordStore(recordStoreName, true);
         
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);
         
         // The count comes first so the reader knows how many strings follow. It is taken from the
         // same Vector the loop then walks.
         dos.writeInt(availableMapFiles.size());
         Enumeration fileNames = availableMapFiles.elements();
         while (fileNames.hasMoreElements()) {
				dos.writeUTF(fileNames.nextElement().toString());
			}

         byte[] data;
         data = baos.toByteArray();
         int recordId = recordStore.addRecord(data, 0, data.length);
         
         System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreMapFileList():MapFiles data written @ " + recordId + " size " + data.length);
         dos.close();
         baos.close();
                  
      } catch(Exception e) {
         System.out.println("ERROR:com.lorralor.sdk.datahandlers.PersistentData:StoreMapFileList():Exception: " + e);         
      } finally {
         try {
            recordStore.closeRecordStore();
         } catch (Exception e) {
            System.out.println("ERROR:com.lorralor.sdk.datahandlers:PersistentData:storeMapFileList():Exception:" + e);
         }
      }
   }    

	/**
	 * Empties the list at once on the calling thread, then lists the map folder on a new thread
	 * with the given priority. The caller returns immediately and sees the list fill as the thread
	 * runs. An empty mapFolder returns with an empty list and leaves the stored list untouched.
	 */
	public final void loadAvailableMapFilesFromFile(int priority) {
		// Clear old list
		getInstance().availableMapFiles = new Vector();

		if (getInstance().mapFolder.equals("")) {
			return;
		}
		
		Thread t = new Thread() {
			public void run() {
				try {
					String fileName;
					FileConnection fc = null;
					try {
						fc = (FileConnection) Connector.open(getInstance().mapFolder, Connector.READ);
						if (fc.isDirectory()) {
							// list("*", true) returns every entry name in the folder, hidden ones
							// included, relative to the folder. Under the FileConnection API,
							// subfolder names end with '/'. Only the top level is listed, not the
							// contents of subfolders.
							Enumeration en = fc.list("*", true);
							while (en.hasMoreElements()) {
								fileName = (String) en.nextElement();
								getInstance().availableMapFiles.addElement(fileName);
							}
						}
						fc.close();
						// The list is saved and the message shown only after the whole folder was
						// read. If opening or listing throws, neither happens.
						storeMapFileList();
						ApplicationController.showMessage("File Loading Complete! Press Hide to continue!");
					} catch (Exception e) {
						System.out.println("ERROR:com.lorralor.sdk.datahandlers:PersistentData:loadAvailableMapFileListFromFile():run():Exception:" + e);
						// fc is null here if Connector.open threw, and close may also fail; both
						// cases are dropped silently.
						try { fc.close(); } catch (Exception closed) { }
					}
				} catch (Exception e) {
					System.out.println("ERROR:com.lorralor.sdk.datahandlers:PersistentData:loadAvailableMapFileListFromFile():run():Exception:" + e);
				}
			}
		};
		// setPriority throws IllegalArgumentException for a value outside Thread.MIN_PRIORITY to
		// Thread.MAX_PRIORITY, and the thread is then never started.
		t.setPriority(priority);
		t.start();
	}
   
	/**
	 * Replaces waypoints with an empty Vector before opening the store, so a missing store leaves
	 * an empty list and a read error leaves a partial one. Fields are read in exactly the order
	 * storeAllWayPoints writes them. The expiration time goes through setExpirationDate rather
	 * than a direct field assignment.
	 */
	public final void loadAllWayPoints() {      
      RecordStore recordStore = null;
      
      try {
         this.waypoints = new Vector();
         recordStore = RecordStore.openRecordStore("GPSWatch-WaypointData", false);

         byte[] data;
         data = recordStore.getRecord(1);

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			
			// Read records			
			PointOfInterest wp;
			
			// Number of waypoints that follow. A count larger than the data makes readUTF or a
			// later read throw EOFException, which keeps the waypoints already added.
			int count = dis.readInt();
			for(int i = 0; i < count; i++) {
				wp = new PointOfInterest();				
				wp.description = dis.readUTF();
				wp.rank = dis.readInt();
				wp.name = dis.readUTF();
				wp.comment = dis.readUTF();
				wp.latitude = dis.readDouble();
				wp.longitude = dis.readDouble();
				wp.altitude = dis.readFloat();
				wp.captureDate = new Date(dis.readLong());
				wp.category = dis.readUTF();
				wp.subcategory = dis.readUTF();
				wp.setExpirationDate(dis.readLong());				
				wp.isPublic = dis.readBoolean();
				wp.modified = dis.readBoolean();
            
				this.waypoints.addElement(wp);				
			}
			
			dis.close();
			bais.close();
			      
      } catch(Exception e) {
         System.out.println("ERROR:com.lorralor.sdk.datahandlers:PersistentData:loadAllWayPoints():Exception:" + e);
      } finally {
         try {
            recordStore.closeRecordStore();            
         } catch (Exception e) {
            System.out.println("ERROR:com.lorralor.sdk.datahandlers:PersistentData:loadAllWayPoints():Exception:" + e);            
         }
      }
   }
	
	/**
	 * Serializes every waypoint into memory before touching the store. captureDate and
	 * expirationDate must be non-null, and so must the string fields written with writeUTF.
	 * Otherwise the exception leaves the existing store in place.
	 */
	public final void storeAllWayPoints() {
      String recordStoreName = "GPSWatch-WaypointData";
      RecordStore recordStore = null;
      
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);
         
         dos.writeInt(this.waypoints.size());
			PointOfInterest wp;
			Enumeration points = waypoints.elements();
			while (points.hasMoreElements()) {
				wp = (PointOfInterest) points.nextElement();
				dos.writeUTF(wp.getDescription());
				dos.writeInt(wp.rank);
				dos.writeUTF(wp.name);		
				dos.writeUTF(wp.comment);
				dos.writeDouble(wp.getLatitude());
				dos.writeDouble(wp.getLongitude());
				dos.writeFloat(wp.getAltitude());
				dos.writeLong(wp.captureDate.getTime());
				dos.writeUTF(wp.category);
				dos.writeUTF(wp.subcategory);				
				dos.writeLong(wp.expirationDate.getTime());				
				dos.writeBoolean(wp.isPublic);
				dos.writeBoolean(wp.modified);
        }

         byte[] data;
         data = baos.toByteArray();

         //delete stored files if already exist, only now that the new data is complete
         try {
            RecordStore.deleteRecordStore(recordStoreName);         
         } catch(Exception e) {
         }
         //create and add new file date
         recordStore = RecordStore.openRecordStore(recordStoreName, true);
         // The store was just recreated, so this single record gets id 1, which loadAllWayPoints
         // reads.
         int recordId = recordStore.addRecord(data, 0, data.length);
         
         System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StoreAllWayPoints():Waypoint data written @ " + recordId + " size " + data.length);
         dos.close();
         baos.close();
                  
      } catch(Exception e) {
         System.out.println("ERROR:com.lorralor.sdk.datahandlers.PersistentData:StoreAllWayPoints():Exception: " + e);
      } finally {
         try {
            recordStore.closeRecordStore();               
         } catch (Exception e) {
            System.out.println("ERROR:com.lorralor.sdk.datahandlers:PersistentData:storeAllWayPoints():Exception:" + e);
         }
      }
   }

	/**
	 * The order of the write calls is the record format, and loadPersistentData2 reads the same
	 * sequence. Adding, removing or reordering a field here needs the same change there, or the
	 * load either misreads values or fails and resets to defaults.
	 */
	public final void storePersistentData2() {      
      String recordStoreName = "GPSWatch-PersistentData";
      RecordStore recordStore = null;
      
      //delete stored files if already exist
      try {
         // Unlike in storeAllWayPoints, the old store is deleted before any bytes are built. An
         // exception later in this method therefore leaves no settings record, and the next load
         // falls back to defaults.
         RecordStore.deleteRecordStore(recordStoreName);         
      } catch(Exception e) {
      }
      
      try {
         //create and add new file date
         recordStore = RecordStore.openRecordStore(recordStoreName, true);
         
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         DataOutputStream dos = new DataOutputStream(baos);
         
         // Runtime state such as tracing, sessionActive, receivingData, showFriends and mapCenter
         // is not part of this record.
         dos.writeBoolean(debugMode);
         dos.writeUTF(defaultDatumName);
         dos.writeDouble(lastLongitude);
         dos.writeDouble(lastLatitude);
         dos.writeInt(zoomLevel);
         dos.writeBoolean(voiceInstructions);
         dos.writeInt(mapType);
         dos.writeBoolean(metricUnits);
         dos.writeInt(refreshSeconds);
         // writeUTF throws NullPointerException on a null string, so every string field written
         // below must already hold a value from a load or from loadDefaults2.
         dos.writeUTF(forcedGpsAddress);
         dos.writeUTF(googleMapUrl);
         dos.writeUTF(googleSatelliteUrl);
         dos.writeUTF(yahooMapUrl);
         dos.writeUTF(bluetoothGpsUrl);
         dos.writeBoolean(gpsAutoconnect);
         dos.writeFloat(odometer1);
    		dos.writeFloat(odometer2);
    		dos.writeFloat(odometer3);
    		dos.writeInt(pollIntervalSeconds);
    		dos.writeUTF(trackutUser);
    		dos.writeUTF(trackutPassword);
    		dos.writeBoolean(trackutEnabled);
    		dos.writeBoolean(broadcastLocation);
    		dos.writeBoolean(fetchFriendLocations);    		
    		dos.writeInt(gpsTimeout);
    		dos.writeInt(selectedIndex);
    		dos.writeBoolean(showRoute);
    		dos.writeBoolean(backlight);
    		dos.writeInt(mapProvider);
    		dos.writeUTF(mapFolder);
    		dos.writeBoolean(indexMapFiles);
    		dos.writeInt(tracePrecision);
    		dos.writeBoolean(poisVisible);
    		dos.writeBoolean(mapTilesVisible);
    		dos.writeBoolean(traceVisible);    		
    		dos.writeInt(scrollPosition);
    		dos.writeBoolean(internetUsage);
    		dos.writeBoolean(accountVerified);
    		dos.writeUTF(teleAtlasUser);
    		dos.writeUTF(teleAtlasPassword);
    		dos.writeInt(gpsMode);
    		dos.writeUTF(saveFolder);

    		dos.writeDouble(weight);
         dos.writeInt(targetCalories);
         dos.writeBoolean(followsPosition);
         dos.writeBoolean(compassDampened);
         dos.writeInt(maxWaypoints);
		
   		dos.writeBoolean(photoCapture);
   		dos.writeBoolean(popupMenu);
   		dos.writeBoolean(wikimapiaVisible);
   		dos.writeBoolean(firstRun);
   		dos.writeBoolean(askAutoconnect);
 		
   		dos.writeUTF(proxyServer);
   		dos.writeUTF(proxyPort);
   		dos.writeUTF(proxyUserName);
   		dos.writeUTF(proxyPassword);

         byte[] data;
         data = baos.toByteArray();
         int recordId = recordStore.addRecord(data, 0, data.length);
         
         System.out.println("com.lorralor.sdk.datahandlers.PersistentData:StorePersistentData():Persistent data written @ " + recordId + " size " + data.length);
         dos.close();
         baos.close();
                  
      } catch(Exception e) {
         System.out.println("ERROR:com.lorralor.sdk.datahandlers.PersistentData:StorePersistentData():Exception: " + e);
      } finally {
         try {
            recordStore.closeRecordStore();               
         } catch (Exception e) {
            System.out.println("ERROR:com.lorralor.sdk.datahandlers:PersistentData:storePersistentData():Exception:" + e);
         }
      }		
	}
   
   /**
    * Any exception sends control to loadDefaults2, for example a missing store on first run or an
    * EOFException from a record with fewer fields than this reader expects. Fields read before the
    * failure keep their read values only where loadDefaults2 does not set them.
    */
   public final void loadPersistentData2() {
      RecordStore recordStore = null;
		
      try {
         recordStore = RecordStore.openRecordStore("GPSWatch-PersistentData", false);

         byte[] data;
         data = recordStore.getRecord(1);

			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			
			debugMode = dis.readBoolean();
			defaultDatumName = dis.readUTF();
			lastLongitude = dis.readDouble();
			lastLatitude = dis.readDouble();
			zoomLevel = dis.readInt();
			voiceInstructions = dis.readBoolean();
			mapType = dis.readInt();
			metricUnits = dis.readBoolean();
			refreshSeconds = dis.readInt();
			forcedGpsAddress = dis.readUTF();
			googleMapUrl = dis.readUTF();
			googleSatelliteUrl = dis.readUTF();
			yahooMapUrl = dis.readUTF();
			bluetoothGpsUrl = dis.readUTF();
			gpsAutoconnect = dis.readBoolean();
			odometer1 = dis.readFloat();
			odometer2 = dis.readFloat();
			odometer3 = dis.readFloat();
			pollIntervalSeconds = dis.readInt();
			trackutUser = dis.readUTF();
			trackutPassword = dis.readUTF();
			trackutEnabled = dis.readBoolean();
			broadcastLocation = dis.readBoolean();
			fetchFriendLocations = dis.readBoolean();
			gpsTimeout = dis.readInt();
			selectedIndex = dis.readInt();
			showRoute = dis.readBoolean();
			backlight = dis.readBoolean();
			mapProvider = dis.readInt();
			mapFolder = dis.readUTF();
			indexMapFiles = dis.readBoolean();
			tracePrecision = dis.readInt();
			poisVisible = dis.readBoolean();
			mapTilesVisible = dis.readBoolean();
			traceVisible = dis.readBoolean();
			scrollPosition = dis.readInt();
			internetUsage = dis.readBoolean();
			accountVerified = dis.readBoolean();
			teleAtlasUser = dis.readUTF();
			teleAtlasPassword = dis.readUTF();
			gpsMode = dis.readInt();
			saveFolder = dis.readUTF();
			weight = dis.readDouble();
			targetCalories = dis.readInt();
			followsPosition = dis.readBoolean();
			compassDampened = dis.readBoolean();
   		maxWaypoints = dis.readInt();
   		photoCapture = dis.readBoolean();
   		popupMenu = dis.readBoolean();
   		wikimapiaVisible = dis.readBoolean();
   		firstRun = dis.readBoolean();
   		askAutoconnect = dis.readBoolean();
   		
  		
   		proxyServer = dis.readUTF();   		
   		proxyPort = dis.readUTF();   		
   		proxyUserName = dis.readUTF();   		
   		proxyPassword = dis.readUTF();
		
			// showFriends is not stored; it is derived here and only ever set to true, never back
			// to false.
			if (trackutEnabled)
				showFriends = true;

			dis.close();
			bais.close();
      } catch(Exception e) {
         System.out.println("ERROR:com.lorralor.sdk.datahandlers:PersistentData:loadPersistentData():Exception:" + e);
         // The defaults exist in memory only; the store stays as it was until storePersistentData2
         // is called.
         this.loadDefaults2();
      } finally {
         try {
            recordStore.closeRecordStore();            
         } catch (Exception e) {
            System.out.println("ERROR:com.lorralor.sdk.datahandlers:PersistentData:loadPersistentData():Exception:" + e);
         }
      }
   }
 	
   /**
    * Builds a fixed table of 24 entries with a placeholder at position 0, so positions 1 to 23
    * line up with each entry's id. Each call appends again: a second call leaves 48 entries, and
    * positions 24 onward repeat the table.
    */
   public final void initDatums() {
		Ellipsoid[] ellipsoids = new Ellipsoid[24];
		// Init datum array					    
		ellipsoids[0] = new Ellipsoid(-1, "Placeholder", 0.0, 0.0);      
		ellipsoids[1] = new Ellipsoid(1, "Airy", 6377563d, 0.00667054d);
		ellipsoids[2] = new Ellipsoid(2, "Australian National", 6378160d, 0.006694542d);
		ellipsoids[3] = new Ellipsoid(3, "Bessel 1841", 6377397d, 0.006674372d);
		ellipsoids[4] = new Ellipsoid(4, "Bessel 1841 (Nambia) ", 6377484.d, 0.006674372d);
		ellipsoids[5] = new Ellipsoid(5, "Clarke 1866", 6378206.d, 0.006768658d);
		ellipsoids[6] = new Ellipsoid(6, "Clarke 1880", 6378249.d, 0.006803511d);
		ellipsoids[7] = new Ellipsoid(7, "Everest", 6377276.d, 0.006637847d);
		ellipsoids[8] = new Ellipsoid(8, "Fischer 1960 (Mercury) ", 6378166.d, 0.006693422d);
		ellipsoids[9] = new Ellipsoid(9, "Fischer 1968", 6378150.d, 0.006693422d);
		ellipsoids[10] = new Ellipsoid(10, "GRS 1967", 6378160.d, 0.006694605d);
		ellipsoids[11] = new Ellipsoid(11, "GRS 1980", 6378137.d, 0.00669438d);
		ellipsoids[12] = new Ellipsoid(12, "Helmert 1906", 6378200.d, 0.006693422d);
		ellipsoids[13] = new Ellipsoid(13, "Hough", 6378270.d, 0.00672267d);
		ellipsoids[14] = new Ellipsoid(14, "International", 6378388.d, 0.00672267d);
		ellipsoids[15] = new Ellipsoid(15, "Krassovsky", 6378245.d, 0.006693422d);
		ellipsoids[16] = new Ellipsoid(16, "Modified Airy", 6377340.d, 0.00667054d);
		ellipsoids[17] = new Ellipsoid(17, "Modified Everest", 6377304.d, 0.006637847d);
		ellipsoids[18] = new Ellipsoid(18, "Modified Fischer 1960", 6378155.d, 0.006693422d);
		ellipsoids[19] = new Ellipsoid(19, "South American 1969", 6378160.d, 0.006694542d);
		ellipsoids[20] = new Ellipsoid(20, "WGS 60", 6378165.d, 0.006693422d);
		ellipsoids[21] = new Ellipsoid(21, "WGS 66", 6378145.d, 0.006694542d);
		ellipsoids[22] = new Ellipsoid(22, "WGS-72", 6378135.d, 0.006694318d);
		ellipsoids[23] = new Ellipsoid(23, "WGS-84", 6378137.d, 0.00669438d);
      // Uses addDatum, so the entries are appended after anything already in datums.
      for (int i = 0; i < 24; i++) {
         this.addDatum(ellipsoids[i]);
      }
   }
  
   /**
    * A larger zoomLevel means farther out under these two methods. Neither method checks a range.
    */
   public final void zoomOut() {
   	zoomLevel++;
   }
   
   public final void zoomIn() {
   	zoomLevel--;
   }
   
   /**
    * Adds to a float total that storePersistentData2 persists. A negative distance lowers the
    * total, since there is no check.
    */
   public final void addToOdometer1(float distance) {
   	odometer1 += distance;
   }
   
   public final void addToOdometer2(float distance) {
   	odometer2 += distance;
   }
     
   public final void addToOdometer3(float distance) {
   	odometer3 += distance;
   }	  

   /**
    * Keeps at most sampleCapacity of the newest values by dropping the oldest after each add. With
    * capacity 3 and samples [a, b, c], adding d gives size 4, so index 0 is removed, leaving [b,
    * c, d]. With capacity 0, each added value is removed at once.
    */
   public final void addSample(float value) {
		samples.addElement(new Float(value));
		
		// Trim to capacity
		if (samples.size() > sampleCapacity) {
			samples.removeElementAt(0);
		}
	}
    
	public final void clearSamples() {
		samples.removeAllElements();
	}
	  
	/**
	 * Makes a path longer than one character end in '/', so file names can be appended directly.
	 * For example, "maps" becomes "maps/", while "" and a one-character path are stored unchanged.
	 * A null path throws NullPointerException.
	 */
	public final void setMapFolder(String path) {
		if (path.length() > 1) {
			if (path.charAt(path.length() - 1) != '/') {   			
				path += "/";
			}   		
		}
		mapFolder = path;
	}
	
	public final void toggleTracing() {
		tracing = !tracing;
	}
	
	public final void toggleSession() {
		sessionActive = !sessionActive;
	}
	
	public final void togglePois() {
		poisVisible = !poisVisible;
  	}

	public final void toggleTraceVisible() {
		traceVisible = !traceVisible;
  	}

	/**
	 * Passing -1 for both ranks clears every waypoint; otherwise each waypoint whose rank equals
	 * either argument is removed. After a removal the next element shifts into position i, so i--
	 * makes the loop test that position again. With ranks [1, 1, 3] and arguments (1, 5), i=0
	 * removes the first 1, and i=0 again removes the second. Then i=0 keeps the 3, leaving [3].
	 */
	public final void removeWaypointsMatching(int desiredRank1, int desiredRank2) {
		if (desiredRank1 == -1 && desiredRank2 == -1) {
			waypoints.removeAllElements();
		} else {
			PointOfInterest wp;
			for (int i = 0; i < waypoints.size(); i++) {
				wp = (PointOfInterest) waypoints.elementAt(i);
				if (wp.rank == desiredRank1 || wp.rank == desiredRank2) {
					waypoints.removeElementAt(i);
					i--;
				}
			}			
		}
	}	

}
