/*
 * Removes the current subscription source from the source book, saves the book, then switches to
 * the book's active entry, or to its first entry if no entry has the active id. There are three
 * outcomes. An entry with a stored body is applied directly. An entry with no body is fetched
 * again from its url. An empty book leads to the stored profile being cleared. Each UI update
 * re-reads the state and retries compareAndSet, so changes made by others in the meantime are
 * kept. The helper lambdas collect a flow into a channel scope, run a block after a job joins, or
 * run an action between hooks.
 */
package unnamed

import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import lol.siag.link.core.subscribe.SubscriptionUserInfo
import lol.siag.link.ui.SiagViewModel
import lol.siag.link.vpn.SiagVpnService

/**
 * Removes the current subscription source from the source book and switches to the
 * book's active source, or clears the stored profile when no source is left.
 */
internal suspend fun SiagViewModel.switchProfileLambda() {
    val snapshot = uiState.value as MainUiState
    var book = sourceBookStore.loadBook()
    // When activeSourceId is blank, the id of the entry whose url equals the trimmed draft is used
    // instead, so a draft of " a " matches an entry with url "a".
    val targetId = snapshot.activeSourceId
        .ifBlank { book.entries.firstOrNull { it.url == snapshot.urlDraft.trim() }?.id.orEmpty() }
    // If neither lookup finds an id, nothing is removed, but the book is still saved below.
    if (targetId.isNotBlank()) {
        book = sourceBookStore.removeSubscription(book, targetId)
    }
    sourceBookStore.saveBook(book)
    // This is null only when the book has no entries left.
    val active = book.entries.firstOrNull { it.id == book.activeId } ?: book.entries.firstOrNull()
    SiagVpnService.prepare(application)
    // A non-blank body can be applied without fetching it again.
    if (active != null && active.body.isNotBlank()) {
        val baseState = profileStore.load()
        val activeProfile = baseState.copy(
            url = active.url,
            profileTitle = active.body,
            activeProfileKey = "remote",
            controlEpochMs = active.updatedAtEpochMs,
            lastSource = active.origin,
        )
        applyProfile(activeProfile)
        // The loop copies from a fresh read on each try, so a concurrent update is not
        // overwritten.
        do {
            val current = uiState.value as MainUiState
        } while (!uiState.compareAndSet(
                current,
                current.copy(
                    urlDraft = active.url,
                    errorMessage = null,
                    sources = book.entries,
                    activeSourceId = active.id,
                    switching = false,
                ),
            )
        )
        // Returning here keeps this path from reaching loadSubscription at the end.
        return
    }
    if (active == null) {
        // The storage check and the clearing both run under profileLock. The null result from the
        // low-storage branch makes the ?: return exit, so only the error message is set and the
        // stored profile stays as it was.
        val state = synchronized(LockRegistry.profileLock) {
            if (checkStorage(application, false).insufficient) {
                do {
                    val current = uiState.value as MainUiState
                } while (!uiState.compareAndSet(
                        current,
                        current.copy(
                            errorMessage = "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u65e0\u6cd5\u4fdd\u5b58\u66f4\u6539",
                        ),
                    )
                )
                null
            } else {
                val cleared = profileStore.load()
                    .copy(
                        url = "",
                        profileTitle = "",
                        activeProfileKey = "",
                        controlEpochMs = 0L,
                        lastSource = null,
                        etag = "",
                        lastModified = "",
                    )
                profileStore.save(cleared)
                // The result of delete is ignored, so a missing file does not stop the reset.
                File(application.filesDir, "siaglink/config.json").delete()
                cleared
            }
        } ?: return
        // The rule set is dropped before applyProfileState is given a null second argument.
        currentRuleSet = null
        applyProfileState(state, null)
        do {
            val current = uiState.value as MainUiState
        } while (!uiState.compareAndSet(
                current,
                current.copy(
                    status = IdleStatus,
                    uploadStat = EmptyStat,
                    downloadStat = EmptyStat,
                    urlDraft = "",
                    profileName = "",
                    profileInfo = "",
                    userInfo = SubscriptionUserInfo(null, null, null, null),
                    errorMessage = null,
                    errorVisible = false,
                    sources = book.entries,
                    activeSourceId = book.activeId,
                    switching = false,
                ),
            )
        )
        return
    }
    // Only a remaining entry with a blank body reaches this point.
    do {
        val current = uiState.value as MainUiState
    } while (!uiState.compareAndSet(
            current,
            current.copy(
                urlDraft = active.url,
                errorMessage = null,
                sources = book.entries,
                activeSourceId = active.id,
            ),
        )
    )
    // The source has no stored body yet, so it is loaded from its url
    loadSubscription(active.url, false)
}

/** Collects [flow] into [scope], switching to [context] first unless it is empty. */
internal fun sendFlowTo(
    context: CoroutineContext,
    flow: MutableStateFlow2,
): suspend (ChannelScope) -> Unit = { scope ->
    if (context == EmptyCoroutineContext) {
        // An empty context needs no switch, so the flow is collected in the caller's context.
        flow.collect(ChannelSendingCollector(scope))
    } else {
        withContext(context) { flow.collect(ChannelSendingCollector(scope)) }
    }
}

/** Waits for [job] to complete, then runs [block]. */
internal fun runAfterJoin(
    job: Job,
    block: suspend (CoroutineScope) -> Any?,
): suspend (CoroutineScope) -> Unit = { scope ->
    job.join()
    block(scope)
}

/** Runs [action] on [task] between its optional before and after hooks; the after hook always runs. */
internal fun runWithHooks(
    task: HookedTask,
    action: TaskAction,
): suspend (CoroutineScope) -> Unit = {
    try {
        task.before?.run()
        // If the before hook throws, the action is skipped, but the after hook in finally still
        // runs.
        action.execute(task)
    } finally {
        task.after?.run()
    }
}
