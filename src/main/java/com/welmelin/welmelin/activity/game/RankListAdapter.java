/*
 * Shows a ranking of users, one row per GameRank with the user's name, ranking text, place number
 * and logo. Each row gets a click listener that compares the row's userID with the stored USERID
 * preference. A match opens the current user's own data screen, and any other user opens that
 * user's profile screen.
 */
package com.welmelin.welmelin.activity.game;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.list.IFListAdapter;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.me.ActMeMydata;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;
import com.welmelin.welmelin.model.GameRank;
import com.welmelin.welmelin.util.UtilJump;

import java.util.ArrayList;

public class RankListAdapter extends IFListAdapter<GameRank> {

	/**
	 * The count, the items and the click handler all read this field.
	 */
	public ArrayList<GameRank> data = new ArrayList<GameRank>();

	public RankListAdapter(ArrayList<GameRank> data, Context c) {
		super(data, c);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public GameRank getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameRank rank = getItem(position);
		ViewHolderRank vh;
		// Reuse depends on convertView carrying a ViewHolderRank tag, so callers must not pass in
		// a view from another layout.
		if (convertView == null) {
			vh = new ViewHolderRank();
		} else {
			vh = (ViewHolderRank) convertView.getTag();
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(c.get()).inflate(R.layout.item_game_rank, parent, false);
			vh.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
			vh.tvPostCnt = (TextView) convertView.findViewById(R.id.tv_post_cnt);
			vh.tvRank = (TextView) convertView.findViewById(R.id.tv_rank);
			vh.ivLogo = (SimpleDraweeView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(vh);
		}

		vh.tvUserName.setText(rank.userName);
		vh.tvPostCnt.setText(rank.rankingContent);
		// Place numbers start at one, so position 0 shows "No.1".
		vh.tvRank.setText("No." + (position + 1));
		// A null or empty logo takes the else branch, so a recycled row still gets a new URI
		// instead of keeping the previous user's logo.
		if (rank.userLogo != null && !rank.userLogo.equals("")) {
			vh.ivLogo.setImageURI(Uri.parse(rank.userLogo));
		} else {
			vh.ivLogo.setImageURI(Uri.parse(""));
		}
		convertView.setClickable(true);
		// Each bind creates a new listener that captures this row's position and replaces any
		// listener left from the row's earlier use.
		convertView.setOnClickListener(new OCL(position));
		return convertView;
	}
	
	/**
	 * The stored position is looked up through getItem at click time, so the handler reads
	 * whatever data holds at that moment.
	 */
	public class OCL implements View.OnClickListener {

		int position;

		public OCL(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			String userID = ActionCommon.readPreference(c.get(), "USERID", "");
			if (userID.equals(getItem(position).userID)) {
				UtilJump.jump2Act(c.get(), ActMeMydata.class, "fromFlag", "0",
						"username", getItem(position).userName);
			} else {
				UtilJump.jump2Act(c.get(), ActMePersoninfo.class, "userid", getItem(position).userID,
						"username", getItem(position).userName);
			}
		}
	}
	
	static class ViewHolderRank {
		TextView tvUserName;
		TextView tvRank;
		TextView tvPostCnt;
		SimpleDraweeView ivLogo;
	}
}
