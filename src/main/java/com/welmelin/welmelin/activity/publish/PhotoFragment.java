/*
 * Builds one full-screen page that shows a local image file. newInstance stores the path in the
 * arguments Bundle, so the path survives when the fragment is recreated. onAttach casts the host
 * activity to OnPhotoFragmentViewClickListener. onCreateView then builds a Fresco view that loads
 * the file downscaled to the screen size and forwards taps to that listener.
 */
package com.welmelin.welmelin.activity.publish;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.welmelin.welmelin.util.GetFocus4Edit;

import java.io.File;

/**
 * One page of the photo preview: a local photo, whole, fitted to the screen. A tap goes to the
 * host activity.
 */
public class PhotoFragment extends Fragment {

	/**
	 * The host activity must implement this, because onAttach casts to it.
	 */
	public interface OnPhotoFragmentViewClickListener {
		void onPhotoFragmentViewClick();
	}

	private static final String ARG_PHOTO_PATH = "photoPath";

	private OnPhotoFragmentViewClickListener mListener;

	public static PhotoFragment newInstance(String photoPath) {
		PhotoFragment fragment = new PhotoFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PHOTO_PATH, photoPath);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the host does not implement the interface, so
		// misuse shows up on attach rather than on the first tap.
		mListener = (OnPhotoFragmentViewClickListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SimpleDraweeView photo = new SimpleDraweeView(getActivity());
		photo.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
		photo.setController(Fresco.newDraweeControllerBuilder()
				.setImageRequest(ImageRequestBuilder
						.newBuilderWithSource(Uri.fromFile(new File(getArguments().getString(ARG_PHOTO_PATH))))
						.setResizeOptions(new ResizeOptions(GetFocus4Edit.getScreenWidth(getActivity()),
								GetFocus4Edit.getScreenHeight(getActivity())))
						.build())
				.build());
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onPhotoFragmentViewClick();
			}
		});
		return photo;
	}
}
