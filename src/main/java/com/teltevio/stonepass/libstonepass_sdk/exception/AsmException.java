/*
 * Carries a nonzero ASM status as an exception, keeping the raw short value for callers and in the
 * message.
 */
package com.teltevio.stonepass.libstonepass_sdk.exception;

/**
 * An ASM answer whose status is not 0 (success); the status is kept.
 */
public class AsmException extends Exception {
    public final short status;

    public AsmException(short status) {
        super("ASM status " + status);
        this.status = status;
    }
}
