package com.galridex.reader.models

/**
 * A live class's leaderboard as the class's message channel sends it (after a poll or for the
 * whole class).
 */
class LeaderBoardDetail
