/*
 * Runnable that CreateOrderCallback posts after a -1 failure. It calls collectPreOrder on the same
 * ServerReporter with the stored arguments, in the method's parameter order.
 */
package analytics;

/**
 * Task to retry create order
 */

public class RetryCreateOrderTask implements Runnable {
  public final CreateOrderCallback callback;

  public RetryCreateOrderTask(CreateOrderCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.serverReporter.collectPreOrder(
        callback.context,
        callback.uid,
        callback.roleId,
        callback.serverId,
        callback.productId,
        callback.productName,
        callback.amount,
            callback.payAmount,callback.payCurrency,callback.gameCode
    );
  }
}
