package lorralor;

public final class TextState {
    public String text = "";
    public boolean flag = false;

    public TextState() {
    }
}
