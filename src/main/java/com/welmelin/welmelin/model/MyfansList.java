/*
 * List entry of five public strings describing a user. Of the IFListItem getters only getId yields
 * data, taken from user_id. The timestamp, sec, inc and good getters all return null, so code that
 * sorts or counts by them gets nothing from this type.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

//data.list.user_logo        |string|any|用户头像链接（缩略图）|
//data.list.user_name        |string|any|用户昵称|
//data.list.user_id        |string|any|用户id|
//data.list.user_sign        |string|any|用户签名|
//data.list.isConcerned        |string|any|是否关注TA|
public class MyfansList implements IFListItem {
    @Override
    public String getId() {
        // user_id doubles as the item id, so an entry without one has a null id.
        return user_id;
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


    public String user_logo;
    public String user_name;
    public String user_id;
    public String user_sign;
    public String isConcerned;
}
