/*
 * Shows the user's followed places in a list whose first row is a fixed "nearby" entry, and opens
 * the map activity for whichever row is tapped. Followed places come from a server request made in
 * onCreate, and onSuccessReply appends them after that first row. Tapping row 0 starts an AMap
 * location request under a progress dialog, and onLocationChanged(AMapLocation) then opens the map
 * at the device position. Other rows open the map at their stored coordinates and radius. The
 * activity and its adapter share the single dataPosition list, so every add or remove must be
 * followed by notifyDataSetChanged.
 */
package com.welmelin.welmelin.activity.me;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.tortemex.sdk.widget.MU_Toast;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.map.ActMap;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Feedback;
import com.welmelin.welmelin.model.MyPosition;
import com.welmelin.welmelin.model.MyPositionList;

import java.util.ArrayList;

public class ActMeMyposition extends ActBase implements AMapLocationListener{

	/**
	 * Request codes passed with each network call so onSuccessReply can tell the replies apart.
	 */
	private static final int NET_GETMYCONCERNEDAREAS = 1;
	private static final int NET_CANCELCONCERNEDAREAS = 2;

	private ProgressDialog mLocatingProgressDialog = null;
    private LocationManagerProxy mLocationManagerProxy;

	private ImageView ibtnBack;
	private RelativeLayout mTopView;
	private ListView lvPosition;

	private ArrayList<MyPosition> dataPosition;
	private DataAdapter<MyPosition> adapter_location;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IFsetShowWaitingDialog(false);
		setContentView(R.layout.act_me_myposition);
		mTopView = (RelativeLayout) findViewById(R.id.top);

