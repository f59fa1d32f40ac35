/*
 * Runs one of many small actions, chosen by the label byte fixed at construction, on the receiver
 * object held in the inherited field f. Most labels cast f to SiagViewModel and persist a setting
 * or a subscription change through SharedPreferences, PrefsStore or PooledStore. They then publish
 * the change by rebuilding the current UiState with UiState.copy, inside a loop that re-reads
 * uiState until its g call returns true; some labels instead pass a new task object to cg0.G. In
 * every branch that writes both storage and uiState, storage is written first. Labels 0, 1, 21 and
 * 22 work on other receiver types, and any label outside 0 to 22 treats the argument as a wrapped
 * Android KeyEvent and returns whether it was consumed.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.util.Iterator;
import java.util.List;

import lol.siag.link.pitfall.SourceBook;
import lol.siag.link.pitfall.SourceEntry;
import lol.siag.link.ui.SiagViewModel;

/**
 * Each instance carries a single action selector in label. Each branch of g casts the receiver
 * this.f to the type it expects, so pairing a label with the wrong receiver type fails with
 * ClassCastException at that cast.
 */
public final class ViewModelTask extends d70 implements p60 {
    /**
     * Set once in the constructor. Values 0 to 22 select a numbered branch in g, and every other
     * byte value falls through to the key-event branch.
     */
    public final byte label;

    /**
     * The first six arguments go unchanged to the d70 constructor, and only the trailing byte is
     * kept in this class.
     */
    public ViewModelTask(int n, Object obj, Class cls, String str, String str2, int n2, byte b) {
        super(n, obj, cls, str, str2, n2);
        this.label = b;
    }

