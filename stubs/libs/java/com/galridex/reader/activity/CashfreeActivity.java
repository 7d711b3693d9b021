// Stands in for the Cashfree payment screen, whose SDK no registry serves: it answers "not paid"
// (RESULT_CANCELED) and the order stays unpaid. See PaymentGatewayStandInActivity.
package com.galridex.reader.activity;

public class CashfreeActivity extends PaymentGatewayStandInActivity {
}
