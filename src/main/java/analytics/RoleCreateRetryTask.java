/*
 * Replays createRole with the saved user id, role name, role id and server number, so role level
 * is again sent as 1.
 */
package analytics;

public class RoleCreateRetryTask implements Runnable {
    public final RoleCreateListener listener;

    public RoleCreateRetryTask(RoleCreateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.reporter.createRole(listener.context, listener.userID, listener.roleName, listener.roleID, listener.serviceNum);
    }
}
