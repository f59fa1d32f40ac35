/*
 * Builds a routing configuration as a JSON string from a route mode, a node list, custom rules and
 * per-host domain rules. buildConfig is the entry point: it checks the nodes, collects warnings
 * and picks a node. It then writes the log, dns, inbounds, outbounds, route and cache sections,
 * and hands the route rules to buildRouteSection. buildRouteSection appends rules in a fixed
 * priority order and calls buildProxyRoutes once per ProxyPhase, so host rules land at different
 * depths. getRuleSetNames, hasMissingRuleSet and filterCustomRules are shared by both builders, so
 * the DNS rules, route rules and rule-set definitions agree on the same inputs.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;

import lol.siag.link.core.model.CustomRule;
import lol.siag.link.core.model.NodeSelectMode;
import lol.siag.link.core.model.PerAppPlan;
import lol.siag.link.core.model.PerAppPlanKt;
import lol.siag.link.core.model.ProfileKt;
import lol.siag.link.core.model.ProfileOptions;
import lol.siag.link.core.model.ProfileRenderException;
import lol.siag.link.core.model.ProxyNode;
import lol.siag.link.core.model.RenderedConfig;
import lol.siag.link.core.model.RouteMode;
import lol.siag.link.core.model.TunBlueprint;

/**
 * Holds only static members; the one piece of shared state is the json encoder below.
 */
public abstract class SingBoxConfigs {
    /**
     * Shared encoder, used once per buildConfig call to turn the finished JsonObject into text; it
     * starts from Json.Default with the LineFormatter settings applied.
     */
    public static final Json json = JsonKt.Json(Json.Default, new LineFormatter((byte) 4));

    /**
     * Turns one custom rule into a route rule that matches its single value. Any kind other than
     * ip_cidr is written as domain_suffix, and callers only pass rules kept by filterCustomRules,
     * where kind is one of those two. Example: kind domain_suffix, value example.com, outbound
     * proxy gives {domain_suffix:[example.com], action:route, outbound:proxy}.
     */
    public static JsonObject buildCustomRuleRoute(CustomRule rule) {
        LinkedHashMap fields = new LinkedHashMap();
        String cidrKey = Intrinsics.areEqual(rule.kind, "ip_cidr") ? "ip_cidr" : "domain_suffix";
        String value = rule.value;
        fields.put(cidrKey, toJsonArray(CollectionsKt.listOf(value)));
        JsonMaps.putString("route", fields, "action");
        JsonMaps.putString(rule.outbound, fields, "outbound");
        return new JsonObject(fields);
    }

    /**
     * Outbound tagged direct, which every route rule with outbound direct and the DIRECT-mode
     * route final refer to; buildConfig adds it in both mode branches so that tag always exists.
     */
    public static JsonObject buildDirectRoute() {
        LinkedHashMap fields = new LinkedHashMap();
        JsonMaps.putString("direct", fields, "type");
        JsonMaps.putString("direct", fields, "tag");
        return new JsonObject(fields);
    }

    /**
     * DNS rule that sends queries for any listed suffix to the named server tag; the tag must be
     * one of the servers buildConfig writes into dns.servers for the current mode.
     */
    public static JsonObject buildDnsRouteRule(String server, List domains) {
        LinkedHashMap rule = new LinkedHashMap();
        rule.put("domain_suffix", toJsonArray(domains));
        JsonMaps.putString("route", rule, "action");
        JsonMaps.putString(server, rule, "server");
        return new JsonObject(rule);
    }

    /**
     * Maps each element to a JSON string primitive, keeping order; every element must be a String
     * or the cast throws ClassCastException, and an empty list gives an empty array.
     */
    public static JsonArray toJsonArray(List values) {
        ArrayList stringValues = new ArrayList(CollectionsKt.collectionSizeOrDefault(values, 10));
        for (Object value : values) {
            stringValues.add(JsonElementKt.JsonPrimitive((String) value));
        }
        return new JsonArray(stringValues);
    }

