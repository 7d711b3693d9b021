// Stands in for the payment-gateway SDK screens (PayU, Razorpay, Cashfree, KG Inicis, Paytm, Instamojo,
// PayPal, Traknpay, Paystack, Stripe, Xendit, ShurjoPay, eSewa, FedaPay, SSLCommerz, CCAvenue), which no
// registry serves and which need the gateways' own services. Every gateway answers "not paid": the screen
// closes at once with RESULT_CANCELED and the order stays unpaid.
package com.galridex.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shared base of the gateway stand-ins. The order id the caller sent (ORDER_ID) is handed back with
 * RESPONSE "failure", so a caller that waits for a result sees an unpaid order.
 */
public class PaymentGatewayStandInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("ORDER_ID", getIntent().getStringExtra("ORDER_ID"));
        result.putExtra("RESPONSE", "failure");
        setResult(Activity.RESULT_CANCELED, result);
        finish();
    }
}
