package callback;

import android.view.View;

/**
 * A click listener that a data binding attaches to a view: it hands the click back to the binding
 * with the source id it was made with, so one binding can tell its clickable views apart.
 */
public final class ClickHandler implements View.OnClickListener {
    private final ClickListener listener;
    private final int sourceId;

    public ClickHandler(ClickListener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener._internalCallbackOnClick(sourceId, view);
    }

    /** The binding that handles the clicks of its views. */
    public interface ClickListener {
        void _internalCallbackOnClick(int sourceId, View callbackArg_0);
    }
}
