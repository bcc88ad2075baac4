package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

//msg        |string|any|消息描述|
//data.picCount        |int|any|图片数量|
//data.place_id        |string|any|位置id|
//data.isConcerned        |int|any|是否关注该地点|
//data.place_name        |string|any|离你最近的地点|
//data.totalCount        |int|any|照片总数|
//data.list.time        |long|any|时间戳|
//data.list.address        |string|any|地点|
//data.list.user_logo        |string|any|用户头像链接|
//data.list.lng        |double|any|经度|
//data.list.pic_list        |JSON Array|any|存放照片链接|
//data.list.id        |string|any|发布记录的id|
//data.list.create_time        |long|any|创建时间，时间戳|
//data.list.user_id        |string|any|用户id|
//data.list.user_name        |string|any|用户昵称|
//data.list.inc        |int|any|浏览量|
//data.list.lat        |double|any|纬度|
//data.list.sec        |int|any|照片量|
//data.list.distance        |int|any|距离|
public class Mypost implements IFListData {
    /**
     * All three accessors return null, not an empty list, when data is absent.
     */
    @Override
    public ArrayList<MypostList> getListItem() {
        return data == null? null: data.list;
    }

    @Override
    public ArrayList<MypostList> getModifyListItem() {
        return data == null? null: data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null? null: data.delList;
    }

    static class ListData{
        /**
         * These are boxed, so an unset value reads as null, not 0.
         */
        public Integer picCount;
        public Integer totalCount;
        public String place_id;
        public String place_name;

        /**
         * Alias accessors: isFollowed reads and writes the isConcerned field, so both names always
         * see the same value.
         */
        public Integer getIsFollowed() {
            return isConcerned;
        }

        public void setIsFollowed(Integer isFollowed) {
            this.isConcerned = isFollowed;
        }

        public Integer isConcerned;
        public ArrayList<MypostList> list;
        public ArrayList<MypostList> modifyList;
        public ArrayList<String> delList;
    }

    public String state;// |string|状态|
    public String msg;// |string|any|消息描述|
    public ListData data;//|object|any||
}
