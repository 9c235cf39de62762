/*
 * Builds the home screen from one server response: a slideshow, eight shortcut tiles, a headline,
 * up to three entries each from the mechanics and cdfs lists, and a repair-shop list. onCreateView
 * inflates the layout and wires the views, onResume shows the stored city and posts a
 * firstPageInfo request, and the response handler parses the reply with Gson into mDataBean and
 * then calls loadSuccess to fill the views. mDataBean is the shared state: it is null until the
 * first parsed response, and onClick reads it to open the headline page or a detail screen for the
 * tapped entry. Other taps start activities through ActivityManager, and some of them depend on
 * login state or the stored city name.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.activity.AcciOneActivity;
import cn.zalterix.activity.CarERecordActivity;
import cn.zalterix.activity.CitySelectActivity;
import cn.zalterix.activity.FastQueryActivity;
import cn.zalterix.activity.HelpCompActivity;
import cn.zalterix.activity.LoginActivity;
import cn.zalterix.activity.MainActivity;
import cn.zalterix.activity.MineCarBarnActivity;
import cn.zalterix.activity.NewGongshiActivity;
import cn.zalterix.activity.QueryPoliceActivity;
import cn.zalterix.activity.ShowWebActivity;
import cn.zalterix.activity.ToutiaoActivity;
import cn.zalterix.activity.ZixunZhuanjiaXiangqingActivity;
import cn.zalterix.adapter.HomeWeixiuchangAdapter;
import cn.zalterix.bean.HomeBean;
import cn.zalterix.bean.ZixunZhuanjiaList;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.CircleNetImageView;
import cn.zalterix.view.MyListView;
import cn.zalterix.view.SlideShowView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 主界面Fragment
 */
public class FragmentHome extends Fragment implements View.OnClickListener {
    private TextView cityName;
    private SlideShowView mSlideShowView;
    private RelativeLayout mRelativeLayout;
    /**
     * Gives the slideshow a one-element URL array in onCreateView before any ads arrive;
     * loadSuccess builds its own local arrays and never updates this field.
     */
    private String[] imageUrls = {""};
    private CircleNetImageView mainCarIcon;// 上方头像
    private TextView maintenanceTv;// 维修店名
    private TextView teachTv;// 本地维修点名
    private TextView toutiaoContent;// 头条内容
    private RelativeLayout top;// 顶部
    private ImageView mainBaseline, myBaseline, askBaseline, acciBaseline;// 顶部分割线
    private ImageView mainheadIv, mycarheadIv, askheadIv, acciheadIv;// 顶部分类图形
    // 维修点
    private RelativeLayout home_teach01_rl, home_teach02_rl, home_teach03_rl;
    private CircleNetImageView homeTeachIcon1, homeTeachIcon2,
            homeTeachIcon3;//本地维修点头像
    private TextView homeTeachName1, homeTeachName2, homeTeachName3;//本地维修点名称
    private TextView homeTeachMiaoshu1, homeTeachMiaoshu2, homeTeachMiaoshu3;//本地维修点描述
    // 四个主线
    private TextView mainheadTv1;// 维修
    private TextView mycarheadTv1;// 我的车辆
    private TextView askheadTv1;// 车代服
    private TextView acciheadTv1;// 事故处理
    private TextView fhGengduoTv;
    // 头条
    private ImageView item_type_Iv;
    // 车代服
    private RelativeLayout homeChedaifu01Rl, homeChedaifu02Rl,
            homeChedaifu03Rl;
    private CircleNetImageView homeChedaifuIcon1, homeChedaifuIcon2,
            homeChedaifuIcon3;//车代服头像
    private TextView homeChedaifuName1, homeChedaifuName2, homeChedaifuName3;//车代服名称
    private TextView homeChedaifuMiaoshu1, homeChedaifuMiaoshu2, homeChedaifuMiaoshu3;//车代服描述

    // 数据
    private HomeWeixiuchangAdapter adapter;
    MyListView mListView;
    /**
     * The eight shortcut rows, each routed by its view id in onClick; the loop in assignViews
     * attaches the listener to every slot, so each of the eight lookups has to find a view in the
     * layout.
     */
    private RelativeLayout homeForworsTo[] = new RelativeLayout[8];
    /**
     * Shortcut icons, indexed the same as defaultimages and the server's menus list: slot i shows
     * defaultimages[i] until menus.get(i) supplies a loadable URL.
     */
    private NetworkImageView mainimageviews[] = new NetworkImageView[8];
    /**
     * Bundled icons for the eight shortcut slots, in slot order, used both as placeholder and as
     * error image.
     */
    private int defaultimages[] = {R.drawable.main_01, R.drawable.main_02,
            R.drawable.main_03, R.drawable.main_04, R.drawable.main_05,
            R.drawable.main_06, R.drawable.main_07, R.drawable.main_09};

