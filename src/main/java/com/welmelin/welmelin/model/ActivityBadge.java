/*
 * Wraps a state, a message and a nested integer activity count; getActivity reads that count, so
 * data must be non-null when it is called.
 */
package com.welmelin.welmelin.model;

public class ActivityBadge {
    public Data data;
    public String state;
    public String msg;

    public int getActivity() {
        return data.activity;
    }

    static class Data {
        public int activity;
    }
}
