/*
 * Reports a request's outcome: result text on success, bare notice on failure.
 */
package com.uu.community.listener;

public interface CommunityCallback {

    public void onSuccess(String result);

    public void onFail();
}
