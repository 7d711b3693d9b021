package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import checkout.PaymentOptionViewModel;
import com.galridex.reader.R;
import com.google.android.material.button.MaterialButton;

/**
 * View binding of bottomsheet_payment_option, the Google Play or direct payment sheet; the root is sheet_content.
 */
public final class PaymentSheetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final TextView savingsAmountText;

    @NonNull
    public final LinearLayout directPaymentOptionContainer;

    @NonNull
    public final RadioButton directPaymentRadio;

    @NonNull
    public final TextView directPaymentTitle;

    @NonNull
    public final TextView savingsBadge;

    @NonNull
    public final TextView directPaymentAmount;

    @NonNull
    public final TextView directPaymentPromoText;

    @NonNull
    public final TextView supportedMethodText;

    @NonNull
    public final LinearLayout googlePlayOptionContainer;

    @NonNull
    public final RadioButton googlePlayRadio;

    @NonNull
    public final TextView googlePlayTitle;

    @NonNull
    public final TextView googlePlayAmount;

    @NonNull
    public final TextView googlePlayPointsText;

    @NonNull
    public final TextView billingSupportedMethodText;

    @NonNull
    public final MaterialButton proceedButton;

    @NonNull
    public final LinearLayout sheetContent;

    private PaymentSheetBinding(@NonNull LinearLayout rootView, @NonNull ImageButton closeButton, @NonNull TextView savingsAmountText, @NonNull LinearLayout directPaymentOptionContainer, @NonNull RadioButton directPaymentRadio, @NonNull TextView directPaymentTitle, @NonNull TextView savingsBadge, @NonNull TextView directPaymentAmount, @NonNull TextView directPaymentPromoText, @NonNull TextView supportedMethodText, @NonNull LinearLayout googlePlayOptionContainer, @NonNull RadioButton googlePlayRadio, @NonNull TextView googlePlayTitle, @NonNull TextView googlePlayAmount, @NonNull TextView googlePlayPointsText, @NonNull TextView billingSupportedMethodText, @NonNull MaterialButton proceedButton) {
        this.rootView = rootView;
        this.sheetContent = rootView;
        this.closeButton = closeButton;
        this.savingsAmountText = savingsAmountText;
        this.directPaymentOptionContainer = directPaymentOptionContainer;
        this.directPaymentRadio = directPaymentRadio;
        this.directPaymentTitle = directPaymentTitle;
        this.savingsBadge = savingsBadge;
        this.directPaymentAmount = directPaymentAmount;
        this.directPaymentPromoText = directPaymentPromoText;
        this.supportedMethodText = supportedMethodText;
        this.googlePlayOptionContainer = googlePlayOptionContainer;
        this.googlePlayRadio = googlePlayRadio;
        this.googlePlayTitle = googlePlayTitle;
        this.googlePlayAmount = googlePlayAmount;
        this.googlePlayPointsText = googlePlayPointsText;
        this.billingSupportedMethodText = billingSupportedMethodText;
        this.proceedButton = proceedButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PaymentSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PaymentSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.bottomsheet_payment_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Looks up every view; a missing one throws, naming the first id not found. */
    @NonNull
    public static PaymentSheetBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.close_button;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.savings_amount_text;
            TextView savingsAmountText = ViewBindings.findChildViewById(rootView, id);
            if (savingsAmountText == null) {
                break missingId;
            }

            id = R.id.direct_payment_option_container;
            LinearLayout directPaymentOptionContainer = ViewBindings.findChildViewById(rootView, id);
            if (directPaymentOptionContainer == null) {
                break missingId;
            }

            id = R.id.direct_payment_radio;
            RadioButton directPaymentRadio = ViewBindings.findChildViewById(rootView, id);
            if (directPaymentRadio == null) {
                break missingId;
            }

            id = R.id.direct_payment_title;
            TextView directPaymentTitle = ViewBindings.findChildViewById(rootView, id);
            if (directPaymentTitle == null) {
                break missingId;
            }

            id = R.id.savings_badge;
            TextView savingsBadge = ViewBindings.findChildViewById(rootView, id);
            if (savingsBadge == null) {
                break missingId;
            }

            id = R.id.direct_payment_amount;
            TextView directPaymentAmount = ViewBindings.findChildViewById(rootView, id);
            if (directPaymentAmount == null) {
                break missingId;
            }

            id = R.id.direct_payment_promo_text;
            TextView directPaymentPromoText = ViewBindings.findChildViewById(rootView, id);
            if (directPaymentPromoText == null) {
                break missingId;
            }

            id = R.id.supported_method_text;
            TextView supportedMethodText = ViewBindings.findChildViewById(rootView, id);
            if (supportedMethodText == null) {
                break missingId;
            }

            id = R.id.google_play_option_container;
            LinearLayout googlePlayOptionContainer = ViewBindings.findChildViewById(rootView, id);
            if (googlePlayOptionContainer == null) {
                break missingId;
            }

            id = R.id.google_play_radio;
            RadioButton googlePlayRadio = ViewBindings.findChildViewById(rootView, id);
            if (googlePlayRadio == null) {
                break missingId;
            }

            id = R.id.google_play_title;
            TextView googlePlayTitle = ViewBindings.findChildViewById(rootView, id);
            if (googlePlayTitle == null) {
                break missingId;
            }

            id = R.id.google_play_amount;
            TextView googlePlayAmount = ViewBindings.findChildViewById(rootView, id);
            if (googlePlayAmount == null) {
                break missingId;
            }

            id = R.id.google_play_points_text;
            TextView googlePlayPointsText = ViewBindings.findChildViewById(rootView, id);
            if (googlePlayPointsText == null) {
                break missingId;
            }

            id = R.id.billing_supported_method_text;
            TextView billingSupportedMethodText = ViewBindings.findChildViewById(rootView, id);
            if (billingSupportedMethodText == null) {
                break missingId;
            }

            id = R.id.proceed_button;
            MaterialButton proceedButton = ViewBindings.findChildViewById(rootView, id);
            if (proceedButton == null) {
                break missingId;
            }

            return new PaymentSheetBinding((LinearLayout) rootView, closeButton, savingsAmountText, directPaymentOptionContainer, directPaymentRadio, directPaymentTitle, savingsBadge, directPaymentAmount, directPaymentPromoText, supportedMethodText, googlePlayOptionContainer, googlePlayRadio, googlePlayTitle, googlePlayAmount, googlePlayPointsText, billingSupportedMethodText, proceedButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Wires the sheet's clicks to the view model, as the layout's click expressions would: either
     * option (its card or its radio button) selects it, Proceed and Close raise their events.
     */
    public void setViewModel(@Nullable PaymentOptionViewModel viewModel) {
        if (viewModel == null) {
            return;
        }
        View.OnClickListener google = v -> viewModel.selectGooglePlay();
        View.OnClickListener direct = v -> viewModel.selectDirectPayment();
        googlePlayOptionContainer.setOnClickListener(google);
        googlePlayRadio.setOnClickListener(google);
        directPaymentOptionContainer.setOnClickListener(direct);
        directPaymentRadio.setOnClickListener(direct);
        proceedButton.setOnClickListener(v -> viewModel.proceed());
        closeButton.setOnClickListener(v -> viewModel.close());
    }
}
