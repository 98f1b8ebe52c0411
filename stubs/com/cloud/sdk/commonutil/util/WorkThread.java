// Small replacement for the maker's common work thread (not served): one background thread that
// runs posted tasks in order.
package com.cloud.sdk.commonutil.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkThread {

    private static final WorkThread INSTANCE = new WorkThread();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static WorkThread getInstance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        executor.execute(task);
    }
}
