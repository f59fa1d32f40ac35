/*
 * Holds a list of SourceEntry items plus an activeId string, and serializes both with
 * kotlinx.serialization. The entries serializer is created lazily in a static array and is read
 * from there when describing, encoding and decoding the list. Absent fields default to an empty
 * list and an empty string, and the encoder omits a field that holds its default. As a result, the
 * no-argument constructor, the mask constructor and serialize all agree on the defaults.
 */
package lol.siag.link.pitfall;

import androidx.annotation.Keep;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;
import java.util.List;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import unnamed.SerializerProvider;

public final class SourceBook {

    /**
     * Shared entry point that returns the generated serializer.
     */
    public static final SourceBookCompanion Companion = new SourceBookCompanion();

    /**
     * Index 0 holds the lazy serializer for entries. Index 1 is null because activeId uses
     * StringSerializer directly.
     */
    public static final Lazy[] serializers;

    public final List<SourceEntry> entries;
    public final String activeId;

    /**
     * Uses the same values the serializer treats as defaults, so encoding a new SourceBook()
     * writes no elements unless defaults are forced.
     */
    public SourceBook() {
        this(EmptyList.INSTANCE, "");
    }

    /**
     * Bit 1 of mask keeps the current entries and bit 2 keeps the current activeId. For example,
     * mask 1 with a new id returns the same list paired with that id.
     */
    public static SourceBook copy$default(SourceBook sourceBook, List entries, String activeId, int mask) {
        if ((mask & 1) != 0) {
            entries = sourceBook.entries;
        }
        if ((mask & 2) != 0) {
            activeId = sourceBook.activeId;
        }
        return new SourceBook(entries, activeId);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SourceBook)) {
            return false;
        }
        SourceBook sourceBook = (SourceBook) obj;
        return Intrinsics.areEqual(this.entries, sourceBook.entries) && Intrinsics.areEqual(this.activeId, sourceBook.activeId);
    }

    public int hashCode() {
        // Expects both fields to be non-null, since a null throws here. Uses a 31 multiplier so
        // equal books hash alike.
        return this.activeId.hashCode() + (this.entries.hashCode() * 31);
    }

    public String toString() {
        return "SourceBook(entries=" + this.entries + ", activeId=" + this.activeId + ")";
    }

    public SourceBook(List entries, String activeId) {
        this.entries = entries;
        this.activeId = activeId;
    }

    // Used by the serializer: each bit of seen marks a field that was present in the input.
    public SourceBook(int seen, List entries, String activeId) {
        // Missing entries become the shared empty list and a missing activeId becomes "", matching
        // the no-argument constructor. For example, seen = 2 gives an empty list with the decoded
        // id.
        if ((seen & 1) == 0) {
            this.entries = EmptyList.INSTANCE;
        } else {
            this.entries = entries;
        }
        if ((seen & 2) == 0) {
            this.activeId = "";
        } else {
            this.activeId = activeId;
        }
    }

    static {
        // Lazily created serializer for the entries list.
        SerializerProvider listInitializer = new SerializerProvider((byte) 4);
        // PUBLICATION lets concurrent first calls each run the initializer, with a single result
        // kept for all callers, so creating the list serializer needs no lock.
        LazyThreadSafetyMode lazyThreadSafetyMode = LazyThreadSafetyMode.PUBLICATION;
        serializers = new Lazy[]{LazyKt.lazy(lazyThreadSafetyMode, listInitializer), null};
    }

    @Keep
    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();
        public static final int $stable;
        private static final SerialDescriptor descriptor;

        static {
            $stable = 8;
            // Two optional elements, entries at index 0 and activeId at index 1. These indexes
            // must match bits 1 and 2 used in deserialize and in the mask constructor.
            PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("lol.siag.link.pitfall.SourceBook", INSTANCE, 2);
            generatedDescriptor.addElement("entries", true);
            generatedDescriptor.addElement("activeId", true);
            descriptor = generatedDescriptor;
        }

        private $serializer() {
        }

        @Override
        public final KSerializer[] childSerializers() {
            // Forces the lazy list serializer the first time the child serializers are requested.
            return new KSerializer[]{(KSerializer) SourceBook.serializers[0].getValue(), StringSerializer.INSTANCE};
        }

        @Override
        public final SourceBook deserialize(Decoder decoder) {
            SerialDescriptor descriptor = $serializer.descriptor;
            CompositeDecoder composite = decoder.beginStructure(descriptor);
            Lazy[] lazySerializers = SourceBook.serializers;
            List entries = null;
            boolean reading = true;
            int seen = 0;
            String activeId = null;
            while (reading) {
                int index = composite.decodeElementIndex(descriptor);
                switch (index) {
                    case -1:
                        reading = false;
                        break;
                    case 0:
                        // Passes the previously decoded list as the old value and sets bit 1.
                        // activeId below is read as a plain string and sets bit 2.
                        entries = composite.decodeSerializableElement(descriptor, 0, (KSerializer) lazySerializers[0].getValue(), entries);
                        seen |= 1;
                        break;
                    case 1:
                        activeId = composite.decodeStringElement(descriptor, 1);
                        seen |= 2;
                        break;
                    default:
                        throw new UnknownFieldException(index);
                }
            }
            composite.endStructure(descriptor);
            return new SourceBook(seen, entries, activeId);
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        public final void serialize(Encoder encoder, SourceBook value) {
            String activeId = value.activeId;
            List entries = value.entries;
            SerialDescriptor descriptor = $serializer.descriptor;
            CompositeEncoder composite = encoder.beginStructure(descriptor);
            Lazy[] lazySerializers = SourceBook.serializers;
            // By list equality any empty list equals EmptyList, so an empty entries list is
            // omitted unless defaults are forced, and decoding restores an empty list.
            if (composite.shouldEncodeElementDefault(descriptor, 0) || !Intrinsics.areEqual(entries, EmptyList.INSTANCE)) {
                composite.encodeSerializableElement(descriptor, 0, (KSerializer) lazySerializers[0].getValue(), entries);
            }
            // An empty activeId is likewise left out and comes back as "" on decode.
            if (composite.shouldEncodeElementDefault(descriptor, 1) || !Intrinsics.areEqual(activeId, "")) {
                composite.encodeStringElement(descriptor, 1, activeId);
            }
            composite.endStructure(descriptor);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Entry point for the untyped interface method. Any other type fails the cast.
            serialize(encoder, (SourceBook) value);
        }
    }
}
