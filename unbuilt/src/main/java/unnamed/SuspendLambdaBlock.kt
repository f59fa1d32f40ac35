/*
 * Runs one of seven unrelated suspend bodies picked by stateIndex. The five constructor slots are
 * typed Any? and cast inside each branch, so a slot means something different in each branch, and
 * an argument of the wrong type fails at the cast when the block runs rather than when it is
 * built. The branches run an input session on a host view, collect a snapshot-backed flow into a
 * field, reveal the cursor rectangle, start a recompose runner, save a fetched remote profile,
 * forward a flow to a collect action, and turn drag events into scrolling.
 */
package unnamed

import android.app.Application
import android.view.View
import lol.siag.link.core.profile.StoredProfile
import lol.siag.link.core.subscribe.SubscriptionUserInfo
import lol.siag.link.pitfall.SourceBook
import lol.siag.link.ui.SiagViewModel
import lol.siag.link.vpn.SiagVpnService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * Several suspend blocks sharing one class; [stateIndex] selects which block runs.
 * Blocks 0, 3, 5 and the default one work on the receiver passed to [invoke],
 * the others on [scope].
 */
class SuspendLambdaBlock(
    val scope: Any?,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val stateIndex: Byte,
) : suspend (Any?) -> Unit {

    /**
     * Leaves scope and first null, so it only suits the branches that read neither slot: 3 and the
     * default branch.
     */
    constructor(second: Any?, third: Any?, fourth: Any?, stateIndex: Byte) :
        this(null, null, second, third, fourth, stateIndex)

    /**
     * Leaves scope null, which fits branches 0, 3, 5 and the default branch. The typed second
     * parameter lets this overload be told apart from the primary constructor.
     */
    constructor(first: Any?, second: CallbackBase?, third: Any?, fourth: Any?, stateIndex: Byte) :
        this(null, first, second, third, fourth, stateIndex)

    override suspend fun invoke(p1: Any?) {
        // Any value other than 0 to 5, including a negative byte, falls through to the default
        // drag branch.
        when (stateIndex.toInt()) {
            0 -> {
                // Opens an input session on the host view and keeps it until cancelled.
                val holder = third as SessionHolder
                val host = first as InputHost
                val view: View = host.view
                // The same tracker is handed to both the session and the optional watch block, so
                // both see the same tracked state.
                val tracker = InputTracker(view)
                val session = InputSession(host.view, ConnectionFactory(fourth as ConnectionSource), tracker)
                // The watcher is launched as a child of p1, so it is cancelled together with this
                // block.
                if (InputFlags.watchEnabled) {
                    (p1 as CoroutineScope).launch(block = SessionWatchBlock(holder, tracker, 0))
                }
                (second as SessionListener?)?.onSession(session)
                // The session is published before startInput suspends, so other readers of the
                // holder can see it while input is running.
                holder.current = session
                try {
                    host.startInput(session)
                } catch (e: Throwable) {
                    holder.current = null
                    throw e
                }
            }
            1 -> {
                val state = scope as FieldState
                // The finally block makes FieldSessions.finish run whether collect completes,
                // throws or is cancelled.
                try {
                    val source = first as StateSource
                    val reader = SourceReader(source, 2)
                    val block = SnapshotBlock(reader)
                    val flow = BlockFlow(block, 28)
                    val collector = FieldCollector(
                        state,
                        second as EditTarget,
                        third as EditOptions,
                        fourth as EditCallback,
                        1,
                    )
                    // Suspends until the flow completes; each emitted item goes to the
                    // FieldCollector.
                    flow.collect(collector)
                } finally {
                    FieldSessions.finish(state)
                }
            }
            2 -> {
                // Reveals the cursor rectangle at the end of the selection.
                val requester = scope as ViewportRequester
                val value = first as FieldValue
                val params = (second as FieldState).layoutParams
                val layout = (third as LayoutHolder).layout
                val listener = fourth as OffsetListener
                // The listener gets this end offset before any adjustment below.
                var offset = TextRanges.end(value.selection)
                listener.onOffset(offset)
                val rect: CursorRect
                // Example: with text "abc" and the selection ending at 3, the offset is not below
                // the length, so it steps back to 2 and the rectangle of the last character is
                // used.
                if (offset < layout.input.text.value.length) {
                    rect = layout.cursorRect(offset)
                } else if (offset != 0) {
                    offset--
                    rect = layout.cursorRect(offset)
                } else {
                    // Only reached for empty text at offset 0. No cursor rectangle can be asked of
                    // the layout, so one is built from the default text size.
                    val size = TextMeasure.defaultSize(
                        params.style as TextStyleSpec,
                        params.density as DensitySpec,
                        params.fonts as FontSource,
                    )
                    // Keeps the low 32 bits of the packed size as an integer height. For example,
                    // a size of (10L shl 32) or 18 gives a rectangle of width 1 and height 18.
                    rect = CursorRect(0.0f, 0.0f, 1.0f, (size and 0xffffffffL).toInt().toFloat())
                }
                requester.reveal(rect)
            }
            3 -> {
                val job = (p1 as CoroutineScope).coroutineContext.job
                val runner = second as RecomposeRunner
                // All three start checks and the claim of runnerJob happen under one lock, so two
                // callers cannot both pass the "already running" check.
                synchronized(runner.lock) {
                    val cause = runner.closeCause
                    if (cause != null) {
                        throw cause
                    }
                    if ((runner.state.value as RunnerState) <= RunnerState.ShuttingDown) {
                        throw IllegalStateException("Recomposer shut down")
                    }
                    if (runner.runnerJob != null) {
                        throw IllegalStateException("Recomposer already running")
                    }
                    // From here on, the runner treats this coroutine's job as its active run until
                    // the finally block clears it.
                    runner.runnerJob = job
                    if (runner.deriveState() != null) {
                        RuntimeErrors.fail("called outside of runRecomposeAndApplyChanges")
                    }
                }
                val observer = ApplyObserver(runner, 18)
                SnapshotRegistry.advance(SnapshotRegistry.emptyCallback)
                synchronized(SnapshotRegistry.lock) {
                    // Builds a new list with + rather than changing the old one, so a reader
                    // holding the previous list still sees a consistent snapshot.
                    SnapshotRegistry.applyObservers = SnapshotRegistry.applyObservers + observer
                }
                // The handle is disposed in the finally block, which removes the observer on every
                // exit path.
                val handle = ObserverHandle(observer)
                val info = runner.info
                // Appends this runner's info to the shared ordered set of running runners.
                var current: OrderedSet
                var next: OrderedSet
                // Lock-free append to a linked ordered set kept as a map of (previous, next)
                // links. Example: from {A}, where A maps to (END, END), adding B rewrites A to
                // (END, B), adds B as (A, END), and makes B the last element.
                do {
                    val running = RecomposeRunner.runningSet
                    current = running.value
                    val end = Markers.END
                    val links = current.links
                    if (links.containsKey(info)) {
                        next = current
                    } else if (current.isEmpty()) {
                        next = OrderedSet(info, info, links.put(info, Link(end, end)))
                    } else {
                        val last = current.lastElement
                        val lastLink = links.get(last)!! as Link
                        val updated = links.put(last, Link(lastLink.previous, info)).put(info, Link(last, end))
                        next = OrderedSet(current.firstElement, info, updated)
                    }
                } while (current !== next && !running.compareAndSet(current, next))
                try {
                    // The list is copied under the lock and walked outside it, so invalidate is
                    // never called while runner.lock is held.
                    val compositions = synchronized(runner.lock) {
                        runner.knownCompositions()
                    }
                    for (index in 0 until compositions.size) {
                        // Every InvalidationScope found in any known composition's slots is
                        // invalidated with a null argument before the main loop starts.
                        for (slot in (compositions[index] as CompositionNode).slotTable.slots) {
                            val scopeEntry = slot as? InvalidationScope
                            if (scopeEntry != null) {
                                scopeEntry.owner?.invalidate(scopeEntry, null)
                            }
                        }
                    }
                    // Suspends for as long as the runner's main loop runs; a normal return or an
                    // exception both lead to the cleanup below.
                    ScopeRunner.run(RunnerBlock(third as RunnerTask, fourth as FrameClock, 8))
                } finally {
                    handle.dispose()
                    synchronized(runner.lock) {
                        // Clears runnerJob only if it still belongs to this coroutine.
                        if (runner.runnerJob === job) {
                            runner.runnerJob = null
                        }
                        if (runner.deriveState() != null) {
                            RuntimeErrors.fail("called outside of runRecomposeAndApplyChanges")
                        }
                    }
                    // Takes the info out through RunningRegistry, reversing the append made to the
                    // running set above.
                    RunningRegistry.remove(runner.info)
                }
            }
            4 -> {
                // Stores a refreshed remote profile and updates the UI state.
                val info: SubscriptionUserInfo = (fourth as SubscriptionFetch).userInfo
                val fetched = third as FetchResult
                val viewModel = scope as SiagViewModel
                // Usage info is stored only if at least one of upload, download, total or expire
                // is set; otherwise it is replaced by null.
                val profile = (first as StoredProfile).copy(
                    second as String,
                    fetched.content,
                    System.currentTimeMillis(),
                    "remote",
                    if (info.upload == null && info.download == null && info.total == null && info.expire == null) null else info,
                )
                // The source book and UI are updated only when the profile save reports success; a
                // failed save only raises the failure flag.
                if (viewModel.saveProfile(profile)) {
                    // Each currentTimeMillis call is separate, so this timestamp can differ by a
                    // few milliseconds from the profile's.
                    val book: SourceBook = updateSourceBook(
                        viewModel.sourceStore.load(),
                        second as String,
                        fetched.content,
                        System.currentTimeMillis(),
                        if (info.upload == null && info.download == null && info.total == null && info.expire == null) null else info,
                    )
                    viewModel.sourceStore.save(book)
                    val expire = info.expire
                    // expire is compared in seconds. Example: at 5000 ms, an expire of 4 means
                    // expired, while an expire of 0 or null never does.
                    val expired = expire != null && expire > 0L && expire < System.currentTimeMillis() / 1000L
                    val uiState = viewModel.uiState
                    // Retry loop: the new state is recomputed from the latest value until
                    // compareAndSet succeeds, so concurrent updates are not lost.
                    while (true) {
                        val current = uiState.value
                        var notice = fetched.message
                        // When expired, a fixed notice replaces the fetched message.
                        if (expired) {
                            notice = "\u8ba2\u9605\u5df2\u5230\u671f\uff0c\u8fde\u63a5\u5df2\u505c\u6b62"
                        }
                        val updated = withNotice(current, notice).copy(
                            sources = book.sources,
                            activeSource = book.activeSource,
                        )
                        if (uiState.compareAndSet(current, updated)) {
                            break
                        }
                    }
                    // The service is stopped only after the UI state has been updated.
                    if (expired) {
                        val app: Application = viewModel.app
                        SiagVpnService.stop(app)
                    }
                } else {
                    val uiState = viewModel.uiState
                    while (true) {
                        val current = uiState.value
                        // Same retry pattern, setting only the failure flag on the latest state.
                        if (uiState.compareAndSet(current, withFailure(current, true))) {
                            break
                        }
                    }
                }
            }
            5 -> {
                // Hands the flow, and a CollectAction that captures p1 together with the remaining
                // slots, to Flows.collectEach.
                Flows.collectEach(
                    first as SourceFlow,
                    CollectAction(p1 as CoroutineScope, second as ActionTarget, third as ActionState, fourth as ActionHandler, 2),
                )
            }
            else -> {
                // Feeds drag events to the axis and velocity trackers until the drag ends.
                val axis = third as DragAxis
                val box = fourth as ValueBox
                val session = second as DragSession
                val scrollScope = p1 as ScrollReceiver
                // The first event is scrolled before any waiting, so even a drag that ends at once
                // moves the content once.
                var delta = axis.normalize(axis.axisValue((box.value as DragEvent).position))
                var target = session.axis
                target.dispatch(target.axisValue(scrollScope.scrollBy(1, target.toOffset(target.reverse(delta)))))
                if ((box.value as DragEvent).ended) {
                    return
                }
                while (true) {
                    // Suspends until the next event; box.value always holds the latest event,
                    // including after return.
                    box.value = ScopeRunner.run(AwaitBlock(session.events, 18))
                    val event = box.value as DragEvent
                    val tracker = session.velocity
                    val time = event.uptime
                    val position = event.position
                    // The position packs x into the high 32 bits and y into the low 32 bits as raw
                    // float bits, so each half is decoded with Float.fromBits.
                    tracker.xTracker.addPoint(time, Float.fromBits((position shr 32).toInt()))
                    tracker.yTracker.addPoint(time, Float.fromBits((position and 0xffffffffL).toInt()))
                    // An event that is already waiting is also recorded in the velocity trackers
                    // and merged into the current one, so a single scrollBy covers both events.
                    val pending = DragSession.pollLatest(session.events)
                    if (pending != null) {
                        val pendingTracker = session.velocity
                        val pendingTime = pending.uptime
                        val pendingPosition = pending.position
                        pendingTracker.xTracker.addPoint(pendingTime, Float.fromBits((pendingPosition shr 32).toInt()))
                        pendingTracker.yTracker.addPoint(pendingTime, Float.fromBits((pendingPosition and 0xffffffffL).toInt()))
                        box.value = (box.value as DragEvent).merge(pending)
                    }
                    delta = axis.normalize(axis.axisValue((box.value as DragEvent).position))
                    target = session.axis
                    target.dispatch(target.axisValue(scrollScope.scrollBy(1, target.toOffset(target.reverse(delta)))))
                    // The loop exits only when an event marked as ended has been scrolled;
                    // cancellation while waiting ends it by exception.
                    if ((box.value as DragEvent).ended) {
                        return
                    }
                }
            }
        }
    }
}
