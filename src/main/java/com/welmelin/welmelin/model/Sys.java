/*
 * Server reply whose data carries one id, read through getId without failing when data is absent.
 */
package com.welmelin.welmelin.model;

public class Sys {
    public String state;
    public String msg;
    public Data data;

    static class Data {
        public String id;
    }

    /**
     * The post that holds the feedback thread, or null when there is none.
     */
    public String getId() {
        return data == null ? null : data.id;
    }
}
