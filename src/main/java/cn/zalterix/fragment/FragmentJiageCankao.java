/*
 * Shows a reference list of repair labour prices for the user's stored city in a two-level
 * expandable list, grouped by the selected one of three tabs. onCreateView binds the views,
 * installs the adapter and selects the first tab. Each tab click clears the shown data, moves the
 * highlight and sets mType, then calls getData. getData posts a request and, on success, parses
 * the GBK-decoded JSON into mDatas and calls setExpData to refresh and expand the list. The
 * adapter reads mDatas directly, so that field is the one piece of state linking the network
 * callback to what is drawn.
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
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.activity.NewGongshiActivity;
import cn.zalterix.bean.GongshiCankaoBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.MyExpandableListView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Handles the back button and the amc_tousu_tv text itself; the three tabs use the separate
 * listener l.
 */
public class FragmentJiageCankao extends Fragment implements View.OnClickListener {
    private RelativeLayout top;
    private ImageButton back;
    private TextView beizhu_tv;

    private MyExpandableListView mExplistview;
    private LinearLayout cailiaofeiLl;
    private TextView cailiaofeiTv;
    private TextView amc_tousu_tv;

    private MyExpAdapter adapter;
    /**
     * Null means nothing to show. Tab clicks set it to null and successful responses replace it.
     */
    private GongshiCankaoBean mDatas;

    private TextView tab1, tab2, tab3;
    /**
     * The tab drawn in the highlight colour. clickTab1 to clickTab3 reset its colour to black
     * before switching, so it must be non-null before any of them runs.
     */
    private TextView temptab;
    private float lastX = 0;
    private boolean hasMeasured = false;
    /**
     * Sent as the request's type parameter. The tabs map to 3, 1 and 2 in order, so the default 3
     * matches the initially selected tab1.
     */
    private int mType = 3;

    /**
     * Must run before the adapter is set and before clickTab1, since both use the fields assigned
     * here. Listener l is already available because field initializers run before onCreateView.
     */
    private void assignViews(View view) {
        top = (RelativeLayout)view.findViewById(R.id.top);
        back = (ImageButton)view.findViewById(R.id.back);
        cailiaofeiLl = (LinearLayout) view.findViewById(R.id.cailiaofei_ll);
        cailiaofeiTv = (TextView) view.findViewById(R.id.cailiaofei_tv);
        amc_tousu_tv = (TextView) view.findViewById(R.id.amc_tousu_tv);
        beizhu_tv = (TextView) view.findViewById(R.id.beizhu_tv);

        mExplistview = (MyExpandableListView) view.findViewById(R.id.ace_danganexplist_el);

        tab1 = (TextView) view.findViewById(R.id.tab1);
        tab2 = (TextView) view.findViewById(R.id.tab2);
        tab3 = (TextView) view.findViewById(R.id.tab3);

        tab1.setOnClickListener(l);
        tab2.setOnClickListener(l);
        tab3.setOnClickListener(l);

        //初始化按钮
        temptab = tab1;
        temptab.setTextColor(Color.rgb(18, 119, 199));

        amc_tousu_tv.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_fragment_jiage_cankao, container, false);

