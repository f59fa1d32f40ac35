package lol.siag.link.testing

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import lol.siag.link.MainActivity
import lol.siag.link.core.profile.ProfileStore
import lol.siag.link.core.profile.StoredProfile
import lol.siag.link.core.profile.copy
import lol.siag.link.ui.SiagViewModel
import lol.siag.link.ui.UiState
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowStatFs

/** Starts MainActivity the way the launcher or a link does, and reads what the app saved. */
object AppHarness {
    val context: Context get() = ApplicationProvider.getApplicationContext()
    val store: ProfileStore get() = ProfileStore(File(context.filesDir, "siaglink"))
    val configFile: File get() = File(context.filesDir, "siaglink/config.json")

    fun sample(name: String = "sample_subscription_body.txt"): String =
        context.assets.open(name).bufferedReader().use { it.readText() }

    /** A saved profile holding the redacted sample, as if it had been imported before. */
    fun seed(profile: StoredProfile = StoredProfile()) = store.save(profile.copy(subscriptionBody = sample()))

    fun link(uri: String): Intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri), context, MainActivity::class.java)

    fun launch(link: String? = null): ActivityScenario<MainActivity> {
        fresh()
        return ActivityScenario.launch(if (link != null) link(link) else Intent(context, MainActivity::class.java))
    }

    /** Started the way Robolectric drives an activity, so a test can hand it new intents. */
    fun build(): ActivityController<MainActivity> {
        fresh()
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun fresh() {
        // Robolectric reports no free space unless told; the app refuses to save below 512 KiB.
        ShadowStatFs.registerStats("/", 1024, 1024, 1024)
        // The view model factory keeps the first test's Application in a static; each test has its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    }

    fun viewModel(scenario: ActivityScenario<MainActivity>): SiagViewModel {
        var vm: SiagViewModel? = null
        scenario.onActivity { vm = it.viewModel }
        return vm!!
    }

    /** Lets the app's background work and the main looper run until [condition] holds (15 s at most). */
    fun until(compose: ComposeTestRule, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            compose.waitForIdle()
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "condition not met in 15 s" }
            Thread.sleep(50)
        }
    }

    /** State set on a worker thread reaches the composition a moment later: wait for the text itself. */
    fun shows(compose: ComposeTestRule, text: String) {
        until(compose) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text).assertExists()
    }

    fun state(scenario: ActivityScenario<MainActivity>): UiState = viewModel(scenario).uiStateFlow.value
}
