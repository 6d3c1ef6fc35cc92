/*
 * Reruns GameReporter.init with the Application saved in the listener, building and sending a
 * fresh activation request.
 */
package analytics;

public class ActivationRetryTask implements Runnable {
    public final ActivationListener listener;

    public ActivationRetryTask(ActivationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.reporter.init(listener.application);
    }
}
