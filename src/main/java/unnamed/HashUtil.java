package unnamed;

import java.util.List;

/** Steps of a data class hashCode: the hash so far plus the next field's hash, times the factor. */
public final class HashUtil {
    private HashUtil() {}

    public static int mixString(int hash, int factor, String value) {
        return (hash + value.hashCode()) * factor;
    }

    public static int mixList(List value, int hash, int factor) {
        return (hash + value.hashCode()) * factor;
    }
}
