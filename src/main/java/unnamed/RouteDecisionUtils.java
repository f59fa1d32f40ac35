/*
 * Normalizes route-probe results and routing events into fixed vocabularies and builds the records
 * derived from them. Free-form labels such as outbound tags, winners, error kinds, stages and
 * tokens are trimmed, lowercased and checked against the static sets declared at the top, and
 * unrecognized values are replaced by a fallback. buildProbePlan turns a direct RTT and a proxy
 * probe summary into a ProbeDecision, buildCandidate turns that decision into a LearnedRoute2, and
 * buildReport turns a RouteSample into a JsonObject report, or null when the sample fails its
 * checks. extractHost, ipv4ToLong, prefixMask and stringField are helpers that the larger methods
 * call, and the dedup keys come from DnsCache.hashHex over pipe-joined fields. Every method is
 * static, none writes shared state, and they can be called in any order.
 */
package unnamed;

import kotlin.Pair;
import kotlin.Result;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonArray;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonElementKt;
import kotlinx.serialization.json.JsonKt;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonObjectBuilder;
import kotlinx.serialization.json.JsonPrimitive;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Has only static members and is used through the class name; being abstract, it is never
 * instantiated directly.
 */
public abstract class RouteDecisionUtils {

   /**
    * JSON configuration built from Json.Default with a LineFormatter applied; in this class it is
    * used by parseHintsList to parse hint text.
    */
   public static final Json DEFAULT_CODEC = JsonKt.Json(Json.Default, new LineFormatter((byte) 14));
   /**
    * buildReport returns null for a sample whose lowercased winner is not one of these four
    * values.
    */
   public static final Set winnerValues = SetsKt.setOf("direct", "proxy", "both", "neither");
   /**
    * buildProbePlan falls back to "tcp" if its computed kind is outside this set, and buildReport
    * writes probe_kind only for a member.
    */
   public static final Set probeKinds = SetsKt.setOf("tcp", "tls", "http");
   /**
    * Outbound labels outside this set are coerced to "unknown" by buildWinnerState and by
    * buildReport for via and inferred_outbound.
    */
   public static final Set outboundKinds = SetsKt.setOf("proxy", "direct", "block", "unknown");
   /**
    * buildReport replaces any decision outside this set with "default_proxy" or "probed".
    */
   public static final Set decisionReasons = SetsKt.setOf("default_proxy", "learned", "probed", "private", "exception");
   /**
    * buildReport's filter for the error and probe error fields; bizErr is also kept when it is a
    * member.
    */
   public static final Set errorKinds = SetsKt.setOf("timeout", "", "tls", "dns", "bind", "none");
   /**
    * rtt_source is written to the report only when the sanitized value is a member of this set.
    */
   public static final Set rttSources = SetsKt.setOf("probe", "stored_probe", "unmeasured");
   /**
    * winner_source is written to the report only when the sanitized value is a member of this set.
    */
   public static final Set winnerSources = SetsKt.setOf("probe", "stored_probe", "observed");
   /**
    * biz_reason values outside this set are reported as "no_app_status".
    */
   public static final Set bizReasons = SetsKt.setOf("no_app_status");
   public static final Set promptOutcomes = SetsKt.setOf("shown", "fail", "cancel");
   /**
    * In the lane branch of buildReport, bizErr is written under "err" only when it belongs to this
    * set.
    */
   public static final Set errorScopes = SetsKt.setOf("timeout", "", "tls", "dns", "none");
   /**
    * Allowed values for direct_stage and proxy_stage; anything else is blanked and left out of the
    * report.
    */
   public static final Set stageErrors = SetsKt.setOf("dns", "bind", "tcp", "tls", "http", "timeout", "", "none");
   /**
    * buildReport still builds a report without a valid host when the classified package is a
    * member of this set.
    */
   public static final Set appPackages = SetsKt.setOf("vending", "", "douyin");


   /**
    * Merges two optional outbound labels into one of direct, block, unknown or proxy. Each is
    * trimmed and lowercased, and null becomes empty. "direct" on either side wins over everything,
    * then "block" or "reject" on either side gives "block". For example ("Proxy-A", null) gives
    * "proxy", while (" DNS-out", "x") gives "unknown".
    */
   public static final String resolveOutbound(String outbound, String alternative) {
      String second = null;
      String trimmed;
      String first;
      if(outbound != null && (trimmed = StringsKt.trim(outbound).toString()) != null) {
         first = trimmed.toLowerCase(Locale.ROOT);
      } else {
         first = null;
      }

      String secondOrEmpty = "";
      if(first == null) {
         first = "";
      }

      if(alternative != null) {
         String trimmedAlternative = StringsKt.trim(alternative).toString();
         if(trimmedAlternative != null) {
            second = trimmedAlternative.toLowerCase(Locale.ROOT);
         }
      }

      if(second != null) {
         secondOrEmpty = second;
      }

      String result = "direct";
      if(!first.equals("direct") && !secondOrEmpty.equals("direct")) {
         result = "block";
         if(!first.equals("block") && !secondOrEmpty.equals("block") && !first.equals("reject") && !secondOrEmpty.equals("reject")) {
            // "unknown" applies when both labels are empty, when either is exactly "dns", or when
            // the first starts with "dns-"; the prefix test looks at the first label alone. One
            // empty label beside a non-empty one, such as ("", "foo"), falls through to "proxy".
            if(first.length() == 0 && secondOrEmpty.length() == 0 || secondOrEmpty.equals("dns") || first.equals("dns")
                  || StringsKt.startsWith(first, "dns-", false)) {
               return "unknown";
            }
            return "proxy";
         }
      }
      return result;
   }

   /**
    * Returns the trimmed value when it is 1 to 64 characters of letters, digits, '-' or '_', and
    * an empty string otherwise. Character.isLetterOrDigit also accepts non-ASCII letters and
    * digits. For example "  abc-12 " gives "abc-12", "a b" gives "" and a 65-character token gives
    * "".
    */
   public static final String sanitizeToken(String value) {
      String trimmed = StringsKt.trim(value).toString();
      int length = trimmed.length();
      // The upper bound is exclusive, so 64 characters is the longest accepted length.
      if(1 <= length && length < 65) {
         for(int index = 0; index < trimmed.length(); index++) {
            char ch = trimmed.charAt(index);
            if(!Character.isLetterOrDigit(ch) && ch != '-' && ch != '_') {
               return "";
            }
         }
         return trimmed;
      }
      return "";
   }

