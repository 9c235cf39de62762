/*
 * Lets the user replace the avatar and nickname. It loads the saved avatar URL and nickname from
 * SharedPreUtil. Tapping the icon offers the in-app camera or a gallery pick, and onActivityResult
 * turns the result into a local path in mFilePath. That file is compressed and uploaded, and a
 * success reply replaces uploadUrl, saves it, and shows the local file in the icon. submit later
 * sends uploadUrl with the edited nickname, so a new avatar only goes with the nickname if its
 * upload finished first; otherwise the stored URL is sent.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.CommonBean;
import cn.zalterix.camera.activity.MyCameraActivity;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.Base64;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.utils.CompressImageUtil;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.ImageUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.CircleNetImageView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;

/**
 * 修改头像、昵称界面
 * 
 *
 */
public class ChangeHeadPicActivity extends Activity implements OnClickListener {
    
    /**
     * Request codes for startActivityForResult. PHOTO_PICKED_WITH_DATA tags the gallery pick, and
     * onActivityResult also matches CAMERA_WITH_DATA. The in-app camera screen uses the literal
     * 3022 instead.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int CAMERA_WITH_DATA = 3023;
    private CircleNetImageView fmUserIcon;
    private Button aaSubmitBt;
    private EditText achNicknameEt;
    /**
     * Read only by the CAMERA_WITH_DATA branch of onActivityResult.
     */
    private File mCurrentPhotoFile;//照相机拍照得到的图片
    /**
     * Local path of the image last picked or shot. onActivityResult writes it and showPhoto reads
     * it after the upload reply, so it must still name the uploaded file when that reply arrives.
     */
    private String mFilePath;
    private ImageView achLine01Iv;
    /**
     * Starts as the saved avatar value and is replaced by the server's result after a successful
     * upload. submit sends it as headurl.
     */
    private String uploadUrl;
    private RelativeLayout achHeadRl;
    private ImageButton back;
    private String mFileName;
    
    /**
     * Binds the views and makes this activity the click listener for back, the avatar icon and the
     * submit button; onClick tells them apart by view id.
     */
    private void assignViews() {
        back = (ImageButton)findViewById(R.id.back);
        achHeadRl = (RelativeLayout)findViewById(R.id.ach_head_rl);
        fmUserIcon = (CircleNetImageView)findViewById(R.id.fm_user_icon);
        achLine01Iv = (ImageView)findViewById(R.id.ach_line01_iv);
        achNicknameEt = (EditText)findViewById(R.id.ach_nickname_et);
        aaSubmitBt = (Button)findViewById(R.id.aa_submit_bt);
        
        back.setOnClickListener(this);
        fmUserIcon.setOnClickListener(this);
        aaSubmitBt.setOnClickListener(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_head_pic);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        
        // Only a value containing "http" is loaded over the network. Any other value leaves the
        // icon with its layout image.
        uploadUrl = SharedPreUtil.getValue(this, SharedPreUtil.USERINFO, "avatar");
        if(uploadUrl.contains("http")){
            fmUserIcon.setImageUrl(uploadUrl, BitmapCache.getImageloader(this));
        }
        String nickname = SharedPreUtil.getValue(this, SharedPreUtil.USERINFO, "nickname");
        // Moving the selection to the text length puts the cursor after the last character; a
        // 5-character nickname gives cursor position 5.
        if(!TextUtils.isEmpty(nickname)){
            achNicknameEt.setText(nickname);
            achNicknameEt.setSelection(nickname.length());
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            // Back leaves through the same ActivityManager the screen was added to in onCreate.
            ActivityManager.getInstance().removeActivity(this);
            break;
        case R.id.aa_submit_bt:
            submit();
            break;
        case R.id.fm_user_icon:
            changeHeadPic();
            break;
        }
    }
    
