/*
 * Reply holding a version string, a description and a URL under data, next to state and msg. The
 * getters read straight through data and have no fallback.
 */
package com.welmelin.welmelin.model;

public class Checkversion {
    public String state;
    public String msg;
    public Data data;

    static class Data {
        public String version;
        public String versionDescription;
        public String versionUrl;
    }

    public String getVersion() {
        return data.version;
    }

    public String getVersionDescription() {
        return data.versionDescription;
    }

    public String getVersionUrl() {
        return data.versionUrl;
    }
}
