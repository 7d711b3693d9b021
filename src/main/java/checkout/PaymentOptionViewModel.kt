package checkout

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * State of the payment-option sheet: which option is picked (Google Play first), and the one-shot
 * proceed and close requests that the sheet's buttons raise.
 */
class PaymentOptionViewModel : ViewModel() {

    private val googleBillingSelected = MutableLiveData(true)
    private val proceedEvent = MutableLiveData(false)
    private val closeEvent = MutableLiveData(false)

    fun googleBillingSelected(): LiveData<Boolean> = googleBillingSelected
    fun proceedEvent(): LiveData<Boolean> = proceedEvent
    fun closeEvent(): LiveData<Boolean> = closeEvent

    fun selectGooglePlay() {
        googleBillingSelected.value = true
    }

    fun selectDirectPayment() {
        googleBillingSelected.value = false
    }

    fun proceed() {
        proceedEvent.value = true
    }

    fun close() {
        closeEvent.value = true
    }
}
