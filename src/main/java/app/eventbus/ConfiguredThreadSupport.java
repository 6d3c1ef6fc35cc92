package app.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

/**
 * Runs posters on the executor of an EventBusConfig and calls subscriber methods by reflection.
 */
public class ConfiguredThreadSupport implements PostingThreadSupport {

    /**
     * Each delivery reads the flags through this config, so it is the one source of the throw and
     * log rules.
     */
    public final EventBusConfig config;

    public ConfiguredThreadSupport(EventBusConfig config) {
        this.config = config;
    }

    @Override
    public ExecutorService getExecutorService() {
        return config.executorService;
    }

    /**
     * An exception thrown by the subscriber is rethrown as EventBusException when the config asks
     * for that, otherwise logged if the config logs subscriber exceptions.
     */
    @Override
    public void invokeSubscriber(PendingPost pendingPost) {
        SubscriberMethod method = pendingPost.method;
        try {
            // A subscriber's own exception arrives wrapped in InvocationTargetException; its cause
            // is what gets rethrown or logged.
            method.method.invoke(method.subscriber, pendingPost.event);
        } catch (InvocationTargetException e) {
            String msg = "Could not dispatch event: " + pendingPost.event.getClass() + " to subscribing class "
                    + method.subscriber.getClass();
            // Throwing wins: with both flags set the exception is rethrown and not logged, and
            // with neither set it is dropped.
            if (config.throwSubscriberExceptions) {
                throw new EventBusException(msg, e.getCause());
            }
            if (config.logSubscriberExceptions) {
                getLogger().log(Level.SEVERE, msg, e.getCause());
            }
        } catch (IllegalAccessException e) {
            // An access failure is rethrown whatever the config says.
            throw new EventBusException("Subscriber method is not accessible: " + method.method, e);
        }
    }

    @Override
    public Logger getLogger() {
        return config.getLogger();
    }

}
