/*
 * Adapts a contact list with a letter index for fast scrolling and a follow button on each row.
 * The constructor splits param into one-character sections, and buildIndex maps each section to
 * the first row whose first field matches it. getSectionForPosition and getPositionForSection use
 * that map so a letter header appears on the first row of each group. The follow button changes
 * isConcerned locally, sends a follow or unfollow request, and posts a FollowingEvent on success.
 * notifyDataSetChanged rebuilds the index each time, so the map follows the current list.
 */
package com.welmelin.welmelin.activity.explore;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortemex.sdk.action.ActionCommon;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.model.SimpleModel;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.me.ActMePersoninfo;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.AttentionModel;
import com.welmelin.welmelin.model.FollowingEvent;
import com.welmelin.welmelin.model.GetConcernedOrInvitation;
import com.welmelin.welmelin.util.UtilJump;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class AddfriendsAdapter extends ArrayAdapter<GetConcernedOrInvitation>
		implements SectionIndexer {

	private int resource;
	private HashMap<String, Integer> azIndexer;
	private String[] sections;
	/**
	 * getView sets the letter header's text and visibility only while this is 1.
	 */
	private int flag = 1;
	/**
	 * Overwritten by each row getView draws and compared there with the stored user id, so it
	 * holds the user of the row most recently drawn.
	 */
	private String id;

	public AddfriendsAdapter(Context context, int textViewResourceId,
			List<GetConcernedOrInvitation> objects, String param) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		// 建立section方法
		sections = new String[param.length()];
		// Each character of param becomes one section, in order, e.g. "ABC" gives sections A, B,
		// C.
		for (int i = 0; i < sections.length; i++) {
			sections[i] = String.valueOf(param.charAt(i));
		}
		azIndexer = new HashMap<String, Integer>();
		buildIndex();
	}

	private void buildIndex() {
		if (getCount() == 0) {
			return;
		}
		// Records the first row of each run of equal first values, which relies on rows being
		// sorted by first; otherwise a later run of the same letter overwrites the earlier
		// position. Rows A, A, C give A→0 and C→2.
		GetConcernedOrInvitation contact = getItem(0);
		String index = contact.first;
		azIndexer.put(index, 0);
		for (int i = 0; i < getCount(); i++) {
			contact = getItem(i);
			if (contact.first != null && !contact.first.equals(index)) {
				index = contact.first;
				azIndexer.put(index, i);
			}
		}
		// 假如某个section不存在，如z，会造成在int[] section的z处是空的，在位置错乱
		int position = 0;
		// Sections with no rows take the position of the nearest earlier section that has rows, or
		// 0 if there is none; with sections ABC and rows A, A, C, B maps to 0.
		for (int i = 0; i < sections.length; i++) {
			index = sections[i];
			if (azIndexer.containsKey(index)) {
				position = azIndexer.get(index);
			} else {
				azIndexer.put(index, position);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GetConcernedOrInvitation contact = getItem(position);
		LinearLayout view;
		ViewHolder holder;
		if (convertView == null) {
			view = (LinearLayout) LayoutInflater.from(getContext()).inflate(
					resource, parent, false);
			holder = new ViewHolder();
			holder.header = (SimpleDraweeView) view
					.findViewById(R.id.iv_header);
			holder.name = (TextView) view.findViewById(R.id.tv_name);
			holder.no = (TextView) view.findViewById(R.id.tv_no);
			holder.btnadd = (Button) view.findViewById(R.id.btn_add);
			holder.sortKey = (TextView) view.findViewById(R.id.sort_key);
			view.setTag(holder);
		} else {
			view = (LinearLayout) convertView;
			holder = (ViewHolder) view.getTag();
		}

		id = contact.user_id;
		holder.name.setText(contact.name);
		holder.no.setText(String.format(
				getContext().getString(R.string.welmelin_nick_name),
				contact.nickname));
		// A null logo is treated as empty, and an empty one clears the image with an empty URI.
		if (!getIsNullAddress(contact.logo).equals("")) {
			holder.header.setImageURI(Uri.parse(contact.logo));
		} else {
			holder.header.setImageURI(Uri.parse(""));
		}
		// A new listener is attached on each bind, capturing this row's contact, so a recycled
		// view opens the contact it currently shows; it jumps only for a non-empty user_id.
		holder.header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点头像跳转
				if (contact.user_id != null && !contact.user_id.equals("")) {
					UtilJump.jump2Act(getContext(), ActMePersoninfo.class,
							"userid", contact.user_id, "username",
							contact.nickname);
				}
			}
		});

		// Hides the follow button on the signed-in user's own row; "-1" is the default when no
		// USERID is stored.
		if (ActionCommon.readPreference(getContext(), "USERID", "-1").equals(id)) {
			holder.btnadd.setVisibility(View.GONE);
		}else {
			holder.btnadd.setVisibility(View.VISIBLE);
		}
		// 根据isConcerned的值来选择背景
		// 0 未关注 1 已关注 2 相互关注 3 被关注
		if (contact.isConcerned == 0 || contact.isConcerned == 3) {
			// Statuses 0 and 3 show the add icon, 1 the followed icon, and any other value the
			// mutual icon.
			holder.btnadd.setBackgroundResource(R.drawable.addattention);
		} else if (contact.isConcerned == 1) {
			holder.btnadd.setBackgroundResource(R.drawable.acheck2);
		} else
			holder.btnadd.setBackgroundResource(R.drawable.a2wayfollow2);

		// A fresh OCL ties the button to the contact and position of this bind.
		holder.btnadd.setOnClickListener(new OCL(contact, position));

		// When flag is not 1, sortKey keeps whatever state the recycled view had.
		if (flag == 1) {
			// The letter shows only on the row that starts its section, e.g. with rows A, A, C it
			// appears on rows 0 and 2.
			int section = getSectionForPosition(position);

			if (position == getPositionForSection(section)) {
				holder.sortKey.setText(contact.first);
				holder.sortKey.setVisibility(View.VISIBLE);
			} else {
				holder.sortKey.setVisibility(View.GONE);
			}
		}
		return view;
	}

	/**
	 * Handles one row's follow button and the reply to the request it sends; query code 0 marks a
	 * follow and 1 an unfollow.
	 */
	public class OCL implements View.OnClickListener, IFOnNetworkListener {

		GetConcernedOrInvitation contact;
		int position;

		public OCL(GetConcernedOrInvitation contact, int position) {
			this.contact = contact;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btn_add) {

				RequestParams params = new RequestParams();
				params.put("uid", contact.user_id);
				// 0 未关注 1 已关注 2 相互关注 3 被关注
				if (contact.isConcerned == 0
						|| contact.isConcerned == 3) {
					IFNetworkGeneralAction.getData(getContext(),
							AddfriendsAdapter.OCL.this,
							ConstantUrl.COMMON_ADDFOLLOWER, params, AttentionModel.class, 0);
					// The status changes right after the request is issued, without waiting for
					// the reply: 0 becomes 1 and 3 becomes 2.
					if (contact.isConcerned == 0) {
						contact.isConcerned = 1;
					} else {
						contact.isConcerned = 2;
					}
				} else {
					IFNetworkGeneralAction.getData(getContext(),
							AddfriendsAdapter.OCL.this,
							ConstantUrl.COMMON_CANCELFOLLOWER, params,
							SimpleModel.class, 1);
					// Unfollow turns 2 into 3 and any other value into 0.
					if (contact.isConcerned == 2) {
						contact.isConcerned = 3;
					} else {
						contact.isConcerned = 0;
					}
				}
				// Redraws with the new status; this override also rebuilds the letter index.
				notifyDataSetChanged();
			}
		}

		@Override
		public void onSuccessReply(Object output, int queryCode) {
			// Posts a FollowingEvent carrying the same code as the request; any other code posts
			// nothing.
			switch (queryCode) {
			case 0:
				EventBus.getDefault().post(new FollowingEvent(0));
				break;
			case 1:
				EventBus.getDefault().post(new FollowingEvent(1));
				break;
			}

		}

		@Override
		public void onFailureReply(String errorMsg, int queryCode) {

		}

	}

	private String getIsNullAddress(String str) {
		if (str == null) {
			return "";
		}
		return str;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	static class ViewHolder {
		public SimpleDraweeView header;
		public TextView name;
		public Button btnadd;
		public TextView no;
		public TextView sortKey;
	}

	@Override
	public int getPositionForSection(int section) {
		// Out-of-range sections map to row 0. Otherwise the lookup relies on buildIndex having given
		// every section a position, which happens only for a non-empty list.
		if (section >= sections.length) {
			return 0;
		}
		return azIndexer.get(sections[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first section equal to the row's first value; a value matching no section,
		// null included, falls into the last section.
		GetConcernedOrInvitation contact = getItem(position);
		String index = contact.first;
		for (int i = 0; i < sections.length; i++) {
			if (sections[i].equals(index)) {
				return i;
			}
		}
		return sections.length - 1;
	}

	@Override
	public String[] getSections() {
		return sections;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing first keeps entries from removed rows or letters from surviving, and rebuilding
		// before super means rows redrawn afterwards read the new positions.
		azIndexer.clear();
		buildIndex();
		super.notifyDataSetChanged();
	}
}
