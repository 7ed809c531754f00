/*
 * Immutable envelope of a server answer: code and message as sent, and the payload left as raw
 * JSON text for the caller to parse.
 */
package com.bratanor.liewei.net.response;

public class ResponseBean {
    private String code;
    private String message;
    // The answer's data as a JSON text.
    private String data;

    public ResponseBean(String code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
