package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;

import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * Data binding of dialog_code_applied (no variables): the promo-applied dialog's title, message and
 * Continue button, held as ButtonWithTwoTextsBinding declares them.
 */
public class DialogCodeAppliedBinding extends ButtonWithTwoTextsBinding {

    /** Finds the three views under root; the data-binding mapper calls this with the inflated layout. */
    public DialogCodeAppliedBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                (MaterialButton) require(root, R.id.action_button),
                (AppCompatTextView) require(root, R.id.txt_sub_title),
                (AppCompatTextView) require(root, R.id.txt_title));
        setRootTag(root);
    }

    private static View require(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }

    @NonNull
    public static DialogCodeAppliedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_code_applied, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new DialogCodeAppliedBinding(null, root);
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
