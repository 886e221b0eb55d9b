/*
 * Draws the current GPS position: altitude and UTC time, with a searching notice in place of the
 * time while no data arrives, then latitude and longitude in the format picked by
 * settings.selectedIndex. Modes 0 to 2 format degrees directly. Mode 3 projects to a British
 * National Grid reference through a Transverse Mercator series and meridianArc. Mode 4 projects to
 * UTM using an ellipsoid from PersistentData. The projection helpers are static and depend only on
 * their arguments, and the fix is read again from getGpsData for each value drawn.
 */
package lorralor;

import javax.microedition.lcdui.Graphics;

/**
 * Position display form, renders latitude/longitude, altitude and UTC time
 * using the active coordinate format (decimal degrees, degrees/minutes,
 * degrees/minutes/seconds, British National Grid or UTM).
 */
public final class PositionDisplay extends CoordinateMenu {

    public final void paintContent(Graphics g) {
        int mode = settings.selectedIndex;
        // updateLayout must run first so that contentHeight, contentWidth, bodyHeight and
        // headerHeight are current before anything is drawn.
        updateLayout();
        int displayHeight = contentHeight;
        int displayWidth = contentWidth;
        g.setColor(0xFF, 0xFF, 0xFF);
        g.fillRect(0, 0, displayWidth, displayHeight);
        drawPanels(g);

        // Row height is 10% of the display height; 320 pixels gives 32. Time rows are offset from
        // bodyHeight and coordinate rows from headerHeight. Anchor 17 is HCENTER plus TOP, so each
        // string is centred on displayWidth / 2.
        int rowH = (int) ((displayHeight / 100.0) * 10.0);
        g.drawString("Alt: " + getGpsData().getPosition().getAltitude() + " m", displayWidth / 2, (rowH * 0) + bodyHeight, 17);
        g.drawString("UTC Time: ", displayWidth / 2, (rowH * 1) + bodyHeight, 17);

        if (!settings.receivingData) {
            g.drawString("--Searching--", displayWidth / 2, (rowH * 2) + bodyHeight, 17);
        } else {
            g.drawString("" + Formatter.formatTime(getGpsData().timestamp), displayWidth / 2, (rowH * 2) + bodyHeight, 17);
        }

        // Coordinate rows switch to the dark colour, while the altitude and time rows above stay
        // in the earlier colour.
        g.setColor(DeviceProfile.darkColor);
        double lat = getGpsData().getPosition().getLatitude();
        double lon = getGpsData().getPosition().getLongitude();

        if (mode == 2) {
            // Degrees / Minutes / Seconds
            g.drawString("Lat: " + formatDms(lat), displayWidth / 2, (rowH * 0) + headerHeight, 17);
            g.drawString("Lon: " + formatDms(lon), displayWidth / 2, (rowH * 1) + headerHeight, 17);
        } else if (mode == 1) {
            // Degrees / Minutes
            g.drawString("Lat: " + formatDm(lat), displayWidth / 2, (rowH * 0) + headerHeight, 17);
            g.drawString("Lon: " + formatDm(lon), displayWidth / 2, (rowH * 1) + headerHeight, 17);
        } else if (mode == 3) {
            // British National Grid
            g.drawString(toGridReference(lat, lon), displayWidth / 2, (int) ((rowH * 0.5) + headerHeight), 17);
        } else if (mode == 4) {
            // UTM
            GridPosition utm = projectUtm(23, lat, lon);
            // UTM takes three rows at -0.5, 0.5 and 1.5 row heights from headerHeight, which is
            // -16, 16 and 48 pixels when rowH is 32.
            g.drawString(Formatter.format(utm.easting, 1) + "  E", displayWidth / 2, (int) ((rowH * -0.5) + headerHeight), 17);
            g.drawString(Formatter.format(utm.northing, 1) + "  N", displayWidth / 2, (int) ((rowH * 0.5) + headerHeight), 17);
            g.drawString("Zone : " + utm.zone, displayWidth / 2, (int) ((rowH * 1.5) + headerHeight), 17);
        } else if (mode == 0) {
            // Decimal degrees
            g.drawString("Lat: " + Formatter.format(lat, 5), displayWidth / 2, (rowH * 0) + headerHeight, 17);
            g.drawString("Lon: " + Formatter.format(lon, 5), displayWidth / 2, (rowH * 1) + headerHeight, 17);
        }
    }

