package com.galridex.reader.models

/**
 * A learner's answer to a live-class poll as it is sent to the class's message channel: the poll's
 * id, when it was answered (epoch milliseconds) and the chosen options.
 */
class PollAnswer(val pollId: String?, val answeredAt: Long, val answers: List<String>?)
