/*
 * On creation, the service compares the stored version code with the running app's code and shows
 * the update notes once when they differ. It then posts a version query and parses the reply into
 * uv. If the reply reports a higher version, an update prompt appears, and its confirm button
 * starts a download thread that reports to progressHandler. That handler turns message codes 0 to
 * 3 into showing, advancing and dismissing the shared ProgressDialog in pd, and installs the APK
 * when the download finishes. Code 3 must arrive before any code 2, because setDownloadProgress
 * dereferences pd.
 */
package cn.zalterix.service;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import cn.zalterix.Common;
import cn.zalterix.MyApplication;
import cn.zalterix.bean.UpdateVersion;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.DownLoadUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 升级的服务
 * 
 */
public class MyService extends Service {
	/**
	 * Download progress dialog. It is null until message 3 creates it, and dismissDialog sets it
	 * back to null.
	 */
	private ProgressDialog pd;
	/**
	 * Kept in a field rather than a local so the prompt's click listener can still read the
	 * download URL after onSuccess returns.
	 */
	private UpdateVersion uv;

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the service,
	 * and the download thread's messages run on the UI thread. Codes are 0 failed, 1 finished, 2
	 * progress with arg1 as the value, and 3 start.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 下载失败
				dismissDialog();
				DialogUtil.showDialog(MyService.this, "下载失败，请稍后重试。\n", null);
				break;
			case 1:// apk文件下载完成
				dismissDialog();
				DownLoadUtil.loadApk(MyService.this);
				break;
			case 2:// 下载进度
				setDownloadProgress(msg.arg1);
				break;
			case 3:
				showProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returning null means the service can only be started, never bound.
	 */
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs only when the service instance is created, so starting a running service
		// again does not repeat the check.
		checkVersion();
	}

	private void checkVersion() {
		// Compared as a string against the stored value, and later parsed as an int against the
		// server's version.
		String versionNo = MyApplication.getInstance(MyService.this)
				.getVersionCode();
		// 判断本地存在的版本号与当前软件版本号是否相同，不同则弹出更新日志
		if (!SharedPreUtil.getValue(MyService.this, SharedPreUtil.VERSIONINFO,
				"code").equals(versionNo)) {
			// A service context has no window token, so DialogUtil.show gives this dialog an
			// overlay window type.
			DialogUtil.show(this, new AlertDialog.Builder(this)
					.setTitle("更新说明")
					.setMessage(Common.UPDATEMSG)
					.setPositiveButton("确定", null)
					.create());
			// Storing the code right after showing the notes means they appear only on the first
			// run of each new version.
			SharedPreUtil.putValue(MyService.this, SharedPreUtil.VERSIONINFO,
					"code", versionNo);
		}

		RequestParams params = new RequestParams();
		params.put("fn", "queryVersion");
		params.put("token",
				MyApplication.getInstance(MyService.this).getToken());
		params.put("softname", "帮您车");
		params.put("mobile", "1");
		MyHttpUtil.getInstance()
				.getClient()
				.post("http://192.168.0.138:8080/ServletInterface/servletLogin", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							// The reply body is decoded as GBK before JSON parsing.
							String result = new String(responseBody, "GBK");
							Log.e("result", "22:::" + result);
							if (!TextUtils.isEmpty(result)) {
								Gson gson = new Gson();
								uv = gson.fromJson(result, UpdateVersion.class);
								// Both versions are parsed as integers and code must be 0. For
								// example, server "12" against local "11" opens the prompt, while
								// "11" or lower does nothing. A non-numeric version or a missing
								// result falls into the catch below.
								if (uv.getCode() == 0 && Integer.parseInt(uv.getResult().getVersion()) > Integer.parseInt(versionNo)) {
									// 弹出更新日志对话框
									DialogUtil.showUpdateLog(MyService.this,
											new DialogInterface.OnClickListener() {

												// Passing 0 as isForceUpdate gives the prompt a
												// Cancel button and leaves it cancellable.
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// 开启线程,下载APK
													DownLoadUtil.createThread(
															progressHandler,
															uv.getResult()
																	.getUrl());
												}
											}, 0);
								}
							}
						} catch (Exception e) {
							// Any parse or format error only logs, and no prompt appears.
							e.printStackTrace();
						}

					}

					// A failed request is ignored, with no retry and no message.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {

					}
				});

	}

	private void setDownloadProgress(int progress) {
		// Requires pd to be non-null, so a code 2 must follow a code 3.
		pd.setProgress(progress);
	}

	private void dismissDialog() {
		// The guard makes a repeated 0 or 1 message harmless after the dialog has closed.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
	}

	// 显示进度条对话框
	private void showProgressDialog() {
		pd = new ProgressDialog(this);
		// The maximum of 100 means arg1 in code 2 messages is read as a percentage.
		pd.setMax(100);
		pd.setTitle("提示");
		pd.setMessage("下载中，请稍后..");
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平进度条
		pd.setCanceledOnTouchOutside(false);
		DialogUtil.show(this, pd);
	}
}
