/*
 * Builds one libbox command client for a given service generation, publishes it into a shared slot
 * of LibboxController, connects it, and disconnects it whenever it has gone stale. The work runs
 * when invoke() is called. Mode 0 fills the statusClient slot, and any other mode fills the
 * commandClient slot with a different command and a status interval. Every read and write of
 * activeId and the slots happens under LibboxController.lock, while connect() and disconnect() run
 * outside it. Both kinds of client report through a SiagStatusHandler bound to the same service.
 */
package lol.siag.link.vpn;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.CommandClientOptions;
import io.nekohasekai.libbox.Libbox;

import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CommandClientConnector implements Function0 {
    /**
     * Selects the branch in invoke(): 0 for the status client, and any other value for the command
     * client.
     */
    public final byte mode;
    public final SiagVpnService service;
    /**
     * The activeId this client was created for; a mismatch at either check means the client is
     * disconnected instead of kept.
     */
    public final int generation;

    /**
     * Argument order is mode, generation, service, which differs from the field order.
     */
    public CommandClientConnector(byte b, int i, SiagVpnService vpnService) {
        this.mode = b;
        this.service = vpnService;
        this.generation = i;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                Unit unitValue = Unit.INSTANCE;
                SiagVpnService vpnService = this.service;
                int generation = this.generation;
                CommandClientOptions options = new CommandClientOptions();
                options.addCommand(4);
                // The client is created outside the lock and is only published if the generation
                // still matches.
                CommandClient client = Libbox.newCommandClient(new SiagStatusHandler(vpnService), options);
                boolean isCurrent;
                // The client is published before connect(), so the slot already holds it while
                // connecting; the second check below detects whether activeId or the slot changed
                // in the meantime.
                synchronized (LibboxController.lock) {
                    isCurrent = LibboxController.activeId == generation;
                    if (isCurrent) {
                        LibboxController.statusClient = client;
                    }
                }
                if (isCurrent) {
                    Object connected;
                    // Any Throwable from connect() is captured as a Result.Failure rather than
                    // propagated, so the cleanup below always runs.
                    try {
                        client.connect();
                        connected = unitValue;
                    } catch (Throwable e) {
                        connected = new Result.Failure(e);
                    }
                    boolean failed = connected instanceof Result.Failure;
                    boolean stillCurrent;
                    synchronized (LibboxController.lock) {
                        // A failed connect clears the slot only if the slot still holds this
                        // client, so a client stored by another generation is left alone.
                        if (failed && LibboxController.statusClient == client) {
                            LibboxController.statusClient = null;
                        }
                        // The client is kept only when both the generation and the slot still
                        // match; e.g. if activeId moved from 3 to 4 during connect(), stillCurrent
                        // is false and the client is disconnected.
                        stillCurrent = (LibboxController.activeId == generation && LibboxController.statusClient == client) ? true : false;
                    }
                    if (!stillCurrent) {
                        try {
                            // Errors from disconnect() are swallowed because this client is
                            // discarded either way.
                            client.disconnect();
                        } catch (Throwable ignored) {}
                    }
                } else {
                    // The generation was already stale before publishing, so the client never
                    // entered the slot and is closed right away.
                    try {
                        client.disconnect();
                    } catch (Throwable ignored) {}
                }
                // Returns Unit on every path, so the return value says nothing about whether
                // connect succeeded.
                return unitValue;

            // Any non-zero mode lands here: the same protocol as case 0, but against the
            // commandClient slot, with command 1 and a status interval of 1000000000 set on the
            // options.
            default:
                Unit unitValue2 = Unit.INSTANCE;
                SiagVpnService vpnService2 = this.service;
                int generation2 = this.generation;
                CommandClientOptions options2 = new CommandClientOptions();
                options2.addCommand(1);
                options2.setStatusInterval(1000000000L);
                CommandClient client2 = Libbox.newCommandClient(new SiagStatusHandler(vpnService2), options2);
                boolean isCurrent2;
                synchronized (LibboxController.lock) {
                    isCurrent2 = LibboxController.activeId == generation2;
                    if (isCurrent2) {
                        LibboxController.commandClient = client2;
                    }
                }
                if (isCurrent2) {
                    Object connected2;
                    try {
                        client2.connect();
                        connected2 = unitValue2;
                    } catch (Throwable e2) {
                        connected2 = new Result.Failure(e2);
                    }
                    boolean failed2 = connected2 instanceof Result.Failure;
                    boolean stillCurrent2;
                    synchronized (LibboxController.lock) {
                        if (failed2 && LibboxController.commandClient == client2) {
                            LibboxController.commandClient = null;
                        }
                        stillCurrent2 = (LibboxController.activeId == generation2 && LibboxController.commandClient == client2) ? true : false;
                    }
                    if (!stillCurrent2) {
                        try {
                            client2.disconnect();
                        } catch (Throwable ignored2) {}
                    }
                } else {
                    try {
                        client2.disconnect();
                    } catch (Throwable ignored3) {}
                }
                return unitValue2;
        }
    }
}
