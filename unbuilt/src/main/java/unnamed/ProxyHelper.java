/*
 * Collects unrelated static helpers around an abstract segment-boundary iterator. The focus
 * helpers dispatch on a FocusNode's state ordinal and call one another recursively.
 * requestFocusChain walks up to the nearest focus ancestor and then uses exitFocus or enterFocus;
 * both run focusProperties under a per-node reentry flag and compare the owner's active target
 * before and after. The file helpers read and write whole files as UTF-8 and rethrow checked
 * exceptions unchecked through rethrow. The always-on VPN helpers read Settings.Secure, and
 * enforceAlwaysOnVpn writes it. findSegmentOffset finds segments through the OffsetResolver
 * methods this class builds from nextBoundary and previousBoundary.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.os.UserManager;
import android.provider.Settings;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.EdgeEffect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.security.MessageDigest;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;

import lol.siag.link.vpn.SiagVpnService;

/**
 * Instances act as an OffsetResolver: the four resolver queries are built from the two abstract
 * boundary methods, so a subclass only defines where boundaries fall. The static helpers use no
 * instance state.
 */
public abstract class ProxyHelper implements OffsetResolver {
    /**
     * Creates the node's read observer on first use and stores it on the node, so every later call
     * reuses the same observer. The block then runs under the owner's snapshot observer with the
     * shared onChange handler; requireOwner means the node must already have an owner.
     */
    public static final void observeNodeReads(ModifierNode node, Callback block) {
        NodeReadObserver observer = node.readObserver;
        if (observer == null) {
            observer = new NodeReadObserver((ObservedNode) node);
            node.readObserver = observer;
        }
        ReadObserverHub snapshotObserver = ((AndroidOwner) NodeSupport.requireOwner(node)).getSnapshotObserver();
        ChangeHandler onChange = NodeReadObserver.onChange;
        snapshotObserver.observer.observeReads(observer, onChange, block);
    }

    /**
     * Ordinals 0 and 3 give None and ordinal 2 gives Cancelled. For an ActiveParent (ordinal 1),
     * the focused child is exited first, and this node evaluates its own focus properties only if
     * the child returned None. For example, a child in state 2 returns Cancelled, which is passed
     * straight up.
     */
    public static final FocusOutcome exitFocus(FocusNode node) {
        int ordinal = node.focusState().ordinal();
        FocusOutcome none = FocusOutcome.None;
        if (ordinal != 0) {
            FocusOutcome childOutcome = null;
            FocusOutcome cancelled = FocusOutcome.Cancelled;
            if (ordinal == 1) {
                FocusNode child = KindSupport.activeChild(node);
                if (child != null) {
                    FocusOutcome result = exitFocus(child);
                    if (result != none) {
                        childOutcome = result;
                    }
                    if (childOutcome == null) {
                        // exitGuard blocks reentry: a nested exitFocus on this node while its
                        // focus properties run returns None instead of recursing. The finally
                        // resets the flag even when focusProperties throws.
                        if (!node.exitGuard) {
                            node.exitGuard = true;
                            try {
                                FocusController focusOwner = (FocusController) ((AndroidOwner) NodeSupport.requireOwner(node)).getFocusOwner();
                                FocusNode before = focusOwner.activeTarget();
                                node.focusProperties();
                                FocusNode after = focusOwner.activeTarget();
                                // The properties count as a redirect only if they moved the
                                // owner's active target to a different, non-null node.
                                if (before == after || after == null) {
                                    return none;
                                }
                                // When FocusRequestTokens.pending is the same object as cancelled,
                                // the redirect is reported as Cancelled.
                                if (FocusRequestTokens.pending == FocusRequestTokens.cancelled) {
                                    return cancelled;
                                }
                                return FocusOutcome.Redirected;
                            } finally {
                                node.exitGuard = false;
                            }
                        }
                        return none;
                    }
                    return childOutcome;
                }
                // An ActiveParent without an active child breaks the tree's rule and is reported
                // through Errors.illegalState.
                Errors.illegalState("ActiveParent with no focused child");
                return null;
            }
            if (ordinal == 2) {
                return cancelled;
            }
            if (ordinal != 3) {
                Errors.noWhenBranch();
                return null;
            }
        }
        return none;
    }

    /**
     * Evaluates the node's focus properties once, guarded by enterGuard as in exitFocus, and maps
     * a change of the owner's active target to Redirected or Cancelled. A reentrant call, an
     * unchanged target or a null target all give None.
     */
    public static final FocusOutcome enterFocus(FocusNode node) {
        if (!node.enterGuard) {
            node.enterGuard = true;
            try {
                FocusController focusOwner = (FocusController) ((AndroidOwner) NodeSupport.requireOwner(node)).getFocusOwner();
                FocusNode before = focusOwner.activeTarget();
                node.focusProperties();
                FocusNode after = focusOwner.activeTarget();
                if (before != after && after != null) {
                    if (FocusRequestTokens.pending == FocusRequestTokens.cancelled) {
                        return FocusOutcome.Cancelled;
                    }
                    return FocusOutcome.Redirected;
                }
            } finally {
                node.enterGuard = false;
            }
        }
        return FocusOutcome.None;
    }

    /**
     * Ordinals 0 and 2 give None, and ordinal 1 exits the active child. Ordinal 3 looks for the
     * nearest focus ancestor and acts on its state: 0 enters it, 1 recurses into it, 2 gives
     * Cancelled, and 3 recurses and enters the ancestor only if that returned None. With no such
     * ancestor the result is None.
     */
    public static final FocusOutcome requestFocusChain(FocusNode node) {
        int ordinal = node.focusState().ordinal();
        FocusOutcome none = FocusOutcome.None;
        if (ordinal != 0) {
            FocusOutcome outcome = null;
            if (ordinal == 1) {
                FocusNode child = KindSupport.activeChild(node);
                if (child != null) {
                    return exitFocus(child);
                }
                Errors.illegalState("ActiveParent with no focused child");
                return null;
            }
            if (ordinal != 2) {
                if (ordinal == 3) {
                    // The ancestor walk requires an attached node; InternalChecks.fail reports
                    // otherwise.
                    if (!node.node.attached) {
                        InternalChecks.fail("visitAncestors called on an unattached node");
                    }
                    ModifierNode current = node.node.parent;
                    LayoutNode layoutNode = NodeSupport.requireLayoutNode(node);
                    ModifierNode found;
                    // Walk up the ancestors to the nearest focus target node.
                    search: while (true) {
                        if (layoutNode == null) {
                            found = null;
                            break;
                        }
                        // The layout node's aggregate kind set lets the walk skip whole node
                        // chains that contain no node with kind bit 0x400. Within a chain, nodes
                        // are visited by following parent links from the current node.
                        if ((layoutNode.nodes.head.aggregateKindSet & 0x400) != 0) {
                            for (; current != null; current = current.parent) {
                                if ((current.kindSet & 0x400) != 0) {
                                    found = current;
                                    NodeStack stack = null;
                                    while (found != null) {
                                        if (found instanceof FocusNode) {
                                            break search;
                                        }
                                        // A delegating node with the kind bit is searched through
                                        // its delegate chain. A single matching delegate is
                                        // examined in place, while two or more are pushed,
                                        // together with the pending node, onto a NodeStack created
                                        // with 16 slots and popped one by one. The first FocusNode
                                        // reached ends the search.
                                        if ((found.kindSet & 0x400) != 0 && found instanceof DelegatingNode) {
                                            ModifierNode delegate = ((DelegatingNode) found).delegate;
                                            int count = 0;
                                            for (; delegate != null; delegate = delegate.child) {
                                                if ((delegate.kindSet & 0x400) != 0) {
                                                    if (++count == 1) {
                                                        found = delegate;
                                                    } else {
                                                        if (stack == null) {
                                                            stack = new NodeStack(new ModifierNode[16]);
                                                        }
                                                        if (found != null) {
                                                            stack.push(found);
                                                            found = null;
                                                        }
                                                        stack.push(delegate);
                                                    }
                                                }
                                            }
                                            if (count == 1) {
                                                continue;
                                            }
                                        }
                                        found = NodeSupport.popOrNull(stack);
                                    }
                                }
                            }
                        }
                        // Once a layout node's chain is used up, the walk continues from the tail
                        // of its parent layout node's chain; passing the root leaves found null.
                        layoutNode = layoutNode.parentNode();
                        if (layoutNode != null) {
                            NodeChain chain = layoutNode.nodes;
                            if (chain != null) {
                                current = chain.tail;
                                continue;
                            }
                        }
                        current = null;
                    }
                    FocusNode ancestor = (FocusNode) found;
                    if (ancestor == null) {
                        return none;
                    }
                    int ancestorOrdinal = ancestor.focusState().ordinal();
                    if (ancestorOrdinal != 0) {
                        if (ancestorOrdinal != 1) {
                            if (ancestorOrdinal != 2) {
                                if (ancestorOrdinal == 3) {
                                    FocusOutcome result = requestFocusChain(ancestor);
                                    if (result != none) {
                                        outcome = result;
                                    }
                                    if (outcome == null) {
                                        return enterFocus(ancestor);
                                    }
                                    return outcome;
                                }
                                Errors.noWhenBranch();
                                return null;
                            }
                            return FocusOutcome.Cancelled;
                        }
                        return requestFocusChain(ancestor);
                    }
                    return enterFocus(ancestor);
                }
                Errors.noWhenBranch();
                return null;
            }
        }
        return none;
    }

