/*
 * Holds one list response: state and msg strings plus a nested data object carrying three lists.
 * The IFListData getters read straight through to that object. Each returns null when data is
 * missing, and otherwise the list itself, which is also null if it was never set.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

//msg        |string|any|消息描述|
//data.list        |array|any||
public class Myfans implements IFListData {
    @Override
    public ArrayList<MyfansList> getListItem() {
        return data == null? null: data.list;
    }

    @Override
    public ArrayList<MyfansList> getModifyListItem() {
        return data == null? null: data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null? null: data.delList;
    }

    public String state;// |string|状态|
    public String msg;// |string|any|消息描述|
    public ListData data;//|object|any||
    static class ListData{
        public ArrayList<MyfansList> list;
        public ArrayList<MyfansList> modifyList;
        public ArrayList<String> delList;
    }
}
