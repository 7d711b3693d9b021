// Stand-in for Dyte's Android UI kit builder (io.dyte:uikit, package dyte.io.uikit; no registry serves Dyte):
// DyteUIKitBuilder.build(DyteUIKitInfo) makes the kit and its meeting client, kept for the kit's screens.
// DyteUIKitConfig, DyteControlBarConfig and DyteControlBarButton stand for the kit's four feature toggles
// (names descriptive). Called members only.
package dyte.io.uikit

import android.app.Activity
import io.dyte.core.DyteMobileClient
import io.dyte.core.models.DyteMeetingInfoV2

class DyteControlBarButton(val visible: Boolean)

class DyteControlBarConfig(
    val chat: DyteControlBarButton,
    val polls: DyteControlBarButton,
    val plugins: DyteControlBarButton,
    val participants: DyteControlBarButton,
)

class DyteUIKitConfig(val controlBar: DyteControlBarConfig)

class DyteUIKitInfo(val activity: Activity, val dyteMeetingInfo: DyteMeetingInfoV2, val config: DyteUIKitConfig)

class DyteUIKit(val meeting: DyteMobileClient)

object DyteUIKitBuilder {
    lateinit var uiKitInfo: DyteUIKitInfo
        private set
    lateinit var uiKit: DyteUIKit
        private set

    @JvmStatic
    fun build(info: DyteUIKitInfo): DyteUIKit {
        uiKitInfo = info
        uiKit = DyteUIKit(DyteMobileClient(info.dyteMeetingInfo))
        return uiKit
    }
}
