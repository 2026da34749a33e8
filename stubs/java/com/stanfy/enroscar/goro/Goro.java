// Stand-in for Enroscar's Goro (not served here): working task queues. Each queue runs its tasks
// one after another on its own background thread; different queues run side by side.
package com.stanfy.enroscar.goro;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Goro {

    public static final String DEFAULT_QUEUE = "default";

    private static final Map<String, ExecutorService> queues = new HashMap<String, ExecutorService>();

    public static BoundGoro bindWith(Context context) {
        return new BoundGoro();
    }

    static synchronized <T> Future<T> schedule(String queue, Callable<T> task) {
        ExecutorService executor = queues.get(queue);
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
            queues.put(queue, executor);
        }
        return executor.submit(task);
    }
}
