/*
 * Shows a seller's reviews in a pull-to-refresh list that can be filtered by grade through four
 * tab labels. Resume, a header pull and a tab click all reset to page 1 and replace the list,
 * while a footer pull advances the page and appends to it. Each request sends the seller id taken
 * from the host activity together with the current gradetype and page. The response handler reads
 * the shared fields isLoadMore and gradetype to choose between replacing and appending, whether to
 * update the tab counts, and which refresh indicator to stop.
 */
package cn.zalterix.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.activity.SellerDetailActivity;
import cn.zalterix.adapter.SellersCommonAdapter;
import cn.zalterix.bean.MerchantEvaluteListBean;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.view.PullToRefreshView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class FragmentSellerEvalute extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener, View.OnClickListener {

    /**
     * tempTextView holds whichever tab label is currently highlighted, so the next click can turn
     * it gray before highlighting the newly chosen one.
     */
    private TextView itemAllTv, itemCenterTv, itemBadTv, itemGoodTv, tempTextView;

    //定义下拉刷新控件
    private PullToRefreshView mPullToRefreshView = null;
    //定义列表控件
    private ListView mListView = null;
    //加载的页面
    private int page = 1;
    //是否是上拉加载更多
    private boolean isLoadMore = false;
    //评价级别：0（全部）；1(差评)；2(中评)；3(好评）
    private String gradetype = "0";
    //移动接口传商家ID
    private String mid;

    /**
     * Starts null; a page-1 success replaces it, and each load-more success appends into its ebs
     * list, so it accumulates every page fetched under the current filter.
     */
    private MerchantEvaluteListBean mListData;
    private SellersCommonAdapter adapter;

    public FragmentSellerEvalute() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_seller_evalute, container, false);
        itemAllTv = (TextView) view.findViewById(R.id.item_all_tv);
        itemGoodTv = (TextView) view.findViewById(R.id.item_good_tv);
        itemCenterTv = (TextView) view.findViewById(R.id.item_center_tv);
        itemBadTv = (TextView) view.findViewById(R.id.item_bad_tv);

        //下拉刷新
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.mPullRefreshView);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        //设置刷新控件颜色
        mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));

        mListView = (ListView) view.findViewById(R.id.lstv);

        // mListData is still null here; data reaches the adapter later through its
        // notifyDataSetChanged(MerchantEvaluteListBean) overload.
        adapter = new SellersCommonAdapter(getActivity(), mListData);
        mListView.setAdapter(adapter);

        // The host must be SellerDetailActivity, or this cast throws ClassCastException.
        mid = ((SellerDetailActivity)getActivity()).getShangjiaID();

        itemAllTv.setOnClickListener(this);
        itemGoodTv.setOnClickListener(this);
        itemCenterTv.setOnClickListener(this);
        itemBadTv.setOnClickListener(this);

        // The "all" tab starts highlighted to match gradetype "0", so the first resume fetches
        // every grade.
        tempTextView = itemAllTv;
        tempTextView.setTextColor(Color.rgb(19, 118, 199));
        gradetype = "0";
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground reloads from page 1, which drops any pages appended
        // earlier.
        page = 1;
        isLoadMore = false;
        getMerchantsEvalute();
    }

    @Override
    public void onFooterLoad(PullToRefreshView view) {
        // The counter advances before the request, so with page at 2 this asks for page 3 and the
        // response is appended.
        page++;
        isLoadMore = true;
        getMerchantsEvalute();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        page = 1;
        isLoadMore = false;
        getMerchantsEvalute();
    }

    /**
     * 查询商家评价信息
     * 进入时默认查询所有
     */
    private void getMerchantsEvalute() {
        RequestParams params = new RequestParams();
        params.put("fn", "getBusinessEvaluationInfo");
        params.put("token", MyApplication.getInstance(getActivity()).getToken());
        // The seller id read in onCreateView; gradetype and page are sent as they stand when this
        // request is built.
        params.put("id", mid);
        params.put("gradetype", gradetype);
        params.put("page", page);

        // The callbacks run later, so they read isLoadMore and gradetype as they are when the
        // response arrives.
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(getActivity(), "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The body is decoded as GBK before parsing. A malformed body makes Gson
                    // throw, the catch absorbs it, and finally still stops the indicator.
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);

                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(getActivity(), "暂无数据！");
                    } else {
                        Gson gson = new Gson();
                        MerchantEvaluteListBean tmp = gson.fromJson(result, MerchantEvaluteListBean.class);
                        // Code 0 marks success; any other code is treated as no data.
                        if (tmp.getCode() == 0) {

                            // Load-more appends the new page's ebs to the held bean; otherwise the
                            // whole bean is replaced, including the sb counts.
                            if (isLoadMore)
                                mListData.getResult().getEbs().addAll(tmp.getResult().getEbs());
                            else
                                mListData = tmp;
                            adapter.notifyDataSetChanged(mListData);
                            // The tab counts update only under the "all" filter; under another
                            // filter the labels keep the counts from the last "all" response.
                            if (gradetype.equals("0")) {//全部
                                itemAllTv.setText("全部(" + mListData.getTotalcount() + ")");
                                itemGoodTv.setText("好评(" + mListData.getResult().getSb().getHpNum() + ")");
                                itemCenterTv.setText("中评(" + mListData.getResult().getSb().getZpNum() + ")");
                                itemBadTv.setText("差评(" + mListData.getResult().getSb().getCpNum() + ")");
                            }
                        } else {
                            // On a refresh or tab switch with no data, the shown list is cleared
                            // so entries from the previous filter don't stay under the new tab. On
                            // a load-more, the pages already shown remain.
                            if (!isLoadMore && mListData != null && mListData.getResult() != null && mListData.getResult().getEbs() != null) {
                                mListData.getResult().getEbs().clear();
                                adapter.notifyDataSetChanged(mListData);
                            }
                            DialogUtil.showToast(getActivity(), "暂无数据！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every outcome, exceptions included, so the spinner matching the
                    // request type always stops.
                    if (isLoadMore) {
                        mPullToRefreshView.onFooterLoadFinish();
                    } else {
                        mPullToRefreshView.onHeaderRefreshFinish();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // On failure, the matching indicator is stopped as on success, and the progress
                // dialog is closed.
                if (isLoadMore) {
                    mPullToRefreshView.onFooterLoadFinish();
                } else {
                    mPullToRefreshView.onHeaderRefreshFinish();
                }
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(getActivity(), "暂无数据！");
            }
        });

    }

    @Override
    public void onClick(View v) {
        //切换评价级别时从第一页重新加载
        page = 1;
        // Clearing isLoadMore makes the response replace the list instead of appending to it.
        isLoadMore = false;
        switch (v.getId()) {
            case R.id.item_all_tv:
                gradetype = "0";
                // The old label is grayed before the new one is highlighted, so clicking the
                // selected tab leaves it highlighted and simply reloads it.
                tempTextView.setTextColor(Color.rgb(117, 117, 117));
                itemAllTv.setTextColor(Color.rgb(19, 118, 199));
                tempTextView = itemAllTv;
                getMerchantsEvalute();
                break;
            case R.id.item_good_tv:
                gradetype = "3";
                tempTextView.setTextColor(Color.rgb(117, 117, 117));
                itemGoodTv.setTextColor(Color.rgb(19, 118, 199));
                tempTextView = itemGoodTv;
                getMerchantsEvalute();
                break;
            case R.id.item_center_tv:
                gradetype = "2";
                tempTextView.setTextColor(Color.rgb(117, 117, 117));
                itemCenterTv.setTextColor(Color.rgb(19, 118, 199));
                tempTextView = itemCenterTv;
                getMerchantsEvalute();
                break;
            case R.id.item_bad_tv:
                gradetype = "1";
                tempTextView.setTextColor(Color.rgb(117, 117, 117));
                itemBadTv.setTextColor(Color.rgb(19, 118, 199));
                tempTextView = itemBadTv;
                getMerchantsEvalute();
                break;
        }
    }
}
