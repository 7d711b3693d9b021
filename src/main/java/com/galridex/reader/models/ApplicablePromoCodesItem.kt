/*
 * Holds one promo code and passes it between Android components as a Parcelable, writing and
 * reading only the code string.
 */
package com.galridex.reader.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A promo code that applies to the order.
 */
class ApplicablePromoCodesItem() : Parcelable {
    var code: String? = null

    private constructor(parcel: Parcel) : this() {
        code = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField makes CREATOR a static field, which is where Android looks for it when it
         * rebuilds the item from a parcel.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<ApplicablePromoCodesItem> {
            override fun createFromParcel(parcel: Parcel) = ApplicablePromoCodesItem(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ApplicablePromoCodesItem>(size)
        }
    }
}
