/*
 * Drives a photo publish screen: photo paths and a first hashtag arrive as fragment arguments, and
 * the photos show in a grid that ends in an add tile. The user writes a description, picks one of
 * 26 categories, and adds hashtags either typed in or chosen from a recommended list that onAttach
 * fetches over the network. Chosen hashtags live in mSelectedHashtags, kept in step with chip
 * TextViews inside mHashtagLinearLayout. Post packs everything into an Intent for ServicePublish
 * and returns to MainActivity. The host must implement PublishFragmentInteractionListener and can
 * change the photo list through deletePhoto, addPhoto and refresh.
 */
package com.welmelin.welmelin.activity.publish;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.tortemex.sdk.action.IFNetworkGeneralAction;
import com.tortemex.sdk.callback.IFListCallBack;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.tortemex.sdk.model.IFListItem;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.constant.ConstantUrl;
import com.welmelin.welmelin.model.Games;
import com.welmelin.welmelin.model.OnBackPressedListener;
import com.welmelin.welmelin.util.GetFocus4Edit;
import com.welmelin.welmelin.widget.ExpandableHeightGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnBackPressedListener so the host can route the back key to onBackPressed, which asks
 * for confirmation before leaving.
 */
public class PublishFragment extends Fragment implements OnBackPressedListener {
    /**
     * Argument keys are written by newInstance and read back only in onCreate.
     */
    private static final String ARG_PHOTO_PATHS = "publish_photo_paths";
    private static final String ARG_HASHTAG = "hashtag";

    /**
     * Set in onAttach from the host context, which must implement the interface, and cleared in
     * onDetach.
     */
    private PublishFragmentInteractionListener mListener;

    private ImageView mBackButton;
    private TextView mCategory;
    private RelativeLayout mCategoryBackground;
    private ExpandableHeightGridView mPhotoGridView;
    private EditText mPhotoDescription;
    private LinearLayout mHashtagLinearLayout;
    private TextView mAddNewHashtag;
    private TextView mPostButton;
    private ScrollView mMainScrollView;

    private PhotoAdapter mPhotoAdapter;
    /**
     * Local file paths of the photos in the grid. The adapter reads this list on every layout, so
     * each change must be followed by notifyDataSetChanged.
     */
    private ArrayList<String> mPhotoPaths;
    private ArrayList<String> mHashtags;
    /**
     * Initial tag from the arguments; when non-empty it becomes the first chip in onViewCreated.
     */
    private String hashtag;
    /**
     * Filled by the network callback with the ids of the returned items, skipping duplicates. Its
     * order is the order of the multi-choice dialog, so the dialog's which index points into this
     * list.
     */
    private ArrayList<String> mRecommendHashtags = new ArrayList<>();
    /**
     * Tag names shown as chips. Each chip's view tag holds the same string, which is how chips are
     * found again for removal.
     */
    private ArrayList<String> mSelectedHashtags = new ArrayList<>();
    /**
     * English category name sent as the Category extra; it stays the empty string if the user
     * never picks one.
     */
    private String mCategoryName = "";
    /**
     * Parallel arrays: index i of mCategories is the label shown, and the same index of
     * mCategoryNames is the name sent. Both stay empty until initCategories runs in onAttach.
     */
    private String[] mCategories = new String[0];
    private String[] mCategoryNames = new String[0];

    public PublishFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param photoPaths Paths of the photos to publish.
     * @param hashtag Initial hashtag.
     * @return A new instance of fragment PublishFragment.
     */
    public static PublishFragment newInstance(ArrayList<String> photoPaths, String hashtag) {
        // hashtag must be non-null, because onViewCreated calls isEmpty on it.
        PublishFragment fragment = new PublishFragment();
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PHOTO_PATHS, photoPaths);
        args.putString(ARG_HASHTAG, hashtag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mPhotoPaths and hashtag stay null, and onViewCreated dereferences
        // both, so the fragment has to be built through newInstance.
        if (getArguments() != null) {
            mPhotoPaths = getArguments().getStringArrayList(ARG_PHOTO_PATHS);
            hashtag = getArguments().getString(ARG_HASHTAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_publish, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBackButton = (ImageView) view.findViewById(R.id.back_button);
        mPostButton = (TextView) view.findViewById(R.id.post_button);
        mPhotoGridView = (ExpandableHeightGridView) view.findViewById(R.id.photo_grid_view);
        mPhotoDescription = (EditText) view.findViewById(R.id.photo_description);
        mMainScrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        mHashtagLinearLayout = (LinearLayout) view.findViewById(R.id.hash_tag_linear_layout);
        mCategory = (TextView) view.findViewById(R.id.category);
        mCategoryBackground = (RelativeLayout) view.findViewById(R.id.category_background);
        mAddNewHashtag = (TextView) view.findViewById(R.id.add_hash_tag);
        //ui初始化
        mPhotoDescription.requestFocus();
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onBackButtonClick();
            }
        });
        mPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload work goes to ServicePublish as a started service, so it is not tied to
                // this activity, which is finished a few lines below.
                Intent intent = new Intent(getActivity(), ServicePublish.class);
                intent.setAction(ServicePublish.SERVICE_PUBLISH);
                intent.putExtra("Content", mPhotoDescription.getText().toString());

