/*
 * Holds one list response whose data object carries the current list, a modified list and a list
 * of deleted ids. Each IFListData getter yields null when data is null, and otherwise the matching
 * list unchanged.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class Newdynamic implements IFListData{
    @Override
    public ArrayList<Newdynamiclist> getListItem() {
        return data == null? null: data.list;
    }

    @Override
    public ArrayList<Newdynamiclist> getModifyListItem() {
        return data == null? null: data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null? null: data.delList;
    }


    public String state;// 状态
    public String msg;// 消息描述
    public ListData data;//存放消息列表
    static class ListData{
        public ArrayList<Newdynamiclist> list;
        public ArrayList<Newdynamiclist> modifyList;
        public ArrayList<String> delList;
    }
}
