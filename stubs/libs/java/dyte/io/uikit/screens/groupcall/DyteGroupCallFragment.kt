// Stand-in for the Dyte UI kit's group-call screen (io.dyte:uikit; no registry serves Dyte): no media here,
// a plain panel saying the meeting is on.
package dyte.io.uikit.screens.groupcall

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

open class DyteGroupCallFragment : Fragment() {
    open val label = "Meeting in progress"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { text = label; gravity = Gravity.CENTER }
}