    /**
     * 选择照片
     */
    private void changeHeadPic() {

        // The dialog receives three listeners in this order: camera, gallery, cancel. Each one
        // dismisses the dialog before doing its own work.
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
                            Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
                            openAlbumIntent.setType("image/*");
                            startActivityForResult(openAlbumIntent, PHOTO_PICKED_WITH_DATA);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ChangeHeadPicActivity.this, "没有找到照片", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                    }
                });
    }// end of dialog

    /**
     * 执行拍照动作
     */
    private void doPickPhotoAction() {
        // The camera is opened only when external storage is mounted. Any other state, such as
        // removed or shared, just shows a toast.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            doTakePhoto(); // 用户点击了从照相机获取
        } else {
            Toast.makeText(this, "没有可用的存储卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拍照获取图片
     */
    protected void doTakePhoto() {
        try {
            // Opens the app's own camera screen. Its result comes back under request code 3022,
            // with the saved file path in the "url" extra.
            Intent itCamera = new Intent(this,MyCameraActivity.class);
            startActivityForResult(itCamera, 3022);
        } catch (Exception e) {
            Toast.makeText(this, "未找到系统相机程序", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        // Cancelled results fall through without running any branch, so mFilePath and the avatar
        // stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA:
                // The gallery Uri is mapped to a filesystem path by ImageUtil.getPath. An empty
                // path shows a toast and nothing is uploaded.
                Uri uri = mIntent.getData();
                mFilePath = ImageUtil.getPath(this, uri);
                if (!TextUtils.isEmpty(mFilePath)) {
                    byte[] byteArray = CompressImageUtil.getimage(mFilePath);
                    uploadImage(byteArray);
                } else {
                    Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3022:
                // The camera screen returns a path directly, so no Uri lookup is needed; an empty
                // path gets the same toast.
                mFilePath = mIntent.getStringExtra("url");
                if (!TextUtils.isEmpty(mFilePath)) {
                    byte[] byteArray = CompressImageUtil.getimage(mFilePath);
                    uploadImage(byteArray);
                } else {
                    Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
                }
                break;
            case CAMERA_WITH_DATA:
                // This branch uploads without checking the path for emptiness, unlike the other
                // two.
                mFilePath = mCurrentPhotoFile.getPath();
                byte[] byteArray = CompressImageUtil.getimage(mFilePath);
                uploadImage(byteArray);
                break;
            default:
                break;
            }
        }
    }
    
    /**上传图片
     * @param byteArray
     */
    public void uploadImage(byte[] byteArray) {
        // The photo travels as Base64 text of the compressed bytes. "fn" picks the server
        // function, and the token identifies the logged-in user.
        final RequestParams params = new RequestParams();
        params.put("fn", "uploadPicEv");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("type", 6);
        params.put("photo", Base64.encode(byteArray));

        MyHttpUtil.getInstance().getClient()
                .post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The progress dialog opened here is closed first thing in both onSuccess
                        // and onFailure, so it goes away on either outcome.
                        DialogUtil.showProgressDialog(ChangeHeadPicActivity.this, "请稍等...", true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        DialogUtil.dismissProgressDialog();
                        try {
                            // The reply is decoded as GBK, as in the other requests here. An empty
                            // body counts as a failure.
                            String result = new String(responseBody, "GBK");
                            Log.e("result", result+"");
                            if (TextUtils.isEmpty(result)){
                                // 数据有误
                                Toast.makeText(ChangeHeadPicActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                                return ;
                            }
                            
                            Gson gson = new Gson();
                            CommonBean common = gson.fromJson(result, CommonBean.class);
                            // Code 0 means success. The icon is redrawn from the local file rather
                            // than the returned URL. The result object's string form becomes the
                            // new uploadUrl and is saved, so the next onCreate loads it.
                            if (common.getCode() == 0) {
                                // 成功
                                showPhoto(fmUserIcon);
                                uploadUrl = common.getResult().toString();
                                SharedPreUtil.putValue(ChangeHeadPicActivity.this, SharedPreUtil.USERINFO, "avatar",uploadUrl);
                                Toast.makeText(ChangeHeadPicActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                            } else {
                                // A non-zero code shows the server's msg. Appending "" makes it a
                                // String even when msg is null.
                                Toast.makeText(ChangeHeadPicActivity.this, common.getMsg()+"", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Parse or encoding errors are only printed. By then the dialog is
                            // already closed, so the screen just stays as it was.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        DialogUtil.dismissProgressDialog();
                        Toast.makeText(ChangeHeadPicActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
    }
    
    /**
     * 显示照片
     * @param view
     */
    @SuppressWarnings("deprecation")
    private void showPhoto(CircleNetImageView view) {
            // Decodes the uploaded local file at reduced size for the icon.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 10;// 图片宽高都为原来的十分之一
            opts.inJustDecodeBounds = false;
            // ARGB_4444 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory
            // again on top of the subsampling.
            opts.inPreferredConfig = android.graphics.Bitmap.Config.ARGB_4444;
            Bitmap cbitmap = null;
    
            // For example, a 3000x2000 photo with inSampleSize 10 decodes to roughly 300x200. If
            // the decoder rounds the sample size down to 8, it comes out at 375x250.
            cbitmap = BitmapFactory.decodeFile(mFilePath, opts);
            if (cbitmap != null) {
                view.setImageBitmap(cbitmap);
            } else {
                // If the file can't be decoded, the icon gets the bundled drawable instead.
                view.setImageResource(R.drawable.xiangjimoren);
            }
        }
    
    /**
     * 提交更改
     */
    private void submit() {
        // There is no input check here. Whatever text is in the nickname box, even empty, is sent
        // together with the current uploadUrl.
        final RequestParams params = new RequestParams();
        params.put("fn", "updateNickName");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("headurl", uploadUrl);
        params.put("nickname", achNicknameEt.getText().toString());
        MyHttpUtil.getInstance().getClient()
                .post("http://203.0.113.8:8082/ServletInterface/servletLogin", params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        DialogUtil.showProgressDialog(ChangeHeadPicActivity.this, "请稍等...", true);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        DialogUtil.dismissProgressDialog();
                        try {
                            String result = new String(responseBody, "GBK");
                            Log.e("result", result+"");
                            if (TextUtils.isEmpty(result)){
                                // 数据有误
                                DialogUtil.showToast(ChangeHeadPicActivity.this, "请求失败，请重试！");
                                return ;
                            }
                            
                            Gson gson = new Gson();
                            CommonBean common = gson.fromJson(result, CommonBean.class);
                            // On success only the nickname is saved here, because the avatar URL
                            // was already saved when its upload succeeded. The screen then closes.
                            if (common.getCode() == 0) {
                                // 成功
                                DialogUtil.showToast(ChangeHeadPicActivity.this, "更新成功");
                                SharedPreUtil.putValue(ChangeHeadPicActivity.this, SharedPreUtil.USERINFO, "nickname",achNicknameEt.getText().toString());
                                ActivityManager.getInstance().removeActivity(ChangeHeadPicActivity.this);
                            } else {
                                // A non-zero code keeps the screen open and shows the server's
                                // msg.
                                DialogUtil.showToast(ChangeHeadPicActivity.this, common.getMsg()+"");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                            Throwable error) {
                        DialogUtil.dismissProgressDialog();
                        // A network or HTTP failure keeps the screen open so the user can retry.
                        DialogUtil.showToast(ChangeHeadPicActivity.this, "请求失败，请重试！");
                    }
                });
    }
}
