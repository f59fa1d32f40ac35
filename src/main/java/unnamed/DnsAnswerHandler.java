package unnamed;

import android.net.DnsResolver;

import io.nekohasekai.libbox.ExchangeContext;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

import lol.siag.link.vpn.UnderlyingDnsTransport;

/**
 * Answer of a name lookup on the underlying network. Only the first outcome (answer, error or the
 * transport's timeout) is handed to ctx: claim says whether this one is first. done always runs.
 */
public final class DnsAnswerHandler implements DnsResolver.Callback<List<InetAddress>> {
    private final Function0 claim;
    private final UnderlyingDnsTransport transport;
    private final ExchangeContext ctx;
    private final String network;
    private final Function0 done;

    public DnsAnswerHandler(Function0 claim, UnderlyingDnsTransport transport, ExchangeContext ctx, String network,
            Function0 done) {
        this.claim = claim;
        this.transport = transport;
        this.ctx = ctx;
        this.network = network;
        this.done = done;
    }

    @Override
    public void onAnswer(List<InetAddress> answer, int rcode) {
        if ((Boolean) claim.invoke()) {
            List<String> addresses = new ArrayList<>();
            for (InetAddress address : answer) {
                addresses.add(address.getHostAddress());
            }
            transport.deliverHosts(ctx, network, addresses);
        }
        done.invoke();
    }

    @Override
    public void onError(DnsResolver.DnsException error) {
        if ((Boolean) claim.invoke()) {
            transport.fail(ctx, error);
        }
        done.invoke();
    }
}
