/*
 * Returns the shared SourceBook serializer instance.
 */
package lol.siag.link.pitfall;

import kotlinx.serialization.KSerializer;

public final class SourceBookCompanion {
    public final KSerializer serializer() {
        return SourceBook.$serializer.INSTANCE;
    }
}
