/*
 * Holds one leaderboard entry: user name, optional icon string, rank and test duration as text.
 */
package com.galridex.reader.fragments

data class LeaderBoardTileData(
    val userName: String,
    val userIcon: String?,
    val rank: Int,
    val durationOfTest: String
)
