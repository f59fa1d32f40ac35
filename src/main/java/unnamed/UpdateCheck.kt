package unnamed

/** An update offered by the version file: its name, version code, APK URL, SHA-256 and note. */
class UpdateOffer(@JvmField val name: String, @JvmField val code: Int, @JvmField val url: String, @JvmField val sha: String, @JvmField val note: String)

/** What a check tells the user: the status text, the note, whether it offers a newer version, and the offer. */
class CheckResult(@JvmField val text: String, @JvmField val note: String, @JvmField val newer: Boolean, @JvmField val offer: UpdateOffer?)

/** A check with its diagnostic line; fetched is false only for a cancelled fetch. */
class FetchResult(@JvmField val check: CheckResult, @JvmField val diagText: String, @JvmField val fetched: Boolean)

enum class UpdateState { NEWER, CURRENT, UNKNOWN }

/** The view model's names for the update check and the domestic catalog refresh. */
val fetchUpdate = Equality::checkForUpdate
val refreshDomesticCatalogCache = CommonUtils.Companion::refreshCatalog
