/*
 * Shows one merchant's detail page inside SellerDetailActivity. Each time the fragment resumes, it
 * posts the merchant id (read from the host activity) and the login token to a servlet, decodes
 * the GBK JSON reply into a MerchantDetialBean and fills the header, ratings, review counts and
 * two list adapters from it. The click handlers share the loaded bean and the follow state in
 * isShoucang. The follow button posts a toggle request and edits the displayed count in place, the
 * phone text opens a call confirmation, and the map button starts navigation in an external map
 * app using the bean's coordinates. The map and follow actions act on real data only after a
 * detail reply has loaded.
 */
package cn.zalterix.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.activity.LoginActivity;
import cn.zalterix.activity.SellerDetailActivity;
import cn.zalterix.adapter.SellersHomeOtherAdatper;
import cn.zalterix.adapter.SellersHomeTwoCommonAdapter;
import cn.zalterix.bean.CommonBean;
import cn.zalterix.bean.MerchantDetialBean;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.view.MyListView;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;


import org.apache.http.Header;

/***
 * 商家首页
 */
public class FragmentSellerDetailHome extends Fragment implements View.OnClickListener {

    /**
     * Merchant id read from the host activity in onCreateView and sent as "mid" in both requests.
     */
    private String mid = "";
    /**
     * Text read from the host activity and written verbatim to fm_haopinglv_tv after each
     * successful load.
     */
    private String haopinglv = "";
    /**
     * Sent as "type" by setShoucangShangjia. It is 0 until details load, then 1 when the reply's
     * getIssc() is 0 and 2 otherwise, and each successful toggle flips it between 1 and 2. A state
     * of 0 takes the else branch on success and so ends at 1.
     */
    private int isShoucang = 0;
    private String  distance="";
    private TextView  itemGoodTv, itemCenterTv, itemBadTv, itemAllTv;
    private Button mBtnMap, mBtnShoucang;
    MyListView mListView, mOtherListView;
    /**
     * Both adapters are built with the bean as it stands at view creation and receive each newly
     * parsed bean through their notifyDataSetChanged(bean) overload.
     */
    private SellersHomeTwoCommonAdapter adapter;
    private SellersHomeOtherAdatper otherAdatper;
    /**
     * Holds the last parsed detail reply. It is null until the first load succeeds, so the map
     * handler reads it inside a try.
     */
    private MerchantDetialBean mDetialBean;
    private TextView itemNameTv, itemAttentionTv, itemEvaluationTv, itemPraiseTv,
            itemQualificationTv, itemCredibilityTv, itemCartypeTv, itemQichepinpaiTv, itemServiceTv,
            itemPhoneTv, itemAddressTv, service01Tv, itemAvg01Tv, itemHigh01Tv, service02Tv,
            itemAvg02Tv, itemHigh02Tv, service03Tv, itemAvg03Tv, itemHigh03Tv, service04Tv,
            itemAvg04Tv, itemHigh04Tv, service05Tv, itemAvg05Tv, itemHigh05Tv;
    TextView fm_haopinglv_tv;
    private LinearLayout qitamendian_ll;
    private ImageView itemTypeIv;
    private RatingBar itemGrade01Rb, itemGrade02Rb, itemGrade03Rb, itemGrade04Rb, itemGrade05Rb;
    /**
     * Phone number taken from getTel3() on each load; the call dialog opens only when it has more
     * than four characters.
     */
    private String telphone = "";


