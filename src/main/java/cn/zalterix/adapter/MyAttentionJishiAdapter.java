/*
 * Feeds a ListView of experts from a ZixunZhuanjiaList, one row per element of its result list.
 * getView inflates item_zixun_zhuanjia once for each new row and keeps its child views in a
 * ViewHolder on the tag. It then fills in the photo, name, summary and offhours, plus a type badge
 * whose label, text color and background come from two parallel arrays. Tapping a row hands the
 * whole entry to ZixunZhuanjiaXiangqingActivity through ActivityManager.
 */
package cn.zalterix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.activity.ZixunZhuanjiaXiangqingActivity;
import cn.zalterix.bean.ZixunZhuanjiaList;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.view.CircleNetImageView;

public class MyAttentionJishiAdapter extends BaseAdapter {
    /**
     * Badge backgrounds, indexed by type minus one: type 1 uses index 0 and type 3 uses index 2.
     * Kept in step with mZixunBtnsColors.
     */
    private int[] mZixunTypeBack = new int[] { R.drawable.weixiuright4,
            R.drawable.weixiuright1, R.drawable.weixiuright7 };
    /**
     * Badge text colors, using the same type-minus-one indexing as mZixunTypeBack and built from
     * RGB components with Color.rgb.
     */
    private int[] mZixunBtnsColors = new int[] { Color.rgb(0xff, 0xdd, 0x32),
            Color.rgb(0x6d, 0xc0, 0x26), Color.rgb(0x5d, 0xad, 0xee) };

    private Context mContext;
    /**
     * Current data, read again on every bind and every click rather than copied into the adapter.
     */
    private ZixunZhuanjiaList mListData;

    public MyAttentionJishiAdapter(Context context,ZixunZhuanjiaList listData){
        mListData = listData;
        mContext = context;
    }

    /**
     * Replaces the list reference before the base notify, so the refresh reads the new data. A
     * null argument leaves an empty list.
     */
    public void notifyDataSetChanged(ZixunZhuanjiaList listData) {
        mListData = listData;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns zero when the list or its result is null, and otherwise the size of the result
        // list.
        return mListData != null && mListData.getResult() != null
                ? mListData.getResult().size()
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
        // Inflates the row and caches its child views only when no recycled row is offered.
        // Otherwise the holder comes back from the tag.
        if(converView==null){
            converView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_zixun_zhuanjia, null);
            holder = new ViewHolder();
            holder.headpic = (CircleNetImageView) converView
                    .findViewById(R.id.item_head_Iv);
            holder.item_name_Tv = (TextView) converView
                    .findViewById(R.id.item_name_Tv);
            holder.item_type_Iv = (ImageView) converView
                    .findViewById(R.id.item_type_Iv);
            holder.item_congye_tv = (TextView) converView
                    .findViewById(R.id.item_congye_tv);
            holder.item_shijian_Tv = (TextView) converView
                    .findViewById(R.id.item_shijian_Tv);
            holder.item_type_tv = (TextView) converView.findViewById(R.id.item_type_tv);
            converView.setTag(holder);
        }else {
            holder = (ViewHolder) converView.getTag();
        }


        // TextUtils.isEmpty treats null and "" alike, and the check for "http" accepts both http
        // and https addresses. Any other value is replaced by an empty URL, so no photo is loaded.
        if (!TextUtils.isEmpty(mListData.getResult().get(i).getHeadpic())
                && mListData.getResult().get(i).getHeadpic().contains("http")) {
            holder.headpic.setImageUrl(mListData.getResult().get(i)
                    .getHeadpic(), BitmapCache.getImageloader(mContext));
        } else {
            holder.headpic
                    .setImageUrl("", BitmapCache.getImageloader(mContext));
        }

        holder.item_name_Tv.setText(mListData.getResult().get(i).getName());

        holder.item_congye_tv.setText(mListData.getResult().get(i).getSummary());

        holder.item_shijian_Tv.setText(mListData.getResult().get(i).getOffhours());

        // Only types 1 to 3 set the badge. Any other value leaves the label, color and background
        // as the recycled view last had them, or as the layout defines them on a fresh row.
        switch (mListData.getResult().get(i).getType()) {
            case 1:
                holder.item_type_tv.setTextColor(mZixunBtnsColors[0]);
                holder.item_type_Iv.setBackgroundResource(mZixunTypeBack[0]);
                holder.item_type_tv.setText("车大夫");
                break;
            case 2:
                holder.item_type_tv.setTextColor(mZixunBtnsColors[1]);
                holder.item_type_Iv.setBackgroundResource(mZixunTypeBack[1]);
                holder.item_type_tv.setText("维修技师");
                break;
            case 3:
                holder.item_type_tv.setTextColor(mZixunBtnsColors[2]);
                holder.item_type_Iv.setBackgroundResource(mZixunTypeBack[2]);
                holder.item_type_tv.setText("特聘专家");
                break;
        }

        // The listener is set again on every bind so that the captured position i matches this
        // row. The entry itself is read from mListData when the click happens.
        converView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                // Passes the whole expert object as a Serializable extra.
                it.putExtra("data",mListData.getResult().get(i));
                // The cast means the adapter must be constructed with an Activity as its context.
                ActivityManager.getInstance().startNextActivityWithParam(it,(Activity)mContext, ZixunZhuanjiaXiangqingActivity.class);
            }
        });

        return converView;
    }

    /**
     * Cached child views of one row, stored in the row's tag.
     */
    class ViewHolder{
        CircleNetImageView headpic;
        TextView item_name_Tv;
        TextView item_congye_tv;
        TextView item_shijian_Tv;

        ImageView item_type_Iv;
        TextView item_type_tv;
    }
}
