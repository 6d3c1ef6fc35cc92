/*
 * Calls setUserAttribute again with the listener's saved user, role, server, level and VIP values,
 * which rebuilds the request, recomputes the key and attaches a new listener.
 */
package analytics;

public class UserAttributeRetryTask implements Runnable {

    public final UserAttributeListener listener;

    public UserAttributeRetryTask(UserAttributeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.reporter.setUserAttribute(listener.context, listener.userId, listener.roleId, listener.roleName, listener.serverId, listener.roleLevel, listener.vipLevel);
    }
}
