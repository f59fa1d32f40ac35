// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

import android.os.ParcelFileDescriptor;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The in-process command server. start() makes it the server CommandClients connect to;
 * startOrReloadService() brings up the TUN through the platform and reads packets from it,
 * counting the bytes read as uplink. Nothing is forwarded and nothing is written back.
 *
 * Test hooks: triggerReload, triggerStop, pushConnectionEvents, pushNotification, dnsLookup,
 * dnsExchange, and the getters below them.
 */
public final class CommandServer {
    private static final Object CURRENT_LOCK = new Object();
    private static CommandServer current;

    private final CommandServerHandler handler;
    private final PlatformInterface platform;
    private final Listener listener = new Listener();
    private final List<CommandClient> clients = new CopyOnWriteArrayList<>();
    private final AtomicLong uplink = new AtomicLong();
    private final AtomicLong downlink = new AtomicLong();

    private boolean started;
    private boolean closed;
    private boolean serviceRunning;
    private int tunFd = -1;
    private TunReader reader;

    CommandServer(CommandServerHandler handler, PlatformInterface platform) {
        this.handler = handler;
        this.platform = platform;
    }

    /** The started, not yet closed server, or null. */
    static CommandServer current() {
        synchronized (CURRENT_LOCK) {
            return current;
        }
    }

    public void start() throws Exception {
        synchronized (this) {
            if (closed) throw new Exception("start command server: already closed");
            started = true;
        }
        synchronized (CURRENT_LOCK) {
            current = this;
        }
    }

    /**
     * Checks the config, starts the default interface monitor (first call only), reads the
     * interfaces, opens one TUN per "tun" inbound and starts reading the last one. A second call
     * is a reload: the config is read again and the TUN opened again.
     */
    public synchronized void startOrReloadService(String config, OverrideOptions options) throws Exception {
        if (closed) throw new Exception("start service: command server closed");
        if (!started) throw new Exception("start service: command server not started");
        JSONObject root = Libbox.parseConfig(config);
        List<TunOptions> tuns = TunOptions.fromConfig(root);
        stopReader();
        if (!serviceRunning) {
            platform.startDefaultInterfaceMonitor(listener);
            serviceRunning = true;
        }
        NetworkInterfaceIterator interfaces = platform.getInterfaces();
        while (interfaces != null && interfaces.hasNext()) {
            interfaces.next();
        }
        for (int i = 0; i < tuns.size(); i++) {
            int fd = platform.openTun(tuns.get(i));
            if (fd <= 0) throw new Exception("open tun: platform returned invalid file descriptor " + fd);
            tunFd = fd;
            platform.registerMyInterface("tun" + i);
        }
        if (tunFd > 0) {
            reader = new TunReader(tunFd, uplink);
            reader.start();
        }
    }

    /** Stops the service: closes the interface monitor and stops using the TUN fd. */
    public void closeService() {
        boolean wasRunning;
        synchronized (this) {
            wasRunning = serviceRunning;
            serviceRunning = false;
            stopReader();
        }
        if (wasRunning) {
            try {
                platform.closeDefaultInterfaceMonitor(listener);
            } catch (Exception ignored) {
            }
        }
    }

    /** Stops the service and the server; connected clients get disconnected(message). */
    public void close() {
        closeService();
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        synchronized (CURRENT_LOCK) {
            if (current == this) current = null;
        }
        for (CommandClient client : clients) {
            client.serverClosed(this, "command server closed");
        }
        clients.clear();
    }

    // ─── test hooks ──────────────────────────────────────────────────────────

    /** Asks the app to reload, as the core does on a reload command. */
    public void triggerReload() {
        handler.serviceReload();
    }

    /** Asks the app to stop, as the core does on a stop command. */
    public void triggerStop() {
        handler.serviceStop();
    }

    /** Delivers the events, in the caller's thread, to every client connected for command 4. */
    public void pushConnectionEvents(List<ConnectionEvent> events) {
        List<ConnectionEvent> copy = new ArrayList<>(events);
        for (CommandClient client : clients) {
            client.deliverConnectionEvents(this, new ConnectionEvents(copy));
        }
    }

    /** Hands a notification to platform.sendNotification. */
    public void pushNotification(String title, String body) throws Exception {
        platform.sendNotification(new Notification(title, body));
    }

    /** Hands a name lookup to platform.localDNSTransport(); the answer lands in ctx. */
    public void dnsLookup(ExchangeContext ctx, String network, String domain) throws Exception {
        localDns().lookup(ctx, network, domain);
    }

