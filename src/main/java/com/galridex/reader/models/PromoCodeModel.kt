package com.galridex.reader.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The promo codes of a product (an entry of GET new/checkout/coupon/best/get): whether any
 * applies, the best one, and all that apply.
 */
class PromoCodeModel() : Parcelable {
    var minOnePromoPresent: Boolean? = null
    var bestPromoCode: String? = null
    var applicablePromoCodes: ArrayList<ApplicablePromoCodesItem>? = null

    /** The applicable promo codes as the server listed them (promocodes/applicable/get). */
    constructor(promoCodes: ArrayList<Any>?) : this() {
        applicablePromoCodes = promoCodes?.let {
            Gson().fromJson(Gson().toJson(it), object : TypeToken<ArrayList<ApplicablePromoCodesItem>>() {}.type)
        }
    }

    private constructor(parcel: Parcel) : this() {
        minOnePromoPresent = parcel.readValue(Boolean::class.java.classLoader) as Boolean?
        bestPromoCode = parcel.readString()
        applicablePromoCodes = parcel.createTypedArrayList(ApplicablePromoCodesItem.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(minOnePromoPresent)
        parcel.writeString(bestPromoCode)
        parcel.writeTypedList(applicablePromoCodes)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PromoCodeModel> {
            override fun createFromParcel(parcel: Parcel) = PromoCodeModel(parcel)
            override fun newArray(size: Int) = arrayOfNulls<PromoCodeModel>(size)
        }
    }
}
