/*
 * Turns fetched subscription responses into ParseResult values, keeps a learned-routes SQLite
 * database in step with its policy, and gathers device diagnostics. evaluateFetch checks the
 * status code, a scheme change on redirect, the content encoding and an optional MD5 checksum, and
 * only then hands the body to parseNodeList. parseNodeList recognises Clash-style YAML, a JSON
 * object or a list of vless links. It returns either the normalised text with an optional warning,
 * or a fixed user message built through msg and subscriptionErrorMessage. getRouteDatabase opens
 * the database once per process, adds missing columns and runs applyLearnedPolicy before caching
 * the DAO. collectDiagnostics turns each failing probe into false.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.StatFs;
import android.os.UserManager;
import android.provider.Settings;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

/**
 * Holds only static helpers and no fields, so callers never need an instance; the abstract
 * modifier only prevents one from being made.
 */
public abstract class ProxyHelper {
    /**
     * Builds a result that carries only a message in the error slot, with no content, no warning
     * and the last flag false. That flag is set true only for the unconfirmed scheme-change
     * redirect in evaluateFetch.
     */
    public static ParseResult msg(String s) {
        return new ParseResult(null, s, null, false);
    }

    /** Cheap check on the first 80 chars: vless links, a JSON object or a Clash proxy list. */
    public static boolean looksLikeNodeConfig(String s) {
        // Only the first 80 chars are inspected, so a short body is checked whole and a marker
        // that first appears later is missed. All tests are case-sensitive. The brace test ignores
        // leading whitespace, so a JSON object indented by spaces still counts.
        String head = StringsKt.take(s, 80);
        return StringsKt.contains(head, "vless://", false) || StringsKt.startsWith(StringsKt.trimStart(head).toString(), "{", false)
                || StringsKt.contains(head, "proxies:", false);
    }

    /**
     * Maps raw parser error text to one of six fixed messages by testing substrings in a fixed
     * order, so the first matching test wins. Example: an error containing both "type=" and "JSON"
     * yields the transport message, because the "type=" test runs first. Several results reuse
     * texts that parseNodeList also returns directly; the no-nodes text here equals its noNodes
     * constant.
     */
    public static String subscriptionErrorMessage(String error, String sourceUrl) {
        // Null becomes the empty string so every contains test below can run; empty text falls
        // through to the last two tests.
        if (error == null) {
            error = "";
        }
        if (StringsKt.contains(error, "type=", false)) {
            return "\u5f53\u524d\u4f20\u8f93\u4e0d\u53ef\u7528\uff0c\u8bf7\u6362\u8282\u70b9\u91cd\u8bd5";
        }
        if (!StringsKt.contains(error, "\u7f3a\u5c11", false) && !StringsKt.contains(error, "\u7aef\u53e3\u65e0\u6548", false)) {
            if (!StringsKt.contains(error, "JSON", false) && !StringsKt.contains(error, "\u65e0\u6cd5\u89e3\u6790", false)) {
                // The "empty" substring only matters when a source URL is present. For a blank
                // URL, the next test returns the no-nodes message for every remaining error.
                if (!StringsKt.isBlank(sourceUrl) && StringsKt.contains(error, "\u4e3a\u7a7a", false)) {
                    return "\u8ba2\u9605\u6570\u636e\u4e0d\u5b8c\u6574\uff0c\u672a\u5e94\u7528\u65b0\u5217\u8868";
                }
                if (StringsKt.contains(error, "\u6ca1\u6709", false) || StringsKt.isBlank(sourceUrl)) {
                    return "\u672a\u627e\u5230\u53ef\u7528\u8282\u70b9\uff0c\u8bf7\u68c0\u67e5\u6587\u4ef6";
                }
                // Reached only with a non-blank source URL and an error that matched none of the
                // earlier substrings.
                return "\u8ba2\u9605\u683c\u5f0f\u4e0d\u7b26\uff0c\u672a\u5e94\u7528\u65b0\u5217\u8868";
            }
            return "\u8ba2\u9605\u683c\u5f0f\u635f\u574f\uff0c\u672a\u5e94\u7528\u65b0\u5217\u8868";
        }
        return "\u914d\u7f6e\u4e0d\u5b8c\u6574\uff0c\u8bf7\u68c0\u67e5\u94fe\u63a5\u540e\u91cd\u8bd5";
    }

