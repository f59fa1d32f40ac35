package unnamed;

import java.util.Comparator;

import kotlin.Pair;

/** Orders LocationNames' table; kind 9 puts longer keys first (a stable sort keeps ties in table order). */
public final class LocationComparator implements Comparator<Object> {
    public final byte kind;

    public LocationComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        // Longest key first, so "hong kong" is tried before a shorter key it contains.
        return Integer.compare(((String) ((Pair) b).getFirst()).length(), ((String) ((Pair) a).getFirst()).length());
    }
}
