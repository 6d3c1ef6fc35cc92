package backend;

import java.net.BindException;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in back end before the first test, so that the SDK's start-up, which runs when
 * Robolectric creates the application, already finds it. While another test run on this machine
 * holds the port, it waits its turn.
 */
public class BackendListener extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        // Gives up after 20 minutes (1,200,000 ms) of waiting for the port.
        long end = System.currentTimeMillis() + 20 * 60 * 1000;
        while (true) {
            try {
                BackendRule.ensureStarted();
                return;
            } catch (IllegalStateException e) {
                // Only a port already in use is worth waiting for; any other failure stops the run
                // at once.
                if (!(e.getCause() instanceof BindException) || System.currentTimeMillis() > end) {
                    throw e;
                }
                // Tries again once a second until the port is free.
                Thread.sleep(1000);
            }
        }
    }
}
