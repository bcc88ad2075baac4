/*
 * Holds a name, phone and code as a list item. Every list-item getter returns null, including
 * getId, so entries carry no identity through that interface.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

public class Codes implements IFListItem {
    public String name;
    public String phone;
    public String code;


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
