/*
 * Holds typed references to the payment summary: the sub-total, discount, promo code, credits and
 * pg-charges rows with their containers, the payable amount, a progress bar and the pay button.
 * The constructor looks up all twenty-one views once, in field order, through require. That method
 * throws a NullPointerException naming the first id the layout lacks. Nothing is bound from data,
 * so every amount, label and visibility is set on these views directly, and the data-binding
 * overrides report no pending work.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * Data binding of fragment_payment_details (no variables): totals, promo code, credits and the pay button.
 */
public class FragmentPaymentDetailsBinding extends ViewDataBinding {
    @NonNull
    public final TextView txtEditDetails;

    @NonNull
    public final LinearLayout subTotalContainer;

    @NonNull
    public final TextView txtEachLabel;

    @NonNull
    public final TextView txtSubTotal;

    @NonNull
    public final LinearLayout discountContainer;

    @NonNull
    public final TextView txtDiscountLabel;

    @NonNull
    public final TextView txtDiscountValue;

    @NonNull
    public final LinearLayout promoCodeContainer;

    @NonNull
    public final TextView txtPromoCode;

    @NonNull
    public final TextView txtPromoDiscount;

    /**
     * Typed as TextView, like btnApplyPromo: require casts to the field's type, so any TextView
     * subclass with this id passes and any other view fails with a ClassCastException.
     */
    @NonNull
    public final TextView btnRemovePromo;

    @NonNull
    public final TextView btnApplyPromo;

    @NonNull
    public final LinearLayout creditsContainer;

    @NonNull
    public final CheckBox cbUseCredits;

    @NonNull
    public final TextView txtCreditsValue;

    @NonNull
    public final TextView txtCreditRemark;

    @NonNull
    public final LinearLayout pgChargesContainer;

    @NonNull
    public final TextView txtPgCharges;

    @NonNull
    public final TextView txtPayable;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final MaterialButton btnPayNow;

    /** Finds every view under root; the data-binding mapper calls this with the inflated layout. */
    public FragmentPaymentDetailsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observed local fields, so onFieldChange is never called with one.
        super(bindingComponent, root, 0);
        txtEditDetails = require(root, R.id.txt_edit_details);
        subTotalContainer = require(root, R.id.sub_total_container);
        txtEachLabel = require(root, R.id.txt_each_label);
        txtSubTotal = require(root, R.id.txt_sub_total);
        discountContainer = require(root, R.id.discount_container);
        txtDiscountLabel = require(root, R.id.txt_discount_label);
        txtDiscountValue = require(root, R.id.txt_discount_value);
        promoCodeContainer = require(root, R.id.promo_code_container);
        txtPromoCode = require(root, R.id.txt_promo_code);
        txtPromoDiscount = require(root, R.id.txt_promo_discount);
        btnRemovePromo = require(root, R.id.btn_remove_promo);
        btnApplyPromo = require(root, R.id.btn_apply_promo);
        creditsContainer = require(root, R.id.credits_container);
        cbUseCredits = require(root, R.id.cb_use_credits);
        txtCreditsValue = require(root, R.id.txt_credits_value);
        txtCreditRemark = require(root, R.id.txt_credit_remark);
        pgChargesContainer = require(root, R.id.pg_charges_container);
        txtPgCharges = require(root, R.id.txt_pg_charges);
        txtPayable = require(root, R.id.txt_payable);
        progressBar = require(root, R.id.progress_bar);
        btnPayNow = require(root, R.id.btn_pay_now);
        // Reached only when all twenty-one lookups have succeeded, so the binding is never keyed
        // on a root it could not fully resolve.
        setRootTag(root);
    }

    private static <T extends View> T require(View root, int id) {
        // View.findViewById also checks root itself before its descendants, so the search covers
        // the whole inflated tree.
        T view = root.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }

    @NonNull
    public static FragmentPaymentDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so parent still gives layout params; a true attachToParent needs a
        // non-null parent for addView.
        View root = inflater.inflate(R.layout.fragment_payment_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // A null component: nothing in this binding reads one.
        return new FragmentPaymentDetailsBinding(null, root);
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
        // Always false: no expression is ever marked dirty.
        return false;
    }
}
