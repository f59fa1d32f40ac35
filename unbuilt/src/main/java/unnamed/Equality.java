/*
 * Collects unrelated static helpers in one class: an updater that downloads, resumes and verifies
 * an APK before opening the system installer; colour conversions from CIE lightness and sRGB
 * channels; composer-style bodies for text and boxes that pack per-parameter change bits to decide
 * whether to skip; walks up slot-table parent chains; coroutine context helpers; and an
 * accessibility pass that gathers still-visible semantics nodes into an id-keyed map. Most helpers
 * stand alone. The updater calls signatureHashes and equalsSafe. The semantics walkers call
 * hasFlaggedDescendant, which uses isNodeFocused, after each subtree to cut that node's area out
 * of the remaining region.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.net.Uri;
import android.os.Build;
import android.os.Trace;

import androidx.core.content.FileProvider;

import io.nekohasekai.libbox.Libbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import kotlinx.serialization.descriptors.SerialDescriptor;

import sun.misc.Unsafe;

public abstract class Equality {
    /**
     * Ready-made vectors of one to four components, all positive or all negative infinity.
     */
    public static final FloatVector1 POS_INF_1 = new FloatVector1(Float.POSITIVE_INFINITY);
    public static final FloatVector2 POS_INF_2 = new FloatVector2(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    public static final FloatVector3 POS_INF_3 = new FloatVector3(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    public static final FloatVector4 POS_INF_4 = new FloatVector4(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    public static final FloatVector1 NEG_INF_1 = new FloatVector1(Float.NEGATIVE_INFINITY);
    public static final FloatVector2 NEG_INF_2 = new FloatVector2(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    public static final FloatVector3 NEG_INF_3 = new FloatVector3(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    public static final FloatVector4 NEG_INF_4 = new FloatVector4(Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY);
    public static final float[][] RGB_TO_LMS = {{0.401288f, 0.650173f, -0.051461f}, {-0.250268f, 1.204414f, 0.045854f}, {-0.002079f, 0.048952f, 0.953127f}};
    public static final float[][] LMS_TO_RGB = {{1.8620678f, -1.0112547f, 0.14918678f}, {0.38752654f, 0.62144744f, -0.00897398f}, {-0.0158415f, -0.03412294f, 1.0499644f}};
    /**
     * Reference white with Y scaled to 100; labToArgb multiplies its normalized x, y and z by
     * these entries in order.
     */
    public static final float[] WHITE_POINT_D65 = {95.047f, 100.0f, 108.883f};
    public static final float[][] SRGB_TO_XYZ = {{0.41233894f, 0.35762063f, 0.18051042f}, {0.2126f, 0.7152f, 0.0722f}, {0.01932141f, 0.11916382f, 0.9503448f}};
    public static final SlotSource EMPTY_KEY_A = new SlotSource(-1571120048, false, new EmptyComposable());
    public static final SlotSource EMPTY_KEY_B = new SlotSource(-1455401925, false, new ComposableBody((byte) 3));
    /**
     * Shared zero-length arrays that let an empty result be returned without allocating.
     */
    public static final int[] EMPTY_INTS = new int[0];
    public static final long[] EMPTY_LONGS = new long[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final ColorToken PRIMARY_COLOR = ColorToken.Primary;
    public static final TypeToken LABEL_LARGE_STYLE = TypeToken.LabelLarge;
    public static final ColorToken SURFACE_CONTAINER_HIGH_COLOR = ColorToken.SurfaceContainerHigh;
    public static final ShapeToken CORNER_EXTRA_LARGE = ShapeToken.CornerExtraLarge;
    public static final ColorToken ON_SURFACE_COLOR = ColorToken.OnSurface;
    public static final TypeToken HEADLINE_SMALL_STYLE = TypeToken.HeadlineSmall;
    public static final ColorToken ON_SURFACE_VARIANT_COLOR = ColorToken.OnSurfaceVariant;
    public static final TypeToken BODY_MEDIUM_STYLE = TypeToken.BodyMedium;
    public static final ColorToken SECONDARY_COLOR = ColorToken.Secondary;
    public static final TypeToken LABEL_LARGE_STYLE_ALIAS = LABEL_LARGE_STYLE;
    /**
     * Returned by toDescriptorArray for null or empty input.
     */
    public static final SerialDescriptor[] EMPTY_DESCRIPTORS = new SerialDescriptor[0];
    public static final ValueFactory EMPTY_HOLDER = new ValueFactory((byte) 2);
    /**
     * Spans 0 to 10 on both axes; addParentBounds falls back to it when a node has no attached
     * parent layout.
     */
    public static final Rect2 ZERO_RECT = new Rect2(0.0f, 0.0f, 10.0f, 10.0f);
    /**
     * Both symbols carry the same byte tag and differ only in their name.
     */
    public static final StateSymbol STATE_NONE = new StateSymbol("NONE", (byte) 1);
    public static final StateSymbol STATE_PENDING = new StateSymbol("PENDING", (byte) 1);
    public static final TaggedValue TAGGED_DEFAULT = new TaggedValue((byte) 15);

    /**
     * Unwraps the platform Paint held in the holder's value field; the cast throws
     * ClassCastException if value holds anything else.
     */
    public static final Paint nativePaint(PaintHolder paint) {
        if (paint == null) {
            Checks.fail("Extracting native reference is only supported from androidx.compose.ui.graphics.AndroidPaint instances but received " + ClassRef.of(paint.getClass()).name());
        }
        return (Paint) paint.value;
    }
    /**
     * A file source maps to the wildcard image MIME type and an empty source maps to null; any
     * other subtype goes through ErrorReporter.report() and also yields null.
     */
    public static String imageMimeType(ImageSource source) {
        if (source instanceof ImageFile) return "image/*";
        else if (source instanceof ImageNone) return null;
        else ErrorReporter.report();
        return null;
    }
    /**
     * Downloads the offered APK into cache/updates and verifies it against the offer's SHA-256. It
     * then checks package name, version and signing certificates against the running app before
     * opening the system installer. The first phase only yields an UpdateStatus, and success there
     * means siaglink-update.apk has been promoted into place. The second phase re-hashes that file
     * before any install step. Rejections after the download clear the updates directory. Checked
     * exceptions from URI parsing, opening the connection, stream reads and digest creation
     * propagate to the caller.
     */
    public static UpdateStatus downloadAndInstallUpdate(Context context, UpdateOffer offer, DownloadCallback onProgress, ReconnectCallback isCancelled) throws IOException, URISyntaxException, NoSuchAlgorithmException {
        int versionCode = offer.versionCode;
        String urlStr = offer.url;
        // A URL that UpdateInfoParser.isValidUrl rejects ends the call at once with a fixed
        // diagnostic line whose code is the offered version; version 75 gives "... range=0
        // code=75".
        if (!UpdateInfoParser.isValidUrl(urlStr)) { return new UpdateStatus("暂时无法检查", StringHelper.appendInt(versionCode, "update stage=verify http=0 err=empty got=0 total=-1 ms=0 range=0 code="), false); }
        File updatesDir = new File(context.getCacheDir(), "updates");
        // Trimmed and lowercased once here; every hash comparison below uses this form.
        String sha256 = StringUtil.trim(offer.sha256).toString().toLowerCase(Locale.ROOT);
        UpdateInfo info = new UpdateInfo(versionCode, sha256);
        // The version code must lie in 1..999999 and the hash must be exactly 64 characters before
        // the character check runs. A code of 0 or a 63-character hash fails with reason "hash"
        // and makes no request.
        boolean validHash = versionCode >= 1 && versionCode < 1000000 && sha256.length() == 64;
        // the expected hash must be 64 lowercase hex digits
        for (int i = 0; validHash && i < sha256.length(); i++) {
            char c = sha256.charAt(i);
            // Accepts digits and the letters a through f only.
            if (!Character.isDigit(c) && ('a' > c || c >= 'g')) validHash = false;
        }
        UpdateStatus status;
        if (!validHash) {
            status = DownloadUtils.failure(info, "verify", 0, "hash", 0L, -1L, 0L, false);
        } else {
            // The three files share the updates directory: the finished APK, the partial download
            // that gets appended to, and a two-line record of the version and hash the partial
            // belongs to.
            updatesDir.mkdirs();
            File finalFile = new File(updatesDir, "siaglink-update.apk");
            File partFile = new File(updatesDir, "siaglink-update.apk.tmp");
            File metaFile = new File(updatesDir, "siaglink-update.meta");
            // A finished APK that already matches the hash is reused without any network request.
            if (finalFile.isFile() && DownloadUtils.sha256Of(finalFile).equals(sha256)) {
                status = new UpdateStatus("", null, true);
            } else {
                if (finalFile.isFile()) finalFile.delete();
                // The partial is kept only if the meta file's first line parses to the offered
                // version and its second line equals the expected hash. A missing, short or
                // mismatching record discards the partial and rewrites the record for this offer,
                // so a resume only continues a partial recorded for the same version and hash.
                if (metaFile.isFile()) {
                    Object metaResult;
                    try { metaResult = ProxyHelper.readLines(metaFile); }
                    catch (Throwable t) { metaResult = new Failure(t); }
                    // A read failure counts as an empty list, which fails the two-line check.
                    List lines = (List) (metaResult instanceof Failure ? EmptyListHolder.EMPTY : metaResult);
                    boolean metaValid = false;
                    if (lines.size() >= 2) {
                        Integer metaVersion = NumberParser.toIntOrNull((String) lines.get(0));
                        if (metaVersion != null && metaVersion.intValue() == versionCode && equalsSafe(lines.get(1), sha256)) metaValid = true;
                    }
                    if (metaValid) {
                        if (!metaFile.isFile()) DownloadUtils.writeMeta(metaFile, info);
                    } else { partFile.delete(); DownloadUtils.writeMeta(metaFile, info); }
                } else { partFile.delete(); DownloadUtils.writeMeta(metaFile, info); }
                status = DownloadUtils.failure(info, "status", 0, "empty", partFile.length(), -1L, 0L, false);
                // coerceIn(3, 1, 3) yields 3, so there are at most three attempts; each one ends
                // in a break unless a branch sets retry.
                int maxAttempts = ImageUtils.coerceIn(3, 1, 3);
                for (int attempt = 0; attempt < maxAttempts; attempt++) {
                    // Cancellation is checked before every attempt, including retries.
                    if ((Boolean) isCancelled.invoke()) { status = DownloadUtils.cancelled(updatesDir); break; }
                    long startOffset = partFile.isFile() ? partFile.length() : 0L;
                    // The resume offset is the partial's size; a partial above 120,000,000 bytes
                    // clears the directory and stops without retrying.
                    if (startOffset > 120000000L) { DownloadUtils.clear(updatesDir); status = DownloadUtils.failure(info, "read", 0, "oversize", startOffset, -1L, 0L, false); break; }
                    boolean resuming = startOffset > 0;
                    // A non-empty partial that already hashes correctly is promoted directly in
                    // the else branch. Otherwise a request goes out, with a Range header only when
                    // bytes are already on disk; 5,000 bytes on disk sends "bytes=5000-".
                    if (!resuming || !DownloadUtils.sha256Of(partFile).equals(sha256)) {
                        long t0 = System.nanoTime();
                        boolean isRangeReq = resuming;
                        URLConnection ucUrl = new URI(urlStr).toURL().openConnection();
                        HttpURLConnection conn = (HttpURLConnection) ucUrl;
                        // Redirects are not followed, and identity encoding keeps Content-Length
                        // and Range counted in raw file bytes. Connecting gives up after 8 seconds
                        // and reading after 20.
                        conn.setConnectTimeout(8000); conn.setReadTimeout(20000); conn.setInstanceFollowRedirects(false); conn.setUseCaches(false); conn.setRequestMethod("GET"); conn.setRequestProperty("Accept-Encoding", "identity");
                        if (isRangeReq) conn.setRequestProperty("Range", resuming ? "bytes=" + startOffset + "-" : null);
                        boolean retry = false;
                        try {
                            int statusCode = conn.getResponseCode();
                            // classify turns the status code, requested offset, parsed
                            // Content-Range and content length into one of the four outcomes
                            // handled below; any other value throws and is handled as a connect
                            // failure.
                            DropReason dropReason = NetworkUtils.classify(statusCode, startOffset, NetworkUtils.parseContentRange(conn.getHeaderField("Content-Range")), conn.getContentLengthLong());
                            // The range reply can't be appended, so the partial is deleted and the
                            // next attempt starts from zero.
                            if (dropReason.equals(DropPartial.INSTANCE)) {
                                partFile.delete();
                                status = DownloadUtils.failure(info, "resume", statusCode, "range", 0L, -1L, DownloadUtils.elapsedMs(t0), isRangeReq);
                                retry = true;
                            } else if (dropReason.equals(LocalFile.INSTANCE)) {
                                // LocalFile: no body is read; the partial is promoted only if it
                                // exists and hashes correctly, otherwise it is deleted and the
                                // attempt retried.
                                if (partFile.isFile() && DownloadUtils.sha256Of(partFile).equals(sha256) && DownloadUtils.promote(partFile, finalFile)) {
                                    status = new UpdateStatus("", null, true);
                                } else {
                                    partFile.delete();
                                    status = DownloadUtils.failure(info, "resume", statusCode, "range", 0L, -1L, DownloadUtils.elapsedMs(t0), isRangeReq);
                                    retry = true;
                                }
                            } else if (dropReason instanceof ResponseError) {
                                // An HTTP error keeps the partial for a later resume and retries
                                // only when the ResponseError is marked retryable.
                                long currentSize = partFile.isFile() ? partFile.length() : 0L;
                                status = DownloadUtils.failure(info, "status", statusCode, "http", currentSize, -1L, DownloadUtils.elapsedMs(t0), isRangeReq);
                                retry = ((ResponseError) dropReason).retryable;
                            } else if (dropReason instanceof ResponseSuccess) {
                                ResponseSuccess s = (ResponseSuccess) dropReason;
                                // A success reply whose declared total exceeds 120,000,000 bytes
                                // clears everything without reading the body.
                                if (s.totalLength > 120000000L) {
                                    DownloadUtils.clear(updatesDir);
                                    status = DownloadUtils.failure(info, "read", statusCode, "oversize", 0L, s.totalLength, DownloadUtils.elapsedMs(t0), isRangeReq);
                                } else {
                                    DownloadOutcome dlResult = DownloadUtils.download(conn, partFile, s, info, onProgress, isCancelled, t0, isRangeReq);
                                    // A complete download must hash correctly before promote moves
                                    // it into place; a mismatch clears the directory and ends the
                                    // loop without a retry.
                                    if (dlResult.complete) {
                                        long currentSize = partFile.isFile() ? partFile.length() : 0L;
                                        if (!DownloadUtils.sha256Of(partFile).equals(sha256)) { DownloadUtils.clear(updatesDir); status = DownloadUtils.failure(info, "verify", statusCode, "hash", currentSize, s.totalLength, DownloadUtils.elapsedMs(t0), isRangeReq); }
                                        else if (!DownloadUtils.promote(partFile, finalFile)) { status = DownloadUtils.failure(info, "read", statusCode, "io", currentSize, s.totalLength, DownloadUtils.elapsedMs(t0), isRangeReq); }
                                        else { status = new UpdateStatus("", null, true); }
                                    } else {
                                        // An incomplete download carries its own status and is
                                        // retried unless the outcome asks to stop.
                                        status = dlResult.status;
                                        retry = !dlResult.stop;
                                    }
                                }
                            } else {
                                throw new DefaultProviderException();
                            }
                        } catch (Exception connEx) {
                            // An exception during the exchange counts as cancellation if the
                            // callback now says so; otherwise it is a connect failure that is
                            // retried, with the partial kept for resuming.
                            if ((Boolean) isCancelled.invoke()) { status = DownloadUtils.cancelled(updatesDir); }
                            else {
                                long fallbackSize = partFile.isFile() ? partFile.length() : 0L;
                                status = DownloadUtils.failure(info, "connect", 0, DownloadUtils.errorCode(connEx), fallbackSize, -1L, DownloadUtils.elapsedMs(t0), isRangeReq);
                                retry = true;
                            }
                        } finally {
                            // The connection is closed on every path, including the retry
                            // continue.
                            conn.disconnect();
                        }
                        // Only retry skips the break; every other outcome, success included, ends
                        // the loop after this attempt.
                        if (retry) continue;
                    } else {
                        if (!DownloadUtils.promote(partFile, finalFile)) { status = DownloadUtils.failure(info, "read", 0, "io", startOffset, startOffset, 0L, false); }
                        else { status = new UpdateStatus("", null, true); }
                    }
                    break;
                }
            }
        }
        // The second phase runs only when the first phase reported success.
        if (!status.success) return status;
        File finalFileStaged = new File(updatesDir, "siaglink-update.apk");
        if (finalFileStaged.isFile()) {
            // The APK is hashed again here in 64 KiB chunks, independently of DownloadUtils; a
            // mismatch falls through to the "hash" failure at the end.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            FileInputStream fis = new FileInputStream(finalFileStaged);
            try {
                byte[] buf = new byte[65536];
                int n;
                while ((n = fis.read(buf)) >= 0) digest.update(buf, 0, n);
            } catch (Throwable t) {
                // Closes the stream through closeFinally, with the read failure passed along, and
                // rethrows that failure.
                try { throw t; } finally { RuntimeSupport.closeFinally(fis, t); }
            }
            fis.close();
            byte[] hashBytes = digest.digest();
            // The digest is rendered as a string and compared with the offer hash, trimmed and
            // lowercased the same way as at the start.
            String computedSha = ByteArrays.joinToString(hashBytes, new HexFormatter((byte) 4));
            String expectedSha = StringUtil.trim(info.sha256).toString().toLowerCase(Locale.ROOT);
            if (computedSha.equals(expectedSha)) {
                int sdk = Build.VERSION.SDK_INT;
                // GET_SIGNING_CERTIFICATES exists from API 28; older releases use GET_SIGNATURES,
                // and signatureHashes reads the matching field.
                int flags = sdk >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
                // Reads package name, version and signers from the archive file without installing
                // it.
                PackageInfo apkInfo = context.getPackageManager().getPackageArchiveInfo(finalFileStaged.getAbsolutePath(), flags);
                // The reason advances only as each check passes. A null archive info or a
                // different package name keeps "package", a version mismatch gives "version", and
                // a missing installed info or differing certificates give "cert". Null means every
                // check passed.
                String pkgRejectReason = "package";
                if (apkInfo != null) {
                    String apkPackage = apkInfo.packageName;
                    String ownPackage = context.getPackageName();
                    if (!StringUtil.isBlank(ownPackage) && equalsSafe(apkPackage, ownPackage)) {
                        long apkVer = sdk >= 28 ? apkInfo.getLongVersionCode() : (long) apkInfo.versionCode;
                        // The archive's version must equal the offered one and exceed 70; an offer
                        // of 75 with an APK reporting 74 is rejected as "version".
                        if (versionCode > 0 && apkVer == (long) versionCode && apkVer > 70L) {
                            Object currentRaw;
                            // The running app's own package info, fetched with the same flags so
                            // both signer lists come from the same field.
                            try { currentRaw = context.getPackageManager().getPackageInfo(context.getPackageName(), flags); }
                            catch (Throwable t) { currentRaw = new Failure(t); }
                            PackageInfo currentInfo = (PackageInfo) (currentRaw instanceof Failure ? null : currentRaw);
                            if (currentInfo != null) {
                                List apkSigs = signatureHashes(apkInfo);
                                List currentSigs = signatureHashes(currentInfo);
                                boolean sigMatch;
                                // Certificates are compared as sets of encoded byte arrays,
                                // ignoring order and duplicates. The encoding step is needed
                                // because byte arrays compare by identity. If either side has no
                                // certificates the result is a mismatch.
                                if (!apkSigs.isEmpty() && !currentSigs.isEmpty()) {
                                    ArrayList apkKeys = new ArrayList<>(SizeHints.collectionSizeOrDefault(apkSigs, 10));
                                    Iterator apkIt = apkSigs.iterator();
                                    while (apkIt.hasNext()) apkKeys.add(ByteArrays.encode((byte[]) apkIt.next()));
                                    Set apkSet = SetConversions.toSet(apkKeys);
                                    ArrayList currentKeys = new ArrayList<>(SizeHints.collectionSizeOrDefault(currentSigs, 10));
                                    Iterator currentIt = currentSigs.iterator();
                                    while (currentIt.hasNext()) currentKeys.add(ByteArrays.encode((byte[]) currentIt.next()));
                                    sigMatch = apkSet.equals(SetConversions.toSet(currentKeys));
                                } else sigMatch = false;
                                pkgRejectReason = sigMatch ? null : "cert";
                            } else pkgRejectReason = "cert";
                        } else pkgRejectReason = "version";
                    }
                }
                // A rejected package is removed along with the rest of the updates directory, and
                // both reported sizes are the APK's length.
                if (pkgRejectReason != null) {
                    long totalSizeInfo = finalFileStaged.length();
                    DownloadUtils.clear(updatesDir);
                    return DownloadUtils.failure(info, "verify", 0, pkgRejectReason, totalSizeInfo, totalSizeInfo, 0L, false);
                }
                // Without permission to install packages, this app's unknown-sources settings
                // screen is opened instead and a non-success status is returned. Flag 268435456 is
                // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
                // non-activity context.
                if (!context.getPackageManager().canRequestPackageInstalls()) {
                    Intent installPerm = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse("package:" + context.getPackageName())).addFlags(268435456);
                    context.startActivity(installPerm);
                    return new UpdateStatus("请允许安装未知应用", null, false);
                } else {
                    // The returned roots map names to directories, and its authority becomes the
                    // authority of the content URI.
                    FileProviderRoots fpRoots = FileProvider.b(context, context.getPackageName() + ".update", 0);
                    String canonicalApkPath;
                    try { canonicalApkPath = finalFileStaged.getCanonicalPath(); } catch (IOException e) { ErrorReporter.illegalArgument(finalFileStaged, "Failed to resolve canonical path for "); return null; }
                    Map.Entry bestRoot = null;
                    for (Map.Entry entry : (Set<Map.Entry>) fpRoots.roots.entrySet()) {
                        String rootPath = ((File) entry.getValue()).getPath();
                        // Keeps the root with the longest path among those for which the canonical
                        // APK path, passed through FileProvider.d, starts with the root path, also
                        // passed through FileProvider.d, plus a slash. With roots "/data/cache"
                        // and "/data/cache/updates", both match and the second wins.
                        if (!FileProvider.d(canonicalApkPath).startsWith(FileProvider.d(rootPath).concat("/")) || bestRoot != null && rootPath.length() <= ((File) bestRoot.getValue()).getPath().length()) continue;
                        bestRoot = entry;
                    }
                    if (bestRoot == null) { ErrorReporter.illegalArgument(canonicalApkPath, "Failed to find configured root that contains "); return null; }
                    else {
                        String rootPath = ((File) bestRoot.getValue()).getPath();
                        String relativePath;
                        // Strips the root and its separator; root "/c/updates" and APK
                        // "/c/updates/siaglink-update.apk" give "siaglink-update.apk".
                        if (rootPath.endsWith("/")) relativePath = canonicalApkPath.substring(rootPath.length());
                        else relativePath = canonicalApkPath.substring(rootPath.length() + 1);
                        String encodedPath = Uri.encode((String) bestRoot.getKey()) + '/' + Uri.encode(relativePath, "/");
                        Uri.Builder builder = new Uri.Builder().scheme("content").authority(fpRoots.authority).encodedPath(encodedPath);
                        Uri contentUri = builder.build();
                        // 268435457 combines FLAG_ACTIVITY_NEW_TASK with
                        // FLAG_GRANT_READ_URI_PERMISSION so the installer can read the content
                        // URI.
                        Intent openIntent = new Intent("android.intent.action.VIEW").setDataAndType(contentUri, "application/vnd.android.package-archive").addFlags(268435457);
                        context.startActivity(openIntent);
                        return new UpdateStatus("已打开安装", null, true);
                    }
                }
            }
        }
        // Reached when the promoted APK is missing or its fresh hash differs; the directory is
        // cleared and the failure is reported as "hash".
        long fsize = finalFileStaged.isFile() ? finalFileStaged.length() : 0L;
        DownloadUtils.clear(updatesDir);
        return DownloadUtils.failure(info, "verify", 0, "hash", fsize, fsize, 0L, false);
    }
    /**
     * Converts a CIE lightness to an ARGB int. Below 1 it returns opaque black (0xFF000000) and
     * above 99 opaque white (-1). Between those, fy = (L+16)/116 is cubed when L exceeds 8;
     * otherwise the linear term L/903.2963 is used. The x and z factors share one normalized
     * value, and all three are scaled by WHITE_POINT_D65. For L = 50, fy ≈ 0.569, so the Y input
     * is about 18.42.
     */
    public static int labToArgb(float colorValue) {
        if (colorValue < 1.0f) return -16777216;
        if (colorValue > 99.0f) return -1;
        float fy = (colorValue + 16.0f) / 116.0f;
        float fx = (colorValue > 8.0f) ? (fy * fy * fy) : (colorValue / 903.2963f);
        float fz = fy * fy * fy;
        boolean normalizedY = fz > 0.008856452f;
        float normX = normalizedY ? fz : ((fy * 116.0f - 16.0f) / 903.2963f);
        float normZ = normalizedY ? fz : ((fy * 116.0f - 16.0f) / 903.2963f);
        float xFactor = normX * WHITE_POINT_D65[0];
        float yFactor = fx * WHITE_POINT_D65[1];
        float zFactor = normZ * WHITE_POINT_D65[2];
        return ColorUtils.argbFromXyz(xFactor, yFactor, zFactor);
    }
    /**
     * True when the node's coordinates report transparency or its properties contain HIDDEN or
     * INVISIBLE; a node without coordinates is judged on the two property checks alone.
     */
    public static final boolean isNodeFocused(AccessNode node) {
        Region2 layoutNode = node.coordinates();
        AttributeMap props = node.config.props;
        boolean isFocused = layoutNode != null ? layoutNode.isTransparent() : false;
        if (!isFocused) {
            boolean hasFocusedKey = props.contains(PropertyKeys.HIDDEN);
            if (!hasFocusedKey) {
                boolean hasFocusedKey2 = props.contains(PropertyKeys.INVISIBLE);
                return hasFocusedKey2;
            }
            return true;
        }
        return true;
    }
    /**
     * False for nodes that isNodeFocused accepts and true for nodes that merge descendants.
     * Otherwise true when any key in the property map has its flagged field set. The semantics
     * walkers use the answer to decide whether a node's rectangle is cut from the remaining
     * region.
     */
    public static final boolean hasFlaggedDescendant(AccessNode node) {
        if (!isNodeFocused(node)) {
            SemanticsNodeData data = node.config;
            if (!data.mergeDescendants) {
                Object[] keys = data.props.keys;
                Object[] values = data.props.values;
                long[] metadata = data.props.metadata;
                // Index runs over 0..length-2, so the final metadata word is never read, and an
                // array shorter than two words means an empty map.
                int last = metadata.length - 2;
                if (last >= 0) {
                    int index = 0;
                    // walks the occupied slots of the open-addressing map, eight control bytes per group
                    while (true) {
                        long meta = metadata[index];
                        // Per byte, the left side keeps the high bit when that byte's top bit is
                        // set and its lowest bit is clear, which marks a non-full slot. The
                        // constant is 0x8080808080808080 as a signed long, so a group is skipped
                        // when all eight bytes are non-full.
                        if ((~meta << 7 & meta & 0x8080808080808080L) != -9187201950435737472L) {
                            // limit is 8 for every group except the last, where it is 7, because
                            // ~(index-last)>>>31 is 1 only when index equals last.
                            int limit = 8 - (~(index - last) >>> 31);
                            for (int slot = 0; slot < limit; slot++) {
                                // A control byte below 128 marks an occupied slot, whose key and
                                // value sit at index*8+slot in the parallel arrays.
                                if ((meta & 255L) < 128L) {
                                    int pos = (index << 3) + slot;
                                    Object key = keys[pos];
                                    Object value = values[pos];
                                    AccessibilityKey acc = (AccessibilityKey) key;
                                    if (acc.flagged) return true;
                                }
                                meta >>= 8;
                            }
                            // A short final group means the scan has reached the end of the table.
                            if (limit != 8) return false;
                        }
                        if (index == last) return false;
                        index++;
                    }
                } else return false;
            } else return true;
        } else return false;
    }
    /**
     * Mask bit 1 replaces the given context with the empty context; mask bit 2 selects DEFAULT
     * start, otherwise UNDISPATCHED. The job is started before it is returned.
     */
    public static ComposerJob launchInScope(ScopeArg scope, CoroutineContextArg context, SuspendBlock block, int mask) {
        CoroutineContextArg ctx = (mask & 1) != 0 ? EmptyContextHolder.INSTANCE : context;
        CoroutineStart start = (mask & 2) != 0 ? CoroutineStart.DEFAULT : CoroutineStart.UNDISPATCHED;
        CoroutineContextArg newCtx = ContextSupport.newContext(scope, ctx);
        ComposerJob result = start == CoroutineStart.LAZY ? new LazyJob(newCtx, block) : new ComposerJob(newCtx, true);
        result.start(start, result, block);
        return result;
    }
    /**
     * Appends a KeyedElement that carries both keys, the value and the flag to the chain.
     */
    public static final ContinuationWrapper wrapWithContext(ContinuationWrapper continuation, ContextKey keyA, ContextKey2 keyB, ContextKey3 value, boolean state) {
        return continuation.then(new KeyedElement(keyA, keyB, value, state));
    }
    /**
     * Linearizes one 0-255 sRGB channel and scales it to 0-100. Small values are divided by 12.92
     * and larger ones use ((v+0.055)/1.055)^2.4. Example: 255 gives 100, and 10 gives
     * 0.0392/12.92*100 ≈ 0.30.
     */
    public static float toLinearChannel(int channel) {
        float val = channel / 255.0f;
        if (val <= 0.04045f) { val /= 12.92f; }
        else { val = (float) Math.pow((double) ((val + 0.055f) / 1.055f), 2.4000000953674316); }
        return val * 100.0f;
    }
    /**
     * Removing the element's own key leaves the empty context; any other key returns the element
     * unchanged.
     */
    public static CoroutineContextArg minusKey(ContextElement element, ContextKeyArg key) {
        if (equalsSafe(element.getKey(), key)) { return EmptyContextHolder.INSTANCE; }
        return element;
    }
    /**
     * Builds a standalone element with the action in the first slot; the next two chain onto an
     * existing wrapper, one with the action in the second slot and one in a LateHandlerElement.
     */
    public static final ContinuationWrapper wrapWithLabel(Callback2 action) { return new KeyHandlerElement(action, null); }
    public static final ContinuationWrapper wrapWithPreLabel(ContinuationWrapper continuation, Callback2 action) { return continuation.then(new KeyHandlerElement(null, action)); }
    public static final ContinuationWrapper wrapWithLabelLate(ContinuationWrapper continuation, Callback2 action) { return continuation.then(new LateHandlerElement(action)); }
    /**
     * Adding to the empty context yields the element itself; otherwise the result comes from
     * folding ctx with SelectorLambda, starting from the element.
     */
    public static CoroutineContextArg plusElement(ContextElement element, CoroutineContextArg ctx) {
        if (ctx == EmptyContextHolder.INSTANCE) return element;
        return (CoroutineContextArg) ctx.fold(new SelectorLambda((byte) 27), element);
    }
    /**
     * Drops every frame up to and including the last one from className, so the trace starts at
     * its caller; frames [A, X, X, B] with className X leave [B]. If no frame matches, index stays
     * -1 and the whole trace is kept.
     */
    public static void fixStackTrace(RuntimeException exception, String className) {
        StackTraceElement[] trace = exception.getStackTrace();
        int size = trace.length;
        int index = -1;
        for (int i = 0; i < size; i++) {
            if (className.equals(trace[i].getClassName())) { index = i; }
        }
        int newStart = index + 1;
        StackTraceElement[] newTrace = Arrays.copyOfRange(trace, newStart, size);
        exception.setStackTrace(newTrace);
    }
    /**
     * The trace is trimmed through this class's frames before the throw, so the top frame is the
     * caller of throwLateinit.
     */
    public static void throwLateinit(String name) {
        String message = StringHelper.concat("lateinit property ", name, " has not been initialized");
        DefaultProviderException ex = new DefaultProviderException(message);
        String className = Equality.class.getName();
        fixStackTrace(ex, className);
        throw ex;
    }
    /**
     * Walks from startIndex up through each parent until the parent index is negative, adding one
     * entry per group. Each entry holds the group's key, its object key or EMPTY, and its data.
     * The last argument is the anchor of the group visited just before, or endIndex for the first
     * entry. The list therefore runs from the start group out to the outermost ancestor.
     */
    public static final ArrayList collectSubtree(SlotTable table, int startIndex, Integer endIndex) {
        Object parent = endIndex;
        GroupCollector result = new SlotGroupCollector(table);
        int index = startIndex;
        int size = table.parent(startIndex);
        GroupInfo currentGroup = table.anchorAt(startIndex);
        while (index >= 0) {
            Object slot = table.hasDataKey(index) ? table.objectKey(table.groups, index) : SlotMarkers.EMPTY;
            int key = table.groupKey(index);
            result.add(key, slot, table.source.dataAt(index), parent);
            if (size >= 0) {
                GroupInfo next = table.anchorAt(size);
                int nextParent = table.parent(size);
                GroupInfo prev = currentGroup;
                currentGroup = next;
                index = size;
                size = nextParent;
                parent = prev;
                continue;
            }
            index = size;
            parent = currentGroup;
        }
        return (ArrayList) result.items;
    }
    /**
     * Runs block under the caller's context combined with ctx and returns its result or
     * COROUTINE_SUSPENDED. An unchanged context runs block undispatched in place. A different
     * interceptor dispatches a new coroutine and settles the race through its state field. Any
     * other context change runs undispatched with the saved thread context swapped in for the
     * call.
     */
    public static final Object runSuspendWithTimeout(CoroutineContextArg ctx, SuspendBlock block, ContinuationArg continuation) {
        CoroutineContextArg callerCtx = continuation.context();
        Boolean override = Boolean.FALSE;
        CoroutineContextArg newCtx;
        // The fold over ctx decides whether a plain plus is enough or the contexts must go through
        // mergeContexts.
        if (!(Boolean) ctx.fold(new SelectorLambda((byte) 28), override)) { newCtx = callerCtx.plus(ctx); }
        else { newCtx = ContextSupport.mergeContexts(callerCtx, ctx, false); }
        Jobs.ensureActive(newCtx);
        Object result;
        if (newCtx == callerCtx) {
            SameContextCoroutine coroutine = new SameContextCoroutine(continuation, newCtx);
            result = CoroutineRunner.startUndispatched(coroutine, true, coroutine, block);
        } else {
            KeyedLambda interceptorKey = KeyedLambda.INTERCEPTOR_KEY;
            // Interceptors are compared with equalsSafe, so two null interceptors count as equal.
            if (!equalsSafe(newCtx.get(interceptorKey), callerCtx.get(interceptorKey))) {
                SuspendingCoroutine timeoutCoro = new SuspendingCoroutine(continuation, newCtx);
                try { ContextSupport.resumeCancellable(ProxyHelper.intercepted(ProxyHelper.createCoroutine(timeoutCoro, timeoutCoro, block)), UnitValue.INSTANCE); }
                catch (Throwable ex) {
                    // A failure while starting is unwrapped from WrappedException, delivered to
                    // the coroutine as a Failure and rethrown unchecked to the caller.
                    Throwable cause = ex instanceof WrappedException ? ((WrappedException) ex).cause : ex;
                    timeoutCoro.resumeWith(new Failure(cause));
                    throw sneakyThrow(cause);
                }
                // moves the coroutine from "undecided" (0) to "suspended" (1) unless it already resumed (2)
                do {
                    Unsafe unsafe = UnsafeAccess.UNSAFE;
                    long offset = SuspendingCoroutine.STATE_OFFSET;
                    int state = unsafe.getIntVolatile(timeoutCoro, offset);
                    // Winning the 0-to-1 compare-and-swap returns COROUTINE_SUSPENDED, leaving
                    // delivery to the later resume. Seeing 2 means the block already finished, so
                    // its unboxed state is returned or its failure cause thrown. Losing the swap
                    // re-reads the state.
                    if (state == 0) { if (unsafe.compareAndSwapInt(timeoutCoro, offset, 0, 1)) return CoroutineSingletons.COROUTINE_SUSPENDED; }
                    else if (state == 2) { result = CoreValues.unbox(timeoutCoro.state()); if (result instanceof FailedState) { throw sneakyThrow(((FailedState) result).cause); } return result; }
                    else { ErrorReporter.illegalState("Already suspended"); return null; }
                } while (true);
            } else {
                ContextSwitchCoroutine overrideCoro = new ContextSwitchCoroutine(newCtx, continuation);
                CoroutineContextArg ctxHolder = overrideCoro.savedContext;
                // The saved context is installed on the thread for the undispatched run and
                // restored in finally, even if block throws.
                Object oldValue = RuntimeSupport.updateThreadContext(ctxHolder, null);
                try { result = CoroutineRunner.startUndispatched(overrideCoro, true, overrideCoro, block); }
                finally { RuntimeSupport.restoreThreadContext(ctxHolder, oldValue); }
            }
        }
        return result;
    }
    // relative luminance Y for L* = 50
    public static float yAtMidLightness() {
        // 0.5689655... is (50+16)/116, so Y = 100·(66/116)³ ≈ 18.42.
        return (float) Math.pow(0.5689655172413793, 3.0) * 100.0f;
    }
    /**
     * Passes the size, CoreValues.DEFAULT_THRESHOLD, 0.01 and 8 straight to SpringConfig.
     */
    public static SpringConfig springSpec(float size) {
        return new SpringConfig(size, CoreValues.DEFAULT_THRESHOLD, 0.01f, 8);
    }
    /**
     * Composer body for a text node. It folds per-parameter change checks into flags, three bits
     * per parameter slot, and runs the body unless every slot reports the same value. It then
     * registers a TextRestarter so the group can recompose with identical arguments. defaultTag
     * bits 8, 16, 32, 128 and 512 mark parameters that take defaults; those slots get both flag
     * bits set instead of being compared.
     */
    public static final void renderText(String content, ContinuationWrapper modifier, TextStyleSpec tempo, int maxLines, boolean linkify, int softWrap, int overflow, Frame composer, int changed, int defaultTag) {
        GroupComposer cmpr = (GroupComposer) composer;
        cmpr.startRestartGroup(-1040751001);
        int flags = changed;
        // A slot already filled in changed is kept; otherwise the composer compares the argument
        // and records 4 if it differs and 2 if not, shifted into that slot (32/16, 256/128 and so
        // on).
        if ((changed & 6) == 0) { flags |= cmpr.changed(content) ? 4 : 2; }
        if ((changed & 48) == 0) { flags |= cmpr.changed(modifier) ? 32 : 16; }
        if ((changed & 384) == 0) { flags |= cmpr.changed(tempo) ? 256 : 128; }
        if ((defaultTag & 8) != 0) { flags |= 3072; }
        else if ((changed & 3072) == 0) { flags |= cmpr.changedInstance(null) ? 2048 : 1024; }
        int maxLinesDefault = defaultTag & 16;
        if (maxLinesDefault != 0) { flags |= 24576; }
        else if ((changed & 24576) == 0) { flags |= cmpr.changedInt(maxLines) ? 16384 : 8192; }
        int linkifyDefault = defaultTag & 32;
        if (linkifyDefault != 0) { flags |= 196608; }
        else if ((changed & 196608) == 0) { flags |= cmpr.changedBoolean(linkify) ? 131072 : 65536; }
        if ((changed & 1572864) == 0) { flags |= cmpr.changedInt(softWrap) ? 1048576 : 524288; }
        int overflowDefault = defaultTag & 128;
        if (overflowDefault != 0) { flags |= 12582912; }
        else if ((changed & 12582912) == 0) { flags |= cmpr.changedInt(overflow) ? 8388608 : 4194304; }
        // Slots nine and ten have no matching argument. Slot nine (bits 25-26) is always forced to
        // both bits. Slot ten (bits 28-29) is forced when defaultTag has 512 and is otherwise
        // compared against null.
        int allFlags = flags | 100663296;
        if ((defaultTag & 512) != 0) { allFlags = flags | 905969664; }
        else if ((changed & 805306368) == 0) {
            allFlags |= ((changed & 1073741824) == 0 ? cmpr.changed(null) : cmpr.changedInstance(null)) ? 536870912 : 268435456;
        }
        int finalMaxLines = 1;
        // 306783378 is 0x12492492, the "same" bit of each of the ten slots. Bit 0 being set, or
        // any slot not reporting "same", makes the second argument true.
        if (cmpr.shouldExecute(allFlags & 1, (allFlags & 306783379) != 306783378)) {
            // Defaults apply here: maxLines becomes 1, linkify true and overflow 1 when their
            // default bits are set.
            if (maxLinesDefault == 0) finalMaxLines = maxLines;
            if (linkifyDefault != 0) linkify = true;
            if (overflowDefault != 0) overflow = 1;
            ProxyHelper.validateLineCounts(overflow, softWrap);
            // A non-null SELECTION_REGISTRAR sends control to TextSupport.unsupported() and
            // returns at once.
            if (cmpr.consume(TextLocals.SELECTION_REGISTRAR) != null) {
                TextSupport.unsupported();
                return;
            }
            cmpr.startReplaceGroup(357055103);
            cmpr.endGroup(false);
            DensityHolder density = (DensityHolder) cmpr.consume(CompositionLocals.LOCAL_DENSITY);
            Executor executor = (Executor) cmpr.consume(PrefetchSupport.EXECUTOR);
            boolean prefetch = false;
            // Text goes to the executor for prefetch only when an executor is provided, on API 28
            // or later, for lengths 8 to 999, and with at least four processors. The processor
            // check is computed once and cached in PrefetchSupport.multiCore. A rejected
            // submission is ignored and layout proceeds without it.
            if (executor != null) {
                int length = content.length();
                if (Build.VERSION.SDK_INT >= 28 && length >= 8 && length < 1000) {
                    Boolean multiCore = PrefetchSupport.multiCore;
                    if (multiCore == null) {
                        multiCore = Runtime.getRuntime().availableProcessors() >= 4;
                        PrefetchSupport.multiCore = multiCore;
                    }
                    prefetch = multiCore;
                }
            }
            if (prefetch) {
                cmpr.startReplaceGroup(-1250263182);
                DirectionHolder direction = (DirectionHolder) cmpr.consume(CompositionLocals.LOCAL_DIRECTION);
                FontResolverHolder fonts = (FontResolverHolder) cmpr.consume(CompositionLocals.LOCAL_FONT_RESOLVER);
                try {
                    executor.execute(new TextPrefetchTask(tempo, direction, content, fonts, density, linkify));
                } catch (RejectedExecutionException ignored) {}
                cmpr.endGroup(false);
            } else { cmpr.startReplaceGroup(-1248455541); cmpr.endGroup(false); }
            cmpr.startReplaceGroup(358076243);
            cmpr.endGroup(false);
            // The text is attached as a TextElement on the caller's modifier; the node uses
            // DefaultMeasurePolicy and is keyed by the composer's compound key hash.
            ContinuationWrapper outerModifier = modifier.then(new TextElement(content, tempo, density, finalMaxLines, linkify, softWrap, overflow));
            DefaultMeasurePolicy applier = DefaultMeasurePolicy.INSTANCE;
            int group = Long.hashCode(cmpr.compoundKeyHash);
            ContinuationWrapper materialized = RuntimeSupport.materialize(cmpr, outerModifier);
            LocalsMap locals = cmpr.currentLocals();
            cmpr.startNode();
            // A new node is created while inserting, otherwise the existing node is reused; the
            // setters below push policy, locals, modifier and hash onto it in that order.
            if (cmpr.inserting) { cmpr.createNode(UiNode.FACTORY); }
            else { cmpr.useNode(); }
            NodeUpdater.set(cmpr, KeyedLambda.SET_POLICY, applier);
            NodeUpdater.set(cmpr, KeyedLambda.SET_LOCALS, locals);
            NodeUpdater.initialize(cmpr);
            NodeUpdater.set(cmpr, KeyedLambda.SET_MODIFIER, materialized);
            Integer hash = group;
            NodeUpdater.set(cmpr, KeyedLambda.SET_HASH, hash);
            cmpr.endGroup(true);
        } else { cmpr.skipToGroupEnd(); finalMaxLines = maxLines; }
        RestartScope composition = cmpr.endRestartGroup();
        // The restarter keeps the original changed and defaultTag, so a recomposition repeats the
        // same default handling.
        if (composition != null) composition.block = new TextRestarter(content, modifier, tempo, finalMaxLines, linkify, softWrap, overflow, changed, defaultTag);
    }
    /**
     * Same skip pattern with two slots. 19 is bit 0 plus the "same" bits 2 and 16, and 18 is those
     * two bits alone, so the body runs when either argument changed or bit 0 is set. content is
     * always compared by instance, whatever changed says.
     */
    public static final void layoutBox(ContinuationWrapper modifier, Callback2 content, Frame composer, int changed) {
        GroupComposer cmpr = (GroupComposer) composer;
        cmpr.startRestartGroup(-932836462);
        int flags = ((changed & 6) == 0 ? (cmpr.changed(modifier) ? 4 : 2) | changed : changed) | (cmpr.changedInstance(content) ? 32 : 16);
        if (cmpr.shouldExecute(flags & 1, (flags & 19) != 18)) {
            ImageUtils.layout(cmpr, ModifierFactory.combine(modifier, content));
        } else { cmpr.skipToGroupEnd(); }
        RestartScope composition = cmpr.endRestartGroup();
        if (composition != null) { composition.block = new BoxRestarter(modifier, content, changed); }
    }
    /**
     * A null default is replaced by the NULL_VALUE sentinel before it reaches the holder.
     */
    public static final StateHolder stateOf(Object defaultValue) {
        return new StateHolder(defaultValue == null ? CoreValues.NULL_VALUE : defaultValue);
    }
    /**
     * Flag 7 combines ANTI_ALIAS_FLAG, FILTER_BITMAP_FLAG and DITHER_FLAG.
     */
    public static final PaintHolder newPaint() { return new PaintHolder(new Paint(7)); }
    /**
     * Adds up to four page actions (up, down, left, right), each only when the node carries that
     * action property, and only for enabled nodes whose role is absent or not 8. Each action's
     * label is copied from its property value.
     */
    public static final void addPageActions(SemanticsActionSink sink, AccessNode node) {
        SemanticsNodeData data = node.config;
        AttributeMap props = data.props;
        AccessibilityKey roleKey = PropertyKeys.ROLE;
        Object roleRaw = data.props.get(roleKey);
        SemanticsHolder role = (SemanticsHolder) roleRaw;
        boolean allowed = ContextSupport.isEnabled(node) && (role == null || role.value != 8);
        if (allowed) {
            ActionValue pgUp = (ActionValue) props.get(ActionKeys.PAGE_UP);
            if (pgUp != null) {
                ActionEntry action = new ActionEntry(null, android.R.id.accessibilityActionPageUp, pgUp.label, null);
                sink.addAction(action);
            }
            ActionValue pgDown = (ActionValue) props.get(ActionKeys.PAGE_DOWN);
            if (pgDown != null) {
                ActionEntry action = new ActionEntry(null, android.R.id.accessibilityActionPageDown, pgDown.label, null);
                sink.addAction(action);
            }
            ActionValue pgLeft = (ActionValue) props.get(ActionKeys.PAGE_LEFT);
            if (pgLeft != null) {
                ActionEntry action = new ActionEntry(null, android.R.id.accessibilityActionPageLeft, pgLeft.label, null);
                sink.addAction(action);
            }
            ActionValue pgRight = (ActionValue) props.get(ActionKeys.PAGE_RIGHT);
            if (pgRight != null) {
                ActionEntry action = new ActionEntry(null, android.R.id.accessibilityActionPageRight, pgRight.label, null);
                sink.addAction(action);
            }
        }
    }
    /**
     * Two nulls are equal, and a null never equals a non-null value.
     */
    public static boolean equalsSafe(Object lhs, Object rhs) {
        return lhs == null ? rhs == null : lhs.equals(rhs);
    }
    /**
     * Searches the first size entries, which must be sorted ascending, and returns a matching
     * index or ~insertionPoint; {1, 3, 5} with value 4 ends with lo = 2 and returns -3. The
     * unsigned shift keeps the midpoint correct even when lo+hi overflows.
     */
    public static final int binarySearchInts(int size, int value, int[] data) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (hi + lo) >>> 1;
            int cmp = data[mid];
            if (cmp < value) { lo = mid + 1; }
            else if (cmp > value) { hi = mid - 1; }
            else { return mid; }
        }
        return ~lo;
    }
    /**
     * Same contract for longs; with duplicate keys any one of their indices may be returned.
     */
    public static final int binarySearchLongs(long[] data, int size, long value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (hi + lo) >>> 1;
            long cmp = data[mid];
            if (cmp < value) { lo = mid + 1; }
            else if (cmp > value) { hi = mid - 1; }
            else { return mid; }
        }
        return ~lo;
    }
    /**
     * Returns an empty list for a closed or empty table. Otherwise it walks from startIndex
     * outward through parents, like collectSubtree. The first ancestor comes from overrideEnd if
     * given, then from parentIndex, then from the stored parent of startIndex.
     */
    public static final List collectEntries(SlotTable2 table, Integer endIndex, int startIndex, Integer overrideEnd) {
        Object parent = endIndex;
        if (!table.closed && table.size() != 0) {
            GroupCollector result = new SlotGroupCollector(table);
            int end;
            if (overrideEnd != null) { end = overrideEnd; }
            else {
                end = table.parentIndex;
                if (end < 0) end = table.parentOf(table.groups, startIndex);
            }
            // Without an endIndex, the first entry's parent value is the current slot end minus
            // the data index of startIndex, plus any offset recorded for startIndex in auxMap.
            if (endIndex == null) {
                int slotEnd = table.currentSlotEnd - table.dataIndex(table.groups, table.groupAddress(startIndex));
                AuxMap movable = table.auxMap;
                AuxEntry entry;
                int shift;
                if (movable != null && (entry = (AuxEntry) movable.get(startIndex)) != null) { shift = entry.offset; }
                else { shift = 0; }
                endIndex = slotEnd + shift;
                parent = endIndex;
            }
            int slotIndex = startIndex;
            int address = table.groupAddress(startIndex) * 5;
            int[] groups = table.groups;
            int slotKey;
            // Groups take five ints each; when startIndex's address lies past the array, the walk
            // starts at end instead and skips startIndex.
            if (address < groups.length) { slotKey = table.groupKeyAt(startIndex); }
            else {
                int prevIndex = end >= 0 ? table.parentOf(groups, end) : end;
                slotKey = table.groupKeyAt(end);
                slotIndex = end;
                end = prevIndex;
            }
            while (slotIndex >= 0) {
                int offset = table.groupAddress(slotIndex);
                // Bit 536870912 in the group's second int marks an object key; without it the
                // EMPTY marker is recorded.
                Object payload = (table.groups[offset * 5 + 1] & 536870912) != 0 ? table.groupObjectKeyAt(slotIndex) : SlotMarkers.EMPTY;
                result.add(slotKey, payload, table.groupAuxAt(slotIndex), parent);
                parent = table.anchorAt(slotIndex);
                if (end >= 0) {
                    int prevIndex = table.parentOf(table.groups, end);
                    slotKey = table.groupKeyAt(end);
                    slotIndex = end;
                    end = prevIndex;
                } else { slotIndex = end; }
            }
            return (ArrayList) result.items;
        }
        return EmptyListHolder.EMPTY;
    }
    /**
     * Named descriptors supply their own set. For others the set is filled by calling e(i) for
     * each i below d(), and duplicates collapse in the HashSet.
     */
    public static final Set descriptorNames(SerialDescriptor descriptor) {
        if (!(descriptor instanceof NamedDescriptor)) {
            HashSet names = new HashSet<>(descriptor.d());
            int size = descriptor.d();
            for (int i = 0; i < size; i++) { names.add(descriptor.e(i)); }
            return names;
        }
        return ((NamedDescriptor) descriptor).names();
    }
    /**
     * Returns raw certificate bytes from toByteArray, not digests. On API 28 and later it reads
     * signingInfo: the APK content signers when there are several, the signing certificate history
     * otherwise. Older releases read the signatures array. A missing source yields the shared
     * empty list, which the updater treats as a mismatch.
     */
    public static List signatureHashes(PackageInfo info) {
        ArrayList signatures = null;
        if (Build.VERSION.SDK_INT >= 28) {
            SigningInfo signingInfo = info.signingInfo;
            if (signingInfo != null) {
                Signature[] arr = signingInfo.hasMultipleSigners() ? signingInfo.getApkContentsSigners() : signingInfo.getSigningCertificateHistory();
                if (arr != null) {
                    signatures = new ArrayList<>(arr.length);
                    for (Signature sig : arr) { byte[] hash = sig.toByteArray(); signatures.add(hash); }
                }
                if (signatures != null) return signatures;
            }
        } else {
            Signature[] arr = info.signatures;
            if (arr != null) {
                signatures = new ArrayList<>(arr.length);
                for (Signature sig : arr) { byte[] hash = sig.toByteArray(); signatures.add(hash); }
            }
            if (signatures != null) return signatures;
        }
        return EmptyListHolder.EMPTY;
    }
    /**
     * Null or empty lists return the shared EMPTY_DESCRIPTORS; otherwise a new array is filled,
     * and toArray throws ArrayStoreException if an element isn't a SerialDescriptor.
     */
    public static final SerialDescriptor[] toDescriptorArray(List descriptors) {
        List list = descriptors != null && !descriptors.isEmpty() ? descriptors : null;
        if (list != null) {
            SerialDescriptor[] arr = (SerialDescriptor[]) list.toArray(new SerialDescriptor[0]);
            if (arr != null) return arr;
        }
        return EMPTY_DESCRIPTORS;
    }
    /**
     * Returns -1, 0 or 1 without subtracting, so extreme inputs such as MIN_VALUE and 1 can't
     * overflow into the wrong sign.
     */
    public static int compareInts(int lhs, int rhs) {
        if (lhs < rhs) return -1;
        return lhs == rhs ? 0 : 1;
    }
    public static int compareLongs(long lhs, long rhs) {
        if (lhs < rhs) return -1;
        return lhs == rhs ? 0 : 1;
    }
    /**
     * The copy's own size bounds the loop, so source must answer get(i) for each index below that
     * size, and any later entries aren't copied.
     */
    public static final SlotSink copySlot(SlotSink source) {
        SlotSink copy = source.newInstance();
        int count = copy.size();
        for (int i = 0; i < count; i++) {
            Object value = source.get(i);
            copy.set(value, i);
        }
        return copy;
    }
    public static final boolean sameLong(long lhs, long rhs) { return lhs == rhs; }
    /**
     * Depth-first search over groups in [startIndex, endIndex) for one with key 206 and object key
     * GroupKeys.REFERENCE. Slot 0 must hold an ObjectHolder whose value is a ContextHolder for
     * exactly this composition, compared by identity. Each group takes five ints and the fourth
     * holds its size, so index+size jumps to the next sibling. Groups with a mark are searched
     * recursively. Returns null when nothing matches.
     */
    public static final Integer findGroupIndex(SlotTable table, CompositionRef composition, int startIndex, int endIndex) {
        int[] data = table.groups;
        int index = startIndex;
        while (index < endIndex) {
            int size = data[index * 5 + 3];
            int end = size + index;
            if (table.hasObjectKey(index) && table.groupKey(index) == 206 && equalsSafe(table.objectKey(data, index), GroupKeys.REFERENCE)) {
                Object slot = table.slot(index, 0);
                ObjectHolder source = slot instanceof ObjectHolder ? (ObjectHolder) slot : null;
                Object value = source != null ? source.value : null;
                ContextHolder collector = value instanceof ContextHolder ? (ContextHolder) value : null;
                if (collector != null && collector.composition == composition) return index;
            }
            if (table.containsMark(index)) {
                Integer child = findGroupIndex(table, composition, index + 1, end);
                if (child != null) return child;
            }
            index = end;
        }
        return null;
    }
    /**
     * Caps width at 262142 and height at 262142 unless height is Integer.MAX_VALUE. Height, or
     * width when height is unbounded, then picks the cap for the first two arguments: below 8191
     * it is 262142, below 32767 it is 65534, below 65535 it is 32766, and otherwise 8190. Example:
     * height 10000 gives cap 65534, so xCoordinate 100000 becomes 65534. An unbounded maxHeight
     * stays Integer.MAX_VALUE.
     */
    public static long rangeForTwoInts(int xCoordinate, int maxHeight, int width, int height) {
        int maxW = Math.min(width, 262142);
        height = height == Integer.MAX_VALUE ? Integer.MAX_VALUE : Math.min(height, 262142);
        int largest = (height == Integer.MAX_VALUE) ? maxW : height;
        int bufferSize;
        if (largest >= 8191) {
            if (largest < 32767) { bufferSize = 65534; }
            else if (largest < 65535) { bufferSize = 32766; }
            else {
                if (largest >= 262143) {
                    ConstraintsUtil.reportTooLarge(largest);
                    ErrorReporter.raise();
                    return 0L;
                }
                bufferSize = 8190;
            }
        } else { bufferSize = 262142; }
        width = Math.min(bufferSize, xCoordinate);
        maxHeight = (maxHeight != Integer.MAX_VALUE) ? Math.min(bufferSize, maxHeight) : Integer.MAX_VALUE;
        return ConstraintsUtil.create(width, maxHeight, maxW, height);
    }
    /**
     * Same cap rules with the roles swapped. The first two arguments are capped at 262142.
     * lineHeight, or size when lineHeight is unbounded, picks the cap for the last two. Example:
     * lineHeight 40000 falls in 32767..65534, so fontSize 50000 becomes 32766.
     */
    public static long rangeForTwoIntsAlt(int maxWidth, int lineHeight, int fontSize, int alignment) {
        int size = Math.min(maxWidth, 262142);
        lineHeight = (lineHeight == Integer.MAX_VALUE) ? Integer.MAX_VALUE : Math.min(lineHeight, 262142);
        int lineHeightValue = (lineHeight == Integer.MAX_VALUE) ? size : lineHeight;
        int memory;
        if (lineHeightValue >= 8191) {
            if (lineHeightValue < 32767) { memory = 65534; }
            else if (lineHeightValue < 65535) { memory = 32766; }
            else if (lineHeightValue >= 262143) {
                ConstraintsUtil.reportTooLarge(lineHeightValue);
                ErrorReporter.raise();
                return 0L;
            } else { memory = 8190; }
        } else { memory = 262142; }
        fontSize = Math.min(memory, fontSize);
        int lineHeightAdjusted = (alignment != Integer.MAX_VALUE) ? Math.min(memory, alignment) : Integer.MAX_VALUE;
        return ConstraintsUtil.create(size, lineHeight, fontSize, lineHeightAdjusted);
    }
    /**
     * Returns the element when its key matches the requested key, else null.
     */
    public static ContextElement keepIfSameKey(ContextElement element, ContextKeyArg key) {
        if (equalsSafe(element.getKey(), key)) { return element; }
        return null;
    }
    /**
     * Builds the id-keyed map of semantics nodes whose bounds are still visible, starting from the
     * root. The remaining region starts as the root's window bounds. A root that isn't both
     * attached and placed yields the shared empty view. The trace section is closed in finally
     * even if the walk throws.
     */
    public static final SemanticsNodeView collectSemantics(NodeOwner owner, Callback2 predicate) {
        Trace.beginSection("getAllUncoveredSemanticsNodesToIntObjectMap");
        try {
            AccessNode root = owner.rootNode();
            UiNode rootLayout = root.layout;
            if (rootLayout.isAttached() && rootLayout.isPlaced()) {
                Rect2 rootRect = root.boundsInWindow();
                SemanticsNodeView result = new SemanticsNodeView(48);
                Rect3 bounds = new Rect3((byte) 29);
                bounds.set(Point2Util.toIntRect(rootRect));
                // A fresh holder acts as the per-node clip, while bounds is the shared remaining
                // region that visited nodes subtract from.
                collectUncovered(new Rect3((byte) 29), bounds, predicate, result, root, root);
                return result;
            }
            return EmptyNodeViews.EMPTY;
        } finally {
            Trace.endSection();
        }
    }
    /**
     * Variant of collectUncovered for the children of a merging node that overflows its scrolling
     * ancestor; these children are clipped against targetBounds. An empty boundsInRoot falls back
     * to the layout's own bounds. Nodes that are detached, unplaced or facing an empty target are
     * recorded only if they are placeholders, using their parent's bounds.
     */
    public static final void collectClipped(Rect3 currentBounds, Rect3 targetBounds, Callback2 predicate, SemanticsNodeView results, AccessNode root, AccessNode node) {
        Region clip = (Region) currentBounds.region;
        Region target = (Region) targetBounds.region;
        UiNode layout = node.layout;
        UiNode nodeLayout = node.layout;
        if (!layout.isAttached() || !nodeLayout.isPlaced() || target.isEmpty()) {
            if (node.isPlaceholder()) addParentBounds(results, root, node);
        } else {
            Rect2 relRect = node.boundsInRoot();
            if (relRect.isEmpty()) {
                NodeListHost host = node.host();
                if (host == null) {
                    Coordinates outer = nodeLayout.nodeChain.outer;
                    relRect = LayoutBounds.rootOf(outer).localBoundsOf(outer, false);
                } else {
                    LayoutNode2 parentNode = ((LayoutNode2) host).delegate;
                    Object checkVal = node.config.props.get(ActionKeys.FLAG);
                    relRect = LayoutBounds.boundsOf(parentNode, checkVal != null, false);
                }
            }
            Point2 viewport = Point2Util.toIntRect(relRect);
            currentBounds.set(viewport);
            // Region.op replaces clip with its overlap with the target and returns false when
            // nothing is left, in which case neither the node nor its children are recorded.
            if (clip.op(target, Region.Op.INTERSECT)) {
                int viewId = node.id;
                if (viewId == root.id) viewId = -1;
                Rect bound = clip.getBounds();
                int left = bound.left, top = bound.top, right = bound.right, bottom = bound.bottom;
                Point2 rect = new Point2(left, top, right, bottom);
                NodeBounds payload = new NodeBounds(node, rect);
                results.put(viewId, payload);
                List descendants = AccessNode.children(4, node);
                // Children are visited last to first, and each accepted child cuts its rectangle
                // from the target after its own subtree. Earlier siblings underneath therefore
                // keep only what is still uncovered.
                for (int i = descendants.size() - 1; -1 < i; i--) {
                    Object child = descendants.get(i);
                    // A child for which predicate returns true is skipped together with its
                    // subtree.
                    boolean flag = (Boolean) predicate.apply(child);
                    if (!flag) collectClipped(currentBounds, targetBounds, predicate, results, root, (AccessNode) child);
                }
                if (hasFlaggedDescendant(node)) target.op(viewport.left, viewport.top, viewport.right, viewport.bottom, Region.Op.DIFFERENCE);
            }
        }
    }
    /**
     * Records the node with its parent's window bounds when the parent's layout is attached,
     * otherwise with ZERO_RECT; the root is stored under -1.
     */
    public static final void addParentBounds(SemanticsNodeView results, AccessNode root, AccessNode node) {
        Rect2 rect = ZERO_RECT;
        AccessNode parent = node.parent();
        if (parent != null) {
            UiNode layout = parent.layout;
            if (layout != null && layout.isAttached()) rect = parent.boundsInWindow();
        }
        int viewId = node.id;
        if (viewId == root.id) viewId = -1;
        Point2 viewport = Point2Util.toIntRect(rect);
        NodeBounds payload = new NodeBounds(node, viewport);
        results.put(viewId, payload);
    }
    /**
     * Recursive core of collectSemantics. It returns early when the remaining region is empty and
     * the node isn't the root, or when the node is detached or unplaced and not a placeholder.
     * Otherwise the node's boundsInRoot is intersected with the remaining region and the overlap
     * recorded. With no overlap, a placeholder gets its parent's bounds instead.
     */
    public static final void collectUncovered(Rect3 currentBounds, Rect3 targetBounds, Callback2 predicate, SemanticsNodeView results, AccessNode root, AccessNode node) {
        int viewId = root.id;
        Region clip = (Region) currentBounds.region;
        Region target = (Region) targetBounds.region;
        UiNode layout = node.layout;
        SemanticsNodeData data = node.config;
        UiNode nodeLayout = node.layout;
        int id = node.id;
        boolean mergeFlag = !layout.isAttached() || !nodeLayout.isPlaced();
        if ((target.isEmpty() && id != viewId) || (mergeFlag && !node.isPlaceholder())) return;
        Rect2 relRect = node.boundsInRoot();
        Point2 viewport = Point2Util.toIntRect(relRect);
        currentBounds.set(viewport);
        int effectiveId = id == viewId ? -1 : id;
        if (clip.op(target, Region.Op.INTERSECT)) {
            Rect bound = clip.getBounds();
            int left = bound.left, top = bound.top, right = bound.right, bottom = bound.bottom;
            Point2 rect = new Point2(left, top, right, bottom);
            NodeBounds payload = new NodeBounds(node, rect);
            results.put(effectiveId, payload);
            List descendants = AccessNode.children(4, node);
            // Non-merging nodes recurse into their children against the same shared region.
            if (!data.mergeDescendants) {
                for (int i = descendants.size() - 1; -1 < i; i--) {
                    Object child = descendants.get(i);
                    boolean flag = (Boolean) predicate.apply(child);
                    if (!flag) {
                        AccessNode child2 = (AccessNode) child;
                        collectUncovered(currentBounds, targetBounds, predicate, results, root, child2);
                    }
                }
            } else {
                // For merging nodes, finds the nearest ancestor with a horizontal or vertical
                // scroll property. If the node's bounds in that ancestor reach outside its size,
                // the children are clipped by collectClipped against the node's own layout bounds
                // instead of the shared region.
                SemanticsNodeData unused = null;
                AccessNode ancestor = node.parent();
                AccessNode ancestorMergedParent = null;
                while (ancestor != null) {
                    AttributeMap props = ancestor.config.props;
                    boolean focusable = props.contains(PropertyKeys.HORIZONTAL_SCROLL) || props.contains(PropertyKeys.VERTICAL_SCROLL);
                    if (focusable) { ancestorMergedParent = ancestor; break; }
                    ancestor = ancestor.parent();
                }
                boolean scrollTrap = false;
                if (ancestorMergedParent != null) {
                    Region2 layoutNode2 = node.coordinates();
                    // Coordinates whose tail isn't attached count as absent, which leaves
                    // scrollTrap false.
                    if (layoutNode2 != null && !layoutNode2.tail().attached) layoutNode2 = null;
                    Region2 ancestorLayoutNode = ancestorMergedParent.coordinates();
                    if (ancestorLayoutNode != null && !ancestorLayoutNode.tail().attached) ancestorLayoutNode = null;
                    if (layoutNode2 != null && ancestorLayoutNode != null) {
                        Rect2 ancestorRect = ancestorLayoutNode.localBoundsOf(layoutNode2, false);
                        // scrollTrap is true when the bounds differ from their intersection with
                        // the ancestor's rectangle from the origin to its size, meaning part of
                        // the node lies outside.
                        scrollTrap = !ancestorRect.equals(ancestorRect.intersect(Point2Util.rectOf(0L, ImageUtils.toSize(ancestorLayoutNode.size))));
                    } else scrollTrap = false;
                }
                if (scrollTrap) {
                    Rect3 viewportBounds = new Rect3((byte) 29);
                    NodeListHost host = node.host();
                    Rect2 nodeRect = null;
                    if (host == null) {
                        Coordinates outer = nodeLayout.nodeChain.outer;
                        nodeRect = LayoutBounds.rootOf(outer).localBoundsOf(outer, false);
                    } else {
                        LayoutNode2 parentNode = ((LayoutNode2) host).delegate;
                        Object checkVal = data.props.get(ActionKeys.FLAG);
                        nodeRect = LayoutBounds.boundsOf(parentNode, checkVal != null, false);
                    }
                    Point2 viewportRect = Point2Util.toIntRect(nodeRect);
                    viewportBounds.set(viewportRect);
                    for (int i = descendants.size() - 1; -1 < i; i--) {
                        Object child = descendants.get(i);
                        boolean flag = (Boolean) predicate.apply(child);
                        if (!flag) {
                            AccessNode child2 = (AccessNode) child;
                            collectClipped(new Rect3((byte) 29), viewportBounds, predicate, results, root, child2);
                        }
                    }
                } else {
                    for (int i = descendants.size() - 1; -1 < i; i--) {
                        Object child = descendants.get(i);
                        boolean flag = (Boolean) predicate.apply(child);
                        if (!flag) {
                            AccessNode child2 = (AccessNode) child;
                            collectUncovered(currentBounds, targetBounds, predicate, results, root, child2);
                        }
                    }
                }
            }
            // After the subtree, a node that hasFlaggedDescendant accepts removes its rectangle
            // from the remaining region, hiding what lies beneath it from later siblings.
            if (hasFlaggedDescendant(node)) target.op(viewport.left, viewport.top, viewport.right, viewport.bottom, Region.Op.DIFFERENCE);
        } else if (node.isPlaceholder()) addParentBounds(results, root, node);
        else if (effectiveId == -1) {
            // With no overlap the root is still recorded under -1, with the clip's bounds.
            Rect bound = clip.getBounds();
            int left = bound.left, top = bound.top, right = bound.right, bottom = bound.bottom;
            Point2 rect = new Point2(left, top, right, bottom);
            NodeBounds payload = new NodeBounds(node, rect);
            results.put(effectiveId, payload);
        }
    }

    /**
     * Throws any Throwable without declaring it, because the cast to T is erased and checked
     * exceptions pass through unchanged. Callers write "throw sneakyThrow(x)" only so flow
     * analysis sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
