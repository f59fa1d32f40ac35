package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kotlinx.serialization.KSerializer;

import lol.siag.link.core.model.CustomRule;

/**
 * Builds a sing-box JSON configuration from the subscription nodes, the route settings and the
 * per-domain rules. Tags created here are referenced by name across sections: proxy, auto, manual,
 * direct, dns-proxy, dns-local, dns-direct, dns-fakeip, proof-in, http-proxy and ruleset-direct.
 * Renaming one means renaming every reference.
 */
public abstract class SingBoxConfigs {
    public static final th0 json = fu.b(new LineFormatter((byte) 4));

    /**
     * Any kind other than ip_cidr is written as domain_suffix. Callers pass rules from
     * filterCustomRules, which keeps only those two kinds.
     */
    public static ai0 buildCustomRuleRoute(CustomRule rule) {
        LinkedHashMap obj = new LinkedHashMap();
        String cidrKey = cg0.g(rule.kind, "ip_cidr") ? "ip_cidr" : "domain_suffix";
        String value = rule.value;
        obj.put(cidrKey, toJsonArray(or.s(value)));
        JsonMaps.putString("route", obj, "action");
        JsonMaps.putString(rule.outbound, obj, "outbound");
        return new ai0(obj);
    }

    /**
     * This tag is the only outbound in DIRECT mode and the last outbound otherwise, and every
     * route rule with outbound direct depends on it.
     */
    public static ai0 buildDirectRoute() {
        LinkedHashMap obj = new LinkedHashMap();
        JsonMaps.putString("direct", obj, "type");
        JsonMaps.putString("direct", obj, "tag");
        return new ai0(obj);
    }

    /**
     * The server tag must exist in dns.servers, so dns-proxy may only be passed when the mode is
     * not DIRECT.
     */
    public static ai0 buildDnsRouteRule(String server, List domains) {
        LinkedHashMap rule = new LinkedHashMap();
        rule.put("domain_suffix", toJsonArray(domains));
        JsonMaps.putString("route", rule, "action");
        JsonMaps.putString(server, rule, "server");
        return new ai0(rule);
    }

    /**
     * Every element is cast to String, so a list holding any other type fails with
     * ClassCastException. An empty list gives an empty JSON array.
     */
    public static ch0 toJsonArray(List values) {
        ArrayList stringValues = new ArrayList(tj.L(values, 10));
        for (Object value : values) {
            stringValues.add(mh0.a((String) value));
        }
        return new ch0(stringValues);
    }

