/*
 * Holds typed references to the billing form: the state picker with its error text, the GST
 * checkbox with its GSTIN, company and address fields, an upload progress bar, and the cancel and
 * submit buttons. The constructor resolves all nineteen views once, in field order, through
 * require; the mapper or inflate supplies the root. Nothing is bound from data, so any text,
 * visibility or listener must be set on these views directly.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;
import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Data binding of fragment_billing_details (no variables): the billing form, its GST part and its buttons.
 */
public class FragmentBillingDetailsBinding extends ViewDataBinding {
    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView physicalGoodsNote;

    @NonNull
    public final LinearLayoutCompat llMain;

    @NonNull
    public final TextInputLayout gstStateLayout;

    @NonNull
    public final AutoCompleteTextView gstStateInput;

    @NonNull
    public final TextView gstStateError;

    /**
     * This section's children below are looked up from root, not from this view, so they can move
     * within the layout as long as their ids stay under root.
     */
    @NonNull
    public final LinearLayout gstSection;

    @NonNull
    public final CheckBox gstCheckbox;

    @NonNull
    public final TextView gstMessage;

    @NonNull
    public final LinearLayout gstDetails;

    @NonNull
    public final MaterialCardView gstinCard;

    @NonNull
    public final EditText gstinInput;

    @NonNull
    public final MaterialCardView companyCard;

    @NonNull
    public final EditText companyInput;

    @NonNull
    public final MaterialCardView addressCard;

    @NonNull
    public final EditText addressInput;

    @NonNull
    public final ProgressBar uploadProgress;

    @NonNull
    public final MaterialButton cancelButton;

    @NonNull
    public final MaterialButton submitButton;

    /** Finds every view under root; the data-binding mapper calls this with the inflated layout. */
    public FragmentBillingDetailsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed local fields: the binding registers no observers, which keeps
        // onFieldChange idle.
        super(bindingComponent, root, 0);
        // Lookups run in field order and the first missing id throws, which leaves the later
        // fields unassigned and builds no binding.
        scrollView = require(root, R.id.scroll_view);
        physicalGoodsNote = require(root, R.id.physical_goods_note);
        llMain = require(root, R.id.ll_main);
        gstStateLayout = require(root, R.id.gst_state_layout);
        gstStateInput = require(root, R.id.gst_state_input);
        gstStateError = require(root, R.id.gst_state_error);
        gstSection = require(root, R.id.gst_section);
        gstCheckbox = require(root, R.id.gst_checkbox);
        gstMessage = require(root, R.id.gst_message);
        gstDetails = require(root, R.id.gst_details);
        gstinCard = require(root, R.id.gstin_card);
        gstinInput = require(root, R.id.gstin_input);
        companyCard = require(root, R.id.company_card);
        companyInput = require(root, R.id.company_input);
        addressCard = require(root, R.id.address_card);
        addressInput = require(root, R.id.address_input);
        uploadProgress = require(root, R.id.upload_progress);
        cancelButton = require(root, R.id.cancel_button);
        submitButton = require(root, R.id.submit_button);
        // Runs only after all nineteen lookups have succeeded.
        setRootTag(root);
    }

    private static <T extends View> T require(View root, int id) {
        T view = root.findViewById(id);
        if (view == null) {
            // getResourceName turns the int id into its full name, such as ...:id/gst_state_input,
            // so the message names the view the layout lacks.
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }

    @NonNull
    public static FragmentBillingDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so parent still supplies layout params; with attachToParent true,
        // parent must be non-null or addView throws.
        View root = inflater.inflate(R.layout.fragment_billing_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // A null binding component: nothing in this binding reads one.
        return new FragmentBillingDetailsBinding(null, root);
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