   /**
    * Like sanitizeToken, except the length limit is supplied by the caller and is inclusive, and
    * '.' and '+' are also allowed. sanitizeName(16, "pixel-8+") returns the text unchanged; a
    * 17-character value or one containing a space gives "".
    */
   public static final String sanitizeName(int maxLength, String value) {
      String trimmed = StringsKt.trim(value).toString();
      int length = trimmed.length();
      if(1 <= length && length <= maxLength) {
         for(int index = 0; index < trimmed.length(); index++) {
            char ch = trimmed.charAt(index);
            if(!Character.isLetterOrDigit(ch) && ch != '.' && ch != '_' && ch != '-' && ch != '+') {
               return "";
            }
         }
         return trimmed;
      }
      return "";
   }

   /**
    * Picks a single error tag for a probe outcome. Any choice other than NEITHER gives "none". For
    * NEITHER the tags are tried in the order listed, and the first one equal to either side's
    * error is returned, so directErr "tls" with proxyErr "dns" yields "dns". If nothing matches,
    * the result is "timeout".
    */
   public static final String errorTagFor(RouteChoice choice, String directErr, String proxyErr) {
      // Dereferences choice so that a null choice throws NullPointerException before any
      // comparison.
      choice.getClass();
      if(choice != RouteChoice.NEITHER) {
         return "none";
      }
      // First matching error in priority order
      for(String tag : CollectionsKt.listOf(new String[]{"dns", "bind", "tls", "", "timeout"})) {
         if(directErr.equals(tag) || proxyErr.equals(tag)) {
            return tag;
         }
      }
      return "timeout";
   }

   /**
    * Keeps an RTT only within 0 to 1,800,000 inclusive; null, negative or larger values all give
    * null.
    */
   public static final Long validRttOrNull(Long value) {
      if(value != null && value >= 0L && value <= 1800000L) {
         return value;
      }
      return null;
   }

   /**
    * Turns one direct measurement and one proxy probe summary into a ProbeDecision. The deepest
    * layer the proxy probe passed (http, then tls, then tcp) sets probedKind. Each RTT is kept
    * only when it lies in 0..8000, and the proxy RTT counts only past tcp. Example: tlsOk with
    * proxyRttMs 120, and a measured directRtt of 9000 with preferredKind "http", give proxy 120,
    * direct null, kind "tls" and choice PROXY with err "none".
    */
   public static final ProbeDecision buildProbePlan(boolean directMeasured, Integer directRtt, QuicSummary probe, String preferredKind) {
      boolean httpOk = probe.httpOk;
      String err = "tls";
      String kind = "http";
      String probedKind;
      if(httpOk) {
         probedKind = "http";
      } else if(probe.tlsOk) {
         probedKind = "tls";
      } else {
         probedKind = "tcp";
      }

      boolean usesProxyRtt = probedKind.equals("tls") || probedKind.equals("http");
      Integer direct;
      // The direct RTT counts only when directMeasured is true; an unmeasured value is dropped
      // even if it is in range.
      if(directMeasured && directRtt != null && directRtt.intValue() >= 0 && directRtt.intValue() <= 8000) {
         direct = directRtt;
      } else {
         direct = null;
      }

      Integer proxy;
      if(usesProxyRtt) {
         Integer proxyRtt = probe.proxyRttMs;
         proxy = proxyRtt == null || proxyRtt.intValue() < 0 || proxyRtt.intValue() > 8000 ? null : proxyRtt;
      } else {
         proxy = null;
      }

      // kind is "http" when the proxy probe reached http, or when a direct RTT exists and "http"
      // was preferred. Otherwise it is "tls" when the probe reached tls or a direct RTT exists,
      // and "tcp" in the remaining case.
      boolean directOverHttp = direct != null && preferredKind.equals("http");
      if(!probedKind.equals("http") && !directOverHttp) {
         if(!probedKind.equals("tls") && direct == null) {
            kind = "tcp";
         } else {
            kind = "tls";
         }
      }

      // Guard that keeps kind inside probeKinds if the branches above ever produce another value.
      if(!probeKinds.contains(kind)) {
         kind = "tcp";
      }

      RouteChoice choice;
      // The choice reflects which RTTs survived validation: both, only proxy, only direct, or
      // neither.
      if(direct != null && proxy != null) {
         choice = RouteChoice.BOTH;
      } else if(proxy != null) {
         choice = RouteChoice.PROXY;
      } else if(direct != null) {
         choice = RouteChoice.DIRECT;
      } else {
         choice = RouteChoice.NEITHER;
      }

      // With no usable RTT, a non-tcp kind reports "timeout" and a tcp kind keeps the initial
      // "tls"; any winner reports "none".
      if(choice != RouteChoice.NEITHER) {
         err = "none";
      } else if(!kind.equals("tcp")) {
         err = "timeout";
      }

      switch (choice) {
         case DIRECT:
            // The fourth argument is read back as ttlMs by buildCandidate: 1,209,600,000 ms, which
            // is 14 days, for a winner and 7,200,000 ms, which is 2 hours, for NEITHER. Only the
            // RTTs that match the choice are passed.
            return new ProbeDecision(choice, direct, null, 1209600000L, kind, err, "", "", "", "");
         case PROXY:
            return new ProbeDecision(choice, null, proxy, 1209600000L, kind, err, "", "", "", "");
         case BOTH:
            return new ProbeDecision(choice, direct, proxy, 1209600000L, kind, err, "", "", "", "");
         case NEITHER:
            return new ProbeDecision(choice, null, null, 7200000L, kind, err, "", "", "", "");
         default:
            ErrorReporter.noWhenBranch();
            return null;
      }
   }

