/*
 * Shows the detail of one purchase, passed in the "Items" extra as a serialized
 * PurchaseHistoryEntity. The screen lists the purchased items with PurchasedItemsAdapter, shows
 * the order and transaction ids, the local date, the amount and any promo, and offers a button
 * that starts an email to support about the order.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galridex.reader.home.activities.BaseActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.PurchaseHistoryEntity;
import com.galridex.reader.entities.PurchaseItemEntity;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.SupportContacts;
import com.galridex.reader.utility.AppUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import com.galridex.reader.R;

import app.adapters.PurchasedItemsAdapter;

public class PurchaseTransactionActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        if (appLevel.isSecureScreenEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_purchase_transaction);

        Toolbar toolbar = findViewById(R.id.toolbar);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        Button contact = findViewById(R.id.contact_us_button);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(appLevel.getLocalizedString(R.string.order_summary, "order_summary"));
        }

        toolbar.setNavigationOnClickListener(this::onBackClicked);

        Intent intent = getIntent();
        // The "Items" extra must be present; without it the entity is null and the next line
        // throws.
        PurchaseHistoryEntity purchaseHistoryEntity = (PurchaseHistoryEntity) intent.getSerializableExtra("Items");
        ArrayList<PurchaseItemEntity> purchaseItemEntities = purchaseHistoryEntity.getPurchasedItemsList();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        PurchasedItemsAdapter adapter = new PurchasedItemsAdapter(this, purchaseItemEntities);
        recyclerView.setAdapter(adapter);

        TextView orderId = findViewById(R.id.order_id_view);
        TextView transactionId = findViewById(R.id.transaction_id_view);
        TextView date = findViewById(R.id.date_view);
        TextView amount = findViewById(R.id.amount_view);
        TextView promoCode = findViewById(R.id.promo_code_view);
        TextView promoDiscount = findViewById(R.id.promo_discount_view);

        orderId.setText(purchaseHistoryEntity.getOrderId());
        transactionId.setText(purchaseHistoryEntity.getTransactionId());

        // The stored date is parsed as UTC and shown in the device's time zone as day-month-year
        // with a 12-hour clock. If parsing fails, the date view keeps the text from its layout.
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date parsedDate = originalFormat.parse(purchaseHistoryEntity.getDate());
            DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
            targetFormat.setTimeZone(TimeZone.getDefault());
            date.setText(targetFormat.format(parsedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        amount.setText(purchaseHistoryEntity.getAmount());

        // The promo rows are hidden when no discount was sent or it is 0.0. Otherwise the code is
        // shown (NA when the transaction had none) along with the discount's Double text.
        if (purchaseHistoryEntity.getPromoDiscount() == null || purchaseHistoryEntity.getPromoDiscount() == 0.0) {
            findViewById(R.id.linear_layout5).setVisibility(View.GONE);
            findViewById(R.id.linear_layout6).setVisibility(View.GONE);
        } else {
            promoCode.setText(purchaseHistoryEntity.getPromoCode());
            promoDiscount.setText(purchaseHistoryEntity.getPromoDiscount().toString());
        }

        String message = appLevel.getLocalizedFormattedString(R.string.enquiry_for_order_id, "enquiry_for_order_id", purchaseHistoryEntity.getOrderId());
        SessionUtility sessionUtility = SessionUtility.getInstance(this);
        String bccEmail = sessionUtility.getString("supportEmailBCC");
        // A non-empty supportEmailBCC session value replaces the default support address as the
        // recipient.
        String email = bccEmail.length() > 0 ? bccEmail : SupportContacts.supportEmail;
        contact.setOnClickListener(view -> contactSupport(email, message, view));

    }

    private void contactSupport(String to, String message, View view) {
        // Hands AppUtils.sendEmail the recipient, the localized enquiry message that contains the
        // order id, an empty string and a prompt text; the clicked view is not used.
        AppUtils.sendEmail(this, to, message, "", "Complete action using");
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }
}
