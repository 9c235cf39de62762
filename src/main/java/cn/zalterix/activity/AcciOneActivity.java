/*
 * Lets the user fill up to five photo slots in each of four rows, shows each photo as a thumbnail,
 * uploads it and saves the filled slots so the screen can be rebuilt later. Tapping an empty slot
 * stores its row and slot in mPhotoType and mPhotoIndex, then opens the camera screen or the
 * gallery. onActivityResult puts the returned file path in mFilePath and passes compressed bytes
 * to uploadImage, which draws the thumbnail and posts the photo. The upload callback reads those
 * three shared fields later, so the code relies on only one pick being in progress at a time. The
 * next-step button writes filled slots into shared preferences, and onResume reads them back
 * unless isCameraResum is set.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.Common;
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
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.ShowFullImageActivity;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class AcciOneActivity extends Activity implements OnClickListener {
	private ImageButton back;
	private TextView nextstep;
	private TextView aaoShili01Tv;
	private TextView aaoShili02Tv;
	/**
	 * One button per slot. In mPhotoUrls and mPhotoServerNames, row 0 belongs to this array, row 1
	 * to mHoujingPhotos, row 2 to mPengzhuangPhotos and row 3 to mDanfangPhotos.
	 */
	private ImageButton[] mQianjingPhotos = new ImageButton[5];
	private ImageButton[] mHoujingPhotos = new ImageButton[5];
	private ImageButton[] mPengzhuangPhotos = new ImageButton[5];
	private ImageButton[] mDanfangPhotos = new ImageButton[5];
	/**
	 * Local path of the photo being shown or uploaded; showPhoto reads this field instead of
	 * taking a path argument.
	 */
	private String mFilePath;
	/**
	 * Row (0 to 3) and slot (0 to 4) of the photo in progress. The tap listeners and the restore
	 * loop in onResume set them; uploadImage and its response callback read them.
	 */
	private int mPhotoType = 0;
	private int mPhotoIndex = 0;
	/**
	 * Names the server returns after an upload; the full-size viewer builds its address from them.
	 * An empty or null cell means the slot has no accepted upload.
	 */
	private String[][] mPhotoServerNames = new String[4][5];
	/**
	 * Local file paths per slot, filled only after the server accepts the upload, so the next-step
	 * check and the saved string see only uploaded photos.
	 */
	private String[][] mPhotoUrls = new String[4][5];
	/**
	 * Request codes that let onActivityResult tell a gallery pick apart from a return from the
	 * camera screen.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Set by an add tap so the onResume that follows the camera or gallery skips the restore,
	 * which would otherwise overwrite mPhotoType, mPhotoIndex and mFilePath while an upload may
	 * still use them. Only the back and next-step buttons clear it.
	 */
	private boolean isCameraResum = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_acci_one);

		// 将此Activity添加到自定义管理类
		ActivityManager.getInstance().addActivity(this);

		assignViews();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The restore runs on the first resume and after back or next-step, not after returning
		// from a pick.
		if (!isCameraResum) {
			// 获取已保存的事故信息
			String saveinfo = SharedPreUtil.getValue(this,
					SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYPHOTOURL);
			// 判断是否保存过事故信息
			if (!TextUtils.isEmpty(saveinfo)) {
				// Entries are split on ';' and each holds 'row,slot,localPath,serverName'. For
				// example, '0,0,/sdcard/a.jpg,p1.jpg;2,1,/sdcard/b.jpg,p2.jpg;' gives two items,
				// because split drops the trailing empty piece.
				String[] items = saveinfo.split(";");
				Log.e("222", "items:" + items.length);
				// 取出保存的信息
				for (int i = 0; i < items.length; i++) {
					// The first two fields index the arrays directly, so they must lie in 0..3 and
					// 0..4.
					String[] detials = items[i].split(",");
					mPhotoUrls[Integer.parseInt(detials[0])][Integer
							.parseInt(detials[1])] = detials[2];
					mPhotoServerNames[Integer.parseInt(detials[0])][Integer
							.parseInt(detials[1])] = detials[3];
				}
			}
			// 遍历数组判断用户是否拍摄过此类照片
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 5; j++) {
					if (!TextUtils.isEmpty(mPhotoUrls[i][j])) {
						// 拍照过就把照片显示出来
						mPhotoType = i;
						mPhotoIndex = j;
						// showPhoto reads mFilePath, so it has to be set before the call.
						mFilePath = mPhotoUrls[i][j];

						if (mPhotoType == 0) {
							showPhoto(mQianjingPhotos[mPhotoIndex]);
							// Slot 4 is the last button in a row, so there is no next one to
							// reveal.
							if (mPhotoIndex < 4) {
								mQianjingPhotos[mPhotoIndex + 1]
										.setVisibility(View.VISIBLE);
							}
						} else if (mPhotoType == 1) {
							showPhoto(mHoujingPhotos[mPhotoIndex]);
							if (mPhotoIndex < 4) {
								mHoujingPhotos[mPhotoIndex + 1]
										.setVisibility(View.VISIBLE);
							}

						} else if (mPhotoType == 2) {
							showPhoto(mPengzhuangPhotos[mPhotoIndex]);
							if (mPhotoIndex < 4) {
								mPengzhuangPhotos[mPhotoIndex + 1]
										.setVisibility(View.VISIBLE);
							}

						} else if (mPhotoType == 3) {
							showPhoto(mDanfangPhotos[mPhotoIndex]);
							if (mPhotoIndex < 4) {
								mDanfangPhotos[mPhotoIndex + 1]
										.setVisibility(View.VISIBLE);
							}

						}
					}

				}
			}

		}

	}

	/**
	 * 查找控件
	 */
	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);
		nextstep = (TextView) findViewById(R.id.nextstep);
		aaoShili01Tv = (TextView) findViewById(R.id.aao_shili01_tv);
		aaoShili02Tv = (TextView) findViewById(R.id.aao_shili02_tv);

		// Each array index matches the 01 to 05 suffix of the layout id and the column used in the
		// photo arrays.
		mQianjingPhotos[0] = (ImageButton) findViewById(R.id.aao_qianjing01_ib);
		mQianjingPhotos[1] = (ImageButton) findViewById(R.id.aao_qianjing02_ib);
		mQianjingPhotos[2] = (ImageButton) findViewById(R.id.aao_qianjing03_ib);
		mQianjingPhotos[3] = (ImageButton) findViewById(R.id.aao_qianjing04_ib);
		mQianjingPhotos[4] = (ImageButton) findViewById(R.id.aao_qianjing05_ib);

		mHoujingPhotos[0] = (ImageButton) findViewById(R.id.aao_houjing01_ib);
		mHoujingPhotos[1] = (ImageButton) findViewById(R.id.aao_houjing02_ib);
		mHoujingPhotos[2] = (ImageButton) findViewById(R.id.aao_houjing03_ib);
		mHoujingPhotos[3] = (ImageButton) findViewById(R.id.aao_houjing04_ib);
		mHoujingPhotos[4] = (ImageButton) findViewById(R.id.aao_houjing05_ib);

		mPengzhuangPhotos[0] = (ImageButton) findViewById(R.id.aao_pengzhuang01_ib);
		mPengzhuangPhotos[1] = (ImageButton) findViewById(R.id.aao_pengzhuang02_ib);
		mPengzhuangPhotos[2] = (ImageButton) findViewById(R.id.aao_pengzhuang03_ib);
		mPengzhuangPhotos[3] = (ImageButton) findViewById(R.id.aao_pengzhuang04_ib);
		mPengzhuangPhotos[4] = (ImageButton) findViewById(R.id.aao_pengzhuang05_ib);

		mDanfangPhotos[0] = (ImageButton) findViewById(R.id.aao_danpengzhuang01_ib);
		mDanfangPhotos[1] = (ImageButton) findViewById(R.id.aao_danpengzhuang02_ib);
		mDanfangPhotos[2] = (ImageButton) findViewById(R.id.aao_danpengzhuang03_ib);
		mDanfangPhotos[3] = (ImageButton) findViewById(R.id.aao_danpengzhuang04_ib);
		mDanfangPhotos[4] = (ImageButton) findViewById(R.id.aao_danpengzhuang05_ib);

		back.setOnClickListener(this);
		nextstep.setOnClickListener(this);
		aaoShili01Tv.setOnClickListener(this);
		aaoShili02Tv.setOnClickListener(this);

		// Each button stores its slot number as an Integer tag, so one listener per row can cast
		// it back to find the slot that was touched.
		for (int i = 0; i < 5; i++) {
			mQianjingPhotos[i].setTag(i);
			mQianjingPhotos[i].setOnClickListener(QaddPicListener);
			mQianjingPhotos[i].setOnLongClickListener(QdeletePicListener);

			mHoujingPhotos[i].setTag(i);
			mHoujingPhotos[i].setOnClickListener(HaddPicListener);
			mHoujingPhotos[i].setOnLongClickListener(HdeletePicListener);

			mPengzhuangPhotos[i].setTag(i);
			mPengzhuangPhotos[i].setOnClickListener(PaddPicListener);
			mPengzhuangPhotos[i].setOnLongClickListener(PdeletePicListener);

			mDanfangPhotos[i].setTag(i);
			mDanfangPhotos[i].setOnClickListener(DaddPicListener);
			mDanfangPhotos[i].setOnLongClickListener(DdeletePicListener);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Clearing the flag lets the next onResume reload the saved photos.
			isCameraResum = false;
			ActivityManager.getInstance().removeActivity(this);

			break;
		case R.id.nextstep:
			isCameraResum = false;
			// 判断用户是否拍摄了事故前全景照片
			if (TextUtils.isEmpty(mPhotoUrls[0][0])) {
				DialogUtil.showToast(this, "请拍摄事故前全景照片");
				return;
			}
			// 判断用户是否拍摄了事故后全景照片
			if (TextUtils.isEmpty(mPhotoUrls[1][0])) {
				DialogUtil.showToast(this, "请拍摄事故后全景照片");
				return;
			}
			// 判断用户是否拍摄了事故碰撞部位照片
			if (TextUtils.isEmpty(mPhotoUrls[2][0])) {
				DialogUtil.showToast(this, "请拍摄碰撞部位照片");
				return;
			}

			// 把所有照片信息保存成字符串
			String saveurl = "";
			// The stored value is cleared first and then rebuilt from the non-empty cells only, so
			// deleted slots (set to "") drop out of it.
			SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO,
					SharedPreUtil.ACCIKEYPHOTOURL, saveurl);
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 5; j++) {
					// 判断是否拍过摄这类照片
					if (!TextUtils.isEmpty(mPhotoUrls[i][j])) {
						// For example, row 0 slot 0 with path /sdcard/a.jpg and server name p1.jpg
						// appends '0,0,/sdcard/a.jpg,p1.jpg;', the format onResume parses.
						saveurl += i + "," + j + "," + mPhotoUrls[i][j] + ","
								+ mPhotoServerNames[i][j] + ";";
					}
				}
			}
			Log.e("123", "saveurl:" + saveurl);
			// 把保存的图片信息进行保存
			SharedPreUtil.putValue(this, SharedPreUtil.ACCIINFO,
					SharedPreUtil.ACCIKEYPHOTOURL, saveurl);
			// The slots are saved before moving on, so coming back to this screen can rebuild it
			// from preferences.
			ActivityManager.getInstance().startNextActivity(this,
					AcciTwoActivity.class);

			break;
		case R.id.aao_shili01_tv:
			// Both sample links open the same page in whatever app handles ACTION_VIEW.
			Uri uri = Uri.parse("http://203.0.113.9/MoSite/mobile/index.html");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.aao_shili02_tv:
			Uri uri2 = Uri
					.parse("http://203.0.113.9/MoSite/mobile/index.html");
			Intent it2 = new Intent(Intent.ACTION_VIEW, uri2);
			startActivity(it2);
			break;

		default:
			break;
		}

	}

	/**
	 * Add-or-view handler for row 0. The other three add listeners match it except for the row
	 * number and button array.
	 */
	OnClickListener QaddPicListener = new OnClickListener() {

		// 点击事故前全景新增图片
		@Override
		public void onClick(View v) {

			mPhotoType = 0;
			// The tag set in assignViews gives the slot index.
			mPhotoIndex = (Integer) v.getTag();
			// Set before the pick so the resume that follows skips the restore in onResume.
			isCameraResum = true;
			// An empty slot offers a choice of source; a filled slot opens the full-size viewer
			// instead.
			if (TextUtils.isEmpty(mPhotoUrls[mPhotoType][mPhotoIndex])) {
				// The first callback takes the camera path through doPickPhotoAction, the second
				// opens the system picker for any image type, and the third only closes the
				// dialog.
				DialogUtil.showChoicePicDialog(AcciOneActivity.this,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog();
								doPickPhotoAction();
							}

						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog();
								try {
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT, null);
									intent.setType("image/*");
									startActivityForResult(intent,
											PHOTO_PICKED_WITH_DATA);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(AcciOneActivity.this,
											"没有找到照片", Toast.LENGTH_SHORT).show();
								}
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog();
							}
						});

			} else {
				Intent it = new Intent();
				// The viewer gets the image server's base address plus the stored server name, not
				// the local path.
				it.putExtra("path", "http://pic.example:81/"
						+ mPhotoServerNames[mPhotoType][mPhotoIndex]);
				ActivityManager.getInstance().startNextActivityWithParam(it,
						AcciOneActivity.this, ShowFullImageActivity.class);
			}

		}
	};

	/**
	 * A long press asks for confirmation, then empties both arrays for the slot and puts the add
	 * icon back. The next slot's visibility is left unchanged.
	 */
	OnLongClickListener QdeletePicListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(final View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AcciOneActivity.this);
			builder.setTitle("提示");
			builder.setMessage("删除此照片？\n");
			builder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mPhotoType = 0;
							mPhotoIndex = (Integer) v.getTag();
							mPhotoUrls[mPhotoType][mPhotoIndex] = "";
							mPhotoServerNames[mPhotoType][mPhotoIndex] = "";
							mQianjingPhotos[mPhotoIndex]
									.setImageResource(R.drawable.acciaddphoto);
						}
					});
			builder.setNegativeButton("否", null);
			builder.show();

			// Returning true consumes the long press, so the click listener does not fire as well.
			return true;
		}
	};

	/**
	 * Same flow as QaddPicListener, using row 1 and mHoujingPhotos.
	 */
	OnClickListener HaddPicListener = new OnClickListener() {

		// 点击事故后图片
		@Override
		public void onClick(View v) {

			mPhotoType = 1;
			mPhotoIndex = (Integer) v.getTag();
			isCameraResum = true;

			if (TextUtils.isEmpty(mPhotoUrls[mPhotoType][mPhotoIndex])) {
				DialogUtil.showChoicePicDialog(AcciOneActivity.this,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog();
								doPickPhotoAction();
							}

						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog();
								try {
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT, null);
									intent.setType("image/*");
									startActivityForResult(intent,
											PHOTO_PICKED_WITH_DATA);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(AcciOneActivity.this,
											"没有找到照片", Toast.LENGTH_SHORT).show();
								}
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog();
							}
						});

			} else {
				Intent it = new Intent();
				it.putExtra("path", "http://pic.example:81/"
						+ mPhotoServerNames[mPhotoType][mPhotoIndex]);
				ActivityManager.getInstance().startNextActivityWithParam(it,
						AcciOneActivity.this, ShowFullImageActivity.class);
			}
		}
	};

	/**
	 * Same confirm-and-clear flow as QdeletePicListener, for row 1.
	 */
	OnLongClickListener HdeletePicListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(final View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AcciOneActivity.this);
			builder.setTitle("提示");
			builder.setMessage("删除此照片？\n");
			builder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mPhotoType = 1;
							mPhotoIndex = (Integer) v.getTag();
							mPhotoUrls[mPhotoType][mPhotoIndex] = "";
							mPhotoServerNames[mPhotoType][mPhotoIndex] = "";
							mHoujingPhotos[mPhotoIndex]
									.setImageResource(R.drawable.acciaddphoto);
						}
					});
			builder.setNegativeButton("否", null);
			builder.show();
			return true;
		}
	};

	/**
	 * Same flow as QaddPicListener, using row 2 and mPengzhuangPhotos.
	 */
	OnClickListener PaddPicListener = new OnClickListener() {

		// 点击碰撞部位图片
		@Override
		public void onClick(View v) {
			mPhotoType = 2;
			mPhotoIndex = (Integer) v.getTag();
			isCameraResum = true;

			if (TextUtils.isEmpty(mPhotoUrls[mPhotoType][mPhotoIndex])) {
				DialogUtil.showChoicePicDialog(AcciOneActivity.this,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog();
								doPickPhotoAction();
							}

						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog();
								try {
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT, null);
									intent.setType("image/*");
									startActivityForResult(intent,
											PHOTO_PICKED_WITH_DATA);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(AcciOneActivity.this,
											"没有找到照片", Toast.LENGTH_SHORT).show();
								}
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog();
							}
						});

			} else {
				Intent it = new Intent();
				it.putExtra("path", "http://pic.example:81/"
						+ mPhotoServerNames[mPhotoType][mPhotoIndex]);
				ActivityManager.getInstance().startNextActivityWithParam(it,
						AcciOneActivity.this, ShowFullImageActivity.class);
			}
		}
	};

	/**
	 * Same confirm-and-clear flow, for row 2.
	 */
	OnLongClickListener PdeletePicListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(final View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AcciOneActivity.this);
			builder.setTitle("提示");
			builder.setMessage("删除此照片？\n");
			builder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mPhotoType = 2;
							mPhotoIndex = (Integer) v.getTag();
							mPhotoUrls[mPhotoType][mPhotoIndex] = "";
							mPhotoServerNames[mPhotoType][mPhotoIndex] = "";
							mPengzhuangPhotos[mPhotoIndex]
									.setImageResource(R.drawable.acciaddphoto);
						}
					});
			builder.setNegativeButton("否", null);
			builder.show();
			return true;
		}
	};

	/**
	 * Same flow as QaddPicListener, using row 3 and mDanfangPhotos.
	 */
	OnClickListener DaddPicListener = new OnClickListener() {

		// 点击单方碰撞照片
		@Override
		public void onClick(View v) {

			mPhotoType = 3;
			mPhotoIndex = (Integer) v.getTag();
			isCameraResum = true;
			if (TextUtils.isEmpty(mPhotoUrls[mPhotoType][mPhotoIndex])) {
				DialogUtil.showChoicePicDialog(AcciOneActivity.this,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog();
								doPickPhotoAction();
							}

						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog();
								try {
									Intent intent = new Intent(
											Intent.ACTION_GET_CONTENT, null);
									intent.setType("image/*");
									startActivityForResult(intent,
											PHOTO_PICKED_WITH_DATA);
								} catch (ActivityNotFoundException e) {
									Toast.makeText(AcciOneActivity.this,
											"没有找到照片", Toast.LENGTH_SHORT).show();
								}
							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog();
							}
						});
			} else {
				Intent it = new Intent();
				it.putExtra("path", "http://pic.example:81/"
						+ mPhotoServerNames[mPhotoType][mPhotoIndex]);
				ActivityManager.getInstance().startNextActivityWithParam(it,
						AcciOneActivity.this, ShowFullImageActivity.class);
			}

		}
	};

	/**
	 * Same confirm-and-clear flow, for row 3.
	 */
	OnLongClickListener DdeletePicListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(final View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AcciOneActivity.this);
			builder.setTitle("提示");
			builder.setMessage("删除此照片？\n");
			builder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mPhotoType = 3;
							mPhotoIndex = (Integer) v.getTag();
							mPhotoUrls[mPhotoType][mPhotoIndex] = "";
							mPhotoServerNames[mPhotoType][mPhotoIndex] = "";
							mDanfangPhotos[mPhotoIndex]
									.setImageResource(R.drawable.acciaddphoto);
						}
					});
			builder.setNegativeButton("否", null);
			builder.show();
			return true;
		}
	};

	/**
	 * The camera path needs mounted external storage. Otherwise only a toast appears, and
	 * mPhotoType and mPhotoIndex stay set from the tap.
	 */
	private void doPickPhotoAction() {
		final String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			Toast.makeText(AcciOneActivity.this, "没有可用的存储卡",
					Toast.LENGTH_SHORT).show();
		}

	}

	protected void doTakePhoto() {
		try {

			// Opens the app's own camera screen; onActivityResult reads the saved file path from
			// the "url" extra of its result.
			Intent intent = new Intent(AcciOneActivity.this,
					MyCameraActivity.class);

			startActivityForResult(intent, CAMERA_WITH_DATA);

		} catch (Exception e) {
			Toast.makeText(AcciOneActivity.this, "未找到系统相机程序",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so the slot stays empty and unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:
				Uri uri = data.getData();
				// ImageUtil turns the gallery Uri into a file path; an empty result means the file
				// could not be found in storage.
				mFilePath = ImageUtil.getPath(AcciOneActivity.this, uri);
				Log.e("123", "path:" + mFilePath);
				if (!TextUtils.isEmpty(mFilePath)) {
					// The image is compressed to bytes before upload, while mPhotoType and
					// mPhotoIndex still hold the slot chosen on tap.
					byte[] photo = CompressImageUtil.getimage(mFilePath);
					uploadImage(photo);
				} else {
					Toast.makeText(AcciOneActivity.this, "未在存储卡中找到这个文件",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case CAMERA_WITH_DATA:
				// The camera screen returns a path instead of a Uri, so no lookup is needed.
				mFilePath = data.getStringExtra("url");
				Log.e("222", "path111:" + Common.CHE_PATH);
				Log.e("123", "path:" + mFilePath);
				if (!TextUtils.isEmpty(mFilePath)) {
					byte[] photo = CompressImageUtil.getimage(mFilePath);
					uploadImage(photo);
				} else {
					Toast.makeText(AcciOneActivity.this, "未在存储卡中找到这个文件",
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Shows the thumbnail and reveals the next slot right away, then posts the photo; the arrays
	 * record the slot only when the server replies with code 0. For example, mPhotoType 2 and
	 * mPhotoIndex 1 draws into mPengzhuangPhotos[1] and makes mPengzhuangPhotos[2] visible.
	 */
	public void uploadImage(final byte[] photo) {
		switch (mPhotoType) {
		case 0:
			showPhoto(mQianjingPhotos[mPhotoIndex]);
			if (mPhotoIndex < 4) {
				mQianjingPhotos[mPhotoIndex + 1].setVisibility(View.VISIBLE);
			}
			break;
		case 1:

			showPhoto(mHoujingPhotos[mPhotoIndex]);
			if (mPhotoIndex < 4) {
				mHoujingPhotos[mPhotoIndex + 1].setVisibility(View.VISIBLE);
			}
			break;
		case 2:

			showPhoto(mPengzhuangPhotos[mPhotoIndex]);
			if (mPhotoIndex < 4) {
				mPengzhuangPhotos[mPhotoIndex + 1].setVisibility(View.VISIBLE);
			}

			break;
		case 3:

			showPhoto(mDanfangPhotos[mPhotoIndex]);
			if (mPhotoIndex < 4) {
				mDanfangPhotos[mPhotoIndex + 1].setVisibility(View.VISIBLE);
			}
			break;
		}
		// Form fields are the action name fn, the session token from MyApplication, a fixed type
		// of 9, and the photo bytes as Base64 text.
		RequestParams params = new RequestParams();
		params.put("fn", "uploadPicEv");
		params.put("token", MyApplication.getInstance(this).getToken());
		params.put("type", 9);
		params.put("photo", Base64.encode(photo));
		MyHttpUtil.getInstance().getClient()
				.post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						DialogUtil.showProgressDialog(AcciOneActivity.this,
								"请稍等...", true);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						DialogUtil.dismissProgressDialog();
						try {
							// The body is decoded as GBK and parsed by Gson into CommonBean; an
							// empty body is reported as a failed request.
							String result = new String(responseBody, "GBK");

							Log.e("result", result);
							if (TextUtils.isEmpty(result)) {
								Toast.makeText(AcciOneActivity.this,
										"请求失败，请重试！", Toast.LENGTH_SHORT).show();
							} else {
								Gson gson = new Gson();
								CommonBean bean = gson.fromJson(result,
										CommonBean.class);

								// Code 0 means success. The result becomes the server name and
								// mFilePath the local path, stored in whatever slot mPhotoType and
								// mPhotoIndex hold when the reply arrives.
								if (bean.getCode() == 0) {
									mPhotoServerNames[mPhotoType][mPhotoIndex] = bean
											.getResult().toString();
									mPhotoUrls[mPhotoType][mPhotoIndex] = mFilePath;
									Toast.makeText(AcciOneActivity.this,
											"上传成功", Toast.LENGTH_SHORT).show();
								} else {

									// On any other code the server message is shown. The thumbnail
									// stays, but the arrays stay empty, so the slot is not saved
									// and a later tap offers a new pick.
									Toast.makeText(AcciOneActivity.this,
											"" + bean.getMsg(),
											Toast.LENGTH_SHORT).show();
								}
							}
						} catch (Exception e) {
							// Decoding and parsing errors are only printed here; no toast is
							// shown.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// A network or HTTP failure leaves the slot unrecorded, just as a rejected
						// upload does.
						DialogUtil.dismissProgressDialog();
						Toast.makeText(AcciOneActivity.this, "请求失败，请重试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Decodes the file named by mFilePath, not a parameter; if no bitmap comes back, the default
	 * camera drawable is shown instead.
	 */
	private void showPhoto(ImageView imageView) {
		Log.e("123", "mFilePath:" + mFilePath);
		Bitmap cbitmap = CompressImageUtil.getBitmapimage(mFilePath);
		if (cbitmap != null) {
			imageView.setImageBitmap(cbitmap);
		} else {

			imageView.setImageResource(R.drawable.xiangjimoren);
		}
	}

}
