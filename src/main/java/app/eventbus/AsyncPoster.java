/*
 * Runs every queued event delivery as its own task on the executor from PostingThreadSupport.
 * Deliveries can therefore overlap and finish in any order.
 */
package app.eventbus;

/**
 * Posts events in background.
 */
public class AsyncPoster implements Runnable, EventHandler {

    public final PendingPostQueue queue;
    public final PostingThreadSupport threadSupport;

    public AsyncPoster(PostingThreadSupport threadSupport) {
        this.threadSupport = threadSupport;
        queue = new PendingPostQueue();
    }

    @Override
    public void enqueue(SubscriberMethod method, Object event) {
        PendingPost pendingPost = PendingPost.obtain(method, event);
        queue.enqueue(pendingPost);
        // Each enqueue schedules exactly one run. The number of tasks thus matches the number of
        // queued posts, so every run should find a post.
        threadSupport.getExecutorService().execute(this);
    }

    @Override
    public void run() {
        PendingPost pendingPost = queue.poll();
        // An empty queue means a run had no matching enqueue, and this is reported with
        // IllegalStateException.
        if (pendingPost == null) {
            throw new IllegalStateException("No pending post available");
        }
        threadSupport.invokeSubscriber(pendingPost);
    }

}
