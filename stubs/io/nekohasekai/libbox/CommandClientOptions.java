// Stand-in of the sing-box core's libbox binding (io.nekohasekai.libbox), written for this
// project from the app's call sites. It is not the real core and carries no proxy engine.
package io.nekohasekai.libbox;

import java.util.ArrayList;
import java.util.List;

/** What a CommandClient subscribes to: command numbers and the status interval. */
public final class CommandClientOptions {
    private final List<Integer> commands = new ArrayList<>();
    private long statusInterval;

    public void addCommand(int command) {
        commands.add(command);
    }

    /** Interval between status messages, in nanoseconds. */
    public void setStatusInterval(long statusInterval) {
        this.statusInterval = statusInterval;
    }

    boolean hasCommand(int command) {
        return commands.contains(command);
    }

    long statusInterval() {
        return statusInterval;
    }
}
