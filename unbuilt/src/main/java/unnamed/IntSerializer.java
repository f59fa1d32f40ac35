/*
 * Kotlinx serializer for Int values, exposed as a singleton. deserialize reads with decodeInt, and
 * serialize unboxes any Number and writes it with encodeInt, under a primitive descriptor named
 * "kotlin.Int".
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class IntSerializer implements KSerializer {
   public static final IntSerializer INSTANCE = new IntSerializer();
   public static final ByteDescriptor descriptor = new ByteDescriptor("kotlin.Int", PrimitiveKinds.INT);

   @Override
   public final Object deserialize(Decoder decoder) {
      return decoder.decodeInt();
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      // Any Number is accepted and narrowed by intValue, e.g. a Long of 4294967297 is written as
      // 1.
      encoder.encodeInt(((Number)value).intValue());
   }
}