    // ---- coordinate formatters ---------------------------------------------

    private static String formatDms(double deg) {
        // The sign is kept apart and the magnitude split into parts, each truncated rather than
        // rounded; -2.5 gives -2'30'0" with apostrophes between degrees and minutes.
        String sign = deg < 0.0 ? "-" : "";
        if (deg < 0.0) deg = -deg;
        int degrees = (int) deg;
        int minutes = (int) ((deg - degrees) * 60.0);
        int seconds = (int) ((((deg - degrees) * 60.0) - minutes) * 60.0);
        return sign + degrees + "'" + minutes + "'" + seconds + "\"";
    }

    /**
     * Keeps fractional minutes, formatted by Formatter to 3 places; 51.25 gives degrees 51 and
     * minutes 15.0.
     */
    private static String formatDm(double deg) {
        String sign = deg < 0.0 ? "-" : "";
        if (deg < 0.0) deg = -deg;
        int degrees = (int) deg;
        double minutes = (deg - degrees) * 60.0;
        return sign + degrees + "'" + Formatter.format(minutes, 3);
    }

    // ---- British National Grid projection ----------------------------------

    private static String toGridReference(double lat, double lon) {
        // Degrees become radians for the Transverse Mercator series. nu and rho are the radii of
        // curvature in the prime vertical and along the meridian, both scaled by k0, and eta2 is
        // their ratio minus one. Easting and northing are power series in dlam, the longitude
        // difference from the origin.
        double phi = Math.toRadians(lat);
        double lam = Math.toRadians(lon);

        // OSGB36 ellipsoid parameters
        double a = 6377563.396, b = 6356256.910, k0 = 0.9996012717;
        // true origin: 2 degrees west, 49 degrees north (radians)
        double lam0 = -0.03490658503988659, phi0 = 0.8552113334772214;
        // False easting and northing of the grid origin, in metres.
        double af0 = 400000.0, bf0 = -100000.0;
        double af = k0 * a, bf = k0 * b;
        // e is eccentricity squared, entering nu as 1 - e sin²φ; n, built from the scaled axes,
        // drives the meridianArc series.
        double e = 0.0066705397616, n = (af - bf) / (af + bf);

        double nu = af / Math.sqrt(1.0 - e * (Math.sin(phi) * Math.sin(phi)));
        double rho = nu * (1.0 - e) / (1.0 - e * (Math.sin(phi) * Math.sin(phi)));
        double eta2 = nu / rho - 1.0;
        double dlam = lam - lam0;

        // easting
        double easting = af0 + dlam * (nu * Math.cos(phi))
                + GeoMath.pow(dlam, 3.0) * (nu / 6.0 * GeoMath.pow(Math.cos(phi), 3.0) * (nu / rho - Math.tan(phi) * Math.tan(phi)))
                + GeoMath.pow(dlam, 5.0) * (nu / 120.0 * GeoMath.pow(Math.cos(phi), 5.0) * (5.0 - 18.0 * (Math.tan(phi) * Math.tan(phi)) + GeoMath.pow(Math.tan(phi), 4.0) + 14.0 * eta2 - 58.0 * (Math.tan(phi) * Math.tan(phi)) * eta2));

        // northing
        double northing = bf0 + meridianArc(bf, n, phi0, phi)
                + dlam * dlam * (nu / 2.0 * Math.sin(phi) * Math.cos(phi))
                + GeoMath.pow(dlam, 4.0) * (nu / 24.0 * Math.sin(phi) * GeoMath.pow(Math.cos(phi), 3.0) * (5.0 - GeoMath.pow(Math.tan(phi), 2.0) + 9.0 * eta2))
                + GeoMath.pow(dlam, 6.0) * (nu / 720.0 * Math.sin(phi) * GeoMath.pow(Math.cos(phi), 5.0) * (61.0 - 58.0 * (Math.tan(phi) * Math.tan(phi)) + GeoMath.pow(Math.tan(phi), 4.0)));

        // Both values are rounded to whole metres before the letters are formed.
        return formatGridReference(GeoMath.roundToInt(easting), GeoMath.roundToInt(northing));
    }

