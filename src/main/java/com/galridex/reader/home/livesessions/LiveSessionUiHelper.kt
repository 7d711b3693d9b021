package com.galridex.reader.home.livesessions

import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.galridex.applicationlevel.ApplicationLevel
import com.galridex.reader.R
import com.google.android.material.chip.Chip

import java.util.Locale

/**
 * What a live session's status chip and call-to-action buttons say, from its status, its start
 * time and whether the user registered, paid or can watch a recording.
 */
object LiveSessionUiHelper {

    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    /**
     * Shows the chip for the session's status: "live now", "recording available", "lapsed", or a
     * countdown when the session starts within a day. Returns the countdown's timer (to cancel
     * when the view is reused), or null when there is none.
     */
    fun setupStatusChip(
        appLevel: ApplicationLevel,
        chip: Chip,
        recordingCompleted: Boolean,
        sessionStatus: String,
        startTimeMillis: Long
    ): CountDownTimer? {
        chip.setTextColor(appLevel.getColor(R.color.textColorPrimary))
        chip.setChipBackgroundColorResource(R.color.white)
        chip.setChipStrokeColorResource(R.color.white)
        chip.visibility = View.VISIBLE
        when (LiveSessionStatus.fromValue(sessionStatus)) {
            LiveSessionStatus.LIVE -> {
                chip.text = appLevel.getLocalizedString(R.string.live_now, "live_now")
                chip.setChipIconResource(R.drawable.ic_live_dot)
            }
            LiveSessionStatus.EXPIRED -> {
                if (recordingCompleted) {
                    chip.text = appLevel.getLocalizedString(R.string.recording_available, "recording_available")
                    chip.setChipIconResource(R.drawable.ic_video_recording)
                } else {
                    chip.text = appLevel.getLocalizedString(R.string.webinar_lapsed, "webinar_lapsed")
                    chip.setChipIconResource(R.drawable.ic_lapsed_session)
                }
            }
            else -> {
                val remaining = startTimeMillis - System.currentTimeMillis()
                if (startTimeMillis < 0 || remaining <= 0) {
                    chip.text = appLevel.getLocalizedString(R.string.webinar_will_begin_soon, "webinar_will_begin_soon")
                    chip.setChipIconResource(R.drawable.ic_live_dot)
                } else if (remaining < DAY_MILLIS) {
                    chip.setChipIconResource(R.drawable.ic_live_dot)
                    val label = appLevel.getLocalizedString(R.string.starts_in, "starts_in")
                    val timer = object : CountDownTimer(remaining, 1000L) {
                        override fun onTick(millisUntilFinished: Long) {
                            chip.text = String.format(label, formatCountdown(millisUntilFinished))
                        }

                        override fun onFinish() {
                            chip.text = appLevel.getLocalizedString(R.string.webinar_will_begin_soon, "webinar_will_begin_soon")
                        }
                    }
                    chip.text = String.format(label, formatCountdown(remaining))
                    timer.start()
                    return timer
                } else {
                    // More than a day away: the card's date says enough.
                    chip.visibility = View.GONE
                }
            }
        }
        return null
    }

