/*
 * Shows two server-backed lists on one screen, pingjia and tousu, in a single ListView inside a
 * PullToRefreshView, with a tab row whose indicator image slides under the selected tab. onResume
 * and the tab clicks choose a list by setting ispingjia, resetting that list's page counter to 1
 * and clearing isLoadMore, then calling getPingjiaData or getTousuData and swapping the adapter.
 * Pull-down refresh and pull-up load reuse the same fields, so every response handler reads
 * isLoadMore to decide whether to replace or append the cached bean and which refresh indicator to
 * close. Tousu rows can post a state change through chexiaoTousu, which reloads page 1 on success.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.adapter.MyCommonAdapter;
import cn.zalterix.bean.CommonBean;
import cn.zalterix.bean.PingjiaListBean;
import cn.zalterix.bean.TousuListBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.view.PullToRefreshView;
import cn.zalterix.view.ShowFullImageActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 功    能：     我的评价页面
 */
public class MyCommentActivity extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener, View.OnClickListener {

    private ImageButton back;
    private RelativeLayout titleSwitchBar;
    private TextView amcPingjiaTv;
    private TextView amcTousuTv;
    /**
     * Indicator under the tab row; only animationBuleBotton moves it, by animation rather than by
     * layout changes.
     */
    private ImageView imageView;
    /**
     * X position of the tab the indicator last moved to, used as the start of the next slide; 0
     * means the indicator starts at its layout position.
     */
    private float lastX = 0;
    private PullToRefreshView mPullToRefreshView = null;
    private ListView mListView = null;
    /**
     * Stays null until the first pingjia response with code 0; after that, load-more pages are
     * appended into its result list rather than replacing it.
     */
    private PingjiaListBean mListData;//评价列表数据
    /**
     * Null until the first tousu response with code 0; MyTousuAdapter.getCount treats null as zero
     * rows.
     */
    private TousuListBean mTousuListData;//投诉列表数据
    private MyCommonAdapter pingjiaAdapter;
    private MyTousuAdapter tousuAdapter;
    /**
     * 1-based page sent to the server for the pingjia list; reset to 1 on tab switch, resume and
     * refresh, and incremented only by onFooterLoad.
     */
    private int page = 1;
    /**
     * Separate 1-based page counter for the tousu list, kept apart so each list pages
     * independently.
     */
    private int tousupage = 1;
    /**
     * Routes header refresh and footer load to the fetch of the list currently shown.
     */
    private boolean ispingjia = true;//是否是评价

