package lorralor;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * String, number and date helpers shared by the parsers and the screens.
 */
public final class Formatter {

    /**
     * Splits a string on a separator, keeping empty fields.
     * @param text text to split
     * @param separator separator, one or more characters
     * @return the fields
     */
    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end));
            start = end + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /**
     * Splits a string into at most max fields; the last keeps the remainder.
     */
    public static String[] split(String text, char separator, int max) {
        String[] parts = split(text, String.valueOf(separator));
        if (parts.length <= max) {
            return parts;
        }
        String[] result = new String[max];
        System.arraycopy(parts, 0, result, 0, max - 1);
        result[max - 1] = parts[max - 1];
        for (int i = max; i < parts.length; i++) {
            result[max - 1] += separator + parts[i];
        }
        return result;
    }

    /**
     * Parses a number leniently: "" gives 0 and a trailing "*hh" checksum is ignored.
     */
    public static double parseDouble(String text) {
        int star = text.indexOf('*');
        if (star >= 0) {
            text = text.substring(0, star);
        }
        text = text.trim();
        return text.length() == 0 ? 0 : Double.parseDouble(text);
    }

    public static float parseFloat(String text) {
        return (float) parseDouble(text);
    }

    public static int parseInt(String text) {
        return (int) parseDouble(text);
    }

    /**
     * Converts an NMEA ddmm.mmmm value with its hemisphere to signed decimal degrees.
     */
    public static double parseCoordinate(String ddmm, char hemisphere) {
        double value = parseDouble(ddmm);
        int degrees = (int) (value / 100);
        double result = degrees + (value - degrees * 100) / 60;
        return (hemisphere == 'S' || hemisphere == 'W') ? -result : result;
    }

    /**
     * Parses an ISO time "yyyy-mm-ddThh:mm:ss[Z]" as UTC; the current time if it cannot be read.
     */
    public static Date parseDate(String text) {
        try {
            return utcDate(Integer.parseInt(text.substring(0, 4)), Integer.parseInt(text.substring(5, 7)),
                    Integer.parseInt(text.substring(8, 10)), Integer.parseInt(text.substring(11, 13)),
                    Integer.parseInt(text.substring(14, 16)), Integer.parseInt(text.substring(17, 19)));
        } catch (Exception e) {
            return new Date();
        }
    }

    /**
     * Parses the NMEA date ddmmyy and time hhmmss[.ss] as UTC.
     */
    public static Date parseDateTime(String ddmmyy, String hhmmss) {
        try {
            return utcDate(2000 + Integer.parseInt(ddmmyy.substring(4, 6)), Integer.parseInt(ddmmyy.substring(2, 4)),
                    Integer.parseInt(ddmmyy.substring(0, 2)), Integer.parseInt(hhmmss.substring(0, 2)),
                    Integer.parseInt(hhmmss.substring(2, 4)), Integer.parseInt(hhmmss.substring(4, 6)));
        } catch (Exception e) {
            return new Date();
        }
    }

    private static Date utcDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Formats a time as the UTC "yyyy-mm-ddThh:mm:ssZ" of GPX files.
     */
    public static String formatTime(Date date) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(date);
        return cal.get(Calendar.YEAR) + "-" + padNumber(cal.get(Calendar.MONTH) + 1, 2) + "-"
                + padNumber(cal.get(Calendar.DAY_OF_MONTH), 2) + "T" + padNumber(cal.get(Calendar.HOUR_OF_DAY), 2)
                + ":" + padNumber(cal.get(Calendar.MINUTE), 2) + ":" + padNumber(cal.get(Calendar.SECOND), 2) + "Z";
    }

    /**
     * Formats a number with a fixed count of decimals.
     */
    public static String format(double value, int decimals) {
        long factor = 1;
        for (int i = 0; i < decimals; i++) {
            factor *= 10;
        }
        long scaled = (long) Math.floor(Math.abs(value) * factor + 0.5);
        String digits = padNumber((int) (scaled % factor), decimals);
        return (value < 0 && scaled != 0 ? "-" : "") + (scaled / factor) + (decimals > 0 ? "." + digits : "");
    }

    /**
     * Left-pads a number with zeros to the given width.
     */
    public static String padNumber(int value, int width) {
        String result = String.valueOf(value);
        while (result.length() < width) {
            result = "0" + result;
        }
        return result;
    }

    public static String replace(String text, String from, String to) {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int end;
        while ((end = text.indexOf(from, start)) >= 0) {
            result.append(text.substring(start, end)).append(to);
            start = end + from.length();
        }
        return result.append(text.substring(start)).toString();
    }
}
