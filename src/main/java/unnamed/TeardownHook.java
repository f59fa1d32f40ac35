package unnamed;

/**
 * The step of LibboxController's teardown between the command clients and the platform interface.
 * Nothing in the app registers work for it, so release has nothing to free.
 */
public final class TeardownHook {
    private TeardownHook() {}

    public static void release() {
    }
}
