/*
 * List row with a user's name, signature, logo, a count and an amount, plus an initial. Every
 * IFListItem key, getId included, returns null, so rows carry no identity for the SDK. getInitial
 * exposes first.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

public class MyInvitationHide implements IFListItem {
    public String user_name;
    public String user_sign;
    public String user_logo;
    public int num;
    public double money;
    public String first;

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

    public String getInitial() {
        return first;
    }
}
