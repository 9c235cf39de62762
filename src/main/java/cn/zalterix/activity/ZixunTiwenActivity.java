/*
 * Screen for writing a question of 5 to 100 characters, optionally tagged with a category and a
 * car model from two child screens and illustrated with up to three photos. A click on a photo
 * slot stores its index in imageIndex and offers the in-app camera or a gallery picker.
 * onActivityResult turns the result into a file path, compresses it and passes the bytes to
 * uploadImage. uploadImage shows a preview in the slot and posts the image Base64-encoded; the
 * server's returned path lands in urlPath at the same index. submit joins the stored paths with
 * commas and posts them with the text, aid, brand and jid, closing the screen when the reply code
 * is 0.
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
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

public class ZixunTiwenActivity extends Activity implements View.OnClickListener {

	private ImageButton back;
	private EditText tiwenContentEt;
	private ImageView tiwenPhotoIv01, tiwenPhotoIv02, tiwenPhotoIv03;
	private Button tiwenSubmitBt;
	private File mCurrentPhotoFile;
	/**
	 * Request code for the gallery picker; onActivityResult resolves its Uri to a file path.
	 */
	private final static int PHOTO_PICKED_WITH_DATA = 3021;
	private final static int CAMERA_WITH_DATA = 3023;
	private String mFilePath, mFileName;
	private String path = "";
	/**
	 * Photo slot 0 to 2 currently being filled; it chooses both the preview ImageView and the
	 * urlPath entry that receives the uploaded path.
	 */
	private int imageIndex = 0;
	private RelativeLayout mFenleiRl,mChexingRl;
	private TextView  mChexingTv,mfenleiTv;
	/**
	 * Read from the launching intent in onCreate; 0 when the extra is absent, and sent unchanged
	 * with the question.
	 */
	private int jid = 0;
	/**
	 * One server path per photo slot; an entry stays null until its upload reports code 0, and
	 * submit skips null or empty entries.
	 */
	private String[] urlPath = new String[3];
	/**
	 * Category id from the category screen (request 3020); stays 0 until a category is confirmed.
	 */
	private int aid = 0;
	/**
	 * Car model from the brand screen (request 3019); stays empty if none was chosen.
	 */
	private String brand = "";

	/**
	 * Binds the layout views and routes every click to onClick; it must run after setContentView,
	 * because findViewById searches the inflated layout.
	 */
	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);
		tiwenContentEt = (EditText) findViewById(R.id.tiwen_content_et);
		tiwenPhotoIv01 = (ImageView) findViewById(R.id.tiwen_photo_iv01);
		tiwenPhotoIv02 = (ImageView) findViewById(R.id.tiwen_photo_iv02);
		tiwenPhotoIv03 = (ImageView) findViewById(R.id.tiwen_photo_iv03);
		tiwenSubmitBt = (Button) findViewById(R.id.tiwen_submit_bt);
		mFenleiRl = (RelativeLayout)findViewById(R.id.tiwen_fenlei_rl);
		mChexingRl = (RelativeLayout)findViewById(R.id.tiwen_chexing_rl);
		mfenleiTv = (TextView)findViewById(R.id.aa_chexi2_tv);
		mChexingTv = (TextView)findViewById(R.id.aa_chexing2_tv);

		back.setOnClickListener(this);
		tiwenPhotoIv01.setOnClickListener(this);
		tiwenPhotoIv02.setOnClickListener(this);
		tiwenPhotoIv03.setOnClickListener(this);
		tiwenSubmitBt.setOnClickListener(this);
		mFenleiRl.setOnClickListener(this);
		mChexingRl.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_zixun_tiwen);
		// Registers with ActivityManager, and the screen later closes itself through
		// removeActivity on that same manager.
		ActivityManager.getInstance().addActivity(this);

		assignViews();
		jid = getIntent().getIntExtra("jid", 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			ActivityManager.getInstance().removeActivity(this);
			break;
		case R.id.tiwen_photo_iv01:
			// The slot index is set before the dialog opens, so whichever result comes back later
			// fills this slot. The first listener takes a photo, the second opens the gallery and
			// the third only dismisses.
			imageIndex = 0;
			DialogUtil.showChoicePicDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogUtil.dismissDialog();
					doPickPhotoAction();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogUtil.dismissDialog();
					try {
						// ACTION_GET_CONTENT with an image type lets any installed picker return a
						// content Uri; if no app can handle it, a toast is shown.
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setType("image/*");
						startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ZixunTiwenActivity.this, "没有找到照片", Toast.LENGTH_SHORT).show();
					}
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogUtil.dismissDialog();
				}
			});
			break;
		case R.id.tiwen_photo_iv02:
			imageIndex = 1;
			DialogUtil.showChoicePicDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogUtil.dismissDialog();
					doPickPhotoAction();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogUtil.dismissDialog();
					try {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setType("image/*");
						startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ZixunTiwenActivity.this, "没有找到照片", Toast.LENGTH_SHORT).show();
					}
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogUtil.dismissDialog();
				}
			});

			break;
		case R.id.tiwen_photo_iv03:
			imageIndex = 2;
			DialogUtil.showChoicePicDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogUtil.dismissDialog();
					doPickPhotoAction();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogUtil.dismissDialog();
					try {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setType("image/*");
						startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ZixunTiwenActivity.this, "没有找到照片", Toast.LENGTH_SHORT).show();
					}
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogUtil.dismissDialog();
				}
			});
			break;
		case R.id.tiwen_fenlei_rl:
			// Request 3020 returns the extras fenlei and aid from ZixunTiwenFenleiDialog.
			startActivityForResult(new Intent(this,ZixunTiwenFenleiDialog.class), 3020);
			break;
		case R.id.tiwen_chexing_rl:
			// Request 3019 is expected to return the extras pinpai, xili and chexing, which
			// onActivityResult reads.
			startActivityForResult(new Intent(this,ZixunCarBrandActivity.class), 3019);
			break;
		case R.id.tiwen_submit_bt:
			submit();
			break;
		}
	}

	/**
	 * An empty text gets its own toast first; otherwise the length must be within 5 to 100
	 * inclusive. For example, 4 characters are rejected and 5 are sent.
	 */
	private void submit() {
		String content = tiwenContentEt.getText().toString();
		if (TextUtils.isEmpty(content)) {
			DialogUtil.showToast(this, "请输入描述内容");
		} else if (content.length() >= 5 && content.length() <= 100) {
			// path is reset on every submit, so pressing submit again rebuilds it instead of
			// appending to the previous value.
			path = "";
			// Non-empty slots are joined with commas and gaps are skipped. For example, {"a",
			// null, "c"} gives "a,c" and {null, "b", null} gives "b".
			if (!TextUtils.isEmpty(urlPath[0])){
				path = urlPath[0];
			}
			if (!TextUtils.isEmpty(urlPath[1])){
				path = TextUtils.isEmpty(path) ? urlPath[1] : path+","+urlPath[1];
			}
			if (!TextUtils.isEmpty(urlPath[2])){
				path = TextUtils.isEmpty(path) ? urlPath[2] : path+","+urlPath[2];
			}
			Log.e("123","aid:"+aid+"content:"+tiwenContentEt.getText().toString()+"path"+path+"brand:"+brand+"jid:"+jid);
			RequestParams params = new RequestParams();
			params.put("fn", "submitQuestions");
			params.put("token", MyApplication.getInstance(this).getToken());
			params.put("aid", aid);
			params.put("content", tiwenContentEt.getText().toString());
			params.put("path",path);
			params.put("brand", brand);
			params.put("jid", jid);
			MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletEr", params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					DialogUtil.showProgressDialog(ZixunTiwenActivity.this, "请稍等...", true);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					DialogUtil.dismissProgressDialog();
					try {
						// The reply is decoded as GBK and parsed as a CommonBean. Code 0 means the
						// question was accepted; any other code shows the server's message.
						String result = new String(responseBody, "GBK");
						Log.e("result", result);
						if (TextUtils.isEmpty(result)) {
							Toast.makeText(ZixunTiwenActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
						} else {
							Gson gson = new Gson();
							CommonBean mBodyData = gson.fromJson(result, CommonBean.class);
							if (mBodyData.getCode() == 0) {
								Toast.makeText(ZixunTiwenActivity.this, "提问成功", Toast.LENGTH_SHORT).show();
								// The screen closes only after a successful submit; on failure it
								// stays open, so the user can retry with the same inputs.
								ActivityManager.getInstance().removeActivity(ZixunTiwenActivity.this);
							} else {
								Toast.makeText(ZixunTiwenActivity.this, "" + mBodyData.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					DialogUtil.dismissProgressDialog();
					Toast.makeText(ZixunTiwenActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// Reached for non-empty text shorter than 5 or longer than 100 characters, for example
			// 101 characters.
			DialogUtil.showToast(this, "字数限制在5到100之间");
		}
	}

	/**
	 * Opens the camera only when external storage reports MEDIA_MOUNTED; otherwise it shows a
	 * toast and does nothing else.
	 */
	private void doPickPhotoAction() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			doTakePhoto();// 用户点击了从照相机获取
		else
			Toast.makeText(this, "没有可用的存储卡", Toast.LENGTH_SHORT).show();

	}

	/**
	 * Starts the in-app MyCameraActivity with request 3022, whose result carries the saved
	 * picture's file path in the extra url.
	 */
	protected void doTakePhoto() {
		try {
			// Launch the in-app camera to take a photo
			startActivityForResult(new Intent(this, MyCameraActivity.class), 3022);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "未找到系统相机程序", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
		// Cancelled or failed results are ignored, so a slot, category or brand keeps its previous
		// value.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {

		case 3019:
			// brand stores brand, series and model joined by spaces, while the label shows only
			// the first two. For example, pinpai A, xili B and chexing C store "A B C" and display
			// "A B".
			brand = mIntent.getStringExtra("pinpai")+" "+mIntent.getStringExtra("xili")+" "+mIntent.getStringExtra("chexing");
			mChexingTv.setText(mIntent.getStringExtra("pinpai")+" "+mIntent.getStringExtra("xili")); 
			break;
		case 3020:
			mfenleiTv.setText(mIntent.getStringExtra("fenlei"));
			aid = mIntent.getIntExtra("aid", 0);
			break;
		case PHOTO_PICKED_WITH_DATA:
			// The gallery Uri is resolved to a file path through ImageUtil; an empty path means no
			// local file was found, and nothing is uploaded.
			Uri uri = mIntent.getData();
			mFilePath = ImageUtil.getPath(this, uri);
			if (!TextUtils.isEmpty(mFilePath)) {
				// The compressed bytes are uploaded, but the preview is decoded later from
				// mFilePath, so mFilePath must hold this image's path before uploadImage runs.
				byte[] bytes = CompressImageUtil.getimage(mFilePath);
				uploadImage(bytes);
			} else {
				Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
			}
			break;
		case 3022:// 拍照存图片
			mFilePath = mIntent.getStringExtra("url");
			if (!TextUtils.isEmpty(mFilePath)) {
				byte[] bytes = CompressImageUtil.getimage(mFilePath);
				uploadImage(bytes);
			} else {
				Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
			}
			break;
		case CAMERA_WITH_DATA:// 照相
			mFilePath = mCurrentPhotoFile.getPath();
			if (!TextUtils.isEmpty(mFilePath)) {
				byte[] bytes = CompressImageUtil.getimage(mFilePath);
				uploadImage(bytes);
			} else {
				Toast.makeText(this, "未在存储卡中找到这个文件", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Fills the preview for the current slot first, then posts the image as Base64 with type 5.
	 * The progress dialog covers the request, and the returned path is stored only on reply code
	 * 0.
	 */
	public void uploadImage(byte[] content) {
		switch (imageIndex) {
		case 0:
			showPhoto(tiwenPhotoIv01);
			break;
		case 1:
			showPhoto(tiwenPhotoIv02);
			break;
		case 2:
			showPhoto(tiwenPhotoIv03);
			break;
		}
		RequestParams params = new RequestParams();
		params.put("fn", "uploadPicEv");
		params.put("token", MyApplication.getInstance(this).getToken());
		params.put("type", 5);
		params.put("photo", Base64.encode(content));
		MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				DialogUtil.showProgressDialog(ZixunTiwenActivity.this, "请稍等...", true);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				DialogUtil.dismissProgressDialog();
				try {
					String result = new String(responseBody, "GBK");
					Log.e("result", result);
					if (TextUtils.isEmpty(result)) {
						Toast.makeText(ZixunTiwenActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
					} else {
						Gson gson = new Gson();
						CommonBean mBodyData = gson.fromJson(result, CommonBean.class);
						if (mBodyData.getCode() == 0) {
							// imageIndex is read when the reply arrives, not when the upload
							// started, and the server result is stored as text.
							urlPath[imageIndex] = mBodyData.getResult().toString();
							Toast.makeText(ZixunTiwenActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ZixunTiwenActivity.this, "" + mBodyData.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				DialogUtil.dismissProgressDialog();
				Toast.makeText(ZixunTiwenActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Decodes mFilePath at reduced size to keep memory low; if decoding yields null, the slot
	 * shows the default camera drawable instead.
	 */
	private void showPhoto(ImageView iv) {
		Bitmap cbitmap;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The decoder rounds inSampleSize down to a power of two, so 10 acts as 8. For example, a
		// 4000x3000 photo decodes to about 500x375.
		opts.inSampleSize = 10;
		opts.inJustDecodeBounds = false;
		// ARGB_4444 uses 2 bytes per pixel instead of 4, halving the preview's memory.
		opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
		cbitmap = BitmapFactory.decodeFile(mFilePath, opts);
		if (cbitmap != null) {
			iv.setImageBitmap(cbitmap);
		} else {
			iv.setImageResource(R.drawable.xiangjimoren);
		}
	}
}