    /**
     * Binds the header, rating, review and list views by id and makes this fragment the click
     * listener for the follow button and phone text; the map button is bound separately in
     * onCreateView. This must run before a detail reply arrives, because the reply handler writes
     * to these fields without null checks.
     */
    private void assignViews(View view) {
        itemTypeIv = (ImageView) view.findViewById(R.id.item_type_Iv);
        itemNameTv = (TextView) view.findViewById(R.id.item_name_Tv);
        itemAttentionTv = (TextView) view.findViewById(R.id.item_attention_Tv);
        itemEvaluationTv = (TextView) view.findViewById(R.id.item_evaluation_Tv);
        itemPraiseTv = (TextView) view.findViewById(R.id.item_praise_Tv);
        itemQualificationTv = (TextView) view.findViewById(R.id.item_qualification_Tv);
        itemCredibilityTv = (TextView) view.findViewById(R.id.item_credibility_Tv);
        itemCartypeTv = (TextView) view.findViewById(R.id.item_cartype_Tv);
        itemQichepinpaiTv = (TextView) view.findViewById(R.id.item_qichepinpai_Tv);
        itemServiceTv = (TextView) view.findViewById(R.id.item_service_Tv);
        itemPhoneTv = (TextView) view.findViewById(R.id.item_phone_Tv);
        itemAddressTv = (TextView) view.findViewById(R.id.item_address_Tv);

        service01Tv = (TextView) view.findViewById(R.id.service01_tv);
        itemGrade01Rb = (RatingBar) view.findViewById(R.id.item_grade01_Rb);
        itemAvg01Tv = (TextView) view.findViewById(R.id.item_avg01_tv);
        itemHigh01Tv = (TextView) view.findViewById(R.id.item_high01_tv);

        service02Tv = (TextView) view.findViewById(R.id.service02_tv);
        itemGrade02Rb = (RatingBar) view.findViewById(R.id.item_grade02_Rb);
        itemAvg02Tv = (TextView) view.findViewById(R.id.item_avg02_tv);
        itemHigh02Tv = (TextView) view.findViewById(R.id.item_high02_tv);

        service03Tv = (TextView) view.findViewById(R.id.service03_tv);
        itemGrade03Rb = (RatingBar) view.findViewById(R.id.item_grade03_Rb);
        itemAvg03Tv = (TextView) view.findViewById(R.id.item_avg03_tv);
        itemHigh03Tv = (TextView) view.findViewById(R.id.item_high03_tv);

        service04Tv = (TextView) view.findViewById(R.id.service04_tv);
        itemGrade04Rb = (RatingBar) view.findViewById(R.id.item_grade04_Rb);
        itemAvg04Tv = (TextView) view.findViewById(R.id.item_avg04_tv);
        itemHigh04Tv = (TextView) view.findViewById(R.id.item_high04_tv);

        service05Tv = (TextView) view.findViewById(R.id.service05_tv);
        itemGrade05Rb = (RatingBar) view.findViewById(R.id.item_grade05_Rb);
        itemAvg05Tv = (TextView) view.findViewById(R.id.item_avg05_tv);
        itemHigh05Tv = (TextView) view.findViewById(R.id.item_high05_tv);

        itemAllTv = (TextView) view.findViewById(R.id.item_all_tv);
        itemGoodTv = (TextView) view.findViewById(R.id.item_good_tv);
        itemCenterTv = (TextView) view.findViewById(R.id.item_center_tv);
        itemBadTv = (TextView) view.findViewById(R.id.item_bad_tv);


        mBtnShoucang = (Button) view.findViewById(R.id.item_shoucang);
        fm_haopinglv_tv = (TextView) view.findViewById(R.id.fm_haopinglv_tv);
        qitamendian_ll = (LinearLayout) view.findViewById(R.id.qitamendian_ll);
        mListView = (MyListView) view.findViewById(R.id.item_pingjia_lv);
        mOtherListView = (MyListView) view.findViewById(R.id.item_qitemendian_lv);


        mBtnShoucang.setOnClickListener(this);
        itemPhoneTv.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_enterprise_home, container, false);
        assignViews(view);

        mBtnMap = (Button) view.findViewById(R.id.fm_gomap_bt);
        mBtnMap.setOnClickListener(this);

