/*
 * Serializes char[] values by element, using the shared CHAR element serializer. Encoding writes
 * each char as its own element. Decoding appends chars one at a time to a CharArrayBuilder that
 * read sets up, so read must come before write.
 */
package unnamed;

import kotlinx.serialization.KSerializer;

public final class CharArraySerializer extends ArraySerializer {
    public static final CharArraySerializer INSTANCE = new CharArraySerializer(BuiltinSerializers.CHAR);

    public CharArraySerializer(KSerializer kSerializer) {
        super(kSerializer);
    }

    @Override
    public final Object empty() {
        return new char[0];
    }

    @Override
    public final int size(Object obj) {
        char[] cArr = (char[]) obj;
        cArr.getClass();
        return cArr.length;
    }

    /**
     * The builder starts on the given array itself, with size equal to its length, so later writes
     * append after the existing chars.
     */
    @Override
    public final Object read(Object obj) {
        char[] cArr = (char[]) obj;
        cArr.getClass();
        CharArrayBuilder charArrayBuilder = new CharArrayBuilder();
        charArrayBuilder.chars = cArr;
        charArrayBuilder.size = cArr.length;
        charArrayBuilder.ensureCapacity(10);
        return charArrayBuilder;
    }

    @Override
    public final void writeAll(ElementEncoder encoder, Object obj, int i) {
        char[] content = (char[]) obj;
        encoder.getClass();
        content.getClass();
        for (int i2 = 0; i2 < i; i2++) {
            char c = content[i2];
            encoder.beginElement(descriptor, i2);
            encoder.writeChar(c);
        }
    }

    @Override
    public final void write(ElementDecoder decoder, int i, Object obj) {
        CharArrayBuilder builder = (CharArrayBuilder) obj;
        builder.getClass();
        char n = decoder.readChar(descriptor, i);
        // The builder is checked first; the char then goes into slot size and size grows by one,
        // e.g. size 3 puts n at index 3 and leaves size 4.
        Require.checkBuilder(builder);
        char[] cArr = builder.chars;
        int i2 = builder.size;
        builder.size = i2 + 1;
        cArr[i2] = n;
    }
}
