/*
 * Holds a state, a message and award data with a total count and three lists. Of the three
 * list-data methods, only getListItem reads that data; the modify and delete getters always return
 * null.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class AwardList implements IFListData {

    static class AwardData {
        public int totalCount;
        public ArrayList<AwardItem> list;
        public ArrayList<AwardItem> modifyList;
        public ArrayList<String> delList;
    }

    public String msg;
    public String state;
    public AwardData data;

    /**
     * Reads data.list directly, so data must be set first; a null list comes back as null.
     */
    @Override
    public ArrayList<AwardItem> getListItem() {
        return data.list == null ? null : data.list;
    }

    @Override
    public ArrayList<AwardItem> getModifyListItem() {
        return null;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return null;
    }
}
