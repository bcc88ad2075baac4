/*
 * List entry for a photo record with its picture list. getId returns id directly, and time, sec
 * and inc are turned into decimal text, so those getters never return null. getGood always returns
 * null.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

import java.util.ArrayList;

public class PhotoDescriptor implements IFListItem {

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTimeStamp() {
        return String.valueOf(time);
    }

    @Override
    public String getSec() {
        return "" + sec;
    }

    @Override
    public String getInc() {
        return "" + inc;
    }

    @Override
    public String getGood() {
        return null;
    }

    public String id;
    public long time;
    // 下载量
    public long sec;
    // 浏览量
    public int inc;

    public ArrayList<ListPic> pic_list;
}
