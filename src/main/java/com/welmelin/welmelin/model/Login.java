/*
 * Login reply exposing the user id, name and logo from data, with state and msg at the top level.
 */
package com.welmelin.welmelin.model;

public class Login {
    public String state;
    public String msg;
    public Data data;

    static class Data {
        public String userId;
        public String userName;
        public String userLogo;
    }

    public String getUserId() {
        return data.userId;
    }

    public String getUserName() {
        return data.userName;
    }

    public String getUserLogo() {
        return data.userLogo;
    }
}
