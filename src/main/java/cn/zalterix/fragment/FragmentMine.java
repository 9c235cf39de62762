/*
 * Builds the account page: a profile header, a default-vehicle card and a set of rows that open
 * other screens. onCreateView inflates the layout and binds every view once through assignViews.
 * Each onResume then refreshes the page in two steps. The profile header is filled from the
 * USERINFO store. The vehicle card is filled from a garage request, whose default car is also
 * written into the CARINFO store. Row clicks go through onClick, which sends logged-out users to
 * login for most account features.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.activity.AboutActivity;
import cn.zalterix.activity.CarERecordActivity;
import cn.zalterix.activity.ChangeHeadPicActivity;
import cn.zalterix.activity.LoginActivity;
import cn.zalterix.activity.MineAttentionActivity;
import cn.zalterix.activity.MineCarBarnActivity;
import cn.zalterix.activity.MyCommentActivity;
import cn.zalterix.activity.SettingActivity;
import cn.zalterix.activity.UploadedAccidentActivity;
import cn.zalterix.activity.ZiXunQicheWendaActivity;
import cn.zalterix.bean.MyCarListBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.CircleNetImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 我的界面
 *
 */
public class FragmentMine extends Fragment implements View.OnClickListener {

    /**
     * Header row; onClick opens login when logged out and the avatar screen when logged in.
     */
    private RelativeLayout fmDnegluRl;
    /**
     * Round avatar, loaded from the stored avatar URL or reset to the default user icon when
     * logged out.
     */
    private CircleNetImageView fmUserIcon;
    private TextView fmUsernameTv;
    private TextView fmUserphoneTv;
    /**
     * Vehicle card row; loadCarInfo shows it only while logged in, so its click handler needs no
     * login check of its own.
     */
    private RelativeLayout fmCheliangRl;
    private NetworkImageView fmCarIcon;
    private TextView fmCarnoTv;
    private TextView fmCartypeTv;
    /**
     * Badge whose background drawable is picked from the default car's type value in the garage
     * response.
     */
    private TextView fmCarrenzhengTv;
    private RelativeLayout fmDanganRl;
    private ImageView fmDangangiv;
    private RelativeLayout fmPingjiaRl;
    private ImageView fmPingjiaiv;
    private RelativeLayout fmShiguRl;
    private ImageView fmShiguiv;
    private RelativeLayout fmTieziRl;
    private ImageView fmTieziiv;
    private RelativeLayout fmTiwenRl;
    private ImageView fmTiweniv;
    private RelativeLayout fmGuanzhuRl;
    private ImageView fmGuanzhuiv;
    private RelativeLayout fmXiaoxiRl;
    private ImageView fmXiaoxiiv;
    private RelativeLayout fmZixunRl;
    private ImageView fmZixuniv;
    private RelativeLayout fmAitewoRl;
    private ImageView fmWodezixuniv;
    private RelativeLayout fmXitongRl;
    private ImageView fmXitongiv;
    private RelativeLayout fmAboutMeRl;

