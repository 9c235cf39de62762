/*
 * Shows one of the user's reviews, chosen by the "eid" intent extra. Each time the screen resumes,
 * submit posts a getUserEvaluate request, decodes the GBK reply with Gson into mData, and fills in
 * the ratings, texts, reply sections and up to three photos for each of the first and the appended
 * review. Both buttons read mData and open CommentActivity, with type 3 to append or type 5 with
 * "ischange" to change the review; they do nothing until a reply with a result has been stored.
 * gaiHaoping posts a submitIsGrade request for a given eid and reports the outcome in a toast.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.CommonBean;
import cn.zalterix.bean.PingjiaDetailBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.view.ShowFullImageActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 我的评论界面
 */
public class MyCommentDetailActivity extends Activity {

    private ImageButton back;

    private TextView pinglunZhuangtaiTv;

    private TextView pinglunShangjiaminTv;

    private RatingBar itemGrade01Rb;

    private RatingBar itemGrade02Rb;

    private RatingBar itemGrade03Rb;

    private RatingBar itemGrade04Rb;

    private RatingBar itemGrade05Rb;

    private TextView pinglunNeirongTv;

    /**
     * The first three image views show photos listed in the result's p_path.
     */
    private NetworkImageView itemTupian1Iv;

    private NetworkImageView itemTupian2Iv;

    private NetworkImageView itemTupian3Iv;

    /**
     * The last three image views show photos listed in the result's zp_path, for the appended
     * review.
     */
    private NetworkImageView itemTupian4Iv;

    private NetworkImageView itemTupian5Iv;

    private NetworkImageView itemTupian6Iv;

    private LinearLayout pinglunShangjiahuifuLl;

    private TextView pinglunShangjiahuifuneirongTv;

    private LinearLayout pinglunZhuijiaTv;

    private TextView pinglunZhuijianeirongTv;

    private LinearLayout pinglunShangjiahuifu2Ll;

    private TextView pinglunShangjiahuifu2neirongTv;

    private Button itemZhuijiaBt;

    private Button itemGaihaopingBt;

    /**
     * Review id from the launching intent, or 0 when the extra is absent; it is sent with every
     * request and passed on to CommentActivity.
     */
    private int eid = 0;

    /**
     * Last parsed reply; it stays null until the first successful response, so the button handlers
     * check it before use.
     */
    private PingjiaDetailBean mData;

