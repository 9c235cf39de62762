/*
 * Binds a list of review records to ListView rows: each row shows a grade label, a name, five
 * rating bars, the review text, date and car number, plus optional reply and follow-up sections
 * and up to two groups of three web images. The adapter holds one PingjiaListBean; getCount and
 * getView both read its result list, and the click handlers set in getView read the same list
 * again when they fire. Because rows are recycled, getView sets every visibility, text and
 * listener each time it binds, in both branches of each test, so no state from a previous row is
 * left behind.
 */
package cn.zalterix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.activity.CommentActivity;
import cn.zalterix.activity.MyCommentDetailActivity;
import cn.zalterix.activity.ZhuijiaCommentActivity;
import cn.zalterix.bean.PingjiaListBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.view.ShowFullImageActivity;

import com.android.volley.toolbox.NetworkImageView;

import java.io.File;

public class MyCommonAdapter extends BaseAdapter {

	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private String path="";
	private int imageIndex = 0;
	private Context mContext;
	private PingjiaListBean mListData;
	private File mCurrentPhotoFile;
	private String mFileName, mFilePath;;
	private String[] urlPath = new String[3];

	/**
	 * The bean may be null or have a null result list; getCount then reports zero rows, so getView
	 * is never asked for a row.
	 */
	public MyCommonAdapter(Context context, PingjiaListBean bean) {
		mContext = context;
		mListData = bean;
	}

	/**
	 * Replaces the whole data set and redraws. The click handlers already set on rows look up
	 * items by position in the new bean, not the one they were bound with.
	 */
	public void notifyDataSetChanged(PingjiaListBean bean) {
		mListData = bean;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, a null bean, or a bean whose getResult() is null, gives 0, and a result
		// list of 4 items gives 4.
		return mListData != null && mListData.getResult() != null ? mListData
				.getResult().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when the ListView has no recycled view to offer. All child
		// views are then looked up once and kept in a ViewHolder stored as the row's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_wodepingjia, null);
			holder.pinglunZhuangtaiTv = ((TextView) convertView
					.findViewById(R.id.pinglun_zhuangtai_tv));
			holder.pinglunShangjiaminTv = ((TextView) convertView
					.findViewById(R.id.pinglun_shangjiamin_tv));
			holder.pinglun_shijian_tv = (TextView) convertView
					.findViewById(R.id.pinglun_shijian_tv);
			holder.itemGrade01Rb = ((RatingBar) convertView
					.findViewById(R.id.item_grade01_Rb));
			holder.itemGrade02Rb = ((RatingBar) convertView
					.findViewById(R.id.item_grade02_Rb));
			holder.itemGrade03Rb = ((RatingBar) convertView
					.findViewById(R.id.item_grade03_Rb));
			holder.itemGrade04Rb = ((RatingBar) convertView
					.findViewById(R.id.item_grade04_Rb));
			holder.itemGrade05Rb = ((RatingBar) convertView
					.findViewById(R.id.item_grade05_Rb));
			holder.pinglunNeirongTv = ((TextView) convertView
					.findViewById(R.id.pinglun_neirong_tv));
			holder.pinglun_chepaihao_tv = (TextView) convertView
					.findViewById(R.id.pinglun_chepaihao_tv);

			// The first image group is filled from getP_path() and the second from getZp_path()
			// below, each with three slots.
			holder.itemPJTupians[0] = ((NetworkImageView) convertView
					.findViewById(R.id.item_tupian1_iv));
			holder.itemPJTupians[1] = ((NetworkImageView) convertView
					.findViewById(R.id.item_tupian2_iv));
			holder.itemPJTupians[2] = ((NetworkImageView) convertView
					.findViewById(R.id.item_tupian3_iv));

			holder.itemZPTupians[0] = ((NetworkImageView) convertView
					.findViewById(R.id.item_tupian4_iv));
			holder.itemZPTupians[1] = ((NetworkImageView) convertView
					.findViewById(R.id.item_tupian5_iv));
			holder.itemZPTupians[2] = ((NetworkImageView) convertView
					.findViewById(R.id.item_tupian6_iv));

			holder.pinglunShangjiahuifuLl = ((LinearLayout) convertView
					.findViewById(R.id.pinglun_shangjiahuifu_ll));
			holder.pinglunShangjiahuifuneirongTv = ((TextView) convertView
					.findViewById(R.id.pinglun_shangjiahuifuneirong_tv));
			holder.pinglunZhuijiaTv = ((LinearLayout) convertView
					.findViewById(R.id.pinglun_zhuijia_tv));
			holder.pinglunZhuijianeirongTv = ((TextView) convertView
					.findViewById(R.id.pinglun_zhuijianeirong_tv));
			holder.pinglunShangjiahuifu2Ll = ((LinearLayout) convertView
					.findViewById(R.id.pinglun_shangjiahuifu2_ll));
			holder.pinglunShangjiahuifu2neirongTv = ((TextView) convertView
					.findViewById(R.id.pinglun_shangjiahuifu2neirong_tv));
			holder.itemZhuijiaBt = ((Button) convertView
					.findViewById(R.id.item_zhuijia_bt));
			holder.itemGaihaopingBt = ((Button) convertView
					.findViewById(R.id.item_gaihaoping_bt));
			holder.item_pingjia_rl = ((LinearLayout) convertView
					.findViewById(R.id.item_pingjia_rl));
			holder.pinglun_sjhuifushijian_tv = (TextView) convertView
					.findViewById(R.id.pinglun_sjhuifushijian_tv);
			holder.pinglun_zhuijiapinglunshijian_tv = (TextView) convertView
					.findViewById(R.id.pinglun_zhuijiapinglunshijian_tv);
			holder.pinglun_shangjiahuifushijian_tv = (TextView) convertView
					.findViewById(R.id.pinglun_shangjiahuifushijian_tv);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its ViewHolder, so the lookups are skipped and only
			// the binding below runs.
			holder = (ViewHolder) convertView.getTag();
		}

