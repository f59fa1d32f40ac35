/*
 * Runs one of several coroutine bodies, chosen by the byte given at construction, and casts
 * receiver and argument to whatever types that case needs. Case 0 forwards a state flow to a
 * target after one frame. Case 1 sets a cursor's alpha, blinking or steady, after stopping an
 * earlier job. Case 2 draws each event from a renderer's channel. Case 3 sets up view-model state
 * from the current profile, and case 4 runs a probe on the IO dispatcher and stores the results,
 * while any other value joins a job and then runs a task.
 */
package unnamed

import androidx.compose.runtime.withFrameMillis
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import lol.siag.link.ui.SiagViewModel

/** Several coroutine bodies in one class; [caseId] selects the body that runs. */
class SuspendJob(
    private val receiver: Any?,
    private val argument: Any?,
    private val caseId: Byte
) : suspend (CoroutineScope) -> Unit {

    /**
     * Leaves the receiver null, which only cases 1, 2 and 3 accept; the other cases cast it to a
     * non-null type and would throw.
     */
    constructor(argument: Any?, caseId: Byte) : this(null, argument, caseId)

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        // Any value outside 0..4 falls through to the else branch.
        when (caseId.toInt()) {
            0 -> {
                // Wait for the next frame before forwarding the state.
                withFrameMillis(FrameAction(9))
                // A null flow ends the job at once without collecting anything.
                val flow = (receiver as StateSource).state() ?: return
                flow.collect(StateCollector(argument as StateTarget, 0))
            }

            1 -> {
                val cursor = argument as ViewVars
                (receiver as Job?)?.cancelAndJoin()
                try {
                    cursor.alpha.set(1.0f)
                    // A cursor that does not blink stays visible and just suspends, so
                    // cancellation still reaches the finally block.
                    if (!cursor.blinking) {
                        awaitCancellation()
                    }
                    // Blink: toggle visibility every 500 ms until cancelled.
                    while (true) {
                        delay(500L)
                        cursor.alpha.set(0.0f)
                        delay(500L)
                        cursor.alpha.set(1.0f)
                    }
                } finally {
                    // Runs on cancellation as well, so a stopped cursor is left hidden.
                    cursor.alpha.set(0.0f)
                }
            }

            2 -> {
                val renderer = argument as EventRenderer
                try {
                    // receive also throws when the job is cancelled or the channel is closed, and
                    // both paths pass through finally.
                    while (scope.isActive) {
                        val event = renderer.events.receive()
                        // Pixel sizes are computed again for each event, so a density change
                        // applies from the next draw.
                        val outer = renderer.density.toPx(6.0f)
                        val inner = renderer.density.toPx(1.0f)
                        renderer.draw(renderer.target, event, outer, inner)
                    }
                } finally {
                    // Clears the renderer's worker field however the loop ends.
                    renderer.worker = null
                }
            }

            3 -> {
                val vm = argument as SiagViewModel
                val stateFlow = vm.uiState
                val repository = vm.sourceRepository
                val activeProfile = vm.profileRepository.currentProfile()
                vm.applyProfile(activeProfile, null)
                var currentSource = repository.load()
                // Fills an empty source list from the active profile only when its URL is not
                // blank, then saves it so later loads find it.
                if (currentSource.entries.isEmpty() && !activeProfile.url.isBlank()) {
                    currentSource = repository.addProfile(
                        currentSource,
                        activeProfile.url,
                        activeProfile.content,
                        activeProfile.updatedAt,
                        activeProfile.userInfo
                    )
                    repository.save(currentSource)
                }
                stateFlow.update { it.copy(sources = currentSource.entries, selectedSource = currentSource.selected) }
                // A profile with content is loaded directly. Otherwise a probe summary is shown,
                // and it replaces the status message only when there are warnings.
                if (!activeProfile.content.isBlank()) {
                    vm.loadProfile(activeProfile)
                } else {
                    val s = CounterMapFactory.create(vm.appContext)
                    vm.probeSummary = s.summary()
                    stateFlow.update {
                        it.copy(
                            probeSummary = vm.probeSummary,
                            statusMessage = if (s.warnings.isNotEmpty()) s.summary() else it.statusMessage
                        )
                    }
                }
                val performanceClass = activeProfile.sourceType
                val runtimeZone = activeProfile.updatedAt
                val activeZone = activeProfile.url
                // Refresh remote subscriptions older than 12 hours.
                if (performanceClass == "remote" && activeZone.startsWith("https://", false) && runtimeZone > 0L && System.currentTimeMillis() - runtimeZone > 43_200_000L) {
                    vm.refreshSubscription(activeZone, false)
                }
            }

            4 -> {
                val vm = receiver as SiagViewModel
                val stateFlow2 = vm.uiState
                val nodes = argument as List<NodeEntry>
                // Cancellation is rethrown so the coroutine still stops. Any other failure clears
                // speedTesting, shows the exception message or the fallback text, and returns.
                val speedMap = try {
                    withContext(Dispatchers.IO, ProbeJob(nodes, 5))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    stateFlow2.update { it.copy(speedTesting = false, statusMessage = e.message ?: "测速失败") }
                    return
                }
                val now = System.currentTimeMillis()
                // Every node gets the same timestamp, and nodes with duplicate names collapse into
                // one entry.
                val lastProbeAt = nodes.associate { it.name to now }
                stateFlow2.update { it.copy(latencies = speedMap, nodeLastProbeAt = lastProbeAt, speedTesting = false) }
                // Saves the results only after the UI state has been updated.
                vm.saveLatencies(speedMap, lastProbeAt, now)
            }

            else -> {
                (receiver as Job).join()
                (argument as DeferredTask).run()
            }
        }
    }
}
