package unnamed

import lol.siag.link.data.SubscriptionClient
import lol.siag.link.data.SubscriptionResponse

/** The view model's fetch: SubscriptionClient's rules, with error answers returned for the check. */
object SubscriptionFetcher {
    /** [userInitiated] changes none of the fetch rules; the view model passes it on to the check. */
    fun fetch(link: String, userInitiated: Boolean): SubscriptionResponse = SubscriptionClient.fetchResponse(link)
}
