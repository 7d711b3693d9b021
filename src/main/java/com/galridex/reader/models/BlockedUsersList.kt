package com.galridex.reader.models

/** One account the user has blocked. */
data class BlockedUser(val userId: String, val name: String)

/** The accounts the user has blocked, as users/{userId}/blockedUsers lists them. */
class BlockedUsersList : ArrayList<BlockedUser>() {
    fun containsUser(userId: String?): Boolean = any { it.userId == userId }
}
