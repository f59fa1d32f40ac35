/*
 * Continuation2 whose behaviour is picked by kind. Kinds 0 to 3 apply the stored generation to a
 * FocusNode, and kind 4 enters and restores the current DnsCache state. Any other kind runs an
 * HTTP GET for a URL through the proxy from ProbeTargets and maps the outcome to a ProbeResult.
 * The probe is tied to LoopbackProof.generation: once that counter differs from the stored
 * generation, the probe stops early or reports cancelled.
 */
package unnamed;

import android.util.Log;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProofChecker implements Continuation2 {
    public final byte kind;
    public final int generation;

    public ProofChecker(NodeOwner owner, int generation) {
        this.kind = 4;
        this.generation = generation;
    }

    public ProofChecker(int generation, byte b) {
        this.kind = b;
        this.generation = generation;
    }

    @Override
    public final Object run(Object object) {
        switch (kind) {
            case 0 -> {
                return ((FocusNode) object).applyIndex(generation);
            }
            case 1 -> {
                return ((FocusNode) object).applyIndex(generation);
            }
            case 2 -> {
                return ((FocusNode) object).applyIndex(generation);
            }
            case 3 -> {
                return ((FocusNode) object).applyIndex(generation);
            }
            case 4 -> {
                LayoutItem creator = (LayoutItem) object;
                SnapshotState tlsData = DnsCache.current();
                Continuation2 observer = null;
                if (tlsData != null) {
                    observer = tlsData.readObserver();
                }
                // The current state is entered and then restored with its read observer, which is
                // null when there is no current state; the LayoutItem is only null-checked.
                DnsCache.restore(tlsData, DnsCache.enter(tlsData), observer);
                creator.getClass();
                return UnitValue.INSTANCE;
            }
            default -> {
                String url = (String) object;
                // A null url throws here, outside the try, so it is not turned into a ProbeResult.
                url.getClass();
                ProofRefused refused = ProofRefused.INSTANCE;
                AtomicInteger probeCounter = LoopbackProof.generation;
                // A probe whose generation is already stale returns OTHER without opening a
                // connection.
                if (probeCounter.get() != this.generation) {
                    return ProbeResult.OTHER;
                }
                ConcurrentHashMap.KeySetView activeConnections = LoopbackProof.openConnections;
                ProofOutcome result;
                try {
                    URLConnection connection = new URL(url).openConnection(new Proxy(Proxy.Type.HTTP, ProbeTargets.proxyAddress()));
                    connection.getClass();
                    HttpURLConnection httpURLConnection = (HttpURLConnection) connection;
                    httpURLConnection.setConnectTimeout(4000);
                    httpURLConnection.setReadTimeout(4000);
                    // Redirects are not followed, so a 3xx status such as 302 counts as an HTTP
                    // error and ends as OTHER.
                    httpURLConnection.setInstanceFollowRedirects(false);
                    httpURLConnection.setRequestMethod("GET");
                    // The connection is in openConnections only while the request runs; the
                    // finally removes and disconnects it even if getResponseCode throws.
                    activeConnections.add(httpURLConnection);
                    try {
                        if (probeCounter.get() != this.generation) {
                            result = new ProofFailed("cancelled");
                        } else {
                            // Generation is checked both before and after the request, so a change
                            // during the wait reports cancelled instead of the status.
                            int responseCode = httpURLConnection.getResponseCode();
                            if (probeCounter.get() != this.generation) {
                                result = new ProofFailed("cancelled");
                            } else {
                                // Only a 2xx status counts as success: 204 gives OK, while 404
                                // becomes ProofHttpError.
                                result = (200 <= responseCode && responseCode < 300) ? new ProofSuccess(responseCode) : new ProofHttpError(responseCode);
                            }
                        }
                    } finally {
                        activeConnections.remove(httpURLConnection);
                        httpURLConnection.disconnect();
                    }
                } catch (ConnectException connectException) {
                    result = refused;
                } catch (Exception error) {
                    result = new ProofFailed(error.getClass().getSimpleName());
                }
                if (result instanceof ProofSuccess) {
                    Log.i("siag", "proof ok status=" + ((ProofSuccess) result).status);
                    return ProbeResult.OK;
                } else if (result.equals(refused)) {
                    Log.w("siag", "proof refused");
                    return ProbeResult.REFUSED;
                } else if (result instanceof ProofHttpError) {
                    Log.w("siag", "proof http status=" + ((ProofHttpError) result).status);
                    return ProbeResult.OTHER;
                } else if (result instanceof ProofFailed) {
                    Log.w("siag", "proof fail ".concat(((ProofFailed) result).reason));
                    return ProbeResult.OTHER;
                } else {
                    // result is always one of the four types handled above, so this branch is not
                    // expected to run.
                    ErrorReporter.throwNoWhenBranchMatched();
                    return null;
                }
            }
        }
    }
}
