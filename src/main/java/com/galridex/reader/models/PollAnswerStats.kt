package com.galridex.reader.models

/**
 * A poll's answers so far: the correct options, how many attempts chose each option (by option
 * label, e.g. "A" or "True"), and the number of attempts.
 */
class PollAnswerStats {
    var correctAnswers: List<String> = emptyList()
    var answerAttempts: Map<String, Int>? = null
    var totalAttempts: Int = 0
}
