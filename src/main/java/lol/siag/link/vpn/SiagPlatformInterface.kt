/*
 * Connects the tunnelling core's platform callbacks to Android, mostly by delegating to the owning
 * VPN service. Default-interface monitoring registers a NetworkWatcher with ConnectivityManager
 * and stores it with its listener under monitorLock. Each push resolves a handoff network and
 * sends the listener either an interface name and index or an empty update. openTun installs a new
 * tunnel descriptor only if this instance's token still matches the controller's generation, then
 * re-pushes the default interface. getInterfaces merges ConnectivityManager networks with java.net
 * interfaces by normalized name. Bridge, shell, neighbor and Wi‑Fi features are disabled by
 * returning false, null or empty values, or by throwing.
 */
package lol.siag.link.vpn

import android.net.ConnectivityManager
import android.net.LinkAddress
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.Process

import io.nekohasekai.libbox.BridgeOptions
import io.nekohasekai.libbox.BridgeSession
import io.nekohasekai.libbox.ConnectionOwner
import io.nekohasekai.libbox.InterfaceUpdateListener
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.LocalDNSTransport
import io.nekohasekai.libbox.NeighborUpdateListener
import io.nekohasekai.libbox.NetworkInterface
import io.nekohasekai.libbox.NetworkInterfaceIterator
import io.nekohasekai.libbox.Notification
import io.nekohasekai.libbox.PlatformInterface
import io.nekohasekai.libbox.PlatformUser
import io.nekohasekai.libbox.ShellSession
import io.nekohasekai.libbox.StringIterator
import io.nekohasekai.libbox.TunOptions
import io.nekohasekai.libbox.WIFIState

import java.net.InetSocketAddress
import java.net.SocketException
import java.net.UnknownHostException

import unnamed.CallbackMode
import unnamed.DefaultInterface
import unnamed.DnsCache
import unnamed.ErrorReporter
import unnamed.InterfaceIndexes
import unnamed.InterfaceInfo
import unnamed.InterfaceNames
import unnamed.NetworkType
import unnamed.PackageLookup
import unnamed.VpnConfigUtils

/**
 * PlatformInterface：把 sing-box 需要的系统能力接到 Android。
 */
