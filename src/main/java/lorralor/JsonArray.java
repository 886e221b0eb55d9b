package lorralor;

import java.util.Vector;

/**
 * A JSON array read by JsonObject: its elements are JsonObject, JsonArray or the text of a string, number,
 * true, false or null (kept as a String, so getString works on numbers too).
 */
public final class JsonArray {

    private Vector values = new Vector();

    JsonArray(String text, int[] pos) throws JsonException {
        JsonObject.expect(text, pos, '[');
        if (JsonObject.skip(text, pos) == ']') {
            pos[0]++;
            return;
        }
        while (true) {
            values.addElement(JsonObject.readValue(text, pos));
            char c = JsonObject.skip(text, pos);
            pos[0]++;
            if (c == ']') {
                return;
            }
            if (c != ',') {
                throw new JsonException("',' or ']' expected at " + (pos[0] - 1));
            }
        }
    }

    public int length() {
        return values.size();
    }

    // The element at index, which must be an array
    public JsonArray get(int index) throws JsonException {
        Object value = valueAt(index);
        if (!(value instanceof JsonArray)) {
            throw new JsonException("No array at " + index);
        }
        return (JsonArray) value;
    }

    // The text of the element at index, which must be a string, number, true, false or null
    public String getString(int index) throws JsonException {
        Object value = valueAt(index);
        if (!(value instanceof String)) {
            throw new JsonException("No string at " + index);
        }
        return (String) value;
    }

    private Object valueAt(int index) throws JsonException {
        if (index < 0 || index >= values.size()) {
            throw new JsonException("Index " + index + " out of range");
        }
        return values.elementAt(index);
    }
}