    public static ParseResult evaluateFetch(ProfileRequest response) throws NoSuchAlgorithmException {
        try {
            String url = response.url;
            String body = response.body;
            int index = 0;
            if (!StringsKt.contains("", "hostname", false) && !StringsKt.contains("", "subject alternative", false)) {
                if (!StringsKt.contains("", "timeout", false) && !StringsKt.contains("", "timed out", false)) {
                    int code = response.code;
                    if (code == 401) {
                        return msg("\u767b\u5f55\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                    }
                    if (code == 403) {
                        return msg("\u8ba2\u9605\u9274\u6743\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u94fe\u63a5\u6216\u4ee4\u724c\u540e\u91cd\u8bd5");
                    }
                    if (code == 429) {
                        return msg("\u8bf7\u6c42\u8fc7\u4e8e\u9891\u7e41\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                    }
                    // 3xx codes are accepted like 2xx, so a redirect response whose body arrived
                    // is still evaluated.
                    if (200 <= code && code < 300 || 300 <= code && code < 400) {
                        boolean redirected = response.redirected;
                        String checksum = null;
                        if (redirected) {
                            String requestUrl = response.requestUrl;
                            String finalUrl = response.finalUrl;
                            if (!StringsKt.substringBefore(requestUrl, ':', requestUrl).equalsIgnoreCase(StringsKt.substringBefore(finalUrl, ':', finalUrl))
                                    && !response.redirectAccepted) {
                                return new ParseResult(null,
                                        "\u8ba2\u9605\u5730\u5740\u5df2\u8df3\u8f6c\uff0c\u8bf7\u786e\u8ba4\u540e\u518d\u66f4\u65b0",
                                        null, true);
                            }
                        }
                        String encodingHeader = response.contentEncoding;
                        String encoding;
                        if (encodingHeader != null) {
                            // Lowercased with Locale.ROOT so the substring tests below do not
                            // depend on the device locale; a missing header ends up as the empty
                            // string.
                            encoding = encodingHeader.toLowerCase(Locale.ROOT);
                        } else {
                            encoding = null;
                        }
                        if (encoding == null) {
                            encoding = "";
                        }
                        // A body labelled with Brotli is rejected unless its text already looks
                        // like a node config, since nothing here decodes it. The test is a
                        // substring match on the lowercased header.
                        if (StringsKt.contains(encoding, "br", false) && !looksLikeNodeConfig(body)) {
                            return msg("\u8ba2\u9605\u538b\u7f29\u683c\u5f0f\u4e0d\u7b26\uff0c\u672a\u5e94\u7528\u65b0\u5217\u8868");
                        }
                        // The body is parsed when the response neither declares gzip nor starts
                        // with the two-char prefix tested here, or when it already looks like a
                        // node config. Any other body gets the decompression-failure message and
                        // is not parsed.
                        if (!StringsKt.contains(encoding, "gzip", false) && !StringsKt.startsWith(body, "\u001f\u008b", false)
                                || looksLikeNodeConfig(body)) {
                            String expected = response.checksum;
                            if (expected != null) {
                                // The expected checksum is trimmed; a missing or empty value skips
                                // verification entirely.
                                checksum = StringsKt.trim(expected).toString();
                            }
                            if (checksum == null) {
                                checksum = "";
                            }
                            // The checksum may be given as Base64 or as hex MD5.
                            if (checksum.length() > 0) {
                                // The digest covers the UTF-8 bytes of the body string as
                                // received, so any change in how the text was decoded changes the
                                // result.
                                MessageDigest instance = MessageDigest.getInstance("MD5");
                                byte[] bytes = body.getBytes(Charsets.UTF_8);
                                byte[] digest = instance.digest(bytes);
                                String base64 = Base64.getEncoder().encodeToString(digest);
                                StringBuilder builder = new StringBuilder();
                                builder.append((CharSequence) "");
                                int length = digest.length;
                                int count = 0;
                                // Builds a 32-char lowercase hex string. "%02x" on a Byte prints
                                // its unsigned value, so byte -1 becomes "ff". The empty appends
                                // add nothing.
                                for (; index < length; index++) {
                                    byte value = digest[index];
                                    if (++count > 1) {
                                        builder.append((CharSequence) "");
                                    }
                                    builder.append((CharSequence) String.format("%02x",
                                            Arrays.copyOf(new Object[]{Byte.valueOf(value)}, 1)));
                                }
                                builder.append((CharSequence) "");
                                String hex = builder.toString();
                                // Both forms are compared ignoring case, so an uppercase hex
                                // digest also matches. A mismatch stops before the body is parsed.
                                if (!checksum.equalsIgnoreCase(base64) && !checksum.equalsIgnoreCase(hex)) {
                                    return msg("\u8ba2\u9605\u6821\u9a8c\u5931\u8d25\uff0c\u672a\u5e94\u7528\u65b0\u5217\u8868");
                                }
                            }
                            // The request URL is passed as the source, so parse errors are worded
                            // for a remote subscription rather than a local file.
                            return parseNodeList(body, url);
                        }
                        return msg("\u8ba2\u9605\u89e3\u538b\u5931\u8d25\uff0c\u672a\u5e94\u7528\u65b0\u5217\u8868");
                    }
                    return msg(!StringsKt.isBlank(url)
                            ? "\u8ba2\u9605\u66f4\u65b0\u5931\u8d25\uff0c\u672a\u5e94\u7528\u65b0\u5217\u8868"
                            : "\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                }
                return msg("\u52a0\u8f7d\u8d85\u65f6");
            }
            return msg("\u8ba2\u9605\u5730\u5740\u4e0e\u4e3b\u673a\u4e0d\u7b26\uff0c\u672a\u66f4\u65b0\u5217\u8868");
        } catch (Throwable undeclared) {
            throw undeclared;
        }
    }

    /** Parses a subscription body given as Clash YAML, sing-box JSON or a list of vless links. */
    public static ParseResult parseNodeList(String raw, String sourceUrl) {
        // Surrounding whitespace is trimmed first, so a body of only blank lines counts as empty
        // and gets the no-nodes message.
        String text = StringsKt.trim(raw).toString();
        int length = text.length();
        String noNodes = "\u672a\u627e\u5230\u53ef\u7528\u8282\u70b9\uff0c\u8bf7\u68c0\u67e5\u6587\u4ef6";
        if (length == 0) {
            return msg("\u672a\u627e\u5230\u53ef\u7528\u8282\u70b9\uff0c\u8bf7\u68c0\u67e5\u6587\u4ef6");
        }
        int index = 0;
        // A body takes the Clash path when it has no vless link or when it mentions "proxies:" at
        // all. A vless list that also contains "proxies:" therefore goes through the YAML checks.
        boolean hasVless = StringsKt.contains(text, "vless://", false);
        String errorText = null;
        if (!hasVless || StringsKt.contains(text, "proxies:", false)) {
            // Only the first 40 lines are joined for the format markers; the limit -1 means the
            // joined head is not cut any further.
            String head = SequencesKt.joinToString(SequencesKt.take(StringsKt.lineSequence(text), 40), "\n", "", "", -1, "...", null);
            if (StringsKt.contains(head, "proxies:", false) || StringsKt.startsWith(head, "proxies:", false)
                    || StringsKt.contains(head, "\nproxy-groups:", false) || StringsKt.startsWith(head, "mixed-port:", false)) {
                // YAML that declares proxies but contains no "server:" key is treated as truncated
                // and rejected before any block is read.
                if (!StringsKt.endsWith(StringsKt.trimEnd(text).toString(), "}", false)
                        && !StringsKt.contains(StringsKt.trimEnd(text).toString(), "server:", false)
                        && StringsKt.contains(text, "proxies:", false) && !StringsKt.contains(text, "server:", false)) {
                    return new ParseResult(null,
                            "\u8ba2\u9605\u683c\u5f0f\u635f\u574f\uff0c\u672a\u5e94\u7528\u65b0\u5217\u8868", null,
                            false);
                }
                Sequence<MatchResult> matches = new Regex("vless://\\S+").findAll(text, 0);
                Function1<MatchResult, String> mapper = MatchResult::getValue;
                Collection links = SequencesKt.toList(SequencesKt.map(matches, mapper));
                if (!links.isEmpty()) {
                    return new ParseResult(CollectionsKt.joinToString(links, "\n", "", "", -1, "...", null), null,
                            "\u652f\u6301\u90e8\u5206 Clash \u914d\u7f6e\uff0c\u4e0d\u652f\u6301\u7684\u9879\u5c06\u8df3\u8fc7",
                            false);
                }
                // Split the YAML into one block per list item.
                Pattern pattern = Pattern.compile("(?m)^\\s*-\\s+");
                StringsKt.requireNonNegativeLimit(0);
                Matcher matcher = pattern.matcher(text);
                List pieces;
                // Splits by hand at each line that starts with optional whitespace, a dash and
                // more whitespace, keeping the piece after the last match. With no match the whole
                // text is one piece, which the drop below discards, so the result is no nodes.
                if (!matcher.find()) {
                    pieces = CollectionsKt.listOf(text.toString());
                } else {
                    ArrayList parts = new ArrayList<>(10);
                    int start = 0;
                    do {
                        parts.add(text.subSequence(start, matcher.start()).toString());
                        start = matcher.end();
                    } while (matcher.find());
                    parts.add(text.subSequence(start, text.length()).toString());
                    pieces = parts;
                }
                // The first piece is whatever comes before the first list item, such as the
                // "proxies:" header, and is dropped. Example: "proxies:\n  - name: a\n    type:
                // vless\n  - name: b" splits into three pieces and leaves two blocks. Nested list
                // items such as group members also become blocks; without a type they are skipped.
                List blocks = CollectionsKt.drop(pieces, 1);
                ArrayList nodeLinks = new ArrayList<>();
                int unsupported = 0;
                for (String block : (List<String>) blocks) {
                    String typeValue = TextSupport.fieldValue(block, "type");
                    String type;
                    if (typeValue != null) {
                        type = typeValue.toLowerCase(Locale.ROOT);
                    } else {
                        type = null;
                    }
                    // Blocks with no type value are ignored and are not counted as unsupported.
                    if (type != null) {
                        if (type.equals("vless")) {
                            String networkValue = TextSupport.fieldValue(block, "network");
                            String network;
                            if (networkValue != null) {
                                network = networkValue.toLowerCase(Locale.ROOT);
                            } else {
                                // A vless block without a network key is treated as tcp. Any other
                                // network, like any non-vless type, falls through to the
                                // unsupported count.
                                network = "tcp";
                            }
                            if (network.equals("tcp")) {
                                String server = TextSupport.fieldValue(block, "server");
                                String portValue = TextSupport.fieldValue(block, "port");
                                Integer port;
                                if (portValue != null) {
                                    port = StringsKt.toIntOrNull(portValue);
                                } else {
                                    port = null;
                                }
                                String uuid = TextSupport.fieldValue(block, "uuid");
                                String name = TextSupport.fieldValue(block, "name");
                                if (name == null) {
                                    name = "node";
                                }
                                // A tcp vless block that lacks a server, a uuid or a numeric port,
                                // or has a port outside 1 to 65535, aborts the whole parse with
                                // the incomplete-data message, even when other blocks were valid.
                                if (server != null && !StringsKt.isBlank(server) && uuid != null && !StringsKt.isBlank(uuid) && port != null) {
                                    IntRange portRange = new IntRange(1, 65535);
                                    int portNumber = port;
                                    if (1 <= portNumber && portNumber <= portRange.getLast()) {
                                        // servername is preferred over sni, and client-fingerprint
                                        // over fingerprint, when both keys are present.
                                        String sni = TextSupport.fieldValue(block, "servername");
                                        if (sni == null) {
                                            sni = TextSupport.fieldValue(block, "sni");
                                        }
                                        String flow = TextSupport.fieldValue(block, "flow");
                                        String fingerprint = TextSupport.fieldValue(block, "client-fingerprint");
                                        if (fingerprint == null) {
                                            fingerprint = TextSupport.fieldValue(block, "fingerprint");
                                        }
                                        String publicKey = TextSupport.fieldValue(block, "public-key");
                                        String shortId = TextSupport.fieldValue(block, "short-id");
                                        // The query always starts with encryption=none and
                                        // type=tcp. A non-blank public key selects reality, adding
                                        // sid only when a short id is present. Otherwise
                                        // security=tls is added only when the tls value is exactly
                                        // "true".
                                        StringBuilder builder = new StringBuilder("encryption=none&type=tcp");
                                        if (publicKey != null && !StringsKt.isBlank(publicKey)) {
                                            builder.append("&security=reality&pbk=");
                                            builder.append(URLEncoder.encode(publicKey, Charsets.UTF_8));
                                            if (shortId != null && !StringsKt.isBlank(shortId)) {
                                                builder.append("&sid=");
                                                builder.append(URLEncoder.encode(shortId, Charsets.UTF_8));
                                            }
                                        } else if (Intrinsics.areEqual(TextSupport.fieldValue(block, "tls"), "true")) {
                                            builder.append("&security=tls");
                                        }
                                        if (sni != null && !StringsKt.isBlank(sni)) {
                                            builder.append("&sni=");
                                            builder.append(URLEncoder.encode(sni, Charsets.UTF_8));
                                        }
                                        if (fingerprint != null && !StringsKt.isBlank(fingerprint)) {
                                            builder.append("&fp=");
                                            builder.append(URLEncoder.encode(fingerprint, Charsets.UTF_8));
                                        }
                                        if (flow != null && !StringsKt.isBlank(flow)) {
                                            builder.append("&flow=");
                                            builder.append(URLEncoder.encode(flow, Charsets.UTF_8));
                                        }
                                        String query = builder.toString();
                                        String encodedUuid = URLEncoder.encode(uuid, Charsets.UTF_8);
                                        String encodedName = URLEncoder.encode(name, Charsets.UTF_8);
                                        nodeLinks.add(new StringBuilder("vless://").append(encodedUuid).append("@").append(server).append(":").append(port).append("?")
                                                .append(query).append("#").append(encodedName).toString());
                                        // Skips the unsupported increment below, which only
                                        // non-vless or non-tcp blocks reach.
                                        continue;
                                    }
                                }
                                return new ParseResult(null,
                                        "\u8ba2\u9605\u6570\u636e\u4e0d\u5b8c\u6574\uff0c\u672a\u5e94\u7528\u65b0\u5217\u8868",
                                        null, false);
                            }
                        }
                        unsupported++;
                    }
                }
                // With no converted nodes, the transport message is returned if at least one block
                // was unsupported, else the no-nodes message. A list made only of non-vless
                // entries yields the transport message.
                if (nodeLinks.isEmpty()) {
                    String error = unsupported > 0
                            ? "\u5f53\u524d\u4f20\u8f93\u4e0d\u53ef\u7528\uff0c\u8bf7\u6362\u8282\u70b9\u91cd\u8bd5"
                            : noNodes;
                    return new ParseResult(null, error, null, false);
                }
                // A partial conversion still succeeds; the warning is set only when some blocks
                // were skipped.
                String warning = unsupported > 0
                        ? "\u652f\u6301\u90e8\u5206 Clash \u914d\u7f6e\uff0c\u4e0d\u652f\u6301\u7684\u9879\u5c06\u8df3\u8fc7"
                        : null;
                return new ParseResult(CollectionsKt.joinToString(nodeLinks, "\n", "", "", -1, "...", null), null, warning, false);
            }
        }
        // Text that opens with '{' but does not end with '}' is rejected as truncated JSON before
        // the parser is tried.
        if (StringsKt.startsWith(text, "{", false) && !text.endsWith("}")) {
            return msg("\u8ba2\u9605\u683c\u5f0f\u635f\u574f\uff0c\u672a\u5e94\u7528\u65b0\u5217\u8868");
        }
        boolean isJson = StringsKt.startsWith(text, "{", false);
        String warning = "\u652f\u6301\u90e8\u5206 sing-box \u51fa\u7ad9\uff0c\u672a\u77e5\u7c7b\u578b\u5c06\u8df3\u8fc7";
        if (isJson) {
            Object parsed;
            try {
                // Any throwable from the parser, checked or not, becomes a Result.Failure, so
                // parse errors never leave this method as exceptions.
                parsed = VlessSubscriptionParser.parse(text);
            } catch (Throwable e) {
                parsed = new Result.Failure(e);
            }
            if (parsed instanceof Result.Failure) {
                Throwable e = ((Result.Failure) parsed).exception;
                // errorText is still null here, so a failure without a message falls back to the
                // empty-string handling in subscriptionErrorMessage.
                return msg(subscriptionErrorMessage(e != null ? e.getMessage() : errorText, sourceUrl));
            }
            // The sing-box warning is dropped when every outbound type is a known one.
            hasUnknown: {
                allKnown: {
                    // The warning survives only when the text has "outbounds", at least one "type"
                    // value, and some value outside the known set; every other case reaches the
                    // null assignment. The regex matches every "type" key in the document, not
                    // only those of outbounds. Example: types vless and direct clear the warning,
                    // while vless and trojan keep it.
                    if (StringsKt.contains(text, "\"outbounds\"", false)) {
                        Sequence<MatchResult> typeMatches = new Regex("\"type\"\\s*:\\s*\"([^\"]+)\"").findAll(text, 0);
                        Function1<MatchResult, String> groupMapper = match -> match.getGroupValues().get(1);
                        List types = SequencesKt.toList(SequencesKt.map(typeMatches, groupMapper));
                        Set known = SetsKt.setOf(new String[]{"vless", "direct", "block", "dns", "selector", "urltest"});
                        if (!types.isEmpty()) {
                            Iterator iterator = types.iterator();
                            do {
                                if (!iterator.hasNext()) {
                                    break allKnown;
                                }
                            } while (known.contains((String) iterator.next()));
                            break hasUnknown;
                        }
                    }
                }
                warning = null;
            }
            // A JSON body is returned as the trimmed original text, not as a re-serialised form of
            // the parse result.
            return new ParseResult(text, null, warning, false);
        }
        // Finds the last non-blank line, trimmed, to detect a list cut off in the middle of its
        // final link.
        Iterator iterator = StringsKt.lineSequence(text).iterator();
        String lastLine = null;
        while (iterator.hasNext()) {
            String line = (String) iterator.next();
            String trimmed = StringsKt.trim(line).toString();
            if (trimmed.length() > 0) {
                lastLine = trimmed;
            }
        }
        if (lastLine == null || !StringsKt.startsWith(lastLine, "vless://", false) ? false : !StringsKt.contains(lastLine, '@', false)) {
            return msg("\u8ba2\u9605\u6570\u636e\u4e0d\u5b8c\u6574\uff0c\u672a\u5e94\u7528\u65b0\u5217\u8868");
        }
        Object parsed;
        try {
            parsed = VlessSubscriptionParser.parse(text);
        } catch (Throwable e) {
            parsed = new Result.Failure(e);
        }
        if (parsed instanceof Result.Failure) {
            Throwable e = ((Result.Failure) parsed).exception;
            if (e != null) {
                errorText = e.getMessage();
            }
            if (errorText == null) {
                errorText = "";
            }
            // A long Base64-looking body that cannot be read is reported as a decryption failure.
            if (StringsKt.contains(errorText, "\u65e0\u6cd5\u8bc6\u522b", false)) {
                Pattern pattern = Pattern.compile("\\s");
                String compact = pattern.matcher(text).replaceAll("");
                if (compact.length() >= 16 && !StringsKt.contains(compact, "vless://", false)) {
                    while (true) {
                        if (index >= compact.length()) {
                            return msg("\u8ba2\u9605\u89e3\u5bc6\u5931\u8d25\uff0c\u672a\u5e94\u7528\u65b0\u5217\u8868");
                        }
                        char charAt = compact.charAt(index);
                        if (!Character.isLetterOrDigit(charAt) && charAt != '+' && charAt != '/' && charAt != '=') {
                            break;
                        }
                        index++;
                    }
                }
            }
            return msg(subscriptionErrorMessage(errorText, sourceUrl));
        }
        // A no-op at this point, because the failure case has already returned; the cast below
        // only ever sees a success value.
        ResultKt.throwOnFailure(parsed);
        lol.siag.link.core.model.ParseResult result = (lol.siag.link.core.model.ParseResult) parsed;
        // A parse that succeeds with zero nodes still gets the no-nodes message.
        if (result.getNodes().isEmpty()) {
            return msg("\u672a\u627e\u5230\u53ef\u7528\u8282\u70b9\uff0c\u8bf7\u68c0\u67e5\u6587\u4ef6");
        }
        // Only the last parser warning is considered. One that mentions "type=" or "TCP" is
        // replaced by a fixed transport-mismatch warning, one containing the other tested marker
        // is dropped, and any other is passed through unchanged.
        String lastWarning = CollectionsKt.lastOrNull(result.getWarnings());
        if (lastWarning != null) {
            if (!StringsKt.contains(lastWarning, "type=", false) && !StringsKt.contains(lastWarning, "TCP", false)) {
                warning = StringsKt.contains(lastWarning, "\u975e vless", false) ? null : lastWarning;
            } else {
                warning = "\u4f20\u8f93\u53c2\u6570\u4e0d\u5339\u914d\uff0c\u8bf7\u6362\u8282\u70b9";
            }
        } else {
            warning = null;
        }
        // The trimmed input text is returned, so callers keep what was received rather than the
        // parsed nodes.
        return new ParseResult(text, null, warning, false);
    }

    /** Re-evaluates every learned route and marks proxy winners as suppressed (policy revision 2). */
    public static void applyLearnedPolicy(SQLiteDatabase database) throws IOException {
        // Reads every learned row into memory and closes the cursor before any UPDATE is issued,
        // so no row is changed while the cursor is still reading. Each row becomes an Object[] of
        // domain, winner, rtt_direct, rtt_proxy, suppressed, prior_winner, policy_rev and net, in
        // that order.
        ArrayList list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT domain, winner, rtt_direct, rtt_proxy, suppressed, prior_winner, policy_rev, net FROM learned",
                new String[0]);
        try {
            while (true) {
                boolean moveToNext = cursor.moveToNext();
                Integer rttProxy = null;
                if (!moveToNext) {
                    break;
                }
                String domain = cursor.getString(0);
                String winner = cursor.getString(1);
                // RTT columns may be NULL and are kept as null rather than zero, so a missing
                // measurement stays distinct from a measured one.
                Integer rttDirect = cursor.isNull(2) ? null : Integer.valueOf(cursor.getInt(2));
                if (!cursor.isNull(3)) {
                    rttProxy = cursor.getInt(3);
                }
                Integer suppressed = cursor.getInt(4);
                String priorWinner = cursor.getString(5);
                // A NULL prior_winner is treated as the empty string, matching the column default.
                if (priorWinner == null) {
                    priorWinner = "";
                }
                list.add(new Object[]{domain, winner, rttDirect, rttProxy, suppressed, priorWinner,
                        Integer.valueOf(cursor.getInt(6)), cursor.getString(7)});
            }
        } catch (Throwable e) {
            // On an exception the cursor is closed with that exception attached and the exception
            // is rethrown; on normal exit the cursor is closed after the loop.
            try {
                throw e;
            } finally {
                CloseableKt.closeFinally(cursor, e);
            }
        }
        cursor.close();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            Object[] row = (Object[]) iterator.next();
            String domain = (String) row[0];
            String winnerName = (String) row[1];
            // Rows whose winner text EnumParsers cannot parse are skipped and left unchanged.
            RouteChoice choice = EnumParsers.parseChoice(winnerName);
            if (choice == null) {
                continue;
            }
            String choiceName = choice.name();
            Locale locale = Locale.ROOT;
            // The winner that is compared and kept is the lowercased enum name, not the raw column
            // text.
            String winner = choiceName.toLowerCase(locale);
            boolean suppressed;
            if (((Integer) row[4]).intValue() != 0) {
                suppressed = true;
            } else {
                suppressed = false;
            }
            String priorWinner = (String) row[5];
            int policyRev = (Integer) row[6];
            LearnedPolicy current = new LearnedPolicy(winner, suppressed, priorWinner, policyRev);
            Integer rttDirect = (Integer) row[2];
            Integer rttProxy = (Integer) row[3];
            LearnedPolicy updated;
            // Rows are left alone in two cases: revision 2 or later and already suppressed, or
            // revision 1, not suppressed, with a non-blank prior winner. Every other row is
            // re-evaluated, for example revision 0 unsuppressed or revision 2 unsuppressed.
            if ((policyRev < 2 || !suppressed) && (policyRev != 1 || suppressed || StringsKt.isBlank(priorWinner))) {
                boolean preferProxy;
                // Only domains that DomainValidator.isExcludedDomain accepts can be switched; for
                // all others preferProxy stays false and the row keeps its state.
                if (!DomainValidator.isExcludedDomain(domain)) {
                    preferProxy = false;
                } else {
                    // Decides by enum ordinal: 0 gives direct, 1 gives proxy, 3 gives no decision,
                    // and 2 compares RTTs. For ordinal 2, proxy 80 against direct 120 gives proxy,
                    // equal values give direct, a proxy RTT alone gives proxy, and no RTT at all
                    // gives no decision.
                    int ordinal = choice.ordinal();
                    String decided;
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal != 3) {
                                    // An ordinal above 3 reports through ErrorReporter and
                                    // returns, which leaves the remaining rows unprocessed.
                                    ErrorReporter.noWhenBranch();
                                    return;
                                }
                                decided = null;
                            } else if (rttProxy != null && rttDirect != null && rttProxy.intValue() < rttDirect.intValue()) {
                                decided = "proxy";
                            } else if (rttDirect != null) {
                                decided = "direct";
                            } else if (rttProxy != null) {
                                decided = "proxy";
                            } else {
                                decided = null;
                            }
                        } else {
                            decided = "proxy";
                        }
                    } else {
                        decided = "direct";
                    }
                    preferProxy = Intrinsics.areEqual(decided, "proxy");
                }
                if (preferProxy) {
                    // prior_winner is filled only when it is blank, so an earlier recorded value
                    // is kept; the fallback is the same lowercased enum name.
                    if (StringsKt.isBlank(priorWinner)) {
                        if (StringsKt.isBlank(winner)) {
                            priorWinner = choice.name().toLowerCase(locale);
                        } else {
                            priorWinner = winner;
                        }
                    }
                    // The new state keeps the winner, sets suppressed and stamps revision 2, so
                    // the first skip case above leaves this row alone on later runs.
                    updated = new LearnedPolicy(winner, true, priorWinner, 2);
                } else {
                    updated = current;
                }
            } else {
                updated = current;
            }
            // Only changed rows are written. The UPDATE matches on domain and net, the table's
            // primary key, and never touches the winner column.
            if (!updated.equals(current)) {
                Object[] args = new Object[5];
                args[0] = updated.suppressed ? 1 : 0;
                Integer rev = updated.policyRev;
                Object net = row[7];
                args[1] = updated.priorWinner;
                args[2] = rev;
                args[3] = domain;
                args[4] = net;
                database.execSQL("UPDATE learned SET suppressed=?, prior_winner=?, policy_rev=? WHERE domain=? AND net=?",
                        args);
            }
        }
    }

