/*
 * Runs an in-process libbox engine for the VPN service. start lays out directories and setup
 * options, checks the library version and the config, then creates a CommandServer, registers it
 * in the shared TunState and loads the config. A generation counter in state guards every step:
 * stop bumps it and takes the server, platform interface and descriptor out under state.lock, so a
 * start or reload that finishes later sees itself cancelled. closeResources detaches the two
 * command clients under lock and closes everything else outside any lock, while tryReload and
 * reloadSilently reuse the registered server without tearing down the tunnel.
 */
package lol.siag.link.vpn;

import android.os.ParcelFileDescriptor;

import io.nekohasekai.libbox.CommandClient;
import io.nekohasekai.libbox.CommandServer;
import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.OverrideOptions;
import io.nekohasekai.libbox.SetupOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Triple;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import unnamed.ErrorReporter;
import unnamed.TaskScheduler;
import unnamed.TeardownHook;
import unnamed.TunState;

/**
 * Libbox 进程内控制：启动、就地重载、停止，以及两路命令客户端的收束。
 */
public abstract class LibboxController {

    /** 本会话状态：世代号、命令端、platform 与 fd，均在其 lock 内读写。 */
    public static final TunState state = new TunState();

    /** 保护两路命令客户端与 [activeId] 的读写。 */
    public static final Object lock = new Object();

    /** 两路 CommandClient，同受 [lock] 守护。 */
    public static CommandClient commandClient, statusClient;

    /**
     * Generation whose command clients are live; start sets it after the config loads and
     * closeResources resets it to -1, both under lock.
     */
    public static int activeId = -1;

    /** 停止引擎：作废当前世代，取出本会话资源后在锁外逐一关闭。 */
    public static void stop(final SiagVpnService s) {
        Triple shutdownTargets;
        // Bumping generation first makes isCurrent false for any start or reload holding the old
        // number, and nulling the slots means a second stop finds no server, platform or
        // descriptor to close again.
        synchronized (state.lock) {
            state.generation++;
            shutdownTargets = new Triple((CommandServer) state.server, state.platformInterface,
                    (ParcelFileDescriptor) state.fd);
            state.server = null;
            state.platformInterface = null;
            state.fd = null;
        }
        // Closing runs outside state.lock, so slow shutdown calls do not block start, reload or
        // other readers of the state.
        closeResources(shutdownTargets);
    }

