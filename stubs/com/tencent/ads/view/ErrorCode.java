/*
 * Stand-in for the ad SDK (com.tencent.ads): the error an ad request ends with.
 */
package com.tencent.ads.view;

public class ErrorCode {
    /** The answer of this stand-in to every request: there is no ad to show. */
    public static final int NO_AD = 101;

    private final int code;
    private final String msg;

    public ErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
