/*
 * Home-page image carousel on a ViewPager. It shows local drawable ids or network URLs, with one
 * inflated item view per image and one indicator dot per page. Call an init overload first: it
 * creates the adapter, the page listener, the dots and a Timer that advances the page every 3 s on
 * the UI thread. setNewDate replaces the images later, and stopTimer cancels the auto-scroll.
 * Tapping an image opens its paired link when the link starts with "http". mContext must be an
 * Activity, because the timer casts it to one.
 */
package cn.zalterix.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.zalterix.R;
import cn.zalterix.utils.BitmapCache;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页幻灯片展示
 */
public class SlideShowView {

	//轮播图片的index
	private int mCurrentPageIndex = 0;
	//轮播图片的页面
	private List<View> mListViews = new ArrayList<View>();
	//滑动时间
	private int mScrollTime = 3 * 1000;
	/**
	 * Created only in init, so setNewDate called before init fails on a null adapter.
	 */
	private MyAdapter mAdapter;

	private ViewPager mViewPager;
	private View mItemView;
	/**
	 * Overwritten on every instantiateItem, so it points at the last page built, not the visible
	 * one.
	 */
	private NetworkImageView mImageView;
	//网络轮播图片的URL
	private List<String> mImageUrlList = new ArrayList<String>();
	//轮播图片对应点击事件的URL
	private List<String> mImageForUrlList = new ArrayList<String>();
	//轮播图片对应的指示器
	private List<ImageView> mIndicatorList = new ArrayList<ImageView>();
	//本地轮播图片
	private List<Integer> mLocalImageList = new ArrayList<Integer>();

	private Context mContext;
	private RelativeLayout mRelativeLayout;
	/**
	 * Each init call creates a new Timer; stopTimer cancels only the most recent one.
	 */
	private Timer timer;
	private OnGetPosiotionLinstener mGetPosiotionLinstener;
	
	public interface OnGetPosiotionLinstener{
		void getCurrentIndex(int index);
	}
	
	public void setOnGetPosiotionLinstener(OnGetPosiotionLinstener _getPosiotionLinstener){
		mGetPosiotionLinstener = _getPosiotionLinstener;
	}
	
	/**
	 * The layout must contain view_pager and indicator, which are looked up here and in
	 * initIndicator.
	 */
	public SlideShowView(RelativeLayout _relativeLayout, Context _context) {
		mContext = _context;
		mRelativeLayout = _relativeLayout;
		mViewPager = (ViewPager) mRelativeLayout.findViewById(R.id.view_pager);
	}

	/** 本地 */
	public void init(int[] resources) {
		for(int resource:resources) {
			mLocalImageList.add(resource);
		}
		
		// One item view is inflated per image, from the same layout, so page count equals image
		// count.
		for (int i = 0; i < mLocalImageList.size(); i++) {
			mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_ad, null);
			mListViews.add(mItemView);
		}
		
