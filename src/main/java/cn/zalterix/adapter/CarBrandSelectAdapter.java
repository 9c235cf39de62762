/*
 * Feeds a list of brand-tree nodes, drawing an uppercase letter header above the first row of each
 * letter group, and a network logo when the adapter was built with type 0. getView asks
 * getSectionForPosition for the row's letter code and getPositionForSection for the first row with
 * that letter, and it shows a header only where the two match. Rows with the same letter must
 * therefore be adjacent, or later runs of a letter lose their header. updateListView replaces the
 * whole list and redraws, so filtering builds a new list outside this class.
 */
package cn.zalterix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.bean.CarPinpaiBean;
import cn.zalterix.utils.BitmapCache;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

/**
 * 车辆品牌单选列表：按首字母分组显示字母头，品牌级（type == 0）显示品牌图标。
 * 点击由所在 Activity 的 OnItemClickListener 处理。
 */
public class CarBrandSelectAdapter extends BaseAdapter implements SectionIndexer {
    private Context mContext;
    private List<CarPinpaiBean.ResultEntity> mList;
    /**
     * Chooses the row style: 0 shows the logo view, and any other value hides it.
     */
    private int type;

    public CarBrandSelectAdapter(Context context, List<CarPinpaiBean.ResultEntity> list, int type) {
        mContext = context;
        mList = list;
        this.type = type;
    }

    /**
     * 列表过滤后换上新数据并刷新。
     */
    public void updateListView(List<CarPinpaiBean.ResultEntity> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list can be bound before data arrives. getItem and
        // getView are only called for positions below this count.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarPinpaiBean.ResultEntity mContent = mList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The view is only created when convertView is null. A recycled row keeps the views
            // cached in its tag, and every branch below resets visibility, logo, header and title
            // so no state carries over from a previous row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_carbrand_select, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
            holder.imagelogo = (NetworkImageView) convertView.findViewById(R.id.item_logo_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (type == 0) {
            holder.imagelogo.setVisibility(View.VISIBLE);
            holder.imagelogo.setDefaultImageResId(R.drawable.ic_stub);
            String url = mContent.getUrl();
            // Only a URL containing "http" is loaded. A null or other value passes null, which
            // also drops the previous row's logo from a recycled view so the ic_stub default set
            // above shows instead.
            if (url != null && url.contains("http")) {
                holder.imagelogo.setImageUrl(url, BitmapCache.getImageloader(mContext));
            } else {
                holder.imagelogo.setImageUrl(null, BitmapCache.getImageloader(mContext));
            }
        } else {
            holder.imagelogo.setVisibility(View.GONE);
        }
        // 该分类首字母第一次出现的位置显示字母头
        int section = getSectionForPosition(position);
        // Example: with words A, A, B at rows 0 to 2, row 1 has section 'A' (65), whose first row
        // is 0, so it hides its header. Row 2 has section 'B', whose first row is 2, so it shows
        // "B".
        if (position == getPositionForSection(section)) {
            holder.tvLetter.setVisibility(View.VISIBLE);
            holder.tvLetter.setText(mContent.getWord());
        } else {
            holder.tvLetter.setVisibility(View.GONE);
        }
        holder.tvTitle.setText(mContent.getName());
        return convertView;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the char code of the uppercased first character; for example, "b" gives 66. The
        // word must be non-null and at least one character long.
        return mList.get(position).getWord().toUpperCase().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan from the top, so each getView call walks up to the whole list. It returns
        // -1 when no row's word starts with the letter.
        for (int i = 0; i < getCount(); i++) {
            char firstChar = mList.get(i).getWord().toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // There is no section array; only the two position/section lookups above carry the
        // grouping.
        return null;
    }

    private static class ViewHolder {
        NetworkImageView imagelogo;
        TextView tvLetter;
        TextView tvTitle;
    }
}
