/*
 * Starts the purchase of one BookEntity. startPurchase checks the session's payment gateway and
 * login state, then either offers login or sign-up in a dialog or calls proceedToPaymentGateway,
 * which copies the book's fields into a ShoppingCartOrderEntity and opens OrderDetailsActivity
 * with it under the ITEM extra. A missing gateway (unless nonKycWallet is set) stops the flow with
 * an alert, as does a recurring checkout v2 item whose gateway fails the razorpay/stripe substring
 * test. The checkoutV2 session flag only decides whether a checkout-started analytics event is
 * sent, since both branches open the same screen.
 */
package com.galridex.reader.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.OrderDetailsActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.galridex.reader.R;

public abstract class CheckoutLauncher {

    /**
     * Dismisses the dialog and sets AppUtils.isLoginForPurchase before launching LoginActivity.
     * IS_CART_READY goes in as the string "false", not a boolean, so the receiver has to read it
     * with getStringExtra. The which argument is not read.
     */
    private static void openLogin(Context context, boolean bookEntityFlag, BookEntity bookEntity, DialogInterface dialog, int which) {
        dialog.dismiss();
        AppUtils.isLoginForPurchase = true;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("IS_CART_READY", "false");
        intent.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
        intent.putExtra("sourceId", bookEntity.getBookId());
        intent.putExtra("source", "course");
        context.startActivity(intent);
    }

    /**
     * Same as openLogin but adds IS_SIGN_UP true, so LoginActivity receives the same book id,
     * source and flags plus the sign-up request.
     */
    private static void openSignUp(Context context, BookEntity bookEntity, boolean bookEntityFlag, DialogInterface dialog, int which) {
        dialog.dismiss();
        AppUtils.isLoginForPurchase = true;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("IS_SIGN_UP", true);
        intent.putExtra("sourceId", bookEntity.getBookId());
        intent.putExtra("source", "course");
        intent.putExtra("IS_CART_READY", "false");
        intent.putExtra("BOOK_ENTITY_FLAG", bookEntityFlag);
        context.startActivity(intent);
    }

    static void proceedToPaymentGateway(Context context, BookEntity bookEntity) {
        SessionUtility sessionUtility = SessionUtility.getInstance(context);
        // Defaults to false when the flag was never saved, which takes the branch without
        // analytics.
        boolean v2 = sessionUtility.getBoolean("checkoutV2", false);
        Log.d("llmlmlmlmlmlm", "proceedToPaymentGateway: "+  bookEntity.isActionPartPayment());
        Intent intent;
        ShoppingCartOrderEntity shoppingCartOrderEntity = new ShoppingCartOrderEntity();
        shoppingCartOrderEntity.setItemJsonObject(bookEntity.getBookJsonObject());
        shoppingCartOrderEntity.setActionPartPayment(bookEntity.isActionPartPayment());
        shoppingCartOrderEntity.setDiscount(bookEntity.getDiscount());
        shoppingCartOrderEntity.setItemName(bookEntity.getTitle());
        shoppingCartOrderEntity.setMrp(bookEntity.getMrp());
        shoppingCartOrderEntity.setPriceWithoutTax(bookEntity.getPriceWithoutTax());
        shoppingCartOrderEntity.setSubTotal(bookEntity.getPrice());
        shoppingCartOrderEntity.setItemId(bookEntity.getBookId());
        shoppingCartOrderEntity.setItemType(bookEntity.getProductType());
        shoppingCartOrderEntity.setCourseType(bookEntity.getCourseType());
        shoppingCartOrderEntity.setThumbnailUrl(bookEntity.getThumbnailUrl());
        shoppingCartOrderEntity.setPublisher(bookEntity.getPublisher());
        shoppingCartOrderEntity.setTitle(bookEntity.getTitle());
        shoppingCartOrderEntity.setCategory(bookEntity.getCategory());
        shoppingCartOrderEntity.setHasPhysicalGoods(bookEntity.isHasPhysicalGoods());
        shoppingCartOrderEntity.setTotalPayments(bookEntity.getTotalPayments());
        shoppingCartOrderEntity.setRecurPeriod(bookEntity.getRecurPeriod());
        shoppingCartOrderEntity.setPricingPlanType(bookEntity.getPricingPlanType());
        // Trial, trial-day and setup-fee values are copied, and the recurring flag set, only for
        // recurring checkout v2; otherwise the new entity keeps whatever it was constructed with.
        if (bookEntity.isRecurringCheckoutV2()) {
            shoppingCartOrderEntity.setFreeTrial(bookEntity.isFreeTrial());
            shoppingCartOrderEntity.setTrialDays(bookEntity.getTrialDays());
            shoppingCartOrderEntity.setSetupFee(bookEntity.getSetupFee());
            shoppingCartOrderEntity.setRecurringCheckoutV2(true);
        }
        if (v2) {
            intent = new Intent(context, OrderDetailsActivity.class);
            intent.putExtra("ITEM", shoppingCartOrderEntity);

            // Analytics: checkout started
            try {
                // The price string is parsed as a double, and a non-numeric price throws
                // NumberFormatException, which is caught so only the event is lost. Package
                // checkouts pass the book id as packageId. The plan is "recurring" for recurring
                // v2 items and "otp" otherwise, and the variants flag is true only for two or more
                // variants.
                AnalyticsTracker.INSTANCE.trackCheckoutStarted(
                        bookEntity.getBookId(),
                        bookEntity.getCourseType().equals("package"), // isPackage
                        bookEntity.getCourseType().equals("package")
                                ? bookEntity.getBookId() : null, // packageId
                        Double.parseDouble(bookEntity.getPrice()),
                        shoppingCartOrderEntity.isRecurringCheckoutV2() ? "recurring" : "otp",
                        sessionUtility.getCurrencyCode(),
                        null,
                        bookEntity.getProductVariants().size()>1 ? true : false,
                        sessionUtility.getUserCategory(),
                        null,
                        null
                );
            }catch (NumberFormatException e)
            {
               e.printStackTrace();
            }
        } else {
            intent = new Intent(context, OrderDetailsActivity.class); // SingleClickCheckoutActivity is this screen's older name
            intent.putExtra("ITEM", shoppingCartOrderEntity);
        }
        // Reached on both branches, so the order screen opens whether or not the price parsed for
        // analytics.
        context.startActivity(intent);
    }

