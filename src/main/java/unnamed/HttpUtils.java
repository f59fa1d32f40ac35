/*
 * Turns a GET request into a Fetch: a FetchResponse carrying the status code and body, or a
 * FetchError carrying a short category label. httpGet opens and configures the connection and
 * registers it in the shared connections set while the request runs. It reads a 200 body through
 * readLimited and maps caught exceptions to labels through classifyError. Non-200 statuses yield
 * an empty body, and an oversized body yields the "size" error instead of truncated text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLException;

import kotlin.text.Charsets;

public abstract class HttpUtils {
    // Connections currently in flight.
    public static final ConcurrentHashMap.KeySetView connections = ConcurrentHashMap.newKeySet();

    /**
     * Walks the cause chain from the outermost exception inward and returns the label of the first
     * recognised type. For example, an IOException wrapping a SocketTimeoutException gives
     * "timeout". Anything unmatched, including a null argument, falls through to "io".
     */
    public static String classifyError(Exception e) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof SocketTimeoutException) {
                return "timeout";
            }
            if (cause instanceof ConnectException) {
                return "refused";
            }
            if (cause instanceof UnknownHostException) {
                return "dns";
            }
            if (cause instanceof SSLException) {
                return "tls";
            }
        }
        return "io";
    }

    public static Fetch httpGet(String url, int timeoutMs, Proxy proxy, int maxBytes) {
        HttpURLConnection connection;
        // Setup failures, such as a malformed URI or a non-HTTP scheme failing the cast, return a
        // FetchError before the connection is ever registered.
        try {
            URL target = new URI(url).toURL();
            URLConnection openConnection;
            if (proxy == null) {
                openConnection = target.openConnection();
            } else {
                openConnection = target.openConnection(proxy);
            }
            connection = (HttpURLConnection) openConnection;
            // timeoutMs applies separately to connecting and to each blocking read, so the whole
            // call can take longer than timeoutMs.
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // Redirects are not followed, so a 3xx comes back as its status code with an empty
            // body.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
        } catch (Exception e) {
            return new FetchError(classifyError(e));
        }
        ConcurrentHashMap.KeySetView connections2 = connections;
        connections2.add(connection);
        Fetch result;
        try {
            // getResponseCode sends the request. Errors from here on are classified into a
            // FetchError and still pass through the finally block.
            int responseCode = connection.getResponseCode();
            if (responseCode != 200) {
                result = new FetchResponse(responseCode, "");
            } else {
                InputStream inputStream = connection.getInputStream();
                ReadResult readLimited = readLimited(inputStream, maxBytes);
                // exceeded means more than maxBytes were available, and in that case the text read
                // so far is discarded.
                result = readLimited.exceeded ? new FetchError("size") : new FetchResponse(200, readLimited.text);
            }
        } catch (Exception e2) {
            result = new FetchError(classifyError(e2));
        } finally {
            // Runs on every path out of the try, so no connection stays in the set after its
            // request. Errors from disconnect are swallowed so they cannot replace the result.
            connections2.remove(connection);
            try {
                connection.disconnect();
            } catch (Throwable unused) {
            }
        }
        return result;
    }

    /**
     * Reads at most limit bytes in 2048-byte chunks, then probes one extra byte to tell an
     * exact-size body from a longer one. For example, limit 5000 reads 2048, 2048 and 904 bytes,
     * and any byte from the probe then sets exceeded. A negative limit is treated as zero, so any
     * non-empty stream counts as exceeded. Text is decoded as UTF-8.
     */
    public static ReadResult readLimited(InputStream stream, int limit) throws IOException {
        if (limit < 0) {
            limit = 0;
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[2048];
        int read;
        // limit counts down the bytes still allowed, and each read asks for no more than that, so
        // the buffer never holds more than the original limit.
        for (; limit > 0; limit -= read) {
            read = stream.read(chunk, 0, Math.min(2048, limit));
            // End of stream came before the limit, so the whole body fits.
            if (read < 0) {
                byte[] bytes = buffer.toByteArray();
                String text = new String(bytes, Charsets.UTF_8);
                return new ReadResult(text, false);
            }
            buffer.write(chunk, 0, read);
        }
        // one more byte after the limit means the body is too large
        int extra = stream.read();
        byte[] bytes = buffer.toByteArray();
        String text = new String(bytes, Charsets.UTF_8);
        if (extra < 0) {
            return new ReadResult(text, false);
        }
        return new ReadResult("", true);
    }
}
