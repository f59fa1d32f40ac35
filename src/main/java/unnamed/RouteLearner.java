/*
 * Learns, for each domain, whether tunnel traffic should go by proxy, go direct or be blocked, and
 * reports what it learns and observes upstream. Hosts enter through queueLearnDomain into
 * pendingDomains for a single worker. learnRoute probes a host when needed, saves the row through
 * the route DAO and schedules a RefreshTask when the hint list from buildRouteHints changes.
 * recordConnection watches live tunnel connections, fills the in-memory outbound maps and builds
 * samples, which collectStats folds into a SessionDigest. Uploads requested here go through
 * uploadPendingOrSamples, which claims dedup keys before queueing an UploadTask, and uploadSamples
 * posts the JSON with retries. reset drops all session state and bumps generation, so a learn that
 * is still running discards its result.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;
import kotlinx.serialization.json.JsonPrimitive;
import lol.siag.link.core.model.RouteMode;
import lol.siag.link.vpn.SiagVpnService;

/**
 * Every member is static, so this class acts as one learner for the whole process; its maps,
 * counters and executors outlive any single VPN service instance until reset clears them.
 */
public final class RouteLearner {
    /**
     * The last service passed to learnRoute, recordConnection or queueLearnDomain; reportEvent
     * does nothing while it is null, and reset sets it back to null.
     */
    public static volatile SiagVpnService vpnService;
    /**
     * Normalized hosts waiting for the learn worker. The queue is created without a capacity bound
     * and does no deduplication, so the same host can be queued more than once.
     */
    public static final LinkedBlockingQueue<String> pendingDomains = new LinkedBlockingQueue<>();
    /**
     * learnRoute removes its host from this set at the start; when the removal succeeds, the run
     * counts as a flush hit in its finally block and skips scheduling its own refresh.
     */
    public static final ConcurrentHashMap.KeySetView<String, Boolean> inFlightDomains = ConcurrentHashMap.newKeySet();
    /**
     * queueLearnDomain sets this flag with compareAndSet, so only the call that flips it from
     * false to true submits a LearnWorker; while it stays true, later calls only enqueue.
     */
    public static final AtomicBoolean workerScheduled = new AtomicBoolean(false);
    /**
     * Master switch for learning and reporting. reset turns it off, and learnRoute reads it both
     * before and after the blocking probe.
     */
    public static final AtomicBoolean learnEnabled = new AtomicBoolean(false);
    /**
     * Sequence number given to each new RefreshTask, incremented every time one is created; reset
     * also increments it.
     */
    public static final AtomicInteger flushSeq = new AtomicInteger();
    /**
     * learnRoute snapshots this at entry and abandons its work if the value changes, which is how
     * reset cancels learns that are still running.
     */
    public static final AtomicInteger generation = new AtomicInteger();
    /**
     * Count of flush hits since the last reset; maybeFlush increments it and compares it against
     * flushThreshold.
     */
    public static final AtomicInteger hitCount = new AtomicInteger();
    /**
     * A value of 0, which reset restores, turns flushing off. With a threshold of 3, the third
     * call to maybeFlush and every call after it until the next reset triggers a flush, because
     * hitCount is never lowered in between.
     */
    public static final AtomicInteger flushThreshold = new AtomicInteger();
    /**
     * Host to the latest via recorded by recordConnection; learnRoute reads it as the observed
     * outbound for a host it is about to learn.
     */
    public static final ConcurrentHashMap<String, String> domainOutbound = new ConcurrentHashMap<>();
    /**
     * Via per key "source|via|sessionTag" for connections whose source is vending or gms;
     * collectStats counts its values.
     */
    public static final ConcurrentHashMap<String, String> appOutbound = new ConcurrentHashMap<>();
    /**
     * Winner reason per key, using the same keys as appOutbound; collectStats tallies its strict,
     * closed-empty and none reasons.
     */
    public static final ConcurrentHashMap<String, String> appRules = new ConcurrentHashMap<>();
    /**
     * Via per key for connections whose source classifies as douyin, counted by collectStats.
     */
    public static final ConcurrentHashMap<String, String> douyinOutbound = new ConcurrentHashMap<>();
    /**
     * Keys that recordConnection has already turned into a sample since the last reset; a repeated
     * key updates the status display but sends nothing.
     */
    public static final ConcurrentHashMap.KeySetView<String, Boolean> reportedKeys = ConcurrentHashMap.newKeySet();
    /**
     * Counts learnRoute calls that skipped probing, not probes actually run; collectStats passes
     * the current value into each digest.
     */
    public static final AtomicInteger probedCount = new AtomicInteger();
    /**
     * Lets only the first proxied vending or gms connection after a reset trigger an immediate
     * session upload.
     */
    public static final AtomicBoolean vendingProxyReported = new AtomicBoolean(false);
    /**
     * Each of these three executors has a single thread: learn work, refresh tasks and uploads
     * each run one at a time in submission order, and a slow upload never delays learning.
     */
    public static final ExecutorService worker = Executors.newSingleThreadExecutor(new SiagThreadFactory((byte) 1));
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(new SiagThreadFactory((byte) 2));
    public static final ExecutorService uploader = Executors.newSingleThreadExecutor(new SiagThreadFactory((byte) 3));
    /**
     * Process-wide dedup gate. A key claimed here with tryClaim is not claimed again by a later
     * batch, which keeps rows, samples and session digests from being sent twice.
     */
    public static final DedupGate uploadDedup = new DedupGate((byte) 7);
    /**
     * Monitor used only by runUnlessChanged; no other method here locks it.
     */
    public static final Object lock = new Object();
    /**
     * Profile stamped into live samples and digests; it is not validated or normalized here.
     */
    public static volatile String activeProfile = "";
    /**
     * Wire name of the current route mode, copied into samples and digests. uploadSamples narrows
     * it to smart, global or direct.
     */
    public static volatile String routeMode = RouteMode.SMART.wire();

    /**
     * Ends the current learning session. Queued executor tasks are neither cancelled nor shut
     * down, so work already submitted still runs, but any learnRoute that took its generation
     * snapshot before this call sees the change and drops its result.
     */
    public static void reset() {
        learnEnabled.set(false);
        vpnService = null;
        pendingDomains.clear();
        inFlightDomains.clear();
        generation.incrementAndGet();
        flushSeq.incrementAndGet();
        flushThreshold.set(0);
        hitCount.set(0);
        domainOutbound.clear();
        appOutbound.clear();
        appRules.clear();
        douyinOutbound.clear();
        reportedKeys.clear();
        probedCount.set(0);
        vendingProxyReported.set(false);
    }

