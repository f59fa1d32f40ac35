/*
 * Renders and saves the proxy config from the stored profile. The one-argument writeConfig loads
 * and parses the subscription, then hands the nodes to the three-argument overload, which installs
 * rule sets, renders and writes.
 */
package lol.siag.link.vpn

import android.content.Context
import java.io.File
import lol.siag.link.core.model.ProxyNode
import lol.siag.link.core.profile.ProfileStore
import lol.siag.link.core.profile.StoredProfile
import unnamed.RouteLearner
import unnamed.SingBoxConfigs
import unnamed.VlessSubscriptionParser

object ActiveConfig {
    /** Reads the stored profile from disk, parses its subscription and writes the config. */
    fun writeConfig(context: Context): RewriteResult {
        val store = ProfileStore(File(context.filesDir, "siaglink"))
        val stored = store.load()
        // A blank or unparseable subscription gives an empty node list instead of an error, so a
        // config is still rendered.
        val nodes = parse(stored.subscriptionBody)
        return writeConfig(context, stored, nodes)
    }

    /** Renders [nodes] with the options of [stored] and writes the resulting config. */
    fun writeConfig(
        context: Context,
        stored: StoredProfile,
        nodes: List<ProxyNode>,
    ): RewriteResult {
        // This runs outside the try, so the result carries the rule-set status even when rendering
        // or writing fails.
        val install = RulesetFiles.install(context)
        return try {
            val rendered = SingBoxConfigs.buildConfig(nodes, stored.toRouteConfig(), install.directory, RouteLearner.buildRouteHints(context))
            ProfileStore(File(context.filesDir, "siaglink")).writeConfig(rendered.json)
            RewriteResult(install, null)
        } catch (e: Exception) {
            // Failures are returned as an error string rather than thrown; a null message falls
            // back to fixed text.
            RewriteResult(install, e.message ?: "配置生成失败")
        }
    }

    private fun parse(body: String): List<ProxyNode> = try {
        if (body.isBlank()) emptyList() else VlessSubscriptionParser.parse(body).nodes
    } catch (_: Throwable) {
        emptyList()
    }
}