		holder.pinglunZhuangtaiTv.setText(mListData.getResult().get(i)
				.getP_grade());
		holder.pinglunShangjiaminTv.setText(mListData.getResult().get(i)
				.getWxqyname());
		// 分值 P_jssp.进店速度; P_sfbz.收费标准; P_dnhj.店内环境; P_fwtd.服务态度;
		// P_wxzl; 维修质量;

		holder.itemGrade01Rb.setRating(mListData.getResult()
				.get(i).getP_jssp());
		holder.itemGrade02Rb.setRating(mListData.getResult()
				.get(i).getP_sfbz());
		holder.itemGrade03Rb.setRating(mListData.getResult()
				.get(i).getP_dnhj());
		holder.itemGrade04Rb.setRating(mListData.getResult()
				.get(i).getP_fwtd());
		holder.itemGrade05Rb.setRating(mListData.getResult()
				.get(i).getP_wxzl());

		holder.pinglunNeirongTv.setText(mListData.getResult().get(i)
				.getP_content());
		holder.pinglun_shijian_tv.setText(mListData.getResult().get(i)
				.getP_date());
		
		holder.pinglun_chepaihao_tv.setText(mListData.getResult().get(i)
				.getCar_num());

		// The first reply block and its time appear only when getH_content() is non-empty.
		// Otherwise both are hidden so a recycled row does not keep the previous item's reply.
		if (!TextUtils.isEmpty(mListData.getResult().get(i).getH_content())) {
			holder.pinglunShangjiahuifuneirongTv.setText(mListData.getResult()
					.get(i).getH_content());
			holder.pinglun_sjhuifushijian_tv.setText(mListData.getResult()
					.get(i).getH_date());
			holder.pinglunShangjiahuifuLl.setVisibility(View.VISIBLE);
			holder.pinglun_sjhuifushijian_tv.setVisibility(View.VISIBLE);
		} else {
			holder.pinglunShangjiahuifuLl.setVisibility(View.GONE);
			holder.pinglun_sjhuifushijian_tv.setVisibility(View.GONE);
		}
		// Same rule for the second reply block, keyed on getZh_content(), with its date from
		// getZh_date().
		if (!TextUtils.isEmpty(mListData.getResult().get(i).getZh_content())) {
			holder.pinglunShangjiahuifu2Ll.setVisibility(View.VISIBLE);
			holder.pinglun_shangjiahuifushijian_tv.setVisibility(View.VISIBLE);
			holder.pinglunShangjiahuifu2neirongTv.setText(mListData
					.getResult().get(i).getZh_content());
			holder.pinglun_shangjiahuifushijian_tv.setText(mListData
					.getResult().get(i).getZh_date());
		} else {
			holder.pinglunShangjiahuifu2Ll.setVisibility(View.GONE);
			holder.pinglun_shangjiahuifushijian_tv.setVisibility(View.GONE);
		}

