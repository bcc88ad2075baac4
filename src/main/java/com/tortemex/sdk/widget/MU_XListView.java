/*
 * Follows the finger in onTouchEvent to set the header's height and the footer's bottom margin. On
 * release, both slide back through a Scroller that computeScroll advances frame by frame. Flags
 * mPullRefreshing, mPullLoading and mNoMore, plus the two ready flags, decide what updateHeader
 * and updateFooter show. Starting a refresh or a load-more calls the IXListViewListener, and the
 * caller must end it with stopRefresh or stopLoadMore, or later starts are ignored. The view keeps
 * its own scroll listener to record the item count and passes every event on to the listener
 * callers set.
 */
package com.tortemex.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.tortemex.sdk.R;

/**
 * ListView with a pull-to-refresh header and a load-more footer. The header is always at position
 * 0, even with pull-refresh off, so adapter rows start at position 1. The footer shows "load more",
 * "loading" or "no more"; tapping it or pulling up past the last row loads more.
 */
public class MU_XListView extends ListView {
	/** Finger movement per pixel the header or footer grows. */
	private static final float OFFSET_RADIO = 1.8f;
	/** Pixels the footer must be pulled up to start a load-more on release. */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Milliseconds the header or footer takes to slide back after release.
	 */
	private static final int SCROLL_DURATION = 400;

	/**
	 * -1 means no gesture is being tracked; any action other than down or move sets it back to -1.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Tells computeScroll which view the running Scroller drives: true for the header height,
	 * false for the footer margin. Only one of the two animates at a time.
	 */
	private boolean mScrollBackHeader;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;
	private ListAdapter mOriginalAdapter;
	/**
	 * totalItemCount from the last onScroll, header and footer included, so position
	 * mTotalItemCount - 1 is the footer.
	 */
	private int mTotalItemCount;

	private View mHeaderContainer;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Full height of the header content, read from its layout. A pull past it makes the header
	 * ready, and the header keeps this height while refreshing.
	 */
	private int mHeaderHeight;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	/**
	 * Keeps a second setAdapter call from adding the footer twice.
	 */
	private boolean mFooterAdded;

	/**
	 * Pull-refresh starts on, load-more off until setPullLoadEnable(true).
	 */
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private boolean mNoMore;
	/**
	 * Set while the header is pulled taller than mHeaderHeight; releasing then starts a refresh.
	 */
	private boolean mHeaderReady;
	/**
	 * Set while the footer margin exceeds PULL_LOAD_MORE_DELTA; releasing then starts a load-more.
	 */
	private boolean mFooterReady;

	public MU_XListView(Context context) {
		super(context);
		init(context);
	}

