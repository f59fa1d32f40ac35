/*
 * Receives libbox command-client callbacks for a SiagVpnService and acts on two of them, ignoring
 * the rest. Status messages that carry traffic become service.onTraffic calls with their uplink
 * and downlink values. Connection-event batches are decoded one event at a time: recognised events
 * first queue their domain for RouteLearner to learn, then record the connection with its inbound,
 * outbound, rule, process label and ID. Destination and per-connection byte counts are recorded
 * only while a timestamp stored in SharedPreferences lies in the future.
 */
package lol.siag.link.vpn;

import android.content.Context;
import android.content.SharedPreferences;

import io.nekohasekai.libbox.CommandClientHandler;
import io.nekohasekai.libbox.Connection;
import io.nekohasekai.libbox.ConnectionEvent;
import io.nekohasekai.libbox.ConnectionEventIterator;
import io.nekohasekai.libbox.ConnectionEvents;
import io.nekohasekai.libbox.LogIterator;
import io.nekohasekai.libbox.OutboundGroupItemIterator;
import io.nekohasekai.libbox.OutboundGroupIterator;
import io.nekohasekai.libbox.ProcessInfo;
import io.nekohasekai.libbox.StatusMessage;
import io.nekohasekai.libbox.StringIterator;

import kotlin.Result;
import kotlin.text.StringsKt;

import unnamed.RouteLearner;

final class SiagStatusHandler implements CommandClientHandler {

    private final SiagVpnService service;

    public SiagStatusHandler(SiagVpnService service) {
        this.service = service;
    }

    @Override
    public void connected() {
    }

    @Override
    public void disconnected(String message) {
    }

    @Override
    public void clearLogs() {
    }

    @Override
    public void writeLogs(LogIterator messageIterator) {
    }

    @Override
    public void initializeClashMode(StringIterator modeIterator, String currentMode) {
    }

    @Override
    public void updateClashMode(String newMode) {
    }

    @Override
    public void writeStatus(StatusMessage message) {
        // Null messages, and messages whose getTrafficAvailable() is false, are dropped without
        // calling the service.
        if (message != null && message.getTrafficAvailable()) {
            service.onTraffic(message.getUplink(), message.getDownlink());
        }
    }

    @Override
    public void writeGroups(OutboundGroupIterator message) {
    }

    @Override
    public void writeOutbounds(OutboundGroupItemIterator message) {
    }

    @Override
    public void setDefaultLogLevel(int level) {
    }

    @Override
    public void writeConnectionEvents(ConnectionEvents events) {
        if (events == null) return;
        // Any failure while walking the events ends processing of this batch
        try {
            ConnectionEventIterator iterator = events.iterator();
            if (iterator == null) return;
            while (iterator.hasNext()) {
                ConnectionEvent event = iterator.next();
                if (event == null) continue;
                // Type codes 0, 1 and 2 map to new, update and closed; any other code leaves
                // eventName empty, and the check below skips the event.
                long eventType = event.getType();
                String eventName = "";
                if (eventType == 0L) {
                    eventName = "new";
                } else if (eventType == 1L) {
                    eventName = "update";
                } else if (eventType == 2L) {
                    eventName = "closed";
                }
                if (eventName.length() == 0) continue;

                Connection connection = event.getConnection();
                if (connection == null) continue;
                String domain = connection.getDomain();
                // Closed events never queue a domain; new and update events queue it only when it
                // is non-blank.
                if (!"closed".equals(eventName) && domain != null && !StringsKt.isBlank(domain)) {
                    RouteLearner.queueLearnDomain(service, domain);
                }

                // The user comes from connection.getUser() when that is non-blank, and otherwise
                // from the process info's user name; a Throwable there yields null instead of
                // ending the batch.
                String processUser = null;
                String directProcessUser = connection.getUser();
                if (directProcessUser != null && !StringsKt.isBlank(directProcessUser)) {
                    processUser = directProcessUser;
                } else {
                    Object rawProcessUser = null;
                    try {
                        ProcessInfo process = connection.getProcessInfo();
                        rawProcessUser = process != null ? process.getUserName() : null;
                    } catch (Throwable e) {
                        rawProcessUser = new Result.Failure(e);
                    }
                    processUser = rawProcessUser instanceof Result.Failure ? null : (String) rawProcessUser;
                }
                String processLabel = VpnRuntime.describeUser(processUser);
                Context appContext = service.getApplicationContext();
                // Read again for every event, and the default of 0 keeps diagnostics off when
                // privacy_diag_until is absent.
                SharedPreferences pitfallPrefs = appContext.getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE);
                boolean privacyDiagnostics = pitfallPrefs.getLong("privacy_diag_until", 0L) > System.currentTimeMillis();
                // The domain is passed even when it is null or blank; with diagnostics off, the
                // destination is empty and both byte counts are -1.
                RouteLearner.recordConnection(
                    service,
                    domain,
                    connection.getInbound(),
                    connection.getInboundType(),
                    connection.getOutbound(),
                    connection.getOutboundType(),
                    processLabel,
                    connection.getRule(),
                    eventName,
                    safeText(connection.getID()),
                    privacyDiagnostics ? safeText(connection.getDestination()) : "",
                    privacyDiagnostics ? connection.getUplink() : -1L,
                    privacyDiagnostics ? connection.getDownlink() : -1L
                );
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Maps null to an empty string, so the ID and destination arguments are never null.
     */
    private static String safeText(String value) {
        if (value == null) {
            return "";
        }
        return value;
    }
}