    /**
     * Emits per-domain route rules for one phase, keeping input order. A rule is skipped when its
     * host does not extract to a domain, when DomainChecker flags the domain, or when its outbound
     * is neither proxy nor direct.
     */
    public static ArrayList buildProxyRoutes(List rules, ProxyPhase phase) {
        AbstractCollection seenDomains = new LinkedHashSet();
        ArrayList routes = new ArrayList();

        for (Object ruleObj : rules) {
            // Stops once the rule list has reached 128 entries.
            if (routes.size() / 2 >= 64) {
                break;
            }
            DomainRule rule = (DomainRule) ruleObj;
            String host = rule.host;
            String action = rule.outbound;
            String domain = RouteDecisionUtils.extractHost(host);
            if (domain == null || DomainChecker.isBytedanceHost(domain)
                    || !action.equals("proxy") && !action.equals("direct")) {
                continue;
            }

            boolean matchesProxyList = matchesDomainList(domain);
            boolean isExcluded = DomainValidator.isExcludedDomain(domain);
            // Ordinal 0 keeps only direct rules. Ordinal 1 keeps proxy rules whose domain is on
            // the matchesDomainList groups, and ordinal 2 keeps proxy rules whose domain is not.
            // Domains flagged by DomainValidator.isExcludedDomain are dropped from ordinals 1 and
            // 2 but not from ordinal 0. Any other ordinal returns null.
            int ordinal = phase.ordinal();
            phaseCheck: {
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            ErrorReporter.reportUnreachable();
                            return null;
                        }
                        if (!action.equals("proxy") || matchesProxyList || isExcluded) {
                            continue;
                        }
                    } else if (!action.equals("proxy") || !matchesProxyList || isExcluded) {
                        continue;
                    }
                } else {
                    if (!action.equals("direct")) {
                        continue;
                    }
                    // Direct domains on the proxy lists only pass when they match a direct suffix.
                    if (matchesProxyList) {
                        String targetDomain = RouteDecisionUtils.extractHost(domain);
                        if (targetDomain == null) {
                            continue;
                        }
                        ArrayList matchingDirectDomains = DirectDomains.suffixDomains;
                        // With no direct suffixes configured, no direct domain that is also on the
                        // proxy lists can pass.
                        if (matchingDirectDomains.isEmpty()) {
                            continue;
                        }
                        for (Object directSuffixObj : matchingDirectDomains) {
                            String directSuffix = (String) directSuffixObj;
                            // Exact or dot-boundary match. With suffix example.cn, both example.cn
                            // and a.example.cn pass, while notexample.cn does not.
                            if (targetDomain.equals(directSuffix) || targetDomain.endsWith("." + directSuffix)) {
                                break phaseCheck;
                            }
                        }
                        continue;
                    }
                }
            }

            // Deduplication runs after the phase filter, and the set lives for one call only. The
            // first qualifying rule for a domain wins within a phase, while the same domain can
            // still appear in another phase's output.
            if (!seenDomains.add(domain)) {
                continue;
            }
            // Proxy domains first get a resolve rule through dns-proxy. In sing-box resolve does
            // not end rule matching, so the route rule added right after it still applies.
            if (action.equals("proxy")) {
                LinkedHashMap dnsRule = new LinkedHashMap();
                dnsRule.put("domain", toJsonArray(or.s(domain)));
                JsonMaps.putString("resolve", dnsRule, "action");
                JsonMaps.putString("dns-proxy", dnsRule, "server");
                JsonMaps.putString("ipv4_only", dnsRule, "strategy");
                JsonMaps.addObject(dnsRule, routes);
            }
            LinkedHashMap routeRule = new LinkedHashMap();
            routeRule.put("domain", toJsonArray(or.s(domain)));
            JsonMaps.putString("route", routeRule, "action");
            JsonMaps.putString(action, routeRule, "outbound");
            JsonMaps.addObject(routeRule, routes);
        }
        return routes;
    }

    /**
     * Exact or dot-boundary suffix match against five NetworkAllowlists groups. With suffix
     * example.com, api.example.com matches and myexample.com does not. String comparison is
     * case-sensitive.
     */
    public static boolean matchesDomainList(String domain) {
        List allDomains = sj.b0(sj.b0(sj.b0(sj.b0(NetworkAllowlists.chatGptDomains, NetworkAllowlists.googleDomains),
                NetworkAllowlists.cloudflareDnsDomains), NetworkAllowlists.liveKitDomains), NetworkAllowlists.localHostnames);
        for (Object item : allDomains) {
            String suffix = (String) item;
            if (domain.equals(suffix) || domain.endsWith("." + suffix)) {
                return true;
            }
        }
        return false;
    }

    public static ai0 buildDnsProxyRule(List domains) {
        LinkedHashMap rule = new LinkedHashMap();
        rule.put("domain_suffix", toJsonArray(domains));
        JsonMaps.putString("resolve", rule, "action");
        JsonMaps.putString("dns-proxy", rule, "server");
        JsonMaps.putString("ipv4_only", rule, "strategy");
        return new ai0(rule);
    }

    /**
     * Rejects UDP to port 443 (QUIC) for the given suffixes.
     */
    public static ai0 buildUdpRejectRule(List domains) {
        LinkedHashMap rule = new LinkedHashMap();
        rule.put("domain_suffix", toJsonArray(domains));
        JsonMaps.putString("udp", rule, "network");
        rule.put("port", new uh0(443, false));
        JsonMaps.putString("reject", rule, "action");
        JsonMaps.putString("default", rule, "method");
        return new ai0(rule);
    }

    /**
     * Returns the serialized JSON, the outbound reported as final, all node names and the
     * warnings. It throws ConfigException when the mode is not DIRECT and nodes is empty, so every
     * later non-DIRECT branch can assume at least one node. It returns null when a mode ordinal is
     * outside 0..2.
     */
    public static ConfigResult buildConfig(List nodes, RouteConfig routeConfig, String ruleSetDir, List domainRules) {
        NodeMode nodeMode = routeConfig.nodeMode;
        AppFilter appFilter = VpnHelpers.buildAppRuleList(routeConfig);
        List warnings = new ArrayList();
        RouteMode mode = routeConfig.mode;
        if (mode != RouteMode.DIRECT && nodes.isEmpty()) {
            throw new ConfigException("\u667a\u80fd\u6216\u5168\u5c40\u6a21\u5f0f\u9700\u8981\u81f3\u5c11\u4e00\u4e2a\u8282\u70b9");
        }

        Iterable ruleSetWarnings;
        // When ruleSetDir fails the wm1.B0 test, each expected rule-set file gets a loaded or a
        // missing line. Otherwise no rule-set lines are reported.
        if (wm1.B0(ruleSetDir)) {
            ruleSetWarnings = t00.e;
        } else {
            Iterable ruleSetNames = getRuleSetNames(routeConfig);
            ArrayList mapped = new ArrayList(tj.L(ruleSetNames, 10));
            for (Object item : ruleSetNames) {
                RuleSetInfo info = KeyMapHolder.findRuleSet(ruleSetDir, (String) item);
                String entry;
                if (info != null) {
                    entry = "ruleset loaded " + wm1.H0((String) item, ".srs") + " bytes=" + info.size;
                } else {
                    entry = "ruleset missing " + item;
                }
                mapped.add(entry);
            }
            ruleSetWarnings = mapped;
        }
        xj.N(ruleSetWarnings, warnings);
        if (mode == RouteMode.SMART) {
            warnings.add(routeConfig.cnRuleLayer ? "cn rule layer on; update 24h" : "smart default proxy; geosite-cn bypassed");
        }

        String selected;
        if (nodes.isEmpty()) {
            selected = null;
        } else {
            // An unset preferred node falls back to the literal Tokyo. When no node is picked by
            // that name, the first node is used.
            String preferred = routeConfig.preferredNode;
            String resolved;
            if (preferred != null) {
                if (wm1.B0(preferred)) {
                    preferred = null;
                }
                resolved = preferred != null ? preferred : "Tokyo";
            } else {
                resolved = "Tokyo";
            }
            selected = ProxyHelper.pickPreferredNode(resolved, nodes);
            if (selected == null) {
                selected = ((NodeEntry) sj.S(nodes)).name;
            }
            // The comparison uses the resolved name before the fallback step below. The warning is
            // therefore added even when a fallback node later replaces the selection.
            if (nodeMode == NodeMode.MANUAL && !cg0.g(selected, resolved)) {
                warnings.add("\u624b\u9009\u8282\u70b9 " + resolved + " \u4e0d\u5728\u8ba2\u9605\u4e2d\uff0c\u5df2\u6539\u7528 "
                        + selected);
            }
        }

        // In MANUAL mode, a fallbackNode that names an existing node replaces the selection
        // unconditionally, even when the preferred node was found.
        if (selected != null && nodeMode == NodeMode.MANUAL) {
            String fallback = routeConfig.fallbackNode;
            if (fallback != null) {
                if (wm1.B0(fallback)) {
                    fallback = null;
                }
                if (fallback != null && !nodes.isEmpty()) {
                    Iterator iterator = nodes.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        if (cg0.g(((NodeEntry) iterator.next()).name, fallback)) {
                            selected = fallback;
                            break;
                        }
                    }
                }
            }
        }

        String finalOutbound;
        // finalOutbound is only returned in ConfigResult and is not written into the JSON. Outside
        // DIRECT it is either auto or a node tag, both defined in outbounds below.
        switch (mode) {
            case DIRECT:
                finalOutbound = "direct";
                break;
            default:
                if (nodeMode == NodeMode.MANUAL) {
                    finalOutbound = selected != null ? selected : ((NodeEntry) sj.S(nodes)).name;
                } else {
                    finalOutbound = "auto";
                }
                break;
        }

        bi0 root = new bi0((byte) 0);
        root.b(mh0.a("https://sing-box.sagernet.org/schema.json"), "$schema");

        LinkedHashMap logPayload = new LinkedHashMap();
        JsonMaps.putString("info", logPayload, "level");
        logPayload.put("timestamp", new uh0(Boolean.TRUE, false));
        root.b(new ai0(logPayload), "log");

        LinkedHashMap dnsPayload = new LinkedHashMap();
        // dns-local and dns-direct exist in every mode. DIRECT-mode DNS and
        // route.default_domain_resolver depend on them.
        ArrayList dnsServers = new ArrayList();

        LinkedHashMap localServer = new LinkedHashMap();
        JsonMaps.putString("local", localServer, "type");
        JsonMaps.putString("dns-local", localServer, "tag");
        dnsServers.add(new ai0(localServer));

        LinkedHashMap directServer = new LinkedHashMap();
        JsonMaps.putString("udp", directServer, "type");
        JsonMaps.putString("dns-direct", directServer, "tag");
        JsonMaps.putString("223.5.5.5", directServer, "server");
        directServer.put("server_port", new uh0(53, false));
        JsonMaps.addObject(directServer, dnsServers);

        // dns-proxy detours through the proxy selector, which exists only outside DIRECT mode.
        // This server and every reference to it must stay behind the same mode check.
        if (mode != RouteMode.DIRECT) {
            LinkedHashMap proxyServer = new LinkedHashMap();
            JsonMaps.putString("https", proxyServer, "type");
            JsonMaps.putString("dns-proxy", proxyServer, "tag");
            JsonMaps.putString("1.1.1.1", proxyServer, "server");
            proxyServer.put("server_port", new uh0(443, false));
            JsonMaps.putString("proxy", proxyServer, "detour");
            dnsServers.add(new ai0(proxyServer));

            LinkedHashMap fakeipServer = new LinkedHashMap();
            JsonMaps.putString("fakeip", fakeipServer, "type");
            JsonMaps.putString("dns-fakeip", fakeipServer, "tag");
            // A /15 holds 2^17 = 131072 IPv4 addresses for fake answers. store_fakeip under
            // experimental keeps the mapping in cache.db.
            JsonMaps.putString("198.18.0.0/15", fakeipServer, "inet4_range");
            JsonMaps.addObject(fakeipServer, dnsServers);
        }

        dnsPayload.put("servers", new ch0(dnsServers));

        ArrayList dnsRules = new ArrayList();
        // Custom domain_suffix rules come first, so they take precedence over every DNS rule
        // below. In DIRECT mode a proxy custom rule is skipped because dns-proxy is not defined.
        // ip_cidr custom rules produce no DNS rule.
        for (Object customRuleObj : filterCustomRules(routeConfig)) {
            CustomRule customRule = (CustomRule) customRuleObj;
            if (cg0.g(customRule.kind, "domain_suffix")) {
                String server = cg0.g(customRule.outbound, "proxy") ? "dns-proxy" : "dns-local";
                if (mode != RouteMode.DIRECT || !server.equals("dns-proxy")) {
                    dnsRules.add(buildDnsRouteRule(server, or.s(customRule.value)));
                }
            }
        }

        // The predefined NOERROR rule answers the listed query types with no records before the
        // routing rules for the same suffixes are reached. Other query types fall through to
        // dns-fakeip or dns-proxy below.
        if (mode != RouteMode.DIRECT) {
            List fakeDomains = sj.b0(sj.b0(NetworkAllowlists.chatGptDomains, NetworkAllowlists.googleDomains),
                    NetworkAllowlists.cloudflareDnsDomains);

            LinkedHashMap fakeRule = new LinkedHashMap();
            fakeRule.put("domain_suffix", toJsonArray(fakeDomains));
            fakeRule.put("query_type", toJsonArray(NetworkAllowlists.dnsRecordTypes));
            JsonMaps.putString("predefined", fakeRule, "action");
            JsonMaps.putString("NOERROR", fakeRule, "rcode");
            dnsRules.add(new ai0(fakeRule));
            dnsRules.add(buildDnsRouteRule("dns-fakeip", NetworkAllowlists.chatGptDomains));
            dnsRules.add(buildDnsRouteRule("dns-proxy", NetworkAllowlists.googleDomains));
            dnsRules.add(buildDnsRouteRule("dns-proxy", NetworkAllowlists.cloudflareDnsDomains));
            dnsRules.add(buildDnsRouteRule("dns-proxy", NetworkAllowlists.liveKitDomains));
        }

        // Ordinal 2 resolves everything through dns-local with no per-host rules. Ordinals 0 and 1
        // add per-host rules and default to dns-proxy. final must name a server defined above.
        int dnsOrdinal = mode.ordinal();
        String dnsFinal;
        if (dnsOrdinal != 0 && dnsOrdinal != 1) {
            if (dnsOrdinal != 2) {
                ErrorReporter.reportUnreachable();
                return null;
            }
            dnsFinal = "dns-local";
        } else {
            AbstractCollection uniqueDomains = new LinkedHashSet();
            ArrayList hostDnsRules = new ArrayList();
            for (Object domainRuleObj : domainRules) {
                DomainRule domainRule = (DomainRule) domainRuleObj;
                String host = RouteDecisionUtils.extractHost(domainRule.host);
                // uniqueDomains.add runs before the other filters, so the first rule for a host
                // claims it. This holds even when that rule is then filtered out or has an action
                // other than direct or proxy, and later rules for the same host are ignored.
                if (host != null && uniqueDomains.add(host)
                        && !matchesDomainList(host)
                        && !DomainChecker.isBytedanceHost(host)
                        && !DomainValidator.isExcludedDomain(host)) {
                    String action = domainRule.outbound;
                    String server;
                    if (action.equals("direct")) {
                        server = "dns-local";
                    } else {
                        if (!action.equals("proxy")) {
                            continue;
                        }
                        server = "dns-proxy";
                    }
                    LinkedHashMap ruleObj = new LinkedHashMap();
                    ruleObj.put("domain", toJsonArray(or.s(host)));
                    JsonMaps.putString("route", ruleObj, "action");
                    JsonMaps.putString(server, ruleObj, "server");
                    JsonMaps.addObject(ruleObj, hostDnsRules);
                }
            }
            for (Object ruleElement : hostDnsRules) {
                dnsRules.add((ai0) ruleElement);
            }
            // Placed after the per-host rules, so a per-host rule for the same name is matched
            // first.
            dnsRules.add(buildDnsRouteRule("dns-local", NetworkRules.localHostnames));
            dnsFinal = "dns-proxy";
        }

        dnsPayload.put("rules", new ch0(dnsRules));
        JsonMaps.putString(dnsFinal, dnsPayload, "final");
        JsonMaps.putString("ipv4_only", dnsPayload, "strategy");
        root.b(new ai0(dnsPayload), "dns");

        // http_clients is needed only when some rule set must be downloaded. The remote rule_set
        // entries and default_http_client refer to ruleset-direct.
        if (mode != RouteMode.DIRECT && hasMissingRuleSet(routeConfig, ruleSetDir)) {
            ArrayList httpClients = new ArrayList();
            LinkedHashMap clientObj = new LinkedHashMap();
            JsonMaps.putString("ruleset-direct", clientObj, "tag");
            httpClients.add(new ai0(clientObj));
            root.b(new ch0(httpClients), "http_clients");
        }

        ArrayList inbounds = new ArrayList();
        bi0 tunInbound = new bi0((byte) 0);
        tunInbound.b(mh0.a("tun"), "type");
        tunInbound.b(mh0.a("tun-in"), "tag");
        tunInbound.b(toJsonArray(TunSettings.tunAddresses), "address");
        VpnHelpers.putNullableNumber(tunInbound, "mtu", 9000);
        tunInbound.b(mh0.a("hijack"), "dns_mode");
        tunInbound.b(toJsonArray(TunSettings.dnsAddresses), "dns_address");
        VpnHelpers.putNullableBoolean(tunInbound, "auto_route", Boolean.TRUE);
        VpnHelpers.putNullableBoolean(tunInbound, "strict_route", Boolean.TRUE);
        tunInbound.b(mh0.a("gvisor"), "stack");

        int tunOrdinal = mode.ordinal();
        // Ordinals beyond 0..2 return null before any inbound is written.
        if (tunOrdinal != 0 && tunOrdinal != 1 && tunOrdinal != 2) {
            ErrorReporter.reportUnreachable();
            return null;
        }
        // The include and exclude lists are exclusive, and exclude_package is omitted when the
        // list is empty.
        if (appFilter.useIncludeList()) {
            tunInbound.b(toJsonArray(appFilter.includedPackages), "include_package");
        } else if (!appFilter.excludedPackages.isEmpty()) {
            tunInbound.b(toJsonArray(appFilter.excludedPackages), "exclude_package");
        }
        inbounds.add(tunInbound.a());

        // proof-in exists in every mode, and route rules reference it by tag in both DIRECT and
        // non-DIRECT output.
        LinkedHashMap proofInbound = new LinkedHashMap();
        JsonMaps.putString("http", proofInbound, "type");
        JsonMaps.putString("proof-in", proofInbound, "tag");
        JsonMaps.putString("127.0.0.1", proofInbound, "listen");
        proofInbound.put("listen_port", new uh0(17481, false));
        JsonMaps.addObject(proofInbound, inbounds);

        // The http-proxy inbound and its route rules are emitted under the same condition.
        if (mode != RouteMode.DIRECT) {
            LinkedHashMap appProxyInbound = new LinkedHashMap();
            JsonMaps.putString("http", appProxyInbound, "type");
            JsonMaps.putString("http-proxy", appProxyInbound, "tag");
            JsonMaps.putString("127.0.0.1", appProxyInbound, "listen");
            appProxyInbound.put("listen_port", new uh0(17482, false));
            JsonMaps.addObject(appProxyInbound, inbounds);
        }

        root.b(new ch0(inbounds), "inbounds");

        ArrayList outbounds = new ArrayList();
        if (mode == RouteMode.DIRECT) {
            outbounds.add(buildDirectRoute());
        } else {
            // Each node becomes a VLESS outbound tagged with its name. Names must therefore be
            // unique and must differ from auto, manual, proxy and direct, which are tags too.
            for (Object nodeObj : nodes) {
                NodeEntry node = (NodeEntry) nodeObj;
                bi0 outbound = new bi0((byte) 0);
                outbound.b(mh0.a("vless"), "type");
                String nodeName = node.name;
                String nodeFingerprint = node.fingerprint;
                String nodeServerName = node.serverName;
                String nodeSecurity = node.security;
                outbound.b(mh0.a(nodeName), "tag");
                outbound.b(mh0.a(node.server), "server");
                VpnHelpers.putNullableNumber(outbound, "server_port", node.port);
                outbound.b(mh0.a(node.uuid), "uuid");
                String nodeFlow = node.flow;
                if (nodeFlow != null && !wm1.B0(nodeFlow)) {
                    outbound.b(mh0.a(nodeFlow), "flow");
                }
                // A tls block is written only for security reality or tls. Any other value leaves
                // the outbound without one.
                if (cg0.g(nodeSecurity, "reality") || cg0.g(nodeSecurity, "tls")) {
                    LinkedHashMap tls = new LinkedHashMap();
                    tls.put("enabled", new uh0(Boolean.TRUE, false));
                    if (nodeServerName != null && !wm1.B0(nodeServerName)) {
                        JsonMaps.putString(nodeServerName, tls, "server_name");
                    }
                    if (nodeFingerprint != null && !wm1.B0(nodeFingerprint)) {
                        LinkedHashMap utls = new LinkedHashMap();
                        utls.put("enabled", new uh0(Boolean.TRUE, false));
                        JsonMaps.putString(nodeFingerprint, utls, "fingerprint");
                        tls.put("utls", new ai0(utls));
                    }
                    if (cg0.g(nodeSecurity, "reality")) {
                        LinkedHashMap reality = new LinkedHashMap();
                        reality.put("enabled", new uh0(Boolean.TRUE, false));
                        String publicKey = node.publicKey;
                        if (publicKey == null) {
                            publicKey = "";
                        }
                        JsonMaps.putString(publicKey, reality, "public_key");
                        String shortId = node.shortId;
                        if (shortId == null) {
                            shortId = "";
                        }
                        JsonMaps.putString(shortId, reality, "short_id");
                        tls.put("reality", new ai0(reality));
                    }
                    outbound.b(new ai0(tls), "tls");
                }
                outbounds.add(outbound.a());
            }

            ArrayList nodeTags = new ArrayList(tj.L(nodes, 10));
            for (Object nodeObj : nodes) {
                nodeTags.add(((NodeEntry) nodeObj).name);
            }

            // urltest probes the listed nodes every 3 minutes. It switches only when another node
            // is at least 50 ms faster.
            bi0 autoOutbound = new bi0((byte) 0);
            autoOutbound.b(mh0.a("urltest"), "type");
            autoOutbound.b(mh0.a("auto"), "tag");
            autoOutbound.b(toJsonArray(nodeTags), "outbounds");
            autoOutbound.b(mh0.a("https://www.gstatic.com/generate_204"), "url");
            autoOutbound.b(mh0.a("3m"), "interval");
            VpnHelpers.putNullableNumber(autoOutbound, "tolerance", 50);
            outbounds.add(autoOutbound.a());

            LinkedHashMap manualOutbound = new LinkedHashMap();
            JsonMaps.putString("selector", manualOutbound, "type");
            JsonMaps.putString("manual", manualOutbound, "tag");
            manualOutbound.put("outbounds", toJsonArray(nodeTags));
            // selected is null only when nodes is empty, which the earlier throw rules out on this
            // branch.
            JsonMaps.putString(selected == null ? (String) sj.S(nodeTags) : selected, manualOutbound, "default");
            JsonMaps.addObject(manualOutbound, outbounds);

            // Only URLTEST defaults to auto; every other node mode defaults to manual.
            String selectorDefault = nodeMode == NodeMode.URLTEST ? "auto" : "manual";
            LinkedHashMap proxyOutbound = new LinkedHashMap();
            JsonMaps.putString("selector", proxyOutbound, "type");
            JsonMaps.putString("proxy", proxyOutbound, "tag");
            proxyOutbound.put("outbounds", toJsonArray(or.t(new String[]{"auto", "manual"})));
            JsonMaps.putString(selectorDefault, proxyOutbound, "default");
            outbounds.add(new ai0(proxyOutbound));

            outbounds.add(buildDirectRoute());
        }

        root.b(new ch0(outbounds), "outbounds");
        // hasNodes gates rule_set. Outside DIRECT it is always true after the earlier throw.
        root.b(buildRouteSection(routeConfig, appFilter, !nodes.isEmpty(), ruleSetDir, domainRules), "route");

        if (mode != RouteMode.DIRECT) {
            Map cacheFile = new LinkedHashMap();
            bi0 cache = new bi0((byte) 0);
            VpnHelpers.putNullableBoolean(cache, "enabled", Boolean.TRUE);
            cache.b(mh0.a("cache.db"), "path");
            VpnHelpers.putNullableBoolean(cache, "store_fakeip", Boolean.TRUE);
            cacheFile.put("cache_file", cache.a());
            root.b(new ai0(cacheFile), "experimental");
        }

        ai0 configJson = root.a();
        KSerializer serializer = (KSerializer) ai0.Companion.serializer();
        String configStr = json.b(serializer, configJson);

        ArrayList allNodeNames = new ArrayList(tj.L(nodes, 10));
        for (Object nodeObj : nodes) {
            allNodeNames.add(((NodeEntry) nodeObj).name);
        }

        // The schema pin line is always the last warning.
        List warningList = sj.c0(warnings, "sing-box schema pin 1.14.4");
        return new ConfigResult(configStr, finalOutbound, allNodeNames, warningList);
    }

    /**
     * Builds route.rules in priority order. sing-box matches route rules top-down: route, reject
     * and hijack-dns end matching, while sniff and resolve let later rules run. Moving a rule
     * changes which traffic it catches.
     */
    public static ai0 buildRouteSection(RouteConfig config, AppFilter appFilter, boolean hasNodes, String ruleSetDir, List domainRules) {
        bi0 route = new bi0((byte) 0);
        ArrayList rules = new ArrayList();
        RouteMode mode = config.mode;

        // proof-in traffic is resolved through dns-proxy and then routed. resolve does not end
        // matching, so it must precede the route rule below.
        if (mode != RouteMode.DIRECT) {
            LinkedHashMap dnsInboundRule = new LinkedHashMap();
            JsonMaps.putString("proof-in", dnsInboundRule, "inbound");
            JsonMaps.putString("resolve", dnsInboundRule, "action");
            JsonMaps.putString("dns-proxy", dnsInboundRule, "server");
            JsonMaps.putString("ipv4_only", dnsInboundRule, "strategy");
            JsonMaps.addObject(dnsInboundRule, rules);
        }

        LinkedHashMap routeInboundRule = new LinkedHashMap();
        JsonMaps.putString("proof-in", routeInboundRule, "inbound");
        JsonMaps.putString("route", routeInboundRule, "action");
        JsonMaps.putString(mode == RouteMode.DIRECT ? "direct" : "proxy", routeInboundRule, "outbound");
        JsonMaps.addObject(routeInboundRule, rules);

        if (mode != RouteMode.DIRECT) {
            rules.add(buildUdpRejectRule(NetworkAllowlists.chatGptDomains));
            rules.add(buildUdpRejectRule(NetworkAllowlists.googleDomains));
            rules.add(buildUdpRejectRule(NetworkAllowlists.cloudflareDnsDomains));
            if (!appFilter.useIncludeList()) {
                List googlePackages = NetworkAllowlists.googlePackages;
                if (!googlePackages.isEmpty()) {
                    LinkedHashMap rejectRule = new LinkedHashMap();
                    rejectRule.put("package_name", toJsonArray(googlePackages));
                    JsonMaps.putString("udp", rejectRule, "network");
                    rejectRule.put("port", new uh0(443, false));
                    JsonMaps.putString("reject", rejectRule, "action");
                    JsonMaps.putString("default", rejectRule, "method");
                    JsonMaps.addObject(rejectRule, rules);
                }
            }
        }

        // Rules after sniff can match sniffed domains and protocols, such as the quic rule further
        // down.
        LinkedHashMap sniffRule = new LinkedHashMap();
        JsonMaps.putString("sniff", sniffRule, "action");
        rules.add(new ai0(sniffRule));

        // DNS traffic, by protocol dns or port 53, is hijacked into the DNS section. It sits after
        // sniff so the dns protocol can be detected.
        LinkedHashMap dnsHijackRule = new LinkedHashMap();
        JsonMaps.putString("logical", dnsHijackRule, "type");
        JsonMaps.putString("or", dnsHijackRule, "mode");

        ArrayList dnsRuleConditions = new ArrayList();
        LinkedHashMap protocolCondition = new LinkedHashMap();
        JsonMaps.putString("dns", protocolCondition, "protocol");
        dnsRuleConditions.add(new ai0(protocolCondition));

        Map portCondition = new LinkedHashMap();
        portCondition.put("port", new uh0(53, false));
        dnsRuleConditions.add(new ai0(portCondition));

        dnsHijackRule.put("rules", new ch0(dnsRuleConditions));
        JsonMaps.putString("hijack-dns", dnsHijackRule, "action");
        JsonMaps.addObject(dnsHijackRule, rules);

        // In SMART mode, DirectDomains.suffixDomains are resolved through dns-proxy and routed to
        // proxy over IPv4. The resolve rule must come first because it does not end matching.
        if (mode == RouteMode.SMART) {
            ArrayList domains = DirectDomains.suffixDomains;
            ai0[] smartRules = new ai0[2];

            LinkedHashMap dnsResolveRule = new LinkedHashMap();
            dnsResolveRule.put("domain_suffix", toJsonArray(domains));
            dnsResolveRule.put("ip_version", new uh0(4, false));
            JsonMaps.putString("resolve", dnsResolveRule, "action");
            JsonMaps.putString("dns-proxy", dnsResolveRule, "server");
            JsonMaps.putString("ipv4_only", dnsResolveRule, "strategy");
            smartRules[0] = new ai0(dnsResolveRule);

            LinkedHashMap proxyRouteRule = new LinkedHashMap();
            proxyRouteRule.put("domain_suffix", toJsonArray(domains));
            proxyRouteRule.put("ip_version", new uh0(4, false));
            JsonMaps.putString("route", proxyRouteRule, "action");
            JsonMaps.putString("proxy", proxyRouteRule, "outbound");
            smartRules[1] = new ai0(proxyRouteRule);

            for (Object dnsResolveRuleObj : or.t(smartRules)) {
                rules.add((ai0) dnsResolveRuleObj);
            }
        }

        // For NetworkAllowlists.googlePackages, rules run in this order: QUIC is rejected, then
        // resolve, then googleIpRanges and private addresses are rejected. After that
        // benchmarkRanges are proxied, and any remaining IPv4 is proxied.
        if (mode != RouteMode.DIRECT && !appFilter.useIncludeList()) {
            List googlePackages = NetworkAllowlists.googlePackages;
            ch0 packageNameArray = toJsonArray(googlePackages);
            ArrayList dnsRules = new ArrayList();

            LinkedHashMap quicRejectRule = new LinkedHashMap();
            quicRejectRule.put("package_name", packageNameArray);
            JsonMaps.putString("quic", quicRejectRule, "protocol");
            JsonMaps.putString("reject", quicRejectRule, "action");
            JsonMaps.putString("default", quicRejectRule, "method");
            dnsRules.add(new ai0(quicRejectRule));

            LinkedHashMap dnsResolveRule = new LinkedHashMap();
            dnsResolveRule.put("package_name", packageNameArray);
            dnsResolveRule.put("ip_version", new uh0(4, false));
            JsonMaps.putString("resolve", dnsResolveRule, "action");
            JsonMaps.putString("dns-proxy", dnsResolveRule, "server");
            JsonMaps.putString("ipv4_only", dnsResolveRule, "strategy");
            dnsRules.add(new ai0(dnsResolveRule));

            LinkedHashMap googleIpRejectRule = new LinkedHashMap();
            googleIpRejectRule.put("package_name", packageNameArray);
            googleIpRejectRule.put("ip_cidr", toJsonArray(NetworkAllowlists.googleIpRanges));
            JsonMaps.putString("reject", googleIpRejectRule, "action");
            JsonMaps.putString("default", googleIpRejectRule, "method");
            googleIpRejectRule.put("no_drop", new uh0(Boolean.TRUE, false));
            dnsRules.add(new ai0(googleIpRejectRule));

            bi0 localAddressRejectRule = new bi0((byte) 0);
            localAddressRejectRule.b(toJsonArray(googlePackages), "package_name");
            VpnHelpers.putNullableBoolean(localAddressRejectRule, "ip_is_private", Boolean.TRUE);
            localAddressRejectRule.b(mh0.a("reject"), "action");
            localAddressRejectRule.b(mh0.a("default"), "method");
            VpnHelpers.putNullableBoolean(localAddressRejectRule, "no_drop", Boolean.TRUE);
            dnsRules.add(localAddressRejectRule.a());

            LinkedHashMap googleIpRouteRule = new LinkedHashMap();
            googleIpRouteRule.put("package_name", toJsonArray(googlePackages));
            googleIpRouteRule.put("ip_cidr", toJsonArray(NetworkAllowlists.benchmarkRanges));
            JsonMaps.putString("route", googleIpRouteRule, "action");
            JsonMaps.putString("proxy", googleIpRouteRule, "outbound");
            dnsRules.add(new ai0(googleIpRouteRule));

            LinkedHashMap googleIpv4RouteRule = new LinkedHashMap();
            googleIpv4RouteRule.put("package_name", packageNameArray);
            googleIpv4RouteRule.put("ip_version", new uh0(4, false));
            JsonMaps.putString("route", googleIpv4RouteRule, "action");
            JsonMaps.putString("proxy", googleIpv4RouteRule, "outbound");
            dnsRules.add(new ai0(googleIpv4RouteRule));

            for (Object dnsRuleObj : dnsRules) {
                rules.add((ai0) dnsRuleObj);
            }
        }

        // The geosite-private rule needs the rule_set definition emitted at the end.
        // getRuleSetNames provides it for ordinals 0 and 1 only. Port 853 to private addresses is
        // rejected before the private-IP direct rule below can pass it.
        if (mode != RouteMode.DIRECT) {
            rules.add(buildRuleSetDirectRoute("geosite-private"));
            bi0 dotRejectRule = new bi0((byte) 0);
            VpnHelpers.putNullableNumber(dotRejectRule, "port", 853);
            VpnHelpers.putNullableBoolean(dotRejectRule, "ip_is_private", Boolean.TRUE);
            dotRejectRule.b(mh0.a("reject"), "action");
            dotRejectRule.b(mh0.a("default"), "method");
            VpnHelpers.putNullableBoolean(dotRejectRule, "no_drop", Boolean.TRUE);
            rules.add(dotRejectRule.a());
        }

        // Private addresses go direct in every mode.
        LinkedHashMap privateIpRule = new LinkedHashMap();
        privateIpRule.put("ip_is_private", new uh0(Boolean.TRUE, false));
        JsonMaps.putString("route", privateIpRule, "action");
        JsonMaps.putString("direct", privateIpRule, "outbound");
        JsonMaps.addObject(privateIpRule, rules);

        // After the private rule, all remaining IPv6 is rejected outside DIRECT, matching the
        // ipv4_only DNS strategy.
        if (mode != RouteMode.DIRECT) {
            LinkedHashMap ipv6RejectRule = new LinkedHashMap();
            ipv6RejectRule.put("ip_version", new uh0(6, false));
            JsonMaps.putString("reject", ipv6RejectRule, "action");
            JsonMaps.putString("default", ipv6RejectRule, "method");
            JsonMaps.addObject(ipv6RejectRule, rules);
        }

        // Each excluded package lands in exactly one of two lists. Packages in ServiceNames.all(),
        // or catalog-known and outside SkipNames, go to knownExcludedPackages. The rest go to
        // nonKnownOrServicePackages.
        Iterable allKnownPackages = ServiceNames.all();
        HashSet allKnownPackageSet = sj.h0(allKnownPackages);
        Iterable excludedPackages = appFilter.excludedPackages;
        HashSet excludedPackageSet = sj.h0(excludedPackages);

        ArrayList knownExcludedPackages = new ArrayList();
        for (Object pkg : allKnownPackages) {
            if (excludedPackageSet.contains((String) pkg)) {
                knownExcludedPackages.add(pkg);
            }
        }

        HashSet googleServicePackageSet = sj.h0(SkipNames.names);
        ArrayList customExcludedPackages = new ArrayList();
        for (Object pkg : excludedPackages) {
            String packageName = (String) pkg;
            if (CatalogHolder.isKnown(packageName) && !allKnownPackageSet.contains(packageName) && !googleServicePackageSet.contains(packageName)) {
                customExcludedPackages.add(pkg);
            }
        }

        if (!customExcludedPackages.isEmpty()) {
            knownExcludedPackages = sj.b0(knownExcludedPackages, customExcludedPackages);
        }

        // Known excluded packages get a rule only in SMART mode and only for IPv4. In other modes
        // they fall through to later rules.
        if (mode == RouteMode.SMART && !appFilter.useIncludeList() && !knownExcludedPackages.isEmpty()) {
            LinkedHashMap allowlistIPv4Rule = new LinkedHashMap();
            allowlistIPv4Rule.put("package_name", toJsonArray(knownExcludedPackages));
            allowlistIPv4Rule.put("ip_version", new uh0(4, false));
            JsonMaps.putString("route", allowlistIPv4Rule, "action");
            JsonMaps.putString("direct", allowlistIPv4Rule, "outbound");
            JsonMaps.addObject(allowlistIPv4Rule, rules);
        }

        ArrayList nonKnownOrServicePackages = new ArrayList();
        for (Object pkg : excludedPackages) {
            String packageName = (String) pkg;
            if (!allKnownPackageSet.contains(packageName) && (!CatalogHolder.isKnown(packageName) || googleServicePackageSet.contains(packageName))) {
                nonKnownOrServicePackages.add(pkg);
            }
        }

        // The remaining excluded packages go direct on any IP version in every mode, unless the
        // include list is in use.
        if (!appFilter.useIncludeList() && !nonKnownOrServicePackages.isEmpty()) {
            LinkedHashMap excludedPackageRouteRule = new LinkedHashMap();
            excludedPackageRouteRule.put("package_name", toJsonArray(nonKnownOrServicePackages));
            JsonMaps.putString("route", excludedPackageRouteRule, "action");
            JsonMaps.putString("direct", excludedPackageRouteRule, "outbound");
            JsonMaps.addObject(excludedPackageRouteRule, rules);
        }

        // Proxy custom rules come before the per-domain phases so they take precedence. Direct
        // custom rules are added after the phase rules. In DIRECT mode proxy custom rules are
        // dropped because no proxy outbound exists.
        if (mode != RouteMode.DIRECT) {
            ArrayList customRoutes = filterCustomRules(config);
            ArrayList proxyCustomRules = new ArrayList();
            for (Object customRuleObj : customRoutes) {
                if (cg0.g(((CustomRule) customRuleObj).outbound, "proxy")) {
                    proxyCustomRules.add(customRuleObj);
                }
            }
            for (Object customRuleObj : proxyCustomRules) {
                rules.add(buildCustomRuleRoute((CustomRule) customRuleObj));
            }
        }

        // These entries match the exact domain, not a suffix.
        if (mode == RouteMode.SMART) {
            List excludedDomains = DomainValidator.excludedDomains;
            if (!excludedDomains.isEmpty()) {
                LinkedHashMap excludedDomainRule = new LinkedHashMap();
                excludedDomainRule.put("domain", toJsonArray(excludedDomains));
                JsonMaps.putString("route", excludedDomainRule, "action");
                JsonMaps.putString("direct", excludedDomainRule, "outbound");
                JsonMaps.addObject(excludedDomainRule, rules);
            }
        }

        // Phase order is ordinal 0 then PROTECTED_PROXY here. LATE_PROXY comes only after the
        // allowlist, domestic and cn rule-set rules further down.
        if (mode != RouteMode.DIRECT) {
            for (Object directRuleObj : buildProxyRoutes(domainRules, ProxyPhase.DIRECT)) {
                rules.add((ai0) directRuleObj);
            }
            for (Object protectedRuleObj : buildProxyRoutes(domainRules, ProxyPhase.PROTECTED_PROXY)) {
                rules.add((ai0) protectedRuleObj);
            }

            ArrayList douyinRules = new ArrayList();
            AbstractCollection seenCategories = new LinkedHashSet();
            for (Object domainRuleObj : domainRules) {
                DomainRule domainRule = (DomainRule) domainRuleObj;
                String category = domainRule.category;
                String action = domainRule.outbound;
                // seenCategories.add runs before the action test, so only the first douyin rule is
                // considered. If its action is not direct, no package rule is emitted even when a
                // later douyin rule is direct. At most one rule results.
                if (category.equals("douyin") && seenCategories.add(domainRule.category) && action.equals("direct")) {
                    LinkedHashMap douyinRule = new LinkedHashMap();
                    douyinRule.put("package_name", toJsonArray(DomainChecker.bytedancePackages));
                    douyinRule.put("ip_version", new uh0(4, false));
                    JsonMaps.putString("route", douyinRule, "action");
                    JsonMaps.putString(action, douyinRule, "outbound");
                    JsonMaps.addObject(douyinRule, douyinRules);
                }
            }
            for (Object douyinRuleObj : douyinRules) {
                rules.add((ai0) douyinRuleObj);
            }
        }

        // Runs in every mode. filterCustomRules returns a new list in the same order on each call.
        for (Object customRuleObj : filterCustomRules(config)) {
            CustomRule customRule = (CustomRule) customRuleObj;
            if (!cg0.g(customRule.outbound, "proxy")) {
                rules.add(buildCustomRuleRoute(customRule));
            }
        }

        // resolve rules for the three groups precede the route rules for the same groups, because
        // resolve does not end matching.
        if (mode != RouteMode.DIRECT) {
            rules.add(buildDnsProxyRule(NetworkAllowlists.chatGptDomains));
            rules.add(buildDnsProxyRule(NetworkAllowlists.googleDomains));
            rules.add(buildDnsProxyRule(NetworkAllowlists.cloudflareDnsDomains));

            if (!appFilter.useIncludeList()) {
                ArrayList allVpnPackages = NetworkAllowlists.allPackages;
                if (!allVpnPackages.isEmpty()) {
                    LinkedHashMap vpnAppRouteRule = new LinkedHashMap();
                    vpnAppRouteRule.put("package_name", toJsonArray(allVpnPackages));
                    JsonMaps.putString("route", vpnAppRouteRule, "action");
                    JsonMaps.putString("proxy", vpnAppRouteRule, "outbound");
                    JsonMaps.addObject(vpnAppRouteRule, rules);
                }
            }

            LinkedHashMap privateDomainRule = new LinkedHashMap();
            privateDomainRule.put("domain_suffix", toJsonArray(NetworkAllowlists.domesticDomains));
            JsonMaps.putString("route", privateDomainRule, "action");
            JsonMaps.putString("proxy", privateDomainRule, "outbound");
            rules.add(new ai0(privateDomainRule));

            LinkedHashMap localDomainRule = new LinkedHashMap();
            localDomainRule.put("domain_suffix", toJsonArray(NetworkAllowlists.localHostnames));
            JsonMaps.putString("route", localDomainRule, "action");
            JsonMaps.putString("proxy", localDomainRule, "outbound");
            rules.add(new ai0(localDomainRule));

            LinkedHashMap googleDomainRule = new LinkedHashMap();
            googleDomainRule.put("domain_suffix", toJsonArray(NetworkAllowlists.googleDomains));
            JsonMaps.putString("route", googleDomainRule, "action");
            JsonMaps.putString("proxy", googleDomainRule, "outbound");
            rules.add(new ai0(googleDomainRule));

            LinkedHashMap cloudflareDomainRule = new LinkedHashMap();
            cloudflareDomainRule.put("domain_suffix", toJsonArray(NetworkAllowlists.cloudflareDnsDomains));
            JsonMaps.putString("route", cloudflareDomainRule, "action");
            JsonMaps.putString("proxy", cloudflareDomainRule, "outbound");
            rules.add(new ai0(cloudflareDomainRule));

            LinkedHashMap dnsPortRule = new LinkedHashMap();
            dnsPortRule.put("port", new uh0(853, false));
            JsonMaps.putString("route", dnsPortRule, "action");
            JsonMaps.putString("proxy", dnsPortRule, "outbound");
            rules.add(new ai0(dnsPortRule));

            LinkedHashMap googleIpProxyRule = new LinkedHashMap();
            googleIpProxyRule.put("ip_cidr", toJsonArray(NetworkAllowlists.benchmarkRanges));
            JsonMaps.putString("route", googleIpProxyRule, "action");
            JsonMaps.putString("proxy", googleIpProxyRule, "outbound");
            JsonMaps.addObject(googleIpProxyRule, rules);

            // geosite-cn and geoip-cn go direct only with cnRuleLayer in SMART mode. Their
            // definitions are always remote.
            if (mode == RouteMode.SMART && config.cnRuleLayer) {
                rules.add(buildRuleSetDirectRoute("geosite-cn"));
                rules.add(buildRuleSetDirectRoute("geoip-cn"));
            }

            if (mode == RouteMode.SMART) {
                LinkedHashMap publicDnsCidrRule = new LinkedHashMap();
                publicDnsCidrRule.put("ip_cidr", toJsonArray(NetworkRules.publicDnsCidrs));
                JsonMaps.putString("route", publicDnsCidrRule, "action");
                JsonMaps.putString("direct", publicDnsCidrRule, "outbound");
                JsonMaps.addObject(publicDnsCidrRule, rules);
            }

            if (mode != RouteMode.DIRECT) {
                // These come after the direct cn rules, so domains covered by those sets go direct
                // before reaching here.
                for (Object lateRuleObj : buildProxyRoutes(domainRules, ProxyPhase.LATE_PROXY)) {
                    rules.add((ai0) lateRuleObj);
                }
            }

            if (mode != RouteMode.DIRECT) {
                // Traffic from http-proxy that matched nothing above is resolved through dns-proxy
                // and proxied. Earlier rules still take precedence for that inbound.
                LinkedHashMap dnsHttpProxyRule = new LinkedHashMap();
                JsonMaps.putString("http-proxy", dnsHttpProxyRule, "inbound");
                JsonMaps.putString("resolve", dnsHttpProxyRule, "action");
                JsonMaps.putString("dns-proxy", dnsHttpProxyRule, "server");
                JsonMaps.putString("ipv4_only", dnsHttpProxyRule, "strategy");
                rules.add(new ai0(dnsHttpProxyRule));

                LinkedHashMap proxyHttpRule = new LinkedHashMap();
                JsonMaps.putString("http-proxy", proxyHttpRule, "inbound");
                JsonMaps.putString("route", proxyHttpRule, "action");
                JsonMaps.putString("proxy", proxyHttpRule, "outbound");
                JsonMaps.addObject(proxyHttpRule, rules);
            }
        }

        route.b(new ch0(rules), "rules");

        if (mode != RouteMode.DIRECT && hasNodes) {
            ArrayList ruleSetDefs = new ArrayList();
            for (Object ruleFileObj : getRuleSetNames(config)) {
                String ruleFile = (String) ruleFileObj;
                RuleSetInfo info = KeyMapHolder.findRuleSet(ruleSetDir, ruleFile);
                // The cn sets are always remote with a 24h update, even when a local file exists.
                // Because hasMissingRuleSet reports them as missing, the ruleset-direct client is
                // defined whenever a remote entry appears. Tags must equal the names passed to
                // buildRuleSetDirectRoute.
                boolean isCnRuleSet = ruleFile.equals("geosite-cn.srs") || ruleFile.equals("geoip-cn.srs");
                if (info != null && !isCnRuleSet) {
                    LinkedHashMap localRuleSet = new LinkedHashMap();
                    JsonMaps.putString("local", localRuleSet, "type");
                    localRuleSet.put("tag", mh0.a(wm1.H0(ruleFile, ".srs")));
                    JsonMaps.putString("binary", localRuleSet, "format");
                    JsonMaps.putString(info.path, localRuleSet, "path");
                    JsonMaps.addObject(localRuleSet, ruleSetDefs);
                } else {
                    LinkedHashMap remoteRuleSet = new LinkedHashMap();
                    JsonMaps.putString("remote", remoteRuleSet, "type");
                    remoteRuleSet.put("tag", mh0.a(wm1.H0(ruleFile, ".srs")));
                    JsonMaps.putString("binary", remoteRuleSet, "format");
                    remoteRuleSet.put("url", mh0.a("https://download.example/assets/rulesets/".concat(ruleFile)));
                    JsonMaps.putString("ruleset-direct", remoteRuleSet, "http_client");
                    JsonMaps.putString("24h", remoteRuleSet, "update_interval");
                    JsonMaps.addObject(remoteRuleSet, ruleSetDefs);
                }
            }
            route.b(new ch0(ruleSetDefs), "rule_set");
            if (hasMissingRuleSet(config, ruleSetDir)) {
                route.b(mh0.a("ruleset-direct"), "default_http_client");
            }
        }

        route.b(mh0.a(mode == RouteMode.DIRECT ? "direct" : "proxy"), "final");
        VpnHelpers.putNullableBoolean(route, "auto_detect_interface", Boolean.TRUE);
        // dns-direct exists in every mode, so this resolver is always defined.
        route.b(mh0.a("dns-direct"), "default_domain_resolver");
        return route.a();
    }

    /**
     * Ordinal 0 lists geosite-private, plus both cn sets when cnRuleLayer is on. Ordinal 1 lists
     * only geosite-private and ordinal 2 lists none. Any other ordinal returns null.
     */
    public static List getRuleSetNames(RouteConfig config) {
        int ordinal = config.mode.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    return t00.e;
                }
                ErrorReporter.reportUnreachable();
                return null;
            }
            return or.s("geosite-private.srs");
        }
        if (config.cnRuleLayer) {
            return or.t(new String[]{"geosite-private.srs", "geosite-cn.srs", "geoip-cn.srs"});
        }
        return or.s("geosite-private.srs");
    }

    public static ai0 buildRuleSetDirectRoute(String ruleSetTag) {
        LinkedHashMap rule = new LinkedHashMap();
        JsonMaps.putString(ruleSetTag, rule, "rule_set");
        JsonMaps.putString("route", rule, "action");
        JsonMaps.putString("direct", rule, "outbound");
        return new ai0(rule);
    }

    /**
     * True when any listed set needs downloading. A cn set always counts; others count when
     * KeyMapHolder.findRuleSet finds no file. An empty list gives false.
     */
    public static boolean hasMissingRuleSet(RouteConfig config, String ruleSetDir) {
        List ruleSetNames = getRuleSetNames(config);
        if (ruleSetNames.isEmpty()) {
            return false;
        }
        for (Object item : ruleSetNames) {
            String fileName = (String) item;
            boolean isCnRuleSet = cg0.g(fileName, "geosite-cn.srs") || cg0.g(fileName, "geoip-cn.srs");
            if (isCnRuleSet || KeyMapHolder.findRuleSet(ruleSetDir, fileName) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps input order. A rule must pass the value and ruleId checks, have outbound direct or
     * proxy, and have kind ip_cidr or domain_suffix. Failing rules are dropped without a warning.
     */
    public static ArrayList filterCustomRules(RouteConfig config) {
        Iterable rules = config.customRules;
        ArrayList validRules = new ArrayList();
        for (Object ruleObj : rules) {
            CustomRule rule = (CustomRule) ruleObj;
            String outbound = rule.outbound;
            String kind = rule.kind;
            boolean valid;
            if (wm1.B0(rule.value) || wm1.B0(rule.ruleId)
                    || !cg0.g(outbound, "direct") && !cg0.g(outbound, "proxy")) {
                valid = false;
            } else if (cg0.g(kind, "ip_cidr") || cg0.g(kind, "domain_suffix")) {
                valid = true;
            } else {
                valid = false;
            }
            if (valid) {
                validRules.add(ruleObj);
            }
        }
        return validRules;
    }
}
