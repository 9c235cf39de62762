/*
 * Shows the user's garage as a list fetched from the server, and lets the user make a car the
 * default, delete a car by long press, start verification for some cars, or open the add-car
 * screen. onResume calls getMyCarInfo, which posts queryMyGarage with the session token, decodes
 * the GBK reply with Gson into mDataList and refreshes the adapter. The adapter reads mDataList
 * directly, so it shows nothing until a reply has arrived. setDefaultCar and deleteCar post to the
 * same endpoint and call getMyCarInfo again when the reply's code is 0, so the list is always
 * rebuilt from the server rather than edited in place. Binding the default row writes that car's
 * fields into the CARINFO shared preferences, and a non-zero code on reload clears them.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.CommonBean;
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

import org.apache.http.Header;

/**
 * 我的爱车界面
 */

public class MineCarBarnActivity extends Activity implements View.OnClickListener {
    private RelativeLayout top;
    private ImageButton back;
    private Button submitBt;
    private ListView listView;
    private TextView amWeixiuTv;
    private TextView amHavapeopleTv;
    /**
     * Created in assignViews; every getView call reads mDataList at bind time, so the adapter
     * keeps no copy of its own.
     */
    private MyCarAdapter adapter;
    /**
     * Replaced as a whole by each parsed reply and null before the first one; the adapter treats
     * null, or a null result list, as zero rows.
     */
    private MyCarListBean mDataList;//服务器返回的车库数据对象

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. It also
     * makes this activity the click handler for the back and submit buttons, which onClick tells
     * apart by view id.
     */
    private void assignViews() {
        top = (RelativeLayout) findViewById(R.id.top);
        back = (ImageButton) findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.am_carlist_lv);
        amWeixiuTv = (TextView) findViewById(R.id.am_weixiu_tv);
        amHavapeopleTv = (TextView) findViewById(R.id.am_havapeople_tv);
        submitBt = (Button) findViewById(R.id.am_submit_bt);
        adapter = new MyCarAdapter();
        listView.setAdapter(adapter);
        submitBt.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if content was
        // already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_mine_car_barn);
        // Registered so that the back button can later hand this same instance to removeActivity.
        ActivityManager.getInstance().addActivity(this);
        assignViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate means the list is fetched again on every return
        // from the add-car or verification screens.
        getMyCarInfo();
    }

    //   获取我的爱车信息
    private void getMyCarInfo() {
        RequestParams params = new RequestParams();
        // Every request in this class posts to the same URL; the fn value selects the server
        // operation (queryMyGarage, submitIsdefault, delGarage).
        params.put("fn", "queryMyGarage");
        params.put("token", MyApplication.getInstance(this).getToken());
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog opened here is dismissed first thing in both onSuccess and onFailure,
                // so it closes whatever the outcome.
                DialogUtil.showProgressDialog(MineCarBarnActivity.this, "请稍等...", true);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The reply is decoded as GBK. The checked encoding exception this constructor
                    // can throw, Gson parse errors and null dereferences all land in the catch
                    // below.
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    // An empty body counts as a failure and leaves mDataList and the list
                    // unchanged.
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(MineCarBarnActivity.this, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        mDataList = gson.fromJson(result, MyCarListBean.class);
                        // Code 0 means success. For example, a totalcount of 12 shows the
                        // bound-owner count as 12 in the header text.
                        if (mDataList.getCode() == 0) {
                            amHavapeopleTv.setText("目前有" + mDataList.getTotalcount() + "位车主已绑定");
                            adapter.notifyDataSetChanged();
                        } else {
                            // mDataList already holds this reply, so notifying makes the rows
                            // follow it; a null result list makes getCount return 0 and empties
                            // the list.
                            adapter.notifyDataSetChanged();
                            SharedPreUtil.clear(MineCarBarnActivity.this, SharedPreUtil.CARINFO);//车库已空，不再缓存删掉的默认车辆
                            Toast.makeText(MineCarBarnActivity.this, mDataList.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Covers encoding failures, malformed JSON and replies that parse to null, and
                    // shows the same message as an empty body.
                    DialogUtil.showToast(MineCarBarnActivity.this, "获取数据失败，请重试！");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(MineCarBarnActivity.this, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回上一页
                // Closing goes through ActivityManager rather than finish(), keeping its record of
                // open activities consistent with the screen.
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.am_submit_bt://跳转添加车辆界面
                // When the add-car screen is left, onResume reloads the garage, so a newly added
                // car appears.
                ActivityManager.getInstance().startNextActivity(this, AddCarActivity.class);
                break;
        }
    }

    //    设置默认车辆
    private void setDefaultCar(int gid) {
        RequestParams params = new RequestParams();
        params.put("fn", "submitIsdefault");
        params.put("token", MyApplication.getInstance(this).getToken());
        // gid comes from the tapped row's item and names the garage entry on the server.
        params.put("gid", gid);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(MineCarBarnActivity.this, "请稍等...", true);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(MineCarBarnActivity.this, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        CommonBean bean = gson.fromJson(result, CommonBean.class);
                        if (bean.getCode() == 0) {
                            // Reloading takes the default flags from the server. The toast appears
                            // right away, before that asynchronous reload has finished.
                            getMyCarInfo();
                            Toast.makeText(MineCarBarnActivity.this, "设置默认车辆成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MineCarBarnActivity.this, bean.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Here errors are only printed; the progress dialog is already gone and no
                    // message is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(MineCarBarnActivity.this, "设置默认车辆失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //    删除车辆
    private void deleteCar(int gid) {
        RequestParams params = new RequestParams();
        params.put("fn", "delGarage");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("gid", gid);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(MineCarBarnActivity.this, "请稍等...", true);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(MineCarBarnActivity.this, "删除失败，请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        CommonBean bean = gson.fromJson(result, CommonBean.class);
                        if (bean.getCode() == 0) {
                            // The deleted row disappears only when the reload reply replaces
                            // mDataList.
                            getMyCarInfo();
                            Toast.makeText(MineCarBarnActivity.this, "删除车辆成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MineCarBarnActivity.this, bean.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(MineCarBarnActivity.this, "数据请求失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*我的车库Listview适配器*/
    private class MyCarAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Guards against binding before the first reply or after a reply with no result list.
            return mDataList != null && mDataList.getResult() != null ? mDataList.getResult().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // getView indexes mDataList by position itself, so nothing in this class depends on
            // getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when the ListView has none to recycle; recycled rows carry
            // their ViewHolder in the tag, so all per-row state below must be set again on every
            // bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(MineCarBarnActivity.this).inflate(R.layout.item_mycar_barn, null);
                holder = new ViewHolder();
                holder.itemCarIcon = (NetworkImageView) convertView.findViewById(R.id.item_car_icon);
                holder.itemCarnoTv = (TextView) convertView.findViewById(R.id.item_carno_tv);
                holder.itemCartypeTv = (TextView) convertView.findViewById(R.id.item_cartype_tv);
                holder.itemCarrenzhengTv = (TextView) convertView.findViewById(R.id.item_carrenzheng_tv);
                holder.itemMorenIv = (TextView) convertView.findViewById(R.id.item_moren_tv);
                holder.item_carrenzheng_bt = (Button) convertView.findViewById(R.id.item_carrenzheng_bt);
                holder.item_shanchutishi_tv = (TextView) convertView.findViewById(R.id.item_shanchutishi_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Placeholder and error images are set on each bind; the picture URL is loaded only if
            // it is non-empty and contains "http", so for example a bare file name is never
            // requested.
            holder.itemCarIcon.setDefaultImageResId(R.drawable.car_icon);
            holder.itemCarIcon.setErrorImageResId(R.drawable.car_icon);
            if (!mDataList.getResult().get(position).getPicurl().isEmpty() && mDataList.getResult().get(position).getPicurl().contains("http")) {
                holder.itemCarIcon.setImageUrl(mDataList.getResult().get(position).getPicurl(), BitmapCache.getImageloader(MineCarBarnActivity.this));
            }
            holder.itemCarnoTv.setText(mDataList.getResult().get(position).getCarNo());
            holder.itemCartypeTv.setText(mDataList.getResult().get(position).getHonda());//车系
            int status = mDataList.getResult().get(position).getType();
            // Each case sets all four status views explicitly, so a recycled row keeps no
            // visibility from its previous car. Only status 1 shows the default marker, and only 0
            // and 3 show the action button and the hint text.
            switch (status) {//0：未绑定 1：已绑定 2：审核中 3：审核失败
                case 0:
                    holder.itemCarrenzhengTv.setVisibility(View.VISIBLE);
                    holder.item_carrenzheng_bt.setVisibility(View.VISIBLE);
                    holder.itemMorenIv.setVisibility(View.GONE);
                    holder.item_shanchutishi_tv.setVisibility(View.VISIBLE);
                    holder.itemCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng2);//验证
                    break;
                case 1:
                    holder.itemMorenIv.setVisibility(View.VISIBLE);
                    holder.itemCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng0);//验证
                    holder.itemCarrenzhengTv.setVisibility(View.VISIBLE);
                    holder.item_carrenzheng_bt.setVisibility(View.INVISIBLE);
                    holder.item_shanchutishi_tv.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.itemCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng1);//验证
                    holder.itemCarrenzhengTv.setVisibility(View.VISIBLE);
                    holder.item_carrenzheng_bt.setVisibility(View.INVISIBLE);
                    holder.itemMorenIv.setVisibility(View.GONE);
                    holder.item_shanchutishi_tv.setVisibility(View.GONE);
                    break;
                case 3:
                    holder.itemCarrenzhengTv.setVisibility(View.VISIBLE);
                    holder.item_carrenzheng_bt.setVisibility(View.VISIBLE);
                    holder.item_shanchutishi_tv.setVisibility(View.VISIBLE);
                    holder.itemMorenIv.setVisibility(View.GONE);
                    holder.itemCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng2);//验证
                    break;
            }
            // A new listener is attached on each bind so it captures this row's position and
            // status. Only statuses 0 and 3 open verification, passing gid, plate, picture URL and
            // series as extras.
            holder.item_carrenzheng_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (status == 0 || status == 3) {//0：未绑定 1：已绑定 2：审核中 3：审核失败
                        Intent it = new Intent();
                        it.putExtra("gid", mDataList.getResult().get(position).getGid());
                        it.putExtra("chepaihao", mDataList.getResult().get(position).getCarNo());//车牌号
                        it.putExtra("cheurl", mDataList.getResult().get(position).getPicurl());
                        it.putExtra("chexili", mDataList.getResult().get(position).getHonda());
                        ActivityManager.getInstance().startNextActivityWithParam(it, MineCarBarnActivity.this, AuthenticationCarTypeActivity.class);//跳转认证界面
                    }
                }
            });
            if (mDataList.getResult().get(position).getIsdefault() == 1) {//默认车辆
                holder.itemMorenIv.setText("默认");
                // setCompoundDrawables uses the drawable's current bounds, so they are set to its
                // minimum size first, or it would not be drawn.
                Drawable topDrawable = getResources().getDrawable(R.drawable.chekumorenstatus);
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                holder.itemMorenIv.setCompoundDrawables(null, topDrawable, null, null);
                // 复用的条目可能带有之前的点击监听，默认车辆不再响应点击
                holder.itemMorenIv.setOnClickListener(null);
                // These writes happen every time the default row is bound, including on each
                // scroll back to it, so CARINFO always holds the default car from the latest
                // reply.
                SharedPreUtil.putValue(MineCarBarnActivity.this, SharedPreUtil.CARINFO, "chepaihao", mDataList.getResult().get(position).getCarNo());//车牌号
                SharedPreUtil.putValue(MineCarBarnActivity.this, SharedPreUtil.CARINFO, "carlogourl", mDataList.getResult().get(position).getPicurl());//车logo
                SharedPreUtil.putValue(MineCarBarnActivity.this, SharedPreUtil.CARINFO, "pinpai", mDataList.getResult().get(position).getBrand());//车品牌
                SharedPreUtil.putValue(MineCarBarnActivity.this, SharedPreUtil.CARINFO, "chexilie", mDataList.getResult().get(position).getHonda());//车系
                SharedPreUtil.putValue(MineCarBarnActivity.this, SharedPreUtil.CARINFO, "chexing", mDataList.getResult().get(position).getModel());//车型
                SharedPreUtil.putValue(MineCarBarnActivity.this, SharedPreUtil.CARINFO, "gid", mDataList.getResult().get(position).getGid() + "");//gid
                SharedPreUtil.putValue(MineCarBarnActivity.this, SharedPreUtil.CARINFO, "bangding", mDataList.getResult().get(position).getType() + "");//0：未绑定 1：已绑定 2：审核中 3：审核失败
            } else {
                holder.itemMorenIv.setText("");
                Drawable topDrawable = getResources().getDrawable(R.drawable.chekuzcstatus);
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
                holder.itemMorenIv.setCompoundDrawables(null, topDrawable, null, null);
                // Non-default rows become clickable and send that row's gid to setDefaultCar.
                holder.itemMorenIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setDefaultCar(mDataList.getResult().get(position).getGid());//设置默认车辆
                    }
                });
            }
            // Returning true consumes the long press so no ordinary click follows it. The delete
            // request is sent only if the user confirms in the dialog.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DialogUtil.showDialog(MineCarBarnActivity.this, "确认删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The item is read from mDataList when the user confirms, not when the
                            // row was bound.
                            deleteCar(mDataList.getResult().get(position).getGid());//删除车
                        }
                    });
                    return true;
                }
            });
            return convertView;
        }

        /**
         * Holds the row's views so that findViewById runs only when a row is first inflated.
         */
        private class ViewHolder {
            NetworkImageView itemCarIcon;//车logo
            TextView itemCarnoTv;//车牌号
            TextView itemCartypeTv;//车系
            TextView itemCarrenzhengTv;//车牌认证状态
            TextView itemMorenIv;//是否是默认车辆
            Button item_carrenzheng_bt;//action button
            /**
             * Visible for statuses 0 and 3, gone for 1 and 2.
             */
            TextView item_shanchutishi_tv;
        }
    }
}
