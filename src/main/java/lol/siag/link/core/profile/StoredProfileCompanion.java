/*
 * Returns the shared generated serializer instance for StoredProfile.
 */
package lol.siag.link.core.profile;

import kotlinx.serialization.KSerializer;

public final class StoredProfileCompanion {
    public final KSerializer<StoredProfile> serializer() {
        return StoredProfile.$serializer.INSTANCE;
    }
}
