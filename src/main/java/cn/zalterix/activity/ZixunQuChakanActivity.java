/*
 * Shows a paged list of questions fetched from a server, filtered by a solved or unsolved type and
 * by the brand saved in shared preferences. onCreate wires the views and listeners, then calls
 * getData. The two tab clicks, pull-to-refresh and load-more each set page, type and isLoadMore
 * before they call getData. The async response either replaces mBodyDatas or appends to its result
 * list, then notifies the inner adapter, which reads mBodyDatas directly by position. Tapping a
 * row copies some of its fields into a detail bean and opens the question-detail activity.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.ZixunHomeBodyList;
import cn.zalterix.bean.ZixunTiaoZhuanDetail;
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

/**
 * The activity is its own header, footer and click listener, so the tab, refresh and load-more
 * triggers all end in the same getData call.
 */
public class ZixunQuChakanActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener, View.OnClickListener {
    private ImageButton back;
    private RelativeLayout titleSwitchBar;
    private ImageView amcLine1Iv;
    private TextView amcWeijieTv;
    private TextView amcYijiejueTv;
    private TextView azqRenshuTv;
    /**
     * Holds the x position the underline image was last animated to, starting at 0. Each tab click
     * animates from here to the clicked view's x and then stores that x.
     */
    private float lastX = 0;
    private ImageView imageView;
    private PullToRefreshView mPullToRefreshView = null;
    private ListView mListView = null;
    /**
     * Holds the last parsed response and stays null until a response with code 0 arrives. A
     * refresh replaces it, a load-more appends to its result list, and the adapter reads it
     * directly.
     */
    private ZixunHomeBodyList mBodyDatas;
    /**
     * One-based page number sent with each request. It is raised before a load-more request and
     * lowered again if that request fails.
     */
    private int page = 1;
    /**
     * The response callbacks read this when they finish, not when the request starts. It decides
     * whether to append or replace, and which pull-to-refresh indicator to close.
     */
    private boolean isLoadMore = false;
    /**
     * Sent as the "type" parameter and starts at 2, the value the unsolved tab sets; the other tab
     * sets 1.
     */
    private int type = 2;
    // 咨询用图片于颜色
    private int[] mZixunBtnsColors = {Color.rgb(05, 135, 204), Color.rgb(109, 192, 38), Color.rgb(251, 143, 114), Color.rgb(149, 109, 218),
            Color.rgb(241, 192, 115), Color.rgb(69, 201, 173), Color.rgb(254, 210, 70), Color.rgb(93, 173, 238),};

    /**
     * Indexed by each item's aid, together with the color array. Both hold eight entries, so aid
     * values 0 to 7 pick a color and a drawable. Any other aid throws
     * ArrayIndexOutOfBoundsException in getView.
     */
    private int[] mZixunTypeBack = {R.drawable.weixiuright0, R.drawable.weixiuright1, R.drawable.weixiuright2,
            R.drawable.weixiuright3, R.drawable.weixiuright4, R.drawable.weixiuright5, R.drawable.weixiuright6,
            R.drawable.weixiuright7};

