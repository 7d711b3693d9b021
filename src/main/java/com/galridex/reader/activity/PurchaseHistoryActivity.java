/*
 * Shows the signed-in user's transactions as a paged list. A background task fetches twelve rows
 * at a time from the transactions endpoint and appends the parsed entries to a list that is shared
 * with the adapter. The adapter calls back into loadTransactions and getSkipCount to ask for more
 * pages, and into openTrackingPage to open a shipment's tracking page. loadTransactions sets the
 * loadingMore flag, which onPreExecute reads to either advance the offset or restart it at zero.
 * doInBackground returns a short status string that onPostExecute switches on to refresh the list,
 * show a toast, or end the session.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galridex.reader.home.activities.BaseActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.PurchaseHistoryEntity;
import com.galridex.reader.entities.PurchaseItemEntity;
import com.galridex.reader.entities.TrackItem;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.AppConfig;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.ApiConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.galridex.reader.R;

import androidx.browser.customtabs.CustomTabsIntent;

import app.adapters.PurchaseHistoryAdapter;
import app.api.ApiClient;
import app.api.HttpResponse;

public class PurchaseHistoryActivity extends BaseActivity implements
        PurchaseHistoryAdapter.PurchaseHistoryAdapterListener {

    /**
     * Backing list for the list view; the same instance goes to the adapter's constructor in
     * onCreate, doInBackground appends to it, and onPostExecute notifies the adapter afterwards.
     */
    private final ArrayList<PurchaseHistoryEntity> transactions = new ArrayList<PurchaseHistoryEntity>();
    private PurchaseHistoryAdapter adapter;
    private TransactionsLoadTask loadTask;
    /**
     * Row offset sent as "skip": it grows by 12 for each load-more and resets to 0 on a fresh
     * load, so after two load-mores the request sends skip=24.
     */
    private int skipCount = 0;
    /**
     * Set by loadTransactions before the task starts and cleared in onPostExecute; onPreExecute
     * reads it to pick the offset and which loader to show.
     */
    private boolean loadingMore = false;
    private ShimmerFrameLayout shimmerLayout;
    private ProgressBar footerProgressBar;
    private AppCompatTextView emptyMessageView;
    private LinearLayoutCompat emptyLayout;
    /**
     * Passed to getCurrencySymbol as the fallback when a transaction has no currencyCode; onCreate
     * fills it from the session, or from the currency_symbol resource when the session value is
     * empty.
     */
    private String currencySymbol;
    private ApplicationLevel appLevel;

    @Override
    public void openTrackingPage(String id) {
        CustomTabsIntent urlLauncher = AppUtils.getCustomTabsIntent(this);
        if (urlLauncher != null) {
            urlLauncher.launchUrl(this, Uri.parse("https://www.pickrr.com/tracking/#/?tracking_id=" + id));

        } else {
            Intent intent = new Intent(PurchaseHistoryActivity.this, WebviewActivity.class);
            intent.putExtra("TITLE", "");
            intent.putExtra("URL", "https://www.pickrr.com/tracking/#/?tracking_id=" + id);
            this.startActivity(intent);
        }
    }

    @Override
    public int getSkipCount() {
        return skipCount;
    }

    @Override
    public void loadTransactions(boolean extended) {
        loadingMore = extended;
        // The previous task is cancelled before it is replaced, and a cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so only the newest load updates the views.
        if (loadTask != null) loadTask.cancel(true);
        loadTask = new TransactionsLoadTask();
        loadTask.execute();
    }

    /**
     * Loads one page; onPreExecute runs on the UI thread before doInBackground, so the offset it
     * sets is the one the request sends.
     */
    public class TransactionsLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyMessageView.setVisibility(View.GONE);
            // Loading more advances the page offset; a fresh load starts from the first page.
            if (loadingMore) {
                skipCount = skipCount + 12;
                shimmerLayout.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            } else {
                skipCount = 0;
                shimmerLayout.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            if (AppUtils.isNetworkAvailable(PurchaseHistoryActivity.this)) {
                // Default response kept when the request throws, so the status check below still
                // has an object to read and treats the failure like any non-200 result.
                HttpResponse httpResponse = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

                Map<String, String> data = new HashMap<>();
                // Page size 12 must match the step that onPreExecute adds to skipCount; if the two
                // differ, pages would overlap or leave gaps.
                data.put("limit", "12");
                data.put("skip", skipCount + "");

                try {
                    httpResponse = ApiClient.requestWithSessionCheck("/users/transactions/get", data, true);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                }

                // Any status other than 200 returns "false", which onPostExecute shows as the
                // generic error toast.
                if (httpResponse.getStatusCode() == 200) {

                    String response = httpResponse.getBody();
                    // The session-expiry body is passed on trimmed as the result, so
                    // onPostExecute can match it and end the session.
                    if (response.trim().equals("Auth token do not match")) {
                        return response.trim();
                    }

                    try {

                        JSONArray items;

                        // A body that is not an object with a "data" array throws JSONException
                        // and returns "false"; entries parsed before a failing entry stay in
                        // transactions.
                        JSONObject resObj = new JSONObject(response);
                        items = resObj.getJSONArray("data");

                        if (items.length() > 0) {

                            for (int i = 0; i < items.length(); i++) {

                                JSONObject itemObj = items.getJSONObject(i);
                                PurchaseHistoryEntity entity = new PurchaseHistoryEntity();
                                // A missing transaction id shows as NA, and a missing order id or
                                // payment mode becomes an empty string.
                                entity.setTransactionId(itemObj.optString("TXNID", "NA"));
                                entity.setOrderId(itemObj.optString("ORDERID", ""));
                                entity.setPaymentMode(itemObj.optString("PAYMENTMODE", ""));

                                // The amount text is the symbol for the entry's currencyCode (or
                                // for the stored fallback), then a space, then TXNAMOUNT. For
                                // example, TXNAMOUNT 499 ends the text with " 499". TXNAMOUNT is
                                // required, so an entry without it fails the whole parse.
                                entity.setAmount(AppUtils.getCurrencySymbol(itemObj.optString("currencyCode", currencySymbol)) + " " + itemObj.getString("TXNAMOUNT"));


                                // createdDate must be an object with a "$date" string. The
                                // converted value is what PurchaseTransactionActivity later parses
                                // with its yyyy-MM-dd'T'HH:mm:ss.SSS'Z' pattern.
                                JSONObject dateObj = itemObj.getJSONObject("createdDate");
                                String date = dateObj.getString("$date");
                                entity.setDate(AppUtils.toIsoDateString(date));

                                // promoDiscount is left unset when absent; the detail screen hides
                                // its promo rows for both an unset value and 0.0.
                                if (itemObj.has("promoDiscount")) {
                                    entity.setPromoDiscount(itemObj.getDouble("promoDiscount"));
                                }
                                if (itemObj.has("promocode")) {
                                    entity.setPromoCode(itemObj.getString("promocode"));
                                } else {
                                    entity.setPromoCode("NA");
                                }

                                entity.setPickrrTrackingId(itemObj.optString("pickrrTrackingId", ""));

                                // Each shipment entry adds a TrackItem. If the entry lacks either
                                // the name key or the tracking id key, the item is still added,
                                // with both fields unset.
                                if (itemObj.has("newtransactionPickrrResponseDataArray")) {

                                    ArrayList<TrackItem> trackItemArrayList = new ArrayList<>();
                                    JSONArray newPickrrResponseDataArray = itemObj.getJSONArray("newtransactionPickrrResponseDataArray");
                                    for (int j = 0; j < newPickrrResponseDataArray.length(); j++) {

                                        JSONObject jsonObject = newPickrrResponseDataArray.getJSONObject(j);
                                        TrackItem trackItem = new TrackItem();

                                        if (jsonObject.has("item_name") &&
                                                jsonObject.has("pickrrTrackingId")) {

                                            trackItem.setItemName(jsonObject.getString("item_name"));
                                            trackItem.setPickrrTrackingId(jsonObject.getString("pickrrTrackingId"));
                                        }
                                        trackItemArrayList.add(trackItem);
                                    }
                                    entity.setTrackItemList(trackItemArrayList);
                                }


                                // "items" is required; an entry without it fails the parse. When
                                // the array is empty, the entity gets no items text, item list or
                                // thumbnail.
                                ArrayList<PurchaseItemEntity> purchaseItemEntities = new ArrayList<>();
                                JSONArray itemsArray = itemObj.getJSONArray("items");
                                if (itemsArray.length() > 0) {

                                    JSONObject jsonObject;
                                    StringBuilder itemsStr = new StringBuilder();
                                    String thumbnailUrl = "";

                                    for (int j = 0; j < itemsArray.length(); j++) {
                                        PurchaseItemEntity purchaseItemEntity = new PurchaseItemEntity();
                                        jsonObject = itemsArray.getJSONObject(j);

                                        if (j == 0) {
                                            // Only the first item's id builds the thumbnail, as
                                            // the resolved base URL plus courses/<id>/cover.
                                            thumbnailUrl = AppConfig.apiUrlResolver.resolve(ApiConfig.BASE_URL.name()) + "courses/" + jsonObject.getString("id") + "/cover";
                                        }

                                        // Each title is followed by ", ", and setLength below
                                        // strips the last separator, so titles A and B become "A,
                                        // B". That step runs only when at least one item exists,
                                        // so at least two characters are there to remove.
                                        itemsStr.append(jsonObject.getString("title")).append(", ");
                                        purchaseItemEntity.setType(jsonObject.getString("type"));
                                        purchaseItemEntity.setId(jsonObject.getString("id"));
                                        purchaseItemEntity.setTitle(jsonObject.optString("title", ""));
                                        purchaseItemEntity.setQuantity(jsonObject.optString("quantity"));
                                        purchaseItemEntity.setPrice(jsonObject.optString("price"));
                                        // discount is read strictly and fails the parse when
                                        // missing, while quantity, price and mrp fall back through
                                        // optString.
                                        purchaseItemEntity.setDiscount(jsonObject.getDouble("discount"));
                                        purchaseItemEntity.setMrp(jsonObject.optString("mrp"));
                                        purchaseItemEntity.setPubProductId(jsonObject.optString("pubProductId", ""));
                                        if (jsonObject.has("eid"))
                                            purchaseItemEntity.setEid(jsonObject.getString("eid"));
                                        purchaseItemEntities.add(purchaseItemEntity);
                                    }

                                    itemsStr.setLength(itemsStr.length() - 2);
                                    entity.setItems(itemsStr.toString());
                                    entity.setPurchasedItemsList(purchaseItemEntities);
                                    entity.setThumbnailUrl(thumbnailUrl);
                                }

                                transactions.add(entity);
                            }

                        }

                        // Also returned for an empty data array, so onPostExecute can decide
                        // whether to show the empty state.
                        return "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return "false";
                    }
                } else {
                    return "false";
                }
            } else {
                // Checked before any request, so an offline device gets the no-internet toast
                // rather than the generic error.
                return "no_internet";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Both loaders are hidden whatever the result, and the next call to loadTransactions
            // decides the mode again.
            footerProgressBar.setVisibility(View.GONE);
            shimmerLayout.setVisibility(View.GONE);
            loadingMore = false;
            // Although default is written before the last two cases, Java still matches those
            // exact strings first; only unlisted results such as "false" reach default.
            switch (result) {
                case "true":
                    adapter.notifyDataSetChanged();
                    // The empty state uses the adapter's total count, not the size of this page,
                    // so a load-more that returns nothing after earlier pages keeps the list
                    // visible.
                    if (adapter.getItemCount() == 0) {
                        emptyMessageView.setText(appLevel.getLocalizedString(R.string.no_data_purchase_history, "no_data_purchase_history"));
                        emptyMessageView.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyMessageView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    Toast.makeText(PurchaseHistoryActivity.this, appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
                    break;
                case "Auth token do not match":
                    cancel(true);
                    // A session-expiry body ends the session through restartSession and closes
                    // this screen.
                    AppUtils.restartSession(PurchaseHistoryActivity.this);
                    PurchaseHistoryActivity.this.finish();
                    break;
                case "no_internet":
                    Toast.makeText(PurchaseHistoryActivity.this, appLevel.getLocalizedString(R.string.nointernet, "nointernet"), Toast.LENGTH_LONG).show();
                    // This case returns instead of breaking, so loadMoreInProgress stays as it was
                    // after a no-internet result.
                    return;
            }

            // Clears the adapter's static loadMoreInProgress flag after success, generic error or
            // session expiry.
            if (PurchaseHistoryAdapter.loadMoreInProgress) {
                PurchaseHistoryAdapter.loadMoreInProgress = false;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        // When the app setting asks for it, FLAG_SECURE keeps this window out of screenshots and
        // screen recordings.
        if (appLevel.isSecureScreenEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_purchase_history);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        AppCompatImageView back = findViewById(R.id.back);

        shimmerLayout = findViewById(R.id.shimmer_layout_vertical);
        footerProgressBar = findViewById(R.id.footer_progress_bar);

        emptyLayout = findViewById(R.id.ll_empty);
        emptyMessageView = emptyLayout.findViewById(R.id.txt_error_message);
        AppCompatTextView title = findViewById(R.id.txt_title);

        title.setText(appLevel.getLocalizedString(R.string.purchasehistory, "purchasehistory"));
        currencySymbol = SessionUtility.getInstance(this).getCurrencySymbol();
        if (currencySymbol.isEmpty())
            currencySymbol = "" + getResources().getString(R.string.currency_symbol);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new PurchaseHistoryAdapter(this, transactions, this);
        recyclerView.setAdapter(adapter);

        // transactions starts empty in each new instance, so onCreate always triggers the first
        // page load with skip 0.
        if (transactions.size() == 0) {
            loadTransactions(false);
        }

        back.setOnClickListener(this::onBackClicked);

    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here means a pending load never reaches onPostExecute on the views of a
        // destroyed activity.
        if (loadTask != null) loadTask.cancel(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home/up item behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
