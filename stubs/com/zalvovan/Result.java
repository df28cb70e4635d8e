package com.zalvovan;

/**
 * Stand-in for the result of a call to the game's sign-in and player server: a code, 0 on
 * success, and a message.
 */
public class Result {
    public static final int SUCCESS = 0;

    private final int code;
    private final String message;

    public Result(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "Result(" + code + ", " + message + ")";
    }
}
