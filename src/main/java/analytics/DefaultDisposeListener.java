/*
 * Discards both outcomes: success and failure are ignored, with no logging and no retry.
 */
package analytics;

import com.uu.okhttp.listener.DisposeDataListener;

public class DefaultDisposeListener implements DisposeDataListener {

    @Override
    public void onSuccess(Object responseObj) {
    }

    @Override
    public void onFailure(Object responseObj) {
    }

}