    /**
     * Alias of startPurchase with the same arguments.
     */
    public static void startCheckout(BookEntity bookEntity, Context context, boolean bookEntityFlag) {
        startPurchase(bookEntity, context,bookEntityFlag);
    }

    public static void startPurchase(BookEntity bookEntity, Context context, boolean bookEntityFlag) {
        // A null book ends the call with no dialog and no screen.
        if (bookEntity == null) return;
        SessionUtility sessionUtility = SessionUtility.getInstance(context);
        String pg = sessionUtility.getPaymentGateway();
        ApplicationLevel applicationLevel = ApplicationLevel.getInstance();
        boolean nonKycWallet = sessionUtility.getBoolean("nonKycWallet", false);
        // Without a saved gateway the purchase stops here unless nonKycWallet is true; in that
        // case pg may still be null or empty further down.
        if ((pg == null || pg.isEmpty())&& !nonKycWallet) {
            AppUtils.showAlertDialog(context, applicationLevel.getLocalizedString(R.string.error, "error"), applicationLevel.getLocalizedString(R.string.pgmissing, "pgmissing"));
            return;
        }

        // contains tests for a substring of the single string "razorpay,stripe", so pg "stripe"
        // passes and "paytm" fails; an empty pg also passes, since every string contains the empty
        // string.
        if (bookEntity.isRecurringCheckoutV2() && !"razorpay,stripe".contains(pg)) {
            String supportEmailBCC = sessionUtility.getString("supportEmailBCC");
            // An empty stored address falls back to SupportContacts.supportEmail, which fills the
            // placeholder in the localized message.
            if (supportEmailBCC.isEmpty()) {
                supportEmailBCC = SupportContacts.supportEmail;
            }
            AppUtils.showAlertDialog(context, applicationLevel.getLocalizedString(R.string.error, "error"), applicationLevel.getLocalizedFormattedString(R.string.recurring_pg_missing, "recurring_pg_missing", supportEmailBCC));
            return;
        }

        // Logged-in users go straight to checkout. Guests are asked to log in or sign up only when
        // the gateway is not a substring of the instamojo/razorpay/stripe/cashfree/inicis list;
        // otherwise they also go straight to checkout.
        if(sessionUtility.isLoggedIn()){
            CheckoutLauncher.proceedToPaymentGateway(context, bookEntity);
        }else if (!"instamojo,razorpay,stripe,cashfree,inicis".contains(pg)) {
            new AlertDialog.Builder(context).
                    setTitle(ApplicationLevel.getInstance().getLocalizedString(R.string.add_course_to_library,"add_course_to_library")).
                    setMessage(ApplicationLevel.getInstance().getLocalizedString(R.string.add_free_item_to_library_message, "add_free_item_to_library_message")).
                    setCancelable(true).
                    setNeutralButton(applicationLevel.getLocalizedString(R.string.login, "login"), (dialog, which) -> openLogin(context, bookEntityFlag,  bookEntity, dialog, which)).
                    setNegativeButton(applicationLevel.getLocalizedString(R.string.sign_up,"sign_up"), (dialog, which) -> openSignUp(context, bookEntity,bookEntityFlag, dialog, which)).show();
        }else{
            CheckoutLauncher.proceedToPaymentGateway(context, bookEntity);
        }

    }

}
