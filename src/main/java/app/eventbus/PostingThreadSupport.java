package app.eventbus;

import java.util.concurrent.ExecutorService;

/**
 * What a poster needs from the bus: the threads to run on, the call into the subscriber and the
 * logger for its own problems.
 */
public interface PostingThreadSupport {

    /**
     * The threads posters run on; ConfiguredThreadSupport returns its config's executor.
     */
    ExecutorService getExecutorService();

    /**
     * Calls the pending post's subscriber method with its event.
     */
    void invokeSubscriber(PendingPost pendingPost);

    Logger getLogger();

}