    /**
     * Must run before onResume touches any field, which is why onCreateView calls it before
     * returning the view. It looks up every row and icon, sets placeholder images and registers
     * this fragment as the shared click listener.
     */
    private void assignViews(View view) {
        fmDnegluRl = (RelativeLayout) view.findViewById(R.id.fm_dneglu_rl);
        fmUserIcon = (CircleNetImageView) view.findViewById(R.id.fm_user_icon);
        fmUsernameTv = (TextView) view.findViewById(R.id.fm_username_tv);
        fmUserphoneTv = (TextView) view.findViewById(R.id.fm_userphone_tv);
        fmCheliangRl = (RelativeLayout) view.findViewById(R.id.fm_cheliang_rl);
        fmCarIcon = (NetworkImageView) view.findViewById(R.id.fm_car_icon);
        fmCarnoTv = (TextView) view.findViewById(R.id.fm_carno_tv);
        fmCartypeTv = (TextView) view.findViewById(R.id.fm_cartype_tv);
        fmCarrenzhengTv = (TextView) view.findViewById(R.id.fm_carrenzheng_tv);
        fmDanganRl = (RelativeLayout) view.findViewById(R.id.fm_dangan_rl);
        fmDangangiv = (ImageView) view.findViewById(R.id.fm_dangangiv);
        fmPingjiaRl = (RelativeLayout) view.findViewById(R.id.fm_pingjia_rl);
        fmPingjiaiv = (ImageView) view.findViewById(R.id.fm_pingjiaiv);
        fmShiguRl = (RelativeLayout) view.findViewById(R.id.fm_shigu_rl);
        fmShiguiv = (ImageView) view.findViewById(R.id.fm_shiguiv);
        fmTieziRl = (RelativeLayout) view.findViewById(R.id.fm_tiezi_rl);
        fmTieziiv = (ImageView) view.findViewById(R.id.fm_tieziiv);
        fmTiwenRl = (RelativeLayout) view.findViewById(R.id.fm_tiwen_rl);
        fmTiweniv = (ImageView) view.findViewById(R.id.fm_tiweniv);
        fmGuanzhuRl = (RelativeLayout) view.findViewById(R.id.fm_guanzhu_rl);
        fmGuanzhuiv = (ImageView) view.findViewById(R.id.fm_guanzhuiv);
        fmXiaoxiRl = (RelativeLayout) view.findViewById(R.id.fm_xiaoxi_rl);
        fmXiaoxiiv = (ImageView) view.findViewById(R.id.fm_xiaoxiiv);
        fmZixunRl = (RelativeLayout) view.findViewById(R.id.fm_zixun_rl);
        fmZixuniv = (ImageView) view.findViewById(R.id.fm_zixuniv);
        fmAitewoRl = (RelativeLayout) view.findViewById(R.id.fm_aitewo_rl);
        fmWodezixuniv = (ImageView) view.findViewById(R.id.fm_wodezixuniv);
        fmXitongRl = (RelativeLayout) view.findViewById(R.id.fm_xitong_rl);
        fmXitongiv = (ImageView) view.findViewById(R.id.fm_xitongiv);
        fmAboutMeRl = (RelativeLayout) view.findViewById(R.id.fm_aboutme_rl);

        // Using the same drawable for default and error means a blank, missing or failing URL
        // always shows the stock icon instead of an empty frame.
        fmUserIcon.setDefaultImageResId(R.drawable.user_icon);
        fmUserIcon.setErrorImageResId(R.drawable.user_icon);
        fmCarIcon.setDefaultImageResId(R.drawable.car_icon);
        fmCarIcon.setErrorImageResId(R.drawable.car_icon);

        // Every row routes to the single onClick switch; a view registered here without a matching
        // case falls into the default branch and nothing happens.
        fmDnegluRl.setOnClickListener(this);
        fmCheliangRl.setOnClickListener(this);
        fmDanganRl.setOnClickListener(this);
        fmPingjiaRl.setOnClickListener(this);
        fmShiguRl.setOnClickListener(this);
        fmTieziRl.setOnClickListener(this);
        fmTiwenRl.setOnClickListener(this);
        fmGuanzhuRl.setOnClickListener(this);
        fmXiaoxiRl.setOnClickListener(this);
        fmZixunRl.setOnClickListener(this);
        fmAitewoRl.setOnClickListener(this);
        fmXitongRl.setOnClickListener(this);
        fmUserIcon.setOnClickListener(this);
        fmAboutMeRl.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Views are bound here, but data is loaded in onResume so it is current each time the page
        // becomes visible.
        assignViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning from login, the avatar screen or the garage shows the
        // updated name, avatar and default car without rebuilding the view.
        loadUserInfo();
        loadCarInfo();
    }

    /**
     * Shows profile data only when the app reports a login and a stored username exists; a
     * logged-in session with an empty username gets the logged-out header.
     */
    private void loadUserInfo() {
        if (MyApplication.getInstance(getActivity()).isLogin() &&
                !TextUtils.isEmpty(SharedPreUtil.getValue(getActivity(),SharedPreUtil.USERINFO, "username"))) {
            // The name line gets the stored username and the second line gets the nickname, both
            // read from the USERINFO preference group.
            fmUsernameTv.setText(SharedPreUtil.getValue(getActivity(),SharedPreUtil.USERINFO, "username"));
            fmUserphoneTv.setText(SharedPreUtil.getValue(getActivity(),SharedPreUtil.USERINFO, "nickname"));
            String headurl = SharedPreUtil.getValue(getActivity(),SharedPreUtil.USERINFO, "avatar");
            // An avatar value without "http" is skipped, so the view keeps whatever image it last
            // showed, which is the default icon on a fresh view.
            if (!TextUtils.isEmpty(headurl) && headurl.contains("http")) {
                fmUserIcon.setImageUrl(headurl, BitmapCache.getImageloader(getActivity()));
            }
        } else {
            // Logged-out state: a prompt in place of the name, an empty second line, and a null
            // URL so the avatar falls back to the default user icon set in assignViews.
            fmUsernameTv.setText("点击登录");
            fmUserphoneTv.setText("");
            fmUserIcon.setImageUrl(null, BitmapCache.getImageloader(getActivity()));
        }
    }

