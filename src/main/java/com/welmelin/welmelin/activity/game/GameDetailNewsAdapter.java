/*
 * Adapts the shared news list to a game page by placing a header row at position 0 and shifting
 * every post down by one. The header carries the five tab buttons, which all use the listener
 * handed in by the owning fragment, and highlights the one given by selectedButtonIndex. It also
 * shows homeImageURL, which the fragment may overwrite before redrawing. Rows below the header are
 * drawn by NewsAdapter. Two onEvent handlers, called by EventBus once the fragment registers the
 * adapter, remove a deleted post or rewrite a user's name and logo across posts, likes and
 * comments.
 */
package com.welmelin.welmelin.activity.game;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.all.NewsAdapter;
import com.welmelin.welmelin.model.News;
import com.welmelin.welmelin.model.PostDeleteEvent;
import com.welmelin.welmelin.model.ProfileUpdateEvent;
import com.welmelin.welmelin.model.Reply;
import com.welmelin.welmelin.model.User;
import com.welmelin.welmelin.util.GetFocus4Edit;

import java.util.ArrayList;

public class GameDetailNewsAdapter extends NewsAdapter {

    /**
     * 0 to 4 select New, Hot, Rank, Rule or Mine; any other value highlights none.
     */
    int selectedButtonIndex;
    View.OnClickListener onClickListener;
    String homeImageURL;

    public GameDetailNewsAdapter(ArrayList<News> data, Context c, String url, View.OnClickListener listener) {
        super(data, c);

        onClickListener = listener;
        homeImageURL = url;
    }

    public void setSelectedButtonIndex(int index) {
        selectedButtonIndex = index;
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty or null list still shows the tab buttons.
        if(data ==null)return 1;
        return data.size() + 1;
    }

    @Override
    public News getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(position == 0) {
            // The header is inflated anew on every call instead of reusing convertView, and this
            // code never gives it a tag.
            convertView = LayoutInflater.from(c.get()).inflate(R.layout.act_game_detail_header, parent, false);

            Button newButton = (Button) convertView.findViewById(R.id.gameNewButton);
            Button hotButton = (Button) convertView.findViewById(R.id.gameHotButton);
            Button rankButton = (Button) convertView.findViewById(R.id.gameRankButton);
            Button ruleButton = (Button) convertView.findViewById(R.id.gameRuleButton);
            Button mineButton = (Button) convertView.findViewById(R.id.gameMineButton);

            newButton.setOnClickListener(onClickListener);
            hotButton.setOnClickListener(onClickListener);
            rankButton.setOnClickListener(onClickListener);
            ruleButton.setOnClickListener(onClickListener);
            mineButton.setOnClickListener(onClickListener);

            switch (selectedButtonIndex) {
                case 0:
                    newButton.setTextColor(Color.WHITE);
                    newButton.setSelected(true);
                    break;
                case 1:
                    hotButton.setTextColor(Color.WHITE);
                    hotButton.setSelected(true);
                    break;
                case 2:
                    rankButton.setTextColor(Color.WHITE);
                    rankButton.setSelected(true);
                    break;
                case 3:
                    ruleButton.setTextColor(Color.WHITE);
                    ruleButton.setSelected(true);
                    break;
                case 4:
                    mineButton.setTextColor(Color.WHITE);
                    mineButton.setSelected(true);
                    break;
            }

            SimpleDraweeView homeImageView = (SimpleDraweeView) convertView.findViewById(R.id.gameHomeImageView);

            // The image takes the full screen width at a 4:3 ratio. Width 1080 gives 3*1080/4 =
            // 810; multiplying before dividing keeps precision, so 1081 gives 3243/4 = 810.
            int width = GetFocus4Edit.getScreenWidth(c.get());
            int height = 3 * width / 4;

            homeImageView.setMaxWidth(width);
            homeImageView.setMaxHeight(height);

            homeImageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

            homeImageView.setImageURI(Uri.parse(homeImageURL));


        } else {
            // A recycled view without a tag, such as the header, is not handed on, so NewsAdapter
            // builds a fresh row. position - 1 maps row 1 to post 0.
            if(convertView != null && convertView.getTag() != null) {
                convertView = super.getView(position - 1, convertView, parent);
            } else {
                convertView = super.getView(position - 1, null, parent);
            }

        }
        return convertView;
    }

    public void onEvent(PostDeleteEvent  event) {
        String postId = event.postId;

        // Stops at the first match, so one post is removed and the list is redrawn once.
        for(int i = 0; i < data.size(); i ++) {
            News news = data.get(i);
            if(news.id.equals(postId)) {
                data.remove(i);
                this.notifyDataSetChanged();
                break;
            }
        }
    }

    public void  onEvent(ProfileUpdateEvent event) {
        String newName = event.userName;
        String newLogo = event.userLogo;
        String userId = event.userId;

        // Each post is checked as author, liker and commenter, since one user may appear in all
        // three; the list is redrawn once after the loop.
        for(int i = 0; i < data.size(); i ++) {
            News news = data.get(i);
            if (news.user_id.equals(userId)) {
                news.user_logo = newLogo;
                news.user_name = newName;
            }

            // The like and comment lists are read only when their counts are positive and the
            // post has them.
            if (news.good_num > 0 && news.user_good_list != null) {
                for (int j = 0; j < news.user_good_list.size(); j ++) {
                    User user = news.user_good_list.get(j);
                    if (user.user_id.equals(userId)) {
                        user.user_logo = newLogo;
                        user.user_name = newName;
                    }
                }
            }

            if(news.comment_num > 0 && news.comment_list != null) {
                for (int j = 0; j < news.comment_list.size(); j ++) {
                    Reply reply = news.comment_list.get(j);
                    if (reply.from_user_id.equals(userId)) {
                        reply.from_user_logo = newLogo;
                        reply.from_user_name = newName;
                    }
                    // The reply target is optional, so an absent or empty to_user_id is skipped.
                    if (reply.to_user_id != null && !reply.to_user_id.isEmpty()) {
                        if (reply.to_user_id.equals(userId)) {
                            reply.to_user_logo = newLogo;
                            reply.to_user_name = newName;
                        }
                    }
                }
            }
        }

        notifyDataSetChanged();
    }
}
