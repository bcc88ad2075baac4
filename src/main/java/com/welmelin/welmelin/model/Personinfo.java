/*
 * Each setter writes its transient copy and, once data is present, the matching data field too, so
 * a value set before or after the reply reads back the same. The local copies are transient, so
 * serialising this object skips them and only state, msg and data are mapped.
 */
package com.welmelin.welmelin.model;

/**
 * A profile reply, and the profile screen's holder of it. The screen sets the id, name and logo it
 * knows before the reply arrives (getData() stays null until then), so those are kept here as well;
 * the getters prefer data once it is set.
 */
public class Personinfo {
    public String state;
    public String msg;
    public Data data;

    private transient String userId;
    private transient String userName;
    private transient String userLogo;
    private transient String userLocation;
    private transient String userSignature;
    /**
     * Starts at "0", matching what getPost and getFans return before a reply.
     */
    private transient String concerned = "0";
    private transient int isConcerned;

    public static class Data {
        public String userId;
        public String userName;
        public String userLogo;
        public String userSignature;
        public String userLocation;
        public String post;
        public String concerned;
        public String fans;
        public int likesNum;
        /** 0 none, 1 following, 2 mutual, 3 follower */
        public int isConcerned;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getUserId() {
        // Once data is set, the earlier local values are no longer read. setData does not copy
        // them into data, so a field the reply leaves null reads as null.
        return data == null ? userId : data.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        // Writing into data as well keeps a later get from returning the reply's old value.
        if (data != null) data.userId = userId;
    }

    public String getUserName() {
        return data == null ? userName : data.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        if (data != null) data.userName = userName;
    }

    public String getUserLogo() {
        return data == null ? userLogo : data.userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
        if (data != null) data.userLogo = userLogo;
    }

    public String getUserLocation() {
        return data == null ? userLocation : data.userLocation;
    }

    public void setUserLocation(String userLocation) {
        this.userLocation = userLocation;
        if (data != null) data.userLocation = userLocation;
    }

    public String getUserSignature() {
        return data == null ? userSignature : data.userSignature;
    }

    public void setUserSignature(String userSignature) {
        this.userSignature = userSignature;
        if (data != null) data.userSignature = userSignature;
    }

    public String getConcerned() {
        return data == null ? concerned : data.concerned;
    }

    public void setConcerned(String concerned) {
        this.concerned = concerned;
        if (data != null) data.concerned = concerned;
    }

    public int getIsConcerned() {
        return data == null ? isConcerned : data.isConcerned;
    }

    public void setIsConcerned(int isConcerned) {
        this.isConcerned = isConcerned;
        if (data != null) data.isConcerned = isConcerned;
    }

    public String getPost() {
        // post, fans and likesNum have no setter and no local copy; before a reply they read as
        // "0" or 0.
        return data == null ? "0" : data.post;
    }

    public String getFans() {
        return data == null ? "0" : data.fans;
    }

    public int getLikesNum() {
        return data == null ? 0 : data.likesNum;
    }
}
