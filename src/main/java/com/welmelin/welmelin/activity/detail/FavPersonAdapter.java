/*
 * Shows up to eight users' avatars for a grid; each avatar opens that user's profile, or the
 * user's own page when it is the signed-in user. The constructor works out how many avatars fit
 * across the screen (cols), and when the shown count is larger than that, the last cell's avatar
 * is hidden.
 */
package com.welmelin.welmelin.activity.detail;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortemex.sdk.action.ActionCommon;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.me.ActMeMydata;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;
import com.welmelin.welmelin.model.User;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.util.UtilJump;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FavPersonAdapter extends BaseAdapter {
    public ArrayList<User> favList = new ArrayList<User>();
    private WeakReference<Context> instance;
    private int cols = 0;
    
    public FavPersonAdapter() {}
    public FavPersonAdapter(Context con) {
        instance = new WeakReference<Context>(con);
        int w = GetFocus4Edit.px2dp(con, GetFocus4Edit.getScreenWidth(con));
        // w is the screen width passed through px2dp. Example: w 360 gives (360 - 68) / 32 = 9
        // with integer division, and w 320 gives 7.
        cols = (w - 34*2)/32;
    }

    @Override
    public int getCount() {
        // Sizes 0 to 8 pass through unchanged; 9 or more users give 8 cells.
        return favList.size()<9?favList.size():8;
    }

    @Override
    public User getItem(int position) {
        return favList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    private class ViewHolder {
        SimpleDraweeView iv;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(instance.get()).inflate(R.layout.item_gv_fav, null);
            vh.iv = (SimpleDraweeView) convertView.findViewById(R.id.iv);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Example: with cols 7 and 8 users, position 7 is hidden. The else branch sets VISIBLE
        // again because cells are recycled.
        if (this.getCount() > cols && position >= this.getCount() - 1) {
            vh.iv.setVisibility(View.GONE);
        } else {
            vh.iv.setVisibility(View.VISIBLE);
            if (getItem(position).user_logo != null && !getItem(position).user_logo.equals("")) {
                vh.iv.setImageURI(Uri.parse(getItem(position).user_logo));
            } else {
                // A missing or empty logo still sets an image URI, replacing the one a recycled
                // cell held.
                vh.iv.setImageURI(Uri.parse(""));
            }
            vh.iv.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The stored user id decides the target: another user's id opens their
                    // profile, and the user's own id opens their own page.
                    if (!getItem(position).user_id.equals(ActionCommon.readPreference(instance.get(), "USERID", ""))) {
                        UtilJump.jump2Act(instance.get(), ActMePersoninfo.class, "userid", getItem(position).user_id, "username", getItem(position).user_name);
                    } else {
                        UtilJump.jump2Act(instance.get(), ActMeMydata.class, "fromFlag", "0", "username", getItem(position).user_name);
                    }
                }
            });
        }
        return convertView;
    }
    
}
