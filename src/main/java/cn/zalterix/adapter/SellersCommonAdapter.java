/*
 * Binds a list of merchant evaluations, read from the ebs list inside a MerchantEvaluteListBean,
 * into reusable rows. Each row shows the reviewer icon and car number, the overall grade, five
 * sub-scores, the review text and date, and optional merchant replies and follow-up reviews. Each
 * row also has up to three review pictures and three follow-up pictures. Rows are inflated once,
 * cached in a ViewHolder, and every visible part is reset on each bind because rows are recycled.
 * Callers swap in new data through notifyDataSetChanged(bean). Tapping a picture opens
 * ShowFullImageActivity with that picture's URL.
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
import cn.zalterix.bean.MerchantEvaluteListBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.view.CircleNetImageView;
import cn.zalterix.view.ShowFullImageActivity;

import com.android.volley.toolbox.NetworkImageView;

import java.io.File;

public class SellersCommonAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and to obtain the BitmapCache image loader; it is also cast to Activity
     * when a picture is tapped, so it must be an Activity for those clicks to work.
     */
    private Context mContext;

    /**
     * Source of every row: getCount and getView read getResult().getEbs() by position, and a null
     * bean or result yields zero rows.
     */
    private MerchantEvaluteListBean mListData;

    public SellersCommonAdapter(Context mContext, MerchantEvaluteListBean listData) {
        super();
        this.mContext = mContext;
        this.mListData = listData;
    }

    /**
     * Replaces the whole bean instead of merging, then calls the inherited notifyDataSetChanged so
     * the list re-queries getCount and rebinds the visible rows.
     */
    public void notifyDataSetChanged(MerchantEvaluteListBean listData) {
        this.mListData = listData;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // Returns zero when the bean or its result is null; otherwise it returns the size of the
        // ebs list, so each list entry becomes one row.
        return (null != mListData && null != mListData.getResult()) ? mListData.getResult().getEbs().size()
                : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return null;

    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        // A new row is inflated and its child views are looked up once and stored as the view's
        // tag; a recycled row gets its holder back from the tag, so findViewById runs only when a
        // row is created.
        ViewHolder holder;
        if (null == view) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sellerdepingjia, null);
            holder.pinglunZhuangtaiTv = (TextView) view.findViewById(R.id.pinglun_zhuangtai_tv);
            holder.pinglunShangjiaminTv = (TextView) view.findViewById(R.id.pinglun_shangjiamin_tv);
            holder.pinglun_shijian_tv = (TextView) view.findViewById(R.id.pinglun_shijian_tv);
            holder.itemGrade01Rb = (TextView) view.findViewById(R.id.item_grade01_Rb);
            holder.itemGrade02Rb = (TextView) view.findViewById(R.id.item_grade02_Rb);
            holder.itemGrade03Rb = (TextView) view.findViewById(R.id.item_grade03_Rb);
            holder.itemGrade04Rb = (TextView) view.findViewById(R.id.item_grade04_Rb);
            holder.itemGrade05Rb = (TextView) view.findViewById(R.id.item_grade05_Rb);
            holder.pinglunNeirongTv = (TextView) view.findViewById(R.id.pinglun_neirong_tv);
            holder.pinglun_chepaihao_tv = (TextView) view.findViewById(R.id.pinglun_chepaihao_tv);
            // The first three image views receive the review's own pictures and the next three
            // receive the follow-up pictures; each array has three slots.
            holder.itemPJTupians[0] = (NetworkImageView) view.findViewById(R.id.item_tupian1_iv);
            holder.itemPJTupians[1] = (NetworkImageView) view.findViewById(R.id.item_tupian2_iv);
            holder.itemPJTupians[2] = (NetworkImageView) view.findViewById(R.id.item_tupian3_iv);
            holder.itemZPTupians[0] = (NetworkImageView) view.findViewById(R.id.item_tupian4_iv);
            holder.itemZPTupians[1] = (NetworkImageView) view.findViewById(R.id.item_tupian5_iv);
            holder.itemZPTupians[2] = (NetworkImageView) view.findViewById(R.id.item_tupian6_iv);
            holder.pinglunShangjiahuifuLl = (LinearLayout) view
                    .findViewById(R.id.pinglun_shangjiahuifu_ll);
            holder.pinglunShangjiahuifuneirongTv = (TextView) view
                    .findViewById(R.id.pinglun_shangjiahuifuneirong_tv);
            holder.pinglunZhuijiaTv = (LinearLayout) view.findViewById(R.id.pinglun_zhuijia_tv);
            holder.pinglunZhuijianeirongTv = (TextView) view
                    .findViewById(R.id.pinglun_zhuijianeirong_tv);
            holder.pinglunShangjiahuifu2Ll = (LinearLayout) view.findViewById(R.id.pinglun_shangjiahuifu2_ll);
            holder.pinglunShangjiahuifu2neirongTv = (TextView) view
                    .findViewById(R.id.pinglun_shangjiahuifu2neirong_tv);
            holder.itemZhuijiaBt = (Button) view.findViewById(R.id.item_zhuijia_bt);
            holder.itemGaihaopingBt = (Button) view.findViewById(R.id.item_gaihaoping_bt);
            holder.item_pingjia_rl = (LinearLayout) view.findViewById(R.id.item_pingjia_rl);

            holder.pinglun_sjhuifushijian_tv = (TextView) view.findViewById(R.id.pinglun_sjhuifushijian_tv);// 商家回复评论时间
            holder.pinglun_zhuijiapinglunshijian_tv = (TextView)view.findViewById(R.id.pinglun_zhuijiapinglunshijian_tv);// 追加评论的时间
            holder.pinglun_shangjiahuifushijian_tv = (TextView)view.findViewById(R.id.pinglun_shangjiahuifushijian_tv);// 商家回复追评的时间

            holder.fm_user_icon = (CircleNetImageView) view.findViewById(R.id.fm_user_icon);
            holder.fm_user_name_tv = (TextView) view.findViewById(R.id.fm_user_name_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Placeholder and error images are set on every bind, so a recycled icon shows the default
        // while loading or on failure.
        holder.fm_user_icon.setDefaultImageResId(R.drawable.user_icon);
        holder.fm_user_icon.setErrorImageResId(R.drawable.user_icon);
        // Only URLs containing "http:" are loaded; any other value, including one starting with
        // "https:", takes the empty-URL branch so the default icon shows instead of a previous
        // row's image.
        if (!TextUtils.isEmpty(mListData.getResult().getEbs().get(position).getImageUrl()) && mListData.getResult().getEbs().get(position).getImageUrl().contains("http:")) {
            holder.fm_user_icon.setImageUrl(mListData.getResult().getEbs().get(position).getImageUrl(), BitmapCache.getImageloader(mContext));
        } else {
            holder.fm_user_icon.setImageUrl("", BitmapCache.getImageloader(mContext));
        }
        // The name slot shows the car number, the same value that is bound to pinglun_chepaihao_tv
        // further down.
        holder.fm_user_name_tv.setText(mListData.getResult().getEbs().get(position).getCar_num());
        // Appending "" turns the grade into display text.
        holder.pinglunZhuangtaiTv.setText(mListData.getResult().getEbs().get(position).getP_grade() + "");
        // Each sub-score is wrapped in an HTML font tag so Html.fromHtml renders only the number
        // in red between a fixed label and a unit; for example, a p_fwtd of 5 renders the label
        // followed by a red 5.
        Spanned taidu = Html.fromHtml("服务态度：<font color=\"#ff0000\">"
                + mListData.getResult().getEbs().get(position).getP_fwtd() + "</font> 分");
        Spanned zhiliang = Html.fromHtml("维修质量：<font color=\"#ff0000\">"
                + mListData.getResult().getEbs().get(position).getP_wxzl() + "</font> 分");
        Spanned shoufei = Html.fromHtml("收费标准：<font color=\"#ff0000\">"
                + mListData.getResult().getEbs().get(position).getP_sfbz() + "</font> 分");
        Spanned huanjing = Html.fromHtml("店内环境：<font color=\"#ff0000\">"
                + mListData.getResult().getEbs().get(position).getP_dnhj() + "</font> 分");
        Spanned jishu=Html.fromHtml("技术水平：<font color=\"#ff0000\">"+mListData.getResult().getEbs().get(position).getP_jssp()+"</font> 分");
        holder.itemGrade01Rb.setText(taidu);
        holder.itemGrade02Rb.setText(zhiliang);
        holder.itemGrade03Rb.setText(shoufei);
        holder.itemGrade04Rb.setText(huanjing);
        holder.itemGrade05Rb.setText(jishu);
        holder.pinglunNeirongTv.setText(mListData.getResult().getEbs().get(position).getP_content());
        holder.pinglun_shijian_tv.setText(mListData.getResult().getEbs().get(position).getP_date());
        holder.pinglun_chepaihao_tv.setText(mListData.getResult().getEbs().get(position).getCar_num());
        // Each optional block sets visibility in both branches because a recycled row keeps
        // whatever visibility the previous entry left; an empty or null h_content hides both the
        // reply block and its time.
        if (TextUtils.isEmpty(mListData.getResult().getEbs().get(position).getH_content())) {
            holder.pinglunShangjiahuifuLl.setVisibility(View.GONE);
            holder.pinglun_sjhuifushijian_tv.setVisibility(View.GONE);
        } else {
            holder.pinglunShangjiahuifuneirongTv.setText(mListData.getResult().getEbs().get(position)
                    .getH_content());
            holder.pinglunShangjiahuifuLl.setVisibility(View.VISIBLE);
            // 设置商家回复评论的时间
            holder.pinglun_sjhuifushijian_tv.setText(mListData.getResult().getEbs().get(position).getH_date());
            holder.pinglun_sjhuifushijian_tv.setVisibility(View.VISIBLE);
        }
        // 设置商家回复追评的内容
        if (!TextUtils.isEmpty(mListData.getResult().getEbs().get(position).getZh_content())) {
            // 显示商家回复追评栏
            holder.pinglunShangjiahuifu2Ll.setVisibility(View.VISIBLE);
            // 显示商家回复追评的时间
            holder.pinglun_shangjiahuifushijian_tv.setVisibility(View.VISIBLE);
            holder.pinglunShangjiahuifu2neirongTv.setText(mListData.getResult().getEbs().get(position).getZh_content()); //商家回复追评内容
            holder.pinglun_shangjiahuifushijian_tv.setText(mListData.getResult().getEbs().get(position).getZh_date());// 商家回复追评时间
        } else {
            holder.pinglunShangjiahuifu2Ll.setVisibility(View.GONE);
            holder.pinglun_shangjiahuifushijian_tv.setVisibility(View.GONE);  // 商家回复追评时间栏不显示
        }
        // This button is hidden for every entry.
        holder.itemGaihaopingBt.setVisibility(View.GONE);
        // Whether the follow-up block appears depends on zp_date, not zp_content, so an entry with
        // a date but no content still shows the block with blank text; the follow-up button stays
        // hidden in both branches.
        if (TextUtils.isEmpty(mListData.getResult().getEbs().get(position).getZp_date())) {
            holder.pinglunZhuijiaTv.setVisibility(View.GONE);
            holder.pinglun_zhuijiapinglunshijian_tv.setVisibility(View.GONE);
            holder.itemZhuijiaBt.setVisibility(View.GONE);
        } else {
            holder.pinglunZhuijianeirongTv.setText(mListData.getResult().getEbs().get(position).getZp_content());
            holder.pinglun_zhuijiapinglunshijian_tv.setText(mListData.getResult().getEbs().get(position).getZp_date());
            holder.pinglunZhuijiaTv.setVisibility(View.VISIBLE);
            holder.pinglun_zhuijiapinglunshijian_tv.setVisibility(View.VISIBLE);
            holder.itemZhuijiaBt.setVisibility(View.GONE);
        }
        // The evaluation area is hidden only when the grade equals the fixed string and a
        // follow-up date exists; every other combination shows it.
        if (mListData.getResult().getEbs().get(position).getP_grade().equals("好评")
                && !TextUtils.isEmpty(mListData.getResult().getEbs().get(position).getZp_date())) {
            holder.item_pingjia_rl.setVisibility(View.GONE);
        } else {
            holder.item_pingjia_rl.setVisibility(View.VISIBLE);
        }
        // All three review slots are hidden first, so a recycled row never keeps pictures from an
        // earlier entry; the code below then shows only the slots that hold valid URLs.
        for (int i = 0; i < holder.itemPJTupians.length; i++) {
            holder.itemPJTupians[i].setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mListData.getResult().getEbs().get(position).getP_path())) {
            String[] urlPath = mListData.getResult().getEbs().get(position).getP_path().split(",");
            for (int i = 0; i < urlPath.length; i++) {
                if (!TextUtils.isEmpty(urlPath[i]) && urlPath[i].contains("http")) {
                    holder.itemPJTupians[i].setVisibility(View.VISIBLE);
                    // The URL is stored as the view's tag because the shared click listener reads
                    // it back from the tag rather than from the position.
                    holder.itemPJTupians[i].setTag(urlPath[i]);
                    holder.itemPJTupians[i].setImageUrl(urlPath[i],
                            BitmapCache.getImageloader(mContext));
                } else {
                    holder.itemPJTupians[i].setVisibility(View.GONE);
                }
            }
        } else {
            for (int i = 0; i < holder.itemPJTupians.length; i++) {
                holder.itemPJTupians[i].setVisibility(View.GONE);
            }
        }
        for (int i = 0; i < holder.itemZPTupians.length; i++) {
            holder.itemZPTupians[i].setVisibility(View.GONE);
        }
        // Same handling as the review pictures, applied to zp_path and the three follow-up slots.
        if (!TextUtils.isEmpty(mListData.getResult().getEbs().get(position).getZp_path())) {
            String[] urlPath = mListData.getResult().getEbs().get(position).getZp_path().split(",");
            for (int i = 0; i < urlPath.length; i++) {
                if (!TextUtils.isEmpty(urlPath[i]) && urlPath[i].contains("http")) {
                    holder.itemZPTupians[i].setVisibility(View.VISIBLE);
                    holder.itemZPTupians[i].setTag(urlPath[i]);
                    holder.itemZPTupians[i].setImageUrl(urlPath[i],
                            BitmapCache.getImageloader(mContext));
                } else {
                    holder.itemZPTupians[i].setVisibility(View.GONE);
                }
            }
        } else {
            for (int i = 0; i < holder.itemZPTupians.length; i++) {
                holder.itemZPTupians[i].setVisibility(View.GONE);
            }
        }
        // One listener is created per bind and shared by all six image views; it does not capture
        // the position and reads the tapped view's tag, so it works for either picture group.
        View.OnClickListener onImageClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The full-image screen receives the tapped picture's URL under the key "path".
                intent.putExtra("path", v.getTag().toString());
                ActivityManager.getInstance().startNextActivityWithParam(intent,
                        (Activity) mContext, ShowFullImageActivity.class);
            }
        };
        // Listeners are reattached on every bind, which replaces whatever listener a recycled row
        // carried.
        for (NetworkImageView iv : holder.itemPJTupians) {
            iv.setOnClickListener(onImageClickListener);
        }
        for (NetworkImageView iv : holder.itemZPTupians) {
            iv.setOnClickListener(onImageClickListener);
        }
        return view;
    }

    private String path = "";

    private int imageIndex = 0;

    private String[] urlPath = new String[3];

    private File mCurrentPhotoFile;

    private String mFileName;

    private final static int PHOTO_PICKED_WITH_DATA = 3021;

    private final static int CAMERA_WITH_DATA = 3023;

    private String mFilePath;

    private class ViewHolder {
        TextView pinglunZhuangtaiTv, pinglunShangjiaminTv, pinglun_shijian_tv;
        TextView itemGrade01Rb, itemGrade02Rb, itemGrade03Rb, itemGrade04Rb, itemGrade05Rb;
        TextView pinglunNeirongTv, pinglun_chepaihao_tv, pinglunShangjiahuifuneirongTv;
        LinearLayout pinglunShangjiahuifuLl, pinglunZhuijiaTv,pinglunShangjiahuifu2Ll;
        NetworkImageView[] itemPJTupians = new NetworkImageView[3],
                itemZPTupians = new NetworkImageView[3];
        TextView pinglunZhuijianeirongTv,pinglunShangjiahuifu2neirongTv;
        Button itemZhuijiaBt, itemGaihaopingBt;
        LinearLayout item_pingjia_rl;
        //时间
        TextView pinglun_sjhuifushijian_tv;//商家回复评论的时间
        TextView pinglun_zhuijiapinglunshijian_tv; // 追加评论的时间
        TextView pinglun_shangjiahuifushijian_tv; // 商家回复追评的时间
        CircleNetImageView fm_user_icon;
        TextView fm_user_name_tv;
    }
}
