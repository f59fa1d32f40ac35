// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

/**
 * One DNS question handed to a LocalDNSTransport. The transport answers through success, rawSuccess,
 * errorCode or errnoCode; the answer is kept so the asker (or a test) can read it back.
 */
public final class ExchangeContext {
    private final List<Func> cancelCallbacks = new ArrayList<>();
    private boolean cancelled;
    private String success;
    private byte[] rawSuccess;
    private int errorCode = -1;
    private int errnoCode = -1;

    public ExchangeContext() {
    }

    /** Addresses found, one per line. */
    public synchronized void success(String result) {
        success = result;
    }

    /** A whole DNS response message (the answer to a raw exchange). */
    public synchronized void rawSuccess(byte[] message) {
        rawSuccess = message;
    }

    /** A DNS response code (e.g. 2 = SERVFAIL, 3 = NXDOMAIN). */
    public synchronized void errorCode(int code) {
        errorCode = code;
    }

    /** A system errno. */
    public synchronized void errnoCode(int code) {
        errnoCode = code;
    }

    /** Runs the callback when the question is cancelled; at once if it already was. */
    public void onCancel(Func callback) {
        if (callback == null) return;
        synchronized (this) {
            if (!cancelled) {
                cancelCallbacks.add(callback);
                return;
            }
        }
        runQuietly(callback);
    }

    /** Cancels the question and runs the registered callbacks once. */
    public void cancel() {
        List<Func> callbacks;
        synchronized (this) {
            if (cancelled) return;
            cancelled = true;
            callbacks = new ArrayList<>(cancelCallbacks);
            cancelCallbacks.clear();
        }
        for (Func callback : callbacks) runQuietly(callback);
    }

    /** The newline-joined addresses, or null when success was not called. */
    public synchronized String getSuccess() {
        return success;
    }

    /** The raw response message, or null when rawSuccess was not called. */
    public synchronized byte[] getRawSuccess() {
        return rawSuccess;
    }

    /** The DNS response code, or -1 when errorCode was not called. */
    public synchronized int getErrorCode() {
        return errorCode;
    }

    /** The errno, or -1 when errnoCode was not called. */
    public synchronized int getErrnoCode() {
        return errnoCode;
    }

    private static void runQuietly(Func callback) {
        try {
            callback.invoke();
        } catch (Exception ignored) {
        }
    }
}
