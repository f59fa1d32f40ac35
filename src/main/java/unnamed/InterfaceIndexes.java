package unnamed;

import java.net.NetworkInterface;
import java.net.SocketException;

/** Interface indexes for libbox: a known positive index, else the system's index of the name. */
public final class InterfaceIndexes {
    private InterfaceIndexes() {}

    public static int resolve(int index, String name) {
        return index > 0 ? index : systemIndex(name);
    }

    /** The kernel index of the named interface, or -1 when there is no such interface. */
    public static int systemIndex(String name) {
        if (name == null) return -1;
        try {
            NetworkInterface found = NetworkInterface.getByName(name);
            return found != null ? found.getIndex() : -1;
        } catch (SocketException e) {
            return -1;
        }
    }
}
