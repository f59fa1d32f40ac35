/*
 * Holds a subscription's traffic counters and expiry as four nullable longs, and reads and writes
 * them through a kotlinx.serialization serializer. The nested serializer describes four optional
 * elements. Decoding collects the values and a bitmask of which ones were present, then hands both
 * to the bitmask constructor. Encoding leaves out any field that is null unless the format asks
 * for defaults. Equality, hashing and the text form cover the same four fields, and getUsedBytes
 * derives a total from the two counters.
 */
package lol.siag.link.core.subscribe;

import androidx.annotation.Keep;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;


public final class SubscriptionUserInfo {
    /**
     * Shared entry point that returns the generated serializer and also hosts the header parser.
     */
    public static final SubscriptionUserInfoCompanion Companion = new SubscriptionUserInfoCompanion();
    /**
     * Each counter may be null when it was not supplied. The constructors enforce no range, so a
     * negative value can be stored here.
     */
    public final Long upload;
    public final Long download;
    public final Long total;
    public final Long expireEpochSec;

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SubscriptionUserInfo)) {
            return false;
        }
        SubscriptionUserInfo subscriptionUserInfo = (SubscriptionUserInfo) obj;
        // Compares all four fields with null-aware equality, so two instances missing the same
        // fields compare equal.
        return Intrinsics.areEqual(this.upload, subscriptionUserInfo.upload) && Intrinsics.areEqual(this.download, subscriptionUserInfo.download) && Intrinsics.areEqual(this.total, subscriptionUserInfo.total) && Intrinsics.areEqual(this.expireEpochSec, subscriptionUserInfo.expireEpochSec);
    }

    // Upload plus download, each counted as zero when missing or negative.
    public final long getUsedBytes() {
        // Example: upload -5 and download 30 give 0 + 30 = 30, and two null counters give 0.
        long downloadBytes = 0;
        long uploadBytes = this.upload != null ? this.upload.longValue() : 0;
        if (uploadBytes < 0) {
            uploadBytes = 0;
        }
        if (this.download != null) {
            downloadBytes = this.download.longValue();
        }
        if (downloadBytes < 0) {
            downloadBytes = 0;
        }
        return downloadBytes + uploadBytes;
    }

    public int hashCode() {
        Long upload = this.upload;
        int expireHash = 0;
        // Combines the fields in the same order equals checks them, multiplying by 31 and counting
        // null as 0, so equal objects hash alike.
        int hashCode = (upload == null ? 0 : upload.hashCode()) * 31;
        Long download = this.download;
        int hashCode2 = (hashCode + (download == null ? 0 : download.hashCode())) * 31;
        Long total = this.total;
        int hashCode3 = (hashCode2 + (total == null ? 0 : total.hashCode())) * 31;
        Long expireEpochSec = this.expireEpochSec;
        if (expireEpochSec != null) {
            expireHash = expireEpochSec.hashCode();
        }
        return hashCode3 + expireHash;
    }

    public String toString() {
        return "SubscriptionUserInfo(upload=" + this.upload + ", download=" + this.download + ", total=" + this.total + ", expireEpochSec=" + this.expireEpochSec + ")";
    }

    public SubscriptionUserInfo(Long upload, Long download, Long total, Long expireEpochSec) {
        this.upload = upload;
        this.download = download;
        this.total = total;
        this.expireEpochSec = expireEpochSec;
    }

    // Used by the serializer: each bit of seen marks a field that was present in the input.
    public SubscriptionUserInfo(int seen, Long upload, Long download, Long total, Long expireEpochSec) {
        // Every default here is null, so an absent field and an explicit null produce the same
        // object. For example, seen = 5 (1+4) keeps upload and total and sets the other two to
        // null.
        if ((seen & 1) == 0) {
            this.upload = null;
        } else {
            this.upload = upload;
        }
        if ((seen & 2) == 0) {
            this.download = null;
        } else {
            this.download = download;
        }
        if ((seen & 4) == 0) {
            this.total = null;
        } else {
            this.total = total;
        }
        if ((seen & 8) == 0) {
            this.expireEpochSec = null;
        } else {
            this.expireEpochSec = expireEpochSec;
        }
    }

    @Keep
    public static final class $serializer implements GeneratedSerializer {
        /**
         * Single shared instance, returned by the companion's serializer().
         */
        public static final $serializer INSTANCE = new $serializer();
        private static final SerialDescriptor descriptor;

        static {
            // Elements are in index order upload, download, total, expireEpochSec, and these
            // indexes must match the cases in deserialize and the bits in the mask constructor.
            // Passing true marks each element optional, so input may omit any of them.
            PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("lol.siag.link.core.subscribe.SubscriptionUserInfo", INSTANCE, 4);
            generatedDescriptor.addElement("upload", true);
            generatedDescriptor.addElement("download", true);
            generatedDescriptor.addElement("total", true);
            generatedDescriptor.addElement("expireEpochSec", true);
            descriptor = generatedDescriptor;
        }

        private $serializer() {
        }

        @Override
        public final KSerializer[] childSerializers() {
            LongSerializer longSerializer = LongSerializer.INSTANCE;
            // One nullable long serializer per element, in descriptor order.
            return new KSerializer[]{BuiltinSerializersKt.getNullable(longSerializer), BuiltinSerializersKt.getNullable(longSerializer), BuiltinSerializersKt.getNullable(longSerializer), BuiltinSerializersKt.getNullable(longSerializer)};
        }

        @Override
        public final SubscriptionUserInfo deserialize(Decoder decoder) {
            SerialDescriptor descriptor = $serializer.descriptor;
            CompositeDecoder composite = decoder.beginStructure(descriptor);
            int seen = 0;
            Long upload = null;
            Long download = null;
            Long total = null;
            Long expireEpochSec = null;
            boolean reading = true;
            while (reading) {
                // Asks for the next element's index. -1 means the structure is finished, and any
                // index outside 0..3 stops decoding with UnknownFieldException.
                int index = composite.decodeElementIndex(descriptor);
                switch (index) {
                    case -1:
                        reading = false;
                        break;
                    case 0:
                        // Stores the value and sets that element's bit, so the constructor can
                        // tell which fields came from the input.
                        upload = composite.decodeNullableSerializableElement(descriptor, 0, LongSerializer.INSTANCE, upload);
                        seen |= 1;
                        break;
                    case 1:
                        download = composite.decodeNullableSerializableElement(descriptor, 1, LongSerializer.INSTANCE, download);
                        seen |= 2;
                        break;
                    case 2:
                        total = composite.decodeNullableSerializableElement(descriptor, 2, LongSerializer.INSTANCE, total);
                        seen |= 4;
                        break;
                    case 3:
                        expireEpochSec = composite.decodeNullableSerializableElement(descriptor, 3, LongSerializer.INSTANCE, expireEpochSec);
                        seen |= 8;
                        break;
                    default:
                        throw new UnknownFieldException(index);
                }
            }
            // Closes the structure before the object is built from the collected values and mask.
            composite.endStructure(descriptor);
            return new SubscriptionUserInfo(seen, upload, download, total, expireEpochSec);
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        public final void serialize(Encoder encoder, SubscriptionUserInfo value) {
            Long expireEpochSec = value.expireEpochSec;
            Long total = value.total;
            Long download = value.download;
            Long upload = value.upload;
            SerialDescriptor descriptor = $serializer.descriptor;
            CompositeEncoder composite = encoder.beginStructure(descriptor);
            // A null field equals its default and is skipped unless the format asks to encode
            // defaults. Decoding turns an absent field back into null, so omitting it loses
            // nothing.
            if (composite.shouldEncodeElementDefault(descriptor, 0) || upload != null) {
                composite.encodeNullableSerializableElement(descriptor, 0, LongSerializer.INSTANCE, upload);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 1) || download != null) {
                composite.encodeNullableSerializableElement(descriptor, 1, LongSerializer.INSTANCE, download);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 2) || total != null) {
                composite.encodeNullableSerializableElement(descriptor, 2, LongSerializer.INSTANCE, total);
            }
            if (composite.shouldEncodeElementDefault(descriptor, 3) || expireEpochSec != null) {
                composite.encodeNullableSerializableElement(descriptor, 3, LongSerializer.INSTANCE, expireEpochSec);
            }
            composite.endStructure(descriptor);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            // The type has no type parameters, so there are no parameter serializers to return.
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            // Entry point for the untyped interface method. A value of any other type fails the
            // cast with ClassCastException.
            serialize(encoder, (SubscriptionUserInfo) value);
        }
    }
}