    /**
     * Must run after setContentView, since findViewById only finds views in the layout that has
     * already been inflated.
     */
    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        pinglunZhuangtaiTv = (TextView) findViewById(R.id.pinglun_zhuangtai_tv);
        pinglunShangjiaminTv = (TextView) findViewById(R.id.pinglun_shangjiamin_tv);
        itemGrade01Rb = (RatingBar) findViewById(R.id.item_grade01_Rb);
        itemGrade02Rb = (RatingBar) findViewById(R.id.item_grade02_Rb);
        itemGrade03Rb = (RatingBar) findViewById(R.id.item_grade03_Rb);
        itemGrade04Rb = (RatingBar) findViewById(R.id.item_grade04_Rb);
        itemGrade05Rb = (RatingBar) findViewById(R.id.item_grade05_Rb);
        pinglunNeirongTv = (TextView) findViewById(R.id.pinglun_neirong_tv);
        itemTupian1Iv = (NetworkImageView) findViewById(R.id.item_tupian1_iv);
        itemTupian2Iv = (NetworkImageView) findViewById(R.id.item_tupian2_iv);
        itemTupian3Iv = (NetworkImageView) findViewById(R.id.item_tupian3_iv);
        itemTupian4Iv = (NetworkImageView) findViewById(R.id.item_tupian4_iv);
        itemTupian5Iv = (NetworkImageView) findViewById(R.id.item_tupian5_iv);
        itemTupian6Iv = (NetworkImageView) findViewById(R.id.item_tupian6_iv);
        pinglunShangjiahuifuLl = (LinearLayout) findViewById(R.id.pinglun_shangjiahuifu_ll);
        pinglunShangjiahuifuneirongTv = (TextView) findViewById(R.id.pinglun_shangjiahuifuneirong_tv);
        pinglunZhuijiaTv = (LinearLayout) findViewById(R.id.pinglun_zhuijia_tv);
        pinglunZhuijianeirongTv = (TextView) findViewById(R.id.pinglun_zhuijianeirong_tv);
        pinglunShangjiahuifu2Ll = (LinearLayout) findViewById(R.id.pinglun_shangjiahuifu2_ll);
        pinglunShangjiahuifu2neirongTv = (TextView) findViewById(R.id.pinglun_shangjiahuifu2neirong_tv);
        itemZhuijiaBt = (Button) findViewById(R.id.item_zhuijia_bt);
        itemGaihaopingBt = (Button) findViewById(R.id.item_gaihaoping_bt);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_comment_detail);
        // Registers this screen with the shared ActivityManager; the back button removes it again
        // through the same singleton.
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        eid = getIntent().getIntExtra("eid", 0);
        itemZhuijiaBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against clicks before submit has stored a reply with a result.
                if (mData == null || mData.getResult() == null) {
                    return;
                }
                // A non-empty zp_content means an appended review already exists, so only a toast
                // is shown and CommentActivity is not opened.
                if (!TextUtils.isEmpty(mData.getResult().getZp_content())) {
                    Toast.makeText(MyCommentDetailActivity.this, "已经追加过评论", Toast.LENGTH_SHORT).show();
                } else {
                    Intent it = new Intent();
                    it.putExtra("eid", eid);
                    // mid and pid come from the loaded result, so CommentActivity gets the same
                    // ids the server sent for this review.
                    it.putExtra("mid", mData.getResult().getMid());
                    it.putExtra("pid", mData.getResult().getPid());
                    it.putExtra("type", 3);
                    it.putExtra("carNo", "");
                    it.setClass(MyCommentDetailActivity.this, CommentActivity.class);
                    startActivity(it);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen is handed to ActivityManager instead of calling finish here.
                ActivityManager.getInstance().removeActivity(MyCommentDetailActivity.this);
            }
        });
        itemGaihaopingBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData == null || mData.getResult() == null) {
                    return;
                }
                Intent it = new Intent();
                // The change request differs from the append request only by "ischange" and type
                // 5, and it is started through the ActivityManager helper.
                it.putExtra("ischange", true);
                it.putExtra("eid", eid);
                it.putExtra("mid", mData.getResult().getMid());
                it.putExtra("pid", mData.getResult().getPid());
                it.putExtra("type", 5);
                it.putExtra("carNo", "");
                ActivityManager.getInstance().startNextActivityWithParam(it, MyCommentDetailActivity.this, CommentActivity.class);
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloading on every resume covers both the first display after onCreate and the return
        // from CommentActivity, so an appended or changed review appears without a manual refresh.
        super.onResume();
        submit();
    }

    private void submit() {
        RequestParams params = new RequestParams();
        params.put("fn", "getUserEvaluate");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("eid", eid);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened here is dismissed in both onSuccess and onFailure, so
                // every outcome closes it.
                DialogUtil.showProgressDialog(MyCommentDetailActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The reply body is decoded as GBK; a charset error would be caught by the
                    // catch below.
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(MyCommentDetailActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        // mData is replaced before the code is checked, so a reply with a non-zero
                        // code still overwrites the earlier data.
                        mData = gson.fromJson(result, PingjiaDetailBean.class);
                        // Only code 0 fills the screen; any other code shows the retry toast and
                        // leaves the views as they were.
                        if (mData.getCode() == 0) {
                            pinglunZhuangtaiTv.setText(mData.getResult().getP_grade());
                            pinglunShangjiaminTv.setText(mData.getResult().getWxqyname());
                            // Each of the five rating bars gets its own score field from the
                            // result.
                            itemGrade01Rb.setRating(mData.getResult().getP_jssp());
                            itemGrade02Rb.setRating(mData.getResult().getP_sfbz());
                            itemGrade03Rb.setRating(mData.getResult().getP_dnhj());
                            itemGrade04Rb.setRating(mData.getResult().getP_fwtd());
                            itemGrade05Rb.setRating(mData.getResult().getP_wxzl());
                            pinglunNeirongTv.setText(mData.getResult().getP_content());
                            // The first reply section is shown only when h_content is non-empty;
                            // zh_content below follows the same rule for the second reply.
                            if (!TextUtils.isEmpty(mData.getResult().getH_content())) {
                                pinglunShangjiahuifuneirongTv.setText(mData.getResult().getH_content());
                                pinglunShangjiahuifuLl.setVisibility(View.VISIBLE);
                            } else {
                                pinglunShangjiahuifuLl.setVisibility(View.GONE);
                            }
                            // The appended review block and its photos are shown only when
                            // zp_content is non-empty; otherwise the block and views 4 to 6 are
                            // hidden.
                            if (!TextUtils.isEmpty(mData.getResult().getZp_content())) {
                                pinglunZhuijianeirongTv.setText(mData.getResult().getZp_content());
                                pinglunZhuijiaTv.setVisibility(View.VISIBLE);
                                if (TextUtils.isEmpty(mData.getResult().getZp_path())) {
                                    itemTupian4Iv.setVisibility(View.GONE);
                                    itemTupian5Iv.setVisibility(View.GONE);
                                    itemTupian6Iv.setVisibility(View.GONE);
                                } else {
                                    // Example: "a,b" splits into two entries, so views 4 and 5
                                    // load and view 6 is hidden. A value made only of commas, such
                                    // as ",,", splits to an empty array, which takes the length-0
                                    // branch.
                                    final String[] paths = mData.getResult().getZp_path().split(",");
                                    if (paths.length == 0) {
                                        itemTupian4Iv.setVisibility(View.GONE);
                                        itemTupian5Iv.setVisibility(View.GONE);
                                        itemTupian6Iv.setVisibility(View.GONE);
                                    } else if (paths.length == 1) {
                                        // A single entry is loaded only if it contains "http"; a
                                        // bare name hides view 4. The two- and three-entry
                                        // branches load their entries without this check.
                                        if (paths[0].contains("http"))
                                            itemTupian4Iv.setImageUrl(paths[0], BitmapCache.getImageloader(MyCommentDetailActivity.this));
                                        else itemTupian4Iv.setVisibility(View.GONE);
                                        itemTupian5Iv.setVisibility(View.GONE);
                                        itemTupian6Iv.setVisibility(View.GONE);
                                    } else if (paths.length == 2) {
                                        itemTupian4Iv.setImageUrl(paths[0], BitmapCache.getImageloader(MyCommentDetailActivity.this));
                                        itemTupian5Iv.setImageUrl(paths[1], BitmapCache.getImageloader(MyCommentDetailActivity.this));
                                        itemTupian6Iv.setVisibility(View.GONE);
                                    } else if (paths.length == 3) {
                                        itemTupian4Iv.setImageUrl(paths[0], BitmapCache.getImageloader(MyCommentDetailActivity.this));
                                        itemTupian5Iv.setImageUrl(paths[1], BitmapCache.getImageloader(MyCommentDetailActivity.this));
                                        itemTupian6Iv.setImageUrl(paths[2], BitmapCache.getImageloader(MyCommentDetailActivity.this));
                                    }
                                }
                            } else {
                                itemTupian4Iv.setVisibility(View.GONE);
                                itemTupian5Iv.setVisibility(View.GONE);
                                itemTupian6Iv.setVisibility(View.GONE);
                                pinglunZhuijiaTv.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(mData.getResult().getZh_content())) {
                                pinglunShangjiahuifu2Ll.setVisibility(View.VISIBLE);
                                pinglunShangjiahuifu2neirongTv.setText(mData.getResult().getZh_content());
                            } else {
                                pinglunShangjiahuifu2Ll.setVisibility(View.GONE);
                            }
                            // The original review's photos follow the same split rules as the
                            // appended ones, using views 1 to 3.
                            if (TextUtils.isEmpty(mData.getResult().getP_path())) {
                                itemTupian1Iv.setVisibility(View.GONE);
                                itemTupian2Iv.setVisibility(View.GONE);
                                itemTupian3Iv.setVisibility(View.GONE);
                            } else {
                                final String[] paths = mData.getResult().getP_path().split(",");
                                if (paths.length == 0) {
                                    itemTupian1Iv.setVisibility(View.GONE);
                                    itemTupian2Iv.setVisibility(View.GONE);
                                    itemTupian3Iv.setVisibility(View.GONE);
                                } else if (paths.length == 1) {
                                    if (paths[0].contains("http"))
                                        itemTupian1Iv.setImageUrl(paths[0], BitmapCache.getImageloader(MyCommentDetailActivity.this));
                                    else itemTupian1Iv.setVisibility(View.GONE);
                                    itemTupian2Iv.setVisibility(View.GONE);
                                    itemTupian3Iv.setVisibility(View.GONE);
                                } else if (paths.length == 2) {
                                    itemTupian1Iv.setImageUrl(paths[0], BitmapCache.getImageloader(MyCommentDetailActivity.this));
                                    itemTupian2Iv.setImageUrl(paths[1], BitmapCache.getImageloader(MyCommentDetailActivity.this));
                                    itemTupian3Iv.setVisibility(View.GONE);
                                } else if (paths.length == 3) {
                                    itemTupian1Iv.setImageUrl(paths[0], BitmapCache.getImageloader(MyCommentDetailActivity.this));
                                    itemTupian2Iv.setImageUrl(paths[1], BitmapCache.getImageloader(MyCommentDetailActivity.this));
                                    itemTupian3Iv.setImageUrl(paths[2], BitmapCache.getImageloader(MyCommentDetailActivity.this));
                                }
                                // Only the first original photo opens the full-screen viewer, and
                                // the listener keeps paths[0] from this reply.
                                itemTupian1Iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent it = new Intent();
                                        it.putExtra("path", paths[0]);
                                        it.setClass(MyCommentDetailActivity.this, ShowFullImageActivity.class);
                                        startActivity(it);
                                    }
                                });
                            }
                            // The change button appears unless the grade text equals "好评";
                            // INVISIBLE keeps its space in the layout, unlike GONE.
                            if (!mData.getResult().getP_grade().equals("好评")) {
                                itemGaihaopingBt.setVisibility(View.VISIBLE);
                            } else {
                                itemGaihaopingBt.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            Toast.makeText(MyCommentDetailActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgressDialog();
                // A network or HTTP failure shows the same retry toast used for an empty or
                // non-zero reply.
                Toast.makeText(MyCommentDetailActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The eid parameter shadows the field, so the request uses whatever id the caller passes.
     */
    private void gaiHaoping(int eid) {
        RequestParams params = new RequestParams();
        params.put("fn", "submitIsGrade");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("eid", eid);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(MyCommentDetailActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(MyCommentDetailActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        CommonBean bean = gson.fromJson(result, CommonBean.class);
                        // Code 0 shows a success toast; any other code shows the server's msg, and
                        // the "" + concatenation turns a null msg into the text "null" rather than
                        // throwing.
                        if (bean.getCode() == 0) {
                            Toast.makeText(MyCommentDetailActivity.this, "修改评价成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyCommentDetailActivity.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(MyCommentDetailActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
