/*
 * Holds one user routing rule as five strings and converts it to and from kotlinx.serialization
 * formats. $serializer reads elements by index into locals and records each element it sees as a
 * bit in a mask. It then hands both to the mask constructor, which rejects input lacking any of
 * the first four elements and sets region to an empty string when it is absent. Writing mirrors
 * this: region is skipped when empty unless the encoder asks for defaults, so it reads back as ""
 * again. equals, hashCode and toString cover all five fields.
 */
package lol.siag.link.core.model;

import androidx.annotation.Keep;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import unnamed.Bits;
import unnamed.HashUtil;

/**
 * 自定义规则模型。
 * <p>
 * 描述用户自定义的路由规则，包含规则标识、类型、匹配值、目标出站和可选地区标记。
 */
public final class CustomRule {

    /**
     * Companion's serializer() returns the same $serializer.INSTANCE used by the constructor's
     * missing-field check.
     */
    public static final CustomRuleCompanion Companion = new CustomRuleCompanion();

    /** 规则唯一标识 */
    public final String ruleId;
    /** 规则类型 */
    public final String kind;
    /** 规则匹配值 */
    public final String value;
    /** 目标出站标签 */
    public final String outbound;
    /** 可选的地区标记 */
    public final String region;

    /** 反序列化使用的构造器，mask 标记已读取的字段；前四个字段必须存在 */
    public CustomRule(int mask, String ruleId, String kind, String value, String outbound, String region) {
        // Bits 1, 2, 4 and 8 stand for ruleId, kind, value and outbound; for example mask 23
        // (binary 10111) gives 23 & 15 = 7, so outbound is reported missing and no object is
        // built.
        if (15 != (mask & 0xf)) {
            PluginExceptionsKt.throwMissingFieldException(mask, 15, $serializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.ruleId = ruleId;
        this.kind = kind;
        this.value = value;
        this.outbound = outbound;
        // Bit 16 marks region; when it is clear the field becomes "", the same value that
        // serialize treats as the default to omit, so an omitted region round-trips.
        if ((mask & 0x10) == 0) {
            this.region = "";
            return;
        }
        this.region = region;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CustomRule)) return false;
        CustomRule r = (CustomRule) o;
        // Uses the same five fields as hashCode; a field added to one must be added to the other
        // so that equal rules keep equal hashes.
        return Intrinsics.areEqual(ruleId, r.ruleId)
                && Intrinsics.areEqual(kind, r.kind)
                && Intrinsics.areEqual(value, r.value)
                && Intrinsics.areEqual(outbound, r.outbound)
                && Intrinsics.areEqual(region, r.region);
    }

    @Override
    public final int hashCode() {
        // Folds ruleId, kind, value and outbound through HashUtil.mixString with multiplier 31 in
        // declaration order, then adds region's hash without a further multiply.
        int h = HashUtil.mixString(HashUtil.mixString(HashUtil.mixString(ruleId.hashCode() * 31, 31, kind), 31, value), 31, outbound);
        return region.hashCode() + h;
    }

    @Override
    public final String toString() {
        StringBuilder builder = Bits.builderOf("CustomRule(id=", ruleId, ", kind=", kind, ", value=");
        Bits.appendAll(builder, value, ", outbound=", outbound, ", region=");
        return Bits.finish(builder, region, ")");
    }

    @Keep
    public static final class $serializer implements GeneratedSerializer {
        public static final $serializer INSTANCE = new $serializer();
        private static final SerialDescriptor descriptor;

        static {
            // Element order fixes the indices used by deserialize, serialize and childSerializers;
            // ruleId travels under the name "id", and only region is marked optional.
            PluginGeneratedSerialDescriptor builder = new PluginGeneratedSerialDescriptor("lol.siag.link.core.model.CustomRule", INSTANCE, 5);
            builder.addElement("id", false);
            builder.addElement("kind", false);
            builder.addElement("value", false);
            builder.addElement("outbound", false);
            builder.addElement("region", true);
            descriptor = builder;
        }

        private $serializer() {}

        @Override
        public final KSerializer[] childSerializers() {
            // One String serializer per element, in descriptor order; all five elements are plain
            // strings.
            KSerializer[] serializers = new KSerializer[5];
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            serializers[0] = stringSerializer;
            serializers[1] = stringSerializer;
            serializers[2] = stringSerializer;
            serializers[3] = stringSerializer;
            serializers[4] = stringSerializer;
            return serializers;
        }

        @Override
        public final CustomRule deserialize(Decoder decoder) {
            // getClass() on a null decoder throws NullPointerException before any reading starts.
            decoder.getClass();

            SerialDescriptor serialDescriptor = descriptor;
            CompositeDecoder elementDecoder = decoder.beginStructure(serialDescriptor);

            int mask = 0;
            String ruleId = null;
            String kind = null;
            String value = null;
            String outbound = null;
            String region = null;
            boolean reading = true;
            while (reading) {
                // Loops until the decoder returns -1 for the end of the structure; if an element
                // occurs twice, the later value wins and its mask bit is simply set again.
                int elementIndex = elementDecoder.decodeElementIndex(serialDescriptor);
                switch (elementIndex) {
                    case -1:
                        reading = false;
                        break;
                    case 0:
                        ruleId = elementDecoder.decodeStringElement(serialDescriptor, 0);
                        mask |= 1;
                        break;
                    case 1:
                        kind = elementDecoder.decodeStringElement(serialDescriptor, 1);
                        mask |= 2;
                        break;
                    case 2:
                        value = elementDecoder.decodeStringElement(serialDescriptor, 2);
                        mask |= 4;
                        break;
                    case 3:
                        outbound = elementDecoder.decodeStringElement(serialDescriptor, 3);
                        mask |= 8;
                        break;
                    case 4:
                        region = elementDecoder.decodeStringElement(serialDescriptor, 4);
                        mask |= 16;
                        break;
                    default:
                        // An index outside 0 to 4 cannot belong to this descriptor, so decoding
                        // stops with UnknownFieldException.
                        throw new UnknownFieldException(elementIndex);
                }
            }
            elementDecoder.endStructure(serialDescriptor);
            // Fields not seen are still null here; the constructor either rejects them through the
            // mask check or, for region, substitutes "".
            return new CustomRule(mask, ruleId, kind, value, outbound, region);
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        public final void serialize(Encoder encoder, CustomRule rule) {
            // Both getClass() calls throw NullPointerException on null arguments before the
            // structure is opened.
            encoder.getClass();
            rule.getClass();

            SerialDescriptor serialDescriptor = descriptor;
            CompositeEncoder elementEncoder = encoder.beginStructure(serialDescriptor);

            elementEncoder.encodeStringElement(serialDescriptor, 0, rule.ruleId);
            elementEncoder.encodeStringElement(serialDescriptor, 1, rule.kind);
            elementEncoder.encodeStringElement(serialDescriptor, 2, rule.value);
            elementEncoder.encodeStringElement(serialDescriptor, 3, rule.outbound);
            // With defaults off, a rule whose region is "" is written as four elements only, and
            // reading it back restores "" through the clear bit 16.
            if (elementEncoder.shouldEncodeElementDefault(serialDescriptor, 4) || !Intrinsics.areEqual(rule.region, "")) {
                elementEncoder.encodeStringElement(serialDescriptor, 4, rule.region);
            }
            elementEncoder.endStructure(serialDescriptor);
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        @Override
        public void serialize(Encoder encoder, Object o) {
            serialize(encoder, (CustomRule) o);
        }
    }
}
