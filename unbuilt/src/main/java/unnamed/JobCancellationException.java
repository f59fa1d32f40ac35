/*
 * A cancellation exception that keeps the job it came from and compares by message, job and cause.
 * A missing job stands as NullMarker.INSTANCE in equals, hashCode and toString, and no stack trace
 * is recorded.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class JobCancellationException extends CancellationException {

    /**
     * Marked transient, so Java serialization skips this field and a deserialized exception has a
     * null job.
     */
    public final transient CoroutineJob job;

    public JobCancellationException(String message, Throwable cause, CoroutineJob job) {
        super(message);
        this.job = job;
        // super(message) leaves the cause unset, so this one initCause call is allowed; a null
        // cause leaves the cause unset.
        if (cause != null) {
            initCause(cause);
        }
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (!(obj instanceof JobCancellationException)) {
                return false;
            }
            JobCancellationException other = (JobCancellationException) obj;
            // A missing job compares as the shared null marker.
            Object otherJob = other.job == null ? NullMarker.INSTANCE : other.job;
            Object ownJob = this.job == null ? NullMarker.INSTANCE : this.job;
            if (!Equality.areEqual(other.getMessage(), getMessage()) || !Equality.areEqual(otherJob, ownJob) || !Equality.areEqual(other.getCause(), getCause())) {
                return false;
            }
        }
        return true;
    }

    @Override // java.lang.Throwable
    public final Throwable fillInStackTrace() {
        // An empty trace replaces stack capture, so creating one is cheap and getStackTrace
        // returns no frames.
        setStackTrace(new StackTraceElement[0]);
        return this;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int causeHash;
        String message = getMessage();
        Object ownJob = this.job == null ? NullMarker.INSTANCE : this.job;
        // The result is (jobHash + messageHash * 31) * 31 + causeHash. getMessage() is
        // dereferenced here, so hashing needs a non-null message.
        int result = (ownJob.hashCode() + (message.hashCode() * 31)) * 31;
        Throwable cause = getCause();
        if (cause != null) {
            causeHash = cause.hashCode();
        } else {
            causeHash = 0;
        }
        return result + causeHash;
    }

    @Override // java.lang.Object
    public final String toString() {
        return super.toString() + "; job=" + (this.job == null ? NullMarker.INSTANCE : this.job);
    }
}
