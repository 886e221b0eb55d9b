package lorralor;

/**
 * Thrown by JsonObject and JsonArray when a JSON text cannot be read or a value is missing or of another type.
 */
public final class JsonException extends Exception {

    public JsonException(String message) {
        super(message);
    }
}
