/*
 * Robolectric shadows stand in for the VPN platform pieces that the service and libbox touch.
 * ShadowTunBuilder records each builder call in lists and, on establish(), backs the TUN with a
 * temp file. ShadowTunDescriptor turns that file into a real file-descriptor number.
 * ShadowAskedDns parks DNS queries in a queue for the test to answer or cancel, and
 * ShadowOwnerConnectivity answers owner lookups with a settable uid. State shared with the tests
 * lives in companion objects.
 */
package lol.siag.link.vpn

import android.app.PendingIntent
import android.net.ConnectivityManager
import android.net.DnsResolver
import android.net.IpPrefix
import android.net.Network
import android.net.VpnService
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.os.Process
import java.io.File
import java.nio.file.Files
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowConnectivityManager
import org.robolectric.shadows.ShadowParcelFileDescriptor
import org.robolectric.util.ReflectionHelpers

/**
 * VpnService.Builder that records what the service set. establish() hands out a file standing for
 * the TUN device, holding [packets] for the core to read.
 */
@Implements(VpnService.Builder::class)
class ShadowTunBuilder {
    /**
     * The real builder, returned from every recorded call so the service can keep chaining.
     */
    @RealObject
    lateinit var builder: VpnService.Builder
    @JvmField var mtu = 0
    val addresses = mutableListOf<String>()
    val routes = mutableListOf<String>()
    val dns = mutableListOf<String>()
    val excluded = mutableListOf<String>()
    val allowed = mutableListOf<String>()
    val disallowed = mutableListOf<String>()
    var tun: ParcelFileDescriptor? = null

    /**
     * Session, configure intent and underlying networks are accepted but not recorded.
     */
    @Implementation fun setSession(session: String) = builder
    @Implementation fun setConfigureIntent(intent: PendingIntent) = builder
    @Implementation fun setUnderlyingNetworks(networks: Array<Network>?) = builder
    @Implementation fun setMtu(mtu: Int) = builder.also { this.mtu = mtu }
    @Implementation fun addAddress(address: String, prefix: Int) = builder.also { addresses += "$address/$prefix" }
    @Implementation fun addRoute(address: String, prefix: Int) = builder.also { routes += "$address/$prefix" }
    @Implementation fun addDnsServer(address: String) = builder.also { dns += address }
    @Implementation fun excludeRoute(prefix: IpPrefix) = builder.also { excluded += prefix.toString() }
    @Implementation fun addAllowedApplication(pkg: String) = builder.also { allowed += pkg }
    @Implementation fun addDisallowedApplication(pkg: String) = builder.also { disallowed += pkg }

    @Implementation
    fun establish(): ParcelFileDescriptor {
        // A fresh temp file per establish(), holding a copy of packets, stands for the TUN device.
        val file = File.createTempFile("tun", ".bin").apply { deleteOnExit(); writeBytes(packets) }
        // last is set only here, so it stays null when the service never establishes a TUN.
        last = this
        // Kept in tun so a test can later check that the descriptor was closed.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE).also { tun = it }
    }

    companion object {
        /**
         * Volatile because the service thread writes these while the test thread reads them.
         */
        @Volatile var last: ShadowTunBuilder? = null
        @Volatile var packets = ByteArray(0)
    }
}

/**
 * ParcelFileDescriptor whose number comes from /proc/self/fd (the open file's link) instead of
 * reflection into java.io.FileDescriptor, so the tests need no --add-opens.
 */
@Implements(ParcelFileDescriptor::class)
class ShadowTunDescriptor : ShadowParcelFileDescriptor() {
    @Implementation
    override fun getFd(): Int {
        // The canonical path matches the link targets listed under /proc/self/fd.
        val path = ReflectionHelpers.getField<File>(this, "origFile").canonicalFile.toPath()
        // Picks the descriptor whose link points at this file; entries that vanish or cannot be
        // read count as no match, and finding no match throws. This needs /proc, as on Linux.
        return File("/proc/self/fd").listFiles()!!
            .first { runCatching { Files.readSymbolicLink(it.toPath()) == path }.getOrDefault(false) }.name.toInt()
    }
}

/** DnsResolver whose questions wait in [asked] for the test to answer; a cancel gets no answer, as on a device. */
@Implements(DnsResolver::class)
class ShadowAskedDns {
    /**
     * One parked query, with everything needed to answer it later.
     */
    class Question(val network: Network, val domain: String, val executor: Executor, val signal: CancellationSignal?,
                   val callback: DnsResolver.Callback<in List<InetAddress>>)

    /**
     * Both query overloads, with and without a record type, park the question the same way.
     */
    @Implementation
    fun query(network: Network, domain: String, nsType: Int, flags: Int, executor: Executor, signal: CancellationSignal?,
              callback: DnsResolver.Callback<in List<InetAddress>>) {
        asked.put(Question(network, domain, executor, signal, callback))
    }

    @Implementation
    fun query(network: Network, domain: String, flags: Int, executor: Executor, signal: CancellationSignal?,
              callback: DnsResolver.Callback<in List<InetAddress>>) {
        asked.put(Question(network, domain, executor, signal, callback))
    }

    companion object {
        /**
         * Unbounded and shared, so the test's poll takes questions in the order they were asked.
         */
        val asked = LinkedBlockingQueue<Question>()
    }
}

/** ConnectivityManager whose connection owner lookups answer [ownerUid]. */
@Implements(ConnectivityManager::class)
class ShadowOwnerConnectivity : ShadowConnectivityManager() {
    @Implementation
    fun getConnectionOwnerUid(protocol: Int, local: InetSocketAddress, remote: InetSocketAddress): Int = ownerUid

    companion object {
        /**
         * Until a test sets it, lookups answer INVALID_UID.
         */
        @Volatile var ownerUid = Process.INVALID_UID
    }
}
