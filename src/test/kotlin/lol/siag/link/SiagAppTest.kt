/*
 * Checks what application start-up leaves behind. It expects exactly one notification channel,
 * siaglink_vpn_status, with a resource-backed name and description, default importance, no sound,
 * vibration or badge, and public lock-screen visibility. It also expects a live siag-domestic
 * thread.
 */
package lol.siag.link

import android.app.Notification
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SiagAppTest {
    @Test
    fun startCreatesTheStatusChannelAndHandsTheStartupTaskToItsThread() {
        val app = ApplicationProvider.getApplicationContext<SiagApp>()
        val manager = app.getSystemService(NotificationManager::class.java)!!
        assertEquals(listOf("siaglink_vpn_status"), manager.notificationChannels.map { it.id })
        val channel = manager.getNotificationChannel("siaglink_vpn_status")
        assertEquals(app.getString(R.string.channel_name), channel.name)
        assertEquals(app.getString(R.string.channel_desc), channel.description)
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.importance)
        assertNull(channel.sound)
        assertFalse(channel.shouldVibrate())
        assertFalse(channel.canShowBadge())
        assertEquals(Notification.VISIBILITY_PUBLIC, channel.lockscreenVisibility)
        // The thread is looked up by name among live threads only, so the check passes only while
        // that thread is still alive at this point.
        assertTrue(Thread.getAllStackTraces().keys.any { it.name == "siag-domestic" })
    }
}
