/*
 * Delivers posted events one after another on a single executor task. enqueue starts a task only
 * when none is running. That task keeps polling until a timed wait returns nothing and a second
 * check under the lock confirms the queue is empty. It then clears running and exits.
 */
package app.eventbus;

import java.util.logging.Level;

/**
 * Posts events in background.
 */
public final class BackgroundPoster implements Runnable, EventHandler {

    public final PendingPostQueue queue;
    public final PostingThreadSupport threadSupport;

    /**
     * Stops a second drain task from starting. It is set under the lock in enqueue and in the
     * final empty check. The finally block clears it, so after an interrupt or a subscriber
     * exception the next enqueue can start a fresh task.
     */
    public volatile boolean running;

    public BackgroundPoster(PostingThreadSupport threadSupport) {
        this.threadSupport = threadSupport;
        queue = new PendingPostQueue();
    }

    @Override
    public void enqueue(SubscriberMethod method, Object event) {
        PendingPost pendingPost = PendingPost.obtain(method, event);
        synchronized (this) {
            queue.enqueue(pendingPost);
            if (!running) {
                running = true;
                threadSupport.getExecutorService().execute(this);
            }
        }
    }

    @Override
    public void run() {
        try {
            try {
                while (true) {
                    // The timed wait lets this task pick up posts that arrive shortly after the
                    // queue empties, instead of ending and making enqueue start a new task.
                    PendingPost pendingPost = queue.poll(1000);
                    if (pendingPost == null) {
                        // Rechecking under the same lock as enqueue closes the gap after the timed
                        // poll. A post added then is either found here, or enqueue sees running as
                        // false and starts a new task.
                        synchronized (this) {
                            // Check again, this time in synchronized
                            pendingPost = queue.poll();
                            if (pendingPost == null) {
                                running = false;
                                return;
                            }
                        }
                    }
                    threadSupport.invokeSubscriber(pendingPost);
                }
            } catch (InterruptedException e) {
                // An interrupt ends this drain loop. Posts still queued wait until the next
                // enqueue starts a task.
                threadSupport.getLogger().log(Level.WARNING, Thread.currentThread().getName() + " was interruppted", e);
            }
        } finally {
            running = false;
        }
    }

}
