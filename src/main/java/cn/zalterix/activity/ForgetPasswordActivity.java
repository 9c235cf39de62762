/*
 * Lets a user reset a forgotten password in two server calls: one asks for a verification code to
 * be sent to the typed phone number, the other submits the phone, that code and an MD5 hash of the
 * new password. A successful code request starts a countdown. A java.util.Timer fires every
 * second, and each tick is handed to the handler, which updates the code button on the UI thread.
 * count and isRVcode are shared between startTimer, the handler and stopTimer. Both requests go
 * through the shared MyHttpUtil client, and their replies are decoded as GBK and parsed as JSON
 * into CommonBean.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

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

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 忘记密码
 *
 */
public class ForgetPasswordActivity extends Activity implements OnClickListener {

	private ImageButton back;
	private EditText afpShoujihaoEt,afpOldpasswordEt,afpNewpasswordEt;
	private Button afpVcodeBt,afpSubmitBt;
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Seconds left on the code button. startTimer sets it to 60, and each handler tick lowers it
	 * by one.
	 */
	private int count=60;
	/**
	 * Set once the countdown reaches zero, so the tick that stops the timer shows the retry label
	 * instead of a number.
	 */
	private boolean isRVcode=false; 
	
	/**
	 * Created on the main thread, so the Timer thread's messages are handled where changing the
	 * button is allowed. Starting from 60, the first tick shows 60 and leaves 59, and the sixtieth
	 * tick shows 1 and leaves 0. The next tick sees 0, stops the timer and sets isRVcode, so the
	 * button ends on 重新获取 instead of 0.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(count==0){
				stopTimer();
				isRVcode=true;
			}
			if(msg.what ==1){
				// Post-decrement shows the current value first, then lowers it for the next tick.
				afpVcodeBt.setText(String.valueOf(count--));
				if(isRVcode){
					afpVcodeBt.setText("重新获取");
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private void assignViews(){
		back = (ImageButton) findViewById(R.id.back);
		afpShoujihaoEt = (EditText) findViewById(R.id.afp_shoujihao_et);
		afpVcodeBt = (Button) findViewById(R.id.afp_vcode_bt);
		afpOldpasswordEt = (EditText) findViewById(R.id.afp_oldpassword_et);
		afpNewpasswordEt = (EditText) findViewById(R.id.afp_newpassword_et);
		afpSubmitBt = (Button) findViewById(R.id.afp_submit_bt);
		
		afpVcodeBt.setOnClickListener(this);
		afpSubmitBt.setOnClickListener(this);
		
		back.setOnClickListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget_password);
		// Registers this screen with ActivityManager. Both back and a successful reset later pass
		// it to removeActivity.
		ActivityManager.getInstance().addActivity(this);
		assignViews();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			ActivityManager.getInstance().removeActivity(this);
			break;
		case R.id.afp_vcode_bt://验证码
			sendVcode();
			break;
		case R.id.afp_submit_bt://提交密码
			submit();
			break;
		}
	}
	/**
	 * 60秒倒计时
	 */
	private void startTimer() {
		// Reset before scheduling, so a repeated request counts down from 60 again and shows
		// numbers rather than the retry label.
		isRVcode=false;
		count=60;
		// A cancelled Timer cannot schedule new tasks, which is why stopTimer nulls it and a fresh
		// Timer is built here.
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimer != null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
		}
		// The first tick comes after 100 ms, then one every 1000 ms.
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 100, 1000);
	}
	/**
	 * 停止倒计时
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			// Nulling both lets the next startTimer build a new Timer and task instead of reusing
			// cancelled ones.
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	/**
	 * 发送验证码
	 */
	private void sendVcode() {
		RequestParams params = new RequestParams();
		params.put("fn", "sendCode");
		params.put("token", MyApplication.getInstance(this).getToken());
		params.put("phone", afpShoujihaoEt.getText().toString());//字符的方式传递
		params.put("type", 2);// 类型 2：忘记密码验证码
		MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletLogin", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(ForgetPasswordActivity.this, "请稍等...", true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				DialogUtil.dismissProgressDialog();
				try {
					// A decoding or JSON failure falls into the catch and is only printed. The
					// progress dialog has already been dismissed above.
					String result = new String(bytes, "GBK"); // 转码
					Log.e("result", result);

					if (TextUtils.isEmpty(result)) {
						Toast.makeText(ForgetPasswordActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						CommonBean bean = gson.fromJson(result, CommonBean.class);
						// Code 0 means the server accepted the request, and only then does the
						// countdown start. Any other code shows the server's msg and leaves the
						// button ready for another tap.
						if (bean.getCode() == 0) {
							startTimer();
							Toast.makeText(ForgetPasswordActivity.this, "获取验证码成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ForgetPasswordActivity.this, "" + bean.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				DialogUtil.dismissProgressDialog();
				Toast.makeText(ForgetPasswordActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 忘记密码提交
	 */
	private void submit() {
		String phone=afpShoujihaoEt.getText().toString();//手机号
		String vcode=afpOldpasswordEt.getText().toString();//验证码
		String newpwd=afpNewpasswordEt.getText().toString();//新密码
		// Checks run in the order phone, code, password and stop at the first failure with a
		// toast. The password needs at least 6 characters, so "abc12" (5) is rejected and "abc123"
		// passes. Only emptiness and length are checked, not format.
		if(TextUtils.isEmpty(phone)){
			DialogUtil.showToast(this, "请输入正确手机号");
			return;
		}
		if(TextUtils.isEmpty(vcode)){
			DialogUtil.showToast(this, "请输入正确验证码");
			return;
		}
		if(TextUtils.isEmpty(newpwd)||newpwd.length()<6){
			DialogUtil.showToast(this, "请输入密码，最少6位数字或字母");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("fn", "forgetPwd");
		params.put("token", MyApplication.getInstance(this).getToken());
		params.put("phone", phone);
		params.put("code", vcode);
		// Only the hash from MD5Util goes to the server, never the typed password.
		params.put("newpwd", MD5Util.getMd5Value(newpwd));
		MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletLogin", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(ForgetPasswordActivity.this, "请稍等...", true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				DialogUtil.dismissProgressDialog();
				try {
					String result = new String(bytes, "GBK"); // 转码
					Log.e("result", result);

					if (TextUtils.isEmpty(result)) {
						DialogUtil.showToast(ForgetPasswordActivity.this, "服务器正忙，请稍后重试");
					} else {
						Gson gson = new Gson();
						CommonBean bean = gson.fromJson(result, CommonBean.class);
						// On success the screen goes to removeActivity, the same call the back
						// button makes.
						if (bean.getCode() == 0) {
							DialogUtil.showToast(ForgetPasswordActivity.this, "密码重置成功");
							ActivityManager.getInstance().removeActivity(ForgetPasswordActivity.this);
						} else {
							DialogUtil.showToast(ForgetPasswordActivity.this, "" + bean.getMsg());
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				DialogUtil.dismissProgressDialog();
				DialogUtil.showToast(ForgetPasswordActivity.this, "服务器正忙，请稍后重试");
			}
		});
		
		
	}

}
