/*
 * A process-wide singleton that queues ServerRequest runnables onto one daemon worker thread.
 * Requests therefore run strictly one after another in submission order, and the caller never
 * blocks. submit, addRequest and send all do the same thing.
 */
package com.zenvelin.inpractice.data;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs server requests one at a time, in the order submitted, on a single worker thread.
 */
public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "NetworkManager");
            // Daemon, so a queue of pending requests never keeps the process's JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static NetworkManager getInstance() {
        return instance;
    }

    public void submit(ServerRequest request) {
        // With a single worker, a slow request delays every request queued behind it.
        worker.execute(request);
    }

    public void addRequest(ServerRequest request) {
        submit(request);
    }

    public void send(ServerRequest request) {
        submit(request);
    }
}
