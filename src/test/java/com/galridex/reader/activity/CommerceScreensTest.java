package com.galridex.reader.activity;

import static com.galridex.reader.activity.CommerceTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.entities.ProductVariantOld;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.galridex.reader.fragments.CartSheet;
import com.galridex.reader.fragments.PricingPlansBottomSheetFragment;
import com.galridex.reader.fragments.RedeemCouponSheet;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.api.ApiClient;
import backend.BackendServer;

/** Cart checkout, redeeming codes, the purchase history with an order's summary, the pricing-plan picker. */
@RunWith(RobolectricTestRunner.class)
public class CommerceScreensTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = CommerceTestSupport.startAndLogIn("{\"paymentGateway\":\"razorpay\",\"currency\":\"USD\",\"walletSettings\":{\"enabled\":true}}");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static String text(View root) {
        return ((TextView) root.findViewById(R.id.txt_payable)).getText().toString();
    }

    private static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, 1920);
    }

    private String redeem(RedeemCouponActivity activity, String code) throws Exception {
        ((EditText) activity.findViewById(R.id.redeemCoupanEditText)).setText(code);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.applyCouponButton).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void accessCodeGrantsItsCourseOnceAndIsRefusedTheSecondTime() throws Exception {
        RedeemCouponActivity activity = Robolectric.buildActivity(RedeemCouponActivity.class).setup().get();
        assertEquals(activity.getString(R.string.access_code_success_msg), redeem(activity, "ACCESS-SPEAK"));
        JsonArray enrolments = backend.data().getAsJsonArray("courseEnrollments");
        assertEquals("commerce-course-2", enrolments.get(0).getAsJsonObject().get("courseId").getAsString());
        assertEquals("This code has already been used", redeem(activity, "ACCESS-SPEAK"));
        assertEquals(1, enrolments.size());
    }

    @Test
    public void creditCodeSheetReportsTheNewBalance() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        long[] balance = {-1};
        RedeemCouponSheet sheet = RedeemCouponSheet.newInstance();
        sheet.setListener(credits -> balance[0] = credits);
        sheet.show(host.getSupportFragmentManager(), "redeem");
        idleUntil(() -> sheet.getView() != null);
        ((EditText) sheet.getView().findViewById(R.id.et_credit_code)).setText("CREDIT-500");
        sheet.getView().findViewById(R.id.btn_apply).performClick();
        idleUntil(() -> balance[0] >= 0);
        assertEquals(650, balance[0]);
    }

    @Test
    public void orderIsListedInTheHistoryWithItsAmountsAndCreditsAreTakenOnce() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("transaction", "{\"ORDERID\":\"ORD-1\",\"items\":[{\"_id\":\"commerce-course-1\"}],\"promocode\":\"FLAT100\","
                + "\"creditsUsed\":150,\"currencyCode\":\"USD\"}");
        for (int i = 0; i < 2; i++) assertEquals(200, ApiClient.postForm("/pretransactions", form).getStatusCode());
        assertEquals(0.0, backend.data().getAsJsonArray("walletTransactions").asList().stream()
                .mapToDouble(w -> w.getAsJsonObject().get("credits").getAsDouble()).sum(), 0.001);

        PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        layOut(list);
        View row = list.getChildAt(0);
        assertEquals("Data Science Bootcamp", ((TextView) row.findViewById(R.id.txt_items)).getText().toString());
        assertEquals("$ 749.0", ((TextView) row.findViewById(R.id.txt_amount)).getText().toString());
        row.performClick();
        Intent summary = shadowOf(history).getNextStartedActivity();
        PurchaseTransactionActivity order = Robolectric.buildActivity(PurchaseTransactionActivity.class, summary).setup().get();
        assertEquals("ORD-1", ((TextView) order.findViewById(R.id.order_id_view)).getText().toString());
        assertEquals("FLAT100", ((TextView) order.findViewById(R.id.promo_code_view)).getText().toString());
        assertEquals("100.0", ((TextView) order.findViewById(R.id.promo_discount_view)).getText().toString());
    }

    @Test
    public void pricingPlanPickerHandsBackThePickedPlan() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArrayList<ProductVariantOld> plans = new Gson().fromJson("[{\"id\":\"v1\",\"title\":\"3 months\",\"price\":\"499\",\"isSelected\":true},"
                + "{\"id\":\"v2\",\"title\":\"12 months\",\"price\":\"999\",\"mrp\":\"1499\"}]", new TypeToken<ArrayList<ProductVariantOld>>() {}.getType());
        ProductVariantOld[] picked = {null};
        PricingPlansBottomSheetFragment sheet = PricingPlansBottomSheetFragment.Companion.newInstance();
        sheet.setVariants(plans);
        sheet.bindVariantCallback(v -> { picked[0] = v; return kotlin.Unit.INSTANCE; });
        sheet.show(host.getSupportFragmentManager(), "plans");
        idleUntil(() -> sheet.getView() != null);
        RecyclerView list = sheet.getView().findViewById(R.id.plans_list);
        layOut(list);
        assertEquals("$999", ((TextView) list.getChildAt(1).findViewById(R.id.plan_price)).getText().toString());
        list.getChildAt(1).performClick();
        sheet.getView().findViewById(R.id.enroll_button).performClick();
        assertEquals("v2", picked[0].getId());
    }

    @Test
    public void cartCheckoutRefusesAnEmptyNameAndTakesCreditsOnce() throws Exception {
        ShoppingCartOrderEntity item = new ShoppingCartOrderEntity();
        item.setItemJsonObject(BackendServer.find(backend.data().getAsJsonArray("courses"), "_id", "commerce-course-1").toString());
        item.setItemId("commerce-course-1");
        item.setSubTotal("999");
        item.setItemType("course");
        CartSheet.getInstance().reset();
        CartSheet.getInstance().getCartItems().add(item);
        BillingDetailsActivity activity = Robolectric.buildActivity(BillingDetailsActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        ViewGroup name = (ViewGroup) ((ViewGroup) root.findViewById(R.id.ll_main)).getChildAt(1);
        root.findViewById(R.id.submit_button).performClick();
        assertEquals(View.VISIBLE, name.findViewById(R.id.helper_text).getVisibility());

        ((EditText) name.findViewById(R.id.edt)).setText("Lee Learner");
        ((EditText) root.findViewById(R.id.phone_number_edit)).setText("5550100");
        root.findViewById(R.id.submit_button).performClick();
        idleUntil(() -> root.findViewById(R.id.txt_payable) != null && text(root).equals("$849.0"));
        assertEquals("$849.0", text(root));
        root.findViewById(R.id.btn_pay_now).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(RazorPayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JsonObject order = backend.data().getAsJsonArray("transactions").get(0).getAsJsonObject();
        assertEquals("849.0", order.get("TXNAMOUNT").getAsString());
        assertEquals("TXN_INITIATED", order.get("STATUS").getAsString());
    }
}