		// The button that opens CommentActivity with "ischange" shows for every grade other than
		// the literal "好评". getP_grade() must be non-null here, since equals is called on it.
		if (!mListData.getResult().get(i).getP_grade().equals("好评")) {
			holder.itemGaihaopingBt.setVisibility(View.VISIBLE);
		} else {
			holder.itemGaihaopingBt.setVisibility(View.GONE);
		}
		// An empty getZp_date() means no follow-up has been written. The follow-up section is then
		// hidden, and the follow-up button shows unless getType() equals "5". Once a follow-up
		// date exists, the section is shown with its content and the button is hidden.
		if (TextUtils.isEmpty(mListData.getResult().get(i).getZp_date())) {
			holder.pinglunZhuijiaTv.setVisibility(View.GONE);
			holder.pinglun_zhuijiapinglunshijian_tv.setVisibility(View.GONE);
			if(!mListData.getResult().get(i).getType().equals("5")){
				holder.itemZhuijiaBt.setVisibility(View.VISIBLE);
			}else{
				holder.itemZhuijiaBt.setVisibility(View.GONE);
			}
		} else {
			holder.pinglunZhuijianeirongTv.setText(mListData.getResult()
					.get(i).getZp_content());
			holder.pinglun_zhuijiapinglunshijian_tv.setText(mListData
					.getResult().get(i).getZp_date());
			holder.pinglunZhuijiaTv.setVisibility(View.VISIBLE);
			holder.pinglun_zhuijiapinglunshijian_tv.setVisibility(View.VISIBLE);
			holder.itemZhuijiaBt.setVisibility(View.GONE);
		}
		// The whole action bar is hidden only when both buttons would be hidden on the grade and
		// date tests. For example, grade "好评" with no follow-up date keeps the bar visible,
		// because the follow-up button may still show.
		if (mListData.getResult().get(i).getP_grade().equals("好评")
				&& !TextUtils.isEmpty(mListData.getResult().get(i)
						.getZp_date())) {
			holder.item_pingjia_rl.setVisibility(View.GONE);
		} else {
			holder.item_pingjia_rl.setVisibility(View.VISIBLE);
		}
		// Listeners are set again on every bind because they capture the position i. A recycled
		// row would otherwise open the item it showed before.
		holder.itemGaihaopingBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// Besides the ids and car number, this path sends "ischange" as true and the int 5
				// under "type". The follow-up button below sends neither.
				it.putExtra("ischange", true);
				// e_id、m_id(商家m_id)、p_id、
				it.putExtra("eid", mListData.getResult().get(i).getId());
				it.putExtra("mid", mListData.getResult().get(i).getMid());
				it.putExtra("pid", mListData.getResult().get(i).getPid());
				it.putExtra("type", 5);
				it.putExtra("carNo", mListData.getResult().get(i).getCar_num());
				// mContext is cast to Activity here and in the row and image handlers, so the
				// adapter must be built with an Activity context for these clicks to work.
				ActivityManager.getInstance().startNextActivityWithParam(it,
						(Activity) mContext, CommentActivity.class);
			}
		});

		// Tapping anywhere else on the row opens the detail screen with only the item's id as
		// "eid".
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("eid", mListData.getResult().get(i).getId());
				ActivityManager.getInstance().startNextActivityWithParam(it,
						(Activity) mContext, MyCommentDetailActivity.class);
			}
		});

		holder.itemZhuijiaBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("eid", mListData.getResult().get(i).getId());
				it.putExtra("mid", mListData.getResult().get(i).getMid());
				it.putExtra("pid", mListData.getResult().get(i).getPid());
				it.putExtra("carNo", mListData.getResult().get(i).getCar_num());
				// This handler starts the activity straight from mContext instead of going through
				// ActivityManager, so it is the only handler that needs no Activity cast.
				it.setClass(mContext, ZhuijiaCommentActivity.class);
				mContext.startActivity(it);
			}
		});
		
