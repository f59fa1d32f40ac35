package unnamed;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;

import lol.siag.link.core.model.ParseResult;
import lol.siag.link.core.model.ProxyNode;
import lol.siag.link.core.model.SubscriptionParseException;

public abstract class VlessSubscriptionParser {
    public static final Json DEFAULT_CODEC;

    /**
     * Lowercased query parameter names that parseVlessLink drops before reading a link's options;
     * any name containing fragment is dropped as well.
     */
    public static final Set reservedKeys;

    /**
     * Tags a node may not take; buildSubscription renames a node whose normalized tag lands here,
     * just as it does for a tag already used.
     */
    public static final Set reservedTags;

    static {
        DEFAULT_CODEC = Json.Default;
        reservedKeys = ArraysKt.toSet(new String[]{"fragment", "fragments", "record_fragment", "tls_fragment",
                "fragment_fallback_delay", "extra", "mux", "multiplex"});
        reservedTags = ArraysKt.toSet(new String[]{
                "auto", "manual", "proxy", "direct", "block", "dns-out", "tun-in", "dns-direct", "dns-proxy",
                "ruleset-direct", "geosite-cn", "geoip-cn", "geosite-private", "geosite-geolocation-not-cn",
        });
    }

    /**
     * Rebuilds every node in input order with a unique tag and a location name, keeping all other
     * fields. A blank tag is replaced by node-server-port before normalization, and the location
     * is derived from that same name. The warnings list is passed through unchanged.
     */
    public static ParseResult buildSubscription(ArrayList nodes, List warnings) {
        LinkedHashSet usedTags = new LinkedHashSet();
        ArrayList unique = new ArrayList(CollectionsKt.collectionSizeOrDefault(nodes, 10));
        for (Object item : nodes) {
            ProxyNode node = (ProxyNode) item;
            String name = node.getTag();
            String server = node.getServer();
            if (StringsKt.isBlank(name))
                name = "node-" + server + "-" + node.getServerPort();
            String location = LocationNames.formatLocationName(name);
            String tag = LocationNames.normalizeNodeName(name);
            // Tags must be unique and must not collide with the reserved outbound tags.
            if (reservedTags.contains(tag) || usedTags.contains(tag)) {
                // Suffixes start at -2 and count up until one is free: if hk and hk-2 are both
                // taken, the loop tries hk-3 and uses it. The suffixed tag is not normalized
                // again.
                String candidate = tag + "-2";
                int i = 2;
                while (reservedTags.contains(candidate) || usedTags.contains(candidate)) {
                    i++;
                    candidate = tag + "-" + i;
                }
                tag = candidate;
            }
            // Recording the final tag, suffixed or not, is what lets a later node with the same
            // name see the collision.
            usedTags.add(tag);
            unique.add(new ProxyNode(tag, server, node.getServerPort(), node.getUuid(), node.getFlow(), node.getSni(),
                    node.getFingerprint(), node.getPublicKey(), node.getShortId(), node.getSecurity(), location));
        }
        return new ParseResult(unique, warnings);
    }

