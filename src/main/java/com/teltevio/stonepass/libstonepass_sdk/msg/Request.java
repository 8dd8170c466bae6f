/*
 * Names the three ASM request kinds; name() gives the text that is written to requestType.
 */
package com.teltevio.stonepass.libstonepass_sdk.msg;

/**
 * The ASM request types, by the name that a request's "requestType" carries.
 */
public enum Request {
    Register,
    Authenticate,
    Deregister
}
