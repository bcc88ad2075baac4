/*
 * Requests the friends the user invited, sorts them by the section of their initial and shows them
 * through StatisticsAdapter. A SectionIndexer, whose sections come from the alphabet string,
 * drives fast scrolling. dataHide is the one list shared by the adapter and the indexer, so each
 * reply refills it in place.
 */
package com.welmelin.welmelin.activity.game;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.MyInvitationHide;
import com.welmelin.welmelin.model.MyInvitationHideList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Friends' treasure statistics: the friends the user invited, with how many treasures they hid and
 * their money, in sections "#", A to Z by initial.
 */
public class ActGameStatistics extends ActBase {

	/**
	 * queryCode of the single request, matched in onSuccessReply.
	 */
	private static final int NET_MYINVITATIONHIDE = 1;
	private static final String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private ArrayList<MyInvitationHide> dataHide = new ArrayList<MyInvitationHide>();
	private StatisticsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_game_statistics);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.friends_treasure_title);
		findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new StatisticsAdapter(this, R.layout.item_game_statistics, dataHide);
		adapter.setIndexer(new SectionIndexer() {
			@Override
			public Object[] getSections() {
				return alphabet.split("");
			}

			@Override
			public int getPositionForSection(int section) {
				// Returns the first row whose section is at or after the one asked, or the list
				// size if none is; this relies on the list being sorted. Example: row sections
				// [0,1,1,4] and section 2 give row 3.
				for (int i = 0; i < dataHide.size(); i++) {
					if (sectionOf(dataHide.get(i)) >= section) {
						return i;
					}
				}
				return dataHide.size();
			}

			@Override
			public int getSectionForPosition(int position) {
				return sectionOf(dataHide.get(position));
			}
		});
		((ListView) findViewById(R.id.lv_statistics)).setAdapter(adapter);
		IFGetNetworkData(ConstantUrl.SYSTEM_MYINVITATIONHIDE, null, MyInvitationHideList.class, NET_MYINVITATIONHIDE);
	}

	/**
	 * Initials outside A to Z go to "#", section 0.
	 */
	private static int sectionOf(MyInvitationHide item) {
		// Upper-cases the initial and returns its index in alphabet, so "c" gives 3. -1 for
		// anything not found is clamped to 0.
		return Math.max(0, alphabet.indexOf(item.getInitial().toUpperCase()));
	}

	@Override
	public void onSuccessReply(Object object, int queryCode) {
		super.onSuccessReply(object, queryCode);
		switch (queryCode) {
		case NET_MYINVITATIONHIDE:
			ArrayList<MyInvitationHide> list = ((MyInvitationHideList) object).getListItem();
			// Only sections are compared. Collections.sort is stable, so rows keep the reply's
			// order within one letter.
			Collections.sort(list, new Comparator<MyInvitationHide>() {
				@Override
				public int compare(MyInvitationHide lhs, MyInvitationHide rhs) {
					return sectionOf(lhs) - sectionOf(rhs);
				}
			});
			// Refilled rather than replaced, so the adapter and the indexer keep reading the same
			// list.
			dataHide.clear();
			dataHide.addAll(list);
			adapter.notifyDataSetChanged();
			break;
		}
	}
}