    /**
     * Turns domain rules into route entries for one ProxyPhase, deduplicating by extracted host
     * within this call only. Hosts that don't parse, are flagged by DomainChecker, or whose
     * outbound is neither proxy nor direct are dropped before the phase filter. Each kept proxy
     * host adds two entries, a resolve and a route; each direct host adds one. Example: one proxy
     * rule for a.example.com off all suffix lists, at phase ordinal 2, returns two objects. It
     * returns null only for a phase ordinal outside 0..2.
     */
    public static ArrayList buildProxyRoutes(List rules, ProxyPhase phase) {
        // The set is local to this call, so the same host can still be emitted by another phase's
        // call; LinkedHashSet keeps first-seen order.
        AbstractCollection seenDomains = new LinkedHashSet();
        ArrayList routes = new ArrayList();

        for (Object ruleObj : rules) {
            // Stops once the rule list has reached 128 entries.
            if (routes.size() / 2 >= 64) {
                // The count is checked before each rule, so it can overshoot: at 127 entries,
                // 127/2 is 63, so a proxy host is still taken and the list ends at 129.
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
            int ordinal = phase.ordinal();
            // Labeled block: a continue drops the rule, while leaving the block normally or via
            // break phaseCheck lets it through to dedupe and emission.
            phaseCheck: {
                if (ordinal != 0) {
                    // Ordinal 1 (the else branch) keeps proxy hosts that match the
                    // matchesDomainList suffixes and aren't excluded by DomainValidator; ordinal
                    // 2, tested inside, keeps proxy hosts on none of those suffixes and not
                    // excluded.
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
                    // Ordinal 0 keeps direct hosts only; DomainValidator exclusion isn't consulted
                    // here, and hosts off the suffix lists pass without further checks.
                    if (!action.equals("direct")) {
                        continue;
                    }
                    // Direct domains on the proxy lists only pass when they match a direct suffix.
                    if (matchesProxyList) {
                        String targetDomain = RouteDecisionUtils.extractHost(domain);
                        if (targetDomain == null) {
                            continue;
                        }
                        // Example: chat.example.com passes when allChatDomains holds example.com,
                        // because it ends with .example.com; notexample.com would not, since the
                        // leading dot is required.
                        ArrayList matchingDirectDomains = NetworkAllowlists.allChatDomains;
                        // An empty allChatDomains means no direct host on the suffix lists can
                        // pass this phase.
                        if (matchingDirectDomains.isEmpty()) {
                            continue;
                        }
                        for (Object directSuffixObj : matchingDirectDomains) {
                            String directSuffix = (String) directSuffixObj;
                            if (targetDomain.equals(directSuffix) || targetDomain.endsWith("." + directSuffix)) {
                                break phaseCheck;
                            }
                        }
                        continue;
                    }
                }
            }

            // Dedupe runs after the phase filter, so a host dropped here does not block a later
            // rule for the same host that does pass.
            if (!seenDomains.add(domain)) {
                continue;
            }
            // A proxy host first gets a resolve entry (dns-proxy, IPv4 only) directly ahead of its
            // route entry, so its address is resolved that way before the proxy route applies.
            if (action.equals("proxy")) {
                LinkedHashMap dnsRule = new LinkedHashMap();
                dnsRule.put("domain", toJsonArray(CollectionsKt.listOf(domain)));
                JsonMaps.putString("resolve", dnsRule, "action");
                JsonMaps.putString("dns-proxy", dnsRule, "server");
                JsonMaps.putString("ipv4_only", dnsRule, "strategy");
                JsonMaps.addObject(dnsRule, routes);
            }
            LinkedHashMap routeRule = new LinkedHashMap();
            routeRule.put("domain", toJsonArray(CollectionsKt.listOf(domain)));
            JsonMaps.putString("route", routeRule, "action");
            JsonMaps.putString(action, routeRule, "outbound");
            JsonMaps.addObject(routeRule, routes);
        }
        return routes;
    }

    /**
     * True when the domain equals, or is a dot-separated subdomain of, any suffix in the five
     * concatenated lists. Example: api.example.com matches example.com, but badexample.com does
     * not. The combined list is rebuilt on every call, and it is called once per host in
     * buildProxyRoutes and in the DNS host loop.
     */
    public static boolean matchesDomainList(String domain) {
        List allDomains = CollectionsKt.plus((java.util.Collection) CollectionsKt.plus((java.util.Collection) CollectionsKt.plus((java.util.Collection) CollectionsKt.plus((java.util.Collection) NetworkAllowlists.chatGptDomains, NetworkAllowlists.googleDomains),
                NetworkAllowlists.cloudflareDnsDomains), NetworkAllowlists.liveKitDomains), NetworkRules.localHostnames);
        for (Object item : allDomains) {
            String suffix = (String) item;
            if (domain.equals(suffix) || domain.endsWith("." + suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Route-level resolve rule keyed by domain_suffix: matching connections resolve through
     * dns-proxy with IPv4 only. buildRouteSection uses it in route rules, not in dns.rules.
     */
    public static JsonObject buildDnsProxyRule(List domains) {
        LinkedHashMap rule = new LinkedHashMap();
        rule.put("domain_suffix", toJsonArray(domains));
        JsonMaps.putString("resolve", rule, "action");
        JsonMaps.putString("dns-proxy", rule, "server");
        JsonMaps.putString("ipv4_only", rule, "strategy");
        return new JsonObject(rule);
    }

    /**
     * Rejects UDP to port 443 for the listed suffixes with method default; buildRouteSection adds
     * these near the top, so they precede any route rule for the same domains.
     */
    public static JsonObject buildUdpRejectRule(List domains) {
        LinkedHashMap rule = new LinkedHashMap();
        rule.put("domain_suffix", toJsonArray(domains));
        JsonMaps.putString("udp", rule, "network");
        rule.put("port", JsonElementKt.JsonPrimitive(443));
        JsonMaps.putString("reject", rule, "action");
        JsonMaps.putString("default", rule, "method");
        return new JsonObject(rule);
    }

    /**
     * Returns the serialized JSON, the outbound reported as final, all node names and the
     * warnings. It throws ProfileRenderException when the mode is not DIRECT and nodes is empty, so every
     * later non-DIRECT branch can assume at least one node. It returns null when a mode ordinal is
     * outside 0..2.
     */
    public static RenderedConfig buildConfig(List nodes, RouteConfig routeConfig, String ruleSetDir, List domainRules) {
        NodeSelectMode nodeMode = routeConfig.nodeMode;
        // The plan is derived from the same fields as routeConfig and drives both the tun
        // include/exclude package lists and the package-scoped rules in buildRouteSection.
        PerAppPlan appFilter = PerAppPlanKt.perAppPlan(new ProfileOptions(routeConfig.mode, routeConfig.nodeMode, routeConfig.preferredNode, routeConfig.perAppMode, routeConfig.perAppPackages, routeConfig.selfPackage, routeConfig.customRules));
        List warnings = new ArrayList();
        RouteMode mode = routeConfig.mode;
        if (mode != RouteMode.DIRECT && nodes.isEmpty()) {
            throw new ProfileRenderException("\u667a\u80fd\u6216\u5168\u5c40\u6a21\u5f0f\u9700\u8981\u81f3\u5c11\u4e00\u4e2a\u8282\u70b9");
        }

        Iterable ruleSetWarnings;
        // A blank directory means no lookups and no rule-set warnings; otherwise there is one line
        // per name from getRuleSetNames. Example: geosite-private.srs found with size 2048 gives
        // "ruleset loaded geosite-private bytes=2048", while an absent file gives "ruleset missing
        // geosite-private.srs", keeping the suffix.
        if (StringsKt.isBlank(ruleSetDir)) {
            ruleSetWarnings = EmptyList.INSTANCE;
        } else {
            Iterable ruleSetNames = getRuleSetNames(routeConfig);
            ArrayList mapped = new ArrayList(CollectionsKt.collectionSizeOrDefault(ruleSetNames, 10));
            for (Object item : ruleSetNames) {
                RuleSetInfo info = KeyMapHolder.findRuleSet(ruleSetDir, (String) item);
                String entry;
                if (info != null) {
                    entry = "ruleset loaded " + StringsKt.removeSuffix((String) item, ".srs") + " bytes=" + info.size;
                } else {
                    entry = "ruleset missing " + item;
                }
                mapped.add(entry);
            }
            ruleSetWarnings = mapped;
        }
        CollectionsKt.addAll(warnings, ruleSetWarnings);
        // In SMART mode, adds one more warning whose text depends on cnRuleLayer.
        if (mode == RouteMode.SMART) {
            warnings.add(routeConfig.cnRuleLayer ? "cn rule layer on; update 24h" : "smart default proxy; geosite-cn bypassed");
        }

        String selected;
        // selected stays null only when nodes is empty, which the earlier throw rules out for
        // every mode except DIRECT.
        if (nodes.isEmpty()) {
            selected = null;
        } else {
            // A null or blank preferredNode falls back to the literal tag Tokyo, which is then
            // looked up like any other name.
            String preferred = routeConfig.preferredNode;
            String resolved;
            if (preferred != null) {
                if (StringsKt.isBlank(preferred)) {
                    preferred = null;
                }
                resolved = preferred != null ? preferred : "Tokyo";
            } else {
                resolved = "Tokyo";
            }
            // If preferFixedNodeTag returns null, the first node's tag is used; in MANUAL mode a
            // result that differs from the requested name adds a warning naming both.
            selected = ProfileKt.preferFixedNodeTag(nodes, resolved);
            if (selected == null) {
                selected = ((ProxyNode) CollectionsKt.first(nodes)).getTag();
            }
            if (nodeMode == NodeSelectMode.MANUAL && !Intrinsics.areEqual(selected, resolved)) {
                warnings.add("\u624b\u9009\u8282\u70b9 " + resolved + " \u4e0d\u5728\u8ba2\u9605\u4e2d\uff0c\u5df2\u6539\u7528 "
                        + selected);
            }
        }

        // In MANUAL mode, a non-blank fallbackNode that equals some node's tag replaces selected
        // even when the preferred node was found; an unknown fallback leaves selected as is and
        // adds no warning. The mismatch warning above is already recorded before this override.
        if (selected != null && nodeMode == NodeSelectMode.MANUAL) {
            String fallback = routeConfig.fallbackNode;
            if (fallback != null) {
                if (StringsKt.isBlank(fallback)) {
                    fallback = null;
                }
                if (fallback != null && !nodes.isEmpty()) {
                    Iterator iterator = nodes.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        if (Intrinsics.areEqual(((ProxyNode) iterator.next()).getTag(), fallback)) {
                            selected = fallback;
                            break;
                        }
                    }
                }
            }
        }

        String finalOutbound;
        // finalOutbound is only returned in RenderedConfig and is not written into the JSON. Outside
        // DIRECT it is either auto or a node tag, both defined in outbounds below.
        switch (mode) {
            case DIRECT:
                finalOutbound = "direct";
                break;
            default:
                if (nodeMode == NodeSelectMode.MANUAL) {
                    finalOutbound = selected != null ? selected : ((ProxyNode) CollectionsKt.first(nodes)).getTag();
                } else {
                    finalOutbound = "auto";
                }
                break;
        }

        // Top-level keys are inserted in output order: $schema, log, dns, optional http_clients,
        // inbounds, outbounds, route, then optional experimental.
        JsonObjectBuilder root = new JsonObjectBuilder();
        root.put("$schema", JsonElementKt.JsonPrimitive("https://sing-box.sagernet.org/schema.json"));

        LinkedHashMap logPayload = new LinkedHashMap();
        JsonMaps.putString("info", logPayload, "level");
        logPayload.put("timestamp", JsonElementKt.JsonPrimitive(Boolean.TRUE));
        root.put("log", new JsonObject(logPayload));

        // dns-local and dns-direct are defined in every mode; dns-proxy and dns-fakeip exist only
        // outside DIRECT, so any DNS or route rule naming them must be skipped in DIRECT.
        LinkedHashMap dnsPayload = new LinkedHashMap();
        ArrayList dnsServers = new ArrayList();

        LinkedHashMap localServer = new LinkedHashMap();
        JsonMaps.putString("local", localServer, "type");
        JsonMaps.putString("dns-local", localServer, "tag");
        dnsServers.add(new JsonObject(localServer));

        LinkedHashMap directServer = new LinkedHashMap();
        JsonMaps.putString("udp", directServer, "type");
        JsonMaps.putString("dns-direct", directServer, "tag");
        JsonMaps.putString("223.5.5.5", directServer, "server");
        directServer.put("server_port", JsonElementKt.JsonPrimitive(53));
        JsonMaps.addObject(directServer, dnsServers);

        if (mode != RouteMode.DIRECT) {
            LinkedHashMap proxyServer = new LinkedHashMap();
            JsonMaps.putString("https", proxyServer, "type");
            JsonMaps.putString("dns-proxy", proxyServer, "tag");
            JsonMaps.putString("1.1.1.1", proxyServer, "server");
            proxyServer.put("server_port", JsonElementKt.JsonPrimitive(443));
            // The detour makes these DNS-over-HTTPS queries leave through the proxy selector
            // outbound defined further down.
            JsonMaps.putString("proxy", proxyServer, "detour");
            dnsServers.add(new JsonObject(proxyServer));

            // This fake-IP server is what the cache_file store_fakeip setting at the end of
            // buildConfig persists.
            LinkedHashMap fakeipServer = new LinkedHashMap();
            JsonMaps.putString("fakeip", fakeipServer, "type");
            JsonMaps.putString("dns-fakeip", fakeipServer, "tag");
            JsonMaps.putString("198.18.0.0/15", fakeipServer, "inet4_range");
            JsonMaps.addObject(fakeipServer, dnsServers);
        }

        dnsPayload.put("servers", new JsonArray(dnsServers));

        ArrayList dnsRules = new ArrayList();
        // Custom domain_suffix rules come first in dns.rules. Outbound proxy maps to dns-proxy and
        // any other outbound to dns-local; in DIRECT the dns-proxy ones are dropped because that
        // server isn't defined. ip_cidr rules get no DNS entry.
        for (Object customRuleObj : filterCustomRules(routeConfig)) {
            CustomRule customRule = (CustomRule) customRuleObj;
            if (Intrinsics.areEqual(customRule.kind, "domain_suffix")) {
                String server = Intrinsics.areEqual(customRule.outbound, "proxy") ? "dns-proxy" : "dns-local";
                if (mode != RouteMode.DIRECT || !server.equals("dns-proxy")) {
                    dnsRules.add(buildDnsRouteRule(server, CollectionsKt.listOf(customRule.value)));
                }
            }
        }

        if (mode != RouteMode.DIRECT) {
            // The predefined rule answers with NOERROR for the dnsRecordTypes query types on these
            // suffixes. It is listed ahead of the per-list server rules, so queries of those types
            // are handled here first.
            List fakeDomains = CollectionsKt.plus((java.util.Collection) CollectionsKt.plus((java.util.Collection) NetworkAllowlists.chatGptDomains, NetworkAllowlists.googleDomains),
                    NetworkAllowlists.cloudflareDnsDomains);

            LinkedHashMap fakeRule = new LinkedHashMap();
            fakeRule.put("domain_suffix", toJsonArray(fakeDomains));
            fakeRule.put("query_type", toJsonArray(NetworkAllowlists.dnsRecordTypes));
            JsonMaps.putString("predefined", fakeRule, "action");
            JsonMaps.putString("NOERROR", fakeRule, "rcode");
            dnsRules.add(new JsonObject(fakeRule));
            // Only chatGptDomains go to the fake-IP server; the other lists are resolved normally
            // through dns-proxy.
            dnsRules.add(buildDnsRouteRule("dns-fakeip", NetworkAllowlists.chatGptDomains));
            dnsRules.add(buildDnsRouteRule("dns-proxy", NetworkAllowlists.googleDomains));
            dnsRules.add(buildDnsRouteRule("dns-proxy", NetworkAllowlists.cloudflareDnsDomains));
            dnsRules.add(buildDnsRouteRule("dns-proxy", NetworkAllowlists.liveKitDomains));
        }

        // Ordinal 2 takes dns-local as the final server and adds no host rules. Ordinals 0 and 1
        // add per-host rules and end with dns-proxy as final. Any other ordinal returns null.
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
                // uniqueDomains.add runs before the other tests, so the first rule for a host
                // decides the outcome. A later rule for the same host is skipped even when the
                // first one produced nothing, for example because its outbound was neither direct
                // nor proxy.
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
                    ruleObj.put("domain", toJsonArray(CollectionsKt.listOf(host)));
                    JsonMaps.putString("route", ruleObj, "action");
                    JsonMaps.putString(server, ruleObj, "server");
                    JsonMaps.addObject(ruleObj, hostDnsRules);
                }
            }
            for (Object ruleElement : hostDnsRules) {
                dnsRules.add((JsonObject) ruleElement);
            }
            // localHostnames resolve through dns-local; since these come after the host rules, a
            // matching host rule above is reached first.
            dnsRules.add(buildDnsRouteRule("dns-local", NetworkRules.localHostnames));
            dnsFinal = "dns-proxy";
        }

        dnsPayload.put("rules", new JsonArray(dnsRules));
        JsonMaps.putString(dnsFinal, dnsPayload, "final");
        JsonMaps.putString("ipv4_only", dnsPayload, "strategy");
        root.put("dns", new JsonObject(dnsPayload));

        // hasMissingRuleSet is true whenever getRuleSetNames includes a cn file, so with
        // cnRuleLayer on in that mode this client is always declared. buildRouteSection names the
        // same ruleset-direct tag in remote rule sets and default_http_client.
        if (mode != RouteMode.DIRECT && hasMissingRuleSet(routeConfig, ruleSetDir)) {
            ArrayList httpClients = new ArrayList();
            LinkedHashMap clientObj = new LinkedHashMap();
            JsonMaps.putString("ruleset-direct", clientObj, "tag");
            httpClients.add(new JsonObject(clientObj));
            root.put("http_clients", new JsonArray(httpClients));
        }

        ArrayList inbounds = new ArrayList();
        JsonObjectBuilder tunInbound = new JsonObjectBuilder();
        tunInbound.put("type", JsonElementKt.JsonPrimitive("tun"));
        tunInbound.put("tag", JsonElementKt.JsonPrimitive("tun-in"));
        tunInbound.put("address", toJsonArray(TunBlueprint.INSTANCE.getADDRESS_CIDRS()));
        JsonElementBuildersKt.put(tunInbound, "mtu", 9000);
        tunInbound.put("dns_mode", JsonElementKt.JsonPrimitive("hijack"));
        tunInbound.put("dns_address", toJsonArray(CollectionsKt.listOf(TunBlueprint.DNS)));
        JsonElementBuildersKt.put(tunInbound, "auto_route", Boolean.TRUE);
        JsonElementBuildersKt.put(tunInbound, "strict_route", Boolean.TRUE);
        tunInbound.put("stack", JsonElementKt.JsonPrimitive("gvisor"));

        int tunOrdinal = mode.ordinal();
        // Ordinals 0, 1 and 2 all take the same path; this check only rejects an out-of-range
        // mode, after the tun fields are already filled.
        if (tunOrdinal != 0 && tunOrdinal != 1 && tunOrdinal != 2) {
            ErrorReporter.reportUnreachable();
            return null;
        }
        // With an allowed list, only those packages are written as include_package. Otherwise
        // disallowed packages become exclude_package, and an empty disallowed list writes neither
        // key.
        if (appFilter.getUseAllowedList()) {
            tunInbound.put("include_package", toJsonArray(appFilter.getAllowedPackages()));
        } else if (!appFilter.getDisallowedPackages().isEmpty()) {
            tunInbound.put("exclude_package", toJsonArray(appFilter.getDisallowedPackages()));
        }
        inbounds.add(tunInbound.build());

        // The proof-in local HTTP inbound exists in every mode; buildRouteSection routes it to
        // direct in DIRECT and to proxy otherwise.
        LinkedHashMap proofInbound = new LinkedHashMap();
        JsonMaps.putString("http", proofInbound, "type");
        JsonMaps.putString("proof-in", proofInbound, "tag");
        JsonMaps.putString("127.0.0.1", proofInbound, "listen");
        proofInbound.put("listen_port", JsonElementKt.JsonPrimitive(17481));
        JsonMaps.addObject(proofInbound, inbounds);

        // The http-proxy inbound exists only outside DIRECT; its resolve and route rules are the
        // last entries buildRouteSection appends.
        if (mode != RouteMode.DIRECT) {
            LinkedHashMap appProxyInbound = new LinkedHashMap();
            JsonMaps.putString("http", appProxyInbound, "type");
            JsonMaps.putString("http-proxy", appProxyInbound, "tag");
            JsonMaps.putString("127.0.0.1", appProxyInbound, "listen");
            appProxyInbound.put("listen_port", JsonElementKt.JsonPrimitive(17482));
            JsonMaps.addObject(appProxyInbound, inbounds);
        }

        root.put("inbounds", new JsonArray(inbounds));

        ArrayList outbounds = new ArrayList();
        if (mode == RouteMode.DIRECT) {
            outbounds.add(buildDirectRoute());
        } else {
            // One vless outbound per node, tagged with the node tag; these tags are what auto,
            // manual, finalOutbound and the returned node names refer to. flow is written only
            // when non-blank.
            for (Object nodeObj : nodes) {
                ProxyNode node = (ProxyNode) nodeObj;
                JsonObjectBuilder outbound = new JsonObjectBuilder();
                outbound.put("type", JsonElementKt.JsonPrimitive("vless"));
                String nodeName = node.getTag();
                String nodeFingerprint = node.getFingerprint();
                String nodeServerName = node.getSni();
                String nodeSecurity = node.getSecurity();
                outbound.put("tag", JsonElementKt.JsonPrimitive(nodeName));
                outbound.put("server", JsonElementKt.JsonPrimitive(node.getServer()));
                JsonElementBuildersKt.put(outbound, "server_port", node.getServerPort());
                outbound.put("uuid", JsonElementKt.JsonPrimitive(node.getUuid()));
                String nodeFlow = node.getFlow();
                if (nodeFlow != null && !StringsKt.isBlank(nodeFlow)) {
                    outbound.put("flow", JsonElementKt.JsonPrimitive(nodeFlow));
                }
                // A tls block is written only for security reality or tls, so any other value
                // leaves the outbound without tls. server_name and the utls fingerprint are set
                // only when non-blank.
                if (Intrinsics.areEqual(nodeSecurity, "reality") || Intrinsics.areEqual(nodeSecurity, "tls")) {
                    LinkedHashMap tls = new LinkedHashMap();
                    tls.put("enabled", JsonElementKt.JsonPrimitive(Boolean.TRUE));
                    if (nodeServerName != null && !StringsKt.isBlank(nodeServerName)) {
                        JsonMaps.putString(nodeServerName, tls, "server_name");
                    }
                    if (nodeFingerprint != null && !StringsKt.isBlank(nodeFingerprint)) {
                        LinkedHashMap utls = new LinkedHashMap();
                        utls.put("enabled", JsonElementKt.JsonPrimitive(Boolean.TRUE));
                        JsonMaps.putString(nodeFingerprint, utls, "fingerprint");
                        tls.put("utls", new JsonObject(utls));
                    }
                    // reality adds public_key and short_id, writing an empty string when the node
                    // has none rather than omitting the key.
                    if (Intrinsics.areEqual(nodeSecurity, "reality")) {
                        LinkedHashMap reality = new LinkedHashMap();
                        reality.put("enabled", JsonElementKt.JsonPrimitive(Boolean.TRUE));
                        String publicKey = node.getPublicKey();
                        if (publicKey == null) {
                            publicKey = "";
                        }
                        JsonMaps.putString(publicKey, reality, "public_key");
                        String shortId = node.getShortId();
                        if (shortId == null) {
                            shortId = "";
                        }
                        JsonMaps.putString(shortId, reality, "short_id");
                        tls.put("reality", new JsonObject(reality));
                    }
                    outbound.put("tls", new JsonObject(tls));
                }
                outbounds.add(outbound.build());
            }

            ArrayList nodeTags = new ArrayList(CollectionsKt.collectionSizeOrDefault(nodes, 10));
            for (Object nodeObj : nodes) {
                nodeTags.add(((ProxyNode) nodeObj).getTag());
            }

            // auto is a urltest group over every node tag, in input order.
            JsonObjectBuilder autoOutbound = new JsonObjectBuilder();
            autoOutbound.put("type", JsonElementKt.JsonPrimitive("urltest"));
            autoOutbound.put("tag", JsonElementKt.JsonPrimitive("auto"));
            autoOutbound.put("outbounds", toJsonArray(nodeTags));
            autoOutbound.put("url", JsonElementKt.JsonPrimitive("https://www.gstatic.com/generate_204"));
            autoOutbound.put("interval", JsonElementKt.JsonPrimitive("3m"));
            JsonElementBuildersKt.put(autoOutbound, "tolerance", 50);
            outbounds.add(autoOutbound.build());

            LinkedHashMap manualOutbound = new LinkedHashMap();
            JsonMaps.putString("selector", manualOutbound, "type");
            JsonMaps.putString("manual", manualOutbound, "tag");
            manualOutbound.put("outbounds", toJsonArray(nodeTags));
            // Outside DIRECT, nodes is non-empty, so selected is non-null here; the first-tag
            // branch is only reached if that invariant breaks.
            JsonMaps.putString(selected == null ? (String) CollectionsKt.first(nodeTags) : selected, manualOutbound, "default");
            JsonMaps.addObject(manualOutbound, outbounds);

            // proxy, the tag most rules route to, chooses between auto and manual: URLTEST
            // defaults to auto, and every other node mode defaults to manual.
            String selectorDefault = nodeMode == NodeSelectMode.URLTEST ? "auto" : "manual";
            LinkedHashMap proxyOutbound = new LinkedHashMap();
            JsonMaps.putString("selector", proxyOutbound, "type");
            JsonMaps.putString("proxy", proxyOutbound, "tag");
            proxyOutbound.put("outbounds", toJsonArray(CollectionsKt.listOf(new String[]{"auto", "manual"})));
            JsonMaps.putString(selectorDefault, proxyOutbound, "default");
            outbounds.add(new JsonObject(proxyOutbound));

            // The direct outbound is also added outside DIRECT, because many route rules below
            // target it in every mode.
            outbounds.add(buildDirectRoute());
        }

        root.put("outbounds", new JsonArray(outbounds));
        // hasNodes decides whether rule_set definitions are written; after the earlier check it is
        // always true outside DIRECT.
        root.put("route", buildRouteSection(routeConfig, appFilter, !nodes.isEmpty(), ruleSetDir, domainRules));

        // cache_file with store_fakeip keeps fake-IP mappings in cache.db; it is written only when
        // the fakeip server exists, which is outside DIRECT.
        if (mode != RouteMode.DIRECT) {
            Map cacheFile = new LinkedHashMap();
            JsonObjectBuilder cache = new JsonObjectBuilder();
            JsonElementBuildersKt.put(cache, "enabled", Boolean.TRUE);
            cache.put("path", JsonElementKt.JsonPrimitive("cache.db"));
            JsonElementBuildersKt.put(cache, "store_fakeip", Boolean.TRUE);
            cacheFile.put("cache_file", cache.build());
            root.put("experimental", new JsonObject(cacheFile));
        }

        JsonObject configJson = root.build();
        KSerializer serializer = (KSerializer) JsonObject.Companion.serializer();
        String configStr = json.encodeToString(serializer, configJson);

        // All node tags in input order, duplicates kept.
        ArrayList allNodeNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(nodes, 10));
        for (Object nodeObj : nodes) {
            allNodeNames.add(((ProxyNode) nodeObj).getTag());
        }

        // A fixed line is always appended last, so the returned warnings list is never empty.
        List warningList = CollectionsKt.plus((java.util.Collection) warnings, "sing-box schema pin 1.14.4");
        return new RenderedConfig(configStr, finalOutbound, allNodeNames, warningList);
    }

