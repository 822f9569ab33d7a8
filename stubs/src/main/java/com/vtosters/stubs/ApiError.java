/*
 * Holds a numeric error code beside the message. The handlers in this folder throw it instead of
 * returning a result.
 */
package com.vtosters.stubs;

/** An API error answered as {"error": {"error_code": code, "error_msg": message}}. */
public class ApiError extends Exception {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }
}
