package app.store;

import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.SessionUtility;

/**
 * The base of the app's fragments: hands out the application (strings, session values) and the
 * stored session.
 */
public class BaseFragment extends Fragment {

    public ApplicationLevel getApplicationLevel() {
        return ApplicationLevel.getInstance();
    }

    /** The application's settings and labels. */
    public ApplicationLevel getAppSettings() {
        return ApplicationLevel.getInstance();
    }

    public SessionUtility getSessionUtility() {
        return SessionUtility.getInstance(ApplicationLevel.getInstance());
    }
}
