/*
 * Runs a time-boxed probe of every string in ProbeTargets.targets at once, one ProbeTask per
 * target, and waits for a success, a refusal or the stop condition. A global generation counter
 * ties each run to its start: cancelConnections and every newer run increment it, and a run whose
 * generation is no longer current returns false. probeCondition, built from the run's generation,
 * is polled throughout as the stop signal. cancelConnections disconnects every HttpURLConnection
 * in the shared openConnections set from any thread.
 */
package unnamed;

import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class LoopbackProof {
    /**
     * Incremented by every run and by each cancellation. A run remembers its value and treats any
     * later change as having replaced it.
     */
    public static final AtomicInteger generation = new AtomicInteger();
    public static final ConcurrentHashMap.KeySetView<HttpURLConnection, Boolean> openConnections = ConcurrentHashMap.newKeySet();

    /**
     * Incrementing first invalidates the running proof before connections are dropped. Disconnect
     * failures are swallowed so that one failing connection does not stop the rest.
     */
    public static void cancelConnections() {
        generation.incrementAndGet();
        Iterator it = openConnections.iterator();
        while (it.hasNext()) {
            try {
                ((HttpURLConnection) it.next()).disconnect();
            } catch (Throwable ignored) {
            }
        }
    }

    public static boolean runLoopbackProof() throws InterruptedException {
        boolean proved;
        ProbeResult probeResult = ProbeResult.OTHER;
        int myGeneration = generation.incrementAndGet();
        Log.i("siag", "proof start loopback 127.0.0.1:17481");
        List list = ProbeTargets.targets;
        ProbeCondition probeCondition = new ProbeCondition(myGeneration, (byte) 2);
        ProofChecker proofChecker = new ProofChecker(myGeneration, (byte) 5);
        ProbeCounter probeCounter = new ProbeCounter((byte) 26);
        finished:
        {
            // An empty target list skips probing and falls through to proved = false.
            if (!list.isEmpty()) {
                long startTime = System.currentTimeMillis();
                // The overall budget is 8 seconds; refusals are retried only within the first 2
                // seconds.
                long deadline = startTime + 8000L;
                long retryDeadline = startTime + 2000L;
                while (System.currentTimeMillis() < deadline) {
                    if (((Boolean) probeCondition.invoke()).booleanValue()) {
                        proved = false;
                        break finished;
                    }
                    // A fresh pool is created for each attempt, one thread per target, and it is
                    // shut down after every attempt, even on exception.
                    ExecutorService executor = Executors.newFixedThreadPool(list.size(), new SiagThreadFactory((byte) 0));
                    AtomicBoolean succeeded = new AtomicBoolean(false);
                    AtomicBoolean refused = new AtomicBoolean(false);
                    AtomicInteger remaining = new AtomicInteger(list.size());
                    // Besides the latch opening, the wait below ends as soon as succeeded is set
                    // or the stop condition holds, checked every 20 ms.
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    ProbeResult result;
                    try {
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            executor.execute(new ProbeTask(probeCondition, succeeded, proofChecker, (String) it.next(), probeCounter, refused, remaining, countDownLatch));
                        }
                        try {
                            // Poll until the latch opens, the run is cancelled or a probe succeeded
                            while (!countDownLatch.await(20L, TimeUnit.MILLISECONDS)
                                    && !((Boolean) probeCondition.invoke()).booleanValue()
                                    && !succeeded.get()) {
                            }
                            if (((Boolean) probeCondition.invoke()).booleanValue()) {
                                result = probeResult;
                            } else {
                                // Success takes precedence over refusal. If neither flag is set,
                                // the result is OTHER, which is also what a stop or an
                                // interruption gives.
                                result = succeeded.get() ? ProbeResult.OK : refused.get() ? ProbeResult.REFUSED : probeResult;
                            }
                        } catch (InterruptedException interrupted) {
                            // Restores the interrupt flag so callers still see it, and the attempt
                            // counts as OTHER.
                            Thread.currentThread().interrupt();
                            result = probeResult;
                        }
                    } catch (Throwable th) {
                        executor.shutdownNow();
                        throw th;
                    }
                    executor.shutdownNow();
                    int ordinal = result.ordinal();
                    // Ordinal 0 ends the run as proved, unless the stop condition now holds.
                    if (ordinal == 0) {
                        proved = !((Boolean) probeCondition.invoke()).booleanValue();
                        break finished;
                    }
                    // Ordinal 1 sleeps up to 150 ms (less if the 8-second deadline is nearer) and
                    // retries while still inside the 2-second window; otherwise the run ends
                    // unproved. Example: a refusal at 1.9 s sleeps 150 ms and retries, while one
                    // at 2.1 s gives up.
                    if (ordinal == 1) {
                        // Refused connections are retried for a short while
                        if (!((Boolean) probeCondition.invoke()).booleanValue() && System.currentTimeMillis() < retryDeadline) {
                            long delay = Math.min(150L, deadline - System.currentTimeMillis());
                            if (delay > 0L && !((Boolean) probeCondition.invoke()).booleanValue()) {
                                Thread.sleep(delay);
                                continue;
                            }
                        }
                        break;
                    }
                    // Ordinal 2 ends the loop at once without retrying, leading to proved = false.
                    if (ordinal == 2) {
                        break;
                    }
                    // Any other ordinal is reported and returns false directly, skipping the
                    // generation check and the log lines.
                    ErrorReporter.reportUnexpectedResult();
                    return false;
                }
            }
            proved = false;
        }
        // A cancellation or newer run during this one discards the outcome, even a proved one, and
        // nothing is logged.
        if (generation.get() != myGeneration) {
            return false;
        }
        if (proved) {
            Log.i("siag", "proof ok");
        } else {
            Log.w("siag", "proof budget exhausted");
        }
        return proved;
    }
}