    /**
     * Accepts the port as a JSON number or a numeric string, since both have content that
     * toIntOrNull can read, so 443 and "443" both give 443. A missing key, JSON null or
     * non-integer text all end in the same exception.
     */
    public static int getServerPort(JsonObject json) {
        Integer port;
        JsonElement node = json.get("server_port");
        if (node != null) {
            String text = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(node));
            if (text != null && (port = StringsKt.toIntOrNull(text)) != null) {
                return port.intValue();
            }
        }
        throw new SubscriptionParseException("\u8282\u70b9\u7f3a\u5c11 server_port");
    }

    /**
     * Returns null only when the key is absent; a present value that is not an object goes to
     * getJsonObject and is not turned into null.
     */
    public static JsonObject getObject(JsonObject json, String key) {
        JsonElement node = json.get(key);
        if (node != null) {
            return JsonElementKt.getJsonObject(node);
        }
        return null;
    }

    public static ParseResult parse(String body) {
        String text = StringsKt.trim((CharSequence) body).toString();
        if (text.length() == 0)
            throw new SubscriptionParseException("\u8ba2\u9605\u6b63\u6587\u4e3a\u7a7a");
        if (!StringsKt.startsWith(text, "{", false) && !StringsKt.contains(text, "vless://", false)) {
            // Only the first lines are inspected to detect a Clash YAML profile.
            String head = SequencesKt.joinToString(SequencesKt.take(StringsKt.lineSequence(text), 40), "\n", "", "", -1, "...", null);
            // The markers match only at the very start or right after a newline, so an indented
            // proxies: key is not matched.
            if (StringsKt.contains(head, "\nproxies:", false) || StringsKt.startsWith(head, "proxies:", false)
                    || StringsKt.contains(head, "\nproxy-groups:", false)
                    || StringsKt.startsWith(head, "mixed-port:", false))
                throw new SubscriptionParseException("M1 \u4e0d\u5bfc\u5165 Clash YAML\uff0c\u8bf7\u4f7f\u7528 vless:// \u8ba2\u9605");
        }
        if (!StringsKt.startsWith(text, "{", false) && !StringsKt.contains(text, "vless://", false)) {
            // Anything else is expected to be a base64 encoded subscription.
            String compact = Pattern.compile("\\s").matcher(text).replaceAll("");
            String decoded;
            try {
                decoded = new String(Base64.getMimeDecoder().decode(compact), Charsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new SubscriptionParseException("\u65e0\u6cd5\u8bc6\u522b\u8ba2\u9605\u6b63\u6587");
            }
            text = StringsKt.trim((CharSequence) decoded).toString();
            if (!StringsKt.contains(text, "vless://", false) && !StringsKt.startsWith(text, "{", false))
                throw new SubscriptionParseException("\u65e0\u6cd5\u8bc6\u522b\u8ba2\u9605\u6b63\u6587");
        }
        if (StringsKt.startsWith(StringsKt.trimStart((CharSequence) text).toString(), "{", false)) {
            JsonObject root;
            try {
                // Any parse failure, or a root that is not an object, becomes one
                // SubscriptionParseException.
                root = JsonElementKt.getJsonObject(DEFAULT_CODEC.parseToJsonElement(text));
            } catch (Exception e) {
                throw new SubscriptionParseException("\u8ba2\u9605 JSON \u65e0\u6cd5\u89e3\u6790");
            }
            // A nodes array takes precedence; outbounds is read only when nodes is absent.
            JsonElement nodesNode = root.get("nodes");
            JsonArray nodes = nodesNode != null ? JsonElementKt.getJsonArray(nodesNode) : null;
            ArrayList parsed;
            if (nodes != null) {
                parsed = new ArrayList(CollectionsKt.collectionSizeOrDefault(nodes, 10));
                // In the nodes format every entry must carry tag, server, server_port and uuid;
                // one incomplete entry fails the whole parse instead of being skipped.
                for (JsonElement element : nodes) {
                    JsonObject json = JsonElementKt.getJsonObject(element);
                    JsonObject tls = getObject(json, "tls");
                    // reality may sit at the top level of the entry or inside tls; the top-level
                    // block wins when both exist.
                    JsonObject reality = getObject(json, "reality");
                    if (reality == null && tls != null) {
                        reality = getObject(tls, "reality");
                    }
                    JsonObject utls = tls == null ? null : getObject(tls, "utls");
                    String tag = requireString(json, "tag");
                    String server = requireString(json, "server");
                    int port = getServerPort(json);
                    String uuid = requireString(json, "uuid");
                    String flow = optString(json, "flow");
                    String serverName = tls == null ? null : optString(tls, "server_name");
                    String fingerprint = utls == null ? null : optString(utls, "fingerprint");
                    String publicKey = reality == null ? null : optString(reality, "public_key");
                    String shortId = reality == null ? null : optString(reality, "short_id");
                    String enabled;
                    JsonElement enabledNode;
                    // The enabled flag's content is compared as text, so both false and "false"
                    // count as disabled.
                    if (reality != null && (enabledNode = reality.get("enabled")) != null) {
                        enabled = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(enabledNode));
                    } else {
                        enabled = null;
                    }
                    // A disabled reality block falls back to plain TLS.
                    String security;
                    // For example, reality with enabled false and no tls block still yields tls,
                    // while a reality block without an enabled key yields reality.
                    if (!Intrinsics.areEqual(enabled, "false")) {
                        if (reality != null)
                            security = "reality";
                        else if (tls == null)
                            security = null;
                        else
                            security = "tls";
                    } else
                        security = "tls";
                    parsed.add(new ProxyNode(tag, server, port, uuid, flow, serverName, fingerprint, publicKey,
                            shortId, security, ""));
                }
            } else {
                // Without nodes the root must have outbounds, otherwise the body is rejected.
                if (root.get("outbounds") == null) {
                    throw new SubscriptionParseException("\u8ba2\u9605 JSON \u7f3a\u5c11 nodes \u6216 outbounds");
                }
                JsonArray outbounds = JsonElementKt.getJsonArray(root.get("outbounds"));
                parsed = new ArrayList();
                for (JsonElement element : outbounds) {
                    JsonObject outbound = JsonElementKt.getJsonObject(element);
                    ProxyNode nodeEntry;
                    String tag;
                    // Only entries typed vless with a non-blank tag are kept, and all others are
                    // skipped silently; a kept entry still must have server, server_port and uuid.
                    if (Intrinsics.areEqual(optString(outbound, "type"), "vless")
                            && (tag = optString(outbound, "tag")) != null) {
                        JsonObject tls = getObject(outbound, "tls");
                        // Unlike the nodes format, reality is looked up only inside tls and has no
                        // enabled switch.
                        JsonObject reality = tls == null ? null : getObject(tls, "reality");
                        JsonObject utls = tls == null ? null : getObject(tls, "utls");
                        String server = requireString(outbound, "server");
                        int port = getServerPort(outbound);
                        String uuid = requireString(outbound, "uuid");
                        String flow = optString(outbound, "flow");
                        String serverName = tls == null ? null : optString(tls, "server_name");
                        String fingerprint = utls == null ? null : optString(utls, "fingerprint");
                        String publicKey = reality == null ? null : optString(reality, "public_key");
                        String shortId = reality == null ? null : optString(reality, "short_id");
                        String security = reality != null ? "reality" : tls != null ? "tls" : null;
                        nodeEntry = new ProxyNode(tag, server, port, uuid, flow, serverName, fingerprint, publicKey,
                                shortId, security, "");
                    } else {
                        nodeEntry = null;
                    }
                    if (nodeEntry != null) {
                        parsed.add(nodeEntry);
                    }
                }
            }
            // Both JSON formats can end with no nodes, for example an outbounds list that has no
            // vless entries.
            if (parsed.isEmpty()) {
                throw new SubscriptionParseException("\u8ba2\u9605\u91cc\u6ca1\u6709 VLESS \u8282\u70b9");
            }
            // The JSON branches collect no warnings, so an empty list is passed on.
            return buildSubscription(parsed, EmptyList.INSTANCE);
        } else {
            List warnings = new ArrayList();
            ArrayList parsed = new ArrayList();
            // Line format: each line is handled on its own, so one bad link does not sink the
            // others.
            Iterator iterator = StringsKt.lineSequence(text).iterator();
            while (iterator.hasNext()) {
                String trimmed = StringsKt.trim((CharSequence) iterator.next()).toString();
                String line = StringsKt.trimEnd(trimmed, '\r');
                // Blank lines and lines starting with # or // are skipped without a warning.
                if (line.length() == 0 || StringsKt.startsWith(line, "#", false)
                        || StringsKt.startsWith(line, "//", false)) {
                    continue;
                }
                // Any other line that is not a link is skipped, and each one adds the same warning
                // text.
                if (!StringsKt.startsWith(line, "vless://", false)) {
                    warnings.add("\u5df2\u5ffd\u7565\u975e vless \u884c");
                    continue;
                }
                try {
                    parsed.add(parseVlessLink(line));
                } catch (SubscriptionParseException error) {
                    String message = error.getMessage();
                    if (message == null) {
                        message = "\u5df2\u5ffd\u7565\u4e00\u884c vless";
                    }
                    warnings.add(message);
                }
            }
            // If nothing parsed, the first warning becomes the error, so the user sees why the
            // first rejected line failed; with no warnings at all a fixed message is used.
            if (parsed.isEmpty())
                throw new SubscriptionParseException((String) CollectionsKt.firstOrNull(warnings) == null
                        ? "\u8ba2\u9605\u91cc\u6ca1\u6709 VLESS \u8282\u70b9"
                        : (String) CollectionsKt.firstOrNull(warnings));
            return buildSubscription(parsed, warnings);
        }
    }

    public static ProxyNode parseVlessLink(String link) {
        String trimmed = StringsKt.trim((CharSequence) link).toString();
        if (!StringsKt.startsWith(trimmed, "vless://", false)) {
            throw new SubscriptionParseException("不是 vless 链接");
        }
        String rest = StringsKt.removePrefix(trimmed, "vless://");
        // The name is taken after the last #, so a # earlier in the link stays in the part parsed
        // as address and query.
        int hashIndex = StringsKt.lastIndexOf(rest, '#', StringsKt.getLastIndex(rest), false);
        String security = "";
        String name;
        if (hashIndex >= 0) {
            String fragment = rest.substring(hashIndex + 1);
            try {
                // The name is percent-decoded, with + read as a space; malformed escapes leave the
                // raw fragment in place.
                fragment = URLDecoder.decode(fragment, Charsets.UTF_8);
            } catch (IllegalArgumentException e) {
            }
            name = StringsKt.trim((CharSequence) fragment).toString();
        } else {
            name = "";
        }
        if (hashIndex >= 0) {
            rest = rest.substring(0, hashIndex);
        }

        // The query starts at the first ?, found after the name has already been cut off.
        int index = StringsKt.indexOf(rest, '?', 0, false);
        String base;
        if (index >= 0)
            base = rest.substring(0, index);
        else
            base = rest;

        String query;
        if (index >= 0)
            query = rest.substring(index + 1);
        else
            query = "";

        // The last @ separates uuid from host; no @, an @ at position 0 (empty uuid) or an @ at
        // the end (empty host) is rejected.
        int atIndex = StringsKt.lastIndexOf(base, '@', StringsKt.getLastIndex(base), false);
        if (atIndex <= 0 || atIndex == base.length() - 1) {
            throw new SubscriptionParseException("vless \u94fe\u63a5\u7f3a\u5c11 uuid@host");
        }
        String rawUuid = base.substring(0, atIndex);
        String uuid;
        try {
            uuid = URLDecoder.decode(rawUuid, Charsets.UTF_8);
        } catch (IllegalArgumentException e) {
            uuid = rawUuid;
        }

        String hostPort = base.substring(atIndex + 1);
        Pair serverPort;
        if (StringsKt.startsWith(hostPort, "[", false)) {
            // Bracketed IPv6 address: [host]:port
            int closeIndex = StringsKt.indexOf(hostPort, ']', 0, false);
            int portStart;
            // The character right after ] must be : and at least one port character must follow,
            // so [::1]:443 gives host ::1 and port 443, while [::1] or [::1]443 is rejected.
            if (closeIndex < 0 || (portStart = closeIndex + 2) >= hostPort.length()
                    || hostPort.charAt(closeIndex + 1) != ':') {
                throw new SubscriptionParseException("vless \u4e3b\u673a\u65e0\u6548");
            }
            String host = hostPort.substring(1, closeIndex);
            Integer parsedPort = StringsKt.toIntOrNull(hostPort.substring(portStart));
            if (parsedPort == null) {
                throw new SubscriptionParseException("vless \u7aef\u53e3\u65e0\u6548");
            }
            serverPort = new Pair(host, parsedPort);
        } else {
            // Without brackets the last : splits host from port, so a:b:443 gives host a:b; an
            // empty host or an empty port is rejected.
            int colonIndex = StringsKt.lastIndexOf(hostPort, ':', StringsKt.getLastIndex(hostPort), false);
            if (colonIndex <= 0 || colonIndex == hostPort.length() - 1) {
                throw new SubscriptionParseException("vless \u4e3b\u673a\u6216\u7aef\u53e3\u65e0\u6548");
            }
            // toIntOrNull only checks that the port is an integer; the 1 to 65535 range is
            // enforced further down.
            Integer parsedPort = StringsKt.toIntOrNull(hostPort.substring(colonIndex + 1));
            if (parsedPort == null) {
                throw new SubscriptionParseException("vless \u7aef\u53e3\u65e0\u6548");
            }
            serverPort = new Pair(hostPort.substring(0, colonIndex), parsedPort);
        }

        String server = (String) serverPort.getFirst();
        int port = ((Number) serverPort.getSecond()).intValue();
        Map params;
        if (StringsKt.isBlank(query)) {
            params = MapsKt.emptyMap();
        } else {
            params = new LinkedHashMap();
            // Pairs are split on &. Empty pieces such as those from && are skipped, a key without
            // = gets an empty value, and a repeated key keeps its first position but takes the
            // last value.
            for (String pair : StringsKt.split(query, new char[]{'&'}, false, 0)) {
                if (pair.length() == 0) {
                    continue;
                }
                int eqIndex = StringsKt.indexOf(pair, '=', 0, false);
                String key;
                if (eqIndex >= 0) {
                    key = pair.substring(0, eqIndex);
                } else {
                    key = pair;
                }
                // Key and value are percent-decoded separately, and each keeps its raw text when
                // decoding fails.
                try {
                    key = URLDecoder.decode(key, Charsets.UTF_8);
                } catch (IllegalArgumentException e) {
                }

                String value;
                if (eqIndex >= 0) {
                    value = pair.substring(eqIndex + 1);
                } else {
                    value = "";
                }
                try {
                    value = URLDecoder.decode(value, Charsets.UTF_8);
                } catch (IllegalArgumentException e) {
                }

                params.put(key, value);
            }
        }

        // Drop fragment, mux and similar options that are not supported.
        LinkedHashMap filtered = new LinkedHashMap();
        for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
            // Matching is case-insensitive, but kept entries keep their original key, so the
            // lookups below are case-sensitive: Type=ws is not read as the type.
            String lowerKey = ((String) entry.getKey()).toLowerCase(Locale.ROOT);
            if (!reservedKeys.contains(lowerKey) && !StringsKt.contains(lowerKey, "fragment", false)) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }

        String type = (String) filtered.get("type");
        if (type == null) {
            type = "";
        }
        // A missing or blank type means tcp; any other value throws with the type appended, which
        // parse turns into a warning.
        if (StringsKt.isBlank(type)) {
            type = "tcp";
        }
        if (!type.equals("tcp")) {
            throw new SubscriptionParseException("M1 \u4ec5\u652f\u6301 VLESS TCP\uff0c\u5df2\u8df3\u8fc7 type=".concat(type));
        }

        String securityParam = (String) filtered.get("security");
        if (securityParam != null) {
            security = securityParam;
        }
        String publicKey = (String) filtered.get("pbk");
        String shortId = (String) filtered.get("sid");
        String serverName = (String) filtered.get("sni");
        String fingerprint = (String) filtered.get("fp");
        String flow = (String) filtered.get("flow");
        // This check runs before the port range check, so a reality link missing pbk reports that
        // first even when its port is also bad.
        if (security.equals("reality") && (publicKey == null || StringsKt.isBlank(publicKey))) {
            throw new SubscriptionParseException("Reality \u8282\u70b9\u7f3a\u5c11 pbk");
        }
        // Ports 1 through 65535 are accepted; 0 and 65536 fail.
        if (1 > port || port >= 65536) {
            throw new SubscriptionParseException("\u7aef\u53e3\u65e0\u6548");
        }

        // A public key implies reality even when security is not set.
        String resolvedSecurity;
        // security=none with pbk K resolves to reality, and security=tls without pbk resolves to
        // tls; any other case, including an absent value or one in different letter case, resolves
        // to null.
        if (!security.equals("reality") && (publicKey == null || StringsKt.isBlank(publicKey))) {
            resolvedSecurity = "tls";
            if (!security.equals("tls")) {
                resolvedSecurity = null;
            }
        } else {
            resolvedSecurity = "reality";
        }

        if (fingerprint != null && StringsKt.isBlank(fingerprint)) {
            fingerprint = null;
        }
        // A reality node without a usable fp defaults to chrome; other nodes keep no fingerprint.
        if (fingerprint == null) {
            fingerprint = Intrinsics.areEqual(resolvedSecurity, "reality") ? "chrome" : null;
        }

        // Blank optional values are stored as null, so a node never carries an empty flow, sni,
        // pbk or sid.
        String nodeName = StringsKt.isBlank(name) ? "node-" + server + "-" + port : name;
        String flowValue = flow != null && !StringsKt.isBlank(flow) ? flow : null;
        String serverNameValue = serverName != null && !StringsKt.isBlank(serverName) ? serverName : null;
        String publicKeyValue = publicKey != null && !StringsKt.isBlank(publicKey) ? publicKey : null;
        String shortIdValue = shortId != null && !StringsKt.isBlank(shortId) ? shortId : null;
        return new ProxyNode(nodeName, server, port, uuid, flowValue, serverNameValue, fingerprint, publicKeyValue,
                shortIdValue, resolvedSecurity, "");
    }


    /**
     * Requires a primitive with non-null content. A blank string is accepted here, unlike in
     * optString, and a number comes back as its text.
     */
    public static String requireString(JsonObject json, String key) {
        String text;
        JsonElement node = json.get(key);
        if (node == null || (text = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(node))) == null) {
            throw new SubscriptionParseException("\u8282\u70b9\u7f3a\u5c11 " + key);
        }
        return text;
    }

    /**
     * Returns null for a missing key, JSON null or blank text, so callers treat all three alike.
     */
    public static String optString(JsonObject json, String key) {
        String text;
        JsonElement node = json.get(key);
        if (node != null && (text = JsonElementKt.getContentOrNull(JsonElementKt.getJsonPrimitive(node))) != null && !StringsKt.isBlank(text)) {
            return text;
        }
        return null;
    }
}
