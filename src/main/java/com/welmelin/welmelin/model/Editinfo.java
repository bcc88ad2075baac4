/*
 * Reply whose data carries only userLogo, read through getUserLogo.
 */
package com.welmelin.welmelin.model;

public class Editinfo {
    public String state;
    public String msg;
    public Data data;

    static class Data {
        public String userLogo;
    }

    public String getUserLogo() {
        return data.userLogo;
    }
}
