/*
 * Shows a paged, pull-to-refresh list of people returned by a server query, with each row showing
 * an avatar, name, summary, hours and a colored type label, and opens a detail screen when a row
 * is tapped. Every reload path (onResume, header pull, city pick, filter result) sets page to 1
 * and isLoadMore to false before calling getDatas. A footer pull instead increments page and sets
 * isLoadMore, so the response is appended rather than replacing mBodyDatas. The area filter comes
 * from the stored city info or the city popup. Type, brand and field filters come back from
 * ZixunZhuanjiaSXDialog through onActivityResult.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.ZixunZhuanjiaList;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.CircleNetImageView;
import cn.zalterix.view.PullToRefreshView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ZixunZhuanjiaLiebiaoActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener, View.OnClickListener {
    private PullToRefreshView mPullToRefreshView = null;
    private ListView mListView = null;
    private MyAdapter adapter;
    private RelativeLayout fm_quansheng_rl, fm_intelligent_rl;
    private TextView fm_quansheng_tv;

    /**
     * Current list content, read directly by the adapter; null until the first successful
     * response, replaced on a refresh and extended on a load-more.
     */
    private ZixunZhuanjiaList mBodyDatas;

    /**
     * One-based page number sent with each request; it is incremented by a footer pull and
     * decremented again when that load fails.
     */
    private int page = 1;
    /**
     * Decides whether a response is appended or replaces the list, and which pull indicator gets
     * finished.
     */
    private boolean isLoadMore = false;
    /**
     * Sent as the "type" parameter; it starts from the intent extra and is later set to 0 through
     * 3 by the filter result.
     */
    private int type = 1;

    /**
     * fenlei is only used to derive type, while pinpai and lingyu are sent as the scpp and scly
     * parameters.
     */
    private String fenlei = "", pinpai = "", lingyu = "";

    /**
     * Both arrays are indexed by item type minus one, so type 1 uses index 0 and type 3 uses index
     * 2.
     */
    private int[] mZixunTypeBack = {R.drawable.weixiuright4, R.drawable.weixiuright1, R.drawable.weixiuright7};
    private int[] mZixunBtnsColors = {Color.rgb(0xFF, 0xDD, 0x32), Color.rgb(0x6D, 0xC0, 0x26), Color.rgb(0x5D, 0xAD, 0xEE)};

    /**
     * Area value sent with each request; it is replaced in onCreate by the stored city id when a
     * city name is stored.
     */
    private String mArea = "0";
    /**
     * Labels for the city popup; the tapped position picks both the shown label and mArea in
     * sortListener.
     */
    private String[] mCityNames = {"全省","南京","无锡","徐州","常州","苏州","南通","连云港","淮安","盐城","扬州","镇江","泰州","宿迁"};
    /**
     * Handles a pick from the city popup: it closes the popup, shows the picked label, sets the
     * area code for that position and reloads from page 1. For example, position 1 shows
     * mCityNames[1] and sends area "320100".
     */
    OnItemClickListener sortListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            DialogUtil.dismissPop();

            Log.e("123", "position:" + position);

            fm_quansheng_tv.setText(mCityNames[position]);

            // Area codes follow the order of mCityNames
            switch (position) {
                case 0:
                    mArea = "0";
                    break;
                case 1:
                    mArea = "320100";
                    break;
                case 2:
                    mArea = "320200";
                    break;
                case 3:
                    mArea = "320300";
                    break;
                case 4:
                    mArea = "320400";
                    break;
                case 5:
                    mArea = "320500";
                    break;
                case 6:
                    mArea = "320600";
                    break;
                case 7:
                    mArea = "320700";
                    break;
                case 8:
                    mArea = "320800";
                    break;
                case 9:
                    mArea = "320900";
                    break;
                case 10:
                    mArea = "321000";
                    break;
                case 11:
                    mArea = "321100";
                    break;
                case 12:
                    mArea = "321200";
                    break;
                case 13:
                    mArea = "321300";
                    break;
            }
            // Resetting here makes the response replace the list instead of appending to the
            // current page.
            page = 1;
            isLoadMore = false;
            getDatas();
        }
    };
    /**
     * Only closes the popup and leaves all filters unchanged.
     */
    OnItemClickListener sortListener2 = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            DialogUtil.dismissPop();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zixun_zhuanjia_liebiao);
        ActivityManager.getInstance().addActivity(this);
        fm_quansheng_rl = (RelativeLayout) findViewById(R.id.fm_quansheng_rl);
        fm_intelligent_rl = (RelativeLayout) findViewById(R.id.fm_intelligent_rl);
        fm_quansheng_tv = (TextView) findViewById(R.id.fm_quansheng_tv);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

        mListView = (ListView) findViewById(R.id.lstv);
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);


        fm_quansheng_rl.setOnClickListener(this);
        fm_intelligent_rl.setOnClickListener(this);

        // Falls back to 1 when the starting intent carries no "type" extra.
        type = getIntent().getIntExtra("type", 1);

        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().removeActivity(ZixunZhuanjiaLiebiaoActivity.this);
            }
        });

        // A stored city name overrides both the popup label and the default area "0"; the first
        // request is sent from onResume, which runs after this, so it already uses the stored id.
        if (!TextUtils.isEmpty(SharedPreUtil.getValue(ZixunZhuanjiaLiebiaoActivity.this, SharedPreUtil.CITYINFO, "name"))) {
            fm_quansheng_tv.setText(SharedPreUtil.getValue(ZixunZhuanjiaLiebiaoActivity.this, SharedPreUtil.CITYINFO, "name"));
            mArea = SharedPreUtil.getValue(ZixunZhuanjiaLiebiaoActivity.this, SharedPreUtil.CITYINFO, "id");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen becomes visible again, which discards any pages
        // loaded earlier.
        page = 1;
        isLoadMore = false;
        getDatas();
    }

    /**
     * Builds POST parameters from the current filters and page, shows a progress dialog while the
     * request runs, and parses the body into ZixunZhuanjiaList before updating mBodyDatas and the
     * adapter.
     */
    private void getDatas() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryIfMechanic");
        // Logged-out users send an empty token instead of omitting the parameter.
        if (MyApplication.getInstance(this).isLogin()) {
            params.put("token", MyApplication.getInstance(this).getToken());
        } else {
            params.put("token", "");
        }
        params.put("type", "" + type);
        params.put("scpp", pinpai);
        params.put("area", mArea);
        params.put("scly", lingyu);
        params.put("page", page);

        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(ZixunZhuanjiaLiebiaoActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The response body is decoded as GBK before it is passed to Gson.
                    String result = new String(bytes, "GBK");
                    Log.e("result", result + "");
                    if (!TextUtils.isEmpty(result)) {
                        Gson gson = new Gson();
                        ZixunZhuanjiaList tempList = gson.fromJson(result, ZixunZhuanjiaList.class);
                        // A code of 0 is treated as success; a load-more adds the new rows to the
                        // existing result list, and any other load makes the new object the whole
                        // list.
                        if (tempList.getCode() == 0) {
                            if (isLoadMore) {
                                mBodyDatas.getResult().addAll(tempList.getResult());
                            } else {
                                mBodyDatas = tempList;
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // On a non-zero code during a refresh, rows left from the previous
                            // filter are cleared so they are not shown with the server's message;
                            // during a load-more the loaded rows are kept.
                            if (!isLoadMore) {
                                if (mBodyDatas != null && mBodyDatas.getResult() != null && mBodyDatas.getResult().size() > 0) {
                                    mBodyDatas.getResult().clear();
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            DialogUtil.showToast(ZixunZhuanjiaLiebiaoActivity.this, "" + tempList.getMsg());
                        }
                    } else {
                        Toast.makeText(ZixunZhuanjiaLiebiaoActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when decoding or parsing throws, so the pull indicator started for
                    // this request is always stopped.
                    if (isLoadMore) {
                        mPullToRefreshView.onFooterLoadFinish();
                    } else {
                        mPullToRefreshView.onHeaderRefreshFinish();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (isLoadMore) {
                    // Undoes the increment from onFooterLoad. For example, page 2 becomes 3, that
                    // load fails and page returns to 2, so the next footer pull asks for page 3
                    // again.
                    page--;
                    mPullToRefreshView.onFooterLoadFinish();
                } else {
                    mPullToRefreshView.onHeaderRefreshFinish();
                }
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(ZixunZhuanjiaLiebiaoActivity.this, "暂无数据！");
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The area row opens the city popup handled by sortListener; the filter row opens the
        // filter screen with request code 3019, whose result returns to onActivityResult.
        switch (view.getId()) {
            case R.id.fm_quansheng_rl:
                DialogUtil.popWindow(fm_quansheng_rl, mCityNames, null, sortListener);
                break;
            case R.id.fm_intelligent_rl:
                startActivityForResult(new Intent(this, ZixunZhuanjiaSXDialog.class), 3019);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        // A cancelled filter screen leaves all filters and the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3019:
                    fenlei = mIntent.getStringExtra("fenlei");

                    // The four labels map in order to type 0 through 3; any other label keeps the
                    // previous type.
                    if (fenlei.equals("全部")) {
                        type = 0;
                    } else if (fenlei.equals("车大夫")) {
                        type = 1;
                    } else if (fenlei.equals("维修技师")) {
                        type = 2;
                    } else if (fenlei.equals("特聘专家")) {
                        type = 3;
                    }

                    // Brand and field strings are passed through unchanged as scpp and scly.
                    pinpai = mIntent.getStringExtra("pinpai");
                    lingyu = mIntent.getStringExtra("lingyu");

                    page = 1;
                    isLoadMore = false;
                    getDatas();
                    break;
            }
        }
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // Advances to the next page; onFailure rolls this back when the request fails.
        page++;
        isLoadMore = true;
        getDatas();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Same reset as onResume, so a header pull always restarts from the first page.
        page = 1;
        isLoadMore = false;
        getDatas();
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns zero before the first successful load and after a failed refresh clears the
            // list.
            return (mBodyDatas == null || mBodyDatas.getResult().size() <= 0) ? 0
                    : mBodyDatas.getResult().size();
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Inflates a row only when no recycled view is supplied; otherwise it reuses the child
            // views cached in the tag.
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(ZixunZhuanjiaLiebiaoActivity.this).inflate(R.layout.item_zixun_zhuanjia, null);
                holder = new ViewHolder();
                holder.headpic = (CircleNetImageView) view.findViewById(R.id.item_head_Iv);
                holder.item_name_Tv = (TextView) view.findViewById(R.id.item_name_Tv);
                holder.item_type_Iv = (ImageView) view.findViewById(R.id.item_type_Iv);
                holder.item_congye_tv = (TextView) view.findViewById(R.id.item_congye_tv);
                holder.item_shijian_Tv = (TextView) view.findViewById(R.id.item_shijian_Tv);
                holder.item_type_tv = (TextView) view.findViewById(R.id.item_type_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The avatar is requested only when the URL is non-empty and contains "http".
            if (!TextUtils.isEmpty(mBodyDatas.getResult().get(position).getHeadpic())
                    && mBodyDatas.getResult().get(position).getHeadpic().contains("http")) {
                holder.headpic.setImageUrl(mBodyDatas.getResult().get(position).getHeadpic(), BitmapCache.getImageloader(ZixunZhuanjiaLiebiaoActivity.this));
            }

            holder.item_name_Tv.setText(mBodyDatas.getResult().get(position).getName());
            holder.item_congye_tv.setText(mBodyDatas.getResult().get(position).getSummary());
            holder.item_shijian_Tv.setText(mBodyDatas.getResult().get(position).getOffhours());

            // Types 1 to 3 pick a color, a background and a label from the arrays at index type
            // minus one.
            switch (mBodyDatas.getResult().get(position).getType()) {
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

            // The position is captured by the final parameter, so a tap sends that row's item as
            // the "data" extra to the detail screen.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent it = new Intent();
                    it.putExtra("data", mBodyDatas.getResult().get(position));
                    ActivityManager.getInstance().startNextActivityWithParam(it, ZixunZhuanjiaLiebiaoActivity.this, ZixunZhuanjiaXiangqingActivity.class);
                }
            });
            return view;
        }
    }


    /**
     * Caches a row's child views so getView does not look them up on every bind.
     */
    class ViewHolder {
        CircleNetImageView headpic;
        TextView item_name_Tv;
        ImageView item_type_Iv;
        TextView item_type_tv;
        TextView item_congye_tv;
        TextView item_shijian_Tv;
    }
}
