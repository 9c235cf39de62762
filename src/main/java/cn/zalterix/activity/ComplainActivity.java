/*
 * Collects a complaint text plus up to three photos and posts them to the server. Tapping a photo
 * slot records its index in imageIndex and offers the custom camera or a gallery picker.
 * onActivityResult turns the returned image into compressed bytes, and uploadImage previews it in
 * that slot and uploads it as Base64 straight away. Each successful upload stores the server's
 * returned path in urlPath at the same index, and submit later joins those paths with commas and
 * sends them with the text and the mid, pid and carNo from the launching intent. Both requests
 * parse a GBK-decoded JSON reply into CommonBean, where code 0 means success.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
 * 投诉
 *
 */
public class ComplainActivity extends Activity implements OnClickListener {

    // 投诉相关
    private ImageButton back;
    private EditText tousuContentEt;
    private ImageView tousuPhotoIv01;
    private ImageView tousuPhotoIv02;
    private ImageView tousuPhotoIv03;
    private Button tousuSubmitBt;
    /**
     * These identifiers are copied from the launching intent in onCreate and sent unchanged with
     * the complaint; mid falls back to 0, while pid and carNo become null when their extras are
     * absent.
     */
    private int mid = 0;
    private String carNo = "";
    private String pid = "";
    /**
     * The path is rebuilt from urlPath on every submit, so a value from an earlier attempt is not
     * carried into the next request.
     */
    private String path = ""; //需要上送给服务器的投诉相片路径

    // 拍照或者选取图片相关
    private File mCurrentPhotoFile; // 照相机拍照得到的图片
    /**
     * This is the path of the image returned most recently; showPhoto decodes its preview from
     * here, so onActivityResult must set it before calling uploadImage.
     */
    private String mFileName;
    private String mFilePath;

    /**
     * These are request codes that onActivityResult switches on; the custom camera uses the
     * literal 3022 instead of a constant.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021; // 从相册中取得相片
    private static final int CAMERA_WITH_DATA = 3023; // 照相机拍照得来的照片

    /**
     * This is the slot (0 to 2) chosen by the last photo tap; it selects both the preview view and
     * the urlPath entry that the upload result is written to.
     */
    private int imageIndex = 0;
    /**
     * Server paths of the uploaded photos, one per slot; a slot stays null until its upload
     * returns code 0, and a new upload to the same slot overwrites it.
     */
    private String[] urlPath = new String[3];

    /**
     * Looks up the views from activity_complain and routes all their clicks to onClick, so it must
     * run after setContentView.
     */
    private void assignViews() {
        back = (ImageButton)findViewById(R.id.back);
        tousuContentEt = (EditText) findViewById(R.id.tousu_content_et);
        tousuPhotoIv01 = (ImageView) findViewById(R.id.tousu_photo_iv01);
        tousuPhotoIv02 = (ImageView) findViewById(R.id.tousu_photo_iv02);
        tousuPhotoIv03 = (ImageView) findViewById(R.id.tousu_photo_iv03);
        tousuSubmitBt = (Button) findViewById(R.id.tousu_submit_bt);

        back.setOnClickListener(this);
        tousuPhotoIv01.setOnClickListener(this);
        tousuPhotoIv02.setOnClickListener(this);
        tousuPhotoIv03.setOnClickListener(this);
        tousuSubmitBt.setOnClickListener(this);
    }

