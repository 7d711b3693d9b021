/*
 * Wraps an inflated confirmation_sheet layout so callers reach its title and two buttons as typed
 * fields. inflate builds the view tree with no parent and hands it to the private constructor,
 * which looks each child up by id once. getRoot then returns the LinearLayout for whatever shows
 * the sheet.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.galridex.reader.R;

/**
 * View binding of confirmation_sheet, the two-button confirmation sheet: a title, Resume and Yes.
 */
public final class ConfirmationSheetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final Button resumeButton;
    @NonNull
    public final Button yesButton;

    private ConfirmationSheetBinding(@NonNull LinearLayout root) {
        rootView = root;
        titleText = root.findViewById(R.id.title_text);
        resumeButton = root.findViewById(R.id.resume_button);
        yesButton = root.findViewById(R.id.yes_button);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ConfirmationSheetBinding inflate(@NonNull LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.confirmation_sheet, null, false);
        // The cast assumes the layout's root element is a LinearLayout; any other root throws
        // ClassCastException here.
        return new ConfirmationSheetBinding((LinearLayout) root);
    }
}
