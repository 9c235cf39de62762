/*
 * Validates a phone number and password, then posts a login request with the password MD5-hashed.
 * On success it stores the returned user fields in shared preferences, marks the app as logged in,
 * registers the username as a JPush alias and closes itself. The alias is set through a Handler
 * message so that a timeout reply (code 6002) can re-send the same message 60 seconds later. The
 * forgot-password and register links open other screens, and register also closes this one.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.UserInfo;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.CheckUtil;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MD5Util;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Set;

import org.apache.http.Header;

public class LoginActivity extends Activity implements View.OnClickListener {

	private EditText mUserNameET;
	private EditText mPassWordET;
	private Button mLoginBT;
	private TextView mForgetPasswordTV;
	private TextView mRegisterTV;
	
	/**
	 * Must run after setContentView; the login button and both text links all share this
	 * activity's onClick.
	 */
	private void assignViews(){
		mUserNameET = (EditText)findViewById(R.id.login_username_ev);
		mPassWordET = (EditText)findViewById(R.id.login_password_ev);
		mLoginBT = (Button)findViewById(R.id.login_submit_bt);
		mForgetPasswordTV = (TextView)findViewById(R.id.login_forget_password);
		mRegisterTV = (TextView)findViewById(R.id.login_register_user);
		mLoginBT.setOnClickListener(this);
		mForgetPasswordTV.setOnClickListener(this);
		mRegisterTV.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.activity_login);
		ActivityManager.getInstance().addActivity(this);
		assignViews();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.login_submit_bt:
				login();
				break;
			case R.id.login_forget_password:
				ActivityManager.getInstance().startNextActivity(this, ForgetPasswordActivity.class);
				break;
			case R.id.login_register_user:
				ActivityManager.getInstance().startNextActivity(this, RegisterActivity.class);
				// Register replaces this screen, whereas forgot-password leaves it in place so the
				// user can come back to it.
				ActivityManager.getInstance().removeActivity(this);
				break;
			default:
				break;
		}
	}
	/**
	 * Input is checked before any network call: the username must pass the mobile-number check,
	 * and the password needs at least 6 characters, so "abc12" is rejected.
	 */
	private void login(){
		String username = mUserNameET.getText().toString();
		final String password = mPassWordET.getText().toString();

		if(!CheckUtil.isMobileNO(username)){
			Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(password) || password.length() < 6){
			Toast.makeText(this, "请输入密码，最少6位数字或字母", Toast.LENGTH_SHORT).show();
			return;
		}
		
		RequestParams params = new RequestParams();
		params.put("fn", "LOGIN");
		params.put("token", MyApplication.getInstance(this).getToken());
		params.put("username", username);
		// Only the MD5 hash of the password is sent.
		params.put("password", MD5Util.getMd5Value(password));
		params.put("remeber", "1");
		MyHttpUtil.getInstance().getClient().post("http://api.example/appapi/users", params,  new AsyncHttpResponseHandler(){

			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(LoginActivity.this, "请稍等...", true);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				DialogUtil.dismissProgressDialog();
				String result;
				try {
					result = new String(arg2, "GBK");
					if(TextUtils.isEmpty(result)){
						Toast.makeText(LoginActivity.this, "服务器正忙，请稍后重试", Toast.LENGTH_SHORT).show();
					}else{
						Gson gson = new Gson();
						UserInfo info = gson.fromJson(result, UserInfo.class);
						// The login code is compared as the string "0".
						if(info.getCode().equals("0")){
							//所有信息存入文件中
							SharedPreUtil.putValue(LoginActivity.this, SharedPreUtil.USERINFO, "username", info.getResult().getUsername());
							SharedPreUtil.putValue(LoginActivity.this, SharedPreUtil.USERINFO, "token", info.getResult().getToken());
							SharedPreUtil.putValue(LoginActivity.this, SharedPreUtil.USERINFO, "avatar", info.getResult().getAvatar());
							SharedPreUtil.putValue(LoginActivity.this, SharedPreUtil.USERINFO, "nickname", info.getResult().getNickname());
							MyApplication.getInstance(LoginActivity.this).setIsLogin(true);
							// setAlias reads the username back from preferences, so it must come
							// after the putValue calls above.
							setAlias();
							// The caller receives RESULT_CANCELED here, even on a successful
							// login.
							setResult(RESULT_CANCELED);
							Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
							ActivityManager.getInstance().removeActivity(LoginActivity.this);
						}else {
							Toast.makeText(LoginActivity.this, ""+info.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				DialogUtil.dismissProgressDialog();
				Toast.makeText(LoginActivity.this, "服务器正忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * Runs JPush alias registration from messages; msg.obj carries the alias string.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_SET_ALIAS:
					Log.d("JPush", "Set alias in handler.");
					// 调用 JPush 接口来设置别名。
					JPushInterface.setAliasAndTags(LoginActivity.this,
							(String) msg.obj,
							null,
							mAliasCallback);
					break;

				default:
					Log.i("JPush", "Unhandled msg - " + msg.what);
			}
		}
	};
	/**
	 * Code 0 is only logged, 6002 re-queues the alias after 60,000 ms, and any other code is only
	 * logged, with no retry.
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
					// 延迟 60 秒来调用 Handler 设置别名
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
					break;

				default:
					logs = "Failed with errorCode = " + code;
					Log.e("JPush", logs);
			}
		}

	};

	/**
	 * Sends the stored username as the alias through mHandler instead of calling JPush directly,
	 * so first attempts and retries share one path.
	 */
	private void setAlias() {

		// 调用 Handler 来异步设置别名
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, SharedPreUtil.getValue(LoginActivity.this, SharedPreUtil.USERINFO, "username")));
	}
	/**
	 * Called from onDestroy to drop this activity's references to its views.
	 */
	private void clearViews(){
		mUserNameET = null;
		mLoginBT = null;
		mForgetPasswordTV = null;
		mRegisterTV = null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearViews();
	}
	
}
