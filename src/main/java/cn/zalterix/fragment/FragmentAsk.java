/*
 * Shows a question-and-answer home screen: a header with an ad image, a solved-question count,
 * three groups of two expert avatars and eight category buttons, above a paged list of questions
 * loaded from a servlet. onCreateView wires the views and calls getAskDatas. Only a successful
 * head response (code 0) stores mHeadDatas, fills the header through initHeadView and makes the
 * first getBodyListDatas call. The fields page, isLoadMore and aid are shared by pull-to-refresh,
 * footer load and category clicks. They are read again when each body response arrives, which then
 * replaces or extends mBodyDatas for MyAdapter to render.
 */
package cn.zalterix.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.activity.LoginActivity;
import cn.zalterix.activity.ShowWebActivity;
import cn.zalterix.activity.ZiXunSearchActivity;
import cn.zalterix.activity.ZixunQuChakanActivity;
import cn.zalterix.activity.ZixunTiwenActivity;
import cn.zalterix.activity.ZixunTiwenXiangqingActivity;
import cn.zalterix.activity.ZixunZhuanjiaLiebiaoActivity;
import cn.zalterix.bean.ZixunHomeBodyList;
import cn.zalterix.bean.ZixunHomeHeadBean;
import cn.zalterix.bean.ZixunTiaoZhuanDetail;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.CircleNetImageView;
import cn.zalterix.view.PullToRefreshView;
import cn.zalterix.view.ShowFullImageActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Acts as its own listener for header refresh, footer load and clicks on the fixed header views;
 * the eight category buttons use zixunBtnClickListener instead.
 */
public class FragmentAsk extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterLoadListener,View.OnClickListener {

