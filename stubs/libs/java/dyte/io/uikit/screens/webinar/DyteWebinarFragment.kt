// Stand-in for the Dyte UI kit's webinar screen (io.dyte:uikit; no registry serves Dyte): a plain panel.
package dyte.io.uikit.screens.webinar

import dyte.io.uikit.screens.groupcall.DyteGroupCallFragment

class DyteWebinarFragment : DyteGroupCallFragment() {
    override val label = "Webinar in progress"
}
