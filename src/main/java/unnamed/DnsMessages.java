package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

/** The DNS wire format as DnsProbeTask needs it: the IPv4 addresses in a reply to its A query. */
public final class DnsMessages {
    /** Servers tried after the network's own; none are built in. */
    public static final List fallbackServers = CollectionsKt.emptyList();

    private DnsMessages() {}

    /**
     * The A records of the answer section as dotted quads, in reply order. A truncated or
     * malformed reply gives the addresses read before the fault; other record types are skipped.
     */
    public static List parseResponse(byte[] reply) {
        ArrayList addresses = new ArrayList();
        if (reply.length < 12) {
            return addresses;
        }
        int questions = u16(reply, 4);
        int answers = u16(reply, 6);
        int offset = 12;
        for (int i = 0; i < questions && offset >= 0; i++) {
            offset = skipName(reply, offset);
            offset = offset < 0 ? -1 : offset + 4;
        }
        for (int i = 0; i < answers && offset >= 0; i++) {
            offset = skipName(reply, offset);
            if (offset < 0 || offset + 10 > reply.length) {
                break;
            }
            int type = u16(reply, offset);
            int length = u16(reply, offset + 8);
            offset += 10;
            if (offset + length > reply.length) {
                break;
            }
            if (type == 1 && length == 4) {
                addresses.add((reply[offset] & 255) + "." + (reply[offset + 1] & 255) + "." + (reply[offset + 2] & 255) + "." + (reply[offset + 3] & 255));
            }
            offset += length;
        }
        return addresses;
    }

    private static int u16(byte[] bytes, int offset) {
        return (bytes[offset] & 255) << 8 | bytes[offset + 1] & 255;
    }

    /** The offset after the name at offset, which may end in a compression pointer; -1 past the end. */
    private static int skipName(byte[] bytes, int offset) {
        while (offset < bytes.length) {
            int length = bytes[offset] & 255;
            if (length == 0) {
                return offset + 1;
            }
            if ((length & 192) == 192) {
                return offset + 2 <= bytes.length ? offset + 2 : -1;
            }
            offset += length + 1;
        }
        return -1;
    }
}