    /**
     * 拧开引擎：准备目录与 libbox 参数，校验版本与配置，启动本会话 CommandServer 并加载配置，
     * 随后起两条后台线程。世代已被 stop 作废时放弃启动。
     */
    public static void start(final int libboxId, final SiagVpnService s) throws Exception {
        // Base, work and temp directories live under filesDir/siaglink; mkdirs is a no-op when
        // they already exist, so every start can repeat it.
        File root = new File(s.getFilesDir(), "siaglink");
        File baseDir = new File(root, "base");
        baseDir.mkdirs();
        File workDir = new File(root, "work");
        workDir.mkdirs();
        File tempDir = new File(root, "temp");
        tempDir.mkdirs();
        SetupOptions options = new SetupOptions();
        options.setBasePath(baseDir.getAbsolutePath());
        options.setWorkingPath(workDir.getAbsolutePath());
        options.setTempPath(tempDir.getAbsolutePath());
        options.setFixAndroidStack(true);
        options.setCommandServerListenPort(0);
        options.setCommandServerSecret("");
        options.setLogMaxLines(300L);
        options.setDebug(false);
        options.setCrashReportSource("siaglink");
        options.setAppVersion("0.1.69");
        options.setAppMarketingVersion("0.1.69");
        options.setOomKillerEnabled(false);
        options.setOomKillerDisabled(true);
        options.setOomMemoryLimit(0L);
        options.setPowerReportEnabled(false);
        options.setPlatformMetadata("");
        // setup runs before the version check, so the options are applied even when start gives up
        // on a version mismatch.
        Libbox.setup(options);

        String libboxVersions = Libbox.version();
        // libbox 版本须与 1.14.4 一致
        if (!Intrinsics.areEqual(libboxVersions, "1.14.4")) {
            // The check is an exact string match, so any other release, even one differing only in
            // its last number, is reported and no server is created.
            ErrorReporter.error("libbox 版本 " + libboxVersions + " 与 1.14.4 不一致");
            return;
        }

        String config = readConfig(s);

        // The config is validated before any server exists, so a bad config fails with nothing to
        // clean up.
        Libbox.checkConfig(config);

        // This early check spares building a server when stop has already cancelled this
        // generation during setup.
        if (!state.isCurrent(libboxId)) {
            // stop 已作废本世代，不再启动
            ErrorReporter.error("已取消");
            return;
        }

        SiagPlatformInterface platformInterface = new SiagPlatformInterface(s, libboxId);
        CommandServer commandServer = Libbox.newCommandServer(
                new SiagCommandHandler(s), platformInterface);
        try {
            commandServer.start();

            synchronized (state.lock) {
                // Rechecked under the lock because stop may have run while the server was
                // starting; throwing here sends control to the catch, which tears down the
                // unregistered server.
                if (libboxId != state.generation) {
                    // 启动期间已被 stop 作废
                    throw new IllegalStateException("已取消");
                }
                state.server = commandServer;
                state.platformInterface = platformInterface;
            }
            s.noteHandshake();
            commandServer.startOrReloadService(config, new OverrideOptions());

            // activeId changes only after the config has loaded, so a failed load leaves it at its
            // previous value.
            synchronized (lock) {
                activeId = libboxId;
            }
            // Both client threads carry the same generation number and differ only in their kind
            // byte, 1 here and 0 on the next line.
            TaskScheduler.startThread("siag-pace", new CommandClientConnector((byte) 1, libboxId, s));
            TaskScheduler.startThread("siag-learn-watch", new CommandClientConnector((byte) 0, libboxId, s));
        } catch (Throwable startError) {
            CommandServer current;
            synchronized (state.lock) {
                current = (CommandServer) state.server;
            }
            // 未登记入槽的命令端由本方法自行拆除；已登记的交给 stop
            if (current != commandServer) {
                platformInterface.shutdown();
                if (commandServer != null) {
                    try {
                        commandServer.closeService();
                    } catch (Throwable ignored) {
                    }
                    try {
                        commandServer.close();
                    } catch (Throwable ignored) {
                    }
                }
            }
            // The original start error is rethrown after cleanup, so the caller still sees why
            // start failed.
            throw startError;
        }
    }

    /** 读取导入订阅后落盘的配置；不存在时报错。 */
    public static String readConfig(final SiagVpnService s) {
        File cfg = new File(s.getFilesDir(), "siaglink/config.json");
        if (cfg.isFile()) {
            return FilesKt.readText(cfg, Charsets.UTF_8);
        }
        // After reporting, null is returned, and callers such as tryReload pass it straight on to
        // startOrReloadService.
        ErrorReporter.error("没有配置，请先导入订阅");
        return null;
    }

