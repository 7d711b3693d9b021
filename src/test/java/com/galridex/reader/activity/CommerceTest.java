package com.galridex.reader.activity;

import static com.galridex.reader.activity.CommerceTestSupport.find;
import static com.galridex.reader.activity.CommerceTestSupport.idleUntil;
import static com.galridex.reader.activity.CommerceTestSupport.text;
import static com.galridex.reader.activity.CommerceTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.entities.ProductVariantOld;
import com.galridex.reader.entities.ShoppingCartOrderEntity;
import com.galridex.reader.fragments.CartSheet;
import com.galridex.reader.fragments.PaymentSheetFragment;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiClient;
import backend.BackendServer;

/** Checkout (single item, cart), redeeming codes, purchase history, order summary, plan picker. */
@RunWith(RobolectricTestRunner.class)
public class CommerceTest {

    /**
     * Started anew before each test and stopped after it; tests read and edit its data directly to
     * seed state and to check what the app sent.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The settings are merged into org-1 before the login stores the organisation's config, so
        // the app reads them from its first request.
        backend = CommerceTestSupport.startAndLogIn("{\"paymentGateway\":\"razorpay\",\"currency\":\"USD\",\"checkoutV2\":true,"
                + "\"features\":{\"promoCodeSupport\":true},\"walletSettings\":{\"enabled\":true}}");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The seeded course with _id commerce-course-1, used as the hand-built cart item's JSON so the
     * cart holds the same record the store serves.
     */
    private JsonObject course() {
        return BackendServer.find(backend.data().getAsJsonArray("courses"), "_id", "commerce-course-1");
    }

    /**
     * A RecyclerView creates no rows until measured and laid out; this gives it a frame 1080 wide
     * and up to 1920 tall so getChildAt returns bound rows. Each size is OR-ed with its mode,
     * which sits in the MeasureSpec bits above the size.
     */
    private static void layOut(View v) {
        v.measure(1080 | View.MeasureSpec.EXACTLY, 1920 | View.MeasureSpec.AT_MOST);
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * Types the code, taps Apply, and waits until a different AlertDialog is the latest one, so
     * the message returned belongs to this attempt and not to a dialog left from an earlier redeem
     * on the same screen.
     */
    private String redeem(RedeemCouponActivity activity, String code) throws Exception {
        type(activity, R.id.redeemCoupanEditText, code);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.applyCouponButton).performClick();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void accessCodeGrantsItsCourseOnceAndIsRefusedTheSecondTime() throws Exception {
        RedeemCouponActivity activity = Robolectric.buildActivity(RedeemCouponActivity.class).setup().get();
        JsonArray enrolments = backend.data().getAsJsonArray("enrollments");
        // The enrolment count before redeeming, so the new enrolment is read at index seeded, just
        // after the seed's own entries.
        int seeded = enrolments.size();
        assertEquals(activity.getString(R.string.access_code_success_msg), redeem(activity, "ACCESS-SPEAK"));
        assertEquals("u-100 commerce-course-2", BackendServer.str(enrolments.get(seeded).getAsJsonObject(), "userId") + " "
                + BackendServer.str(enrolments.get(seeded).getAsJsonObject(), "itemId"));
        // The second use of the same code is refused; the size check then shows the list grew by
        // exactly one.
        assertEquals("This code has already been used", redeem(activity, "ACCESS-SPEAK"));
        assertEquals(seeded + 1, enrolments.size());
    }

    @Test
    public void creditCodeSheetReportsTheNewBalance() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-element array lets the listener lambda write the result; -1 means not yet called,
        // since a reported balance is zero or more, which is what the wait below checks for.
        long[] balance = {-1};
        RedeemCouponSheet sheet = RedeemCouponSheet.newInstance();
        sheet.setListener(credits -> balance[0] = credits);
        sheet.show(host.getSupportFragmentManager(), "redeem");
        idleUntil(() -> sheet.getView() != null);
        type(sheet.getView(), R.id.et_credit_code, "CREDIT-500");
        sheet.getView().findViewById(R.id.btn_apply).performClick();
        idleUntil(() -> balance[0] >= 0);
        // The listener gets the wallet's new total after CREDIT-500, not the amount the code
        // added.
        assertEquals(650, balance[0]);
    }

