/*
 * Serializes a ShortArrayBox as a list of shorts through the ArrayLikeSerializer builder protocol.
 * toBuilder or empty supplies a starting value, readElement appends each decoded short to a
 * ShortBuilder, and writeContent encodes elements one by one as inline elements.
 */
package unnamed;

import kotlinx.serialization.KSerializer;

public final class ShortArrayBoxSerializer extends ArrayLikeSerializer {
   public static final ShortArrayBoxSerializer INSTANCE = new ShortArrayBoxSerializer(ShortValueSerializer.INSTANCE);

   @Override
   public final int collectionSize(Object array) {
      return ((ShortArrayBox) array).values.length;
   }

   @Override
   public final void readElement(ElementDecoder decoder, int index, Object builderObject) {
      ShortBuilder builder = (ShortBuilder) builderObject;
      builder.getClass();
      short value = decoder.decodeInlineElement(this.descriptor, index).decodeShort();
      // Space is ensured before the post-increment write so that size never indexes past the end
      // of the buffer.
      BuilderUtils.ensureSpace(builder);
      builder.buffer[builder.size++] = value;
   }

   @Override
   public final Object toBuilder(Object array) {
      short[] values = ((ShortArrayBox) array).values;
      ShortBuilder builder = new ShortBuilder();
      builder.buffer = values;
      builder.size = values.length;
      builder.ensureCapacity(10);
      return builder;
   }

   @Override
   public final Object empty() {
      short[] values = new short[0];
      return new ShortArrayBox(values);
   }

   @Override
   public final void writeContent(ElementEncoder encoder, Object array, int size) {
      short[] values = ((ShortArrayBox) array).values;
      encoder.getClass();
      // Only indices below size are written, even if values is longer.
      for (int index = 0; index < size; index++) {
         encoder.encodeInlineElement(this.descriptor, index).encodeShort(values[index]);
      }
   }

   public ShortArrayBoxSerializer(KSerializer serializer) {
      super(serializer);
   }
}
