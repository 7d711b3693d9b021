/*
 * Holds the promo-code screen's ten views for the code that drives them. The constructor looks
 * each one up by id and stops at the first missing id with a NullPointerException that names it.
 * It then stores the binding on the root. inflate builds the layout and hands it straight to that
 * constructor. The ViewDataBinding hooks have no variables or observables to handle, so they all
 * report nothing to do, and every view change comes from whoever holds this binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.galridex.reader.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Data binding of fragment_promo_codes (no variables): the typed code, its error and the list of applicable codes.
 */
public class FragmentPromoCodesBinding extends ViewDataBinding {
    @NonNull
    public final MaterialCardView promoCodeCard;

    @NonNull
    public final EditText promoCodeInput;

    @NonNull
    public final Button clearPromoButton;

    @NonNull
    public final Button applyButton;

    @NonNull
    public final TextView invalidPromoCodeText;

    @NonNull
    public final LinearLayout promoCodesContainer;

    @NonNull
    public final TextView availableOffersText;

    @NonNull
    public final RecyclerView promoCodesList;

    @NonNull
    public final LinearLayout noPromoCodesContainer;

    @NonNull
    public final TextView noPromoCodesText;

    /** Finds every view under root; the data-binding mapper calls this with the inflated layout. */
    public FragmentPromoCodesBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero local fields: nothing observable is registered, so onFieldChange is never given a
        // field to react to.
        super(bindingComponent, root, 0);
        // Lookups run in declaration order, so if several ids are missing, the exception names the
        // first one, starting with the card.
        promoCodeCard = require(root, R.id.promo_code_card);
        promoCodeInput = require(root, R.id.promo_code_input);
        clearPromoButton = require(root, R.id.clear_promo_button);
        applyButton = require(root, R.id.apply_button);
        invalidPromoCodeText = require(root, R.id.invalid_promo_code_text);
        promoCodesContainer = require(root, R.id.promo_codes_container);
        availableOffersText = require(root, R.id.available_offers_text);
        promoCodesList = require(root, R.id.promo_codes_list);
        noPromoCodesContainer = require(root, R.id.no_promo_codes_container);
        noPromoCodesText = require(root, R.id.no_promo_codes_text);
        // Runs only after every require has returned, so a failed lookup never leaves a half-built
        // binding tagged on the root.
        setRootTag(root);
    }

    private static <T extends View> T require(View root, int id) {
        // root.findViewById searches the whole subtree and can also match the root itself, whereas
        // the ViewBindings helper looks only among the root's children.
        T view = root.findViewById(id);
        if (view == null) {
            // getResourceName gives the id's readable package:type/entry form, so the message
            // names the layout entry rather than a bare integer.
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }

    @NonNull
    public static FragmentPromoCodesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated without attaching, so the parent can still supply its layout
        // params; it is added by hand below. A true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_promo_codes, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // This path passes a null component and calls the constructor directly, without going
        // through DataBindingUtil.
        return new FragmentPromoCodesBinding(null, root);
    }

    /** The layout has no variables: nothing to bind, nothing to observe. */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so no change is ever handled.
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
        // false means executePendingBindings has nothing to run.
        return false;
    }
}