    /**
     * Sets the register button to the action the user can take, the notes button when the
     * session has whiteboard notes, and the line under the buttons.
     */
    fun setupButtons(
        appLevel: ApplicationLevel,
        registerBtn: Button,
        notesBtn: Button,
        hurryUpLabel: TextView,
        recordingCompleted: Boolean,
        whiteboardPdfLink: String?,
        isPaid: Boolean,
        userRegistered: Boolean,
        priceText: String,
        sessionStatus: String,
        startTimeMillis: Long
    ) {
        val title = getButtonTitle(appLevel, recordingCompleted, isPaid, userRegistered, priceText, sessionStatus, startTimeMillis)
        if (title == appLevel.getLocalizedString(R.string.hide, "hide")) {
            registerBtn.visibility = View.GONE
        } else {
            registerBtn.text = title
            registerBtn.visibility = View.VISIBLE
        }

        if (!whiteboardPdfLink.isNullOrEmpty()) {
            notesBtn.text = appLevel.getLocalizedString(R.string.download_notes, "download_notes")
            notesBtn.visibility = View.VISIBLE
        } else {
            notesBtn.visibility = View.GONE
        }

        val status = LiveSessionStatus.fromValue(sessionStatus)
        val hint = when {
            status == LiveSessionStatus.EXPIRED ->
                if (recordingCompleted && !userRegistered) appLevel.getLocalizedString(R.string.recording_of_this_webinar_is_available, "recording_of_this_webinar_is_available") else null
            userRegistered ->
                if (title == appLevel.getLocalizedString(R.string.join_waiting_room, "join_waiting_room")) appLevel.getLocalizedString(R.string.you_will_be_able_to_join_the_webinar_once_it_is_started, "you_will_be_able_to_join_the_webinar_once_it_is_started") else null
            else -> appLevel.getLocalizedString(R.string.hurry_up_limited_seats, "hurry_up_limited_seats")
        }
        if (hint == null) {
            hurryUpLabel.visibility = View.GONE
        } else {
            hurryUpLabel.text = hint
            hurryUpLabel.visibility = View.VISIBLE
        }
    }

    /**
     * The register button's label. The landing page matches on it to pick the action, and "hide"
     * means there is nothing to do (a lapsed session without a recording).
     */
    fun getButtonTitle(
        appLevel: ApplicationLevel,
        recordingCompleted: Boolean,
        isPaid: Boolean,
        isRegistered: Boolean,
        priceText: String?,
        sessionStatus: String?,
        startTimeMillis: Long
    ): String {
        return when (LiveSessionStatus.fromValue(sessionStatus)) {
            LiveSessionStatus.EXPIRED -> when {
                !recordingCompleted -> appLevel.getLocalizedString(R.string.hide, "hide")
                isRegistered -> appLevel.getLocalizedString(R.string.watch_recording, "watch_recording")
                isPaid -> appLevel.getLocalizedFormattedString(R.string.paid_recording_label, "paid_recording_label", priceText)
                else -> appLevel.getLocalizedString(R.string.access_free_recording, "access_free_recording")
            }
            LiveSessionStatus.LIVE -> when {
                isRegistered -> appLevel.getLocalizedString(R.string.join_now, "join_now")
                isPaid -> appLevel.getLocalizedFormattedString(R.string.paid_registration_label, "paid_registration_label", priceText)
                else -> appLevel.getLocalizedString(R.string.claim_free_seat, "claim_free_seat")
            }
            else -> when {
                // The start time has come though the status still says upcoming.
                isRegistered && startTimeMillis in 0..System.currentTimeMillis() -> appLevel.getLocalizedString(R.string.join_now, "join_now")
                isRegistered -> appLevel.getLocalizedString(R.string.join_waiting_room, "join_waiting_room")
                isPaid -> appLevel.getLocalizedFormattedString(R.string.paid_registration_label, "paid_registration_label", priceText)
                else -> appLevel.getLocalizedString(R.string.claim_free_seat, "claim_free_seat")
            }
        }
    }

    /**
     * The line shown in the order sheet under the action the user can now take.
     */
    fun getOrderMessage(appLevel: ApplicationLevel, buttonTitle: String): String {
        return when (buttonTitle) {
            appLevel.getLocalizedString(R.string.join_now, "join_now") ->
                appLevel.getLocalizedString(R.string.the_webinar_is_live_join_now, "the_webinar_is_live_join_now")
            appLevel.getLocalizedString(R.string.join_waiting_room, "join_waiting_room") ->
                appLevel.getLocalizedString(R.string.you_will_be_able_to_join_the_webinar_once_it_is_started, "you_will_be_able_to_join_the_webinar_once_it_is_started")
            else -> ""
        }
    }

    /** hh:mm:ss, e.g. 5025000 ms gives "01:23:45". */
    private fun formatCountdown(millis: Long): String {
        val seconds = millis / 1000
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60)
    }
}
