// Stand-in for the maker's community SDK (not served by any registry): a blocking progress dialog
// shown while community content loads. One at a time; hideLoader closes it.
package communitykit;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

public final class LoaderHelper {

    private static Dialog loader;

    private LoaderHelper() {
    }

    public static void showLoader(Activity activity) {
        hideLoader();
        if (activity.isFinishing()) {
            return;
        }
        loader = new Dialog(activity);
        loader.setContentView(new ProgressBar(activity));
        loader.setCancelable(false);
        loader.show();
    }

    public static void hideLoader() {
        if (loader != null && loader.isShowing()) {
            loader.dismiss();
        }
        loader = null;
    }
}
