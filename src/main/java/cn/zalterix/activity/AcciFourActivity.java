/*
 * Fourth step of the accident flow. It collects the driver's name, license number and phone
 * number, plus up to five license photos. The saved values are loaded from the ACCIINFO
 * preferences in onResume and written back when the user taps next, before AcciFiveActivity opens.
 * Each photo slot is filled from the camera or the gallery; the image is compressed,
 * Base64-encoded and uploaded, and the name the server returns is stored next to the local path in
 * two arrays indexed by slot. Scanning a code asks the server for driver data and fills the name
 * and license fields. mPhotoIndex and mFilePath are set before a picker starts and read again when
 * its result and the upload response arrive.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.Common;
import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.CommonBean;
import cn.zalterix.bean.DriverInfoBean;
import cn.zalterix.camera.activity.MyCameraActivity;
import cn.zalterix.scan.CaptureActivity;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.Base64;
import cn.zalterix.utils.CheckUtil;
import cn.zalterix.utils.CompressImageUtil;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.ImageUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.ShowFullImageActivity;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class AcciFourActivity extends Activity implements View.OnClickListener {

    private ImageButton back;
    private TextView title;
    private TextView nextstep;

    /**
     * Request code for the scanner activity. It differs from the two photo codes so
     * onActivityResult can tell the results apart.
     */
    private static final int JIASHIZHENGCODE = 2004;


    private TextView aafTiaoxingmaTv;

    private RelativeLayout aafShijianRl;
    private TextView aafShijianTv;

    private EditText aafXingmingEt;

    private TextView aafJiashizhengTv;
    private EditText aafJiashizhengEt;

    private TextView aafShoujihaoTv;
    private EditText aafShoujihaoEt;

    //照片
    private ImageButton[] mPhotosIB = new ImageButton[5];
    //选中的照片
    private int mPhotoIndex = 0;
    //本地图片名(拍照或者图库选择)
    private String mFilePath;

    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int CAMERA_WITH_DATA = 3023;

    //服务器返回的图片名字,0,1,2,3,4对应下标
    private String[] mPhotoServerNames = new String[5];
    //本地照片路径
    private String[] mPhotoUrls = new String[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_acci_four);
        //将当前的activity放入管理器
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        //1 自行确定责任  2 单方事故  其他 远程交警定责
        int mAcciType = Integer.parseInt(SharedPreUtil.getValue(this, SharedPreUtil.ACCIINFO,
                SharedPreUtil.ACCIKEYTYPE));

        if (mAcciType == 1) {
            title.setText("自行确定责任");
        } else if (mAcciType == 2) {
            title.setText("单方事故");
        } else {
            title.setText("远程交警定责");
        }
    }

    /**
     * 是否拍照完成一次
     */
    private boolean isCameraResum = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (!isCameraResum) {
            String name = SharedPreUtil.getValue(this, SharedPreUtil.ACCIINFO, SharedPreUtil
                    .ACCI_KEY_NAME);
            if (!TextUtils.isEmpty(name)) {
                aafXingmingEt.setText(name);
            }
            String jiashizhenghao = SharedPreUtil.getValue(this, SharedPreUtil.ACCIINFO,
                    SharedPreUtil.ACCI_KEY_JIASHIZHENG);
            if (!TextUtils.isEmpty(jiashizhenghao)) {
                aafJiashizhengEt.setText(jiashizhenghao);
            }
            String shoujihao = SharedPreUtil.getValue(this, SharedPreUtil.ACCIINFO,
                    SharedPreUtil.ACCI_KEY_PHONE);
            if (!TextUtils.isEmpty(shoujihao)) {
                aafShoujihaoEt.setText(shoujihao);
            }
            String saveinfo = SharedPreUtil.getValue(this, SharedPreUtil.ACCIINFO,
                    SharedPreUtil.ACCI_KEY_ZHENGJIANURL);
            try {
                Log.e("222", "saveinfo:" + saveinfo);
                if (!TextUtils.isEmpty(saveinfo)) {
                    // Example: "0,/a.jpg,x.jpg;2,/b.jpg,y.jpg;" gives two items, so slot 0 gets
                    // path /a.jpg and name x.jpg, and slot 2 gets /b.jpg and y.jpg. The trailing
                    // ";" adds no empty item, because split drops trailing empty strings.
                    String[] items = saveinfo.split(";");
                    Log.e("222", "items:" + items.length);
                    for (int i = 0; i < items.length; i++) {
                        String[] detials = items[i].split(",");
                        // The first field is the slot index (0 to 4), the second the local path
                        // and the third the server name. This matches the format written in
                        // onClick.
                        mPhotoUrls[Integer.parseInt(detials[0])] = detials[1];
                        mPhotoServerNames[Integer.parseInt(detials[0])] = detials[2];
                    }

                }
                // Redraws every filled slot. When the loop ends, mPhotoIndex and mFilePath point
                // at the last filled slot.
                for (int j = 0; j < 5; j++) {
                    if (!TextUtils.isEmpty(mPhotoUrls[j])) {
                        mPhotoIndex = j;
                        mFilePath = mPhotoUrls[j];
                        showPhoto(mPhotosIB[mPhotoIndex]);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }





    }

    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        nextstep = (TextView) findViewById(R.id.nextstep);

        aafTiaoxingmaTv = (TextView) findViewById(R.id.aaf_tiaoxingma_tv);

        aafShijianRl = (RelativeLayout) findViewById(R.id.aaf_shijian_rl);
        aafShijianTv = (TextView) findViewById(R.id.aaf_shijian_tv);

        aafXingmingEt = (EditText) findViewById(R.id.aaf_xingming_et);

        aafJiashizhengTv = (TextView) findViewById(R.id.aaf_jiashizheng_tv);
        aafJiashizhengEt = (EditText) findViewById(R.id.aaf_jiashizheng_et);

        aafShoujihaoTv = (TextView) findViewById(R.id.aaf_shoujihao_tv);
        aafShoujihaoEt = (EditText) findViewById(R.id.aaf_shoujihao_et);

        //照片
        mPhotosIB[0] = (ImageButton) findViewById(R.id.aaf_photo01_ib);
        mPhotosIB[1] = (ImageButton) findViewById(R.id.aaf_photo02_ib);
        mPhotosIB[2] = (ImageButton) findViewById(R.id.aaf_photo03_ib);
        mPhotosIB[3] = (ImageButton) findViewById(R.id.aaf_photo04_ib);
        mPhotosIB[4] = (ImageButton) findViewById(R.id.aaf_photo05_ib);

        back.setOnClickListener(this);
        nextstep.setOnClickListener(this);

        aafTiaoxingmaTv.setOnClickListener(this);
        //给图片添加点击事件
        for (int i = 0; i < 5; i++) {
            // The tag holds the slot index. Both the click and the long-click listener read it
            // back.
            mPhotosIB[i].setTag(i);
            mPhotosIB[i].setOnClickListener(addPicListener);
            mPhotosIB[i].setOnLongClickListener(deletePicListener);
        }

    }

    View.OnClickListener addPicListener = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {

            isCameraResum = true;
            mPhotoIndex = Integer.parseInt(view.getTag().toString());
            // An empty slot opens the camera/gallery choice. A filled slot opens the full-size
            // image, loaded by its server name.
            if (TextUtils.isEmpty(mPhotoUrls[mPhotoIndex])) {
                DialogUtil.showChoicePicDialog(AcciFourActivity.this,
                        //拍照
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog();
                                doPickPhotoAction();

                            }
                        },

                        //相册
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog();
                                try {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                                    intent.setType("image/*");
                                    // The picked image comes back as a content Uri under
                                    // PHOTO_PICKED_WITH_DATA.
                                    startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(AcciFourActivity.this, "没有找到照片", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        },

                        //取消
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog();

                            }
                        });
            } else {
                //显示大图
                Intent it = new Intent();
                // The full-image view loads the server copy, not the local file.
                it.putExtra("path", "http://pic.carportal.example:81/" + mPhotoServerNames[mPhotoIndex]);
                ActivityManager.getInstance().startNextActivityWithParam(it, AcciFourActivity.this, ShowFullImageActivity.class);
            }

        }
    };

    /**
     * 图片长按监听把图片删除
     */
    View.OnLongClickListener deletePicListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(final View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AcciFourActivity.this);
            builder.setTitle("提示");
            builder.setMessage("删除此照片？" + "\n");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    Toast.makeText(AcciFourActivity.this, "删除照片", Toast.LENGTH_SHORT).show();
                    // The index is read again from the pressed view, because mPhotoIndex may point
                    // at another slot by the time the dialog is confirmed.
                    mPhotoIndex = Integer.parseInt(view.getTag().toString());
                    //清空图片表示符
                    mPhotoUrls[mPhotoIndex] = "";
                    mPhotoServerNames[mPhotoIndex] = "";
                    //显示默认图片。
                    mPhotosIB[mPhotoIndex].setImageResource(R.drawable.acciaddphoto);
                }
            });
            // A null listener means "No" only closes the dialog.
            builder.setNegativeButton("否", null);
            builder.show();
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // The reset makes the next onResume reload the saved values.
                isCameraResum = false;
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.nextstep:
                isCameraResum = false;

                //跳转下一步
                String acciname = aafXingmingEt.getText().toString();
                // Fields are checked in order. The first failure shows a toast and breaks without
                // moving on. Fields checked before it have already been saved, so a later failure
                // still keeps them.
                if (TextUtils.isEmpty(acciname)) {
                    DialogUtil.showToast(this, "请填写姓名");
                    break;
                }
                SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_KEY_NAME,
                        acciname);
                //DriverLicense
                String acciidnum = aafJiashizhengEt.getText().toString();
                if (TextUtils.isEmpty(acciidnum)) {
                    DialogUtil.showToast(this, "请填写驾驶证号");
                    break;
                }
                SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO, SharedPreUtil
                        .ACCI_KEY_JIASHIZHENG,
                        acciidnum);
                String acciphone = aafShoujihaoEt.getText().toString();
                if (TextUtils.isEmpty(acciphone)) {
                    DialogUtil.showToast(this, "请填写手机号");
                    break;
                }
                // Non-empty numbers must also pass CheckUtil.isMobileNO before they are saved.
                if(!CheckUtil.isMobileNO(acciphone)){
                    DialogUtil.showToast(this, "手机号格式错误，请重新填写");
                    break;
                }
                SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_KEY_PHONE,
                        acciphone);
                // Only slot 0 is required; the other four slots are optional.
                if (TextUtils.isEmpty(mPhotoUrls[0])) {
                    DialogUtil.showToast(this, "请拍摄驾驶证正副本照片");
                    break;
                }
                //保存 正件照
                String saveurl = "";
                SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO, SharedPreUtil
                                .ACCI_KEY_ZHENGJIANURL,
                        saveurl);
                //saveurl格式为 "0,本地url,服务器名称;1,本地url,服务器名称;"
                for (int j = 0; j < 5; j++) {
                    if (!TextUtils.isEmpty(mPhotoUrls[j])) {
                        saveurl += j + "," + mPhotoUrls[j] + "," + mPhotoServerNames[j] + ";";
                    }
                }
                Log.e("123", "saveurl:" + saveurl);
                SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO, SharedPreUtil
                                .ACCI_KEY_ZHENGJIANURL,
                        saveurl);

                // Moves on only after every check above has passed and all values have been saved.
                ActivityManager.getInstance().startNextActivity(this, AcciFiveActivity.class);

                break;
            case R.id.aaf_tiaoxingma_tv:
                // The scanner's text comes back under JIASHIZHENGCODE as the "result" extra.
                startActivityForResult(new Intent(AcciFourActivity.this, CaptureActivity.class),
                        JIASHIZHENGCODE);


                break;
        }
    }


    // 照相
    private void doPickPhotoAction() {
        String state = Environment.getExternalStorageState();
        // The camera is only opened when external storage is mounted.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            doTakePhoto();
        } else {
            Toast.makeText(AcciFourActivity.this, "没有可用的存储卡", Toast.LENGTH_SHORT).show();
        }

    }

    protected void doTakePhoto() {
        try {
            // The camera activity returns the path of the captured file as the "url" extra, which
            // is read under CAMERA_WITH_DATA.
            startActivityForResult(new Intent(this, MyCameraActivity.class),
                    CAMERA_WITH_DATA);
        } catch (Exception e) {

            Toast.makeText(AcciFourActivity.this, "未找到系统相机程序", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        // Cancelled results are ignored, and mFilePath and the photo arrays stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case JIASHIZHENGCODE:
                    if (resultCode == RESULT_OK) {
                        Bundle b = mIntent.getExtras();
                        String result = b.getString("result");
                        // An empty scan asks the user to try again or type the data in; otherwise
                        // the scanned text is sent for the driver lookup.
                        if (TextUtils.isEmpty(result)) {
                            DialogUtil.showToast(this, "数据获取失败，请重试或手动输入！");
                        } else {
                            getUserInfo(result);
                        }

                    }
                    break;
                case PHOTO_PICKED_WITH_DATA: {
                    //如果是直接从相册获取
                    Uri uri = mIntent.getData();
                    // The content Uri is turned into a file path. With no path, only a toast is
                    // shown and nothing is uploaded.
                    mFilePath = ImageUtil.getPath(this, uri);
                    if (!TextUtils.isEmpty(mFilePath)) {
                        // The compressed bytes of the file are what gets uploaded.
                        byte[] array = CompressImageUtil.getimage(mFilePath);

                        uploadImage(array);
                    } else {
                        Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
                    }


                }


                break;

                //如果是调用相机拍照时
                case CAMERA_WITH_DATA: {
                    mFilePath = mIntent.getStringExtra("url");
                    if (!TextUtils.isEmpty(mFilePath)) {
                        byte[] array = CompressImageUtil.getimage(mFilePath);
                        uploadImage(array);
                    } else {
                        Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
                    }

                }

                break;

            }
        }


    }

    public void uploadImage(byte[] array) {

        // The preview is drawn before the request is sent. The arrays change only when the reply
        // has code 0, so after a failed upload the slot shows the image but still counts as empty
        // for validation and saving.
        showPhoto(mPhotosIB[mPhotoIndex]);
        //定义请求参数
        RequestParams params = new RequestParams();
        // "fn" names the server operation. "type" is sent as the fixed value 9.
        params.put("fn", "uploadPicEv");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("type", 9);
        // The image bytes are sent as Base64 text in a form field.
        params.put("photo", Base64.encode(array));

        MyHttpUtil.getInstance().getClient().post(Common.APIURLCAR,
                params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        DialogUtil.showProgressDialog(AcciFourActivity.this, "请稍等...", true);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                        DialogUtil.dismissProgressDialog();
                        try {
                            // The reply bytes are decoded as GBK before the JSON is parsed.
                            String result = new String(bytes, "GBK");
                            Log.e("result", result);
                            if (TextUtils.isEmpty(result)) {
                                Toast.makeText(AcciFourActivity.this, "请求失败，请重试！", Toast
                                        .LENGTH_SHORT)
                                        .show();
                            } else {
                                Gson gson = new Gson();
                                CommonBean bean = gson.fromJson(result, CommonBean.class);
                                // Code 0 means success, and result holds the stored file name. Any
                                // other code shows the server's msg.
                                if (bean.getCode() == 0) {
                                    //保存服务器返回的图片名
                                    mPhotoServerNames[mPhotoIndex] = bean.getResult().toString();
                                    mPhotoUrls[mPhotoIndex] = mFilePath;


                                    Toast.makeText(AcciFourActivity.this, "上传成功", Toast
                                            .LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(AcciFourActivity.this, ""+bean.getMsg(), Toast
                                            .LENGTH_SHORT).show();
                                }


                            }
                        } catch (Exception e) {
                            // Decoding or JSON errors are only logged, and the photo arrays stay
                            // unchanged.
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable
                            throwable) {
                        DialogUtil.dismissProgressDialog();
                        Toast.makeText(AcciFourActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    /**
     * 显示图片
     */
    private void showPhoto(ImageView imageView) {

        Log.e("123", "mFilePath:" + mFilePath);
        // If the bitmap cannot be decoded, the default camera image is shown instead.
        Bitmap cbitmap = CompressImageUtil.getBitmapimage(mFilePath);
        if (cbitmap != null) {
            imageView.setImageBitmap(cbitmap);
        } else {
            imageView.setImageResource(R.drawable.xiangjimoren);
        }

    }

    /**
     * 获取用户信息
     *
     * @param result 扫描得到的二维码内容
     */
    private void getUserInfo(String result ) {
        //定义请求参数
        RequestParams params = new RequestParams();
        // The scanned text goes in "QRcode", with "type" sent as the string "2".
        params.put("fn", "queryLicenseByUser");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("QRcode", result);
        params.put("type", "2");
        //请求数据
        MyHttpUtil.getInstance().getClient().post(Common.APIURLLOGIN,
                params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        DialogUtil.showProgressDialog(AcciFourActivity.this, "请稍等...", true);
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {

                        DialogUtil.dismissProgressDialog();
                        try {
                            // Like the upload reply, this reply is decoded as GBK.
                            String result = new String(bytes, "GBK");
                            Log.e("result", result);
                            if (TextUtils.isEmpty(result)) {
                                DialogUtil.showToast(AcciFourActivity.this,"暂无数据！");
                            } else {
                                Gson gson = new Gson();
                                DriverInfoBean driverinfo = gson.fromJson(result, DriverInfoBean
                                        .class);
                                if (driverinfo.getCode() == 0) {
                                    //显示内容
                                    aafXingmingEt.setText(driverinfo.getResult().getUserName());
                                    aafJiashizhengEt.setText(driverinfo.getResult().getSfz());

                                } else {
                                    DialogUtil.showToast(AcciFourActivity.this,""+driverinfo.getMsg());
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable
                            throwable) {
                        DialogUtil.dismissProgressDialog();
                        // An empty reply and a failed request show the same no-data toast.
                        DialogUtil.showToast(AcciFourActivity.this,"暂无数据！");
                    }
                });

    }

}
