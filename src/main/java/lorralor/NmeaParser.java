/*
 * Decodes NMEA 0183 sentences from a GPS receiver into one shared TracePoint and GpsStatus, and
 * reports them to the listener. processMessage checks the checksum, splits on commas and hands
 * GGA, RMC, VTG, GSV and GSA sentences to their decoders. Each decoder updates only the fields its
 * sentence carries and then calls locationUpdated, so the decoders keep passing the same two
 * objects, with values gathered across sentences. Decoder errors are logged and swallowed.
 * processLocation takes a plain "latitude,longitude" string instead.
 */
package lorralor;

import java.util.Vector;

public final class NmeaParser {
	/**
	 * Reused for every sentence: position comes from GGA, speed and time from RMC, and heading
	 * from VTG.
	 */
	private TracePoint point;
	private GpsStatus status;
	private ConnectionListener listener;
	private int satelliteCount;
	
	/**
	 * Rebuilt when the first message of a GSV group arrives and filled across that group's
	 * messages.
	 */
	public Vector satellites;
	
	public NmeaParser(ConnectionListener listener) {
		this.listener = listener;
		
		this.point = new TracePoint();
		this.status = new GpsStatus();		
	}
	
	private void decodeGgaSentence(final String[] packet) {
		try {
			// GGA fields used here run up to index 13, so shorter sentences are ignored.
			if(packet.length < 15)
				return; // not a complete sentence, drop silently 
			
			point.position.setAltitude(Formatter.parseFloat(packet[9]));
			
			// Field 2 holds the latitude value and field 3 its hemisphere letter; fields 4 and 5
			// do the same for longitude.
			point.position.setLatitude(Formatter.parseCoordinate(packet[2], packet[3].charAt(0)));
			
			point.position.setLongitude(Formatter.parseCoordinate(packet[4], packet[5].charAt(0)));
			
			status.quality = Integer.parseInt(packet[6]);
			
			Formatter.parseDouble(packet[13]);
			listener.locationUpdated(point, status);
			
		} catch (Exception e) {
			System.out.println("ERROR:com.lorralor.sdk.connectivity.bluetooth.MessageProcessor:decodeGPGGASentence():Exception:" + e);
		}		
	}
	
	private void decodeRmcSentence(final String[] packet) {
		try {			
			if(packet.length < 12)
				return; // not a complete sentence, drop silently 
			
			// RMC gives speed in knots; multiplying by 1.852 stores km/h, the unit VTG field 7
			// uses below.
			point.speed = Formatter.parseFloat(packet[7]) * 1.852f;

			// RMC date is field 9 and UTC time field 1.
			point.timestamp = Formatter.parseDateTime(packet[9], packet[1]);

			listener.locationUpdated(point, status);
		} catch (Exception e) {
			System.out.println("ERROR:com.lorralor.sdk.connectivity.bluetooth.MessageProcessor:decodeGPRMCSentence():Exception:" + e);
		}
	}
	
	private void decodeVtgSentence(final String[] packet) {
		try {
			if(packet.length < 9)
				return; // not a complete sentence, drop silently 
				
			point.speed = Formatter.parseFloat(packet[7]);
			// Field 1 of VTG is the track angle.
			point.heading = Formatter.parseFloat(packet[1]);
			listener.locationUpdated(point, status);
		} catch (Exception e) {
			System.out.println("ERROR:com.lorralor.sdk.connectivity.bluetooth.MessageProcessor:decodeGPVTGSentence():Exception:" + e);
		}		
	}
	
