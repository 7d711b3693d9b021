package com.galridex.reader.home.livesessions

import com.galridex.reader.retrofit.ApiInterface
import com.galridex.reader.retrofit.NetworkResponse

import network.RetrofitClient

import sessions.LiveSessionsViewState

/**
 * Loads the session's details for the landing page: the logged-in call carries the user's
 * registration, the public one serves visitors. The view state goes Loading, then Success or Error.
 */
suspend fun runDownload(event: LiveSessionsIntent.DownloadRequested, viewModel: LiveSessionsViewModel) {
    val sessionId = event.sessionId
    if (sessionId.isNullOrEmpty()) {
        viewModel.setViewState(LiveSessionsViewState(LiveSessionsState.Error(null)))
        return
    }
    viewModel.setViewState(LiveSessionsViewState(LiveSessionsState.Loading))
    val apiInterface = RetrofitClient.getClient().create(ApiInterface::class.java)
    val response = if (event.isLoggedIn) {
        apiInterface.getLiveSessionMetaByIdForLoggedInUser(sessionId)
    } else {
        apiInterface.getLiveSessionMetaByid(sessionId)
    }
    val state = when (response) {
        is NetworkResponse.Success -> response.body?.let { LiveSessionsState.Success(it) } ?: LiveSessionsState.Error(null)
        is NetworkResponse.Error -> LiveSessionsState.Error(response.error)
    }
    viewModel.setViewState(LiveSessionsViewState(state))
}

/**
 * Asks for the link to the session's whiteboard notes and, once it comes, downloads the zip to
 * the Downloads folder.
 */
suspend fun fetchVideoUrl(videoId: String, isWebinar: String, viewModel: LiveSessionsViewModel) {
    val apiInterface = RetrofitClient.getClient().create(ApiInterface::class.java)
    val response = apiInterface.downloadLiveVideoNotes(videoId, isWebinar)
    if (response is NetworkResponse.Success) {
        response.body?.pdfUrl?.let { url ->
            viewModel.enqueueDelayedDownload(viewModel.getApplication(), url, "notes", videoId)
        }
    }
}