	public MU_XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MU_XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Calls super because this class overrides setOnScrollListener to only store the caller's
		// listener. This internal listener records totalItemCount, then forwards both callbacks.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mScrollListener != null) {
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mTotalItemCount = totalItemCount;
				if (mScrollListener != null) {
					mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});

		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContainer = header.findViewById(R.id.xlistview_header_container);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Taken from the inflated layout params, so the layout must give the header content a
		// fixed pixel height. WRAP_CONTENT or MATCH_PARENT would read as a negative number.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// Added before any adapter and not selectable, so the header always takes position 0.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// A tap goes through startLoadMore's checks, so it does nothing while loading, while
		// disabled or in the no-more state.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Makes the header and footer views match the starting flags before anything is shown.
		updateHeader();
		updateFooter();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOriginalAdapter = adapter;
		// The flag makes the footer join the list only once, just before the first adapter is
		// wrapped.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * The adapter last given to setAdapter, without the header/footer wrapper.
	 */
	public ListAdapter getOriginalAdapter() {
		return mOriginalAdapter;
	}

	/**
	 * Kept and fed from the view's own scroll listener; an OnXScrollListener also hears finger
	 * movement through onXScrolling.
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		updateHeader();
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Turning load-more on also clears a running load; turning it off leaves mPullLoading as
		// it is.
		if (enable)
			mPullLoading = false;
		updateFooter();
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/**
	 * Shows the header in its refreshing state and asks the listener to refresh.
	 */
	public void startRefresh() {
		// A second call during a refresh neither touches the header nor calls onRefresh again.
		if (mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		// Clears ready so the arrow and hint switch from the ready look to loading.
		mHeaderReady = false;
		updateHeader();
		// When started from code the header may be closed, so it jumps to full height. After a
		// pull it is at least that tall, and resetHeaderHeight brings it down.
		if (mEnablePullRefresh && getHeaderHeight() < mHeaderHeight) {
			setHeaderHeight(mHeaderHeight);
		}
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	public void stopRefresh() {
		// Only acts during a refresh. resetHeaderHeight then sees mPullRefreshing false and slides
		// the header to 0.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			updateHeader();
			resetHeaderHeight();
		}
	}

	/**
	 * Shows the footer loading and asks the listener for more, unless a load is running, load-more
	 * is off or the list is in its no-more state.
	 */
	public void startLoadMore() {
		if (mPullLoading || !mEnablePullLoad || mNoMore) {
			return;
		}
		mPullLoading = true;
		mFooterReady = false;
		updateFooter();
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			// The footer margin is not touched; it already slid back when the finger was released.
			updateFooter();
		}
	}

	public boolean isPullRefreshing() {
		return mPullRefreshing;
	}

	public boolean isPullLoading() {
		return mPullLoading;
	}

	/**
	 * True while a refresh or a load-more runs.
	 */
	public boolean isRefreshing() {
		return mPullRefreshing || mPullLoading;
	}

	public boolean inNoMoreState() {
		return mNoMore;
	}

	public void notifyNoMoredata() {
		// Leaves mPullLoading as it is. While it stays set, the footer keeps its loading text,
		// because updateFooter checks loading before no-more.
		mNoMore = true;
		updateFooter();
	}

	public void resetNoMoreData() {
		mNoMore = false;
		updateFooter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture whose first event here is not ACTION_DOWN still gets a base Y, so its first
		// delta is 0 rather than measured from -1.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down since the last event.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mScrollListener instanceof OnXScrollListener) {
				((OnXScrollListener) mScrollListener).onXScrolling(this, deltaY);
			}
			// The header changes size only while row 0 is visible and the header is already open
			// or the finger moves down. Once open, moving up shrinks it. Example: a 90 px drag
			// down adds 50 px (90 / 1.8).
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				// During a refresh the header can still be dragged, but its ready state and texts
				// are left alone.
				if (!mPullRefreshing) {
					mHeaderReady = getHeaderHeight() > mHeaderHeight;
					updateHeader();
				}
				// Keeps the list at the top so the drag grows the header instead of scrolling
				// rows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && !mNoMore && getLastVisiblePosition() == mTotalItemCount - 1
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// The footer is pulled only while load-more is on, no load runs, the list is not
				// in no-more and the footer row is visible. A 90 px move up raises its bottom
				// margin by 50 px.
				setFooterMargin((int) (getFooterMargin() - deltaY / OFFSET_RADIO));
				// Example: a margin of 51 is ready, 50 is not.
				mFooterReady = getFooterMargin() > PULL_LOAD_MORE_DELTA;
				updateFooter();
			}
			break;
		default:
			// Up, cancel and any other action end tracking and settle the header and footer.
			mLastY = -1;
			if (mHeaderReady) {
				// startRefresh runs before resetHeaderHeight, so the reset aims at the full header
				// height instead of 0.
				startRefresh();
			}
			resetHeaderHeight();
			if (mFooterReady) {
				// Ready is cleared afterwards in every case, so the hint never stays on its ready
				// text.
				startLoadMore();
				mFooterReady = false;
				updateFooter();
			}
			resetFooterMargin();
			break;
		}
		// Always passes the event to ListView, so normal scrolling and clicks keep working during
		// a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's current Y to the view mScrollBackHeader names.
		// postInvalidate asks for another frame until the animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBackHeader) {
				setHeaderHeight(mScroller.getCurrY());
			} else {
				setFooterMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	private void updateHeader() {
		// Pull-refresh off hides the content, but the header row stays at position 0.
		mHeaderContent.setVisibility(mEnablePullRefresh ? View.VISIBLE : View.INVISIBLE);
		mHeaderArrow.setVisibility(mPullRefreshing ? View.INVISIBLE : View.VISIBLE);
		// The arrow is turned 180 degrees while a release would refresh.
		mHeaderArrow.setRotation(mHeaderReady ? 180 : 0);
		mHeaderProgress.setVisibility(mPullRefreshing ? View.VISIBLE : View.INVISIBLE);
		// Hint priority: loading, then ready, then normal.
		mHeaderHint.setText(mPullRefreshing ? R.string.xlistview_header_hint_loading
				: mHeaderReady ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void updateFooter() {
		// With load-more off the footer content is GONE, but the footer row stays in the list.
		mFooterContent.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
		// Hint priority: loading, then no-more, then ready, then normal.
		mFooterHint.setText(mPullLoading ? R.string.xlistview_footer_hint_loading
				: mNoMore ? R.string.xlistview_footer_hint_nomore
				: mFooterReady ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		// Clamped at 0, so pushing up past closed leaves the header hidden rather than negative.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	/**
	 * Back to hidden, or to the full header while refreshing.
	 */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		// The target is 0 when pull-refresh is off, even during a refresh.
		int target = mPullRefreshing && mEnablePullRefresh ? mHeaderHeight : 0;
		// During a refresh a header shorter than full height is left alone, and only a taller one
		// slides down. Example: full height 100, refreshing at 160 scrolls by -60 to 100. Not
		// refreshing at 60 scrolls by -60 to 0.
		if (height != target && (height > mHeaderHeight || !mPullRefreshing)) {
			mScrollBackHeader = true;
			mScroller.startScroll(0, height, 0, target - height, SCROLL_DURATION);
			invalidate();
		}
	}

	private int getFooterMargin() {
		// The cast assumes the footer content's parent in xlistview_footer is a LinearLayout;
		// another parent type would throw ClassCastException.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// A growing bottom margin lifts the footer as the finger pulls up; it is clamped at 0.
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void resetFooterMargin() {
		int margin = getFooterMargin();
		// Only a raised footer animates, and it always returns to 0, even while loading.
		if (margin > 0) {
			mScrollBackHeader = false;
			mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * Each start calls one of these once. No further onRefresh comes until stopRefresh, and no
	 * further onLoadMore until stopLoadMore or setPullLoadEnable(true).
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * delta is the finger's vertical movement since the last move event, positive when pulling down.
	 */
	public interface OnXScrollListener extends OnScrollListener {
		public void onXScrolling(View view, float delta);
	}
}
