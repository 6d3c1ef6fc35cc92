/*
 * Calls login again with the saved context and user id, posting a new login event.
 */
package analytics;

public class LoginRetryTask implements Runnable {

    public final LoginListener listener;

    public LoginRetryTask(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.reporter.login(listener.context, listener.userID);
    }
}
