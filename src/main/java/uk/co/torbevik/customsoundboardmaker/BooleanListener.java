package uk.co.torbevik.customsoundboardmaker;

/**
 * Holds a boolean and tells its listener each time the value is set.
 */
public class BooleanListener {

    private boolean boo;
    private ChangeListener listener;

    public void setBoo(boolean boo) {
        this.boo = boo;
        if (listener != null) {
            listener.onChange();
        }
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public interface ChangeListener {
        void onChange();
    }
}
