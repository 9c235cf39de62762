/*
 * Shows the stored car's summary and its paged list of maintenance records, with pull-down refresh
 * and pull-up loading. On each resume, loadCarInfo reads the car's plate, gid, logo, series and
 * "bangding" status from SharedPreUtil's CARINFO store. Only status "1" fetches records. getData
 * posts the plate and the current page, decodes the GBK JSON reply into ERecordBean, and either
 * replaces mListData or appends to it, depending on isLoadMore. page and isLoadMore are shared
 * between the pull callbacks and the response handler. They must be set before getData runs,
 * because the response branches on them.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.ERecordBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.PullToRefreshView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 车辆电子档案
 */
public class CarERecordActivity extends Activity implements
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterLoadListener,
        View.OnClickListener {

    /**
     * Pull container wrapping the record list; its header and footer spinners must be finished
     * after every request, whether it succeeds or fails.
     */
    private PullToRefreshView mPullToRefreshView = null;
    private ListView mListView = null;
    /**
     * Reads mListData directly, so notifyDataSetChanged is needed after any change to that list.
     */
    private MyAdapter adapter = null;
    /**
     * Accumulated response: a refresh replaces it, and a load-more appends later pages into its
     * result list.
     */
    private ERecordBean mListData = null;

    /**
     * Plate number read by loadCarInfo; it is sent as carNo and passed on to the screens opened
     * from the list rows.
     */
    private String chepaihao = "";
    /**
     * Stays 0 when the stored "gid" value is missing or not a number; it is only forwarded to
     * AuthenticationCarActivity.
     */
    private int gid = 0;
    private ImageButton back;
    private RelativeLayout fmCheliangRl;
    private NetworkImageView fmCarIcon;
    private TextView fmCarnoTv;
    private TextView fmCartypeTv;
    private TextView fmCarrenzhengTv;
    private ImageView acrLine1Iv;
    private TextView acrTishi1Tv;
    private ImageView acrLine2Iv;
    private RelativeLayout acrBottomRl;
    private Button acrTixingBt;
    private Button include1_submit_bt;
    private Button include_submit_bt;
    private TextView include_name_tv;
    private TextView include_riqi_tv;
    private TextView include_weixiuxiangmu_tv;

    private ListView lstv;
    private ImageView acrLine3Iv;
    private TextView acrTishi2Tv;
    private RelativeLayout buju01Rl;
    private RelativeLayout buju02Rl;
    private RelativeLayout buju03Rl;

    /**
     * Binds the views from the activity_car_erecord layout, so it must run after setContentView.
     * It also registers this activity as the click listener for the car header and both submit
     * buttons.
     */
    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        fmCheliangRl = (RelativeLayout) findViewById(R.id.fm_cheliang_rl);
        fmCarIcon = (NetworkImageView) findViewById(R.id.fm_car_icon);
        fmCarnoTv = (TextView) findViewById(R.id.fm_carno_tv);
        fmCartypeTv = (TextView) findViewById(R.id.fm_cartype_tv);
        fmCarrenzhengTv = (TextView) findViewById(R.id.fm_carrenzheng_tv);
        acrLine1Iv = (ImageView) findViewById(R.id.acr_line1_iv);
        acrTishi1Tv = (TextView) findViewById(R.id.acr_tishi1_tv);
        acrLine2Iv = (ImageView) findViewById(R.id.acr_line2_iv);
        acrBottomRl = (RelativeLayout) findViewById(R.id.acr_bottom_rl);
        acrLine3Iv = (ImageView) findViewById(R.id.acr_line3_iv);
        acrTixingBt = (Button) findViewById(R.id.acr_tixing_bt);
        include_submit_bt = (Button) findViewById(R.id.include_submit_bt);
        include1_submit_bt = (Button) findViewById(R.id.include1_submit_bt);
        acrTishi2Tv = (TextView) findViewById(R.id.acr_tishi2_tv);
        include_riqi_tv = (TextView) findViewById(R.id.include_riqi_tv);
        include_name_tv = (TextView) findViewById(R.id.include_name_tv);
        include_weixiuxiangmu_tv = (TextView) findViewById(R.id.include_weixiuxiangmu_tv);
        lstv = (ListView) findViewById(R.id.lstv);
        // Three alternative layouts: loadCarInfo makes exactly one of them visible, chosen by
        // whether a plate is stored and whether its status is "1".
        buju01Rl = (RelativeLayout) findViewById(R.id.dianzidanganbuju01_rl);
        buju02Rl = (RelativeLayout) findViewById(R.id.dianzidanganbuju02_rl);
        buju03Rl = (RelativeLayout) findViewById(R.id.dianzidanganbuju03_rl);
        //添加监听
        fmCheliangRl.setOnClickListener(this);
        include1_submit_bt.setOnClickListener(this);
        include_submit_bt.setOnClickListener(this);
    }

    /**
     * requestWindowFeature has to come before setContentView, or Android throws. The adapter is
     * attached empty, and data arrives later through onResume. mListView and lstv look up the same
     * view id, so both refer to one ListView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_car_erecord);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(
                getResources().getDrawable(R.drawable.progress_circular));
        mListView = (ListView) findViewById(R.id.lstv);
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        findViewById(R.id.back).setOnClickListener(this);
        acrTixingBt.setOnClickListener(this);
        fmCarIcon.setDefaultImageResId(R.drawable.car_icon);
        fmCarIcon.setErrorImageResId(R.drawable.car_icon);

    }

    /**
     * Rereads the car on every return to this screen, so a car chosen elsewhere is picked up here.
     * Paging restarts at page 1 as a fresh load, not an append.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("123", "onResume");
        page = 1;
        isLoadMore = false;
        loadCarInfo();
    }

    /**
     * Picks one of three states. With no stored plate, only buju03 is shown, plus a dialog. With a
     * plate but a status other than "1", buju02 is shown plus the same dialog. With status "1",
     * buju01 is shown and the first page is requested.
     */
    private void loadCarInfo() {
        chepaihao = SharedPreUtil.getValue(this, SharedPreUtil.CARINFO, "chepaihao");
        try {
            // Integer.parseInt throws on null or non-numeric text, and the catch turns either case
            // into 0.
            gid = Integer.parseInt(SharedPreUtil.getValue(this, SharedPreUtil.CARINFO, "gid"));
        } catch (Exception e) {
            gid = 0;
        }
        if (!TextUtils.isEmpty(chepaihao)) {
            String fmlogo = SharedPreUtil.getValue(this, SharedPreUtil.CARINFO, "carlogourl");
            // The logo is loaded through the shared image loader only when it contains "http";
            // otherwise the default car_icon set in onCreate stays.
            if (!TextUtils.isEmpty(fmlogo) && fmlogo.contains("http")) {
                fmCarIcon.setImageUrl(fmlogo, BitmapCache.getImageloader(this));
            }
            fmCarnoTv.setText(chepaihao);
            fmCartypeTv.setText(SharedPreUtil.getValue(this, SharedPreUtil.CARINFO, "chexilie"));
            // Sets the badge background. Statuses "0" and "3" share yanzheng2, "1" uses yanzheng0
            // and "2" uses yanzheng1. Any other value leaves the background unchanged.
            String status = SharedPreUtil.getValue(this, SharedPreUtil.CARINFO, "bangding");
            if (status.equals("0")) {
                fmCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng2);
            } else if (status.equals("1")) {
                fmCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng0);
            } else if (status.equals("2")) {
                fmCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng1);
            } else if (status.equals("3")) {
                fmCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng2);
            }
            // Only this branch calls getData; in the other branch the list stays empty unless the
            // user pulls.
            if (status.equals("1")) {
                fmCheliangRl.setVisibility(View.VISIBLE);
                buju01Rl.setVisibility(View.VISIBLE);
                buju02Rl.setVisibility(View.GONE);
                buju03Rl.setVisibility(View.GONE);
                include_submit_bt.setVisibility(View.GONE);
                getData();
            } else {
                // Pressing OK in the dialog passes this activity to
                // ActivityManager.removeActivity, the same call the back button makes.
                fmCheliangRl.setVisibility(View.VISIBLE);
                buju01Rl.setVisibility(View.GONE);
                buju02Rl.setVisibility(View.VISIBLE);
                buju03Rl.setVisibility(View.GONE);
                include_submit_bt.setVisibility(View.GONE);
                DialogUtil.showOKDialog(this, "车辆验证通过后，才可查看维修记录哦！", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityManager.getInstance().removeActivity(CarERecordActivity.this);
                    }
                });
            }
        } else {
            // Without a plate the car header is hidden as well, leaving only the buju03 layout.
            fmCheliangRl.setVisibility(View.GONE);
            buju01Rl.setVisibility(View.GONE);
            buju02Rl.setVisibility(View.GONE);
            buju03Rl.setVisibility(View.VISIBLE);
            DialogUtil.showOKDialog(this, "车辆验证通过后，才可查看维修记录哦！", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityManager.getInstance().removeActivity(CarERecordActivity.this);
                }
            });
        }
    }

    /**
     * Handles the clicks wired in assignViews and onCreate, dispatching on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.fm_cheliang_rl:
                ActivityManager.getInstance().startNextActivity(this, MineCarBarnSelectActivity.class);
                break;
            // Opens SearchMaintenceActivity with extra type 0.
            case R.id.acr_tixing_bt:
                Intent intent0 = new Intent();
                intent0.putExtra("type", 0);
                ActivityManager.getInstance().startNextActivityWithParam(intent0, this, SearchMaintenceActivity.class);
                break;
            case R.id.include1_submit_bt:
                ActivityManager.getInstance().startNextActivity(this, AddCarActivity.class);
                break;
            // Passes the current plate and gid to AuthenticationCarActivity; this button is set to
            // GONE in every branch of loadCarInfo.
            case R.id.include_submit_bt:
                Intent it = new Intent();
                it.putExtra("chepaihao", chepaihao);
                it.putExtra("gid", gid);
                it.setClass(this, AuthenticationCarActivity.class);
                startActivity(it);
                break;
            default:
                break;
        }
    }

    /**
     * Caches a row's six text views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView riqiTv;
        private TextView mingchengTv;
        private TextView zongjiaTv;
        private TextView weixiuxiangmuTv;
        private TextView pingjiaTv;
        private TextView tousuTv;
    }

    /**
     * Posts fn, token, carNo and page to the record servlet. The response handler uses page and
     * isLoadMore as they are when the reply arrives, so the callers set them first.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryErecord");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("carNo", chepaihao);
        params.put("page", page);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // A progress dialog covers the request; both onSuccess and onFailure dismiss it.
                super.onStart();
                DialogUtil.showProgressDialog(CarERecordActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The body is decoded as GBK before Gson parses it, so the server is expected
                    // to send that charset.
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (!TextUtils.isEmpty(result)) {
                        Gson gson = new Gson();
                        ERecordBean temp = gson.fromJson(result, ERecordBean.class);
                        // Code 0 means success here. Any other code shows the server's msg and, on
                        // a refresh, empties the current list.
                        if (temp.getCode() == 0) {
                            // The status is read again at response time. With "1", rows go to the
                            // list: a load-more appends the new page to mListData, and a refresh
                            // replaces mListData with the new bean.
                            if (SharedPreUtil.getValue(CarERecordActivity.this, SharedPreUtil.CARINFO, "bangding").equals("1")) {
                                if (isLoadMore) {
                                    mListData.getResult().addAll(temp.getResult());
                                } else {
                                    mListData = temp;
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // For other statuses, only the first record fills the include_*
                                // summary fields: its jcrq cut to the first ten characters, and
                                // its wxcname. An empty result hides these fields instead.
                                if (temp.getResult().size() > 0) {
                                    include_riqi_tv.setText(temp.getResult().get(0).getJcrq().substring(0, 10));
                                    include_name_tv.setText(temp.getResult().get(0).getWxcname());
                                } else {
                                    include_weixiuxiangmu_tv.setVisibility(View.INVISIBLE);
                                    include_riqi_tv.setVisibility(View.INVISIBLE);
                                    include_name_tv.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            String status = SharedPreUtil.getValue(CarERecordActivity.this, SharedPreUtil.CARINFO, "bangding");
                            Log.e("123", "statue:" + status);
                            if (!status.equals("1")) {
                                include_weixiuxiangmu_tv.setVisibility(View.INVISIBLE);
                                include_riqi_tv.setVisibility(View.INVISIBLE);
                                include_name_tv.setVisibility(View.INVISIBLE);
                            }
                            DialogUtil.showToast(CarERecordActivity.this, "" + temp.getMsg());
                            // The clear applies only on a refresh, so a failed load-more keeps the
                            // rows already shown.
                            if (!isLoadMore) {
                                if (mListData != null && mListData.getResult() != null && mListData.getResult().size() > 0) {
                                    mListData.getResult().clear();
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(CarERecordActivity.this, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when parsing throws, so the spinner that started this request,
                    // footer or header, always stops.
                    if (isLoadMore) {
                        mPullToRefreshView.onFooterLoadFinish();
                    } else {
                        mPullToRefreshView.onHeaderRefreshFinish();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure only toasts and stops the spinner; the list is left as it was.
                DialogUtil.dismissProgressDialog();
                Toast.makeText(CarERecordActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                if (isLoadMore) {
                    // Undoes the increment from onFooterLoad, so the next pull asks for the same
                    // page again. For example, page 2 fails, page returns to 1, and the next pull
                    // requests 2 again.
                    page--;
                    mPullToRefreshView.onFooterLoadFinish();
                } else {
                    mPullToRefreshView.onHeaderRefreshFinish();
                }
            }
        });
    }

    /**
     * Shows one row per entry in mListData's result list, reading fields directly from the bean at
     * bind time and again at click time.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports zero rows until the first successful response sets mListData.
            return mListData != null ? mListData.getResult().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Inflates and tags a new holder only when no recycled row is supplied; otherwise it
            // reuses the holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(CarERecordActivity.this).inflate(R.layout.item_qichedangan, null);
                holder = new ViewHolder();
                holder.riqiTv = (TextView) convertView.findViewById(R.id.item_riqi_tv);
                holder.mingchengTv = (TextView) convertView.findViewById(R.id.item_name_tv);
                holder.zongjiaTv = (TextView) convertView.findViewById(R.id.item_jiaqian_tv);
                holder.weixiuxiangmuTv = (TextView) convertView.findViewById(R.id.item_weixiuxiangmu_tv);
                holder.pingjiaTv = (TextView) convertView.findViewById(R.id.item_pingjia_tv);
                holder.tousuTv = (TextView) convertView.findViewById(R.id.item_tousu_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Keeps the first ten characters of jcrq as the row's date.
            holder.riqiTv.setText(mListData.getResult().get(i).getJcrq().substring(0, 10));
            holder.mingchengTv.setText(mListData.getResult().get(i).getWxcname());
            try {
                // The (int) cast drops the fraction of zfy, so 123.75 shows as "123". The
                // try/catch keeps a bad price from stopping the rest of the row.
                holder.zongjiaTv.setText(String.valueOf((int) mListData.getResult().get(i).getZfy()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.weixiuxiangmuTv.setText(mListData.getResult().get(i).getPjxx());
            // ispj == 1 switches the label to viewing an existing rating; any other value offers a
            // new rating. ists does the same for the complaint label below.
            if (mListData.getResult().get(i).getIspj() == 1) {
                holder.pingjiaTv.setText("查看评价");
            } else {
                holder.pingjiaTv.setText("评价");
            }
            if (mListData.getResult().get(i).getIsts() == 1) {
                holder.tousuTv.setText("查看投诉");
            } else {
                holder.tousuTv.setText("投诉");
            }

            // Listeners are replaced on every bind, so a recycled row acts on its current position
            // i, not the position it was created for.
            holder.pingjiaTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A rated record opens MyCommentActivity with type 0. An unrated one opens
                    // CommentActivity as a new rating (ischange false, eid 0, type 1) with the
                    // record's mid, its id as pid, and the plate.
                    if (mListData.getResult().get(i).getIspj() == 1) {
                        Intent it = new Intent();
                        it.putExtra("type", 0);
                        ActivityManager.getInstance().startNextActivityWithParam(it, CarERecordActivity.this, MyCommentActivity.class);
                    } else {
                        Intent it = new Intent();
                        it.putExtra("ischange",false);
                        it.putExtra("eid", 0);
                        it.putExtra("mid", mListData.getResult().get(i).getMid());
                        it.putExtra("pid", mListData.getResult().get(i).getId());
                        it.putExtra("type", 1);
                        it.putExtra("carNo", chepaihao);
                        it.setClass(CarERecordActivity.this, CommentActivity.class);
                        startActivity(it);
                    }
                }
            });

            // A record with a complaint opens MyCommentActivity with type 1. Otherwise
            // ComplainActivity opens with mid, pid and the plate.
            holder.tousuTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListData.getResult().get(i).getIsts() == 1) {
                        Intent it = new Intent();
                        it.putExtra("type", 1);
                        ActivityManager.getInstance().startNextActivityWithParam(it, CarERecordActivity.this, MyCommentActivity.class);
                    } else {
                        Intent it = new Intent();
                        it.putExtra("mid", mListData.getResult().get(i).getMid());
                        it.putExtra("pid", mListData.getResult().get(i).getId());
                        it.putExtra("carNo", chepaihao);
                        it.setClass(CarERecordActivity.this, ComplainActivity.class);
                        startActivity(it);
                    }
                }
            });
           // Tapping anywhere else on the row opens CarERecordDetailActivity. Here mid is sent as
           // a String, unlike the int sent by the rating and complaint screens, and the full,
           // uncut jcrq is sent as date.
           convertView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   Intent it = new Intent();
                   it.putExtra("name", mListData.getResult().get(i).getWxcname());
                   it.putExtra("mid", mListData.getResult().get(i).getMid() + "");
                   it.putExtra("pid", mListData.getResult().get(i).getId());
                   it.putExtra("carNo", chepaihao);
                   it.putExtra("date", mListData.getResult().get(i).getJcrq());
                   it.setClass(CarERecordActivity.this, CarERecordDetailActivity.class);
                   startActivity(it);
               }
           });

            return convertView;


        }
    }

    private class Refresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(800);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mPullToRefreshView.onHeaderRefreshFinish();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Page number sent with the next request; it is reset to 1 by onResume and by a header
     * refresh.
     */
    private int page = 1;
    /**
     * Tells the response handler whether to append to mListData or replace it, and which spinner
     * to stop.
     */
    private boolean isLoadMore = false;

    /**
     * Advances to the next page and marks the request as an append before calling getData. For
     * example, from page 1 it requests page 2.
     */
    @Override
    public void onFooterLoad(PullToRefreshView view) {
        page++;
        isLoadMore = true;
        getData();
    }

    /**
     * Restarts from page 1 as a replace, the same state onResume sets.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        page = 1;
        isLoadMore = false;
        getData();
    }

    private class LoadMore extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(800);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mPullToRefreshView.onFooterLoadFinish();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
