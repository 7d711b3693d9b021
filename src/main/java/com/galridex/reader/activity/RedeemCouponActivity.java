/*
 * Redeems a code the user types in: an access code by default, or a wallet credit code when the
 * activity is started with IS_WALLET true. Tapping the button checks the input and the network.
 * applyCoupon then runs an AsyncTask that posts the code, turns the JSON reply into a single
 * message and sets couponApplied on success. The message appears in a dialog that cannot be
 * cancelled. Its OK button either returns a success result to the caller (wallet mode) or restarts
 * the task at HomeActivity. In wallet mode, pressing back reports failure with the same result
 * code, 100.
 */
package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galridex.reader.home.activities.BaseActivity;

import kotlin.Unit;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.AppUtils;

import com.github.razir.progressbutton.ButtonTextAnimatorExtensionsKt;
import com.github.razir.progressbutton.DrawableButtonExtensionsKt;
import com.github.razir.progressbutton.ProgressButtonHolderKt;
import com.github.razir.progressbutton.TextChangeAnimatorParams;

import navigation.HomeTab;

import app.api.ApiClient;
import app.api.HttpResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.galridex.reader.R;

public class RedeemCouponActivity extends BaseActivity {

    private EditText couponEditText;
    private Button applyButton;
    private SessionUtility sessionUtility;
    /**
     * The background task sets this on success, and the dialog's OK handler reads and resets it.
     * AsyncTask publishes the background write before onPostExecute runs, so the handler sees it.
     */
    private boolean couponApplied = false;
    /**
     * Comes from the IS_WALLET extra. It decides the hint, the endpoint, the success text, and
     * whether the screen ends with a result for the caller or by opening HomeActivity.
     */
    private boolean isWallet = false;
    private AlertDialog.Builder dialogBuilder;
    private ApplicationLevel applicationLevel;


