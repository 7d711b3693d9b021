package com.galridex.reader.utility

import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.retrofit.ApiError
import org.json.JSONException
import org.json.JSONObject

object AnalyticsTracker {

    internal class MembershipSaveCallback(
        private val json: JSONObject,
        private val value: String,
    ): ApiClient.MembershipCallback {

        @Throws(JSONException::class)
        override fun onMembershipFetched(membershipModel: MembershipModel) {
            with(AccountKeys) {
                // put modifies the JSONObject passed in, not a copy.
                json.put(membershipTypeKey(), value)
                json.put(membershipIdKey(), membershipModel.id)
            }
            // Saved only after both membership keys are added; a failed fetch means this event is
            // never saved.
            AnalyticsTracker.save(Events.account(), json)
        }

        override fun onFailure(error: ApiError?) {
            // Failures are ignored.
        }
    }
}
