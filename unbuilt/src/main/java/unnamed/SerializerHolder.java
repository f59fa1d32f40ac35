/*
 * Singleton whose serializer() returns SerializerRegistry.INSTANCE.
 */
package unnamed;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder extends SerializerBase {
    public static final SerializerHolder INSTANCE = new SerializerHolder();

    public final KSerializer serializer() {
        return SerializerRegistry.INSTANCE;
    }
}