    View couponContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_coupon);

        applicationLevel = ApplicationLevel.getInstance();

        couponContainer = findViewById(R.id.coupom_container);
        couponEditText = findViewById(R.id.redeemCoupanEditText);
        applyButton = findViewById(R.id.applyCouponButton);

        applyButton.setText(applicationLevel.getLocalizedString(R.string.apply, "apply"));
        couponEditText.setHint(applicationLevel.getLocalizedString(R.string.accesscodeenter, "accesscodeenter"));

        // Registers the button with the progress-button library, so the showProgress and
        // hideProgress calls in applyCoupon can draw the spinner and swap the text on it.
        ProgressButtonHolderKt.bindProgressButton(this, applyButton);

        ButtonTextAnimatorExtensionsKt.attachTextChangeAnimator(applyButton);
        // The second attach passes setAnimationDurations, so each text change fades out and in
        // over 200 ms.
        ButtonTextAnimatorExtensionsKt.attachTextChangeAnimator(applyButton, RedeemCouponActivity::setAnimationDurations);

        this.sessionUtility = SessionUtility.getInstance(this);

        if (getIntent().hasExtra("IS_WALLET")) {
            this.isWallet = getIntent().getBooleanExtra("IS_WALLET", false);
        }

        if (this.isWallet) {
            couponEditText.setHint(applicationLevel.getLocalizedString(R.string.enter_credit_code, "enter_credit_code"));
        }

        applyButton.setOnClickListener(this::onApplyClicked);

    }

    /**
     * Returns Unit.INSTANCE because the library takes a Kotlin function returning Unit.
     */
    private static Unit setAnimationDurations(TextChangeAnimatorParams cfg) {
        cfg.setFadeInMills(200L);
        cfg.setFadeOutMills(200L);
        return Unit.INSTANCE;
    }

    /**
     * A request starts only for a non-empty code with a network connection. An empty field shows a
     * toast worded for the current mode, and no network shows the no-internet toast; in both cases
     * the button stays enabled. The text is not trimmed, so a single space is sent as a code.
     */
    private void onApplyClicked(View v) {
        final String couponCode = couponEditText.getText().toString();
        if (couponCode.length() > 0) {
            if (AppUtils.isNetworkAvailable(this)) {
                applyButton.setEnabled(false);
                applyCoupon(couponCode);
            } else {
                Toast.makeText(RedeemCouponActivity.this, applicationLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(RedeemCouponActivity.this, isWallet ? applicationLevel.getLocalizedString(R.string.enter_credit_code_msg, "enter_credit_code_msg") : applicationLevel.getLocalizedString(R.string.enter_access_code_msg, "enter_access_code_msg"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Runs a new anonymous AsyncTask for each tap. onPreExecute shows the spinner, doInBackground
     * posts the code and builds the message, and onPostExecute restores the form and shows the
     * dialog. The message field carries the no-internet text from the request step into the parse
     * step.
     */
    private void applyCoupon(final String coupon) {
        AsyncTask<Void, Void, String> mApplyCouponTask = new AsyncTask<Void, Void, String>() {
            String message = "";

            @Override
            protected String doInBackground(Void... params) {
                // If postForm throws, this empty-bodied default remains. Parsing it then raises
                // JSONException; the dialog shows the no-connection message after an IOException,
                // and otherwise, as for any body that doesn't parse, something went wrong.
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> formData = new HashMap<>();
                // Full-reader sessions post to creditcodes/redeem in wallet mode and
                // v2/coupans/code otherwise; all other sessions use v1/coupans/code in either
                // mode. For example, isFullReader false with isWallet true still posts to
                // v1/coupans/code.
                String url = sessionUtility.isFullReader() ? (isWallet ? "creditcodes/redeem" : "v2/coupans/code") : "v1/coupans/code";

                formData.put("code", coupon);

                try {
                    response = ApiClient.postForm(url, formData);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    message = applicationLevel.getLocalizedString(R.string.nointernet, "nointernet");
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.getBody());
                    // Only a "response" value that reads as the text false counts as a refusal;
                    // any other value, such as true, is treated as success. A body with no
                    // "response" key throws JSONException and lands in the catch below.
                    if (jsonObject.getString("response").equals("false")) {
                        // "error" takes priority over "message" when both exist. If neither is
                        // present, message keeps its empty starting value and the dialog shows no
                        // text.
                        if (jsonObject.has("error")) {
                            message = jsonObject.getString("error");
                        } else if (jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        }
                    } else {
                        message = isWallet ? applicationLevel.getLocalizedString(R.string.redeem_coupon_success_msg, "redeem_coupon_success_msg") : applicationLevel.getLocalizedString(R.string.access_code_success_msg, "access_code_success_msg");
                        couponApplied = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Keeps the no-internet text set after an IOException rather than overwriting
                    // it.
                    if (message.isEmpty()) {
                        message = applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong");
                    }
                }
                return message;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                applyButton.setPressed(true);
                DrawableButtonExtensionsKt.showProgress(applyButton, cfg -> {
                    cfg.setProgressColor(-1);
                    cfg.setGravity(2);
                    return Unit.INSTANCE;
                });
                applyButton.setEnabled(false);
            }

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                applyButton.setEnabled(true);
                DrawableButtonExtensionsKt.hideProgress(applyButton, applicationLevel.getLocalizedString(R.string.apply, "apply"));
                // Hides the soft keyboard through whichever view has focus; if no view has focus
                // there is nothing to hide.
                View view = RedeemCouponActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                couponEditText.setText("");
                couponEditText.setFocusable(true);
                applyButton.setPressed(false);
                applyButton.setEnabled(true);
                // Because the dialog cannot be cancelled, it closes only through OK, so onDialogOk
                // always decides what happens next.
                dialogBuilder = new AlertDialog.Builder(RedeemCouponActivity.this).setTitle("").setMessage(result).setCancelable(false).setPositiveButton(applicationLevel.getLocalizedString(R.string.ok, "ok"), (dialog, id) -> onDialogOk(dialog, id));

                // The task can finish after the user has left, so the dialog is skipped while the
                // activity is finishing.
                if (!isFinishing()) {
                    dialogBuilder.show();
                }
            }


            // After a success the flag is cleared first. In wallet mode the activity returns
            // result code 100 with IS_COUPON_SUCCESS true and finishes. Otherwise it opens
            // HomeActivity in a cleared new task: on the library tab when storeCourses is enabled
            // or the session is a full reader, and on AppUtils' default landing tab in all other
            // cases. After a refusal the OK button only dismisses the dialog.
            private void onDialogOk(DialogInterface dialog, int which) {
                if (couponApplied) {
                    couponApplied = false;

                    if (isWallet) {
                        Intent i = new Intent();
                        i.putExtra("IS_COUPON_SUCCESS", true);
                        RedeemCouponActivity.this.setResult(100, i);
                        dialog.dismiss();
                        RedeemCouponActivity.this.finish();
                    } else {
                        Intent i = new Intent(RedeemCouponActivity.this, HomeActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (sessionUtility.isFeatureEnabled("storeCourses") || sessionUtility.isFullReader()) {
                            i.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
                        } else {
                            i.putExtra("GO_TO_TAB", AppUtils.getDefaultLandingTab(RedeemCouponActivity.this));
                        }
                        dialog.dismiss();
                        RedeemCouponActivity.this.finish();
                        RedeemCouponActivity.this.startActivity(i);
                    }
                } else {
                    dialog.dismiss();
                }
            }

        };
        mApplyCouponTask.execute(null, null, null);
    }

    /**
     * In wallet mode the caller receives result code 100 with IS_COUPON_SUCCESS false. In the
     * other mode, back runs only the base behaviour.
     */
    @Override
    public void onBackPressed() {
        if (isWallet) {
            Intent i = new Intent();
            i.putExtra("IS_COUPON_SUCCESS", false);
            RedeemCouponActivity.this.setResult(100, i);
            RedeemCouponActivity.this.finish();
        }
        super.onBackPressed();
    }
}
