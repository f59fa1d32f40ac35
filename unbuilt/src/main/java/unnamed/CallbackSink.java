/*
 * Continuation that also dispatches data to listeners, reports errors, and completes with tokens.
 */
package unnamed;

public interface CallbackSink extends Continuation {
    DispatchHandle dispatch(Object data, Listener listener);

    boolean handleError(Throwable error);

    void complete(Object token);
}
