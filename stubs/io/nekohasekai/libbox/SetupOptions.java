// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** Process-wide settings handed to Libbox.setup. */
public final class SetupOptions {
    private String basePath;
    private String workingPath;
    private String tempPath;
    private boolean fixAndroidStack;
    private int commandServerListenPort;
    private String commandServerSecret;
    private long logMaxLines;
    private boolean debug;
    private String crashReportSource;
    private String appVersion;
    private String appMarketingVersion;
    private boolean oomKillerEnabled;
    private boolean oomKillerDisabled;
    private long oomMemoryLimit;
    private boolean powerReportEnabled;
    private String platformMetadata;

    /**
     * Only the three path fields are read back, by Libbox.setup through the getters below; every
     * other setting is stored but has no effect in this stub, while the core's setup applies them.
     */
    public void setBasePath(String basePath) { this.basePath = basePath; }
    public void setWorkingPath(String workingPath) { this.workingPath = workingPath; }
    public void setTempPath(String tempPath) { this.tempPath = tempPath; }
    public void setFixAndroidStack(boolean fixAndroidStack) { this.fixAndroidStack = fixAndroidStack; }
    public void setCommandServerListenPort(int commandServerListenPort) { this.commandServerListenPort = commandServerListenPort; }
    public void setCommandServerSecret(String commandServerSecret) { this.commandServerSecret = commandServerSecret; }
    public void setLogMaxLines(long logMaxLines) { this.logMaxLines = logMaxLines; }
    public void setDebug(boolean debug) { this.debug = debug; }
    public void setCrashReportSource(String crashReportSource) { this.crashReportSource = crashReportSource; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public void setAppMarketingVersion(String appMarketingVersion) { this.appMarketingVersion = appMarketingVersion; }
    public void setOomKillerEnabled(boolean oomKillerEnabled) { this.oomKillerEnabled = oomKillerEnabled; }
    public void setOomKillerDisabled(boolean oomKillerDisabled) { this.oomKillerDisabled = oomKillerDisabled; }
    public void setOomMemoryLimit(long oomMemoryLimit) { this.oomMemoryLimit = oomMemoryLimit; }
    public void setPowerReportEnabled(boolean powerReportEnabled) { this.powerReportEnabled = powerReportEnabled; }
    public void setPlatformMetadata(String platformMetadata) { this.platformMetadata = platformMetadata; }

    public String getBasePath() { return basePath; }
    public String getWorkingPath() { return workingPath; }
    public String getTempPath() { return tempPath; }
}