    /**
     * Hides the vehicle card when logged out and skips the network call entirely; when logged in
     * the card is shown first and filled in when the response arrives.
     */
    private void loadCarInfo() {
        if (MyApplication.getInstance(getActivity()).isLogin()) {
            fmCheliangRl.setVisibility(View.VISIBLE);
            getMyCarInfo();
        } else {
            fmCheliangRl.setVisibility(View.GONE);
        }
    }
    /**
     * Posts the queryMyGarage function name with the session token as form parameters. The
     * response is handled asynchronously, so the card keeps its previous content until a callback
     * runs.
     */
    private void getMyCarInfo() {
        RequestParams params = new RequestParams();
        params.put("fn", "queryMyGarage");
        params.put("token", MyApplication.getInstance(getActivity()).getToken());

        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar",
                params, new AsyncHttpResponseHandler() {
                    // The callbacks belong to a handler created on the main thread during
                    // onResume, so async-http delivers them there, which lets them change views
                    // directly.
                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                        // Any progress dialog shown through DialogUtil is closed before the body
                        // is parsed.
                        DialogUtil.dismissProgressDialog();
                        try {
                            // The body is decoded as GBK, not UTF-8; decoding it with another
                            // charset would garble the Chinese plate and model text.
                            String result = new String(responseBody, "GBK");
                            Log.e("result", result);
                            // An empty body changes nothing: neither the card nor the CARINFO
                            // store is touched.
                            if (!TextUtils.isEmpty(result)) {
                                Gson gson = new Gson();
                                MyCarListBean mDataList = gson.fromJson(result, MyCarListBean.class);
                                // Code 0 means the garage query succeeded. Any other code is
                                // treated as an empty garage, so the card shows its add-a-vehicle
                                // prompts and CARINFO is cleared.
                                if (mDataList.getCode() == 0) {
                                    //获取到车辆数据
                                    if(mDataList.getResult().size()>0){
                                        // Only the first entry with isdefault equal to 1 is used;
                                        // the break stops the scan there. If the list is empty or
                                        // has no default entry, both the card and CARINFO keep
                                        // their previous values.
                                        for (int j = 0; j < mDataList.getResult().size(); j++) {
                                            if(mDataList.getResult().get(j).getIsdefault()==1){
                                                // The default car is stored under fixed CARINFO keys
                                                // (chepaihao, carlogourl, pinpai, chexilie, chexing,
                                                // gid, bangding), with gid and type turned into
                                                // strings. The store is written before the views are
                                                // updated.
                                                SharedPreUtil.putValue(getActivity(),SharedPreUtil.CARINFO, "chepaihao",mDataList.getResult().get(j).getCarNo());
                                                SharedPreUtil.putValue(getActivity(),SharedPreUtil.CARINFO, "carlogourl",mDataList.getResult().get(j).getPicurl());
                                                SharedPreUtil.putValue(getActivity(),SharedPreUtil.CARINFO, "pinpai",mDataList.getResult().get(j).getBrand());
                                                SharedPreUtil.putValue(getActivity(),SharedPreUtil.CARINFO, "chexilie",mDataList.getResult().get(j).getHonda());
                                                SharedPreUtil.putValue(getActivity(),SharedPreUtil.CARINFO, "chexing",mDataList.getResult().get(j).getModel());
                                                SharedPreUtil.putValue(getActivity(),SharedPreUtil.CARINFO, "gid",String.valueOf(mDataList.getResult().get(j).getGid()));
                                                SharedPreUtil.putValue(getActivity(),SharedPreUtil.CARINFO, "bangding",String.valueOf(mDataList.getResult().get(j).getType()));
                                                // The logo is loaded only for URLs containing
                                                // "http". If getPicurl returns null, the call
                                                // throws, and the catch below shows the prompts
                                                // after CARINFO has already been written.
                                                if (mDataList.getResult().get(j).getPicurl().contains("http")) {
                                                    fmCarIcon.setImageUrl(mDataList.getResult().get(j).getPicurl(), BitmapCache.getImageloader(getActivity()));
                                                }
                                                fmCarnoTv.setText(mDataList.getResult().get(j).getCarNo());
                                                // The second line of the card shows the value from
                                                // getHonda, the same value stored under chexilie.
                                                fmCartypeTv.setText(mDataList.getResult().get(j).getHonda());

                                                // The type is compared as a string. For example,
                                                // type 1 becomes "1" and picks yanzheng0, and 2
                                                // picks yanzheng1. Both 0 and 3 pick yanzheng2. Any
                                                // other value leaves the badge visible with its
                                                // previous background.
                                                String status = String.valueOf(mDataList.getResult().get(j).getType());
                                                fmCarrenzhengTv.setVisibility(View.VISIBLE);
                                                if (status.equals("0")) {
                                                    fmCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng2);
                                                } else if (status.equals("1")) {
                                                    fmCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng0);
                                                } else if (status.equals("2")) {
                                                    fmCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng1);
                                                } else if (status.equals("3")) {
                                                    fmCarrenzhengTv.setBackgroundResource(R.drawable.yanzheng2);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // Non-zero code path: placeholder texts, hidden badge, and the
                                    // whole CARINFO group cleared, so other screens reading it no
                                    // longer see a stale car.
                                    fmCarnoTv.setText("去车库添加车辆");
                                    fmCartypeTv.setText("完善信息获得更多服务");
                                    fmCarrenzhengTv.setVisibility(View.GONE);
                                    SharedPreUtil.clear(getActivity(),SharedPreUtil.CARINFO);
                                }
                            }
                        } catch (Exception e) {
                            // A parse or data error shows the same placeholders as the non-zero
                            // code, but unlike that path it leaves CARINFO as it was.
                            fmCarnoTv.setText("去车库添加车辆");
                            fmCartypeTv.setText("完善信息获得更多服务");
                            fmCarrenzhengTv.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error) {
                        // A network or HTTP failure shows the placeholders and hides the badge but
                        // keeps stored car data. The dialog dismiss used on success is not called
                        // on this path.
                        fmCarnoTv.setText("去车库添加车辆");
                        fmCartypeTv.setText("完善信息获得更多服务");
                        fmCarrenzhengTv.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Rows that need an account open LoginActivity
        // instead of their target when the user is logged out.
        switch (view.getId()) {
            // No login check is needed here because loadCarInfo hides this row for logged-out
            // users.
            case R.id.fm_cheliang_rl: //车库
                ActivityManager.getInstance().startNextActivity(getActivity(), MineCarBarnActivity.class);
                break;
            case R.id.fm_dneglu_rl: //登录或更换头像
                if (!MyApplication.getInstance(getActivity()).isLogin()) {
                    ActivityManager.getInstance().startNextActivity(getActivity(), LoginActivity.class);
                } else {
                    ActivityManager.getInstance().startNextActivity(getActivity(), ChangeHeadPicActivity.class);
                }
                break;
            case R.id.fm_dangan_rl: //行车档案
                if (!MyApplication.getInstance(getActivity()).isLogin()) {
                    ActivityManager.getInstance().startNextActivity(getActivity(), LoginActivity.class);
                } else {
                    ActivityManager.getInstance().startNextActivity(getActivity(), CarERecordActivity.class);
                }
                break;
            case R.id.fm_pingjia_rl: //我的评价
                if (!MyApplication.getInstance(getActivity()).isLogin()) {
                    ActivityManager.getInstance().startNextActivity(getActivity(), LoginActivity.class);
                } else {
                    Intent it = new Intent();
                    // MyCommentActivity receives an int extra "type" of 0.
                    it.putExtra("type", 0);
                    ActivityManager.getInstance().startNextActivityWithParam(it, getActivity(), MyCommentActivity.class);
                }
                break;
            case R.id.fm_shigu_rl: //我上传的事故
                if (!MyApplication.getInstance(getActivity()).isLogin()) {
                    ActivityManager.getInstance().startNextActivity(getActivity(), LoginActivity.class);
                } else {
                    ActivityManager.getInstance().startNextActivity(getActivity(), UploadedAccidentActivity.class);
                }
                break;
            case R.id.fm_tiwen_rl: //我的提问
                if (!MyApplication.getInstance(getActivity()).isLogin()) {
                    ActivityManager.getInstance().startNextActivity(getActivity(), LoginActivity.class);
                } else {
                    Intent it = new Intent();
                    // The questions and follow screens both receive a boolean extra "source" set
                    // to true.
                    it.putExtra("source", true);
                    ActivityManager.getInstance().startNextActivityWithParam(it, getActivity(), ZiXunQicheWendaActivity.class);
                }
                break;
            case R.id.fm_guanzhu_rl: //我的关注
                if (!MyApplication.getInstance(getActivity()).isLogin()) {
                    ActivityManager.getInstance().startNextActivity(getActivity(), LoginActivity.class);
                } else {
                    Intent it = new Intent();
                    it.putExtra("source", true);
                    ActivityManager.getInstance().startNextActivityWithParam(it, getActivity(), MineAttentionActivity.class);
                }
                break;
            // Settings and About open whether or not the user is logged in.
            case R.id.fm_xitong_rl: //系统设置
                ActivityManager.getInstance().startNextActivity(getActivity(), SettingActivity.class);
                break;
            case R.id.fm_aboutme_rl: //关于我们
                ActivityManager.getInstance().startNextActivity(getActivity(), AboutActivity.class);
                break;
            // Ids with no case here, including other rows registered in assignViews, are ignored.
            default:
                break;
        }
    }
}
