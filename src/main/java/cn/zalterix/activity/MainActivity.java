/*
 * Hosts a five-tab bottom bar that swaps one of five reused fragments into a single content frame,
 * marking the chosen tab selected and recolouring its label. On creation it builds the views and
 * fragments and shows the home tab. It seeds a default city and opens city selection when none is
 * stored. It then fires two asynchronous POSTs: one refreshes the stored token and login flag, the
 * other compares the server's version number with the local one. If the server is newer and the
 * user confirms, DownLoadUtil.createThread gets progressHandler, whose messages open, advance and
 * close a progress dialog. Exiting takes two back presses within two seconds.
 */
package cn.zalterix.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalterix.Common;
import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.UpdateVersion;
import cn.zalterix.fragment.FragmentAsk;
import cn.zalterix.fragment.FragmentHome;
import cn.zalterix.fragment.FragmentMaintenance;
import cn.zalterix.fragment.FragmentMine;
import cn.zalterix.fragment.FragmentSalon;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.DownLoadUtil;
import cn.zalterix.utils.GPSUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 说明:首页
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Created once in onCreate and reused on every tab switch, so each tab always shows the same
     * fragment object.
     */
    private FragmentHome fragmentHome;
    private FragmentMaintenance fragmentMaintenance;
    private FragmentAsk fragmentAsk;
    private FragmentSalon fragmentSalon;
    private FragmentMine fragmentMine;
    /**
     * Tab views by position: first to fifth map to home, maintenance, ask, salon and mine,
     * matching the onClick cases.
     */
    private FrameLayout firstFl, secondFl, thirdFl, forthFl, fifthFl;
    private ImageView firstIv, secondIv, thirdIv, forthIv, fifthIv;
    private TextView firstTv, secondTv, thirdTv, forthTv, fifthTv;
    /**
     * Kept as a field because the update dialog's confirm listener reads the download URL from it
     * later, after onSuccess has returned.
     */
    private UpdateVersion uv;
    /**
     * Null whenever no download dialog is open; showProgressDialog creates it and dismissDialog
     * clears it.
     */
    private ProgressDialog pd;

    /**
     * Built during activity construction on the main thread, so handleMessage runs on the UI
     * thread and a download worker can post to it. Codes: 0 failure, 1 finished, 2 progress in
     * arg1, 3 started.
     */
    Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    dismissDialog();
                    DialogUtil.showDialog(MainActivity.this, "下载失败，请稍后重试。\n", null);
                    break;
                case 1:
                    dismissDialog();
                    DownLoadUtil.loadApk(MainActivity.this);
                    break;
                case 2:
                    // pd exists only after a code 3 message, so code 3 must arrive before any code
                    // 2; arg1 is read against a max of 100, i.e. a percentage.
                    setDownloadProgress(msg.arg1);
                    break;
                case 3:
                    showProgressDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which the framework requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Registering lets removeAllActivity in onKeyDown finish this activity with the rest.
        ActivityManager.getInstance().addActivity(this);
        // Views and fragments must exist before clickHomeBtn, which touches both.
        initView();
        fragmentHome = new FragmentHome();
        fragmentMaintenance = new FragmentMaintenance();
        fragmentAsk = new FragmentAsk();
        fragmentSalon = new FragmentSalon();
        fragmentMine = new FragmentMine();
        clickHomeBtn();

        GPSUtil.getInstance().init(this);
        // An empty stored city name means none was ever chosen. The default name, id and type are
        // written before CitySelectActivity opens, so other code finds a city even if the user
        // leaves that screen without choosing.
        if (TextUtils.isEmpty(SharedPreUtil.getValue(this, SharedPreUtil.CITYINFO, "name"))
                ) {
            SharedPreUtil.putValue(this, SharedPreUtil.CITYINFO, "name", "南京市");
            SharedPreUtil.putValue(this, SharedPreUtil.CITYINFO, "id", "320100");
            SharedPreUtil.putValue(this, SharedPreUtil.CITYINFO, "type", "1");
            ActivityManager.getInstance().startNextActivity(this, CitySelectActivity.class);
        }

        //初始化接口
        initUserInfo();

        //检测更新
        checkVersion();

        Log.e("222","Main onCreate");
    }


    /**
     * Gson target for the INIT reply; every field is a String and is parsed to a number only where
     * it is used.
     */
    private class MyInitHttpResponse {
        public String code;
        public String msg;
        public Result result;
        public class Result {
            public String uid;
            public String token;
            public String forceupdate;
            public String lastversionurl;
        }
    }

    /**
     * Sends the current token and version code so the server can return a refreshed token and the
     * user's id.
     */
    private void initUserInfo() {
        String versionNo = MyApplication.getInstance(MainActivity.this).getVersionCode();

        RequestParams params = new RequestParams();
        params.put("fn", "INIT");
        params.put("token", MyApplication.getInstance(MainActivity.this).getToken());
        params.put("type", "1");
        params.put("versionnum", versionNo);
        params.put("terminalId", "");
        MyHttpUtil.getInstance().getClient().post("http://api.example/appapi/misc", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // The reply is decoded as GBK before Gson parses it.
                    String result = new String(bytes, "GBK");
                    if (!TextUtils.isEmpty(result)) {
                        Gson gson = new Gson();
                        MyInitHttpResponse jsonbean = gson.fromJson(result, MyInitHttpResponse.class);
                        // Code 0 means success. A missing or non-numeric code, or a null result,
                        // throws and is caught below, leaving the token and login state unchanged.
                        if (Integer.valueOf(jsonbean.code) == 0) {
                            // The literal "false" means keep the stored token; any other value
                            // replaces it.
                            if (!jsonbean.result.token.equals("false"))
                                MyApplication.getInstance(MainActivity.this).setToken(jsonbean.result.token);
                            // A uid of "0" marks the user logged out and any other number logged
                            // in, e.g. "1523" sets it true.
                            if (Integer.valueOf(jsonbean.result.uid) == 0)
                                MyApplication.getInstance(MainActivity.this).setIsLogin(false);
                            else
                                MyApplication.getInstance(MainActivity.this).setIsLogin(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, so the token and login flag keep whatever values they
            // had before.
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    private void initView() {
        firstFl = (FrameLayout) findViewById(R.id.layout_first);
        secondFl = (FrameLayout) findViewById(R.id.layout_second);
        thirdFl = (FrameLayout) findViewById(R.id.layout_third);
        forthFl = (FrameLayout) findViewById(R.id.layout_forth);
        fifthFl = (FrameLayout) findViewById(R.id.layout_fifth);
        firstIv = (ImageView) findViewById(R.id.image_first);
        secondIv = (ImageView) findViewById(R.id.image_second);
        thirdIv = (ImageView) findViewById(R.id.image_third);
        forthIv = (ImageView) findViewById(R.id.image_forth);
        fifthIv = (ImageView) findViewById(R.id.image_fifth);
        firstTv = (TextView) findViewById(R.id.main_first);
        secondTv = (TextView) findViewById(R.id.main_second);
        thirdTv = (TextView) findViewById(R.id.main_third);
        forthTv = (TextView) findViewById(R.id.main_forth);
        fifthTv = (TextView) findViewById(R.id.main_fifth);
        // All five tab frames share the onClick dispatcher below.
        firstFl.setOnClickListener(this);
        secondFl.setOnClickListener(this);
        thirdFl.setOnClickListener(this);
        forthFl.setOnClickListener(this);
        fifthFl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_first:// 首页
                clickHomeBtn();
                break;
            case R.id.layout_second:// 保养维修
                clickMaintenanceBtn();
                break;
            case R.id.layout_third:// 问答
                clickAskBtn();
                break;
            case R.id.layout_forth:// 车友会
                clickSalonBtn();
                break;
            case R.id.layout_fifth:// 我的
                clickMineBtn();
                break;
        }

    }

    /**
     * 自动转到首页
     */
    public void clickHomeBtn() {
        // replace drops whatever fragment is in frame_content. commit only schedules the change
        // and, as the support library defines, throws if called after the state was saved.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, fragmentHome);
        fragmentTransaction.commit();
        // Exactly one tab is selected and coloured main_select while the other four are reset; the
        // five click methods repeat this pattern with a different index, so a tab change must be
        // made in all of them.
        firstFl.setSelected(true);
        firstIv.setSelected(true);
        firstTv.setTextColor(getResources().getColor(R.color.main_select));
        secondFl.setSelected(false);
        secondIv.setSelected(false);
        secondTv.setTextColor(getResources().getColor(R.color.black));
        thirdFl.setSelected(false);
        thirdIv.setSelected(false);
        thirdTv.setTextColor(getResources().getColor(R.color.black));
        forthFl.setSelected(false);
        forthIv.setSelected(false);
        forthTv.setTextColor(getResources().getColor(R.color.black));
        fifthFl.setSelected(false);
        fifthIv.setSelected(false);
        fifthTv.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * 维修保养
     */
    public void clickMaintenanceBtn() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, fragmentMaintenance);
        fragmentTransaction.commit();
        firstFl.setSelected(false);
        firstIv.setSelected(false);
        firstTv.setTextColor(getResources().getColor(R.color.black));
        secondFl.setSelected(true);
        secondIv.setSelected(true);
        secondTv.setTextColor(getResources().getColor(R.color.main_select));
        thirdFl.setSelected(false);
        thirdIv.setSelected(false);
        thirdTv.setTextColor(getResources().getColor(R.color.black));
        forthFl.setSelected(false);
        forthIv.setSelected(false);
        forthTv.setTextColor(getResources().getColor(R.color.black));
        fifthFl.setSelected(false);
        fifthIv.setSelected(false);
        fifthTv.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * 问题
     */
    public void clickAskBtn() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, fragmentAsk);
        fragmentTransaction.commit();
        firstFl.setSelected(false);
        firstIv.setSelected(false);
        firstTv.setTextColor(getResources().getColor(R.color.black));
        secondFl.setSelected(false);
        secondIv.setSelected(false);
        secondTv.setTextColor(getResources().getColor(R.color.black));
        thirdFl.setSelected(true);
        thirdIv.setSelected(true);
        thirdTv.setTextColor(getResources().getColor(R.color.main_select));
        forthFl.setSelected(false);
        forthIv.setSelected(false);
        forthTv.setTextColor(getResources().getColor(R.color.black));
        fifthFl.setSelected(false);
        fifthIv.setSelected(false);
        fifthTv.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * 车友会
     */
    private void clickSalonBtn() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, fragmentSalon);
        fragmentTransaction.commit();
        firstFl.setSelected(false);
        firstIv.setSelected(false);
        firstTv.setTextColor(getResources().getColor(R.color.black));
        secondFl.setSelected(false);
        secondIv.setSelected(false);
        secondTv.setTextColor(getResources().getColor(R.color.black));
        thirdFl.setSelected(false);
        thirdIv.setSelected(false);
        thirdTv.setTextColor(getResources().getColor(R.color.black));
        forthFl.setSelected(true);
        forthIv.setSelected(true);
        forthTv.setTextColor(getResources().getColor(R.color.main_select));
        fifthFl.setSelected(false);
        fifthIv.setSelected(false);
        fifthTv.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * 我的
     */
    private void clickMineBtn() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, fragmentMine);
        fragmentTransaction.commit();
        firstFl.setSelected(false);
        firstIv.setSelected(false);
        firstTv.setTextColor(getResources().getColor(R.color.black));
        secondFl.setSelected(false);
        secondIv.setSelected(false);
        secondTv.setTextColor(getResources().getColor(R.color.black));
        thirdFl.setSelected(false);
        thirdIv.setSelected(false);
        thirdTv.setTextColor(getResources().getColor(R.color.black));
        forthFl.setSelected(false);
        forthIv.setSelected(false);
        forthTv.setTextColor(getResources().getColor(R.color.black));
        fifthFl.setSelected(true);
        fifthIv.setSelected(true);
        fifthTv.setTextColor(getResources().getColor(R.color.main_select));
    }

    /**
     * 检查版本更新
     */
    private void checkVersion() {
        // Read once and declared final so the async callback compares against the same value.
        final String versionNo = MyApplication.getInstance(MainActivity.this).getVersionCode();
        Log.e("123", "versionNo:" + versionNo);

        // 新版本首次启动时显示更新说明
        if (!SharedPreUtil.getValue(this, SharedPreUtil.VERSIONINFO, "code").equals(versionNo)) {
            new AlertDialog.Builder(this).setTitle("更新说明")
                    .setMessage(Common.UPDATEMSG)
                    .setPositiveButton("确定", null)
                    .show();

            //保存版本号
            SharedPreUtil.putValue(this, SharedPreUtil.VERSIONINFO, "code", versionNo);
        }

        // Asks the version endpoint for the newest build; the reply is parsed into UpdateVersion.
        RequestParams params = new RequestParams();
        params.put("fn", "queryVersion");
        params.put("token", MyApplication.getInstance(MainActivity.this).getToken());
        params.put("softname", "帮您车");
        params.put("mobile", "1");
        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletLogin", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String result = new String(bytes, "GBK");
                    Log.e("123", "queryVersion result:" + result);
                    if (!TextUtils.isEmpty(result)) {
                        Gson gson = new Gson();
                        uv = gson.fromJson(result, UpdateVersion.class);
                        if (uv.getCode() == 0) {
                            // Both are parsed as ints, e.g. local "12" and server "13" gives 13 >
                            // 12 and a prompt, while equal or lower shows nothing. Non-numeric
                            // values throw and are caught, so no prompt appears.
                            int localversion = Integer.parseInt(versionNo);
                            int serverversion = Integer.parseInt(uv.getResult().getVersion());
                            if (serverversion > localversion) {
                                DialogUtil.showUpdateLog(MainActivity.this,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // The URL is read from uv when the user clicks, not
                                                // when the reply arrived.
                                                DownLoadUtil.createThread(progressHandler, uv.getResult().getUrl());
                                            }
                                        },0);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });

    }


    /**
     * 修改下载进度
     *
     * @param value
     */
    private void setDownloadProgress(int value) {
        // Needs pd non-null, which holds only between a code 3 and a code 0 or 1 message.
        pd.setProgress(value);
    }

    /**
     * 关闭ProgressDialog
     */
    private void dismissDialog() {
        // The guard makes repeat calls harmless; nulling pd lets showProgressDialog start fresh on
        // the next download.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
            pd = null;
        }
    }

    /**
     * 打开下载进度对话框
     */
    private void showProgressDialog() {
        // A new dialog is built on each start message; max 100 matches percentage progress in code
        // 2 messages.
        pd = new ProgressDialog(this);
        pd.setMax(100);
        pd.setTitle("提示");
        pd.setMessage("下载中，请稍后..");
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Only outside touches are blocked; cancelable is left at its default, so the back key can
        // still close the dialog.
        pd.setCanceledOnTouchOutside(false);
        pd.show();

    }

    /**
     * The lifecycle overrides only log the transition and defer to the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("222","Main onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("222","Main onStart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("222","Main onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("222","Main onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("222","Main onDestroy");
    }

    /**
     * Time of the back press that last showed the exit prompt; starting at 0 makes the first press
     * always prompt.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rc = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // E.g. a press at 10000 ms prompts and stores 10000; a press at 11500 (gap 1500)
            // exits; a press at 12500 (gap 2500) prompts again and resets the time.
            if ((System.currentTimeMillis() - exitTime) > 2000L) {
                DialogUtil.showToast(this, "再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                // Finishes every registered activity, then ends the process.
                ActivityManager.getInstance().removeAllActivity();
                System.exit(0);
            }
            // Returning true consumes the back key, so the default finish never runs for it.
            rc = true;
        }
        else{
            // Any other key, or a back key-up event, gets the default handling.
            rc = super.onKeyDown(keyCode, event);
        }

        return rc;
    }
}
