package unnamed

/** What [HttpUtils.httpGet] returns: a response (status and body) or an error label. */
sealed class Fetch

class FetchResponse(@JvmField val status: Int, @JvmField val body: String) : Fetch()

class FetchError(@JvmField val reason: String) : Fetch()

/** Text read by [HttpUtils.readLimited]; exceeded when the stream held more than the limit. */
class ReadResult(@JvmField val text: String, @JvmField val exceeded: Boolean)
