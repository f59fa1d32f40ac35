/*
 * Keeps a catalog in memory, in a small JSON cache file and on a remote host in step, and also
 * tells which kind of network the device is using. refreshCatalog drives the flow. When nothing is
 * published yet, it first publishes the cached body. Then, once per calendar day in
 * CatalogStore.zone, it fetches the remote file. A good fetch is cached and published. A failed
 * fetch still rewrites the cache with today's day. readCatalogCache and writeCatalogCache share
 * one format: a JSON object with a "day" string and a "body" string. currentNetworkKind is
 * separate and picks WIFI, CELL or OTHER from the connectivity service.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import java.io.File
import java.time.Instant
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

abstract class CommonUtils {

    companion object {

        /**
         * Synchronized on the companion, so only one thread at a time can read, fetch and rewrite
         * the cache file.
         */
        @JvmStatic
        @Synchronized
        fun refreshCatalog(context: Context) {
            val file = File(context.filesDir, "domestic-catalog-cache.json")
            val cached = readCatalogCache(file)
            val current = CatalogHolder.current.get()
            var previousBody: String? = null
            // This runs only before any catalog has been published. It seeds the holder from the
            // cached body and tags it "cache", so readers have data before the network answers.
            if (current == null) {
                val body: String?
                if (cached != null) {
                    body = cached.body
                } else {
                    body = null
                }
                // An empty cached body is what a failed day leaves behind, so it is skipped here
                // rather than parsed.
                if (body != null && body.length != 0) {
                    val catalog = CatalogStore.parseCatalog(body)
                    if (catalog != null) {
                        CatalogHolder.publish(catalog, "cache")
                    }
                }
            }
            val now = System.currentTimeMillis()
            val cachedDay = if (cached != null) cached.day else null
            val instant = Instant.ofEpochMilli(now)
            val zone = CatalogStore.zone
            // LocalDate.toString gives an ISO date such as 2024-03-09. The fetch below runs only
            // when the cached day differs from it, so a cache written today suppresses any further
            // fetch until the date in the zone rolls over.
            val today = instant.atZone(zone).toLocalDate().toString()
            if (cachedDay != today) {
                val day = Instant.ofEpochMilli(now).atZone(zone).toLocalDate().toString()
                // The system property siag.catalog.url points the refresh at another host (tests serve the file locally).
                val url = System.getProperty("siag.catalog.url", "https://catalog.example/assets/client/domestic-catalog.json")
                // The lambda passed to fetch reports true once requestCounter no longer equals the
                // value captured here, which lets a newer request cancel this one.
                val requestId = CatalogFetcher.requestCounter.get()
                val result = CatalogFetcher.fetch(
                    url, Equality.isPrimaryRouteFine(context),
                    { CatalogFetcher.requestCounter.get() != requestId }
                )
                val body = result.body
                val statusCode = result.statusCode
                val complete = result.isComplete
                val catalog: Catalog?
                if (!url.startsWith("https://", false) || statusCode != 200 || !complete ||
                    body == null || body.length == 0
                ) {
                    catalog = null
                } else {
                    catalog = CatalogStore.parseCatalog(body)
                }
                // A cancelled fetch writes nothing, so the cached day stays old and the next call
                // fetches again.
                if (result.outcome != "cancel") {
                    // Success: the raw body is cached under today's day before the parsed catalog
                    // is published as "hot".
                    if (catalog != null && body != null) {
                        writeCatalogCache(file, day, body)
                        CatalogHolder.publish(catalog, "hot")
                        return
                    }
                    // Failure: the old body, or an empty string when there was no cache, is
                    // written with today's day. The day now matches, so no retry happens until
                    // tomorrow, and the old content still seeds later starts.
                    if (cached != null) {
                        previousBody = cached.body
                    }
                    writeCatalogCache(file, day, previousBody ?: "")
                    return
                }
            }
        }

        @JvmStatic
        fun readCatalogCache(file: File): CachedCatalog? {
            val isFile = file.isFile
            var cached: CachedCatalog? = null
            // Files over the size limit, or text shorter than two characters (the smallest JSON
            // object, "{}"), are treated as no cache at all.
            if (isFile && file.length() <= 1056768L) {
                val text = file.readText()
                val length = text.length
                if (2 <= length && length < 1056769) {
                    // Malformed JSON becomes null instead of throwing, so a corrupt file reads the
                    // same as a missing one.
                    val element = runCatching { Json.parseToJsonElement(text) }.getOrNull()
                    val obj = element as? JsonObject
                    if (obj != null) {
                        val day = UpdateInfoParser.stringField(obj, "day")
                        // The entry is accepted only when "day" matches dayPattern and "body" is a
                        // JSON string. Otherwise null is returned.
                        if (day != null && CatalogStore.dayPattern.matches(day)) {
                            val primitive = obj.get("body") as? JsonPrimitive
                            if (primitive != null && primitive.isString) {
                                cached = CachedCatalog(day, primitive.content)
                            }
                        }
                    }
                }
            }
            return cached
        }

        // Writes to a temporary file first and falls back to a direct write if the rename fails.
        @JvmStatic
        fun writeCatalogCache(file: File, day: String, body: String) {
            // A day that fails dayPattern is replaced by the fixed date "1970-01-01" before
            // writing.
            val safeDay = if (!CatalogStore.dayPattern.matches(day)) "1970-01-01" else day
            val map = LinkedHashMap<String, JsonElement>()
            JsonMaps.putString(safeDay, map, "day")
            JsonMaps.putString(body, map, "body")
            val text = JsonObject(map).toString()
            // The temp file sits in the same directory, so the rename replaces the cache in one
            // step. On failure the text is written straight to the target and the temp file is
            // removed.
            val temp = File(file.parentFile, file.name + ".tmp")
            temp.writeText(text)
            if (!temp.renameTo(file)) {
                file.writeText(text)
                temp.delete()
            }
        }


        /**
         * Looks at the active network first, then every other network once. Networks with no
         * capabilities, with VPN transport or without internet capability are skipped. The first
         * remaining network decides the answer: wifi gives WIFI, cellular gives CELL, and any
         * other transport stops the search with OTHER, even when a later network is wifi. OTHER is
         * also returned when there is no ConnectivityManager or no network qualifies.
         */
        @JvmStatic
        fun currentNetworkKind(context: Context): NetworkKind {
            val manager = context.applicationContext.getSystemService(ConnectivityManager::class.java)
            val other = NetworkKind.OTHER
            if (manager == null) {
                return other
            }
            val networks = ArrayList<Network>()
            val activeNetwork = manager.activeNetwork
            if (activeNetwork != null) {
                networks.add(activeNetwork)
            }
            for (network in manager.allNetworks) {
                if (!networks.contains(network)) {
                    networks.add(network)
                }
            }
            val iterator = networks.iterator()
            while (iterator.hasNext()) {
                val network = iterator.next()
                val capabilities = manager.getNetworkCapabilities(network)
                if (capabilities == null || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                    !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                ) {
                    continue
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return NetworkKind.WIFI
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return NetworkKind.CELL
                }
                break
            }
            return other
        }
    }
}
