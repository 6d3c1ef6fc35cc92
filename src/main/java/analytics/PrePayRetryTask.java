/*
 * Reruns prePay with the saved product, amount and custom info; each rerun that fails with -1
 * schedules another one.
 */
package analytics;

public class PrePayRetryTask implements Runnable {

    public final PrePayListener listener;

    public PrePayRetryTask(PrePayListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.reporter.prePay(listener.context, listener.productId, listener.chargeMoney, listener.gameCustomInfo);
    }
}
