/*
 * Lets the user tick any number of car brands and returns them as one comma-separated string in
 * the "result" extra. A single brand-level queryCarTreeChild request fills mDataList, which is
 * sorted by PinyinComparator and shown by the inner CarBrandSelectDuoXuanAdapter. That adapter
 * reads mDataList and the selection list mCarPinpai straight from the activity. Each row tap adds
 * or removes the brand name and swaps the row's check icon to match. The confirm button joins
 * mCarPinpai into the result, the back button leaves without a result, and both hand the activity
 * to ActivityManager.removeActivity.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.CarPinpaiBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.utils.CharacterParser;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.SideBarView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

public class ZixunCarBrandDuoXuanActivity extends Activity implements View.OnClickListener {
    private ListView sortListView;
    private CarBrandSelectDuoXuanAdapter adapter;
    private TextView mMycarTv, mAllcarTv;
    private TextView dialog;
    private SideBarView sideBar;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private CarPinpaiBean mDataList;
    /**
     * Names of the ticked brands in tick order. A name is present at most once, because a row only
     * adds it when contains is false.
     */
    private List<String> mCarPinpai;
    /**
     * In this class type is assigned only here, so the request uses parent code 0 and the adapter
     * takes its logo branch.
     */
    private int type = 0;//车型编号 0代表品牌

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zixun_car_brand_duo_xuan);
        ActivityManager.getInstance().addActivity(this);
        mCarPinpai = new ArrayList<String>();
        pinyinComparator = new PinyinComparator();
        characterParser = CharacterParser.getInstance();
        sideBar = (SideBarView) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        mMycarTv = (TextView) findViewById(R.id.zixun_wodeche_tv);
        mAllcarTv = (TextView) findViewById(R.id.zixun_tongyong_tv);
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sideBar.setTextView(dialog);
        // The reply arrives later, so the side-bar listener set in initViews must check for a null
        // adapter until then.
        getCarData();
        initViews();
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.azh_queding).setOnClickListener(this);
    }


    private void initViews() {
        sideBar.setOnTouchingLetterChangedListener(new SideBarView.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // A null adapter before the first reply, or -1 for a letter no row starts with,
                // leaves the list unscrolled.
                int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        // On this screen only the visibility depends on whether a stored brand exists. The view
        // gets no text or click handler.
        if (TextUtils.isEmpty(SharedPreUtil.getValue(this, SharedPreUtil.CARINFO, "pinpai"))) {
            mMycarTv.setVisibility(View.INVISIBLE);
        } else {
            mMycarTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取品牌列表数据
     */
    private void getCarData() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryCarTreeChild");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("code", type);
        // The level is fixed at 1, the brand list. ZixunCarBrandActivity raises it while drilling
        // down.
        params.put("type", 1);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(ZixunCarBrandDuoXuanActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The reply is decoded as GBK. Parse failures, such as malformed JSON, are
                    // printed and swallowed without a toast.
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(ZixunCarBrandDuoXuanActivity.this, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        mDataList = gson.fromJson(result, CarPinpaiBean.class);
                        if (mDataList.getCode() == 0) {
                            Collections.sort(mDataList.getResult(), pinyinComparator);
                            // The adapter keeps no copy of the data. It reads mDataList on every
                            // call, so replacing mDataList changes what it shows.
                            adapter = new CarBrandSelectDuoXuanAdapter();
                            sortListView.setAdapter(adapter);
                        } else {
                            Toast.makeText(ZixunCarBrandDuoXuanActivity.this, "未获取到信息！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(ZixunCarBrandDuoXuanActivity.this, "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.azh_queding:
                StringBuffer sb = new StringBuffer();
                // Joins with a trailing comma. Ticks A and B give "A,B,", and the substring below
                // drops the last character to leave "A,B". No ticks leave sb empty, which fails
                // the length test.
                for (int i = 0; i < mCarPinpai.size(); i++) {
                    sb.append(mCarPinpai.get(i)).append(",");
                }
                if (sb.toString().length() > 2) {
                    String result = sb.toString().substring(0, sb.toString().length() - 1);
                    Intent it = new Intent();
                    it.putExtra("result", result);
                    setResult(Activity.RESULT_OK, it);
                    ActivityManager.getInstance().removeActivity(ZixunCarBrandDuoXuanActivity.this);
                } else {
                    DialogUtil.showToast(this, "您还未选择品牌");
                }
                break;
            case R.id.back:
                // Leaves without calling setResult.
                ActivityManager.getInstance().removeActivity(ZixunCarBrandDuoXuanActivity.this);
                break;
        }
    }


    /**
     * Same ordering as ZixunCarBrandActivity's comparator: "@" first, "#" last, and other words by
     * String order.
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


    /**
     * Adapter over mDataList's result list. It also implements SectionIndexer so that letter
     * headers and the side bar can find the first row of each letter.
     */
    class CarBrandSelectDuoXuanAdapter extends BaseAdapter implements SectionIndexer {

        @Override
        public int getCount() {
            return mDataList.getResult().size();
        }

        @Override
        public Object getItem(int position) {
            return mDataList.getResult().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // position is final so the click listener created below can capture it.
            final CarPinpaiBean.ResultEntity mContent = mDataList.getResult().get(position);
            final ViewHolder holder;
            // Recycled rows reuse their ViewHolder from the tag. Every view state set below must
            // therefore be set on each call to overwrite the previous row's state.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ZixunCarBrandDuoXuanActivity.this).inflate(R.layout.item_carbrandduoxuan_select, null);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
                holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
                holder.imagelogo = (NetworkImageView) convertView.findViewById(R.id.item_logo_iv);
                holder.item_moren_tv = (ImageView) convertView.findViewById(R.id.item_moren_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // At the brand level each row shows a logo: the stub image by default, replaced from
            // the network only when the url contains "http". Other levels hide the logo.
            if (type == 0) {
                holder.imagelogo.setDefaultImageResId(R.drawable.ic_stub);
                if (!mDataList.getResult().get(position).getUrl().isEmpty()) {
                    if (mDataList.getResult().get(position).getUrl().contains("http")) {
                        holder.imagelogo.setImageUrl(mDataList.getResult().get(position).getUrl(), BitmapCache.getImageloader(ZixunCarBrandDuoXuanActivity.this));
                    }
                }
            } else {
                holder.imagelogo.setVisibility(View.INVISIBLE);
            }
            // 根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);

            // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                holder.tvLetter.setVisibility(View.VISIBLE);
                holder.tvLetter.setText(mContent.getWord());
            } else {
                holder.tvLetter.setVisibility(View.GONE);
            }
            holder.tvTitle.setText(mDataList.getResult().get(position).getName());
            // The icon reflects whether this row's name is in mCarPinpai. It is recomputed on each
            // bind so that scrolled rows stay in step with the selection.
            holder.item_moren_tv.setBackgroundResource(mCarPinpai.contains(mContent.getName()) ? R.drawable.chekumorenstatus : R.drawable.chekuzcstatus);
            // A new listener on each bind ties the tap to this position. It toggles the name in
            // mCarPinpai and updates the icon directly, without notifying the adapter.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mCarPinpai.contains(mDataList.getResult().get(position).getName())) {
                        mCarPinpai.add(mDataList.getResult().get(position).getName());
                        holder.item_moren_tv.setBackgroundResource(R.drawable.chekumorenstatus);
                    }else {
                        // remove(Object) drops the name by equality, so rows that share a name
                        // share one selection entry.
                        mCarPinpai.remove(mDataList.getResult().get(position).getName());
                        holder.item_moren_tv.setBackgroundResource(R.drawable.chekuzcstatus);
                    }
                }
            });
            return convertView;
        }


        @Override
        public int getSectionForPosition(int position) {
            // The section is the char code of the word's first character; for example, the word
            // "B" gives 66.
            return mDataList.getResult().get(position).getWord().charAt(0);
        }

        @Override
        public int getPositionForSection(int section) {
            // A linear scan returns the first row whose word starts with the section character
            // after upper-casing, or -1 if none does. With words A, A, B, section 66 returns 2, so
            // getView shows a header only on rows 0 and 2.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = mDataList.getResult().get(i).getWord();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * 提取英文的首字母，非英文字母用#代替。
         *
         * @param str
         * @return
         */
        private String getAlpha(String str) {
            // Takes the first non-blank character and upper-cases it, so " bmw" gives "B".
            // Anything outside A–Z gives "#".
            String sortStr = str.trim().substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortStr.matches("[A-Z]")) {
                return sortStr;
            } else {
                return "#";
            }
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        /**
         * Caches a row's child views in the row's tag, so getView looks them up only once per
         * inflated view.
         */
        class ViewHolder {
            NetworkImageView imagelogo;
            TextView tvLetter;
            TextView tvTitle;
            ImageView item_moren_tv;
        }
    }
}
