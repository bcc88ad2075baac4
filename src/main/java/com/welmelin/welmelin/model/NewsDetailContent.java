/*
 * Single post detail that is both an IFListItem and a SugarRecord, so the same object can feed
 * list code and the Sugar ORM's save and query calls. Its getters turn sec, inc and good_num into
 * decimal text and pass id and time through unchanged, so the id and timestamp may be null.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;
import com.orm.SugarRecord;

import java.util.ArrayList;

public class NewsDetailContent extends SugarRecord implements IFListItem {
    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTimeStamp() {
        // time is already a string, so it is returned as-is. News, by contrast, converts a long.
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

    @Override
    public String getGood() {
        // The count comes from good_num, not likes_num; good_num 0 gives "0".
        return "" + good_num;
    }

    public String id;
    public String user_id;
    public String user_logo;
    public String user_name;
    public String place_id;
    public String address;
    public String lat;
    public String lng;
    public String time;
    public String create_time;
    public String content;
    public ArrayList<ListPic> pic_list;
    public String postCount;
    public int sec;
    public int inc;
    public int good_num;   //点赞数
    public int isGood; //|int|是否点赞|
    public String voice_url;// 语音贴语音url
    public ArrayList<Reply> comment_list ;// 评论列表
    public int share_num;// 分享数
    public int comment_num;// 评论数
    public int likes_num;// 点赞数
    public int ImageHeight;// 存放图片高度信息
    public int isDel;//|int|是否被删除|
    public int isReport;//|int|是否被举报|
    public int isHide;//|int|是否被隐藏|
    public int isShare;
    public int isCollect;// |int|是否收藏|

    public int hasVoice;
    public int cacheindbtype = 0;
}
