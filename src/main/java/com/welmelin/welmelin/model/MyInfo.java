/*
 * Reply carrying a profile under data: name, signature, location, logo and logo key. Each getter
 * reads one data field directly, with no fallback when data is null.
 */
package com.welmelin.welmelin.model;

public class MyInfo {
    public String state;
    public String msg;
    public Data data;

    static class Data {
        public String userName;
        public String userSignature;
        public String userLocation;
        public String userLogo;
        public String userLogoKey;
    }

    public String getUserName() {
        return data.userName;
    }

    public String getUserSignature() {
        return data.userSignature;
    }

    public String getUserLocation() {
        return data.userLocation;
    }

    public String getUserLogo() {
        return data.userLogo;
    }

    public String getUserLogoKey() {
        return data.userLogoKey;
    }
}
