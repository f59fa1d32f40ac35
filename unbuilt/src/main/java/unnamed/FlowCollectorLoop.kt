package unnamed

/**
 * Waits for events in the initial pass forever and reports each one to [sink].
 */
class FlowCollectorLoop(
    val sink: EventSink,
) : suspend (Any?) -> Unit {

    override suspend fun invoke(p1: Any?) {
        val events = p1 as EventScope
        // Never returns; it ends only when the coroutine is cancelled.
        while (true) {
            val event = events.awaitEvent(EventPass.Initial)
            // Offers true when the event is not active.
            sink.offer(!EventChecks.isActive(event as InputEvent))
        }
    }
}
