/*
 * Shows a filter screen where the user picks a type (all, or one of three classes) and an area,
 * and enters a keyword. The three values go back to the calling activity as a result. On create it
 * reads the preset area id and type from the launching intent, highlights the matching type button
 * and requests the area list from the server. When the list arrives it fills a grid, and posi
 * tracks which cell is highlighted. Taps on type buttons and grid cells update mQiyeType and
 * mQiyeAreaId, and submit packs them with the trimmed keyword into a RESULT_OK intent.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.AreaBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Serves as the click listener for the four type buttons and the submit button, while the grid and
 * the back button get their own listeners.
 */
public class GongshiShaixuanActivity extends Activity implements View.OnClickListener {

    /**
     * Its trimmed text is returned as the result extra on submit.
     */
    private EditText aaf_xingming_et; // 关键字

    /**
     * The four type buttons are mutually exclusive and map to type codes 0 to 3 in onClick.
     */
    private Button agsQuanbuBt;
    private Button agsYileiBt;
    private Button agsErleiBt;
    private Button agsSanleiBt;

    private Button aa_submit_bt;

    /**
     * Holds whichever type button is currently highlighted, so the next selection can restore it
     * to the outlined style before highlighting the new one. It starts as the all button.
     */
    private Button tempBt;

    private GridView cityGrid;

    private AreaAdapter areaAdapter;

    /**
     * Parsed area list from the server; it stays null until getArea succeeds, and the adapter and
     * the grid click handler read entries from it by position.
     */
    private AreaBean mAreadata;
    private View gridView;
    /**
     * Index of the selected area in the result list, or -1 when none is selected, in which case
     * the adapter highlights the first cell instead.
     */
    private int posi = -1;

