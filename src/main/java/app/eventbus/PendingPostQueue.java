package app.eventbus;

/**
 * A first-in first-out queue of pending posts, linked through PendingPost.next.
 */
public final class PendingPostQueue {

    private PendingPost head;
    private PendingPost tail;

    /**
     * Adds the post at the tail and wakes a thread waiting in poll(int).
     */
    public synchronized void enqueue(PendingPost pendingPost) {
        if (tail != null) {
            tail.next = pendingPost;
            tail = pendingPost;
        } else {
            head = pendingPost;
            tail = pendingPost;
        }
        // Every waiter wakes, but each then polls under the lock, so one gets the post and the
        // rest get null.
        notifyAll();
    }

    /**
     * Takes the head post, or returns null when the queue is empty.
     */
    public synchronized PendingPost poll() {
        PendingPost pendingPost = head;
        if (head != null) {
            head = head.next;
            if (head == null) {
                tail = null;
            }
            // Unlinks the taken post so it holds no reference back into the queue.
            pendingPost.next = null;
        }
        return pendingPost;
    }

    /**
     * Like poll(), but first waits up to maxMillisToWait for a post when the queue is empty.
     */
    public synchronized PendingPost poll(int maxMillisToWait) throws InterruptedException {
        if (head == null) {
            // Waits once: null comes back if the time runs out with no post, and a zero wait
            // blocks until an enqueue.
            wait(maxMillisToWait);
        }
        return poll();
    }

}
