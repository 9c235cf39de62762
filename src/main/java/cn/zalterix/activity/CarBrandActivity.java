/*
 * Loads a brand list from the car servlet, sorts it by each entry's word, and shows it in a list
 * with a letter side bar and a search box. onCreate reads the "type" and "select" extras, starts
 * the request and binds the listeners. The response handler then builds the adapter and fills
 * mDataList and shownList. Typing filters mDataList into a new shownList and pushes it to the
 * adapter, and the side bar jumps to a letter's position. A row tap returns its name, code and
 * picurl to the caller as RESULT_OK and closes the screen.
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
import cn.zalterix.bean.CarBrandBean;
import cn.zalterix.bean.CarPinpaiBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.CharacterParser;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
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

/**
 * @描述：车辆品牌搜索
 */
public class CarBrandActivity extends Activity {
    /**
     * Sent to the server as "code" and also passed to the adapter; 0 when the extra is absent.
     */
    private int type=0;
    /**
     * Sent to the server as "type"; 1 when the extra is absent.
     */
    private int select=1;
    private CarBrandSelectAdapter adapter;
    private ClearEditText mClearEditText;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    private SideBarView sideBar;
    private TextView dialog;
    private ListView sortListView;
    /**
     * Holds the last successful response. filterData always filters its full result list, never
     * shownList.
     */
    private CarPinpaiBean mDataList;

    /**
     * 当前ListView中显示的数据
     */
    private List<CarPinpaiBean.ResultEntity> shownList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 这句一定要放在setContentView上面
        setContentView(R.layout.activity_car_brand); //设置布局
        ActivityManager.getInstance().addActivity(this);
        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        pinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();
        // 实例化汉字转拼音类
        sideBar = (SideBarView) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sideBar.setTextView(dialog);
        type = getIntent().getIntExtra("type",0);
        select = getIntent().getIntExtra("select",1);
        // The request is asynchronous, so initViews runs before any data arrives. That is why the
        // side bar and filter listeners guard against a null adapter.
        getCarData();
        initViews();
    }

    private void initViews() {
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBarView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent it = new Intent();
                // Index i points into shownList, which must match the adapter's row order. The
                // load handler and filterData always set the two together.
                it.putExtra("pinpai", shownList.get(i).getName());
                it.putExtra("code", shownList.get(i).getCode());
                it.putExtra("picurl", shownList.get(i).getUrl());
                // The result is set before removeActivity, so it is in place when this screen
                // closes.
                setResult(Activity.RESULT_OK, it);
                ActivityManager.getInstance().removeActivity(CarBrandActivity.this);
            }
        });

        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including clearing the box, which brings back the full
                // list.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private List<CarBrandBean> filledData(String[] date) {
        List<CarBrandBean> mSortList = new ArrayList<CarBrandBean>();
        for (int i = 0; i < date.length; i++) {
            CarBrandBean sortModel = new CarBrandBean();
            sortModel.setName(date[i]);
            String sortString = characterParser.getSelling(date[i]).substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * 获取车品牌数据
     */
    private void getCarData() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryCarTreeChild");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("code", type);
        params.put("type", select);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(CarBrandActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(CarBrandActivity.this, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        mDataList = gson.fromJson(result, CarPinpaiBean.class);
                        // On code 0 the result list is sorted in place, and that same list object
                        // becomes both shownList and the adapter's data, so row positions match.
                        if (mDataList.getCode()==0) {
                            Collections.sort(mDataList.getResult(), pinyinComparator);
                            shownList = mDataList.getResult();
                            adapter = new CarBrandSelectAdapter(CarBrandActivity.this, mDataList.getResult(), type);
                            sortListView.setAdapter(adapter);
                        } else {
                            Toast.makeText(CarBrandActivity.this, "未获取到信息！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only printed and leaves adapter null, so filtering and
                    // the side bar do nothing.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(CarBrandActivity.this, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // Typing before a response arrives, or after a failed one, does nothing.
        if (adapter == null) {// 数据未加载
            return;
        }
        List<CarPinpaiBean.ResultEntity> filterDateList = new ArrayList<CarPinpaiBean.ResultEntity>();
        if (TextUtils.isEmpty(filterStr)) {
            // Empty text reuses the full result list object, not a copy, so the sort below
            // reorders mDataList's list in place.
            filterDateList = mDataList.getResult();
        } else {
            filterDateList.clear();
            for (CarPinpaiBean.ResultEntity sortModel : mDataList.getResult()) {
                String name = sortModel.getName();
                // A brand matches if its name contains the text anywhere, or if getSelling of the
                // name starts with it. Neither side is case-converted here.
                if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // shownList is replaced before the adapter is updated, so row taps read the same list the
        // adapter shows.
        shownList = filterDateList;
        adapter.updateListView(filterDateList);
    }

    /**
     * Orders entries by getWord: "@" entries come before all others, "#" entries after all others,
     * and the rest follow String.compareTo. For example, "B" against "#" returns -1 through the o2
     * check, and "#" against "B" returns 1.
     */
    public class PinyinComparator implements Comparator<CarPinpaiBean.ResultEntity> {

        @Override
        public int compare(CarPinpaiBean.ResultEntity o1, CarPinpaiBean.ResultEntity o2) {
            // Equal words are checked first, so two "@" entries or two "#" entries compare as 0
            // before the special cases.
            if (o1.getWord().equals(o2.getWord())) {
                return 0;
            } else if (o1.getWord().equals("@") || o2.getWord().equals("#")) {
                return -1;
            } else if (o1.getWord().equals("#") || o2.getWord().equals("@")) {
                return 1;
            } else {
                return o1.getWord().compareTo(o2.getWord());
            }
        }

    }
}
