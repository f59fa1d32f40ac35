package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function0;

/**
 * Named background threads. post queues a task on the one thread kept for a name, in the order
 * posted; startThread runs a block once on a thread of its own.
 */
public final class TaskScheduler {
    private static final Map<String, ExecutorService> queues = new HashMap<>();

    public static synchronized void post(String name, Runnable task) {
        ExecutorService queue = queues.get(name);
        if (queue == null) {
            queue = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            });
            queues.put(name, queue);
        }
        queue.execute(task);
    }

    public static Thread startThread(String name, Function0<?> block) {
        Thread thread = new Thread(block::invoke, name);
        thread.start();
        return thread;
    }
}
