/*
 * Renders each review in a merchant detail bean as one list row. A row shows the reviewer's avatar
 * and name, the overall grade, five red-highlighted sub-scores, the text, the date and the plate
 * number. It can also show a merchant reply, a merchant follow-up reply, a customer follow-up
 * review, and up to three photos each for the original and the follow-up review. getCount and
 * getView both read the review list inside mListData, which the overloaded notifyDataSetChanged
 * replaces. Rows are recycled through a ViewHolder kept in the view tag, so every optional block
 * is set visible or gone on each bind. Tapping a photo opens ShowFullImageActivity with that
 * photo's URL.
 */
package cn.zalterix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.bean.MerchantDetialBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.view.CircleNetImageView;
import cn.zalterix.view.ShowFullImageActivity;

import com.android.volley.toolbox.NetworkImageView;

import java.io.File;

public class SellersHomeTwoCommonAdapter extends BaseAdapter {
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * 拍照的照片存储位置
	 */
	private File mCurrentPhotoFile;
	/**
	 * 照相机拍照得到的图片
	 */
	private String mFileName;
	private String mFilePath;
	private String path="";
	private  int imageIndex=0;
	/**上传的图片地址数组*/
	private String urlPath[]=new String[3];

	private Context mContext;
	private MerchantDetialBean mListData;
	/**
	 * Caches every child lookup of one row; each image array has three slots, and slot i shows the
	 * i-th comma-separated entry of the matching path string.
	 */
	private class ViewHolder {
		TextView pinglunZhuangtaiTv, pinglunShangjiaminTv, pinglun_shijian_tv, pinglun_sjhuifushijian_tv,
				itemGrade01Rb, itemGrade02Rb, itemGrade03Rb,
				itemGrade04Rb, itemGrade05Rb, pinglunNeirongTv,pinglun_chepaihao_tv,
				pinglunShangjiahuifuneirongTv, pinglunZhuijianeirongTv,
				pinglunShangjiahuifu2neirongTv,
				pinglun_shangjiahuifushijian_tv,
				pinglun_zhuijiapinglunshijian_tv;
		LinearLayout pinglunShangjiahuifuLl, pinglunZhuijiaTv, pinglunShangjiahuifu2Ll,
				item_pingjia_rl;
		Button itemZhuijiaBt, itemGaihaopingBt;
		NetworkImageView itemPJTupians[] = new NetworkImageView[3],
				itemZPTupians[] = new NetworkImageView[3];
		CircleNetImageView fm_user_icon;
		TextView fm_user_name_tv;
	}

	/**
	 * Swaps in a whole new bean and then triggers the base refresh, so the list asks getCount and
	 * getView again; a null bean makes the count 0.
	 */
	public void notifyDataSetChanged(MerchantDetialBean data) {
		mListData = data;
		this.notifyDataSetChanged();
	}

	public SellersHomeTwoCommonAdapter(Context ctx, MerchantDetialBean data) {
		mContext = ctx;
		mListData = data;
	}

	@Override
	public int getCount() {

		// The count is 0 whenever the bean, its result or its review list is null; getView indexes
		// that same list without null checks, relying on being called only for positions below
		// this count.
		if (mListData != null && mListData.getResult() != null
				&& mListData.getResult().getEvaListy() != null) {
			return mListData.getResult().getEvaListy().size();
		}
		return 0;
	}