    /**
     * Latest parsed home response: null until the first successful parse, replaced on every parsed
     * response whatever its code, and read by onClick, setWeixiujishi, setChedaifu and
     * loadSuccess.
     */
    private HomeBean mDataBean;
    /**
     * The six brand and field pairs are filled by index: the unnumbered pair and pairs 1 and 2
     * show cdfs entries 0 to 2, and pairs 3 to 5 show mechanics entries 0 to 2.
     */
    private TextView azhShanchangpinpaiTv;
    private TextView azhShanchanglingyuTv;
    private TextView azhShanchangpinpai1Tv;
    private TextView azhShanchanglingyu1Tv;
    private TextView azhShanchangpinpai2Tv;
    private TextView azhShanchanglingyu2Tv;
    private TextView azhShanchangpinpai3Tv;
    private TextView azhShanchanglingyu3Tv;
    private TextView azhShanchangpinpai4Tv;
    private TextView azhShanchanglingyu4Tv;
    private TextView azhShanchangpinpai5Tv;
    private TextView azhShanchanglingyu5Tv;
    /**
     * Container of the mechanics section; loadSuccess hides it, along with its three rows, when
     * the list is null or empty.
     */
    private LinearLayout fh_bendijishi_ll;

    /**
     * Looks up every view in the inflated layout and attaches this fragment as the click listener,
     * so it must run before onClick can fire and before onCreateView sets the list adapter on
     * mListView.
     */
    private void assignViews(View view) {

        top = (RelativeLayout) view.findViewById(R.id.top);

        mainCarIcon = (CircleNetImageView) view.findViewById(R.id.main_car_icon);
        mainheadIv = (ImageView) view.findViewById(R.id.mainheadIv);
        teachTv = (TextView) view.findViewById(R.id.teachTv);
        //本地维修点
        homeTeachIcon1 = (CircleNetImageView) view.findViewById(R.id.home_teach_icon1);
        homeTeachName1 = (TextView) view.findViewById(R.id.home_teach_name1);

        homeTeachIcon2 = (CircleNetImageView) view.findViewById(R.id.home_teach_icon2);
        homeTeachName2 = (TextView) view.findViewById(R.id.home_teach_name2);

        homeTeachIcon3 = (CircleNetImageView) view.findViewById(R.id.home_teach_icon3);
        homeTeachName3 = (TextView) view.findViewById(R.id.home_teach_name3);
        fhGengduoTv = (TextView) view.findViewById(R.id.fh_gengduo_tv);

        homeTeachMiaoshu1 = (TextView) view.findViewById(R.id.home_teach_miaoshu1);
        homeTeachMiaoshu2 = (TextView) view.findViewById(R.id.home_teach_miaoshu2);
        homeTeachMiaoshu3 = (TextView) view.findViewById(R.id.home_teach_miaoshu3);

        home_teach01_rl = (RelativeLayout) view.findViewById(R.id.home_teach01_rl);
        home_teach02_rl = (RelativeLayout) view.findViewById(R.id.home_teach02_rl);
        home_teach03_rl = (RelativeLayout) view.findViewById(R.id.home_teach03_rl);

        item_type_Iv = (ImageView) view.findViewById(R.id.item_type_Iv);
        maintenanceTv = (TextView) view.findViewById(R.id.maintenanceTv);
        cityName = (TextView) view.findViewById(R.id.cityname_tv);
        toutiaoContent = (TextView) view.findViewById(R.id.toutiaoneirong_tv);
        fh_bendijishi_ll = (LinearLayout) view.findViewById(R.id.fh_bendijishi_ll);

        // Slot 0 uses the same id as mainheadIv above, so both fields refer to one view.
        mainimageviews[0] = (NetworkImageView) view.findViewById(R.id.mainheadIv);
        mainimageviews[1] = (NetworkImageView) view.findViewById(R.id.mainheadIv1);
        mainimageviews[2] = (NetworkImageView) view.findViewById(R.id.mainheadIv2);
        mainimageviews[3] = (NetworkImageView) view.findViewById(R.id.mainheadIv3);
        mainimageviews[4] = (NetworkImageView) view.findViewById(R.id.mainheadIv4);
        mainimageviews[5] = (NetworkImageView) view.findViewById(R.id.mainheadIv5);
        mainimageviews[6] = (NetworkImageView) view.findViewById(R.id.mainheadIv6);
        mainimageviews[7] = (NetworkImageView) view.findViewById(R.id.mainheadIv7);
        //车代服
        homeChedaifu01Rl = (RelativeLayout) view.findViewById(R.id.home_chedaifu01_rl);
        homeChedaifuIcon1 = (CircleNetImageView) view.findViewById(R.id.home_chedaifu_icon1);
        homeChedaifuName1 = (TextView) view.findViewById(R.id.home_chedaifu_name1);
        homeChedaifuMiaoshu1 = (TextView) view.findViewById(R.id.home_chedaifu_miaoshu1);

        homeChedaifu02Rl = (RelativeLayout) view.findViewById(R.id.home_chedaifu02_rl);
        homeChedaifuIcon2 = (CircleNetImageView) view.findViewById(R.id.home_chedaifu_icon2);
        homeChedaifuName2 = (TextView) view.findViewById(R.id.home_chedaifu_name2);
        homeChedaifuMiaoshu2 = (TextView) view.findViewById(R.id.home_chedaifu_miaoshu2);

        homeChedaifu03Rl = (RelativeLayout) view.findViewById(R.id.home_chedaifu03_rl);
        homeChedaifuIcon3 = (CircleNetImageView) view.findViewById(R.id.home_chedaifu_icon3);
        homeChedaifuName3 = (TextView) view.findViewById(R.id.home_chedaifu_name3);
        homeChedaifuMiaoshu3 = (TextView) view.findViewById(R.id.home_chedaifu_miaoshu3);
        azhShanchangpinpaiTv = (TextView) view.findViewById(R.id.azh_shanchangpinpai_tv);
        azhShanchanglingyuTv = (TextView) view.findViewById(R.id.azh_shanchanglingyu_tv);
        azhShanchangpinpai1Tv = (TextView) view.findViewById(R.id.azh_shanchangpinpai1_tv);
        azhShanchanglingyu1Tv = (TextView) view.findViewById(R.id.azh_shanchanglingyu1_tv);
        azhShanchangpinpai2Tv = (TextView) view.findViewById(R.id.azh_shanchangpinpai2_tv);
        azhShanchanglingyu2Tv = (TextView) view.findViewById(R.id.azh_shanchanglingyu2_tv);
        azhShanchangpinpai3Tv = (TextView) view.findViewById(R.id.azh_shanchangpinpai3_tv);
        azhShanchanglingyu3Tv = (TextView) view.findViewById(R.id.azh_shanchanglingyu3_tv);
        azhShanchangpinpai4Tv = (TextView) view.findViewById(R.id.azh_shanchangpinpai4_tv);
        azhShanchanglingyu4Tv = (TextView) view.findViewById(R.id.azh_shanchanglingyu4_tv);
        azhShanchangpinpai5Tv = (TextView) view.findViewById(R.id.azh_shanchangpinpai5_tv);
        azhShanchanglingyu5Tv = (TextView) view.findViewById(R.id.azh_shanchanglingyu5_tv);
        // The car avatar falls back to a bundled drawable both before a URL is set and when
        // loading fails; loadSuccess sets a URL only for a logged-in user.
        mainCarIcon.setDefaultImageResId(R.drawable.user_car_icon);
        mainCarIcon.setErrorImageResId(R.drawable.user_car_icon);
        cityName.setOnClickListener(this);
        toutiaoContent.setOnClickListener(this);
        home_teach01_rl.setOnClickListener(this);
        home_teach02_rl.setOnClickListener(this);
        home_teach03_rl.setOnClickListener(this);

        homeChedaifu01Rl.setOnClickListener(this);
        homeChedaifu02Rl.setOnClickListener(this);
        homeChedaifu03Rl.setOnClickListener(this);

        fhGengduoTv.setOnClickListener(this);

        mainCarIcon.setOnClickListener(this);

        homeForworsTo[0] = (RelativeLayout) view.findViewById(R.id.home_xiuche_rl);
        homeForworsTo[1] = (RelativeLayout) view.findViewById(R.id.home_chedaifu_rl);
        homeForworsTo[2] = (RelativeLayout) view.findViewById(R.id.home_aichedangan_rl);
        homeForworsTo[3] = (RelativeLayout) view.findViewById(R.id.home_gongshifei_rl);
        homeForworsTo[4] = (RelativeLayout) view.findViewById(R.id.home_shiguchuli_rl);
        homeForworsTo[5] = (RelativeLayout) view.findViewById(R.id.home_shiguchaxun_rl);
        homeForworsTo[6] = (RelativeLayout) view.findViewById(R.id.home_lipei_rl);
        homeForworsTo[7] = (RelativeLayout) view.findViewById(R.id.home_weizhang_rl);
        // Enhanced for over the filled array; a layout without one of the eight ids would leave a
        // null slot, and the call here would throw.
        for (RelativeLayout item : homeForworsTo) {
            item.setOnClickListener(this);
        }

        mListView = (MyListView) view.findViewById(R.id.item_weixiuchang_lv);

        // mainimageviews[i] gets defaultimages[i] as both placeholder and error image, so the two
        // arrays must keep the same length and order.
        for (int i = 0; i < mainimageviews.length; i++) {
            mainimageviews[i].setDefaultImageResId(defaultimages[i]);
            mainimageviews[i].setErrorImageResId(defaultimages[i]);
        }
    }

