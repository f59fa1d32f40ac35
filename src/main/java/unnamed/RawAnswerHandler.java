package unnamed;

import android.net.DnsResolver;

import io.nekohasekai.libbox.ExchangeContext;

import kotlin.jvm.functions.Function0;

import lol.siag.link.vpn.UnderlyingDnsTransport;

/**
 * Answer of a raw DNS exchange on the underlying network; the response message goes back to ctx
 * as it came. Only the first outcome is handed on (claim); done always runs.
 */
public final class RawAnswerHandler implements DnsResolver.Callback<byte[]> {
    private final Function0 claim;
    private final ExchangeContext ctx;
    private final Function0 done;
    private final UnderlyingDnsTransport transport;

    public RawAnswerHandler(Function0 claim, ExchangeContext ctx, Function0 done, UnderlyingDnsTransport transport) {
        this.claim = claim;
        this.ctx = ctx;
        this.done = done;
        this.transport = transport;
    }

    @Override
    public void onAnswer(byte[] answer, int rcode) {
        if ((Boolean) claim.invoke()) {
            ctx.rawSuccess(answer);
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