    /** Keeps the preferred server if listed, else prefers "Tokyo", else the first entry. */
    public static final String pickServerName(String preferred, List list) {
        // Picks the server name to use. Example: preferred "Osaka" is not listed, entry A has
        // label "Seoul", and entry B is named "Tokyo-2" with label "Tokyo 2". No name equals
        // "Tokyo", but TextMatch.mentions finds it in B's label, so "Tokyo-2" is returned.
        Object match = null;
        // A blank preferred name is treated as absent.
        if (preferred == null || TextOps.isBlank(preferred)) {
            preferred = null;
        }
        if (list.isEmpty()) {
            // With an empty list the preferred name is returned without any check, and it may be
            // null.
            return preferred;
        }
        if (preferred != null && !list.isEmpty()) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                // The preferred name is kept only if some entry's name equals it exactly.
                if (Equality.equal(((ServerEntry) iterator.next()).name, preferred)) {
                    return preferred;
                }
            }
        }
        Iterator iterator = list.iterator();
        Object candidate;
        do {
            if (!iterator.hasNext()) {
                candidate = null;
                break;
            }
            candidate = iterator.next();
        } while (!Equality.equal(((ServerEntry) candidate).name, "Tokyo"));
        ServerEntry exact = (ServerEntry) candidate;
        if (exact != null) {
            return exact.name;
        }
        Iterator iterator1 = list.iterator();
        while (iterator1.hasNext()) {
            Object next = iterator1.next();
            if (TextMatch.mentions(((ServerEntry) next).label, "Tokyo")) {
                match = next;
                break;
            }
        }
        ServerEntry labelled = (ServerEntry) match;
        if (labelled != null) {
            return labelled.name;
        }
        // The list is not empty here, so a first entry always exists.
        return ((ServerEntry) ListOps.first(list)).name;
    }

    /**
     * Clears focus below a node and reports whether that was possible. Ordinals 0 and 3 are
     * already clear, and ordinal 2 is cleared only when force is true. An ActiveParent clears its
     * focused child first and becomes Inactive only if that succeeded or it had no child. Example:
     * a child in state 2 with force false returns false, and the parent keeps its state.
     */
    public static final boolean clearFocusTree(FocusNode node, boolean force) {
        int ordinal = node.focusState().ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                FocusNode child = KindSupport.activeChild(node);
                if (child != null ? clearFocusTree(child, force) : true) {
                    node.replaceState(FocusStateValue.ActiveParent, FocusStateValue.Inactive);
                    return true;
                }
                return false;
            }
            if (ordinal == 2) {
                return force;
            }
            if (ordinal != 3) {
                Errors.noWhenBranch();
                return false;
            }
        }
        return true;
    }

    /**
     * Reads a whole file into one array sized from File.length, but copes with the file changing
     * size during the read. If it shrank, the array is cut to the bytes read; if it grew, the
     * extra bytes are collected and appended. Example: a length of 10 while 15 bytes exist reads
     * ten, then the probe byte and four more go to the collector, giving 15 bytes.
     */
    public static byte[] readFileBytes(File file) throws IOException {
        FileInputStream stream = new FileInputStream(file);
        byte[] bs;
        try {
            long length = file.length();
            // A Java array cannot hold more than Integer.MAX_VALUE elements, so a longer file
            // fails before anything is allocated.
            if (length > 2147483647L) {
                throw new OutOfMemoryError("File " + file + " is too big (" + length + " bytes) to fit in memory.");
            }
            int size = (int) length;
            bs = new byte[size];
            int remaining = size;
            int offset = 0;
            while (remaining > 0) {
                int read = stream.read(bs, offset, remaining);
                // read returns -1 at end of file, which ends the loop early when the file got
                // shorter.
                if (read < 0) {
                    break;
                }
                remaining -= read;
                offset += read;
            }
            if (remaining > 0) {
                bs = Arrays.copyOf(bs, offset);
            } else {
                // A filled array need not be the end of the file, so one more byte is read to
                // check.
                int read = stream.read();
                if (read != -1) {
                    ByteCollector extra = new ByteCollector(8193);
                    extra.write(read);
                    CommonOps.copyTo(stream, extra);
                    int total = extra.size() + size;
                    // A negative total means the int sum overflowed.
                    if (total < 0) {
                        throw new OutOfMemoryError("File " + file + " is too big to fit in memory.");
                    }
                    byte[] tail = extra.buffer();
                    bs = Arrays.copyOf(bs, total);
                    System.arraycopy(tail, 0, bs, size, extra.size());
                }
            }
        } catch (Throwable e) {
            // On failure the stream is closed with the exception attached and the exception is
            // rethrown; otherwise the stream is closed below.
            try {
                throw e;
            } finally {
                MiscSupport.closeFinally(stream, e);
            }
        }
        stream.close();
        return bs;
    }

    /**
     * Reads a file as UTF-8 and returns its lines in order. Any exception, including IOException,
     * leaves through rethrow without being declared.
     */
    public static ArrayList readFileLines(File file) {
        try {
            Charset charset = Encodings.UTF8;
            ArrayList list = new ArrayList<>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
            try {
                SequenceSource lines = new SequenceSource(reader, (byte) 1);
                for (Iterator iterator = new OnceSequence(lines).iterator(); iterator.hasNext();) {
                    String line = (String) iterator.next();
                    list.add(line);
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    MiscSupport.closeFinally(reader, e);
                }
            }
            reader.close();
            return list;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns true when the lockdown setting is 1, and false for any other value or when it is
     * unset, since the default is 0. Returns null when reading throws, so callers can tell a known
     * off from an unknown state.
     */
    public static Boolean isAlwaysOnLockdown(Context context) {
        Object result;
        try {
            result = Settings.Secure.getInt(context.getContentResolver(), "always_on_vpn_lockdown", 0) == 1;
        } catch (Throwable e) {
            result = new Failure(e);
        }
        return (Boolean) (result instanceof Failure ? null : result);
    }

    /**
     * A successful read yields readable true with the stored package, which may be null when
     * nothing is set. A read that throws yields package null and readable false, so unset stays
     * distinct from unreadable.
     */
    public static AlwaysOnVpnSetting getAlwaysOnVpnApp(Context context) {
        Object result;
        try {
            result = new AlwaysOnVpnSetting(Settings.Secure.getString(context.getContentResolver(), "always_on_vpn_app"), true);
        } catch (Throwable e) {
            result = new Failure(e);
        }
        AlwaysOnVpnSetting unreadable = new AlwaysOnVpnSetting(null, false);
        return (AlwaysOnVpnSetting) (result instanceof Failure ? unreadable : result);
    }

    /**
     * Reads the whole file as one UTF-8 string. The reader is closed on both normal and
     * exceptional exit, and any exception is rethrown unchecked.
     */
    public static String readFileText(File file) {
        try {
            Charset charset = Encodings.UTF8;
            InputStreamReader reader = new InputStreamReader(new FileInputStream(file), charset);
            String text;
            try {
                text = ReaderOps.readAll(reader);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    MiscSupport.closeFinally(reader, e);
                }
            }
            reader.close();
            return text;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Builds the serial name followed by the element indexes 0 to count-1, each mapped by the
     * tagged lambda, joined with ", " and wrapped in parentheses; a descriptor with no elements
     * gives "Name()".
     */
    public static final String describeSerial(SerialDescriptor descriptor) {
        return ListOps.join(Ranges.until(0, descriptor.getElementsCount()), ", ", descriptor.getSerialName() + "(", ")",
                new TaggedLambda(descriptor, (byte) 7), 24);
    }

    /** Makes this app the always-on VPN with lockdown, unless that is already configured. */
    public static void enforceAlwaysOnVpn(SiagVpnService service) {
        // Skips the write only when both settings could be read, lockdown is on, and the
        // configured package equals this app's package after trimming. An unreadable setting or an
        // unknown lockdown state always leads to a write attempt.
        String packageName = service.getPackageName();
        AlwaysOnVpnSetting setting = getAlwaysOnVpnApp(service);
        Boolean lockdown = isAlwaysOnLockdown(service);
        boolean readable = setting.readable;
        String configured = "";
        String trimmedTarget = null;
        if (readable && lockdown != null) {
            String target = setting.packageName;
            boolean lockdownOn = lockdown;
            String ownPackage = TextOps.trim(packageName).toString();
            String trimmed;
            if (target != null) {
                trimmed = TextOps.trim(target).toString();
            } else {
                trimmed = null;
            }
            String current = trimmed == null ? "" : trimmed;
            // An empty own package never matches, so the write is attempted.
            if (lockdownOn && ownPackage.length() > 0 && current.equals(ownPackage)) {
                return;
            }
        }
        Object result;
        try {
            ContentResolver contentResolver = service.getContentResolver();
            // The package is written before lockdown. Writing Settings.Secure requires the
            // WRITE_SECURE_SETTINGS permission; a thrown exception, or either put returning false,
            // counts as failure.
            boolean putString = Settings.Secure.putString(contentResolver, "always_on_vpn_app", packageName);
            boolean putInt = Settings.Secure.putInt(contentResolver, "always_on_vpn_lockdown", 1);
            result = putString && putInt;
        } catch (Throwable e) {
            result = new Failure(e);
        }
        Boolean fallback = Boolean.FALSE;
        // Only a fully successful write leads to both settings being read back.
        if ((Boolean) (result instanceof Failure ? fallback : result)) {
            AlwaysOnVpnSetting updated = getAlwaysOnVpnApp(service);
            Boolean updatedLockdown = isAlwaysOnLockdown(service);
            if (updatedLockdown != null) {
                boolean lockdownOn = updatedLockdown;
                if (updated.readable) {
                    String target = updated.packageName;
                    String ownPackage = TextOps.trim(packageName).toString();
                    if (target != null) {
                        trimmedTarget = TextOps.trim(target).toString();
                    }
                    if (trimmedTarget != null) {
                        configured = trimmedTarget;
                    }
                    if (lockdownOn && ownPackage.length() > 0) {
                        configured.equals(ownPackage);
                    }
                }
            }
        }
    }

    /**
     * Transforms each 3-bit group of the int on its own: bit 0 is kept, bit 1 becomes bit 1 OR bit
     * 2, and bit 2 becomes bit 1 AND bit 2. 0x12492492 selects the middle bits and 0x24924924 the
     * top bits. Example: group 100 becomes 010, 110 stays 110, and 010 stays 010. Bits 30 and 31
     * pass through the 0xc9249249 mask unchanged.
     */
    public static final int spreadChangedBits(int bits) {
        int lowBits = 0x12492492 & bits;
        int highBits = 0x24924924 & bits;
        return bits & 0xc9249249 | (highBits >> 1 | lowBits) | lowBits << 1 & highBits;
    }

    /**
     * Both counts must be positive, and minLines must not exceed maxLines. For example, 3 and 2
     * pass the first check and fail the second, while 0 and 5 fail the first.
     */
    public static final void validateMinMaxLines(int minLines, int maxLines) {
        if (minLines <= 0 || maxLines <= 0) {
            ArgChecks.fail("both minLines " + minLines + " and maxLines " + maxLines + " must be greater than zero");
        }
        if (minLines <= maxLines) {
            return;
        }
        ArgChecks.fail("minLines " + minLines + " must be less than or equal to maxLines " + maxLines);
    }

    /**
     * Runs a two-argument suspend block directly with receiver and a continuation that wraps
     * completion. The wrapper type depends on whether completion's context is EmptyContext.
     * Arity.check rejects a block of any other arity before the call, and the block's return value
     * is passed back unchanged.
     */
    public static Object startBlock(SuspendBlock block, Object receiver, Cont completion) {
        CoroutineCtx context = completion.context();
        ContinuationBase wrapper = context == EmptyContext.INSTANCE ? new PlainStartWrapper(completion)
                : new ContextStartWrapper(completion, context);
        Arity.check(2, block);
        return block.invoke(receiver, wrapper);
    }

    /**
     * Writes text as UTF-8 through writeText, and FileOutputStream replaces any existing content.
     * The stream is closed whether or not writing throws, and exceptions leave unchecked.
     */
    public static void writeFileText(File file, String text) {
        try {
            Charset charset = Encodings.UTF8;
            FileOutputStream stream = new FileOutputStream(file);
            try {
                writeText(stream, text, charset);
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    MiscSupport.closeFinally(stream, e);
                }
            }
            stream.close();
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /** Short texts are written at once, long ones are encoded in 8192-char chunks. */
    public static final void writeText(FileOutputStream stream, String text, Charset charset) throws IOException {
        // Short texts are encoded with String.getBytes, which writes the charset's replacement for
        // unmappable input, as the REPLACE actions do for long texts.
        if (text.length() < 16384) {
            byte[] bytes = text.getBytes(charset);
            stream.write(bytes);
            return;
        }
        CharsetEncoder encoder = charset.newEncoder();
        CodingErrorAction action = CodingErrorAction.REPLACE;
        CharsetEncoder replacing = encoder.onMalformedInput(action).onUnmappableCharacter(action);
        CharBuffer chars = CharBuffer.allocate(8192);
        // Each chunk holds at most 8192 chars, so a byte buffer of 8192 times the rounded-up
        // maximum bytes per char always fits one encoded chunk. For UTF-8 that is 8192 × 3 = 24576
        // bytes.
        ByteBuffer buffer = ByteBuffer.allocate(8192 * (int) (float) Math.ceil(replacing.maxBytesPerChar()));
        int carried = 0;
        int next;
        for (int start = 0; start < text.length(); start = next) {
            // Fewer new chars are copied when one char was carried over, so carried plus count
            // never exceeds the 8192-char buffer.
            int count = Math.min(8192 - carried, text.length() - start);
            next = start + count;
            char[] array = chars.array();
            text.getChars(start, next, array, carried);
            ((Buffer) chars).limit(count + carried);
            int length = text.length();
            carried = 1;
            // endOfInput is true only for the chunk that reaches the end of the text. Each chunk
            // must encode with underflow; any other result goes to Errors.checkFailed and stops
            // the writing.
            if (!replacing.encode(chars, buffer, next == length).isUnderflow()) {
                Errors.checkFailed("Check failed.");
                break;
            }
            // Only the bytes produced for this chunk, up to the buffer's position, are written.
            stream.write(buffer.array(), 0, buffer.position());
            // Keep an unencoded trailing char (e.g. half of a surrogate pair) for the next chunk.
            if (chars.position() != chars.limit()) {
                chars.put(0, chars.get());
            } else {
                // carried stays 1 only when a char is left unconsumed.
                carried = 0;
            }
            ((Buffer) chars).clear();
            ((Buffer) buffer).clear();
        }
    }

    /**
     * Wraps the serializer in a SerializerWrapper and gives the descriptor the supplied name.
     */
    public static final NamedDescriptor namedSerializerDescriptor(String name, KSerializer serializer) {
        return new NamedDescriptor(name, new SerializerWrapper(serializer));
    }

    /**
     * Resolves default parameters, then delegates to ComposeOps.content. Bits in changed and
     * defaults mark which arguments are known to be unchanged and which use defaults. When the
     * composer reports nothing to run, the group is skipped and the passed values are reused.
     * Otherwise missing values are created and remembered, and the restart scope captures the
     * resolved values.
     */
    public static final void styledContent(int changed, int defaults, OverscrollEffectImpl overscroll, LayoutSpec layoutSpec,
            Behavior behavior, ComposerHandle composer, FlingHandler fling, Callback1 onChange, ContentState state,
            UiModifier modifier, Insets4 padding, boolean enabled) {
        UiComposer c = (UiComposer) composer;
        c.beginRestartGroup(53695811);
        int flags;
        // The composer is asked whether modifier changed only when changed does not already encode
        // that.
        if ((changed & 6) == 0) {
            flags = (c.changed(modifier) ? 4 : 2) | changed;
        } else {
            flags = changed;
        }
        int flags2 = flags | 0x10;
        int paddingDefault = defaults & 4;
        Insets4 paddingValue;
        if (paddingDefault != 0) {
            flags2 = flags | 0x190;
            paddingValue = padding;
        } else if ((changed & 0x180) == 0) {
            paddingValue = padding;
            flags2 |= c.changed(padding) ? 256 : 128;
        } else {
            paddingValue = padding;
        }
        int flags3 = flags2 | 0xc00;
        LayoutSpec spec;
        if ((changed & 0x6000) == 0) {
            int specFlag;
            if ((defaults & 0x10) == 0) {
                spec = layoutSpec;
                if (c.changed(layoutSpec)) {
                    specFlag = 16384;
                } else {
                    specFlag = 8192;
                }
            } else {
                spec = layoutSpec;
                specFlag = 8192;
            }
            flags3 |= specFlag;
        } else {
            spec = layoutSpec;
        }
        int flags4 = flags3 | 0x2cb0000 | (c.changedInstance(onChange) ? 536870912 : 268435456);
        OverscrollEffectImpl overscrollValue;
        Behavior behaviorValue;
        FlingHandler flingValue;
        ContentState stateValue;
        if (c.shouldRun(flags4 & 1, (0x12492493 & flags4) != 306783378)) {
            c.beginDefaults();
            int resolved;
            // When the caller's defaults are still valid, the defaults group is skipped and the
            // passed values are used as given.
            if ((changed & 1) != 0 && !c.defaultsInvalid()) {
                c.skipGroup();
                resolved = ((defaults & 0x10) != 0 ? flags4 & ~0xe070 : flags4 & ~0x70) & 0xf1c7ffff;
                behaviorValue = behavior;
                flingValue = fling;
                stateValue = state;
                overscrollValue = overscroll;
            } else {
                StateSaver saverRef = StateSavers.defaultSaver;
                Object[] inputs = new Object[0];
                ContentSaver saver = ContentState.saver;
                boolean invalid = c.changedInt(0) | c.changedInt(0);
                Object remembered = c.remembered();
                EmptyMarker empty = ComposerConst.EMPTY;
                if (invalid || remembered == empty) {
                    remembered = new InitLambda((byte) 10);
                    c.remember(remembered);
                }
                // The content state is restored through ContentState.saver from saved instance
                // state, or made by the remembered initializer.
                stateValue = (ContentState) ComposeOps.rememberSaved(inputs, saver, (Callback) remembered, c, 0);
                int updated = flags4 & ~0x70;
                if (paddingDefault != 0) {
                    // A defaulted padding becomes zero on all four sides.
                    paddingValue = new Insets4(0.0F, 0.0F, 0.0F, 0.0F);
                }
                if ((defaults & 0x10) != 0) {
                    DefaultLayoutSpec defaultSpec = MiscSupport.defaultLayoutSpec;
                    updated = flags4 & ~0xe070;
                    spec = defaultSpec;
                }
                behaviorValue = Keys.defaultBehavior;
                float baseSize = Dimens.baseSize;
                DensityInfo density = (DensityInfo) c.read(Locals.density);
                boolean densityChanged = c.changedFloat(density.density());
                Object decay = c.remembered();
                // The decay spec is rebuilt only when the density value changes, and the fling
                // handler only when the decay spec changes, so the same handler survives
                // recompositions at one density.
                if (densityChanged || decay == empty) {
                    DecayCalc calc = new DecayCalc(density);
                    decay = new DecaySpec(calc);
                    c.remember(decay);
                }
                DecaySpec decaySpec = (DecaySpec) decay;
                boolean decayChanged = c.changed(decaySpec);
                Object flingObject = c.remembered();
                if (decayChanged || flingObject == empty) {
                    flingObject = new FlingHandler(decaySpec);
                    c.remember(flingObject);
                }
                flingValue = (FlingHandler) flingObject;
                LocalKey configKey = OverscrollLocals.config;
                c.beginReplaceGroup(282942128);
                OverscrollConfig config = (OverscrollConfig) c.read(OverscrollLocals.config);
                // Without an OverscrollConfig in the composition locals, no overscroll effect is
                // created and null is passed on; otherwise the effect is remembered per config.
                if (config == null) {
                    c.endGroup(false);
                    overscrollValue = null;
                } else {
                    boolean configChanged = c.changed(config);
                    Object effect = c.remembered();
                    if (configChanged || effect == empty) {
                        effect = new OverscrollEffectImpl(config.context, config.density, config.glowColor, config.drawPadding);
                        c.remember(effect);
                    }
                    overscrollValue = (OverscrollEffectImpl) effect;
                    c.endGroup(false);
                }
                resolved = updated & 0xf1c7ffff;
                enabled = true;
            }
            c.endDefaults();
            ComposeOps.content(resolved & 0xe | 0x6000 | resolved & 0x380 | 0x30180c00, resolved >> 12 & 0xe | resolved >> 18 & 0x1c00,
                    overscrollValue, spec, behaviorValue, c, flingValue, onChange, stateValue, modifier, paddingValue, enabled);
        } else {
            c.skipGroup();
            overscrollValue = overscroll;
            behaviorValue = behavior;
            flingValue = fling;
            stateValue = state;
        }
        // When the group can restart, the scope stores a lambda holding the resolved values, so a
        // recomposition of this scope calls the function again with them.
        RestartScope scope = c.endRestartGroup();
        if (scope != null) {
            scope.block = new ContentRestart(changed, defaults, overscrollValue, spec, behaviorValue, flingValue, onChange,
                    stateValue, modifier, paddingValue, enabled);
        }
    }

    /**
     * Emits one layout node with a remembered stack measure rule, the current composition locals,
     * the compound key hash and the resolved modifier, then composes content inside it. A new node
     * is created while inserting, and the existing one is reused otherwise. The whole group is
     * skipped when the composer reports nothing to run.
     */
    public static final void layoutContainer(UiModifier modifier, ComposableBlock content, ComposerHandle composer, int changed) {
        UiComposer c = (UiComposer) composer;
        c.beginRestartGroup(-1854833411);
        int flags = (c.changed(modifier) ? 4 : 2) | changed;
        if (c.shouldRun(flags & 1, (flags & 0x13) != 18)) {
            Object remembered = c.remembered();
            if (remembered == ComposerConst.EMPTY) {
                remembered = Rules.stackRule;
                c.remember(remembered);
            }
            MeasureRule rule = (MeasureRule) remembered;
            int hashCode = Long.hashCode(c.compoundHash);
            LocalMap locals = c.localMap();
            UiModifier resolvedModifier = MiscSupport.resolveModifier(c, modifier);
            c.beginNode();
            if (c.inserting) {
                c.createNode(LayoutNode.factory);
            } else {
                c.reuseNode();
            }
            Updater.set(c, Keys.setMeasureRule, rule);
            Updater.set(c, Keys.setLocalMap, locals);
            Integer hash = hashCode;
            Updater.set(c, Keys.setHash, hash);
            Updater.applyHash(c);
            Updater.set(c, Keys.setModifier, resolvedModifier);
            content.invoke(c, 6);
            c.endGroup(true);
        } else {
            c.skipGroup();
        }
        RestartScope scope = c.endRestartGroup();
        if (scope != null) {
            scope.block = new RestartLambda((byte) 17, changed, modifier, content);
        }
    }

    /**
     * Decides whether a fling at velocity is absorbed by the edge effect. The fling distance
     * follows a logarithmic deceleration model built from density and the FlingConfig constants.
     * If it does not exceed the effect's current distance times the given distance, the rounded
     * velocity is absorbed and velocity is returned as consumed; otherwise 0 is returned.
     */
    public static float absorbEdgeEffect(EdgeEffect effect, float velocity, float distance, DensityInfo density) {
        float friction = FlingConfig.friction;
        double physical = density.density() * 386.0878F * 160.0F * 0.84F;
        double speed = Math.abs(velocity) * 0.35F;
        double scaled = FlingConfig.friction * physical;
        double log = Math.log(speed / scaled);
        float flingDistance = (float) (Math.exp(FlingConfig.decelRate / FlingConfig.decelRateMinusOne * log) * scaled);
        int sdk = Build.VERSION.SDK_INT;
        // Before API 31 the edge effect exposes no distance, so the limit is 0 and only a zero
        // fling distance is absorbed.
        if (flingDistance <= (sdk >= 31 ? EdgeEffects.distance(effect) : 0.0F) * distance) {
            int rounded = MathOps.round(velocity);
            if (sdk >= 31) {
                effect.onAbsorb(rounded);
                return velocity;
            }
            // On older releases the effect absorbs only when isFinished reports it idle, but the
            // velocity still counts as consumed.
            if (effect.isFinished()) {
                effect.onAbsorb(rounded);
            }
            return velocity;
        }
        return 0.0F;
    }

    /**
     * Computes a triangle's area from the first three x,y pairs with the shoelace formula, taking
     * the absolute value. Extra values are ignored, and fewer than six give 0. Example: (0,0),
     * (4,0) and (0,3) give (4*3)*0.5 = 6.
     */
    public static float triangleArea(float[] vertices) {
        if (vertices.length < 6) {
            return 0.0F;
        }
        float x1 = vertices[0];
        float y1 = vertices[1];
        float x2 = vertices[2];
        float y2 = vertices[3];
        float x3 = vertices[4];
        float y3 = vertices[5];
        float area = (x2 * y3 + (y1 * x3 + x1 * y2) - y2 * x3 - y1 * x2 - x1 * y3) * 0.5F;
        if (area < 0.0F) {
            return -area;
        }
        return area;
    }

    /**
     * Returns a state that starts with source's current value. The flow lambda is remembered per
     * context and source, the state is created once and never recreated, and the effect is
     * remembered per block and launched through CommonOps.launchEffect with source as its key.
     */
    public static final MutableValue collectAsValue(ValueSource source, ComposerHandle composer) {
        Object value = source.getValue();
        UiComposer c = (UiComposer) composer;
        EmptyContext context = EmptyContext.INSTANCE;
        boolean invalid = c.changedInstance(context) | c.changedInstance(source);
        Object remembered = c.remembered();
        EmptyMarker empty = ComposerConst.EMPTY;
        if (invalid || remembered == empty) {
            remembered = new FlowLambda(context, source, null, (byte) 1);
            c.remember(remembered);
        }
        SuspendBlock block = (SuspendBlock) remembered;
        Object stateObject = c.remembered();
        if (stateObject == empty) {
            stateObject = KindSupport.mutableStateOf(value);
            c.remember(stateObject);
        }
        MutableValue state = (MutableValue) stateObject;
        boolean blockChanged = c.changedInstance(block);
        Object effect = c.remembered();
        if (blockChanged || effect == empty) {
            effect = new EffectLambda(block, state, null, (byte) 13);
            c.remember(effect);
        }
        CommonOps.launchEffect(source, context, (SuspendBlock) effect, c);
        return state;
    }

    /** Collects the items that pass all filters, without leading, doubled or trailing separators. */
    public static final ItemResult collectFilteredItems(RootNode root) {
        // Traverses root under TraversalKeys.key, letting the visitor add items and filters to the
        // collector, then filters the items in one pass. Example: [S, A, S, S, B rejected, S]
        // keeps A and S, then the trailing S is removed, leaving [A].
        FilterCollector collector = new FilterCollector();
        MethodReference addFilter = new MethodReference(1, collector, FilterCollector.class, "addFilter",
                "addFilter$foundation(Lkotlin/jvm/functions/Function1;)V", 0, (byte) 22);
        TaggedLambda itemVisitor = new TaggedLambda(collector, (byte) 26);
        TaggedLambda visitor = new TaggedLambda(itemVisitor, addFilter, (byte) 27);
        TraversalOps.traverse(root, TraversalKeys.key, visitor);
        ItemList result = new ItemList();
        ItemList items = collector.items;
        Object[] content = items.content;
        int size = items.size;
        Object none = null;
        int index = 0;
        int atStart = 1;
        Item previous = null;
        SeparatorItem separator;
        while (true) {
            separator = SeparatorItem.instance;
            if (index >= size) {
                break;
            }
            Item item = (Item) content[index];
            next: {
                // A separator is dropped at the start and right after a kept separator. Because
                // previous changes only when an item is kept, a separator that follows a rejected
                // item is also dropped if the item kept before it was a separator.
                if (atStart == 0 || item != separator) {
                    skip: {
                        if (item != separator || previous != separator) {
                            if (item != separator) {
                                ItemList filters = collector.filters;
                                Object[] filterContent = filters.content;
                                int filterCount = filters.size;
                                for (int i = 0; i < filterCount; i++) {
                                    // A non-separator is kept only if every filter returns true;
                                    // with no filters every item passes.
                                    if (!(Boolean) ((Callback1) filterContent[i]).invoke(item)) {
                                        break skip;
                                    }
                                }
                            }
                            result.add(item);
                            atStart = 0;
                            previous = item;
                            break next;
                        }
                    }
                    // A rejected item still ends the leading run, so a later separator is no
                    // longer dropped as leading.
                    atStart = 0;
                }
            }
            index++;
        }
        // At most one trailing separator can remain, since two separators are never kept in a row.
        if ((Item) (!result.isEmpty() ? result.content[result.size - 1] : none) == separator) {
            result.removeAt(result.size - 1);
        }
        ItemListView view = result.view;
        // The view is created on first use and cached on the list.
        if (view == null) {
            view = new ItemListView(result, (byte) 0);
            result.view = view;
        }
        return new ItemResult(view);
    }

    /**
     * Returns -1 when count equals skip. Otherwise it adds to base one step for every item beyond
     * the second, and extra once when count is at least 2. Example: base 10, step 20, extra 5 and
     * count 4 give 10 + 20*2 + 5*1 = 55; count 1 gives just 10. Count 0 gives base - extra,
     * because count - 1 is -1.
     */
    public static final int rowOffset(float base, float step, float extra, int count, int skip) {
        if (count == skip) {
            return -1;
        }
        int full = count - 2;
        int partial = count - 1;
        return MathOps.round(extra * (partial <= 1 ? partial : 1) + (step * (full < 0 ? 0 : full) + base));
    }

    /**
     * Positions pack two floats as raw bits in one long, x in the high 32 bits and y in the low
     * 32; size packs integer width and height the same way. The test is in root coordinates and
     * inclusive on all edges, and a detached node or coordinator gives false.
     */
    public static final boolean containsPosition(BoundsNode boundsNode, long position) {
        if (boundsNode.node.attached) {
            Coordinator coordinator = NodeSupport.requireLayoutNode(boundsNode).nodes.outerCoordinator;
            if (coordinator.tailNode.attached) {
                long origin = coordinator.toRoot(0L);
                float originX = Float.intBitsToFloat((int) (origin >> 32));
                float originY = Float.intBitsToFloat((int) (origin & 0xffffffffL));
                long size = boundsNode.size;
                float bottom = (int) (size & 0xffffffffL) + originY;
                float x = Float.intBitsToFloat((int) (position >> 32));
                if (originX <= x && x <= (int) (size >> 32) + originX) {
                    float y = Float.intBitsToFloat((int) (position & 0xffffffffL));
                    if (originY <= y && y <= bottom) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Inclusive on all four edges, so a point on the border counts as inside.
     */
    public static final boolean rectContains(Bounds bounds, float x, float y) {
        float left = bounds.left;
        if (x <= bounds.right && left <= x) {
            float top = bounds.top;
            if (y <= bounds.bottom && top <= y) {
                return true;
            }
        }
        return false;
    }

    /**
     * Blocks that extend ContinuationBase create their own continuation. Others get a wrapper that
     * runs the block, chosen by whether the completion's context is EmptyContext.
     */
    public static Cont wrapContinuation(Cont receiver, Cont completion, SuspendBlock block) {
        if (block instanceof ContinuationBase) {
            return ((ContinuationBase) block).create(completion, receiver);
        }
        CoroutineCtx context = completion.context();
        if (context == EmptyContext.INSTANCE) {
            return new PlainCreateWrapper(completion, receiver, block);
        }
        return new ContextCreateWrapper(completion, context, block, receiver);
    }

    /**
     * The saved bundle wins, and fallback is used only when it is null; with neither, the state
     * holds an empty map. The class loader is set to RestoredState's before any value is read, so
     * Parcelable values unparcel with it. Every key is then copied into a map sized to the bundle.
     */
    public static RestoredState restoreState(Bundle saved, Bundle fallback) {
        if (saved == null) {
            saved = fallback;
        }
        if (saved == null) {
            RestoredState state = new RestoredState();
            new LinkedHashMap<>();
            state.data = new DataHolder(EmptyMaps.INSTANCE);
            return state;
        }
        ClassLoader classLoader = RestoredState.class.getClassLoader();
        saved.setClassLoader(classLoader);
        int size = saved.size();
        MapBuilder builder = new MapBuilder(size);
        for (String key : saved.keySet()) {
            builder.put(key, saved.get(key));
        }
        MapBuilder built = builder.build();
        RestoredState state = new RestoredState();
        new LinkedHashMap<>();
        state.data = new DataHolder(built);
        return state;
    }

    /** Text bounds that take metric-affecting spans into account. */
    public static final Rect measureTextBounds(TextPaint paint, CharSequence text, int start, int end) {
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned) text;
            // Starting the search at start - 1 makes a span that begins exactly at start count as
            // a transition. If the first transition is end, no metric-affecting span applies and
            // the plain measurement below is used.
            if (spanned.nextSpanTransition(start - 1, end, MetricAffectingSpan.class) != end) {
                Rect rect = new Rect();
                Rect runRect = new Rect();
                TextPaint runPaint = new TextPaint();
                int nextSpanTransition;
                // Each run between span transitions is measured with a copy of paint updated by
                // the non-empty spans over it. Widths are summed into right while left stays 0,
                // and top and bottom take the extremes, giving one union box.
                for (; start < end; start = nextSpanTransition) {
                    nextSpanTransition = spanned.nextSpanTransition(start, end, MetricAffectingSpan.class);
                    MetricAffectingSpan[] spans = spanned.getSpans(start, nextSpanTransition, MetricAffectingSpan.class);
                    runPaint.set(paint);
                    for (MetricAffectingSpan span : spans) {
                        if (spanned.getSpanStart(span) != spanned.getSpanEnd(span)) {
                            span.updateMeasureState(runPaint);
                        }
                    }
                    // The CharSequence overload of getTextBounds exists only from API 29, so
                    // earlier releases measure the String form.
                    if (Build.VERSION.SDK_INT >= 29) {
                        runPaint.getTextBounds(text, start, nextSpanTransition, runRect);
                    } else {
                        runPaint.getTextBounds(text.toString(), start, nextSpanTransition, runRect);
                    }
                    int right = rect.right;
                    rect.right = runRect.width() + right;
                    rect.top = Math.min(rect.top, runRect.top);
                    rect.bottom = Math.max(rect.bottom, runRect.bottom);
                }
                return rect;
            }
        }
        Rect rect = new Rect();
        if (Build.VERSION.SDK_INT >= 29) {
            paint.getTextBounds(text, start, end, rect);
            return rect;
        }
        paint.getTextBounds(text.toString(), start, end, rect);
        return rect;
    }

    public static final float rightEdge(int offset, int lineStart, float[] fs) {
        // fs holds a left and a right value for each offset from lineStart, so the right edge of
        // offset o sits at index 2*(o - lineStart) + 1. For example, offset 5 with lineStart 3
        // reads fs[5].
        return fs[(offset - lineStart) * 2 + 1];
    }

    public static final Class boxedType(TypeRef ref) {
        // Maps each of the nine primitive classes, void included, to its wrapper class; any other
        // class is returned unchanged.
        Class type = ref.type;
        if (type.isPrimitive()) {
            switch (type.getName()) {
                case "double":
                    return Double.class;
                case "int":
                    return Integer.class;
                case "byte":
                    return Byte.class;
                case "char":
                    return Character.class;
                case "long":
                    return Long.class;
                case "void":
                    return Void.class;
                case "boolean":
                    return Boolean.class;
                case "float":
                    return Float.class;
                case "short":
                    return Short.class;
                default:
                    break;
            }
        }
        return type;
    }

    /** Finds the first (or, going backward, last) segment offset on the line whose box matches the area. */
    public static final int findSegmentOffset(LineLayout lineLayout, Layout layout, DataHolder paragraphs, int line, RectF area,
            OffsetResolver resolver, RectMatcher matcher, boolean forward) {
        // An empty line gives -1 at once. Otherwise the edges of every character are measured, the
        // line is split into bidi runs, and the runs are scanned forward or backward for the first
        // segment whose box the matcher accepts. A forward scan returns the segment's start offset
        // and a backward scan its end offset; -1 means no match.
        int lineTop = layout.getLineTop(line);
        int lineBottom = layout.getLineBottom(line);
        int lineStart = layout.getLineStart(line);
        int lineEnd = layout.getLineEnd(line);
        if (lineStart != lineEnd) {
            // Two floats per character: its left edge, then its right edge.
            int size = (lineEnd - lineStart) * 2;
            float[] fs = new float[size];
            Layout textLayout = lineLayout.layout;
            int offset = textLayout.getLineStart(line);
            int end = lineLayout.lineEnd(line);
            if (size < (end - offset) * 2) {
                RangeChecks.fail("array.size - arrayStart must be greater or equal than (endOffset - startOffset) * 2");
            }
            HorizontalPositions positions = new HorizontalPositions(lineLayout);
            int ltr;
            // Paragraph direction 1 is Layout.DIR_LEFT_TO_RIGHT.
            if (textLayout.getParagraphDirection(line) == 1) {
                ltr = 1;
            } else {
                ltr = 0;
            }
            int cursor = 0;
            for (; offset < end; offset++) {
                boolean rtlCharAt = textLayout.isRtlCharAt(offset);
                float left;
                float right;
                // The four branches choose which position is the left edge and which the right
                // from the paragraph and character directions; for a right-to-left character, the
                // position at its own offset is its right edge.
                if (ltr != 0 && !rtlCharAt) {
                    left = positions.position(offset, false, false, true);
                    right = positions.position(offset + 1, true, true, true);
                } else if (ltr != 0 && rtlCharAt) {
                    right = positions.position(offset, false, false, false);
                    left = positions.position(offset + 1, true, true, false);
                } else if (rtlCharAt) {
                    right = positions.position(offset, false, false, true);
                    left = positions.position(offset + 1, true, true, true);
                } else {
                    left = positions.position(offset, false, false, false);
                    right = positions.position(offset + 1, true, true, false);
                }
                fs[cursor] = left;
                fs[cursor + 1] = right;
                cursor += 2;
            }
            Layout paragraphLayout = (Layout) paragraphs.layout;
            int runsStart = paragraphLayout.getLineStart(line);
            int runsEnd = paragraphLayout.getLineEnd(line);
            int paragraph = paragraphs.paragraphAt(runsStart, false);
            int paragraphStart = paragraphs.paragraphStart(paragraph);
            Bidi bidi = paragraphs.paragraphBidi(paragraph);
            Bidi lineBidi;
            BidiRun[] runs;
            // Line bidi runs are relative to the paragraph start and are shifted to absolute
            // offsets by adding the line start; an odd embedding level means right-to-left.
            // Without bidi data the whole line is one run, with the direction of its first
            // character.
            if (bidi != null && (lineBidi = bidi.createLineBidi(runsStart - paragraphStart, runsEnd - paragraphStart)) != null) {
                int runCount = lineBidi.getRunCount();
                runs = new BidiRun[runCount];
                for (int i = 0; i < runCount; i++) {
                    runs[i] = new BidiRun(lineBidi.getRunStart(i) + runsStart, lineBidi.getRunLimit(i) + runsStart,
                            lineBidi.getRunLevel(i) % 2 == 1);
                }
            } else {
                runs = new BidiRun[]{new BidiRun(runsStart, runsEnd, paragraphLayout.isRtlCharAt(runsStart))};
            }
            Progression order;
            if (forward) {
                order = new RangeImpl(0, runs.length - 1, 1);
            } else {
                int last = runs.length - 1;
                order = new Progression(last, 0, -1);
            }
            int runIndex = order.first;
            int lastRun = order.last;
            int step = order.step;
            if (step > 0 && runIndex <= lastRun || step < 0 && lastRun <= runIndex) {
                while (true) {
                    BidiRun run = runs[runIndex];
                    boolean rtl = run.rtl;
                    int start = run.start;
                    int runEnd = run.end;
                    float runLeft;
                    // A right-to-left run's left edge comes from its last character and its right
                    // edge from its first; a left-to-right run uses the reverse.
                    if (rtl) {
                        runLeft = fs[(runEnd - 1 - lineStart) * 2];
                    } else {
                        runLeft = fs[(start - lineStart) * 2];
                    }
                    float runRight;
                    if (rtl) {
                        runRight = rightEdge(start, lineStart, fs);
                    } else {
                        runRight = rightEdge(runEnd - 1, lineStart, fs);
                    }
                    float left = area.left;
                    found: {
                        if (forward) {
                            // A run lying entirely left or right of the area is skipped.
                            if (runRight >= left) {
                                float right = area.right;
                                if (runLeft <= right) {
                                    int probe;
                                    // When the area starts before the run's leading edge, the
                                    // search begins at the run start; otherwise a binary search
                                    // finds the character under the area's edge.
                                    if (!rtl && left <= runLeft || rtl && right >= runRight) {
                                        probe = start;
                                    } else {
                                        int high = runEnd;
                                        int low = start;
                                        // Keeps low at a character whose left edge is not past the
                                        // area edge and high at one past it. Example: LTR lefts 0,
                                        // 10, 20, 30 with area.left 15: mid 2 (20) sets high to 2,
                                        // mid 1 (10) sets low to 1, so the probe is offset 1.
                                        while (high - low > 1) {
                                            int mid = (high + low) / 2;
                                            float midLeft = fs[(mid - lineStart) * 2];
                                            if (!rtl && midLeft > area.left || rtl && midLeft < area.right) {
                                                high = mid;
                                                continue;
                                            }
                                            low = mid;
                                        }
                                        probe = rtl ? high : low;
                                    }
                                    // The segment holding the probe is found by going to the next
                                    // end and back to its start. A result of -1, or a segment that
                                    // starts at or after the run's end, means this run has no
                                    // match.
                                    int segmentEnd = resolver.nextEnd(probe);
                                    if (segmentEnd != -1) {
                                        int segmentStart = resolver.previousStart(segmentEnd);
                                        if (segmentStart < runEnd) {
                                            if (segmentStart >= start) {
                                                start = segmentStart;
                                            }
                                            if (segmentEnd > runEnd) {
                                                segmentEnd = runEnd;
                                            }
                                            RectF segment = new RectF(0.0F, lineTop, 0.0F, lineBottom);
                                            while (true) {
                                                segment.left = rtl ? fs[(segmentEnd - 1 - lineStart) * 2] : fs[(start - lineStart) * 2];
                                                float segmentRight;
                                                if (rtl) {
                                                    segmentRight = rightEdge(start, lineStart, fs);
                                                } else {
                                                    // For LTR, the end is moved onto the segment's last
                                                    // character to read its right edge; the next pass
                                                    // recomputes segmentEnd from the new start.
                                                    segmentEnd--;
                                                    segmentRight = rightEdge(segmentEnd, lineStart, fs);
                                                }
                                                segment.right = segmentRight;
                                                if ((Boolean) matcher.matches(segment, area)) {
                                                    break found;
                                                }
                                                // nextStart returns -1 when no complete segment
                                                // follows, which ends this run's scan.
                                                start = resolver.nextStart(start);
                                                if (start == -1 || start >= runEnd) {
                                                    break;
                                                }
                                                segmentEnd = resolver.nextEnd(start);
                                                if (segmentEnd > runEnd) {
                                                    segmentEnd = runEnd;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // -1 marks that this run produced no match, so the scan moves on to
                            // the next run.
                            start = -1;
                        } else {
                            backward: {
                                if (runRight >= left) {
                                    float right = area.right;
                                    if (runLeft <= right) {
                                        int probe;
                                        if (!rtl && right >= runRight || rtl && left <= runLeft) {
                                            probe = runEnd - 1;
                                        } else {
                                            int high = runEnd;
                                            int low = start;
                                            while (high - low > 1) {
                                                int mid = (high + low) / 2;
                                                float midLeft = fs[(mid - lineStart) * 2];
                                                if (!rtl && midLeft > area.right || rtl && midLeft < area.left) {
                                                    high = mid;
                                                    continue;
                                                }
                                                low = mid;
                                            }
                                            probe = rtl ? high : low;
                                        }
                                        // Going backward, the segment holding the probe is found
                                        // from the boundary at or before probe + 1. runEnd is then
                                        // reused as the current segment's end, clamped to the run.
                                        int segmentStart = resolver.previousStart(probe + 1);
                                        if (segmentStart != -1) {
                                            int segmentEnd = resolver.nextEnd(segmentStart);
                                            if (segmentEnd > start) {
                                                if (segmentStart < start) {
                                                    segmentStart = start;
                                                }
                                                if (segmentEnd <= runEnd) {
                                                    runEnd = segmentEnd;
                                                }
                                                RectF segment = new RectF(0.0F, lineTop, 0.0F, lineBottom);
                                                while (true) {
                                                    segment.left = rtl ? fs[(runEnd - 1 - lineStart) * 2] : fs[(segmentStart - lineStart) * 2];
                                                    segment.right = rtl ? rightEdge(segmentStart, lineStart, fs)
                                                            : rightEdge(runEnd - 1, lineStart, fs);
                                                    if ((Boolean) matcher.matches(segment, area)) {
                                                        break backward;
                                                    }
                                                    runEnd = resolver.previousEnd(runEnd);
                                                    if (runEnd == -1 || runEnd <= start) {
                                                        break;
                                                    }
                                                    segmentStart = resolver.previousStart(runEnd);
                                                    if (segmentStart < start) {
                                                        segmentStart = start;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // A match skips this through the labelled break, so start receives
                                // the matching segment's end; otherwise it receives -1.
                                runEnd = -1;
                            }
                            start = runEnd;
                        }
                    }
                    if (start >= 0) {
                        return start;
                    }
                    // After the last run in scan order without a match, the result is -1.
                    if (runIndex == lastRun) {
                        return -1;
                    }
                    runIndex += step;
                }
            }
        }
        return -1;
    }

    /**
     * An offset whose neighbour on either side lies on the same line uses the bidi direction at
     * that offset. Empty text, or an offset with no neighbour on its line, uses the paragraph
     * direction. Example: in "ab" on one line, offset 0 has offset 1 on its line, so the bidi
     * direction is used.
     */
    public static final Direction directionAt(TextLayoutData data, int offset) {
        LayoutInput input = data.input;
        ParagraphSet paragraphs = data.paragraphs;
        if (input.text.content.length() != 0) {
            int line = paragraphs.lineForOffset(offset);
            if (offset != 0 && line == paragraphs.lineForOffset(offset - 1)
                    || offset != input.text.content.length() && line == paragraphs.lineForOffset(offset + 1)) {
                return data.bidiDirectionAt(offset);
            }
        }
        return data.paragraphDirectionAt(offset);
    }

    /**
     * Combines the serial name's hash, the type-parameter array hash, a list-style hash of element
     * serial names and one of element kinds, each step multiplying by 31. As in List.hashCode,
     * each list hash starts at 1 and adds 0 for a null entry, and elements are visited in index
     * order.
     */
    public static final int descriptorHash(SerialDescriptor descriptor, SerialDescriptor[] typeParams) {
        int result = descriptor.getSerialName().hashCode() * 31 + Arrays.hashCode(typeParams);
        int remaining = descriptor.getElementsCount();
        int namesHash = 1;
        while (true) {
            int nameHash = 0;
            if ((remaining > 0 ? 1 : 0) == 0) {
                break;
            }
            int count = descriptor.getElementsCount();
            int next = remaining - 1;
            SerialDescriptor element = descriptor.getElementDescriptor(count - remaining);
            int scaled = namesHash * 31;
            String name = element.getSerialName();
            if (name != null) {
                nameHash = name.hashCode();
            }
            namesHash = scaled + nameHash;
            remaining = next;
        }
        int left = descriptor.getElementsCount();
        int kindsHash = 1;
        int next;
        for (; (left > 0 ? 1 : 0) != 0; left = next) {
            int count = descriptor.getElementsCount();
            next = left - 1;
            Object kind = descriptor.getElementDescriptor(count - left).getKind();
            kindsHash = kindsHash * 31 + (kind != null ? kind.hashCode() : 0);
        }
        return (result * 31 + namesHash) * 31 + kindsHash;
    }

    /**
     * The intercepted continuation is computed once and cached on the continuation, and later
     * calls return the cached one. The first call wraps it in a DispatchedCont when its context
     * has an interceptor, and otherwise uses it unchanged. Continuations of other types are
     * returned as given.
     */
    public static Cont interceptContinuation(Cont continuation) {
        InterceptableCont impl;
        if (continuation instanceof InterceptableCont) {
            impl = (InterceptableCont) continuation;
        } else {
            impl = null;
        }
        if (impl != null) {
            continuation = impl.intercepted;
            if (continuation == null) {
                Interceptor interceptor = (Interceptor) impl.context().get(Keys.interceptorKey);
                Cont wrapped;
                if (interceptor != null) {
                    wrapped = new DispatchedCont(interceptor, impl);
                } else {
                    wrapped = impl;
                }
                impl.intercepted = wrapped;
                return wrapped;
            }
        }
        return continuation;
    }

    /**
     * The start of the segment that ends at offset is the previous boundary.
     */
    @Override
    public int previousStart(int offset) {
        return previousBoundary(offset);
    }

    /**
     * The end of the segment that starts at offset is the next boundary.
     */
    @Override
    public int nextEnd(int offset) {
        return nextBoundary(offset);
    }

    /**
     * Returns the next boundary only when another boundary follows it, so a boundary with no
     * segment after it gives -1. Example: with boundaries 0, 3 and 7, and 7 the last, nextStart(3)
     * finds 7, nextBoundary(7) is -1, and the result is -1.
     */
    @Override
    public int nextStart(int offset) {
        int next = nextBoundary(offset);
        if (next == -1 || nextBoundary(next) == -1) {
            return -1;
        }
        return next;
    }

    /**
     * Mirrors nextStart. With boundaries 0, 3 and 7, previousEnd(3) finds 0, which has no boundary
     * before it, so the result is -1.
     */
    @Override
    public int previousEnd(int offset) {
        int previous = previousBoundary(offset);
        if (previous == -1 || previousBoundary(previous) == -1) {
            return -1;
        }
        return previous;
    }

    /**
     * Callers treat -1 as no further boundary in that direction.
     */
    public abstract int nextBoundary(int offset);

    public abstract int previousBoundary(int offset);

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is erased, the cast is unchecked and the exception is thrown as it is. The
        // method never returns normally; its RuntimeException return type only lets callers write
        // throw rethrow(e).
        throw (T) thrown;
    }
}
