/*
 * Holds a picture URL and an int type as a list item; each list-item getter returns null, so getId
 * gives no identity.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

public class GetChannelPic implements IFListItem {

    public int type;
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
        return null;
    }

}
