package adapters

import com.galridex.reader.models.PollAnswerOption

/** A tap on a poll option row. */
fun interface PollOptionClickListener {
    fun onOptionClick(option: PollAnswerOption, position: Int)
}
