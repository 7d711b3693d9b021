package com.galridex.reader.utility

import android.content.Intent
import org.json.JSONObject

/**
 * Completes a sign-up's user JSON with where the sign-up came from: "signupParams" with the
 * screen's "source" (default "other") and "sourceId" extras, unless the JSON already has them.
 */
object SignupPayloadBuilder {

    fun build(user: JSONObject, intent: Intent): JSONObject {
        if (!user.has("signupParams")) {
            val signupParams = JSONObject()
            signupParams.put("source", intent.getStringExtra("source") ?: "other")
            signupParams.put("sourceId", intent.getStringExtra("sourceId"))
            user.put("signupParams", signupParams)
        }
        return user
    }
}