    /**
     * Formats an OS grid reference as two square letters followed by the
     * last five digits of easting and northing.
     */
    private static String formatGridReference(double easting, double northing) {
        // Indices count 500 km squares, then 100 km squares within them. For easting 530000 and
        // northing 180000: e100k is 1.06 and n100k is 0.36. letterE is 1 - 0 + 17 = 18, shifted to
        // 19 ('T'). letterN is 20 - 5 + 0 = 15, shifted to 16 ('Q'). The result is "TQ 30000
        // 80000".
        double e100k = easting / 500000.0;
        double n100k = northing / 500000.0;
        double letterE = Math.floor(e100k) - 5.0 * Math.floor(n100k) + 17.0;
        double letterN = 20.0 - 5.0 * Math.floor(5.0 * (n100k - Math.floor(n100k)))
                + Math.floor(5.0 * (e100k - Math.floor(e100k)));
        // Index 8 would be the letter I, which grid letters skip, so any index above 7.5 moves up
        // by one.
        if (letterN > 7.5) letterN++;
        if (letterE > 7.5) letterE++;

        String eStr = "" + (int) easting;
        String nStr = "" + (int) northing;
        // Keeps the last five digits, the metres within the 100 km square; a value under 10000 has
        // fewer digits and substring would throw.
        eStr = eStr.substring(eStr.length() - 5);
        nStr = nStr.substring(nStr.length() - 5);

        // Adding 65 maps index 0 to 'A'.
        return "" + (char) (int) (letterE + 65.0) + (char) (int) (letterN + 65.0) + " " + eStr + " " + nStr;
    }

    /**
     * Meridian arc for OS BNG projection.
     */
    private static double meridianArc(double major, double flatn, double phi0, double phi) {
        // Meridional arc from phi0 to phi as a series in n up to n cubed, scaled by major; the
        // caller passes bf, the semi-minor axis scaled by k0.
        return major
                * ((1.0 + flatn + 1.25 * (flatn * flatn) + 1.25 * (flatn * flatn * flatn)) * (phi - phi0)
                - (3.0 * flatn + 3.0 * (flatn * flatn) + 2.625 * (flatn * flatn * flatn)) * Math.sin(phi - phi0) * Math.cos(phi + phi0)
                + (1.875 * (flatn * flatn) + 1.875 * (flatn * flatn * flatn)) * Math.sin(2.0 * (phi - phi0)) * Math.cos(2.0 * (phi + phi0))
                - 35.0 / 24.0 * (flatn * flatn * flatn) * Math.sin(3.0 * (phi - phi0)) * Math.cos(3.0 * (phi + phi0)));
    }

