/*
 * Holds a text value and a hasSubmenu flag, which default to empty and false.
 */
package lorralor;

public final class TextState {
    public String text = "";
    public boolean hasSubmenu = false;

    public TextState() {
    }
}
