/*
 * Shows a full-screen pager of pictures from two string arrays in the intent; each page loads its
 * small picture as a low-res placeholder under the big one, and closes the screen on tap.
 */
package com.welmelin.welmelin.widget;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.welmelin.welmelin.ActBase;
import com.welmelin.welmelin.R;

/**
 * Pages through a post's pictures full size. BIGPICS and SMALLPICS are parallel: each page shows
 * the small picture until the big one has loaded. A tap closes the screen.
 */
public class ActBigPic extends ActBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_big_pic);
		// Both extras must be present and SMALLPICS must be at least as long as BIGPICS, since the
		// page count comes from BIGPICS alone.
		final String[] bigPics = getIntent().getStringArrayExtra("BIGPICS");
		final String[] smallPics = getIntent().getStringArrayExtra("SMALLPICS");
		final View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		ViewPager vpPics = (ViewPager) findViewById(R.id.vp_pics);
		vpPics.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return bigPics.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so identity is the match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built anew whenever the pager asks and are removed in destroyItem, so
				// only pages near the current one stay loaded.
				SimpleDraweeView pic = new SimpleDraweeView(ActBigPic.this);
				// FIT_CENTER keeps the whole picture visible at its own aspect ratio.
				pic.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
				pic.setController(Fresco.newDraweeControllerBuilder()
						.setLowResImageRequest(ImageRequest.fromUri(smallPics[position]))
						.setImageRequest(ImageRequest.fromUri(bigPics[position]))
						.build());
				pic.setOnClickListener(close);
				container.addView(pic);
				return pic;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
