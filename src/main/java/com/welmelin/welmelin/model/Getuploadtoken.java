/*
 * Reply whose data carries one token string, read through getToken.
 */
package com.welmelin.welmelin.model;

public class Getuploadtoken {
    public String state;
    public String msg;
    public Data data;

    static class Data {
        public String token;
    }

    public String getToken() {
        return data.token;
    }
}
