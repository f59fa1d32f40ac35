/*
 * Returns the shared SourceEntry serializer instance.
 */
package lol.siag.link.pitfall;

import kotlinx.serialization.KSerializer;

public final class SourceEntryCompanion {
    public final KSerializer serializer() {
        return SourceEntry.$serializer.INSTANCE;
    }
}
