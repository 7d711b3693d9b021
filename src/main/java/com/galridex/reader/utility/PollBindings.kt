/*
 * Extension functions that style poll views from a poll state string, the correct and wrong answer
 * lists, and a flag for whether the user has already answered. The option views (percent text,
 * option text, container and progress bar) share one three-way rule that applies only when the
 * correct list is non-empty: an option in it is green, an option in the wrong list is red, and any
 * other option is grey or unselected. When the correct list is null or empty, those views keep
 * whatever styling they already had. The state-driven functions compare the string with PollState
 * values and load their texts and drawables from resources.
 */
package com.galridex.reader.utility

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.galridex.reader.R

/**
 * Only the POLL_RECEIVED state shows the whole group; every other value, including an empty
 * string, hides it.
 */
fun Group.setGroupVisibility(pollState: String) {
    if(pollState == PollState.POLL_RECEIVED.value) this.visibility = View.VISIBLE else this.visibility = View.GONE
}

fun ConstraintLayout.setLayoutVisibility(isDeactivate: Boolean, isAlreadySelected: Boolean, showPollResult: String) {
    // Visibility by case: with NO_POLL the layout shows unless it is deactivated, so (false,
    // false) and (false, true) show it and any true isDeactivate hides it. With any other state it
    // shows only when it is already selected and not deactivated.
    if(showPollResult == PollState.NO_POLL.value) {
        if(isAlreadySelected || isDeactivate) {
            if(isDeactivate) this.visibility = View.GONE else this.visibility = View.VISIBLE
        } else {
            this.visibility = View.VISIBLE
        }
    } else {
        if(isDeactivate) this.visibility = View.GONE
        else if(isAlreadySelected) this.visibility = View.VISIBLE
        else this.visibility = View.GONE
    }

}

/**
 * The result line needs both a received poll and a prior selection; if either is missing, the view
 * is hidden.
 */
fun TextView.setPollResultVisibility(pollState: String, isAlreadySelected: Boolean) {
    if(pollState == PollState.POLL_RECEIVED.value && isAlreadySelected) {
        this.visibility = View.VISIBLE
    }else this.visibility = View.GONE
}

/**
 * Colours the text by the shared green, red and grey rule. A null percentValue goes through the
 * string template and shows as "null%".
 */
fun TextView.bindOptionPercent(correctAnswers: List<String>?, wrongAnswers: List<String>?, percentValue: Int?, option: String) {
    if(correctAnswers.isNullOrEmpty().not()) {
        if(correctAnswers!!.contains(option)) {
            this.setTextColor(ContextCompat.getColor(this.context,R.color.poll_text_green))
        }
        else if(wrongAnswers!!.contains(option)) {
            this.setTextColor(ContextCompat.getColor(this.context,R.color.poll_text_red))
        }
        else this.setTextColor(ContextCompat.getColor(this.context,R.color.poll_text_grey))
    }
    // The text is set after the colour branch, so it is written even when the correct list is
    // empty and the colour stays as it was.
    this.text = "$percentValue%"
}

fun LinearProgressIndicator.setPollProgress(value: Double) {
    // toInt truncates toward zero, so 66.9 gives a progress of 66.
    this.setProgress(value.toInt())
}

/**
 * A selected option gets the grey rounded background with black text, and an unselected one gets
 * the unselected background with white text.
 */
fun TextView.setOptionStyle(isAlreadySelected: Boolean) {
    if (isAlreadySelected) {
        this.background = AppCompatResources.getDrawable(this.context, R.drawable.bg_rounded_corner_grey)
        this.setTextColor(ContextCompat.getColor(this.context,R.color.black))
    } else {
        this.background = AppCompatResources.getDrawable(this.context, R.drawable.bg_unselected_poll_option)
        this.setTextColor(ContextCompat.getColor(this.context,R.color.white))
    }
}

/**
 * Uses the same answer test as bindOptionPercent, with green, red or unselected backgrounds in
 * place of text colours.
 */
fun ConstraintLayout.setOptionBackground(correctAnswers: List<String>?, wrongAnswers: List<String>?, option: String?) {
    if(correctAnswers.isNullOrEmpty().not()) {
        if(correctAnswers!!.contains(option)) {
            this.background = ContextCompat.getDrawable(this.context, R.drawable.bg_green_poll_option)
        }
        else if(wrongAnswers!!.contains(option)) {
            this.background = ContextCompat.getDrawable(this.context, R.drawable.bg_red_poll_option)
        }
        else this.background = ContextCompat.getDrawable(this.context, R.drawable.bg_unselected_poll_option)
    }
}

fun TextView.setOptionTextColor(correctAnswers: List<String>?, incorrectAnswers: List<String>?, option: String?) {
    if(correctAnswers.isNullOrEmpty().not()) {
        if(correctAnswers!!.contains(option)) {
            this.setTextColor(ContextCompat.getColor(this.context, R.color.poll_text_green))
        }
        else if(incorrectAnswers!!.contains(option)) {
            this.setTextColor(ContextCompat.getColor(this.context, R.color.poll_text_red))
        }
        else this.setTextColor(ContextCompat.getColor(this.context, R.color.poll_text_grey))
    }
}

