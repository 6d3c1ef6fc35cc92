/*
 * Replays enterGame with the listener's saved arguments, so the reporter's serverId, roleName,
 * roleId and userId fields are set again before sending.
 */
package analytics;

public class EnterGameRetryTask implements Runnable {

    public final EnterGameListener listener;

    public EnterGameRetryTask(EnterGameListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.reporter.enterGame(listener.context, listener.serverId, listener.roleName, listener.roleId, listener.userId, listener.roleLevel);
    }
}
