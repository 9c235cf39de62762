/*
 * Shows a grid of cities fetched from the server and saves the one the user taps. onCreate
 * attaches an adapter, starts the queryCity request, and sets the tap handler. A success reply
 * stores the parsed CityBean in cityList and refreshes the adapter with it. A tap reads that same
 * field and saves the entry's name, id and type under SharedPreUtil.CITYINFO, then leaves through
 * ActivityManager.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.adapter.CityAdapter;
import cn.zalterix.bean.CityBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 选择城市的activity
 * 
 *
 */
public class CitySelectActivity extends Activity {
    private RelativeLayout top;
    private ImageButton back;
    private GridView cityGrid;
    private CityAdapter adapter;
    /**
     * Holds the last parsed reply. The tap handler reads this field at click time, so it uses
     * whatever list getCity last assigned.
     */
    private CityBean cityList;

    private void assignViews() {
        top = (RelativeLayout) findViewById(R.id.top);
        back = (ImageButton) findViewById(R.id.back);
        cityGrid = (GridView)findViewById(R.id.city_grid_gd);
        
        back.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().removeActivity(CitySelectActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_cityselect);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        
        // The adapter is created before any data has been fetched and is refreshed through
        // notifyDataSetChanged(cityList) once the reply arrives.
        adapter = new CityAdapter(this, cityList);
        cityGrid.setAdapter(adapter);
        
        getCity();
        cityGrid.setOnItemClickListener(new OnItemClickListener() {

            // The grid position indexes cityList.getResult() directly, so tapping the third cell
            // saves entry 2. All three keys are written before the screen is closed.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //保存名字和ID到SharePerference
                SharedPreUtil.putValue(CitySelectActivity.this, SharedPreUtil.CITYINFO, "name", cityList.getResult().get(position).getName());
                SharedPreUtil.putValue(CitySelectActivity.this, SharedPreUtil.CITYINFO, "id", cityList.getResult().get(position).getCityid());
                SharedPreUtil.putValue(CitySelectActivity.this, SharedPreUtil.CITYINFO, "type", cityList.getResult().get(position).getType());
                ActivityManager.getInstance().removeActivity(CitySelectActivity.this);
            }
        });
        
    }

    private void getCity() {
        RequestParams params = new RequestParams();
        // Only the function name and session token are sent; the reply carries the whole list.
        params.put("fn", "queryCity");
        params.put("token", MyApplication.getInstance(this).getToken());
        MyHttpUtil.getInstance().getClient()
                .post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        DialogUtil.showProgressDialog(CitySelectActivity.this, "请稍等...",
                                true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        DialogUtil.dismissProgressDialog();

                        try {
                            String result = new String(responseBody, "GBK");
                            Log.e("result", result + "");
                            // An empty body shows the no-data toast and leaves the grid as it is.
                            if (TextUtils.isEmpty(result)) {
                                // 数据有误
                                DialogUtil.showToast(CitySelectActivity.this, "暂无数据！");
                                return;
                            }

                            Gson gson = new Gson();
                            // cityList is replaced even when the code isn't 0, so later taps read
                            // this new object.
                            cityList = gson.fromJson(result, CityBean.class);
                            // Code 0 hands the new list to the adapter. Any other code shows the
                            // no-data toast without refreshing the grid.
                            if (cityList.getCode() == 0) {
                                // 成功
                                adapter.notifyDataSetChanged(cityList);

                            } else {
                                DialogUtil.showToast(CitySelectActivity.this, "暂无数据！");
                            }
                        } catch (Exception e) {
                            // Parse or encoding errors are only printed, and the grid keeps its
                            // previous contents.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable error) {
                        // A failed request shows the same no-data toast as an empty reply.
                        DialogUtil.dismissProgressDialog();
                        DialogUtil.showToast(CitySelectActivity.this, "暂无数据！");
                    }
                });
    }
}