class SiagPlatformInterface(
    private val service: SiagVpnService,
    private val token: Int,
) : PlatformInterface {

    /**
     * Guards networkCallback and interfaceListener together, so a reader never sees a listener
     * paired with a callback that was already swapped out.
     */
    private val monitorLock = Any()
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var interfaceListener: InterfaceUpdateListener? = null
    /**
     * Set by registerMyInterface and passed to pickUnderlying on every non-continuity push; it
     * stays null until the core registers a name.
     */
    private var myInterface: String? = null

    /**
     * The lambda is evaluated on each lookup, so the transport asks the service for the current
     * DNS network instead of keeping one from construction.
     */
    private val localDns = UnderlyingDnsTransport { dnsNetworkOf(this) }

    override fun usePlatformAutoDetectInterfaceControl(): Boolean = true

    /**
     * Because usePlatformAutoDetectInterfaceControl returns true, the core routes its outbound
     * sockets here; a failed protect is only reported and does not throw.
     */
    override fun autoDetectInterfaceControl(fd: Int) {
        if (!service.protectUpstream(fd)) {
            ErrorReporter.report("protect fd $fd 失败")
        }
    }

    override fun findConnectionOwner(
        ipProtocol: Int,
        sourceAddress: String?,
        sourcePort: Int,
        destinationAddress: String?,
        destinationPort: Int,
    ): ConnectionOwner? {
        // getConnectionOwnerUid exists only from API 29, so older devices report and return null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ErrorReporter.report("查找连接属主需要 Android 10")
            return null
        }
        val src = sourceAddress ?: run { ErrorReporter.report("缺少源地址"); return null }
        val dst = destinationAddress ?: run { ErrorReporter.report("缺少目标地址"); return null }

        val cm = service.getSystemService(ConnectivityManager::class.java)!!
        // Runtime failures from the lookup are rethrown as IllegalStateException carrying the
        // original message, so the caller gets an error rather than a null owner.
        val uid = try {
            cm.getConnectionOwnerUid(
                ipProtocol,
                InetSocketAddress(src, sourcePort),
                InetSocketAddress(dst, destinationPort),
            )
        } catch (t: RuntimeException) {
            throw IllegalStateException(t.message ?: "查找连接属主失败")
        }
        // A uid that cannot be resolved is treated like missing input: reported, with a null
        // owner.
        if (uid == Process.INVALID_UID) {
            ErrorReporter.report("找不到连接属主")
            return null
        }

        val owner = ConnectionOwner()
        owner.setUserId(uid)
        owner.setProcessPath("")

        // A uid shared by several packages yields several names; the first becomes the user name
        // and all of them become the package list, so with no package at all both are empty.
        var packages: List<String> = service.packageManager.getPackagesForUid(uid)?.toList() ?: emptyList()
        if (packages.isEmpty()) {
            // 系统未返回包名时回退到本地缓存，缓存为空则重新加载一次
            packages = PackageLookup.packagesForUid(uid)
            if (packages.isEmpty()) {
                PackageLookup.reload(service.packageManager)
                packages = PackageLookup.packagesForUid(uid)
            }
        }
        owner.setUserName(packages.firstOrNull().orEmpty())
        owner.setAndroidPackageNames(StringSeq(packages))
        return owner
    }

    override fun startDefaultInterfaceMonitor(listener: InterfaceUpdateListener?) {
        if (listener == null) {
            ErrorReporter.report("interface listener 为空")
            return
        }
        // Tears down any earlier monitor first, which also clears the stored listener until the
        // new one is stored below.
        closeDefaultInterfaceMonitor(listener)
        val cm = service.getSystemService(ConnectivityManager::class.java)!!
        val callback = NetworkWatcher(this, cm, listener)
        val req = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
            .build()
        // The new callback is registered before it is stored, and any leftover old callback is
        // unregistered inside the lock; errors from unregistering are swallowed.
        registerWatch(cm, req, callback)
        synchronized(monitorLock) {
            val old = networkCallback
            networkCallback = callback
            interfaceListener = listener
            if (old != null) {
                try { cm.unregisterNetworkCallback(old) } catch (_: Throwable) {}
            }
        }
        // An immediate non-continuity push gives the listener a value without waiting for the
        // first network callback.
        pushUpdate(cm, listener, null, false)
    }

    /**
     * The listener argument is ignored; shutdown drops whatever monitor is currently stored.
     */
    override fun closeDefaultInterfaceMonitor(listener: InterfaceUpdateListener?) {
        shutdown()
    }

    /**
     * Called by the watcher; continuity mode makes the handoff come from trackDefaultNetwork for
     * the reported network instead of from pickUnderlying.
     */
    fun publishWatched(cm: ConnectivityManager, listener: InterfaceUpdateListener, network: Network?) {
        pushUpdate(cm, listener, network, false, true)
    }

    // gone 为 true 时先发送空接口，再发送当前默认接口
    private fun pushUpdate(
        cm: ConnectivityManager,
        listener: InterfaceUpdateListener,
        network: Network?,
        gone: Boolean,
        continuity: Boolean = false,
    ) {
        val handoff = if (continuity) {
            service.trackDefaultNetwork(cm, network)
        } else {
            service.pickUnderlying(cm, myInterface)
        }
        // The underlying network is applied even when no usable interface results, including a
        // null network when there is no handoff.
        service.applyUnderlyingFromHandoff(handoff?.network, handoff?.match)
        val match = handoff?.match
        // An interface is sent only if its name normalizes, is not excluded and resolves to an
        // index above zero; a resolved index of 0, for example, turns the push into the empty
        // update.
        val info = match?.let { m ->
            val nm = InterfaceNames.normalize(m.ifName) ?: return@let null
            if (InterfaceNames.isExcluded(nm)) return@let null
            val idx = InterfaceIndexes.resolve(m.ifIndex, nm)
            if (idx <= 0) return@let null
            DefaultInterface(idx, nm)
        }
        // The empty update uses name "" and index -1.
        if (info == null) {
            listener.updateDefaultInterface("", -1, false, false)
            return
        }
        // pulseDefault passes gone as true, so the listener gets an empty update followed by the
        // current interface, even when the name and index are unchanged.
        if (gone) {
            listener.updateDefaultInterface("", -1, false, false)
        }
        listener.updateDefaultInterface(info.name, info.index, false, false)
    }

    private fun registerWatch(
        cm: ConnectivityManager,
        request: NetworkRequest,
        callback: ConnectivityManager.NetworkCallback,
    ) {
        // Callbacks are delivered on the main looper.
        val handler = Handler(Looper.getMainLooper())
        // API 31+ uses a best-matching callback, API 28–30 uses requestNetwork, and older versions
        // use the default-network callback, which takes no request, so the capabilities above do
        // not apply there.
        val mode = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> CallbackMode.BEST_MATCH
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> CallbackMode.REQUEST
            else -> CallbackMode.DEFAULT_CALLBACK
        }
        when (mode) {
            CallbackMode.BEST_MATCH -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                cm.registerBestMatchingNetworkCallback(request, callback, handler)
            }
            CallbackMode.REQUEST -> cm.requestNetwork(request, callback, handler)
            CallbackMode.DEFAULT_CALLBACK -> cm.registerDefaultNetworkCallback(callback, handler)
        }
    }

    @Throws(SocketException::class)
    override fun getInterfaces(): NetworkInterfaceIterator {
        // Keyed by interface name with putIfAbsent, so the first entry seen for a name wins and
        // ConnectivityManager entries take precedence over java.net ones.
        val out = mutableMapOf<String, InterfaceInfo>()
        val cm = service.getSystemService(ConnectivityManager::class.java)!!
        for (net in cm.allNetworks) {
            val caps = cm.getNetworkCapabilities(net) ?: continue
            // Networks with a VPN transport, such as this service's own tunnel, are skipped.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) continue
            val lp = cm.getLinkProperties(net) ?: continue
            // The type is chosen from the Wi‑Fi, cellular and Ethernet transport flags. DNS and
            // gateway addresses lose any zone suffix, and routes without a gateway are dropped.
            // Networks the system lists are assumed to be up.
            val iface = buildInterfaceInfo(
                name = lp.interfaceName,
                systemIndex = InterfaceIndexes.systemIndex(lp.interfaceName),
                type = VpnConfigUtils.selectNetworkType(
                    VpnConfigUtils.buildNetworkTypes(
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI),
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR),
                        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET),
                    ),
                ),
                addresses = linkAddresses(lp),
                dns = lp.dnsServers.mapNotNull { hostNoZone(it.hostAddress) },
                gateways = lp.routes.mapNotNull { hostNoZone(it.gateway?.hostAddress) },
                mtu = linkMtu(lp),
                up = true,
                // capability 缺失 = 网络按 Android 系统语义视为 metered。
                metered = !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
            ) ?: continue
            out.putIfAbsent(iface.name, iface)
        }
        // This second pass covers interfaces that ConnectivityManager does not list. Property
        // reads that throw fall back to not loopback, MTU 0 and down. The type is guessed from the
        // name, and DNS, gateways and metered keep their defaults.
        for (iface in java.net.NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()) {
            if (runCatching { iface.isLoopback }.getOrDefault(false)) continue
            val display = iface.name ?: ""
            val one = buildInterfaceInfo(
                name = iface.name,
                systemIndex = InterfaceIndexes.systemIndex(iface.name),
                type = guessType(display),
                addresses = iface.interfaceAddresses.orEmpty()
                    .mapNotNull { InterfacePrefixes.format(it.address?.hostAddress, it.networkPrefixLength.toInt()) },
                mtu = runCatching { iface.mtu }.getOrDefault(0),
                up = runCatching { iface.isUp }.getOrDefault(false),
            ) ?: continue
            out.putIfAbsent(one.name, one)
        }
        // mutableMapOf keeps insertion order, so ConnectivityManager-derived interfaces come first
        // in the iterator.
        return NetIter(out.values.map(::toLibboxInterface))
    }

    override fun underNetworkExtension(): Boolean = false
    override fun includeAllNetworks(): Boolean = false
    override fun clearDNSCache() { DnsCache.flush(service) }

    override fun readWIFIState(): WIFIState? = null

    override fun localDNSTransport(): LocalDNSTransport? = localDns

    override fun usePlatformBridge(): Boolean = false

    /**
     * Always throws, which matches usePlatformBridge returning false.
     */
    override fun createBridge(options: BridgeOptions?): BridgeSession {
        throw IllegalStateException("platform bridge disabled")
    }

    override fun usePlatformShell(): Boolean = false

    override fun startNeighborMonitor(listener: NeighborUpdateListener?) = Unit

    /**
     * A null name clears the value, so later non-continuity pushes pick without it.
     */
    override fun registerMyInterface(name: String?) {
        myInterface = name
    }

    override fun closeNeighborMonitor(listener: NeighborUpdateListener?) = Unit

    @Throws(UnknownHostException::class)
    override fun openTun(options: TunOptions?): Int {
        // Exclusion support is tied to API 33 and passed to TunOptionPlans, which builds the
        // config from the core's options.
        val supportsExclude = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
        val config = TunOptionPlans.from(options, supportsExclude)
        // A null result from establishTun falls through to the report and throw at the end.
        val fd = service.establishTun(config)
        if (fd != null) {
            val state = LibboxController.state
            // 会话代号已变更时丢弃新建的 fd，否则替换并关闭旧 fd
            val current = synchronized(state.lock) {
                // The token fixed at construction is compared with the controller's current
                // generation; a mismatch means this instance belongs to a superseded session, so
                // its new descriptor is closed and never stored.
                if (token != state.generation) {
                    try { fd.close() } catch (_: Throwable) {}
                    false
                } else {
                    // The new descriptor is stored before the old one is closed, all under
                    // state.lock, so state.fd never points at a closed descriptor.
                    val old = state.fd as ParcelFileDescriptor?
                    state.fd = fd
                    if (old != null) {
                        try { old.close() } catch (_: Throwable) {}
                    }
                    true
                }
            }
            if (!current) {
                ErrorReporter.report("已取消")
                // Every failure path throws instead of returning a descriptor.
                throw IllegalStateException("已取消")
            }
            // After a successful swap, the default interface is re-sent so the listener sees it
            // again under the new tunnel.
            pulseDefault()
            // Only the raw int is handed out; the ParcelFileDescriptor stays owned by
            // state.fd and is closed when a later tunnel replaces it.
            return fd.fd
        }
        ErrorReporter.report("VPN 授权已失效，未能建立 TUN")
        throw IllegalStateException("VPN 授权已失效，未能建立 TUN")
    }

    fun pulseDefault() {
        // The listener is read under the lock; with no monitor running this is a no-op.
        val listener = synchronized(monitorLock) { interfaceListener } ?: return
        val cm = service.getSystemService(ConnectivityManager::class.java)!!
        pushUpdate(cm, listener, null, true)
    }

    override fun sendNotification(notification: Notification?) {
        // When the service keeps its own shade content, the core's notification only triggers a
        // refresh and its text is discarded.
        if (service.preserveShade()) {
            service.refreshShade()
            return
        }
        // The body is preferred, then the title; if both are blank or missing, nothing is updated.
        val text = notification?.body
            ?.takeIf { it.isNotBlank() }
            ?: notification?.title?.takeIf { it.isNotBlank() }
            ?: return
        service.updateForeground(text)
    }

    override fun cancelNotification(identifier: String?, typeID: Int) = Unit

    // ----------------------------------------------------------
    // SSH / shell（Android 端不提供）
    // ----------------------------------------------------------
    override fun tailscaleHostname(): String = ""
    override fun readSystemSSHHostKey(): String = ""
    override fun lookupSFTPServer(): String = ""
    /**
     * lookupUser, openShellSession and checkPlatformShell all throw, consistent with
     * usePlatformShell returning false.
     */
    override fun lookupUser(name: String?): PlatformUser {
        throw IllegalStateException("platform user lookup disabled")
    }
    override fun openShellSession(
        user: PlatformUser?,
        command: String?,
        environ: StringIterator?,
        initialCommand: String?,
        screenWidth: Int,
        screenHeight: Int,
    ): ShellSession {
        throw IllegalStateException("platform shell disabled")
    }
    override fun checkPlatformShell() {
        throw IllegalStateException("platform shell disabled")
    }

    /**
     * The fields are swapped out under the lock, and unregistering happens outside it; a second
     * call finds the field null and returns early.
     */
    fun shutdown() {
        val cb: ConnectivityManager.NetworkCallback?
        synchronized(monitorLock) {
            cb = networkCallback
            networkCallback = null
            interfaceListener = null
        }
        if (cb == null) return
        val cm = service.getSystemService(ConnectivityManager::class.java)!!
        try { cm.unregisterNetworkCallback(cb) } catch (_: Throwable) {}
    }

    /**
     * The instance is passed explicitly because it is called from the localDns initializer's
     * lambda with this.
     */
    private fun dnsNetworkOf(spi: SiagPlatformInterface): Network? = spi.service.dnsUnderlyingNetwork()

    private fun libboxType(type: NetworkType): Int = when (type) {
        NetworkType.WIFI -> Libbox.InterfaceTypeWIFI
        NetworkType.CELLULAR -> Libbox.InterfaceTypeCellular
        NetworkType.ETHERNET -> Libbox.InterfaceTypeEthernet
        NetworkType.OTHER -> Libbox.InterfaceTypeOther
    }

    private fun linkAddresses(lp: LinkProperties): List<String> = lp.linkAddresses.mapNotNull(::formatLinkAddress)

    private fun formatLinkAddress(la: LinkAddress): String? = InterfacePrefixes.format(la.address?.hostAddress, la.prefixLength)

    /**
     * LinkProperties.getMtu exists only from API 29; older versions or a non-positive value give
     * 0.
     */
    private fun linkMtu(lp: LinkProperties): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            lp.mtu.takeIf { it > 0 }?.let { return it }
        }
        return 0
    }

    /**
     * Applies the same name, exclusion and index filter as pushUpdate, so both getInterfaces
     * passes drop exactly the interfaces the listener would never see.
     */
    private fun buildInterfaceInfo(
        name: String?,
        systemIndex: Int,
        type: NetworkType,
        addresses: List<String>,
        dns: List<String> = emptyList(),
        gateways: List<String> = emptyList(),
        mtu: Int,
        up: Boolean,
        metered: Boolean = false,
    ): InterfaceInfo? {
        val defName = InterfaceNames.normalize(name) ?: return null
        if (InterfaceNames.isExcluded(defName)) return null
        val defIndex = InterfaceIndexes.resolve(systemIndex, defName)
        if (defIndex <= 0) return null
        return InterfaceInfo(
            name = defName,
            index = defIndex,
            type = type,
            addresses = addresses,
            dns = dns,
            gateways = gateways,
            mtu = mtu,
            metered = metered,
            up = up,
        )
    }

    private fun toLibboxInterface(iface: InterfaceInfo): NetworkInterface {
        val out = NetworkInterface()
        out.setIndex(iface.index)
        out.setMTU(iface.mtu)
        out.setName(iface.name)
        out.setAddresses(StringSeq(iface.addresses))
        // Flags are 1 when up and 0 otherwise; no other bits are set.
        out.setFlags(if (iface.up) 1 else 0)
        out.setType(libboxType(iface.type))
        out.setDNSServer(StringSeq(iface.dns))
        out.setGateway(StringSeq(iface.gateways))
        out.setMetered(iface.metered)
        return out
    }

    /**
     * Lowercased prefix match: "wlan0" gives WIFI, "rmnet_data0" gives CELLULAR, "eth0" gives
     * ETHERNET, and a null or unmatched name gives OTHER.
     */
    private fun guessType(name: String?): NetworkType {
        val n = name?.lowercase().orEmpty()
        return when {
            n.startsWith("wlan") || n.startsWith("wifi") || n.startsWith("ap") -> NetworkType.WIFI
            n.startsWith("ccmni") || n.startsWith("rmnet") || n.startsWith("wwan") || n.startsWith("seth") -> NetworkType.CELLULAR
            n.startsWith("eth") -> NetworkType.ETHERNET
            else -> NetworkType.OTHER
        }
    }

    /**
     * Strips the zone suffix and whitespace, e.g. "fe80::1%wlan0" becomes "fe80::1"; null or blank
     * input gives null, so mapNotNull drops it.
     */
    private fun hostNoZone(raw: String?): String? {
        val s = raw?.substringBefore('%')?.trim().orEmpty()
        return s.takeIf { it.isNotEmpty() }
    }
}
