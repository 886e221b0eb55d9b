package lorralor;

/**
 * An object that can present itself as a label.
 */
public interface Labeled {
    /**
     * Get a label for this object that can be displayed to
     * a user.
     * @return the object's label
     */
    String getLabel();
}