    /**
     * Must run after setContentView, because findViewById searches the inflated layout. Only the
     * back button and the two tab labels get this activity as their click listener.
     */
    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        titleSwitchBar = (RelativeLayout) findViewById(R.id.title_switch_bar);
        amcLine1Iv = (ImageView) findViewById(R.id.amc_line1_iv);
        amcWeijieTv = (TextView) findViewById(R.id.amc_weijie_tv);
        amcYijiejueTv = (TextView) findViewById(R.id.amc_yijiejue_tv);
        azqRenshuTv = (TextView) findViewById(R.id.azq_renshu_tv);
        imageView = (ImageView) findViewById(R.id.message_title_src);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
        mListView = (ListView) findViewById(R.id.lstv);
        back.setOnClickListener(this);
        amcWeijieTv.setOnClickListener(this);
        amcYijiejueTv.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zixun_qu_chakan);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        // Shows the "num" extra, which is 0 when absent. Concatenating with "" gives a String,
        // because passing a bare int to setText would be taken as a string resource id.
        azqRenshuTv.setText("" + getIntent().getIntExtra("num", 0));
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        // The adapter exists before the first request, so notifyDataSetChanged in the response
        // handler has a target. getCount reports 0 while mBodyDatas is still null.
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.amc_weijie_tv://未解决
                // A tab switch restarts at page 1 in replace mode. Clearing the old rows and
                // setting the same adapter again makes the list empty at once, instead of showing
                // the previous tab's rows until the new response arrives.
                isLoadMore = false;
                page = 1;
                type = 2;
                if (mBodyDatas != null && mBodyDatas.getResult() != null) {
                    mBodyDatas.getResult().clear();
                }
                mListView.setAdapter(adapter);
                getData();
                animationBuleBotton(v);
                break;
            case R.id.amc_yijiejue_tv://已解决
                isLoadMore = false;
                page = 1;
                type = 1;
                if (mBodyDatas != null && mBodyDatas.getResult() != null) {
                    mBodyDatas.getResult().clear();
                }
                mListView.setAdapter(adapter);
                getData();
                animationBuleBotton(v);
                break;
        }

    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // Advancing first means the request asks for the next page. For example, after page 2 is
        // shown, page becomes 3 before posting.
        this.page++;
        isLoadMore = true;
        getData();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header refresh goes back to page 1 in replace mode, so the response overwrites
        // mBodyDatas rather than extending it.
        page = 1;
        isLoadMore = false;
        getData();
    }

    /**
     * Posts the query as form parameters, with brand read from the "pinpai" key under CARINFO. The
     * progress dialog opens in onStart, and both onSuccess and onFailure dismiss it.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryQuestionsByType");
        params.put("token", MyApplication.getInstance(ZixunQuChakanActivity.this).getToken());
        params.put("page", page);
        params.put("type", type);
        params.put("brand", SharedPreUtil.getValue(ZixunQuChakanActivity.this, SharedPreUtil.CARINFO, "pinpai"));
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(ZixunQuChakanActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The body is decoded as GBK. An empty result only shows a toast and leaves
                    // the current list unchanged.
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(ZixunQuChakanActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        // Malformed JSON makes Gson throw, which the catch below turns into the
                        // same toast.
                        ZixunHomeBodyList tempList = gson.fromJson(result, ZixunHomeBodyList.class);
                        if (tempList.getCode() == 0) {
                            // In append mode the new page's rows go after the existing ones. For
                            // example, 10 rows from page 1 plus 10 from page 2 gives getCount 20.
                            if (isLoadMore) {
                                mBodyDatas.getResult().addAll(tempList.getResult());
                            } else {
                                mBodyDatas = tempList;
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // A non-zero code shows the server's message and leaves the list as it
                            // was.
                            DialogUtil.showToast(ZixunQuChakanActivity.this, "" + tempList.getMsg());
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(ZixunQuChakanActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } finally {
                    // Runs whether parsing succeeded or threw, so the indicator that started this
                    // request is always closed.
                    if (isLoadMore) {
                        mPullToRefreshView.onFooterLoadFinish();
                    } else {
                        mPullToRefreshView.onHeaderRefreshFinish();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (isLoadMore) {
                    // Rolls page back only for load-more. If the request for page 3 fails, page
                    // returns to 2, and the next pull-up asks for 3 again.
                    page--;
                    mPullToRefreshView.onFooterLoadFinish();
                } else {
                    mPullToRefreshView.onHeaderRefreshFinish();
                }
                DialogUtil.dismissProgressDialog();
                Toast.makeText(ZixunQuChakanActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 移动横线
     */
    private void animationBuleBotton(View v) {
        // TranslateAnimation offsets are relative to the image's layout position. Starting from
        // the stored lastX makes each move begin where the previous one ended, and fillAfter keeps
        // the image at the end point after the 100 ms run.
        AnimationSet animationSet = new AnimationSet(true);
        Animation translateAnimation = new TranslateAnimation(lastX, v.getX(), 0, 0);
        lastX = v.getX();
        translateAnimation.setDuration(100);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        imageView.startAnimation(animationSet);
    }

    private MyAdapter adapter;

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {

            // Returns 0 while there is no response or no result list, so the list can be attached
            // before any data arrives.
            return mBodyDatas == null || mBodyDatas.getResult() == null ? 0 : mBodyDatas.getResult().size();
        }

        @Override
        public Object getItem(int i) {
            // Always returns null, and getItemId always returns 0; getView reads rows from
            // mBodyDatas by position instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // Views are inflated only when no recycled row is offered. Otherwise the cached holder
            // from the tag is reused, so every field below must be reset on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(ZixunQuChakanActivity.this).inflate(R.layout.item_zixun_quchakan, null);
                holder = new ViewHolder();
                holder.item_head_cv = (CircleNetImageView) convertView.findViewById(R.id.item_head_cv);
                holder.item_username_tv = (TextView) convertView.findViewById(R.id.item_username_tv);
                holder.item_zhuangtai_iv = (TextView) convertView.findViewById(R.id.item_zhuangtai_iv);
                holder.item_biaozhi_tv = (TextView) convertView.findViewById(R.id.item_biaozhi_tv);
                holder.item_chexing_tv = (TextView) convertView.findViewById(R.id.item_chexing_tv);
                holder.item_neirong_tv = (TextView) convertView.findViewById(R.id.item_neirong_tv);
                holder.item_data_tv = (TextView) convertView.findViewById(R.id.item_data_tv);
                holder.item_tupian1_iv = (CircleNetImageView) convertView.findViewById(R.id.item_tupian1_iv);
                holder.item_tupian2_iv = (CircleNetImageView) convertView.findViewById(R.id.item_tupian2_iv);
                holder.item_tupian3_iv = (CircleNetImageView) convertView.findViewById(R.id.item_tupian3_iv);
                holder.item_renshu_tv = (TextView) convertView.findViewById(R.id.item_renshu_tv);
                holder.item_biaozhi_iv = (ImageView) convertView.findViewById(R.id.item_biaozhi_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The second image is shown only when its URL is non-empty and contains "http".
            // Otherwise it is set to GONE, so a recycled row does not keep the previous row's
            // image.
            if (!TextUtils.isEmpty(mBodyDatas.getResult().get(position).getMecurl2()) && mBodyDatas.getResult().get(position).getMecurl2().contains("http")) {
                holder.item_tupian2_iv.setVisibility(View.VISIBLE);
                holder.item_tupian2_iv.setImageUrl(mBodyDatas.getResult().get(position).getMecurl2(), BitmapCache.getImageloader(ZixunQuChakanActivity.this));
            } else {
                holder.item_tupian2_iv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mBodyDatas.getResult().get(position).getMecurl3()) && mBodyDatas.getResult().get(position).getMecurl3().contains("http")) {
                holder.item_tupian3_iv.setVisibility(View.VISIBLE);
                holder.item_tupian3_iv.setImageUrl(mBodyDatas.getResult().get(position).getMecurl3(), BitmapCache.getImageloader(ZixunQuChakanActivity.this));
            } else {
                holder.item_tupian3_iv.setVisibility(View.GONE);
            }
            holder.item_username_tv.setText(mBodyDatas.getResult().get(position).getName());
            holder.item_chexing_tv.setText(mBodyDatas.getResult().get(position).getBrand());
            // Zero answers shows fixed text. Otherwise the count is wrapped in a red font tag
            // through Html.fromHtml; for example, 3 renders a red "3" before the trailing text.
            if (mBodyDatas.getResult().get(position).getAnsNum() == 0) {
                holder.item_renshu_tv.setText("暂无维修专家解答");
            } else {
                Spanned spanned = Html.fromHtml("<font color=\"#ff0000\">" + mBodyDatas.getResult().get(position).getAnsNum() + "</font>" + "个维修专家解答");
                holder.item_renshu_tv.setText(spanned);
            }

            holder.item_biaozhi_tv.setText(mBodyDatas.getResult().get(position).getAname());
            holder.item_neirong_tv.setText(mBodyDatas.getResult().get(position).getContent());
            holder.item_data_tv.setText(mBodyDatas.getResult().get(position).getDate());
            // The item's aid picks both the label color and the icon background from the parallel
            // arrays.
            holder.item_biaozhi_tv.setTextColor(mZixunBtnsColors[mBodyDatas.getResult().get(position).getAid()]);
            holder.item_biaozhi_iv.setBackgroundResource(mZixunTypeBack[mBodyDatas.getResult().get(position).getAid()]);
            // A new listener is attached on every bind and captures the final position, so the
            // click reads the row currently bound there. Only qid, content, brand, date and path,
            // stored as photourl1, go into the bean, sent with "source" set to false.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    ZixunTiaoZhuanDetail bean = new ZixunTiaoZhuanDetail();
                    bean.setQid(mBodyDatas.getResult().get(position).getQid());
                    bean.setContent(mBodyDatas.getResult().get(position).getContent());
                    bean.setBrand(mBodyDatas.getResult().get(position).getBrand());
                    bean.setDate(mBodyDatas.getResult().get(position).getDate());
                    bean.setPhotourl1(mBodyDatas.getResult().get(position).getPath());
                    it.putExtra("data", bean);
                    it.putExtra("source", false);
                    ActivityManager.getInstance().startNextActivityWithParam(it, ZixunQuChakanActivity.this, ZixunTiwenXiangqingActivity.class);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    class ViewHolder {
        CircleNetImageView item_head_cv;
        TextView item_username_tv;
        TextView item_zhuangtai_iv;
        TextView item_biaozhi_tv;
        TextView item_chexing_tv;
        TextView item_neirong_tv;
        TextView item_data_tv;
        CircleNetImageView item_tupian1_iv;
        CircleNetImageView item_tupian2_iv;
        CircleNetImageView item_tupian3_iv;
        TextView item_renshu_tv;
        ImageView item_biaozhi_iv;

    }
}
