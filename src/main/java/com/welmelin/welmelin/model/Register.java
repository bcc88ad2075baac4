/*
 * Registration reply; getUserId reads the new user's id from the nested data.
 */
package com.welmelin.welmelin.model;

public class Register {
    public String state;
    public String msg;
    public Data data;

    static class Data {
        public String userId;
    }

    public String getUserId() {
        return data.userId;
    }
}
