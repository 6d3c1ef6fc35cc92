package app.eventbus;

/**
 * Takes an event for one subscriber method and delivers it on the handler's own thread.
 */
public interface EventHandler {

    /**
     * Queues the event for the method; the delivery happens later, on the handler's thread.
     */
    void enqueue(SubscriberMethod method, Object event);

}
