/*
 * Unchecked exception for event bus errors, with one constructor taking a message alone and one
 * taking a message and a cause.
 */
package app.eventbus;

/**
 *
 * EventBus内部异常
 *
 */
public class EventBusException extends RuntimeException {

    public static final long serialVersionUID = -2912559384646531479L;

    public EventBusException(String detailMessage) {
        super(detailMessage);
    }

    public EventBusException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