    /**
     * Creates the slideshow inside its container, binds the other views and attaches the shop-list
     * adapter; no data is fetched here, because the request goes out from onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.rel_viewpager);
        mSlideShowView = new SlideShowView(mRelativeLayout, getActivity());

        mSlideShowView.init(imageUrls, null);
        // assignViews has to come before setAdapter, because it is the step that assigns
        // mListView.
        assignViews(view);
        // mDataBean is normally still null at this point; the adapter gets fresh data later
        // through notifyDataSetChanged(mDataBean) in loadSuccess.
        adapter = new HomeWeixiuchangAdapter(getActivity(), mDataBean);
        mListView.setAdapter(adapter);
        return view;
    }

    /**
     * Runs on every return to the fragment, for example after CitySelectActivity or LoginActivity,
     * so the city label and the whole home data set are reloaded each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The label is set before the request goes out, so it shows the stored city even when the
        // request fails.
        cityName.setText(SharedPreUtil.getValue(getActivity(), SharedPreUtil.CITYINFO, "name"));
        refreshHomedata();
    }

    /**
     * Dispatches on the tapped view's id; the shared Intent it is filled only in the cases that
     * pass extras.
     */
    @Override
    public void onClick(View v) {
        Intent it = new Intent();
        switch (v.getId()) {
            // Login-gated: a logged-in user goes to MineCarBarnActivity, and anyone else goes to
            // LoginActivity with request code 1000; the car-record tile repeats this pattern.
            case R.id.main_car_icon:
                if (MyApplication.getInstance(getActivity()).isLogin()) {
                    ActivityManager.getInstance().startNextActivity(getActivity(), MineCarBarnActivity.class);
                } else {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1000);
                }
                break;
            // After a city is picked, the next onResume shows the new name and requests data for
            // the new city id.
            case R.id.cityname_tv:
                ActivityManager.getInstance().startNextActivity(getActivity(), CitySelectActivity.class);
                break;

            // This case and the next one cast the host to MainActivity, so the fragment must be
            // attached to that activity or the tap throws ClassCastException.
            case R.id.home_xiuche_rl:// 维修
                ((MainActivity) getActivity()).clickMaintenanceBtn();
                break;
            case R.id.home_chedaifu_rl:// 车代服
                ((MainActivity) getActivity()).clickAskBtn();
                break;
            case R.id.home_aichedangan_rl:// 爱车档案
                if (MyApplication.getInstance(getActivity()).isLogin()) {
                    ActivityManager.getInstance().startNextActivity(getActivity(), CarERecordActivity.class);
                } else {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1000);
                }
                break;
            case R.id.home_gongshifei_rl:// 工时费
                ActivityManager.getInstance().startNextActivity(getActivity(), NewGongshiActivity.class);
                break;
            case R.id.home_weizhang_rl:// 违章
                ActivityManager.getInstance().startNextActivity(getActivity(), HelpCompActivity.class);
                break;
            case R.id.home_shiguchuli_rl:// 事故处理
                // Accident handling opens only when the stored city name contains 南京; any other
                // city gets the not-yet-available toast.
                if (SharedPreUtil.getValue(getActivity(), SharedPreUtil.CITYINFO, "name").contains("南京")) {
                    ActivityManager.getInstance().startNextActivity(getActivity(), AcciOneActivity.class);
                } else {
                    DialogUtil.showToast(getActivity(), "当前城市暂未开通，敬请期待！");
                }
                break;
            case R.id.home_shiguchaxun_rl:// 事故查询
                ActivityManager.getInstance().startNextActivity(getActivity(), FastQueryActivity.class);
                break;
            case R.id.home_lipei_rl:
                // QueryPoliceActivity receives type 0 as an extra.
                it.putExtra("type", 0);
                ActivityManager.getInstance().startNextActivityWithParam(it, getActivity(), QueryPoliceActivity.class);
                break;
            case R.id.fh_gengduo_tv:
                ActivityManager.getInstance().startNextActivity(getActivity(), ToutiaoActivity.class);
                break;
            case R.id.toutiaoneirong_tv:
                // Opens the first news item's URL in ShowWebActivity; with no data or an empty
                // news list the tap does nothing.
                if (mDataBean != null && mDataBean.getResult().getNews() != null && mDataBean.getResult().getNews().size() > 0) {
                    it.putExtra("url", mDataBean.getResult().getNews().get(0).getUrl());
                    ActivityManager.getInstance().startNextActivityWithParam(it, getActivity(), ShowWebActivity.class);
                }
                break;
            case R.id.home_chedaifu01_rl:
                // The try block also absorbs a tap before any data has loaded, when mDataBean is
                // null and the dereference throws; the size checks of more than 0, 1 and 2 mean
                // row n opens only when entry n exists.
                try {
                    if (mDataBean.getResult() != null && mDataBean.getResult().getCdfs() != null && mDataBean.getResult().getCdfs().size() > 0) {
                        setChedaifu(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.home_chedaifu02_rl:
                try {
                    if (mDataBean.getResult() != null && mDataBean.getResult().getCdfs() != null && mDataBean.getResult().getCdfs().size() > 1) {
                        setChedaifu(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.home_chedaifu03_rl:
                try {
                    if (mDataBean.getResult() != null && mDataBean.getResult().getCdfs() != null && mDataBean.getResult().getCdfs().size() > 2) {
                        setChedaifu(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same pattern for the mechanics rows: row 1, 2 or 3 calls setWeixiujishi with index
            // 0, 1 or 2, and only when the list is that long.
            case R.id.home_teach01_rl:
                try {
                    if (mDataBean.getResult() != null && mDataBean.getResult().getMechanics() != null && mDataBean.getResult().getMechanics().size() > 0) {
                        setWeixiujishi(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.home_teach02_rl:
                try {
                    if (mDataBean.getResult() != null && mDataBean.getResult().getMechanics() != null && mDataBean.getResult().getMechanics().size() > 1) {
                        setWeixiujishi(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.home_teach03_rl:
                try {
                    if (mDataBean.getResult() != null && mDataBean.getResult().getMechanics() != null && mDataBean.getResult().getMechanics().size() > 2) {
                        setWeixiujishi(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 维修机师信息
     */
    private void setWeixiujishi(int i) {
        // Copies fifteen fields of mechanics entry i into a ZixunZhuanjiaList.ResultEntity, which
        // ZixunZhuanjiaXiangqingActivity receives under the "data" extra; callers have already
        // checked that index i exists.
        Intent it = new Intent();
        ZixunZhuanjiaList.ResultEntity mData = new ZixunZhuanjiaList.ResultEntity();
        mData.setCnl(mDataBean.getResult().getMechanics().get(i).getCnl());
        mData.setDtNum(mDataBean.getResult().getMechanics().get(i).getDtNum());
        mData.setHeadpic(mDataBean.getResult().getMechanics().get(i).getHeadpic());
        mData.setIscoll(mDataBean.getResult().getMechanics().get(i).getIscoll());
        mData.setJid(mDataBean.getResult().getMechanics().get(i).getJid());
        mData.setName(mDataBean.getResult().getMechanics().get(i).getName());
        mData.setOffhours(mDataBean.getResult().getMechanics().get(i).getOffhours());
        mData.setType(mDataBean.getResult().getMechanics().get(i).getType());
        mData.setZwmc(mDataBean.getResult().getMechanics().get(i).getZwmc());
        mData.setScly(mDataBean.getResult().getMechanics().get(i).getScly());
        mData.setYhhd(mDataBean.getResult().getMechanics().get(i).getYhhd());
        mData.setSummary(mDataBean.getResult().getMechanics().get(i).getSummary());
        mData.setScpp(mDataBean.getResult().getMechanics().get(i).getScpp());
        mData.setQyjjurl(mDataBean.getResult().getMechanics().get(i).getQyjjurl());
        mData.setQuelist(mDataBean.getResult().getMechanics().get(i).getQuelist());
        // putExtra with an object compiles only for a Serializable or Parcelable type, so
        // ResultEntity has to remain one of them.
        it.putExtra("data", mData);
        ActivityManager.getInstance().startNextActivityWithParam(it, getActivity(), ZixunZhuanjiaXiangqingActivity.class);

    }

    /**
     * 车代服信息
     */
    private void setChedaifu(int i) {
        // Same copy as setWeixiujishi but from the cdfs list, so both lists open the same detail
        // screen with the same field set; a field added to ResultEntity has to be copied in both
        // methods.
        Intent it = new Intent();
        ZixunZhuanjiaList.ResultEntity mData = new ZixunZhuanjiaList.ResultEntity();
        mData.setCnl(mDataBean.getResult().getCdfs().get(i).getCnl());
        mData.setDtNum(mDataBean.getResult().getCdfs().get(i).getDtNum());
        mData.setHeadpic(mDataBean.getResult().getCdfs().get(i).getHeadpic());
        mData.setIscoll(mDataBean.getResult().getCdfs().get(i).getIscoll());
        mData.setJid(mDataBean.getResult().getCdfs().get(i).getJid());
        mData.setName(mDataBean.getResult().getCdfs().get(i).getName());
        mData.setOffhours(mDataBean.getResult().getCdfs().get(i).getOffhours());
        mData.setType(mDataBean.getResult().getCdfs().get(i).getType());
        mData.setZwmc(mDataBean.getResult().getCdfs().get(i).getZwmc());
        mData.setScly(mDataBean.getResult().getCdfs().get(i).getScly());
        mData.setYhhd(mDataBean.getResult().getCdfs().get(i).getYhhd());
        mData.setSummary(mDataBean.getResult().getCdfs().get(i).getSummary());
        mData.setScpp(mDataBean.getResult().getCdfs().get(i).getScpp());
        mData.setQyjjurl(mDataBean.getResult().getCdfs().get(i).getQyjjurl());
        mData.setQuelist(mDataBean.getResult().getCdfs().get(i).getQuelist());

        it.putExtra("data", mData);
        ActivityManager.getInstance().startNextActivityWithParam(it, getActivity(), ZixunZhuanjiaXiangqingActivity.class);
    }

    /**
     * 刷新首页数据
     */
    private void refreshHomedata() {
        // Reads the stored city id and falls back to a fixed default code when none has been
        // saved, so the request always carries a city.
        String cityid = SharedPreUtil.getValue(getActivity(), SharedPreUtil.CITYINFO, "id");
        if (cityid.isEmpty()) {
            cityid = "320100";
        }
        // Posts the form fields fn=firstPageInfo, city and the current token; the reply is handled
        // asynchronously, and only a parsed code of 0 leads to loadSuccess.
        RequestParams params = new RequestParams();
        params.put("fn", "firstPageInfo");
        params.put("city", cityid);
        params.put("token", MyApplication.getInstance(getActivity()).getToken());

        String url = "http://203.0.113.8:8082/ServletInterface/servletLogin";
        MyHttpUtil.getInstance().getClient().post(url, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                        try {
                            // The body is decoded as GBK before parsing, and the log line prints
                            // the whole decoded response.
                            String result = new String(responseBody, "GBK");
                            Log.e("123","result:"+result);
                            // A zero-length body only shows the retry toast and leaves mDataBean
                            // as it was.
                            if (TextUtils.isEmpty(new String(responseBody))) {// 空数据
                                DialogUtil.showToast(getActivity(),
                                        "数据加载失败，请重试！");
                            } else { // 成功
                                Gson gson = new Gson();
                                // mDataBean is replaced before the code is checked, so after an
                                // error reply onClick reads the new bean while the views still
                                // show the previous data.
                                mDataBean = gson.fromJson(result,
                                        HomeBean.class);
                                // Code 0 means success; any other code shows the server's msg, and
                                // the "" prefix turns a null msg into the text null instead of
                                // throwing.
                                if (mDataBean.getCode() == 0) {
                                    // loadSuccess reads the field rather than taking a parameter,
                                    // so it must run only after the assignment above.
                                    loadSuccess();
                                } else {
                                    DialogUtil.showToast(getActivity(),
                                            "" + mDataBean.getMsg());
                                }

                            }
                        } catch (Exception e) {
                            // Any exception from parsing or from loadSuccess is printed and
                            // dropped, so a malformed body leaves the views as they were up to the
                            // step that failed.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                        // On a failed request only the retry toast appears; the data and views
                        // from the last success stay as they are.
                        DialogUtil.showToast(getActivity(),
                                "数据加载失败，请重试！");
                    }
                });
    }

    /**
     * Pushes mDataBean into the views section by section: car logo, slideshow, shortcut icons,
     * headline, mechanics, cdfs and shop list. It expects getResult, getAds and getMenus to be
     * non-null, while the mechanics and cdfs sections catch their own exceptions, so a bad entry
     * there does not stop the later sections.
     */
    private void loadSuccess() {
        if (MyApplication.getInstance(getActivity()).isLogin()) {
            String userurl = SharedPreUtil.getValue(getActivity(), SharedPreUtil.CARINFO, "carlogourl");
            // The stored car logo is loaded only when it contains "http"; otherwise the default
            // avatar set in assignViews stays.
            if (!TextUtils.isEmpty(userurl) && userurl.contains("http")) {
                mainCarIcon.setImageUrl(userurl, BitmapCache.getImageloader(getActivity()));
            }
        }
        // -----------------轮播图
        String[] imageUrls = new String[mDataBean.getResult().getAds().size()];
        // Builds two parallel arrays with one entry per ad: three ads give both arrays a length of
        // 3, index 1 holds the second ad's image and its link, and setNewDate receives both arrays
        // together.
        String[] imageForUrls = new String[mDataBean.getResult().getAds().size()];
        for (int i = 0; i < mDataBean.getResult().getAds().size(); i++) {
            imageUrls[i] = mDataBean.getResult().getAds().get(i).getImageurl();
            imageForUrls[i] = mDataBean.getResult().getAds().get(i).getUrl();
        }
        mSlideShowView.setNewDate(imageUrls, imageForUrls);
        // Each refresh resets the placeholders first, then loads a remote icon for slot i only
        // when menus.get(i) is non-empty and contains "http:". menus must hold at least eight
        // entries, because get(i) runs for every slot.
        for (int i = 0; i < mainimageviews.length; i++) {
            mainimageviews[i].setDefaultImageResId(defaultimages[i]);
            mainimageviews[i].setErrorImageResId(defaultimages[i]);
            if (!TextUtils.isEmpty(mDataBean.getResult().getMenus().get(i)) && mDataBean.getResult().getMenus().get(i).contains("http:")) {
                mainimageviews[i].setImageUrl(mDataBean.getResult().getMenus().get(i),
                        BitmapCache.getImageloader(getActivity()));
            }
        }
        // ---------------头条--------------------------
        toutiaoContent.setText(mDataBean.getResult().getNews() == null || mDataBean.getResult().getNews().isEmpty() ? "" : mDataBean.getResult().getNews().get(0).getTitle());

        // All three mechanics avatars get user_icon as placeholder before any URL is applied.
        homeTeachIcon1.setDefaultImageResId(R.drawable.user_icon);
        homeTeachIcon2.setDefaultImageResId(R.drawable.user_icon);
        homeTeachIcon3.setDefaultImageResId(R.drawable.user_icon);
        try {
            // Row visibility follows the list size: with two mechanics the section and rows 1 and
            // 2 are shown and row 3 is GONE, while a null or empty list hides the section and all
            // three rows.
            if (mDataBean != null && mDataBean.getResult().getMechanics() != null && mDataBean.getResult().getMechanics().size() != 0) {
                int mechanics = mDataBean.getResult().getMechanics().size();
                fh_bendijishi_ll.setVisibility(View.VISIBLE);
                home_teach01_rl.setVisibility(View.VISIBLE);
                home_teach02_rl.setVisibility(mechanics > 1 ? View.VISIBLE : View.GONE);
                home_teach03_rl.setVisibility(mechanics > 2 ? View.VISIBLE : View.GONE);
                // An avatar URL is applied only when that entry's headpic contains "http"; a null
                // headpic throws, and the empty catch then skips the rest of this section.
                if(mDataBean.getResult().getMechanics().get(0).getHeadpic().contains("http")){
                homeTeachIcon1.setImageUrl(mDataBean.getResult().getMechanics().get(0).getHeadpic(), BitmapCache.getImageloader(getActivity()));}
                if(mechanics > 1 && mDataBean.getResult().getMechanics().get(1).getHeadpic().contains("http")){
                homeTeachIcon2.setImageUrl(mDataBean.getResult().getMechanics().get(1).getHeadpic(), BitmapCache.getImageloader(getActivity()));}
                if(mechanics > 2 && mDataBean.getResult().getMechanics().get(2).getHeadpic().contains("http")){
                homeTeachIcon3.setImageUrl(mDataBean.getResult().getMechanics().get(2).getHeadpic(), BitmapCache.getImageloader(getActivity()));}
                homeTeachName1.setText(mDataBean.getResult().getMechanics().get(0).getName());
                if(mechanics > 1) homeTeachName2.setText(mDataBean.getResult().getMechanics().get(1).getName());
                if(mechanics > 2) homeTeachName3.setText(mDataBean.getResult().getMechanics().get(2).getName());

                homeTeachMiaoshu1.setText(mDataBean.getResult().getMechanics().get(0).getSummary());
                if(mechanics > 1) homeTeachMiaoshu2.setText(mDataBean.getResult().getMechanics().get(1).getSummary());
                if(mechanics > 2) homeTeachMiaoshu3.setText(mDataBean.getResult().getMechanics().get(2).getSummary());

                // Mechanics fill the brand and field pairs numbered 3 to 5, one pair per entry
                // that exists.
                azhShanchangpinpai3Tv.setText(mDataBean.getResult().getMechanics().get(0).getScpp());
                azhShanchanglingyu3Tv.setText(mDataBean.getResult().getMechanics().get(0).getScly());
                if(mechanics > 1){
                azhShanchangpinpai4Tv.setText(mDataBean.getResult().getMechanics().get(1).getScpp());
                azhShanchanglingyu4Tv.setText(mDataBean.getResult().getMechanics().get(1).getScly());}
                if(mechanics > 2){
                azhShanchangpinpai5Tv.setText(mDataBean.getResult().getMechanics().get(2).getScpp());
                azhShanchanglingyu5Tv.setText(mDataBean.getResult().getMechanics().get(2).getScly());}
            } else {
                fh_bendijishi_ll.setVisibility(View.GONE);
                home_teach01_rl.setVisibility(View.GONE);
                home_teach02_rl.setVisibility(View.GONE);
                home_teach03_rl.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        //车代服
        homeChedaifuIcon1.setDefaultImageResId(R.drawable.user_icon);
        // All three cdfs rows are hidden up front, and each is shown again only when the list has
        // more than 0, 1 or 2 entries, so rows never linger from an earlier, longer response.
        homeChedaifuIcon2.setDefaultImageResId(R.drawable.user_icon);
        homeChedaifuIcon3.setDefaultImageResId(R.drawable.user_icon);
        homeChedaifu01Rl.setVisibility(View.GONE);
        homeChedaifu02Rl.setVisibility(View.GONE);
        homeChedaifu03Rl.setVisibility(View.GONE);
        try {
            if (mDataBean != null && mDataBean.getResult().getCdfs() != null && mDataBean.getResult().getCdfs().size() != 0) {


                if (mDataBean.getResult().getCdfs().size() > 0) {
                    homeChedaifu01Rl.setVisibility(View.VISIBLE);
                    if(mDataBean.getResult().getCdfs().get(0).getHeadpic().contains("http")){
                    homeChedaifuIcon1.setImageUrl(mDataBean.getResult().getCdfs().get(0).getHeadpic(), BitmapCache.getImageloader(getActivity()));}
                    homeChedaifuName1.setText(mDataBean.getResult().getCdfs().get(0).getName());
                    homeChedaifuMiaoshu1.setText(mDataBean.getResult().getCdfs().get(0).getSummary());

                    // cdfs entries fill the unnumbered brand and field pair and the pairs numbered
                    // 1 and 2.
                    azhShanchangpinpaiTv.setText(mDataBean.getResult().getCdfs().get(0).getScpp());
                    azhShanchanglingyuTv.setText(mDataBean.getResult().getCdfs().get(0).getScly());
                }
                if (mDataBean.getResult().getCdfs().size() > 1) {
                    homeChedaifu02Rl.setVisibility(View.VISIBLE);
                    if(mDataBean.getResult().getCdfs().get(1).getHeadpic().contains("http")){
                    homeChedaifuIcon2.setImageUrl(mDataBean.getResult().getCdfs().get(1).getHeadpic(), BitmapCache.getImageloader(getActivity()));}
                    homeChedaifuName2.setText(mDataBean.getResult().getCdfs().get(1).getName());
                    homeChedaifuMiaoshu2.setText(mDataBean.getResult().getCdfs().get(1).getSummary());

                    azhShanchangpinpai1Tv.setText(mDataBean.getResult().getCdfs().get(1).getScpp());
                    azhShanchanglingyu1Tv.setText(mDataBean.getResult().getCdfs().get(1).getScly());
                }
                if (mDataBean.getResult().getCdfs().size() > 2) {
                    homeChedaifu03Rl.setVisibility(View.VISIBLE);
                    if(mDataBean.getResult().getCdfs().get(2).getHeadpic().contains("http")){
                    homeChedaifuIcon3.setImageUrl(mDataBean.getResult().getCdfs().get(2).getHeadpic(), BitmapCache.getImageloader(getActivity()));}
                    homeChedaifuName3.setText(mDataBean.getResult().getCdfs().get(2).getName());
                    homeChedaifuMiaoshu3.setText(mDataBean.getResult().getCdfs().get(2).getSummary());

                    azhShanchangpinpai2Tv.setText(mDataBean.getResult().getCdfs().get(2).getScpp());
                    azhShanchanglingyu2Tv.setText(mDataBean.getResult().getCdfs().get(2).getScly());
                }
            } else {
                homeChedaifu01Rl.setVisibility(View.GONE);
                homeChedaifu02Rl.setVisibility(View.GONE);
                homeChedaifu03Rl.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }

        // --------------维修厂-------
        if (mDataBean != null && mDataBean.getResult() != null && mDataBean.getResult().getEnterprises() != null && mDataBean.getResult().getEnterprises().size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged(mDataBean);
        } else {
            mListView.setVisibility(View.GONE);
        }

    }

}
