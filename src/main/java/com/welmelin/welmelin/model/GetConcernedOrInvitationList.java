/*
 * Wraps a list of GetConcernedOrInvitation items under state, msg and data. getListItem returns
 * that list, or null without data, while the modify and delete getters always return null because
 * ListData holds only the one list.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class GetConcernedOrInvitationList implements IFListData {

    static class ListData {
        public ArrayList<GetConcernedOrInvitation> list;
    }

    public String state;
    public String msg;
    public ListData data;

    @Override
    public ArrayList<GetConcernedOrInvitation> getListItem() {
        return data == null ? null : data.list;
    }

    @Override
    public ArrayList<GetConcernedOrInvitation> getModifyListItem() {
        return null;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return null;
    }
}
