package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

import java.util.ArrayList;

//user_id      |string|any|用户的id号|
//time         |long|any|时间戳|
//address      |string|any|地点|
//user_logo    |string|any|用户头像链接（缩略图）|
//lng          |double|any|经度|
//pic_list     |JSON array|any|此地图集|
//create_time  |long|any|创建时间|
//id           |string|any|发布记录的id号|
//user_name    |string|any|用户的昵称|
//inc          |int|any|照片浏览量|
//lat          |double|any|纬度|
//sec          |int|any|下载量|
public class MypostList implements IFListItem {
    public ArrayList<ListPic> pic_list;
    public int sec;
    public int inc;
    public String explode_num;
    public String user_name;
    public String user_logo;
    public String user_id;
    public String id;
    public String address;
    /**
     * Boxed Doubles, so unset coordinates are null, not 0.0.
     */
    public Double lat;
    public Double lng;
    public long time;
    public long create_time;
    public int distance;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTimeStamp() {
        return null;
    }

    /**
     * Counts are turned into strings, so a zero count gives "0" and never null.
     */
    @Override
    public String getSec() {
        return "" + sec;
    }

    @Override
    public String getInc() {
        return "" + inc;
    }

    /**
     * Always an empty string here, whereas some other models return null.
     */
    @Override
    public String getGood() {
        return "";
    }
}
