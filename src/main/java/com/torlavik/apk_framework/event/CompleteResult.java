package com.torlavik.apk_framework.event;

/**
 * The result an OnEventComplete receives: the text handed on, such as a server's reply or a
 * scanned code.
 */
public class CompleteResult {
    private String data;

    /**
     * Data is set once here and only read afterwards.
     */
    public CompleteResult(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
