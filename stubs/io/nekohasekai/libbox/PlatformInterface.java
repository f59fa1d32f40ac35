// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/**
 * What the core needs from the platform. The app implements every method (SiagPlatformInterface);
 * this stand-in calls the monitor, interface, TUN, notification and DNS ones.
 */
public interface PlatformInterface {
    boolean usePlatformAutoDetectInterfaceControl();

    void autoDetectInterfaceControl(int fd) throws Exception;

    ConnectionOwner findConnectionOwner(int ipProtocol, String sourceAddress, int sourcePort,
                                        String destinationAddress, int destinationPort) throws Exception;

    void startDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;

    void closeDefaultInterfaceMonitor(InterfaceUpdateListener listener) throws Exception;

    NetworkInterfaceIterator getInterfaces() throws Exception;

    boolean underNetworkExtension();

    boolean includeAllNetworks();

    void clearDNSCache();

    WIFIState readWIFIState();

    LocalDNSTransport localDNSTransport();

    boolean usePlatformBridge();

    BridgeSession createBridge(BridgeOptions options) throws Exception;

    boolean usePlatformShell();

    void startNeighborMonitor(NeighborUpdateListener listener) throws Exception;

    void closeNeighborMonitor(NeighborUpdateListener listener) throws Exception;

    void registerMyInterface(String name);

    /** Opens the TUN device; returns its file descriptor (the caller keeps ownership). */
    int openTun(TunOptions options) throws Exception;

    void sendNotification(Notification notification) throws Exception;

    void cancelNotification(String identifier, int typeID) throws Exception;

    String tailscaleHostname();

    String readSystemSSHHostKey() throws Exception;

    String lookupSFTPServer() throws Exception;

    PlatformUser lookupUser(String name) throws Exception;

    ShellSession openShellSession(PlatformUser user, String command, StringIterator environ,
                                  String initialCommand, int screenWidth, int screenHeight) throws Exception;

    void checkPlatformShell() throws Exception;
}