    @Test
    public void orderIsListedInTheHistoryWithItsAmountsAndCreditsAreTakenOnce() throws Exception {
        Map<String, String> form = new HashMap<>();
        // Posted as the app's checkout posts an order: the course's 999 less FLAT100's 100 and the
        // 150 credits used gives the 749.0 the history row shows below.
        form.put("transaction", "{\"ORDERID\":\"ORD-1\",\"items\":[{\"_id\":\"commerce-course-1\"}],\"promocode\":\"FLAT100\","
                + "\"creditsUsed\":150,\"currencyCode\":\"USD\"}");
        // The same order is posted twice and both posts answer 200.
        for (int i = 0; i < 2; i++) assertEquals(200, ApiClient.postForm("/pretransactions", form).getStatusCode());
        // The wallet's credit entries sum to zero only if the 150 used were taken from the seeded
        // credits once; a second debit for the repeated post would make the sum negative.
        assertEquals(0.0, backend.data().getAsJsonArray("walletTransactions").asList().stream()
                .mapToDouble(w -> w.getAsJsonObject().get("credits").getAsDouble()).sum(), 0.001);

        PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Laid out so that row 0 exists; a nonzero adapter count alone creates no views.
        layOut(list);
        View row = list.getChildAt(0);
        assertEquals("Data Science Bootcamp", text(row, R.id.txt_items));
        assertEquals("$ 749.0", text(row, R.id.txt_amount));
        // Tapping the row only records a started activity in Robolectric, so the order summary is
        // built from that intent.
        row.performClick();
        Intent summary = shadowOf(history).getNextStartedActivity();
        PurchaseTransactionActivity order = Robolectric.buildActivity(PurchaseTransactionActivity.class, summary).setup().get();
        assertEquals("ORD-1", text(order, R.id.order_id_view));
        assertEquals("FLAT100", text(order, R.id.promo_code_view));
        assertEquals("100.0", text(order, R.id.promo_discount_view));
        // The pattern has hh with a, a 12-hour clock, so the parse fails the test if the screen
        // shows the date in another format.
        long shown = new java.text.SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").parse(text(order, R.id.date_view)).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 60_000); // made just now, shown in the device's zone
    }

