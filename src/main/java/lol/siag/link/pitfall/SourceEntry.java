/*
 * Describes one source as an immutable record: id, name and url, a body string, a long
 * updatedAtEpochMs, an enabled flag, an int failStreak and an optional SubscriptionUserInfo usage.
 * The nested serializer requires id, name and url and treats the other five fields as optional. It
 * omits optional fields on output when they hold their defaults, and the bitmask constructor
 * restores those defaults on input. Two mask-driven helpers, copy$default and the seven-argument
 * constructor, fill unsupplied arguments from the old entry or from the defaults. equals and
 * hashCode cover all eight fields.
 */
package lol.siag.link.pitfall;

import androidx.annotation.Keep;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import lol.siag.link.core.subscribe.SubscriptionUserInfo;

import unnamed.Bits;
import unnamed.HashUtil;

public final class SourceEntry {

    /**
     * Shared entry point that returns the generated serializer.
     */
    public static final SourceEntryCompanion Companion = new SourceEntryCompanion();

    /**
     * These are the defaults used when a field is absent from input: body "", updatedAtEpochMs 0,
     * enabled true, failStreak 0 and usage null.
     */
    public final String body;
    public final boolean enabled;
    public final int failStreak;
    public final String id;
    public final String name;
    public final String url;
    public final long updatedAtEpochMs;
    public final SubscriptionUserInfo usage;

