/*
 * Collects a policy number for the vehicle passed in by the caller and posts it to the car servlet
 * with the session token and the incoming gid. On a zero result code it moves on to
 * AuthenticationCarCommitActivity, carrying chepaihao with it. onCreate reads the two intent
 * extras and wires the back and submit buttons, and onClick sends submit taps to submit().
 * submit() checks the field and then hands control to an async handler, which shows a progress
 * dialog at start, dismisses it on success or failure, and reports through toasts.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.CommonBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * @描述：认证车辆（填写保单号）
 */
public class AuthenticationCarActivity extends Activity implements View.OnClickListener {
    private ImageButton back;//返回
    private EditText baodanhaoEt;
    private Button submitBt;
    private TextView aaFadongji1Tv;
    /**
     * Defaults to 0 when the launching intent has no "gid" extra, and 0 is then what the server
     * receives.
     */
    private int gid = 0;
    /**
     * Never sent to the server here; it is only passed on to the next screen after a successful
     * submit.
     */
    private String chepaihao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 这句一定要放在setContentView上面
        setContentView(R.layout.activity_authentication_car); //设置布局
        // Registered so the removeActivity calls in onClick and in the success handler can close
        // this screen.
        ActivityManager.getInstance().addActivity(this);
        gid = getIntent().getIntExtra("gid", 0);
        chepaihao = getIntent().getStringExtra("chepaihao");
        assignViews();
    }

    private void assignViews() {

        back = (ImageButton) findViewById(R.id.back);
        baodanhaoEt = (EditText) findViewById(R.id.aa_renzhen_baodanhao_et);
        submitBt = (Button) findViewById(R.id.submit_bt);

        back.setOnClickListener(this);
        submitBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.submit_bt:
                submit();
                break;
        }
    }

    private void submit() {
        String baodanhao = baodanhaoEt.getText().toString();
        // Empty input stops here with a toast and sends no request; whitespace-only text is not
        // empty to TextUtils and is sent as is.
        if (TextUtils.isEmpty(baodanhao)) {
            Toast.makeText(this, "请输入保单号", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("fn", "submitInsuNo");
            params.put("token", MyApplication.getInstance(this).getToken());
            params.put("gid", gid);
            params.put("insuNo", baodanhao);
            // post returns at once and the callbacks below run later, so they reach the activity
            // through AuthenticationCarActivity.this rather than this.
            MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    DialogUtil.showProgressDialog(AuthenticationCarActivity.this, "请稍等...", true);
                }

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    DialogUtil.dismissProgressDialog();
                    try {
                        // The body is decoded as GBK. An encoding or JSON failure drops into the
                        // catch block, which only prints the trace, so the dialog is gone but the
                        // user sees no message.
                        String result = new String(bytes, "GBK");
                        Log.e("result", result);
                        if (TextUtils.isEmpty(result)) {
                            Toast.makeText(AuthenticationCarActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                        } else {
                            Gson gson = new Gson();
                            CommonBean bean = gson.fromJson(result, CommonBean.class);
                            // Code 0 is the only accepted value. The next screen is started with
                            // chepaihao before this screen is removed.
                            if (bean.getCode() == 0) {
                                Toast.makeText(AuthenticationCarActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
                                Intent it = new Intent();
                                it.putExtra("chepaihao", chepaihao);
                                ActivityManager.getInstance().startNextActivityWithParam(it, AuthenticationCarActivity.this, AuthenticationCarCommitActivity.class);
                                ActivityManager.getInstance().removeActivity(AuthenticationCarActivity.this);
                            } else {
                                // Appending "" turns a null message into the text "null" instead
                                // of passing null to makeText.
                                Toast.makeText(AuthenticationCarActivity.this, bean.getMsg() + "", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Any HTTP failure shows the same retry toast as an empty response body.
                    DialogUtil.dismissProgressDialog();
                    Toast.makeText(AuthenticationCarActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
