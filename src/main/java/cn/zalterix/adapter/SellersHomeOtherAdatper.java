/*
 * Shows one text row per entry in a MerchantDetialBean's entlist, using each entry's title.
 * Tapping a row starts SellerDetailActivity with the entry's id, type, rate and distance as
 * extras, then removes the current activity through ActivityManager. New data replaces the old
 * through notifyDataSetChanged(bean).
 */
package cn.zalterix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.activity.SellerDetailActivity;
import cn.zalterix.bean.MerchantDetialBean;
import cn.zalterix.utils.ActivityManager;

public class SellersHomeOtherAdatper extends BaseAdapter {

    /**
     * Cast to Activity in the row click handler, so it must be an Activity.
     */
    private Context mContext;

    private MerchantDetialBean mListData;

    public SellersHomeOtherAdatper(Context mContext, MerchantDetialBean listData) {
        super();
        this.mContext = mContext;
        this.mListData = listData;
    }

    public void notifyDataSetChanged(MerchantDetialBean listData) {
        this.mListData = listData;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // Returns zero if the bean, its result, or the entlist is null; otherwise it returns the
        // entlist size.
        return  (null != mListData && null != mListData.getResult() && null != mListData.getResult().getEntlist())?
                mListData.getResult().getEntlist().size():0;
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
        ViewHolder holder;
        if (null == view) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_sellerhome_other_select, null);
            holder = new ViewHolder();
            holder.cityName = (TextView) view.findViewById(R.id.cityname_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The cityName view shows the entry's title.
        holder.cityName.setText(mListData.getResult().getEntlist().get(position).getTitle());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The id is sent as a String, and the rate travels under the key "haopinglv"; the
                // receiving screen reads these keys.
                intent.putExtra("id",String.valueOf(mListData.getResult().getEntlist().get(position).getId()));
                intent.putExtra("type",mListData.getResult().getEntlist().get(position).getType());
                intent.putExtra("haopinglv",mListData.getResult().getEntlist().get(position).getRate());
                intent.putExtra("distance",mListData.getResult().getEntlist().get(position).getDistance());
                // The next screen is started before the current activity is passed to
                // removeActivity, so the launch uses a context that is still registered.
                ActivityManager.getInstance().startNextActivityWithParam(intent, (Activity)mContext,SellerDetailActivity.class);
                ActivityManager.getInstance().removeActivity((Activity)mContext);
            }
        });
        return view;
    }
    private class ViewHolder {
        TextView cityName;

    }
}
