/*
 * Lets the user type a keyword, posts it together with a login token and the stored city id to a
 * remote servlet, decodes the GBK reply as JSON into a SearchMaintanceList, and lists each
 * result's title. The "type" extra read in onCreate chooses both the heading and what a tapped row
 * opens: type 1 opens SellerDetailActivity with the row's id, type, rate and an empty distance,
 * while any other value opens QiyetixingActivity with only the row object. mListData is shared by
 * the response callback, the adapter and the row click handler, and stays null until a reply with
 * code 0 arrives.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.SearchMaintanceList;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class SearchMaintenceActivity extends Activity implements View.OnClickListener {
    private ImageButton     back;
    private EditText        asmNameEt;
    private Button          asmNameBt;
    private ListView        asmListLv;
    private TextView        title;

    private MyAdapter       adapter;
    private Context         mContext;
    private SearchMaintanceList mListData;
    /**
     * Set to true by the search button before each request, and never reset, so it only decides
     * whether onStart shows the progress dialog.
     */
    private boolean         isClick = false;
    /**
     * Copied from the launching intent in onCreate; when the extra is absent it stays 0, so only
     * an explicit 1 selects the SellerDetailActivity path.
     */
    private int type       = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_maintence);
        ActivityManager.getInstance().addActivity(this);
        // Must run before the heading is set below, because title is only assigned inside
        // assignViews.
        assignViews();
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            title.setText("企业搜索");
        } else {
            title.setText("企业提醒");
        }
        // Kept for the toasts and dialogs shown from the HTTP callbacks; it is assigned before the
        // list can be tapped or the search button can fire.
        mContext = this;

        adapter = new MyAdapter();
        asmListLv.setAdapter(adapter);
        asmListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Rows exist only when mListData holds results, so position indexes the same list
                // that getCount counted.
                intent.putExtra("list", mListData.getResult().get(position));
                if (type == 1) {
                    title.setText("企业搜索");
                    // Mid is turned into a String because SellerDetailActivity reads "id" with
                    // getStringExtra; an int extra there would come back null.
                    intent.putExtra("id", String.valueOf(mListData.getResult().get(position).getMid()));
                    intent.putExtra("type", mListData.getResult().get(position).getType());
                    intent.putExtra("haopinglv", mListData.getResult().get(position).getRate());
                    // SellerDetailActivity reads "distance" as a string, so this passes an empty
                    // value rather than leaving the extra unset (null).
                    intent.putExtra("distance", "");
                    ActivityManager.getInstance().startNextActivityWithParam(intent, SearchMaintenceActivity.this, SellerDetailActivity.class);
                } else {
                    title.setText("企业提醒");
                    ActivityManager.getInstance().startNextActivityWithParam(intent, SearchMaintenceActivity.this, QiyetixingActivity.class);
                }
                // In both branches this activity asks ActivityManager to remove it right after the
                // next screen has been started.
                ActivityManager.getInstance().removeActivity(SearchMaintenceActivity.this);
            }
        });
    }

    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        asmNameEt = (EditText) findViewById(R.id.asm_name_et);
        asmNameBt = (Button) findViewById(R.id.asm_name_bt);
        asmListLv = (ListView) findViewById(R.id.asm_list_lv);
        title = (TextView) findViewById(R.id.title);

        back.setOnClickListener(this);
        asmNameBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(SearchMaintenceActivity.this);
                break;

            case R.id.asm_name_bt:
                // Set before the request starts so that onStart sees it and shows the progress
                // dialog.
                isClick = true;
                getMaintenceData();
                break;

            default:
                break;
        }
    }

    private void getMaintenceData() {
        // This local shadows the title TextView field and holds the typed keyword; an empty
        // keyword shows a toast and sends no request.
        String title = asmNameEt.getText().toString();
        if (TextUtils.isEmpty(title)) {
            DialogUtil.showToast(mContext, "关键字不能为空");
        } else {
            RequestParams params = new RequestParams();

            params.put("fn", "queryFuzzyMer");
            // Users who are not logged in still send the token parameter, with an empty string as
            // its value.
            if (MyApplication.getInstance(this).isLogin()) {
                params.put("token", MyApplication.getInstance(mContext).getToken());
            } else {
                params.put("token", "");
            }
            params.put("title", title);
            // The city id is read from the stored city info under the key "id".
            params.put("cityid", SharedPreUtil.getValue(this, SharedPreUtil.CITYINFO, "id"));

            MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (isClick) {
                        DialogUtil.showProgressDialog(mContext, "请稍等...", true);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The dialog is dismissed first here and in onFailure, so it is closed
                    // whatever the outcome.
                    DialogUtil.dismissProgressDialog();
                    try {
                        // Both a bad charset and a Gson parse error land in the catch below, which
                        // shows the same no-data toast as an empty reply.
                        String result = new String(responseBody, "GBK");
                        Log.e("result", result);
                        if (TextUtils.isEmpty(result)) {
                            DialogUtil.showToast(mContext, "暂无数据");
                        } else {
                            Gson gson = new Gson();
                            SearchMaintanceList temp = gson.fromJson(result, SearchMaintanceList.class);
                            // Only code 0 replaces mListData and refreshes the list; any other
                            // code keeps the earlier results on screen and shows a toast.
                            if (temp.getCode() == 0) {
                                mListData = temp;
                                adapter.notifyDataSetChanged();
                            } else {
                                DialogUtil.showToast(mContext, "暂无数据");
                            }
                        }
                    } catch (Exception e) {
                        DialogUtil.showToast(mContext, "暂无数据");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    DialogUtil.dismissProgressDialog();
                    DialogUtil.showToast(mContext, "暂无数据");
                }
            });
        }
    }

    /**
     * Reads mListData directly rather than holding its own copy; getItem returns null, so callers
     * index mListData themselves, as the row click handler does.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 while no reply has arrived yet or when the result list is empty, which
            // keeps getView from touching a null mListData.
            return mListData != null && mListData.getResult().size() > 0 ? mListData.getResult().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The ViewHolder is stored in the row's tag, so recycled rows reuse the cached
                // TextView and skip findViewById.
                convertView = LayoutInflater.from(SearchMaintenceActivity.this).inflate(R.layout.item_qiyetixing, null);
                holder.item_name_tv = (TextView) convertView.findViewById(R.id.item_name_tv);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item_name_tv.setText(mListData.getResult().get(position).getTitle());
            return convertView;
        }

        private class ViewHolder {
            TextView        item_name_tv;
        }
    }
}