		mAdapter = new MyAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new MyListener());
		initIndicator(mRelativeLayout, mLocalImageList.size());
		// A non-empty array makes the timer cycle the local list; an empty one passes 0, which
		// selects the URL-list branch, and that list is empty, so nothing moves.
		startTimer(resources.length);
	}
	
	public void setNewDate(int[] resources){
		mLocalImageList.clear();
		mListViews.clear();
		// Old page views are removed, and getItemPosition returning POSITION_NONE makes
		// notifyDataSetChanged rebuild every page from the new list.
		mViewPager.removeAllViews();
		for(int i=0;i<resources.length;i++) {
			mLocalImageList.add(resources[i]);
		}
		
		for (int i = 0; i < mLocalImageList.size(); i++) {
			mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_ad, null);
			mListViews.add(mItemView);
		}
		mAdapter.notifyDataSetChanged();
		// The dot highlighted here is mCurrentPageIndex from the previous data; setCurrentItem(0)
		// then moves to the first page.
		initIndicator(mRelativeLayout, mLocalImageList.size());
		if(mListViews.size() > 0){
			mViewPager.setCurrentItem(0);
		}
		
	}

	/** 网络 */
	public void init(String[] urlStrings, String[] forStrings) {
		
		// urlStrings must be non-null; forStrings may be null, and link i pairs with image i.
		for(String url : urlStrings){
			mImageUrlList.add(url);
		}

		if(forStrings!=null)
		for(String urlFor : forStrings){
			mImageForUrlList.add(urlFor);
		}

		for (int i = 0; i < mImageUrlList.size(); i++) {
			mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_ad, null);
			mListViews.add(mItemView);
		}

		mAdapter = new MyAdapter();
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new MyListener());

		initIndicator(mRelativeLayout, mImageUrlList.size());
		// 0 selects the URL-list branch of the timer.
		startTimer(0);
	}
	
	public void setNewDate(String[] strings, String[] forStrings){
		mImageUrlList.clear();
		mListViews.clear();
		mImageForUrlList.clear();
		mViewPager.removeAllViews();
		
		for(int i=0;i<strings.length;i++) {
			mImageUrlList.add(strings[i]);
		}
		if(forStrings!=null && forStrings.length>0){
			for(int j=0;j<forStrings.length;j++) {
				mImageForUrlList.add(forStrings[j]);
			}
		}
		
		for (int i = 0; i < mImageUrlList.size(); i++) {
			mItemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_ad, null);
			mListViews.add(mItemView);
		}
		mAdapter.notifyDataSetChanged();
		initIndicator(mRelativeLayout, mImageUrlList.size());
		if(mListViews.size() > 0){
			mViewPager.setCurrentItem(0);
		}
	}

	private void initIndicator(View view, int size) {
		mIndicatorList.clear();
		View v = view.findViewById(R.id.indicator);
		((ViewGroup) v).removeAllViews();
			// The dots are rebuilt from scratch, so their count always matches the size passed in.
			for (int i = 0; i < size; i++) {
				ImageView imgView = new ImageView(mContext);
				// LayoutParams values are raw pixels: 10x10 dots with 7 px side and 10 px vertical
				// margins.
				LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(10,10);
				params_linear.setMargins(7, 10, 7, 10);			
				imgView.setLayoutParams(params_linear);
				mIndicatorList.add(imgView);
				if (i == mCurrentPageIndex) {
					mIndicatorList.get(i).setBackgroundResource(R.drawable.dot_focused);
					
				} else {
					mIndicatorList.get(i).setBackgroundResource(R.drawable.dot_normal);
				}
				((ViewGroup) v).addView(mIndicatorList.get(i));
			}
		}

		private class MyListener implements ViewPager.OnPageChangeListener {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				mCurrentPageIndex = arg0;
				if(mGetPosiotionLinstener!=null){
					mGetPosiotionLinstener.getCurrentIndex(mCurrentPageIndex);
				}
				if(mIndicatorList != null && mIndicatorList.size()>0){
					for (int i = 0; i < mIndicatorList.size(); i++) {
									mIndicatorList.get(i).setBackgroundResource(R.drawable.dot_normal);
					}
					// arg0 indexes the dot list, which has one dot per page because both come from
					// the same list size.
					mIndicatorList.get(arg0).setBackgroundResource(R.drawable.dot_focused);
				}
			}
		}

		
		private class MyAdapter extends PagerAdapter {

			//返回POSITION_NONE以更新视图
			@Override
			public int getItemPosition(Object object) {
			   return POSITION_NONE;
			}

			@Override
			public int getCount() {
				return mListViews.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// If the list has shrunk below position, the last remaining view is removed
				// instead. Shrinking from 5 to 3 pages and destroying position 4 removes view 2.
				if (position < mListViews.size()) {
					container.removeView(mListViews.get(position));
				} else {
					if(mListViews.size()>0){
						container.removeView(mListViews.get(mListViews.size()-1));
					}
				}
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				View view = mListViews.get(position);
				mImageView = (NetworkImageView) view.findViewById(R.id.image);
				mImageView.setDefaultImageResId(R.drawable.homead1);
				mImageView.setErrorImageResId(R.drawable.homead1);
				// URL mode is chosen whenever the URL list is non-empty; otherwise the local
				// resource id becomes the default image.
				if(mImageUrlList != null && mImageUrlList.size()>0){
					mImageView.setImageUrl(mImageUrlList.get(position), BitmapCache.getImageloader(mContext));
					mImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mImageForUrlList != null) {
								if (mImageForUrlList.size() > position) {
									// Only non-empty links starting with "http" (which includes
									// "https") are opened, as an ACTION_VIEW intent.
									if (!TextUtils.isEmpty(mImageForUrlList.get(position)) && mImageForUrlList.get(position).startsWith("http")) {
										Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(mImageForUrlList.get(position)));
										mContext.startActivity(it);
									}
								}
							}
						}
					});
				}else{
					mImageView.setDefaultImageResId(mLocalImageList.get(position));
					mImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mImageForUrlList != null && mImageForUrlList.size() > position && mImageForUrlList.get(position) != null && mImageForUrlList.get(position).startsWith("http")) {
								Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(mImageForUrlList.get(position)));
								mContext.startActivity(it);
							}
						}
					});
				}
				// The same View instance is reused, and adding a view that still has a parent
				// throws, so it is detached first.
				container.removeView(mListViews.get(position));
				container.addView(mListViews.get(position));
				return mListViews.get(position);
			}
		}

	private void startTimer(final int length) {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's background thread, so page changes are posted to
				// the UI thread through the Activity.
				Activity activity = (Activity) mContext;
					activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(length!=0){
							if(mLocalImageList.size() > 0){
								// The index wraps with modulo: with 4 images, page 3 advances to
								// (3 + 1) % 4 = 0.
								mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % (mLocalImageList.size()));
							}
						}else if(mImageUrlList.size() > 0){
							mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % (mImageUrlList.size()));
						}
					}
				});
			}
		}, mScrollTime, mScrollTime);
	}

	public void stopTimer() {
		// The field is nulled after cancel, so a second call does nothing.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}

}
