package lol.siag.link.core.subscribe

import lol.siag.link.core.model.RouteMode

/** An incoming `siaglink://` deep link in its typed form. */
sealed class DeepLink {
    /** `siaglink://import?url=<subscription>` — import a subscription. */
    data class Import(val url: String) : DeepLink()

    /** `siaglink://connect` — connect. */
    data object Connect : DeepLink()

    /** `siaglink://mode?name=smart` — switch the route mode. */
    data class Mode(val mode: RouteMode) : DeepLink()
}
