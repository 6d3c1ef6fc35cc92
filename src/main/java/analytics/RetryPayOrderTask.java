/*
 * Posted by PayOrderCallback after a -1 failure. It reruns collectOrder on the same ServerReporter
 * with the stored values, and that call sends a new request with its own callback.
 */
package analytics;

/**
 * Task to retry pay order
 */
public class RetryPayOrderTask implements Runnable {
    public final PayOrderCallback callback;

    public RetryPayOrderTask(PayOrderCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The argument order must match collectOrder's parameters exactly, since all of them are
        // Strings and the compiler cannot catch a swap.
        callback.serverReporter.collectOrder(
                callback.context,
                callback.uid,
                callback.roleId,
                callback.serverId,
                callback.productId,
                callback.productName,
                callback.amount,
                callback.gameCode,
                callback.orderId
        );
    }
}
