// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

import java.util.concurrent.TimeUnit;

/**
 * A client of the in-process CommandServer. With command 1 (status) it sends a StatusMessage
 * every status interval on a daemon thread; with command 4 (connections) it receives the
 * events pushed through CommandServer.pushConnectionEvents.
 */
public final class CommandClient {
    private static final int COMMAND_STATUS = 1;
    private static final int COMMAND_CONNECTIONS = 4;
    private static final long DEFAULT_INTERVAL_NANOS = 1_000_000_000L;

    private final CommandClientHandler handler;
    private final CommandClientOptions options;
    private CommandServer server;
    private Thread statusThread;

    CommandClient(CommandClientHandler handler, CommandClientOptions options) {
        this.handler = handler;
        this.options = options;
    }

    /** Connects to the started CommandServer; throws when there is none. */
    public void connect() throws Exception {
        CommandServer target = CommandServer.current();
        if (target == null) throw new Exception("connect command server: no command server is running");
        synchronized (this) {
            if (server != null) return;
            server = target;
        }
        if (!target.addClient(this)) {
            synchronized (this) {
                server = null;
            }
            throw new Exception("connect command server: command server closed");
        }
        handler.connected();
        if (options.hasCommand(COMMAND_STATUS)) {
            long interval = options.statusInterval() > 0 ? options.statusInterval() : DEFAULT_INTERVAL_NANOS;
            Thread thread = new Thread(() -> writeStatusLoop(target, interval), "libbox-status-client");
            thread.setDaemon(true);
            synchronized (this) {
                if (server != target) return;
                statusThread = thread;
            }
            thread.start();
        }
    }

    /** Stops the client; no callback follows. */
    public void disconnect() {
        CommandServer old;
        synchronized (this) {
            old = server;
            server = null;
            stopStatusThread();
        }
        if (old != null) old.removeClient(this);
    }

    void serverClosed(CommandServer closing, String message) {
        synchronized (this) {
            if (server != closing) return;
            server = null;
            stopStatusThread();
        }
        handler.disconnected(message);
    }

    void deliverConnectionEvents(CommandServer from, ConnectionEvents events) {
        if (options.hasCommand(COMMAND_CONNECTIONS) && isConnectedTo(from)) {
            handler.writeConnectionEvents(events);
        }
    }

    private synchronized boolean isConnectedTo(CommandServer target) {
        return target != null && server == target;
    }

    private void stopStatusThread() {
        if (statusThread != null) {
            statusThread.interrupt();
            statusThread = null;
        }
    }

    private void writeStatusLoop(CommandServer target, long intervalNanos) {
        try {
            while (isConnectedTo(target) && !Thread.currentThread().isInterrupted()) {
                try {
                    handler.writeStatus(new StatusMessage(true, target.getUplink(), target.getDownlink()));
                } catch (RuntimeException ignored) {
                }
                TimeUnit.NANOSECONDS.sleep(intervalNanos);
            }
        } catch (InterruptedException ignored) {
        }
    }
}
