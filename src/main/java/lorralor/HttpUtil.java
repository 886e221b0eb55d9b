/*
 * Helpers for closing connection resources, encoding query text and reading one text line from a
 * byte stream.
 */
package lorralor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

public final class HttpUtil {
	/**
	 * Any argument may be null, and close failures are ignored, so one failing close never skips
	 * the others.
	 */
	public static void closeQuietly(final HttpConnection hc, final InputStream in,
			final OutputStream out) {
		if (in != null) {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
		if (out != null) {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
		if (hc != null) {
			try {
				hc.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Letters, '_', '?' and the range ',' to ';' (digits, '-', '.', '/' and ':') pass through
	 * unchanged. A space becomes '+', '&' becomes %26 and '|' stays; anything else becomes
	 * lowercase %xx for each UTF-8 byte, so "a b@" becomes "a+b%40". Null input returns null.
	 */
	public static String urlEncode(final String query) {
		if (query == null) {
			return query;
		}
		final StringBuffer encoded = new StringBuffer(query.length() * 3);
		try {
			for (int i = 0; i < query.length(); ++i) {
				final char c = query.charAt(i);
				if (c == '&') {
					encoded.append("%26");
				} else if (c == '|') {
					encoded.append("|");
				} else if (c == ' ') {
					encoded.append('+');
				} else if ((c >= ',' && c <= ';') || (c >= 'A' && c <= 'Z')
						|| (c >= 'a' && c <= 'z') || c == '_' || c == '?') {
					encoded.append(c);
				} else {
					// each UTF-8 byte of the character as %xx
					final byte[] utf8 = String.valueOf(c).getBytes("UTF-8");
					for (int b = 0; b < utf8.length; b++) {
						encoded.append('%');
						// Pads single hex digits so each byte takes two characters; a line feed
						// becomes %0a.
						if ((utf8[b] & 0xff) > 0x0f) {
							encoded.append(Integer.toHexString(utf8[b] & 0xff));
						} else {
							encoded.append("0" + Integer.toHexString(utf8[b] & 0xff));
						}
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return encoded.toString();
	}

	/**
	 * Stops at a line feed or end of stream and drops carriage returns. Each byte maps straight to
	 * a char, so this suits single-byte text; an empty stream gives "".
	 */
	public static String readLine(final InputStream is) throws IOException {
		final StringBuffer sb = new StringBuffer();
		int data = 0;
		while ((data = is.read()) != -1) {
			if (data == 10) {
				break;
			}
			if (data == 13) {
				continue;
			}
			sb.append((char) data);
		}
		return sb.toString();
	}

	/**
	 * Keeps only the low eight bits of each char, so characters above 255 lose data.
	 */
	public static byte[] toBytes(final String data) {
		final char[] chars = data.toCharArray();
		final byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; ++i) {
			bytes[i] = (byte) chars[i];
		}
		return bytes;
	}
}
