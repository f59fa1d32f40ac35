/*
 * Serves libbox's local DNS requests by resolving them on an underlying Android Network, fetched
 * from the supplied function on each call. On API 29 and up, raw DNS messages go through
 * DnsResolver.rawQuery and name lookups through DnsResolver.query. Below that level, raw exchanges
 * fail with SERVFAIL and lookups use the blocking Network.getAllByName. Each asynchronous query
 * starts through await(), which blocks the libbox caller for up to QUERY_WAIT_SECONDS on a latch
 * handed to the answer handler, while libbox cancellation cancels the resolver request. Lookup
 * results pass through deliverHosts, which filters them by address family and returns a
 * newline-joined list or NXDOMAIN.
 */
package lol.siag.link.vpn;

import android.net.DnsResolver;
import android.net.Network;
import android.os.Build;
import android.os.CancellationSignal;
import android.system.ErrnoException;

import io.nekohasekai.libbox.ExchangeContext;
import io.nekohasekai.libbox.LocalDNSTransport;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import unnamed.DnsAnswerHandler;
import unnamed.RawAnswerHandler;

/**
 * Resolves libbox DNS queries on the underlying network supplied by [Function0].
 */
public final class UnderlyingDnsTransport implements LocalDNSTransport {
    public static final int SERVFAIL = 2;                        // RCODE_SERVER_FAILURE
    public static final int NXDOMAIN = 3;                        // RCODE_NAME_ERROR
    /**
     * How long await() blocks for a resolver answer before replying SERVFAIL.
     */
    public static final long QUERY_WAIT_SECONDS = 8;

    /**
     * A single cached pool, shared by every instance, runs the DnsResolver callbacks.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Invoked on each request to get the current Network; a null result turns the request into
     * SERVFAIL.
     */
    private final Function0 underlying;

    public UnderlyingDnsTransport(Function0 underlying) {
        this.underlying = underlying;
    }

