/*
 * Android screen for adding a follow-up comment with up to three photos. Tapping one of three
 * photo slots records its index in imageIndex, then lets the user pick an image from the gallery
 * or take one with MyCameraActivity. onActivityResult sets mFilePath and hands compressed bytes to
 * uploadImage, which previews the file in the chosen slot and posts it as Base64. On success the
 * server's returned code is stored in urlPath at that index. submit later joins the stored codes
 * with commas and posts them with the text and the eid, mid, pid and carNo values read from the
 * launching Intent.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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

public class ZhuijiaCommentActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Request code for the gallery picker; the in-app camera is launched with the literal 3022
	 * instead, and onActivityResult matches both.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;// 选择图片
	private static final int CAMERA_WITH_DATA = 3023;
	
	private String mFilePath;//文件路径
	private String mFileName;//文件名称
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	/**
	 * Rebuilt from urlPath on every submit, so it never carries codes from an earlier attempt.
	 */
	private String path = "";//图片上传返回码，逗号分隔

	private EditText alertContentEt;//评论内容
	//三张图片
	private ImageView pinglunPhotoIv01;
	private ImageView pinglunPhotoIv02;
	private ImageView pinglunPhotoIv03;
	private Button pinglunSubmitBt;//提交评论
	/**
	 * Slot 0, 1 or 2 chosen by the last photo tap; the upload callback reads it when the response
	 * arrives to decide which urlPath entry to fill.
	 */
	private int imageIndex = 0;//上传图片位置
	/**
	 * One entry per photo slot, null until that slot's upload succeeds; uploading again to the
	 * same slot overwrites its entry.
	 */
	private String[] urlPath = new String[3];//存储图片返回码
	/**
	 * eid and mid default to 0 when the Intent lacks them, while pid and carNo come from
	 * getStringExtra and are null when absent.
	 */
	private int eid = 0;
	private int mid = 0;
	private String pid = "";
	
	
	private String carNo = "";//车牌号

	/**
	 * 控件声明
	 */
	private void assignViews() {
		// All four views share this activity as their click listener, and onClick tells them apart
		// by view id.
		alertContentEt = (EditText) findViewById(R.id.alert_content_et);
		pinglunPhotoIv01 = (ImageView) findViewById(R.id.pinglun_photo_iv01);
		pinglunPhotoIv02 = (ImageView) findViewById(R.id.pinglun_photo_iv02);
		pinglunPhotoIv03 = (ImageView) findViewById(R.id.pinglun_photo_iv03);
		pinglunSubmitBt = (Button) findViewById(R.id.pinglun_submit_bt);
		
		pinglunSubmitBt.setOnClickListener(this);
		pinglunPhotoIv01.setOnClickListener(this);
		pinglunPhotoIv02.setOnClickListener(this);
		pinglunPhotoIv03.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects requesting a window feature after
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 启动时去掉标题栏
		setContentView(R.layout.activity_zhuijia_comment);
		ActivityManager.getInstance().addActivity(this);// 加进Activity堆栈
		
		assignViews();
		eid = getIntent().getIntExtra("eid", 0);
		mid = getIntent().getIntExtra("mid", 0);
		pid = getIntent().getStringExtra("pid");
		carNo = getIntent().getStringExtra("carNo");
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the default Activity back handling does not run; leaving the
		// screen depends on ActivityManager.removeActivity. Other keys fall through to the parent.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ActivityManager.getInstance().removeActivity(this);// 返回上一个Activity后把它从Activity堆栈里面移除
			return true;// return true：不执行父类点击事件，消费掉
		} else {
			return super.onKeyDown(keyCode, event);// 会执行父类点击事件
		}

	}

	@Override
	public void onClick(View v) {
		// The three photo cases differ only in the index they store; each dialog offers camera,
		// gallery or cancel.
		switch (v.getId()) {
		case R.id.pinglun_photo_iv01:
			// Set before the dialog opens so that the image returned later is shown in, and
			// uploaded for, the first slot.
			imageIndex = 0;
			DialogUtil.showChoicePicDialog(ZhuijiaCommentActivity.this,
					new View.OnClickListener() {// 拍照

						@Override
						public void onClick(View v) {
							DialogUtil.dismissDialog();
							doPickPhotoAction();
						}
					}, new View.OnClickListener() {// 相册

						@Override
						public void onClick(View v) {
							DialogUtil.dismissDialog();
							try {
								Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
								i.setType("image/*");
								startActivityForResult(i, PHOTO_PICKED_WITH_DATA);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(ZhuijiaCommentActivity.this,
										"没有找到照片", Toast.LENGTH_SHORT).show();
							}

						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogUtil.dismissDialog();
						}
					});
			break;
		case R.id.pinglun_photo_iv02:
			imageIndex = 1;
			DialogUtil.showChoicePicDialog(ZhuijiaCommentActivity.this,
					new View.OnClickListener() {// 拍照

						@Override
						public void onClick(View v) {
							DialogUtil.dismissDialog();
							doPickPhotoAction();
						}
					}, new View.OnClickListener() {// 相册

						@Override
						public void onClick(View v) {
							DialogUtil.dismissDialog();
							try {
								Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
								i.setType("image/*");
								startActivityForResult(i, PHOTO_PICKED_WITH_DATA);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(ZhuijiaCommentActivity.this,
										"没有找到照片", Toast.LENGTH_SHORT).show();
							}
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogUtil.dismissDialog();
						}
					});
			break;
		case R.id.pinglun_photo_iv03:
			imageIndex = 2;
			DialogUtil.showChoicePicDialog(ZhuijiaCommentActivity.this,
					new View.OnClickListener() {// 拍照

						@Override
						public void onClick(View v) {
							DialogUtil.dismissDialog();
							doPickPhotoAction();
						}
					}, new View.OnClickListener() {// 相册

						@Override
						public void onClick(View v) {
							DialogUtil.dismissDialog();
							try {
								Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
								i.setType("image/*");
								startActivityForResult(i, PHOTO_PICKED_WITH_DATA);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(ZhuijiaCommentActivity.this,
										"没有找到照片", Toast.LENGTH_SHORT).show();
							}
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogUtil.dismissDialog();
						}
					});
			break;
		case R.id.pinglun_submit_bt:
			submit();
			break;
		default:
			break;
		}
	}
	/**
	 * 提交评价
	 */
	private void submit() {
		
		// Only non-empty codes are appended, each after a comma; with codes "a" in slot 0 and "c"
		// in slot 2, path becomes "a,c".
		path = "";
		if(!TextUtils.isEmpty(urlPath[0])) {
			path = urlPath[0];
		}
		if(!TextUtils.isEmpty(urlPath[1])) {
			path = path +"," + urlPath[1];
		}
		if(!TextUtils.isEmpty(urlPath[2])) {
			path = path +"," + urlPath[2];
		}
		
		// Empty comment text stops here, so no request is sent, even when photos have been
		// uploaded.
		if (TextUtils.isEmpty(alertContentEt.getText().toString())) {
			DialogUtil.showToast(ZhuijiaCommentActivity.this, "评论内容不能为空！");
			return;
		}else {
			Log.e("123", path);
			RequestParams mParams = new RequestParams();
			mParams.put("fn", "submitEvaluate");
			mParams.put("token", MyApplication.getInstance(ZhuijiaCommentActivity.this).getToken());
			mParams.put("eid", eid);
			mParams.put("mid", mid);
			mParams.put("pid",pid);
			mParams.put("content", alertContentEt.getText().toString());
			mParams.put("path", path);
			// This screen sends type 3 and zero for every rating field, so only text, photos and
			// the identifying values carry information.
			mParams.put("type", 3);
			mParams.put("grade", 0);
			mParams.put("jssp",0);
			mParams.put("sfbz", 0);
			mParams.put("dnhj", 0);
			mParams.put("fwtd", 0);
			mParams.put("wxzl", 0);
			mParams.put("carNo", carNo);//车牌号
			MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", mParams, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					DialogUtil.showProgressDialog(ZhuijiaCommentActivity.this,
							"请稍等...", true);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					DialogUtil.dismissProgressDialog();
					try {
						
						// The server reply is decoded as GBK before being parsed as JSON into
						// CommonBean.
						String result = new String(responseBody,"GBK");
						
						Log.e("result", result);
						if (TextUtils.isEmpty(result)) {
							Toast.makeText(ZhuijiaCommentActivity.this, "请求失败，请重试！",
									Toast.LENGTH_SHORT).show();
						} else {
							Gson gson = new Gson();
							CommonBean bean = gson.fromJson(result,
									CommonBean.class);
							// Code 0 means the comment was accepted; any other code shows the
							// server's message, and parse errors are only printed.
							if (bean.getCode() == 0) {
								
								Toast.makeText(ZhuijiaCommentActivity.this, "评价成功", Toast.LENGTH_SHORT)
								.show();
								ActivityManager.getInstance().removeActivity(ZhuijiaCommentActivity.this);// 返回上一个Activity后把它从Activity堆栈里面移除
							} else {
								Toast.makeText(ZhuijiaCommentActivity.this, bean.getMsg()+"",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					DialogUtil.dismissProgressDialog();
					Toast.makeText(ZhuijiaCommentActivity.this, "请求失败，请重试！",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}


	/**
	 * 检查存储卡后拍照
	 */
	private void doPickPhotoAction() {
		// Taking a photo is allowed only when external storage is mounted; otherwise a toast is
		// shown and no camera starts.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			Toast.makeText(ZhuijiaCommentActivity.this,
					"没有可用的存储卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 照相获取图片
	 */
	protected void doTakePhoto() {
		try {
			// Any exception while launching the camera screen is caught and reported with a toast.
			Intent i = new Intent(ZhuijiaCommentActivity.this, MyCameraActivity.class);
			startActivityForResult(i, 3022);
		} catch (Exception e) {
			Toast.makeText(ZhuijiaCommentActivity.this, "未找到系统相机程序",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent mIntent) {
		// Cancelled or failed results are ignored, so the slot keeps its previous image and code.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:// 相册
			Uri uri = mIntent.getData();
			// ImageUtil.getPath turns the content URI into a file path; an empty result means no
			// readable file, and nothing is uploaded.
			mFilePath = ImageUtil.getPath(ZhuijiaCommentActivity.this,uri);
			if (!TextUtils.isEmpty(mFilePath)) {// 当手机里面没有任何图片时返回结果为null
				byte[] bb = CompressImageUtil.getimage(mFilePath);
				uploadImage(bb);
				
			}else{
				Toast.makeText(ZhuijiaCommentActivity.this, "未在存储卡中找到这个文件",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case CAMERA_WITH_DATA:
			// 将保存在本地的图片取出并压缩后上传
			mFilePath = mCurrentPhotoFile.getPath();
			byte[] bb = CompressImageUtil.getimage(mFilePath);
			uploadImage(bb);

			break;
		// MyCameraActivity returns the saved photo's path in the "url" extra.
		case 3022:
			mFilePath = mIntent.getStringExtra("url");
			if (!TextUtils.isEmpty(mFilePath)) {
				byte[] bb1 = CompressImageUtil.getimage(mFilePath);
				uploadImage(bb1);
				
			}else{
				Toast.makeText(ZhuijiaCommentActivity.this, "未在存储卡中找到这个文件",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 上传图片
	 */
	public void uploadImage(byte[] bb) {
		// The preview is shown before the upload starts, so it stays visible even if the upload
		// then fails.
		switch (imageIndex) {
		case 0:
			showPhoto(pinglunPhotoIv01);
			break;
		case 1:
			showPhoto(pinglunPhotoIv02);
			break;
		case 2:
			showPhoto(pinglunPhotoIv03);
			break;
		default:
			break;
		}
		RequestParams mParams = new RequestParams();
		mParams.put("fn", "uploadPicEv");
		mParams.put("token", MyApplication.getInstance(ZhuijiaCommentActivity.this).getToken());
		mParams.put("type", 3);
		// The compressed bytes are sent as a Base64 string in the photo parameter; type 3 matches
		// the type used by submit.
		mParams.put("photo", Base64.encode(bb));
		MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", mParams, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(ZhuijiaCommentActivity.this,
						"请稍等...", true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				DialogUtil.dismissProgressDialog();
				try {
					
					String result = new String(responseBody,"GBK");
					
					Log.e("result", result);
					if (TextUtils.isEmpty(result)) {
						Toast.makeText(ZhuijiaCommentActivity.this, "请求失败，请重试！",
								Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						CommonBean bean = gson.fromJson(result,
								CommonBean.class);
						if (bean.getCode() == 0) {
							// Only a code-0 reply fills the slot; the returned result is kept as
							// text and later joined into path by submit.
							urlPath[imageIndex] = bean.getResult().toString();//存放返回码
							Toast.makeText(ZhuijiaCommentActivity.this, "上传成功", Toast.LENGTH_SHORT)
							.show();
						} else {
							Toast.makeText(ZhuijiaCommentActivity.this, bean.getMsg()+"",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				DialogUtil.dismissProgressDialog();
				Toast.makeText(ZhuijiaCommentActivity.this, "请求失败，请重试！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * 回显照片
	 * @param mIvPhoto
	 */
	private void showPhoto(ImageView mIvPhoto) {
		Bitmap cbitmap;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The preview decodes the original file at mFilePath rather than the uploaded bytes; a
		// sample size of 10 shrinks each side (the decoder may round it down to a power of two,
		// 8). ARGB_4444 uses two bytes per pixel to cut memory further.
		opts.inSampleSize = 10;
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
		cbitmap = BitmapFactory.decodeFile(mFilePath, opts);
		// decodeFile returns null when the file cannot be decoded, and the slot then shows the
		// default camera image.
		if (cbitmap != null) {
			mIvPhoto.setImageBitmap(cbitmap);
		} else {
			mIvPhoto.setImageResource(R.drawable.xiangjimoren);
		}
	}
}
