/*
 * Common response base: a success flag, a result string and a tip text, which subclasses extend
 * with their payloads.
 */
package com.p2p.jed.net.model;

public class BaseRes {
    private boolean success;
    private String result;
    private String tip;

    public boolean isSuccess() {
        return success;
    }

    public String getResult() {
        return result;
    }

    public String getTip() {
        return tip;
    }
}
