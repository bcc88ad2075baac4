/*
 * Small IFListItem holding an id, a post id and a picture URL. Only getId returns data; every
 * other getter returns null.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

public class Newdynamicpostlist implements IFListItem{
    public String id;
    public String post_id;
    public String pic_url;

    @Override
    public String getId() {
        return id;
    }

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
}
