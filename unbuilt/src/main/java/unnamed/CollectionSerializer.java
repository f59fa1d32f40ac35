/*
 * Writes and reads a collection element by element using one element serializer. serialize opens a
 * collection of collectionSize entries, encodes each element from collectionIterator at its index,
 * then ends the structure. readElement decodes the element at a given index and passes it to
 * insert.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;

public abstract class CollectionSerializer extends CollectionSerializerBase {

    public final KSerializer elementSerializer;

    public CollectionSerializer(KSerializer serializer) {
        this.elementSerializer = serializer;
    }

    @Override // unnamed.CollectionSerializerBase
    public void readElement(ElementDecoder decoder, int index, Object builder) {
        insert(index, builder, decoder.decodeElement(getDescriptor(), index, this.elementSerializer, null));
    }

    /**
     * ArrayList.add(index, element) shifts later entries and throws IndexOutOfBoundsException
     * unless index is between 0 and the current size, so elements must arrive in index order.
     */
    public void insert(int index, Object builder, Object element) {
        ((ArrayList) builder).add(index, element);
    }

    @Override // kotlinx.serialization.KSerializer
    public void serialize(Encoder encoder, Object obj) {
        int size = collectionSize(obj);
        SerialDescriptor descriptor = getDescriptor();
        CompositeEncoder compositeEncoder = encoder.beginCollection(descriptor, size);
        Iterator<? extends Object> iterator = collectionIterator(obj);
        // The loop runs exactly size times, so collectionIterator must yield at least
        // collectionSize elements.
        for (int i = 0; i < size; i++) {
            compositeEncoder.encodeSerializableElement(getDescriptor(), i, this.elementSerializer, iterator.next());
        }
        compositeEncoder.endStructure(descriptor);
    }
}
