/*
 * Holds a server reply as four strings, all null until set; callers test state for success and
 * read code and message for the reason.
 */
package com.miririx;

/**
 * A server reply as NKHttpUtil reads it: state "0" is success, code names the failure.
 */
public class NKResult {
    private String code;
    /**
     * A string, not a number: success is the text "0", so compare it with equals, not ==.
     */
    private String state;
    private String message;
    private String result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
