/*
 * Shows the pictures of a set of posts, whose ids and URLs arrive in the launching Intent, as a
 * grid of square cells, and opens a detail screen for a tapped post. onCreate wires the views and
 * adapter, then loadData posts the ids to the server. onSuccessReply replaces the ids with the
 * returned posts and fills the high-quality URL list, which the adapter prefers once it is
 * non-empty. EventBus delete and top events edit the three lists at the same index, so the lists
 * must stay aligned by position.
 */
package com.welmelin.welmelin.activity.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.PhotoDescriptor;
import com.welmelin.welmelin.model.PhotoDescriptorList;
import com.welmelin.welmelin.model.PostDeleteEvent;
import com.welmelin.welmelin.model.PostTopEvent;
import com.welmelin.welmelin.util.GetFocus4Edit;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ActPhotoGrid extends ActBase {

	private GridView gvPhoto;
	/**
	 * Indexed by grid position, in step with photoUrlList and, once the reply arrives,
	 * highQualityUrlList.
	 */
	private ArrayList<String> photoIdList;
	private ArrayList<String> photoUrlList;
	private ArrayList<String> highQualityUrlList;
	private DataAdapter dataAdapter;
	private ImageView ibtnBack;
	private RelativeLayout mTopView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_grid);
		IFsetShowWaitingDialog(false);
		mTopView = (RelativeLayout) findViewById(R.id.top);
		ibtnBack = (ImageView) findViewById(R.id.ibtn_back);
		gvPhoto = (GridView) findViewById(R.id.gv_photo);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getResources().getString(R.string.photo_title));
		photoUrlList = getIntent().getStringArrayListExtra("PhotoUrlList");
		if (photoUrlList == null)
			photoUrlList = new ArrayList<>();
		photoIdList = getIntent().getStringArrayListExtra("PhotoIdList");
		if (photoIdList == null)
			photoIdList = new ArrayList<>();
		// Starts empty, so until the server reply arrives the adapter shows the Intent's URLs.
		highQualityUrlList = new ArrayList<>();
		dataAdapter = new DataAdapter();
		gvPhoto.setAdapter(dataAdapter);
		mTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the title bar scrolls the grid back to its first cell.
				gvPhoto.setSelection(0);
			}
		});

		ibtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				willFinish = true;
				finish();
			}
		});

		gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(ActPhotoGrid.this, ActDetailWithFragment.class);
				ArrayList<String> ids = new ArrayList<String>();
				// Only the tapped post's id is passed, so curIndex 0 refers to that post.
				ids.add(photoIdList.get(position));
				i.putExtra("type", 0);
				i.putExtra("ids", ids);
				i.putExtra("curIndex", 0);
				startActivity(i);
			}
		});

		loadData();
		// Paired with unregister in onDestroy; delete and top events are handled only while the
		// activity exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops listeners and view references once the activity is torn down.
		dataAdapter = null;

		gvPhoto.setOnItemClickListener(null);
		gvPhoto = null;

		ibtnBack.setOnClickListener(null);
		ibtnBack = null;

		mTopView.setOnClickListener(null);
		mTopView = null;

		EventBus.getDefault().unregister(this);
	}

	private void loadData() {

		RequestParams params = new RequestParams();
		String postIds = "";
		// Ids ["7","9"] give ",7,9", with a leading comma; an empty id list sends an empty string.
		for (String id : photoIdList) {
			postIds += "," + id;
		}
		params.put("postIds", postIds);
		// The reply comes back to onSuccessReply or onFailureReply with query code 0.
		IFPostNetworkData(ConstantUrl.WelmelinGetPostsByPostIdsForGridView, params, PhotoDescriptorList.class, 0);
	}

	@Override
	public void onSuccessReply(Object object, int queryCode) {
		super.onSuccessReply(object, queryCode);

		PhotoDescriptorList photoList = (PhotoDescriptorList) object;
		// The reply leaves out posts deleted since, so the ids follow its pictures.
		photoIdList.clear();
		for (PhotoDescriptor descriptor : photoList.getListItem()) {
			// Takes each post's first picture, so every returned post needs at least one entry in
			// pic_list.
			highQualityUrlList.add(descriptor.pic_list.get(0).pic_url);
			photoIdList.add(descriptor.id);
		}
		dataAdapter.notifyDataSetChanged();
	}

	@Override
	public void onFailureReply(String string, int queryCode) {
		super.onFailureReply(string, queryCode);
	}

	public void onEvent(PostDeleteEvent msg) {

		String postId = msg.postId;
		int position = -1;
		if (photoIdList == null || photoIdList.size() == 0) {
			return;
		}
		// Linear search; only the first matching id is used.
		for (int i = 0; i < photoIdList.size(); i++) {
			if (photoIdList.get(i).equals(postId)) {
				position = i;
				break;
			}
		}
		if (position == -1) {
			return;
		}
		photoIdList.remove(position);
		// photoUrlList is removed at the same index without a size check, so it must hold at least
		// as many entries as photoIdList.
		photoUrlList.remove(position);
		// highQualityUrlList may still be empty if the reply has not arrived, hence the size
		// check.
		if (highQualityUrlList.size() > position) {
			highQualityUrlList.remove(position);
		}
		dataAdapter.notifyDataSetChanged();
	}

	public void onEvent(PostTopEvent msg) {
		String postId = msg.postId;
		int position = -1;
		if (photoIdList == null || photoIdList.size() == 0) {
			return;
		}
		for (int i = 0; i < photoIdList.size(); i++) {
			if (photoIdList.get(i).equals(postId)) {
				position = i;
				break;
			}
		}
		if (position == -1) {
			return;
		}
		// move the topped post to the front of every list
		String id = photoIdList.get(position);
		String url = photoUrlList.get(position);
		photoIdList.remove(position);
		photoUrlList.remove(position);
		photoIdList.add(0, id);
		photoUrlList.add(0, url);
		// Only moved if the reply has already filled this list far enough.
		if (highQualityUrlList.size() > position) {
			String urlHigh = highQualityUrlList.remove(position);
			highQualityUrlList.add(0, urlHigh);
		}

		dataAdapter.notifyDataSetChanged();

	}

	class DataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Example: 5 URLs in the Intent and no reply yet gives 5 cells; a reply with 4 posts
			// switches the count to 4.
			return highQualityUrlList.size() > 0 ? highQualityUrlList.size() : photoUrlList.size();
		}

		@Override
		public String getItem(int position) {
			// Uses the same choice of list as getCount, so positions never index past the list
			// being shown.
			return highQualityUrlList.size() > 0 ? highQualityUrlList.get(position) : photoUrlList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ActPhotoGrid.this).inflate(R.layout.item_me_gridview, parent, false);

				// Sizing runs only when a cell is first inflated; recycled cells keep their size.
				final int screenWidth = GetFocus4Edit.getScreenWidth(ActPhotoGrid.this);
				ViewGroup.LayoutParams params = convertView.getLayoutParams();
				int borderWidth = GetFocus4Edit.dp2px(ActPhotoGrid.this, 4.0f);
				// Example: a 1080 px screen with a 4 dp border of 12 px gives (1080 - 12) / 3 =
				// 356 px cells.
				int imageWidth = (screenWidth - borderWidth) / 3;
				if (params == null)
					params = new AbsListView.LayoutParams(imageWidth, imageWidth);
				else {
					params.height = imageWidth;
					params.width = imageWidth;
				}
				convertView.setLayoutParams(params);
				viewHolder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Loads whichever URL getItem picks for this position into the reused image view.
			viewHolder.ivPic.setImageURI(Uri.parse(getItem(position)));
			return convertView;
		}

		class ViewHolder {
			public SimpleDraweeView ivPic;
		}
	}
}
