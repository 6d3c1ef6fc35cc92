package app.eventbus;

import java.util.logging.Level;

/**
 * Where the event bus writes its messages.
 */
public interface Logger {

    void log(Level level, String msg, Throwable th);

    /**
     * Writes to java.util.logging under the name "EventBus"; on Android that ends up in logcat.
     */
    class Default implements Logger {

        /**
         * One shared instance, since it holds nothing but the named logger.
         */
        private static final Default INSTANCE = new Default();

        /**
         * java.util.logging hands back the same logger for the same name, so all writes meet in
         * one place.
         */
        private final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("EventBus");

        public static Logger get() {
            return INSTANCE;
        }

        @Override
        public void log(Level level, String msg, Throwable th) {
            logger.log(level, msg, th);
        }
    }

}
