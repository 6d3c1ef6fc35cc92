/*
 * Runs the Play in-app review flow in two asynchronous steps: requestReview asks Play for a
 * ReviewInfo, and on success launchReview shows the flow with it. The listener hears onException
 * if no ReviewInfo is obtained and onFinish once the flow completes.
 */
package com.rallevia.sdk.ui;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.rallevia.sdk.listener.AppReviewListener;

public class ReviewManager {

    public void requestReview(Activity activity, final AppReviewListener listener) {

        // The Play class is named in full because this class shares its simple name.
        final com.google.android.play.core.review.ReviewManager manager = ReviewManagerFactory.create(activity);

        Task<ReviewInfo> request = manager.requestReviewFlow();

        //当请求review得到结果的时候回调
        request.addOnCompleteListener(task -> {

            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();//获取ReviewInfo对象
                launchReview(activity, manager, reviewInfo, listener);//发起应用内评分
            } else {
                if (listener != null) listener.onException("has not create ReviewInfo object");
            }

        });

    }

    public final void launchReview(Activity activity, com.google.android.play.core.review.ReviewManager manager,
                              ReviewInfo reviewInfo, final AppReviewListener listener) {

        Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
        // The complete listener fires whether the flow succeeded or failed, so onFinish does not
        // tell whether a review was shown or given.
        flow.addOnCompleteListener(task -> {

            if (listener != null) listener.onFinish("finish review operation");

        });

    }

}