    /**
     * Handles label 11. It marks diag_asked, stores the Boolean under diag_upload and copies the
     * same flag into the UI state. A null argument throws NullPointerException when it is unboxed
     * into enabled.
     */
    private final Object applyDiagUpload(Object arg) {
        boolean enabled = (Boolean) arg;
        SiagViewModel model = (SiagViewModel) this.f;
        PrefsStore prefsStore = model.prefsStore;
        // The two keys are saved by two separate edit().apply() calls, so diag_asked is queued
        // first and the two writes are not one batch.
        prefsStore.prefs.edit().putBoolean("diag_asked", true).apply();
        prefsStore.prefs.edit().putBoolean("diag_upload", enabled).apply();
        cm1 state = model.uiState;
        Object current;
        // Retry until the compare-and-set on the UI state succeeds.
        do {
            // The copy is rebuilt from the value read in this pass. If g returns false, the next
            // pass starts again from a fresh read, so changes made by other writers in the
            // meantime are kept.
            current = state.getValue();
        } while (!state.g(current,
                UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null, false, null,
                null, null, 0L, null, null, null, false, null, false, null, null, null, false, null, null, null,
                false, null, false, false, enabled, false, false, false, null, null, null, null, null, false, false,
                false, false, null, false, false, false, false, null, null, false, false, 0L, 0L, false, null,
                false, false, false, -1, -9217, 127)));
        // Same result value that g returns for most of its numbered labels.
        return lx1.a;
    }

    /**
     * Handles label 12. Unlike the diag settings, this flag goes to the siag_pitfall preferences
     * file opened through the application context in mode 0 (Context.MODE_PRIVATE), not to
     * prefsStore.
     */
    private final Object applyLearnRoutes(Object arg) {
        boolean enabled = (Boolean) arg;
        SiagViewModel model = (SiagViewModel) this.f;
        Context context = model.context;
        context.getApplicationContext().getSharedPreferences("siag_pitfall", 0).edit()
                .putBoolean("learn_routes", enabled).apply();
        cm1 state = model.uiState;
        Object current;
        do {
            current = state.getValue();
        } while (!state.g(current,
                UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null, false, null,
                null, null, 0L, null, null, null, false, null, false, null, null, null, false, null, null, null,
                false, null, false, false, false, false, false, false, null, null, null, null, null, false, false,
                false, false, null, false, enabled, false, false, null, null, false, false, 0L, 0L, false, null,
                false, false, false, -1, -33554433, 127)));
        // A running tunnel has to pick up the changed routing setting.
        if (((UiState) state.getValue()).status == ConnectionState.CONNECTED) {
            // The status is read after the update loop has finished. Only CONNECTED leads to
            // VpnControl.restart; in any other status the preference is saved and nothing else
            // happens.
            VpnControl.restart(context);
        }
        return lx1.a;
    }

    /**
     * Handles label 13. Besides saving learn_contribute and its flag slot, it fills the message
     * slot of the copy with one of two fixed strings picked by enabled, so either choice produces
     * a message.
     */
    private final Object applyLearnContribute(Object arg) {
        boolean enabled = (Boolean) arg;
        SiagViewModel model = (SiagViewModel) this.f;
        model.context.getApplicationContext().getSharedPreferences("siag_pitfall", 0).edit()
                .putBoolean("learn_contribute", enabled).apply();
        cm1 state = model.uiState;
        Object current;
        do {
            current = state.getValue();
        } while (!state.g(current,
                UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null, false, null,
                null, null, 0L, null, null, null, false, null, false, null, null,
                enabled ? "\u5df2\u5f00\u542f\u533f\u540d\u6837\u672c" : "\u5df2\u5173\u95ed\u533f\u540d\u6837\u672c",
                false, null, null, null, false, null, false, false, false, false, false, false, null, null, null,
                null, null, false, false, false, false, null, false, false, enabled, false, null, null, false,
                false, 0L, 0L, false, null, false, false, false, -1, -67108866, 127)));
        return lx1.a;
    }

    /**
     * Handles label 15. It stores a deadline instead of a flag: enabling writes the current time
     * plus 900000 ms, and disabling writes 0, which is never greater than the current time. For
     * example, at a clock reading of 1,000,000 the deadline is 1,900,000.
     */
    private final Object applyDiagWindow(Object arg) {
        boolean enabled = (Boolean) arg;
        SiagViewModel model = (SiagViewModel) this.f;
        SharedPreferences prefs = model.context.getApplicationContext().getSharedPreferences("siag_pitfall", 0);
        if (enabled) {
            // Diagnostics stay enabled for 15 minutes.
            long until = System.currentTimeMillis() + 900000L;
            prefs.edit().putLong("privacy_diag_until", until).apply();
        } else {
            prefs.edit().putLong("privacy_diag_until", 0L).apply();
        }
        cm1 state = model.uiState;
        Object current;
        long now;
        do {
            current = state.getValue();
            // now is sampled again on every retry. The flag written is whether the deadline read
            // back through getLong is still ahead of that moment, and apply updates the in-memory
            // preferences before returning. Right after enabling, the gap is about 900000 ms and
            // the flag is true.
            now = System.currentTimeMillis();
        } while (!state.g(current,
                UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null, false, null,
                null, null, 0L, null, null, null, false, null, false, null, null, null, false, null, null, null,
                false, null, false, false, false, false, false, false, null, null, null, null, null, false, false,
                false, false, null, false, false, false, false, null, null, false, false, 0L, 0L, false, null,
                false, prefs.getLong("privacy_diag_until", 0L) > now, false, -1, -1, 95)));
        return lx1.a;
    }

    /**
     * Handles label 19 and sorts the argument into three outcomes. A null argument gives
     * ClipboardEmpty. Text whose wm1.T0 result is empty, or fails the wm1.s0 test against "http",
     * gives ClipboardNone. Anything else becomes a ClipboardUrl that holds the wm1.T0 result.
     */
    private final Object importClipboard(Object arg) {
        String text = (String) arg;
        SiagViewModel model = (SiagViewModel) this.f;
        cm1 state = model.uiState;
        ClipboardNone noLink = ClipboardNone.INSTANCE;
        ClipboardEmpty empty = ClipboardEmpty.INSTANCE;
        ClipboardState result;
        if (text == null) {
            result = empty;
        } else {
            String trimmed = wm1.T0(text).toString();
            if (trimmed.length() == 0 || !wm1.s0(trimmed, "http", true)) {
                result = noLink;
            } else {
                result = new ClipboardUrl(trimmed);
            }
        }
        // The URL case makes no uiState change in this method. It passes the text and an empty
        // string to model.addSource.
        if (result instanceof ClipboardUrl) {
            model.addSource(((ClipboardUrl) result).url, "");
        } else if (result.equals(noLink)) {
            Object current;
            // The loop body is empty because the read, the copy and the g call all happen in the
            // condition, which repeats until g returns true.
            while (!state.g(current = state.getValue(),
                    UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null, false, null,
                    null, null, 0L, null, null, null, false, null, false, null, null,
                    "\u526a\u8d34\u677f\u6ca1\u6709\u94fe\u63a5", false, null, null, null, false, null, false, false,
                    false, false, false, false, null, null, null, null, null, false, false, false, false, null, false,
                    false, false, false, null, null, false, false, 0L, 0L, false, null, false, false, false, -1, -2,
                    127))) {}
        } else {
            if (!result.equals(empty)) {
                gb.l();
                return null;
            }
            Object current;
            while (!state.g(current = state.getValue(),
                    UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null, false, null,
                    null, null, 0L, null, null, null, false, null, false, null, null,
                    "\u672a\u8bfb\u5230\u526a\u8d34\u677f\u5185\u5bb9\uff0c\u8bf7\u56de\u5230\u672c\u9875\u518d\u7c98\u8d34",
                    false, null, null, null, false, null, false, false, false, false, false, false, null, null, null,
                    null, null, false, false, false, false, null, false, false, false, false, null, null, false, false,
                    0L, 0L, false, null, false, false, false, -1, -2, 127))) {}
        }
        return lx1.a;
    }

    /**
     * Handles label 20. The current message is cleared only when the argument is one of the listed
     * strings and cg0.g(banner, message) holds for the state just read. A non-matching state is
     * passed back to g unchanged, so a newer message that replaced it stays.
     */
    private final Object dismissMessage(Object arg) {
        String message = (String) arg;
        SiagViewModel model = (SiagViewModel) this.f;
        // Only these banner messages can be dismissed.
        switch (message) {
            case "\u9700\u8981\u526a\u8d34\u677f\u6743\u9650\u624d\u80fd\u7c98\u8d34\u5bfc\u5165":
            case "\u8be5\u8ba2\u9605\u5df2\u6dfb\u52a0":
            case "\u672a\u8bfb\u5230\u526a\u8d34\u677f\u5185\u5bb9\uff0c\u8bf7\u56de\u5230\u672c\u9875\u518d\u7c98\u8d34":
            case "\u6ca1\u6709\u8bc6\u522b\u5230\u4e8c\u7ef4\u7801":
            case "\u4e0d\u652f\u6301\u660e\u6587\u94fe\u63a5\uff0c\u8bf7\u6539\u7528 HTTPS \u540e\u91cd\u8bd5":
            case "\u526a\u8d34\u677f\u6ca1\u6709\u94fe\u63a5":
                break;
            // Any unlisted string returns without touching the state. A null argument has already
            // thrown NullPointerException at the string switch.
            default:
                return lx1.a;
        }
        cm1 state = model.uiState;
        Object current;
        UiState updated;
        do {
            current = state.getValue();
            updated = (UiState) current;
            // The check is repeated on every retry, so it always applies to the latest state and
            // not to a stale copy.
            if (cg0.g(updated.banner, message)) {
                updated = UiState.copy(updated, null, null, null, null, null, null, null, null, null, false, null,
                        null, null, 0L, null, null, null, false, null, false, null, null, null, false, null, null,
                        null, false, null, false, false, false, false, false, false, null, null, null, null, null,
                        false, false, false, false, null, false, false, false, false, null, null, false, false, 0L,
                        0L, false, null, false, false, false, -1, -2, 127);
            }
        } while (!state.g(current, updated));
        return lx1.a;
    }

    @Override
    public final Object g(Object arg) {
        // Used only by the default branch, where it becomes the return value.
        boolean consumed = false;
        lx1 unit = lx1.a;
        Object receiver = this.f;
        switch (this.label) {
            // Label 0 receives a q node. A true argument calls node.X0(). A false argument first,
            // when node.u is set, passes an o built with byte 0 for each element stored in
            // interactions, and an o with byte 1 for node.K, to cg0.G on node.A0().
            case 0: {
                boolean enabled = (Boolean) arg;
                q node = (q) receiver;
                nu0 interactions = node.I;
                if (enabled) {
                    node.X0();
                } else {
                    if (node.u != null) {
                        Object[] elements = interactions.c;
                        long[] metadata = interactions.a;
                        // metadata holds one long per group of eight one-byte slots, and the last
                        // group scanned is the one at length minus 2. An array with fewer than two
                        // longs gives a negative lastGroup and skips the walk.
                        int lastGroup = metadata.length - 2;
                        // Walks the occupied slots of the set's metadata groups.
                        if (lastGroup >= 0) {
                            int group = 0;
                            while (true) {
                                long slots = metadata[group];
                                // A group is skipped only when every one of its eight bytes has
                                // the top bit set and the lowest bit clear. Otherwise its bytes
                                // are examined one at a time from the low end.
                                if ((~slots << 7 & slots & 0x8080808080808080L) != -9187201950435737472L) {
                                    // ~(group - lastGroup) >>> 31 is 0 while group is below
                                    // lastGroup and 1 when they are equal. With lastGroup 2,
                                    // groups 0 and 1 scan 8 bytes and group 2 scans 7.
                                    int slotCount = 8 - (~(group - lastGroup) >>> 31);
                                    for (int slot = 0; slot < slotCount; slot++) {
                                        // A byte below 128 has its top bit clear. Only such bytes
                                        // cause elements[group * 8 + slot] to be read and passed
                                        // on.
                                        if ((slots & 0xffL) < 128L) {
                                            v61 interaction = (v61) elements[(group << 3) + slot];
                                            cg0.G(node.A0(), null, new o(node, interaction, null, (byte) 0), 3);
                                        }
                                        // Moves the next byte of the group into the low eight
                                        // bits.
                                        slots >>= 8;
                                    }
                                    // Only the final group gives a count other than 8, so this
                                    // ends the walk there. The group == lastGroup test below ends
                                    // it when the final group was skipped by the bit test.
                                    if (slotCount != 8) {
                                        break;
                                    }
                                }
                                if (group == lastGroup) {
                                    break;
                                }
                                group++;
                            }
                        }
                        v61 pending = node.K;
                        if (pending != null) {
                            cg0.G(node.A0(), null, new o(node, pending, null, (byte) 1), 3);
                        }
                    }
                    // Clearing the set, dropping K and calling Y0 happen on every false argument,
                    // whether or not node.u was null.
                    interactions.a();
                    node.K = null;
                    node.Y0();
                }
                return unit;
            }
            case 1: {
                Throwable error = (Throwable) arg;
                ((tg0) receiver).n(error);
                return unit;
            }
            case 2: {
                // Label 2 follows the same pattern as the helpers: it stores haptic in prefsStore,
                // then puts the flag into its own copy slot.
                boolean enabled = (Boolean) arg;
                SiagViewModel model = (SiagViewModel) receiver;
                model.prefsStore.prefs.edit().putBoolean("haptic", enabled).apply();
                cm1 state = model.uiState;
                Object current;
                do {
                    current = state.getValue();
                } while (!state.g(current,
                        UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null, false,
                        null, null, null, 0L, null, null, null, false, null, false, null, null, null, false, null,
                        null, null, false, null, false, enabled, false, false, false, false, null, null, null, null,
                        null, false, false, false, false, null, false, false, false, false, null, null, false, false,
                        0L, 0L, false, null, false, false, false, -1, -513, 127)));
                return unit;
            }
            case 3: {
                // Label 3 differs from applyDiagUpload when turning off. It stores diag_upload
                // false without touching diag_asked and shows a fixed message. Turning on marks
                // diag_asked and passes a literal true into the slot that applyDiagUpload fills
                // from its argument.
                boolean enabled = (Boolean) arg;
                SiagViewModel model = (SiagViewModel) receiver;
                cm1 state = model.uiState;
                PrefsStore prefsStore = model.prefsStore;
                if (!enabled) {
                    prefsStore.prefs.edit().putBoolean("diag_upload", false).apply();
                    Object current;
                    while (!state.g(current = state.getValue(),
                            UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null,
                            false, null, null, null, 0L, null, null, null, false, null, false, null, null,
                            "\u5f00\u542f\u524d\u4e0d\u4f1a\u4e0a\u4f20\u8bca\u65ad\u4fe1\u606f", false, null, null,
                            null, false, null, false, false, false, false, false, false, null, null, null, null, null,
                            false, false, false, false, null, false, false, false, false, null, null, false, false,
                            0L, 0L, false, null, false, false, false, -1, -1026, 127))) {}
                } else {
                    prefsStore.prefs.edit().putBoolean("diag_asked", true).apply();
                    prefsStore.prefs.edit().putBoolean("diag_upload", true).apply();
                    Object current;
                    while (!state.g(current = state.getValue(),
                            UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null,
                            false, null, null, null, 0L, null, null, null, false, null, false, null, null, null, false,
                            null, null, null, false, null, false, false, true, false, false, false, null, null, null,
                            null, null, false, false, false, false, null, false, false, false, false, null, null,
                            false, false, 0L, 0L, false, null, false, false, false, -1, -9217, 127))) {}
                }
                return unit;
            }
            case 4: {
                // Label 4 saves hard_lock and passes locked to copy twice: once to choose between
                // two fixed messages and once in its own flag slot.
                boolean locked = (Boolean) arg;
                SiagViewModel model = (SiagViewModel) receiver;
                model.prefsStore.prefs.edit().putBoolean("hard_lock", locked).apply();
                cm1 state = model.uiState;
                Object current;
                do {
                    current = state.getValue();
                } while (!state.g(current,
                        UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null, false,
                        null, null, null, 0L, null, null, null, false, null, false, null, null,
                        locked ? "\u5df2\u9501\u5b9a\u8282\u70b9\uff0c\u4e0d\u4f1a\u81ea\u52a8\u5207\u6362"
                        : "\u5df2\u89e3\u9664\u9501\u5b9a", false, null, null, null, false, null, locked, false,
                        false, false, false, false, null, null, null, null, null, false, false, false, false, null,
                        false, false, false, false, null, null, false, false, 0L, 0L, false, null, false, false,
                        false, -1, -258, 127)));
                return unit;
            }
            case 5: {
                // Label 5 refuses a PIN shorter than 4 characters with a fixed failure message and
                // stores nothing. Otherwise it hands PrefsStore.hashPin(pin) to setLockValue and
                // sets a flag slot to true. For example, "123" fails and "1234" is hashed and
                // stored. A null pin throws NullPointerException at length().
                String pin = (String) arg;
                SiagViewModel model = (SiagViewModel) receiver;
                cm1 state = model.uiState;
                if (pin.length() < 4) {
                    Object current;
                    while (!state.g(current = state.getValue(),
                            UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null,
                            false, null, null, null, 0L, null, null, null, false, null, false, null, null,
                            "\u89e3\u9501\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", false, null, null, null, false, null,
                            false, false, false, false, false, false, null, null, null, null, null, false, false,
                            false, false, null, false, false, false, false, null, null, false, false, 0L, 0L, false,
                            null, false, false, false, -1, -2, 127))) {}
                } else {
                    PrefsStore prefsStore = model.prefsStore;
                    prefsStore.setLockValue(PrefsStore.hashPin(pin));
                    Object current;
                    while (!state.g(current = state.getValue(),
                            UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null,
                            false, null, null, null, 0L, null, null, null, false, null, false, null, null, null, false,
                            null, null, null, false, null, false, false, false, true, false, false, null, null, null,
                            null, null, false, false, false, false, null, false, false, false, false, null, null,
                            false, false, 0L, 0L, false, null, false, false, false, -1, -2050, 127))) {}
                }
                return unit;
            }
            case 6: {
                // Label 6 hashes the entered text and compares it with the app_lock string, with a
                // null stored value replaced by the empty default. On a match it stores the empty
                // string as the lock value and writes false into the slot that label 5 set true.
                // On a mismatch it shows the same failure message as label 5.
                String pin = (String) arg;
                SiagViewModel model = (SiagViewModel) receiver;
                cm1 state = model.uiState;
                PrefsStore prefsStore = model.prefsStore;
                String hashed = PrefsStore.hashPin(pin);
                String stored = prefsStore.prefs.getString("app_lock", "");
                if (!hashed.equals(stored == null ? "" : stored)) {
                    Object current;
                    while (!state.g(current = state.getValue(),
                            UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null,
                            false, null, null, null, 0L, null, null, null, false, null, false, null, null,
                            "\u89e3\u9501\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5", false, null, null, null, false, null,
                            false, false, false, false, false, false, null, null, null, null, null, false, false,
                            false, false, null, false, false, false, false, null, null, false, false, 0L, 0L, false,
                            null, false, false, false, -1, -2, 127))) {}
                } else {
                    prefsStore.setLockValue("");
                    Object current;
                    while (!state.g(current = state.getValue(),
                            UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null,
                            false, null, null, null, 0L, null, null, null, false, null, false, null, null, null, false,
                            null, null, null, false, null, false, false, false, false, false, false, null, null, null,
                            null, null, false, false, false, false, null, false, false, false, false, null, null,
                            false, false, 0L, 0L, false, null, false, false, false, -1, -2050, 127))) {}
                }
                return unit;
            }
            case 7: {
                // Label 7 chooses the second argument to sj.e0. "expiry" uses a KeyComparator
                // around SortKey 10 and "used" uses SortKey 12. Any other string uses SortKey 11,
                // and a null order throws at equals.
                String order = (String) arg;
                SiagViewModel model = (SiagViewModel) receiver;
                PooledStore store = model.sourceBookStore;
                SourceBook book = store.loadBook();
                List entries = book.entries;
                List sorted;
                if (order.equals("expiry")) {
                    SortKey expiryKey = new SortKey((byte) 10);
                    sorted = sj.e0(entries, new KeyComparator(expiryKey, (byte) 3));
                } else {
                    sorted = order.equals("used") ? sj.e0(entries, new SortKey((byte) 12))
                            : sj.e0(entries, new SortKey((byte) 11));
                }
                // The reordered list is saved before the UI state is touched, and the state then
                // receives the saved book's entries and activeId, so both show the same order.
                SourceBook sortedBook = SourceBook.copy(book, sorted, null, 2);
                store.saveBook(sortedBook);
                cm1 state = model.uiState;
                Object current;
                while (!state.g(current = state.getValue(),
                        UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null, false,
                        null, null, null, 0L, null, null, null, false, null, false, null, null, null, false, null,
                        null, null, false, null, false, false, false, false, false, false, null, null,
                        sortedBook.entries, sortedBook.activeId, null, false, false, false, false, null, false,
                        false, false, false, null, null, false, false, 0L, 0L, false, null, false, false, false, -1,
                        -196609, 127))) {}
                return unit;
            }
            case 8: {
                String link = (String) arg;
                SiagViewModel model = (SiagViewModel) receiver;
                PooledStore store = model.sourceBookStore;
                cm1 state = model.uiState;
                String error = dn1.p0(wm1.T0(link).toString(), "http://", true)
                        ? "\u4e0d\u652f\u6301\u660e\u6587\u94fe\u63a5\uff0c\u8bf7\u6539\u7528 HTTPS \u540e\u91cd\u8bd5"
                        : null;
                if (error != null) {
                    Object current;
                    while (!state.g(current = state.getValue(),
                            UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null,
                            false, null, null, null, 0L, null, null, null, false, null, false, null, null, error,
                            false, null, null, null, false, null, false, false, false, false, false, false, null, null,
                            null, null, null, false, false, false, false, null, false, false, false, false, null, null,
                            false, false, 0L, 0L, false, null, false, false, false, -1, -2, 127))) {}
                } else {
                    // addSubscription returns an h11 that carries the new book in e and a failure
                    // in f. A non-null f is cast to String and shown as the message, and nothing
                    // is saved.
                    h11 outcome = PooledStore.addSubscription(store.loadBook(), link, "");
                    Object updatedBook = outcome.e;
                    Object failure = outcome.f;
                    if (failure != null) {
                        Object current;
                        while (!state.g(current = state.getValue(),
                                UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null,
                                false, null, null, null, 0L, null, null, null, false, null, false, null, null,
                                (String) failure, false, null, null, null, false, null, false, false, false, false,
                                false, false, null, null, null, null, null, false, false, false, false, null, false,
                                false, false, false, null, null, false, false, 0L, 0L, false, null, false, false,
                                false, -1, -2, 127))) {}
                    } else {
                        // On success the book is saved first. The state then receives the wm1.T0
                        // form of the link in an early copy slot, along with the saved entries and
                        // activeId.
                        SourceBook book = (SourceBook) updatedBook;
                        store.saveBook(book);
                        Object current;
                        do {
                            current = state.getValue();
                        } while (!state.g(current,
                                UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null,
                                false, wm1.T0(link).toString(), null, null, 0L, null, null, null, false, null, false,
                                null, null, null, false, null, null, null, false, null, false, false, false, false,
                                false, false, null, null, book.entries, book.activeId, null, false, false, false,
                                false, null, false, false, false, false, null, null, false, false, 0L, 0L, false, null,
                                false, false, false, -2049, -196610, 127)));
                    }
                }
                return unit;
            }
            case 9: {
                // Label 9 scans the entries for the first one where cg0.g(entry.id, id) is true.
                // If none matches, candidate ends as null and the branch does nothing.
                String id = (String) arg;
                SiagViewModel model = (SiagViewModel) receiver;
                PooledStore store = model.sourceBookStore;
                SourceBook book = store.loadBook();
                Iterator iterator = book.entries.iterator();
                Object candidate;
                do {
                    if (!iterator.hasNext()) {
                        candidate = null;
                        break;
                    }
                    candidate = iterator.next();
                } while (!cg0.g(((SourceEntry) candidate).id, id));
                SourceEntry entry = (SourceEntry) candidate;
                if (entry != null) {
                    // A disabled entry only gets a fixed message, and the book is not saved.
                    if (!entry.enabled) {
                        cm1 state = model.uiState;
                        Object current;
                        while (!state.g(current = state.getValue(),
                                UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null,
                                false, null, null, null, 0L, null, null, null, false, null, false, null, null,
                                "\u5df2\u505c\u7528", false, null, null, null, false, null, false, false, false, false,
                                false, false, null, null, null, null, null, false, false, false, false, null, false,
                                false, false, false, null, null, false, false, 0L, 0L, false, null, false, false,
                                false, -1, -2, 127))) {}
                    } else {
                        // The copy carrying id is saved before the SourceSwitchCoroutine is
                        // created. That object receives the book loaded above, not the saved copy.
                        store.saveBook(SourceBook.copy(book, null, id, 1));
                        gj scope = kh.y(model);
                        at dispatcher = kv.a;
                        cg0.G(scope, ts.g, new SourceSwitchCoroutine(model, entry, id, book, null, (byte) 5), 2);
                    }
                }
                return unit;
            }
            case 10: {
                String id = (String) arg;
                SiagViewModel model = (SiagViewModel) receiver;
                PooledStore store = model.sourceBookStore;
                // Label 10 saves removeSubscription's result first. Its entries and activeId then
                // go into the state together with a fixed message, so the list shown matches what
                // was stored.
                SourceBook book = PooledStore.removeSubscription(store.loadBook(), id);
                store.saveBook(book);
                cm1 state = model.uiState;
                Object current;
                while (!state.g(current = state.getValue(),
                        UiState.copy((UiState) current, null, null, null, null, null, null, null, null, null, false,
                        null, null, null, 0L, null, null, null, false, null, false, null, null,
                        "\u4ec5\u5220\u9664\u6b64\u8ba2\u9605\uff0c\u5176\u4ed6\u8ba2\u9605\u4fdd\u7559", false, null,
                        null, null, false, null, false, false, false, false, false, false, null, null, book.entries,
                        book.activeId, null, false, false, false, false, null, false, false, false, false, null, null,
                        false, false, 0L, 0L, false, null, false, false, false, -1, -196610, 127))) {}
                return unit;
            }
            case 11:
                return applyDiagUpload(arg);
            case 12:
                return applyLearnRoutes(arg);
            case 13:
                return applyLearnContribute(arg);
            case 14: {
                // Label 14 does nothing for false. For true it passes a RefreshCoroutine to cg0.G
                // with no state or preference write here.
                boolean refresh = (Boolean) arg;
                SiagViewModel model = (SiagViewModel) receiver;
                if (refresh) {
                    cg0.G(kh.y(model), null, new RefreshCoroutine(model, null, (byte) 1), 3);
                }
                return unit;
            }
            case 15:
                return applyDiagWindow(arg);
            case 16: {
                // Label 16 writes no preference or state directly. The mode is passed on in a
                // TunnelCoroutine given to cg0.G on the kh.y scope with ts.g.
                TunnelMode mode = (TunnelMode) arg;
                SiagViewModel model = (SiagViewModel) receiver;
                gj scope = kh.y(model);
                at dispatcher = kv.a;
                cg0.G(scope, ts.g, new TunnelCoroutine(model, mode, null, (byte) 25), 2);
                return unit;
            }
            case 17: {
                // Label 17 follows the same hand-off as label 16, passing the string to a
                // FixtureProfileLoader.
                String value = (String) arg;
                SiagViewModel model = (SiagViewModel) receiver;
                gj scope = kh.y(model);
                at dispatcher = kv.a;
                cg0.G(scope, ts.g, new FixtureProfileLoader(model, value, null, (byte) 3), 2);
                return unit;
            }
            case 18: {
                String link = (String) arg;
                ((SiagViewModel) receiver).setNoticeLink(link);
                return unit;
            }
            case 19:
                return importClipboard(arg);
            case 20:
                return dismissMessage(arg);
            case 21: {
                // Label 21 reads the long carried in the zx0 argument. The work is passed to cg0.G
                // only when k5.k(node, gq1.a) is not null; otherwise the value is dropped.
                long packedValue = ((zx0) arg).a;
                bq1 node = (bq1) receiver;
                fq1 ancestor = (fq1) k5.k(node, gq1.a);
                if (ancestor != null) {
                    aq1 callback = new aq1(node, packedValue);
                    cg0.G(node.A0(), null, new l(node, packedValue, ancestor, callback, null), 3);
                }
                return unit;
            }
            case 22: {
                p60 listener = (p60) arg;
                ((up1) receiver).b.a(listener);
                return unit;
            }
            default: {
                // Any label outside 0 to 22 handles an Android KeyEvent. A printable key-down
                // becomes a commit of that character. Other events may be mapped to a command. The
                // method returns true only when one of these paths handled the event.
                KeyEvent nativeEvent = ((ri0) arg).a;
                rq1 keyInput = (rq1) receiver;
                js1 selectionState = keyInput.f;
                boolean editable = keyInput.d;
                xk commitCommand;
                // Action 0 is KeyEvent.ACTION_DOWN. A key-up, or a key whose getUnicodeChar is 0,
                // which isISOControl treats as a control character, skips the character path and
                // goes to the command path.
                if (nativeEvent.getAction() == 0 && !Character.isISOControl(nativeEvent.getUnicodeChar())) {
                    mr deadKeys = keyInput.i;
                    int unicodeChar = nativeEvent.getUnicodeChar();
                    Integer codePoint;
                    // A combining accent is remembered and merged with the next typed character.
                    if ((0x80000000 & unicodeChar) != 0) {
                        // The top bit is KeyCharacterMap.COMBINING_ACCENT. The accent is stored
                        // with that bit masked off, and this key types nothing.
                        deadKeys.a = unicodeChar & 0x7fffffff;
                        codePoint = null;
                    } else {
                        Integer pendingAccent = deadKeys.a;
                        if (pendingAccent != null) {
                            deadKeys.a = null;
                            // getDeadChar returns 0 when the accent and the character do not
                            // combine. In that case the plain character is typed and the accent is
                            // lost, because deadKeys.a was already cleared. For example, a pending
                            // acute accent followed by e gives é, while a pending acute accent
                            // followed by a digit gives just the digit.
                            int deadChar = KeyCharacterMap.getDeadChar(pendingAccent, unicodeChar);
                            Integer combined = deadChar;
                            if (deadChar == 0) {
                                combined = null;
                            }
                            codePoint = combined != null ? combined.intValue() : unicodeChar;
                        } else {
                            codePoint = unicodeChar;
                        }
                    }
                    if (codePoint != null) {
                        int intValue = codePoint;
                        // appendCodePoint writes a code point above U+FFFF as two chars, so the
                        // typed string can be longer than one char.
                        String typed = new StringBuilder().appendCodePoint(intValue).toString();
                        commitCommand = new xk(1, typed);
                    } else {
                        commitCommand = null;
                    }
                } else {
                    commitCommand = null;
                }
                if (commitCommand != null) {
                    // When not editable, the character is not applied and the method returns
                    // false.
                    if (editable) {
                        keyInput.a(or.s(commitCommand));
                        selectionState.a = null;
                        consumed = true;
                    }
                } else if (zv.F(nativeEvent) == 2) {
                    qi0 keyCommand = jv1.W.r(nativeEvent);
                    if (keyCommand != null && (!keyCommand.e || editable)) {
                        u91 result = new u91();
                        result.e = true;
                        v9 action = new v9(keyCommand, keyInput, result, (byte) 13);
                        rr1 value;
                        // The action works on a new uq1 built from the current value keyInput.c.
                        // keyInput.j.g receives a new rr1 only if ks1.b finds f differs from
                        // value.b or the text differs from value.a, so an action that changes
                        // neither sends no update.
                        uq1 preparedSelection = new uq1(value = keyInput.c, keyInput.g, keyInput.a.d(), selectionState);
                        action.g(preparedSelection);
                        boolean sameSelection = ks1.b(preparedSelection.f, value.b);
                        pa text = preparedSelection.g;
                        if (!sameSelection || !cg0.g(text, value.a)) {
                            keyInput.j.g(rr1.a(value, text, preparedSelection.f, 4));
                        }
                        // keyInput.h.e is set even when nothing changed. The return value is
                        // result.e, which starts true and may have been changed while action.g
                        // ran.
                        keyInput.h.e = true;
                        consumed = result.e;
                    }
                }
                return consumed;
            }
        }
    }
}
