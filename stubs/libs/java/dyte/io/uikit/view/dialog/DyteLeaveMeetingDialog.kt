// Stand-in for the Dyte UI kit's leave-meeting dialog (io.dyte:uikit; no registry serves Dyte): asks whether
// to leave; Leave leaves the room, Cancel closes the dialog.
package dyte.io.uikit.view.dialog

import android.app.Activity
import android.app.AlertDialog
import dyte.io.uikit.DyteUIKitConfig
import io.dyte.core.DyteMobileClient

class DyteLeaveMeetingDialog(activity: Activity, meeting: DyteMobileClient, config: DyteUIKitConfig) :
    AlertDialog(activity) {
    init {
        setMessage("Leave the meeting?")
        setButton(BUTTON_POSITIVE, "Leave") { _, _ -> meeting.leaveRoom({ activity.finish() }, { activity.finish() }) }
        setButton(BUTTON_NEGATIVE, "Cancel") { _, _ -> dismiss() }
    }
}
