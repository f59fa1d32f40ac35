// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** Receives what a CommandClient reads from the command server. */
public interface CommandClientHandler {
    void connected();

    void disconnected(String message);

    void clearLogs();

    void writeLogs(LogIterator messageList);

    void initializeClashMode(StringIterator modeList, String currentMode);

    void updateClashMode(String newMode);

    void writeStatus(StatusMessage message);

    void writeGroups(OutboundGroupIterator message);

    void writeOutbounds(OutboundGroupItemIterator message);

    void setDefaultLogLevel(int level);

    void writeConnectionEvents(ConnectionEvents events);
}
