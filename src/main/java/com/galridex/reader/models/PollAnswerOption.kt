package com.galridex.reader.models

/** One option of a live-class poll as the learner picks it. */
data class PollAnswerOption(val option: String, var selected: Boolean? = false)
