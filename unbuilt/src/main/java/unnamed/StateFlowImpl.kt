package unnamed

import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine

class StateFlowImpl(
    initialValue: Any,
) : AbstractSlotFlow<StateFlowSlot>(), MutableStateFlow2, SlotSource<StateFlowSlot>,
    SlotSink<StateFlowSlot> {

    /**
     * A null value is kept as the NULL marker, which the getter maps back to null.
     */
    private val _state = atomic<Any?>(initialValue)

    // Odd while slots are being notified, even otherwise
    private var sequence = 0

    override var value: Any?
        get() = _state.value.let { if (it === NULL) null else it }
        set(value) {
            updateState(null, value ?: NULL)
        }

    /**
     * A null expect becomes NULL, so it requires the current value to be null rather than skipping
     * the check.
     */
    fun compareAndSet(expect: Any?, update: Any?): Boolean =
        updateState(expect ?: NULL, update ?: NULL)

    override suspend fun collect(collector: StateFlowCollector) {
        val slot = allocateSlot()
        try {
            val collectorJob = coroutineContext[Job]
            var oldState: Any? = null // previously emitted value or NULL (null -- nothing emitted yet)
            // The loop is arranged so that it starts delivering current value without waiting first
            while (true) {
                // Here the coroutine could have waited for a while to be dispatched,
                // so we use the most recent state here to ensure the best possible conflation of stale values
                val newState = _state.value
                // always check for cancellation
                if (collectorJob != null && !collectorJob.isActive) {
                    throw collectorJob.getCancellationException()
                }
                // Conflate value emissions using equality
                if (oldState == null || oldState != newState) {
                    collector.emit(if (newState === NULL) null else newState)
                    oldState = newState
                }
                // Note: if the wait below is cancelled, then it bails out of this loop and calls freeSlot
                // try fast-path without suspending first: a pending mark means a new value arrived
                if (slot.state.getAndSet(NONE)!! !== PENDING) {
                    // only suspend for new values when needed
                    suspendCancellableCoroutine<Unit> { cont ->
                        if (!slot.state.compareAndSet(NONE, cont)) cont.resume(Unit)
                    }
                }
            }
        } finally {
            // Frees the slot on cancellation or failure too.
            freeSlot(slot)
        }
    }

    override fun createSlot() = StateFlowSlot()

    override fun createSlotArray(): Array<StateFlowSlot?> = arrayOfNulls<StateFlowSlot?>(2)

    /**
     * Sets the state to [newValue] if [expected] is null or equal to the current state,
     * then wakes up the collectors waiting in their slots.
     */
    fun updateState(expected: Any?, newValue: Any?): Boolean {
        var curSequence: Int
        var curSlots: Array<StateFlowSlot?>?
        synchronized(this) {
            val oldState = _state.value
            // Compares by equality, not identity.
            if (expected != null && oldState != expected) return false // CAS support
            // An equal value changes no sequence and wakes no collector.
            if (oldState == newValue) return true // Don't do anything if value is not changing, but CAS -> true

            _state.value = newValue
            curSequence = sequence
            // For example, sequence 2 becomes 3 while slots are notified. A concurrent update sees
            // 3, sets 5 and returns. The notifier then sees 5 instead of 3, notifies again and
            // ends at 6.
            if ((curSequence and 1) != 0) {
                // Another caller is notifying the slots and will see the changed sequence
                sequence = curSequence + 2
                return true
            }
            curSequence++
            sequence = curSequence
            curSlots = slots
        }
        while (true) {
            curSlots?.forEach { slot ->
                if (slot != null) {
                    val slotState = slot.state
                    while (true) {
                        // A null slot state marks a free slot.
                        val current = slotState.get() ?: break // free slot
                        if (current === PENDING) break // already marked
                        if (current === NONE) {
                            // NONE becomes PENDING so the collector's fast path picks up the new
                            // value without suspending.
                            if (slotState.compareAndSet(current, PENDING)) break
                        } else if (slotState.compareAndSet(current, NONE)) {
                            // A collector is suspended on this slot: resume it
                            @Suppress("UNCHECKED_CAST")
                            (current as CancellableContinuation<Unit>).resume(Unit)
                            break
                        }
                    }
                }
            }
            // Notification ends only after a full pass with no update in between.
            synchronized(this) {
                if (sequence == curSequence) {
                    sequence = curSequence + 1
                    return true
                }
                // The state changed again while notifying, so notify once more
                curSlots = slots
                curSequence = sequence
            }
        }
    }

    override suspend fun emit(value: Any?) {
        this.value = value
    }
}
