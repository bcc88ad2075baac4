/*
 * Reply to a verification-code request; getState gives the status text and getCode the code from
 * data.
 */
package com.welmelin.welmelin.model;

public class VerificationCode {
    public String state;
    public String msg;
    public Data data;

    static class Data {
        /** the code the server sent by SMS */
        public String code;
    }

    public String getState() {
        return state;
    }

    public String getCode() {
        return data.code;
    }
}
