package app.eventbus;

/**
 * An event waiting in a PendingPostQueue for its subscriber method.
 */
public final class PendingPost {

    public final SubscriberMethod method;
    public final Object event;

    /**
     * The post after this one in its queue; only PendingPostQueue sets it, under its lock.
     */
    PendingPost next;

    private PendingPost(SubscriberMethod method, Object event) {
        this.method = method;
        this.event = event;
    }

    /**
     * Always allocates a new post; nothing is pooled, and next starts null.
     */
    public static PendingPost obtain(SubscriberMethod method, Object event) {
        return new PendingPost(method, event);
    }

}
