/*
 * Holds one list response of PhotoDescriptor entries in data, with state and msg. Each IFListData
 * getter returns null when data is null, and otherwise the list, modified list or deleted-id list
 * from data as stored.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class PhotoDescriptorList implements IFListData {

    public ListData data;
    public String state;// 状态
    public String msg;// 消息描述

    @Override
    public ArrayList<PhotoDescriptor> getListItem() {
        return data == null? null: data.list;
    }

    @Override
    public ArrayList<PhotoDescriptor> getModifyListItem() {
        return data == null? null: data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null? null: data.delList;
    }

    static class ListData{
        public ArrayList<PhotoDescriptor> list;
        public ArrayList<PhotoDescriptor> modifyList;
        public ArrayList<String> delList;
    }

}
