/*
 * ErrorSink that marks every failure as non-recoverable and passes each Throwable unchanged to the
 * callback given at construction.
 */
package unnamed;

public final class ErrorForwarder extends ErrorSink {
    public final Continuation2 callback;

    public ErrorForwarder(Continuation2 continuation2) {
        this.callback = continuation2;
    }

    @Override
    public final boolean isRecoverable() {
        return false;
    }

    @Override
    public final void onFailure(Throwable error) {
        this.callback.accept(error);
    }
}
