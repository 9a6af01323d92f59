// Part of the stand-in for the clinic's backend server: a refused call, answered as
// {"code": code, "msg": msg, "data": null} with HTTP status 200.
package com.vellalor.doctorplus.stubs.backend;

/** Thrown by a route to refuse a call; the message is what the app shows to the user. */
public class Refusal extends RuntimeException {
    /** Business refusal (bad input, wrong state). */
    public static final int BAD_REQUEST = 400;
    /** Missing or unknown app_token. */
    public static final int NOT_SIGNED_IN = 401;
    /** The thing asked for does not exist (or is not the doctor's). */
    public static final int NOT_FOUND = 404;

    public final int code;

    public Refusal(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public static Refusal bad(String msg) {
        return new Refusal(BAD_REQUEST, msg);
    }

    public static Refusal notFound(String msg) {
        return new Refusal(NOT_FOUND, msg);
    }
}
