/*
 * A single suspend function object whose constructors fill four untyped slots (argA to argD) and a
 * kind byte; invoke dispatches on kind, and each body casts only the slots it reads. Kinds zero
 * and six loop while their scope is active, taking events or updates from a channel. Kind one
 * shares an upstream flow into a MutableStateFlow according to a SharingStarted strategy, and kind
 * two runs frames repeatedly. Kind three obtains a TextClassifier under a lock with time limits,
 * kind four keeps at most one running task in an AtomicReference, and kind five updates a view
 * model's profile and UI state.
 */
package unnamed

import android.view.textclassifier.TextClassifier
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.coroutineContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import lol.siag.link.core.profile.StoredProfile
import lol.siag.link.pitfall.SourceBook
import lol.siag.link.pitfall.SourceEntry
import lol.siag.link.ui.SiagViewModel

/**
 * Several coroutine bodies sharing one class; [kind] selects which one runs.
 */
class ProfileSyncCoroutine(
    private val argA: Any?,
    private val argB: Any?,
    private val argC: Any?,
    private val argD: Any?,
    private val kind: Byte,
) : suspend (CoroutineScope) -> Any? {

    /**
     * Puts the store in argB and the render state in argD, the slots kind two reads.
     */
    constructor(floorStore: FloorStore, renderState: RenderState) : this(null, floorStore, null, renderState, 2)

    constructor(panel: TextPanel, action: suspend (Any?) -> Any?) : this(null, null, panel, action, 3)

    /**
     * Puts the captured value in argD and leaves the other slots null, with the kind chosen by the
     * caller.
     */
    constructor(captured: Any?, kind: Byte) : this(null, null, null, captured, kind)

    constructor(
        factory: Continuation2,
        current: AtomicReference<*>,
        action: suspend (Any?) -> Any?,
    ) : this(factory, current, null, action, 4)

    /**
     * Any kind value outside 0 to 5, including negative bytes, falls through to kind six.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind.toInt()) {
        0 -> runKindZero(scope)
        1 -> runKindOne()
        2 -> runKindTwo(scope)
        3 -> runKindThree()
        4 -> runKindFour(scope)
        5 -> runKindFive()
        else -> runKindSix(scope)
    }

    /**
     * Kind zero waits for a GestureStarted and skips any other event. It then runs the gesture
     * block under the mutex at UserInput priority. Because eventRef is shared with that block, it
     * holds the last event the block saw once mutate returns. A stop or cancel event is reported;
     * any other event reports nothing.
     */
    private suspend fun runKindZero(scope: CoroutineScope): Any? {
        val fetchedManifest = argD as Dispatcher
        while (scope.isActive) {
            val eventRef = ValueHolder(0)
            eventRef.value = fetchedManifest.eventChannel?.receive()
            val started = eventRef.value
            if (started !is GestureStarted) continue
            fetchedManifest.onGestureStarted(started)
            try {
                val block = CoroutineBlock(eventRef, fetchedManifest, null)
                val mutex = fetchedManifest.mutex
                mutex.mutate(InputPriority.UserInput, ScopedBlock(block, mutex, null, 9))
                val last = eventRef.value
                if (last is GestureStopped) {
                    fetchedManifest.onGestureStopped(last)
                } else if (last is GestureCancelled) {
                    fetchedManifest.onGestureCancelled()
                }
            } catch (e: CancellationException) {
                // Cancellation is caught without rethrowing and reported as a cancelled gesture,
                // so the loop only ends when scope.isActive turns false.
                fetchedManifest.onGestureCancelled()
            }
        }
        return Unit
    }

    private suspend fun runKindOne(): Any? {
        val started = argA as SharingStarted
        val upstream = argB as Flow<Any?>
        val shared = argC as MutableStateFlow<Any?>
        // Eagerly collects at once, and Lazily waits for a subscription count that CountCheck
        // accepts before collecting. Any other strategy turns subscription counts into commands.
        // With collectLatest, each new distinct command cancels the previous collection block.
        if (started === SharingStarted.Eagerly) {
            upstream.collect(shared)
            return Unit
        }
        if (started !== SharingStarted.Lazily) {
            val commands = FilteredFlow(
                shared.subscriptionCount.transformLatest(CommandTransform(started, null)),
                CommandFilter(2, null, 1),
                12,
            )
            distinctValues(distinctValues(commands))
                .collectLatest(CoroutineBlock(upstream, shared, argD as Float?, null, 3))
            return Unit
        }
        // Wait for the first subscriber before collecting.
        shared.subscriptionCount.first(CountCheck(2, null))
        upstream.collect(shared)
        return Unit
    }

    private suspend fun runKindTwo(scope: CoroutineScope): Any? {
        val floorStore = argB as FloorStore
        val renderState = argD as RenderState
        val context = ViewState()
        // The fraction starts at 1.0, so the first frame runs without waiting.
        context.fraction = 1.0f
        while (true) {
            val frame = ScaffoldWrapper(floorStore, renderState, context, scope, 3)
            // This check runs on every pass, so a FRAME_POLICY element in the context ends the
            // loop with null; otherwise the loop never returns.
            if (coroutineContext[ContextKeys.FRAME_POLICY] != null) {
                rejectFramePolicy()
                return null
            }
            frameClock(coroutineContext).withFrame(frame)
            // While the fraction is zero, suspend until it becomes usable again.
            if (context.fraction == 0.0f) {
                BlockFlow(SnapshotBlock(ScopeReader(scope, 15), null), 28).first(FractionCheck(2, null))
            }
        }
    }

    private suspend fun runKindThree(): Any? {
        val panel = argC as TextPanel
        // The lock serialises callers, so only one at a time can load a classifier. A cached
        // classifier is reused only while it is not destroyed; otherwise loading gets 300 ms.
        val host = panel.lock.withLock {
            val current = panel.classifier
            if (current != null && !current.isDestroyed) {
                current
            } else {
                runWithTimeout(
                    300L.toDuration(DurationUnit.MILLISECONDS),
                    ClassifierLoader(panel, null, 0),
                ) as TextClassifier?
            }
        }
        // The action itself runs under a separate 200 ms limit with the classifier obtained above.
        return runWithTimeout(
            200L.toDuration(DurationUnit.MILLISECONDS),
            ClassifierAction(host, argD as suspend (Any?) -> Any?, null, 19),
        )
    }

    private suspend fun runKindFour(scope: CoroutineScope): Any? {
        val owner = argB as AtomicReference<RunningTask?>
        val token = RunningTask(scope.coroutineContext.job, (argA as Continuation2).start(scope))
        // The previous task is cancelled and joined before this action starts.
        val previous = owner.getAndSet(token)
        if (previous != null) {
            val job = previous.job
            job.cancel(null)
            job.join()
        }
        try {
            val action = argD as suspend (Any?) -> Any?
            return action.invoke(token.value)
        } finally {
            // Clear the slot unless another task has already replaced this one.
            while (!owner.compareAndSet(token, null) && owner.get() === token) {
            }
        }
    }

    private suspend fun runKindFive(): Any? {
        val sourceId = argC as String
        val model = argA as SiagViewModel
        val profile = argB as SourceEntry
        val existing = model.profileStore.load()
        // A blank body only points the UI state at the entry and book and starts loadSource. A
        // non-blank body copies the remote fields onto the stored profile, saves it and resets the
        // session.
        if (profile.body.isBlank()) {
            val book = argD as SourceBook
            model.uiState.update { state ->
                state.copy(
                    entryId = profile.id,
                    bookId = book.bookId,
                    sourceId = sourceId,
                )
            }
            model.loadSource(profile.id, false)
            return Unit
        }
        val updated = existing.copy(
            remoteId = profile.id,
            name = profile.body,
            updatedAtEpochMs = profile.updatedAtEpochMs,
            source = "remote",
            usage = profile.usage,
        )
        model.saveProfile(updated)
        model.uiState.update { state ->
            resetSession(state, state.session).copy(
                entryId = profile.id,
                bookId = model.sourceStore.currentBook().bookId,
                sourceId = sourceId,
            )
        }
        return Unit
    }

    private suspend fun runKindSix(scope: CoroutineScope): Any? {
        val isGraph = argD as CapturedLambda
        try {
            while (scope.coroutineContext.isActive) {
                val mutex = isGraph.mutex
                val update = isGraph.channel.receive()
                // Each update is received and applied in turn with the shared mutex.
                isGraph.applyUpdate(mutex, update)
            }
        } finally {
            // runner is cleared even when cancellation ends the loop.
            isGraph.runner = null
        }
        return Unit
    }
}
