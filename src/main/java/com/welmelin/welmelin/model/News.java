/*
 * Feed entry holding post content, author, place, pictures, hashtags, comments and counters,
 * exposed through IFListItem. inc, good_num, time and sec are each converted to strings, so none
 * of those getters returns null. A few fields also have getter and setter pairs beside their
 * public fields, and both paths reach the same value.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

import java.util.ArrayList;

public class News implements IFListItem {

  /*
|data.list        |array|any||
|data.list.id        |string|any||
|data.list.user_id        |string|any||
|data.list.user_logo        |string|any|用户头像链接（缩略图）|
|data.list.user_name        |string|any|用户的昵称|
|data.list.place_id        |string|any|地点ID|
|data.list.address        |string|any|地点|
|data.list.lat        |string|any|纬度|
|data.list.lng        |string|any|经度|
|data.list.hashtagList        |array|any||
|data.list.pic_list        |array|any|图片|
|data.list.postCount        |string|any|照片数|
|data.list.create_time        |long|any|时间,时间戳|
|data.list.awards_time        |string|any|领奖剩余时间|
|data.list.content        |string|any|内容|
|data.list.sec        |long|any|下载量|
|data.list.inc        |int|any|浏览量|
|data.list.hasVoice       |int|any|是否有声音|
  * */
  @Override
  public String getInc() {
      // An int can't be null, so inc 0 yields "0" rather than null.
      return inc + "";
  }

  @Override
  public String getGood() {
      // The good count comes from good_num, not likes_num; for example, good_num 12 returns "12".
      return good_num + "";
  }

  @Override
  public String getId() {
      return id;
  }

  @Override
  public String getTimeStamp() {
      // Reads time, not create_time, and converts the long, so a time of 0 gives "0".
      return String.valueOf(time);
  }

  @Override
  public String getSec() {
      return "" + sec;
  }

    /**
     * The getter and setter here, and those for bonus and place_id below, read and write the same
     * public fields that callers can also reach directly.
     */
    public int getIsAward() {
        return isAward;
    }

    public void setIsAward(int isAward) {
        this.isAward = isAward;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public String getPlace_id() {
        return place_id;
    }

    public void setPlace_id(String place_id) {
        this.place_id = place_id;
    }

    public String id;
    public String user_id;
    public String user_logo;
    public String user_name;
    public String address;
    /**
     * Coordinates stay as strings in this type and are not parsed into numbers.
     */
    public String lat;
    public String lng;
    public long time;
    public String postCount;
    public long sec;
    public int inc;
    public String content;
    public int hasVoice;
    public String awards_time;
    public long create_time;
    public ArrayList<Reply> comment_list;
    public ArrayList<User> user_good_list;
    public int isAward;// 是否获选封面
    public int bonus;// 是否有奖励
    public int isGood; //|int|是否点赞|
    public int good_num; //点赞数
    public int isDel;// 是否被删除
    public int isReport;// 是否被举报了
    public int isHide;// 是否被隐藏
    public ArrayList<HashTag> hashtagList;
    public ArrayList<ListPic> pic_list;
    public String place_id;
    public int share_num;
    public int comment_num;
    public int isShare;// 是否已经分享
    public String voice_url;
    public int likes_num;
    public int isCollect;// 是否收藏
    public int imageHeight;//存放图片高度信息
    public int cacheindbtype = 0;
}
