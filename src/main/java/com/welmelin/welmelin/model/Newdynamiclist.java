/*
 * List entry with message, sender, recipient and post fields, plus nested post entries in
 * post_list. Its id comes from id, and sec and inc are turned into decimal text, while the
 * timestamp and good getters return null.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

import java.util.ArrayList;

public class Newdynamiclist implements IFListItem {

    public String from_user_id;
    public String id;
    public int inc;
    public int sec;
    public String mess_content;
    public int mess_type;
    public String pic_url;
    public ArrayList<Newdynamicpostlist> post_list;
    public String user_logo;
    public String user_name;
    public String to_user_id;
    public String to_user_name;
    public String post_id;
    public String time;
    public String isConcerned;
    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getTimeStamp() {
        return null;
    }

    @Override
    public String getSec() {
        // Joining the int to an empty string gives its text, so sec 0 gives "0" and the result is
        // never null.
        return "" + sec;
    }

    @Override
    public String getInc() {
        return "" + inc;
    }

    @Override
    public String getGood() {
        return null;
    }
    public int cacheindbtype = 0;
}
