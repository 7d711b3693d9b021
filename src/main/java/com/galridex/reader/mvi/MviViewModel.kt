package com.galridex.reader.mvi

import androidx.lifecycle.LiveData

/**
 * A view model that an MVI screen renders: it publishes the screen's view state, one state per
 * change.
 */
interface MviViewModel<S> {
    val viewState: LiveData<S>
}
