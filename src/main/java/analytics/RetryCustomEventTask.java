/*
 * Posted by CustomEventCallback after a -1 failure. It repeats collectCustomEvent on the
 * originating ServerReporter using the arguments the callback kept.
 */
package analytics;

/**
 * Task to retry custom event
 */

public class RetryCustomEventTask implements Runnable {
  public final CustomEventCallback callback;

  public RetryCustomEventTask(CustomEventCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    callback.serverReporter.collectCustomEvent(
        callback.context,
        callback.uid,
        callback.roleId,
        callback.serverId,
        callback.roleLevel,
        callback.eventId,
        callback.eventOperateId,
        callback.eventInfluence
    );
  }
}