    private String mGuanjianzi = "";
    /**
     * The area id and type code returned on submit; onCreate overwrites both with the launching
     * intent's areaid and type extras.
     */
    private String mQiyeAreaId = "";
    private String mQiyeType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gongshi_shaixuan);
        ActivityManager.getInstance().addActivity(this);
        aaf_xingming_et = (EditText) findViewById(R.id.aaf_xingming_et);

        agsQuanbuBt = (Button) findViewById(R.id.ags_quanbu_bt);
        agsYileiBt = (Button) findViewById(R.id.ags_yilei_bt);
        agsErleiBt = (Button) findViewById(R.id.ags_erlei_bt);
        agsSanleiBt = (Button) findViewById(R.id.ags_sanlei_bt);

        aa_submit_bt = (Button) findViewById(R.id.aa_submit_bt);

        tempBt = agsQuanbuBt;

        mQiyeAreaId = getIntent().getStringExtra("areaid");
        mQiyeType = getIntent().getStringExtra("type");

        agsQuanbuBt.setOnClickListener(this);
        agsYileiBt.setOnClickListener(this);
        agsErleiBt.setOnClickListener(this);
        agsSanleiBt.setOnClickListener(this);
        aa_submit_bt.setOnClickListener(this);

        cityGrid = (GridView) findViewById(R.id.city_grid_gd);

        // The request is asynchronous, so the grid has no adapter, and so no cells to tap, until
        // the response has been parsed.
        getArea();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager.getInstance().removeActivity(GongshiShaixuanActivity.this);
            }
        });

        // Highlight the tapped area and remember its id
        cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // Restyles the visible child cells at once for
                                                // immediate feedback, and stores the index so that
                                                // getView keeps the same highlight when cells are
                                                // rebuilt or recycled.
                                                posi = position;
                                                for (int i = 0; i < parent.getCount(); i++) {
                                                    View v = parent.getChildAt(i);
                                                    if (position == i) {
                                                        gridView = view;
                                                        view.setBackgroundResource(R.drawable.shapeblue20);
                                                    } else if (v != null) {
                                                        v.setBackgroundResource(R.drawable.shapebluepl20);
                                                    }
                                                }
                                                // The grid position indexes the same list the
                                                // adapter draws from, so the id stored here is the
                                                // one shown in the tapped cell.
                                                mQiyeAreaId = mAreadata.getResult().get(position).getAreaid();
                                                areaAdapter.notifyDataSetChanged();
                                            }
                                        }
        );

        // Restores the caller's type. Each branch sets the all button held in tempBt to the
        // outlined style, highlights the button for type 1, 2 or 3, and makes that button tempBt;
        // any other value highlights the all button again. For example, type "2" leaves the
        // second-class button filled with white text.
        if (mQiyeType.equals("1")) {
            tempBt.setBackgroundResource(R.drawable.shapebluepl);
            tempBt.setTextColor(Color.rgb(0x12, 0x77, 0xc7));

            agsYileiBt.setBackgroundResource(R.drawable.shapeblue);
            agsYileiBt.setTextColor(Color.WHITE);

            tempBt = agsYileiBt;
        } else if (mQiyeType.equals("2")) {
            tempBt.setBackgroundResource(R.drawable.shapebluepl);
            tempBt.setTextColor(Color.rgb(0x12, 0x77, 0xc7));

            agsErleiBt.setBackgroundResource(R.drawable.shapeblue);
            agsErleiBt.setTextColor(Color.WHITE);

            tempBt = agsErleiBt;
        } else if (mQiyeType.equals("3")) {
            tempBt.setBackgroundResource(R.drawable.shapebluepl);
            tempBt.setTextColor(Color.rgb(0x12, 0x77, 0xc7));

            agsSanleiBt.setBackgroundResource(R.drawable.shapeblue);
            agsSanleiBt.setTextColor(Color.WHITE);

            tempBt = agsSanleiBt;
        } else {
            tempBt.setBackgroundResource(R.drawable.shapebluepl);
            tempBt.setTextColor(Color.rgb(0x12, 0x77, 0xc7));

            agsQuanbuBt.setBackgroundResource(R.drawable.shapeblue);
            agsQuanbuBt.setTextColor(Color.WHITE);

            tempBt = agsQuanbuBt;
        }

    }

    private void getArea() {
        RequestParams params = new RequestParams();
        // Posts fn=queryArea with the session token and the city id saved in shared preferences.
        params.put("fn", "queryArea");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("cityid", SharedPreUtil.getValue(this, SharedPreUtil.CITYINFO, "id"));
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletEr", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress dialog opened here is dismissed in both onSuccess and
                        // onFailure.
                        DialogUtil.showProgressDialog(GongshiShaixuanActivity.this, "请稍等...", true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        DialogUtil.dismissProgressDialog();
                        try {
                            // The body is decoded as GBK before Gson parses it as JSON into
                            // AreaBean.
                            String result = new String(responseBody, "GBK");
                            Log.e("result", result);
                            if (TextUtils.isEmpty(result)) {
                                DialogUtil.showToast(GongshiShaixuanActivity.this, "暂无数据！");
                            } else {
                                Gson gson = new Gson();
                                mAreadata = gson.fromJson(result, AreaBean.class);
                                // A code of 0 counts as success. Any preset area id is then
                                // compared with each entry to find its index: an id equal to entry
                                // 2's areaid sets posi to 2, and no match leaves posi at -1.
                                if (mAreadata.getCode() == 0) {
                                    if (!TextUtils.isEmpty(mQiyeAreaId)) {
                                        for (int j = 0; j < mAreadata.getResult().size(); j++) {
                                            if (mQiyeAreaId.equals(mAreadata.getResult().get(j).getAreaid())) {
                                                posi = j;
                                                break;
                                            }
                                        }
                                    }
                                    // The adapter is created only here, after mAreadata is set, so
                                    // getView never runs before the data exists.
                                    areaAdapter = new AreaAdapter();
                                    cityGrid.setAdapter(areaAdapter);
                                } else {
                                    DialogUtil.showToast(GongshiShaixuanActivity.this, "暂无数据！");
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors, such as a body that is not valid JSON, are only
                            // printed and leave the grid empty.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Network and HTTP errors show the same no-data toast as an empty or
                        // unsuccessful result.
                        DialogUtil.dismissProgressDialog();
                        DialogUtil.showToast(GongshiShaixuanActivity.this, "暂无数据！");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ags_quanbu_bt:
                // Each type case first returns the button in tempBt to the outlined style and then
                // highlights the tapped one. Because of this order, tapping the already selected
                // button leaves it highlighted.
                tempBt.setBackgroundResource(R.drawable.shapebluepl);
                tempBt.setTextColor(Color.rgb(0x12, 0x77, 0xc7));

                agsQuanbuBt.setBackgroundResource(R.drawable.shapeblue);
                agsQuanbuBt.setTextColor(Color.WHITE);

                tempBt = agsQuanbuBt;

                mQiyeType = "0";

                break;
            case R.id.ags_yilei_bt:
                tempBt.setBackgroundResource(R.drawable.shapebluepl);
                tempBt.setTextColor(Color.rgb(0x12, 0x77, 0xc7));

                agsYileiBt.setBackgroundResource(R.drawable.shapeblue);
                agsYileiBt.setTextColor(Color.WHITE);

                tempBt = agsYileiBt;

                mQiyeType = "1";

                break;
            case R.id.ags_erlei_bt:
                tempBt.setBackgroundResource(R.drawable.shapebluepl);
                tempBt.setTextColor(Color.rgb(0x12, 0x77, 0xc7));

                agsErleiBt.setBackgroundResource(R.drawable.shapeblue);
                agsErleiBt.setTextColor(Color.WHITE);

                tempBt = agsErleiBt;

                mQiyeType = "2";

                break;
            case R.id.ags_sanlei_bt:
                tempBt.setBackgroundResource(R.drawable.shapebluepl);
                tempBt.setTextColor(Color.rgb(0x12, 0x77, 0xc7));

                agsSanleiBt.setBackgroundResource(R.drawable.shapeblue);
                agsSanleiBt.setTextColor(Color.WHITE);

                tempBt = agsSanleiBt;

                mQiyeType = "3";

                break;
            case R.id.aa_submit_bt:
                // Submit returns the keyword, area id and type to the caller with RESULT_OK,
                // whereas the back button removes the activity without setting any result.
                mGuanjianzi = aaf_xingming_et.getText().toString().trim();
                Intent it = new Intent();
                it.putExtra("result", mGuanjianzi);
                it.putExtra("areaid", mQiyeAreaId);
                it.putExtra("type", mQiyeType);
                setResult(Activity.RESULT_OK, it);
                ActivityManager.getInstance().removeActivity(this);
                break;
        }
    }

    class AreaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports 0 while data is missing or empty, so the grid shows nothing.
            if (mAreadata == null || mAreadata.getResult() == null || mAreadata.getResult().size() == 0) {
                return 0;
            } else {
                return mAreadata.getResult().size();
            }
        }

        @Override
        public Object getItem(int position) {
            // Not needed by the grid click handler, which reads mAreadata by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Reuses a recycled cell and its cached holder when one is given, and inflates a new
            // cell only when none is.
            if (convertView == null) {
                convertView = LayoutInflater.from(GongshiShaixuanActivity.this).inflate(R.layout.item_gongshi_city_select, null);
                holder = new ViewHolder();
                holder.cityName = (TextView) convertView.findViewById(R.id.cityname_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // With a selection, the selected cell is filled with white text and every other cell
            // is outlined with blue text. With no selection, only position 0 is given the filled
            // style.
            if (posi != -1) {
                if (position == posi) {
                    convertView.setBackgroundResource(R.drawable.shapeblue20);
                    holder.cityName.setTextColor(Color.WHITE);
                } else {
                    convertView.setBackgroundResource(R.drawable.shapebluepl20);
                    holder.cityName.setTextColor(Color.rgb(0x12, 0x77, 0xc7));
                }
            } else {
                if (position == 0) {
                    convertView.setBackgroundResource(R.drawable.shapeblue20);
                    holder.cityName.setTextColor(Color.WHITE);
                }
            }
            // The name comes from the same list entry whose areaid the click handler stores.
            holder.cityName.setText(mAreadata.getResult().get(position).getName());
            return convertView;
        }

        private class ViewHolder {
            TextView cityName;
        }
    }


}
