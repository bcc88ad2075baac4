/*
 * Extends the rank list with two leading rows. Row 0 is the same game detail header of five tabs
 * and a cover image, row 1 is the invite banner with its popup, and rows from 2 on are rank rows
 * drawn by RankListAdapter at position - 2. The count is the rank count plus two, or just two when
 * data is null. The tabs share one listener from the caller, the highlighted tab comes from
 * setSelectedButtonIndex, and the invite popup reads invitationMessage when tapped.
 */
package com.welmelin.welmelin.activity.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.model.GameRank;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.util.ShareInviteUtil;

import java.util.ArrayList;

public class GameRankListAdapter extends RankListAdapter {

	/**
	 * This is read when an invite option is tapped, not when the row is built.
	 */
	String invitationMessage="";
	String homeImageURL;
	View.OnClickListener onClickListener;
	/**
	 * Tab to highlight, from 0 to 4 for new, hot, rank, rule, mine. It defaults to 0, and any
	 * other value highlights none.
	 */
	int selectedButtonIndex;
	public GameRankListAdapter(ArrayList<GameRank> data, Context c, String homeImageURL, View.OnClickListener onClickListener) {
		super(data, c);
		this.onClickListener=onClickListener;
		this.homeImageURL=homeImageURL;
	}

	/**
	 * This only stores the index, which takes effect when row 0 is next built.
	 */
	public void setSelectedButtonIndex(int buttonIndex){
		selectedButtonIndex = buttonIndex;
	}
	
	@Override
	public int getCount() {
		// For example, three ranks give five rows: the header, the banner, then ranks one to
		// three.
		return data==null?2:data.size()+2;
	}

	@Override
	public GameRank getItem(int position) {
		// This indexes the rank data with no offset. It lines up because getView has already
		// subtracted two before the superclass calls it.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		View rootView;
		// The header and banner rows ignore convertView and inflate fresh views, which carry no
		// tag.
		if(position == 0){
			rootView=LayoutInflater.from(c.get()).inflate(R.layout.act_game_detail_header, parent, false);
			Button newButton=(Button) rootView.findViewById(R.id.gameNewButton);
			Button hotButton=(Button) rootView.findViewById(R.id.gameHotButton);
			Button rankButton=(Button) rootView.findViewById(R.id.gameRankButton);
			Button ruleButton=(Button) rootView.findViewById(R.id.gameRuleButton);
			Button mineButton=(Button) rootView.findViewById(R.id.gameMineButton);
			
			newButton.setOnClickListener(onClickListener);
			hotButton.setOnClickListener(onClickListener);
			rankButton.setOnClickListener(onClickListener);
			ruleButton.setOnClickListener(onClickListener);
			mineButton.setOnClickListener(onClickListener);
			switch(selectedButtonIndex){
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
			
			SimpleDraweeView sv_gameHomeImage=(SimpleDraweeView) rootView.findViewById(R.id.gameHomeImageView);
			int sw=GetFocus4Edit.getScreenWidth(c.get());
			// The height is three quarters of the screen width, so a 720 px wide screen gives 540
			// px.
			int sh=sw*3/4;
			sv_gameHomeImage.setMaxWidth(sw);
			sv_gameHomeImage.setMaxHeight(sh);
			sv_gameHomeImage.setLayoutParams(new LinearLayout.LayoutParams(sw, sh));
			sv_gameHomeImage.setImageURI(Uri.parse(homeImageURL));
			
		}else if(position == 1){
			rootView=LayoutInflater.from(c.get()).inflate(R.layout.layout_invite, parent, false);
			final TextView tvInvite=(TextView) rootView.findViewById(R.id.tv_invite);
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
		}else{
			// A header or banner view arrives without a tag. Passing null makes RankListAdapter
			// inflate a new rank row instead of casting the missing tag to its view holder.
			if(convertView==null||convertView.getTag()==null){
				// Subtracting two maps list row 2 to rank 0, which RankListAdapter labels "No.1".
				// Its click handler receives the same shifted index.
				convertView=super.getView(position-2, null, parent);
			}else{
				convertView=super.getView(position-2, convertView, parent);
			}
			rootView=convertView;
		}
		return rootView;
	}
}