   /**
    * Builds the pair of source labels. A non-stored result is ("observed", "unmeasured"); a stored
    * one is ("stored_probe", x), where x is "stored_probe" when storedProbe is set and
    * "unmeasured" otherwise.
    */
   public static final EgressLayers buildRttState(boolean stored, boolean storedProbe) {
      return !stored?new EgressLayers("observed", "unmeasured"):new EgressLayers("stored_probe", storedProbe?"stored_probe":"unmeasured");
   }

   /**
    * Derives the winner state from an observed outbound tag. A trimmed, lowercased tag of proxy,
    * direct or block is returned in both outbound positions with source "observed". An "unknown"
    * or unrecognized tag falls to the special cases below, and otherwise gives ("unknown",
    * "unknown", "none"). outbound is dereferenced without a null check.
    */
   public static final WinnerState buildWinnerState(String outbound, String winner, String domain, String packageName, String status) {
      String normalized = StringsKt.trim(outbound).toString().toLowerCase(Locale.ROOT);
      Set kinds = outboundKinds;
      String resolved = normalized;
      if(!kinds.contains(normalized)) {
         resolved = "unknown";
      }

      if(!resolved.equals("unknown")) {
         return new WinnerState(resolved, resolved, "observed");
      } else {
         boolean storePackage;
         // storePackage is set when packageName equals either of the two literals compared here.
         if(!packageName.equals("vending") && !packageName.equals("")) {
            storePackage = false;
         } else {
            storePackage = true;
         }

         // A proxy winner for one of those packages with status "closed" is credited to proxy,
         // while the observed side stays "unknown".
         if(winner.equals("proxy") && storePackage && status.equals("closed")) {
            return new WinnerState("unknown", "proxy", "play_closed_empty_tag");
         } else {
            String host = extractHost(domain);
            // A proxy winner on a host that StrictDomains marks strict is also credited to proxy;
            // a domain without an extractable host never takes this path.
            return winner.equals("proxy") && host != null && StrictDomains.isStrict(host)?new WinnerState("unknown", "proxy", "play_strict_unobserved"):new WinnerState(resolved, "unknown", "none");
         }
      }
   }

