/*
 * Shows the user's garage as a tappable list and saves the tapped car as the current car choice.
 * On every resume it posts a queryMyGarage request with the app token. It decodes the GBK response
 * with Gson into mDataList, keeps only entries whose type is 1, and refreshes the adapter.
 * MyCarAdapter reads mDataList directly, so that field is the state shared between the network
 * callback and the list rows. Tapping a row writes that car's details into the CARINFO preferences
 * and then removes this activity through ActivityManager.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.MyCarListBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MineCarBarnSelectActivity extends Activity {

    private ListView listView;
    /**
     * Null until the first response parses; it is replaced on each parsed response and read by
     * every adapter call.
     */
    private MyCarListBean mDataList;
    private MyCarAdapter adapter;

    /**
     * The adapter is attached before any data exists, and getCount returns 0 while mDataList is
     * null, so the list starts empty instead of failing.
     */
    private void assignViews() {
        listView = (ListView) findViewById(R.id.am_carlist_lv);
        adapter = new MyCarAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mine_car_barn_select);
        // Registers with ActivityManager so that the row click handler can later remove this same
        // instance through it.
        ActivityManager.getInstance().addActivity(this);
        assignViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate fetches the garage again each time the activity
        // comes back to the foreground.
        getMyCarInfo();
    }

    private void getMyCarInfo() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryMyGarage");
        params.put("token", MyApplication.getInstance(this).getToken());
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(MineCarBarnSelectActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // The dialog is dismissed first so that it closes on every branch below, including
                // the catch.
                DialogUtil.dismissProgressDialog();
                try {
                    // The body is decoded as GBK before parsing, so a body in another charset
                    // would garble any non-ASCII text.
                    String result = new String(bytes, "GBK");
                    Log.e("result",result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(MineCarBarnSelectActivity.this, "获取数据失败，请重试！");
                    } else {
                        Gson gson = new Gson();
                        mDataList = gson.fromJson(result, MyCarListBean.class);
                        List<MyCarListBean.ResultEntity> templist = new ArrayList<MyCarListBean.ResultEntity>();
                        // Only code 0 is treated as success; any other code shows the retry toast
                        // and leaves the adapter un-notified.
                        if (mDataList.getCode() == 0){
                            // Filters in place. For example, result types [1, 0, 1, 3] leave two
                            // entries, so getCount then returns 2.
                            for (int j = 0; j < mDataList.getResult().size() ;j++){
                                if (mDataList.getResult().get(j).getType() == 1){
                                    templist.add(mDataList.getResult().get(j));
                                }
                            }
                            // Replacing the result list before notifyDataSetChanged makes the
                            // adapter see the filtered list only.
                            mDataList.setResult(templist);
                            adapter.notifyDataSetChanged();
                        }else {
                            DialogUtil.showToast(MineCarBarnSelectActivity.this, "获取数据失败，请重试！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtil.showToast(MineCarBarnSelectActivity.this, "暂无可选择的车辆！");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(MineCarBarnSelectActivity.this, "获取数据失败，请重试！");
            }
        });
    }

    private class MyCarAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards both a missing response and a null result list, returning 0 rows in either
            // case.
            return (mDataList != null && mDataList.getResult() != null) ? mDataList.getResult().size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // getView indexes mDataList by position directly instead of going through getItem.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Inflates a row and caches its child views in a ViewHolder tag only when there is no
            // recycled view, so later binds skip findViewById.
            if (view == null) {
                view = LayoutInflater.from(MineCarBarnSelectActivity.this).inflate(R.layout.item_mycar_barn, null);
                holder = new ViewHolder();
                holder.itemCarIcon = (NetworkImageView) view.findViewById(R.id.item_car_icon);
                holder.itemCarnoTv = (TextView) view.findViewById(R.id.item_carno_tv);
                holder.itemCartypeTv = (TextView) view.findViewById(R.id.item_cartype_tv);
                holder.itemCarrenzhengTv = (TextView) view.findViewById(R.id.item_carrenzheng_tv);
                holder.itemMorenIv = (TextView) view.findViewById(R.id.item_moren_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The default and error images are set on every bind, because a recycled row keeps
            // whatever settings it had before.
            holder.itemCarIcon.setDefaultImageResId(R.drawable.car_icon);
            holder.itemCarIcon.setErrorImageResId(R.drawable.car_icon);
            // A network load is started only for a non-empty URL containing "http". Otherwise no
            // image URL is set on this bind.
            if (!mDataList.getResult().get(position).getPicurl().isEmpty() && mDataList.getResult().get(position).getPicurl().contains("http")) {
                holder.itemCarIcon.setImageUrl(mDataList.getResult().get(position).getPicurl(), BitmapCache.getImageloader(MineCarBarnSelectActivity.this));
            }
            holder.itemCarnoTv.setText(mDataList.getResult().get(position).getCarNo());
            holder.itemCartypeTv.setText(mDataList.getResult().get(position).getHonda());

            int status = mDataList.getResult().get(position).getType();
            // 按车辆认证状态选择标识背景
            switch (status) {
                // Type 0 and type 3 share the same badge drawable.
                case 0:
                    holder.itemCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng2);
                    break;
                case 1:
                    holder.itemCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng0);
                    break;
                case 2:
                    holder.itemCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng1);
                    break;
                case 3:
                    holder.itemCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng2);
                    break;
            }

            holder.itemMorenIv.setVisibility(View.GONE);

            // A new listener is set on every bind, so a recycled row always acts on the position
            // it currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The gid and the type are stored as strings, so readers of CARINFO get text
                    // values for these two keys as well.
                    SharedPreUtil.putValue(MineCarBarnSelectActivity.this, SharedPreUtil.CARINFO, "chepaihao", mDataList.getResult().get(position).getCarNo());
                    SharedPreUtil.putValue(MineCarBarnSelectActivity.this, SharedPreUtil.CARINFO, "carlogourl", mDataList.getResult().get(position).getPicurl());
                    SharedPreUtil.putValue(MineCarBarnSelectActivity.this, SharedPreUtil.CARINFO, "chexilie", mDataList.getResult().get(position).getHonda());
                    SharedPreUtil.putValue(MineCarBarnSelectActivity.this, SharedPreUtil.CARINFO, "gid", String.valueOf(mDataList.getResult().get(position).getGid()));
                    SharedPreUtil.putValue(MineCarBarnSelectActivity.this, SharedPreUtil.CARINFO, "bangding", String.valueOf(mDataList.getResult().get(position).getType()));
                    // Called after all five preference writes, so the choice is stored before the
                    // activity is handed back to ActivityManager.
                    ActivityManager.getInstance().removeActivity(MineCarBarnSelectActivity.this);
                }
            });

            return view;
        }
    }

    private class ViewHolder {
        //车辆图标
        NetworkImageView itemCarIcon;
        //车牌号码
        TextView itemCarnoTv;
        //车辆型号
        TextView itemCartypeTv;
        //车辆认证
        TextView itemCarrenzhengTv;
        //车辆默认
        TextView itemMorenIv;

    }
}