    /**
     * Geographic -> UTM projection.
     *
     * @param datumIndex index of the datum whose ellipsoid is used
     * @param lat     latitude in degrees
     * @param lon     longitude in degrees
     * @return UTM coordinates (easting, northing, zone label)
     */
    private static GridPosition projectUtm(int datumIndex, double lat, double lon) {
        // Standard UTM series with k0 0.9996 and a false easting of 500000, using a and e from the
        // ellipsoid returned for datumIndex.
        GridPosition result = new GridPosition();
        Ellipsoid ellipsoid = PersistentData.getInstance().getDatum(datumIndex);
        double a = ellipsoid.semiMajorAxis;
        double e = ellipsoid.eccentricitySquared;
        double k0 = 0.9996;
        double PI = 3.14159265;
        double DEG2RAD = PI / 180;

        // Shifts longitude into the -180 to 180 range from above; 190 gives 190 + 180 - 360 - 180
        // = -170.
        double normLon = lon + 180 - ((int) ((lon + 180) / 360)) * 360 - 180;
        double phi = lat * DEG2RAD;
        double lam = normLon * DEG2RAD;
        // Zones are 6 degrees wide, counted from 180 degrees west; longitude -3 gives (177 / 6)
        // truncated to 29, plus 1, so zone 30.
        int utmZoneNum = (int) ((normLon + 180) / 6) + 1;

        // Norway/Svalbard exceptions
        if (lat >= 56.0 && lat < 64.0 && normLon >= 3.0 && normLon < 12.0) {
            utmZoneNum = 32;
        }
        if (lat >= 72.0 && lat < 84.0) {
            if (normLon >= 0.0 && normLon < 9.0) {
                utmZoneNum = 31;
            } else if (normLon >= 9.0 && normLon < 21.0) {
                utmZoneNum = 33;
            } else if (normLon >= 21.0 && normLon < 33.0) {
                utmZoneNum = 35;
            } else if (normLon >= 33.0 && normLon < 42.0) {
                utmZoneNum = 37;
            }
        }

        // Central meridian of the zone; zone 30 gives (29 * 6 - 180 + 3) = -3 degrees.
        double lam0 = ((utmZoneNum - 1) * 6 - 180 + 3) * DEG2RAD;
        String zoneLabel = String.valueOf(utmZoneNum) + String.valueOf(latitudeBand(lat));

        // Second eccentricity squared, derived from the first.
        double ePSq = (e / (1.0 - e));
        double N = a / Math.sqrt(1 - e * Math.sin(phi) * Math.sin(phi));
        double T = Math.tan(phi) * Math.tan(phi);
        double C = ePSq * Math.cos(phi) * Math.cos(phi);
        double A = Math.cos(phi) * (lam - lam0);
        // Meridional arc from the equator to phi, as a series in e.
        double M = a * (
                (1 - e / 4 - 3 * e * e / 64 - 5 * e * e * e / 256) * phi
                - (3 * e / 8 + 3 * e * e / 32 + 45 * e * e * e / 1024) * Math.sin(2 * phi)
                + (15 * e * e / 256 + 45 * e * e * e / 1024) * Math.sin(4 * phi)
                - (35 * e * e * e / 3072) * Math.sin(6 * phi));

        result.northing = (k0 * (M + N * Math.tan(phi) * (A * A / 2
                + (5 - T + 9 * C + 4 * C * C) * A * A * A * A / 24
                + (61 - 58 * T + T * T + 600 * C - 330 * ePSq) * A * A * A * A * A * A / 720)));
        result.easting = (k0 * N * (A + (1 - T + C) * A * A * A / 6
                + (5 - 18 * T + T * T + 72 * C - 58 * ePSq) * A * A * A * A * A / 120) + 500000);

        // Southern latitudes get a false northing of 10000000 metres so that northings stay
        // positive.
        if (lat < 0) {
            result.northing += 10000000;
        }
        result.zone = zoneLabel;
        return result;
    }

    private static char latitudeBand(double lat) {
        if (84 >= lat && lat >= 72) return 'X';
        else if (72 > lat && lat >= 64) return 'W';
        else if (64 > lat && lat >= 56) return 'V';
        else if (56 > lat && lat >= 48) return 'U';
        else if (48 > lat && lat >= 40) return 'T';
        else if (40 > lat && lat >= 32) return 'S';
        else if (32 > lat && lat >= 24) return 'R';
        else if (24 > lat && lat >= 16) return 'Q';
        else if (16 > lat && lat >= 8) return 'P';
        else if (8 > lat && lat >= 0) return 'N';
        else if (0 > lat && lat >= -8) return 'M';
        else if (-8 > lat && lat >= -16) return 'L';
        else if (-16 > lat && lat >= -24) return 'K';
        else if (-24 > lat && lat >= -32) return 'J';
        else if (-32 > lat && lat >= -40) return 'H';
        else if (-40 > lat && lat >= -48) return 'G';
        else if (-48 > lat && lat >= -56) return 'F';
        else if (-56 > lat && lat >= -64) return 'E';
        else if (-64 > lat && lat >= -72) return 'D';
        else if (-72 > lat && lat >= -80) return 'C';
        else return 'Z';
    }
}
