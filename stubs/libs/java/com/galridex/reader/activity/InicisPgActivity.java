// Stands in for the KG Inicis payment screen, whose SDK no registry serves: it answers "not paid"
// (RESULT_CANCELED) and the order stays unpaid. See PaymentGatewayStandInActivity.
package com.galridex.reader.activity;

public class InicisPgActivity extends PaymentGatewayStandInActivity {
}
