package lol.siag.link.core.profile

import java.io.File
import kotlinx.serialization.json.Json

/**
 * On-device persistence of the profile: a JSON index plus the raw config text.
 * Writes are atomic (write to a temp file then rename).
 */
class ProfileStore(private val dir: File) {

    private val profileFile = File(dir, "profile.json")
    private val configFile = File(dir, "config.json")

    private val json = Json {
        ignoreUnknownKeys = true
        prettyPrint = true
        encodeDefaults = true
    }

    fun load(): StoredProfile {
        if (!profileFile.isFile) return StoredProfile()
        return try {
            json.decodeFromString(StoredProfile.Companion.serializer(), profileFile.readText())
        } catch (e: Exception) {
            StoredProfile() // corrupt index → start clean rather than crash
        }
    }

    fun save(profile: StoredProfile) {
        dir.mkdirs()
        writeAtomic(profileFile, json.encodeToString(StoredProfile.Companion.serializer(), profile))
    }

    /** Persists the raw config text. */
    fun writeConfig(text: String) {
        dir.mkdirs()
        writeAtomic(configFile, text)
    }

    fun readConfig(): String? = if (configFile.isFile) configFile.readText() else null

    private fun writeAtomic(target: File, text: String) {
        val tmp = File(target.parentFile, target.name + ".tmp")
        tmp.writeText(text)
        if (!tmp.renameTo(target)) {
            target.writeText(text)
            tmp.delete()
        }
    }
}
