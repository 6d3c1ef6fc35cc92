package com.rallevia.sdk.listener;

/**
 * Single callback that gives the game a numeric code and a message.
 */
public interface UserClassificationListener {
    // game callback functions
    public void callBack(int code, String msg);
}
