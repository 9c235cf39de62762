/*
 * Collects and submits an evaluation: a grade of good, middle or bad, free text that tag chips can
 * fill, up to three photos and five star ratings. onCreate reads the intent extras, wires views
 * through assignViews and adjusts which sections show from type and the ischange flag. Tapping a
 * photo slot records imageIndex and opens a camera-or-gallery dialog. onActivityResult then
 * compresses the chosen file and uploads it, and the returned path is stored in urlPath at that
 * index. submit joins the stored paths and posts everything with the current grade. imageIndex,
 * mFilePath and urlPath are shared between these steps, so a slot's upload must finish before
 * submit sees its path.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.CommonBean;
import cn.zalterix.camera.activity.MyCameraActivity;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.Base64;
import cn.zalterix.utils.CompressImageUtil;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.ImageUtil;
import cn.zalterix.utils.MyHttpUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;

/**
 * Description: 评论页面
 */
public class CommentActivity extends Activity implements OnClickListener {
    /*获得评价id*/
    private int eid = 0;
    /**
     * Read from the "mid" intent extra with default 0 and sent unchanged as the "mid" parameter in
     * submit.
     */
    private int mid = 0;
    /*获得评论的类型*/
    private int type = 1;
    /*获得图片上传的类型*/
    private int phototype = 1;
    /*获得pid*/
    private String pid = "";
    /*车牌号*/
    private String carNo = "";
    /*评价类型，3为好评，2为中评，1为差评*/
    private int grade = 3;
    /**
     * Rebuilt from scratch at the start of each submit as a comma-joined list of uploaded photo
     * paths, so an earlier submit never leaks into a later one.
     */
    private String path = "";
    /**
     * Set from the "ischange" extra; when true, onCreate hides the middle and bad grade buttons
     * and forces grade to 3, so only a good grade can be sent.
     */
    private boolean isChangeGood = false;

