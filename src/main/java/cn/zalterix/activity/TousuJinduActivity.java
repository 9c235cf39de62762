/*
 * Shows the progress of one complaint as a timeline. onCreate reads the complaint item passed in
 * the "bean" extra, shows its enterprise name and calls getData, which posts a queryAllComplaint
 * request with that item's cid. A reply with code 0 goes to setResultData, which turns the
 * returned stat into one to four stage entries in listdata, newest first. Only then does it attach
 * MyAdapter to the list. The adapter gives the newest stage its own icon and text colour and the
 * oldest stage another icon.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.TousuJinduBean;
import cn.zalterix.bean.TousuListBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 投诉流程
 */

public class TousuJinduActivity extends Activity {

    private TextView baoxiantv, tianshu;
    private ListView listview;
    private String baoxian, chepaihao, accid, acciStets, stetsDate1, stetsDate2, stetsDate3, stetsDate4;
    private TousuListBean.ResultEntity mData;//投诉列表item中获取数据
    /**
     * Parsed reply from getData, read afterwards by setResultData.
     */
    private TousuJinduBean jinduBean;
    /**
     * Timeline rows in display order, with the newest stage at index 0; filled only by
     * setResultData.
     */
    private List<Jindu> listdata;
    /**
     * Built in onCreate but attached to the list only after data arrives.
     */
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tousu_jindu);
        ActivityManager.getInstance().addActivity(this);

        baoxiantv = (TextView) findViewById(R.id.baoxiannametv);
        listview = (ListView) findViewById(R.id.genzonglist);
        tianshu = (TextView) findViewById(R.id.atj_tianshu_tv);
        baoxian = getIntent().getStringExtra("custInsu");
        chepaihao = getIntent().getStringExtra("carNo");
        accid = getIntent().getStringExtra("acciId");
        // The extra must hold a TousuListBean.ResultEntity; the next line and getData both read
        // from it.
        mData = (TousuListBean.ResultEntity) getIntent().getSerializableExtra("bean");
        baoxiantv.setText("企业名称：" + mData.getWxcname());

        listdata = new ArrayList<>();
        adapter = new MyAdapter();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager.getInstance().removeActivity(TousuJinduActivity.this);
            }
        });
        // Loading starts as soon as the screen is built; the list stays empty until the reply is
        // handled.
        getData();
    }

    private void getData() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryAllComplaint");
        params.put("token", MyApplication.getInstance(this).getToken());
        // The cid of the passed complaint selects which complaint's progress the server returns.
        params.put("cid", mData.getCid());
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.10:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(TousuJinduActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // Decoded as GBK; an empty body is treated as a failure and shows the retry
                    // toast.
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(TousuJinduActivity.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        jinduBean = gson.fromJson(result, TousuJinduBean.class);
                        if (jinduBean.getCode() == 0) {//操作成功
                            setResultData();
                        } else {
                            // A non-zero code shows the server's msg; appending "" turns a null
                            // msg into the text "null".
                            Toast.makeText(TousuJinduActivity.this, jinduBean.getMsg() + "", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Parse errors are only printed, so no message appears for a malformed reply.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(TousuJinduActivity.this, "操作失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the timeline from the stat value, adding entries newest first so position 0 is the
     * current stage. For example, stat 4 adds 管理部门受理, then 转至管理部门, then 您已提交投诉. A stat outside 1
     * to 5 adds nothing, and the adapter then shows no rows.
     */
    private void setResultData() {
        switch (jinduBean.getResult().getStat()) {
            case 1://已提交
                // Only the submitted state keeps the days line; Html.fromHtml renders the day
                // count in red inside the sentence.
                Spanned content = Html.fromHtml("距离管理部门介入还有<font color=\"#ff0000\">" + jinduBean.getResult().getDays() + "</font>天时间");
                tianshu.setText(content);
                Jindu bean = new Jindu();
                bean.setName("您已提交投诉");
                bean.setData(jinduBean.getResult().getTsdate());
                listdata.add(bean);
                break;
            case 2://撤销

                // Once a complaint is withdrawn the countdown is hidden, and the withdrawal entry
                // goes ahead of the submission entry.
                tianshu.setVisibility(View.GONE);
                Jindu bean0 = new Jindu();
                bean0.setName("您已提交投诉");
                bean0.setData(jinduBean.getResult().getTsdate());
                Jindu bean1 = new Jindu();
                bean1.setName("撤销投诉");
                bean1.setData(jinduBean.getResult().getCxdate());
                listdata.add(bean1);
                listdata.add(bean0);
                break;
            case 3://转至管理部门

                // From here on each later stat hides the countdown and repeats the earlier stages
                // with their own dates, newest stage added first.
                tianshu.setVisibility(View.GONE);
                Jindu bean00 = new Jindu();
                bean00.setName("您已提交投诉");
                bean00.setData(jinduBean.getResult().getTsdate());
                Jindu bean11 = new Jindu();
                bean11.setName("转至管理部门");
                bean11.setData(jinduBean.getResult().getZzdate());
                listdata.add(bean11);
                listdata.add(bean00);
                break;
            case 4://受理

                tianshu.setVisibility(View.GONE);
                Jindu bean000 = new Jindu();
                bean000.setName("您已提交投诉");
                bean000.setData(jinduBean.getResult().getTsdate());
                Jindu bean111 = new Jindu();
                bean111.setName("转至管理部门");
                bean111.setData(jinduBean.getResult().getZzdate());
                Jindu bean222 = new Jindu();
                bean222.setName("管理部门受理");
                bean222.setData(jinduBean.getResult().getSldate());
                listdata.add(bean222);
                listdata.add(bean111);
                listdata.add(bean000);
                break;
            case 5://已解决

                tianshu.setVisibility(View.GONE);
                Jindu bean0000 = new Jindu();
                bean0000.setName("您已提交投诉");
                bean0000.setData(jinduBean.getResult().getTsdate());
                Jindu bean1111 = new Jindu();
                bean1111.setName("转至管理部门");
                bean1111.setData(jinduBean.getResult().getZzdate());
                Jindu bean2222 = new Jindu();
                bean2222.setName("管理部门受理");
                bean2222.setData(jinduBean.getResult().getSldate());
                Jindu bean3333 = new Jindu();
                bean3333.setName("已解决");
                bean3333.setData(jinduBean.getResult().getJjdate());
                listdata.add(bean3333);
                listdata.add(bean2222);
                listdata.add(bean1111);
                listdata.add(bean0000);
                break;
        }

        // Setting the adapter after the entries are added lets getCount see the full list on the
        // first layout.
        listview.setAdapter(adapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * One timeline row: the stage label and, in data, the date text taken from the reply.
     */
    class Jindu {
        private String name;
        private String data;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        public TextView jinduname;
        public TextView jindudate;
        public ImageView jinduimage;
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Guarded against null, though listdata is set in onCreate before the adapter can be
            // used.
            return listdata != null ? listdata.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            ViewHolder holder;
            // A null contentView means no row can be reused, so one is inflated and its holder
            // stored in the tag.
            if (contentView == null) {
                contentView = LayoutInflater.from(TousuJinduActivity.this).inflate(R.layout.item_lipeigenzong, null);
                holder = new ViewHolder();
                holder.jinduname = (TextView) contentView.findViewById(R.id.jindunametv);
                holder.jindudate = (TextView) contentView.findViewById(R.id.jindudatetv);
                holder.jinduimage = (ImageView) contentView.findViewById(R.id.jinduiv);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) contentView.getTag();
            }
            holder.jinduname.setText(listdata.get(position).getName());
            holder.jindudate.setText(listdata.get(position).getData());

            // Position 0 is the newest stage and gets the jindu02 icon and the rgb(95,191,75) text
            // colour. With a single entry (stat 1) this branch wins, so that row never gets the
            // last-row icon.
            if (position == 0) {
                holder.jinduimage.setBackgroundResource(R.drawable.jindu02);

                holder.jinduname.setTextColor(Color.rgb(95,191,75));
                holder.jindudate.setTextColor(Color.rgb(95,191,75));

            } else if (position == listdata.size() - 1) {

                // The oldest stage, at the end of the list, uses jindu03, and rows in between use
                // jindu01. For example, stat 5 gives jindu02, jindu01, jindu01, jindu03.
                holder.jinduimage.setBackgroundResource(R.drawable.jindu03);
            } else {

                holder.jinduimage.setBackgroundResource(R.drawable.jindu01);
            }

            return contentView;
        }
    }
}