    /**
     * Registers this activity with ActivityManager, wires the views, then reads the complaint's
     * identifiers from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_complain);
        ActivityManager.getInstance().addActivity(this);
        assignViews();

        Intent mIntent = getIntent();
        mid = mIntent.getIntExtra("mid", 0);
        pid = mIntent.getStringExtra("pid");
        carNo = mIntent.getStringExtra("carNo");
    }

    /**
     * Dispatches clicks by view id; the three photo cases differ only in the imageIndex they set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // This is the same ActivityManager call used after a successful submit.
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.tousu_photo_iv01:
                // The index is set before the dialog opens because the image arrives later in
                // onActivityResult, which has no other record of which slot was tapped.
                imageIndex = 0;
                // Of the three listeners, the first starts the camera path, the second opens a
                // content picker for any image type, and the third only closes the dialog.
                DialogUtil.showChoicePicDialog(ComplainActivity.this,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog();
                                doPickPhotoAction(); // 照相
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog();
                                // Launch picker to choose photo
                                try {
                                    // If no app can handle ACTION_GET_CONTENT,
                                    // startActivityForResult throws ActivityNotFoundException and
                                    // a toast is shown instead.
                                    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                                    intent.setType("image/*");
                                    startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(ComplainActivity.this, "没有找到照片", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog();
                            }

                        });
                break;
            case R.id.tousu_photo_iv02:
                imageIndex = 1;
                DialogUtil.showChoicePicDialog(ComplainActivity.this,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog();
                                doPickPhotoAction(); // 照相
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog();
                                // Launch picker to choose photo
                                try {
                                    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                                    intent.setType("image/*");
                                    startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(ComplainActivity.this, "没有找到照片", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog();
                            }

                        });
                break;
            case R.id.tousu_photo_iv03:
                imageIndex = 2;
                DialogUtil.showChoicePicDialog(ComplainActivity.this,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog();
                                doPickPhotoAction(); // 照相
                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog();
                                // Launch picker to choose photo
                                try {
                                    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                                    intent.setType("image/*");
                                    startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(ComplainActivity.this, "没有找到照片", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                DialogUtil.dismissDialog();
                            }

                        });
                break;
            case R.id.tousu_submit_bt:
                submit();
                break;
        }
    }

    private void submit(){
        // Only empty text is refused; photos are optional, so a complaint with no uploads sends an
        // empty path.
        if (tousuContentEt.getText().toString().isEmpty()) {
            DialogUtil.showToast(this, "请输入投诉内容");
        } else {
            path = "";

            // Non-empty slots are appended in slot order with a comma before each later one; for
            // example, paths "a", "b" and "c" give "a,b,c", and "a" alone gives "a".
            if (!TextUtils.isEmpty(urlPath[0])) {
                path = urlPath[0];
            }

            if (!TextUtils.isEmpty(urlPath[1])) {
                path = path + ","+urlPath[1];
            }

            if (!TextUtils.isEmpty(urlPath[2])) {
                path = path + ","+urlPath[2];
            }

            // These are the form fields of the submitComplaint call; the token comes from the
            // application object.
            RequestParams params = new RequestParams();
            params.put("fn", "submitComplaint");
            params.put("token", MyApplication.getInstance(this).getToken());
            params.put("mid", mid);
            params.put("pid", pid);
            params.put("content", tousuContentEt.getText().toString());
            params.put("path", path);
            params.put("carNo", carNo);

            MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    DialogUtil.showProgressDialog(ComplainActivity.this,"请稍等...", true);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    DialogUtil.dismissProgressDialog();
                    try {
                        // The reply body is decoded as GBK before JSON parsing; a null body,
                        // malformed JSON or a null bean throws, and the catch below only prints
                        // the stack trace without a toast.
                        String result = new String(responseBody, "GBK");
                        Log.e("result", result);
                        if (TextUtils.isEmpty(result)) {
                            Toast.makeText(ComplainActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                        } else {
                            Gson gson = new Gson();
                            CommonBean bean = gson.fromJson(result, CommonBean.class);
                            // Code 0 shows a success toast and closes through ActivityManager; any
                            // other code shows the server's msg, where the "" + turns a null msg
                            // into the text "null".
                            if (bean.getCode() == 0) {
                                Toast.makeText(ComplainActivity.this, "投诉成功", Toast.LENGTH_SHORT).show();
                                ActivityManager.getInstance().removeActivity(ComplainActivity.this);
                            } else {
                                Toast.makeText(ComplainActivity.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network or HTTP errors only dismiss the progress dialog and show a retry
                    // toast; the typed text and uploaded paths are kept, so the user can submit
                    // again.
                    DialogUtil.dismissProgressDialog();
                    Toast.makeText(ComplainActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The camera path requires mounted external storage; otherwise a toast is shown and nothing is
     * launched.
     */
    private void doPickPhotoAction() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            doTakePhoto();
        } else {
            Toast.makeText(ComplainActivity.this, "没有可用的存储卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拍照获取图片
     *
     */
    protected void doTakePhoto() {
        try {
            // Launch camera to take photo
            Intent intent;
            // Starts the app's own camera screen with request code 3022, whose result carries the
            // saved file path in the "url" extra.
            intent = new Intent(ComplainActivity.this, MyCameraActivity.class);
            startActivityForResult(intent, 3022); // 自定义相机拍照
        } catch (Exception e) {
            Toast.makeText(ComplainActivity.this, "未找到系统相机程序", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled pick, is ignored, so the slot's preview
     * and uploaded path stay as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA: {// 调用Gallery返回的
                    // The gallery returns a content Uri, so ImageUtil resolves it to a file path;
                    // an empty path means no file was found and nothing is uploaded.
                    Uri uri = mIntent.getData();
                    mFilePath = ImageUtil.getPath(this, uri);
                    if (!TextUtils.isEmpty(mFilePath)) {
                        byte[] bytes = CompressImageUtil.getimage(mFilePath);
                        uploadImage(bytes);
                    } else {
                        Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case 3022:{ // 自定义相机返回的图片路径
                    // Like the gallery case, this compresses the file with CompressImageUtil and
                    // passes the bytes to uploadImage.
                    mFilePath = mIntent.getStringExtra("url");
                    if (!TextUtils.isEmpty(mFilePath)) {
                        byte[] bytes = CompressImageUtil.getimage(mFilePath);
                        uploadImage(bytes);
                    } else {
                        Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case CAMERA_WITH_DATA: {
                    mFilePath = mCurrentPhotoFile.getPath();
                    byte[] bytes = CompressImageUtil.getimage(mFilePath);
                    uploadImage(bytes);
                    break;
                }
            }
        }
    }

    /**
     * 上传图片并获取相应path
     */
    public void uploadImage(byte[] bytes) {
        // The preview is shown from mFilePath before the upload starts, so the slot shows the
        // image even if the upload later fails; an imageIndex outside 0 to 2 skips the preview.
        switch (imageIndex){
            case 0:
                showPhoto(tousuPhotoIv01);
                break;
            case 1:
                showPhoto(tousuPhotoIv02);
                break;
            case 2:
                showPhoto(tousuPhotoIv03);
                break;
            default:
                break;
        }

        RequestParams params = new RequestParams();
        params.put("fn", "uploadPicEv");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("type", 5);  //5：投诉相片
        // The compressed bytes are sent as a Base64 string in the photo form field rather than as
        // a multipart file.
        params.put("photo", Base64.encode(bytes));

        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(ComplainActivity.this,"请稍等...", true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                DialogUtil.dismissProgressDialog();
                try {
                    String result = new String(responseBody, "GBK");
                    Log.e("result", result);
                    if (TextUtils.isEmpty(result)) {
                        Toast.makeText(ComplainActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                    } else {
                        Gson gson = new Gson();
                        CommonBean bean = gson.fromJson(result, CommonBean.class);
                        if (bean.getCode() == 0) {
                            // The result object's toString becomes this slot's path, which submit
                            // joins into the complaint's path field.
                            urlPath[imageIndex] = bean.getResult().toString();
                            Toast.makeText(ComplainActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ComplainActivity.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogUtil.dismissProgressDialog();
                Toast.makeText(ComplainActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示图片
     */
    private void showPhoto(ImageView iv) {
        // Decodes a downscaled, lower-colour copy of mFilePath for the thumbnail; if decoding
        // returns null, for example for a missing or unreadable file, the slot falls back to the
        // xiangjimoren drawable.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 10; // 图片高宽度都为原来的1/10
        opts.inJustDecodeBounds = false; // 为了读到图片，必须把options.inJustDecodeBounds设回false
        opts.inPreferredConfig = Bitmap.Config.ARGB_4444; // 降低图片从ARGB8888到ARGB4444
        Bitmap cbitmap = BitmapFactory.decodeFile(mFilePath, opts);
        if (cbitmap != null) {
            iv.setImageBitmap(cbitmap);
        } else {
            iv.setImageResource(R.drawable.xiangjimoren);
        }
    }

}
