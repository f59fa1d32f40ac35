package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import lol.siag.link.core.model.ProxyNode
import lol.siag.link.core.net.TcpProbe

/** What one probe round measured: delays of the nodes that answered, the ones that did not, and when. */
class ProbeRound(val latencies: Map<String, Int>, val failures: LinkedHashMap<String, Int>, val measuredAt: Long)

/** The TCP latency probe of the node list. */
object NodeProber {
    /** Connects to every node at once with [TcpProbe.measure]; a node that does not answer is a failure. */
    suspend fun probe(context: Context, nodes: List<ProxyNode>): ProbeRound = withContext(Dispatchers.IO) {
        val measured = nodes.map { node -> async { node.tag to TcpProbe.measure(node.server, node.serverPort) } }.awaitAll()
        val latencies = LinkedHashMap<String, Int>()
        val failures = LinkedHashMap<String, Int>()
        for ((tag, ms) in measured) {
            if (ms != null) latencies[tag] = ms.toInt() else failures[tag] = 1
        }
        ProbeRound(latencies, failures, System.currentTimeMillis())
    }
}

/** Why the routed node differs from the selected one. */
enum class ConnectMode { PINNED, FASTER_SAME_REGION, UNREACHABLE }

class NodePick(val tag: String, val mode: ConnectMode)

object FocusTraversal {
    /**
     * The selected node stays while it answers. When it does not, the fastest node that answered
     * takes over; with none answering the selection stays.
     */
    fun pickBest(
        preferred: String,
        nodes: List<ProxyNode>,
        latencies: Map<String, Int>,
        failures: Map<String, Int>,
        measuredAt: Long,
        current: ConnectMode,
    ): NodePick {
        if (preferred in latencies || preferred !in failures) return NodePick(preferred, ConnectMode.PINNED)
        val fastest = nodes.filter { it.tag in latencies }.minByOrNull { latencies.getValue(it.tag) }
            ?: return NodePick(preferred, ConnectMode.PINNED)
        return NodePick(fastest.tag, ConnectMode.UNREACHABLE)
    }
}
