/*
 * Backs the city grid from one CityBean, with each cell showing the name of one result entry. A
 * null bean or a null result list gives zero cells. notifyDataSetChanged(CityBean) swaps the bean,
 * then asks the base class to redraw.
 */
package cn.zalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.bean.CityBean;

/**
 * 城市选择网格。数据到达前以 null 构造，显示为空。
 */
public class CityAdapter extends BaseAdapter {
    private Context mContext;
    private CityBean mData;

    public CityAdapter(Context context, CityBean data) {
        mContext = context;
        mData = data;
    }

    /**
     * 换上新的城市列表并刷新。
     */
    public void notifyDataSetChanged(CityBean data) {
        // The new bean must be stored before notifying, because the redraw that follows reads
        // mData through getCount and getView.
        mData = data;
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData != null && mData.getResult() != null ? mData.getResult().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // No null check is needed here as long as callers stay below getCount, which is zero while
        // the bean or its list is null.
        return mData.getResult().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_city_select, null);
            holder = new ViewHolder();
            holder.cityName = (TextView) convertView.findViewById(R.id.cityname_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled cells reuse the cached TextView, and the name is rewritten on every call, so
        // old text never lingers.
        holder.cityName.setText(mData.getResult().get(position).getName());
        return convertView;
    }

    private static class ViewHolder {
        TextView cityName;
    }
}
