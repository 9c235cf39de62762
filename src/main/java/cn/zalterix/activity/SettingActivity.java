/*
 * Builds the settings screen. It wires row clicks to navigation, cache clearing, a version check
 * and logout, and keeps the push switch in step with a stored preference and the push library. The
 * version check posts to the server. When the returned version number is higher, it hands the
 * download URL to DownLoadUtil, whose messages to progressHandler drive a horizontal progress
 * dialog held in pd. Logout clears stored user and car data and resets the push alias through
 * mHandler. It retries that alias call after a minute whenever the push callback reports a
 * timeout.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalterix.Common;
import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.UpdateVersion;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.DownLoadUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.WiperSwitch;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.Set;

import org.apache.http.Header;

/**
 * 设置页
 */

public class SettingActivity extends Activity implements View.OnClickListener {
    /**
     * Back button; its click hands this activity to ActivityManager.removeActivity rather than
     * calling finish().
     */
    private ImageButton back;
    /**
     * 设置
     */
    private LinearLayout asShezhiLl;
    /**
     * 修改密码
     */
    private RelativeLayout asXiugaimimaRl;
    /**
     * 关于
     */
    private RelativeLayout asGuanyuRl;
    /**
     * 版本
     */
    private RelativeLayout asfmBanbenRl;
    /**
     * 消息
     */
    private RelativeLayout asXiaoxiRl;
    /**
     * 推送
     */
    private WiperSwitch asTuisongWs;
    /**
     * 缓存
     */
    private RelativeLayout asHuancunRl;
    /**
     * Filled once in onCreate with the application's version name.
     */
    TextView asfm_banben_tv;
    /**
     * 退出登录
     */
    private Button asLoginoutBt;
    /**
     * Download progress dialog. It is null until a download-start message arrives and is reset to
     * null when dismissed, so each download gets a new dialog.
     */
    private ProgressDialog pd;
    /**
     * Last parsed version response, kept in a field so the update dialog's click listener can
     * still read the download URL after onSuccess has returned.
     */
    private UpdateVersion uv;


    /**
     * 推送
     */

    private static final int MSG_SET_ALIAS = 1001;


