/*
 * A reply under a post, from one user to another, usable both as a list item and as a Parcelable;
 * the Parcel constructor must read the fields in the same order and types that writeToParcel
 * writes them: nine strings, then the long time.
 */
package com.welmelin.welmelin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortemex.sdk.model.IFListItem;

public class Reply implements IFListItem, Parcelable {
    public String commentid;
    public String post_id;
    public String from_user_id;
    public String from_user_name;
    public String from_user_logo;
    public String to_user_id;
    public String to_user_name;
    public String to_user_logo;
    public String content;
    public long time;

    public Reply() {
    }

    /**
     * Read order must stay in step with writeToParcel, so a new field has to be added at the same
     * place in both.
     */
    public Reply(Parcel in) {
        commentid = in.readString();
        post_id = in.readString();
        from_user_id = in.readString();
        from_user_name = in.readString();
        from_user_logo = in.readString();
        to_user_id = in.readString();
        to_user_name = in.readString();
        to_user_logo = in.readString();
        content = in.readString();
        time = in.readLong();
    }

    @Override
    public String getTimeStamp() {
        // Both time getters give the long time as decimal text, e.g. 1500000000 becomes
        // "1500000000".
        return String.valueOf(time);
    }

    @Override
    public String getSec() {
        return String.valueOf(time);
    }

    @Override
    public String getInc() {
        // The increment part is fixed at "0" for every reply.
        return "0";
    }

    @Override
    public String getGood() {
        return null;
    }

    /**
     * A comment added on the device has no commentid yet, and gives "".
     */
    @Override
    public String getId() {
        return commentid == null ? "" : commentid;
    }

    /**
     * Rebuilds a Reply through the Parcel constructor; newArray only sizes an empty array.
     */
    public static final Creator<Reply> CREATOR = new Creator<Reply>() {
        @Override
        public Reply createFromParcel(Parcel in) {
            return new Reply(in);
        }

        @Override
        public Reply[] newArray(int size) {
            return new Reply[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(commentid);
        dest.writeString(post_id);
        dest.writeString(from_user_id);
        dest.writeString(from_user_name);
        dest.writeString(from_user_logo);
        dest.writeString(to_user_id);
        dest.writeString(to_user_name);
        dest.writeString(to_user_logo);
        dest.writeString(content);
        dest.writeLong(time);
    }
}
