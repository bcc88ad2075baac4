/*
 * Shows two list pages in a swipeable pager under two tab labels, and keeps the highlighted label,
 * the pager position and the page fragments in step. A tab click moves the pager. The pager's
 * page-change listener then records the index, recolors the labels and asks the adapter to call
 * refreshIfNeeded on that page's fragment. The adapter keeps a weak reference to each page
 * fragment in the list slot that matches its page number, and refreshIfNeeded and setSelection
 * read that slot to reach the live fragment.
 */
package com.welmelin.welmelin.activity.dynamic;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortemex.sdk.activity.IFNetworkFragment;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActNewDynamic extends ActBase  {

	private ImageView ibtnBack;
	/**
	 * Used only for the offscreen page limit; the adapter's getCount returns its own literal 2, so
	 * changing the page count means changing both.
	 */
	private static int tabSize = 2;
	/**
	 * Written only by onPageSelected, so a tab click compares against the page the pager last
	 * settled on.
	 */
	private int columnSelectIndex = 0;// 当前选中的栏目索引 0
	private TextView tab1;
	private TextView tab2;
	private ViewPager viewPager;
	private ArrayList<TextView> listTv;
	private RelativeLayout mTopView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_newdynamic);
		
		mTopView = (RelativeLayout) findViewById(R.id.top);
		ibtnBack = (ImageView) findViewById(R.id.ibtn_back);
		TextView titleView = (TextView)findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.activity_title));
		
		ibtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActNewDynamic.this.finish();
			}
		});
		
		// Tapping the top bar passes 0 to setSelection on the fragment of the page now shown;
		// nothing happens if that page's slot is still null.
		mTopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = viewPager.getCurrentItem();
				MyViewPagerAdapter adapter = (MyViewPagerAdapter) viewPager.getAdapter();
				adapter.setSelection(index, 0);
			}
		});

		// initTextView must run first, because initViewPager colors tab1, which stays null until
		// initTextView finds it.
		initTextView();
		initViewPager(); // 初始化viewpager 并自动加载第一页
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passes this activity to cancelRequests, then detaches each listener before nulling its
		// field so no late callback reaches a nulled field.
		IFNetworkManager.client.cancelRequests(this, true);
		ibtnBack.setOnClickListener(null);
		ibtnBack = null;
		mTopView.setOnClickListener(null);
		mTopView = null;
		viewPager.setOnPageChangeListener(null);
		viewPager = null;
		tab1.setOnClickListener(null);
		tab2.setOnClickListener(null);
		tab1 = null;
		tab2 = null;
		listTv.clear();
	}

	@Override
	public void onBackPressed() {
		ActNewDynamic.this.finish();
	}

	/**
	 * 初始化文本（未按需加载）
	 */
	private void initTextView() {
		tab1 = (TextView) findViewById(R.id.tv_column_you);
		tab2 = (TextView) findViewById(R.id.tv_column_attention);
		
		listTv = new ArrayList<TextView>();
		listTv.add(tab1);
		listTv.add(tab2);
		
		// Each listener carries its page number, 0 for the first tab and 1 for the second,
		// matching the adapter's page order.
		tab1.setOnClickListener(new MyOnClickListener(0));
		tab2.setOnClickListener(new MyOnClickListener(1));
	}


	/**
	 * 初始化fragment (按需加载)
	 */
	private void initViewPager() {
		viewPager = (ViewPager)findViewById(R.id.act_newdynamic_vPager);
		// With two pages a limit of 1 keeps both fragments attached, so neither is destroyed while
		// the user switches tabs.
		viewPager.setOffscreenPageLimit(tabSize - 1);
		// Highlighted by hand because the page-change listener is attached only after
		// setCurrentItem, so no onPageSelected runs for the first page.
		tab1.setTextColor(Color.rgb(8, 38, 116));
		viewPager.setAdapter(new MyViewPagerAdapter(
				getSupportFragmentManager()));
		viewPager.setCurrentItem(columnSelectIndex);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	private void selectTab(int tabindex) {
	}
	
	/**
	 * 栏目布局点击监听器,并实现按需加载
	 */
	private class MyOnClickListener implements View.OnClickListener {
		
		// 从0开始计算
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// Clicking the tab already shown skips the move and only recolors; otherwise
			// setCurrentItem leads to onPageSelected, which recolors again and refreshes the page.
			if (columnSelectIndex != index) {
				viewPager.setCurrentItem(index);
			}
			
			if (index==0) {
				tab1.setTextColor(Color.rgb(8, 38, 116));
				tab2.setTextColor(Color.rgb(0, 0, 0));
			} else {
				tab1.setTextColor(Color.rgb(0, 0, 0));
				tab2.setTextColor(Color.rgb(8, 38, 116));
			}
		}
	}

	/**
	 * 页卡切换监听器(滑动切换页卡)
	 */
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Recorded first so the next tab click compares against the page now shown.
			columnSelectIndex = position;
			viewPager.setCurrentItem(position);
			selectTab(position);
			
			if (position==0) {
				tab1.setTextColor(Color.rgb(8, 38, 116));
				tab2.setTextColor(Color.rgb(0, 0, 0));
			} else {
				tab1.setTextColor(Color.rgb(0, 0, 0));
				tab2.setTextColor(Color.rgb(8, 38, 116));
			}
			
			MyViewPagerAdapter adapter = (MyViewPagerAdapter) viewPager.getAdapter();
			// Reaches the fragment through its weak reference; a null slot or a collected fragment
			// skips the refresh.
			adapter.refreshIfNeeded(position);
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * 栏目fragment切换适配器,按需加载
	 */
	static class MyViewPagerAdapter extends FragmentStatePagerAdapter {
		// 保存list以进行是否刷新判断
		private ArrayList<WeakReference<Fragment>> fragmentReference = new ArrayList<WeakReference<Fragment>>();

		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		// 展示页数
		@Override
		public int getCount() {
			return 2;
		}

		// 读取某页
		@Override
		public Fragment getItem(int position) {
			IFNetworkFragment fragment = null;
			if (position == 0) { // 第一页时
				fragment = new FragmentListYou();
				// Appends rather than sets; instantiateItem then writes the same fragment into
				// slot position, and only slots 0 and 1 are ever read.
				fragmentReference.add(new WeakReference<Fragment>(fragment));
			} else {
				fragment = new FragmentListAttention();
				fragmentReference.add(new WeakReference<Fragment>(fragment));
			}

			return fragment;
		}

		/**
		 * Puts each page's fragment in the slot of its page, also when the fragment manager gives
		 * back a fragment restored after the activity was recreated, for which getItem never runs.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Pads with nulls so set never goes past the end, e.g. position 1 on an empty list
			// adds two nulls and then fills slot 1.
			while (fragmentReference.size() <= position) {
				fragmentReference.add(null);
			}
			fragmentReference.set(position, new WeakReference<Fragment>(fragment));
			return fragment;
		}

		/**
		 * Slot 0 is read for page 0 and slot 1 for page 1; instantiateItem keeps each page's
		 * fragment in its own slot.
		 */
		public void refreshIfNeeded(int position) {
			if (position == 0) {
				// The list must already reach this slot, since get on a shorter list throws; a
				// null slot means the fragment is not known yet.
				WeakReference<Fragment> reference = fragmentReference.get(0);
				if (reference == null) {
					return;
				}

				if (reference.get() != null) {
					// The cast holds because getItem builds a FragmentListYou for page 0 and a
					// FragmentListAttention for any other page.
					FragmentListYou fragment = (FragmentListYou) reference.get();
					fragment.refreshIfNeeded();
				}
			} else {
				WeakReference<Fragment> reference = fragmentReference.get(1);
				if (reference == null) {
					return;
				}
				
				if (reference.get() != null) {
					FragmentListAttention fragment = (FragmentListAttention) reference.get();
					fragment.refreshIfNeeded();
				}
			}
		}
		
		/**
		 * index picks the page the same way refreshIfNeeded does, and position is passed unchanged
		 * to that fragment's setSelection.
		 */
		public void setSelection(int index, int position) {
			if (index == 0) {
				WeakReference<Fragment> reference = fragmentReference.get(0);
				if (reference == null) {
					return;
				}
				
				if (reference.get() != null) {
					FragmentListYou fragment = (FragmentListYou) reference.get();
					fragment.setSelection(position);
				}
			} else {
				WeakReference<Fragment> reference = fragmentReference.get(1);
				if (reference == null) {
					return;
				}
				
				if (reference.get() != null) {
					FragmentListAttention fragment = (FragmentListAttention) reference.get();
					fragment.setSelection(position);
				}
			}
		}
	}
}
