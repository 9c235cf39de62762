/*
 * Registers a new account with a phone number, an SMS verification code and a password. Tapping
 * the code button checks the phone number, then asks the server to send a code; only a successful
 * reply starts a 60-second countdown shown on that button. The countdown uses a java.util.Timer
 * whose ticks post messages to a Handler, and the Handler updates the button and stops the Timer
 * at zero. On submit the fields are validated, the password is MD5-hashed and a register request
 * is posted; on code 0 the login screen opens and this one is removed.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.CommonBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.CheckUtil;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MD5Util;
import cn.zalterix.utils.MyHttpUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class RegisterActivity extends Activity implements OnClickListener {
	private ImageButton back;

	private TextView login;

	private LinearLayout registerUsernameLl;
	private EditText registerUsernameEv;

	private RelativeLayout registerVcodeLl;
	private EditText registerVcodeEv;
	private Button registerVcodeTv;

	private RelativeLayout registerPasswordLl;
	private EditText registerPasswordEv;

	private Button registerSubmitTv;

	// verification code countdown
	private Timer mTimer;
	private TimerTask mTimerTask;
	/**
	 * Seconds still to show on the code button. startTimer resets it to 60, and each handler tick
	 * decrements it.
	 */
	private int count = 60;

	/**
	 * Becomes true once the countdown reaches zero, telling the handler to replace the number with
	 * the retry label. startTimer clears it for each new countdown.
	 */
	private boolean isRVcode = false;

	/**
	 * Must run after setContentView. It wires the back, login, code and submit views to onClick;
	 * the container layouts are only looked up.
	 */
	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);
		login = (TextView) findViewById(R.id.login);
		registerUsernameLl = (LinearLayout) findViewById(R.id.register_username_ll);
		registerUsernameEv = (EditText) findViewById(R.id.register_username_ev);
		registerVcodeLl = (RelativeLayout) findViewById(R.id.register_vcode_ll);
		registerVcodeEv = (EditText) findViewById(R.id.register_vcode_ev);
		registerVcodeTv = (Button) findViewById(R.id.register_vcode_tv);
		registerPasswordLl = (RelativeLayout) findViewById(R.id.register_password_ll);
		registerPasswordEv = (EditText) findViewById(R.id.register_password_ev);
		registerSubmitTv = (Button) findViewById(R.id.register_submit_tv);
		back.setOnClickListener(this);
		registerVcodeTv.setOnClickListener(this);
		registerSubmitTv.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		ActivityManager.getInstance().addActivity(this);
		assignViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityManager.getInstance().removeActivity(this);
			break;
		// Opens the login screen first and then removes this one, so the user is moved across
		// instead of stacking both screens.
		case R.id.login:
			ActivityManager.getInstance().startNextActivity(this,
					LoginActivity.class);
			ActivityManager.getInstance().removeActivity(this);
			break;
		// The phone number must be non-empty and pass CheckUtil.isMobileNO before any code request
		// is sent.
		case R.id.register_vcode_tv:
			String username = registerUsernameEv.getText().toString();
			if (TextUtils.isEmpty(username)) {
				Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
				return;
			}

			if (!CheckUtil.isMobileNO(username)) {
				Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			sendVcode();
			break;
		case R.id.register_submit_tv:
			submit();
			break;

		default:
			break;
		}
	}

	/**
	 * Resets the countdown state and reuses the Timer if one exists. A Timer that stopTimer
	 * cancelled has already been nulled, so a new one is created in that case.
	 */
	private void startTimer() {
		isRVcode = false;
		count = 60;
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimer != null) {
			// A new TimerTask is made on every call because Java does not allow a TimerTask to be
			// scheduled twice.
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
		}
		if (mTimer != null && mTimerTask != null) {
			// The first tick fires after 100 ms, so the number appears almost at once, and later
			// ticks follow every 1000 ms.
			mTimer.schedule(mTimerTask, 100L, 1000L); // tick once per second
		}
	}

	/**
	 * Cancels and nulls both the Timer and the task. A cancelled Timer cannot schedule again, so
	 * nulling it makes startTimer build a fresh one.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there. This lets the Timer thread's ticks change the button safely from
	 * the UI thread's side. Trace: ticks show 60, 59, and so on down to 1, leaving count at 0. The
	 * next tick stops the timer, sets isRVcode, writes "0" and then immediately replaces it with
	 * the retry label.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (count == 0) {
				stopTimer();
				isRVcode = true;
			}
			if (msg.what == 1) {

				// Post-decrement shows the current value first and then lowers it for the next
				// tick.
				registerVcodeTv.setText(String.valueOf(count--));
				if (isRVcode) {
					registerVcodeTv.setText("重新获取");
				}
			}
			super.handleMessage(msg);

		}
	};

	/**
	 * Sends type 1 together with the phone and token. The countdown starts only when the reply has
	 * code 0, so a failed request leaves the button ready to be tapped again.
	 */
	private void sendVcode() {
		RequestParams params = new RequestParams();
		params.put("fn", "sendCode");
		params.put("token", MyApplication.getInstance(this).getToken());
		params.put("phone", registerUsernameEv.getText().toString());
		params.put("type", 1);
		MyHttpUtil.getInstance().getClient()
				.post("http://203.0.113.8:8082/ServletInterface/servletLogin", params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(RegisterActivity.this, "请稍等...",
								true);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						DialogUtil.dismissProgressDialog();
						try {
							String result = new String(responseBody, "GBK");
							Log.e("result", result);
							if (TextUtils.isEmpty(result)) {
								Toast.makeText(RegisterActivity.this, "请求失败，请重试！",
										Toast.LENGTH_SHORT).show();
							} else {
								Gson gson = new Gson();
								CommonBean mCommonBean = gson.fromJson(result,
										CommonBean.class);

								if (mCommonBean.getCode() == 0) {
									startTimer();
									Toast.makeText(RegisterActivity.this, "获取验证码成功",
											Toast.LENGTH_SHORT).show();

								} else {
									Toast.makeText(RegisterActivity.this,
											"" + mCommonBean.getMsg(), Toast.LENGTH_SHORT)
											.show();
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
						Toast.makeText(RegisterActivity.this, "请求失败，请重试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Checks the phone number, its format, the code and the password in that order, and stops at
	 * the first failure with a toast.
	 */
	private void submit() {
		String username = registerUsernameEv.getText().toString();
		String vcode = registerVcodeEv.getText().toString();
		String password = registerPasswordEv.getText().toString();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!CheckUtil.isMobileNO(username)) {
			Toast.makeText(this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(vcode)) {

			Toast.makeText(this, "请输入正确验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The password must have at least 6 characters. The check counts characters only and does
		// not look at which kind they are.
		if (TextUtils.isEmpty(password) || password.length() < 6) {
			Toast.makeText(this, "请输入密码，最少6位数字或字母", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		params.put("fn", "register");
		params.put("verification", vcode);
		params.put("username", username);
		// Only the MD5 hash of the password is put into the request; the plain text is never sent.
		params.put("password", MD5Util.getMd5Value(password));
		MyHttpUtil.getInstance().getClient()
				.post("http://203.0.113.8:8082/ServletInterface/servletLogin", params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(RegisterActivity.this, "请稍等...",
								true);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						DialogUtil.dismissProgressDialog();
						try {
							// Decoded as GBK, as in sendVcode, before being parsed into
							// CommonBean. An empty body counts as a failure.
							String result = new String(responseBody, "GBK");
							Log.e("result", result);
							if (TextUtils.isEmpty(result)) {
								Toast.makeText(RegisterActivity.this, "服务器正忙，请稍后重试",
										Toast.LENGTH_SHORT).show();
							} else {
								Gson gson = new Gson();
								CommonBean mCommonBean = gson.fromJson(result,
										CommonBean.class);
								// On code 0 the login screen opens before this activity is
								// removed. Any other code leaves the form filled and shows the
								// server's msg.
								if (mCommonBean.getCode() == 0) {
									Toast.makeText(RegisterActivity.this, "注册成功",
											Toast.LENGTH_SHORT).show();
									ActivityManager.getInstance().startNextActivity(
											RegisterActivity.this, LoginActivity.class);
									ActivityManager.getInstance().removeActivity(
											RegisterActivity.this);
								} else {
									DialogUtil.showToast(RegisterActivity.this,
											"" + mCommonBean.getMsg());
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
						Toast.makeText(RegisterActivity.this, "服务器正忙，请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