    /**
     * Builds one JSON body and POSTs it up to four times. On a 2xx response it marks the uploaded
     * rows as synced; 4xx responses other than 429 stop at once, and other failures are retried
     * with a growing pause. Any throwable, including an interrupt during the pause, propagates
     * unwrapped through rethrow.
     */
    public static void uploadSamples(Context context, ArrayList samples, SessionDigest digest, ArrayList rows) {
        try {
            ArrayList sampleJson = new ArrayList<>();
            int size = samples.size();
            for (int index = 0; index < size; index++) {
                // Samples for which buildReport returns null are left out of the body without any
                // error.
                JsonObject json = RouteDecisionUtils.buildReport((RouteSample) samples.get(index));
                if (json != null) {
                    sampleJson.add(json);
                }
            }
            Map rootMap = new LinkedHashMap<>();
            rootMap.put("samples", new JsonArray(sampleJson));
            if (digest != null) {
                JsonObjectBuilder session = new JsonObjectBuilder();
                int learned = digest.learned;
                Locale locale = Locale.ROOT;
                // The network name is lowercased, and any value other than cell, wifi or other is
                // sent as other.
                String net = digest.net.toLowerCase(locale);
                session.put("kind", JsonElementKt.JsonPrimitive("session"));
                session.put("net", JsonElementKt.JsonPrimitive(net.equals("cell") || net.equals("wifi") || net.equals("other") ? net : "other"));
                // Negative counters are clamped to zero before sending, so a learned count of -3
                // goes out as 0. The same clamped value is also written again below as learned_n.
                JsonElementBuildersKt.put(session, "learned", learned < 0 ? 0 : learned);
                int prefetchProxy = digest.prefetchProxy;
                JsonElementBuildersKt.put(session, "prefetch_proxy", prefetchProxy < 0 ? 0 : prefetchProxy);
                int prefetchDirect = digest.prefetchDirect;
                JsonElementBuildersKt.put(session, "prefetch_direct", prefetchDirect < 0 ? 0 : prefetchDirect);
                int prefetchNeither = digest.prefetchNeither;
                JsonElementBuildersKt.put(session, "prefetch_neither", prefetchNeither < 0 ? 0 : prefetchNeither);
                int prefetchBoth = digest.prefetchBoth;
                JsonElementBuildersKt.put(session, "prefetch_both", prefetchBoth < 0 ? 0 : prefetchBoth);
                JsonElementBuildersKt.put(session, "pkg_proxy", digest.pkgProxy);
                int playViaProxy = digest.playViaProxy;
                JsonElementBuildersKt.put(session, "play_via_proxy_n", playViaProxy < 0 ? 0 : playViaProxy);
                int playViaDirect = digest.playViaDirect;
                JsonElementBuildersKt.put(session, "play_via_direct_n", playViaDirect < 0 ? 0 : playViaDirect);
                int playViaUnknown = digest.playViaUnknown;
                JsonElementBuildersKt.put(session, "play_via_unknown_n", playViaUnknown < 0 ? 0 : playViaUnknown);
                int playTagBlock = digest.playTagBlock;
                JsonElementBuildersKt.put(session, "play_tag_block_n", playTagBlock < 0 ? 0 : playTagBlock);
                int playTagUnknown = digest.playTagUnknown;
                JsonElementBuildersKt.put(session, "play_tag_unknown_n", playTagUnknown < 0 ? 0 : playTagUnknown);
                int playReasonClosedEmpty = digest.playReasonClosedEmpty;
                JsonElementBuildersKt.put(session, "play_reason_closed_empty_n",
                        playReasonClosedEmpty < 0 ? 0 : playReasonClosedEmpty);
                int playReasonStrict = digest.playReasonStrict;
                JsonElementBuildersKt.put(session, "play_reason_strict_n", playReasonStrict < 0 ? 0 : playReasonStrict);
                int playReasonNone = digest.playReasonNone;
                JsonElementBuildersKt.put(session, "play_reason_none_n", playReasonNone < 0 ? 0 : playReasonNone);
                int douyinViaProxy = digest.douyinViaProxy;
                JsonElementBuildersKt.put(session, "douyin_via_proxy_n", douyinViaProxy < 0 ? 0 : douyinViaProxy);
                int douyinViaDirect = digest.douyinViaDirect;
                JsonElementBuildersKt.put(session, "douyin_via_direct_n", douyinViaDirect < 0 ? 0 : douyinViaDirect);
                int douyinViaUnknown = digest.douyinViaUnknown;
                JsonElementBuildersKt.put(session, "douyin_via_unknown_n", douyinViaUnknown < 0 ? 0 : douyinViaUnknown);
                JsonElementBuildersKt.put(session, "learned_n", learned < 0 ? 0 : learned);
                int skippedProbe = digest.skippedProbe;
                JsonElementBuildersKt.put(session, "skipped_probe_n", skippedProbe < 0 ? 0 : skippedProbe);
                // The device bucket is always written after sanitizeName trims it to the given
                // limit, even when the result is empty; app_ver, by contrast, is written only when
                // it is non-empty.
                session.put("device_bucket", JsonElementKt.JsonPrimitive(RouteDecisionUtils.sanitizeName(16, digest.deviceBucket)));
                String appVersion = RouteDecisionUtils.sanitizeName(32, digest.appVer);
                if (appVersion.length() > 0) {
                    session.put("app_ver", JsonElementKt.JsonPrimitive(appVersion));
                }
                long timestamp = digest.ts;
                // A zero or negative timestamp is left out rather than sent.
                if (timestamp > 0L) {
                    JsonElementBuildersKt.put(session, "ts", timestamp);
                }
                // These two fields are fixed: the counters in a digest are cumulative for the
                // whole session.
                session.put("counts_scope", JsonElementKt.JsonPrimitive("session"));
                JsonElementBuildersKt.put(session, "counts_cumulative", Boolean.TRUE);
                String outcome = RouteDecisionUtils.sanitizeName(16, digest.connectOutcome);
                // The outcome is sent only when its sanitized form appears in
                // RouteDecisionUtils.promptOutcomes; any other value leaves the field out.
                if (RouteDecisionUtils.promptOutcomes.contains(outcome)) {
                    session.put("connect_outcome", JsonElementKt.JsonPrimitive(outcome));
                }
                // Each connect timing goes through validRttOrNull, and the field is left out
                // whenever that returns null.
                Number clickToShown = RouteDecisionUtils.validRttOrNull(digest.clickToShownMs);
                if (clickToShown != null) {
                    JsonElementBuildersKt.put(session, "click_to_shown_ms", clickToShown.longValue());
                }
                Number clickToConnected = RouteDecisionUtils.validRttOrNull(digest.clickToConnectedMs);
                if (clickToConnected != null) {
                    JsonElementBuildersKt.put(session, "click_to_connected_ms", clickToConnected.longValue());
                }
                Number connectList = RouteDecisionUtils.validRttOrNull(digest.connectListMs);
                if (connectList != null) {
                    JsonElementBuildersKt.put(session, "connect_list_ms", connectList.longValue());
                }
                Number connectCore = RouteDecisionUtils.validRttOrNull(digest.connectCoreMs);
                if (connectCore != null) {
                    JsonElementBuildersKt.put(session, "connect_core_ms", connectCore.longValue());
                }
                Number connectProof = RouteDecisionUtils.validRttOrNull(digest.connectProofMs);
                if (connectProof != null) {
                    JsonElementBuildersKt.put(session, "connect_proof_ms", connectProof.longValue());
                }
                Number connectMask = RouteDecisionUtils.validRttOrNull(digest.connectMaskMs);
                if (connectMask != null) {
                    JsonElementBuildersKt.put(session, "connect_mask_ms", connectMask.longValue());
                }
                Number connectPreService = RouteDecisionUtils.validRttOrNull(digest.connectPreServiceMs);
                if (connectPreService != null) {
                    JsonElementBuildersKt.put(session, "connect_pre_service_ms", connectPreService.longValue());
                }
                String configRev = RouteDecisionUtils.sanitizeName(32, digest.configRev);
                // A blank config revision is replaced by the fixed fallback "0159". A blank rules
                // hash becomes the first 16 hex characters of hashHex over the rule-order string;
                // learnRoute, reportRouteEvent, recordConnection, buildRouteSample and
                // collectStats use the same expression, so editing the string in one place alone
                // makes the hashes disagree.
                session.put("config_rev", JsonElementKt.JsonPrimitive(StringsKt.isBlank(configRev) ? "0159" : configRev));
                String rulesHash = RouteDecisionUtils.sanitizeName(32, digest.rulesHash);
                session.put("rules_hash", JsonElementKt.JsonPrimitive(StringsKt.isBlank(rulesHash)
                        ? StringsKt.take(
                        DnsCache.hashHex("custom-proxy>domestic-exact>learned-direct>protected-proxy>custom-direct>forced-suffix>cn-geo>late-learned-proxy>final"), 16)
                        : rulesHash));
                String mode = digest.routeMode.toLowerCase(locale);
                // Only smart, global and direct pass through; any other mode is sent as unknown.
                session.put("route_mode", JsonElementKt.JsonPrimitive(mode.equals("smart") || mode.equals("global") || mode.equals("direct")
                        ? mode : "unknown"));
                String sessionId = RouteDecisionUtils.sanitizeToken(digest.sessionId);
                // The session id is written only when sanitizeToken leaves something.
                if (sessionId.length() > 0) {
                    session.put("session_id", JsonElementKt.JsonPrimitive(sessionId));
                }
                // This is the same sessionDedupKey that uploadPendingOrSamples claimed, under a
                // session prefix, before this digest was sent.
                session.put("dedup_key", JsonElementKt.JsonPrimitive(RouteDecisionUtils.sessionDedupKey(digest)));
                String catalogSource = digest.catalogSource;
                // The comparison is exact and case-sensitive. Only a source of hot, baked or cache
                // adds the catalog fields; any other value leaves out all of them, including
                // unlisted_pkgs.
                if (catalogSource.equals("hot") || catalogSource.equals("baked") || catalogSource.equals("cache")) {
                    session.put("catalog_source", JsonElementKt.JsonPrimitive(catalogSource));
                    String catalogRev = RouteDecisionUtils.sanitizeName(64, digest.catalogRev);
                    if (catalogRev.length() > 0) {
                        session.put("catalog_rev", JsonElementKt.JsonPrimitive(catalogRev));
                    }
                    // Package names are trimmed, blanks and duplicates are dropped, and at most
                    // the first 200 are kept. For example, ["a", " a ", "", "b"] becomes ["a",
                    // "b"].
                    Sequence source = CollectionsKt.asSequence(digest.unlistedPkgs);
                    Sequence mapped = SequencesKt.map(source, pkg -> StringsKt.trim((String) pkg).toString());
                    Sequence filtered = SequencesKt.distinct(
                            SequencesKt.filter(mapped, pkg -> !StringsKt.isBlank((String) pkg)));
                    List unlistedList = SequencesKt.toList(SequencesKt.take(filtered, 200));
                    ArrayList packages = new ArrayList<>();
                    Iterator iterator = unlistedList.iterator();
                    while (iterator.hasNext()) {
                        JsonPrimitive value = JsonElementKt.JsonPrimitive((String) iterator.next());
                        packages.add(value);
                    }
                    session.put("unlisted_pkgs", new JsonArray(packages));
                    int unlistedCount = digest.unlistedPkgsN;
                    // The reported total never falls below the number of packages actually sent:
                    // if the digest says 1 but 3 packages are listed, 3 is written.
                    JsonElementBuildersKt.put(session, "unlisted_pkgs_n",
                            unlistedCount < unlistedList.size() ? unlistedList.size() : unlistedCount);
                }
                rootMap.put("session", session.build());
            }
            // The body is serialized once and reused unchanged by every attempt.
            String body = new JsonObject(rootMap).toString();
            long backoff = 1000L;
            // Pauses before retries run 1000, 2000 and 4000 ms. The last attempt breaks before
            // sleeping, so the 60000 ms cap below only comes into play if the attempt count is
            // raised.
            for (int attempt = 0; attempt < 4; attempt++) {
                Object result;
                try {
                    // Each attempt opens a new connection with 2 s connect and read timeouts.
                    // Redirects are not followed, so a 3xx code is treated like any other non-2xx,
                    // non-4xx reply and retried.
                    URLConnection openConnection = new URL("https://routes.example/api/route-samples").openConnection();
                    HttpURLConnection connection = (HttpURLConnection) openConnection;
                    connection.setConnectTimeout(2000);
                    connection.setReadTimeout(2000);
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream outputStream = connection.getOutputStream();
                    // If the write fails, the stream is closed with the write error kept as the
                    // primary exception, which is then rethrown into the attempt's catch.
                    try {
                        byte[] bytes = body.getBytes(Charsets.UTF_8);
                        outputStream.write(bytes);
                    } catch (Throwable writeError) {
                        CloseableKt.closeFinally(outputStream, writeError);
                        throw writeError;
                    }
                    outputStream.close();
                    int responseCode;
                    // The connection is disconnected whether or not reading the response code
                    // succeeds.
                    try {
                        responseCode = connection.getResponseCode();
                    } finally {
                        connection.disconnect();
                    }
                    result = responseCode;
                } catch (Throwable e) {
                    // Any failure in the attempt, whether opening, writing or reading the status,
                    // is captured and mapped to -1 below. Since -1 is neither 2xx nor 4xx, such
                    // failures are retried.
                    result = new Result.Failure(e);
                }
                if (result instanceof Result.Failure) {
                    result = -1;
                }
                int responseCode = ((Number) result).intValue();
                if (200 <= responseCode && responseCode < 300) {
                    Object database;
                    try {
                        // A failure to open the database does not fail the upload; the rows simply
                        // stay unsynced and are picked up again by a later uploadPendingSamples.
                        database = ProxyHelper.getRouteDatabase(context);
                    } catch (Throwable e) {
                        database = new Result.Failure(e);
                    }
                    LearnedRouteDao dao = (LearnedRouteDao) (database instanceof Result.Failure ? null : database);
                    if (dao != null) {
                        int count = rows.size();
                        for (int index = 0; index < count; index++) {
                            LearnedRoute2 row = (LearnedRoute2) rows.get(index);
                            // Holding the database object's monitor makes the lookup, compare and
                            // update one step for any other code that locks the same object.
                            synchronized (dao.database) {
                                LearnedRoute2 stored = dao.findByDomainAndNet(row.domain, row.net);
                                if (stored == null) {
                                    continue;
                                }
                                // Mark synced only if the stored row is still the one that was uploaded.
                                if (Intrinsics.areEqual(row.domain, stored.domain)) {
                                    NetworkKind net = row.net;
                                    // If the route was learned again after this batch was built,
                                    // its learnedAtMs or syncGen differs, so it stays unsynced and
                                    // is uploaded again with its new values.
                                    if (net == stored.net && row.learnedAtMs == stored.learnedAtMs
                                            && row.syncGen == stored.syncGen) {
                                        // The UPDATE repeats every compared column in its WHERE
                                        // clause, so only the exact row version that was uploaded
                                        // is marked.
                                        dao.database.execSQL("UPDATE learned SET synced=1 WHERE domain=? AND net=? AND learned_at=? AND sync_gen=?",
                                                new Object[]{row.domain, net.id(), Long.valueOf(row.learnedAtMs),
                                                        Long.valueOf(row.syncGen)});
                                    }
                                }
                            }
                        }
                    }
                    // A 2xx ends the loop even when no row could be marked.
                    break;
                }
                // For example, 404 stops immediately, while 429 and 503 sleep and retry; whatever
                // the outcome, attempt 3 is the last.
                if (400 <= responseCode && responseCode < 500 && responseCode != 429 || attempt == 3) {
                    break;
                }
                Thread.sleep(backoff);
                backoff *= 2L;
                if (backoff > 60000L) {
                    backoff = 60000L;
                }
            }
        } catch (Throwable thrown) {
            // Throwables, checked ones included, leave this method without being wrapped in
            // another exception.
            throw rethrow(thrown);
        }
    }

