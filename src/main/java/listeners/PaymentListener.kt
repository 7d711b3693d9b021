package listeners

/**
 * Hears which way the user chose to pay.
 */
interface PaymentListener {

    /** true for Google Play billing, false for the organisation's payment gateway. */
    fun onPaymentOptionSelected(isGooglePlay: Boolean)
}