    /** Hands a raw DNS message to platform.localDNSTransport(); the answer lands in ctx. */
    public void dnsExchange(ExchangeContext ctx, byte[] message) throws Exception {
        localDns().exchange(ctx, message);
    }

    /** Bytes read from the TUN so far. */
    public long getUplink() {
        return uplink.get();
    }

    /** Bytes written to the TUN so far (always 0: this stand-in writes nothing). */
    public long getDownlink() {
        return downlink.get();
    }

    /** The fd of the last TUN opened, or -1 (before the first open, or after closeService). */
    public synchronized int getTunFd() {
        return tunFd;
    }

    public synchronized boolean isServiceRunning() {
        return serviceRunning;
    }

    /** The listener handed to startDefaultInterfaceMonitor; it keeps the last update. */
    public InterfaceUpdateListener getInterfaceListener() {
        return listener;
    }

    /** The interface name of the last updateDefaultInterface, or null before any. */
    public String getDefaultInterfaceName() {
        return listener.name;
    }

    /** The interface index of the last updateDefaultInterface, or -1 before any. */
    public int getDefaultInterfaceIndex() {
        return listener.index;
    }

    // ─── internals ───────────────────────────────────────────────────────────

    boolean addClient(CommandClient client) {
        synchronized (this) {
            if (closed) return false;
            clients.add(client);
            return true;
        }
    }

    void removeClient(CommandClient client) {
        clients.remove(client);
    }

    private LocalDNSTransport localDns() throws Exception {
        LocalDNSTransport transport = platform.localDNSTransport();
        if (transport == null) throw new Exception("dns: platform offers no local DNS transport");
        return transport;
    }

    private void stopReader() {
        tunFd = -1;
        if (reader != null) {
            reader.stop();
            reader = null;
        }
    }

    private static final class Listener implements InterfaceUpdateListener {
        volatile String name;
        volatile int index = -1;

        @Override
        public void updateDefaultInterface(String interfaceName, int interfaceIndex,
                                           boolean isExpensive, boolean isConstrained) {
            name = interfaceName;
            index = interfaceIndex;
        }
    }

    /**
     * Reads packets from a duplicate of the TUN fd on a daemon thread and counts their bytes.
     * The platform's fd is never closed here; only the duplicate is. Any failure ends the reader.
     */
    private static final class TunReader implements Runnable {
        private final int fd;
        private final AtomicLong counter;
        private boolean stopped;
        private FileChannel channel;
        private ParcelFileDescriptor dup;

        TunReader(int fd, AtomicLong counter) {
            this.fd = fd;
            this.counter = counter;
        }

        void start() {
            Thread thread = new Thread(this, "libbox-tun-reader");
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void run() {
            try {
                if (!open()) return;
                ByteBuffer buffer = ByteBuffer.allocate(65536);
                while (!isStopped()) {
                    buffer.clear();
                    int n = channel.read(buffer);
                    if (n < 0) break;
                    if (n == 0) {
                        Thread.sleep(10); // a non-blocking TUN with nothing queued
                    } else {
                        counter.addAndGet(n);
                    }
                }
            } catch (Throwable ignored) {
            } finally {
                stop();
            }
        }

        private boolean open() {
            ParcelFileDescriptor d = null;
            FileChannel ch;
            try {
                d = ParcelFileDescriptor.fromFd(fd);
                ch = new FileInputStream(d.getFileDescriptor()).getChannel();
            } catch (Throwable dupFailed) {
                // Where fromFd is unavailable (a plain JVM), read the same file through /proc.
                closeQuietly(null, d);
                d = null;
                try {
                    ch = new FileInputStream("/proc/self/fd/" + fd).getChannel();
                } catch (Throwable ignored) {
                    return false;
                }
            }
            synchronized (this) {
                if (!stopped) {
                    channel = ch;
                    dup = d;
                    return true;
                }
            }
            closeQuietly(ch, d);
            return false;
        }

        private synchronized boolean isStopped() {
            return stopped;
        }

        void stop() {
            FileChannel ch;
            ParcelFileDescriptor d;
            synchronized (this) {
                stopped = true;
                ch = channel;
                d = dup;
                channel = null;
                dup = null;
            }
            closeQuietly(ch, d);
        }

        /** Closing the channel wakes a blocked read; the duplicate fd is closed if still open. */
        private static void closeQuietly(FileChannel ch, ParcelFileDescriptor d) {
            try {
                if (ch != null) ch.close();
            } catch (Throwable ignored) {
            }
            try {
                if (d != null && d.getFileDescriptor().valid()) d.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
