/*
 * Holds a state, a message and a nested phone number and country code, returned by two getters
 * that both need data to be non-null.
 */
package com.welmelin.welmelin.model;

public class InvitationCode {
    public String state;
    public String msg;
    public Data data;

    static class Data {
        public String phoneNumber;
        public String countryCode;
    }

    public String getPhoneNumber() {
        return data.phoneNumber;
    }

    public String getCountryCode() {
        return data.countryCode;
    }
}
