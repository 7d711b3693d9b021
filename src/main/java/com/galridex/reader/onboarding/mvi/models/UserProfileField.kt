package com.galridex.reader.onboarding.mvi.models

import com.google.gson.annotations.SerializedName

/**
 * A profile field of the organisation (an entry of its "userProfileFields"): its key, input type
 * and label, the choices of a list or radio field, where it is asked (sign-up, profile, checkout),
 * whether it must be filled and may be changed, and the value filled in.
 */
class UserProfileField {
    var key: String? = null
    var type: String? = null

    @SerializedName("displayName")
    var label: String? = null

    var value: String? = null

    @SerializedName("listValues")
    var options: List<String>? = null

    @SerializedName("isRequired")
    var required: Boolean? = null

    @SerializedName("isEditable")
    var editable: Boolean? = null

    @SerializedName("isPartOfSignup")
    var showInSignUp: Boolean? = null

    @SerializedName("isPartOfProfile")
    var showInProfile: Boolean? = null

    @SerializedName("isPartOfCheckout")
    var enabled: Boolean? = null
}
