package com.galridex.reader.models

/** One participant of a live-class or poll leaderboard, as the live-class server sends it. */
data class UserSession(
    val name: String = "",
    val imageUrl: String? = null,
    val totalCorrectAnswers: Int = 0,
    val totalAttempts: Int = 0,
    val averageTimeTaken: Double = 0.0,
    val timeTaken: Double? = null
)