    /**
     * 初始化控件
     */
    private void assignViews() {
        // Must run after setContentView, because findViewById searches the layout that call
        // inflated.
        back = (ImageButton) findViewById(R.id.back);
        titleSwitchBar = (RelativeLayout) findViewById(R.id.title_switch_bar);
        amcPingjiaTv = (TextView) findViewById(R.id.amc_pingjia_tv);
        amcTousuTv = (TextView) findViewById(R.id.amc_tousu_tv);
        imageView = (ImageView) findViewById(R.id.message_title_src);
        mListView = (ListView) findViewById(R.id.lstv);
        back.setOnClickListener(this);
        amcPingjiaTv.setOnClickListener(this);
        amcTousuTv.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_comment);
        // Registers this screen with ActivityManager; the back button later calls removeActivity
        // with this same instance.
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mPullRefreshView);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        // Built while mListData is still null; rows arrive later when getPingjiaData hands the
        // parsed bean to notifyDataSetChanged(mListData).
        pingjiaAdapter = new MyCommonAdapter(MyCommentActivity.this, mListData);
        tousuAdapter = new MyTousuAdapter();
        // Read once per creation: 1 opens the tousu tab, any other value, including the default 0
        // when the extra is missing, opens the pingjia tab.
        type = getIntent().getIntExtra("type", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen always reloads page 1 of the tab
        // chosen by type, not the tab last clicked.
        if (type == 1) {
            tousupage = 1;
            ispingjia = false;
            isLoadMore = false;
            getTousuData();
            mListView.setAdapter(tousuAdapter);
            Log.e("123", "id:amc_tousu_tv" + amcTousuTv.getX());
        } else {
            ispingjia = true;
            isLoadMore = false;
            page = 1;
            getPingjiaData();
            mListView.setAdapter(pingjiaAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        // Tab clicks repeat the onResume setup and move the indicator at once; the request's
        // onStart animates toward the same tab again, which by then is a zero-length slide because
        // lastX already equals that tab's x.
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.amc_pingjia_tv:
                ispingjia = true;
                isLoadMore = false;
                page = 1;
                getPingjiaData();
                mListView.setAdapter(pingjiaAdapter);
                animationBuleBotton(v);
                break;

            case R.id.amc_tousu_tv:
                tousupage = 1;
                ispingjia = false;
                isLoadMore = false;
                getTousuData();
                mListView.setAdapter(tousuAdapter);
                animationBuleBotton(v);
                break;
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // Increments the page before fetching and marks the request as load-more, so after page 1
        // a pull-up sends page=2 and the handler appends instead of replacing.
        if (ispingjia) {
            page++;
            isLoadMore = true;
            getPingjiaData();
        } else {
            tousupage++;
            isLoadMore = true;
            getTousuData();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down always restarts from page 1 and replaces the cached bean for the visible list.
        if (ispingjia) {
            page = 1;
            isLoadMore = false;
            getPingjiaData();
        } else {
            tousupage = 1;
            isLoadMore = false;
            getTousuData();
        }
    }

    /**
     * 获取评价数据
     */
    private void getPingjiaData() {
        // Posts form fields fn, token and page; the token comes from the MyApplication singleton.
        RequestParams params = new RequestParams();
        params.put("fn", "getUserEvalList");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("page", page);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.10:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened here is dismissed in both onSuccess and onFailure.
                DialogUtil.showProgressDialog(MyCommentActivity.this, "请稍等...", true);
                animationBuleBotton(amcPingjiaTv);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The response body is decoded as GBK before Gson parses it into
                    // PingjiaListBean.
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(MyCommentActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        PingjiaListBean temp = gson.fromJson(result, PingjiaListBean.class);
                        // Code 0 is the only accepted result; any other code shows the same
                        // empty-data toast as a blank body.
                        if (temp.getCode() == 0) {
                            // Example: page 1 returns 10 entries and page 2 returns 10 more;
                            // load-more leaves 20 in mListData, while a refresh would leave only
                            // the new 10.
                            if (isLoadMore) {
                                mListData.getResult().addAll(temp.getResult());
                            } else {
                                mListData = temp;
                            }
                            pingjiaAdapter.notifyDataSetChanged(mListData);
                        } else {
                            Toast.makeText(MyCommentActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(MyCommentActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                } finally {
                    // The finally block closes whichever indicator the pending action opened, on
                    // every success path, including a blank body and parse errors.
                    if (isLoadMore) {
                        mPullToRefreshView.onFooterLoadFinish();
                    } else {
                        mPullToRefreshView.onHeaderRefreshFinish();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On network failure the indicator is closed first, then the dialog, then the
                // toast.
                if (isLoadMore) {
                    mPullToRefreshView.onFooterLoadFinish();
                } else {
                    mPullToRefreshView.onHeaderRefreshFinish();
                }
                DialogUtil.dismissProgressDialog();
                Toast.makeText(MyCommentActivity.this, "暂无信息！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Slides the indicator horizontally from lastX to the tapped tab's x over 100 ms. Example:
     * lastX 0 and a tab at x 360 slide 0→360 and store 360; tapping a tab at x 0 next slides
     * 360→0.
     */
    private void animationBuleBotton(View v) {
        if (v.getId() == R.id.amc_pingjia_tv) {
            Log.e("123", "id:amc_pingjia_tv");
        } else {
            Log.e("123", "id:amc_tousu_tv");
        }

        Log.e("123", "id:amc_tousu_tv" + v.getX());
        AnimationSet animationSet = new AnimationSet(true);
        // TranslateAnimation offsets are relative to the indicator's layout position, so tab x
        // coordinates are used directly as offsets from it.
        Animation tAnimation = new TranslateAnimation(lastX, v.getX(), 0, 0);
        lastX = v.getX();
        tAnimation.setDuration(100);
        animationSet.addAnimation(tAnimation);
        // Fill-after keeps the indicator drawn at the end offset, since the animation does not
        // change its layout position.
        animationSet.setFillAfter(true);
        imageView.startAnimation(animationSet);
    }

    /**
     * 只初始化控件
     */
    private class ViewHolder {
        private TextView itemShajianameTv;
        private TextView itemPingjiacontentTv;
        private TextView itemPingjiatimeTv;
        private TextView itemPingjiaTv;
        private Button itemGaihaopingBt;
        private Button itemZhuijiaBt;
    }

    /**
     * Caches a tousu row's child views in the convertView tag so a recycled row skips
     * findViewById.
     */
    private class TousuViewHolder {
        private TextView item_shajianame_tv;
        private TextView item_pingjia_tv;
        private TextView item_pingjiacontent_tv;
        private TextView item_chepaihao_tv;
        private TextView item_pingjiatime_tv;
        private Button item_gaihaoping_bt;
        private Button item_zhuijia_bt;
        /**
         * Fixed at three slots, matching the three image views in item_wodetousu.
         */
        NetworkImageView[] itemTSTupians = new NetworkImageView[3];
    }

    /**
     * 我的投诉列表数据
     */
    private class MyTousuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // No data yet means zero rows rather than a call on null.
            return mTousuListData == null ? 0 : mTousuListData.getResult().size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are bound by position straight from mTousuListData, so getView needs neither
            // this nor getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TousuViewHolder holder;
            // A new row is inflated only when the ListView has none to recycle; its holder is
            // stored as the tag and fetched back on later reuse.
            if (convertView == null) {
                holder = new TousuViewHolder();
                convertView = LayoutInflater.from(MyCommentActivity.this).inflate(R.layout.item_wodetousu, null);
                holder.item_shajianame_tv = (TextView) convertView.findViewById(R.id.item_shajianame_tv);
                holder.item_pingjia_tv = (TextView) convertView.findViewById(R.id.item_pingjia_tv);
                holder.item_pingjiacontent_tv = (TextView) convertView.findViewById(R.id.item_pingjiacontent_tv);
                holder.item_chepaihao_tv = (TextView) convertView.findViewById(R.id.item_chepaihao_tv);
                holder.item_pingjiatime_tv = (TextView) convertView.findViewById(R.id.item_pingjiatime_tv);
                holder.item_gaihaoping_bt = (Button) convertView.findViewById(R.id.item_gaihaoping_bt);
                holder.item_zhuijia_bt = (Button) convertView.findViewById(R.id.item_zhuijia_bt);
                holder.itemTSTupians[0] = (NetworkImageView) convertView.findViewById(R.id.item_tupian1_iv);
                holder.itemTSTupians[1] = (NetworkImageView) convertView.findViewById(R.id.item_tupian2_iv);
                holder.itemTSTupians[2] = (NetworkImageView) convertView.findViewById(R.id.item_tupian3_iv);
                convertView.setTag(holder);
            } else {
                holder = (TousuViewHolder) convertView.getTag();
            }
            // The row's stat sets the button colour, text and enabled state plus the status text;
            // only stats 1 and 4 leave the button enabled, matching the two states the click
            // handler below acts on.
            switch (mTousuListData.getResult().get(position).getStat()) {
                case 1:
                    holder.item_zhuijia_bt.setBackgroundResource(R.drawable.shapeyellow);
                    holder.item_zhuijia_bt.setText("撤销");
                    holder.item_pingjia_tv.setText("投诉中");
                    holder.item_zhuijia_bt.setEnabled(true);
                    break;
                case 2:
                    holder.item_zhuijia_bt.setBackgroundResource(R.drawable.shapegrey);
                    holder.item_zhuijia_bt.setText("已撤销");
                    holder.item_pingjia_tv.setText("已撤销");
                    holder.item_zhuijia_bt.setEnabled(false);
                    break;
                case 3:
                    holder.item_zhuijia_bt.setBackgroundResource(R.drawable.shapegrey);
                    holder.item_zhuijia_bt.setText("无法撤销");
                    holder.item_pingjia_tv.setText("转至管理部门");
                    holder.item_zhuijia_bt.setEnabled(false);
                    break;
                case 4:
                    holder.item_zhuijia_bt.setBackgroundResource(R.drawable.shapeyellow);
                    holder.item_zhuijia_bt.setText("确认解决");
                    holder.item_pingjia_tv.setText("管理部门已受理");
                    holder.item_zhuijia_bt.setEnabled(true);
                    break;
                case 5:
                    holder.item_zhuijia_bt.setBackgroundResource(R.drawable.shapegrey);
                    holder.item_zhuijia_bt.setText("已解决");
                    holder.item_zhuijia_bt.setEnabled(false);
                    holder.item_pingjia_tv.setText("已解决");
                    break;
            }
            // All slots are hidden first so a recycled row does not keep the previous row's
            // images.
            for (int i = 0; i < holder.itemTSTupians.length; i++) {
                holder.itemTSTupians[i].setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mTousuListData.getResult().get(position).getPath())) {
                // Path is a comma-separated list mapped to slots by index without compacting; with
                // two entries where only the second contains "http", slot 0 stays hidden and slot
                // 1 shows.
                String[] paths = mTousuListData.getResult().get(position).getPath().split(",");
                for (int i = 0; i < paths.length; i++) {
                    if (!TextUtils.isEmpty(paths[i]) && paths[i].contains("http")) {
                        holder.itemTSTupians[i].setVisibility(View.VISIBLE);
                        // The URL tag is what imageClick reads to fill the "path" extra.
                        holder.itemTSTupians[i].setTag(paths[i]);
                        holder.itemTSTupians[i].setImageUrl(paths[i], BitmapCache.getImageloader(MyCommentActivity.this));
                    } else {
                        holder.itemTSTupians[i].setVisibility(View.GONE);
                    }
                }
            } else {
                for (int i = 0; i < holder.itemTSTupians.length; i++) {
                    holder.itemTSTupians[i].setVisibility(View.GONE);
                }
            }

            // One listener serves all three slots and reads the URL from the tag of whichever view
            // was clicked.
            View.OnClickListener imageClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.putExtra("path", v.getTag().toString());
                    ActivityManager.getInstance().startNextActivityWithParam(it, MyCommentActivity.this, ShowFullImageActivity.class);
                }
            };
            for (NetworkImageView mTupian : holder.itemTSTupians) {
                mTupian.setOnClickListener(imageClick);
            }

            holder.item_shajianame_tv.setText(mTousuListData.getResult().get(position).getWxcname());
            holder.item_pingjiacontent_tv.setText(mTousuListData.getResult().get(position).getContent());
            holder.item_chepaihao_tv.setText(mTousuListData.getResult().get(position).getCarNo());
            // Only the first ten characters of getDate() are shown.
            holder.item_pingjiatime_tv.setText(mTousuListData.getResult().get(position).getDate().substring(0, 10));
            // position is captured when the row is bound, so each listener targets that row's
            // bean; rebinding a recycled row replaces both listeners.
            holder.item_gaihaoping_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.putExtra("bean", mTousuListData.getResult().get(position));
                    ActivityManager.getInstance().startNextActivityWithParam(it, MyCommentActivity.this, TousuJinduActivity.class);
                }
            });
            holder.item_zhuijia_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only stat 1 or 4 sends a request, passing the current stat; chexiaoTousu
                    // posts stat + 1, so 1 becomes 2 and 4 becomes 5.
                    if (mTousuListData.getResult().get(position).getStat() == 1) {//1 未处理  2 已撤销 3 无法撤销 4 受理 5 已解决
                        chexiaoTousu(mTousuListData.getResult().get(position).getCid(), mTousuListData.getResult().get(position).getStat());
                    } else if (mTousuListData.getResult().get(position).getStat() == 4) {
                        chexiaoTousu(mTousuListData.getResult().get(position).getCid(), mTousuListData.getResult().get(position).getStat());
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * 获取投诉数据
     */
    private void getTousuData() {
        // Same request shape as getPingjiaData, but with the complaint list function and
        // tousupage.
        RequestParams params = new RequestParams();
        params.put("fn", "getUserComplaintList");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("page", tousupage);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.10:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(MyCommentActivity.this, "请稍等...", true);
                // Moving the indicator here keeps it under the tousu tab on resume, refresh and
                // footer loads as well as on clicks.
                animationBuleBotton(amcTousuTv);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(MyCommentActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        TousuListBean temp = gson.fromJson(result, TousuListBean.class);
                        // There is no finally block here, so each branch below closes the
                        // indicator itself.
                        if (temp.getCode() == 0) {
                            if (isLoadMore) {
                                mPullToRefreshView.onFooterLoadFinish();
                                mTousuListData.getResult().addAll(temp.getResult());
                            } else {
                                mPullToRefreshView.onHeaderRefreshFinish();
                                mTousuListData = temp;
                            }
                            // MyTousuAdapter reads mTousuListData directly, so the plain notify is
                            // enough after replacing or appending.
                            tousuAdapter.notifyDataSetChanged();
                        } else {
                            if (isLoadMore) {
                                mPullToRefreshView.onFooterLoadFinish();
                            } else {
                                mPullToRefreshView.onHeaderRefreshFinish();
                            }
                            Toast.makeText(MyCommentActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    if (isLoadMore) {
                        mPullToRefreshView.onFooterLoadFinish();
                    } else {
                        mPullToRefreshView.onHeaderRefreshFinish();
                    }
                    Toast.makeText(MyCommentActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (isLoadMore) {
                    mPullToRefreshView.onFooterLoadFinish();
                } else {
                    mPullToRefreshView.onHeaderRefreshFinish();
                }
                DialogUtil.dismissProgressDialog();
                Toast.makeText(MyCommentActivity.this, "暂无数据！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 投诉撤销
     */
    private void chexiaoTousu(int cid, final int stat) {
        // cid identifies the entry and stat + 1 is the state requested from the server.
        RequestParams params = new RequestParams();
        params.put("fn", "revokeComplaint");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("cid", cid);
        params.put("stat", stat + 1);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.10:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(MyCommentActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(MyCommentActivity.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        CommonBean temp = gson.fromJson(result, CommonBean.class);
                        if (temp.getCode() == 0) {
                            Toast.makeText(MyCommentActivity.this, "操作成功！", Toast.LENGTH_SHORT).show();
                            // On success the list reloads through onHeaderRefresh; since this is
                            // reached from a tousu row, ispingjia is false and page 1 of the tousu
                            // list replaces the cache, showing the new stat.
                            onHeaderRefresh(mPullToRefreshView);
                        } else {
                            // Failure branches close whichever indicator isLoadMore points at, the
                            // same pattern the list fetches use.
                            if (isLoadMore) {
                                mPullToRefreshView.onFooterLoadFinish();
                            } else {
                                mPullToRefreshView.onHeaderRefreshFinish();
                            }
                            Toast.makeText(MyCommentActivity.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    if (isLoadMore) {
                        mPullToRefreshView.onFooterLoadFinish();
                    } else {
                        mPullToRefreshView.onHeaderRefreshFinish();
                    }
                    Toast.makeText(MyCommentActivity.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(MyCommentActivity.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared by every fetch: each entry point sets it before a request, and handlers read it when
     * the response arrives, so it reflects the latest action, not necessarily the one that issued
     * that request.
     */
    private boolean isLoadMore = false;
    /**
     * Set in onCreate from the "type" extra and read by onResume.
     */
    int type = 0;

    /**
     * 改好评
     */
    private void gaiHaoping(int id) {
        // Posts the entry id as eid; unlike chexiaoTousu, a successful reply shows a toast but
        // does not reload the list.
        RequestParams params = new RequestParams();
        params.put("fn", "submitIsGrade");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("eid", id);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.10:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(MyCommentActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(MyCommentActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        CommonBean bean = gson.fromJson(result, CommonBean.class);
                        if (bean.getCode() == 0) {
                            Toast.makeText(MyCommentActivity.this, "修改评价成功", Toast.LENGTH_SHORT).show();
                        } else {
                            // The empty-string prefix turns a null message into the text "null"
                            // instead of failing.
                            Toast.makeText(MyCommentActivity.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; the dialog is already dismissed and no toast
                    // is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(MyCommentActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
