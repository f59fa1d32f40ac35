/*
 * Checks a remote version file for a newer build and wraps the outcome in a FetchResult.
 * checkForUpdate builds the request URL from an optional, sanitized bucket preference. It asks
 * isPrimaryRouteFine whether the VPN is connected through a non-direct route mode and passes both
 * to CatalogFetcher.fetch. The fetch counts as cancelled once CatalogFetcher.requestCounter
 * changes from the value read before the call, so a later check supersedes an earlier one.
 */
package unnamed;

import android.content.Context;

import kotlin.Result;
import kotlin.text.StringsKt;

import lol.siag.link.core.model.RouteMode;
import lol.siag.link.core.profile.ProfileStore;
import lol.siag.link.vpn.ConnStatus;
import lol.siag.link.vpn.VpnRuntime;

import io.nekohasekai.libbox.Libbox;

import java.io.File;

public abstract class Equality {
    public static FetchResult checkForUpdate(Context context) {
        Object bucketRaw;
        // A learn_contribute flag set to false gives an empty bucket, and so does any exception
        // while reading preferences.
        try { PrefsStore prefs = new PrefsStore(context); bucketRaw = prefs.prefs.getBoolean("learn_contribute", true) ? prefs.bucket() : ""; }
        catch (Throwable t) { bucketRaw = new Result.Failure(t); }
        String bucketSource = (String) (bucketRaw instanceof Result.Failure ? "" : bucketRaw);
        // Trims the text, keeps only letters and digits, then caps it at 16 characters; for
        // example " ab-c 12 " becomes "abc12".
        String source = StringsKt.trim((CharSequence) bucketSource).toString();
        StringBuilder cleanBuilder = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (Character.isLetterOrDigit(c)) { cleanBuilder.append(c); }
        }
        String cleaned = cleanBuilder.toString();
        String truncated = StringsKt.take(cleaned, 16);
        // An empty bucket drops the query parameter.
        // The system property siag.update.url points the check at another host (tests serve the file locally).
        String versionUrl = System.getProperty("siag.update.url", "https://updates.example/assets/client/version.json");
        String url = (truncated.length() == 0) ? versionUrl : versionUrl.concat("?bucket=").concat(truncated);
        // Snapshot of the shared counter; the lambda reports cancellation as soon as any later
        // call changes it.
        int cancelCount = CatalogFetcher.requestCounter.get();
        FetchOutcome result = CatalogFetcher.fetch(url, isPrimaryRouteFine(context), () -> CatalogFetcher.requestCounter.get() != cancelCount);
        if (result.outcome.equals("cancel")) { return new FetchResult(new CheckResult("暂时无法检查", "", false, null), result.summary(), false); }
        UpdateOffer info = (result.body != null) ? UpdateInfoParser.parse(result.body) : null;
        if (result.ok && info != null) {
            int code = info.code;
            // An offer is built only for a parsed code above 70; a failed fetch or an unparseable
            // body falls through to the cannot-check result.
            if (code > 70) { return new FetchResult(new CheckResult("发现新版本 ".concat(info.name), info.note, true, info), result.summary(), true); }
            else { return new FetchResult(new CheckResult("已是最新", "", false, null), result.summary(), true); }
        }
        return new FetchResult(new CheckResult("暂时无法检查", "", false, null), result.summary(), true);
    }
    public static boolean isPrimaryRouteFine(Context context) {
        Object modeRaw;
        // Any exception while loading the profile or mapping its route mode leaves mode null, and
        // the method then returns false.
        try { modeRaw = RouteMode.Companion.fromWire(new ProfileStore(new File(context.getFilesDir(), "siaglink")).load().routeMode); }
        catch (Throwable ex) { modeRaw = new Result.Failure(ex); }
        RouteMode mode = (RouteMode) (modeRaw instanceof Result.Failure ? null : modeRaw);
        boolean hasAccess = false;
        // probes whether the bundled library exposes this mode
        try { int mask = Libbox.CommandClashMode; hasAccess = true; } catch (Throwable ignore) {}
        ConnStatus state = VpnRuntime.INSTANCE.getPhase().getValue().getStatus();
        if (mode != null) {
            boolean isConnected = state == ConnStatus.CONNECTED;
            boolean isDirect = mode == RouteMode.DIRECT;
            // True only when the field was readable, the VPN phase reports CONNECTED and the mode
            // is anything but DIRECT.
            if (hasAccess && isConnected && !isDirect) { return true; }
        }
        return false;
    }
}
