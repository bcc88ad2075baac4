/*
 * Holds a post id and a picture URL as a list item identified by post_id, plus a delFlag that
 * starts false and is read and written through isDelFlag and setDelFlag.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

public class GetcollectList implements IFListItem {

    public String post_id;
    public String pic_url;

    @Override
    public String getTimeStamp() {
        return null;
    }

    @Override
    public String getSec() {
        return null;
    }

    @Override
    public String getInc() {
        return null;
    }

    @Override
    public String getGood() {
        return null;
    }

    @Override
    public String getId() {
        return post_id;
    }

    /**
     * The field is public, so callers can also change it directly without the setter.
     */
    public boolean delFlag = false;

    public boolean isDelFlag() {
        return delFlag;
    }

    public void setDelFlag(boolean delFlag) {
        this.delFlag = delFlag;
    }
}
