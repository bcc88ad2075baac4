package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

import java.util.List;

//data.list        |array|any||
//data.list.content        |string|any|内容|
//data.list.lat        |string|any|纬度|
//data.list.type        |string|any|类型|
//data.list.exposure_id        |string|user|曝光id|
//data.list.person_name        |string|any|昵称|
//data.list.time        |string|any|时间|
//data.list.place_name        |string|any|地点名称|
//data.list.person_id        |string|any|用户id|
//data.list.count        |int|any|当前地点曝光了多少用户|
//data.list.post_list        |array|any||
//data.list.id        |string|any|曝光记录的id|
//data.list.person_logo        |string|any|用户头像链接（缩略图）|
//data.list.lng        |string|any|经度|
//data.list.inc        |int|any|数量|
//data.list.sec        |long|any|下载量|
public class NewsAddress implements IFListItem {

    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns the raw time string, so it can be null, unlike models that turn a long into a
     * string.
     */
    @Override
    public String getTimeStamp() {
        return time;
    }

    @Override
    public String getSec() {
        return "" + sec;
    }

    @Override
    public String getInc() {
        return "" + inc;
    }

    /**
     * There is no good-count field here, so this is always an empty string.
     */
    @Override
    public String getGood() {
        return "";
    }

    public String content;
    public String lat;
    public String lng;
    public String type;
    public String exposure_id;
    public String person_name;
    public String time;
    public String place_name;
    public String person_id;
    public String person_logo;
    public String id;
    public long sec;
    /**
     * Nested posts reuse the News model.
     */
    public List<News> post_list;

    public int inc;
    /**
     * count is the number of users exposed at this place. inc and sec back getInc and getSec.
     */
    public int count;
    public int cacheindbtype = 0;
}
