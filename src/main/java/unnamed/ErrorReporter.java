package unnamed;

import kotlin.NoWhenBranchMatchedException;

/** Throws for the app: a failed check with its message, or a branch that cannot be reached. */
public final class ErrorReporter {
    private ErrorReporter() {}

    public static void error(String message) {
        throw new IllegalStateException(message);
    }

    public static void report(String message) {
        throw new IllegalStateException(message);
    }

    public static void reportUnreachable() {
        throw new NoWhenBranchMatchedException();
    }

    public static void noWhenBranch() {
        throw new NoWhenBranchMatchedException();
    }

    public static void fail() {
        throw new NoWhenBranchMatchedException();
    }
}
