package unnamed

import java.net.InetSocketAddress
import java.net.Proxy
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** The domestic catalog file: {"packages": ["com.example.app", ...]}; its cache is kept per day in [zone]. */
object CatalogStore {
    @JvmField val zone: ZoneId = ZoneId.of("Asia/Shanghai")
    @JvmField val dayPattern = Regex("^\\d{4}-\\d{2}-\\d{2}$")

    /** Null unless the body is a JSON object with a "packages" array; entries that are not strings are left out. */
    @JvmStatic
    fun parseCatalog(body: String): Catalog? {
        val obj = runCatching { Json.parseToJsonElement(body) }.getOrNull() as? JsonObject ?: return null
        val packages = obj["packages"] as? JsonArray ?: return null
        return Catalog(packages.mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.content })
    }
}

/** The cache file's content: the day it was fetched and the body. */
class CachedCatalog(val day: String, val body: String)

/**
 * One GET for the update check and the catalog refresh: through the app's local http-proxy inbound
 * while the tunnel carries traffic, else direct. A move of [requestCounter] marks the fetch cancelled.
 */
object CatalogFetcher {
    @JvmField val requestCounter = AtomicInteger()

    @JvmStatic
    fun fetch(url: String, viaProxy: Boolean, cancelled: () -> Boolean): FetchOutcome {
        val route = if (viaProxy) "proxy" else "direct"
        if (cancelled()) return FetchOutcome("cancel", 0, null, false, route)
        val proxy = if (viaProxy) Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 17482)) else null
        val fetch = HttpUtils.httpGet(url, 10000, proxy, 1048576)
        if (cancelled()) return FetchOutcome("cancel", 0, null, false, route)
        return when (fetch) {
            is FetchResponse -> FetchOutcome(if (fetch.status == 200) "ok" else "http", fetch.status, fetch.body, fetch.status == 200, route)
            is FetchError -> FetchOutcome(fetch.reason, 0, null, false, route)
        }
    }
}

/** How a fetch ended: "ok", "http" (another status), "cancel", or the error label of [HttpUtils.classifyError]. */
class FetchOutcome(@JvmField val outcome: String, @JvmField val statusCode: Int, @JvmField val body: String?, @JvmField val isComplete: Boolean, @JvmField val route: String) {
    @JvmField val ok = outcome == "ok"

    fun summary() = "fetch $route $outcome $statusCode"
}
