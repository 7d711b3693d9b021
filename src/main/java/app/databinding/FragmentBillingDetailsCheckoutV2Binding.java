/*
 * Holds typed references to the order screen's billing fields: name, email, a country code picker
 * beside the phone number, and a state drop-down inside its input layout. The constructor finds
 * all six once through require, which throws a NullPointerException naming the first missing id.
 * No data is bound, so values are read from and written to these views directly.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.galridex.reader.R;
import com.google.android.material.textfield.TextInputLayout;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

/**
 * Data binding of fragment_billing_details_checkout_v2 (no variables): the billing form of the order screen.
 */
public class FragmentBillingDetailsCheckoutV2Binding extends ViewDataBinding {
    @NonNull
    public final EditText edtName;

    @NonNull
    public final EditText edtEmail;

    @NonNull
    public final CountryCodePicker ccp;

    @NonNull
    public final EditText edtPhoneNumber;

    @NonNull
    public final TextInputLayout stateLayout;

    @NonNull
    public final AutoCompleteTextView stateActv;

    /** Finds every view under root; the data-binding mapper calls this with the inflated layout. */
    public FragmentBillingDetailsCheckoutV2Binding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed local fields, so onFieldChange has nothing to react to.
        super(bindingComponent, root, 0);
        edtName = require(root, R.id.edt_name);
        edtEmail = require(root, R.id.edt_email);
        // The type require returns follows the field, so a view with id ccp that is not a
        // CountryCodePicker fails here with a ClassCastException rather than the missing-view
        // error.
        ccp = require(root, R.id.ccp);
        edtPhoneNumber = require(root, R.id.edt_phone_number);
        stateLayout = require(root, R.id.state_layout);
        stateActv = require(root, R.id.state_actv);
        // Keys the binding on the root only once all six views have been found.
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
    public static FragmentBillingDetailsCheckoutV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so parent's layout params apply; attaching is done by hand
        // below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_billing_details_checkout_v2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentBillingDetailsCheckoutV2Binding(null, root);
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