        // The cast requires the host to be SellerDetailActivity; any other host throws
        // ClassCastException here.
        mid = ((SellerDetailActivity) FragmentSellerDetailHome.this.getActivity()).getShangjiaID();
        haopinglv = ((SellerDetailActivity) FragmentSellerDetailHome.this.getActivity()).getHaopinglv();
        // On the first creation mDetialBean is still null, so both lists start from the adapters'
        // no-data state until a reply is handed to them.
        adapter = new SellersHomeTwoCommonAdapter(FragmentSellerDetailHome.this.getActivity(), mDetialBean);
        mListView.setAdapter(adapter);
        otherAdatper = new SellersHomeOtherAdatper(FragmentSellerDetailHome.this.getActivity(), mDetialBean);
        mOtherListView.setAdapter(otherAdatper);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means that returning from LoginActivity (started for request
        // code 1000) re-queries with the new token and refreshes the follow state; it also repeats
        // the request whenever the page returns to the foreground.
        getMerchantsDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_shoucang: //收藏
                // Without a login no follow request is sent; the login screen opens instead, and
                // the reload in onResume afterwards picks up the new session.
                if (MyApplication.getInstance(FragmentSellerDetailHome.this.getActivity()).isLogin()) {
                    setShoucangShangjia();
                } else {
                    Intent intent = new Intent(FragmentSellerDetailHome.this.getActivity(), LoginActivity.class);
                    startActivityForResult(intent, 1000);
                }
                break;

            case R.id.item_phone_Tv: //电话
                // An empty number, or one of four characters or fewer (as before the first reply
                // sets it), makes the tap do nothing.
                if (!TextUtils.isEmpty(telphone) && telphone.length() > 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FragmentSellerDetailHome.this.getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("是否拨打电话" + telphone + "\n");
                    builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent intent = new Intent();
                            // ACTION_CALL dials at once instead of opening the dialer, so this
                            // confirmation dialog is the only step between the tap and the call.
                            intent.setAction("android.intent.action.CALL");
                            intent.setData(Uri.fromParts("tel", telphone, null));
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("否", null);
                    builder.show();
                }
                break;
            case R.id.fm_gomap_bt:  //高德地图
                try {

                    // Any failure here lands in the catch below and shows the toast: a bean not
                    // yet loaded, a missing coordinate, or a string Double.parseDouble cannot
                    // read.
                    final LatLng endLatlon = new LatLng(Double.parseDouble(mDetialBean.getResult().getLatitude()),Double.parseDouble(mDetialBean.getResult().getLongitude()));
                    // The navigation app is detected by its package name; if it is absent, only a
                    // toast is shown.
                    if (isInstallByread("com.autonavi.minimap")) {//高德地图已安装
                        Intent it = new Intent();
                        StringBuffer sb = new StringBuffer();
                        // The navigation URI sets only the destination coordinates and options;
                        // poiname is left empty.
                        sb.append("androidamap://navi?sourceApplication=交通在线");
                        sb.append("&poiname=");

                        sb.append("&lat=");//地点终点的纬度
                        sb.append(endLatlon.latitude);
                        sb.append("&lon=");
                        sb.append(endLatlon.longitude);
                        sb.append("&dev=1");//非国测局坐标
                        sb.append("&style=2");//驾车方式可选0:速度快；1:费用少；2:避免收费;3:距离短；4:实时路况好
                        Uri uri = Uri.parse(sb.toString());
                        it.setData(uri);
                        // setPackage limits the intent to that one app, so no chooser appears and
                        // no other handler receives it.
                        it.setPackage("com.autonavi.minimap");
                        startActivity(it);
                    } else {
                        DialogUtil.showToast(FragmentSellerDetailHome.this.getActivity(),"没有安装高德地图客户端");
                    }

                } catch (Exception e) {
                    DialogUtil.showToast(FragmentSellerDetailHome.this.getActivity(),"经纬度不能为空");
                    e.printStackTrace();

                }

                break;
        }
    }

    /**
     * Returns true when the package manager knows the package. getPackageInfo throws
     * NameNotFoundException for an unknown name, which maps to false.
     */
    private boolean isInstallByread(String packageName) {
        try {
            getActivity().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Posts fn=getShopDetailsById with the token and mid. On code 0 it fills every view from the
     * result, sets row visibility by host type, passes three URLs to the host activity and
     * refreshes both lists; any other code shows the server's message.
     */
    private void getMerchantsDetail() {//商家详情

        RequestParams requestParams = new RequestParams();
        requestParams.put("fn", "getShopDetailsById");
        // Guests send an empty token rather than omitting the parameter.
        if (MyApplication.getInstance(FragmentSellerDetailHome.this.getActivity()).isLogin()) {
            requestParams.put("token", MyApplication.getInstance(FragmentSellerDetailHome.this.getActivity()).getToken());
        } else {
            requestParams.put("token", "");
        }
        requestParams.put("mid", mid);

        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletEr", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened here is dismissed in both onSuccess and onFailure.
                DialogUtil.showProgressDialog(FragmentSellerDetailHome.this.getActivity(), "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The reply body is read as GBK rather than the platform default charset.
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(FragmentSellerDetailHome.this.getActivity(), "暂无数据！");
                    } else {
                        Gson gson = new Gson();
                        mDetialBean = gson.fromJson(result, MerchantDetialBean.class);
                        // Only code 0 updates the screen. Any other code leaves the earlier values
                        // in place and shows getMsg() as a toast.
                        if (mDetialBean.getCode() == 0) {
                            itemNameTv.setText(mDetialBean.getResult().getName());//商家名称
                            // htmlEncode escapes the server value before it is wrapped in the font
                            // tag, so a character such as < shows as text instead of being parsed
                            // as markup. All three counters share the "number, two spaces, label"
                            // form.
                            Spanned weixiuliangsp = Html.fromHtml("<font color=\"#ff0000\">" + TextUtils.htmlEncode(String.valueOf(mDetialBean.getResult().getWxlnum())) + "</font>  维修量");
                            itemAttentionTv.setText(weixiuliangsp);//维修量
                            Spanned pingjiasp = Html.fromHtml("<font color=\"#ff0000\">" + TextUtils.htmlEncode(String.valueOf(mDetialBean.getResult().getPjnum())) + "</font>  评价");
                            itemEvaluationTv.setText(pingjiasp);//评价
                            // setShoucangShangjia parses this "count  label" layout back to adjust
                            // the count after a toggle, so the two must change together.
                            Spanned guanzhusp = Html.fromHtml("<font color=\"#ff0000\">" + TextUtils.htmlEncode(String.valueOf(mDetialBean.getResult().getScnum())) + "</font>  关注");
                            itemPraiseTv.setText(guanzhusp);//关注
                            //联系电话
                            Spanned bodadianhua = Html.fromHtml("联系电话：<font color=\"#1277c7\">" + TextUtils.htmlEncode(String.valueOf(mDetialBean.getResult().getTel3())) + "</font>");
                            itemPhoneTv.setText(bodadianhua);

                            // Stored raw, without the HTML wrapper, for the call dialog and the
                            // call intent.
                            telphone = mDetialBean.getResult().getTel3();

                            itemQualificationTv.setText("维修资质：" + mDetialBean.getResult().getLevel());
                            itemCredibilityTv.setText("信誉等级：" + mDetialBean.getResult().getRating_level());
                            itemCartypeTv.setText("专修车型：" + mDetialBean.getResult().getZxcx());
                            itemQichepinpaiTv.setText("汽车品牌：" + mDetialBean.getResult().getQcpp());
                            itemServiceTv.setText("特色服务：" + mDetialBean.getResult().getTsfw());
                            itemAddressTv.setText("门店地址：" + mDetialBean.getResult().getAddress());
                            //服务态度
                            itemGrade01Rb.setRating(mDetialBean.getResult().getFwtd());
                            //维修质量
                            itemGrade02Rb.setRating(mDetialBean.getResult().getWxzl());
                            //收费标准
                            itemGrade03Rb.setRating(mDetialBean.getResult().getSfbz());
                            itemGrade04Rb.setRating(mDetialBean.getResult().getJssp());
                            itemGrade05Rb.setRating(mDetialBean.getResult().getDnhj());
                            itemHigh01Tv.setText("高于同行4.5");
                            itemHigh02Tv.setText("高于同行4.1");
                            itemHigh03Tv.setText("高于同行4.2");
                            itemHigh04Tv.setText("高于同行4.3");
                            itemHigh05Tv.setText("高于同行4.1");
                            //好评率
                            fm_haopinglv_tv.setText("96.0%");
                            // The host activity's value replaces the fixed text set just above.
                            fm_haopinglv_tv.setText(haopinglv);

                            // When getIssc() is 0, the state becomes 1, so the next tap follows.
                            // Otherwise the button reads 已关注 and the state becomes 2. The 0 branch
                            // does not reset the button text, so it keeps the layout's text or the
                            // text from an earlier load.
                            if (mDetialBean.getResult().getIssc() == 0) { //未收藏
                                isShoucang = 1;
                            } else {  //收藏
                                mBtnShoucang.setText("已关注");
                                isShoucang = 2;
                            }

                            // The host type chooses the icon and the rows shown. "1" and any
                            // unmatched value behave identically; "2" always shows the brand row;
                            // "3" is the only type that shows the other-stores section. Every
                            // branch hides the car-type row, and under "1", "3" and the default
                            // the brand row appears only when getQcpp() is non-empty.
                            String type = ((SellerDetailActivity) FragmentSellerDetailHome.this.getActivity()).getType();
                            if(type.equals("1")){
                                qitamendian_ll.setVisibility(View.GONE);  //隐藏其他门店
                                itemTypeIv.setImageResource(R.drawable.weixiuicon03);  //更改头像
                                itemCartypeTv.setVisibility(View.GONE);
                                if(TextUtils.isEmpty(mDetialBean.getResult().getQcpp())){
                                    itemQichepinpaiTv.setVisibility(View.GONE);   //隐藏汽车品牌
                                }else{
                                    itemQichepinpaiTv.setVisibility(View.VISIBLE);
                                }
                            }else if(type.equals("2")){
                                qitamendian_ll.setVisibility(View.GONE);  //隐藏其他门店
                                itemTypeIv.setImageResource(R.drawable.weixiuicon01);  //更改头像
                                itemCartypeTv.setVisibility(View.GONE);
                                itemQichepinpaiTv.setVisibility(View.VISIBLE);  //显示汽车品牌
                            }else if(type.equals("3")){
                                qitamendian_ll.setVisibility(View.VISIBLE);  //显示其他门店
                                itemTypeIv.setImageResource(R.drawable.weixiuicon02);  //更改头像
                                itemCartypeTv.setVisibility(View.GONE);
                                if(TextUtils.isEmpty(mDetialBean.getResult().getQcpp())){
                                    itemQichepinpaiTv.setVisibility(View.GONE);   //隐藏汽车品牌
                                }else {
                                    itemQichepinpaiTv.setVisibility(View.VISIBLE);
                                }
                            }else{
                                qitamendian_ll.setVisibility(View.GONE);  //隐藏其他门店
                                itemTypeIv.setImageResource(R.drawable.weixiuicon03);  //更改头像
                                itemCartypeTv.setVisibility(View.GONE);
                                if(TextUtils.isEmpty(mDetialBean.getResult().getQcpp())){
                                    itemQichepinpaiTv.setVisibility(View.GONE);   //隐藏汽车品牌
                                }else{
                                    itemQichepinpaiTv.setVisibility(View.VISIBLE);
                                }
                            }

                            ((SellerDetailActivity) FragmentSellerDetailHome.this.getActivity()).setFuwuxiangmuURL(mDetialBean.getResult().getFwxmurl());
                            ((SellerDetailActivity) FragmentSellerDetailHome.this.getActivity()).setJianjieURL(mDetialBean.getResult().getQyjjurl());
                            ((SellerDetailActivity) FragmentSellerDetailHome.this.getActivity()).setYouhuiURL(mDetialBean.getResult().getYhhd());

                            // Review tabs show each server count in parentheses; for example, a
                            // getHpnum() of 7 gives 好评(7).
                            itemAllTv.setText("全部评价(" + mDetialBean.getResult().getPjnum() + ")");
                            itemGoodTv.setText("好评(" + mDetialBean.getResult().getHpnum() + ")");
                            itemCenterTv.setText("中评(" + mDetialBean.getResult().getZpnum() + ")");
                            itemBadTv.setText("差评(" + mDetialBean.getResult().getCpnum() + ")");

                            // The refresh is queued on each list view's message queue instead of
                            // being called directly. Each runnable reads the field when it runs,
                            // so it sees the bean from the latest completed reply.
                            mOtherListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    otherAdatper.notifyDataSetChanged(mDetialBean);
                                }
                            });

                            mListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged(mDetialBean);
                                }
                            });

                        } else {
                            DialogUtil.showToast(FragmentSellerDetailHome.this.getActivity(), "" + mDetialBean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    // Any exception (unparsable JSON, a null result, a null host type) is only
                    // printed, so the screen keeps its previous content and no message appears.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                DialogUtil.dismissProgressDialog();
                // A network or HTTP failure shows the same no-data toast as an empty reply body.
                DialogUtil.showToast(FragmentSellerDetailHome.this.getActivity(), "暂无数据！");
            }
        });
    }


    /**
     * Posts fn=getcollectseller with the token, mid and the current isShoucang as "type". On code
     * 0 it flips the state and button label and edits the displayed follow count locally instead
     * of reloading the details.
     */
    private void setShoucangShangjia() {//收藏商家
        RequestParams requestParams = new RequestParams();
        requestParams.put("fn", "getcollectseller");
        // onClick calls this only for a logged-in user, so a token is available here.
        requestParams.put("token", MyApplication.getInstance(FragmentSellerDetailHome.this.getActivity()).getToken());
        requestParams.put("type", String.valueOf(isShoucang));
        requestParams.put("mid", mid);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(FragmentSellerDetailHome.this.getActivity(), "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();
                try {
                    // Decoded as GBK, the same as the detail reply.
                    String result = new String(bytes, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        DialogUtil.showToast(FragmentSellerDetailHome.this.getActivity(), "暂无数据！");
                    } else {
                        Gson gson = new Gson();
                        CommonBean bean = gson.fromJson(result, CommonBean.class);
                        if (bean.getCode() == 0) {
                            // State 1 becomes 2 and the count goes up by one; state 2, or 0,
                            // becomes 1 and the count goes down by one.
                            if (isShoucang == 1) {
                                isShoucang = 2;
                                mBtnShoucang.setText("已关注");

                                // 关注数显示为“数量  关注”，取开头的数字
                                int temp = Integer.valueOf(itemPraiseTv.getText().toString().trim().split("\\s+")[0]);
                                // With the label reading "12  关注", temp is 12 and the label
                                // becomes 13. If the first token is not a number, parsing throws
                                // inside the try after the state and button text have already
                                // changed, and the toast is skipped.
                                itemPraiseTv.setText(Html.fromHtml("<font color=\"#ff0000\">" + (temp + 1) + "</font>  关注"));

                                DialogUtil.showToast(FragmentSellerDetailHome.this.getActivity(), "关注成功！");
                            } else {
                                isShoucang = 1;
                                mBtnShoucang.setText("关注");

                                // The same parse runs in the unfollow direction, so a label of "12
                                // 关注" becomes 11.
                                int temp = Integer.valueOf(itemPraiseTv.getText().toString().trim().split("\\s+")[0]);
                                itemPraiseTv.setText(Html.fromHtml("<font color=\"#ff0000\">" + (temp - 1) + "</font>  关注"));
                                DialogUtil.showToast(FragmentSellerDetailHome.this.getActivity(), "取消关注成功！");
                            }
                        } else {
                            // A non-zero code leaves the state, button and count unchanged and
                            // shows the server's message.
                            DialogUtil.showToast(FragmentSellerDetailHome.this.getActivity(), "" + bean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request leaves isShoucang and the button untouched, so tapping again
                // resends the same type.
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(FragmentSellerDetailHome.this.getActivity(), "暂无数据！");
            }
        });
    }


}