    private ImageButton back;
    /**
     * gaihaopingshowTv is shown only in ischange mode; title switches between the two screen
     * titles set in onCreate.
     */
    private TextView gaihaopingshowTv, pinglunHaopingTv, pinglunZhongpingTv, pinglunChapingTv, title;
    // 标签TextView
    private TextView[] mBiaoqians = new TextView[4];
    private EditText pinglunContentEt;
    private ImageView pinglunPhotoIv01, pinglunPhotoIv02, pinglunPhotoIv03;
    private TextView service01Tv, service02Tv, service03Tv, service04Tv, service05Tv;
    private RatingBar itemGrade01Rb, itemGrade02Rb, itemGrade03Rb, itemGrade04Rb, itemGrade05Rb;
    private Button pinglunSubmitBt;
    // ==============标签相关===============
    // 标签内容
    private String[] mBiaoqianContent = new String[4];
    // 标签点击后的状态记录
    private boolean[] selected = new boolean[4];
    /**
     * Toggles one tag chip and rewrites the whole text box from every selected chip. The chip
     * index comes from the view tag that assignViews set to 0..3. Selecting stores the chip text
     * and paints it blue; deselecting clears the slot back to "" and paints it gray. Any text the
     * user typed by hand is replaced whenever a chip is toggled.
     */
    OnClickListener biaoqianClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mBiaoqians.length; i++) {
                // The tag was stored as an Integer, so toString then parseInt recovers the index;
                // only the chip whose index matches is toggled.
                if (i == Integer.parseInt(v.getTag().toString())) {
                    if (selected[i]) {
                        mBiaoqianContent[i] = "";
                        mBiaoqians[i].setBackgroundResource(R.drawable.shapegraypl);
                        mBiaoqians[i].setTextColor(Color.WHITE);
                        selected[i] = false;
                    } else {
                        mBiaoqianContent[i] = mBiaoqians[i].getText().toString();
                        mBiaoqians[i].setBackgroundResource(R.drawable.shapebluepl);
                        mBiaoqians[i].setTextColor(Color.rgb(27, 122, 201));
                        selected[i] = true;
                    }
                    // Joins the non-empty slots in chip order with a trailing comma. For example,
                    // with chips 0 and 2 selected holding "A" and "C", sb becomes "A,C,".
                    StringBuilder sb = new StringBuilder();
                    for (int j = 0; j < mBiaoqianContent.length; j++) {
                        // Slots are never null here because assignViews fills every entry with ""
                        // before any listener is attached.
                        if (!mBiaoqianContent[j].isEmpty()) {
                            sb.append(mBiaoqianContent[j]).append(",");
                        }
                    }
                    // Drops the trailing comma, so "A,C," becomes "A,C", and moves the cursor to
                    // the end. When no chip is selected, sb is empty, this branch is skipped and
                    // the text box keeps its previous contents.
                    if (sb.toString().length() > 0 && sb.toString().substring(sb.toString().length() - 1).equals(",")) {
                        pinglunContentEt.setText(sb.toString().substring(0, sb.toString().length() - 1));
                        pinglunContentEt.setSelection(pinglunContentEt.getText().toString().length());
                    }
                }
            }
        }
    };
    private LinearLayout pingjiall;
    private RelativeLayout fuwudengjirl;

    /**
     * Binds every view from activity_comment and attaches the click handlers. It must run after
     * setContentView, or findViewById returns null, and before any tag click, because the tag
     * listener relies on the arrays it initializes.
     */
    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        pinglunContentEt = (EditText) findViewById(R.id.pinglun_content_et);
        mBiaoqians[0] = (TextView) findViewById(R.id.pinglun_reqing_tv);
        mBiaoqians[1] = (TextView) findViewById(R.id.pinglun_jishu_tv);
        mBiaoqians[2] = (TextView) findViewById(R.id.pinglun_haoqiye_tv);
        mBiaoqians[3] = (TextView) findViewById(R.id.pinglun_shoufei_tv);
        pinglunPhotoIv01 = (ImageView) findViewById(R.id.pinglun_photo_iv01);
        pinglunPhotoIv02 = (ImageView) findViewById(R.id.pinglun_photo_iv02);
        pinglunPhotoIv03 = (ImageView) findViewById(R.id.pinglun_photo_iv03);
        service01Tv = (TextView) findViewById(R.id.service01_tv);
        itemGrade01Rb = (RatingBar) findViewById(R.id.item_grade01_Rb);
        service02Tv = (TextView) findViewById(R.id.service02_tv);
        itemGrade02Rb = (RatingBar) findViewById(R.id.item_grade02_Rb);
        service03Tv = (TextView) findViewById(R.id.service03_tv);
        itemGrade03Rb = (RatingBar) findViewById(R.id.item_grade03_Rb);
        service04Tv = (TextView) findViewById(R.id.service04_tv);
        itemGrade04Rb = (RatingBar) findViewById(R.id.item_grade04_Rb);
        service05Tv = (TextView) findViewById(R.id.service05_tv);
        itemGrade05Rb = (RatingBar) findViewById(R.id.item_grade05_Rb);
        pinglunSubmitBt = (Button) findViewById(R.id.pinglun_submit_bt);
        pinglunHaopingTv = (TextView) findViewById(R.id.pinglun_haoping_tv);
        pinglunZhongpingTv = (TextView) findViewById(R.id.pinglun_zhongping_tv);
        pinglunChapingTv = (TextView) findViewById(R.id.pinglun_chaping_tv);
        fuwudengjirl = (RelativeLayout) findViewById(R.id.ac_fuwudengji_rl);
        pingjiall = (LinearLayout) findViewById(R.id.pingjiall);
        gaihaopingshowTv = (TextView) findViewById(R.id.gaihaopingshow_tv);
        title = (TextView) findViewById(R.id.title);

        back.setOnClickListener(this);
        pinglunHaopingTv.setOnClickListener(this);
        pinglunZhongpingTv.setOnClickListener(this);
        pinglunChapingTv.setOnClickListener(this);
        pinglunSubmitBt.setOnClickListener(this);
        pinglunPhotoIv01.setOnClickListener(this);
        pinglunPhotoIv02.setOnClickListener(this);
        pinglunPhotoIv03.setOnClickListener(this);

        // Tags each chip with its array index so the shared listener can tell the chips apart, and
        // resets selection state and content to unselected and "".
        for (int i = 0; i < mBiaoqians.length; i++) {
            mBiaoqians[i].setTag(i);
            mBiaoqians[i].setOnClickListener(biaoqianClickListener);
            selected[i] = false;
            mBiaoqianContent[i] = "";
        }
    }

    /**
     * Reads the extras after assignViews so the visibility changes below act on bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comment);
        // Registers with ActivityManager; the back button and a successful submit both close the
        // screen through the same manager's removeActivity.
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        isChangeGood = getIntent().getBooleanExtra("ischange", false);
        eid = getIntent().getIntExtra("eid", 0);
        mid = getIntent().getIntExtra("mid", 0);
        pid = getIntent().getStringExtra("pid");
        // A missing "type" extra yields 0, which matches none of the branches below, so phototype
        // keeps its initial value 1.
        type = getIntent().getIntExtra("type", 0);
        carNo = getIntent().getStringExtra("carNo");


        // Maps the evaluation type to the upload type sent with each photo: 1 gives 1, 3 gives 3
        // and also hides both rating sections, and 5 gives 7.
        if (type == 1) {
            phototype = 1;
        }
        if (type == 3) {
            fuwudengjirl.setVisibility(View.GONE);
            pingjiall.setVisibility(View.GONE);
            phototype = 3;
        }
        if (type == 5) {
            phototype = 7;
        }
        // Preselects the good grade with the highlighted icon, since the other two grade buttons
        // are made invisible and cannot be tapped.
        if (isChangeGood) {
            title.setText("改为好评");
            gaihaopingshowTv.setVisibility(View.VISIBLE);
            pinglunZhongpingTv.setVisibility(View.INVISIBLE);
            pinglunChapingTv.setVisibility(View.INVISIBLE);
            Drawable topics2 = this.getResources().getDrawable(R.drawable.haoping02);
            topics2.setBounds(0, 0, topics2.getMinimumWidth(), topics2.getMinimumHeight());
            pinglunHaopingTv.setCompoundDrawables(topics2, null, null, null);
            pinglunHaopingTv.setTextColor(Color.BLUE);
            grade = 3;
        } else{
            title.setText("评论");
            gaihaopingshowTv.setVisibility(View.GONE);
        }
    }

    /**
     * Routes taps on the back button, the three grade buttons, the three photo slots and the
     * submit button; each grade case highlights one button, grays the other two and sets grade.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            // Good grade: grade becomes 3, its icon switches to the highlighted variant and its
            // text turns blue, and the other two buttons reset to their gray icons.
            case R.id.pinglun_haoping_tv:
                Drawable topics2 = this.getResources().getDrawable(R.drawable.haoping02);
                topics2.setBounds(0, 0, topics2.getMinimumWidth(), topics2.getMinimumHeight());
                pinglunHaopingTv.setCompoundDrawables(topics2, null, null, null);
                pinglunHaopingTv.setTextColor(Color.rgb(27, 122, 201));
                grade = 3;

                Drawable topics1 = this.getResources().getDrawable(R.drawable.zhongping01);
                topics1.setBounds(0, 0, topics1.getMinimumWidth(), topics1.getMinimumHeight());
                pinglunZhongpingTv.setCompoundDrawables(topics1, null, null, null);
                pinglunZhongpingTv.setTextColor(Color.rgb(159, 159, 159));
                Drawable topics3 = this.getResources().getDrawable(R.drawable.chaping01);
                topics3.setBounds(0, 0, topics3.getMinimumWidth(), topics1.getMinimumHeight());
                pinglunChapingTv.setCompoundDrawables(topics3, null, null, null);
                pinglunChapingTv.setTextColor(Color.rgb(159, 159, 159));
                break;
            // Middle grade: grade becomes 2, and the good and bad buttons reset to gray.
            case R.id.pinglun_zhongping_tv:
                Drawable topics1z = this.getResources().getDrawable(R.drawable.zhongping02);
                topics1z.setBounds(0, 0, topics1z.getMinimumWidth(), topics1z.getMinimumHeight());
                pinglunZhongpingTv.setCompoundDrawables(topics1z, null, null, null);
                pinglunZhongpingTv.setTextColor(Color.rgb(27, 122, 201));
                Drawable topicsz = this.getResources().getDrawable(R.drawable.haoping01);
                topicsz.setBounds(0, 0, topicsz.getMinimumWidth(), topicsz.getMinimumHeight());
                pinglunHaopingTv.setCompoundDrawables(topicsz, null, null, null);
                pinglunHaopingTv.setTextColor(Color.rgb(159, 159, 159));
                Drawable topics3z = this.getResources().getDrawable(R.drawable.chaping01);
                topics3z.setBounds(0, 0, topics3z.getMinimumWidth(), topics3z.getMinimumHeight());
                pinglunChapingTv.setCompoundDrawables(topics3z, null, null, null);
                pinglunChapingTv.setTextColor(Color.rgb(159, 159, 159));
                grade = 2;
                break;
            // Bad grade: grade becomes 1, and the good and middle buttons reset to gray.
            case R.id.pinglun_chaping_tv:
                Drawable topics3c = this.getResources().getDrawable(R.drawable.chaping02);
                topics3c.setBounds(0, 0, topics3c.getMinimumWidth(), topics3c.getMinimumHeight());
                pinglunChapingTv.setCompoundDrawables(topics3c, null, null, null);
                pinglunChapingTv.setTextColor(Color.rgb(27, 122, 201));
                grade = 1;
                Drawable topicsc = this.getResources().getDrawable(R.drawable.haoping01);
                topicsc.setBounds(0, 0, topicsc.getMinimumWidth(), topicsc.getMinimumHeight());
                pinglunHaopingTv.setCompoundDrawables(topicsc, null, null, null);
                pinglunHaopingTv.setTextColor(Color.rgb(159, 159, 159));
                Drawable topics1c = this.getResources().getDrawable(R.drawable.zhongping01);
                topics1c.setBounds(0, 0, topics1c.getMinimumWidth(), topics1c.getMinimumHeight());
                pinglunZhongpingTv.setCompoundDrawables(topics1c, null, null, null);
                pinglunZhongpingTv.setTextColor(Color.rgb(159, 159, 159));
                break;
            // imageIndex is set before the dialog opens so that whichever source the user picks,
            // the result lands in slot 0.
            case R.id.pinglun_photo_iv01:
                imageIndex = 0;
                // The first listener opens the camera path, the second opens the system picker for
                // any image type, and the third only closes the dialog.
                DialogUtil.showChoicePicDialog(this, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                        doPickPhotoAction();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                        try {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                            intent.setType("image/*");
                            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(CommentActivity.this, "没有找到照片", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                    }
                });
                break;
            // Same dialog as slot 0, but the chosen image goes to slot 1.
            case R.id.pinglun_photo_iv02:
                imageIndex = 1;
                DialogUtil.showChoicePicDialog(this, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                        doPickPhotoAction();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                        try {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                            intent.setType("image/*");
                            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(CommentActivity.this, "没有找到照片", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                    }
                });
                break;
            // Same dialog as slot 0, but the chosen image goes to slot 2.
            case R.id.pinglun_photo_iv03:
                imageIndex = 2;
                DialogUtil.showChoicePicDialog(this, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                        doPickPhotoAction();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                        try {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                            intent.setType("image/*");
                            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(CommentActivity.this, "没有找到照片", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                    }
                });
                break;
            // Submits whatever is present now, including empty text, unset ratings and slots whose
            // upload has not returned.
            case R.id.pinglun_submit_bt:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the photo list from urlPath in slot order and skips empty slots without leaving stray
     * commas. For example, slot 0 empty, slot 1 "b" and slot 2 "c" give "b,c"; all three empty
     * give "".
     */
    private void submit() {
        /*获得图片上传的照片地址*/
        path = "";
        if (!TextUtils.isEmpty(urlPath[0])) {
            path = urlPath[0];
        }
        if (!TextUtils.isEmpty(urlPath[1])) {
            path = TextUtils.isEmpty(path) ? urlPath[1] : path + "," + urlPath[1];
        }
        if (!TextUtils.isEmpty(urlPath[2])) {
            path = TextUtils.isEmpty(path) ? urlPath[2] : path + "," + urlPath[2];
        }
        Log.e("123", path);
        // Posts the evaluation as form parameters; the five ratings are sent under the server's
        // own short keys.
        RequestParams params = new RequestParams();
        params.put("fn", "submitEvaluate");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("eid", eid);
        params.put("mid", mid);
        params.put("pid", pid);
        params.put("content", pinglunContentEt.getText().toString());
        params.put("path", path);
        params.put("type", type);
        params.put("grade", grade);
        // RatingBar returns a float and the cast truncates, so a 3.5 star rating is sent as 3; for
        // type 3 the bars are hidden and keep whatever value they hold.
        params.put("jssp", (int) itemGrade01Rb.getRating());
        params.put("sfbz", (int) itemGrade02Rb.getRating());
        params.put("dnhj", (int) itemGrade03Rb.getRating());
        params.put("fwtd", (int) itemGrade04Rb.getRating());
        params.put("wxzl", (int) itemGrade05Rb.getRating());
        params.put("carNo", carNo);
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog opened here is closed in both onSuccess and onFailure.
                DialogUtil.showProgressDialog(CommentActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                try {
                    // The response body is decoded as GBK before JSON parsing; an empty body is
                    // treated as failure.
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(CommentActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        CommonBean bean = gson.fromJson(result, CommonBean.class);
                        // Code 0 is the only success case: the screen is removed. Any other code
                        // shows the server's message, and a parse error is only logged.
                        if (bean.getCode() == 0) {
                            Toast.makeText(CommentActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
                            ActivityManager.getInstance().removeActivity(CommentActivity.this);
                        } else {
                            Toast.makeText(CommentActivity.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(CommentActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The camera is launched only when external storage reports MEDIA_MOUNTED; otherwise a toast
     * explains that no storage card is available.
     */
    private void doPickPhotoAction() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            doTakePhoto();// 用户点击了从照相机获取
        } else {
            Toast.makeText(this, "没有可用的存储卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Request code checked in onActivityResult; its branch reads mCurrentPhotoFile.
     */
    private static final int CAMERA_WITH_DATA = 3023;

    /**
     * Request code for the system image picker launched from the photo dialog.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;

    /**
     * mFilePath holds the local file of the last chosen image; onActivityResult sets it and
     * showPhoto later decodes it.
     */
    private String mFileName;
    private String mFilePath;
    private File mCurrentPhotoFile;

    /**
     * 拍摄照片
     */
    protected void doTakePhoto() {
        // Launches the in-app MyCameraActivity with request code 3022. onActivityResult reads its
        // result from the "url" extra.
        Intent intent = new Intent(this, MyCameraActivity.class);
        try {
            startActivityForResult(intent, 3022);
        } catch (Exception e) {
            Toast.makeText(this, "未找到系统相机程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled picker or camera leaves the slot and
     * urlPath unchanged. Each handled branch sets mFilePath first, because uploadImage and
     * showPhoto read it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA: {// 调用Gallery返回的
                    // The returned content Uri is turned into a file path by ImageUtil.getPath; an
                    // empty path means the file could not be located and nothing is uploaded.
                    Uri uri = mIntent.getData();
                    mFilePath = ImageUtil.getPath(this, uri);
                    if (!TextUtils.isEmpty(mFilePath)) {
                        byte[] image = CompressImageUtil.getimage(mFilePath);
                        uploadImage(image);
                    } else {
                        Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // The camera screen returns the saved file path in the "url" extra; an empty value
                // is reported the same way as a missing gallery file.
                case 3022: {// 照相返回的
                    mFilePath = mIntent.getStringExtra("url");
                    if (!TextUtils.isEmpty(mFilePath)) {
                        byte[] image = CompressImageUtil.getimage(mFilePath);
                        uploadImage(image);
                    } else {
                        Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case CAMERA_WITH_DATA: {// 照相返回的
                    mFilePath = mCurrentPhotoFile.getPath();
                    byte[] image = CompressImageUtil.getimage(mFilePath);
                    uploadImage(image);
                    break;
                }
            }
        }
    }

    /**
     * Slot 0..2 chosen by the last photo tap; uploadImage uses it both to pick the preview view
     * and to store the returned path.
     */
    private int imageIndex = 0;
    /**
     * Server paths of uploaded photos by slot; entries start as null and TextUtils.isEmpty treats
     * null as empty in submit.
     */
    private String[] urlPath = new String[3];

    /**
     * 上传图片
     */
    public void uploadImage(byte[] image) {
        // The local preview is shown before the upload starts, so a slot shows the image even if
        // the upload later fails.
        switch (imageIndex) {
            case 0:
                showPhoto(pinglunPhotoIv01);
                break;
            case 1:
                showPhoto(pinglunPhotoIv02);
                break;
            case 2:
                showPhoto(pinglunPhotoIv03);
                break;
        }

        // The compressed image bytes are Base64-encoded into the "photo" form field, together with
        // phototype derived from type in onCreate.
        RequestParams params = new RequestParams();
        params.put("fn", "uploadPicEv");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("type", phototype);
        params.put("photo", Base64.encode(image));
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(CommentActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(CommentActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        CommonBean bean = gson.fromJson(result, CommonBean.class);
                        if (bean.getCode() == 0) {
                            // On code 0 the result becomes the slot's server path, read at the
                            // current imageIndex; a later upload to the same slot overwrites it.
                            urlPath[imageIndex] = bean.getResult().toString();
                            Toast.makeText(CommentActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CommentActivity.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(CommentActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示图片
     *
     * @param imageView
     */
    private void showPhoto(ImageView imageView) {
        // Decodes mFilePath at reduced size for the preview; inJustDecodeBounds false makes
        // decodeFile return real pixels, not only the dimensions.
        android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();

        // Asks for about one tenth of each dimension, so a 4000x3000 photo decodes near 400x300;
        // the decoder may round the factor to a power of two.
        opts.inSampleSize = 10;

        opts.inJustDecodeBounds = false;

        // ARGB_4444 uses 2 bytes per pixel instead of 4, which halves preview memory at the cost
        // of color depth.
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444;

        Bitmap cbitmap = BitmapFactory.decodeFile(mFilePath, opts);

        // decodeFile returns null when the file cannot be decoded; the slot then falls back to the
        // default camera icon.
        if (cbitmap != null) {
            imageView.setImageBitmap(cbitmap);
        } else {
            imageView.setImageResource(R.drawable.xiangjimoren);
        }
    }
}
