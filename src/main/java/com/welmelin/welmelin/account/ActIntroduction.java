/*
 * Three-page introduction pager. Each page is inflated from introduction_subpage and filled with
 * three lines from the in_txt string array and a background drawable loaded through Fresco. A row
 * of dot views shows the selected page. The start and login buttons open ActFullLogin, and the
 * register button opens ActSignUp in sign-up mode; each finishes this screen.
 */
package com.welmelin.welmelin.account;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.util.UtilJump;

public class ActIntroduction extends ActBase {

	private final int ALL = 3;
	private String[] inText;
	private ViewPager mViewPager;
	private VPAdapter adapter;
	private ImageView[] imgPageID;
	private Button btnStart;
	private Button btnLogIn;
	private Button btnRegister;

	private LinearLayout pageIdGroup;

	/**
	 * The length of bckImgId sets the page count and the number of indicator dots; tvId lists the
	 * three text views filled on each page.
	 */
	private final int[] bckImgId = { R.drawable.introduction1, R.drawable.introduction2, R.drawable.introduction3 };
	private final int[] tvId = { R.id.txt_m, R.id.txt_s1, R.id.txt_s2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_introduction);

		btnStart = (Button) findViewById(R.id.btn_start);
		btnLogIn = (Button) findViewById(R.id.btn_login);
		btnRegister = (Button) findViewById(R.id.btn_register);
		pageIdGroup = (LinearLayout) findViewById(R.id.page_indicator_group);
		// initViews must run before the adapter is set, because it looks up mViewPager and builds
		// the dots that the page listener updates.
		initViews();

		// The array needs three entries per page, so nine for three pages.
		inText = getResources().getStringArray(R.array.in_txt);
		adapter = new VPAdapter();
		mViewPager.setAdapter(adapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The dots follow the selected page, not scroll progress, so the scroll callbacks
				// stay empty.
				setPageIndicator(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilJump.jump2Act(ActIntroduction.this, ActFullLogin.class);
				finish();
			}
		});
		btnLogIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilJump.jump2Act(ActIntroduction.this, ActFullLogin.class);
				finish();
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilJump.jump2Act(ActIntroduction.this, ActSignUp.class, "type", ActSignUp.TYPE_SIGN_UP);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		btnLogIn.setOnClickListener(null);
		btnLogIn = null;
		btnRegister.setOnClickListener(null);
		btnRegister = null;
		btnStart.setOnClickListener(null);
		btnStart = null;
		// The dots are removed from their group and every reference dropped before
		// super.onDestroy.
		for (int i = 0; i < imgPageID.length; i++) {
			imgPageID[i] = null;
		}
		imgPageID = null;
		pageIdGroup.removeAllViews();
		pageIdGroup = null;
		mViewPager.setOnPageChangeListener(null);
		mViewPager = null;
		adapter = null;

		super.onDestroy();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		// One dot per background image, each with 3dp margins on both sides converted to pixels.
		imgPageID = new ImageView[bckImgId.length];
		for (int i = 0; i < bckImgId.length; i++) {
			ImageView imgView = new ImageView(this);
			imgPageID[i] = imgView;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			params.rightMargin = GetFocus4Edit.dp2px(this, 3.0F);
			params.leftMargin = GetFocus4Edit.dp2px(this, 3.0F);
			imgView.setBackgroundResource(R.drawable.page_indicator_unfocused);
			pageIdGroup.addView(imgView, params);
		}
		// The pager opens on page 0, so the first dot starts focused.
		imgPageID[0].setBackgroundResource(R.drawable.page_indicator_focused);
	}

	/**
	 * 设置滑动指示器
	 * 
	 * @param curPage
	 */
	void setPageIndicator(int curPage) {
		// Exactly one dot is focused, the one whose index equals curPage; all others get the
		// unfocused drawable.
		for (int i = 0; i < imgPageID.length; i++) {
			if (i == curPage) {
				imgPageID[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imgPageID[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	class VPAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return bckImgId.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so an identity check
			// is enough and destroyItem can remove that object directly.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = getLayoutInflater().inflate(R.layout.introduction_subpage, container, false);
			String txt;
			TextView tv;
			// Text for page p comes from indices p*3 to p*3+2, so position 1 reads entries 3, 4
			// and 5. The first page uses grey text and the rest yellow.
			for (int i = 0; i < 3; i++) {
				tv = (TextView) v.findViewById(tvId[i]);
				txt = inText[position * 3 + i];
				tv.setText(txt);
				if (position == 0)
					tv.setTextColor(getResources().getColor(R.color.grey_medium));
				else
					tv.setTextColor(getResources().getColor(R.color.yellow_medium));
			}

			tv = (TextView) v.findViewById(R.id.tv_welcome);
			// The welcome text is shown only on the third page.
			if (position == 2) {
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);
			}

			SimpleDraweeView background = (SimpleDraweeView) v.findViewById(R.id.background);
			// Builds a URI with the "res" scheme whose path is the drawable id; with three pages,
			// position % 3 equals position.
			Uri uri = new Uri.Builder().scheme("res")
					.path(String.valueOf(bckImgId[position % 3])).build();

			background.setImageURI(uri);
			((ViewPager) container).addView(v, position);

			return v;
		}
	}
}
