/*
 * List reply for MyInvitationHide rows in IFListData form: data holds the full list, a modified
 * list and the ids to delete. Each accessor checks data first, so a reply without data yields
 * nulls rather than an exception.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class MyInvitationHideList implements IFListData {
    @Override
    public ArrayList<MyInvitationHide> getListItem() {
        return data == null ? null : data.list;
    }

    @Override
    public ArrayList<MyInvitationHide> getModifyListItem() {
        return data == null ? null : data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null ? null : data.delList;
    }

    public String state;
    public String msg;
    public ListData data;

    static class ListData {
        public ArrayList<MyInvitationHide> list;
        public ArrayList<MyInvitationHide> modifyList;
        public ArrayList<String> delList;
    }
}