    /**
     * This is a process-wide singleton guarded by LearnedRouteDao.lock. Only the first call
     * creates the directory, opens the database, creates or migrates the table and applies the
     * learned policy. If any of these steps throws, instance stays null and the next call repeats
     * the setup.
     */
    public static LearnedRouteDao getRouteDatabase(Context context) throws IOException {
        // LearnedRouteDao.instance is read and, on first use, set inside the lock, so concurrent
        // first calls do not open the database twice.
        LearnedRouteDao cache;
        synchronized (LearnedRouteDao.lock) {
            cache = LearnedRouteDao.instance;
            if (cache == null) {
                // The file lives under the application context's files directory, so the path is
                // the same whichever Context is passed in; its parent directory is created first.
                File file = new File(context.getApplicationContext().getFilesDir(), "siaglink/learned_routes.db");
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
                database.execSQL("CREATE TABLE IF NOT EXISTS learned (\n    domain TEXT NOT NULL,\n    net TEXT NOT NULL,\n    winner TEXT NOT NULL,\n    rtt_direct INTEGER,\n    rtt_proxy INTEGER,\n    learned_at INTEGER NOT NULL,\n    ttl_ms INTEGER NOT NULL,\n    synced INTEGER NOT NULL DEFAULT 0,\n    probe_kind TEXT NOT NULL DEFAULT 'tcp',\n    via TEXT NOT NULL DEFAULT '',\n    decision TEXT NOT NULL DEFAULT '',\n    pkg TEXT NOT NULL DEFAULT '',\n    err TEXT NOT NULL DEFAULT '',\n    direct_stage TEXT NOT NULL DEFAULT '',\n    proxy_stage TEXT NOT NULL DEFAULT '',\n    direct_err TEXT NOT NULL DEFAULT '',\n    proxy_err TEXT NOT NULL DEFAULT '',\n    suppressed INTEGER NOT NULL DEFAULT 0,\n    prior_winner TEXT NOT NULL DEFAULT '',\n    policy_rev INTEGER NOT NULL DEFAULT 0,\n    sync_gen INTEGER NOT NULL DEFAULT 0,\n    origin_ver TEXT NOT NULL DEFAULT '',\n    origin_rev TEXT NOT NULL DEFAULT '',\n    origin_hash TEXT NOT NULL DEFAULT '',\n    origin_session TEXT NOT NULL DEFAULT '',\n    via_origin TEXT NOT NULL DEFAULT '',\n    PRIMARY KEY (domain, net)\n)");
                // Add columns missing from databases created by older versions.
                ArrayList list = new ArrayList<>();
                Cursor cursor = database.rawQuery("PRAGMA table_info(learned)", new String[0]);
                try {
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(1));
                    }
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseableKt.closeFinally(cursor, e);
                    }
                }
                cursor.close();
                // Each added column uses the same type and default as the CREATE statement, so
                // existing rows receive the default. SQLite requires a non-null default when a NOT
                // NULL column is added.
                if (!list.contains("synced")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN synced INTEGER NOT NULL DEFAULT 0");
                }
                if (!list.contains("probe_kind")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN probe_kind TEXT NOT NULL DEFAULT 'tcp'");
                }
                if (!list.contains("via")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN via TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("decision")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN decision TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("pkg")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN pkg TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("err")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN err TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("direct_stage")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN direct_stage TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("proxy_stage")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN proxy_stage TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("direct_err")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN direct_err TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("proxy_err")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN proxy_err TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("suppressed")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN suppressed INTEGER NOT NULL DEFAULT 0");
                }
                if (!list.contains("prior_winner")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN prior_winner TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("policy_rev")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN policy_rev INTEGER NOT NULL DEFAULT 0");
                }
                if (!list.contains("sync_gen")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN sync_gen INTEGER NOT NULL DEFAULT 0");
                }
                if (!list.contains("origin_ver")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN origin_ver TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("origin_rev")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN origin_rev TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("origin_hash")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN origin_hash TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("origin_session")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN origin_session TEXT NOT NULL DEFAULT ''");
                }
                if (!list.contains("via_origin")) {
                    database.execSQL("ALTER TABLE learned ADD COLUMN via_origin TEXT NOT NULL DEFAULT ''");
                }
                // The policy pass runs after every column it reads exists and before the DAO is
                // published, so no caller sees rows from before the pass.
                applyLearnedPolicy(database);
                return LearnedRouteDao.instance = new LearnedRouteDao(database);
            }
        }
        // Later calls return the cached DAO without touching the database.
        return cache;
    }

    /**
     * Gathers device and network state into a DeviceDiagnostics. Each settings or system-service
     * probe is wrapped so that a throwable yields false instead of aborting the collection;
     * interactive is passed through unchanged.
     */
    public static DeviceDiagnostics collectDiagnostics(Context context, boolean interactive) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities none = null;
        Network activeNetwork;
        if (connectivity != null) {
            activeNetwork = connectivity.getActiveNetwork();
        } else {
            activeNetwork = null;
        }
        // With no ConnectivityManager or no active network, capabilities stay null and every
        // capability and transport flag below is false.
        NetworkCapabilities capabilities = activeNetwork != null ? connectivity.getNetworkCapabilities(activeNetwork)
                : none;
        boolean hasInternet;
        if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            hasInternet = true;
        } else {
            hasInternet = false;
        }
        boolean validated = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        boolean captivePortal = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
        int wifi = capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? 1 : 0;
        // The satellite transport is queried only on API 35 (VANILLA_ICE_CREAM) and later; earlier
        // releases report false.
        boolean satellite = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && capabilities != null ? capabilities.hasTransport(NetworkCapabilities.TRANSPORT_SATELLITE) : false;
        int cellular;
        if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            cellular = 1;
        } else {
            cellular = 0;
        }
        if (!hasInternet) {
            validated = true;
        }
        boolean cellularWithoutInternet;
        // Set only when the active network lacks the internet capability, is not Wi-Fi and is
        // cellular.
        if (!hasInternet && wifi == 0 && cellular != 0) {
            cellularWithoutInternet = true;
        } else {
            cellularWithoutInternet = false;
        }
        Object vpnResult;
        try {
            UserManager userManager = context.getSystemService(UserManager.class);
            // A missing UserManager counts as no restriction. The key is the user restriction that
            // disallows VPN configuration.
            vpnResult = userManager == null ? false : userManager.hasUserRestriction("no_config_vpn");
        } catch (Throwable e) {
            vpnResult = new Result.Failure(e);
        }
        boolean vpnRestricted = (Boolean) (vpnResult instanceof Result.Failure ? Boolean.FALSE : vpnResult);
        boolean dataSaver;
        if (connectivity != null && connectivity.getRestrictBackgroundStatus() == 3) {
            dataSaver = true;
        } else {
            dataSaver = false;
        }
        Object dnsResult;
        try {
            // Private DNS is reported false below API 28. From that level on, strict mode means
            // the global setting equals "hostname".
            dnsResult = Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? false
                    : Intrinsics.areEqual(Settings.Global.getString(context.getContentResolver(), "private_dns_mode"), "hostname");
        } catch (Throwable e) {
            dnsResult = new Result.Failure(e);
        }
        boolean privateDnsStrict = (Boolean) (dnsResult instanceof Result.Failure ? Boolean.FALSE : dnsResult);
        Object lockdownResult;
        try {
            int lockdown = Settings.Secure.getInt(context.getContentResolver(), "always_on_vpn_lockdown", 0) == 1 ? 1 : 0;
            String string = Settings.Secure.getString(context.getContentResolver(), "always_on_vpn_app");
            // True only when lockdown is on and a non-blank always-on VPN package other than this
            // app is configured; this app being the always-on VPN gives false.
            lockdownResult = lockdown != 0 && string != null && !StringsKt.isBlank(string) && !string.equals(context.getPackageName());
        } catch (Throwable e) {
            lockdownResult = new Result.Failure(e);
        }
        boolean otherVpnLockdown = (Boolean) (lockdownResult instanceof Result.Failure ? Boolean.FALSE : lockdownResult);
        Object storageResult;
        try {
            String absolutePath = context.getFilesDir().getAbsolutePath();
            // Low storage means fewer than 524288 bytes (512 KiB) free on the volume that holds
            // the files directory.
            storageResult = new StatFs(absolutePath).getAvailableBytes() < 524288L;
        } catch (Throwable e) {
            storageResult = new Result.Failure(e);
        }
        boolean lowStorage = (Boolean) (storageResult instanceof Result.Failure ? Boolean.FALSE : storageResult);
        // Reports rooted when any of the three fixed su paths exists.
        List suPaths = CollectionsKt.listOf(new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"});
        boolean rooted;
        found: {
            notFound: {
                if (!suPaths.isEmpty()) {
                    Iterator iterator = suPaths.iterator();
                    String path;
                    do {
                        if (!iterator.hasNext()) {
                            break notFound;
                        }
                        path = (String) iterator.next();
                    } while (!new File(path).exists());
                    rooted = true;
                    break found;
                }
            }
            rooted = false;
        }
        Object adbResult;
        try {
            adbResult = Settings.Global.getInt(context.getContentResolver(), "adb_enabled", 0) == 1;
        } catch (Throwable e) {
            adbResult = new Result.Failure(e);
        }
        boolean adbEnabled = (Boolean) (adbResult instanceof Result.Failure ? Boolean.FALSE : adbResult);
        Object notificationResult;
        try {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Notifications count as off only when a NotificationManager exists and reports them
            // disabled.
            notificationResult = notificationManager != null && !notificationManager.areNotificationsEnabled();
        } catch (Throwable e) {
            notificationResult = new Result.Failure(e);
        }
        boolean notificationsOff = (Boolean) (notificationResult instanceof Result.Failure ? Boolean.FALSE : notificationResult);
        boolean weakWifi;
        int signalStrength;
        // Weak Wi-Fi requires Wi-Fi transport, API 29 or later, and a known signal strength
        // strictly between -127 and -80. For example, -85 is weak, -70 is not, and
        // Integer.MIN_VALUE means the strength is unspecified.
        if (wifi != 0 && capabilities != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && (signalStrength = capabilities.getSignalStrength()) != Integer.MIN_VALUE && signalStrength > -127
                && signalStrength < -80) {
            weakWifi = true;
        } else {
            weakWifi = false;
        }
        boolean externalStorage = (context.getApplicationInfo().flags & 0x40000) != 0;
        String manufacturer = Build.MANUFACTURER;
        // A null manufacturer becomes the empty string, so the diagnostics never carry null there.
        String manufacturerName = manufacturer == null ? "" : manufacturer;
        return new DeviceDiagnostics(hasInternet, validated, captivePortal, cellularWithoutInternet, satellite, vpnRestricted,
                dataSaver, privateDnsStrict, otherVpnLockdown, lowStorage, rooted, adbEnabled, notificationsOff, weakWifi,
                externalStorage, manufacturerName, interactive);
    }
}
