/*
 * A checked exception for API failures that keeps an error code and a message apart. getMessage
 * joins them as "[error] code : <code>, msg : <msg>", and string concatenation prints "null" for a
 * missing part.
 */
package com.valtarel.sdk.api;

/**
 * API exception carrying an error code and message.
 */
public class APIException extends Exception {
    private static final long serialVersionUID = -5638417999120184800L;
    private String mCode;
    private String mMsg;
    public APIException(String code, String msg) {
        this.mCode = code;
        this.mMsg = msg;
    }
    public String getCode() {
        return mCode;
    }
    public String getMsg() {
        return mMsg;
    }
    @Override
    public String getMessage() {
        return "[error] code : " + mCode + ", msg : " + mMsg;
    }
}
