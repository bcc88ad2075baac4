/*
 * Hosts two list pages in a ViewPager, recommendations at index 0 and followed content at index 1,
 * and keeps them in step with a two-button radio group in both directions. mCheckedId remembers
 * the chosen tab and outlives the view, so a recreated view checks the same button. It also
 * decides which page loads on its own when built, and which page the title bar, the map entry and
 * refresh() act on. The pager adapter keeps weak references to the pages it builds so the tab
 * logic can reach them.
 */
package com.welmelin.welmelin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.tortemex.sdk.callback.IFOnNetworkListener;
import com.tortemex.sdk.manager.IFNetworkManager;
import com.welmelin.welmelin.R;
import com.welmelin.welmelin.activity.MainActivity;
import com.welmelin.welmelin.activity.detail.FragmentDetailList;
import com.welmelin.welmelin.constant.ConstantUrl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 
* @ClassName: HomeGridFragment
* @Description: 首页图片流
 */
public class HomeGridFragment extends Fragment implements IFOnNetworkListener {
    
    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private RelativeLayout mTopView;
    
    // init radio's checked id;
    private int mCheckedId = R.id.rb_recommend;
    private View mMainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mMainView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_grid, container, false);
        mTopView = (RelativeLayout) mMainView.findViewById(R.id.ll_top);
        initTopMenu();
        // initTopMenu runs first because initViewPager calls setChecked, which needs mRadioGroup
        // to check a button and, through the group's listener, move the pager. The remembered
        // tab's button is then checked once more by id.
        initViewPager();
        ((RadioButton)mMainView.findViewById(mCheckedId)).setChecked(true);
        return mMainView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        IFNetworkManager.client.cancelRequests(getContext(), true);
        IFNetworkManager.client.cancelRequests(getActivity(), true);
        // Listeners are removed and view fields nulled, but mCheckedId is kept so the next view
        // restores the same tab.
        mTopView.setOnClickListener(null);
        mRadioGroup.setOnCheckedChangeListener(null);
        mViewPager.clearOnPageChangeListeners();
        mTopView = null;
        mRadioGroup = null;
        mViewPager = null;
        mMainView = null;
    }

    /**
     * Takes the pager position as a child index of the radio group, so the buttons must be ordered
     * like the pages. When called from onPageSelected, checking the button fires the group
     * listener, which sets the pager to the page it already shows, so the callbacks do not loop.
     */
    public void setChecked(int position) {
        if(mRadioGroup != null){
            RadioButton radioButton = (RadioButton)mRadioGroup.getChildAt(position);
            // An out-of-range index gives no child; returning here also leaves mCheckedId
            // unchanged.
            if(radioButton == null){
                return;
            }
            radioButton.setChecked(true);
        }
        
        // Runs even with no view, so the choice is kept for the next onCreateView. Any position
        // other than 0 counts as the following tab.
        if(position == 0){
            mCheckedId = R.id.rb_recommend;
        }else{
            mCheckedId = R.id.rb_following;
        }
    }

    private void initTopMenu() {
        mRadioGroup = (RadioGroup) mMainView.findViewById(R.id.mTopRadioGroup);
        LinearLayout llGrid = (LinearLayout) mMainView.findViewById(R.id.ll_grid);
        LinearLayout llMap = (LinearLayout) mMainView.findViewById(R.id.ll_map);

        // Only the map entry is offered here; the grid entry stays hidden.
        llGrid.setVisibility(View.GONE);
        llMap.setVisibility(View.VISIBLE);

        llMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The second argument tells the host which tab is selected: 0 for recommendations,
                // 1 for following.
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mRadioGroup.getCheckedRadioButtonId() == R.id.rb_recommend) {
                    mainActivity.setLayoutMode(0, 0);
                } else {
                    mainActivity.setLayoutMode(0, 1);
                }
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    // Selecting a tab moves the pager to its page and asks that page to refresh if
                    // it needs to.
                    WeakReference<FragmentDetailList> fragment = null;
                    
                    if (id == R.id.rb_recommend) {
                        mCheckedId = R.id.rb_recommend;
                        mViewPager.setCurrentItem(0);
                        fragment = ((MyViewPagerAdapter) mViewPager.getAdapter()).getFragmentAtPosition(0);
                    } else if (id == R.id.rb_following) {
                        mCheckedId = R.id.rb_following;
                        mViewPager.setCurrentItem(1);
                        fragment = ((MyViewPagerAdapter) mViewPager.getAdapter()).getFragmentAtPosition(1);
                    }
                    // The slot stays null until getItem has built that page.
                    if (fragment != null) {
                        fragment.get().refreshIfNeeded();
                    }
                }
            });
            
            mTopView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Scrolls the page of the current tab back to its first item.
                    WeakReference<FragmentDetailList> fragment = null;
                    if (mCheckedId == R.id.rb_recommend) {  //当前显示为推荐栏
                        fragment = ((MyViewPagerAdapter) mViewPager.getAdapter()).getFragmentAtPosition(0);
                    } else {    // 当前显示为关注栏
                        fragment = ((MyViewPagerAdapter) mViewPager.getAdapter()).getFragmentAtPosition(1);
                    }

                    if (fragment != null) {
                        fragment.get().setSelection(0);
                    }
                }
            });
    }

    /**
     * 当Fragment由可见变为不可见或者相反的时候，会调用此方法。当Fragment可见时，此方法参数为true，否则为false
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (this.getView() != null) {
            this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void initViewPager() {
        mViewPager = (ViewPager) mMainView.findViewById(R.id.vp);
        // The child fragment manager makes the pages children of this fragment rather than of the
        // activity.
        mViewPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager()));
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setChecked(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Restores the remembered tab. For following, setChecked(1) checks its button, and the
        // group listener then moves the pager to page 1.
        if (mCheckedId == R.id.rb_recommend) {
            setChecked(0);
        } else {
            setChecked(1);
        }
    }

    @Override
    public void onSuccessReply(Object data, int queryCode) {
    }

    @Override
    public void onFailureReply(String errorMsg, int queryCode) {
    }

    /**
     * Builds both pages on demand. Two null slots are added up front so each page's reference can
     * be replaced by index. Each replacement removes and then re-adds at the same index, so the
     * list keeps exactly two entries.
     */
    public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<WeakReference<FragmentDetailList>> fragmentReference = new ArrayList<WeakReference<FragmentDetailList>>(2);
        
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentReference.add(0, null);
            fragmentReference.add(1, null);
        }

        public WeakReference<FragmentDetailList> getFragmentAtPosition(int pos) {
            return fragmentReference.get(pos);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                fragment = new FragmentDetailList();
                Bundle args = new Bundle();
                args.putString("URL", ConstantUrl.WelmelinGetRecommendForListView);
                // Only the page whose tab is selected when it is built loads by itself; both pages
                // use a page size of 10.
                args.putBoolean("AutoRefresh", (mCheckedId == R.id.rb_recommend));
                args.putInt("PageSize", 10);
                fragment.setArguments(args);
                fragmentReference.remove(0);
                fragmentReference.add(0, new WeakReference<FragmentDetailList>((FragmentDetailList)fragment));
            } else {
                fragment = new FragmentDetailList();
                Bundle args = new Bundle();
                args.putString("URL", ConstantUrl.WelmelinGetFollowingForListView);
                fragment.setArguments(args);
                args.putBoolean("AutoRefresh", (mCheckedId == R.id.rb_following));
                args.putInt("PageSize", 10);
                fragmentReference.remove(1);
                fragmentReference.add(1, new WeakReference<FragmentDetailList>((FragmentDetailList)fragment));
            }
            return fragment;
        }
    }
    
    /**
     * Refreshes the page of the current tab. It dereferences mViewPager, so it needs a live view.
     */
    public void refresh() {
        WeakReference<FragmentDetailList> fragment = null;
        if (mCheckedId == R.id.rb_recommend) {  //当前显示为推荐栏
            fragment = ((MyViewPagerAdapter) mViewPager.getAdapter()).getFragmentAtPosition(0);
        } else {    // 当前显示为关注栏
            fragment = ((MyViewPagerAdapter) mViewPager.getAdapter()).getFragmentAtPosition(1);
        }

        if (fragment != null) {
            fragment.get().refresh();
        }
    }

}
