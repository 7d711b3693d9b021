package checkout

/**
 * Told which way the learner chose to pay in the payment-option sheet: true for Google Play billing,
 * false for the organisation's own payment gateway.
 */
interface PaymentPreparedListener {
    fun onPaymentPrepared(option: Boolean)
}
