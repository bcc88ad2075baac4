/*
 * Feeds a game list in which row 0 is an invite banner and each later row shows one Game. The
 * count is one more than the list size, and row n reads game n-1. Tapping the banner opens a popup
 * that offers a share invite or a screen that sends the invitation message. Both options read
 * invitationMessage when tapped, so a message set after the rows are drawn still applies. The
 * context is held weakly and cast to Activity on those taps, so it must be an Activity that is
 * still alive.
 */
package com.welmelin.welmelin.activity.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.model.Game;
import com.welmelin.welmelin.util.ShareInviteUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GameListAdapter extends BaseAdapter {

	public String invitationMessage="";
	public ArrayList<Game> gameList = new ArrayList<Game>();
	/**
	 * A weak reference does not stop the context from being collected, and after that get()
	 * returns null.
	 */
	protected WeakReference<Context> c;

	public GameListAdapter(ArrayList<Game> data, Context c) {
		this.gameList = data;
		this.c = new WeakReference<Context>(c);
	}

	@Override
	public int getCount() {
		// The extra row is the invite banner, so an empty list still yields one row.
		return gameList.size() + 1;
	}

	@Override
	public Game getItem(int position) {
		// This indexes the game list directly, so getView passes position - 1 to skip the banner.
		return gameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (position == 0) {
			// The banner row never reuses convertView and is left without a tag.
			convertView=LayoutInflater.from(c.get()).inflate(R.layout.layout_invite, parent, false);
			final TextView tvInvite=(TextView) convertView.findViewById(R.id.tv_invite);
			tvInvite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View contentView = LayoutInflater.from(c.get()).inflate(R.layout.view_game_invite, parent, false);
					final PopupWindow pop = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					pop.setBackgroundDrawable(new BitmapDrawable()); //设置点击消失，要设置背景才能使点击外部控件消失
					pop.setOutsideTouchable(true);
					pop.setFocusable(true); //设置touchble与focusable获得外部点击事件
					RelativeLayout rlChat=(RelativeLayout) contentView.findViewById(R.id.rl_chat);
					RelativeLayout rlMsg=(RelativeLayout) contentView.findViewById(R.id.rl_msg);
					rlChat.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ShareInviteUtil su = new ShareInviteUtil();
							su.invitationMessage = invitationMessage;
							su.invite((Activity) c.get());
							pop.dismiss();
						}
					});
					rlMsg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent= new Intent(c.get(), ActGameInvite.class);
							intent.putExtra("invitationMessage", invitationMessage);
							((Activity)c.get()).startActivity(intent);
							pop.dismiss();
						}
					});
					if (pop.isShowing()) {
						pop.dismiss();
					} else {
						pop.showAtLocation(tvInvite, Gravity.CENTER_HORIZONTAL, 0, 0);
						pop.showAsDropDown(v); 
					}
				}
			});
		} else {
			Game game = getItem(position - 1);
			ViewHolderGame vh;
			// A null tag marks the untagged banner row. Such a view is inflated again as a game
			// row instead of being cast to ViewHolderGame.
			if (convertView == null || convertView.getTag() == null) {
				vh = new ViewHolderGame();
			} else {
				vh = (ViewHolderGame) convertView.getTag();
			}
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(c.get()).inflate(R.layout.item_game, parent, false);
				vh.tvGameName = (TextView) convertView.findViewById(R.id.tv_game_name);
				vh.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
				vh.tvUserCnt = (TextView) convertView.findViewById(R.id.tv_user_cnt);
				vh.tvPostCnt = (TextView) convertView.findViewById(R.id.tv_post_cnt);
				vh.tvGoodCnt = (TextView) convertView.findViewById(R.id.tv_good_cnt);
				vh.ivPhoto = (SimpleDraweeView) convertView.findViewById(R.id.iv_photo);
				convertView.setTag(vh);
			}

			// A game named Chess shows as "# Chess #". The counts below become text through string
			// concatenation.
			vh.tvGameName.setText("# " + game.gameName + " #");
			vh.tvComment.setText(game.stripLatestPostContent());
			vh.tvUserCnt.setText("" + game.userCount);
			vh.tvPostCnt.setText("" + game.postCount);
			vh.tvGoodCnt.setText("" + game.goodCount);
			vh.ivPhoto.setImageURI(Uri.parse(game.latestPostPicUrl));
		}

		return convertView;
	}

	public void setInvitationMessage(String message){
		invitationMessage=message;
	}
	
	/**
	 * Holds the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	static class ViewHolderGame {
		TextView tvGameName;
		TextView tvComment;
		TextView tvUserCnt;
		TextView tvPostCnt;
		TextView tvGoodCnt;
		SimpleDraweeView ivPhoto;
	}
}