    /**
     * Looks up every view and registers this activity as click listener for the rows onClick
     * handles. The settings container and the push switch get no click listener here; the switch
     * works through its own change listener set in onCreate.
     */
    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        asShezhiLl = (LinearLayout) findViewById(R.id.as_shezhi_ll);
        asXiugaimimaRl = (RelativeLayout) findViewById(R.id.as_xiugaimima_rl);
        asGuanyuRl = (RelativeLayout) findViewById(R.id.as_guanyu_rl);
        asfmBanbenRl = (RelativeLayout) findViewById(R.id.asfm_banben_rl);
        asXiaoxiRl = (RelativeLayout) findViewById(R.id.as_xiaoxi_rl);
        asTuisongWs = (WiperSwitch) findViewById(R.id.as_tuisong_ws);
        asHuancunRl = (RelativeLayout) findViewById(R.id.as_huancun_rl);
        asLoginoutBt = (Button) findViewById(R.id.as_loginout_bt);
        asfm_banben_tv = (TextView) findViewById(R.id.asfm_banben_tv);
        back.setOnClickListener(this);
        asXiugaimimaRl.setOnClickListener(this);
        asGuanyuRl.setOnClickListener(this);
        asfmBanbenRl.setOnClickListener(this);
        asXiaoxiRl.setOnClickListener(this);
        asHuancunRl.setOnClickListener(this);
        asLoginoutBt.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        ActivityManager.getInstance().addActivity(this);
        // Views must be bound before the code below reads or sets them, so this call stays after
        // setContentView.
        assignViews();
        if (MyApplication.getInstance(this).isLogin()){
            asLoginoutBt.setVisibility(View.VISIBLE);
        }else {
            asLoginoutBt.setVisibility(View.GONE);
        }
        // Concatenation with an empty string turns the version name into text, so a null name
        // would show as "null".
        asfm_banben_tv.setText(""+MyApplication.getInstance(this).getVersionName());
        // A missing or empty stored value counts as on, so push is enabled by default. Only a
        // stored value other than "1", such as the "0" the listener below writes, turns the switch
        // off.
        String ison = SharedPreUtil.getValue(this, SharedPreUtil.SETTING, SharedPreUtil.SETTUISONGKEY);
        if (!TextUtils.isEmpty(ison) && !ison.equals("1")){
            asTuisongWs.setStatus(false);
        }else {
            asTuisongWs.setStatus(true);
        }
        // Registered after setStatus, so restoring the saved state above is neither written back
        // nor sent to the push library; only later changes reach this listener.
        asTuisongWs.setOnSwitchChangedListener(new WiperSwitch.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(WiperSwitch wiperSwitch, int status) {
                // Saves the status as text: 1 becomes "1", which the check above reads as on next
                // time. Any status other than 1 stops push.
                SharedPreUtil.putValue(SettingActivity.this, SharedPreUtil.SETTING, SharedPreUtil.SETTUISONGKEY, String.valueOf(status));
                    Log.e("123", "status:" + status);
                    if (status == 1) {
                        JPushInterface.resumePush(SettingActivity.this);
                    } else {
                        JPushInterface.stopPush(SettingActivity.this);
                    }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view id; ids not set up in assignViews fall to default and do
        // nothing.
        switch (view.getId()) {
            case R.id.back://关闭
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.as_xiugaimima_rl://修改密码
                // Without a login the user goes to the login screen instead, and the return skips
                // opening the password screen.
                if (!MyApplication.getInstance(this).isLogin()) {
                    ActivityManager.getInstance().startNextActivity(this, LoginActivity.class);
                    return;
                }
                ActivityManager.getInstance().startNextActivity(this, ChangePasswordActivity.class);
                break;
            case R.id.as_guanyu_rl://关于
                ActivityManager.getInstance().startNextActivity(this, AboutActivity.class);
                break;
            case R.id.asfm_banben_rl://版本
                checkVersion();
                break;
            case R.id.as_huancun_rl://缓存
                // Deletes the plain files directly inside each of the three cache folders;
                // subfolders and their contents are left in place.
                for (String dir : new String[]{Common.CHE_PATH_THUMBNAIL, Common.CHE_PATH_IMAGE, Common.CHE_PATH_APK}) {
                    File[] files = new File(dir).listFiles();
                    // listFiles returns null when the folder is missing or is not a directory, so
                    // that folder is skipped.
                    if (files != null)
                        for (File file : files)
                            if (file.isFile()) file.delete();
                }
                // The toast follows the loop whatever each delete call returned.
                DialogUtil.showToast(SettingActivity.this, "清除成功");
                break;
            case R.id.as_loginout_bt:
                // The logout steps run from the listener handed to DialogUtil.showDialog, not
                // directly on the button click.
                DialogUtil.showDialog(this, "确定退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Stored user and car preferences are cleared and the login flag is reset
                        // before the push alias is reset and the screen changes.
                        SharedPreUtil.clear(SettingActivity.this, SharedPreUtil.USERINFO);
                        SharedPreUtil.clear(SettingActivity.this, SharedPreUtil.CARINFO);
                        MyApplication.getInstance(SettingActivity.this).setIsLogin(false);
                        setAlias();
                        // The next screen is started before this one is removed.
                        ActivityManager.getInstance().startNextActivity(SettingActivity.this, MainActivity.class);
                        ActivityManager.getInstance().removeActivity(SettingActivity.this);
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for the latest version and compares it, as an integer, with the local
     * version code.
     */
    private void checkVersion() {
        // Read once before the request and declared final so the response callback can use it.
        final String versionNo = MyApplication.getInstance(this).getVersionCode();
        RequestParams params = new RequestParams();
        // The server picks the action from the fn value; the token and the fixed softname and
        // mobile values travel with it.
        params.put("fn", "queryVersion");
        params.put("token", MyApplication.getInstance(this).getToken());
        params.put("softname", "帮您车");
        params.put("mobile", "1");
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.10:8082/ServletInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                DialogUtil.showProgressDialog(SettingActivity.this, "请稍等...", true);
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                DialogUtil.dismissProgressDialog();

                try {
                    // The response body is decoded as GBK before JSON parsing; an empty body
                    // leaves the screen without any message.
                    String result = new String(bytes, "GBK");
                    Log.e("123", "result:" + result);
                    if (!TextUtils.isEmpty(result)) {
                        Gson gson = new Gson();
                        uv = gson.fromJson(result, UpdateVersion.class);

                        if (uv.getCode() == 0) {
                            // Both version strings must parse as integers. For example, local "12"
                            // and server "13" give 13 > 12 and open the update dialog, while an
                            // equal or lower server number shows the up-to-date toast. A
                            // non-numeric value throws and lands in the catch below, which only
                            // prints the trace.
                            int localversion = Integer.parseInt(versionNo);
                            int serverversion = Integer.parseInt(uv.getResult().getVersion());
                            if (serverversion > localversion) {
                                DialogUtil.showUpdateLog(SettingActivity.this, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Starts the download; its progress and result come back
                                        // as messages to progressHandler.
                                        DownLoadUtil.createThread(progressHandler, uv.getResult().getUrl());

                                    }
                                }, 0);
                            } else {
                                DialogUtil.showToast(SettingActivity.this, "已是最新版本！");
                            }
                        } else {
                            // A non-zero code is reported the same way as already having the
                            // newest version.
                            DialogUtil.showToast(SettingActivity.this, "已是最新版本！");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request also ends with the up-to-date toast, after the progress dialog
                // is dismissed.
                throwable.printStackTrace();
                DialogUtil.dismissProgressDialog();
                DialogUtil.showToast(SettingActivity.this, "已是最新版本！");
            }


        });


    }


    /**
     * Receives download messages. 3 opens the progress dialog, 2 sets its progress from arg1, 1
     * closes it and calls DownLoadUtil.loadApk, and 0 closes it and shows a retry message. It is
     * created while the activity is constructed on the main thread, so it handles messages on that
     * thread.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3://开始下载
                    showProgressDialog();
                    break;
                case 0://下载失败
                    dismissDialog();
                    DialogUtil.showDialog(SettingActivity.this, "下载失败，请稍后重试。\n", null);
                    break;
                case 1://下载完成
                    dismissDialog();
                    DownLoadUtil.loadApk(SettingActivity.this);
                    break;
                case 2://更新进度
                    setDownloadProgress(msg.arg1);
                    break;
            }
        }
    };


    //设置进度
    private void setDownloadProgress(int progress) {
        // Expects a start message (3) to have created pd first. arg1 is read against the maximum
        // of 100 set in showProgressDialog, so 50 shows half.
        pd.setProgress(progress);
    }

    /**
     * 关闭进度条
     */
    private void dismissDialog() {
        // Only a showing dialog is dismissed and cleared; setting pd to null lets the next
        // download build a fresh one.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
    }

    //弹出进度提示
    private void showProgressDialog() {
        // Each start message builds a new dialog. Taps outside it don't close it, so it normally
        // stays until a finish or failure message.
        pd = new ProgressDialog(this);
        pd.setMax(100);
        pd.setTitle("提示");
        pd.setMessage("下载中，请稍后..");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
    }

    private void setAlias() {
        // Sends an empty string as the alias through mHandler, which makes the push library call;
        // retries take the same path.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, ""));
    }


    /**
     * For MSG_SET_ALIAS it calls setAliasAndTags with msg.obj as the alias, no tags, and
     * mAliasCallback for the result; other message codes are only logged.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("JPush", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(SettingActivity.this, (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    Log.i("JPush", "Unhandled msg - " + msg.what);
            }
        }
    };


    /**
     * Handles the alias result. 0 is logged as success, and 6002 re-queues the same alias on
     * mHandler after 60 seconds (1000 * 60 ms). Any other code is only logged, so retries continue
     * only while timeouts are reported.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {


        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("JPush", logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("JPush", logs);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("JPush", logs);
            }


        }


    };


}
