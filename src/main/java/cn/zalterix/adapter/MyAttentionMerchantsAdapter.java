/*
 * Feeds a ListView of followed merchants from a MerchantListBean, one row per element of its
 * result list. It uses the same item_maintenance row layout and view ids as the home enterprise
 * list. Rows are inflated once and their child views cached in a ViewHolder on the tag. Each bind
 * fills in the photo, title, counts, rate, region, distance, grade, quality and a type icon.
 * Tapping a row opens SellerDetailActivity via ActivityManager with id, type, rate and distance
 * extras, which are read from the list at click time.
 */
package cn.zalterix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.activity.SellerDetailActivity;
import cn.zalterix.bean.MerchantListBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;

import com.android.volley.toolbox.NetworkImageView;

public class MyAttentionMerchantsAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Current data. notifyDataSetChanged(MerchantListBean) replaces it, and it is read again on
     * each bind and each click.
     */
    private MerchantListBean mListData;

    public MyAttentionMerchantsAdapter(Context context, MerchantListBean listData) {
        mListData = listData;
        mContext = context;
    }

    /**
     * Stores the new bean first, so the base notify makes the list reread getCount and getView
     * against it. A null bean yields no rows.
     */
    public void notifyDataSetChanged(MerchantListBean listData) {
        mListData = listData;


        super.notifyDataSetChanged();
    }


    /**
     * How many items are in the data set represented by this Adapter.
     *
     * @return Count of items.
     */
    @Override
    public int getCount() {
        // Returns zero for a null bean or a null result, and otherwise the size of the result
        // list. getView indexes the list directly with positions below this count.
        return mListData != null && mListData.getResult() != null
                ? mListData.getResult().size()
                : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds or recycles the row view for a followed merchant and fills it with the merchant's data.
     *
     * @param position    The position of the item within the adapter's data set.
     * @param converView  A recycled View, or null if a new one must be inflated.
     * @param parent      The parent View.
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated only when none is recycled. Its views go into a holder on the
        // tag so that later binds reuse them.
        if (converView == null) {
            converView = LayoutInflater.from(mContext).inflate(R.layout.item_maintenance, null);
            holder = new ViewHolder();
            holder.headpic = (NetworkImageView) converView
                    .findViewById(R.id.item_head_Iv);
            holder.name = (TextView) converView
                    .findViewById(R.id.item_name_Tv);
            holder.weixiucount = (TextView) converView
                    .findViewById(R.id.item_attention_Tv);
            holder.pingjiacount = (TextView) converView
                    .findViewById(R.id.item_evaluation_Tv);
            holder.haopinglv = (TextView) converView
                    .findViewById(R.id.item_praise_Tv);

            holder.zizhi = (TextView) converView
                    .findViewById(R.id.item_qualification_Tv);
            holder.xinyu = (TextView) converView
                    .findViewById(R.id.item_credibility_Tv);

            holder.pinpai = (TextView) converView
                    .findViewById(R.id.item_qichepinpai_Tv);

            holder.quyu = (TextView) converView
                    .findViewById(R.id.item_area_Tv);
            holder.juli = (TextView) converView
                    .findViewById(R.id.item_distance_Tv);

            holder.item_type_Iv = (ImageView) converView.findViewById(R.id.item_type_Iv);


            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }
        // The photo is loaded only when it is non-empty and contains "http:", so a value starting
        // with "https:" takes the else branch. getMerchant_photo must be non-null here, since
        // isEmpty is called on it directly.
        if (!mListData.getResult().get(position).getMerchant_photo()
                .isEmpty()
                && mListData.getResult().get(position).getMerchant_photo()
                .contains("http:")) {
            holder.headpic.setImageUrl(mListData.getResult().get(position)
                    .getMerchant_photo(), BitmapCache.getImageloader(mContext));
        } else {
            // Placeholder and error images are set only in this branch. A row that loads a URL
            // keeps whatever defaults its view already had, including ones set when the view was
            // bound to an earlier row.
            holder.headpic.setDefaultImageResId(R.drawable.ic_stub);
            holder.headpic.setErrorImageResId(R.drawable.ic_error);
            // An empty URL clears any photo request left from the view's previous row, and
            // NetworkImageView then shows the default image.
            holder.headpic
                    .setImageUrl("", BitmapCache.getImageloader(mContext));
        }
        holder.name.setText(mListData.getResult().get(position).getTitle());
        // Counts are converted to text with String.valueOf before display.
        holder.weixiucount
                .setText(String.valueOf(mListData.getResult().get(position)
                        .getCount()));
        holder.pingjiacount.setText(String.valueOf(mListData.getResult()
                .get(position).getNum()));
        holder.haopinglv.setText(mListData.getResult().get(position).getRate());
        // The brand gets a fixed label prefix, though the view is hidden further down.
        holder.pinpai
                .setText("品牌：" + mListData.getResult().get(position).getBrade());
        holder.quyu.setText(mListData.getResult().get(position).getRegion());
        holder.juli.setText(mListData.getResult().get(position).getDistance());
        holder.xinyu.setText("信誉：" + mListData.getResult().get(position).getGrade());
        holder.zizhi.setText("资质：" + mListData.getResult().get(position).getQuality());

        // String type codes pick the icon: "2" gives weixiuicon01, "3" gives weixiuicon02, and "1"
        // or any other value gives weixiuicon03. For example, "0" gives weixiuicon03. The type
        // must be non-null, because equals is called on it.
        if (mListData.getResult().get(position).getType().equals("1")) {
            holder.item_type_Iv.setImageResource(R.drawable.weixiuicon03);
        } else if (mListData.getResult().get(position).getType().equals("2")) {
            holder.item_type_Iv.setImageResource(R.drawable.weixiuicon01);
        } else if (mListData.getResult().get(position).getType().equals("3")) {
            holder.item_type_Iv.setImageResource(R.drawable.weixiuicon02);
        } else {
            holder.item_type_Iv.setImageResource(R.drawable.weixiuicon03);
        }

        // Hidden on every row, so the brand text set above is never shown in this list.
        holder.pinpai.setVisibility(View.GONE);

        // Attached afresh on each bind so that a recycled view navigates for its current position.
        // The values are looked up when the row is tapped, not when it is bound.
        converView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                // The id goes in its string form, while type, rate and distance are passed as the
                // bean returns them.
                it.putExtra("id",String.valueOf(mListData.getResult().get(position).getId()));
                it.putExtra("type",mListData.getResult().get(position)
                        .getType());

                it.putExtra("haopinglv",mListData.getResult().get(position)
                        .getRate());
                it.putExtra("distance",mListData.getResult().get(position)
                        .getDistance());

                // Casting mContext means this adapter needs an Activity as its context.
                ActivityManager.getInstance().startNextActivityWithParam(it,(Activity)mContext, SellerDetailActivity.class);
            }
        });
        return converView;
    }

    /**
     * Per-row cache of the child views found in getView, kept in the row's tag.
     */
    private class ViewHolder {
        NetworkImageView headpic;
        TextView name;
        TextView weixiucount;
        TextView pingjiacount;
        TextView haopinglv;
        TextView pinpai;
        TextView quyu;
        TextView juli;
        TextView zizhi;
        TextView xinyu;
        ImageView item_type_Iv;
    }
}
