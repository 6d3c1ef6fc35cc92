package app.eventbus;

import java.lang.reflect.Method;

/**
 * A subscriber together with the method that receives its events.
 */
public final class SubscriberMethod {

    public final Object subscriber;
    public final Method method;

    /**
     * Both are held strongly, so the subscriber stays reachable while a post for it is pending.
     */
    public SubscriberMethod(Object subscriber, Method method) {
        this.subscriber = subscriber;
        this.method = method;
    }

}