        assignViews(view);
        adapter = new MyExpAdapter();
        mExplistview.setAdapter(adapter);
        // The note text is built from the city name saved in preferences under CITYINFO.
        beizhu_tv.setText("注："+ SharedPreUtil.getValue(getActivity(), SharedPreUtil.CITYINFO,"name")+"车辆维修常规项目工时收费价格参考");
        mExplistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int pos, long id) {
                // Returning true consumes the tap, so users cannot collapse or expand groups.
                // Expansion is controlled only by setExpData.
                return true;
            }
        });
        // Starts the first load with type 3.
        clickTab1();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Hands the host activity to ActivityManager.removeActivity rather than popping
                // the fragment.
                ActivityManager.getInstance().removeActivity(getActivity());
                break;
            case R.id.amc_tousu_tv:
                ((NewGongshiActivity) getActivity()).clickHomeBtn1();
                break;
        }
    }

    /**
     * Clears mDatas and notifies first, so the previous tab's rows disappear while the new request
     * is pending.
     */
    private void clickTab1(){
        if(mDatas!=null)
            mDatas=null;
        adapter.notifyDataSetChanged();

        temptab.setTextColor(Color.BLACK);
        temptab = tab1;
        temptab.setTextColor(Color.rgb(18, 119, 199));
        mType = 3;
        getData();
    }

    /**
     * Same sequence as clickTab1, but sends type 1.
     */
    private void clickTab2(){
        if(mDatas!=null)
            mDatas=null;
        adapter.notifyDataSetChanged();

        temptab.setTextColor(Color.BLACK);
        temptab = tab2;
        temptab.setTextColor(Color.rgb(18, 119, 199));
        mType = 1;
        getData();
    }

    /**
     * Same sequence as clickTab1, but sends type 2.
     */
    private void clickTab3(){
        if(mDatas!=null)
            mDatas=null;
        adapter.notifyDataSetChanged();

        temptab.setTextColor(Color.BLACK);
        temptab = tab3;
        temptab.setTextColor(Color.rgb(18, 119, 199));
        mType = 2;
        getData();
    }

    /**
     * One listener shared by the three tabs, dispatching on view id.
     */
    View.OnClickListener l = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab1:
                    clickTab1();
                    Log.e("123","tab1");
                    break;
                case R.id.tab2:
                    clickTab2();
                    Log.e("123","tab2");
                    break;
                case R.id.tab3:
                    Log.e("123","tab3");
                    clickTab3();
                    break;
            }
        }
    };

    /**
     * Refreshes the list, then expands groups 0 and 1 only when at least two groups exist. For
     * example, a result of one group expands nothing, and a result of five expands only the first
     * two.
     */
    private void setExpData() {
        adapter.notifyDataSetChanged();
        if(mDatas!=null&&mDatas.getResult()!=null&&mDatas.getResult().size()>=2){
            mExplistview.expandGroup(0);
            mExplistview.expandGroup(1);
        }
    }

    /**
     * The request is asynchronous. mDatas is filled later in onSuccess, not when this method
     * returns.
     */
    private void getData() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryWorkPriceInfo");
        params.put("token", MyApplication.getInstance(getActivity()).getToken());
        params.put("type", mType);
        // City id comes from the same preference entry as the city name shown in the note.
        params.put("city", SharedPreUtil.getValue(getActivity(), SharedPreUtil.CITYINFO, "id"));
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened here is dismissed at the top of both onSuccess and
                // onFailure.
                DialogUtil.showProgressDialog(getActivity(), "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                String result = null;
                try {
                    // The body is decoded as GBK. An unsupported-encoding error would fall into
                    // the catch below.
                    result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(getActivity(), "暂无信息！");
                    } else {
                        Gson gson = new Gson();
                        // Malformed JSON throws, which the catch turns into a toast. A body of
                        // only whitespace makes Gson return null, and the following getCode call
                        // then throws into the same catch.
                        mDatas = gson.fromJson(result, GongshiCankaoBean.class);
                        // Code 0 means success. Any other code shows the server's msg, and the
                        // empty-string concatenation prints "null" when msg is missing.
                        if (mDatas.getCode() == 0) {
                            setExpData();
                        } else {
                            DialogUtil.showToast(getActivity(), mDatas.getMsg() + "");
                        }
                    }
                } catch (Exception e) {
                    DialogUtil.showToast(getActivity(), "暂无信息！");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // Network or HTTP errors show the same toast as an empty body. mDatas stays null
                // from the preceding tab click.
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(getActivity(), "暂无信息！");
            }
        });
    }

    /**
     * Reads mDatas live on every call and holds no copy. Each change needs notifyDataSetChanged to
     * be seen.
     */
    private class MyExpAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Returns zero while mDatas or its result list is null. An empty list draws nothing.
            return mDatas!=null&&mDatas.getResult()!=null&&mDatas.getResult().size()>0?mDatas.getResult().size():0;
        }

        @Override
        public int getChildrenCount(int groupPostion) {
            // Only called for existing groups, so a positive group count guarantees mDatas is
            // non-null here. A null custList gives zero children.
            return mDatas.getResult().get(groupPostion).getCustList()!=null&&mDatas.getResult().get(groupPostion).getCustList().size()>0?mDatas.getResult().get(groupPostion).getCustList().size():0;
        }

        @Override
        public Object getGroup(int groupPostion) {
            // Returns null rather than throwing when no data is loaded.
            return mDatas!=null&&mDatas.getResult()!=null&&mDatas.getResult().size()>0?mDatas.getResult().get(groupPostion):null;
        }

        @Override
        public Object getChild(int groupPostion, int childPostions) {
            // Each level of the chain is checked for null before the child is indexed.
            return mDatas!=null&&mDatas.getResult()!=null&&mDatas.getResult().get(groupPostion)!=null&&mDatas.getResult().get(groupPostion).getCustList()!=null&&mDatas.getResult().get(groupPostion).getCustList().size()>0?mDatas.getResult().get(groupPostion).getCustList().get(childPostions):null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are simply positions.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosistion, boolean isExpanded, View convertView, ViewGroup parent) {
            // Uses the view-holder pattern: a new row is inflated once, its subviews are cached in
            // the tag, and recycled rows reuse them.
            final GroupViewHolder holder;
            if (convertView == null) {
                holder = new GroupViewHolder();
                // Inflated with a null parent, so layout parameters from the item root are not
                // applied against the list.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_group_gongshicankao, null);
                holder.groupNameTv = (TextView) convertView.findViewById(R.id.item_totalname_tv);
                holder.groupPriceTv = (TextView) convertView.findViewById(R.id.item_jiage_tv);
                holder.groupArraw = (ImageView) convertView.findViewById(R.id.item_jiantou_iv);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // Title and price come from the group at this position in mDatas' result list.
            holder.groupNameTv.setText(mDatas.getResult().get(groupPosistion).getTitle());
            holder.groupPriceTv.setText(mDatas.getResult().get(groupPosistion).getPrice());

            return convertView;
        }

        @Override
        public View getChildView(int groupPosistion, int childPosistion, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildViewHolder holder;
            if (convertView == null) {
                holder = new ChildViewHolder();
                // Same holder reuse as getGroupView, using the child item layout.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_child_gongshicankao, null);
                holder.childNameTv = (TextView) convertView.findViewById(R.id.item_childname_tv);
                holder.childPriceTv = (TextView) convertView.findViewById(R.id.item_childjiage_tv);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            Log.e("123","title:"+mDatas.getResult().get(groupPosistion).getCustList().get(childPosistion).getTitle());

            // Text comes from the custList entry at this child position under the given group.
            holder.childNameTv.setText(mDatas.getResult().get(groupPosistion).getCustList().get(childPosistion).getTitle());
            holder.childPriceTv.setText(mDatas.getResult().get(groupPosistion).getCustList().get(childPosistion).getPrice());
            return convertView;
        }
    }

    /**
     * Cached in a group row's tag by getGroupView.
     */
    private class GroupViewHolder {
        private TextView groupNameTv;
        private TextView groupPriceTv;
        private ImageView groupArraw;
    }

    /**
     * Cached in a child row's tag by getChildView.
     */
    private class ChildViewHolder {
        private TextView childNameTv;
        private TextView childPriceTv;
    }

    // Builds a slide animation from the last tab position to the given view; it is never started.
    private void animationBuleBotton(View view) {
        AnimationSet animationSetup = new AnimationSet(true);
        // The delta values are offsets from the view's own position. For example, with lastX 0 and
        // a view at x 240, the animation runs from offset 0 to 240.
        TranslateAnimation animation = new TranslateAnimation(lastX, view.getX(), 0.0f, 0.0f);
        // Recorded so the next call starts from this view's x. In the example above, lastX becomes
        // 240.
        lastX = view.getX();
        animation.setDuration(200);
        animationSetup.addAnimation(animation);
        // Keeps the end offset applied after finishing, if the set is ever run.
        animationSetup.setFillAfter(true);
    }
}
