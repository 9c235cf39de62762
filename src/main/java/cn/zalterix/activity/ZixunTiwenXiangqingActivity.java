/*
 * Shows one question passed in by the launching screen, with its text, brand, date and up to three
 * photos, above a paged list of expert answers loaded from the server. The pull-to-refresh header
 * reloads page 1 and the footer appends the next page. Both go through getData, which shares page,
 * isLoadMore and mListDatas with the adapter that renders the rows. When launched with the
 * "source" flag and the question is still open, each answer row offers an adopt button that posts
 * submitIsAdopt and then opens a success screen.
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
import cn.zalterix.bean.CommonBean;
import cn.zalterix.bean.ZiXunWentiXiangqingList;
import cn.zalterix.bean.ZixunTiaoZhuanDetail;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.view.CircleNetImageView;
import cn.zalterix.view.PullToRefreshView;
import cn.zalterix.view.ShowFullImageActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 用途：我的提问 详情
 */
public class ZixunTiwenXiangqingActivity extends Activity
        implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener, View.OnClickListener {
    /**
     * Renders the answer rows straight from mListDatas and is told to redraw after each successful
     * load in getData.
     */
    private MyAdapter adapter;

    private PullToRefreshView mPullToRefreshView = null;
    private ListView mListView = null;
    /**
     * Latest parsed answer response. It is null until the first successful load, replaced on a
     * page-1 load and extended in place on load-more.
     */
    private ZiXunWentiXiangqingList mListDatas;
    /**
     * One-based page number sent with each query. The footer increments it, a header refresh or
     * onResume resets it to 1, and a failed load-more rolls it back.
     */
    private int page = 1;
    /**
     * Tells the shared response handler whether to append or replace the list, and which
     * pull-to-refresh finish call to make.
     */
    private boolean isLoadMore = false;
    /**
     * Taken from the "source" extra, defaulting to false. When true and the question is
     * unresolved, every answer row shows the adopt button.
     */
    private boolean isWodeResource = false;
    /**
     * Fixed photo slots filled from the comma-separated photourl1 field in onCreate.
     */
    private NetworkImageView[] itemNRTupians = new NetworkImageView[3];
    //详情
    private TextView amcContentTv;
    private TextView amcChexinxiTv;
    private TextView amcRiqiTv;
    private TextView amcRenshuTv;
    /**
     * Question handed over in the "data" extra. Its fields fill the header, and its qid keys every
     * answer query, so it must be set before onResume calls getData.
     */
    private ZixunTiaoZhuanDetail bean;

    private ImageButton back;
    private RelativeLayout titleSwitchBar;
    private ImageView aztImagewenIv;
    private ImageView aztImagedaIv;

    /**
     * Bound to the same view id that onCreate later assigns to mPullToRefreshView. The listeners
     * and finish calls all go through mPullToRefreshView.
     */
    private PullToRefreshView mPullRefreshView;
    /**
     * Looks up every view by id, so it only works after setContentView has inflated the layout.
     */
    private void assignViews(){
        back = (ImageButton) findViewById(R.id.back);
        titleSwitchBar = (RelativeLayout) findViewById(R.id.title_switch_bar);
        aztImagewenIv = (ImageView) findViewById(R.id.azt_imagewen_iv);
        amcContentTv = (TextView) findViewById(R.id.amc_content_tv);
        amcChexinxiTv = (TextView) findViewById(R.id.amc_chexinxi_tv);
        amcRiqiTv = (TextView) findViewById(R.id.amc_riqi_tv);
        aztImagedaIv = (ImageView) findViewById(R.id.azt_imageda_iv);
        amcRenshuTv = (TextView) findViewById(R.id.amc_renshu_tv);
        mPullRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
        mListView = (ListView) findViewById(R.id.lstv);
        itemNRTupians[0]=(NetworkImageView)findViewById(R.id.item_neirongphoto1_iv);
        itemNRTupians[1]=(NetworkImageView)findViewById(R.id.item_neirongphoto2_iv);
        itemNRTupians[2]=(NetworkImageView)findViewById(R.id.item_neirongphoto3_iv);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixun_tiwen_xiangqing);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        isWodeResource = getIntent().getBooleanExtra("source", false);
        Log.e("123", "ZiXunQicheWendaActivity::" + isWodeResource);
        // The caller must supply this extra, because its getters are dereferenced straight away.
        bean = (ZixunTiaoZhuanDetail) getIntent().getSerializableExtra("data");
        amcContentTv.setText(bean.getContent());
        amcChexinxiTv.setText(bean.getBrand());
        amcRiqiTv.setText(bean.getDate());
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        // The header and footer spinners use the same circular progress drawable.
        mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through ActivityManager, paired with the addActivity call made on
                // creation.
                ActivityManager.getInstance().removeActivity(ZixunTiwenXiangqingActivity.this);
            }
        });
        // The field holds comma-separated URLs. For example, "A,B" where both contain "http" shows
        // slots 0 and 1, while slot 2 keeps its layout visibility. An empty field hides all three
        // slots.
        if(!TextUtils.isEmpty(bean.getPhotourl1())){
            String[] paths=bean.getPhotourl1().split(",");
            for (int ii = 0; ii <paths.length ; ii++) {
                // Any entry that is empty or lacks "http" hides its slot instead of loading it.
                if(!TextUtils.isEmpty(paths[ii])&&paths[ii].contains("http")){
                    itemNRTupians[ii].setVisibility(View.VISIBLE);
                    // The URL is kept as the view tag so the one shared click listener below can
                    // tell which image was tapped.
                    itemNRTupians[ii].setTag(paths[ii]);
                    itemNRTupians[ii].setImageUrl(paths[ii],BitmapCache.getImageloader(this));
                }else{
                    itemNRTupians[ii].setVisibility(View.GONE);
                }
            }
        }else{
            for (int ii = 0; ii <itemNRTupians.length ; ii++) {
                itemNRTupians[ii].setVisibility(View.GONE);
            }
        }
        // One listener serves all three slots. It passes the tapped slot's URL under "path" to the
        // full-screen image viewer.
        View.OnClickListener l=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it=new Intent();
                it.putExtra("path",view.getTag().toString());
                ActivityManager.getInstance().startNextActivityWithParam(it,ZixunTiwenXiangqingActivity.this,ShowFullImageActivity.class);
            }
        };
        for (NetworkImageView imageView:itemNRTupians) {
            imageView.setOnClickListener(l);
        }
    }
    @Override
    protected void onResume() {
        // Every return to the foreground reloads from page 1. This includes coming back from the
        // success screen opened after adopting, so adoption state and counts are refreshed.
        super.onResume();
        page = 1;
        isLoadMore = false;
        getData();
    }
    @Override
    public void onClick(View v) {
        // Only the back id is handled, and any other id falls through the switch with no effect.
        switch (v.getId()){
            case R.id.back://返回
                ActivityManager.getInstance().removeActivity(this);
                break;
        }
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // Asks for the next page. Because isLoadMore is now true, getData appends the results
        // rather than replacing them.
        page++;
        isLoadMore = true;
        getData();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Starts over at page 1 and replaces the whole list on success.
        page = 1;
        isLoadMore = false;
        getData();
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports 0 rows until a load has succeeded, so the list starts empty while mListDatas
            // is null.
            return mListDatas != null && mListDatas.getResult().getAnsList().size() > 0 ? mListDatas.getResult().getAnsList().size() : 0;
        }
        @Override
        public Object getItem(int position) {
            // Rows read their data by position straight from mListDatas, so the item and id
            // lookups are placeholders.
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int i, View view, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view. A recycled row reuses the
            // holder stored in its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(ZixunTiwenXiangqingActivity.this).inflate(R.layout.item_zixun_wodetiwen, null);
                holder.fm_user_icon = (CircleNetImageView) view.findViewById(R.id.fm_user_icon);
                holder.fm_username_tv = (TextView) view.findViewById(R.id.fm_username_tv);
                holder.fm_userphone_tv = (TextView) view.findViewById(R.id.fm_userphone_tv);
                holder.item_content_tv = (TextView) view.findViewById(R.id.item_content_tv);
                holder.item_riqi_tv = (TextView) view.findViewById(R.id.item_riqi_tv);
                holder.item_caina_bt = (Button) view.findViewById(R.id.item_caina_bt);
                holder.item_cainalogo_iv = (ImageView) view.findViewById(R.id.item_cainalogo_iv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // An avatar URL is loaded only when it is non-empty and contains "http".
            if (!TextUtils.isEmpty(mListDatas.getResult().getAnsList().get(i).getHeadurl())&&mListDatas.getResult().getAnsList().get(i).getHeadurl().contains("http")){
                holder.fm_user_icon.setImageUrl(mListDatas.getResult().getAnsList().get(i).getHeadurl(), BitmapCache.getImageloader(ZixunTiwenXiangqingActivity.this));
            }
            holder.fm_username_tv.setText(mListDatas.getResult().getAnsList().get(i).getName());
            // Types 1 to 3 pick one of three role labels. Any other type leaves whatever text the
            // row already holds.
            switch (mListDatas.getResult().getAnsList().get(i).getType()){
                case 1:
                    holder.fm_userphone_tv.setText("车大夫");
                    break;
                case 2:
                    holder.fm_userphone_tv.setText("维修技师");
                    break;
                case 3:
                    holder.fm_userphone_tv.setText("特聘专家");
                    break;
            }
            // While the overall status equals the unresolved marker, no adoption badge is shown,
            // and the button appears only when opened from the user's own questions. Once
            // resolved, the button is always hidden, and only the answer with isadopt 1 gets the
            // badge and a pale green background.
            if (mListDatas.getResult().getStat().equals("未解决")){
                if (isWodeResource){
                    holder.item_caina_bt.setVisibility(View.VISIBLE);
                    holder.item_cainalogo_iv.setVisibility(View.GONE);
                }else {
                    holder.item_caina_bt.setVisibility(View.GONE);
                    holder.item_cainalogo_iv.setVisibility(View.GONE);
                }
            }else {
                holder.item_caina_bt.setVisibility(View.GONE);
                if (mListDatas.getResult().getAnsList().get(i).getIsadopt()==1){
                    holder.item_cainalogo_iv.setVisibility(View.VISIBLE);
                    view.setBackgroundColor(Color.rgb(240,249,230));
                }else {
                    holder.item_cainalogo_iv.setVisibility(View.GONE);
                }
            }
            holder.item_content_tv.setText(mListDatas.getResult().getAnsList().get(i).getContent());
            holder.item_riqi_tv.setText(mListDatas.getResult().getAnsList().get(i).getDate());
            // Captured so the async callback can hide the adopt button on this particular row
            // after success.
            final ViewHolder finalHolder = holder;
            // Posts submitIsAdopt for the answer at row position i, using its anid, qid and jid
            // along with the user's token.
            holder.item_caina_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RequestParams params = new RequestParams();
                    params.put("fn", "submitIsAdopt");
                    params.put("token", MyApplication.getInstance(ZixunTiwenXiangqingActivity.this).getToken());
                    params.put("anid", mListDatas.getResult().getAnsList().get(i).getAnid());
                    params.put("qid",mListDatas.getResult().getAnsList().get(i).getQid());
                    params.put("jid", mListDatas.getResult().getAnsList().get(i).getJid());
                    MyHttpUtil.getInstance().getClient().post("http://203.0.113.10:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            DialogUtil.showProgressDialog(ZixunTiwenXiangqingActivity.this, "请稍等...", true);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            DialogUtil.dismissProgressDialog();
                            try {
                                // The server body is decoded as GBK before being parsed as JSON.
                                String result = new String(responseBody, "GBK");
                                Log.e("result", result);
                                if (TextUtils.isEmpty(result)) {
                                    DialogUtil.showToast(ZixunTiwenXiangqingActivity.this, "请求失败，请重试！");
                                } else {
                                    Gson gson = new Gson();
                                    CommonBean bean = gson.fromJson(result, CommonBean.class);
                                    // Code 0 means the adoption was accepted. The row's button is
                                    // hidden, and the success screen is opened, whose return
                                    // triggers onResume's reload.
                                    if (bean.getCode() == 0) {
                                        finalHolder.item_caina_bt.setVisibility(View.GONE);
                                        startActivity(new Intent(ZixunTiwenXiangqingActivity.this,ZixunCainaSucDialog.class));
                                    } else {
                                        // Any other code shows the server's message. Appending ""
                                        // turns a null message into text.
                                        DialogUtil.showToast(ZixunTiwenXiangqingActivity.this, bean.getMsg() + "");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            DialogUtil.dismissProgressDialog();
                            DialogUtil.showToast(ZixunTiwenXiangqingActivity.this, "请求失败，请重试！");
                        }
                    });
                }
            });
            return view;
        }
    }
    private class ViewHolder {
        private CircleNetImageView fm_user_icon;
        private TextView fm_username_tv;
        private TextView fm_userphone_tv;
        private TextView item_content_tv;
        private TextView item_riqi_tv;
        private Button item_caina_bt;
        private ImageView item_cainalogo_iv;
    }

    /**
     * Posts queryQuestionsInfo with the token, the question's qid and the current page. The
     * handler's callbacks then update mListDatas, the adapter and the answer count directly.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryQuestionsInfo");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("qid", bean.getQid());
        params.put("page", page);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.10:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(ZixunTiwenXiangqingActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        // An empty body leaves the current list untouched and only shows a notice.
                        Toast.makeText(ZixunTiwenXiangqingActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        ZiXunWentiXiangqingList temp = gson.fromJson(result, ZiXunWentiXiangqingList.class);
                        if (temp.getCode() == 0) {
                            if (isLoadMore) {
                                // Appending needs mListDatas from an earlier page-1 load, because
                                // only the new page's answers are added to the existing list.
                                mListDatas.getResult().getAnsList().addAll(temp.getResult().getAnsList());
                            } else {
                                mListDatas = temp;
                            }
                            adapter.notifyDataSetChanged();
                            // The count comes from the ansNum of whatever object mListDatas holds.
                            // After a load-more this is still the page-1 response, and the number
                            // is wrapped in red font markup.
                            Spanned content=Html.fromHtml("已有<font color=\"#ff0000\">"+mListDatas.getResult().getAnsNum()+"</font>个维修专家解答");
                            amcRenshuTv.setText(content);
                        } else {
                            Toast.makeText(ZixunTiwenXiangqingActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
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
                    // Rolling the page back makes the next footer pull retry the same page. For
                    // example, page 2 fails, page returns to 1, and the next pull asks for 2
                    // again.
                    page--;
                    mPullToRefreshView.onFooterLoadFinish();
                } else {
                    mPullToRefreshView.onHeaderRefreshFinish();
                }
                DialogUtil.dismissProgressDialog();
                Toast.makeText(ZixunTiwenXiangqingActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Sends the same adoption request as the row button, with the ids passed in as arguments. On
     * success it opens the success screen through ActivityManager and does not touch any row's
     * views.
     */
    private void setCaiNa(int anid,int qid,int jid) {
        RequestParams params = new RequestParams();
        params.put("fn", "submitIsAdopt");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("anid", anid);
        params.put("qid", qid);
        params.put("jid", jid);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.10:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(ZixunTiwenXiangqingActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(ZixunTiwenXiangqingActivity.this, "请求失败，请重试！");
                    } else {
                        Gson gson = new Gson();
                        CommonBean bean = gson.fromJson(result, CommonBean.class);
                        // Code 0 means the adoption was accepted, and any other code shows the
                        // server's message instead.
                        if (bean.getCode() == 0) {
                            ActivityManager.getInstance().startNextActivity(ZixunTiwenXiangqingActivity.this,ZixunCainaSucDialog.class);
                        } else {
                            DialogUtil.showToast(ZixunTiwenXiangqingActivity.this, bean.getMsg() + "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(ZixunTiwenXiangqingActivity.this, "请求失败，请重试！");
            }
        });
    }
}
