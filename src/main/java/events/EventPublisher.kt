package events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

private val publishedEvents = MutableSharedFlow<Any>(extraBufferCapacity = 16)

/**
 * The events published app-wide; a screen collects the ones it handles.
 */
val appEvents: SharedFlow<Any> = publishedEvents.asSharedFlow()

/**
 * Publishes an event to every collector of appEvents. Never blocks: with no room left in the
 * buffer the event is dropped.
 */
fun EventPublisher(event: Any) {
    publishedEvents.tryEmit(event)
}
