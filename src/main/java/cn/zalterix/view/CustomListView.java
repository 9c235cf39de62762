/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView, driven by a small header
 * state machine. Touches at the top of the list move the header through PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH. Releasing past the header height enters REFRESHING and calls onRefresh. When
 * enabled, the footer calls onLoadMore on a tap, or when scrolling stops at the end. Refresh and
 * load more exclude each other, and each stays blocked until the caller reports completion.
 */
package cn.zalterix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带下拉刷新头部和加载更多尾部的 ListView。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private LinearLayout mHeader;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private LinearLayout mFooterContent;
	private TextView mFooterText;
	private ProgressBar mFooterProgress;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
	private boolean mCanRefresh;
	private boolean mCanLoadMore;
	private boolean mAutoLoadMore = true;
	/**
	 * True from startLoadMore until onLoadMoreComplete; while it is set, both pulling and new
	 * loads are ignored.
	 */
	private boolean mLoading;
	private int mState = DONE;
	/**
	 * -1 means no pull is being tracked in the current gesture. Otherwise it holds the finger's y
	 * where the list was first seen at the top.
	 */
	private int mStartY = -1;
	/**
	 * Set once per gesture when the pull takes over, so the cancel event is sent only once.
	 */
	private boolean mPulling;

	public CustomListView(Context context) {
		this(context, null);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int dp = (int) getResources().getDisplayMetrics().density;
		// The header height is both the release threshold for pulling and the height of the footer
		// row.
		mHeaderHeight = 50 * dp;

		mHeader = new LinearLayout(context);
		LinearLayout headerContent = newTipRow(context);
		mHeaderProgress = (ProgressBar) headerContent.getChildAt(0);
		mHeaderText = (TextView) headerContent.getChildAt(1);
		// The content row keeps a fixed height inside the wrapper, so a negative top padding on
		// mHeader slides it out of view without shrinking it.
		mHeader.addView(headerContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		// Added as non-selectable with no data, so the header does not act as a clickable list
		// item.
		addHeaderView(mHeader, null, false);
		setHeaderState(DONE);

		LinearLayout footer = new LinearLayout(context);
		mFooterContent = newTipRow(context);
		mFooterProgress = (ProgressBar) mFooterContent.getChildAt(0);
		mFooterText = (TextView) mFooterContent.getChildAt(1);
		footer.addView(mFooterContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		// Tapping the footer row is the manual way to load more, and it goes through the same
		// checks as the automatic trigger.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setFooterLoading(false);
		// Hidden until setCanLoadMore(true). Only the inner row is hidden; the footer view itself
		// stays in the list.
		mFooterContent.setVisibility(View.GONE);

		setOnScrollListener(this);
	}

	/**
	 * Callers read child 0 as the progress bar and child 1 as the text, so this order must be
	 * kept.
	 */
	private LinearLayout newTipRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		ProgressBar progress = new ProgressBar(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.rightMargin = size / 2;
		row.addView(progress, lp);
		TextView text = new TextView(context);
		text.setTextSize(14);
		text.setTextColor(0xFF666666);
		row.addView(text);
		return row;
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mRefreshListener = l;
	}

	public void setOnLoadListener(OnLoadMoreListener l) {
		mLoadMoreListener = l;
	}

	public void setCanRefresh(boolean canRefresh) {
		mCanRefresh = canRefresh;
	}

	public void setCanLoadMore(boolean canLoadMore) {
		mCanLoadMore = canLoadMore;
		// Showing the footer is tied to enabling load more, so a hidden footer cannot be tapped.
		mFooterContent.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		mAutoLoadMore = autoLoadMore;
	}

	/** 下拉刷新完成，收起头部 */
	public void onRefreshComplete() {
		// Collapses the header and returns to DONE, which re-enables pulling. Until this is
		// called, touches skip refresh handling and startLoadMore refuses to run.
		setHeaderState(DONE);
	}

	/** 加载更多完成 */
	public void onLoadMoreComplete() {
		mLoading = false;
		setFooterLoading(false);
	}

	private void setHeaderState(int state) {
		mState = state;
		switch (state) {
		case PULL_TO_REFRESH:
			mHeaderText.setText("下拉刷新");
			mHeaderProgress.setVisibility(View.GONE);
			break;
		case RELEASE_TO_REFRESH:
			mHeaderText.setText("松开后刷新");
			mHeaderProgress.setVisibility(View.GONE);
			break;
		case REFRESHING:
			mHeaderText.setText("正在刷新...");
			mHeaderProgress.setVisibility(View.VISIBLE);
			// Zero top padding shows the whole header while refreshing.
			mHeader.setPadding(0, 0, 0, 0);
			break;
		default:
			mHeaderText.setText("下拉刷新");
			mHeaderProgress.setVisibility(View.GONE);
			// A negative padding equal to the header height hides the row above the list.
			mHeader.setPadding(0, -mHeaderHeight, 0, 0);
			break;
		}
	}

	private void setFooterLoading(boolean loading) {
		mFooterText.setText(loading ? "正在加载..." : "加载更多");
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	private boolean isAtTop() {
		// The list is at the top when the header is the first visible item and its top has not
		// scrolled above the list edge. An empty list also counts as at the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private void startLoadMore() {
		// Every trigger passes through this check, so a load never starts while another is
		// running, while refreshing, or without a listener.
		if (!mCanLoadMore || mLoading || mState == REFRESHING || mLoadMoreListener == null) {
			return;
		}
		mLoading = true;
		setFooterLoading(true);
		mLoadMoreListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Pull tracking is skipped entirely while refreshing or loading, so the two operations
		// never overlap.
		if (mCanRefresh && mRefreshListener != null && mState != REFRESHING && !mLoading) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = isAtTop() ? (int) ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Lets a gesture that began mid-list start a pull once the list has scrolled to
				// the top.
				if (mStartY < 0 && isAtTop()) {
					mStartY = (int) ev.getY();
				}
				if (mStartY >= 0) {
					// Halving the finger distance adds resistance. For example, with a 100 px
					// header, a 240 px drag gives an offset of 120, which is enough for
					// RELEASE_TO_REFRESH.
					int offset = ((int) ev.getY() - mStartY) / 2;
					if (offset > 0 && isAtTop()) {
						if (!mPulling) {
							// 接管手势：让列表取消按下状态，避免松手时触发点击或长按
							mPulling = true;
							MotionEvent cancel = MotionEvent.obtain(ev);
							cancel.setAction(MotionEvent.ACTION_CANCEL);
							super.onTouchEvent(cancel);
							cancel.recycle();
						}
						// The top padding runs from -headerHeight up to +headerHeight; for the 120
						// offset above it is min(120, 200) - 100 = 20.
						mHeader.setPadding(0, Math.min(offset, 2 * mHeaderHeight) - mHeaderHeight, 0, 0);
						setHeaderState(offset >= mHeaderHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						// setSelection(0) keeps the header pinned while the padding changes.
						// Returning true stops the list from scrolling with the finger.
						setSelection(0);
						return true;
					} else if (mState != DONE) {
						// Pushing back up, or leaving the top, collapses the header without
						// refreshing.
						setHeaderState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				mPulling = false;
				// Only a release past the threshold refreshes; a shorter pull just collapses the
				// header.
				if (mState == RELEASE_TO_REFRESH) {
					setHeaderState(REFRESHING);
					mRefreshListener.onRefresh();
				} else if (mState == PULL_TO_REFRESH) {
					setHeaderState(DONE);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 只在用户滑到底部停下时自动加载，避免数据不满一屏时连续翻页
		if (scrollState == SCROLL_STATE_IDLE && mAutoLoadMore
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer, so when only those two exist nothing loads.
			// Otherwise, a last visible position equal to the last index means the footer is on
			// screen.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