// All three slots are hidden first, so any slot the path list does not reach stays hidden. For
// example, a single URL leaves slots 2 and 3 gone.
for (int k = 0; k < holder.itemPJTupians.length; k++) {
	holder.itemPJTupians[k].setVisibility(View.GONE);
}
		if (!TextUtils.isEmpty(mListData.getResult().get(i).getP_path())) {
			final String[] paths = mListData.getResult().get(i).getP_path()
					.split(",");
			for (int ii = 0; ii < paths.length && ii < holder.itemPJTupians.length; ii++) {
				if (TextUtils.isEmpty(paths[ii]) || (!paths[ii].contains("http"))) {
					holder.itemPJTupians[ii].setVisibility(View.GONE);
					continue;
				}
				holder.itemPJTupians[ii].setVisibility(View.VISIBLE);
				// The URL is also stored as the view's tag, which the shared click listener below
				// reads to know which image to open full size.
				holder.itemPJTupians[ii].setTag(paths[ii]);
				holder.itemPJTupians[ii].setImageUrl(
						paths[ii],
						BitmapCache.getImageloader(mContext));
			}
		} else {
				for (int k = 0; k < holder.itemPJTupians.length; k++) {
					holder.itemPJTupians[k].setVisibility(View.GONE);
				}
		}
		
		// The second image group follows the same rules as the first, using getZp_path() and the
		// slots from item_tupian4_iv to item_tupian6_iv.
		for (int k = 0; k < holder.itemZPTupians.length; k++) {
			holder.itemZPTupians[k].setVisibility(View.GONE);
		}
			if (!TextUtils.isEmpty(mListData.getResult().get(i).getZp_path())) {
				final String[] paths = mListData.getResult().get(i).getZp_path()
						.split(",");
				for (int ii = 0; ii < paths.length && ii < holder.itemZPTupians.length; ii++) {
					if (TextUtils.isEmpty(paths[ii]) || (!paths[ii].contains("http"))) {
						holder.itemZPTupians[ii].setVisibility(View.GONE);
						continue;
					}
					holder.itemZPTupians[ii].setVisibility(View.VISIBLE);
					holder.itemZPTupians[ii].setTag(paths[ii]);
					holder.itemZPTupians[ii].setImageUrl(
							paths[ii],
							BitmapCache.getImageloader(mContext));
				}
			} else {
					for (int k = 0; k < holder.itemZPTupians.length; k++) {
						holder.itemZPTupians[k].setVisibility(View.GONE);
					}
			}
			
		// One listener serves all six image views. Only visible slots can be tapped, and each of
		// those had its tag set to its URL during this bind.
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				// The tag's string form is sent as "path", so a tapped image must have had setTag
				// called with its URL.
				it.putExtra("path", v.getTag().toString());
				ActivityManager.getInstance().startNextActivityWithParam(it,
						(Activity) mContext, ShowFullImageActivity.class);
			}
		};
		for (NetworkImageView imageView : holder.itemPJTupians) {
			imageView.setOnClickListener(l);
		}
		
		for (NetworkImageView imageView : holder.itemZPTupians) {
			imageView.setOnClickListener(l);
		}
		return convertView;
	}

	/**
	 * Holds the child views of one row so each bind reuses them instead of calling findViewById
	 * again.
	 */
	private class ViewHolder {
		TextView pinglunZhuangtaiTv, pinglunShangjiaminTv, pinglun_shijian_tv,
				pinglunNeirongTv,
		pinglun_chepaihao_tv;
		RatingBar itemGrade01Rb, itemGrade02Rb, itemGrade03Rb, itemGrade04Rb,
				itemGrade05Rb;

		TextView pinglunShangjiahuifuneirongTv,
				pinglunShangjiahuifu2neirongTv, pinglunZhuijianeirongTv;
		LinearLayout pinglunShangjiahuifuLl, pinglunZhuijiaTv,
				pinglunShangjiahuifu2Ll, item_pingjia_rl;
		/**
		 * The length of each array, three, caps how many comma-separated paths getView shows per
		 * group.
		 */
		NetworkImageView[] itemPJTupians = new NetworkImageView[3];
		NetworkImageView[] itemZPTupians = new NetworkImageView[3];
		Button itemZhuijiaBt, itemGaihaopingBt;
		TextView pinglun_sjhuifushijian_tv, pinglun_zhuijiapinglunshijian_tv,
				pinglun_shangjiahuifushijian_tv;
	}
}
