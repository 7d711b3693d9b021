package com.galridex.reader.models

/**
 * One option of a finished poll and the share of attempts, in percent, that chose it.
 */
data class AnswerAttemptStat(val option: String, val attemptPercentage: Int)