    @Test
    public void pricingPlanPickerHandsBackThePickedPlan() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Two plans, v1 at 499 preselected and v2 at 999; picking the second means the callback
        // must report a plan other than the default.
        ArrayList<ProductVariantOld> plans = new Gson().fromJson("[{\"id\":\"v1\",\"price\":\"499\",\"isSelected\":true},{\"id\":\"v2\",\"price\":\"999\"}]",
                new TypeToken<ArrayList<ProductVariantOld>>() {}.getType());
        ProductVariantOld[] picked = {null};
        PricingPlansBottomSheetFragment sheet = PricingPlansBottomSheetFragment.Companion.newInstance();
        sheet.setVariants(plans);
        // The Kotlin callback returns Unit, so the Java lambda returns Unit.INSTANCE itself.
        sheet.bindVariantCallback(v -> { picked[0] = v; return kotlin.Unit.INSTANCE; });
        sheet.show(host.getSupportFragmentManager(), "plans");
        idleUntil(() -> sheet.getView() != null);
        RecyclerView list = sheet.getView().findViewById(R.id.plans_list);
        layOut(list);
        // The row for the price string 999 shows it as $999.
        assertEquals("$999", text(list.getChildAt(1), R.id.plan_price));
        list.getChildAt(1).performClick();
        // Enroll is tapped after the row, so the plan handed back is the one just selected.
        sheet.getView().findViewById(R.id.enroll_button).performClick();
        assertEquals("v2", picked[0].getId());
    }

    @Test
    public void cartCheckoutRefusesAnEmptyNameAndTakesCreditsOnce() throws Exception {
        // A cart item built by hand like the one a course page adds, with subtotal 999. CartSheet
        // is a shared instance, so reset clears items left by earlier tests before this one is
        // added.
        ShoppingCartOrderEntity item = new ShoppingCartOrderEntity();
        item.setItemJsonObject(course().toString());
        item.setItemId("commerce-course-1");
        item.setSubTotal("999");
        item.setItemType("course");
        CartSheet.getInstance().reset();
        CartSheet.getInstance().getCartItems().add(item);
        BillingDetailsActivity activity = Robolectric.buildActivity(BillingDetailsActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // The name field is ll_main's second child, a row holding its own edt and helper_text, so
        // those views are looked up inside that row and not in the whole window.
        ViewGroup name = (ViewGroup) ((ViewGroup) root.findViewById(R.id.ll_main)).getChildAt(1);
        // Submitted with the name empty: the row's helper text must show.
        root.findViewById(R.id.submit_button).performClick();
        assertEquals(View.VISIBLE, name.findViewById(R.id.helper_text).getVisibility());

        type(name, R.id.edt, "Lee Learner");
        type(root, R.id.phone_number_edit, "5550100");
        root.findViewById(R.id.submit_button).performClick();
        // The find check guards against the payable view not existing yet; 849.0 is the 999
        // subtotal less 150.
        idleUntil(() -> find(root, R.id.txt_payable) != null && text(root, R.id.txt_payable).equals("$849.0"));
        assertEquals("$849.0", text(root, R.id.txt_payable));
        root.findViewById(R.id.btn_pay_now).performClick();
        // A started activity after Pay now means the order has been sent, so the stored
        // transaction can be read.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        JsonObject order = backend.data().getAsJsonArray("transactions").get(0).getAsJsonObject();
        // Stored once at the amount after credits, still unpaid.
        assertEquals("849.0", order.get("TXNAMOUNT").getAsString());
        assertEquals("TXN_INITIATED", order.get("STATUS").getAsString());
    }

    private Fragment promoSheet(OrderDetailsActivity activity) {
        // Null until the order screen adds its promo-code sheet under this tag.
        return activity.getSupportFragmentManager().findFragmentByTag("tag_sheet_transaction_fragment");
    }

    private void applyInSheet(OrderDetailsActivity activity, String code) throws Exception {
        // The sheet is added asynchronously; its input and button exist only once it is attached
        // and has a view.
        idleUntil(() -> promoSheet(activity) != null && promoSheet(activity).getView() != null);
        View sheet = promoSheet(activity).getView();
        type(sheet, R.id.promo_code_input, code);
        sheet.findViewById(R.id.apply_button).performClick();
    }

    /** Removes the applied code (as its chip's tap does) and applies this one in the code sheet. */
    private void replaceCode(OrderDetailsActivity activity, View root, String code) throws Exception {
        root.findViewById(R.id.ll_applied_coupon).performClick();
        // Removing the chip brings back the Apply code label, which reopens the sheet; the tap
        // waits until the label shows.
        idleUntil(() -> root.findViewById(R.id.txt_apply_code_label).getVisibility() == View.VISIBLE);
        root.findViewById(R.id.txt_apply_code_label).performClick();
        applyInSheet(activity, code);
    }

    @Test
    public void paidCourseGoesThroughPromoAndBillingToAnUnpaidOrder() throws Exception {
        CourseLandingPageActivity page = CourseLandingPageTest.openFromStore("Data Science Bootcamp");
        page.findViewById(R.id.buy_button).performClick();
        OrderDetailsActivity activity = Robolectric.buildActivity(OrderDetailsActivity.class, CourseLandingPageTest.next(page, OrderDetailsActivity.class)).setup().get();
        View root = activity.findViewById(android.R.id.content);

        // The best code comes by itself: 20% off 999; another replaces it: 100 off.
        idleUntil(() -> text(root, R.id.txt_applied_coupon).equals("SAVE20") && text(root, R.id.txt_net_pay).contains("799.2"));
        replaceCode(activity, root, "FLAT100");
        idleUntil(() -> text(root, R.id.txt_applied_coupon).equals("FLAT100"));
        // The message argument prints the actual total if the check fails; 899 is 999 less
        // FLAT100's 100.
        assertTrue(text(root, R.id.txt_net_pay), text(root, R.id.txt_net_pay).contains("899"));
        // A refused code shows the error and leaves no code: the full price.
        replaceCode(activity, root, "NOPE");
        // NOPE is refused inside the sheet, which stays open showing the invalid-code text.
        idleUntil(() -> promoSheet(activity).getView().findViewById(R.id.invalid_promo_code_text).getVisibility() == View.VISIBLE);
        assertTrue(text(root, R.id.txt_net_pay), text(root, R.id.txt_net_pay).contains("999"));

        // The billing form refuses a blank phone.
        root.findViewById(R.id.btn_proceed).performClick();
        // The billing form is a fragment in frame_billing_details; its fields exist only once it
        // is attached, and the extra idle lets it finish before typing.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_billing_details) != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        type(root, R.id.edt_name, "Lee Learner");
        type(root, R.id.edt_email, "learner@learn.example.test");
        // A phone of only spaces must count as blank and be refused.
        type(root, R.id.edt_phone_number, "   ");
        root.findViewById(R.id.btn_proceed).performClick();
        // The refusal is the latest dialog; dismissing it leaves the form ready for the corrected
        // number.
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(ApplicationLevel.getInstance().getString(R.string.valid_phone_number_alert), text(alert.getWindow().getDecorView(), android.R.id.message));
        alert.dismiss();

        type(root, R.id.edt_phone_number, "5550100");
        root.findViewById(R.id.btn_proceed).performClick();
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent gateway = shadowOf(activity).getNextStartedActivity();
        // The gateway started is Razorpay, org-1's paymentGateway setting.
        assertEquals(RazorPayActivity.class.getName(), gateway.getComponent().getClassName());

        // Stored at the full price with no code, unpaid.
        JsonObject order = backend.data().getAsJsonArray("transactions").get(0).getAsJsonObject();
        assertEquals("999.0", order.get("TXNAMOUNT").getAsString());
        // The refused code left none applied, so none is stored with the order.
        assertFalse(order.has("promocode"));
        assertEquals("TXN_INITIATED", order.get("STATUS").getAsString());
    }

    @Test
    public void guestsOrderScreenOffersTheLoginAfterWhichAnOwnerIsToldTheCourseIsTheirs() throws Exception {
        // Seeds an enrolment so u-100 already owns commerce-course-1; the order screen reports it
        // only after the login below.
        backend.list("enrollments").add(com.google.gson.JsonParser.parseString("{userId:'u-100',itemId:'commerce-course-1'}"));
        // Logging out and blanking the token leaves the app as a guest, while u-100 stays on the
        // server for the login below.
        com.galridex.reader.utility.SessionUtility.getInstance(ApplicationLevel.getInstance()).logout();
        ApplicationLevel.getInstance().setAuthToken(""); // a guest: no session
        CourseLandingPageActivity page = CourseLandingPageTest.openFromStore("Data Science Bootcamp");
        page.findViewById(R.id.buy_button).performClick();
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, CourseLandingPageTest.next(page, OrderDetailsActivity.class)).setup().get();
        idleUntil(() -> order.findViewById(R.id.txt_login).isShown());
        assertTrue("the order screen offers the login", order.findViewById(R.id.txt_login).isShown());
        android.text.Spanned prompt = (android.text.Spanned) ((android.widget.TextView) order.findViewById(R.id.txt_login)).getText();
        // The prompt's first clickable span is the login link; calling its onClick acts as a tap
        // on that word.
        prompt.getSpans(0, prompt.length(), android.text.style.ClickableSpan.class)[0].onClick(order.findViewById(R.id.txt_login)); // "Log in"
        AppCompatActivity login = Robolectric.buildActivity(com.galridex.reader.onboarding.activities.LoginActivity.class,
                CourseLandingPageTest.next(order, com.galridex.reader.onboarding.activities.LoginActivity.class)).setup().get();
        login.findViewById(R.id.btn_email).performClick();
        AppCompatActivity email = Robolectric.buildActivity(com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity.class,
                CourseLandingPageTest.next(login, com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity.class)).setup().get();
        type(email, R.id.email_field, "learner@learn.example.test");
        type(email, R.id.password_field, "secret123");
        email.findViewById(R.id.next_button).performClick();
        AppCompatActivity home = Robolectric.buildActivity(com.galridex.reader.home.activities.HomeActivity.class,
                CourseLandingPageTest.next(email, com.galridex.reader.home.activities.HomeActivity.class)).setup().get();
        // After login the app goes Home, and Home reopens the order screen for the same course,
        // now knowing the learner owns it.
        OrderDetailsActivity again = Robolectric.buildActivity(OrderDetailsActivity.class, CourseLandingPageTest.next(home, OrderDetailsActivity.class)).setup().get();
        idleUntil(() -> promoSheet(again) != null && promoSheet(again).getView() != null);
        // The sheet shows the already-enrolled message and no code field.
        assertEquals(again.getString(R.string.already_enrolled_alert), text(promoSheet(again).getView(), R.id.message_text));
    }

    @Test
    public void guestsOrderScreenOpensInEachOfferedLanguageWithItsLinkOnTheLoginWord() throws Exception {
        com.galridex.reader.utility.SessionUtility.getInstance(ApplicationLevel.getInstance()).logout();
        ApplicationLevel.getInstance().setAuthToken(""); // a guest: no session
        CourseLandingPageActivity page = CourseLandingPageTest.openFromStore("Data Science Bootcamp");
        // Pairs of locale code and the exact word the login link must cover in that language, so
        // the loop steps by two.
        String[] words = {"en", "Login", "ko", "로그인", "fr", "Connectez-vous", "de", "Melde dich an", "hi", "लॉग इन करें",
                "kn", "ಲಾಗ್ ಇನ್", "pl", "Zaloguj się", "pt", "Entre", "es", "Inicia sesión", "ta", "உள்நுழையவும்"};
        for (int i = 0; i < words.length; i += 2) {
            com.galridex.reader.utility.LocaleHelper.setLocale(ApplicationLevel.getInstance(), words[i]); // as the settings' language picker does
            page.findViewById(R.id.buy_button).performClick();
            // A new order screen for each language, so its prompt is built with the locale just
            // set.
            OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, CourseLandingPageTest.next(page, OrderDetailsActivity.class)).setup().get();
            idleUntil(() -> order.findViewById(R.id.txt_login).isShown());
            android.text.Spanned prompt = (android.text.Spanned) ((android.widget.TextView) order.findViewById(R.id.txt_login)).getText();
            Object link = prompt.getSpans(0, prompt.length(), android.text.style.ClickableSpan.class)[0];
            // The link must span exactly the translated login word, not the whole sentence; the
            // locale code is the assertion's message.
            assertEquals(words[i], words[i + 1], prompt.subSequence(prompt.getSpanStart(link), prompt.getSpanEnd(link)).toString());
        }
    }

    @Test
    public void paymentSheetHandsTheChosenWayToPayToItsListener() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Boolean> chosen = new ArrayList<>();
        // Amounts 800 and 1000 with Razorpay, "$" and "Coins"; chosen::add records each call the
        // listener gets.
        PaymentSheetFragment sheet = PaymentSheetFragment.Companion.create(800.0, 1000.0, "razorpay", "$", "Coins", chosen::add);
        sheet.show(host.getSupportFragmentManager(), "payment_option_fragment");
        idleUntil(() -> sheet.getView() != null);
        // Google Play is chosen and then replaced by direct payment before Proceed, so the list
        // must hold a single value, false, for the last choice.
        sheet.requireView().findViewById(R.id.google_play_radio).performClick();
        sheet.requireView().findViewById(R.id.direct_payment_radio).performClick();
        sheet.requireView().findViewById(R.id.proceed_button).performClick();
        idleUntil(() -> !chosen.isEmpty());
        assertEquals(List.of(false), chosen);
    }

    @Test
    public void accountTabShowsTheEmailOpensTheOrdersMadeAndRedeemsACodeRefusingAWrongOneWhoseCourseTheLibraryOpens() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("transaction", "{\"ORDERID\":\"ORD-7\",\"items\":[{\"_id\":\"commerce-course-1\"}],\"currencyCode\":\"USD\"}");
        // One order posted for the learner, so the history opened from the Account tab must list
        // exactly one.
        assertEquals(200, ApiClient.postForm("/pretransactions", form).getStatusCode());
        com.galridex.reader.utility.SessionUtility.getInstance(ApplicationLevel.getInstance()).putString("email", "org-1-learner@learn.example.test"); // as the e-mail login stores it
        com.galridex.reader.home.activities.HomeActivity home = Robolectric.buildActivity(com.galridex.reader.home.activities.HomeActivity.class).setup().get();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) home.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.account);
        idleUntil(() -> home.findViewById(R.id.purchase_history_button) != null);
        // The Account tab shows the e-mail without the org-1- prefix it was stored with.
        assertEquals("learner@learn.example.test", text(home, R.id.account_email));

        home.findViewById(R.id.purchase_history_button).performClick();
        PurchaseHistoryActivity history = Robolectric.buildActivity(PurchaseHistoryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());

        home.findViewById(R.id.redeem_code_button).performClick();
        RedeemCouponActivity activity = Robolectric.buildActivity(RedeemCouponActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // A wrong code is refused first, and the right one still succeeds after it; its course
        // then opens from the library with its contents.
        assertEquals("Invalid code", redeem(activity, "NO-SUCH-CODE"));
        assertEquals(activity.getString(R.string.access_code_success_msg), redeem(activity, "ACCESS-SPEAK"));
        CourseTocActivity2 toc = CourseTocActivity2Test.fromLibrary("learner@learn.example.test", "secret123", "Public Speaking Masterclass");
        assertTrue(app.store.StoreHomeTest.texts(toc.getWindow().getDecorView()).contains("Finding your voice")); // its contents
    }

    /** Store -> title's page -> Buy now -> (coins for the left amount, when given) -> billing -> Proceed: paid. */
    private static void buy(String title, String left) throws Exception {
        CourseLandingPageActivity page = CourseLandingPageTest.openFromStore(title);
        page.findViewById(R.id.buy_button).performClick();
        OrderDetailsActivity order = Robolectric.buildActivity(OrderDetailsActivity.class, CourseLandingPageTest.next(page, OrderDetailsActivity.class)).setup().get();
        View root = order.findViewById(android.R.id.content);
        if (left != null) { // pay what is left after the best code with coins
            // Waits until the wallet row offers the amount left, then switches coins on to pay it.
            idleUntil(() -> text(root, R.id.txt_pending_wallet).contains(left));
            root.findViewById(R.id.switch_wallet).performClick();
        }
        // Coins, or a free course, bring the net pay to zero, so Proceed leads to the post-payment
        // screen with no gateway.
        assertEquals("$0", text(root, R.id.txt_net_pay));
        CourseLandingPageTest.proceedWithBillingDetails(order);
        CourseLandingPageTest.next(order, CheckoutV2PostPaymentActivity.class);
    }

    @Test
    public void storeCoursesBoughtWithCoinsOrFreeAreListedInTheLibraryAndOpenAnItem() throws Exception {
        backend.list("walletTransactions").add(com.google.gson.JsonParser.parseString("{userId:'u-100',credits:850}")); // 1000 coins
        // 399.2 is the seed's 499 less 20%, the amount the coins must cover.
        buy("Physics Fundamentals", "399.2"); // from the store's seed: 499
        buy("Chemistry Basics", null); // free
        // For each course: its title, a section its contents show, and an item whose tap opens the
        // video player.
        for (String[] course : new String[][]{{"Physics Fundamentals", "Motion and forces", "Newton's laws of motion"}, {"Chemistry Basics", "Atoms and molecules", "Inside the atom"}}) {
            CourseTocActivity2 toc = CourseTocActivity2Test.fromLibrary("learner@learn.example.test", "secret123", course[0]);
            assertTrue(app.store.StoreHomeTest.texts(toc.getWindow().getDecorView()).contains(course[1])); // its contents
            CourseTocActivity2Test.row(toc, course[2]).performClick();
            CourseLandingPageTest.next(toc, ExoPlayerActivity.class);
        }
        // the bought course's video downloads under its own ids, and the stand-in records it
        CourseTocActivity2Test.downloadVideo(CourseTocActivity2Test.fromLibrary("learner@learn.example.test", "secret123", "Physics Fundamentals"), "Newton's laws of motion");
        // The download record carries the item's own id from the store seed.
        assertTrue(backend.list("offlineDownloads").toString().contains("\"courseItemId\":\"store_c1_v1\""));
    }

    @Test
    public void bundleBoughtWithCoinsIsALibraryPackageRowOpeningItsCoursesWhichTheLibraryOpens() throws Exception {
        backend.list("walletTransactions").add(com.google.gson.JsonParser.parseString("{userId:'u-100',credits:850}")); // 1000 coins
        // 559.2 is what remains of the bundle after the best code, paid with coins.
        buy("Science Bundle", "559.2");
        com.galridex.reader.home.activities.HomeActivity home = Robolectric.buildActivity(com.galridex.reader.home.activities.HomeActivity.class).setup().get();
        View row = CourseTocActivity2Test.libraryRow(home, "Science Bundle");
        // The package row shows how many courses it holds.
        assertEquals("2", text(row, R.id.txt_generic)); // its courses counted
        CourseTocActivity2Test.libraryRow(home, "Physics Fundamentals").findViewById(R.id.archive_course_icon).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        com.galridex.reader.fragments.MyCoursesFragmentTest.clickMenuItem("Add to archive"); // the package's course archived
        // Archiving hides the course on the server, recorded as one libraryHidden entry.
        idleUntil(() -> backend.list("libraryHidden").size() == 1);
        while (shadowOf(home).getNextStartedActivity() != null) ;  // what home opened on its own
        row.performClick();
        Intent list = CourseLandingPageTest.next(home, MyPackageCoursesActivity.class);
        // The bundle row opens its course list with the package's id and title as extras.
        assertEquals("store_p1 Science Bundle", list.getStringExtra("PACKAGE_ID") + " " + list.getStringExtra("PACKAGE_TITLE"));
        MyPackageCoursesActivity courses = Robolectric.buildActivity(MyPackageCoursesActivity.class, list).setup().get();
        idleUntil(() -> app.store.StoreHomeTest.texts(courses.getWindow().getDecorView()).containsAll(List.of("Physics Fundamentals", "Chemistry Basics")));
        CourseLandingPageTest.storeCard(courses.getWindow().getDecorView(), "Physics Fundamentals").findViewById(R.id.layout_card).performClick();
        // A course owned through the package opens its table of contents from the list, not a
        // store page.
        CourseTocActivity2 owned = Robolectric.buildActivity(CourseTocActivity2.class, CourseLandingPageTest.next(courses, CourseTocActivity2.class)).setup().get();
        idleUntil(() -> app.store.StoreHomeTest.texts(owned.getWindow().getDecorView()).contains("Motion and forces")); // its contents, not its store page
        CourseTocActivity2Test.downloadVideo(owned, "Newton's laws of motion"); // with its download icons, as the library's archive has it
        CourseTocActivity2 toc = CourseTocActivity2Test.fromLibrary("learner@learn.example.test", "secret123", "Chemistry Basics");
        assertTrue(app.store.StoreHomeTest.texts(toc.getWindow().getDecorView()).contains("Atoms and molecules")); // its contents
    }
}
