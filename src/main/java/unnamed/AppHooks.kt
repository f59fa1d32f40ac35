package unnamed

/** Callbacks the view model leaves for the rest of the app. */
object AppHooks {
    @JvmField var onEnvironmentChanged: (() -> Unit)? = null
    @JvmField var onProfileChanged: (() -> Unit)? = null
}
