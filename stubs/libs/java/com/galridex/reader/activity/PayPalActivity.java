// Stands in for the PayPal payment screen, whose SDK no registry serves: it answers "not paid"
// (RESULT_CANCELED) and the order stays unpaid. See PaymentGatewayStandInActivity.
package com.galridex.reader.activity;

public class PayPalActivity extends PaymentGatewayStandInActivity {
}
