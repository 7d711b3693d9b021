package com.galridex.reader.utility

/**
 * The kind of question a live-class poll asks; value is the poll's type as the server sends it.
 */
enum class PollType(val value: String) {
    SINGLE_CORRECT("SINGLE_CORRECT"),
    MULTIPLE_CORRECT("MULTIPLE_CORRECT"),
    BINARY_CHOICE("BINARY_CHOICE")
}
