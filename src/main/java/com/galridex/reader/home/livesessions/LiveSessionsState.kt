package com.galridex.reader.home.livesessions

import com.galridex.reader.models.LiveSessionModel
import com.galridex.reader.retrofit.ApiError

/**
 * The landing page's session details: on their way, failed, or loaded.
 */
sealed class LiveSessionsState {
    object Loading : LiveSessionsState()
    data class Error(val error: ApiError?) : LiveSessionsState()
    data class Success(val payload: LiveSessionModel) : LiveSessionsState()
}
