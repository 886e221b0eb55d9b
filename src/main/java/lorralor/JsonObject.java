package lorralor;

import java.util.Hashtable;

/**
 * A JSON object read from text (the JSON-RPC replies of the search and routing servers), with the reader
 * that JsonArray shares. Values are JsonObject, JsonArray or the text of a scalar (a String).
 */
public final class JsonObject {

    private Hashtable members = new Hashtable();

    public JsonObject(String text) throws JsonException {
        this(text, new int[1]);
    }

    JsonObject(String text, int[] pos) throws JsonException {
        expect(text, pos, '{');
        if (skip(text, pos) == '}') {
            pos[0]++;
            return;
        }
        while (true) {
            if (skip(text, pos) != '"') {
                throw new JsonException("Name expected at " + pos[0]);
            }
            Object name = readValue(text, pos);
            expect(text, pos, ':');
            members.put(name, readValue(text, pos));
            char c = skip(text, pos);
            pos[0]++;
            if (c == '}') {
                return;
            }
            if (c != ',') {
                throw new JsonException("',' or '}' expected at " + (pos[0] - 1));
            }
        }
    }

    // The member named key, which must be an array
    public JsonArray get(String key) throws JsonException {
        Object value = members.get(key);
        if (!(value instanceof JsonArray)) {
            throw new JsonException("No array named " + key);
        }
        return (JsonArray) value;
    }

    // Skips white space; returns the next character, 0 at the end of the text
    static char skip(String text, int[] pos) {
        while (pos[0] < text.length() && text.charAt(pos[0]) <= ' ') {
            pos[0]++;
        }
        return pos[0] < text.length() ? text.charAt(pos[0]) : 0;
    }

    static void expect(String text, int[] pos, char c) throws JsonException {
        if (skip(text, pos) != c) {
            throw new JsonException("'" + c + "' expected at " + pos[0]);
        }
        pos[0]++;
    }

    // Reads one value: an object, an array, or the text of a string, number, true, false or null
    static Object readValue(String text, int[] pos) throws JsonException {
        char c = skip(text, pos);
        if (c == '{') {
            return new JsonObject(text, pos);
        }
        if (c == '[') {
            return new JsonArray(text, pos);
        }
        if (c == '"') {
            StringBuffer buf = new StringBuffer();
            for (pos[0]++; pos[0] < text.length(); pos[0]++) {
                c = text.charAt(pos[0]);
                if (c == '"') {
                    pos[0]++;
                    return buf.toString();
                }
                if (c == '\\' && ++pos[0] < text.length()) {
                    c = text.charAt(pos[0]);
                    if (c == 'n') {
                        c = '\n';
                    } else if (c == 't') {
                        c = '\t';
                    } else if (c == 'r') {
                        c = '\r';
                    } else if (c == 'b') {
                        c = '\b';
                    } else if (c == 'f') {
                        c = '\f';
                    } else if (c == 'u' && pos[0] + 4 < text.length()) {
                        try {
                            c = (char) Integer.parseInt(text.substring(pos[0] + 1, pos[0] + 5), 16);
                        } catch (NumberFormatException e) {
                            throw new JsonException("Bad escape at " + pos[0]);
                        }
                        pos[0] += 4;
                    }
                }
                buf.append(c);
            }
            throw new JsonException("Unterminated string");
        }
        int start = pos[0];
        while (pos[0] < text.length() && ",:]} \t\r\n".indexOf(text.charAt(pos[0])) == -1) {
            pos[0]++;
        }
        if (pos[0] == start) {
            throw new JsonException("Value expected at " + start);
        }
        return text.substring(start, pos[0]);
    }
}