    /**
     * Full constructor that stores every argument as given, with no null or range checks.
     */
    public SourceEntry(String id, String name, String url, String body, long updatedAtEpochMs, boolean enabled, int failStreak, SubscriptionUserInfo usage) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.body = body;
        this.updatedAtEpochMs = updatedAtEpochMs;
        this.enabled = enabled;
        this.failStreak = failStreak;
        this.usage = usage;
    }

    // id and url are always kept; failStreak is reset to 0 unless bit 0x40 is set.
    public static SourceEntry copy$default(SourceEntry sourceEntry, String name, String body, long updatedAtEpochMs, boolean enabled, SubscriptionUserInfo usage, int mask) {
        // Mask bits 2, 8, 16, 32 and 128 keep name, body, updatedAtEpochMs, enabled and usage from
        // the old entry; when a bit is clear, the argument is used. Bits 1 and 4 have no effect.
        // Example: mask 184 (8+16+32+128) with name "x" keeps the old body, time, flag and usage,
        // sets name to "x" and resets failStreak to 0.
        return new SourceEntry(sourceEntry.id, (mask & 2) != 0 ? sourceEntry.name : name, sourceEntry.url, (mask & 8) != 0 ? sourceEntry.body : body, (mask & 16) != 0 ? sourceEntry.updatedAtEpochMs : updatedAtEpochMs, (mask & 32) != 0 ? sourceEntry.enabled : enabled, (mask & 64) != 0 ? sourceEntry.failStreak : 0, (mask & 128) != 0 ? sourceEntry.usage : usage);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SourceEntry)) {
            return false;
        }
        SourceEntry sourceEntry = (SourceEntry) obj;
        // Compares all eight fields, using null-aware checks for the strings and usage and direct
        // comparison for the primitives.
        return Intrinsics.areEqual(this.id, sourceEntry.id) && Intrinsics.areEqual(this.name, sourceEntry.name) && Intrinsics.areEqual(this.url, sourceEntry.url) && Intrinsics.areEqual(this.body, sourceEntry.body) && this.updatedAtEpochMs == sourceEntry.updatedAtEpochMs && this.enabled == sourceEntry.enabled && this.failStreak == sourceEntry.failStreak && Intrinsics.areEqual(this.usage, sourceEntry.usage);
    }

    public int hashCode() {
        // Folds id, name, url, body, updatedAtEpochMs and enabled in the same order as equals,
        // passing 31 to each helper, then folds in failStreak. Adds usage's hash, or 0 when usage
        // is null. id.hashCode() throws if id is null.
        int hashCode = Bits.mixBoolean(Bits.mixLong(HashUtil.mixString(HashUtil.mixString(HashUtil.mixString(this.id.hashCode() * 31, 31, this.name), 31, this.url), 31, this.body), 31, this.updatedAtEpochMs), 31, this.enabled);
        int hashCode2 = Bits.mixInt(this.failStreak, hashCode, 31);
        SubscriptionUserInfo usage = this.usage;
        return hashCode2 + (usage == null ? 0 : usage.hashCode());
    }

    public String toString() {
        String id = this.id;
        String name = this.name;
        String url = this.url;
        String body = this.body;
        long updatedAtEpochMs = this.updatedAtEpochMs;
        boolean enabled = this.enabled;
        int failStreak = this.failStreak;
        return "SourceEntry(id=" + id + ", name=" + name + ", url=" + url + ", body=" + body + ", updatedAtEpochMs=" + updatedAtEpochMs + ", enabled=" + enabled + ", failStreak=" + failStreak + ", usage=" + this.usage + ")";
    }

    // Used by the serializer: each bit of seen marks a field that was present in the input; id, name and url are required.
    public SourceEntry(int seen, String id, String name, String url, String body, long updatedAtEpochMs, boolean enabled, int failStreak, SubscriptionUserInfo usage) {
        // seen & 7 tests bits 1, 2 and 4 together. For example, seen = 5 lacks name and goes to
        // the throw, while seen = 7 passes.
        if (7 != (seen & 7)) {
            Bits.throwMissingFields(seen, 7, SourceEntry.$serializer.INSTANCE.getDescriptor());
            // not reached: the call above always throws
            throw null;
        }
        this.id = id;
        this.name = name;
        this.url = url;
        // Each optional field falls back to its default when its bit is clear. For example, seen =
        // 39 (7+32) keeps the decoded enabled value and sets body "", updatedAtEpochMs 0,
        // failStreak 0 and usage null.
        if ((seen & 8) == 0) {
            this.body = "";
        } else {
            this.body = body;
        }
        if ((seen & 16) == 0) {
            this.updatedAtEpochMs = 0;
        } else {
            this.updatedAtEpochMs = updatedAtEpochMs;
        }
        if ((seen & 32) == 0) {
            this.enabled = true;
        } else {
            this.enabled = enabled;
        }
        if ((seen & 64) == 0) {
            this.failStreak = 0;
        } else {
            this.failStreak = failStreak;
        }
        if ((seen & 128) == 0) {
            this.usage = null;
        } else {
            this.usage = usage;
        }
    }

    public SourceEntry(String id, String name, String url, String body, long updatedAtEpochMs, SubscriptionUserInfo usage, int mask) {
        // Bits 8, 16 and 128 replace body, updatedAtEpochMs and usage with their defaults. enabled
        // is always true and failStreak always 0. Example: mask 152 (8+16+128) gives "", 0 and
        // null whatever was passed for those three.
        this(id, name, url, (mask & 8) != 0 ? "" : body, (mask & 16) != 0 ? 0L : updatedAtEpochMs, true, 0, (mask & 128) != 0 ? null : usage);
    }

    @Keep
    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();
        public static final int $stable;
        private static final SerialDescriptor descriptor;

        static {
            $stable = 8;
            // Eight elements in constructor order. false marks id, name and url as required, which
            // the seen check enforces with bits 1, 2 and 4, and true marks the other five
            // optional.
            PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("lol.siag.link.pitfall.SourceEntry", INSTANCE, 8);
            generatedDescriptor.addElement("id", false);
            generatedDescriptor.addElement("name", false);
            generatedDescriptor.addElement("url", false);
            generatedDescriptor.addElement("body", true);
            generatedDescriptor.addElement("updatedAtEpochMs", true);
            generatedDescriptor.addElement("enabled", true);
            generatedDescriptor.addElement("failStreak", true);
            generatedDescriptor.addElement("usage", true);
            descriptor = generatedDescriptor;
        }

        private $serializer() {
        }

        @Override
        public final KSerializer[] childSerializers() {
            // The nullable wrapper lets usage be written and read as null.
            KSerializer usageSerializer = BuiltinSerializersKt.getNullable(SubscriptionUserInfo.$serializer.INSTANCE);
            // Array slots follow descriptor indexes 0..7.
            KSerializer[] serializers = new KSerializer[8];
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            serializers[0] = stringSerializer;
            serializers[1] = stringSerializer;
            serializers[2] = stringSerializer;
            serializers[3] = stringSerializer;
            serializers[4] = LongSerializer.INSTANCE;
            serializers[5] = BooleanSerializer.INSTANCE;
            serializers[6] = IntSerializer.INSTANCE;
            serializers[7] = usageSerializer;
            return serializers;
        }

        @Override
        public final SourceEntry deserialize(Decoder decoder) {
            SerialDescriptor descriptor = $serializer.descriptor;
            CompositeDecoder composite = decoder.beginStructure(descriptor);
            SubscriptionUserInfo usage = null;
            int seen = 0;
            // This initial false is never used as it stands: if enabled is absent, bit 32 stays
            // clear and the mask constructor sets true.
            boolean enabled = false;
            int failStreak = 0;
            String id = null;
            String name = null;
            String url = null;
            String body = null;
            long updatedAtEpochMs = 0L;
            boolean reading = true;
            while (reading) {
                int index = composite.decodeElementIndex(descriptor);
                switch (index) {
                    case -1:
                        reading = false;
                        break;
                    case 0:
                        // Each case stores its value and sets bit 1 << index, so the mask
                        // constructor can tell input values from the placeholders declared above.
                        id = composite.decodeStringElement(descriptor, 0);
                        seen |= 1;
                        break;
                    case 1:
                        name = composite.decodeStringElement(descriptor, 1);
                        seen |= 2;
                        break;
                    case 2:
                        url = composite.decodeStringElement(descriptor, 2);
                        seen |= 4;
                        break;
                    case 3:
                        body = composite.decodeStringElement(descriptor, 3);
                        seen |= 8;
                        break;
                    case 4:
                        updatedAtEpochMs = composite.decodeLongElement(descriptor, 4);
                        seen |= 16;
                        break;
                    case 5:
                        enabled = composite.decodeBooleanElement(descriptor, 5);
                        seen |= 32;
                        break;
                    case 6:
                        failStreak = composite.decodeIntElement(descriptor, 6);
                        seen |= 64;
                        break;
                    case 7:
                        usage = composite.decodeNullableSerializableElement(descriptor, 7, SubscriptionUserInfo.$serializer.INSTANCE, usage);
                        seen |= 128;
                        break;
                    default:
                        // An index past 7 is not part of the descriptor and stops decoding with
                        // UnknownFieldException.
                        throw new UnknownFieldException(index);
                }
            }
            composite.endStructure(descriptor);
            return new SourceEntry(seen, id, name, url, body, updatedAtEpochMs, enabled, failStreak, usage);
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        public final void serialize(Encoder encoder, SourceEntry value) {
            SerialDescriptor descriptor = $serializer.descriptor;
            CompositeEncoder composite = encoder.beginStructure(descriptor);
            String id = value.id;
            SubscriptionUserInfo usage = value.usage;
            int failStreak = value.failStreak;
            boolean enabled = value.enabled;
            long updatedAtEpochMs = value.updatedAtEpochMs;
            String body = value.body;
            // Required elements are always written, so decoding this output cannot hit the
            // missing-field error.
            composite.encodeStringElement(descriptor, 0, id);
            composite.encodeStringElement(descriptor, 1, value.name);
            composite.encodeStringElement(descriptor, 2, value.url);
            // Optional elements are written only when they differ from their default or the format
            // forces defaults. Decoding restores the same defaults, so a round trip keeps every
            // value.
            if (composite.shouldEncodeElementDefault(descriptor, 3) || !Intrinsics.areEqual(body, "")) {
                composite.encodeStringElement(descriptor, 3, body);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 4) || updatedAtEpochMs != 0L) {
                composite.encodeLongElement(descriptor, 4, updatedAtEpochMs);
            }
            // The default for enabled is true, so by default only a false value is written.
            if (composite.shouldEncodeElementDefault(descriptor, 5) || !enabled) {
                composite.encodeBooleanElement(descriptor, 5, enabled);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 6) || failStreak != 0) {
                composite.encodeIntElement(descriptor, 6, failStreak);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 7) || usage != null) {
                composite.encodeNullableSerializableElement(descriptor, 7, SubscriptionUserInfo.$serializer.INSTANCE, usage);
            }
            composite.endStructure(descriptor);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Entry point for the untyped interface method. A value of any other type fails the
            // cast with ClassCastException.
            serialize(encoder, (SourceEntry) value);
        }
    }
}
