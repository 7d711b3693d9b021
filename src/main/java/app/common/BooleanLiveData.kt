package app.common

import androidx.lifecycle.MutableLiveData

/**
 * A flag as LiveData, false until it is set.
 */
class BooleanLiveData : MutableLiveData<Boolean>(false)
