package unnamed;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hashes for report keys, and the DNS cache flush libbox asks for. */
public final class DnsCache {
    private DnsCache() {}

    /** The SHA-256 of the UTF-8 text as 64 lower-case hex digits. */
    public static String hashHex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Asked by libbox (clearDNSCache) when its view of the network changes. The app keeps no DNS
     * answers of its own: the underlying-network lookups go straight to the system resolver.
     */
    public static void flush(Context context) {
    }
}
