package com.galridex.reader.activity;

import static com.galridex.reader.activity.CommerceTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.CheckoutLauncher;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import backend.BackendServer;

/** Checkout v2 of a paid course, from the launcher to the gateway, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = CommerceTestSupport.startAndLogIn("{\"paymentGateway\":\"razorpay\",\"currency\":\"USD\",\"checkoutV2\":true,"
                + "\"features\":{\"store\":true,\"promoCodeSupport\":true}}");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Fragment promoSheet(OrderDetailsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment");
    }

    private void applyInSheet(OrderDetailsActivity activity, String code) throws Exception {
        idleUntil(() -> promoSheet(activity) != null && promoSheet(activity).getView() != null);
        View sheet = promoSheet(activity).getView();
        ((EditText) sheet.findViewById(R.id.promo_code_input)).setText(code);
        sheet.findViewById(R.id.apply_button).performClick();
    }

    @Test
    public void paidCourseGoesThroughPromoAndBillingToAnUnpaidOrder() throws Exception {
        JsonObject course = BackendServer.find(backend.data().getAsJsonArray("courses"), "_id", "commerce-course-1");
        BookEntity book = AppUtils.parseBookEntity(new JSONObject(course.toString()), "course", null);
        ApplicationLevel app = ApplicationLevel.getInstance();
        AppCompatActivity store = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CheckoutLauncher.startPurchase(book, store, true);
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, next).setup().get();
        View root = activity.findViewById(android.R.id.content);

        // The best code comes by itself: 20% off 999.
        idleUntil(() -> text(root, R.id.txt_applied_coupon).equals("SAVE20") && text(root, R.id.txt_net_pay).contains("799.2"));
        // Removed; a refused code shows the error.
        root.findViewById(R.id.ll_applied_coupon).performClick();
        idleUntil(() -> root.findViewById(R.id.txt_apply_code_label).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.txt_apply_code_label).performClick();
        applyInSheet(activity, "NOPE");
        idleUntil(() -> promoSheet(activity).getView().findViewById(R.id.invalid_promo_code_text).getVisibility() == View.VISIBLE);
        assertTrue(text(root, R.id.txt_net_pay).contains("999"));
        // A valid one: 100 off.
        promoSheet(activity).getView().findViewById(R.id.clear_promo_button).performClick();
        applyInSheet(activity, "FLAT100");
        idleUntil(() -> text(root, R.id.txt_applied_coupon).equals("FLAT100"));
        assertTrue(text(root, R.id.txt_net_pay), text(root, R.id.txt_net_pay).contains("899"));

        // The billing form refuses a blank phone.
        root.findViewById(R.id.btn_proceed).performClick();
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_billing_details) != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) root.findViewById(R.id.edt_name)).setText("Lee Learner");
        ((EditText) root.findViewById(R.id.edt_email)).setText("learner@learn.example.test");
        ((EditText) root.findViewById(R.id.edt_phone_number)).setText("   ");
        root.findViewById(R.id.btn_proceed).performClick();
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.valid_phone_number_alert), text(alert.getWindow().getDecorView(), android.R.id.message));
        alert.dismiss();

        ((EditText) root.findViewById(R.id.edt_phone_number)).setText("5550100");
        root.findViewById(R.id.btn_proceed).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent gateway = shadowOf(activity).getNextStartedActivity();
        assertEquals(RazorPayActivity.class.getName(), gateway.getComponent().getClassName());

        // Stored with the server's amounts, unpaid; the gateway answers not paid.
        JsonArray orders = backend.data().getAsJsonArray("transactions");
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0).getAsJsonObject();
        assertEquals(gateway.getStringExtra("ORDER_ID"), order.get("ORDERID").getAsString());
        assertEquals("899.0", order.get("TXNAMOUNT").getAsString());
        assertEquals("FLAT100", order.get("promocode").getAsString());
        assertEquals("TXN_INITIATED", order.get("STATUS").getAsString());
        RazorPayActivity pay = Robolectric.buildActivity(RazorPayActivity.class, gateway).setup().get();
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }
}
