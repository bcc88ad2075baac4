/*
 * Base type holding a photo's id, URL and time. The constructor sets all three once and getters
 * read them, while subclasses can still reach the protected fields.
 */
package com.welmelin.welmelin.model;

// 包含图片和时间的基本类
public class PhotoBaseModel {
    protected String mPhotoUrl;
    protected String mId;
    protected long mTime;

    public PhotoBaseModel(String id, String photoUrl, long time) {
        mId = id;
        mPhotoUrl = photoUrl;
        mTime = time;
    }

    public String getId() {
        return mId;
    }

    public String getPhotoUrl() {
        return mPhotoUrl;
    }

    public long getTime() {
        return mTime;
    }
}
