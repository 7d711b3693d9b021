/*
 * Finds and holds typed references to the views of the activity_order_details layout, so callers
 * reach each view through a field instead of doing their own lookups. Both inflate methods end in
 * bind, and bind can also be handed a root that was inflated elsewhere. bind looks up every
 * required id under the root in a fixed order. It builds the object through the private
 * constructor only when every lookup succeeds, and otherwise throws a NullPointerException naming
 * the first id it could not find. The shimmer section is held as its own nested binding object
 * rather than as a plain view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.galridex.reader.R;

/**
 * Instances are immutable once built: every field is final and is set once by the constructor.
 * Because the constructor is private and only bind calls it, each field holds a view that was
 * actually found under the root.
 */
public final class OrderDetailsBinding implements ViewBinding {
    /**
     * The root the binding was made from, kept private and exposed through getRoot. bind casts it
     * to RelativeLayout, so any root given to bind must be one.
     */
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final MaterialButton btnProceed;

    @NonNull
    public final AppCompatTextView excludingTaxes;

    @NonNull
    public final FrameLayout frameBillingDetails;

    @NonNull
    public final AppCompatImageButton ibBack;

    @NonNull
    public final AppCompatImageView ivCover;

    @NonNull
    public final LinearLayoutCompat llAppliedCoupon;

    @NonNull
    public final LinearLayoutCompat llOrderDetails;

    @NonNull
    public final LinearLayoutCompat llRecurring;

    @NonNull
    public final LinearLayoutCompat llWalletCoins;

    @NonNull
    public final ProgressBar progressBilling;

    @NonNull
    public final RelativeLayout rlCoupons;

    @NonNull
    public final RelativeLayout rlCourse;

    @NonNull
    public final RelativeLayout rlGst;

    @NonNull
    public final RelativeLayout rlHandlingFee;

    /**
     * A RelativeLayout found under the root by id. Because the lookup searches the root's
     * descendants and not the root itself, this is a different view from rootView.
     */
    @NonNull
    public final RelativeLayout rlMain;

    @NonNull
    public final RelativeLayout rlProgressPartPayment;

    @NonNull
    public final RelativeLayout rlSetUpFee;

    @NonNull
    public final RelativeLayout rlTrialDays;

    @NonNull
    public final RecyclerView rvUpsell;

    /**
     * Not a View but a second binding built from the view with id shimmer_layout. Its own fields
     * are reached through it, and that view's root is available from its getRoot.
     */
    @NonNull
    public final ShimmerFrameBinding shimmerLayout;

    @NonNull
    public final SwitchMaterial switchWallet;

    @NonNull
    public final AppCompatTextView txtAppliedCoupon;

    @NonNull
    public final AppCompatTextView txtApplyCodeLabel;

    @NonNull
    public final AppCompatTextView txtCouponCodeLabel;

    @NonNull
    public final AppCompatTextView txtCouponDiscount;

    @NonNull
    public final AppCompatTextView txtCoursePrice;

    @NonNull
    public final AppCompatTextView txtCoursePrice2;

    @NonNull
    public final AppCompatTextView txtCoursePriceLabel;

    @NonNull
    public final AppCompatTextView txtEachSubscriptionLabel;

    @NonNull
    public final AppCompatTextView txtEachSubscriptionPrice;

    @NonNull
    public final AppCompatTextView txtGstAmount;

    @NonNull
    public final AppCompatTextView txtGstLabel;

    @NonNull
    public final AppCompatTextView txtInternetHandlingFee;

    @NonNull
    public final AppCompatTextView txtInternetHandlingFeeLabel;

    @NonNull
    public final AppCompatTextView txtLogin;

    @NonNull
    public final AppCompatTextView txtNetPay;

    @NonNull
    public final AppCompatTextView txtOrderDetailsLabel;

    @NonNull
    public final AppCompatTextView txtPendingWallet;

