/*
 * Turns a ranked list of user sessions into leaderboard tiles and pages them six at a time. Call
 * setLeaderBoardType before setLeaderBoardItems, because the label format is picked from the type
 * during mapping and tiles are not rebuilt when the type changes.
 */
package app.livesession

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.galridex.reader.fragments.LeaderBoardTileData
import com.galridex.reader.models.UserSession

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LeaderBoardViewModel(application: Application) : AndroidViewModel(application) {

    private val leaderBoardItems = MutableStateFlow<List<LeaderBoardTileData>>(emptyList())
    private val leaderBoardType = MutableLiveData<String>()
    private val pageIndex = MutableStateFlow(0)

    /**
     * Out-of-range indexes are ignored. With no tiles the page count is 0, so every call is
     * ignored.
     */
    fun setPageIndex(index: Int) {
        if (index >= 0 && index < getPageCount()) {
            pageIndex.value = index
        }
    }

    fun setLeaderBoardType(type: String) {
        leaderBoardType.value = type
    }

    /**
     * Rank is list position plus one, so input order decides the ranking. For
     * LIVE_CLASS_LEADERBOARD a tile reads like 7/10 in 12.34s. For any other type it reads like in
     * 3.5s, and a null timeTaken shows as in 0s.
     */
    fun setLeaderBoardItems(leaderBoardItems: List<UserSession>) {
        this.leaderBoardItems.value =
            leaderBoardItems.mapIndexed { index, item ->
                LeaderBoardTileData(
                    item.name,
                    item.imageUrl,
                    index + 1,
                    if (leaderBoardType.value == "LIVE_CLASS_LEADERBOARD") item.totalCorrectAnswers.toString() + "/" + item.totalAttempts.toString() + " in " + formatSeconds(item.averageTimeTaken) else "in " + formatSeconds(item.timeTaken ?: 0.0)
                )
            }
    }

    /**
     * Truncates to at most two decimals, with a dot separator and no trailing zeros: 12.349 gives
     * 12.34s and 5.0 gives 5s.
     */
    private fun formatSeconds(seconds: Double): String {
        val df = DecimalFormat("##.##", DecimalFormatSymbols(Locale.US))
        df.roundingMode = RoundingMode.DOWN
        return df.format(seconds) + "s"
    }

    fun getLeaderBoardItems(): StateFlow<List<LeaderBoardTileData>> = leaderBoardItems.asStateFlow()

    fun getPageIndexFlow(): StateFlow<Int> = pageIndex.asStateFlow()

    /**
     * Ceiling division by six: 13 tiles give 2 + 1 = 3 pages, while 12 give 2.
     */
    fun getPageCount(): Int {

        return getLeaderBoardItems().value.size / 6 + if ( getLeaderBoardItems().value.size % 6 > 0) 1 else 0
    }
}