/**
 * Index 0 shows the generic polls string; any other index is written literally, so 3 gives "Poll
 * 3".
 */
fun TextView.setPollTitle(index: Int) {
    if(index == 0) this.text = this.resources.getString(R.string.polls)
    else this.text = "Poll $index"
}

/**
 * Empty and NO_POLL hide the view. A value that matches none of the listed states leaves both its
 * text and its visibility unchanged.
 */
fun TextView.setPollResultText(pollState: String) {
    if(pollState.isEmpty()) this.visibility = View.GONE
    else if(pollState == PollState.NO_POLL.value) this.visibility = View.GONE
    else if(pollState == PollState.CORRECT.value) {
        this.text = this.context.resources.getString(R.string.well_done)
        this.visibility = View.VISIBLE
    }
    else if(pollState == PollState.INCORRECT.value) {
        this.text = this.context.resources.getString(R.string.wrong_answer)
        this.visibility = View.VISIBLE
    }
    else if(pollState == PollState.TIME_UP.value) {
        this.text = this.context.resources.getString(R.string.time_up)
        this.visibility = View.VISIBLE
    }
}

/**
 * Visibility changes only for null or empty input; each recognised state just assigns the
 * background drawable.
 */
fun ImageView.setPollIcon(pollState: String?) {
    if(pollState.isNullOrEmpty()) this.visibility = View.GONE
    else if(pollState == PollState.NO_POLL.value) this.background = AppCompatResources.getDrawable(this.context, R.drawable.ic_poll_empty)
    else if(pollState == PollState.CORRECT.value) this.background = AppCompatResources.getDrawable(this.context, R.drawable.ic_poll_empty)
    else if(pollState == PollState.INCORRECT.value) this.background = AppCompatResources.getDrawable(this.context, R.drawable.ic_poll_empty)
    else if(pollState == PollState.TIME_UP.value) this.background = AppCompatResources.getDrawable(this.context, R.drawable.ic_poll_empty)
}

/**
 * Any non-empty state makes the view visible, even a value that matches no branch and so keeps the
 * previous text.
 */
fun TextView.setCorrectAnswerText(pollState: String?, correctAnswers: List<String>?) {
    if(pollState.isNullOrEmpty()) this.visibility = View.GONE
    else {
        if(pollState == PollState.NO_POLL.value) this.text = this.context.resources.getString(R.string.poll_not_active)
        else if(pollState == PollState.CORRECT.value) this.text = this.context.resources.getString(R.string.correct_poll_answer, correctAnswers.joinStrings())
        else if(pollState == PollState.INCORRECT.value) this.text = this.context.resources.getString(R.string.correct_poll_answer, correctAnswers.joinStrings())
        else if(pollState == PollState.TIME_UP.value) this.text = this.context.resources.getString(R.string.correct_poll_answer, correctAnswers.joinStrings())
        this.visibility = View.VISIBLE
    }
}

/**
 * The track is made transparent in every branch, so only the green, red or grey indicator colour
 * is seen.
 */
fun LinearProgressIndicator.setIndicatorColors(correctAnswers: List<String>?, wrongAnswers: List<String>?, option: String?) {
    if(correctAnswers.isNullOrEmpty().not()) {
        if(correctAnswers!!.contains(option)) {
            this.setIndicatorColor(ContextCompat.getColor(this.context, R.color.indicator_green_color))
            this.trackColor = ContextCompat.getColor(this.context, R.color.transparent)
        }
        else if(wrongAnswers!!.contains(option)){
            this.setIndicatorColor(ContextCompat.getColor(this.context, R.color.indicator_red_color))
            this.trackColor = ContextCompat.getColor(this.context, R.color.transparent)
        }
        else {
            this.setIndicatorColor(ContextCompat.getColor(this.context, R.color.indicator_grey_color))
            this.trackColor = ContextCompat.getColor(this.context, R.color.transparent)
        }
    }
}

/**
 * Null, empty or unrecognised types leave the view as it was, and BINARY_CHOICE hides it.
 */
fun TextView.setQuestionTypeText(questionType: String?) {
    if(questionType.isNullOrEmpty().not()) {
        if(questionType == PollType.BINARY_CHOICE.value) this.visibility = View.GONE
        else if(questionType == PollType.SINGLE_CORRECT.value){
            this.visibility = View.VISIBLE
            this.text = this.context.resources.getString(R.string.single_correct_answers)
        }
        else if(questionType == PollType.MULTIPLE_CORRECT.value){
            this.visibility = View.VISIBLE
            this.text = this.context.resources.getString(R.string.multiple_correct_answers)
        }
    }
}

// Joins the items with ", "; a null list gives an empty string.
private fun List<String>?.joinStrings(): String {
    if (this != null) {
        val stringBuilder = StringBuilder()
        // The loop is 1-based and appends ", " after every item but the last, so ["A","B","C"]
        // gives "A, B, C" and ["A"] gives "A". An empty list skips the loop and returns "".
        for (i in 1..this.size){
            if(this.size > 1 && i != this.size) {
                stringBuilder.append("${this[i-1]}, ")
            }
            else {
                stringBuilder.append(this[i-1])
            }
        }
        return stringBuilder.toString()
    }
    return ""
}
