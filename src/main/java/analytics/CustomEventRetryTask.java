/*
 * Calls trackCustomEvent again with the saved context, event id and map, which rebuilds every
 * request parameter from scratch.
 */
package analytics;

public class CustomEventRetryTask implements Runnable {
    public final CustomEventListener listener;

    public CustomEventRetryTask(CustomEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.reporter.trackCustomEvent(listener.context, listener.eventId, listener.map);
    }
}