                String tmpPath;
                // Maps each photo path to whether the host, cast to ActPublishNew, marks it for
                // full image. The cast requires that host type, and equal paths collapse into one
                // key.
                HashMap<String, Boolean> photoPathList = new HashMap<>();
                for (int i = 0; i < mPhotoPaths.size(); i++) {
                    tmpPath = mPhotoPaths.get(i);
                    photoPathList.put(tmpPath, ((ActPublishNew) getActivity()).isFullImageChecked(tmpPath));
                }
                intent.putExtra("PhotoPathList", photoPathList);
                intent.putExtra("Category", mCategoryName);
                // Joins the tags with a trailing space after each, e.g. tags a and b give "#a# #b#
                // ". It is the empty string when no tag is selected.
                String hashtags = "";
                for (String selectedHashtag : mSelectedHashtags) {
                    hashtags += "#" + selectedHashtag + "# ";
                }
                intent.putExtra("HashTags", hashtags);

                getActivity().startService(intent);

                // CLEAR_TOP together with SINGLE_TOP brings an existing MainActivity to the front
                // and drops the activities above it rather than stacking a new one. The host is
                // then finished.
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                getActivity().finish();
            }
        });
        // The post button stays hidden while there is no photo to send.
        if (mPhotoPaths.size() <= 0) {
            mPostButton.setVisibility(View.INVISIBLE);
        } else {
            mPostButton.setVisibility(View.VISIBLE);
        }
        // Keep the scroll view from taking touch events away from the description box
        mPhotoDescription.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMainScrollView.requestDisallowInterceptTouchEvent(true);
                // Returning false lets the EditText still handle the touch itself, so cursor
                // placement and scrolling keep working.
                return false;
            }
        });
        mAddNewHashtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooser order matters: index 0 opens the typed-tag dialog and index 1 opens the
                // recommended-tag list.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setItems(new String[]{getString(R.string.create_hashtag), getString(R.string.system_hashtag)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switch (which) {
                                    case 0:
                                        showCreateHashtagDialog();
                                        break;
                                    case 1:
                                        showSystemHashtags();
                                        break;
                                }
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        // An empty initial tag adds no chip.
        if (!hashtag.isEmpty()) {
            addHashtag(hashtag);
        }
        mPhotoGridView.setExpanded(true);
        // Grid height is bounded between 100 and 230 dp, converted to pixels by dp2px.
        mPhotoGridView.setMaxHeight(GetFocus4Edit.dp2px(this.getContext(), 230));
        mPhotoGridView.setMinHeight(GetFocus4Edit.dp2px(this.getContext(), 100));
        mPhotoAdapter = new PhotoAdapter();
        mPhotoGridView.setAdapter(mPhotoAdapter);
        mPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cells below the photo count open a deletable preview of that photo. The trailing
                // add cell exists only when there are fewer than 9 photos, e.g. with 3 photos
                // cells 0 to 2 preview and cell 3 asks the host for more.
                if (position < mPhotoPaths.size()) {
                    mListener.startPreview(mPhotoPaths, position, true);
                } else {
                    mListener.onAddPhotoButtonClick();
                }
            }
        });
        mHashtags = new ArrayList<>();
        mHashtags.add("+ " + getString(R.string.add_hashtag));
        mCategoryBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // The dialog lists the localized labels. The chosen index sets the label text and
                // picks the matching English name sent on post.
                builder.setItems(mCategories, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCategory.setText(mCategories[which]);
                                mCategoryName = mCategoryNames[which];
                                dialog.dismiss();
                            }
                        }
                );
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
    }

    /**
     * Reuses the dialog_modify_title layout for a one-field input. OK with non-empty text adds a
     * chip, OK with empty text only hides the keyboard, and Cancel hides the keyboard and closes.
     */
    private void showCreateHashtagDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_modify_title, null);
        final EditText editText = (EditText) view.findViewById(R.id.et);
        editText.setHint(R.string.create_hashtag);
        builder.setView(view);
        builder.setPositiveButton(R.string.ok_button_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (editText.getText().toString().isEmpty()) {
                    GetFocus4Edit.hideIMM(getContext());
                } else {
                    addHashtag(editText.getText().toString());
                }
            }
        });
        builder.setNegativeButton(R.string.cancel_button_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GetFocus4Edit.hideIMM(getContext());
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //强制显示键盘
                InputMethodManager inputMgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        dialog.show();
    }

    /**
     * Shows mRecommendHashtags as checkable items, pre-checked where the tag is already selected.
     * Changes collect in tmpSelectedHashtagList and apply only on OK, so Cancel or a touch outside
     * discards them.
     */
    private void showSystemHashtags() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final String[] hashtags = new String[mRecommendHashtags.size()];
        // Fallback tag when no recommended tags have been loaded
        if (mRecommendHashtags.size() == 0) {
            mRecommendHashtags.add(0, "捉迷藏，看世界");
        }
        final ArrayList<String> tmpHashtagList = new ArrayList<>();
        final ArrayList<String> tmpSelectedHashtagList = new ArrayList<>();
        // Sized after the fallback step, so it always matches the item count.
        boolean[] isSelected = new boolean[mRecommendHashtags.size()];
        if (mRecommendHashtags != null) {
            // tmpHashtagList snapshots the dialog's items; the OK handler uses it to tell
            // recommended tags from typed ones.
            for (int i = 0; i < mRecommendHashtags.size(); i++) {
                tmpHashtagList.add(mRecommendHashtags.get(i));
                if (mSelectedHashtags.contains(mRecommendHashtags.get(i))) {
                    tmpSelectedHashtagList.add(mRecommendHashtags.get(i));
                    isSelected[i] = true;
                } else {
                    isSelected[i] = false;
                }
            }
        }

        String[] items = tmpHashtagList.toArray(new String[0]);
        builder.setTitle(R.string.system_hashtag);
        builder.setMultiChoiceItems(items, isSelected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // which indexes mRecommendHashtags, in the same order as items. The contains
                // checks keep the temporary list free of duplicates.
                if (isChecked) {
                    if (!tmpSelectedHashtagList.contains(mRecommendHashtags.get(which))) {
                        tmpSelectedHashtagList.add(mRecommendHashtags.get(which));
                    }
                } else {
                    if (tmpSelectedHashtagList.contains(mRecommendHashtags.get(which))) {
                        tmpSelectedHashtagList.remove(mRecommendHashtags.get(which));
                    }
                }
            }
        });
        // Confirm diffs the dialog's checked set against mSelectedHashtags. Tags of the dialog no
        // longer checked are deleted (typed tags stay) and newly checked ones are added, so chips
        // for tags left unchanged are not rebuilt.
        builder.setPositiveButton(getString(R.string.ok_button_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //确认按钮点击事件
                ArrayList<String> newHashtags = new ArrayList<>();
                ArrayList<String> deleteHashtags = new ArrayList<>();
                for (String existedHashtag : mSelectedHashtags) {
                    boolean found = false;
                    for (int i = 0; i < tmpSelectedHashtagList.size(); i++) {
                        if (existedHashtag.equals(tmpSelectedHashtagList.get(i))) {
                            found = true;
                            break;
                        }
                    }
                    // Example: selected [x, typed], dialog items [x, y], checked now only y. Then
                    // x is deleted, typed stays because it is not a dialog item, and y is new.
                    if (!found && tmpHashtagList.contains(existedHashtag)) {
                        deleteHashtags.add(existedHashtag);
                    }
                }
                for (String newHashtag : tmpSelectedHashtagList) {
                    boolean found = false;
                    for (int i = 0; i < mSelectedHashtags.size(); i++) {
                        if (newHashtag.equals(mSelectedHashtags.get(i))) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        newHashtags.add(newHashtag);
                    }
                }
                // updateHashtags applies deletions before additions.
                updateHashtags(newHashtags, deleteHashtags);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Builds a chip reading "#name# X " and inserts it just before the layout's last child. The
     * plain name goes into the view tag so updateHashtags can find the chip with findViewWithTag.
     * Tapping the chip removes it and the first equal entry of mSelectedHashtags.
     */
    private void addHashtag(String hashtagName) {
        int textViewPadding = GetFocus4Edit.dp2px(getContext(), 3);
        TextView newHashtag = new TextView(getContext());
        newHashtag.setBackgroundResource(R.drawable.hash_tag_in_publish_style);
        newHashtag.setTextColor(Color.BLACK);
        newHashtag.setText("#" + hashtagName + "# X ");
        newHashtag.setTag(hashtagName);
        newHashtag.setTextSize(15);
        newHashtag.setPadding(textViewPadding, textViewPadding, textViewPadding, textViewPadding);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = GetFocus4Edit.dp2px(getContext(), 15);
        // If the layout has no children, the index is -1 and addView appends at the end.
        mHashtagLinearLayout.addView(newHashtag, mHashtagLinearLayout.getChildCount() - 1, layoutParams);
        newHashtag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedHashtags.remove((String) v.getTag());
                mHashtagLinearLayout.removeView(v);
            }
        });
        mSelectedHashtags.add(hashtagName);
    }

    /**
     * Removes each deleted tag from the list, and its chip if one is found by tag, then adds a
     * chip for each new tag through addHashtag.
     */
    private void updateHashtags(ArrayList<String> newHashtags, ArrayList<String> deleteHashtags) {
        View view = null;
        for (String deleteTag : deleteHashtags) {
            mSelectedHashtags.remove(deleteTag);
            view = mHashtagLinearLayout.findViewWithTag(deleteTag);
            if (view != null) {
                mHashtagLinearLayout.removeView(view);
            }
        }
        for (String newTag : newHashtags) {
            addHashtag(newTag);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PublishFragmentInteractionListener) {
            mListener = (PublishFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement PublishFragmentInteractionListener");
        }

        initCategories();

        //Add Recommended Tags;
        IFListCallBack callBack = new IFListCallBack() {
            @Override
            public void onSuccessReply(List<? extends IFListItem> list,
                                       List<? extends IFListItem> modifyList,
                                       List<String> delList,
                                       int isChanged) {
                // Each returned item's getId becomes a tag name. The dialog copies the list when
                // it opens, so tags arriving later show up on the next opening.
                for (int j = 0; j < list.size(); j++) {
                    String tagName = list.get(j).getId();
                    if (!mRecommendHashtags.contains(tagName)) {
                        mRecommendHashtags.add(tagName);
                    }

                }
            }

            @Override
            public void onFailureReply(String content, int errorType) {
            }

        };

        // Requests ConstantUrl.GAME_GETGAMES with no parameters and parses the items as Games.
        IFNetworkGeneralAction.getListData(context, callBack, ConstantUrl.GAME_GETGAMES,
                null, Games.class, 0);
    }

    @Override
    public void onDetach() {
        // Drops the listener, the click and touch listeners and the view references, empties the
        // hashtag layout, and cancels the network requests tied to this context so the tag
        // callback stops after detach.
        super.onDetach();
        mListener = null;
        mBackButton.setOnClickListener(null);
        mBackButton = null;
        mPhotoGridView.setOnItemClickListener(null);
        mPhotoGridView = null;
        mPhotoAdapter = null;
        mPostButton.setOnClickListener(null);
        mPostButton = null;
        mPhotoDescription.setOnTouchListener(null);
        mPhotoDescription = null;
        mHashtagLinearLayout.removeAllViews();
        mHashtagLinearLayout = null;
        mCategoryBackground.setOnClickListener(null);
        mCategoryBackground = null;
        // 关闭网络请求
        IFNetworkManager.client.cancelRequests(getContext(), true);
    }

    /**
     * Fills two parallel 26-entry arrays. For example, picking index 11 shows the localized food
     * label and sends "Food". Adding a category means changing both arrays and their size
     * together.
     */
    private void initCategories() {
        mCategories = new String[26];
        mCategories[0] = getString(R.string.category_abstract);
        mCategories[1] = getString(R.string.category_animals);
        mCategories[2] = getString(R.string.category_black_and_white);
        mCategories[3] = getString(R.string.category_celebrities);
        mCategories[4] = getString(R.string.category_city_and_architecture);
        mCategories[5] = getString(R.string.category_commercial);
        mCategories[6] = getString(R.string.category_concert);
        mCategories[7] = getString(R.string.category_family);
        mCategories[8] = getString(R.string.category_fashion);
        mCategories[9] = getString(R.string.category_film);
        mCategories[10] = getString(R.string.category_fine_art);
        mCategories[11] = getString(R.string.category_food);
        mCategories[12] = getString(R.string.category_journalism);
        mCategories[13] = getString(R.string.category_landscapes);
        mCategories[14] = getString(R.string.category_macro);
        mCategories[15] = getString(R.string.category_nature);
        mCategories[16] = getString(R.string.category_people);
        mCategories[17] = getString(R.string.category_performing_arts);
        mCategories[18] = getString(R.string.category_sport);
        mCategories[19] = getString(R.string.category_still_life);
        mCategories[20] = getString(R.string.category_street);
        mCategories[21] = getString(R.string.category_transportation);
        mCategories[22] = getString(R.string.category_travel);
        mCategories[23] = getString(R.string.category_underwater);
        mCategories[24] = getString(R.string.category_urban_exploration);
        mCategories[25] = getString(R.string.category_wedding);

        mCategoryNames = new String[26];
        mCategoryNames[0] = "Abstract";
        mCategoryNames[1] = "Animals";
        mCategoryNames[2] = "Black and White";
        mCategoryNames[3] = "Celebrities";
        mCategoryNames[4] = "City and Architecture";
        mCategoryNames[5] = "Commercial";
        mCategoryNames[6] = "Concert";
        mCategoryNames[7] = "Family";
        mCategoryNames[8] = "Fashion";
        mCategoryNames[9] = "Film";
        mCategoryNames[10] = "Fine Art";
        mCategoryNames[11] = "Food";
        mCategoryNames[12] = "Journalism";
        mCategoryNames[13] = "Landscapes";
        mCategoryNames[14] = "Macro";
        mCategoryNames[15] = "Nature";
        mCategoryNames[16] = "People";
        mCategoryNames[17] = "Performing Arts";
        mCategoryNames[18] = "Sport";
        mCategoryNames[19] = "Still Life";
        mCategoryNames[20] = "Street";
        mCategoryNames[21] = "Transportation";
        mCategoryNames[22] = "Travel";
        mCategoryNames[23] = "Underwater";
        mCategoryNames[24] = "Urban Exploration";
        mCategoryNames[25] = "Wedding";
    }

    @Override
    public boolean onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(null);
        builder.setMessage(R.string.confirm_cancel_publish);
        builder.setPositiveButton(R.string.ok_button_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //确认取消发布
                getActivity().finish();
            }
        });
        builder.setNegativeButton(R.string.cancel_button_title, null);
        builder.create().show();
        return true;
    }

    public void deletePhoto(String photoPath) {
        // Null or empty paths are ignored. remove drops the first equal path, and the post button
        // is hidden once the list is empty.
        if (photoPath == null || photoPath.isEmpty()) {
            return;
        }
        if (mPhotoPaths.contains(photoPath)) {
            mPhotoPaths.remove(photoPath);
        }
        if(mPhotoPaths.size() <= 0) {
            mPostButton.setVisibility(View.INVISIBLE);
        }
        mPhotoAdapter.notifyDataSetChanged();
    }

    public void addPhoto(String photoPath) {
        // Appends without checking for duplicates. When the count reaches 9, getCount drops the
        // add cell.
        mPhotoPaths.add(photoPath);
        mPhotoAdapter.notifyDataSetChanged();
    }

    public void refresh(ArrayList<String> photoPath) {
        // Replaces the list reference itself, so the caller and this fragment share the same list
        // afterwards.
        mPhotoPaths = photoPath;
        mPhotoAdapter.notifyDataSetChanged();
    }

    private class PhotoAdapter extends BaseAdapter {
        /**
         * Item size of 62 dp in pixels, used as the decode target for both width and height.
         */
        int itemWidth = GetFocus4Edit.dp2px(getActivity(), 62);

        @Override
        public int getCount() {
            // With fewer than 9 photos there is one extra add cell, e.g. 4 photos give 5 cells.
            // With 9 or more, the count equals the photo count.
            return mPhotoPaths.size() < 9 ? mPhotoPaths.size() + 1 : mPhotoPaths.size();
        }

        @Override
        public String getItem(int position) {
            // Returns null for the add cell, which has no path.
            if (position < mPhotoPaths.size()) {
                return mPhotoPaths.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Standard holder reuse: a new row is inflated only when there is no recycled view,
            // and the holder rides on the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.photo_item_in_publish, parent, false);
                holder.ivPic = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DraweeController controller;
            Uri uri;
            // Photos load from a file Uri. The add cell builds a res-scheme Uri whose path is the
            // drawable's resource id, which Fresco resolves as a local resource.
            if (position < mPhotoPaths.size()) {
                uri = Uri.fromFile(new File(getItem(position)));
            } else {
                uri = new Uri.Builder()
                        .scheme("res")
                        .path(String.valueOf(R.drawable.add_photo_in_publish))
                        .build();
            }
            // ResizeOptions makes Fresco downsample each bitmap to about the cell size, keeping
            // memory low for large photos.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(itemWidth, itemWidth))
                    .build();
            // Passing the old controller lets Fresco reuse it when a recycled cell is rebound.
            controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.ivPic.getController())
                    .setImageRequest(request)
                    .build();
            holder.ivPic.setController(controller);
            return convertView;
        }

        class ViewHolder {
            public SimpleDraweeView ivPic;
        }
    }
}
