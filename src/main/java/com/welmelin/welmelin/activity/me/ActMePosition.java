/*
 * Lets the user pick a province, then a city, then a district from XML resources, and returns the
 * three names as one space-joined "address" extra. A single list, data, backs the adapter and is
 * refilled from provinces, cities or districts as step moves from 0 to 1 to 2. step alone records
 * which level is on screen. A click moves down a level, back() moves up one, and back at step 0
 * cancels. provinces is loaded once at the end of onCreate, while cities and districts are
 * reloaded on each pick.
 */
package com.welmelin.welmelin.activity.me;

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
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.util.UtilXml;

import java.util.ArrayList;
import java.util.HashMap;

public class ActMePosition extends ActBase {

	private ImageView ibtnBack;

	private IFListAdapter<HashMap<String, String>> positionAdapter;

	private ListView lvPosition;

	private ArrayList<HashMap<String, String>> data;

	private ArrayList<HashMap<String, String>> provinces;

	private ArrayList<HashMap<String, String>> cities;

	private ArrayList<HashMap<String, String>> districts;

	/**
	 * The level on screen: 0 provinces, 1 cities, 2 districts. It is also the slot in address that
	 * the next click writes.
	 */
	private int step = 0;

	/**
	 * Holds the name picked at each level. Going back and picking again overwrites a slot, so the
	 * result holds only the latest choices.
	 */
	private String[] address = new String[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_me_position);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.profile_location_setting_title);
		ibtnBack = (ImageView) findViewById(R.id.ibtn_back);
		lvPosition = (ListView) findViewById(R.id.lv_position);
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		data = new ArrayList<HashMap<String, String>>();
		// The adapter is given data itself, so refilling data and calling notifyDataSetChanged is
		// how each level change reaches the screen.
		positionAdapter = new IFListAdapter<HashMap<String, String>>(data, this) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// A recycled row already carries its ViewHolder in its tag, so the view lookups
				// run only when a row is first inflated.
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
				holder.tvPosition.setText(getItem(position).get("name"));
				// The icon is hidden on every row, recycled ones included.
				holder.ivPosition.setVisibility(View.GONE);
				return convertView;
			}

			class ViewHolder {
				public TextView tvPosition;

				public ImageView ivPosition;
			}
		};
		lvPosition.setAdapter(positionAdapter);

		// Province -> city -> district; the third pick returns the joined address
		lvPosition.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View childView,
					int position, long id) {
				// Written before step changes, so address[0] gets the province, address[1] the
				// city and address[2] the district.
				address[step] = data.get(position).get("name");
				if (step == 0) {
					step = 1;
					// position indexes provinces because data was last filled from it. The province
					// "id" selects cities by PID.
					cities = UtilXml.getXML(ActMePosition.this,
							R.xml.xml_cities, "City", "CityName", "PID",
							provinces.get(position).get("id"));
					data.clear();
					data.addAll(cities);
				} else if (step == 1) {
					step = 2;
					// Same pairing at the next level: data mirrors cities here, and the city
					// "id" filters districts by CID.
					districts = UtilXml.getXML(ActMePosition.this,
							R.xml.xml_districts, "District", "DistrictName",
							"CID", cities.get(position).get("id"));
					data.clear();
					data.addAll(districts);
				} else if (step == 2) {
					// This is reached only at step 2, so all three slots are set. For example,
					// picks A, B and C give "A B C".
					setResult(RESULT_OK, new Intent().putExtra("address",
							address[0] + " " + address[1] + " " + address[2]));
					finish();
				}
				positionAdapter.notifyDataSetChanged();
			}
		});

		// Loaded after the listener is set; the list shows provinces once notifyDataSetChanged
		// runs.
		provinces = UtilXml.getXML(this, R.xml.xml_provinces, "Province",
				"ProvinceName");
		data.clear();
		data.addAll(provinces);
		positionAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the listener before dropping the view references.
		ibtnBack.setOnClickListener(null);
		ibtnBack = null;
		positionAdapter = null;
		lvPosition = null;
	}

	/**
	 * Undoes one level. From step 1 it restores the province list, and from step 2 it restores the
	 * cached city list without reading XML again. At step 0 the activity ends with RESULT_CANCELED
	 * and no address.
	 */
	private void back() {
		if (step == 0) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (step == 1) {
			step = 0;
			data.clear();
			data.addAll(provinces);
		} else if (step == 2) {
			step = 1;
			data.clear();
			data.addAll(cities);
		}
		positionAdapter.notifyDataSetChanged();
	}

}