    @NonNull
    public final AppCompatTextView txtInstalmentCount;

    @NonNull
    public final AppCompatTextView txtSetUpFee;

    @NonNull
    public final AppCompatTextView txtSetUpFeeLabel;

    @NonNull
    public final AppCompatTextView txtTitle;

    @NonNull
    public final AppCompatTextView txtTrialDays;

    @NonNull
    public final AppCompatTextView txtTrialDaysLabel;

    @NonNull
    public final AppCompatTextView txtWalletCoins;

    @NonNull
    public final AppCompatTextView txtYouPayLabel;

    /**
     * Takes one argument per field in the same order as the fields are declared. The positional
     * order must match the call in bind exactly, because many arguments share the type
     * AppCompatTextView and the compiler cannot catch a swap between two of them.
     */
    private OrderDetailsBinding(@NonNull RelativeLayout rootView, @NonNull MaterialButton btnProceed,
                                @NonNull AppCompatTextView excludingTaxes, @NonNull FrameLayout frameBillingDetails,
                                @NonNull AppCompatImageButton ibBack, @NonNull AppCompatImageView ivCover,
                                @NonNull LinearLayoutCompat llAppliedCoupon, @NonNull LinearLayoutCompat llOrderDetails,
                                @NonNull LinearLayoutCompat llRecurring, @NonNull LinearLayoutCompat llWalletCoins,
                                @NonNull ProgressBar progressBilling, @NonNull RelativeLayout rlCoupons,
                                @NonNull RelativeLayout rlCourse, @NonNull RelativeLayout rlGst,
                                @NonNull RelativeLayout rlHandlingFee, @NonNull RelativeLayout rlMain,
                                @NonNull RelativeLayout rlProgressPartPayment, @NonNull RelativeLayout rlSetUpFee,
                                @NonNull RelativeLayout rlTrialDays, @NonNull RecyclerView rvUpsell,
                                @NonNull ShimmerFrameBinding shimmerLayout, @NonNull SwitchMaterial switchWallet,
                                @NonNull AppCompatTextView txtAppliedCoupon,
                                @NonNull AppCompatTextView txtApplyCodeLabel,
                                @NonNull AppCompatTextView txtCouponCodeLabel,
                                @NonNull AppCompatTextView txtCouponDiscount, @NonNull AppCompatTextView txtCoursePrice,
                                @NonNull AppCompatTextView txtCoursePrice2,
                                @NonNull AppCompatTextView txtCoursePriceLabel,
                                @NonNull AppCompatTextView txtEachSubscriptionLabel,
                                @NonNull AppCompatTextView txtEachSubscriptionPrice,
                                @NonNull AppCompatTextView txtGstAmount, @NonNull AppCompatTextView txtGstLabel,
                                @NonNull AppCompatTextView txtInternetHandlingFee,
                                @NonNull AppCompatTextView txtInternetHandlingFeeLabel,
                                @NonNull AppCompatTextView txtLogin, @NonNull AppCompatTextView txtNetPay,
                                @NonNull AppCompatTextView txtOrderDetailsLabel,
                                @NonNull AppCompatTextView txtPendingWallet, @NonNull AppCompatTextView txtInstalmentCount,
                                @NonNull AppCompatTextView txtSetUpFee, @NonNull AppCompatTextView txtSetUpFeeLabel,
                                @NonNull AppCompatTextView txtTitle, @NonNull AppCompatTextView txtTrialDays,
                                @NonNull AppCompatTextView txtTrialDaysLabel, @NonNull AppCompatTextView txtWalletCoins,
                                @NonNull AppCompatTextView txtYouPayLabel) {
        // Plain stores with no checks; the non-null promise rests on bind having rejected every
        // missing view before calling here.
        this.rootView = rootView;
        this.btnProceed = btnProceed;
        this.excludingTaxes = excludingTaxes;
        this.frameBillingDetails = frameBillingDetails;
        this.ibBack = ibBack;
        this.ivCover = ivCover;
        this.llAppliedCoupon = llAppliedCoupon;
        this.llOrderDetails = llOrderDetails;
        this.llRecurring = llRecurring;
        this.llWalletCoins = llWalletCoins;
        this.progressBilling = progressBilling;
        this.rlCoupons = rlCoupons;
        this.rlCourse = rlCourse;
        this.rlGst = rlGst;
        this.rlHandlingFee = rlHandlingFee;
        this.rlMain = rlMain;
        this.rlProgressPartPayment = rlProgressPartPayment;
        this.rlSetUpFee = rlSetUpFee;
        this.rlTrialDays = rlTrialDays;
        this.rvUpsell = rvUpsell;
        this.shimmerLayout = shimmerLayout;
        this.switchWallet = switchWallet;
        this.txtAppliedCoupon = txtAppliedCoupon;
        this.txtApplyCodeLabel = txtApplyCodeLabel;
        this.txtCouponCodeLabel = txtCouponCodeLabel;
        this.txtCouponDiscount = txtCouponDiscount;
        this.txtCoursePrice = txtCoursePrice;
        this.txtCoursePrice2 = txtCoursePrice2;
        this.txtCoursePriceLabel = txtCoursePriceLabel;
        this.txtEachSubscriptionLabel = txtEachSubscriptionLabel;
        this.txtEachSubscriptionPrice = txtEachSubscriptionPrice;
        this.txtGstAmount = txtGstAmount;
        this.txtGstLabel = txtGstLabel;
        this.txtInternetHandlingFee = txtInternetHandlingFee;
        this.txtInternetHandlingFeeLabel = txtInternetHandlingFeeLabel;
        this.txtLogin = txtLogin;
        this.txtNetPay = txtNetPay;
        this.txtOrderDetailsLabel = txtOrderDetailsLabel;
        this.txtPendingWallet = txtPendingWallet;
        this.txtInstalmentCount = txtInstalmentCount;
        this.txtSetUpFee = txtSetUpFee;
        this.txtSetUpFeeLabel = txtSetUpFeeLabel;
        this.txtTitle = txtTitle;
        this.txtTrialDays = txtTrialDays;
        this.txtTrialDaysLabel = txtTrialDaysLabel;
        this.txtWalletCoins = txtWalletCoins;
        this.txtYouPayLabel = txtYouPayLabel;
    }

