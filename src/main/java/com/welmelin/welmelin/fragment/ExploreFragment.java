/*
 * Builds the explore page: a set of entries that each open another screen through one shared click
 * listener, plus a search field whose focus shows a pop-up view and hides the entry list until the
 * cancel control restores it. The badge on the activity entry mirrors the host MainActivity's
 * badge value. That value is read again in onStart and whenever the page becomes visible, and
 * tapping the entry clears it on both sides. Tearing down the view cancels pending network
 * requests and detaches every listener it set.
 */
package com.welmelin.welmelin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.account.ActUserAgreement;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.activity.dynamic.ActNewDynamic;
import com.welmelin.welmelin.activity.explore.ActExploreAddFeedback;
import com.welmelin.welmelin.activity.explore.ActExploreAddfriends;
import com.welmelin.welmelin.activity.me.ActMeMyposition;
import com.welmelin.welmelin.util.UtilJump;
import com.welmelin.welmelin.widget.ExtendedEditText;

/**
 *
 * @ClassName: ExploreFragment
 * @Description: 发现页
 */
public class ExploreFragment extends Fragment implements IFOnNetworkListener {

    private View mMainView;
	private LinearLayout mActivityContainer;
    /**
     * Starts as null and is only set during onCreateView, so setMenuVisibility checks it before
     * use.
     */
    private ImageView mBadgeView = null;
    private ExtendedEditText etSearch;
    private TextView mTextViewMyFriends, mTextViewMyFollowingLocations, mTextViewFeedback, mTextViewProjectOrig;
	/**
	 * Shared by the five clickable entries; it dispatches on the tapped view's id.
	 */
	private View.OnClickListener mTextViewClickListener;
    private LinearLayout llSearch;
    private RelativeLayout llAction;
    private TextView tvCancelSearch;
    private ScrollView sclBtns;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        mMainView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_explore, container, false);
        etSearch = (ExtendedEditText) mMainView.findViewById(R.id.et_search);
        llAction = (RelativeLayout) mMainView.findViewById(R.id.ll_action);
        llSearch = (LinearLayout) mMainView.findViewById(R.id.ll_search);

        mTextViewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.activtyContainer:
                        // Hides the badge and resets the host's count to 0 before leaving, so
                        // onStart finds a zero count on return and keeps the badge hidden.
                        mBadgeView.setVisibility(View.INVISIBLE);
                        ((MainActivity)getActivity()).setBadgeValue(0);
                        UtilJump.jump2Act(getActivity(), ActNewDynamic.class);
                        break;
                    case R.id.tv_myFriends:
                        UtilJump.jump2Act(getActivity(), ActExploreAddfriends.class);
                        break;
                    case R.id.tv_origin:
                        UtilJump.jump2Act(getActivity(), ActUserAgreement.class, "flag", "2");
                        break;
                    case R.id.tv_feedback:
                        UtilJump.jump2Act(getActivity(), ActExploreAddFeedback.class);
                        break;
                    case R.id.tv_position:
                        UtilJump.jump2Act(getActivity(), ActMeMyposition.class);
                        break;

                }
            }
        };
        mActivityContainer = (LinearLayout) mMainView.findViewById(R.id.activtyContainer);
        mActivityContainer.setOnClickListener(mTextViewClickListener);

        mBadgeView = (ImageView) mMainView.findViewById(R.id.activityBadgeView);

        mTextViewMyFriends = (TextView) mMainView.findViewById(R.id.tv_myFriends);
        mTextViewMyFriends.setOnClickListener(mTextViewClickListener);
        mTextViewMyFollowingLocations = (TextView) mMainView.findViewById(R.id.tv_position);
        mTextViewMyFollowingLocations.setOnClickListener(mTextViewClickListener);
        mTextViewFeedback = (TextView) mMainView.findViewById(R.id.tv_feedback);
        mTextViewFeedback.setOnClickListener(mTextViewClickListener);
        mTextViewProjectOrig = (TextView) mMainView.findViewById(R.id.tv_origin);
        mTextViewProjectOrig.setOnClickListener(mTextViewClickListener);
        tvCancelSearch = (TextView) mMainView.findViewById(R.id.tv_search_cancel);

        etSearch.setParentRelativeLayout(llAction);
        sclBtns = (ScrollView) mMainView.findViewById(R.id.scl_btns);

        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The isShow check keeps a repeated focus gain from showing the pop-up again while
                // it is already up.
                if(hasFocus && !etSearch.isShow){
                    etSearch.showPopView();
                    tvCancelSearch.setVisibility(View.VISIBLE);
                    sclBtns.setVisibility(View.GONE);
                }
            }
        });
        tvCancelSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Focus is moved to the search bar's container, which is made focusable first
                // because requestFocus fails on a non-focusable view. clearFocus alone can hand
                // focus to the first focusable view, which may be the search field again and would
                // reopen the pop-up through the focus listener.
                etSearch.deletePopView();
                etSearch.clearFocus();
                llSearch.setFocusable(true);
                llSearch.setFocusableInTouchMode(true);
                llSearch.requestFocus();
                tvCancelSearch.setVisibility(View.GONE);
                sclBtns.setVisibility(View.VISIBLE);
                etSearch.setText("");
                etSearch.setHint(R.string.search_all_placeholder);
            }
        });

        return mMainView;
	}

    /**
     * Runs each time the page starts, so a badge count that changed while another screen was in
     * front is picked up. The cast requires the host to be MainActivity.
     */
    @Override
    public void onStart() {
        super.onStart();
        MainActivity activity = (MainActivity) getActivity();
        if(activity.getBadgeValue() > 0){
            mBadgeView.setVisibility(View.VISIBLE);
        }else{
            mBadgeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending requests are cancelled for both the context and the activity before listeners
        // are removed.
        IFNetworkManager.client.cancelRequests(getContext(), true);
        IFNetworkManager.client.cancelRequests(getActivity(), true);
        // Listeners are detached and view fields nulled so the destroyed view tree is no longer
        // reachable through this fragment; the next onCreateView sets them all again.
        mActivityContainer.setOnClickListener(null);
        mActivityContainer = null;
        mTextViewMyFriends.setOnClickListener(null);
        mTextViewMyFriends = null;
        mTextViewMyFollowingLocations.setOnClickListener(null);
        mTextViewMyFollowingLocations = null;
        mTextViewFeedback.setOnClickListener(null);
        mTextViewFeedback = null;
        mTextViewProjectOrig.setOnClickListener(null);
        mTextViewProjectOrig = null;
        etSearch.setOnFocusChangeListener(null);
        etSearch = null;
        tvCancelSearch.setOnClickListener(null);
        tvCancelSearch = null;
    }

	/**
	 * Left empty; no request in this file reports to this listener.
	 */
	@Override
	public void onSuccessReply(Object data, int queryCode) {

	}

	@Override
	public void onFailureReply(String errorMsg, int queryCode) {
    }

    /**
     * 当Fragment由可见变为不可见或者相反的时候，会调用此方法。当Fragment可见时，此方法参数为true，否则为false
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        // Beyond hiding or showing the root view, a page turning visible re-syncs the badge with
        // the host. Both the activity and the badge view are null-checked because this can run
        // before the view is created or after the fragment is detached.
        super.setMenuVisibility(visible);
        if (this.getView() != null) {
            this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if(visible){
            MainActivity activity = (MainActivity) getActivity();
            if(activity != null && activity.getBadgeValue() > 0){
                if(mBadgeView != null){
                    mBadgeView.setVisibility(View.VISIBLE);
                }
            }else{
                if(mBadgeView != null){
                    mBadgeView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Unlike setMenuVisibility this does not check for null, so it may only be called once
     * onCreateView has set mBadgeView.
     */
    public void setBadgeVisible(boolean isVisibile){
        if(isVisibile){
            mBadgeView.setVisibility(View.VISIBLE);
        }else{
            mBadgeView.setVisibility(View.INVISIBLE);
        }
    }
}
