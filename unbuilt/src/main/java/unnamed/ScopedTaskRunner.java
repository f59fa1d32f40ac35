/*
 * Passes a context and root key straight to BaseTaskRunner, adding nothing.
 */
package unnamed;

public final class ScopedTaskRunner extends BaseTaskRunner {
    public ScopedTaskRunner(TaskContext context, TaggedKey rootKey) {
        super(context, rootKey);
    }
}
