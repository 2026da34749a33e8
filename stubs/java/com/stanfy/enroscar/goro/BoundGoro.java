// Stand-in for Enroscar's BoundGoro (not served here): it schedules on Goro's queues, which live in
// the process, so binding has nothing to connect to.
package com.stanfy.enroscar.goro;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class BoundGoro {

    BoundGoro() {
    }

    public <T> Future<T> schedule(Callable<T> task) {
        return Goro.schedule(Goro.DEFAULT_QUEUE, task);
    }
}
