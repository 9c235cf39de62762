/*
 * Feeds a ListView of enterprises taken from a HomeBean's result, one row per entry of
 * getEnterprises(). getCount guards against a missing bean, result or list. getView reads the list
 * directly, so it relies on getCount keeping positions in range. Each row is built from
 * item_maintenance, with its child views cached in a ViewHolder on the view's tag, and then filled
 * with a photo, text fields and a type icon. Tapping a row opens SellerDetailActivity through
 * ActivityManager, passing the entry's id, type, rate and distance as extras.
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
import cn.zalterix.bean.HomeBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;

import com.android.volley.toolbox.NetworkImageView;

public class HomeWeixiuchangAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Current data. notifyDataSetChanged(HomeBean) replaces this reference, and it is read again
     * on every getView call and every click.
     */
    private HomeBean mListData;

    public HomeWeixiuchangAdapter(Context context,HomeBean listData){
        mListData = listData;
        mContext = context;
    }

    /**
     * Swaps in the new bean before calling the base notify, so the list rereads getCount and
     * getView against the new data. Passing null empties the list, because getCount then returns
     * 0.
     */
    public void notifyDataSetChanged(HomeBean listData) {
        mListData = listData;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 when the bean, its result or the enterprise list is null. Otherwise it returns
        // the list size: for example, 12 enterprises give 12 rows.
        return mListData != null && mListData.getResult() != null
                && mListData.getResult().getEnterprises() != null
                ? mListData.getResult().getEnterprises().size()
                : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View converView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so the layout is inflated and
        // its child views are looked up once and stored on the tag. A recycled view gets its
        // holder back from the tag instead.
        if(converView==null){
            converView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_maintenance, null);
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

            holder.item_type_Iv = (ImageView) converView
                    .findViewById(R.id.item_type_Iv);
            converView.setTag(holder);
        }else {
            holder = (ViewHolder) converView.getTag();
        }

        // Placeholder and error images are set on every bind, so both apply whichever branch below
        // runs.
        holder.headpic.setDefaultImageResId(R.drawable.ic_stub);
        holder.headpic.setErrorImageResId(R.drawable.ic_stub);
            // A photo is loaded only when the string is non-empty and contains "http:". A value
            // starting with "https:" does not contain that text, so it falls to the placeholder
            // branch.
            if (!mListData.getResult().getEnterprises().get(i)
                    .getMerchant_photo().isEmpty() && mListData.getResult().getEnterprises().get(i)
                    .getMerchant_photo().contains("http:")) {
            holder.headpic.setImageUrl(
                    mListData.getResult().getEnterprises().get(i)
                            .getMerchant_photo(), BitmapCache
                            .getImageloader(mContext));
        } else {
            holder.headpic.setDefaultImageResId(R.drawable.ic_stub);
            holder.headpic.setErrorImageResId(R.drawable.ic_stub);
            // An empty URL makes Volley's NetworkImageView cancel any request left from the row
            // this view showed before and display the default image. A recycled view therefore
            // does not keep another enterprise's photo.
            holder.headpic.setImageUrl("",
                    BitmapCache.getImageloader(mContext));
        }

        holder.name.setText(mListData.getResult().getEnterprises().get(i).getTitle());
        // String.valueOf turns the count into text before it is shown.
        holder.weixiucount.setText(String.valueOf(mListData.getResult().getEnterprises()
                .get(i).getCount()));
        holder.pingjiacount.setText(String.valueOf(mListData.getResult().getEnterprises()
                .get(i).getNum()));
        holder.haopinglv.setText(mListData.getResult().getEnterprises().get(i).getRate());

        holder.pinpai.setText("品牌："+mListData.getResult().getEnterprises()
                .get(i).getBrade());

        holder.quyu.setText(mListData.getResult().getEnterprises().get(i).getRegion());

        holder.juli.setText(mListData.getResult().getEnterprises()
                .get(i).getDistance());

        holder.xinyu.setText("信誉：" + mListData.getResult().getEnterprises()
                .get(i).getGrade());
        holder.zizhi.setText("资质：" + mListData.getResult().getEnterprises().get(i).getQuality());

        // Type is compared as a string. "2" shows weixiuicon01 and "3" shows weixiuicon02, while
        // "1" and any other value show weixiuicon03. For example, "5" gets the same icon as "1".
        if (mListData.getResult().getEnterprises().get(i).getType().equals("1")) {
            holder.item_type_Iv.setImageResource(R.drawable.weixiuicon03);
        } else if (mListData.getResult().getEnterprises().get(i).getType().equals("2")) {
            holder.item_type_Iv.setImageResource(R.drawable.weixiuicon01);
        } else if (mListData.getResult().getEnterprises().get(i).getType().equals("3")) {
            holder.item_type_Iv.setImageResource(R.drawable.weixiuicon02);
        } else {
            holder.item_type_Iv.setImageResource(R.drawable.weixiuicon03);
        }

        // The brand line is hidden on every row, after its text is set.
        holder.pinpai.setVisibility(View.GONE);

        // A new listener is attached on each bind, so a recycled view opens the entry for its
        // current position. The position i is captured, but mListData is read at click time, so
        // the click uses whichever bean is current then.
        converView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                // The id is sent in its string form, while type, rate and distance are passed as
                // the bean returns them.
                it.putExtra("id",String.valueOf(mListData.getResult().getEnterprises().get(i).getId()));
                it.putExtra("type",mListData.getResult().getEnterprises().get(i)
                        .getType());

                it.putExtra("haopinglv",mListData.getResult().getEnterprises().get(i)
                        .getRate());
                it.putExtra("distance",mListData.getResult().getEnterprises().get(i)
                        .getDistance());

                // mContext is cast to Activity here, so the adapter must be built with an Activity
                // context or the click throws ClassCastException.
                ActivityManager.getInstance().startNextActivityWithParam(it,(Activity)mContext, SellerDetailActivity.class);
            }
        });

        return converView;
    }

    /**
     * Holds the row's child views so that rebinding a recycled row skips findViewById.
     */
    class ViewHolder{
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
