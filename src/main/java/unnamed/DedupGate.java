package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/** Keys currently claimed: a key can be claimed once until it is released. */
public final class DedupGate {
    public final byte kind;
    private final ConcurrentHashMap.KeySetView<String, Boolean> claimed = ConcurrentHashMap.newKeySet();

    public DedupGate(byte kind) {
        this.kind = kind;
    }

    /** True when key was free and is now claimed by the caller. */
    public boolean tryClaim(String key) {
        return claimed.add(key);
    }

    public void release(String key) {
        claimed.remove(key);
    }
}
