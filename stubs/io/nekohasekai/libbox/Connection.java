// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** One tracked connection. Tests fill it through the setters before pushing events. */
public final class Connection {
    private String id;
    private String inbound;
    private String inboundType;
    private String outbound;
    private String outboundType;
    private String domain;
    private String destination;
    private String user;
    private String rule;
    private ProcessInfo processInfo;
    private long uplink;
    private long downlink;

    public String getID() { return id; }
    public void setID(String id) { this.id = id; }
    public String getInbound() { return inbound; }
    public void setInbound(String inbound) { this.inbound = inbound; }
    public String getInboundType() { return inboundType; }
    public void setInboundType(String inboundType) { this.inboundType = inboundType; }
    public String getOutbound() { return outbound; }
    public void setOutbound(String outbound) { this.outbound = outbound; }
    public String getOutboundType() { return outboundType; }
    public void setOutboundType(String outboundType) { this.outboundType = outboundType; }
    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public String getDestination() { return destination; }
    public void setDestination(String destination) { this.destination = destination; }
    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String getRule() { return rule; }
    public void setRule(String rule) { this.rule = rule; }
    public ProcessInfo getProcessInfo() { return processInfo; }
    public void setProcessInfo(ProcessInfo processInfo) { this.processInfo = processInfo; }
    public long getUplink() { return uplink; }
    public void setUplink(long uplink) { this.uplink = uplink; }
    public long getDownlink() { return downlink; }
    public void setDownlink(long downlink) { this.downlink = downlink; }
}
