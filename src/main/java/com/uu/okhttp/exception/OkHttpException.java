package com.uu.okhttp.exception;

/**
 * A failed request: ecode is -1 for a transport failure, else the HTTP status.
 */
public class OkHttpException extends Exception {
    private final int ecode;
    private final Object emsg;

    public OkHttpException(int ecode, Object emsg) {
        // The message is emsg's String.valueOf text: "null" for a null emsg, or toString for a
        // cause.
        super(String.valueOf(emsg));
        this.ecode = ecode;
        this.emsg = emsg;
    }

    public int getEcode() {
        return ecode;
    }

    public Object getEmsg() {
        return emsg;
    }
}
