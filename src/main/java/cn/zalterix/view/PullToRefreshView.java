/*
 * Wraps one scrolling child between a header strip laid out above the visible area and a footer
 * strip laid out below it. When the child is dragged past its top or bottom, the view scrolls
 * itself vertically to reveal one of the strips. A drag goes through startPull, which decides
 * whether to take the gesture, then movePull, which scrolls by half the finger distance and
 * updates the strip text. releasePull then either starts a refresh or load and calls the listener,
 * or springs back. The refreshing and loading flags block new pulls until the caller ends the
 * operation with onHeaderRefreshFinish or onFooterLoadFinish.
 */
package cn.zalterix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：包住一个 ListView 或 ScrollView。
 * 头部在内容上方，尾部在内容下方，拉动时整体滚动露出它们。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(PullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private HeaderView mHeaderView;
	private FooterView mFooterView;
	/**
	 * Height of each strip in pixels, 50dp (100 at density 2). It is also the pull distance needed
	 * before a release triggers the action.
	 */
	private int mTipHeight;
	/**
	 * The first child inflated from XML; isContentAtTop and isContentAtBottom inspect it to decide
	 * when a pull may start.
	 */
	private View mContent;
	/**
	 * Raw screen Y of the last point consumed. Screen coordinates keep the distance independent of
	 * this view's own scrolling.
	 */
	private int mLastY;
	/**
	 * Direction of the current drag: set only by startPull and reset on every release.
	 */
	private int mPullMode = PULL_NONE;
	/**
	 * While this flag or mFooterLoading is true, startPull refuses new pulls.
	 */
	private boolean mHeaderRefreshing;
	private boolean mFooterLoading;
	private int mTouchSlop;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTipHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mHeaderView = new HeaderView(context);
		mHeaderView.setState("下拉刷新", false);
		// Inserted at index 0 before the XML children are added, so the header always comes first
		// in child order.
		addView(mHeaderView, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFooterView = new FooterView(getContext());
		mFooterView.setState("上拉加载更多", false);
		// Appended after the inflated children, so with one XML child the order is header,
		// content, footer, and the content sits at index 1.
		addView(mFooterView);
		mContent = getChildAt(1);
	}

	public HeaderView getHeaderView() {
		return mHeaderView;
	}

	public FooterView getFooterView() {
		return mFooterView;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener l) {
		mOnFooterLoadListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int innerW = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int innerH = Math.max(0, height - getPaddingTop() - getPaddingBottom());
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The mode of each incoming spec is ignored. Every child gets exactly the inner width;
			// the strips get exactly mTipHeight, and any other child gets the full inner height.
			int h = (child == mHeaderView || child == mFooterView) ? mTipHeight : innerH;
			child.measure(MeasureSpec.makeMeasureSpec(innerW, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int bottom = b - t - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			if (child == mHeaderView) {
				// The header sits entirely above the top padding, at a negative top, so it shows
				// only while scrollY is negative; the footer likewise shows only while scrollY is
				// positive.
				child.layout(left, top - mTipHeight, left + w, top);
			} else if (child == mFooterView) {
				child.layout(left, bottom, left + w, bottom + mTipHeight);
			} else {
				child.layout(left, top, left + w, bottom);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastY is not advanced on small moves, so dy is measured from the DOWN point and
			// grows until it passes the touch slop. Once the pull is taken, resetting mLastY makes
			// the next movePull start from zero.
			if (startPull(y - mLastY)) {
				mLastY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			// Claims the gesture so that later MOVE events reach this method even when no child
			// handled the DOWN.
			return true;
		case MotionEvent.ACTION_MOVE:
			int dy = y - mLastY;
			// Before a mode is set, moves under the slop or in a direction that is not allowed are
			// swallowed without advancing mLastY.
			if (mPullMode == PULL_NONE && !startPull(dy)) {
				return true;
			}
			mLastY = y;
			movePull(dy);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			releasePull();
			return true;
		}
		return super.onTouchEvent(e);
	}

	/** 判断这次拉动是否由本控件接管 */
	private boolean startPull(int dy) {
		// Pulls are refused while a refresh or load runs, so at most one action runs until its
		// finish method is called.
		if (Math.abs(dy) < mTouchSlop || mHeaderRefreshing || mFooterLoading) {
			return false;
		}
		// Pulling down needs a header listener and content at its top; pulling up needs a footer
		// listener and content at its bottom. Content that is neither an AdapterView nor a
		// ScrollView never qualifies.
		if (dy > 0 && mOnHeaderRefreshListener != null && isContentAtTop()) {
			mPullMode = PULL_DOWN;
			return true;
		}
		if (dy < 0 && mOnFooterLoadListener != null && isContentAtBottom()) {
			mPullMode = PULL_UP;
			return true;
		}
		return false;
	}

	private void movePull(int dy) {
		// Halving the finger distance gives the drag resistance, and integer division truncates,
		// so a 1px move scrolls nothing. Example: mTipHeight 100, scrollY 0 and a 240px move down
		// give scroll -120, so the header shows the release text.
		int scroll = getScrollY() - dy / 2;
		if (mPullMode == PULL_DOWN) {
			// Clamping at 0 keeps a downward pull from scrolling past rest into the footer; in the
			// other direction the scroll has no limit.
			scroll = Math.min(scroll, 0);
			mHeaderView.setState(-scroll >= mTipHeight ? "松开后刷新" : "下拉刷新", false);
		} else if (mPullMode == PULL_UP) {
			scroll = Math.max(scroll, 0);
			mFooterView.setState(scroll >= mTipHeight ? "松开后加载" : "上拉加载更多", false);
		}
		scrollTo(0, scroll);
	}

	private void releasePull() {
		// The listener is non-null here because startPull enters this mode only when one is set.
		// The view then stays scrolled at exactly the strip height until onHeaderRefreshFinish.
		if (mPullMode == PULL_DOWN && -getScrollY() >= mTipHeight) {
			mHeaderRefreshing = true;
			scrollTo(0, -mTipHeight);
			mHeaderView.setState("正在刷新...", true);
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		} else if (mPullMode == PULL_UP && getScrollY() >= mTipHeight) {
			mFooterLoading = true;
			scrollTo(0, mTipHeight);
			mFooterView.setState("正在加载...", true);
			mOnFooterLoadListener.onFooterLoad(this);
		} else if (!mHeaderRefreshing && !mFooterLoading) {
			scrollTo(0, 0);
		}
		mPullMode = PULL_NONE;
	}

	private boolean isContentAtTop() {
		if (mContent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContent;
			// An empty list counts as at the top, so pull-down refresh works with no rows.
			if (list.getCount() == 0 || list.getChildCount() == 0) {
				return true;
			}
			// True only when row 0 is visible and not scrolled under the list's top padding.
			return list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop();
		}
		if (mContent instanceof ScrollView) {
			return mContent.getScrollY() <= 0;
		}
		return false;
	}

	private boolean isContentAtBottom() {
		if (mContent instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) mContent;
			if (list.getCount() == 0 || list.getChildCount() == 0) {
				// An empty list never counts as at the bottom, so pull-up loading needs at least
				// one row.
				return false;
			}
			View last = list.getChildAt(list.getChildCount() - 1);
			return list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		if (mContent instanceof ScrollView) {
			View child = ((ScrollView) mContent).getChildAt(0);
			// Example: content 1500px tall, ScrollView 800px tall and scrolled 700 gives 1500 <=
			// 1500, so the content is at its bottom.
			return child != null && child.getHeight() <= mContent.getHeight() + mContent.getScrollY();
		}
		return false;
	}

	/** 刷新结束，收起头部 */
	public void onHeaderRefreshFinish() {
		mHeaderRefreshing = false;
		mHeaderView.setState("下拉刷新", false);
		// If a load is still running, its footer stays revealed; otherwise the view returns to
		// rest.
		if (!mFooterLoading) {
			scrollTo(0, 0);
		}
	}

	/** 加载结束，收起尾部 */
	public void onFooterLoadFinish() {
		mFooterLoading = false;
		mFooterView.setState("上拉加载更多", false);
		// Same rule as for the header: a running refresh keeps its strip showing.
		if (!mHeaderRefreshing) {
			scrollTo(0, 0);
		}
	}

	/** 头部和尾部共用的提示条：圆形进度 + 文字 */
	static class TipView extends LinearLayout {
		final ProgressBar mProgress;
		final TextView mText;

		TipView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			// A 20dp square spinner with a right margin of half that size, centred together with
			// the text.
			int size = (int) (20 * getResources().getDisplayMetrics().density);
			mProgress = new ProgressBar(context);
			mProgress.setIndeterminate(true);
			LayoutParams lp = new LayoutParams(size, size);
			lp.rightMargin = size / 2;
			addView(mProgress, lp);
			mText = new TextView(context);
			mText.setTextSize(14);
			mText.setTextColor(0xFF666666);
			addView(mText);
		}

		void setState(String text, boolean loading) {
			mText.setText(text);
			// GONE rather than INVISIBLE, so when idle the text centres on its own.
			mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		}
	}

	public static class HeaderView extends TipView {
		HeaderView(Context context) {
			super(context);
		}

		public void setHeaderProgressBarDrawable(Drawable d) {
			mProgress.setIndeterminateDrawable(d);
		}
	}

	public static class FooterView extends TipView {
		FooterView(Context context) {
			super(context);
		}

		public void setFooterProgressBarDrawable(Drawable d) {
			mProgress.setIndeterminateDrawable(d);
		}
	}
}
