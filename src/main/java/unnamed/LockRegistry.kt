package unnamed

/** Monitors shared across the app. */
object LockRegistry {
    /** Held while the profile and its config are written. */
    @JvmField val profileLock = Any()
}
