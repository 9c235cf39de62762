/*
 * Lets the logged-in user change their password. Tapping submit runs local checks on the two text
 * fields. Only when every check passes does it post the MD5 hashes of the old and new passwords,
 * with the stored user name as phone and the session token. A success reply closes the screen; any
 * other reply, or a failure, shows a toast and leaves the fields for another try.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.CommonBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MD5Util;
import cn.zalterix.utils.MyHttpUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 修改登录密码界面
 * 
 *
 */
public class ChangePasswordActivity extends Activity {
    private EditText acpOldpasswordEt;
    private EditText acpNewpasswordEt;
    private Button acpSubmitBt;
    private ImageButton back;
    /**
     * Held as a field and attached to the submit button in assignViews.
     */
    OnClickListener submitListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            submit();
        }
    };

    private void assignViews() {
        back = (ImageButton)findViewById(R.id.back);
        acpOldpasswordEt = (EditText)findViewById(R.id.acp_oldpassword_et);
        acpNewpasswordEt = (EditText)findViewById(R.id.acp_newpassword_et);
        acpSubmitBt = (Button)findViewById(R.id.acp_submit_bt);
        acpSubmitBt.setOnClickListener(submitListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_password);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
        // The back listener is set here, after assignViews, because back is only assigned inside
        // that method.
        back.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().removeActivity(ChangePasswordActivity.this);
            }
        });
    }
    
    /**
     * 提交修改
     */
    private void submit() {
        // The phone number comes from the application's stored user name, not from a field on this
        // screen.
        String phone = MyApplication.getInstance(this).getUserName();
        String oldpwd = acpOldpasswordEt.getText().toString();
        String newpwd = acpNewpasswordEt.getText().toString();
        
        // The checks run in order, and the first one that fails shows its toast and stops. For
        // example, old "abc123" with new "abc123" passes the emptiness and length checks but is
        // stopped by the equality check.
        if(TextUtils.isEmpty(phone)){
            DialogUtil.showToast(ChangePasswordActivity.this, "请输入正确手机号");
        }else if(TextUtils.isEmpty(oldpwd)){
            DialogUtil.showToast(ChangePasswordActivity.this, "请输入旧密码，最少6位数字或字母");
        }else if(TextUtils.isEmpty(newpwd) || newpwd.length() < 6){
            DialogUtil.showToast(ChangePasswordActivity.this, "请输入新密码，最少6位数字或字母");
        }else if(oldpwd.equals(newpwd)){
            DialogUtil.showToast(ChangePasswordActivity.this, "输入的新密码和旧密码不能相同");
        }else{
            final RequestParams params=new RequestParams();
            params.put("fn", "updatePwd");
            params.put("token", MyApplication.getInstance(this).getToken());
            params.put("phone", phone);
            // Both passwords are sent as MD5 hashes from MD5Util, never as the typed text.
            params.put("oldpwd", MD5Util.getMd5Value(oldpwd));
            params.put("newpwd", MD5Util.getMd5Value(newpwd));
            MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletLogin", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    DialogUtil.showProgressDialog(ChangePasswordActivity.this, "请稍等...", true);
                }
    
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    DialogUtil.dismissProgressDialog();
                    try {
                        // The reply is decoded as GBK. An empty body gets the same busy-server
                        // toast as a failed request.
                        String result=new String(responseBody,"GBK");
                        Log.e("result", result+"");
                        if(TextUtils.isEmpty(result)){
                            //数据有误
                            DialogUtil.showToast(ChangePasswordActivity.this, "服务器正忙，请稍后重试");
                            return ;
                        }
                        Gson gson=new Gson();
                        CommonBean common=gson.fromJson(result, CommonBean.class);
                        // Code 0 shows a confirmation and closes the screen. Any other code shows
                        // the server's msg and keeps the screen open.
                        if(common.getCode()==0){
                            //成功
                            DialogUtil.showToast(ChangePasswordActivity.this, "密码修改成功");
                            ActivityManager.getInstance().removeActivity(ChangePasswordActivity.this);
                        }else{
                            DialogUtil.showToast(ChangePasswordActivity.this, common.getMsg()+"");
                        }
                    } catch (Exception e) {
                        // Parse or encoding errors are only printed, and no toast is shown.
                        e.printStackTrace();
                    }
                    
                }
    
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The progress dialog is closed before the toast, just as in onSuccess.
                    DialogUtil.dismissProgressDialog();
                    DialogUtil.showToast(ChangePasswordActivity.this, "服务器正忙，请稍后重试");
                }
    
            });
        }
    }
    
}
