package lol.siag.link.vpn

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.IpPrefix
import android.net.Network
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import java.net.InetAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import lol.siag.link.R
import unnamed.NetworkEntry
import unnamed.NetworkMatch
import unnamed.NetworkSelection
import unnamed.NetworkUtils
import unnamed.SiagThreadFactory
import unnamed.VpnConfigUtils

/**
 * The VPN. A start goes foreground on channel siaglink_vpn_status and runs libbox through
 * LibboxController on the "siag-vpn" thread; libbox opens the TUN through [establishTun]. Every
 * phase is published on [VpnRuntime]. Start, reload and stop run in order on that one thread.
 */
class SiagVpnService : VpnService() {

    private val active = AtomicBoolean(false)

    @Volatile
    private var underlying: Network? = null

    /** The service's own notification text (the phase); libbox's texts replace it once connected. */
    @Volatile
    private var shadeText = PREPARING

    @Volatile
    private var connected = false

    /** Set while a queued teardown is pending; a start in the meantime clears it. */
    @Volatile
    private var stopping = false

    /** The last traffic counters libbox reported. */
    @Volatile
    var uplink = 0L
        private set

    @Volatile
    var downlink = 0L
        private set

    override fun onCreate() {
        super.onCreate()
        current = this
    }

    /** Any start (the app's, or the system's always-on start) connects unless already connected. */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val fresh = active.compareAndSet(false, true) || stopping
        if (fresh) {
            stopping = false
            connected = false
            shadeText = PREPARING
            VpnRuntime.publish(ConnStatus.CONNECTING, PREPARING)
        }
        goForeground()
        if (fresh) worker.execute { startLibbox() }
        return START_NOT_STICKY
    }

    override fun onRevoke() {
        teardown(DROPPED)
    }

    override fun onDestroy() {
        if (active.get()) teardown(DROPPED)
        if (current === this) current = null
        super.onDestroy()
    }

    private fun startLibbox() {
        val state = LibboxController.state
        val generation = synchronized(state.lock) { state.generation }
        try {
            LibboxController.start(generation, this)
            if (state.isCurrent(generation)) noteLibboxConnected()
        } catch (t: Throwable) {
            // A stop bumps the generation; a start it cancelled reports nothing.
            if (state.isCurrent(generation)) failLibbox(LibboxController.describeError(t))
        }
    }

    /** Stops libbox, then the service; [detail] is the disconnected text, none after a failure. */
    private fun teardown(detail: String?) {
        stopping = true
        worker.execute {
            LibboxController.stop(this)
            underlying = null
            connected = false
            if (detail != null) VpnRuntime.publish(ConnStatus.DISCONNECTED, detail)
            // A start that came in meanwhile keeps the service; its start runs next.
            if (!stopping) return@execute
            active.set(false)
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    fun noteHandshake() {
        connected = false
        VpnRuntime.publish(ConnStatus.CONNECTING, HANDSHAKE)
        shade(HANDSHAKE)
    }

    fun noteLibboxConnected() {
        connected = true
        VpnRuntime.publish(ConnStatus.CONNECTED, CONNECTED)
        shade(CONNECTED)
    }

    /** The failure text stays on the bus; libbox and the service stop. */
    fun failLibbox(message: String) {
        connected = false
        VpnRuntime.publish(ConnStatus.ERROR, message)
        teardown(null)
    }

    fun requestStopFromLibbox() {
        teardown(DROPPED)
    }

    fun onTraffic(uplink: Long, downlink: Long) {
        this.uplink = uplink
        this.downlink = downlink
    }

    fun protectUpstream(fd: Int): Boolean = protect(fd)

    /** The best underlying network now, leaving out this VPN's own interface. */
    fun pickUnderlying(cm: ConnectivityManager, myInterface: String?): NetworkSelection? =
        NetworkUtils.selectNetworks(cm, myInterface)

    /** The network the monitor reported, if it can carry traffic; with none, the best one now. */
    fun trackDefaultNetwork(cm: ConnectivityManager, network: Network?): NetworkSelection? {
        if (network == null) return NetworkUtils.selectNetworks(cm, null)
        val entry = NetworkUtils.collectNetworkEntries(cm, null)
            .map { it as NetworkEntry }
            .firstOrNull { it.network == network } ?: return null
        val match = VpnConfigUtils.selectServer(entry.candidate.id, listOf(entry.candidate)) ?: return null
        return NetworkSelection(arrayOf(network), match)
    }

    fun applyUnderlyingFromHandoff(network: Network?, match: NetworkMatch?) {
        underlying = network
        setUnderlyingNetworks(network?.let { arrayOf(it) })
    }

    fun dnsUnderlyingNetwork(): Network? = underlying

    // Rewrites the config with the learned route hints and reloads the running core quietly.
    fun refreshLearnedRoutes() {
        ActiveConfig.writeConfig(this)
        LibboxController.reloadSilently(this)
    }

    fun underlyingNetwork(): Network? = underlying

    /** Builds the TUN from the plan; null when the VPN permission is gone. */
    fun establishTun(plan: TunEstablishRequest): ParcelFileDescriptor? {
        val builder = Builder().setSession(getString(R.string.app_name)).setMtu(plan.mtu)
        for (a in plan.addresses) builder.addAddress(a.address, a.prefix)
        for (r in plan.routes) builder.addRoute(r.address, r.prefix)
        for (d in plan.dnsServers) builder.addDnsServer(d)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (e in plan.excludeRoutes) builder.excludeRoute(IpPrefix(InetAddress.getByName(e.address), e.prefix))
        }
        // An app that is not installed is left out.
        for (app in plan.includePackages) {
            try { builder.addAllowedApplication(app) } catch (_: PackageManager.NameNotFoundException) {}
        }
        for (app in plan.excludePackages) {
            try { builder.addDisallowedApplication(app) } catch (_: PackageManager.NameNotFoundException) {}
        }
        underlying?.let { builder.setUnderlyingNetworks(arrayOf(it)) }
        openApp()?.let { builder.setConfigureIntent(it) }
        return builder.establish()
    }

    /** Keeps the service's own text (any phase before connected) over libbox's notifications. */
    fun preserveShade(): Boolean = !connected

    fun refreshShade() {
        notifyShade(shadeText)
    }

    fun updateForeground(text: String) {
        notifyShade(text)
    }

    private fun shade(text: String) {
        shadeText = text
        notifyShade(text)
    }

    private fun notifyShade(text: String) {
        getSystemService(NotificationManager::class.java)!!.notify(NOTIFICATION_ID, notification(text))
    }

    // The app targets SDK 33, so the service needs no foreground type (the build's framework
    // resources predate the VPN's systemExempted type).
    private fun goForeground() {
        startForeground(NOTIFICATION_ID, notification(shadeText))
    }

    private fun notification(text: String): Notification =
        Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_lock)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(text)
            .setContentIntent(openApp())
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .build()

    private fun openApp(): PendingIntent? =
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE)
        }

    /**
     * The UI asks for the VPN permission first (VpnService.prepare(activity) returns null once it
     * is granted), then calls [start]; [stop] ends it; the phase is read from VpnRuntime.phase.
     */
    companion object {
        const val CHANNEL_ID = "siaglink_vpn_status"
        const val NOTIFICATION_ID = 1

        private const val PREPARING = "正在准备连接…"
        private const val HANDSHAKE = "握手中"
        private const val CONNECTED = "已连接"
        private const val STOPPED = "未连接"
        private const val DROPPED = "VPN 已断开，流量已恢复直连"

        @Volatile
        private var current: SiagVpnService? = null

        /** One "siag-vpn" thread runs start, reload and stop in order; it ends when idle. */
        private val worker = ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, LinkedBlockingQueue(), SiagThreadFactory(4))
            .apply { allowCoreThreadTimeOut(true) }

        @JvmStatic
        fun start(context: Context) {
            context.startForegroundService(Intent(context, SiagVpnService::class.java))
        }

        @JvmStatic
        fun stop(context: Context) {
            current?.takeIf { it.active.get() }?.teardown(STOPPED)
        }

        /** Applies the config on disk to the running VPN without taking the TUN down. */
        @JvmStatic
        fun restart(context: Context) {
            val service = current?.takeIf { it.active.get() } ?: return
            worker.execute { if (service.active.get()) LibboxController.tryReload(service) }
        }

        /** Stops the VPN before its config goes away (a source is being removed). */
        fun prepare(context: Context) {
            stop(context)
        }
    }
}