    /**
     * Returns the same root that bind received, so it can be passed to setContentView or returned
     * from a fragment's view creation.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Convenience form for a screen that sets the root itself, for example through setContentView.
     */
    @NonNull
    public static OrderDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater has no container to build layout params from, so layout_
        // attributes on the root element are not applied until the root is added somewhere.
        return inflate(inflater, null, false);
    }

    /**
     * The parent is still handed to the inflater even when it is not attached, so the root gets
     * layout params that fit that parent.
     */
    @NonNull
    public static OrderDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // attachToRoot is always false here; attaching, when asked for, is done separately below
        // so that the value returned is the layout's own root and not the parent.
        View root = inflater.inflate(R.layout.activity_order_details, parent, false);
        // When attachToParent is true the parent must not be null, since addView is called on it
        // directly; with false, a null parent is allowed.
        if (attachToParent) {
            parent.addView(root);
        }
        // Any view missing from the inflated layout makes bind throw, so this method either
        // returns a complete binding or throws.
        return bind(root);
    }

    /**
     * Works on any root, inflated here or elsewhere, as long as it is a RelativeLayout and holds
     * every required id somewhere among its descendants.
     */
    @NonNull
    public static OrderDetailsBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is not found.
        int id;
        // Each failed lookup breaks out of this labeled block, skipping the return, so control
        // reaches the throw with id still holding the id that was just looked up. The only way out
        // of the block without a break is the return at its end.
        missingId: {
            // The lookup order decides which id is reported. If both btn_proceed and txt_title are
            // missing, the loop stops at btn_proceed first, and only that name appears in the
            // exception.
            id = R.id.btn_proceed;
            // findChildViewById searches the children of the root and their descendants, returning
            // null when none has the id. Its result is generic, so a view with the right id but
            // the wrong class fails with a ClassCastException at this assignment rather than
            // taking the null path.
            MaterialButton btnProceed = ViewBindings.findChildViewById(rootView, id);
            if (btnProceed == null) {
                break missingId;
            }

            id = R.id.excluding_taxes;
            AppCompatTextView excludingTaxes = ViewBindings.findChildViewById(rootView, id);
            if (excludingTaxes == null) {
                break missingId;
            }

            id = R.id.frame_billing_details;
            FrameLayout frameBillingDetails = ViewBindings.findChildViewById(rootView, id);
            if (frameBillingDetails == null) {
                break missingId;
            }

            id = R.id.ib_back;
            AppCompatImageButton ibBack = ViewBindings.findChildViewById(rootView, id);
            if (ibBack == null) {
                break missingId;
            }

            id = R.id.iv_cover;
            AppCompatImageView ivCover = ViewBindings.findChildViewById(rootView, id);
            if (ivCover == null) {
                break missingId;
            }

            id = R.id.ll_applied_coupon;
            LinearLayoutCompat llAppliedCoupon = ViewBindings.findChildViewById(rootView, id);
            if (llAppliedCoupon == null) {
                break missingId;
            }

            id = R.id.ll_order_details;
            LinearLayoutCompat llOrderDetails = ViewBindings.findChildViewById(rootView, id);
            if (llOrderDetails == null) {
                break missingId;
            }

            id = R.id.ll_recurring;
            LinearLayoutCompat llRecurring = ViewBindings.findChildViewById(rootView, id);
            if (llRecurring == null) {
                break missingId;
            }

            id = R.id.ll_wallet_coins;
            LinearLayoutCompat llWalletCoins = ViewBindings.findChildViewById(rootView, id);
            if (llWalletCoins == null) {
                break missingId;
            }

            id = R.id.progress_billing;
            ProgressBar progressBilling = ViewBindings.findChildViewById(rootView, id);
            if (progressBilling == null) {
                break missingId;
            }

            id = R.id.rl_coupons;
            RelativeLayout rlCoupons = ViewBindings.findChildViewById(rootView, id);
            if (rlCoupons == null) {
                break missingId;
            }

            id = R.id.rl_course;
            RelativeLayout rlCourse = ViewBindings.findChildViewById(rootView, id);
            if (rlCourse == null) {
                break missingId;
            }

            id = R.id.rl_gst;
            RelativeLayout rlGst = ViewBindings.findChildViewById(rootView, id);
            if (rlGst == null) {
                break missingId;
            }

            id = R.id.rl_handling_fee;
            RelativeLayout rlHandlingFee = ViewBindings.findChildViewById(rootView, id);
            if (rlHandlingFee == null) {
                break missingId;
            }

            id = R.id.rl_main;
            RelativeLayout rlMain = ViewBindings.findChildViewById(rootView, id);
            if (rlMain == null) {
                break missingId;
            }

            id = R.id.rl_progress_part_payment;
            RelativeLayout rlProgressPartPayment = ViewBindings.findChildViewById(rootView, id);
            if (rlProgressPartPayment == null) {
                break missingId;
            }

            id = R.id.rl_set_up_fee;
            RelativeLayout rlSetUpFee = ViewBindings.findChildViewById(rootView, id);
            if (rlSetUpFee == null) {
                break missingId;
            }

            id = R.id.rl_trial_days;
            RelativeLayout rlTrialDays = ViewBindings.findChildViewById(rootView, id);
            if (rlTrialDays == null) {
                break missingId;
            }

            id = R.id.rv_upsell;
            RecyclerView rvUpsell = ViewBindings.findChildViewById(rootView, id);
            if (rvUpsell == null) {
                break missingId;
            }

            // Looked up as a plain View because only the nested binding needs its type.
            id = R.id.shimmer_layout;
            View shimmerLayout = ViewBindings.findChildViewById(rootView, id);
            if (shimmerLayout == null) {
                break missingId;
            }
            // This runs before the remaining ids are checked, so if the nested bind throws for one
            // of its own missing views, that exception leaves this method before any later id here
            // is looked up.
            ShimmerFrameBinding binding_shimmerLayout = ShimmerFrameBinding.bind(shimmerLayout);

            id = R.id.switch_wallet;
            SwitchMaterial switchWallet = ViewBindings.findChildViewById(rootView, id);
            if (switchWallet == null) {
                break missingId;
            }

            id = R.id.txt_applied_coupon;
            AppCompatTextView txtAppliedCoupon = ViewBindings.findChildViewById(rootView, id);
            if (txtAppliedCoupon == null) {
                break missingId;
            }

            id = R.id.txt_apply_code_label;
            AppCompatTextView txtApplyCodeLabel = ViewBindings.findChildViewById(rootView, id);
            if (txtApplyCodeLabel == null) {
                break missingId;
            }

            id = R.id.txt_coupon_code_label;
            AppCompatTextView txtCouponCodeLabel = ViewBindings.findChildViewById(rootView, id);
            if (txtCouponCodeLabel == null) {
                break missingId;
            }

            id = R.id.txt_coupon_discount;
            AppCompatTextView txtCouponDiscount = ViewBindings.findChildViewById(rootView, id);
            if (txtCouponDiscount == null) {
                break missingId;
            }

            id = R.id.txt_course_price;
            AppCompatTextView txtCoursePrice = ViewBindings.findChildViewById(rootView, id);
            if (txtCoursePrice == null) {
                break missingId;
            }

            id = R.id.txt_course_price_2;
            AppCompatTextView txtCoursePrice2 = ViewBindings.findChildViewById(rootView, id);
            if (txtCoursePrice2 == null) {
                break missingId;
            }

            id = R.id.txt_course_price_label;
            AppCompatTextView txtCoursePriceLabel = ViewBindings.findChildViewById(rootView, id);
            if (txtCoursePriceLabel == null) {
                break missingId;
            }

            id = R.id.txt_each_subscription_label;
            AppCompatTextView txtEachSubscriptionLabel = ViewBindings.findChildViewById(rootView, id);
            if (txtEachSubscriptionLabel == null) {
                break missingId;
            }

            id = R.id.txt_each_subscription_price;
            AppCompatTextView txtEachSubscriptionPrice = ViewBindings.findChildViewById(rootView, id);
            if (txtEachSubscriptionPrice == null) {
                break missingId;
            }

            id = R.id.txt_gst_amount;
            AppCompatTextView txtGstAmount = ViewBindings.findChildViewById(rootView, id);
            if (txtGstAmount == null) {
                break missingId;
            }

            id = R.id.txt_gst_label;
            AppCompatTextView txtGstLabel = ViewBindings.findChildViewById(rootView, id);
            if (txtGstLabel == null) {
                break missingId;
            }

            // The trailing underscore in this id is part of the resource name as it stands; the
            // field name drops it.
            id = R.id.txt_internet_handling_fee_;
            AppCompatTextView txtInternetHandlingFee = ViewBindings.findChildViewById(rootView, id);
            if (txtInternetHandlingFee == null) {
                break missingId;
            }

            id = R.id.txt_internet_handling_fee_label;
            AppCompatTextView txtInternetHandlingFeeLabel = ViewBindings.findChildViewById(rootView, id);
            if (txtInternetHandlingFeeLabel == null) {
                break missingId;
            }

            id = R.id.txt_login;
            AppCompatTextView txtLogin = ViewBindings.findChildViewById(rootView, id);
            if (txtLogin == null) {
                break missingId;
            }

            id = R.id.txt_net_pay;
            AppCompatTextView txtNetPay = ViewBindings.findChildViewById(rootView, id);
            if (txtNetPay == null) {
                break missingId;
            }

            id = R.id.txt_order_details_label;
            AppCompatTextView txtOrderDetailsLabel = ViewBindings.findChildViewById(rootView, id);
            if (txtOrderDetailsLabel == null) {
                break missingId;
            }

            id = R.id.txt_pending_wallet;
            AppCompatTextView txtPendingWallet = ViewBindings.findChildViewById(rootView, id);
            if (txtPendingWallet == null) {
                break missingId;
            }

            id = R.id.txt_instalment_count;
            AppCompatTextView txtInstalmentCount = ViewBindings.findChildViewById(rootView, id);
            if (txtInstalmentCount == null) {
                break missingId;
            }

            id = R.id.txt_set_up_fee;
            AppCompatTextView txtSetUpFee = ViewBindings.findChildViewById(rootView, id);
            if (txtSetUpFee == null) {
                break missingId;
            }

            id = R.id.txt_set_up_fee_label;
            AppCompatTextView txtSetUpFeeLabel = ViewBindings.findChildViewById(rootView, id);
            if (txtSetUpFeeLabel == null) {
                break missingId;
            }

            id = R.id.txt_title;
            AppCompatTextView txtTitle = ViewBindings.findChildViewById(rootView, id);
            if (txtTitle == null) {
                break missingId;
            }

            id = R.id.txt_trial_days;
            AppCompatTextView txtTrialDays = ViewBindings.findChildViewById(rootView, id);
            if (txtTrialDays == null) {
                break missingId;
            }

            id = R.id.txt_trial_days_label;
            AppCompatTextView txtTrialDaysLabel = ViewBindings.findChildViewById(rootView, id);
            if (txtTrialDaysLabel == null) {
                break missingId;
            }

            id = R.id.txt_wallet_coins;
            AppCompatTextView txtWalletCoins = ViewBindings.findChildViewById(rootView, id);
            if (txtWalletCoins == null) {
                break missingId;
            }

            id = R.id.txt_you_pay_label;
            AppCompatTextView txtYouPayLabel = ViewBindings.findChildViewById(rootView, id);
            if (txtYouPayLabel == null) {
                break missingId;
            }

            // The cast of the root happens only after every child was found. A root that is not a
            // RelativeLayout therefore throws ClassCastException, not the missing-view exception.
            return new OrderDetailsBinding((RelativeLayout) rootView, btnProceed, excludingTaxes, frameBillingDetails,
                    ibBack, ivCover, llAppliedCoupon, llOrderDetails, llRecurring, llWalletCoins, progressBilling,
                    rlCoupons, rlCourse, rlGst, rlHandlingFee, rlMain, rlProgressPartPayment, rlSetUpFee, rlTrialDays,
                    rvUpsell, binding_shimmerLayout, switchWallet, txtAppliedCoupon, txtApplyCodeLabel,
                    txtCouponCodeLabel, txtCouponDiscount, txtCoursePrice, txtCoursePrice2, txtCoursePriceLabel,
                    txtEachSubscriptionLabel, txtEachSubscriptionPrice, txtGstAmount, txtGstLabel,
                    txtInternetHandlingFee, txtInternetHandlingFeeLabel, txtLogin, txtNetPay, txtOrderDetailsLabel,
                    txtPendingWallet, txtInstalmentCount, txtSetUpFee, txtSetUpFeeLabel, txtTitle, txtTrialDays,
                    txtTrialDaysLabel, txtWalletCoins, txtYouPayLabel);
        }
        // Reached only through a break. getResourceName turns the numeric id into its full
        // resource name of the form package:type/entry, which is easier to read in a crash log
        // than the number.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception is thrown and not caught in this class, so inflate passes it on to its
        // caller unchanged.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
