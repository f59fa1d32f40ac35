/*
 * Each invoke builds a new list serializer. Kind 4 wraps the SourceEntry serializer, kind 8 wraps
 * the CustomRule serializer, and any other kind wraps the String serializer.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.StringSerializer;

import lol.siag.link.core.model.CustomRule;
import lol.siag.link.pitfall.SourceEntry;

/** The list serializers that the stored classes create lazily; kind picks the element type. */
public final class SerializerProvider implements Function0<KSerializer> {
    public final byte kind;

    public SerializerProvider(byte kind) {
        this.kind = kind;
    }

    @Override
    public KSerializer invoke() {
        switch (this.kind) {
            case 4:
                return new ArrayListSerializer(SourceEntry.$serializer.INSTANCE);
            case 8:
                return new ArrayListSerializer(CustomRule.$serializer.INSTANCE);
            // An unlisted or mistyped kind raises no error here; it quietly yields a serializer
            // for a list of Strings.
            default:
                return new ArrayListSerializer(StringSerializer.INSTANCE);
        }
    }
}