   /**
    * Builds one JSON report from a route sample, or returns null when the sample fails the gate:
    * it needs a usable host or a package in appPackages, a winner in winnerValues, and a net of
    * wifi, cell or other. Each free-text field is then trimmed or lowercased and checked against
    * its whitelist. Rejected optional fields are left out, and required fields fall back to a
    * fixed value. A field whose value comes from the sample's lane decides which error fields are
    * written.
    */
   public static final JsonObject buildReport(RouteSample event) {
      String domain = event.domain;
      long timestamp = event.ts;
      String rttBucket = event.rttBucket;
      String error = event.error;
      String lane = event.lane;
      String host = extractHost(domain);
      String packageName = event.packageName;
      // When no host can be extracted, the raw domain string is what gets classified.
      String source = host == null ? event.domain : host;
      String trimmedPackage = StringsKt.trim(packageName).toString();
      Locale locale = Locale.ROOT;
      String pkg = trimmedPackage.toLowerCase(locale);
      // The package name is kept only if it is a known source type; otherwise SourceClassifier
      // derives one from the host or domain.
      if(!SourceClassifier.sourceTypes.contains(pkg)) {
         pkg = SourceClassifier.classifySource(null, source);
      }

      if(host != null || appPackages.contains(pkg)) {
         String winner = event.winner.toLowerCase(locale);
         if(winnerValues.contains(winner)) {
            String net = event.net.toLowerCase(locale);
            if(net.equals("wifi") || net.equals("cell") || net.equals("other")) {
               String via = event.via.toLowerCase(locale);
               Set outbounds = outboundKinds;
               String unknown = "unknown";
               // via falls back to "unknown", and a recognized observed outbound then overrides
               // it, so via "proxy" with observed "direct" reports "direct".
               if(!outbounds.contains(via)) {
                  via = "unknown";
               }

               String observed = event.observedOutbound.toLowerCase(locale);
               if(outbounds.contains(observed)) {
                  via = observed;
               }

               String inferred = event.inferredOutbound.toLowerCase(locale);
               // An unrecognized inferred outbound takes the resolved via value.
               if(!outbounds.contains(inferred)) {
                  inferred = via;
               }

               String decision = StringsKt.trim(event.decision).toString().toLowerCase(locale);
               // An unrecognized decision becomes "default_proxy" when the lane equals the literal
               // compared here and via is proxy, and "probed" in every other case.
               if(!decisionReasons.contains(decision)) {
                  String laneLower = lane.toLowerCase(locale);
                  if(laneLower.equals("") && via.equals("proxy")) {
                     decision = "default_proxy";
                  } else {
                     decision = "probed";
                  }
               }

               String err = error.toLowerCase(locale);
               Set errors = errorKinds;
               if(!errors.contains(err)) {
                  err = "none";
               }

               String probeErr = event.probeErr.toLowerCase(locale);
               if(!errors.contains(probeErr)) {
                  probeErr = "";
               }

               String bizErr = event.bizErr.toLowerCase(locale);
               // bizErr survives when it is "unknown" or a recognized error kind; anything else is
               // blanked.
               if(!bizErr.equals("unknown") && !errors.contains(bizErr)) {
                  bizErr = "";
               }

               String probeKind = event.probeKind.toLowerCase(locale);
               String laneName = lane.toLowerCase(locale);
               JsonObjectBuilder builder = new JsonObjectBuilder();
               if(host != null) {
                  builder.put("domain", JsonElementKt.JsonPrimitive(host));
               }

               builder.put("winner", JsonElementKt.JsonPrimitive(winner));
               // The same winner value is written under both winner and probe_winner.
               builder.put("probe_winner", JsonElementKt.JsonPrimitive(winner));
               builder.put("net", JsonElementKt.JsonPrimitive(net));
               builder.put("rtt_bucket", JsonElementKt.JsonPrimitive(rttBucket));
               builder.put("", JsonElementKt.JsonPrimitive(rttBucket));
               // rtt_source and winner_source are added only when the sanitized text is a
               // whitelisted value; a blank result is simply omitted.
               String rttSource = sanitizeName(32, event.rttSource);
               if(rttSources.contains(rttSource)) {
                  builder.put("rtt_source", JsonElementKt.JsonPrimitive(rttSource));
               }

               String winnerSource = sanitizeName(32, event.winnerSource);
               if(winnerSources.contains(winnerSource)) {
                  builder.put("winner_source", JsonElementKt.JsonPrimitive(winnerSource));
               }

               String deviceBucket = sanitizeName(16, event.deviceBucket);
               // device_bucket is always written, even when sanitizing blanks it, because it also
               // feeds the fallback dedup key.
               builder.put("device_bucket", JsonElementKt.JsonPrimitive(deviceBucket));
               String appVer = sanitizeName(32, event.appVer);
               if(appVer.length() > 0) {
                  builder.put("", JsonElementKt.JsonPrimitive(appVer));
               }

               // Zero or negative timestamps are not written.
               if(timestamp > 0L) {
                  JsonElementBuildersKt.put(builder, "", timestamp);
               }

               if(probeKinds.contains(probeKind)) {
                  builder.put("probe_kind", JsonElementKt.JsonPrimitive(probeKind));
               }

               // The resolved via is written under three keys; inferred_outbound is the only key
               // that can differ from them.
               builder.put("via", JsonElementKt.JsonPrimitive(via));
               builder.put("egress", JsonElementKt.JsonPrimitive(via));
               builder.put("observed_outbound", JsonElementKt.JsonPrimitive(via));
               builder.put("inferred_outbound", JsonElementKt.JsonPrimitive(inferred));
               String inferReason = sanitizeName(32, event.inferReason);
               // A blank infer reason is derived. It is "observed" when a known via equals the
               // inferred outbound, "none" when both are unknown, and "unspecified" otherwise, so
               // via proxy with inferred direct gives "unspecified".
               if(StringsKt.isBlank(inferReason)) {
                  if(!via.equals("unknown") && via.equals(inferred)) {
                     inferReason = "observed";
                  } else if(via.equals("unknown") && inferred.equals("unknown")) {
                     inferReason = "none";
                  } else {
                     inferReason = "unspecified";
                  }
               }

               builder.put("infer_reason", JsonElementKt.JsonPrimitive(inferReason));
               builder.put("decision", JsonElementKt.JsonPrimitive(decision));
               builder.put("pkg", JsonElementKt.JsonPrimitive(pkg));
               // In this lane branch, err carries bizErr (only when it is in errorScopes) and the
               // probe side goes to probe_err. A non-blank probeErr replaces err, and probe_err is
               // written only when the result is non-empty and not "none".
               if(laneName.equals("")) {
                  if(!bizErr.equals("unknown")) {
                     if(!errors.contains(bizErr)) {
                        if(StringsKt.isBlank(bizErr) && !StringsKt.isBlank(error)) {
                           bizErr = err;
                        } else {
                           bizErr = "unknown";
                        }
                     }
                  } else {
                     bizErr = "unknown";
                  }

                  if(StringsKt.isBlank(probeErr)) {
                     if(err.equals("none")) {
                        err = "";
                     }
                  } else {
                     err = probeErr;
                  }

                  builder.put("err_scope", JsonElementKt.JsonPrimitive(""));
                  builder.put("", JsonElementKt.JsonPrimitive(bizErr));
                  // biz_reason accompanies only an "unknown" bizErr; an unrecognized reason is
                  // reported as "no_app_status".
                  if(bizErr.equals("unknown")) {
                     String bizReason = sanitizeName(32, event.bizReason);
                     builder.put("biz_reason", JsonElementKt.JsonPrimitive(!bizReasons.contains(bizReason) ? "no_app_status" : bizReason));
                  }

                  if(errorScopes.contains(bizErr)) {
                     builder.put("err", JsonElementKt.JsonPrimitive(bizErr));
                  }

                  if(err.length() > 0 && !err.equals("none")) {
                     builder.put("probe_err", JsonElementKt.JsonPrimitive(err));
                  }
               } else {
                  // Other lanes report err with err_scope "probe", and probe_err falls back to err
                  // when probeErr is blank.
                  builder.put("err", JsonElementKt.JsonPrimitive(err));
                  builder.put("err_scope", JsonElementKt.JsonPrimitive("probe"));
                  builder.put("probe_err", JsonElementKt.JsonPrimitive(!StringsKt.isBlank(probeErr) ? probeErr : err));
                  if(bizErr.length() > 0) {
                     builder.put("", JsonElementKt.JsonPrimitive(bizErr));
                  }
               }

               Boolean pkgProxy = event.pkgProxy;
               if(pkgProxy != null) {
                  JsonElementBuildersKt.put(builder, "pkg_proxy", pkgProxy);
               }

               // The lane is written only for the two lane names tested here.
               if(laneName.equals("probe") || laneName.equals("")) {
                  builder.put("lane", JsonElementKt.JsonPrimitive(laneName));
               }

               String configRev = sanitizeName(32, event.configRev);
               // A blank or rejected configRev is replaced by the fixed literal shown.
               builder.put("config_rev", JsonElementKt.JsonPrimitive(StringsKt.isBlank(configRev)?"0159":configRev));
               String rulesHash = sanitizeName(32, event.rulesHash);
               // A blank rulesHash is replaced by the first 16 characters of DnsCache.hashHex over
               // a fixed string that lists rule stages, so such reports share one value.
               builder.put("rules_hash", JsonElementKt.JsonPrimitive(StringsKt.isBlank(rulesHash)
                     ? StringsKt.take(
                     DnsCache.hashHex("custom-proxy>domestic-exact>learned-direct>protected-proxy>custom-direct>forced-suffix>cn-geo>late-learned-proxy>final"), 16)
                     : rulesHash));
               String routeMode = event.routeMode.toLowerCase(locale);
               // Route modes other than direct, global or smart are reported through the local
               // "unknown" string.
               builder.put("route_mode", JsonElementKt.JsonPrimitive(routeMode.equals("direct") || routeMode.equals("global") || routeMode.equals("smart")
                     ? routeMode : unknown));
               // The event and session ids are written only when sanitizeToken keeps them, meaning
               // 1 to 64 letters, digits, '-' or '_'.
               String eventId = sanitizeToken(event.eventId);
               if(eventId.length() > 0) {
                  builder.put("event_id", JsonElementKt.JsonPrimitive(eventId));
               }

               String sessionId = sanitizeToken(event.sessionId);
               if(sessionId.length() > 0) {
                  builder.put("session_id", JsonElementKt.JsonPrimitive(sessionId));
               }

               String rule = StringsKt.trim(event.rule).toString();
               if(rule == null) {
                  rule = "";
               }

               // Rules that look like URLs or contain whitespace are not reported
               boolean ruleValid = rule.length() != 0 && rule.length() <= 180 && !StringsKt.contains(rule, "://", false)
                     && !StringsKt.contains(rule, '@', false) && !StringsKt.contains(rule, '?', false) && !StringsKt.contains(rule, '#', false);
               // The whitespace scan runs only when the length and character checks have passed,
               // and it stops at the first whitespace character.
               if(ruleValid) {
                  for(int index = 0; index < rule.length(); index++) {
                     if(CharsKt.isWhitespace(rule.charAt(index))) {
                        ruleValid = false;
                        break;
                     }
                  }
               }

               // A rejected rule is blanked, so no rule key is written at all.
               if(!ruleValid) {
                  rule = "";
               }

               if(rule.length() > 0) {
                  builder.put("rule", JsonElementKt.JsonPrimitive(rule));
               }

               // Both stages are trimmed and lowercased, and a value outside stageErrors is
               // blanked and omitted.
               String directStageText = StringsKt.trim(event.directStage).toString();
               Locale rootLocale = Locale.ROOT;
               String directStage = directStageText.toLowerCase(rootLocale);
               Set stages = stageErrors;
               if(!stages.contains(directStage)) {
                  directStage = "";
               }

               if(directStage.length() > 0) {
                  builder.put("direct_stage", JsonElementKt.JsonPrimitive(directStage));
               }

               String proxyStage = StringsKt.trim(event.proxyStage).toString().toLowerCase(rootLocale);
               if(!stages.contains(proxyStage)) {
                  proxyStage = "";
               }

               if(proxyStage.length() > 0) {
                  builder.put("proxy_stage", JsonElementKt.JsonPrimitive(proxyStage));
               }

               // A supplied key is used only if it is 64 lowercase hex characters
               String dedupKey = event.dedupKey.toLowerCase(rootLocale);
               // The input is lowercased first, so an uppercase hex key is accepted after
               // conversion. Each character must be a digit or 'a' through 'f', and any other
               // length or character discards the key.
               if(dedupKey.length() == 64) {
                  for(int index = 0; index < dedupKey.length(); index++) {
                     char ch = dedupKey.charAt(index);
                     if(!Character.isDigit(ch) && ('a' > ch || ch >= 'g')) {
                        dedupKey = null;
                        break;
                     }
                  }
               } else {
                  dedupKey = null;
               }

               // The fallback key hashes ten pipe-joined fields: lane, event id, host or else
               // package, net, winner, decision, timestamp, a constant, device bucket and via.
               // Identical samples therefore get identical keys, and the limit of -1 means the
               // joined text is never truncated.
               if(dedupKey == null) {
                  String keyHost = host == null ? pkg : host;
                  String time = String.valueOf(timestamp);
                  dedupKey = DnsCache.hashHex(CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{laneName, eventId, keyHost, net, winner, decision, time, "0159", deviceBucket, via}), "|", "", "", -1, "...", null));
               }

               builder.put("dedup_key", JsonElementKt.JsonPrimitive(dedupKey));
               // Destination and byte counters are reported only for samples whose privacy flag is
               // set.
               if(event.privacy) {
                  String endpoint = StringsKt.trim(event.destEndpoint).toString();
                  if(endpoint == null) {
                     endpoint = "";
                  }

                  // Accepts "ipv4:port" or "[ipv6]:port"
                  Pair destination;
                  parse: {
                     // Endpoints that are empty or contain '@', '/', '?' or a backslash are
                     // rejected before any split.
                     if(endpoint.length() != 0 && !StringsKt.contains(endpoint, '@', false) && !StringsKt.contains(endpoint, '/', false)
                           && !StringsKt.contains(endpoint, '?', false) && !StringsKt.contains(endpoint, '\\', false)) {
                        String address;
                        String port;
                        // Bracketed form: the address runs from after '[' to the first ']', and
                        // the port follows an optional ':'. For example "[fe80::1]:443" gives the
                        // address "fe80::1" and the port "443".
                        if(StringsKt.startsWith(endpoint, '[', false)) {
                           int close = StringsKt.indexOf(endpoint, ']', 0, false);
                           if(close < 0) {
                              destination = null;
                              break parse;
                           }
                           address = endpoint.substring(1, close);
                           port = StringsKt.removePrefix(endpoint.substring(close + 1), ":");
                        } else {
                           int colon = StringsKt.lastIndexOf(endpoint, ':', endpoint.length() - 1, false);
                           if(colon <= 0) {
                              destination = null;
                              break parse;
                           }
                           address = endpoint.substring(0, colon);
                           port = endpoint.substring(colon + 1);
                        }

                        List parts = StringsKt.split(address, new char[]{}, false, 0);
                        validAddress: {
                           int index = 0;
                           notIpv4: {
                              // Exactly four parts, each parsing to an integer from 0 to 255,
                              // accept the address as IPv4; any failing part drops to the IPv6
                              // test.
                              if(parts.size() == 4) {
                                 if(parts.isEmpty()) {
                                    break validAddress;
                                 }
                                 for(String part : (List<String>) parts) {
                                    IntProgression octetRange = new IntRange(0, 255);
                                    Integer octet = StringsKt.toIntOrNull(part);
                                    if(octet != null) {
                                       int octetValue = octet;
                                       if(octetValue >= 0 && octetValue <= octetRange.getLast()) {
                                          continue;
                                       }
                                    }
                                    break notIpv4;
                                 }
                                 break validAddress;
                              }
                           }

                           // Otherwise the address must contain ':', be at most 45 characters, and
                           // consist only of hex digits and ':'. The first other character rejects
                           // it.
                           if(StringsKt.contains(address, ':', false) && address.length() <= 45) {
                              while(true) {
                                 if(index >= address.length()) {
                                    break validAddress;
                                 }
                                 char ch = address.charAt(index);
                                 if(!Character.isDigit(ch) && ('a' > ch || ch >= 'g')
                                       && ('A' > ch || ch >= 'G') && ch != ':') {
                                    break;
                                 }
                                 index++;
                              }
                           }
                           destination = null;
                           break parse;
                        }

                        // A port that is not an integer, or lies outside 1 to 65535, rejects the
                        // whole destination.
                        Integer portNumber = StringsKt.toIntOrNull(port);
                        if(portNumber != null) {
                           int portValue = portNumber;
                           if(1 <= portValue && portValue < 65536) {
                              destination = new Pair(address, portNumber);
                           } else {
                              destination = null;
                           }
                        } else {
                           destination = null;
                        }
                     } else {
                        destination = null;
                     }
                  }

                  // dest_ip and dest_port appear together or not at all.
                  if(destination != null) {
                     builder.put("dest_ip", JsonElementKt.JsonPrimitive((String) destination.getFirst()));
                     JsonElementBuildersKt.put(builder, "dest_port", (Number) destination.getSecond());
                  }

                  long bytesUp = event.bytesUp;
                  // Each byte counter is written when it is zero or more, so a negative value
                  // leaves it out.
                  if(bytesUp >= 0L) {
                     JsonElementBuildersKt.put(builder, "bytes_up", bytesUp);
                  }

                  long bytesDown = event.bytesDown;
                  if(bytesDown >= 0L) {
                     JsonElementBuildersKt.put(builder, "bytes_down", bytesDown);
                  }
               }

               return builder.build();
            }
         }
      }

      // Reached when the host or package, winner or net gate fails.
      return null;
   }

   /**
    * Folds four integer parts, each 0 to 255, into one 32-bit value held in a long, with the first
    * part in the high byte. Each part shifts the running value left 8 bits and ORs in the octet,
    * so parts 192, 168, 1 and 10 give 3232235786. A blank input, a part count other than four, or
    * any bad part gives null.
    */
   public static final Long ipv4ToLong(String address) {
      if(address != null && !StringsKt.isBlank(address)) {
         List parts = StringsKt.split(address, new char[]{}, false, 0);
         if(parts.size() == 4) {
            long result = 0L;
            for(String part : (List<String>) parts) {
               Integer octet = StringsKt.toIntOrNull(part);
               if(octet != null) {
                  int octetValue = octet;
                  if(octetValue >= 0 && octetValue < 256) {
                     result = result << 8 | octetValue;
                     continue;
                  }
               }
               return null;
            }
            return result;
         }
      }

      return null;
   }

   public static final String extractHost(String value) {
      if(value != null && !StringsKt.isBlank(value)) {
         String host = StringsKt.trim(value).toString().toLowerCase(Locale.ROOT);
         int index = 0;
         int schemeEnd = StringsKt.indexOf(host, "://", 0, false);
         if(schemeEnd >= 0) {
            schemeEnd += 3;
            host = host.substring(schemeEnd);
         }

         String authority = StringsKt.substringBefore(host, '/', host);
         authority = StringsKt.substringBefore(authority, '?', authority);
         authority = StringsKt.substringBefore(authority, '#', authority);
         authority = StringsKt.substringBefore(authority, '@', authority);
         authority = StringsKt.substringAfterLast(authority, '@', authority);
         if(!StringsKt.startsWith(authority, '[', false)) {
            // The port is removed at the first ':', then trailing dots are trimmed, so
            // "example.com.:8080" becomes "example.com" at this step.
            String candidate = StringsKt.trim(StringsKt.trimEnd(StringsKt.substringBefore(authority, ':', authority), new char[]{'.'})).toString();
            if(candidate.length() != 0 && candidate.length() <= 253 && StringsKt.contains(candidate, '.', false)) {
               for(int position = 0; position < candidate.length(); position++) {
                  char ch = candidate.charAt(position);
                  if(CharsKt.isWhitespace(ch) || ch == '/' || ch == '?' || ch == '#' || ch == '@') {
                     return null;
                  }
               }

               for(int position = 0; position < candidate.length(); position++) {
                  char ch = candidate.charAt(position);
                  if(!Character.isLetterOrDigit(ch) && ch != '.' && ch != '-' && ch != '_') {
                     return null;
                  }
               }

               // Purely numeric hosts (IP literals) are rejected
               for(; index < candidate.length(); index++) {
                  char ch = candidate.charAt(index);
                  if(!Character.isDigit(ch) && ch != '.') {
                     // Names matching the exclusions on this line give null; any other name with a
                     // non-numeric character is returned.
                     if(!candidate.equals("localhost") && !candidate.endsWith(".local") && !candidate.endsWith("")) {
                        return candidate;
                     }
                     return null;
                  }
               }
               return null;
            }
         }
      }

      return null;
   }

   /**
    * Maps a learned route to a single direction based on its winner's ordinal. Ordinal 0 gives
    * "direct", 1 gives "proxy" and 3 gives null. For ordinal 2 the RTTs decide: proxy 80 with
    * direct 120 gives "proxy", but a tie such as 120 and 120 gives "direct". With only one RTT
    * present, that side is returned, and with none the result is null.
    */
   public static final String directionOf(LearnedRoute2 route) {
      Integer proxyRtt = route.rttProxyMs;
      Integer directRtt = route.rttDirectMs;
      int ordinal = route.winner.ordinal();
      String result;
      if(ordinal != 0 && ordinal != 1 && ordinal != 2) {
         if(ordinal == 3) {
            result = null;
         } else {
            ErrorReporter.noWhenBranch();
            result = null;
         }
      } else if(ordinal != 0) {
         if(ordinal != 1) {
            if(proxyRtt == null || directRtt == null || proxyRtt.intValue() >= directRtt.intValue()) {
               if(directRtt != null) {
                  result = "direct";
               } else if(proxyRtt != null) {
                  result = "proxy";
               } else {
                  result = null;
               }
            } else {
               result = "proxy";
            }
         } else {
            result = "proxy";
         }
      } else {
         result = "direct";
      }

      return result;
   }

   /**
    * Parses hint JSON into RouteHint objects. Blank input, a parse failure or a non-object root
    * all give the empty list. The root's "hints" must be an array. Each entry needs a domain that
    * extractHost accepts, a winner that parses to DIRECT or PROXY, and a non-negative integral
    * confidence that fits in an int. Entries that fail are skipped without stopping the loop.
    */
   public static final List parseHintsList(String json) {
      if(json != null && !StringsKt.isBlank(json)) {
         Object parsed;
         try {
            parsed = JsonElementKt.getJsonObject(DEFAULT_CODEC.parseToJsonElement(json));
         } catch (Throwable e) {
            // Failures are wrapped in Result.Failure and filtered on the next line, so any parse
            // error is treated the same as a missing root.
            parsed = new Result.Failure(e);
         }

         JsonObject root = (JsonObject)(parsed instanceof Result.Failure ? null : parsed);
         if(root != null) {
            Object hintsValue = root.get("hints");
            JsonArray hints;
            if(hintsValue instanceof JsonArray) {
               hints = (JsonArray) hintsValue;
            } else {
               hints = null;
            }

            if(hints != null) {
               ArrayList result = new ArrayList<>();
               for(JsonElement node : hints) {
                  JsonObject entry;
                  if(node instanceof JsonObject) {
                     entry = (JsonObject) node;
                  } else {
                     entry = null;
                  }

                  RouteHint hint = null;
                  if(entry != null) {
                     String host = extractHost(stringField(entry, "domain"));
                     if(host != null) {
                        String winnerText = stringField(entry, "winner");
                        RouteChoice choice = EnumParsers.parseChoice(winnerText);
                        if(choice != null && (choice == RouteChoice.DIRECT || choice == RouteChoice.PROXY)) {
                           JsonElement confidenceNode = entry.get("confidence");
                           if(confidenceNode != null) {
                              JsonPrimitive confidenceValue = JsonElementKt.getJsonPrimitive(confidenceNode);
                              Long confidenceLong = null;
                              try {
                                 // getLong throws NumberFormatException for text such as "1.5",
                                 // which leaves the confidence null and skips the entry.
                                 confidenceLong = JsonElementKt.getLong(confidenceValue);
                              } catch (NumberFormatException ignored) {
                              }

                              Integer confidence;
                              if(confidenceLong != null) {
                                 long longValue = confidenceLong;
                                 // A value like 3000000000 exceeds the int range and is dropped
                                 // rather than wrapped.
                                 if(Integer.MIN_VALUE <= longValue && longValue <= Integer.MAX_VALUE) {
                                    confidence = (int) longValue;
                                 } else {
                                    confidence = null;
                                 }
                              } else {
                                 confidence = null;
                              }

                              if(confidence != null && confidence.intValue() >= 0) {
                                 String netText = stringField(entry, "net");
                                 NetworkKind netType = EnumParsers.parseNet(netText);
                                 // The net field is optional text; whatever EnumParsers.parseNet
                                 // returns for it, including for a missing field, is stored as is.
                                 hint = new RouteHint(host, choice, confidence.intValue(), netType);
                              }
                           }
                        }
                     }
                  }

                  if(hint != null) {
                     result.add(hint);
                  }
               }
               return result;
            }
         }
      }

      return EmptyList.INSTANCE;
   }

   /**
    * Builds a 32-bit network mask held in a long. Prefix 0 or less gives 0 and 32 or more gives
    * all ones; otherwise the ones are shifted left and cut back to 32 bits. Prefix 24 gives
    * 4294967040 and prefix 15 gives 4294836224.
    */
   public static final long prefixMask(int prefixLength) {
      long mask;
      if(prefixLength <= 0) {
         mask = 0L;
      } else if(prefixLength >= 32) {
         mask = 4294967295L;
      } else {
         mask = 4294967295L << 32 - prefixLength & 4294967295L;
      }

      return mask;
   }

   /**
    * Normalizes an outbound tag to direct, block or proxy. Any other tag, including null or empty,
    * becomes "unknown", unless the target's host is marked strict, in which case it becomes
    * "proxy".
    */
   public static final String resolveOutboundTag(String outbound, String target) {
      String trimmed;
      String tag;
      if(outbound != null && (trimmed = StringsKt.trim(outbound).toString()) != null) {
         tag = trimmed.toLowerCase(Locale.ROOT);
      } else {
         tag = null;
      }

      if(tag == null) {
         tag = "";
      }

      // The hash comparisons are each paired with an equals check, so only the exact lowercased
      // names pass unchanged.
      int hash = tag.hashCode();
      // Anything other than "direct", "block" or "proxy"
      if(hash != -1331586071
            ? hash != 93832333 ? hash != 106941038 || !tag.equals("proxy") : !tag.equals("block")
            : !tag.equals("direct")) {
         String host = extractHost(target);
         if(host != null && StrictDomains.isStrict(host)) {
            return "proxy";
         }
         tag = "unknown";
      }

      return tag;
   }

   /**
    * Converts a probe decision for a domain into a learned route, or returns null when no host can
    * be extracted. The winner, RTTs and probe kind come from the decision, the source comes from
    * SourceClassifier, and a blank err becomes "none". The remaining constructor arguments are
    * fixed.
    */
   public static final LearnedRoute2 buildCandidate(String domain, NetworkKind net, ProbeDecision decision, long measuredAt) {
      String host = extractHost(domain);
      if(host == null) {
         return null;
      } else {
         boolean strictUnreachable;
         // A strict host that neither path reached keeps the shorter 1,800,000 TTL instead of the
         // decision's own.
         if(decision.winner == RouteChoice.NEITHER && StrictDomains.isStrict(host)) {
            strictUnreachable = true;
         } else {
            strictUnreachable = false;
         }

         RouteChoice winner = decision.winner;
         Integer directRtt = decision.rttDirectMs;
         Integer proxyRtt = decision.rttProxyMs;
         long ttl;
         if(strictUnreachable) {
            ttl = 1800000L;
         } else {
            ttl = decision.ttlMs;
         }

         String probeKind = decision.probeKind;
         String source = SourceClassifier.classifySource(null, host);
         String err = decision.err;
         String errOrNone = err;
         if(StringsKt.isBlank(err)) {
            errOrNone = "none";
         }

         return new LearnedRoute2(host, net, winner, directRtt, proxyRtt, measuredAt, ttl, probeKind, "", "probed", source, errOrNone, decision.directStage, decision.proxyStage, decision.directErr, decision.proxyErr, false, "", 0, 0L, "", "", "", "", "");
      }
   }

   /**
    * Builds a dedup key for a session digest by hashing ten pipe-joined fields with
    * DnsCache.hashHex, with the first field set to the literal "session". Identical digests give
    * identical keys. The digest must not be null, because getClass dereferences it first.
    */
   public static final String sessionDedupKey(SessionDigest digest) {
      digest.getClass();
      String net = digest.net.toLowerCase(Locale.ROOT);
      int hash = net.hashCode();
      // Any net other than cell, wifi or other is normalized to "other"; the hash tests are paired
      // with equals checks.
      if(hash != 3049826) {
         if(hash != 3649301) {
            if(hash != 106069776 || !net.equals("other")) {
               net = "other";
            }
         } else if(!net.equals("wifi")) {
            net = "other";
         }
      } else if(!net.equals("cell")) {
         net = "other";
      }

      String sessionId = sanitizeToken(digest.sessionId);
      long timestamp = digest.ts;
      String deviceBucket = sanitizeName(16, digest.deviceBucket);
      String time = String.valueOf(timestamp);
      // The normalized net fills two slots, and several slots are fixed literals.
      return DnsCache.hashHex(CollectionsKt.joinToString(CollectionsKt.listOf(new String[]{"session", sessionId, net, net, "", "", time, "0159", deviceBucket, ""}), "|", "", "", -1, "...", null));
   }

   /**
    * Returns a field's primitive content, or null when the key is missing, the content is blank,
    * or it is the text "null", which is also the content of a JSON null. A value that is not a
    * JSON primitive makes getJsonPrimitive throw instead.
    */
   public static final String stringField(JsonObject json, String key) {
      JsonElement node = json.get(key);
      if(node != null) {
         String content = JsonElementKt.getJsonPrimitive(node).getContent();
         if(content != null && !StringsKt.isBlank(content) && !content.equals("null")) {
            return content;
         }
      }

      return null;
   }

   /**
    * Decides on IPv4 text after any '%' zone suffix is removed and the rest is trimmed. Anything
    * that does not parse as IPv4 gives false. Addresses in the ranges checked below give false.
    * Without checkRanges, every other IPv4 address gives true; with checkRanges, the result is
    * true only when the address falls inside one of the NetworkRanges.cidrs entries.
    */
   public static final boolean isPrivateAddress(String value, boolean checkRanges) {
      String address;
      if(value != null) {
         address = StringsKt.trim(StringsKt.substringBefore(value, '%', value)).toString();
      } else {
         address = null;
      }

      if(address == null) {
         address = "";
      }

      if(ipv4ToLong(address) != null) {
         Long parsed = ipv4ToLong(StringsKt.substringBefore(address, '%', address));
         if(parsed != null) {
            long bits = parsed;
            Long reserved = ipv4ToLong("");
            if(reserved != null) {
               if((bits & prefixMask(15)) == (reserved & prefixMask(15))) {
                  return false;
               }
            }
         }

         Long parsedAgain = ipv4ToLong(StringsKt.trim(StringsKt.substringBefore(address, '%', address)).toString());
         if(parsedAgain != null) {
            long bits = parsedAgain;
            // The first octet is the top byte of the 32-bit value and the second is the next byte;
            // the test covers 0, 10, 127, 169.254, 192.168 and 172.16 through 172.31.
            int firstOctet = (int)(bits >> 24);
            int secondOctet = (int)(bits >> 16 & 255L);
            // Unspecified, loopback, link-local and RFC 1918 ranges
            if(firstOctet == 0 || firstOctet == 10 || firstOctet == 127 || firstOctet == 169 && secondOctet == 254
                  || firstOctet == 192 && secondOctet == 168 || firstOctet == 172 && 16 <= secondOctet && secondOctet < 32) {
               return false;
            }
         }

         if(checkRanges) {
            List ranges = NetworkRanges.cidrs;
            // An empty range list means no address can match, so the result is false.
            if(ranges != null && ranges.isEmpty()) {
               return false;
            }

            for(String range : (List<String>) ranges) {
               // Each range is "network/prefix". An entry with a non-numeric prefix, an unparsable
               // network, or a prefix outside 0 to 32 is skipped. A match compares masked bits, so
               // /10 keeps the top ten bits and any address sharing them with the network matches.
               Integer prefix = StringsKt.toIntOrNull(StringsKt.substringAfter(range, '/', ""));
               if(prefix != null) {
                  int prefixLength = prefix;
                  Long addressBits = ipv4ToLong(address);
                  if(addressBits != null) {
                     long addressValue = addressBits;
                     Long networkBits = ipv4ToLong(StringsKt.substringBefore(range, '/', range));
                     if(networkBits != null) {
                        long networkValue = networkBits;
                        if(prefixLength >= 0 && prefixLength < 33) {
                           long mask = prefixMask(prefixLength);
                           if((addressValue & mask) == (mask & networkValue)) {
                              return true;
                           }
                        }
                     }
                  }
               }
            }
            return false;
         }
         return true;
      }

      return false;
   }

   /**
    * Counts the outbound labels, returned as (proxy, direct, other). Matching is exact and case
    * sensitive, and null elements count as other, so ["proxy", "Direct", "direct"] gives (1, 1,
    * 1).
    */
   public static final Triple countOutbounds(Collection outbounds) {
      int proxyCount = 0;
      int directCount = 0;
      int otherCount = 0;
      for(String outbound : (Collection<String>) outbounds) {
         if(Intrinsics.areEqual(outbound, "proxy")) {
            proxyCount++;
            continue;
         }
         if(Intrinsics.areEqual(outbound, "direct")) {
            directCount++;
            continue;
         }
         otherCount++;
      }

      return new Triple(proxyCount, directCount, otherCount);
   }

}
