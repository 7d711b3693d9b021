/*
 * Holds the result of redeeming a promo code and passes it between Android components as a
 * Parcelable: writeToParcel and the private Parcel constructor handle the five fields in the same
 * order, and that order must stay matched.
 */
package com.galridex.reader.models

import android.os.Parcel
import android.os.Parcelable

/**
 * A redeemed promo code (POST promocodes/{code}/redeem): whether it is valid, its id and code, the
 * discount it gives and the total after it.
 */
class AppliedPromoCode() : Parcelable {
    var valid: Boolean? = null
    var id: String? = null
    var code: String? = null
    var discount: Double? = null
    var total: Double? = null

    private constructor(parcel: Parcel) : this() {
        // readValue and writeValue carry a type tag with each value, so a null valid, discount or
        // total comes back as null rather than false or zero.
        valid = parcel.readValue(Boolean::class.java.classLoader) as Boolean?
        id = parcel.readString()
        code = parcel.readString()
        discount = parcel.readValue(Double::class.java.classLoader) as Double?
        total = parcel.readValue(Double::class.java.classLoader) as Double?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(valid)
        parcel.writeString(id)
        parcel.writeString(code)
        parcel.writeValue(discount)
        parcel.writeValue(total)
    }

    override fun describeContents(): Int = 0

    companion object {
        /**
         * JvmField exposes CREATOR as the static field that Android's Parcelable lookup needs.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<AppliedPromoCode> {
            override fun createFromParcel(parcel: Parcel) = AppliedPromoCode(parcel)
            override fun newArray(size: Int) = arrayOfNulls<AppliedPromoCode>(size)
        }
    }
}