    // ─── 命令 ──────────────────────────────────────────────────────────────
    /** 断开命令客户端，再按 platform -> fd -> commandServer 的顺序关闭本会话资源。 */
    public static void closeResources(final Triple shutdownTargets) {
        CommandClient[] arrayOfCommandClient;
        List<CommandClient> list;

        // Clients are swapped out under lock and disconnected after it, so disconnect never runs
        // while lock is held; a null client is skipped.
        synchronized (lock) {
            activeId = -1;
            arrayOfCommandClient = new CommandClient[]{commandClient, statusClient};
            list = new ArrayList<>();
            for (CommandClient client : arrayOfCommandClient) {
                if (client != null) {
                    list.add(client);
                }
            }
            commandClient = null;
            statusClient = null;
        }

        for (CommandClient client : list) {
            try {
                client.disconnect();
            } catch (Throwable ignored) {
            }
        }

        // After the hook is released, teardown runs platform interface, then descriptor, then
        // server; descriptor and server close errors are swallowed so the later steps still run.
        TeardownHook.release();
        SiagPlatformInterface platformInterfaceToShutDown = (SiagPlatformInterface) shutdownTargets.getSecond();
        if (platformInterfaceToShutDown != null) {
            platformInterfaceToShutDown.shutdown();
        }

        ParcelFileDescriptor fdToClose = (ParcelFileDescriptor) shutdownTargets.getThird();
        if (fdToClose != null) {
            try {
                fdToClose.close();
            } catch (Throwable ignored) {
            }
        }

        CommandServer serverToClose = (CommandServer) shutdownTargets.getFirst();
        if (serverToClose != null) {
            try {
                serverToClose.closeService();
            } catch (Throwable ignored) {
            }
            try {
                serverToClose.close();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 就地重载：不拆隧道，在现有命令端上重新加载配置。无命令端时返回 false；
     * 成败仅在世代未变时上报给 Service。
     */
    public static boolean tryReload(final SiagVpnService s) {
        CommandServer server;
        int libboxId;
        // Server and generation are read together under the lock; the reload itself runs outside
        // it.
        synchronized (state.lock) {
            server = (CommandServer) state.server;
            libboxId = state.generation;
        }
        // false only when no server is registered; once one exists the method returns true whether
        // or not the reload succeeded.
        if (server == null) {
            return false;
        }

        try {
            s.noteHandshake();
            server.startOrReloadService(readConfig(s), new OverrideOptions());
            // Success or failure is reported only if the generation is unchanged, so a stop during
            // the reload suppresses stale results.
            if (state.isCurrent(libboxId)) {
                s.noteLibboxConnected();
            }
        } catch (Throwable reloadError) {
            if (state.isCurrent(libboxId)) {
                s.failLibbox(describeError(reloadError));
            }
        }
        return true;
    }

    /** 静默重载：有命令端时重新加载配置，失败不上报。 */
    public static void reloadSilently(final SiagVpnService s) {
        CommandServer server;
        synchronized (state.lock) {
            server = (CommandServer) state.server;
        }
        if (server == null) return;
        // Every error, including a missing config, is ignored here.
        try { server.startOrReloadService(readConfig(s), new OverrideOptions()); } catch (Throwable ignored) {}
    }

    /** 由异常派生的文本序列中取首个非空串，截至 200 字；空白时给出通用提示。 */
    public static String describeError(final Throwable root) {
        // Walks root, its cause, that cause's cause and so on, mapping each to the trimmed first
        // line of its message and skipping null messages. The first non-empty line wins, falling
        // back to the fixed text when none is found, and the result is capped at 200 characters.
        // Example: root message null and cause message "  dial timeout\nat ..." yields "dial
        // timeout"; a message of only spaces trims to "" and is skipped.
        final int maxLength = 200;
        Sequence causeNodes = SequencesKt.generateSequence(root, (Function1<Throwable, Throwable>) Throwable::getCause);
        Sequence orderedCauses = SequencesKt.map(causeNodes, (Function1<Throwable, String>) t -> t.getMessage() == null ? null
                : StringsKt.trim((CharSequence) SequencesKt.first(StringsKt.lineSequence(t.getMessage()))).toString());
        Iterator iterator = SequencesKt.filterNotNull(orderedCauses).iterator();
        String message;
        do {
            if (!iterator.hasNext()) {
                message = null;
                break;
            }
            message = (String) iterator.next();
        } while (message.length() <= 0);
        String trimmed = (message == null) ? "" : message;
        return StringsKt.take(
                StringsKt.isBlank(trimmed) ? "libbox 启动失败" : trimmed, maxLength);
    }
}