    /**
     * Learns the route for one host. It returns early when learning is off, the learn_routes
     * preference is false, the host cannot be extracted or a reset happened. A host with a fresh
     * row, or one matched by isBytedanceHost, is not probed: the method only logs the decision and
     * may fill in a missing via. Otherwise it probes, saves the row, may upload it and may
     * schedule a refresh. The in-flight claim and the generation snapshot decide whether
     * maybeFlush runs at the end.
     */
    public static void learnRoute(SiagVpnService vpn, String domain) throws IOException {
        String host = RouteDecisionUtils.extractHost(domain);
        int startGen = generation.get();
        // The in-flight removal happens before the early checks. A claimed host therefore still
        // counts as a flush hit in the finally block even when learning is off, as long as no
        // reset happened.
        boolean inFlight = host != null && startGen == generation.get() && inFlightDomains.remove(host);
        try {
            if (!learnEnabled.get() || !vpn.getApplicationContext().getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE)
                    .getBoolean("learn_routes", true) || host == null) {
                return;
            }
            // Checked again after reading preferences, in case reset ran in between.
            if (generation.get() != startGen) {
                return;
            }
            vpnService = vpn;
            NetworkKind net = CommonUtils.currentNetworkKind(vpn);
            LearnedRouteDao database = ProxyHelper.getRouteDatabase(vpn);
            long now = System.currentTimeMillis();
            LearnedRoute2 existing = database.findByDomainAndNet(host, net);
            // isBytedanceHost hosts are never probed. For other hosts: no row on this network
            // means probe, a stale row means probe, and a fresh row means skip.
            boolean shouldProbe = DomainChecker.isBytedanceHost(host) ? false
                    : existing == null ? true : !existing.isFresh(now);
            String origin = "observed";
            String proxyOutbound = "proxy";
            if (!shouldProbe) {
                probedCount.incrementAndGet();
                boolean pinned = DomainChecker.isBytedanceHost(host);
                String knownOutbound = domainOutbound.get(host);
                // A blank observed outbound counts as missing, and the stored row's via is used in
                // its place.
                if (knownOutbound != null && StringsKt.isBlank(knownOutbound)) {
                    knownOutbound = null;
                }
                if (knownOutbound == null) {
                    knownOutbound = existing != null ? existing.via : null;
                }
                String outboundProxyTarget = RouteDecisionUtils.resolveOutboundTag(knownOutbound, host);
                String observed = domainOutbound.get(host);
                // Anything other than proxy, direct or block, including null, is passed on as
                // unknown.
                if (observed == null || !observed.equals("proxy") && !observed.equals("direct") && !observed.equals("block")) {
                    observed = "unknown";
                }
                String via = RouteDecisionUtils.buildWinnerState(observed, outboundProxyTarget, host,
                        SourceClassifier.classifySource(null, host), "probe").via;
                // A stored row is rewritten only when its via is blank or unknown and the newly
                // derived via differs. The origin stays observed when the new via is proxy, direct
                // or block; otherwise the row keeps its own viaOrigin, or unknown when that is
                // blank.
                if (existing != null && (StringsKt.isBlank(existing.via) || Intrinsics.areEqual(existing.via, "unknown"))
                        && !Intrinsics.areEqual(existing.via, via)) {
                    if (!via.equals("proxy") && !via.equals("direct") && !via.equals("block")) {
                        String source = existing.viaOrigin;
                        origin = StringsKt.isBlank(source) ? "unknown" : source;
                    }
                    database.save(LearnedRoute2.copyWith(existing, via, null, null, null, null, null, null, 0L, null, null,
                            origin, 16776959));
                }
                String outbound;
                // The outbound here only feeds the log line. Pinned hosts log direct; for other
                // hosts with a row it is directionOf(existing), or proxy when that is null and the
                // row's winner is NEITHER on a listed domain, and keep in every remaining case.
                if (pinned) {
                    outbound = "direct";
                } else if (existing != null) {
                    outbound = RouteDecisionUtils.directionOf(existing);
                    if (outbound == null) {
                        if (existing.winner == RouteChoice.NEITHER) {
                            if (!DomainListHolder.isListed(existing.domain)) {
                                proxyOutbound = null;
                            }
                        } else {
                            proxyOutbound = null;
                        }
                        outbound = proxyOutbound;
                    }
                    if (outbound == null) {
                        outbound = "keep";
                    }
                } else {
                    outbound = "keep";
                }
                Log.i("siag", "learn skip domain=" + host + " decision=" + (pinned ? "pinned" : "learned")
                        + " outbound=" + outbound);
                if (pinned) {
                    // Only pinned hosts update RouteStatus on the skip path, always as direct with
                    // reason pinned.
                    RouteStatus.record(host, "direct", "pinned");
                }
                return;
            }
            // The hint list is taken before probing so that, once the new row is saved, a change
            // can be detected by comparing lists.
            List listHosts = buildRouteHints(vpn);
            ProbeDecision decision = VpnHelpers.probeConnectivity(vpn, host);
            String choice = decision.winner.name().toLowerCase(Locale.ROOT);
            // The status is recorded even if the result is discarded just below.
            RouteStatus.record(host, choice, decision.err);
            // The probe blocks, so reset or disabling may have happened meanwhile; in either case
            // nothing is saved.
            if (generation.get() != startGen || !learnEnabled.get()) {
                return;
            }
            String outboundProxyTarget = RouteDecisionUtils.resolveOutboundTag(domainOutbound.get(host), host);
            String observed = domainOutbound.get(host);
            if (observed == null || !observed.equals("proxy") && !observed.equals("direct") && !observed.equals("block")) {
                observed = "unknown";
            }
            String via = RouteDecisionUtils.buildWinnerState(observed, outboundProxyTarget, host,
                    SourceClassifier.classifySource(null, host), "probe").via;
            LearnedRoute2 probed = RouteDecisionUtils.buildCandidate(host, net, decision, now);
            // buildCandidate returns null when there is nothing to store, and the run ends without
            // saving or uploading.
            if (probed == null) {
                return;
            }
            // The probe's stage and error fields are carried into the saved row; buildRouteSample
            // later reads them back as directStage, proxyStage and err.
            String ruleId = decision.directStage;
            String ruleName = decision.proxyStage;
            String ruleType = decision.directErr;
            String ruleSource = decision.proxyErr;
            String rulesHash = StringsKt.take(
                    DnsCache.hashHex("custom-proxy>domestic-exact>learned-direct>protected-proxy>custom-direct>forced-suffix>cn-geo>late-learned-proxy>final"), 16);
            String profile = activeProfile;
            // The origin is observed only when via is a concrete outcome; every other via is saved
            // with origin unknown.
            String source = via.equals("direct") || via.equals("block") || via.equals("proxy") ? "observed" : "unknown";
            LearnedRoute2 saved = database.save(LearnedRoute2.copyWith(probed, via, null, null, ruleId, ruleName, ruleType,
                    ruleSource, 0L, rulesHash, profile, source, 986879));
            // learn_contribute defaults to true. The saved row is passed alongside its sample so
            // that a successful upload can mark exactly that row as synced.
            if (vpn.getApplicationContext().getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE).getBoolean("learn_contribute", true)) {
                Context applicationContext = vpn.getApplicationContext();
                uploadPendingOrSamples(applicationContext, CollectionsKt.listOf(toDefaultSample(vpn, saved)), null,
                        CollectionsKt.listOf(saved));
            }
            // A refresh is scheduled 1200 ms later only when the run was not in flight and the
            // hint list actually changed; in-flight runs rely on maybeFlush instead.
            if (!inFlight && !buildRouteHints(vpn).equals(listHosts)) {
                int seq = flushSeq.incrementAndGet();
                scheduler.schedule(new RefreshTask(seq, (byte) 0), 1200L, TimeUnit.MILLISECONDS);
            }
        } finally {
            // A reset during the run suppresses the flush hit as well.
            if (inFlight && generation.get() == startGen) {
                maybeFlush(vpn);
            }
        }
    }

    /**
     * Sends only a session digest, with no samples, for a shown outcome that carries detail. It
     * needs a known service, learning enabled and contribution allowed.
     */
    public static void reportEvent(ConnectTimings event) {
        Context service = vpnService;
        if (service != null && learnEnabled.get() && event.detail != null && event.outcome.equals("shown")
                && service.getApplicationContext().getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE)
                .getBoolean("learn_contribute", true)) {
            Context applicationContext = service.getApplicationContext();
            List empty = EmptyList.INSTANCE;
            uploadPendingOrSamples(applicationContext, empty, collectStats(service).withSnapshot(event), empty);
        }
    }

    /**
     * Covers the opposite case to reportEvent: outcome not shown and no detail. It does not
     * require learnEnabled. The digest is built from zeroed counters plus the current network,
     * bucket, time, the event's profile, the rules hash and routeMode.
     */
    public static void reportRouteEvent(SiagVpnService vpn, ConnectTimings routeEvent) {
        if (!routeEvent.outcome.equals("shown") && routeEvent.detail == null && vpn.getApplicationContext()
                .getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE).getBoolean("learn_contribute", true)) {
            Context applicationContext = vpn.getApplicationContext();
            List empty = EmptyList.INSTANCE;
            uploadPendingOrSamples(applicationContext, empty,
                    PackageUploader.applyOverlay(new SessionDigest(CommonUtils.currentNetworkKind(vpn).id(), 0, 0, 0, 0, 0,
                            new PrefsStore(vpn).bucket(), System.currentTimeMillis(), false, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                            0, 0, 0, routeEvent.profile,
                            StringsKt.take(
                                    DnsCache.hashHex("custom-proxy>domestic-exact>learned-direct>protected-proxy>custom-direct>forced-suffix>cn-geo>late-learned-proxy>final"), 16),
                            routeMode, -62915072)).withSnapshot(routeEvent), empty);
        }
    }

    /**
     * Counts one hit. Once the threshold is reached, it runs a RefreshTask right away on the
     * scheduler thread rather than after the usual delay, then uploads every unsynced row together
     * with a fresh digest.
     */
    public static void maybeFlush(SiagVpnService vpn) {
        int hits = hitCount.incrementAndGet();
        int threshold = flushThreshold.get();
        if (threshold > 0 && hits >= threshold) {
            int seq = flushSeq.incrementAndGet();
            RefreshTask task = new RefreshTask(seq, (byte) 1);
            scheduler.execute(task);
            if (vpn.getApplicationContext().getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE).getBoolean("learn_contribute", true)) {
                uploadPendingSamples(vpn, collectStats(vpn));
            }
        }
    }

    /**
     * Handles one tunnel connection. It resolves the effective via, updates the in-memory maps and
     * the live status, and on the first sighting of each domain|via|session key builds a sample
     * and uploads it, updating the stored row when one exists for this network.
     */
    public static void recordConnection(SiagVpnService vpn, String host, String inboundTag, String network,
            String outbound, String outboundChain, String packageName, String ruleName, String connState,
            String sessionTag, String diagInfo, long diagStart, long diagEnd) throws IOException {
        List empty = EmptyList.INSTANCE;
        if (!learnEnabled.get()) {
            return;
        }
        // A null tag or network is treated as an empty string; values are trimmed and lowercased
        // before comparison.
        String inboundKey = inboundTag != null ? StringsKt.trim(inboundTag).toString().toLowerCase(Locale.ROOT) : "";
        String networkKey = network != null ? StringsKt.trim(network).toString().toLowerCase(Locale.ROOT) : "";
        // Only traffic that entered through the tunnel is recorded.
        if (inboundKey.equals("proof-in") || networkKey.equals("http")
                || !inboundKey.equals("tun-in") && !networkKey.equals("tun")) {
            return;
        }
        String domain = RouteDecisionUtils.extractHost(host);
        String source = SourceClassifier.classifySource(packageName, domain);
        String effectiveVia = RouteDecisionUtils.resolveOutbound(outbound, outboundChain);
        String originLabel = "unknown";
        // An unknown outbound is kept only in two cases: a new connection from an ordinary source
        // stays unknown, and a closed vending or gms connection is counted as proxy. Every other
        // unknown connection returns early.
        if (effectiveVia.equals("unknown")) {
            if (!source.equals("vending") && !source.equals("gms")) {
                effectiveVia = connState.equals("new") ? "unknown" : null;
            } else {
                effectiveVia = connState.equals("closed") ? "proxy" : null;
            }
        }
        if (effectiveVia == null) {
            return;
        }
        WinnerState selection = RouteDecisionUtils.buildWinnerState(RouteDecisionUtils.resolveOutbound(outbound, outboundChain),
                effectiveVia, domain, source, connState);
        // Connections without a domain are kept only for the vending, gms and douyin sources, and
        // are keyed by the source name instead.
        if (domain == null && !SetsKt.setOf(new String[]{"vending", "gms", "douyin"}).contains(source)) {
            return;
        }
        // For example, host h with via proxy and session s1 gives "h|proxy|s1"; a domainless gms
        // connection gives "gms|proxy|s1".
        String key = (domain == null ? source : domain) + "|" + selection.via + "|" + sessionTag;
        if (domain != null) {
            domainOutbound.put(domain, selection.via);
        }
        if (source.equals("vending") || source.equals("gms")) {
            appOutbound.put(key, selection.via);
            appRules.put(key, selection.reason);
        }
        if (source.equals("douyin")) {
            douyinOutbound.put(key, selection.via);
        }
        // The compareAndSet runs before the preference check, so the one-time trigger is used up
        // even when contributing is off.
        if ((source.equals("vending") || source.equals("gms")) && effectiveVia.equals("proxy")
                && vendingProxyReported.compareAndSet(false, true) && vpn.getApplicationContext()
                .getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE).getBoolean("learn_contribute", true)) {
            Context applicationContext = vpn.getApplicationContext();
            uploadPendingOrSamples(applicationContext, empty, collectStats(vpn), empty);
        }
        String selectedVia = selection.via;
        // Blank domains and rule names are shown with fixed placeholder labels, and rule names are
        // cut to 72 characters.
        String domainLabel = domain != null && !StringsKt.isBlank(domain) ? domain : "\u65e0\u57df\u540d";
        String ruleLabel = ruleName != null && !StringsKt.isBlank(ruleName)
                ? StringsKt.take(ruleName, 72) : "\u65e0\u89c4\u5219\u540d";
        // The live status is updated for every accepted connection, before the per-key dedup
        // below.
        RouteStatus.via.setValue(selectedVia);
        RouteStatus.detail.setValue(Bits.builderOf("via ", selectedVia, " \u00b7 \u89c4\u5219 ", ruleLabel,
                " \u00b7 probe_winner \u2014 \u00b7 ").append(domainLabel).toString());
        // Only the first connection with a given key since reset goes on to build and upload a
        // sample.
        if (!reportedKeys.add(key)) {
            return;
        }
        vpnService = vpn;
        if (!vpn.getApplicationContext().getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE).getBoolean("learn_contribute", true)) {
            return;
        }
        NetworkKind net = CommonUtils.currentNetworkKind(vpn);
        Object database;
        try {
            database = ProxyHelper.getRouteDatabase(vpn);
        } catch (Throwable e) {
            database = new Result.Failure(e);
        }
        // A database failure is treated like a missing row, and the ad-hoc sample path below is
        // taken.
        LearnedRouteDao dao = (LearnedRouteDao) (database instanceof Result.Failure ? null : database);
        LearnedRoute2 existing = domain != null && dao != null ? dao.findByDomainAndNet(domain, net) : null;
        long now = System.currentTimeMillis();
        // learnedActive needs a fresh row for this network that also yields a direction.
        boolean learnedActive = existing != null && existing.isFresh(now) && RouteDecisionUtils.directionOf(existing) != null;
        String ruleLower = ruleName != null ? ruleName.toLowerCase(Locale.ROOT) : "";
        String via = selection.via;
        boolean fresh = existing != null && existing.isFresh(now);
        boolean privateRule = StringsKt.contains(ruleLower, "ip_is_private", false)
                || StringsKt.contains(ruleLower, "geosite-private", false);
        // Labels are checked in priority order: exception, private, learned, default_proxy. For
        // example, a direct via with no active learned row and a rule containing ip_cidr gives
        // exception. A direct or block via that matches none of the checks also keeps exception,
        // while proxy or any other via falls to default_proxy.
        boolean exception = selection.via.equals("direct") && !learnedActive
                && (StringsKt.contains(ruleLower, "package_name", false) || StringsKt.contains(ruleLower, "ip_cidr", false));
        String decisionLabel = "exception";
        if (!exception) {
            if (privateRule) {
                decisionLabel = "private";
            } else if (fresh && learnedActive) {
                decisionLabel = "learned";
            } else if (via.equals("proxy") || !via.equals("direct") && !via.equals("block")) {
                decisionLabel = "default_proxy";
            }
        }
        RouteSample sample;
        List rows;
        if (existing != null && domain != null && dao != null) {
            String updatedVia = selection.via;
            // A concrete via marks the origin observed; otherwise a non-blank stored viaOrigin is
            // kept, and when it is blank the origin stays unknown.
            if (!updatedVia.equals("proxy") && !selection.via.equals("direct") && !selection.via.equals("block")) {
                String existingOrigin = existing.viaOrigin;
                if (!StringsKt.isBlank(existingOrigin)) {
                    originLabel = existingOrigin;
                }
            } else {
                originLabel = "observed";
            }
            LearnedRoute2 updated = dao.save(LearnedRoute2.copyWith(existing, updatedVia, decisionLabel, source, null, null,
                    null, null, 0L, null, null, originLabel, 16775423));
            sample = buildRouteSample(vpn, updated, "tun", sessionTag, ruleName == null ? "" : ruleName, selection.via,
                    selection.tag, selection.reason, diagInfo, diagStart, diagEnd, true);
            // The updated row is passed along so that the upload can claim it by its row key and
            // mark it synced.
            rows = CollectionsKt.listOf(updated);
        } else {
            String sampleDomain = domain == null ? "" : domain;
            // With no stored row, a block via is reported with the choice neither, just like
            // unknown.
            String choice = !selection.via.equals("proxy") && !selection.via.equals("direct") ? "neither" : selection.via;
            String netId = net.id();
            String bucket = new PrefsStore(vpn).bucket();
            String sampleVia = selection.via;
            String profile = activeProfile;
            String rule = ruleName == null ? "" : ruleName;
            String rulesHash = StringsKt.take(
                    DnsCache.hashHex("custom-proxy>domestic-exact>learned-direct>protected-proxy>custom-direct>forced-suffix>cn-geo>late-learned-proxy>final"), 16);
            String mode = routeMode;
            String selectedRoute = selection.via;
            String tag = selection.tag;
            String reason = selection.reason;
            String decisionLayer = RouteDecisionUtils.buildRttState(false, false).rttSource;
            String decisionReason = RouteDecisionUtils.buildRttState(false, false).winnerSource;
            // isPrivacyDebugExpired returns true while the privacy_diag_until deadline is still in
            // the future; only then does the sample carry the diag text and times, and otherwise
            // they are empty and -1.
            boolean privacyDiag = isPrivacyDebugExpired(vpn);
            String diag = isPrivacyDebugExpired(vpn) ? diagInfo : "";
            long start = isPrivacyDebugExpired(vpn) ? diagStart : -1L;
            long end = isPrivacyDebugExpired(vpn) ? diagEnd : -1L;
            sample = new RouteSample(sampleDomain, choice, netId, "fail", bucket, "0.1.69", now, "", sampleVia, null,
                    "tun", decisionLabel, source, "", sessionTag, profile, rule, "0159", rulesHash, mode, selectedRoute,
                    tag, reason, null, null, null, "unknown", privacyDiag, diag, start, end, decisionLayer,
                    decisionReason, "no_app_status", 192938496);
            // An empty row list sends this sample down the wire-key dedup path, and no row is
            // marked synced.
            rows = empty;
        }
        uploadPendingOrSamples(vpn.getApplicationContext(), CollectionsKt.listOf(sample), null, rows);
    }

    /**
     * Queues a host for learning when both the switch and the learn_routes preference allow it.
     * Hosts that cannot be extracted are dropped.
     */
    public static void queueLearnDomain(SiagVpnService vpn, String domain) {
        if (learnEnabled.get()
                && vpn.getApplicationContext().getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE).getBoolean("learn_routes", true)) {
            String host = RouteDecisionUtils.extractHost(domain);
            if (host != null) {
                vpnService = vpn;
                // offer comes first, so a host is queued even when a worker is already scheduled;
                // only a successful flip of workerScheduled submits a new LearnWorker.
                if (pendingDomains.offer(host) && workerScheduled.compareAndSet(false, true)) {
                    worker.execute(new LearnWorker((byte) 1));
                }
            }
        }
    }

    /**
     * Merges stored rows for the current network with the downloaded hints file and returns at
     * most 64 DomainRules, most recently learned first. Each source that fails to load is treated
     * as empty, and an empty list is returned when learn_routes is off.
     */
    public static List buildRouteHints(Context context) {
        boolean learnRoutes = context.getApplicationContext().getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE)
                .getBoolean("learn_routes", true);
        List empty = EmptyList.INSTANCE;
        if (!learnRoutes) {
            return empty;
        }
        Object learnedResult;
        try {
            learnedResult = ProxyHelper.getRouteDatabase(context).loadAll();
        } catch (Throwable e) {
            learnedResult = new Result.Failure(e);
        }
        Iterable learnedRoutes = (List) (learnedResult instanceof Result.Failure ? empty : learnedResult);
        Object hintResult;
        try {
            File filesDir = context.getApplicationContext().getFilesDir();
            File file = new File(filesDir, "siaglink/route-hints.json");
            // A missing file means no hints; a file that cannot be read is passed to
            // parseHintsList as null.
            if (!file.isFile()) {
                hintResult = empty;
            } else {
                Object text;
                try {
                    text = FilesKt.readText(file, Charsets.UTF_8);
                } catch (Throwable e) {
                    text = new Result.Failure(e);
                }
                hintResult = RouteDecisionUtils.parseHintsList((String) (text instanceof Result.Failure ? null : text));
            }
        } catch (Throwable e) {
            hintResult = new Result.Failure(e);
        }
        Iterable hints = (List) (hintResult instanceof Result.Failure ? empty : hintResult);
        NetworkKind net = CommonUtils.currentNetworkKind(context);
        long now = System.currentTimeMillis();
        ArrayList onNet = new ArrayList<>();
        // Only rows learned on the current network kind take part.
        for (Object route : learnedRoutes) {
            if (((LearnedRoute2) route).net == net) {
                onNet.add(route);
            }
        }
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(onNet, 10));
        // If several rows share a domain, the last one read wins.
        LinkedHashMap byDomain = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (Object route : onNet) {
            byDomain.put(((LearnedRoute2) route).domain, route);
        }
        ArrayList normalizedHints = new ArrayList<>();
        // Hint domains are normalized with extractHost; hints whose domain does not parse are
        // dropped, and the rest are grouped by host in file order.
        for (RouteHint hint : (Iterable<RouteHint>) hints) {
            String domain = RouteDecisionUtils.extractHost(hint.domain);
            Pair entry;
            if (domain == null) {
                entry = null;
            } else {
                RouteHint normalized = new RouteHint(domain, hint.choice, hint.votes, hint.net);
                entry = new Pair(domain, normalized);
            }
            if (entry != null) {
                normalizedHints.add(entry);
            }
        }
        LinkedHashMap hintsByDomain = new LinkedHashMap<>();
        for (Object item : normalizedHints) {
            Pair entry = (Pair) item;
            String domain = (String) entry.getFirst();
            Object group = hintsByDomain.get(domain);
            if (group == null) {
                group = new ArrayList<>();
                hintsByDomain.put(domain, group);
            }
            ((List) group).add((RouteHint) entry.getSecond());
        }
        // Learned domains come first, followed by domains known only from hints.
        Iterable domains = CollectionsKt.distinct(CollectionsKt.union(byDomain.keySet(), hintsByDomain.keySet()));
        ArrayList picked = new ArrayList<>();
        for (String domain : (Iterable<String>) domains) {
            Triple pick = null;
            // isBytedanceHost domains and suppressed rows never produce a rule.
            if (!DomainChecker.isBytedanceHost(domain)) {
                LearnedRoute2 learned = (LearnedRoute2) byDomain.get(domain);
                if (learned == null || !learned.suppressed) {
                    Iterable domainHints = (List) hintsByDomain.get(domain);
                    if (domainHints == null) {
                        domainHints = empty;
                    }
                    String outbound;
                    // A missing or stale row defers to hints; a fresh row decides on its own.
                    if (learned == null || learned.net != net || !learned.isFresh(now)) {
                        // Fall back to the strongest downloaded hint with enough votes for this network.
                        ArrayList eligible = new ArrayList<>();
                        for (Object item : domainHints) {
                            RouteHint hint = (RouteHint) item;
                            // A hint counts only with at least 5 votes and a network that is unset
                            // or matches the current one, and only when its choice is DIRECT or
                            // PROXY.
                            if (hint.votes >= 5 && (hint.net == null || hint.net == net)) {
                                eligible.add(item);
                            }
                        }
                        ArrayList decisive = new ArrayList<>();
                        for (Object item : eligible) {
                            RouteChoice choice = ((RouteHint) item).choice;
                            if (choice == RouteChoice.DIRECT || choice == RouteChoice.PROXY) {
                                decisive.add(item);
                            }
                        }
                        // Picks the hint with the most votes, keeping the first on ties. For
                        // example, (proxy, 7), (direct, 9), (proxy, 9) picks (direct, 9).
                        Iterator iterator = decisive.iterator();
                        Object best;
                        if (!iterator.hasNext()) {
                            best = null;
                        } else {
                            best = iterator.next();
                            if (iterator.hasNext()) {
                                int bestVotes = ((RouteHint) best).votes;
                                do {
                                    Object next = iterator.next();
                                    int votes = ((RouteHint) next).votes;
                                    if (bestVotes < votes) {
                                        best = next;
                                        bestVotes = votes;
                                    }
                                } while (iterator.hasNext());
                            }
                        }
                        RouteHint bestHint = (RouteHint) best;
                        if (bestHint != null) {
                            outbound = bestHint.choice == RouteChoice.DIRECT ? "direct" : "proxy";
                        } else if (learned != null && learned.net == net) {
                            outbound = RouteDecisionUtils.directionOf(learned);
                        } else {
                            outbound = null;
                        }
                    } else {
                        outbound = RouteDecisionUtils.directionOf(learned);
                        if (outbound == null) {
                            // A fresh row whose direction is null becomes proxy only when its
                            // winner is NEITHER and the domain is listed.
                            if (learned.winner == RouteChoice.NEITHER && DomainListHolder.isListed(learned.domain)) {
                                outbound = "proxy";
                            } else {
                                outbound = null;
                            }
                        }
                    }
                    // A proxy choice is dropped for domains that SingBoxConfigs.matchesDomainList
                    // already matches; direct choices are always kept.
                    if (outbound != null && (!outbound.equals("proxy") || !SingBoxConfigs.matchesDomainList(domain))) {
                        // Domains known only from hints get 0 and so sort after every learned
                        // domain.
                        Long learnedAt = learned != null ? learned.learnedAtMs : 0L;
                        pick = new Triple(domain, outbound, learnedAt);
                    }
                }
            }
            if (pick != null) {
                picked.add(pick);
            }
        }
        // The sort is stable and descending by learned time, so equal times keep their merge order
        // before the first 64 are taken.
        Comparator sortKey = (a, b) -> Long.compare((Long) ((Triple) b).getThird(), (Long) ((Triple) a).getThird());
        Iterable top = CollectionsKt.take(CollectionsKt.sortedWith(picked, sortKey), 64);
        ArrayList result = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(top, 10));
        for (Triple entry : (Iterable<Triple>) top) {
            String domain = (String) entry.getFirst();
            String outbound = (String) entry.getSecond();
            String normalized = RouteDecisionUtils.extractHost(domain);
            // The douyin tag is set only when the normalized host is exactly douyin.com.
            String tag = (normalized == null ? false : normalized.equals("douyin.com")) ? "douyin" : "";
            result.add(new DomainRule(domain, outbound, tag));
        }
        return result;
    }

    /**
     * Returns the normalized DomainListHolder domains that are neither in
     * DomainChecker.bytedanceDomains nor matched by isBytedanceHost, without duplicates and in
     * list order.
     */
    public static List collectUnlistedDomains() {
        Set known = CollectionsKt.toSet(DomainChecker.bytedanceDomains);
        ArrayList listed = DomainListHolder.domains;
        ArrayList normalized = new ArrayList<>();
        int size = listed.size();
        for (int index = 0; index < size; index++) {
            String domain = RouteDecisionUtils.extractHost((String) listed.get(index));
            if (domain != null) {
                normalized.add(domain);
            }
        }
        ArrayList unlisted = new ArrayList<>();
        int size1 = normalized.size();
        for (int index = 0; index < size1; index++) {
            Object item = normalized.get(index);
            String domain = (String) item;
            if (!known.contains(domain)) {
                if (DomainChecker.isBytedanceHost(domain)) {
                    continue;
                }
                unlisted.add(item);
            }
        }
        return CollectionsKt.distinct(unlisted);
    }

    /**
     * Despite its name, this returns true while the stored privacy_diag_until time is still ahead
     * of now; with the default 0 it is false.
     */
    public static boolean isPrivacyDebugExpired(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        return sharedPreferences.getLong("privacy_diag_until", 0L) > now;
    }

    /**
     * Downloads the hints file and replaces the local copy when the body looks valid, then
     * schedules a refresh if the computed hint list changed. Failed downloads and rejected bodies
     * leave the existing file in place.
     */
    public static void downloadRouteHints(SiagVpnService service) {
        List before = buildRouteHints(service);
        String text = null;
        Object result;
        try {
            URLConnection openConnection = new URL("https://routes.example/downloads/route-hints.json").openConnection();
            HttpURLConnection connection = (HttpURLConnection) openConnection;
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            connection.setInstanceFollowRedirects(false);
            try {
                int responseCode = connection.getResponseCode();
                // A non-2xx status gives null text, so nothing is written.
                if (200 <= responseCode && responseCode < 300) {
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
                    String raw;
                    try {
                        raw = TextStreamsKt.readText(reader);
                    } catch (Throwable readError) {
                        CloseableKt.closeFinally(reader, readError);
                        throw readError;
                    }
                    reader.close();
                    // The body is cut to 256000 characters before being checked.
                    result = StringsKt.take(raw, 256000);
                } else {
                    result = null;
                }
            } finally {
                connection.disconnect();
            }
        } catch (Throwable e) {
            // Exceptions from the network are swallowed here, so nothing is written.
            result = new Result.Failure(e);
        }
        if (!(result instanceof Result.Failure)) {
            text = (String) result;
        }
        // The body must mention a hints key and either parse to at least one hint or contain no
        // domain key at all. A hints body with an empty list is accepted and clears the hints,
        // while a body with domain entries that parse to nothing is rejected.
        if (text != null && StringsKt.contains(text, "\"hints\"", false)
                && (!RouteDecisionUtils.parseHintsList(text).isEmpty() || !StringsKt.contains(text, "\"domain\"", false))) {
            File file = new File(service.getApplicationContext().getFilesDir(), "siaglink/route-hints.json");
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            // The file is overwritten in full; the result of mkdirs is ignored, and a write
            // failure propagates to the caller.
            FilesKt.writeText(file, StringsKt.take(text, 256000), Charsets.UTF_8);
            // before was computed from the old file, so this compares the rules before and after
            // the write.
            if (!buildRouteHints(service).equals(before)) {
                int seq = flushSeq.incrementAndGet();
                RefreshTask task = new RefreshTask(seq, (byte) 0);
                scheduler.schedule(task, 1200L, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Turns a stored row into an upload sample. When live is true and tryMode is tun, the sample
     * describes the current connection: the current app version, time, profile and rules hash,
     * with the stored rule fields blank. Otherwise it replays the row's own provenance. Non-blank
     * bytedanceReason, connKind and inbound override the via, tag and reason derived from the row.
     */
    public static RouteSample buildRouteSample(Context context, LearnedRoute2 lr, String tryMode, String route,
            String bytedanceAction, String bytedanceReason, String connKind, String inbound, String profile,
            long diagStart, long diagEnd, boolean live) {
        // Latency prefers the direct RTT and falls back to the proxy RTT.
        Integer latency = lr.rttDirectMs;
        if (latency == null) {
            latency = lr.rttProxyMs;
        }
        String origin = lr.viaOrigin;
        String outbound = lr.via;
        Locale locale = Locale.ROOT;
        String normalized = StringsKt.trim(outbound).toString().toLowerCase(locale);
        // A via outside RouteDecisionUtils.outboundKinds is normalized to unknown.
        if (!RouteDecisionUtils.outboundKinds.contains(normalized)) {
            normalized = "unknown";
        }
        String tagFallback;
        if (normalized.equals("unknown")) {
            tagFallback = "unknown";
        } else {
            tagFallback = normalized;
        }
        String originKey = StringsKt.trim(origin).toString().toLowerCase(locale);
        WinnerState fallback;
        // Fallback by origin: observed with a known via gives (via, via, observed); observed with
        // an unknown via gives all unknown; origin unknown gives (unknown, via, unknown); any
        // other origin gives (unknown, via, legacy).
        if (originKey.equals("observed")) {
            if (normalized.equals("unknown")) {
                fallback = new WinnerState("unknown", "unknown", "unknown");
            } else {
                fallback = new WinnerState(normalized, normalized, "observed");
            }
        } else if (originKey.equals("unknown")) {
            fallback = new WinnerState("unknown", tagFallback, "unknown");
        } else {
            fallback = new WinnerState("unknown", tagFallback, "legacy");
        }
        String via = StringsKt.isBlank(bytedanceReason) ? fallback.via : bytedanceReason;
        String tag = StringsKt.isBlank(connKind) ? fallback.tag : connKind;
        String reason = StringsKt.isBlank(inbound) ? fallback.reason : inbound;
        boolean privacyDiag = isPrivacyDebugExpired(context);
        String appVersion = lr.originVer;
        RouteProfile routeProfile;
        // A row without an origin version is reported as a legacy profile; otherwise blank
        // revision and hash fields become unknown.
        if (StringsKt.isBlank(appVersion)) {
            routeProfile = new RouteProfile("legacy", "legacy", "legacy", "");
        } else {
            String configRev = lr.originRev;
            String rulesHash = lr.originHash;
            routeProfile = new RouteProfile(appVersion, StringsKt.isBlank(configRev) ? "unknown" : configRev,
                    StringsKt.isBlank(rulesHash) ? "unknown" : rulesHash, lr.originSession);
        }
        // Live tunnel samples describe the current connection rather than the stored probe.
        boolean liveTun = live && tryMode.equals("tun");
        // Egress layers are computed only for live tunnel samples; the flag passed is whether
        // either RTT is present.
        EgressLayers egressLayers = liveTun ? RouteDecisionUtils.buildRttState(true, lr.rttDirectMs != null || lr.rttProxyMs != null)
                : null;
        String ruleId;
        if (liveTun) {
            ruleId = "";
        } else {
            String storedRuleId = lr.err;
            // A blank stored err is sent as none.
            ruleId = StringsKt.isBlank(storedRuleId) ? "none" : storedRuleId;
        }
        String domain = lr.domain;
        String choice = lr.winner.name().toLowerCase(locale);
        String net = lr.net.id();
        // A missing or negative latency gives fail; otherwise 50 gives lt100, 250 gives lt300, 500
        // gives lt800 and 900 gives ge800.
        String speed = latency != null && latency.intValue() >= 0
                ? latency.intValue() < 100 ? "lt100" : latency.intValue() < 300 ? "lt300" : latency.intValue() < 800 ? "lt800" : "ge800"
                : "fail";
        String bucket = new PrefsStore(context).bucket();
        String sampleAppVersion = liveTun ? "0.1.69" : routeProfile.appVersion;
        long timestamp = liveTun ? System.currentTimeMillis() : lr.learnedAtMs;
        String transport;
        if (liveTun) {
            transport = "";
        } else {
            // A blank probe kind is reported as tcp; live samples leave it empty.
            transport = lr.probeKind;
            if (StringsKt.isBlank(transport)) {
                transport = "tcp";
            }
        }
        boolean packageProxy = PackageProxyFlag.enabled;
        String storedWinner = lr.decision;
        // A blank stored decision is reported as probed.
        String probeWinner = StringsKt.isBlank(storedWinner) ? "probed" : storedWinner;
        String sourceType = lr.clientPackage;
        // The row's client package wins; if it is blank, the source is classified from the domain
        // alone.
        if (StringsKt.isBlank(sourceType)) {
            sourceType = SourceClassifier.classifySource(null, lr.domain);
        }
        String ruleManualId = liveTun ? "" : ruleId;
        String profileId = liveTun ? activeProfile : routeProfile.profileId;
        String configRev = liveTun ? "0159" : routeProfile.configRev;
        String routerRulesHash = liveTun
                ? StringsKt.take(
                DnsCache.hashHex("custom-proxy>domestic-exact>learned-direct>protected-proxy>custom-direct>forced-suffix>cn-geo>late-learned-proxy>final"), 16)
                : routeProfile.rulesHash;
        String mode = routeMode;
        String ruleName = liveTun ? "" : lr.directStage;
        String ruleType = liveTun ? "" : lr.proxyStage;
        String provider = liveTun ? "unknown" : "";
        String creationGate = liveTun ? "no_app_status" : "";
        String decisionLayer = egressLayers != null ? egressLayers.rttSource : "probe";
        String decisionReason = egressLayers != null ? egressLayers.winnerSource : "probe";
        // Diagnostic fields are filled only in tun mode while privacy diagnostics are on; the
        // profile argument is what is sent as the diag text.
        boolean diagOn = privacyDiag && tryMode.equals("tun");
        String diag = privacyDiag && tryMode.equals("tun") ? profile : "";
        long start = privacyDiag && tryMode.equals("tun") ? diagStart : -1L;
        long end = privacyDiag && tryMode.equals("tun") ? diagEnd : -1L;
        // The resolved via fills two positions in the sample.
        return new RouteSample(domain, choice, net, speed, bucket, sampleAppVersion, timestamp, transport, via,
                packageProxy, tryMode, probeWinner, sourceType, ruleManualId, route, profileId, bytedanceAction,
                configRev, routerRulesHash, mode, via, tag, reason, ruleName, ruleType, ruleId, provider, diagOn, diag,
                start, end, decisionLayer, decisionReason, creationGate, 134217728);
    }

    /**
     * A non-live probe sample with no overrides and diagnostic times of -1, used for rows uploaded
     * as stored.
     */
    public static RouteSample toDefaultSample(Context context, LearnedRoute2 lr) {
        return buildRouteSample(context, lr, "probe", "", "", "", "", "", "", -1L, -1L, false);
    }

    /**
     * Builds a SessionDigest from the stored rows for the current network and the session's
     * in-memory maps. The rows give the learned count and, for unlisted domains, a count per
     * winner; the maps give the vending/gms and douyin tallies. If the database fails, an empty
     * list is used.
     */
    public static SessionDigest collectStats(Context context) {
        NetworkKind net = CommonUtils.currentNetworkKind(context);
        Object learnedResult;
        try {
            learnedResult = ProxyHelper.getRouteDatabase(context).loadAll();
        } catch (Throwable e) {
            learnedResult = new Result.Failure(e);
        }
        Iterable learnedRoutes = (Iterable) (learnedResult instanceof Result.Failure ? EmptyList.INSTANCE : learnedResult);
        ArrayList onNet = new ArrayList<>();
        for (Object route : learnedRoutes) {
            if (((LearnedRoute2) route).net == net) {
                onNet.add(route);
            }
        }
        // Only rows whose domain appears in collectUnlistedDomains feed the four counts by winner.
        Set unlisted = CollectionsKt.toSet(collectUnlistedDomains());
        ArrayList unlistedRoutes = new ArrayList<>();
        int size = onNet.size();
        for (int index = 0; index < size; index++) {
            Object route = onNet.get(index);
            if (unlisted.contains(((LearnedRoute2) route).domain)) {
                unlistedRoutes.add(route);
            }
        }
        Collection<String> appValues = appOutbound.values();
        Triple appCounts = RouteDecisionUtils.countOutbounds(appValues);
        Collection<String> appReasons = appRules.values();
        int blockCount = 0;
        int unknownCount = 0;
        for (String value : appOutbound.values()) {
            // block and unknown values are counted here, separately from the triple returned by
            // countOutbounds.
            if (Intrinsics.areEqual(value, "block")) {
                blockCount++;
                continue;
            }
            if (Intrinsics.areEqual(value, "unknown")) {
                unknownCount++;
            }
        }
        int closedEmptyCount = 0;
        int strictCount = 0;
        int noneCount = 0;
        for (String value : appReasons) {
            // Reasons other than these three are ignored.
            if (value.equals("play_strict_unobserved")) {
                strictCount++;
            } else if (value.equals("play_closed_empty_tag")) {
                closedEmptyCount++;
            } else if (value.equals("none")) {
                noneCount++;
            }
        }
        Triple douyinCounts = RouteDecisionUtils.countOutbounds(douyinOutbound.values());
        return PackageUploader.applyOverlay(new SessionDigest(net.id(), onNet.size(),
                countByNet(unlistedRoutes, RouteChoice.PROXY), countByNet(unlistedRoutes, RouteChoice.DIRECT),
                countByNet(unlistedRoutes, RouteChoice.NEITHER), countByNet(unlistedRoutes, RouteChoice.BOTH),
                new PrefsStore(context).bucket(), System.currentTimeMillis(), PackageProxyFlag.enabled,
                ((Number) appCounts.getFirst()).intValue(), ((Number) appCounts.getSecond()).intValue(),
                ((Number) appCounts.getThird()).intValue(), blockCount, unknownCount, closedEmptyCount, strictCount, noneCount,
                ((Number) douyinCounts.getFirst()).intValue(), ((Number) douyinCounts.getSecond()).intValue(),
                ((Number) douyinCounts.getThird()).intValue(), probedCount.get(), activeProfile,
                StringsKt.take(
                        DnsCache.hashHex("custom-proxy>domestic-exact>learned-direct>protected-proxy>custom-direct>forced-suffix>cn-geo>late-learned-proxy>final"), 16),
                routeMode, -67108864));
    }

    /**
     * Counts rows whose winner equals choice; despite the name, it does not filter by network. It
     * throws if the count would overflow int.
     */
    public static final int countByNet(ArrayList list, RouteChoice choice) {
        int count = 0;
        if (list.isEmpty()) {
            return 0;
        }
        int size = list.size();
        for (int index = 0; index < size; index++) {
            if (((LearnedRoute2) list.get(index)).winner == choice && ++count < 0) {
                throw new ArithmeticException("Count overflow has happened.");
            }
        }
        return count;
    }

    /**
     * Under lock, returns false only when check returns true and the profile is unchanged. It
     * resets state only when the profile still matches and check returns false. A changed profile
     * returns true without resetting.
     */
    public static boolean runUnlessChanged(String profile, Function0 check) {
        synchronized (lock) {
            if (!(Boolean) check.invoke() || !Intrinsics.areEqual(activeProfile, profile)) {
                if (Intrinsics.areEqual(activeProfile, profile)) {
                    reset();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Uploads every unsynced stored row as a probe sample, plus the given digest. If loading
     * fails, only the digest is sent; nothing is sent when there are no rows and no digest.
     */
    public static void uploadPendingSamples(SiagVpnService service, SessionDigest sessionDigest) {
        if (service.getApplicationContext().getSharedPreferences("siag_pitfall", Context.MODE_PRIVATE).getBoolean("learn_contribute", true)) {
            Context appContext = service.getApplicationContext();
            Object unsynced;
            try {
                unsynced = ProxyHelper.getRouteDatabase(appContext).loadUnsynced();
            } catch (Throwable e) {
                unsynced = new Result.Failure(e);
            }
            List rows = (List) (unsynced instanceof Result.Failure ? EmptyList.INSTANCE : unsynced);
            ArrayList samples = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));
            for (LearnedRoute2 row : (List<LearnedRoute2>) rows) {
                samples.add(toDefaultSample(appContext, row));
            }
            if (!samples.isEmpty() || sessionDigest != null) {
                uploadPendingOrSamples(appContext, samples, sessionDigest, rows);
            }
        }
    }

    /**
     * Dedups and queues an upload. Samples are first deduplicated within the batch by their report
     * dedup_key, then each one is claimed in uploadDedup by row key or wire key, and the digest by
     * its session key. Only what was claimed goes into the UploadTask.
     */
    public static void uploadPendingOrSamples(Context context, List samples, SessionDigest sendDigest, List rawSamples) {
        if (samples.isEmpty() && sendDigest == null) {
            return;
        }
        String sessionDedupKey = sendDigest != null ? RouteDecisionUtils.sessionDedupKey(sendDigest) : null;
        DedupGate dedupGate = uploadDedup;
        // Rows are only tracked when each sample has its stored row at the same index.
        boolean rowAligned = !samples.isEmpty() && rawSamples.size() == samples.size();
        // For example, three samples with three rows are aligned, while one sample with no rows is
        // not, and uses wire keys instead.
        List alignedRows = rowAligned ? rawSamples : EmptyList.INSTANCE;
        HashSet seen = new HashSet<>();
        ArrayList uniqueSamples = new ArrayList<>();
        ArrayList uniqueRows = new ArrayList<>();
        int size = samples.size();
        // Samples whose report is null or lacks a dedup_key are dropped here in both modes.
        for (int index = 0; index < size; index++) {
            RouteSample sample = (RouteSample) samples.get(index);
            JsonObject json = RouteDecisionUtils.buildReport(sample);
            JsonElement node;
            String key;
            if (json != null && (node = json.get("dedup_key")) != null) {
                key = JsonElementKt.getJsonPrimitive(node).getContent();
            } else {
                key = null;
            }
            if (key != null && seen.add(key)) {
                uniqueSamples.add(samples.get(index));
                // In aligned mode, each kept sample adds its row at the same moment, so uniqueRows
                // stays index-aligned with uniqueSamples.
                if (index < alignedRows.size()) {
                    uniqueRows.add(alignedRows.get(index));
                }
            }
        }
        ArrayList claimedKeys = new ArrayList<>();
        ArrayList claimedSamples = new ArrayList<>();
        ArrayList claimedRows = new ArrayList<>();
        // A row key is "row|domain|net|learnedAt|syncGen", for example "row|h|wifi|5000|2", so a
        // row learned again produces a new key and can be uploaded again.
        if (rowAligned) {
            int count = uniqueSamples.size();
            for (int index = 0; index < count; index++) {
                String[] parts = new String[4];
                LearnedRoute2 row = (LearnedRoute2) uniqueRows.get(index);
                parts[0] = row.domain;
                parts[1] = row.net.id();
                parts[2] = String.valueOf(row.learnedAtMs);
                parts[3] = String.valueOf(row.syncGen);
                String key = "row|".concat(CollectionsKt.joinToString(CollectionsKt.listOf(parts), "|", "", "", -1, "...", null));
                // A failed claim drops the sample from this batch, together with its row.
                if (dedupGate.tryClaim(key)) {
                    claimedKeys.add(key);
                    claimedSamples.add(uniqueSamples.get(index));
                    claimedRows.add(row);
                }
            }
        } else {
            int count = uniqueSamples.size();
            for (int index = 0; index < count; index++) {
                RouteSample sample = (RouteSample) uniqueSamples.get(index);
                JsonObject json = RouteDecisionUtils.buildReport(sample);
                JsonElement node;
                String key;
                if (json != null && (node = json.get("dedup_key")) != null) {
                    key = JsonElementKt.getJsonPrimitive(node).getContent();
                } else {
                    key = null;
                }
                if (key == null) {
                    continue;
                }
                // The wire prefix keeps sample keys apart from row and session keys in the shared
                // gate.
                String wireKey = "wire|".concat(key);
                if (dedupGate.tryClaim(wireKey)) {
                    claimedKeys.add(wireKey);
                    claimedSamples.add(sample);
                }
            }
        }
        boolean sessionClaimed;
        if (sessionDedupKey != null) {
            // A digest whose session key was already claimed is not sent again.
            String key = "session|".concat(sessionDedupKey);
            if (dedupGate.tryClaim(key)) {
                claimedKeys.add(key);
                sessionClaimed = true;
            } else {
                sessionClaimed = false;
            }
        } else {
            sessionClaimed = false;
        }
        // The claimed keys travel with the batch alongside the samples, rows and session flag.
        UploadBatch uploadBatch = new UploadBatch(claimedSamples, claimedRows, claimedKeys, sessionClaimed);
        // No task is queued when nothing was claimed; in that case claimedKeys is empty as well.
        if (!claimedSamples.isEmpty() || sessionClaimed) {
            Context appContext = context.getApplicationContext();
            SessionDigest digest = sessionClaimed ? sendDigest : null;
            UploadTask task = new UploadTask(appContext, uploadBatch, digest, (byte) 2);
            uploader.execute(task);
        }
    }

    /**
     * Because T is inferred as an unchecked type at the call site, any throwable, checked ones
     * included, passes through without wrapping; the RuntimeException return type lets callers
     * write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
