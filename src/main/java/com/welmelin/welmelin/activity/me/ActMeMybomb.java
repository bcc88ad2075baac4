/*
 * Shows the user's bombs in a list run by the SDK's ListAction. onCreate builds a row adapter over
 * dataBomb and hands it, together with the list view, tip view, URL and model classes, to a
 * ListConfiguration. initList then loads the data, and the SDK fills dataBomb through the
 * configuration. The adapter only renders each row: the bomb's thumbnail and the number of entries
 * in its hitPreciousList.
 */
package com.welmelin.welmelin.activity.me;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tortemex.sdk.action.list.IFListAdapter;
import com.tortemex.sdk.action.list.ListAction;
import com.tortemex.sdk.action.list.ListConfBuilder;
import com.tortemex.sdk.action.list.ListConfiguration;
import com.tortemex.sdk.widget.MU_TipView;
import com.tortemex.sdk.widget.MU_XListView;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.MyBomb;
import com.welmelin.welmelin.model.MyBombList;

import java.util.ArrayList;

/**
 * The treasure game's "my bombs": each bomb's picture with the number of treasures it hit.
 */
public class ActMeMybomb extends ActBase {

	private ListAction<MyBomb> actionBomb;
	private ListConfiguration<MyBomb> configurationBomb;
	private ArrayList<MyBomb> dataBomb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_mybomb);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.my_bombs_title);
		findViewById(R.id.ibtn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MU_XListView lvBomb = (MU_XListView) findViewById(R.id.lv_bomb);
		MU_TipView tipBomb = (MU_TipView) findViewById(R.id.tip_bomb);
		// Text for the tip view that is passed to the configuration below.
		tipBomb.setTipText("你还没有炸弹");

		// The same list instance goes to the adapter and to setAdapter below, so the rows the SDK
		// adds to it are what getView reads.
		dataBomb = new ArrayList<MyBomb>();
		IFListAdapter<MyBomb> adapterBomb = new IFListAdapter<MyBomb>(dataBomb, this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(c.get()).inflate(R.layout.item_me_mybomb, parent, false);
				}
				MyBomb bomb = getItem(position);
				((SimpleDraweeView) convertView.findViewById(R.id.iv_picture)).setImageURI(Uri.parse(bomb.thumbnail));
				((TextView) convertView.findViewById(R.id.tv_hit)).setText(
						c.get().getString(R.string.bomb_hit_treasures, bomb.hitPreciousList.size()));
				return convertView;
			}
		};

		configurationBomb = new ListConfBuilder<MyBomb>().setAdapter(adapterBomb, dataBomb)
				.setView(lvBomb, tipBomb)
				.setURL(ConstantUrl.WelmelinGetMyBomb)
				.setClass(MyBombList.class, MyBomb.class)
				.setTypeHTTP(1).build();
		configurationBomb.typeAutoRefresh = true;
		configurationBomb.typeGetAll = true;
		configurationBomb.typeShowNoDataToast = false;
		configurationBomb.typeShowSuccessToast = false;
		actionBomb = new ListAction<MyBomb>(this);
		actionBomb.initList(configurationBomb);
	}
}
