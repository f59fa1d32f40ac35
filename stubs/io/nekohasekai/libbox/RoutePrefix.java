// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

/** An address with a prefix length, e.g. 172.19.0.1/30. */
public final class RoutePrefix {
    private final String address;
    private final int prefix;
    final byte[] bytes;

    private RoutePrefix(String address, int prefix, byte[] bytes) {
        this.address = address;
        this.prefix = prefix;
        this.bytes = bytes;
    }

    /**
     * Gives the address text as written, so "FD00:0::1" stays unchanged; the core's RoutePrefix
     * gives the canonical text of the parsed address instead.
     */
    public String address() {
        return address;
    }

    /**
     * The core's RoutePrefix also offers mask and string forms, which this stub lacks.
     */
    public int prefix() {
        return prefix;
    }

    boolean isIPv6() {
        return bytes.length == 16;
    }

    /** Parses "addr/len" or a bare address (then a host prefix); throws with a readable message. */
    static RoutePrefix parse(String text, String where) throws Exception {
        String s = text == null ? "" : text.trim();
        int slash = s.indexOf('/');
        String addr = slash < 0 ? s : s.substring(0, slash);
        byte[] bytes = addr.indexOf(':') >= 0 ? parseIPv6(addr) : parseIPv4(addr);
        if (bytes == null) throw new Exception(where + ": invalid address \"" + s + "\"");
        int max = bytes.length * 8;
        int len = max;
        if (slash >= 0) {
            try {
                len = Integer.parseInt(s.substring(slash + 1));
            } catch (NumberFormatException e) {
                len = -1;
            }
        }
        if (len < 0 || len > max) throw new Exception(where + ": invalid prefix length in \"" + s + "\"");
        return new RoutePrefix(addr, len, bytes);
    }

    /** Dotted text of an IPv4 address. */
    static String formatIPv4(byte[] b) {
        return (b[0] & 0xff) + "." + (b[1] & 0xff) + "." + (b[2] & 0xff) + "." + (b[3] & 0xff);
    }

    static byte[] parseIPv4(String s) {
        String[] parts = s.split("\\.", -1);
        if (parts.length != 4) return null;
        byte[] out = new byte[4];
        for (int i = 0; i < 4; i++) {
            String p = parts[i];
            if (p.isEmpty() || p.length() > 3) return null;
            int v = 0;
            for (int j = 0; j < p.length(); j++) {
                char c = p.charAt(j);
                if (c < '0' || c > '9') return null;
                v = v * 10 + (c - '0');
            }
            if (v > 255) return null;
            out[i] = (byte) v;
        }
        return out;
    }

    static byte[] parseIPv6(String s) {
        int gap = s.indexOf("::");
        if (gap >= 0 && s.indexOf("::", gap + 1) >= 0) return null;
        String head = gap < 0 ? s : s.substring(0, gap);
        String tail = gap < 0 ? "" : s.substring(gap + 2);
        byte[] front = groups(head);
        byte[] back = groups(tail);
        if (front == null || back == null) return null;
        int used = front.length + back.length;
        if (gap < 0 ? used != 16 : used > 14) return null;
        byte[] out = new byte[16];
        System.arraycopy(front, 0, out, 0, front.length);
        System.arraycopy(back, 0, out, 16 - back.length, back.length);
        return out;
    }

    /** Colon-separated hex groups, the last of which may be a dotted IPv4 address. */
    private static byte[] groups(String s) {
        if (s.isEmpty()) return new byte[0];
        String[] parts = s.split(":", -1);
        byte[] out = new byte[parts.length * 2 + 2];
        int n = 0;
        for (int i = 0; i < parts.length; i++) {
            String p = parts[i];
            if (i == parts.length - 1 && p.indexOf('.') >= 0) {
                byte[] v4 = parseIPv4(p);
                if (v4 == null) return null;
                System.arraycopy(v4, 0, out, n, 4);
                n += 4;
                break;
            }
            if (p.isEmpty() || p.length() > 4) return null;
            int v;
            try {
                v = Integer.parseInt(p, 16);
            } catch (NumberFormatException e) {
                return null;
            }
            if (p.charAt(0) == '+' || p.charAt(0) == '-') return null;
            out[n++] = (byte) (v >> 8);
            out[n++] = (byte) v;
        }
        return java.util.Arrays.copyOf(out, n);
    }
}
