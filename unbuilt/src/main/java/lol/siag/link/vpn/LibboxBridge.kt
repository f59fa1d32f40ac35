package lol.siag.link.vpn

import io.nekohasekai.libbox.CommandServer
import io.nekohasekai.libbox.CommandServerHandler
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.OverrideOptions
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.libbox.SetupOptions
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/**
 * The libbox handoff: builds the CommandServer around the validated config and exposes
 * start / close / reload, running the libbox calls on background threads.
 */
object LibboxBridge {
    /**
     * Read and written only while holding lock.
     */
    private var active: CommandServer? = null
    private val lock = Any()
    // Monotonic open-epoch: close() and each new start bump it, so a slow background start
    // or reload can tell it was superseded and must not install or report anything.
    private val epoch = AtomicInteger()

    // libbox synchronous calls run on this background thread.
    fun start(service: SiagVpnService) {
        // Each start takes a fresh epoch, which cancels any earlier start or reload still in
        // flight.
        val token = epoch.incrementAndGet()
        Thread({
            var server: CommandServer? = null
            try {
                synchronized(lock) {
                    // A fresh connect after a previous disconnect: drop any stale server
                    // before opening the next one.
                    closeLocked()
                }
                // Checked before the expensive open, so a superseded start does no libbox work.
                if (token != epoch.get()) return@Thread
                server = openServer(service, token)
                // Stop raced us (or a newer start superseded us): tear down only our own.
                if (token != epoch.get()) {
                    quietClose(server)
                    return@Thread
                }
                // Re-checked under the lock because close() can bump the epoch between the
                // unlocked check and here.
                synchronized(lock) {
                    if (token == epoch.get()) {
                        active = server
                    } else {
                        quietClose(server)
                    }
                }
                if (token == epoch.get()) service.noteLibboxConnected()
            } catch (t: Throwable) {
                // Only the CURRENT epoch may report the failure: a superseded start that blows
                // up after its replacement connected must not cancel the live connection.
                // Close the installed server only if it is ours, otherwise just our own.
                val current = token == epoch.get()
                synchronized(lock) {
                    // Identity check: only the server this thread installed is torn down through
                    // active.
                    if (active === server) {
                        closeLocked()
                    } else {
                        quietClose(server)
                    }
                }
                if (current) service.failLibbox(shortError(t))
            }
        }, "siag-libbox").start()
    }

    fun close(service: SiagVpnService) {
        // Invalidate any in-flight open (it checks the epoch after the expensive part and
        // closes its own server instead of installing it), then close what is installed.
        epoch.incrementAndGet()
        synchronized(lock) { closeLocked() }
    }

    /** Live config-swap without tearing the TUN. Returns whether a reload was issued. */
    fun reload(service: SiagVpnService): Boolean {
        val server = synchronized(lock) { active } ?: return false
        // Reading the epoch without bumping it lets a later start or close cancel this reload,
        // while the reload never cancels a running start.
        val token = epoch.get()
        Thread({
            try {
                if (token != epoch.get()) return@Thread
                // Re-reads config.json from disk, so the latest written config is applied.
                server.startOrReloadService(readConfig(service), OverrideOptions())
                if (token == epoch.get()) service.noteLibboxConnected()
            } catch (t: Throwable) {
                // A failed reload closes the server it was issued against if still installed.
                if (token != epoch.get()) return@Thread
                synchronized(lock) {
                    if (active === server) closeLocked()
                }
                service.failLibbox(shortError(t))
            }
        }, "siag-libbox-reload").start()
        return true
    }

    /**
     * Sets up libbox with fixed per-app base/work/temp dirs, checks the pinned version and
     * the config, then starts a CommandServer running that config.
     */
    private fun openServer(service: SiagVpnService, token: Int): CommandServer {
        // Directories are fixed under filesDir/siaglink and created on every open.
        val base = File(service.filesDir, "siaglink/base")
            .apply { mkdirs() }
        val working = File(service.filesDir, "siaglink/work")
            .apply { mkdirs() }
        val temp = File(service.filesDir, "siaglink/temp")
            .apply { mkdirs() }
        Libbox.setup(
            SetupOptions().apply {
                setBasePath(base.absolutePath)
                setWorkingPath(working.absolutePath)
                setTempPath(temp.absolutePath)
                setFixAndroidStack(true)
                setCommandServerListenPort(0)
                setCommandServerSecret("")
                setLogMaxLines(300)
                setDebug(false)
                setCrashReportSource("siaglink")
                setAppVersion("0.1.5")
                setAppMarketingVersion("0.1.5")
                // The OOM killer stays disabled with no memory limit.
                setOomKillerEnabled(false)
                setOomKillerDisabled(true)
                setOomMemoryLimit(0L)
                setPowerReportEnabled(false)
                setPlatformMetadata("")
            },
        )
        // Hard gate: the runtime libbox must be the pinned version.
        val runtime = Libbox.version()
        // check throws IllegalStateException, which the caller's catch reports as a libbox
        // failure.
        check(runtime == LibboxAvailability.PINNED_SING_BOX) {
            "libbox 版本 $runtime 与 ${LibboxAvailability.PINNED_SING_BOX} 不一致"
        }
        val json = readConfig(service)
        // Fail-closed: an invalid config must never reach the command server.
        Libbox.checkConfig(json)
        // A stop may have raced while we were validating: build nothing further.
        if (token != epoch.get()) error("已取消")
        val platform = SiagPlatformInterface(service)
        val server = Libbox.newCommandServer(SiagCommandHandler(service), platform)
        server.start()
        // Second check after start(): the server is not yet visible to close(), so it must be
        // closed here.
        if (token != epoch.get()) {
            quietClose(server)
            error("已取消")
        }
        // Runs the same JSON that passed checkConfig, not a fresh read.
        server.startOrReloadService(json, OverrideOptions())
        return server
    }

    private fun readConfig(service: SiagVpnService): String {
        val file = File(service.filesDir, "siaglink/config.json")
        // A missing file throws, and the message reaches the user through shortError.
        check(file.isFile) { "没有配置，请先导入订阅" }
        return file.readText()
    }

    /**
     * Caller must hold lock. active is cleared before closing, so it is null even if closing
     * fails.
     */
    private fun closeLocked() {
        val server = active
        active = null
        quietClose(server)
    }

    private fun quietClose(server: CommandServer?) {
        if (server == null) return
        // Both calls are attempted separately, and a failure in either is swallowed.
        runCatching { server.closeService() }
        runCatching { server.close() }
    }

    /**
     * First non-blank first line along the cause chain: a wrapper with no message around "bind
     * failed\n…" gives "bind failed". At most 200 characters.
     */
    private fun shortError(t: Throwable): String =
        generateSequence(t as Throwable?) { it.cause }
            .mapNotNull { it.message?.lineSequence()?.firstOrNull()?.trim() }
            .firstOrNull { it.isNotEmpty() }
            .orEmpty()
            .ifBlank { "libbox 启动失败" }
            .take(200)
}