	/**
	 * No item object or distinct id is exposed; rows are addressed only by their position in the
	 * review list.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The first bind of a row inflates the layout and stores the filled holder as its tag;
		// later binds reuse it, so everything below must overwrite whatever a previous review left
		// in the row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sellerdepingjia, null);
			holder.pinglunZhuangtaiTv = (TextView) convertView.findViewById(R.id.pinglun_zhuangtai_tv);
			holder.pinglunShangjiaminTv = (TextView) convertView.findViewById(R.id.pinglun_shangjiamin_tv);
			holder.pinglun_shijian_tv = (TextView) convertView.findViewById(R.id.pinglun_shijian_tv);
			holder.itemGrade01Rb = (TextView) convertView.findViewById(R.id.item_grade01_Rb);
			holder.itemGrade02Rb = (TextView) convertView.findViewById(R.id.item_grade02_Rb);
			holder.itemGrade03Rb = (TextView) convertView.findViewById(R.id.item_grade03_Rb);
			holder.itemGrade04Rb = (TextView) convertView.findViewById(R.id.item_grade04_Rb);
			holder.itemGrade05Rb = (TextView) convertView.findViewById(R.id.item_grade05_Rb);
			holder.pinglunNeirongTv = (TextView) convertView.findViewById(R.id.pinglun_neirong_tv);
			holder.pinglun_chepaihao_tv = (TextView) convertView.findViewById(R.id.pinglun_chepaihao_tv);
			holder.itemPJTupians[0] = (NetworkImageView) convertView.findViewById(R.id.item_tupian1_iv);
			holder.itemPJTupians[1] = (NetworkImageView) convertView.findViewById(R.id.item_tupian2_iv);
			holder.itemPJTupians[2] = (NetworkImageView) convertView.findViewById(R.id.item_tupian3_iv);
			holder.itemZPTupians[0] = (NetworkImageView) convertView.findViewById(R.id.item_tupian4_iv);
			holder.itemZPTupians[1] = (NetworkImageView) convertView.findViewById(R.id.item_tupian5_iv);
			holder.itemZPTupians[2] = (NetworkImageView) convertView.findViewById(R.id.item_tupian6_iv);
			/** 商家回复的内容 **/
			holder.pinglunShangjiahuifuLl = (LinearLayout) convertView.findViewById(R.id.pinglun_shangjiahuifu_ll);
			holder.pinglunShangjiahuifuneirongTv = (TextView) convertView.findViewById(R.id.pinglun_shangjiahuifuneirong_tv);
			holder.pinglunZhuijiaTv = (LinearLayout) convertView.findViewById(R.id.pinglun_zhuijia_tv);
			holder.pinglunZhuijianeirongTv = (TextView) convertView.findViewById(R.id.pinglun_zhuijianeirong_tv);
			/** 商家追加回复的内容 **/
			holder.pinglunShangjiahuifu2Ll = (LinearLayout) convertView.findViewById(R.id.pinglun_shangjiahuifu2_ll);
			holder.pinglunShangjiahuifu2neirongTv = (TextView) convertView.findViewById(R.id.pinglun_shangjiahuifu2neirong_tv);
			holder.itemZhuijiaBt = (Button) convertView.findViewById(R.id.item_zhuijia_bt);
			holder.itemGaihaopingBt = (Button) convertView.findViewById(R.id.item_gaihaoping_bt);
			holder.item_pingjia_rl = (LinearLayout) convertView.findViewById(R.id.item_pingjia_rl);
			holder.pinglun_sjhuifushijian_tv = (TextView) convertView.findViewById(R.id.pinglun_sjhuifushijian_tv);
			holder.pinglun_zhuijiapinglunshijian_tv = (TextView) convertView.findViewById(R.id.pinglun_zhuijiapinglunshijian_tv);
			holder.pinglun_shangjiahuifushijian_tv=(TextView)convertView.findViewById(R.id.pinglun_shangjiahuifushijian_tv);
			holder.fm_user_icon = (CircleNetImageView) convertView.findViewById(R.id.fm_user_icon);
			holder.fm_user_name_tv = (TextView) convertView.findViewById(R.id.fm_user_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The avatar URL is used only if it is non-empty and contains "http:", so an https address
		// fails the test. Otherwise an empty URL is set, which makes the NetworkImageView show its
		// default icon instead of the previous row's picture.
		holder.fm_user_icon.setDefaultImageResId(R.drawable.user_icon);
		holder.fm_user_icon.setErrorImageResId(R.drawable.user_icon);
		if (!TextUtils.isEmpty(mListData.getResult().getEvaListy().get(position).getHradurl())
				&& mListData.getResult().getEvaListy().get(position).getHradurl().contains("http:")) {
			holder.fm_user_icon.setImageUrl(mListData.getResult().getEvaListy().get(position).getHradurl(), BitmapCache.getImageloader(mContext));
		}else{
			holder.fm_user_icon.setImageUrl("", BitmapCache.getImageloader(mContext));
		}
		holder.fm_user_name_tv.setText(mListData.getResult().getEvaListy().get(position).getName());
		// Appending "" turns the grade value into a string for setText.
		holder.pinglunZhuangtaiTv.setText(mListData.getResult().getEvaListy().get(position).getP_grade()+"");
		// Each sub-score is wrapped in a font tag, and Html.fromHtml turns it into styled text; a
		// score of 5 becomes "服务态度：5 分" with only the 5 in red. The value is inserted as is, not
		// escaped.
		Spanned fuwutaidu = Html.fromHtml("服务态度：<font color=\"#ff0000\">"+mListData.getResult().getEvaListy().get(position).getP_fwtd()+"</font> 分");
	
		Spanned weixiuzl = Html.fromHtml("维修质量：<font color=\"#ff0000\">"+mListData.getResult().getEvaListy().get(position).getP_wxzl()+"</font> 分");
		Spanned sfbz = Html.fromHtml("收费标准：<font color=\"#ff0000\">"+mListData.getResult().getEvaListy().get(position).getP_sfbz()+"</font> 分");
		Spanned dnhj = Html.fromHtml("店内环境：<font color=\"#ff0000\">"+mListData.getResult().getEvaListy().get(position).getP_dnhj()+"</font> 分");
		Spanned jssp = Html.fromHtml("技术水平：<font color=\"#ff0000\">"+mListData.getResult().getEvaListy().get(position).getP_jssp()+"</font> 分");
		holder.itemGrade01Rb.setText(fuwutaidu);
		holder.itemGrade02Rb.setText(weixiuzl);
		holder.itemGrade03Rb.setText(sfbz);
		holder.itemGrade04Rb.setText(dnhj);
		holder.itemGrade05Rb.setText(jssp);
		holder.pinglunNeirongTv.setText(mListData.getResult().getEvaListy().get(position).getP_content());
		holder.pinglun_shijian_tv.setText(mListData.getResult().getEvaListy().get(position).getP_date());
		holder.pinglun_chepaihao_tv.setText(mListData.getResult().getEvaListy().get(position).getCar_num());

		// The merchant reply and its time appear only when the reply text is non-empty; both
		// visibilities are set in both branches because the row may be recycled.
		if (!TextUtils.isEmpty(mListData.getResult().getEvaListy().get(position).getH_content())) {
			holder.pinglunShangjiahuifuneirongTv.setText(mListData.getResult().getEvaListy().get(position).getH_content());
			holder.pinglun_sjhuifushijian_tv.setText(mListData.getResult().getEvaListy().get(position).getH_date());
			holder.pinglunShangjiahuifuLl.setVisibility(View.VISIBLE);
			holder.pinglun_sjhuifushijian_tv.setVisibility(View.VISIBLE);
		} else {
			holder.pinglunShangjiahuifuLl.setVisibility(View.GONE);
			holder.pinglun_sjhuifushijian_tv.setVisibility(View.GONE);
		}
		// The merchant follow-up reply uses the same rule as the first reply, keyed on its own
		// text and paired with its own time view.
		if (!TextUtils.isEmpty(mListData.getResult().getEvaListy().get(position).getZh_content())) {
			holder.pinglunShangjiahuifu2Ll.setVisibility(View.VISIBLE);
			holder.pinglun_shangjiahuifushijian_tv.setVisibility(View.VISIBLE);
			holder.pinglunShangjiahuifu2neirongTv.setText(mListData.getResult().getEvaListy().get(position).getZh_content());
			holder.pinglun_shangjiahuifushijian_tv.setText(mListData.getResult().getEvaListy().get(position).getZh_date());
		} else {
			holder.pinglunShangjiahuifu2Ll.setVisibility(View.GONE);
			holder.pinglun_shangjiahuifushijian_tv.setVisibility(View.GONE);
		}
		/** 追加内容 */
		holder.itemGaihaopingBt.setVisibility(View.GONE);
		// 当追加评论不为空的时候 显示追加评论
		if (TextUtils.isEmpty(mListData.getResult().getEvaListy().get(position).getZp_date())) {
			// The customer follow-up block is keyed on its date, not its content, so a follow-up
			// with a date but empty text still shows an empty block; the follow-up button stays
			// hidden either way.
			holder.pinglunZhuijiaTv.setVisibility(View.GONE);
			holder.pinglun_zhuijiapinglunshijian_tv.setVisibility(View.GONE);
			holder.itemZhuijiaBt.setVisibility(View.GONE);
		} else {
			holder.pinglunZhuijianeirongTv.setText(mListData.getResult().getEvaListy().get(position).getZp_content());
			holder.pinglun_zhuijiapinglunshijian_tv.setText(mListData.getResult().getEvaListy().get(position).getZp_date());
			holder.pinglunZhuijiaTv.setVisibility(View.VISIBLE);
			holder.pinglun_zhuijiapinglunshijian_tv.setVisibility(View.VISIBLE);
			holder.itemZhuijiaBt.setVisibility(View.GONE);
		}

		// The review section is hidden only for a grade exactly equal to "好评" that also has a
		// follow-up date. Calling equals here requires the grade to be non-null.
		if (mListData.getResult().getEvaListy().get(position).getP_grade().equals("好评") && !TextUtils.isEmpty(mListData.getResult().getEvaListy().get(position).getZp_date())) {
			holder.item_pingjia_rl.setVisibility(View.GONE);
		} else {
			holder.item_pingjia_rl.setVisibility(View.VISIBLE);
		}
		for (int ii = 0; ii < holder.itemPJTupians.length; ii++) {
			holder.itemPJTupians[ii].setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mListData.getResult().getEvaListy().get(position).getP_path())) {
			String[] pjTupianStr = mListData.getResult().getEvaListy().get(position).getP_path().split(",");
			for (int ii = 0; ii < pjTupianStr.length; ii++) {
				if (!TextUtils.isEmpty(pjTupianStr[ii]) && pjTupianStr[ii].contains("http")) {
					holder.itemPJTupians[ii].setVisibility(View.VISIBLE);
					// The URL is kept in the view tag because the shared click listener reads it
					// from there to know which photo to open.
					holder.itemPJTupians[ii].setTag(pjTupianStr[ii]);
					holder.itemPJTupians[ii].setImageUrl(pjTupianStr[ii], BitmapCache.getImageloader(mContext));
				} else {
					holder.itemPJTupians[ii].setVisibility(View.GONE);
				}
			}
		} else {
			for (int ii = 0; ii < holder.itemPJTupians.length; ii++) {
				holder.itemPJTupians[ii].setVisibility(View.GONE);
			}
		}
		// The follow-up photos follow the same hide-then-fill rule, using the follow-up path and
		// the second set of three slots.
		for (int ii = 0; ii < holder.itemZPTupians.length; ii++) {
			holder.itemZPTupians[ii].setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(mListData.getResult().getEvaListy().get(position).getZp_path())) {
			String[] zpTupianStr = mListData.getResult().getEvaListy().get(position).getZp_path().split(",");
			for (int ii = 0; ii < zpTupianStr.length; ii++) {
				if (!TextUtils.isEmpty(zpTupianStr[ii]) && zpTupianStr[ii].contains("http")) {
					holder.itemZPTupians[ii].setVisibility(View.VISIBLE);
					holder.itemZPTupians[ii].setTag(zpTupianStr[ii]);
					holder.itemZPTupians[ii].setImageUrl(zpTupianStr[ii], BitmapCache.getImageloader(mContext));
				} else {
					holder.itemZPTupians[ii].setVisibility(View.GONE);
				}
			}
		} else {
			for (int ii = 0; ii < holder.itemZPTupians.length; ii++) {
				holder.itemZPTupians[ii].setVisibility(View.GONE);
			}
		}
		// One listener serves all six photo views. It passes the clicked view's tag as the "path"
		// extra to ShowFullImageActivity. The context is cast to Activity, so the adapter must be
		// built with an Activity context.
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("path", v.getTag().toString());
				ActivityManager.getInstance().startNextActivityWithParam(it,
						(Activity) mContext, ShowFullImageActivity.class);
			}
		};
		for (NetworkImageView iv : holder.itemPJTupians) {
			iv.setOnClickListener(l);
		}
		for (NetworkImageView iv : holder.itemZPTupians) {
			iv.setOnClickListener(l);
		}
		return convertView;
	}

}