    /**
     * Builds route.rules in priority order. Matching stops at the first rule whose action is route
     * or reject, while sniff and resolve let matching continue, so each insertion point below
     * decides which rule wins. Many blocks depend on mode and on whether the plan uses an allowed
     * list.
     */
    public static JsonObject buildRouteSection(RouteConfig config, PerAppPlan appFilter, boolean hasNodes, String ruleSetDir, List domainRules) {
        JsonObjectBuilder route = new JsonObjectBuilder();
        ArrayList rules = new ArrayList();
        RouteMode mode = config.mode;

        // Outside DIRECT, proof-in traffic is first resolved through dns-proxy and then routed.
        // These are the first rules, so that inbound never reaches any later rule.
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

        // UDP 443 rejects for three suffix lists come before sniff. The package-wide UDP 443
        // reject for googlePackages is added only when no allowed list is in force and the list is
        // non-empty.
        if (mode != RouteMode.DIRECT) {
            rules.add(buildUdpRejectRule(NetworkAllowlists.chatGptDomains));
            rules.add(buildUdpRejectRule(NetworkAllowlists.googleDomains));
            rules.add(buildUdpRejectRule(NetworkAllowlists.cloudflareDnsDomains));
            if (!appFilter.getUseAllowedList()) {
                List googlePackages = NetworkAllowlists.googlePackages;
                if (!googlePackages.isEmpty()) {
                    LinkedHashMap rejectRule = new LinkedHashMap();
                    rejectRule.put("package_name", toJsonArray(googlePackages));
                    JsonMaps.putString("udp", rejectRule, "network");
                    rejectRule.put("port", JsonElementKt.JsonPrimitive(443));
                    JsonMaps.putString("reject", rejectRule, "action");
                    JsonMaps.putString("default", rejectRule, "method");
                    JsonMaps.addObject(rejectRule, rules);
                }
            }
        }

        // Sniffing comes after the inbound and UDP rules and before every rule that matches by
        // domain, so those rules can see sniffed names.
        LinkedHashMap sniffRule = new LinkedHashMap();
        JsonMaps.putString("sniff", sniffRule, "action");
        rules.add(new JsonObject(sniffRule));

        // hijack-dns applies to any connection that is DNS by protocol or uses port 53, joined
        // with logical or.
        LinkedHashMap dnsHijackRule = new LinkedHashMap();
        JsonMaps.putString("logical", dnsHijackRule, "type");
        JsonMaps.putString("or", dnsHijackRule, "mode");

        ArrayList dnsRuleConditions = new ArrayList();
        LinkedHashMap protocolCondition = new LinkedHashMap();
        JsonMaps.putString("dns", protocolCondition, "protocol");
        dnsRuleConditions.add(new JsonObject(protocolCondition));

        Map portCondition = new LinkedHashMap();
        portCondition.put("port", JsonElementKt.JsonPrimitive(53));
        dnsRuleConditions.add(new JsonObject(portCondition));

        dnsHijackRule.put("rules", new JsonArray(dnsRuleConditions));
        JsonMaps.putString("hijack-dns", dnsHijackRule, "action");
        JsonMaps.addObject(dnsHijackRule, rules);

        // In SMART mode, NetworkAllowlists.allChatDomains are resolved through dns-proxy and routed to
        // proxy over IPv4. The resolve rule must come first because it does not end matching.
        if (mode == RouteMode.SMART) {
            // Both rules share the same suffix list and ip_version 4; they are collected in an
            // array and appended in index order to keep resolve ahead of route.
            ArrayList domains = NetworkAllowlists.allChatDomains;
            JsonObject[] smartRules = new JsonObject[2];

            LinkedHashMap dnsResolveRule = new LinkedHashMap();
            dnsResolveRule.put("domain_suffix", toJsonArray(domains));
            dnsResolveRule.put("ip_version", JsonElementKt.JsonPrimitive(4));
            JsonMaps.putString("resolve", dnsResolveRule, "action");
            JsonMaps.putString("dns-proxy", dnsResolveRule, "server");
            JsonMaps.putString("ipv4_only", dnsResolveRule, "strategy");
            smartRules[0] = new JsonObject(dnsResolveRule);

            LinkedHashMap proxyRouteRule = new LinkedHashMap();
            proxyRouteRule.put("domain_suffix", toJsonArray(domains));
            proxyRouteRule.put("ip_version", JsonElementKt.JsonPrimitive(4));
            JsonMaps.putString("route", proxyRouteRule, "action");
            JsonMaps.putString("proxy", proxyRouteRule, "outbound");
            smartRules[1] = new JsonObject(proxyRouteRule);

            for (Object dnsResolveRuleObj : CollectionsKt.listOf(smartRules)) {
                rules.add((JsonObject) dnsResolveRuleObj);
            }
        }

        // Package-scoped rules for googlePackages, added only without an allowed list, in this
        // order: reject QUIC, resolve through dns-proxy over IPv4, reject googleIpRanges and
        // private addresses with no_drop, route benchmarkRanges to proxy, then route the remaining
        // IPv4 to proxy.
        if (mode != RouteMode.DIRECT && !appFilter.getUseAllowedList()) {
            List googlePackages = NetworkAllowlists.googlePackages;
            JsonArray packageNameArray = toJsonArray(googlePackages);
            ArrayList dnsRules = new ArrayList();

            LinkedHashMap quicRejectRule = new LinkedHashMap();
            quicRejectRule.put("package_name", packageNameArray);
            JsonMaps.putString("quic", quicRejectRule, "protocol");
            JsonMaps.putString("reject", quicRejectRule, "action");
            JsonMaps.putString("default", quicRejectRule, "method");
            dnsRules.add(new JsonObject(quicRejectRule));

            LinkedHashMap dnsResolveRule = new LinkedHashMap();
            dnsResolveRule.put("package_name", packageNameArray);
            dnsResolveRule.put("ip_version", JsonElementKt.JsonPrimitive(4));
            JsonMaps.putString("resolve", dnsResolveRule, "action");
            JsonMaps.putString("dns-proxy", dnsResolveRule, "server");
            JsonMaps.putString("ipv4_only", dnsResolveRule, "strategy");
            dnsRules.add(new JsonObject(dnsResolveRule));

            LinkedHashMap googleIpRejectRule = new LinkedHashMap();
            googleIpRejectRule.put("package_name", packageNameArray);
            googleIpRejectRule.put("ip_cidr", toJsonArray(NetworkAllowlists.googleIpRanges));
            JsonMaps.putString("reject", googleIpRejectRule, "action");
            JsonMaps.putString("default", googleIpRejectRule, "method");
            googleIpRejectRule.put("no_drop", JsonElementKt.JsonPrimitive(Boolean.TRUE));
            dnsRules.add(new JsonObject(googleIpRejectRule));

            JsonObjectBuilder localAddressRejectRule = new JsonObjectBuilder();
            localAddressRejectRule.put("package_name", toJsonArray(googlePackages));
            JsonElementBuildersKt.put(localAddressRejectRule, "ip_is_private", Boolean.TRUE);
            localAddressRejectRule.put("action", JsonElementKt.JsonPrimitive("reject"));
            localAddressRejectRule.put("method", JsonElementKt.JsonPrimitive("default"));
            JsonElementBuildersKt.put(localAddressRejectRule, "no_drop", Boolean.TRUE);
            dnsRules.add(localAddressRejectRule.build());

            LinkedHashMap googleIpRouteRule = new LinkedHashMap();
            googleIpRouteRule.put("package_name", toJsonArray(googlePackages));
            googleIpRouteRule.put("ip_cidr", toJsonArray(NetworkAllowlists.benchmarkRanges));
            JsonMaps.putString("route", googleIpRouteRule, "action");
            JsonMaps.putString("proxy", googleIpRouteRule, "outbound");
            dnsRules.add(new JsonObject(googleIpRouteRule));

            LinkedHashMap googleIpv4RouteRule = new LinkedHashMap();
            googleIpv4RouteRule.put("package_name", packageNameArray);
            googleIpv4RouteRule.put("ip_version", JsonElementKt.JsonPrimitive(4));
            JsonMaps.putString("route", googleIpv4RouteRule, "action");
            JsonMaps.putString("proxy", googleIpv4RouteRule, "outbound");
            dnsRules.add(new JsonObject(googleIpv4RouteRule));

            for (Object dnsRuleObj : dnsRules) {
                rules.add((JsonObject) dnsRuleObj);
            }
        }

        // geosite-private goes direct, and port 853 to private addresses is rejected, before the
        // general private-IP rule below would send that traffic direct.
        if (mode != RouteMode.DIRECT) {
            rules.add(buildRuleSetDirectRoute("geosite-private"));
            JsonObjectBuilder dotRejectRule = new JsonObjectBuilder();
            JsonElementBuildersKt.put(dotRejectRule, "port", 853);
            JsonElementBuildersKt.put(dotRejectRule, "ip_is_private", Boolean.TRUE);
            dotRejectRule.put("action", JsonElementKt.JsonPrimitive("reject"));
            dotRejectRule.put("method", JsonElementKt.JsonPrimitive("default"));
            JsonElementBuildersKt.put(dotRejectRule, "no_drop", Boolean.TRUE);
            rules.add(dotRejectRule.build());
        }

        // Private destinations go direct in every mode, including DIRECT, where this is one of the
        // few rules present.
        LinkedHashMap privateIpRule = new LinkedHashMap();
        privateIpRule.put("ip_is_private", JsonElementKt.JsonPrimitive(Boolean.TRUE));
        JsonMaps.putString("route", privateIpRule, "action");
        JsonMaps.putString("direct", privateIpRule, "outbound");
        JsonMaps.addObject(privateIpRule, rules);

        // Outside DIRECT, any IPv6 traffic that reaches this point is rejected; only the rules
        // above can still match it.
        if (mode != RouteMode.DIRECT) {
            LinkedHashMap ipv6RejectRule = new LinkedHashMap();
            ipv6RejectRule.put("ip_version", JsonElementKt.JsonPrimitive(6));
            JsonMaps.putString("reject", ipv6RejectRule, "action");
            JsonMaps.putString("default", ipv6RejectRule, "method");
            JsonMaps.addObject(ipv6RejectRule, rules);
        }

        // Each disallowed package lands in exactly one list. Packages in ServiceNames.all(), or
        // known to CatalogHolder and outside googlePackages, go to knownExcludedPackages; every
        // other one goes to nonKnownOrServicePackages.
        Iterable allKnownPackages = ServiceNames.all();
        HashSet allKnownPackageSet = CollectionsKt.toHashSet(allKnownPackages);
        Iterable excludedPackages = appFilter.getDisallowedPackages();
        HashSet excludedPackageSet = CollectionsKt.toHashSet(excludedPackages);

        ArrayList knownExcludedPackages = new ArrayList();
        // The ServiceNames matches keep the ServiceNames.all() order, not the order of the
        // disallowed list; the CatalogHolder ones are appended after them.
        for (Object pkg : allKnownPackages) {
            if (excludedPackageSet.contains((String) pkg)) {
                knownExcludedPackages.add(pkg);
            }
        }

        HashSet googleServicePackageSet = CollectionsKt.toHashSet(NetworkAllowlists.googlePackages);
        ArrayList customExcludedPackages = new ArrayList();
        for (Object pkg : excludedPackages) {
            String packageName = (String) pkg;
            if (CatalogHolder.isKnown(packageName) && !allKnownPackageSet.contains(packageName) && !googleServicePackageSet.contains(packageName)) {
                customExcludedPackages.add(pkg);
            }
        }

        if (!customExcludedPackages.isEmpty()) {
            knownExcludedPackages = (ArrayList) CollectionsKt.plus((java.util.Collection) knownExcludedPackages, customExcludedPackages);
        }

        // Only SMART sends the known excluded packages direct, and only over IPv4; other modes
        // emit no package rule for them here.
        if (mode == RouteMode.SMART && !appFilter.getUseAllowedList() && !knownExcludedPackages.isEmpty()) {
            LinkedHashMap allowlistIPv4Rule = new LinkedHashMap();
            allowlistIPv4Rule.put("package_name", toJsonArray(knownExcludedPackages));
            allowlistIPv4Rule.put("ip_version", JsonElementKt.JsonPrimitive(4));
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

        // The remaining excluded packages go direct over every IP version in all modes, unless an
        // allowed list is used.
        if (!appFilter.getUseAllowedList() && !nonKnownOrServicePackages.isEmpty()) {
            LinkedHashMap excludedPackageRouteRule = new LinkedHashMap();
            excludedPackageRouteRule.put("package_name", toJsonArray(nonKnownOrServicePackages));
            JsonMaps.putString("route", excludedPackageRouteRule, "action");
            JsonMaps.putString("direct", excludedPackageRouteRule, "outbound");
            JsonMaps.addObject(excludedPackageRouteRule, rules);
        }

        // Proxy-bound custom rules sit here, ahead of the host phases and the direct custom rules,
        // so they take precedence. They are skipped in DIRECT because the proxy outbound doesn't
        // exist there.
        if (mode != RouteMode.DIRECT) {
            ArrayList customRoutes = filterCustomRules(config);
            ArrayList proxyCustomRules = new ArrayList();
            for (Object customRuleObj : customRoutes) {
                if (Intrinsics.areEqual(((CustomRule) customRuleObj).outbound, "proxy")) {
                    proxyCustomRules.add(customRuleObj);
                }
            }
            for (Object customRuleObj : proxyCustomRules) {
                rules.add(buildCustomRuleRoute((CustomRule) customRuleObj));
            }
        }

        // In SMART, DomainValidator's excluded domains are routed direct by exact domain, before
        // any phase rule can send them elsewhere.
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

        // Phase order sets precedence: direct host rules first, then proxy hosts on the suffix
        // lists. Proxy hosts off those lists are appended much later, after the fixed suffix, CIDR
        // and cn rules.
        if (mode != RouteMode.DIRECT) {
            for (Object directRuleObj : buildProxyRoutes(domainRules, ProxyPhase.DIRECT)) {
                rules.add((JsonObject) directRuleObj);
            }
            for (Object protectedRuleObj : buildProxyRoutes(domainRules, ProxyPhase.PROTECTED_PROXY)) {
                rules.add((JsonObject) protectedRuleObj);
            }

            ArrayList douyinRules = new ArrayList();
            AbstractCollection seenCategories = new LinkedHashSet();
            for (Object domainRuleObj : domainRules) {
                DomainRule domainRule = (DomainRule) domainRuleObj;
                String category = domainRule.category;
                String action = domainRule.outbound;
                // seenCategories makes the first rule with this category the only one looked at.
                // If its outbound isn't direct, no package rule is built even when a later rule
                // for the category is direct, so at most one rule results.
                if (category.equals("douyin") && seenCategories.add(domainRule.category) && action.equals("direct")) {
                    LinkedHashMap douyinRule = new LinkedHashMap();
                    douyinRule.put("package_name", toJsonArray(DomainChecker.appPackages));
                    douyinRule.put("ip_version", JsonElementKt.JsonPrimitive(4));
                    JsonMaps.putString("route", douyinRule, "action");
                    JsonMaps.putString(action, douyinRule, "outbound");
                    JsonMaps.addObject(douyinRule, douyinRules);
                }
            }
            for (Object douyinRuleObj : douyinRules) {
                rules.add((JsonObject) douyinRuleObj);
            }
        }

        // Custom rules whose outbound isn't proxy, which after filtering means direct, are added
        // here in every mode, after all host phases except the late one.
        for (Object customRuleObj : filterCustomRules(config)) {
            CustomRule customRule = (CustomRule) customRuleObj;
            if (!Intrinsics.areEqual(customRule.outbound, "proxy")) {
                rules.add(buildCustomRuleRoute(customRule));
            }
        }

        if (mode != RouteMode.DIRECT) {
            rules.add(buildDnsProxyRule(NetworkAllowlists.chatGptDomains));
            rules.add(buildDnsProxyRule(NetworkAllowlists.googleDomains));
            rules.add(buildDnsProxyRule(NetworkAllowlists.cloudflareDnsDomains));

            // All allPackages route to proxy when no allowed list is set; this comes after the
            // package direct rules, so packages matched earlier stay direct.
            if (!appFilter.getUseAllowedList()) {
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
            privateDomainRule.put("domain_suffix", toJsonArray(NetworkRules.domesticDomains));
            JsonMaps.putString("route", privateDomainRule, "action");
            JsonMaps.putString("proxy", privateDomainRule, "outbound");
            rules.add(new JsonObject(privateDomainRule));

            LinkedHashMap localDomainRule = new LinkedHashMap();
            localDomainRule.put("domain_suffix", toJsonArray(NetworkRules.localHostnames));
            JsonMaps.putString("route", localDomainRule, "action");
            JsonMaps.putString("proxy", localDomainRule, "outbound");
            rules.add(new JsonObject(localDomainRule));

            LinkedHashMap googleDomainRule = new LinkedHashMap();
            googleDomainRule.put("domain_suffix", toJsonArray(NetworkAllowlists.googleDomains));
            JsonMaps.putString("route", googleDomainRule, "action");
            JsonMaps.putString("proxy", googleDomainRule, "outbound");
            rules.add(new JsonObject(googleDomainRule));

            LinkedHashMap cloudflareDomainRule = new LinkedHashMap();
            cloudflareDomainRule.put("domain_suffix", toJsonArray(NetworkAllowlists.cloudflareDnsDomains));
            JsonMaps.putString("route", cloudflareDomainRule, "action");
            JsonMaps.putString("proxy", cloudflareDomainRule, "outbound");
            rules.add(new JsonObject(cloudflareDomainRule));

            LinkedHashMap dnsPortRule = new LinkedHashMap();
            dnsPortRule.put("port", JsonElementKt.JsonPrimitive(853));
            JsonMaps.putString("route", dnsPortRule, "action");
            JsonMaps.putString("proxy", dnsPortRule, "outbound");
            rules.add(new JsonObject(dnsPortRule));

            LinkedHashMap googleIpProxyRule = new LinkedHashMap();
            googleIpProxyRule.put("ip_cidr", toJsonArray(NetworkAllowlists.benchmarkRanges));
            JsonMaps.putString("route", googleIpProxyRule, "action");
            JsonMaps.putString("proxy", googleIpProxyRule, "outbound");
            JsonMaps.addObject(googleIpProxyRule, rules);

            // With cnRuleLayer in SMART, the cn rule sets go direct after the fixed proxy suffix
            // and CIDR rules, but before the late host rules and the route final.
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

            // Late proxy host rules come after the cn and public-DNS direct rules, so those
            // earlier direct rules win for addresses both would match.
            if (mode != RouteMode.DIRECT) {
                for (Object lateRuleObj : buildProxyRoutes(domainRules, ProxyPhase.LATE_PROXY)) {
                    rules.add((JsonObject) lateRuleObj);
                }
            }

            if (mode != RouteMode.DIRECT) {
                LinkedHashMap dnsHttpProxyRule = new LinkedHashMap();
                JsonMaps.putString("http-proxy", dnsHttpProxyRule, "inbound");
                JsonMaps.putString("resolve", dnsHttpProxyRule, "action");
                JsonMaps.putString("dns-proxy", dnsHttpProxyRule, "server");
                JsonMaps.putString("ipv4_only", dnsHttpProxyRule, "strategy");
                rules.add(new JsonObject(dnsHttpProxyRule));

                LinkedHashMap proxyHttpRule = new LinkedHashMap();
                JsonMaps.putString("http-proxy", proxyHttpRule, "inbound");
                JsonMaps.putString("route", proxyHttpRule, "action");
                JsonMaps.putString("proxy", proxyHttpRule, "outbound");
                JsonMaps.addObject(proxyHttpRule, rules);
            }
        }

        route.put("rules", new JsonArray(rules));

        // Rule sets are declared only outside DIRECT and with nodes. A local file is used when
        // found, except the cn files, which are always remote with a 24h update through the
        // ruleset-direct client.
        if (mode != RouteMode.DIRECT && hasNodes) {
            ArrayList ruleSetDefs = new ArrayList();
            for (Object ruleFileObj : getRuleSetNames(config)) {
                String ruleFile = (String) ruleFileObj;
                RuleSetInfo info = KeyMapHolder.findRuleSet(ruleSetDir, ruleFile);
                // Example: geosite-private.srs found locally becomes a local entry tagged
                // geosite-private with the found path; geoip-cn.srs becomes remote even when a
                // local copy exists.
                boolean isCnRuleSet = ruleFile.equals("geosite-cn.srs") || ruleFile.equals("geoip-cn.srs");
                if (info != null && !isCnRuleSet) {
                    LinkedHashMap localRuleSet = new LinkedHashMap();
                    JsonMaps.putString("local", localRuleSet, "type");
                    localRuleSet.put("tag", JsonElementKt.JsonPrimitive(StringsKt.removeSuffix(ruleFile, ".srs")));
                    JsonMaps.putString("binary", localRuleSet, "format");
                    JsonMaps.putString(info.path, localRuleSet, "path");
                    JsonMaps.addObject(localRuleSet, ruleSetDefs);
                } else {
                    LinkedHashMap remoteRuleSet = new LinkedHashMap();
                    JsonMaps.putString("remote", remoteRuleSet, "type");
                    remoteRuleSet.put("tag", JsonElementKt.JsonPrimitive(StringsKt.removeSuffix(ruleFile, ".srs")));
                    JsonMaps.putString("binary", remoteRuleSet, "format");
                    remoteRuleSet.put("url", JsonElementKt.JsonPrimitive("https://download.example/assets/rulesets/".concat(ruleFile)));
                    JsonMaps.putString("ruleset-direct", remoteRuleSet, "http_client");
                    JsonMaps.putString("24h", remoteRuleSet, "update_interval");
                    JsonMaps.addObject(remoteRuleSet, ruleSetDefs);
                }
            }
            route.put("rule_set", new JsonArray(ruleSetDefs));
            // Uses the same test as buildConfig's http_clients block, so default_http_client
            // always names a client that is declared.
            if (hasMissingRuleSet(config, ruleSetDir)) {
                route.put("default_http_client", JsonElementKt.JsonPrimitive("ruleset-direct"));
            }
        }

        // The route final is proxy outside DIRECT and direct in DIRECT; dns-direct, defined in
        // every mode, serves as default_domain_resolver.
        route.put("final", JsonElementKt.JsonPrimitive(mode == RouteMode.DIRECT ? "direct" : "proxy"));
        JsonElementBuildersKt.put(route, "auto_detect_interface", Boolean.TRUE);
        route.put("default_domain_resolver", JsonElementKt.JsonPrimitive("dns-direct"));
        return route.build();
    }

    /**
     * Ordinal 0 returns geosite-private, plus geosite-cn and geoip-cn when cnRuleLayer is on;
     * ordinal 1 returns only geosite-private; ordinal 2 returns none; any other ordinal returns
     * null. The buildConfig warnings, the rule_set definitions and hasMissingRuleSet all iterate
     * this list.
     */
    public static List getRuleSetNames(RouteConfig config) {
        int ordinal = config.mode.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    return EmptyList.INSTANCE;
                }
                ErrorReporter.reportUnreachable();
                return null;
            }
            return CollectionsKt.listOf("geosite-private.srs");
        }
        if (config.cnRuleLayer) {
            return CollectionsKt.listOf(new String[]{"geosite-private.srs", "geosite-cn.srs", "geoip-cn.srs"});
        }
        return CollectionsKt.listOf("geosite-private.srs");
    }

    /**
     * Routes anything matching the given rule set tag direct; the tag refers to a rule_set entry
     * written at the end of buildRouteSection.
     */
    public static JsonObject buildRuleSetDirectRoute(String ruleSetTag) {
        LinkedHashMap rule = new LinkedHashMap();
        JsonMaps.putString(ruleSetTag, rule, "rule_set");
        JsonMaps.putString("route", rule, "action");
        JsonMaps.putString("direct", rule, "outbound");
        return new JsonObject(rule);
    }

    /**
     * True as soon as any listed file is a cn rule set or isn't found in ruleSetDir, and false for
     * an empty list. Example: at ordinal 0 with cnRuleLayer on it is true whatever the directory
     * holds, at the latest when geosite-cn.srs is reached.
     */
    public static boolean hasMissingRuleSet(RouteConfig config, String ruleSetDir) {
        List ruleSetNames = getRuleSetNames(config);
        if (ruleSetNames.isEmpty()) {
            return false;
        }
        for (Object item : ruleSetNames) {
            String fileName = (String) item;
            boolean isCnRuleSet = Intrinsics.areEqual(fileName, "geosite-cn.srs") || Intrinsics.areEqual(fileName, "geoip-cn.srs");
            if (isCnRuleSet || KeyMapHolder.findRuleSet(ruleSetDir, fileName) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps custom rules with a non-blank value and ruleId, outbound exactly direct or proxy, and
     * kind ip_cidr or domain_suffix, preserving order. It is called once in buildConfig and twice
     * in buildRouteSection, so the DNS rules and both custom route passes see the same subset.
     */
    public static ArrayList filterCustomRules(RouteConfig config) {
        Iterable rules = config.customRules;
        ArrayList validRules = new ArrayList();
        for (Object ruleObj : rules) {
            CustomRule rule = (CustomRule) ruleObj;
            String outbound = rule.outbound;
            String kind = rule.kind;
            boolean valid;
            if (StringsKt.isBlank(rule.value) || StringsKt.isBlank(rule.ruleId)
                    || !Intrinsics.areEqual(outbound, "direct") && !Intrinsics.areEqual(outbound, "proxy")) {
                valid = false;
            } else if (Intrinsics.areEqual(kind, "ip_cidr") || Intrinsics.areEqual(kind, "domain_suffix")) {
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