		ibtnBack = (ImageView) findViewById(R.id.ibtn_back);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.my_following_location_title));

		lvPosition = (ListView) findViewById(R.id.lv_position);
		dataPosition = new ArrayList<MyPosition>();

		// Placeholder for row 0; its "0" coordinates are never parsed, because tapping row 0 takes
		// the location branch instead.
		MyPosition data = new MyPosition();
		data.lat = "0";
		data.lng = "0";
		data.place_name = getResources().getString(R.string.nearby);
		dataPosition.add(data);

		adapter_location = new DataAdapter<MyPosition>(dataPosition, this);
		lvPosition.setAdapter(adapter_location);
		lvPosition.setClickable(true);
		lvPosition.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (position == 0) {
					// The dialog is created once and then reused; the final false makes it
					// non-cancelable, so it stays up until the location callback dismisses it.
					if (mLocatingProgressDialog == null) {
						mLocatingProgressDialog = ProgressDialog.show(ActMeMyposition.this, null, getString(R.string.locating_message), true, false);
					} else {
						mLocatingProgressDialog.show();
					}
					// A proxy is fetched on every tap of row 0, and the result arrives in
					// onLocationChanged(AMapLocation).
					mLocationManagerProxy = LocationManagerProxy.getInstance(ActMeMyposition.this);
					mLocationManagerProxy.setGpsEnable(true);
					mLocationManagerProxy.requestLocationData("lbs", -1, 30, ActMeMyposition.this);
				} else {
					// Coordinates are stored as strings, so a value that is not numeric throws
					// NumberFormatException here.
					Double lat = Double.parseDouble(dataPosition.get(position).lat);
					Double lng = Double.parseDouble(dataPosition.get(position).lng);
					String title = dataPosition.get(position).place_name;
					Intent i = new Intent(ActMeMyposition.this, ActMap.class);
					i.putExtra("lat", lat);
					i.putExtra("lng", lng);
					i.putExtra("title", title);
					i.putExtra("isRefreshable", true);
					// By now the radius may hold 2000 instead of 0, since getView replaces a zero
					// radius while drawing the row.
					i.putExtra("radius", dataPosition.get(position).radius);
					startActivity(i);
				}

			}
		});

		ibtnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActMeMyposition.this.finish();
			}
		});
		// Tapping the top bar scrolls the list back to its first row.
		mTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != lvPosition) {
					lvPosition.setSelection(0);
				}
			}
		});

		// The reply arrives in onSuccessReply and is appended after the placeholder, so row 0
		// stays at index 0.
		IFGetNetworkData(ConstantUrl.COMMON_GETFOLLOWEDPLACEFORMAP, null, MyPositionList.class, NET_GETMYCONCERNEDAREAS);

	}

	/**
	 * 释放内存
	 */
	protected void onDestroy() {
		super.onDestroy();
        lvPosition.setOnItemClickListener(null);
        lvPosition = null;
        ibtnBack.setOnClickListener(null);
        ibtnBack = null;
		// The field is non-null only while a request is outstanding, because the location callback
		// clears it.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
			mLocationManagerProxy = null;
		}

		// getWindow() is checked so that a dialog which was never attached is not dismissed.
		if (mLocatingProgressDialog != null && mLocatingProgressDialog.getWindow() != null) {
			mLocatingProgressDialog.dismiss();
		}

	}

	/**
	 * Holds the same list object as dataPosition, so changes made by the activity show up once
	 * notifyDataSetChanged is called.
	 */
	class DataAdapter<T> extends BaseAdapter {
		private ArrayList<MyPosition> data;
		protected Context context;

		public DataAdapter(ArrayList<MyPosition> data, Context context) {
			this.data = data;
			this.context = context;
		}

		public int getCount() {
			return (data == null) ? 0 : data.size();
		}

		public MyPosition getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;
			// A new row is inflated and its views are cached in a ViewHolder only when no recycled
			// view is offered; later binds read them back from the tag.
			if (convertView == null) {
				vHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_me_myposition, parent, false);

				vHolder.mPosition = (TextView) convertView.findViewById(R.id.tv_position);
				vHolder.mRadius = (TextView) convertView.findViewById(R.id.tv_radius);
				vHolder.mBtn = (Button) convertView.findViewById(R.id.btn_attention);
				// Every row after the "nearby" one is a followed place, so the button background
				// is set once at inflation.
				vHolder.mBtn.setBackgroundResource(R.drawable.acheck2);

				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}

			vHolder.mPosition.setText(getItem(position).place_name);
			// Row 0 is not a followed place, so it has no unfollow button.
			vHolder.mBtn.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
			// A zero radius counts as unset: it is set to 2000 on the model itself and shown as
			// 2.0 km. Above 1000 the value is rounded to one decimal place, for example 1234 gives
			// 1.234, then 12.34, rounded to 12, giving 1.2.
			if (getItem(position).radius == (0d)) {
				getItem(position).radius = 2000;
				vHolder.mRadius.setText("2.0 " + getResources().getString(R.string.kilometers));
			} else if (getItem(position).radius > 1000) {
				// kilometres rounded to one decimal place
				vHolder.mRadius.setText(Math.round(getItem(position).radius / 1000 * 10) / 10.0 + " " + getResources().getString(R.string.kilometers));
			} else {
				// Radii up to 1000 are shown as the raw value in metres.
				vHolder.mRadius.setText(getItem(position).radius + " " + getResources().getString(R.string.meters));
			}
			// The listener is set again on every bind so a recycled view captures the position it
			// now shows.
			vHolder.mBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ActMeMyposition.this);
					builder.setMessage(getResources().getString(R.string.my_following_locations_delete_message));
					builder.setPositiveButton(R.string.ok_button_title, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							RequestParams rParams = new RequestParams();
							// The id is read before the row is removed. The row is dropped locally
							// at once, without waiting for the server reply, and onSuccessReply
							// ignores that reply.
							rParams.put("id", dataPosition.get(position).place_id);
							IFGetNetworkData(ConstantUrl.COMMON_CANCELFOLLOWEDPLACE, rParams, Feedback.class, NET_CANCELCONCERNEDAREAS);

							// After the removal, notifyDataSetChanged rebinds the rows, so later
							// rows get listeners with their shifted positions.
							dataPosition.remove(position);
							adapter_location.notifyDataSetChanged();
						}
					});
					builder.setNegativeButton(R.string.cancel_button_title, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();

				}
			});

			return convertView;
		}

		class ViewHolder {
			public TextView mPosition;
			public TextView mRadius;
			public Button mBtn;
		}

	}

	/**
	 * Only the followed-places reply is handled; every other query code, including unfollow, falls
	 * through to default.
	 */
	public void onSuccessReply(Object object, int queryCode) {
		super.onSuccessReply(object, queryCode);
		switch (queryCode) {
		case NET_GETMYCONCERNEDAREAS:
			MyPositionList data = (MyPositionList) object;
			ArrayList<MyPosition> list = data.getListItem();
			dataPosition.addAll(list);
			adapter_location.notifyDataSetChanged();
			break;
		default:
			break;

		}
	}

	/**
	 * --------------------各种事件实现----------------------
	 */
	public void onLocationChanged(Location location) {
	}

	/**
	 * These listener callbacks do nothing; results are handled only by the AMapLocation overload
	 * below.
	 */
	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onLocationChanged(AMapLocation location) {
		// A fix counts as good only when the location is non-null and its AMap error code is 0;
		// anything else shows a failure toast.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			String desc = "";

			location.getCountry();
			desc = location.getAddress();

			String title;
			// With no address, the map title falls back to the nearby string and row 0 keeps its
			// label. Otherwise row 0 is renamed to the address and redrawn 200 ms later via the
			// list.
			if (desc == null || desc.isEmpty()) {
				title = getResources().getString(R.string.nearby);
			} else {
				title = desc;
				dataPosition.get(0).place_name = desc;
				lvPosition.postDelayed(new Runnable() {
					@Override
					public void run() {
						adapter_location.notifyDataSetChanged();
					}
				}, 200);
			}

			Intent i = new Intent(this, ActMap.class);
			i.putExtra("lat", geoLat);
			i.putExtra("lng", geoLng);
			i.putExtra("title", title);
			i.putExtra("isRefreshable", true);
			// Located searches always open with a 2000 radius, the same default getView uses.
			i.putExtra("radius", 2000d);
			startActivity(i);
		} else {
			MU_Toast.showDefaultToast(getApplicationContext(), getResources().getString(R.string.locatingFailed));
		}
		// Once the field is cleared, onDestroy skips its removeUpdates and destroy step for this
		// request.
		mLocationManagerProxy = null;
		// The dialog is dismissed on both success and failure.
		if (mLocatingProgressDialog != null && mLocatingProgressDialog.getWindow() != null) {
			mLocatingProgressDialog.dismiss();
		}
	}

}
