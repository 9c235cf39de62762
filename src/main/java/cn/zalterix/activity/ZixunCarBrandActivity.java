/*
 * Lets the user pick a car in three steps (brand, then series, then model) and returns the three
 * names to the caller as the extras "pinpai", "xili" and "chexing". Each step posts a
 * queryCarTreeChild request with the current parent code and level, decodes the GBK reply into a
 * CarPinpaiBean, sorts it with PinyinComparator and shows it through a new CarBrandSelectAdapter.
 * The fields type, selectpinpai, mCarPinpai, mCarXi and mCarXing carry the drill-down state
 * between row clicks and requests. A search box filters the current list and a letter side bar
 * jumps within it. Two shortcuts return at once: one returns the car stored under SharedPreUtil's
 * CARINFO, the other a fixed all-models brand label with an empty series and model.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.adapter.CarBrandSelectAdapter;
import cn.zalterix.bean.CarPinpaiBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.CharacterParser;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.ClearEditText;
import cn.zalterix.view.SideBarView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

public class ZixunCarBrandActivity extends Activity {
    private ListView sortListView;
    private CarBrandSelectAdapter adapter;
    private ClearEditText mClearEditText;
    private TextView mMycarTv, mAllcarTv;
    private TextView dialog;
    private SideBarView sideBar;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * Last parsed reply. filterData reads its result list as the unfiltered source, and each new
     * request replaces it.
     */
    private CarPinpaiBean mDataList;
    /**
     * After the first pick this holds the picked item's code. That code is sent as the parent code
     * of the next request and also sends onItemClick into its deeper branch.
     */
    private int type = 0;//车型编号 0代表品牌
    /**
     * Names chosen so far. An empty series or model marks which level the next row click fills.
     */
    private String mCarPinpai, mCarXi, mCarXing;
    /**
     * Sent as the request's type parameter: 1 for the brand list, set to 3 before fetching series
     * and to 4 before fetching models.
     */
    private int selectpinpai = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zixun_car_brand);
        ActivityManager.getInstance().addActivity(this);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        pinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();
        sideBar = (SideBarView) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        mMycarTv = (TextView) findViewById(R.id.zixun_wodeche_tv);
        mAllcarTv = (TextView) findViewById(R.id.zixun_tongyong_tv);
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sideBar.setTextView(dialog);
        // The request is asynchronous, so initViews runs before any data arrives, and the
        // listeners it installs must tolerate a null adapter.
        getCarData();
        initViews();
    }


    private void initViews() {
        sideBar.setOnTouchingLetterChangedListener(new SideBarView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Passes the letter's char code. getPositionForSection returns -1 when no row
                // starts with that letter, and adapter is null until the first reply; in both
                // cases the list stays where it is.
                int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                CarPinpaiBean.ResultEntity item = (CarPinpaiBean.ResultEntity) adapter.getItem(position);
                // The level is read from state, not from the row, and type 0 means the brand list
                // is showing. Picking a brand with code 12, for example, sets type to 12 and
                // selectpinpai to 3, then fetches that brand's series.
                if (type == 0) {
                    selectpinpai = 3;
                    mCarPinpai = item.getName();
                    type = item.getCode();
                    getCarData();
                } else {
                    // An empty mCarXi means the series list is showing. The picked series code
                    // becomes the parent for the model request at level 4.
                    if (TextUtils.isEmpty(mCarXi)) {
                        mCarXi = item.getName();
                        type = item.getCode();
                        selectpinpai = 4;
                        getCarData();
                    } else {
                        // The third pick completes the selection and hands back all three names
                        // through the result intent.
                        if (TextUtils.isEmpty(mCarXing)) {
                            selectpinpai = 1;
                            mCarXing = item.getName();
                            Intent it = new Intent();
                            it.putExtra("pinpai", mCarPinpai);
                            it.putExtra("xili", mCarXi);
                            it.putExtra("chexing", mCarXing);
                            setResult(Activity.RESULT_OK, it);
                            // Hands this activity to the shared ActivityManager it was registered
                            // with in onCreate.
                            ActivityManager.getInstance().removeActivity(ZixunCarBrandActivity.this);
                        }
                    }
                }

            }
        });
        mClearEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Filters on every keystroke, so clearing the box restores the full list.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // INVISIBLE rather than GONE keeps the shortcut's space in the layout when no car is
        // stored.
        if (TextUtils.isEmpty(SharedPreUtil.getValue(this, SharedPreUtil.CARINFO, "pinpai"))) {
            mMycarTv.setVisibility(View.INVISIBLE);
        } else {
            mMycarTv.setVisibility(View.VISIBLE);
        }
        // The text is set even while the view is hidden. It shows the stored brand and series
        // separated by one space.
        mMycarTv.setText(SharedPreUtil.getValue(this, SharedPreUtil.CARINFO, "pinpai") + " " + SharedPreUtil.getValue(this, SharedPreUtil.CARINFO, "chexilie"));
        mMycarTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored car again on each click, so the returned extras match what
                // SharedPreUtil holds now, including the model, which the label does not show.
                mCarPinpai = SharedPreUtil.getValue(ZixunCarBrandActivity.this, SharedPreUtil.CARINFO, "pinpai");
                mCarXi = SharedPreUtil.getValue(ZixunCarBrandActivity.this, SharedPreUtil.CARINFO, "chexilie");
                mCarXing = SharedPreUtil.getValue(ZixunCarBrandActivity.this, SharedPreUtil.CARINFO, "chexing");
                Intent it = new Intent();
                it.putExtra("pinpai", mCarPinpai);
                it.putExtra("xili", mCarXi);
                it.putExtra("chexing", mCarXing);
                setResult(Activity.RESULT_OK, it);
                ActivityManager.getInstance().removeActivity(ZixunCarBrandActivity.this);
            }
        });
        mAllcarTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns at once with an empty series and model, skipping the drill-down.
                mCarPinpai = "全部车型通用";
                Intent it = new Intent();
                it.putExtra("pinpai", mCarPinpai);
                it.putExtra("xili", "");
                it.putExtra("chexing", "");
                setResult(Activity.RESULT_OK, it);
                ActivityManager.getInstance().removeActivity(ZixunCarBrandActivity.this);
            }
        });

    }

    /**
     * 获取当前车型编号下的子级车型数据
     */
    private void getCarData() {
        // fn names the server function, code carries the parent code from type, and type carries
        // the level from selectpinpai.
        RequestParams params = new RequestParams();
        params.put("fn", "queryCarTreeChild");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("code", type);
        params.put("type", selectpinpai);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog is dismissed in both onSuccess and onFailure.
                DialogUtil.showProgressDialog(ZixunCarBrandActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The reply bytes are decoded as GBK. Any exception here or in parsing, such
                    // as malformed JSON, is printed and swallowed, and the previous adapter stays
                    // in place.
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(ZixunCarBrandActivity.this, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        mDataList = gson.fromJson(result, CarPinpaiBean.class);
                        // Server code 0 means success. The result list is sorted in place before a
                        // fresh adapter is built, with type passed along.
                        if (mDataList.getCode() == 0) {
                            Collections.sort(mDataList.getResult(), pinyinComparator);
                            adapter = new CarBrandSelectAdapter(ZixunCarBrandActivity.this, mDataList.getResult(), type);
                            sortListView.setAdapter(adapter);
                        } else {
                            Toast.makeText(ZixunCarBrandActivity.this, "未获取到信息！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(ZixunCarBrandActivity.this, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Before the first reply there is nothing to filter.
        if (adapter == null) {// 列表尚未加载
            return;
        }
        List<CarPinpaiBean.ResultEntity> filterDateList = new ArrayList<CarPinpaiBean.ResultEntity>();
        if (TextUtils.isEmpty(filterStr)) {
            // Empty text reuses the source list itself, so the sort below reorders mDataList's
            // result in place.
            filterDateList = mDataList.getResult();
        } else {
            filterDateList.clear();
            for (CarPinpaiBean.ResultEntity sortModel : mDataList.getResult()) {
                String name = sortModel.getName();
                // A row matches when its name contains the text anywhere, or when the string
                // characterParser.getSelling returns for the name starts with it. Both tests are
                // case-sensitive.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        adapter.updateListView(filterDateList);
    }


    /**
     * Orders rows by their word field, forcing "@" before every other word and "#" after every
     * other word. Plain String order would put "#" (0x23) before "@" (0x40) and both before
     * letters. For example, the words B, #, @, A sort to @, A, B, #.
     */
    public class PinyinComparator implements Comparator<CarPinpaiBean.ResultEntity> {

        public int compare(CarPinpaiBean.ResultEntity o1, CarPinpaiBean.ResultEntity o2) {
            if (o1.getWord().equals("@")
                    || o2.getWord().equals("#")) {
                return -1;
            } else if (o1.getWord().equals("#")
                    || o2.getWord().equals("@")) {
                return 1;
            } else {
                return o1.getWord().compareTo(o2.getWord());
            }
        }

    }
}
