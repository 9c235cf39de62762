/*
 * Lists a seller's activity entries and opens the web view screen for a tapped entry. Each resume
 * posts a query with the token and the seller id taken from the host activity. On a success code,
 * the parsed bean goes into mData and a fresh adapter is set. The inner adapter reads mData
 * directly for the row count, each title and the URL opened on click. There is no paging or
 * refresh control; every resume fetches the whole list again.
 */
package cn.zalterix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.activity.SellerDetailActivity;
import cn.zalterix.activity.ShowWebActivity;
import cn.zalterix.bean.SellerYouhuiBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class FragmentSellerYouhui extends Fragment {

    private ListView mListView;
    /**
     * Read from the host in onCreateView; the cast requires SellerDetailActivity.
     */
    private String mid;
    /**
     * Shared by the response handler, which replaces it, and the adapter, which reads from it on
     * every bind and click.
     */
    private SellerYouhuiBean mData;
    private MyAdapter adpter;

    public FragmentSellerYouhui() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment_seller_youhui, container, false);
        mListView = (ListView) view.findViewById(R.id.listview);
        mid = ((SellerDetailActivity)getActivity()).getShangjiaID();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume fetches the list again.
        getData();
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryActivitys");
        params.put("token", MyApplication.getInstance(getActivity()).getToken());
        params.put("mid", mid);

        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(getActivity(), "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The body is decoded as GBK. Parse errors are caught, and the dialog was
                    // already dismissed above.
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(getActivity(), "暂无数据！");
                    } else {
                        Gson gson = new Gson();
                        mData = gson.fromJson(result, SellerYouhuiBean.class);
                        if(mData.getCode() == 0){
                            // A new adapter is set on each success, which is how the list redraws
                            // with the new mData.
                            adpter = new MyAdapter();
                            mListView.setAdapter(adpter);
                        }else{
                            DialogUtil.showToast(getActivity(), "暂无数据！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(getActivity(),"暂无数据！");
            }
        });

    }


    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 when mData, its result or the result list is null or empty; otherwise it
            // returns the list size.
            return  mData != null && mData.getResult() != null && mData.getResult().size() != 0 ? mData.getResult().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // No item object or stable id is supplied; getView reads entries straight from mData
            // by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view, and the holder saves the
            // lookup on reuse.
            if(convertView == null){
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_youhuihuodong,null);
                holder = new ViewHolder();
                holder.item_name_tv = (TextView) convertView.findViewById(R.id.item_name_tv);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item_name_tv.setText(mData.getResult().get(position).getTitle());
            // A new listener is set on each bind and captures this position, so a recycled row
            // opens its current entry.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty URL, or one not containing "http", does nothing; a URL starting
                    // with "https" passes because it contains "http".
                    if(mData.getResult().get(position).getUrl().isEmpty())
                        return;
                    else if(!mData.getResult().get(position).getUrl().contains("http"))
                        return;
                    Intent it = new Intent();
                    // ShowWebActivity receives the URL under the "url" extra.
                    it.putExtra("url", mData.getResult().get(position).getUrl());
                    ActivityManager.getInstance().startNextActivityWithParam(it, getActivity(), ShowWebActivity.class);
                }
            });
            return convertView;
        }

        private class ViewHolder{
            TextView item_name_tv;
        }
    }
}
