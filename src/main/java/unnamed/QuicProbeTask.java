package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The probe through the proxy, the counterpart of DnsProbeTask: it opens a tunnel to host:443
 * through ProbeTargets.proxyAddress() with HTTP CONNECT, then tries TLS and the generate_204 check,
 * all within one 8-second budget.
 */
public final class QuicProbeTask implements Callable {
    public final String host;

    public QuicProbeTask(String host) {
        this.host = host;
    }

    @Override
    public final Object call() {
        long deadline = System.nanoTime() + 8000000000L;
        long start = System.nanoTime();
        Socket socket = new Socket();
        // Until the proxy answers CONNECT with 200, failures count as the tcp stage.
        boolean tunnelled = false;
        try {
            socket.connect(ProbeTargets.proxyAddress(), VpnHelpers.remainingTimeoutMillis(deadline));
            socket.setSoTimeout(VpnHelpers.remainingTimeoutMillis(deadline));
            OutputStream out = socket.getOutputStream();
            String target = this.host + ":443";
            out.write(("CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            String headers = VpnHelpers.readHttpHeaders(socket);
            String status = headers.split("\r\n", 2)[0];
            if (!status.matches("HTTP/1\\.[01] 200.*")) {
                throw new IOException("proxy refused CONNECT: " + status);
            }
            tunnelled = true;
            SSLSocket sslSocket = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(socket, this.host, 443, true);
            sslSocket.setSoTimeout(VpnHelpers.remainingTimeoutMillis(deadline));
            sslSocket.startHandshake();
            boolean httpOk = VpnHelpers.probeGenerate204(sslSocket, this.host, VpnHelpers.remainingTimeoutMillis(deadline));
            return new QuicProbeResult(true, true, httpOk, VpnHelpers.elapsedMillisSince(start), "none", httpOk ? "http" : "tls");
        } catch (Exception e) {
            // The same classification as DnsProbeTask: before the tunnel by classifyNetworkError,
            // after it a timeout is "timeout" and anything else "tls".
            String reason = !tunnelled ? VpnHelpers.classifyNetworkError(e) : (e instanceof SocketTimeoutException ? "timeout" : "tls");
            return new QuicProbeResult(false, false, false, null, reason, tunnelled ? "tls" : "tcp");
        } finally {
            try {
                socket.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
