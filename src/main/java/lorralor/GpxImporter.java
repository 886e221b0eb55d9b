/*
 * Imports a GPX document from a URL into waypoints and traces, using a category and subcategory
 * the user picks first. importFile shows the picker, and its callback runs importGpx, which walks
 * the children of the gpx root with a kXML pull parser and hands each one to a process method.
 * Each process method expects the parser on its element's START_TAG and should leave it on the
 * matching END_TAG, so the caller's nextTag reaches the next sibling. currentTrack is shared
 * state: importGpx creates it for each trk or rte, the nested methods append points to it, and
 * importGpx then stores it.
 */
package lorralor;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final public class GpxImporter extends BaseDataLoader {


	/**
	 * The Trace being filled by processTrk, processRte and their point methods. importGpx replaces
	 * it with a new Trace for each trk or rte before calling them.
	 */
	public Trace currentTrack;

	

	/**
	 * Only shows the category picker. The import itself starts later, when the picker calls
	 * selectSubCategory with the user's choice.
	 */
	public final void importFile(
			final String url
			) {
		final CategoryPicker picker = new CategoryPicker(CategoryDataHandler.MODE_POINT, 4){

			@Override
			public final void selectSubCategory(String category,
					String subCategory) {
				importGpx(url, category, subCategory);
				
			}
			
		};
		
		picker.showCategories();
		
	}
	
	/**
	 * Opens the URL read-only, parses it and reports how many traces and waypoints were added.
	 * Each count is the store's size after parsing minus its size before: 3 traces before and 5
	 * after reports TraceRecords : 2. On any exception it shows an error and closes the stream and
	 * the connection, each in its own try, so one failing close does not skip the other.
	 */
	private void importGpx(
			String url, String category, String subCategory
	) {
		InputConnection inputConnection = null;
		InputStream inputStream = null;
		try {
			// gpsTimeout is set to 4 and passed to showStatusMode the way FolderSaveForm passes
			// its return screen. The new value stays in settings after the import.
			settings.gpsTimeout = 4;
			ApplicationController.showStatusMode(settings.gpsTimeout);
			ApplicationController.showStatusMessage(
				"GPX Import started"
			);
			
			inputConnection = (InputConnection) Connector.open(url, Connector.READ);
			inputStream = inputConnection.openInputStream();
			
			// Counts taken before parsing, so the summary below reports only what this import
			// added.
			int poiCount = settings.getWaypointCount();
			int traceCount = trackStore.getTraceCount();
			KXmlParser parser = new KXmlParser();
			parser.setInput(inputStream, null); // the encoding the file declares
			int type = parser.nextTag();//Should be START_TAG
			// The root must be gpx. Anything else makes require throw, and the catch shows the
			// error message.
			parser.require(XmlPullParser.START_TAG, null, "gpx");
			
			type = parser.nextTag();
			int routeCount = 0;
			// Each branch must leave the parser on the child's END_TAG. nextTag at the bottom then
			// lands on the next child's START_TAG, or on the closing gpx tag, which ends the loop.
			while(type != XmlPullParser.END_TAG) {
				final String name = parser.getName();
				if(name.equals("wpt")) {
					// The picked category and subcategory only serve as fallbacks when the
					// waypoint's name has no category path.
					processWpt(parser, category, subCategory);
				} else if(name.equals("trk")) {
					// A fresh Trace must exist before processTrk runs, because processTrk and
					// processTrkPt write into currentTrack.
					currentTrack = new Trace();
					processTrk(parser);
					currentTrack.category = category;
					currentTrack.subcategory = subCategory;
					trackStore.addTrace(currentTrack);
				} else if(name.equals("name")) {
					// Header elements are read with nextText only to move the parser to their
					// END_TAG. The values are discarded.
					String val = parser.nextText();
				} else if(name.equals("desc")) {
					String val = parser.nextText();
				} else if(name.equals("author")) {
					String val = parser.nextText();
				} else if(name.equals("email")) {
					String val = parser.nextText();
				} else if(name.equals("url")) {
					String val = parser.nextText();
				} else if(name.equals("urlname")) {
					String val = parser.nextText();
				} else if(name.equals("time")) {
					String val = parser.nextText();
				} else if(name.equals("keywords")) {
					String val = parser.nextText();
				} else if(name.equals("rte")) {
					// routeCount numbers the routes in this file from 1 to give each a distinct
					// name.
					routeCount++;
					currentTrack = new Trace();
					int lastIndexOfSlash = url.lastIndexOf('/');
					String noExtName = url.substring(lastIndexOfSlash + 1, url.length() - 4);
					String fileName = noExtName + String.valueOf(routeCount);
					// processRte ends by writing fileName into currentTrack.notes, so that name
					// replaces any name element inside the rte.
					processRte(parser, fileName);
					currentTrack.category = category;
					currentTrack.subcategory = subCategory;
					trackStore.addTrace(currentTrack);
				} else if(name.equals("topografix:map")) {
					// Children of this element are read and discarded.
					process1LevelDeepNodes(parser, "topografix:map");
				} else if(name.equals("metadata")) {
					parser.skipSubTree();
				} else {
					// Any other element is skipped together with its subtree.
					processOther(parser);
				}
				type = parser.nextTag();
			}
			// The loop stops on any END_TAG. This confirms it was the closing gpx tag.
			parser.require(XmlPullParser.END_TAG, null, "gpx");

			
			
			inputStream.close();
			inputConnection.close();
			
			ApplicationController.showStatusMessage(
				"TraceRecords : " + String.valueOf(trackStore.getTraceCount() - traceCount) 
			);
			ApplicationController.showStatusMessage(
				"POIs : " + String.valueOf(settings.getWaypointCount() - poiCount) 
			);
			
			ApplicationController.showStatusMessage(
				"Import complete..." 
			);
			
			
		} catch(Exception e) {
			ApplicationController.showMessage("Error importing GPX file");
			System.out.println( "ERROR:com.lorralor.sdk.importexport.GPXImporter"
			+ ":importGPX():Exception: " + e );
			try { inputStream.close(); } catch (Exception closed) { }
			try { inputConnection.close(); } catch (Exception closed) { }
		}
	}
	
	/**
	 * Builds one PointOfInterest from a wpt element. The do-while first sees the wpt START_TAG
	 * itself, so that pass reads lat and lon from the attributes, and later passes handle each
	 * child until the wpt END_TAG. Unknown children are skipped whole. The waypoint is added only
	 * if parsing reaches the END_TAG without an exception.
	 */
	private void processWpt(KXmlParser parser, String category, String subCategory) throws XmlPullParserException, IOException{
		try {
			parser.require(XmlPullParser.START_TAG, null, "wpt");
			PointOfInterest poi = new PointOfInterest();
			
			do {
				final String name = parser.getName();
				if(name.equals("wpt")) {
					for(int i = 0; i < parser.getAttributeCount(); i++) {
						if(parser.getAttributeName(i).equals("lat")) {
							poi.latitude = Double.parseDouble(
									parser.getAttributeValue(i));
							
						} else if(parser.getAttributeName(i).equals("lon")) {
							poi.longitude = Double.parseDouble(
										parser.getAttributeValue(i));
							
						}
					}
					
				} else if(name.equals("ele")) {
					// Non-numeric text here throws, and the whole waypoint is dropped.
					poi.altitude = Float.parseFloat(parser.nextText());
				} else if(name.equals("name")) {
					String fullName = parser.nextText();
					// If splitting on / gives at least three parts, the first three become
					// category, subcategory and name; Food/Cafe/Corner sets all three. With fewer
					// parts, the picked category and subcategory are used and the first part
					// becomes the name; Corner alone gives the picked pair plus Corner.
					String names[] = Formatter.split(fullName,"/");
					if (names.length < 3){
						String defaulted[] = new String[3];
						defaulted[0]=category;
						defaulted[1]=subCategory;
						defaulted[2]=names[0];
						names=defaulted;
						System.out.println("No category info exists in KML");
					}
					poi.category = names[0];
					poi.subcategory = names[1];
					poi.name = names[2] ;
				} else if(name.equals("time")) {
					String date = parser.nextText();
					poi.captureDate = Formatter.parseDate(date);
				} else {
					parser.skipSubTree();
				}
				
			} while(parser.nextTag() != XmlPullParser.END_TAG);
			settings.addWaypoint(poi);
			parser.require(XmlPullParser.END_TAG, null, "wpt");
			
		} catch(Exception e) {
			System.out.println( "ERROR:com.lorralor.sdk.importexport.GPXImporter"
				+ ":processWPT():Exception: " + e );
		}
	}
	
	/**
	 * Reads a trk element into currentTrack. The name goes to notes, each trkseg goes to
	 * processTrkSeg, and other children are skipped. Segments are not kept apart: every point
	 * lands in the one Trace.
	 */
	private void processTrk(KXmlParser parser) throws XmlPullParserException, IOException {
		try {
			parser.require(XmlPullParser.START_TAG, null, "trk");
			int type = parser.nextTag();
			while(type != XmlPullParser.END_TAG) {
				final String name = parser.getName();
				if(name.equals("name")) {
					this.currentTrack.notes = parser.nextText();
				} else if(name.equals("trkseg")) {
					processTrkSeg(parser);
				  } else {
					parser.skipSubTree();
				  }
				type = parser.nextTag();
			}
			parser.require(XmlPullParser.END_TAG, null, "trk");
		} catch(Exception e) {
			System.out.println( "ERROR:com.lorralor.sdk.importexport.GPXImporter"
				+ ":processTRK():Exception: " + e );
		}
	}
	
	/**
	 * Walks the direct children of the named element, reading each one's text with nextText, which
	 * leaves the parser on that child's END_TAG. Attribute and text values are read and discarded.
	 * A child holding further elements makes nextText throw, and the exception is printed here.
	 */
	private static void process1LevelDeepNodes(KXmlParser parser, String nodeName) throws XmlPullParserException, IOException {
		try {
			parser.require(XmlPullParser.START_TAG, null, nodeName);
			int type = parser.nextTag();
			while(type != XmlPullParser.END_TAG) {
				String value = null;
				for(int i = 0; i < parser.getAttributeCount(); i++) {
					value = parser.getAttributeValue(i);
				}
				value = parser.nextText();
				type = parser.nextTag();
			}
			parser.require(XmlPullParser.END_TAG, null, nodeName);
		} catch(Exception e) {
			System.out.println( "ERROR:com.lorralor.sdk.importexport.GPXImporter"
				+ ":process1LevelDeepNodes():Exception: " + e );
		}
	}
	
	/**
	 * Skips the current element with its whole subtree. require then checks that the parser
	 * stopped on an END_TAG with the same name.
	 */
	private static void processOther(KXmlParser parser) throws XmlPullParserException, IOException {
		try {
			final String name = parser.getName();
			String value = null;
			for(int i = 0; i < parser.getAttributeCount(); i++) {
				value = parser.getAttributeValue(i);
			}
			parser.skipSubTree();
			parser.require(XmlPullParser.END_TAG, null, name);
		} catch(Exception e) {
			System.out.println( "ERROR:com.lorralor.sdk.importexport.GPXImporter"
				+ ":processOther():Exception: " + e );
		}
	}
	
	/**
	 * Appends each trkpt to currentTrack through processTrkPt and skips any other child with its
	 * subtree.
	 */
	private void processTrkSeg(KXmlParser parser) throws XmlPullParserException, IOException {
		try {
			parser.require(XmlPullParser.START_TAG, null, "trkseg");
			int type = parser.nextTag();
			while(type != XmlPullParser.END_TAG) {
				final String name = parser.getName();
				if(name.equals("trkpt")) {
					processTrkPt(parser);
				} else {
					for(int i = 0; i < parser.getAttributeCount(); i++) {
						String value = parser.getAttributeValue(i);
				   	}
					parser.skipSubTree();
				}
				type = parser.nextTag();
			}
			parser.require(XmlPullParser.END_TAG, null, "trkseg");
		} catch(Exception e) {
			System.out.println( "ERROR:com.lorralor.sdk.importexport.GPXImporter"
				+ ":processTRKSEG():Exception: " + e );
		}
	}
	
	/**
	 * Same do-while shape as processWpt: the first pass reads lat and lon from the trkpt
	 * attributes, and later passes read ele and time. Coordinates are parsed as float here, while
	 * waypoints use double. If a number fails to parse, the exception is caught below and the
	 * point is not added.
	 */
	private void processTrkPt(KXmlParser parser) throws XmlPullParserException, IOException {
		try {
			TracePoint point = new TracePoint();

			final GeoCoordinate position = new GeoCoordinate();
			
			
			parser.require(XmlPullParser.START_TAG, null, "trkpt");
			
			do {
				final String name = parser.getName();
				if(name.equals("trkpt")) {
					for(int i = 0; i < parser.getAttributeCount(); i++) {
						if(parser.getAttributeName(i).equals("lat")) {
							position.setLatitude(Float.parseFloat(parser.getAttributeValue(i)));
							
						} else if(parser.getAttributeName(i).equals("lon")) {
							position.setLongitude(Float.parseFloat(parser.getAttributeValue(i)));
							
						} else {
							String value = parser.getAttributeValue(i);
						}
					}
					
				} else if(name.equals("ele")) {
					position.setAltitude(Float.parseFloat(parser.nextText()));
				} else if(name.equals("time")) {
					String date = parser.nextText();
					point.timestamp = Formatter.parseDate(date);
				} else {
					parser.skipSubTree();
				}
				
			} while(parser.nextTag() != XmlPullParser.END_TAG);
			
			// The position is attached only after the loop, so it carries every field parsed
			// above.
			point.position = position;
			currentTrack.addPoint(point);
			parser.require(XmlPullParser.END_TAG, null, "trkpt");
			
		} catch(Exception e) {
			System.out.println( "ERROR:com.lorralor.sdk.importexport.GPXImporter"
				+ ":processTRKPT():Exception: " + e );
		}
	}
	
	
	/**
	 * Reads an rte like a trk with one implicit segment: each rtept becomes a point of
	 * currentTrack. notes first takes any name child, then is set to routeName after the loop, so
	 * the generated name is what remains.
	 */
	private void processRte(KXmlParser parser,  String routeName) throws XmlPullParserException, IOException {
		try {
			parser.require(XmlPullParser.START_TAG, null, "rte");
			int type = parser.nextTag();
			while(type != XmlPullParser.END_TAG) {
				final String name = parser.getName();
				if(name.equals("name")) {
					this.currentTrack.notes = parser.nextText();
				} else if(name.equals("rtept")) {
					processRtePt(parser);
				  } else {
					parser.skipSubTree();
				  }
				type = parser.nextTag();
			}
			this.currentTrack.notes = routeName;
			parser.require(XmlPullParser.END_TAG, null, "rte");
		} catch(Exception e) {
			System.out.println( "ERROR:com.lorralor.sdk.importexport.GPXImporter"
				+ ":processTRK():Exception: " + e );
		}
	}
	
	/**
	 * Mirrors processTrkPt for rtept. It also reads a name child, only to move past it.
	 */
	private void processRtePt(KXmlParser parser) throws XmlPullParserException, IOException {
		try {
			TracePoint point = new TracePoint();
			final GeoCoordinate position = new GeoCoordinate();
			parser.require(XmlPullParser.START_TAG, null, "rtept");
			
			do {
				final String name = parser.getName();
				if(name.equals("rtept")) {
					for(int i = 0; i < parser.getAttributeCount(); i++) {
						if(parser.getAttributeName(i).equals("lat")) {
							position.setLatitude(Float.parseFloat(parser.getAttributeValue(i)));
						} else if(parser.getAttributeName(i).equals("lon")) {
							position.setLongitude(Float.parseFloat(parser.getAttributeValue(i)));
						} else {
							String value = parser.getAttributeValue(i);
						}
					}
				} else if(name.equals("ele")) {
					position.setAltitude(Float.parseFloat(parser.nextText()));
				} else if(name.equals("time")) {
					String date = parser.nextText();
					point.timestamp = Formatter.parseDate(date);
				} else if(name.equals("name")) {
					String unknownTag = parser.nextText();
				} else {
					parser.skipSubTree();
				}
			} while(parser.nextTag() != XmlPullParser.END_TAG);
			point.position = position;
			currentTrack.addPoint(point);
			parser.require(XmlPullParser.END_TAG, null, "rtept");
		} catch(Exception e) {
			System.out.println( "ERROR:com.lorralor.sdk.importexport.GPXImporter"
				+ ":processTRKPT():Exception: " + e );
		}
	}
	
}
