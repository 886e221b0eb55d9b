/*
 * Mutable holder for a text label and two integer bounds, start and end.
 */
package lorralor;

public final class Record {
    public String label = "";
    public int start = 0;
    public int end = 0;
    public Record() {
    }
}
