/*
 * Reply that names the welcome picture; getPicUrl reads it and gives null when data is missing.
 */
package com.welmelin.welmelin.model;

public class WelcomeImage {
    public String state;
    public String msg;
    public Data data;

    static class Data {
        public String picUrl;
    }

    /**
     * Null or empty when no welcome image is set.
     */
    public String getPicUrl() {
        return data == null ? null : data.picUrl;
    }
}
