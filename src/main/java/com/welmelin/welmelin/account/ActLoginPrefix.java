/*
 * Lists mobile country codes loaded from an XML resource and returns the one the user taps.
 * onCreate attaches an adapter over the empty data list, fills data from UtilXml.getXML, then
 * notifies the adapter. A tap puts that row's "name" value into the result under "prefix" and
 * finishes. ActSignUp and ActInvitationCode both start this screen with request code 1 and prepend
 * "+" to the value it returns.
 */
package com.welmelin.welmelin.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortemex.sdk.action.list.IFListAdapter;
import com.tortemex.sdk.activity.IFNetworkActivity;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.util.UtilXml;

import java.util.ArrayList;
import java.util.HashMap;

public class ActLoginPrefix extends IFNetworkActivity {
	private ImageView ibtnBack;
	private ListView lvPosition;
	/**
	 * prefixes holds the parsed XML rows; data is the list the adapter reads. Each row is a map
	 * with "id" and "name" keys.
	 */
	private ArrayList<HashMap<String, String>> prefixes, data;
	private IFListAdapter<HashMap<String, String>> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_position);

		((TextView) findViewById(R.id.tv_title)).setText(R.string.country_code);

		ibtnBack = (ImageView) findViewById(R.id.ibtn_back);
		lvPosition = (ListView) findViewById(R.id.lv_position);

		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		data = new ArrayList<HashMap<String, String>>();
		adapter = new IFListAdapter<HashMap<String, String>>(data, this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Rows are recycled: a new view and holder are made only when convertView is null,
				// otherwise the holder stored in its tag is reused.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(c.get()).inflate(
							R.layout.item_me_position, null);
					holder.tvPosition = (TextView) convertView
							.findViewById(R.id.tv_position);
					holder.ivPosition = (ImageView) convertView
							.findViewById(R.id.iv_position);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Each row shows the id, two tabs, then "+" and the name, so the name is the same
				// code text that is returned on tap.
				holder.tvPosition.setText(getItem(position).get("id") + "\t\t+"
						+ getItem(position).get("name"));
				// The row image is always hidden in this list.
				holder.ivPosition.setVisibility(View.GONE);
				return convertView;
			}

			class ViewHolder {
				public TextView tvPosition;
				public ImageView ivPosition;
			}
		};
		lvPosition.setAdapter(adapter);

		lvPosition.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("prefix",
						data.get(position).get("name")));
				finish();
			}
		});

		prefixes = UtilXml.getXML(this, R.xml.xml_mobile_prefix);
		// clear then addAll replaces the list contents. The adapter was attached while the list
		// was still empty, so notifyDataSetChanged is needed to draw the rows.
		data.clear();
		data.addAll(prefixes);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ibtnBack.setOnClickListener(null);
		// Nulling the views, the adapter and the list drops the references this activity holds
		// once it is destroyed.
		ibtnBack = null;
		adapter = null;
		data = null;
		lvPosition = null;
	}
	
	@Override
	public void onBackPressed() {
		// Back only finishes without setting a result, so the caller receives a non-OK result code
		// and keeps its current prefix.
		finish();
	}
}
