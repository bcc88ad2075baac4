/*
 * Shows a list of photo files in a swipeable full-screen pager, with a top bar (back, "n/total"
 * title, delete) and a bottom bar (select checkbox, full-image toggle, send). Arguments stored by
 * newInstance are read back in onCreate. onCreateView then builds the pager and draws each
 * checkbox from selection state held by the hosting ActPublishNew activity, which must also
 * implement PublishFragmentInteractionListener. Every button click is passed to that listener
 * first, and the fragment then re-reads the activity's state to redraw icons and labels. In
 * deletable mode the delete button removes the current path from the list and forces the pager to
 * rebuild its pages; otherwise select and send are offered instead.
 */
package com.welmelin.welmelin.activity.publish;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welmelin.welmelin.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoPreviewFragment extends Fragment {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PHOTO_PATHS = "photo_paths";
    private static final String ARG_CURRENT_POSITION = "current_position";
    private static final String ARG_DELETABLE = "deletable";

    /**
     * Paths shown by the pager, one page per entry; the delete handler removes entries from this
     * list in place, so its size is also the page count.
     */
    private ArrayList<String> mPhotoPaths;
    /**
     * Starting page only; after creation the pager's own current item is what the handlers and
     * updateTitle read.
     */
    private int mCurrentPosition;
    /**
     * Chooses between delete mode (delete button only) and pick mode (select checkbox and send
     * button).
     */
    private boolean mDeletable;

    /**
     * Set in onAttach and cleared in onDetach, which is why most click handlers check it for null
     * before calling it.
     */
    private PublishFragmentInteractionListener mListener;

    private ViewPager mViewPager;
    private FragmentStatePagerAdapter mViewPagerAdapter;

    private ImageView mBackBtn;

    private TextView mSendButton;
    private RelativeLayout mSelectButton;
    private SimpleDraweeView mSelectCheckbox;
    private SimpleDraweeView mFullImageCheckbox;
    private TextView mFullImageTextView;
    private RelativeLayout mFullImageBackground;
    private TextView mTitleView;
    private ImageView mDeleteButton;
    private RelativeLayout mTopView;
    private RelativeLayout mBottomView;

    /**
     * True only while the delete handler calls notifyDataSetChanged, so that getItemPosition
     * discards every cached page during that one refresh.
     */
    private boolean mDeleted = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param photoPaths The path of photos
     * @return A new instance of fragment PhotoPreviewFragment.
     */
    public static PhotoPreviewFragment newInstance(ArrayList<String> photoPaths, int currentPosition, boolean deletable) {
        // The values travel in the arguments Bundle rather than a constructor, so onCreate can
        // read them again whenever the framework recreates the fragment.
        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PHOTO_PATHS, photoPaths);
        args.putInt(ARG_CURRENT_POSITION, currentPosition);
        args.putBoolean(ARG_DELETABLE, deletable);
        fragment.setArguments(args);
        return fragment;
    }

    public PhotoPreviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mPhotoPaths stays null, and onCreateView calls size() on it, so the
        // fragment must be built through newInstance.
        if (getArguments() != null) {
            mPhotoPaths = getArguments().getStringArrayList(ARG_PHOTO_PATHS);
            mCurrentPosition = getArguments().getInt(ARG_CURRENT_POSITION);
            mDeletable = getArguments().getBoolean(ARG_DELETABLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_photo_preview, container, false);

        mTopView = (RelativeLayout) rootView.findViewById(R.id.top);
        mBottomView = (RelativeLayout) rootView.findViewById(R.id.bottom);

        // view pager
        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        // The child fragment manager makes each PhotoFragment page a child of this fragment; the
        // state adapter keeps fragments only for pages near the current one.
        mViewPagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PhotoFragment.newInstance(mPhotoPaths.get(position));
            }

            @Override
            public int getCount() {
                return mPhotoPaths.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // Only in deletable mode while mDeleted is set does this return POSITION_NONE,
                // which makes the pager destroy and re-create every cached page so none still
                // shows a removed photo; in every other case the default position keeps existing
                // pages.
                return mDeletable ? mDeleted ? POSITION_NONE : super.getItemPosition(object) : super.getItemPosition(object);
            }
        };
        mViewPager.setAdapter(mViewPagerAdapter);
        // The page change listener is registered after this call, so the start page's title and
        // checkboxes are set by hand further down rather than by onPageSelected.
        mViewPager.setCurrentItem(mCurrentPosition);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position is zero-based, so selecting index 2 of 5 paths shows "3/5".
                mTitleView.setText(position + 1 + "/" + mPhotoPaths.size());

                // Selection lives in the activity, so the checkbox is redrawn from there each time
                // the page changes.
                if (((ActPublishNew)getActivity()).getSelectedPhotos().contains(mPhotoPaths.get(position))) {
                    // A "res" URI whose path is the drawable id lets the Fresco view load a
                    // bundled resource like any other image.
                    mSelectCheckbox.setImageURI((new Uri.Builder()).scheme("res").path(String.valueOf(R.drawable.multi_photo_checkbox_checked)).build());
                } else {
                    mSelectCheckbox.setImageURI((new Uri.Builder()).scheme("res").path(String.valueOf(R.drawable.multi_photo_checkbox_normal)).build());
                }

                if (((ActPublishNew)getActivity()).isFullImageChecked(mPhotoPaths.get(position))) {
                    mFullImageCheckbox.setImageURI((new Uri.Builder()).scheme("res").path(String.valueOf(R.drawable.full_image_checkbox_checked)).build());

                    // File.length returns 0 when the file is missing; Formatter turns the byte
                    // count into a short human-readable size appended to the label.
                    long fileSize = (new File(mPhotoPaths.get(position)).length());
                    String size = android.text.format.Formatter.formatFileSize(getContext(), fileSize);
                    mFullImageTextView.setText(getString(R.string.full_image) + "(" + size + ")");
                } else {
                    mFullImageCheckbox.setImageURI((new Uri.Builder()).scheme("res").path(String.valueOf(R.drawable.full_image_checkbox_normal)).build());
                    mFullImageTextView.setText(getString(R.string.full_image));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // buttons
        mBackBtn = (ImageView) rootView.findViewById(R.id.back_button);
        mSendButton = (TextView) rootView.findViewById(R.id.send_button);

        // title view
        mTitleView = (TextView) rootView.findViewById(R.id.tv_title);
        // Same "n/total" format as onPageSelected, for the start page.
        mTitleView.setText(mCurrentPosition + 1 + "/" + mPhotoPaths.size());
        mDeleteButton = (ImageView) rootView.findViewById(R.id.delete_button);
        mSelectCheckbox = (SimpleDraweeView) rootView.findViewById(R.id.select_checkbox);
        mSelectButton = (RelativeLayout) rootView.findViewById(R.id.select_button_background);

        if (mDeletable) {
            mDeleteButton.setVisibility(View.VISIBLE);
            mSendButton.setVisibility(View.INVISIBLE);
            mSelectButton.setVisibility(View.INVISIBLE);
        } else {
            mDeleteButton.setVisibility(View.INVISIBLE);
            mSendButton.setVisibility(View.VISIBLE);
            mSelectButton.setVisibility(View.VISIBLE);
        }

        // This overrides the send visibility chosen just above: in pick mode the button appears
        // only once at least one photo is selected, e.g. 3 selected gives the send title followed
        // by "(3/9)".
        int count = ((ActPublishNew) getActivity()).getSelectedPhotos().size();
        if (count > 0 && !mDeletable) {
            mSendButton.setVisibility(View.VISIBLE);
            String title = getString(R.string.send_button_title_in_gallery) + "(" + count + "/9)";
            mSendButton.setText(title);
        } else {
            mSendButton.setVisibility(View.INVISIBLE);
        }

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBackButtonClick();
                }
            }
        });

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSendButtonClick();
                }
            }
        });

        // The delete handler is attached only in deletable mode; in pick mode the button stays
        // hidden and has no listener.
        if (mDeletable) {
            mDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int currentPage = mViewPager.getCurrentItem();
                    String photoPath = mPhotoPaths.get(currentPage);

                    // Deleting the last remaining photo notifies the listener and closes the
                    // screen, so the pager is never left with zero pages.
                    if (mPhotoPaths.size() == 1) {
                        mListener.onDeletePhotoButtonClick(photoPath);
                        getActivity().onBackPressed();

                    } else {
                        if (mPhotoPaths.contains(photoPath)) {
                            // Removal is by index, so if the list holds the same path twice only
                            // the entry on the current page goes.
                            mPhotoPaths.remove(currentPage);

                            // makes the adapter drop its cached pages while the data set changes
                            mDeleted = true;
                            // After the rebuild, updateTitle reads the pager's current item;
                            // deleting the second of three photos, for example, leaves the pager
                            // on index 1 and the title reads "2/2".
                            mViewPagerAdapter.notifyDataSetChanged();
                            updateTitle();
                            // Reset straight away so later adapter refreshes keep their pages.
                            mDeleted = false;
                        }

                        // The listener is told after the local list and title are updated.
                        mListener.onDeletePhotoButtonClick(photoPath);
                    }
                }
            });
        }

        mSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int currentPage = mViewPager.getCurrentItem();
                // The path comes from the pager's live position, not mCurrentPosition, so it stays
                // right after swipes and deletions.
                String photoPath = mPhotoPaths.get(currentPage);

                PhotoPreviewFragment.this.onPhotoSelected(photoPath);
            }
        });

        // Draws the select checkbox for the start page, mirroring onPageSelected.
        if (((ActPublishNew)getActivity()).getSelectedPhotos().contains(mPhotoPaths.get(mCurrentPosition))) {
            mSelectCheckbox.setImageURI((new Uri.Builder()).scheme("res").path(String.valueOf(R.drawable.multi_photo_checkbox_checked)).build());
        } else {
            mSelectCheckbox.setImageURI((new Uri.Builder()).scheme("res").path(String.valueOf(R.drawable.multi_photo_checkbox_normal)).build());
        }

        // full image
        mFullImageCheckbox = (SimpleDraweeView) rootView.findViewById(R.id.full_image_checkbox);
        mFullImageTextView = (TextView) rootView.findViewById(R.id.full_image_button);
        mFullImageBackground = (RelativeLayout) rootView.findViewById(R.id.full_image_background);

        // Full-image state for the start page, drawn the same way as in onPageSelected.
        if (((ActPublishNew)getActivity()).isFullImageChecked(mPhotoPaths.get(mCurrentPosition))) {
            mFullImageCheckbox.setImageURI((new Uri.Builder()).scheme("res").path(String.valueOf(R.drawable.full_image_checkbox_checked)).build());

            long fileSize = (new File(mPhotoPaths.get(mCurrentPosition)).length());
            String size = android.text.format.Formatter.formatFileSize(getContext(), fileSize);
            mFullImageTextView.setText(getString(R.string.full_image) + "(" + size + ")");
        } else {
            mFullImageCheckbox.setImageURI((new Uri.Builder()).scheme("res").path(String.valueOf(R.drawable.full_image_checkbox_normal)).build());
            mFullImageTextView.setText(getString(R.string.full_image));
        }

        // Like the select button, this reads the path from the pager's live position.
        mFullImageBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPage = mViewPager.getCurrentItem();
                String photoPath = mPhotoPaths.get(currentPage);

                PhotoPreviewFragment.this.onFullImageChecked(photoPath);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails here with a RuntimeException instead
        // of later on a click.
        if (context instanceof PublishFragmentInteractionListener) {
            mListener = (PublishFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement PublishFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // Unhooks the listeners and drops references to the pager and buttons when the fragment
        // leaves its activity.
        mViewPager.setOnPageChangeListener(null);
        mViewPager = null;
        mViewPagerAdapter = null;

        mBackBtn.setOnClickListener(null);
        mSendButton.setOnClickListener(null);
        mDeleteButton.setOnClickListener(null);
        mSelectButton.setOnClickListener(null);
        mFullImageBackground.setOnClickListener(null);

        mBackBtn = null;
        mSendButton = null;
        mDeleteButton = null;
        mSelectButton = null;
        mFullImageBackground = null;
    }

    /**
     * Uses the pager's current item and the list's current size, so it stays right after a
     * deletion shrinks the list.
     */
    private void updateTitle() {
        int currentPage = mViewPager.getCurrentItem();
        mTitleView.setText(currentPage + 1 + "/" + mPhotoPaths.size());
    }

    /**
     * Does nothing in deletable mode. The listener is called first so the activity can update its
     * selection, and only then is that selection read back to set the send label and checkbox;
     * reversing the order would draw the old state.
     */
    public void onPhotoSelected(String photoPath) {
        if (!mDeletable) {
            if (mListener != null) {
                mListener.onPhotoSelectButtonClick(photoPath);
            }

            // An empty selection hides the send button; otherwise it shows the new count, such as
            // "(1/9)" after the first pick.
            if (((ActPublishNew) getActivity()).getSelectedPhotos().size() == 0) {
                mSendButton.setVisibility(View.INVISIBLE);
            } else {
                mSendButton.setVisibility(View.VISIBLE);
                mSendButton.setEnabled(true);

                String title = getString(R.string.send_button_title_in_gallery) + "(" + ((ActPublishNew)getActivity()).getSelectedPhotos().size() + "/9)";
                mSendButton.setText(title);
            }

            if (((ActPublishNew)getActivity()).getSelectedPhotos().contains(photoPath)) {
                mSelectCheckbox.setImageURI((new Uri.Builder()).scheme("res").path(String.valueOf(R.drawable.multi_photo_checkbox_checked)).build());
            } else {
                mSelectCheckbox.setImageURI((new Uri.Builder()).scheme("res").path(String.valueOf(R.drawable.multi_photo_checkbox_normal)).build());
            }
        }
    }

    /**
     * Same order as onPhotoSelected: the listener updates the activity's full-image state, then
     * the label and icon are redrawn from it, with the file size shown only when the option is on.
     */
    private void onFullImageChecked(String photoPath) {
        if (mListener != null) {
            mListener.onFullImageButtonClick(photoPath);
        }

        if (((ActPublishNew)getActivity()).isFullImageChecked(photoPath)) {
            long fileSize = (new File(photoPath).length());
            String size = android.text.format.Formatter.formatFileSize(getContext(), fileSize);
            mFullImageTextView.setText(getString(R.string.full_image) + "(" + size + ")");

            mFullImageCheckbox.setImageURI((new Uri.Builder()).scheme("res").path(String.valueOf(R.drawable.full_image_checkbox_checked)).build());
        } else {
            mFullImageTextView.setText(getString(R.string.full_image));
            mFullImageCheckbox.setImageURI((new Uri.Builder()).scheme("res").path(String.valueOf(R.drawable.full_image_checkbox_normal)).build());
        }
    }

    /**
     * Toggles each bar on its own: INVISIBLE becomes VISIBLE, and any other state, GONE included,
     * becomes INVISIBLE.
     */
    public void updateMenu() {
        if (mTopView.getVisibility() == View.INVISIBLE) {
            mTopView.setVisibility(View.VISIBLE);
        } else {
            mTopView.setVisibility(View.INVISIBLE);
        }
        if (mBottomView.getVisibility() == View.INVISIBLE) {
            mBottomView.setVisibility(View.VISIBLE);
        } else {
            mBottomView.setVisibility(View.INVISIBLE);
        }
    }
}