	private void decodeGsvSentence(final String[] packet) {
		try {
			int satellitesInView = Formatter.parseInt(packet[3]);
			
			// Field 2 is the message number within the GSV group; message "1" starts a new list.
			if(packet[2].equals("1") || satellites == null) {
				satelliteCount = 0;
				satellites = new Vector(12, 1);
			}
			
			for(int i=0; i<4; i++)
				if((satelliteCount<satellitesInView) && ((8 + (i*4))<=packet.length)) {
					Satellite satellite = new Satellite();
					
					satellite.prn = (packet[4 + (i*4)].equals("") ? 0 : Integer.parseInt(packet[4 + (i*4)]));
					satellite.elevation = (packet[5 + (i*4)].equals("") ? 0 : Integer.parseInt(packet[5 + (i*4)]));
					satellite.azimuth = (packet[6 + (i*4)].equals("") ? 0 : Integer.parseInt(packet[6 + (i*4)]));
					
					// The last field of a sentence still carries "*" and the checksum, so "38*7A"
					// yields an snr of 38.
					if(packet[7 + (i*4)].indexOf('*')>=0) {
						String[] subStrings = Formatter.split(packet[7 + (i*4)], "*");
						satellite.snr = (subStrings[0].equals("") ? 0 : Integer.parseInt(subStrings[0]));
					} else
						satellite.snr = (packet[7 + (i*4)].equals("") ? 0 : Integer.parseInt(packet[7 + (i*4)]));
					
					satellites.addElement(satellite);
					satelliteCount++;					
				}
			
			status.satellites = satellites;
			listener.locationUpdated(point, status);
			
		} catch (Exception e) {
			System.out.println("ERROR:com.lorralor.sdk.connectivity.bluetooth.MessageProcessor:decodeGPGSVSentence():Exception:" + e);
		}		
		
	}
	
	private void decodeGsaSentence(final String[] packet) {
		try {
			Formatter.parseInt(packet[2]);
			// PDOP, HDOP and VDOP sit at fields 15, 16 and 17.
			status.pdop = Formatter.parseDouble(packet[15]);
			status.hdop = Formatter.parseDouble(packet[16]);
			status.vdop = Formatter.parseDouble(packet[17]);
			listener.locationUpdated(point, status);
		} catch (Exception e) {
			System.out.println("ERROR:com.lorralor.sdk.connectivity.bluetooth.MessageProcessor:decodeGPGSASentence():Exception:" + e);
		}		
	}
	
	public final boolean processMessage(final String message) {
		// Sentences that fail the checksum are rejected before any parsing.
		if(!isChecksumValid(message))
			return false;
		
		final String[] packet = Formatter.split(message, ",");
		
		try {
			if (packet[0].compareTo("$GPGGA") == 0) {
				decodeGgaSentence(packet);
			} else if (packet[0].compareTo("$GPRMC") == 0) {
				decodeRmcSentence(packet);
			} else if (packet[0].compareTo("$GPVTG") == 0) {
				decodeVtgSentence(packet);
			} else  if (packet[0].compareTo("$GPGSV") == 0) {
				decodeGsvSentence(packet);
			} else  if (packet[0].compareTo("$GPGSA") == 0) {
				decodeGsaSentence(packet);
			}
			// Unknown sentence ids are also reported as handled.
			return true;
		} catch (Exception e) {
			System.out.println("ERROR:com.lorralor.sdk.connectivity.bluetooth.MessageProcessor:processMessage():Exception:" + e);
			return false;
		}

	}

	/**
	 * Expects "lat,lon". Builds a fresh TracePoint instead of the shared one but passes the shared
	 * status.
	 */
	public final void processLocation(final String message){
		final String[] packet = Formatter.split(message, ",");
		final double latd =  Formatter.parseDouble(packet[0]);
		final double longd = Formatter.parseDouble(packet[1]);

		TracePoint point = new TracePoint();

		GeoCoordinate coordinate = new GeoCoordinate();
		coordinate.setLatitude(latd);
		coordinate.setLongitude(longd);

		point.position = coordinate;

		listener.locationUpdated(point, status);
	}

	
	/**
	 * XORs every character between '$' and '*', skipping spaces, and compares two-digit hex,
	 * ignoring case, with the trimmed text after '*'. For "$AB*03", 0x41 ^ 0x42 = 0x03 gives "03",
	 * so it matches. Without '*' the result is false.
	 */
	private static boolean isChecksumValid(final String sentence)	{
		byte checksum = 0;
		final char[] array = sentence.toCharArray();
		final int count = array.length;

		for(int i = 0; i < count; i++ )	{
			final char digit = array[i];

			switch (digit)	{
			case '$':
				break;

			case '*':
				String checkString = Integer.toHexString(checksum).toUpperCase();

				if(checkString.length() == 1)
					checkString = ("0" + checkString);

				if(checkString.equalsIgnoreCase(sentence.substring(i+1).trim()))
					return true;
				else
					return false;

			case ' ':
				break;

			default:
				// Assigning the first character is the same as XOR with 0.
				if(checksum == 0)
					checksum = (byte)digit;
				else
					checksum = (byte)(checksum ^ digit);
			}
		}
		return false;
	}
}
