package com.rallevia.share.listener;

/**
 * 分享监听类
 */
public interface SDKShareListener {
    /**
     * 分享成功
     * @param msg   返回消息
     */
    void shareSuccess(String msg);
    /**
     * 分享失败
     * @param msg   返回消息
     */
    void shareFail(String msg);
    /**
     * 取消分享
     */
    void shareCancel();
}