    /**
     * These header fields are all looked up in headView, not in the fragment's root layout, so
     * they stay null until assignViews runs.
     */
    private NetworkImageView faGangchengIv;
    private RelativeLayout faSousuoRl;
    private TextView faSousuoTv;
    private RelativeLayout faTiwenRl;
    private TextView faTiwenTv;
    private TextView faTotalrenTv;
    private TextView faQuchakanTv;
    private RelativeLayout fmChedaifuRl;
    private TextView fmChedaifuTv;
    private TextView fmChedaifuweixiuTv;
    private CircleNetImageView fmChedaifuZhuanjialogo01Iv;
    private TextView fmChedaifuZhuanjianame01Tv;
    private CircleNetImageView fmChedaifuZhuanjialogo02Iv;
    private TextView fmChedaifuZhuanjianame02Tv;
    private RelativeLayout fmWeixiuzhuanjiaRl;
    private TextView fmWeixiuzhuanjiaTv;
    private TextView fmWeixiujishiTv;
    private CircleNetImageView fmWeixiuZhuanjialogo01Iv;
    private TextView fmWeixiuZhuanjianame01Tv;
    private CircleNetImageView fmWeixiuZhuanjialogo02Iv;
    private TextView fmWeixiuZhuanjianame02Tv;
    private RelativeLayout fmTepinRl;
    private TextView fmTepinTv;
    private TextView fmTepinweixiuTv;
    private CircleNetImageView fmTepinZhuanjialogo01Iv;
    private TextView fmTepinZhuanjianame01Tv;
    private CircleNetImageView fmTepinZhuanjialogo02Iv;
    private TextView fmTepinZhuanjianame02Tv;
    /**
     * Unlike the header fields, the refresh container and the list are found in the fragment's
     * root layout.
     */
    private PullToRefreshView mPullToRefreshView = null;
    private ListView mListView = null;
    private View headView;
    private ZixunHomeHeadBean mHeadDatas;
    /**
     * One-based page number sent with each body request. A footer load raises it, a header refresh
     * or category click sets it back to 1, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Decides whether a body response is appended or replaces the list, and which refresh
     * indicator is finished. It is read when the response arrives, not when the request is sent.
     */
    private boolean isLoadMore = false;
    /**
     * Stays null until the first body response with code 0; the adapter reports zero rows while it
     * is null.
     */
    private ZixunHomeBodyList mBodyDatas;
    /**
     * A button's index equals its tag and the aid it selects; button 0 matches the initial aid of
     * 0.
     */
    private Button[] mZixunBtns = new Button[8];
    /**
     * Indexed by each row's getAid(), so the aid values in a body response must lie in 0..7 to
     * pick an entry.
     */
    private int[] mZixunTypeBack = new int[]{
            R.drawable.weixiuright0,
            R.drawable.weixiuright1,
            R.drawable.weixiuright2,
            R.drawable.weixiuright3,
            R.drawable.weixiuright4,
            R.drawable.weixiuright5,
            R.drawable.weixiuright6,
            R.drawable.weixiuright7
    };
    /**
     * Text colors for a row's category label, indexed by the row's aid in the same way as
     * mZixunTypeBack.
     */
    private int[] mZixunBtnsColors = new int[]{
            Color.rgb(5, 135, 204),
            Color.rgb(109, 192, 38),
            Color.rgb(251, 143, 114),
            Color.rgb(149, 109, 218),
            Color.rgb(241, 192, 115),
            Color.rgb(69, 201, 173),
            Color.rgb(254, 210, 70),
            Color.rgb(93, 173, 238)
    };
    /**
     * Holds each button's original text colors, captured in assignViews before any change, so a
     * deselected button can get them back.
     */
    private ColorStateList[] colorses = new ColorStateList[8];
    /**
     * Selected category index sent as "aid" with every body request; onDestroy resets it to 0.
     */
    private int aid = 0;
    /**
     * initHeadView applies these at index i + 1, so entry 0 is never used there and button 0 keeps
     * its layout background.
     */
    private int[] btnbackgrounds = new int[]{
            R.drawable.selectorzixun01,
            R.drawable.selectorzixun02,
            R.drawable.selectorzixun03,
            R.drawable.selectorzixun04,
            R.drawable.selectorzixun05,
            R.drawable.selectorzixun06,
            R.drawable.selectorzixun07,
            R.drawable.selectorzixun08
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_ask, container, false);
        // The header is inflated on its own, without a parent, and then handed to the list as a
        // header view that scrolls with the rows.
        headView = LayoutInflater.from(getActivity()).inflate(R.layout.head_zixun, null);
        // Must run before the listener calls below, because every view field is null until it is
        // assigned here.
        assignViews(view, headView);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        mPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        mPullToRefreshView.getFooterView().setFooterProgressBarDrawable(getResources().getDrawable(R.drawable.progress_circular));
        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        mListView.addHeaderView(headView);
        // The adapter must exist before any body response arrives, since getBodyListDatas calls
        // notifyDataSetChanged on it.
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        // Starts only the head request; the question list is first loaded from inside that
        // request's success path.
        getAskDatas();
        return view;
    }

    /**
     * root is the fragment layout and supplies only the refresh view and the list; view is
     * headView and supplies every other field and the eight buttons.
     */
    private void assignViews(View root, View view) {
        faGangchengIv = (NetworkImageView) view.findViewById(R.id.fa_gangcheng_iv);
        faSousuoRl = (RelativeLayout) view.findViewById(R.id.fa_sousuo_rl);
        faSousuoTv = (TextView) view.findViewById(R.id.fa_sousuo_tv);
        faTiwenRl = (RelativeLayout) view.findViewById(R.id.fa_tiwen_rl);
        faTiwenTv = (TextView) view.findViewById(R.id.fa_tiwen_tv);
        faTotalrenTv = (TextView) view.findViewById(R.id.fa_totalren_tv);
        faQuchakanTv = (TextView) view.findViewById(R.id.fa_quchakan_tv);
        fmChedaifuRl = (RelativeLayout) view.findViewById(R.id.fm_chedaifu_rl);
        fmChedaifuTv = (TextView) view.findViewById(R.id.fm_chedaifu_tv);
        fmChedaifuweixiuTv = (TextView) view.findViewById(R.id.fm_chedaifuweixiu_tv);
        fmChedaifuZhuanjialogo01Iv = (CircleNetImageView) view.findViewById(R.id.fm_chedaifu_zhuanjialogo01_iv);
        fmChedaifuZhuanjianame01Tv = (TextView) view.findViewById(R.id.fm_chedaifu_zhuanjianame01_tv);
        fmChedaifuZhuanjialogo02Iv = (CircleNetImageView) view.findViewById(R.id.fm_chedaifu_zhuanjialogo02_iv);
        fmChedaifuZhuanjianame02Tv = (TextView) view.findViewById(R.id.fm_chedaifu_zhuanjianame02_tv);
        fmWeixiuzhuanjiaRl = (RelativeLayout) view.findViewById(R.id.fm_weixiuzhuanjia_rl);
        fmWeixiuzhuanjiaTv = (TextView) view.findViewById(R.id.fm_weixiuzhuanjia_tv);
        fmWeixiujishiTv = (TextView) view.findViewById(R.id.fm_weixiujishi_tv);
        fmWeixiuZhuanjialogo01Iv = (CircleNetImageView) view.findViewById(R.id.fm_weixiu_zhuanjialogo01_iv);
        fmWeixiuZhuanjianame01Tv = (TextView) view.findViewById(R.id.fm_weixiu_zhuanjianame01_tv);
        fmWeixiuZhuanjialogo02Iv = (CircleNetImageView) view.findViewById(R.id.fm_weixiu_zhuanjialogo02_iv);
        fmWeixiuZhuanjianame02Tv = (TextView) view.findViewById(R.id.fm_weixiu_zhuanjianame02_tv);
        fmTepinRl = (RelativeLayout) view.findViewById(R.id.fm_tepin_rl);
        fmTepinTv = (TextView) view.findViewById(R.id.fm_tepin_tv);
        fmTepinweixiuTv = (TextView) view.findViewById(R.id.fm_tepinweixiu_tv);
        fmTepinZhuanjialogo01Iv = (CircleNetImageView) view.findViewById(R.id.fm_tepin_zhuanjialogo01_iv);
        fmTepinZhuanjianame01Tv = (TextView) view.findViewById(R.id.fm_tepin_zhuanjianame01_tv);
        fmTepinZhuanjialogo02Iv = (CircleNetImageView) view.findViewById(R.id.fm_tepin_zhuanjialogo02_iv);
        fmTepinZhuanjianame02Tv = (TextView) view.findViewById(R.id.fm_tepin_zhuanjianame02_tv);
        mPullToRefreshView = (PullToRefreshView) root.findViewById(R.id.mPullRefreshView);
        mListView = (ListView) root.findViewById(R.id.lstv);

        mZixunBtns[0] = (Button) view.findViewById(R.id.test_button01);
        mZixunBtns[1] = (Button) view.findViewById(R.id.test_button02);
        mZixunBtns[2] = (Button) view.findViewById(R.id.test_button03);
        mZixunBtns[3] = (Button) view.findViewById(R.id.test_button04);
        mZixunBtns[4] = (Button) view.findViewById(R.id.test_button05);
        mZixunBtns[5] = (Button) view.findViewById(R.id.test_button06);
        mZixunBtns[6] = (Button) view.findViewById(R.id.test_button07);
        mZixunBtns[7] = (Button) view.findViewById(R.id.test_button08);

        faGangchengIv.setOnClickListener(this);
        faSousuoRl.setOnClickListener(this);
        faTiwenRl.setOnClickListener(this);
        faQuchakanTv.setOnClickListener(this);
        fmChedaifuRl.setOnClickListener(this);
        fmWeixiuzhuanjiaRl.setOnClickListener(this);
        fmTepinRl.setOnClickListener(this);

        // Each tag is stored as an Integer and read back with toString and parseInt in
        // zixunBtnClickListener. Colors are captured here, before button 0 is turned white below.
        for (int i = 0; i < mZixunBtns.length; i++) {
            mZixunBtns[i].setTag(i);
            colorses[i] = mZixunBtns[i].getTextColors();
            mZixunBtns[i].setOnClickListener(zixunBtnClickListener);
        }
        // Button 0 starts selected with white text so the visible state matches the initial aid of
        // 0.
        mZixunBtns[0].setFocusable(true);
        mZixunBtns[0].setSelected(true);
        mZixunBtns[0].setTextColor(Color.WHITE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fa_gangcheng_iv:
                // The ad image opens a web page only when the head data is loaded and adurl is
                // non-empty and contains "http"; otherwise the tap does nothing.
                if (mHeadDatas != null && mHeadDatas.getResult() != null && !TextUtils.isEmpty(mHeadDatas.getResult().getAdurl()) &&
                        mHeadDatas.getResult().getAdurl().contains("http")) {
                    Intent intent = new Intent();
                    intent.putExtra("url", mHeadDatas.getResult().getAdurl());
                    ActivityManager.getInstance().startNextActivityWithParam(intent, getActivity(), ShowWebActivity.class);
                }
                break;
            case R.id.fa_sousuo_rl:
                ActivityManager.getInstance().startNextActivity(getActivity(), ZiXunSearchActivity.class);
                break;
            case R.id.fa_tiwen_rl:
                // Asking a question requires login. Otherwise the login screen is started for a
                // result under request code 1000.
                if (MyApplication.getInstance(getActivity()).isLogin()) {
                    Intent intent0 = new Intent();
                    intent0.putExtra("jid", 0);
                    ActivityManager.getInstance().startNextActivityWithParam(intent0, getActivity(), ZixunTiwenActivity.class);
                } else {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1000);
                }
                break;
            case R.id.fa_quchakan_tv:
                Intent intent1 = new Intent();
                // mHeadDatas is only assigned after a code-0 response, so before that the count
                // passed on is 0.
                if (mHeadDatas != null) {
                    intent1.putExtra("num", mHeadDatas.getResult().getCount());
                } else {
                    intent1.putExtra("num", 0);
                }
                ActivityManager.getInstance().startNextActivityWithParam(intent1, getActivity(), ZixunQuChakanActivity.class);
                break;
            case R.id.fm_chedaifu_rl:
                Intent intent = new Intent();
                // The three expert blocks open the same list screen and differ only by the "type"
                // extra: 1, 2 or 3.
                intent.putExtra("type", 1);
                ActivityManager.getInstance().startNextActivityWithParam(intent, getActivity(), ZixunZhuanjiaLiebiaoActivity.class);
                break;
            case R.id.fm_weixiuzhuanjia_rl:
                Intent intent2 = new Intent();
                intent2.putExtra("type", 2);
                ActivityManager.getInstance().startNextActivityWithParam(intent2, getActivity(), ZixunZhuanjiaLiebiaoActivity.class);
                break;
            case R.id.fm_tepin_rl:
                Intent intent3 = new Intent();
                intent3.putExtra("type", 3);
                ActivityManager.getInstance().startNextActivityWithParam(intent3, getActivity(), ZixunZhuanjiaLiebiaoActivity.class);
                break;
            default:
                break;
        }
    }

    private MyAdapter adapter;

    @Override
    public void onFooterLoad(PullToRefreshView pullToRefreshView) {
        page++;
        isLoadMore = true;
        getBodyListDatas();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
        // A header pull reloads only the question list from page 1 under the current aid; the head
        // data is not fetched again.
        page = 1;
        isLoadMore = false;
        getBodyListDatas();
    }

    private void getAskDatas() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryQuestionsHead");
        // A logged-out user sends an empty token rather than leaving the parameter out.
        if (MyApplication.getInstance(getActivity()).isLogin()) {
            params.put("token", MyApplication.getInstance(getActivity()).getToken());
        } else {
            params.put("token", "");
        }
        // City id and brand come from stored preferences; the stored brand also chooses the header
        // wording in initHeadView.
        params.put("cityid", SharedPreUtil.getValue(getActivity(), SharedPreUtil.CITYINFO, "id"));
        params.put("brand", SharedPreUtil.getValue(getActivity(), SharedPreUtil.CARINFO, "pinpai"));
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The response bytes are decoded as GBK before being parsed as JSON.
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    // An empty body only shows the no-data toast; mHeadDatas and the list stay as
                    // they were.
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(getActivity(), "暂无数据！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        ZixunHomeHeadBean tempHead = gson.fromJson(result, ZixunHomeHeadBean.class);
                        // Only code 0 stores the head, fills the header and triggers the first
                        // body load; any other code leaves the list empty until the user pulls to
                        // refresh.
                        if (tempHead.getCode() == 0) {
                            mHeadDatas = tempHead;
                            initHeadView();
                            getBodyListDatas();
                        } else {
                            // Appending "" turns a null message into the text "null" instead of
                            // passing null to the toast.
                            DialogUtil.showToast(getActivity(), tempHead.getMsg() + "");
                        }
                    }
                } catch (Exception e) {
                    // Parse errors and failures inside initHeadView land here and are only
                    // printed, so the body list is not loaded in that case.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed head request only shows the no-data toast; no body request follows.
                DialogUtil.showToast(getActivity(), "暂无数据！");
            }
        });
    }

    /**
     * Expects mHeadDatas with a non-null result; it is only called right after a code-0 head
     * response.
     */
    private void initHeadView() {
        // A header image or avatar URL is applied only when it is non-empty and contains "http";
        // otherwise the view keeps its layout content.
        if (!TextUtils.isEmpty(mHeadDatas.getResult().getImageurl()) && mHeadDatas.getResult().getImageurl().contains("http")) {
            faGangchengIv.setImageUrl(mHeadDatas.getResult().getImageurl(), BitmapCache.getImageloader(getActivity()));
        }
        // The brand-specific sentence needs both a login and a non-empty stored brand; in every
        // other case the generic sentence is shown. Both wrap the count in a colored font tag for
        // Html.fromHtml.
        if (MyApplication.getInstance(getActivity()).isLogin() && !SharedPreUtil.getValue(getActivity(), SharedPreUtil.CARINFO, "pinpai").isEmpty()) {
            Spanned content = Html.fromHtml("已有<font color=\"#1376c7\">" + mHeadDatas.getResult().getCount() + "</font>个与您同品牌车的问题被解决了");
            faTotalrenTv.setText(content);
        } else {
            Spanned content = Html.fromHtml("共有<font color=\"#1376c7\">" + mHeadDatas.getResult().getCount() + "</font>个问题被解决");
            faTotalrenTv.setText(content);
        }

        // Each expert group has its own try block, so a null or short list skips only the rest of
        // that group. Example: a cdfList with one entry fills slot 01, then get(1) throws and slot
        // 02 keeps its layout content.
        try {
            // Avatar and name are set together, so a slot whose headpic lacks "http" keeps both
            // its layout picture and its layout name.
            if (!TextUtils.isEmpty(mHeadDatas.getResult().getCdfList().get(0).getHeadpic()) && mHeadDatas.getResult().getCdfList().get(0).getHeadpic().contains("http")) {
                fmChedaifuZhuanjialogo01Iv.setImageUrl(mHeadDatas.getResult().getCdfList().get(0).getHeadpic(), BitmapCache.getImageloader(getActivity()));
                fmChedaifuZhuanjianame01Tv.setText(mHeadDatas.getResult().getCdfList().get(0).getName());
            }
            if (!TextUtils.isEmpty(mHeadDatas.getResult().getCdfList().get(1).getHeadpic()) && mHeadDatas.getResult().getCdfList().get(1).getHeadpic().contains("http")) {
                fmChedaifuZhuanjialogo02Iv.setImageUrl(mHeadDatas.getResult().getCdfList().get(1).getHeadpic(), BitmapCache.getImageloader(getActivity()));
                fmChedaifuZhuanjianame02Tv.setText(mHeadDatas.getResult().getCdfList().get(1).getName());
            }
        } catch (Exception e) {
        }
        //维修专家
        try {
            if (!TextUtils.isEmpty(mHeadDatas.getResult().getJsList().get(0).getHeadpic()) && mHeadDatas.getResult().getJsList().get(0).getHeadpic().contains("http")) {
                fmWeixiuZhuanjialogo01Iv.setImageUrl(mHeadDatas.getResult().getJsList().get(0).getHeadpic(), BitmapCache.getImageloader(getActivity()));
                fmWeixiuZhuanjianame01Tv.setText(mHeadDatas.getResult().getJsList().get(0).getName());
            }
            if (!TextUtils.isEmpty(mHeadDatas.getResult().getJsList().get(1).getHeadpic()) && mHeadDatas.getResult().getJsList().get(1).getHeadpic().contains("http")) {
                fmWeixiuZhuanjialogo02Iv.setImageUrl(mHeadDatas.getResult().getJsList().get(1).getHeadpic(), BitmapCache.getImageloader(getActivity()));
                fmWeixiuZhuanjianame02Tv.setText(mHeadDatas.getResult().getJsList().get(1).getName());
            }
        } catch (Exception e) {
        }

        //特聘专家
        try {
            if (!TextUtils.isEmpty(mHeadDatas.getResult().getZjList().get(0).getHeadpic()) && mHeadDatas.getResult().getZjList().get(0).getHeadpic().contains("http")) {
                fmTepinZhuanjialogo01Iv.setImageUrl(mHeadDatas.getResult().getZjList().get(0).getHeadpic(), BitmapCache.getImageloader(getActivity()));
                fmTepinZhuanjianame01Tv.setText(mHeadDatas.getResult().getZjList().get(0).getName());
            }
            if (!TextUtils.isEmpty(mHeadDatas.getResult().getZjList().get(1).getHeadpic()) && mHeadDatas.getResult().getZjList().get(1).getHeadpic().contains("http")) {
                fmTepinZhuanjialogo02Iv.setImageUrl(mHeadDatas.getResult().getZjList().get(1).getHeadpic(), BitmapCache.getImageloader(getActivity()));
                fmTepinZhuanjianame02Tv.setText(mHeadDatas.getResult().getZjList().get(1).getName());
            }
        } catch (Exception e) {
        }

        //问题种类初始化
        for (int i = 0; i < mHeadDatas.getResult().getAsktype().size(); i++) {
            mZixunBtns[i + 1].setVisibility(View.VISIBLE);
            mZixunBtns[i + 1].setText(mHeadDatas.getResult().getAsktype().get(i).getName());
            mZixunBtns[i + 1].setBackgroundResource(btnbackgrounds[i + 1]);
        }
    }

    /**
     * Handles all eight category buttons, which are told apart by the index stored as their tag.
     */
    View.OnClickListener zixunBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("123", "view.getTag():" + view.getTag());
            // The tag index becomes aid directly, so button 3 requests aid 3.
            aid = Integer.parseInt(view.getTag().toString());
            // A category change always starts over from page 1 and replaces the list rather than
            // appending to it.
            isLoadMore = false;
            page = 1;
            // Exactly one button ends up selected with white text; every other button gets back
            // the colors captured in colorses.
            for (int i = 0; i < mZixunBtns.length; i++) {
                if (i == Integer.parseInt(view.getTag().toString())) {
                    mZixunBtns[i].setFocusable(true);
                    mZixunBtns[i].setSelected(true);
                    mZixunBtns[i].setTextColor(Color.WHITE);
                } else {
                    mZixunBtns[i].setFocusable(false);
                    mZixunBtns[i].setSelected(false);
                    mZixunBtns[i].setTextColor(colorses[i]);
                }
            }
            getBodyListDatas();
        }
    };

    /**
     * Sends page and aid as they are now; the response callbacks read isLoadMore and page again
     * when the answer arrives.
     */
    private void getBodyListDatas() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryQuestionsBody");
        // The token is read whether or not the user is logged in, unlike in getAskDatas.
        params.put("token", MyApplication.getInstance(getActivity()).getToken());
        params.put("page", page);
        params.put("aid", aid);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened here is closed at the start of both onSuccess and
                // onFailure.
                DialogUtil.showProgressDialog(getActivity(), "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(getActivity(), "暂无数据！");
                    } else {
                        Gson gson = new Gson();
                        ZixunHomeBodyList tempList = gson.fromJson(result, ZixunHomeBodyList.class);
                        if (tempList.getCode() == 0) {
                            // On load-more the new page's rows are added after the rows already
                            // held; otherwise the response object replaces the whole list.
                            if (isLoadMore) {
                                mBodyDatas.getResult().addAll(tempList.getResult());
                            } else {
                                mBodyDatas = tempList;
                            }
                            // The adapter refresh is posted to the list's message queue, so it
                            // runs after the current callback returns.
                            mListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            Log.e("333", "0:::adapter.notifyDataSetChanged()");
                        } else {
                            // A non-zero code on a refresh or category change clears the old rows
                            // so the previous category's questions do not remain. On load-more the
                            // rows already shown are kept.
                            if (!isLoadMore) {
                                if (mBodyDatas != null && mBodyDatas.getResult() != null) {
                                    mBodyDatas.getResult().clear();
                                    adapter.notifyDataSetChanged();
                                    Log.e("333", "1:::adapter.notifyDataSetChanged()");
                                }
                            }
                            DialogUtil.showToast(getActivity(), "暂无数据！");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtil.showToast(getActivity(), "暂无数据！");
                } finally {
                    // Runs whether parsing succeeded or threw, so the indicator that started this
                    // request is always finished.
                    if (isLoadMore) {
                        mPullToRefreshView.onFooterLoadFinish();
                    } else {
                        mPullToRefreshView.onHeaderRefreshFinish();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(getActivity(), "暂无数据！");
                if (isLoadMore) {
                    // Undoes the increment from onFooterLoad, so a retry asks for the same page; a
                    // failed refresh leaves page at 1.
                    page--;
                    mPullToRefreshView.onFooterLoadFinish();
                } else {
                    mPullToRefreshView.onHeaderRefreshFinish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts the category back to 0 to match button 0, which assignViews selects when a new view
        // is built.
        aid = 0;
    }

    /**
     * Reads mBodyDatas directly on every call, so replacing or appending to it takes effect on the
     * next notifyDataSetChanged.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // No rows are reported until a body response with a result has been stored.
            if (mBodyDatas == null || mBodyDatas.getResult() == null) {
                return 0;
            } else {
                return mBodyDatas.getResult().size();
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A new row view is inflated only when none is recycled; its child views are cached in
            // a ViewHolder stored as the row's tag.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_zixunshouye, null);
                holder = new ViewHolder();
                holder.item_head_cv = (CircleNetImageView) view.findViewById(R.id.item_head_cv);
                holder.item_username_tv = (TextView) view.findViewById(R.id.item_username_tv);
                holder.item_zhuangtai_iv = (TextView) view.findViewById(R.id.item_zhuangtai_iv);
                holder.item_biaozhi_tv = (TextView) view.findViewById(R.id.item_biaozhi_tv);
                holder.item_chexing_tv = (TextView) view.findViewById(R.id.item_chexing_tv);
                holder.item_neirong_tv = (TextView) view.findViewById(R.id.item_neirong_tv);
                holder.item_data_tv = (TextView) view.findViewById(R.id.item_data_tv);
                holder.item_tupian1_iv = (CircleNetImageView) view.findViewById(R.id.item_tupian1_iv);
                holder.item_tupian2_iv = (CircleNetImageView) view.findViewById(R.id.item_tupian2_iv);
                holder.item_tupian3_iv = (CircleNetImageView) view.findViewById(R.id.item_tupian3_iv);
                // 提问内容图
                holder.itemNRTupians[0] = (NetworkImageView) view.findViewById(R.id.item_neirongphoto1_iv);
                holder.itemNRTupians[1] = (NetworkImageView) view.findViewById(R.id.item_neirongphoto2_iv);
                holder.itemNRTupians[2] = (NetworkImageView) view.findViewById(R.id.item_neirongphoto3_iv);
                //  维修人数
                holder.item_renshu_tv = (TextView) view.findViewById(R.id.item_renshu_tv);
                holder.item_biaozhi_iv = (ImageView) view.findViewById(R.id.item_biaozhi_iv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The default and error images are set on every bind, so a missing or failed avatar
            // shows the user icon.
            holder.item_head_cv.setDefaultImageResId(R.drawable.user_icon);
            holder.item_head_cv.setErrorImageResId(R.drawable.user_icon);
            if (!TextUtils.isEmpty(mBodyDatas.getResult().get(position).getHeadurl()) && mBodyDatas.getResult().get(position).getHeadurl().contains("http")) {
                holder.item_head_cv.setImageUrl(mBodyDatas.getResult().get(position).getHeadurl(), BitmapCache.getImageloader(getActivity()));
            } else {
                // An empty URL makes NetworkImageView cancel any pending load and show its default
                // image, which clears an avatar left over from a recycled row.
                holder.item_head_cv.setImageUrl("", BitmapCache.getImageloader(getActivity()));
            }
            // Each of the three small images is shown only when its URL contains "http"; otherwise
            // it is set to GONE, so a recycled row shows no stale picture.
            if (!TextUtils.isEmpty(mBodyDatas.getResult().get(position).getMecurl1()) && mBodyDatas.getResult().get(position).getMecurl1().contains("http")) {
                holder.item_tupian1_iv.setVisibility(View.VISIBLE);
                holder.item_tupian1_iv.setImageUrl(mBodyDatas.getResult().get(position).getMecurl1(), BitmapCache.getImageloader(getActivity()));
            } else {
                holder.item_tupian1_iv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mBodyDatas.getResult().get(position).getMecurl2()) && mBodyDatas.getResult().get(position).getMecurl2().contains("http")) {
                holder.item_tupian2_iv.setVisibility(View.VISIBLE);
                holder.item_tupian2_iv.setImageUrl(mBodyDatas.getResult().get(position).getMecurl2(), BitmapCache.getImageloader(getActivity()));
            } else {
                holder.item_tupian2_iv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mBodyDatas.getResult().get(position).getMecurl3()) && mBodyDatas.getResult().get(position).getMecurl3().contains("http")) {
                holder.item_tupian3_iv.setVisibility(View.VISIBLE);
                holder.item_tupian3_iv.setImageUrl(mBodyDatas.getResult().get(position).getMecurl3(), BitmapCache.getImageloader(getActivity()));
            } else {
                holder.item_tupian3_iv.setVisibility(View.GONE);
            }
            holder.item_username_tv.setText(mBodyDatas.getResult().get(position).getName());
            holder.item_chexing_tv.setText(mBodyDatas.getResult().get(position).getBrand());
            //[已解决]
            if(mBodyDatas.getResult().get(position).getStat().equals("已解决")){
                holder.item_zhuangtai_iv.setTextColor(Color.rgb(255,128,0));
            }else{
                holder.item_zhuangtai_iv.setTextColor(Color.rgb(170,170,170));
            }
            holder.item_zhuangtai_iv.setText("[" + mBodyDatas.getResult().get(position).getStat() + "]");
            // A count of 0 shows a fixed sentence; any other count is wrapped in a red font tag
            // and passed through Html.fromHtml.
            if (mBodyDatas.getResult().get(position).getAnsNum() == 0) {
                holder.item_renshu_tv.setText("暂无维修专家解答");
            } else {
                Spanned content = Html.fromHtml("<font color=\"#ff0000\">" + mBodyDatas.getResult().get(position).getAnsNum() + "</font>个维修专家解答");
                holder.item_renshu_tv.setText(content);
            }
            holder.item_biaozhi_tv.setText(mBodyDatas.getResult().get(position).getAname());
            holder.item_neirong_tv.setText(mBodyDatas.getResult().get(position).getContent());
            holder.item_data_tv.setText(mBodyDatas.getResult().get(position).getDate());
            // The row's aid picks both the label color and the icon background. Example: aid 2
            // gives Color.rgb(251, 143, 114) and weixiuright2.
            holder.item_biaozhi_tv.setTextColor(mZixunBtnsColors[mBodyDatas.getResult().get(position).getAid()]);
            holder.item_biaozhi_iv.setBackgroundResource(mZixunTypeBack[mBodyDatas.getResult().get(position).getAid()]);
            // 处理提问内容图
            for (int jj = 0; jj < holder.itemNRTupians.length; jj++) {
                holder.itemNRTupians[jj].setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mBodyDatas.getResult().get(position).getPath())) {
                // The path field is split on commas, and part ii goes to image slot ii. Example:
                // three parts with an empty middle part show slots 0 and 2 and hide slot 1.
                final String[] paths = mBodyDatas.getResult().get(position).getPath().split(",");
                for (int ii = 0; ii < paths.length; ii++) {
                    if (!TextUtils.isEmpty(paths[ii]) && paths[ii].contains("http")) {
                        holder.itemNRTupians[ii].setVisibility(View.VISIBLE);
                        // The URL is kept as the view's tag so the shared click listener can pass
                        // it on to the full-image screen.
                        holder.itemNRTupians[ii].setTag(paths[ii]);
                        holder.itemNRTupians[ii].setImageUrl(paths[ii], BitmapCache.getImageloader(getActivity()));
                    } else {
                        holder.itemNRTupians[ii].setVisibility(View.GONE);
                    }
                }
            } else {
                for (int ii = 0; ii < holder.itemNRTupians.length; ii++) {
                    holder.itemNRTupians[ii].setVisibility(View.GONE);
                }
            }
            // One listener serves all three content images; it reads the URL from whichever view
            // was tapped.
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("path", view.getTag().toString());
                    ActivityManager.getInstance().startNextActivityWithParam(intent, getActivity(), ShowFullImageActivity.class);
                }
            };

            for (NetworkImageView imageView : holder.itemNRTupians) {
                imageView.setOnClickListener(l);
            }

            // The click builds a detail object from the row at the final position captured during
            // this bind. Each rebind replaces the listener, so a recycled row opens its current
            // item.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    ZixunTiaoZhuanDetail bean = new ZixunTiaoZhuanDetail();
                    bean.setQid(mBodyDatas.getResult().get(position).getQid());
                    bean.setContent(mBodyDatas.getResult().get(position).getContent());
                    bean.setBrand(mBodyDatas.getResult().get(position).getBrand());
                    bean.setDate(mBodyDatas.getResult().get(position).getDate());
                    // The full comma-separated path string is passed as photourl1, not split into
                    // separate URLs.
                    bean.setPhotourl1(mBodyDatas.getResult().get(position).getPath());
                    intent.putExtra("data", bean);
                    intent.putExtra("source", false);
                    ActivityManager.getInstance().startNextActivityWithParam(intent, getActivity(), ZixunTiwenXiangqingActivity.class);
                }
            });
            return view;
        }
    }

    /**
     * One instance per inflated row, stored as the row's tag. The three-slot array matches the
     * three content image views found in getView.
     */
    class ViewHolder {
        CircleNetImageView item_tupian1_iv;
        CircleNetImageView item_tupian2_iv;
        CircleNetImageView item_tupian3_iv;
        CircleNetImageView item_head_cv;
        TextView item_username_tv;
        TextView item_zhuangtai_iv;
        TextView item_biaozhi_tv;
        TextView item_chexing_tv;
        TextView item_neirong_tv;
        TextView item_data_tv;
        NetworkImageView[] itemNRTupians = new NetworkImageView[3];
        TextView item_renshu_tv;
        ImageView item_biaozhi_iv;
    }
}