    @Override
    public boolean raw() {
        // Returns true only on API 29 and up, the same level that exchange() requires before it
        // will query.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @Override
    public void exchange(final ExchangeContext ctx, final byte[] message) throws InterruptedException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ctx.errorCode(SERVFAIL);
            return;
        }
        final Network network = (Network) underlying.invoke();
        if (message.length == 0 || network == null) {
            ctx.errorCode(SERVFAIL);
            return;
        }
        // Defensive copy of the query
        final byte[] clonedMessage = Arrays.copyOf(message, message.length);
        final CancellationSignal signal = new CancellationSignal();
        // Cancelling the libbox context cancels the signal handed to rawQuery, which aborts the
        // pending resolver request.
        ctx.onCancel(() -> cancelExchangeSignal(signal));
        // await() supplies the completion and latch functions, and RawAnswerHandler receives both
        // along with the context.
        await(ctx, (onComplete, latch) -> startRawExchange(network, clonedMessage, signal, ctx, this,
                (Function0) onComplete, (Function0) latch));
    }

    @Override
    public void lookup(final ExchangeContext ctx, final String network, final String domain) throws InterruptedException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            lookupOnQ(ctx, network, domain);
            return;
        }
        lookupLegacy(ctx, network, domain);
    }

    /////////////////////////////////////////////////////////////////
    /******************** For API levels below 29 ******************/
    /////////////////////////////////////////////////////////////////

    private void lookupLegacy(ExchangeContext ctx, String network, String domain) {
        // Whitespace and trailing dots are stripped, e.g. " example.com. " becomes "example.com";
        // a null or empty result fails with SERVFAIL.
        String query = domain != null ? StringsKt.trimEnd(StringsKt.trim((CharSequence) domain).toString(), '.') : null;
        if (query == null) {
            query = "";
        }
        Network networkObj = (Network) underlying.invoke();
        if (query.length() == 0 || networkObj == null) {
            ctx.errorCode(SERVFAIL);
            return;
        }
        try {
            // Blocks the calling thread, and no timeout or cancellation applies on this path.
            InetAddress[] allByName = networkObj.getAllByName(query);
            List<String> response = new ArrayList<>();
            for (InetAddress address : allByName) {
                String hostAddress = address.getHostAddress();
                if (hostAddress != null) {
                    response.add(hostAddress);
                }
            }
            deliverHosts(ctx, network, response);
        } catch (UnknownHostException e) {
            ctx.errorCode(NXDOMAIN);
        } catch (Exception e) {
            ctx.errorCode(SERVFAIL);
        }
    }

    /////////////////////////////////////////////////////////////////
    /********************** For Android 10+ ************************/
    /////////////////////////////////////////////////////////////////

    private void lookupOnQ(final ExchangeContext ctx, final String network, final String domain) throws InterruptedException {
        String concise = domain != null ? StringsKt.trimEnd(StringsKt.trim((CharSequence) domain).toString(), '.') : null;
        final String query = concise == null ? "" : concise;
        final Network fixedNet = (Network) underlying.invoke();
        if (query.length() == 0 || fixedNet == null) {
            ctx.errorCode(SERVFAIL);
            return;
        }
        final Integer desiredType;
        // A network name ending in 4 asks for A records only and one ending in 6 asks for AAAA
        // only; anything else leaves the type null.
        if (StringsKt.endsWith(network, "4", false)) {
            desiredType = android.net.DnsResolver.TYPE_A;
        } else if (network.endsWith("6")) {
            desiredType = android.net.DnsResolver.TYPE_AAAA;
        } else {
            desiredType = null;
        }
        final CancellationSignal signal = new CancellationSignal();
        ctx.onCancel(() -> cancelLookupSignal(signal));
        await(ctx, (onComplete, latch) -> startLookup(desiredType, fixedNet, query, signal, this, ctx, network,
                (Function0) onComplete, (Function0) latch));
    }

    private static Unit startLookup(
        Integer desiredType,
        Network fixedNet,
        String query,
        CancellationSignal signal,
        UnderlyingDnsTransport self,
        ExchangeContext ctx,
        String network,
        Function0 onComplete,
        Function0 latch
    ) {
        DnsAnswerHandler callback = new DnsAnswerHandler(onComplete, self, ctx, network, latch);
        DnsResolver dnsResolver = DnsResolver.getInstance();
        if (desiredType != null) {
            dnsResolver.query(fixedNet, query, desiredType, DnsResolver.FLAG_EMPTY, EXECUTOR, signal, callback);
        } else {
            // The overload without a type queries both A and AAAA records.
            dnsResolver.query(fixedNet, query, DnsResolver.FLAG_EMPTY, EXECUTOR, signal, callback);
        }
        return Unit.INSTANCE;
    }

    private static Unit startRawExchange(
        Network fixedNet,
        byte[] clonedMessage,
        CancellationSignal signal,
        ExchangeContext ctx,
        UnderlyingDnsTransport self,
        Function0 onComplete,
        Function0 latch
    ) {
        RawAnswerHandler callback = new RawAnswerHandler(onComplete, ctx, latch, self);
        DnsResolver.getInstance().rawQuery(fixedNet, clonedMessage, DnsResolver.FLAG_EMPTY, EXECUTOR, signal, callback);
        return Unit.INSTANCE;
    }

    public void deliverHosts(ExchangeContext ctx, String network, List<String> addresses) {
        // Filter addresses by the family the network asks for (ends with "4" or "6")
        boolean allowV4 = network.endsWith("4");
        boolean allowV6 = network.endsWith("6");
        List<String> hosts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(addresses, 10));
        for (String address : addresses) {
            // Handle scope ID (e.g. fe80::1%wlan0)
            String hostPart = StringsKt.trim((CharSequence) StringsKt.substringBefore(address, '%', address)).toString();
            hosts.add(hostPart);
        }

        // Drop empty entries
        List<String> formatted = new ArrayList<>();
        for (String h : hosts) {
            if (h.length() > 0) {
                formatted.add(h);
            }
        }
        List<String> filteredAddresses = new ArrayList<>();
        for (String host : formatted) {
            boolean isValid;
            // The family is judged only by whether the text contains a colon.
            boolean isV6 = StringsKt.contains(host, ':', false);
            if (allowV4) {
                isValid = !isV6;
            } else if (allowV6) {
                isValid = isV6;
            } else {
                isValid = true;
            }

            if (isValid) {
                filteredAddresses.add(host);
            }
        }

        List<String> result = CollectionsKt.toList(filteredAddresses);
        // When no address is left after filtering, including an empty answer, the result is
        // NXDOMAIN rather than an empty success.
        if (result.isEmpty()) {
            ctx.errorCode(NXDOMAIN);
            return;
        }
        // Return with newline separated for IP records
        ctx.success(CollectionsKt.joinToString(result, "\n", "", "", -1, "...", null));
    }

    /**
     * When the resolver failure wraps an ErrnoException, its errno goes to libbox unchanged; any
     * other cause becomes SERVFAIL.
     */
    public void fail(ExchangeContext ctx, DnsResolver.DnsException exception) {
        Throwable cause = exception.getCause();
        if (cause instanceof ErrnoException) {
            ctx.errnoCode(((ErrnoException) cause).errno);
            return;
        }
        ctx.errorCode(SERVFAIL);
    }

    /**
     * Runs the action with two functions: the first claims the shared flag and returns true only
     * for its first caller, and the second releases the latch.
     */
    private void await(ExchangeContext ctx, Function2 action) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean notAbandoned = new AtomicBoolean(false);
        action.invoke(
            (Function0) () -> claim(notAbandoned),
            (Function0) () -> countDownLatch(latch)
        );
        // On timeout, SERVFAIL is sent only if the flag is still unclaimed; once the timeout
        // claims it, later calls to the first function return false.
        if (!latch.await(QUERY_WAIT_SECONDS, TimeUnit.SECONDS)) {
            if (notAbandoned.compareAndSet(false, true)) {
                ctx.errorCode(SERVFAIL);
            }
        }
    }

    private static Unit countDownLatch(CountDownLatch latch) {
        latch.countDown();
        return Unit.INSTANCE;
    }

    private static boolean claim(AtomicBoolean flag) {
        return flag.compareAndSet(false, true);
    }

    private static void cancelExchangeSignal(CancellationSignal signal) {
        signal.cancel();
    }

    private static void cancelLookupSignal(CancellationSignal signal) {
        signal.cancel();
    }

}
