package com.galridex.reader.onboarding.mvi.models

/**
 * The organisation's configuration as far as sign-up and checkout read it: the profile fields
 * that learners fill in.
 */
class OrgModel {
    var userProfileFields: ArrayList<UserProfileField>? = null
}
