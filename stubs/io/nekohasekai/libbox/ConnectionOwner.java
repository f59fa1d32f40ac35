// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** The owner of a connection, as the platform reports it from findConnectionOwner. */
public final class ConnectionOwner {
    private int userId;
    private String processPath;
    private String userName;
    private StringIterator androidPackageNames;

    public void setUserId(int userId) { this.userId = userId; }
    public void setProcessPath(String processPath) { this.processPath = processPath; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setAndroidPackageNames(StringIterator androidPackageNames) { this.androidPackageNames = androidPackageNames; }
}
