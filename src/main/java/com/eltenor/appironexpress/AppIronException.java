/*
 * Carries a numeric error code alongside the formatted message.
 */
package com.eltenor.appironexpress;

/**
 * A failed integrity check: its error code and message.
 */
public class AppIronException extends Exception {
    private final int errorCode;

    public AppIronException(int errorCode, String message) {
        super(formatMessage(message));
        // The code is one of AppIronExpress's ERROR_ constants; getMessage() already has the
        // "AppIron" prefix.
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The message as the check reports it: "AppIron: " and the detail, or just "AppIron error"
     * when there is none.
     */
    public static String formatMessage(String detail) {
        return detail == null || detail.isEmpty() ? "AppIron error" : "AppIron: " + detail;
    }
}
