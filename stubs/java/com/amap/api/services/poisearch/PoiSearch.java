// Stands in for the AMap search SDK's PoiSearch (2.x API), which needs the vendor's servers: searches the places below
// by keyword (in name, type, address or region) and city, a page at a time (pages from 0), and answers on the main
// thread with 0 (ok), 27 (no network) or 32 (neither keyword nor category).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
	/** name, type, province, city, district, address, latitude, longitude */
	private static final String[][] PLACES = {
			{"天安门广场", "风景名胜", "北京市", "北京市", "东城区", "东长安街", "39.9055", "116.3976"},
			{"故宫博物院", "风景名胜", "北京市", "北京市", "东城区", "景山前街4号", "39.9163", "116.3972"},
			{"颐和园", "风景名胜", "北京市", "北京市", "海淀区", "新建宫门路19号", "39.9999", "116.2755"},
			{"北京大学", "高等院校", "北京市", "北京市", "海淀区", "颐和园路5号", "39.9869", "116.3059"},
			{"清华大学", "高等院校", "北京市", "北京市", "海淀区", "双清路30号", "40.0000", "116.3264"},
			{"北京西站", "火车站", "北京市", "北京市", "丰台区", "莲花池东路118号", "39.8946", "116.3215"},
			{"北京首都国际机场", "机场", "北京市", "北京市", "顺义区", "首都机场路", "40.0799", "116.6031"},
			{"外滩", "风景名胜", "上海市", "上海市", "黄浦区", "中山东一路", "31.2400", "121.4900"},
			{"豫园", "风景名胜", "上海市", "上海市", "黄浦区", "安仁街218号", "31.2272", "121.4921"},
			{"东方明珠广播电视塔", "风景名胜", "上海市", "上海市", "浦东新区", "世纪大道1号", "31.2397", "121.4998"},
			{"复旦大学", "高等院校", "上海市", "上海市", "杨浦区", "邯郸路220号", "31.2990", "121.5015"},
			{"上海虹桥站", "火车站", "上海市", "上海市", "闵行区", "申贵路1500号", "31.1946", "121.3205"},
			{"广州塔", "风景名胜", "广东省", "广州市", "海珠区", "阅江西路222号", "23.1064", "113.3245"},
			{"中山大学", "高等院校", "广东省", "广州市", "海珠区", "新港西路135号", "23.0962", "113.2988"},
			{"广州南站", "火车站", "广东省", "广州市", "番禺区", "石壁街道", "22.9886", "113.2694"},
			{"深圳湾公园", "公园", "广东省", "深圳市", "南山区", "滨海大道", "22.5043", "113.9515"},
			{"深圳北站", "火车站", "广东省", "深圳市", "龙华区", "致远中路28号", "22.6097", "114.0292"},
			{"西湖", "风景名胜", "浙江省", "杭州市", "西湖区", "龙井路1号", "30.2590", "120.1388"},
			{"浙江大学", "高等院校", "浙江省", "杭州市", "西湖区", "余杭塘路866号", "30.3088", "120.0865"},
			{"杭州东站", "火车站", "浙江省", "杭州市", "上城区", "天城路1号", "30.2907", "120.2127"},
			{"宽窄巷子", "风景名胜", "四川省", "成都市", "青羊区", "长顺上街127号", "30.6699", "104.0553"},
			{"四川大学", "高等院校", "四川省", "成都市", "武侯区", "一环路南一段24号", "30.6306", "104.0836"},
			{"成都双流国际机场", "机场", "四川省", "成都市", "双流区", "机场路", "30.5785", "103.9471"},
			{"秦始皇兵马俑博物馆", "风景名胜", "陕西省", "西安市", "临潼区", "秦陵北路", "34.3841", "109.2785"},
			{"西安钟楼", "风景名胜", "陕西省", "西安市", "莲湖区", "东西南北大街交汇处", "34.2612", "108.9470"},
			{"南京大学", "高等院校", "江苏省", "南京市", "鼓楼区", "汉口路22号", "32.0560", "118.7800"},
			{"夫子庙", "风景名胜", "江苏省", "南京市", "秦淮区", "贡院街152号", "32.0206", "118.7887"},
			{"武汉大学", "高等院校", "湖北省", "武汉市", "武昌区", "八一路299号", "30.5360", "114.3640"},
			{"黄鹤楼", "风景名胜", "湖北省", "武汉市", "武昌区", "蛇山西山坡特1号", "30.5450", "114.3020"},
	};

	private final Context mContext;
	private final Query mQuery;
	private OnPoiSearchListener mListener;

	public PoiSearch(Context context, Query query) {
		mContext = context;
		mQuery = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		mListener = listener;
	}

	public void searchPOIAsyn() {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final PoiResult result;
				final int code;
				NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (network == null || !network.isConnected()) {
					result = null;
					code = 27;
				} else if (mQuery.mQuery.isEmpty() && mQuery.mCtgr.isEmpty()) {
					result = null;
					code = 32;
				} else {
					result = new PoiResult(mQuery, search(mQuery));
					code = 0;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onPoiSearched(result, code);
					}
				});
			}
		}.start();
	}

	/**
	 * Unlike the SDK, which sends the query to AMap's servers, this walks the fixed table in order
	 * and returns at most pageSize matches after skipping the first pageNum × pageSize of them;
	 * e.g. pageNum 1 with pageSize 20 skips the first 20 matches.
	 */
	private static ArrayList<PoiItem> search(Query query) {
		ArrayList<PoiItem> page = new ArrayList<PoiItem>();
		int skip = query.mPageNum * query.mPageSize;
		for (String[] place : PLACES) {
			if (page.size() == query.mPageSize) {
				break;
			}
			// An empty city matches every row; otherwise either city name may contain the other,
			// so "北京" matches "北京市".
			if (!query.mCity.isEmpty() && !place[3].contains(query.mCity) && !query.mCity.contains(place[3])) {
				continue;
			}
			if (!query.mCtgr.isEmpty() && !place[1].contains(query.mCtgr)) {
				continue;
			}
			// The keyword is sought in the six text fields joined with no separator, so it may
			// match across two adjacent fields.
			if (!query.mQuery.isEmpty() && !(place[0] + place[1] + place[2] + place[3] + place[4] + place[5]).contains(query.mQuery)) {
				continue;
			}
			if (skip > 0) {
				skip--;
				continue;
			}
			page.add(new PoiItem(new LatLonPoint(Double.parseDouble(place[6]), Double.parseDouble(place[7])), place[0], place[5], place[2], place[3], place[4]));
		}
		return page;
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String mQuery;
		private final String mCtgr;
		private final String mCity;
		private int mPageSize = 20;
		private int mPageNum;

		public Query(String query, String ctgr, String city) {
			mQuery = query;
			mCtgr = ctgr;
			mCity = city;
		}

		public void setPageSize(int pageSize) {
			mPageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			mPageNum = pageNum;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Query)) {
				return false;
			}
			Query other = (Query) o;
			return mQuery.equals(other.mQuery) && mCtgr.equals(other.mCtgr) && mCity.equals(other.mCity)
					&& mPageSize == other.mPageSize && mPageNum == other.mPageNum;
		}

		@Override
		public int hashCode() {
			return (mQuery + '|' + mCtgr + '|' + mCity).hashCode() * 31 + mPageSize * 1000 + mPageNum;
		}
	}
}
