/*
 * Holds typed references to the message and the two buttons of the already-enrolled screen, found
 * once when the binding is built. The data-binding mapper or inflate builds it. The constructor
 * looks up each id in turn through require, which stops at the first missing view with a
 * NullPointerException naming that view. Only then does it key the binding on the root. The
 * remaining overrides do no work, since the layout binds no data.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * Data binding of fragment_already_enrolled (no variables): the message and the two buttons.
 */
public class FragmentAlreadyEnrolledBinding extends ViewDataBinding {
    @NonNull
    public final TextView messageText;

    @NonNull
    public final MaterialButton closeButton;

    @NonNull
    public final MaterialButton openOrderButton;

    /** Finds every view under root; the data-binding mapper calls this with the inflated layout. */
    public FragmentAlreadyEnrolledBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed local fields, so onFieldChange is never handed one.
        super(bindingComponent, root, 0);
        messageText = require(root, R.id.message_text);
        closeButton = require(root, R.id.close_button);
        openOrderButton = require(root, R.id.open_order_button);
        // Reached only after every lookup has succeeded, so a layout lacking a view never gets
        // this binding keyed on its root.
        setRootTag(root);
    }

    private static <T extends View> T require(View root, int id) {
        T view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }

    @NonNull
    public static FragmentAlreadyEnrolledBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached still lets parent supply layout params; attaching is done by hand
        // below, and true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.fragment_already_enrolled, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentAlreadyEnrolledBinding(null, root);
    }

    /** The layout has no variables: nothing to bind, nothing to observe. */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
