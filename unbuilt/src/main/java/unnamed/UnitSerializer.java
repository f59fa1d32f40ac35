/*
 * Serializer for a singleton value encoded as an empty structure. serialize opens and closes the
 * structure with nothing inside. deserialize accepts only a structure with no elements and returns
 * UnitValue.INSTANCE.
 */
package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class UnitSerializer implements KSerializer {
   public final LazyRef descriptor;

   public UnitSerializer() {
      // The descriptor is produced through a lazy reference in PUBLICATION mode, and getDescriptor
      // reads it on each use.
      this.descriptor = FocusTraversal.lazy(ThreadSafetyMode.PUBLICATION, new ProbeCounter(this));
   }

   public Object deserialize(Decoder decoder) {
      SerialDescriptor descriptor = this.getDescriptor();
      CompositeDecoder compositeDecoder = decoder.beginStructure(descriptor);
      int index = compositeDecoder.decodeElementIndex(this.getDescriptor());
      // decodeElementIndex returns -1, kotlinx.serialization's DECODE_DONE, when no elements
      // remain. Any other index means the input held a field, so decoding fails with a
      // DecodingException carrying that index.
      if(index != -1) {
         throw new DecodingException(Bits.concatInt(index, "Unexpected index "));
      } else {
         compositeDecoder.endStructure(descriptor);
         return UnitValue.INSTANCE;
      }
   }

   public SerialDescriptor getDescriptor() {
      return (SerialDescriptor)this.descriptor.getValue();
   }

   public void serialize(Encoder encoder, Object value) {
      encoder.beginStructure(this.getDescriptor()).endStructure(this.getDescriptor());
   }
}
