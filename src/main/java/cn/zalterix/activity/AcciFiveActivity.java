/*
 * Collects the reporting party's own vehicle details for an accident report: plate number, vehicle
 * type, plate type, insurer, up to five photos and the damaged sides, plus other vehicles' plates
 * when there is another party. Every value is kept in the SharedPreUtil ACCIINFO store, so
 * onResume can refill the form unless isCameraResum shows the user is coming back from picking a
 * photo. Picked or captured images are compressed, uploaded as Base64, and the returned server
 * name is recorded in the slot named by mPhotoIndex. The next-step button runs saveFiveDatas,
 * which checks and stores each field in turn and then calls submitAcciInfo. submitAcciInfo
 * combines these values with those stored by earlier steps and posts the whole report; a reply
 * with code 0 opens AcciSixActivity.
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
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.CarInfoBean;
import cn.zalterix.bean.CommonBean;
import cn.zalterix.camera.activity.MyCameraActivity;
import cn.zalterix.scan.CaptureActivity;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.Base64;
import cn.zalterix.utils.CompressImageUtil;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.ImageUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.CarListView;
import cn.zalterix.view.ShowFullImageActivity;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 事故本方车辆信息录入
 * 
 */
public class AcciFiveActivity extends Activity implements
		android.view.View.OnClickListener {

	private ImageButton back;
	/**
	 * The views ending in 2Tv show the current choice of each picker; saveFiveDatas rejects one
	 * whose text is empty or still contains the prompt 请选择.
	 */
	private TextView title, nextstep, aafBaoxianTv, aafBaoxian2Tv,
			aafCarleixingTv, aafCarleixing2Tv, aafCarnoleixingTv,
			aafCarnoleixing2Tv, aafTiaoxingmaTv;
	private RelativeLayout aafCarleixingRl;
	private RelativeLayout aafCarnoleixingRl;
	private RelativeLayout aafBaoxianRl;
	private EditText aaf_chepaihao_et;
	private CarListView carListView;
	private LinearLayout layAddOtherCar;
	private Button btnAddNew;
	/**
	 * The order of the six damage checkboxes matters: submitAcciInfo maps boxes 0 to 5 to the
	 * server codes 1, 3, 5, 2, 4, 6.
	 */
	private CheckBox[] chks = new CheckBox[6];
	/**
	 * Stored by index; submitAcciInfo turns index 0 to 5 into the server codes 1, 2, 3, 4, 16, 6,
	 * so 大货 at index 4 is sent as 16.
	 */
	final String[] carTypes = { "小客", "小货", "大客", "专项作业车", "大货", "摩托车" };
	/**
	 * Only the vehicle-type dialog changes this; saveFiveDatas stores this index, not the
	 * displayed text.
	 */
	private int carTypesIndex = 0;
	/**
	 * Index 0 is sent as vhnoType 1 and any other stored value as 2.
	 */
	final String[] carNoTypes = { "正常车牌", "临时车牌" };
	private int carNoTypesIndex = 0;
	/**
	 * Filled from R.array.company_array in onCreate; the stored index plus one is sent as
	 * custInsu, so the first company becomes "1".
	 */
	private String[] baoxianTypes = null;
	private int baoxianTypesIndex = 0;
	// 自定义照片框
	private ImageButton[] mPhotosIB = new ImageButton[5];
	// 当前操作的照片序号
	private int mPhotoIndex = 0;
	// 图片服务器文件名
	private String[] mPhotoServerNames = new String[5];
	// 图片本地路径
	private String[] mPhotoUrls = new String[5];
	// 当前照片的本地路径
	private String mFilePath;
	/**
	 * Request codes told apart in onActivityResult.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021; // 从相册选择
	private static final int CAMERA_WITH_DATA = 3023; // 照相


	/**
	 * Result of CaptureActivity; a non-empty "result" extra is sent to getCarInfo to fill the
	 * plate field.
	 */
	private static final int XINGSHIZHENGCODE = 2004;// 扫码获取车辆信息

	/**
	 * Set to true when a photo slot is tapped, so that coming back from the camera, gallery or
	 * viewer does not rerun the restore in onResume. The back and next-step buttons reset it.
	 * Scanning does not set it, so the restore runs again after a scan.
	 */
	private boolean isCameraResum = false;

    /**
     * 1 means responsibility fixed by the parties, 2 a single-vehicle accident, and any other
     * value remote police handling. It stays 0 when the stored value does not parse.
     */
    private int mAcciType = 0;// 事故类型

	/**
	 * Binds the views and listeners. Each photo button gets its slot index 0 to 4 as a tag, which
	 * the click and long-click listeners read back to know which slot they act on.
	 */
	private void assignViews() {
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		nextstep = (TextView) findViewById(R.id.nextstep);

		aafTiaoxingmaTv = (TextView) findViewById(R.id.aaf_tiaoxingma_tv);

		aafCarleixingRl = (RelativeLayout) findViewById(R.id.aaf_carleixing_rl);
		aafCarleixingTv = (TextView) findViewById(R.id.aaf_carleixing_tv);
		aafCarleixing2Tv = (TextView) findViewById(R.id.aaf_carleixing2_tv);

		aafCarnoleixingRl = (RelativeLayout) findViewById(R.id.aaf_carnoleixing_rl);
		aafCarnoleixingTv = (TextView) findViewById(R.id.aaf_carnoleixing_tv);
		aafCarnoleixing2Tv = (TextView) findViewById(R.id.aaf_carnoleixing2_tv);

		aafBaoxianRl = (RelativeLayout) findViewById(R.id.aaf_baoxian_rl);
		aafBaoxianTv = (TextView) findViewById(R.id.aaf_baoxian_tv);
		aafBaoxian2Tv = (TextView) findViewById(R.id.aaf_baoxian2_tv);

		aaf_chepaihao_et = (EditText) findViewById(R.id.aaf_chepaihao_et);

		mPhotosIB[0] = (ImageButton) findViewById(R.id.aaf_qianjing01_ib);
		mPhotosIB[1] = (ImageButton) findViewById(R.id.aaf_qianjing02_ib);
		mPhotosIB[2] = (ImageButton) findViewById(R.id.aaf_qianjing03_ib);
		mPhotosIB[3] = (ImageButton) findViewById(R.id.aaf_qianjing04_ib);
		mPhotosIB[4] = (ImageButton) findViewById(R.id.aaf_qianjing05_ib);

		layAddOtherCar = (LinearLayout) findViewById(R.id.layAddOtherCar);
		btnAddNew = (Button) findViewById(R.id.btnAddNew);
		carListView = (CarListView) findViewById(R.id.view_list_car);

		chks[0] = (CheckBox) findViewById(R.id.chk_0);
		chks[1] = (CheckBox) findViewById(R.id.chk_1);
		chks[2] = (CheckBox) findViewById(R.id.chk_2);
		chks[3] = (CheckBox) findViewById(R.id.chk_3);
		chks[4] = (CheckBox) findViewById(R.id.chk_4);
		chks[5] = (CheckBox) findViewById(R.id.chk_5);

		back.setOnClickListener(this);
		nextstep.setOnClickListener(this);
		aafCarleixingRl.setOnClickListener(this);
		aafCarnoleixingRl.setOnClickListener(this);
		aafBaoxianRl.setOnClickListener(this);
		btnAddNew.setOnClickListener(this);
		aafTiaoxingmaTv.setOnClickListener(this);

		for (int i = 0; i < 5; i++) {
			mPhotosIB[i].setTag(i);
			mPhotosIB[i].setOnClickListener(addPicListener);
			mPhotosIB[i].setOnLongClickListener(deletePicListener);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because Android refuses window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_acci_five);

		// The back button later passes this activity to removeActivity on the same manager.
		ActivityManager.getInstance().addActivity(AcciFiveActivity.this);

		assignViews();
		// Must be loaded here, since onResume, which runs after onCreate, indexes this array with
		// the saved insurer.
		baoxianTypes = getResources().getStringArray(R.array.company_array);

        // Integer.parseInt throws NumberFormatException on a null or non-numeric value; in that
        // case the catch leaves mAcciType at 0 and the title as the layout set it.
        try {
            // 判断自行确定责任过来，远程交警定责和单方事故
            mAcciType = Integer.parseInt(SharedPreUtil.getValue(AcciFiveActivity.this, SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYTYPE));
            // Single-vehicle mode (2) hides the add button and the other-vehicle list, and
            // submitAcciInfo skips the other-plate check for that mode.
            if (mAcciType == 1){
                title.setText("自行确定责任");
                btnAddNew.setVisibility(View.VISIBLE);
                carListView.setVisibility(View.VISIBLE);
            }else if (mAcciType == 2){
                title.setText("单方事故");
                btnAddNew.setVisibility(View.GONE);
                carListView.setVisibility(View.GONE);
            }else {
                title.setText("远程交警定责");
                btnAddNew.setVisibility(View.VISIBLE);
                carListView.setVisibility(View.VISIBLE);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores every field from ACCIINFO, using the same keys and formats that saveFiveDatas
		// writes.
		if (!isCameraResum) {

			String carno = SharedPreUtil.getValue(AcciFiveActivity.this,
					SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_FIVE_KEY_CARNO);
			if (TextUtils.isEmpty(carno))
				;
			else
				aaf_chepaihao_et.setText(carno);

			String cartype = SharedPreUtil.getValue(AcciFiveActivity.this,
					SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_FIVE_KEY_CARTYPE);
			// The stored value is an index, so "4" shows carTypes[4], 大货; an empty value shows the
			// first type.
			if (TextUtils.isEmpty(cartype)) {
				aafCarleixing2Tv.setText(carTypes[0]);
			} else
				aafCarleixing2Tv.setText(carTypes[Integer.parseInt(cartype)]);

			String carnotype = SharedPreUtil.getValue(AcciFiveActivity.this,
					SharedPreUtil.ACCIINFO,
					SharedPreUtil.ACCI_FIVE_KEY_CARNOTYPE);
			if (TextUtils.isEmpty(carnotype)) {
				aafCarnoleixing2Tv.setText(carNoTypes[0]);
			} else
				aafCarnoleixing2Tv
						.setText(carNoTypes[Integer.parseInt(carnotype)]);

			String baoxian = SharedPreUtil.getValue(AcciFiveActivity.this,
					SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_FIVE_KEY_BAOXIAN);
			if (TextUtils.isEmpty(baoxian))
				;
			else
				aafBaoxian2Tv.setText(baoxianTypes[Integer.parseInt(baoxian)]);

			// The format is "slot,localPath,serverName;" for each filled slot. For example
			// "0,/x/a.jpg,n1;3,/x/b.jpg,n2;" fills slots 0 and 3 of both arrays.
			String saveinfo = SharedPreUtil.getValue(AcciFiveActivity.this,
					SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_FIVE_KEY_CARURL);
			try {
				Log.e("222", "saveinfo:" + saveinfo);
				if (TextUtils.isEmpty(saveinfo)) {
				} else {
					// String.split drops trailing empty strings, so the final semicolon adds no
					// empty item.
					String[] items = saveinfo.split(";");
					Log.e("222", "items:" + items.length);
					for (int i = 0; i < items.length; i++) {
						String[] detials = items[i].split(",");
						mPhotoUrls[Integer.parseInt(detials[0])] = detials[1];
						mPhotoServerNames[Integer.parseInt(detials[0])] = detials[2];
					}
				}

				// showPhoto reads mFilePath, so it is set before each call. After the loop,
				// mPhotoIndex points at the last filled slot.
				for (int j = 0; j < 5; j++) {
					if (!TextUtils.isEmpty(mPhotoUrls[j])) {
						mPhotoIndex = j;
						mFilePath = mPhotoUrls[j];
						showPhoto(mPhotosIB[mPhotoIndex]);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			try {
				// The stored form is one flag per checkbox in chks order, such as "1,0,0,1,0,0,".
				// A non-numeric entry ends the loop through the catch and leaves the remaining
				// boxes as they are.
				String[] checks = SharedPreUtil
						.getValue(AcciFiveActivity.this, SharedPreUtil.ACCIINFO,
								SharedPreUtil.ACCI_FIVE_KEY_PENGZHUANGBUWEI)
						.split(",");

				for (int i = 0; i < checks.length; i++) {
					if (Integer.parseInt(checks[i]) == 1) {
						chks[i].setChecked(true);
					} else {
						chks[i].setChecked(false);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Holds the comma-separated other plates from carListView.getText(); submitAcciInfo
			// requires each one to be 7 characters long.
			String othercarno = SharedPreUtil.getValue(AcciFiveActivity.this,
					SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_FIVE_KEY_OTHERCARNUM);

			carListView.setText(othercarno);
		}

	}

	/**
	 * An empty slot opens a choice dialog in which the first listener takes a photo, the second
	 * opens the gallery and the third only closes the dialog. A filled slot opens the full-screen
	 * viewer with the uploaded copy.
	 */
	View.OnClickListener addPicListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Set before any other activity starts, so the onResume that follows leaves the
			// in-memory photo state alone.
			isCameraResum = true;
			// The tag is the Integer slot index stored in assignViews. onActivityResult and
			// uploadImage rely on mPhotoIndex still holding it when the result arrives.
			mPhotoIndex = (Integer) v.getTag();
			if (TextUtils.isEmpty(mPhotoUrls[mPhotoIndex])) {
				DialogUtil.showChoicePicDialog(AcciFiveActivity.this,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog();
								doPickPhotoAction();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog();
								try {
									Intent innerIntent = new Intent(
											Intent.ACTION_GET_CONTENT, null);
									// Limits the gallery to images; the result comes back under
									// PHOTO_PICKED_WITH_DATA.
									innerIntent.setType("image/*");// 设置Intent的类型
									startActivityForResult(innerIntent,
											PHOTO_PICKED_WITH_DATA);// 打开相册

								} catch (ActivityNotFoundException e) {
									Toast.makeText(AcciFiveActivity.this, "没有找到照片",
											Toast.LENGTH_SHORT).show();
								}
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DialogUtil.dismissDialog();
							}
						});
			} else {
				Intent it = new Intent();
				// The viewer loads the server copy, named by the stored server file name, not the
				// local file.
				it.putExtra("path", "http://img.acci-service.example:81/"
						+ mPhotoServerNames[mPhotoIndex]);
				ActivityManager.getInstance().startNextActivityWithParam(it,
						AcciFiveActivity.this, ShowFullImageActivity.class);
			}

		}
	};

	/**
	 * After confirmation, clears both the local path and the server name of the slot and restores
	 * the add icon. The change stays in memory until saveFiveDatas rewrites the stored photo
	 * string. Returning true consumes the long press, so the slot's click listener does not also
	 * fire.
	 */
	View.OnLongClickListener deletePicListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(final View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AcciFiveActivity.this);
			builder.setTitle("提示");
			builder.setMessage("删除此照片？\n");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Toast.makeText(AcciFiveActivity.this, "删除照片",
							Toast.LENGTH_SHORT).show();
					// The index is read from the pressed view when the user confirms, not from
					// mPhotoIndex, which another tap may have changed while the dialog was open.
					mPhotoIndex = (Integer) v.getTag();
					mPhotoUrls[mPhotoIndex] = "";
					mPhotoServerNames[mPhotoIndex] = "";
					mPhotosIB[mPhotoIndex].setImageResource(R.drawable.acciaddphoto);
				}
			});
			builder.setNegativeButton("否", null);
			builder.show();
			return true;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Cleared so that the next onResume restores the form from storage again.
			isCameraResum = false;
			ActivityManager.getInstance().removeActivity(this);
			break;
		case R.id.nextstep:
			isCameraResum = false;
			saveFiveDatas();
			break;
		// isCameraResum is not set here, so onResume restores the stored values after the scanner
		// closes. The plate from the scan is written later, when getCarInfo's response arrives.
		case R.id.aaf_tiaoxingma_tv:
			startActivityForResult(new Intent(AcciFiveActivity.this,
					CaptureActivity.class), XINGSHIZHENGCODE);
			break;
		case R.id.aaf_carleixing_rl:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					AcciFiveActivity.this);
			builder.setTitle("请选择车辆类型");

			// which is the position in carTypes and is kept as carTypesIndex for saveFiveDatas.
			builder.setItems(carTypes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					aafCarleixing2Tv.setText(carTypes[which]);
					carTypesIndex = which;
				}
			});
			builder.show();
			break;
		case R.id.aaf_carnoleixing_rl:

			AlertDialog.Builder builder1 = new AlertDialog.Builder(
					AcciFiveActivity.this);
			builder1.setTitle("请选择车牌类型");

			builder1.setItems(carNoTypes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					aafCarnoleixing2Tv.setText(carNoTypes[which]);
					carNoTypesIndex = which;
				}
			});
			builder1.show();
			break;
		case R.id.aaf_baoxian_rl:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(
					AcciFiveActivity.this);
			builder2.setTitle("请选择保险公司");
			builder2.setItems(baoxianTypes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							aafBaoxian2Tv.setText(baoxianTypes[which]);
							baoxianTypesIndex = which;
						}
					});
			builder2.show();
			break;
		case R.id.btnAddNew:
			// Adds another entry to the other-vehicle list, whose combined text saveFiveDatas
			// stores.
			carListView.addNew();
			break;
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure with a toast. Each field
	 * that passes is stored before the next check runs, so a failed attempt still keeps the
	 * earlier fields. submitAcciInfo runs only when every check passes.
	 */
	private void saveFiveDatas() {

		String carno = aaf_chepaihao_et.getText().toString();
		// The plate must have exactly 7 characters: "AB12345" passes, while a 6- or 8-character
		// entry is rejected.
		if (TextUtils.isEmpty(carno) || carno.length() != 7) {
			DialogUtil.showToast(AcciFiveActivity.this, "请输入正确的车牌号码");
		} else {
			SharedPreUtil.putValue(AcciFiveActivity.this,
					SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_FIVE_KEY_CARNO,
					carno);

			String aafcarleixing = aafCarleixing2Tv.getText().toString();
			if (TextUtils.isEmpty(aafcarleixing)
					|| aafcarleixing.contains("请选择")) {
				DialogUtil.showToast(AcciFiveActivity.this, "请选择车辆类型");
			} else {
				SharedPreUtil.putValue(AcciFiveActivity.this,
						SharedPreUtil.ACCIINFO,
						SharedPreUtil.ACCI_FIVE_KEY_CARTYPE, String
								.valueOf(carTypesIndex));

				String aafcarnoleixing = aafCarnoleixing2Tv.getText()
						.toString();
				if (TextUtils.isEmpty(aafcarnoleixing)
						|| aafcarnoleixing.contains("请选择")) {
					DialogUtil.showToast(AcciFiveActivity.this, "请选择车牌类型");
				} else {
					SharedPreUtil.putValue(AcciFiveActivity.this,
							SharedPreUtil.ACCIINFO,
							SharedPreUtil.ACCI_FIVE_KEY_CARNOTYPE, String
									.valueOf(carNoTypesIndex));

					String aafbaoxian = aafBaoxian2Tv.getText().toString();
					if (TextUtils.isEmpty(aafbaoxian)
							|| aafbaoxian.contains("请选择")) {
						DialogUtil.showToast(AcciFiveActivity.this, "请选择保险公司");
					} else {
						SharedPreUtil.putValue(AcciFiveActivity.this,
								SharedPreUtil.ACCIINFO,
								SharedPreUtil.ACCI_FIVE_KEY_BAOXIAN, String
										.valueOf(baoxianTypesIndex));

						// Slot 0 (driving licence) and slot 1 (insurance sticker or policy) are
						// required; slots 2 to 4 are optional.
						if (TextUtils.isEmpty(mPhotoUrls[0])) {
							DialogUtil.showToast(AcciFiveActivity.this,
									"请拍摄行驶证正副本照片");
						} else {
							if (TextUtils.isEmpty(mPhotoUrls[1])) {
								DialogUtil.showToast(AcciFiveActivity.this,
										"请拍摄交强险胶贴或保单照片");
							} else {
								// The photo string is written empty first and then rebuilt from
								// the current arrays.
								String saveurl = "";
								SharedPreUtil.putValue(AcciFiveActivity.this,
										SharedPreUtil.ACCIINFO,
										SharedPreUtil.ACCI_FIVE_KEY_CARURL,
										saveurl);

								// With slots 0 and 2 filled this builds
								// "0,pathA,nameA;2,pathC,nameC;", the format onResume and
								// submitAcciInfo parse.
								for (int j = 0; j < 5; j++) {
									if (!TextUtils.isEmpty(mPhotoUrls[j])) {
										saveurl += j + "," + mPhotoUrls[j]
												+ "," + mPhotoServerNames[j]
												+ ";";
									}
								}

								SharedPreUtil.putValue(AcciFiveActivity.this,
										SharedPreUtil.ACCIINFO,
										SharedPreUtil.ACCI_FIVE_KEY_CARURL,
										saveurl);

								String path = "";
								String pathindex = "";
								// pathindex records a flag for every box, giving "1,0,0,1,0,0,"
								// when boxes 0 and 3 are checked. path joins the checked labels
								// and serves only to require at least one box.
								for (int n = 0; n < chks.length; n++) {
									pathindex += (chks[n].isChecked() ? "1"
											: "0")
											+ ",";
									if (chks[n].isChecked()) {
										path = path
												+ (path.equals("") ? chks[n]
														.getText() : ","
														+ chks[n].getText());
									}
								}

								if (TextUtils.isEmpty(path)) {
									DialogUtil.showToast(AcciFiveActivity.this,
											"请选择车辆损失部位");
								} else {
									SharedPreUtil.putValue(
											AcciFiveActivity.this,
											SharedPreUtil.ACCIINFO,
											SharedPreUtil.ACCI_FIVE_KEY_PENGZHUANGBUWEI,
											pathindex);

									SharedPreUtil.putValue(
											AcciFiveActivity.this,
											SharedPreUtil.ACCIINFO,
											SharedPreUtil.ACCI_FIVE_KEY_OTHERCARNUM,
											carListView.getText());

									// submitAcciInfo reads everything back from ACCIINFO rather
									// than from the views.
									submitAcciInfo();
								}

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the values stored by this and earlier steps, converts indexes into server codes, joins
	 * the photo names into acciPath, checks the single-vehicle photo rule and the other plates,
	 * and then posts acciSubmit.
	 */
	private void submitAcciInfo() {
		// Only single-vehicle mode sends "2"; the other modes send "1".
		String acciType = "1";
        if (mAcciType == 2){
            acciType = "2";
        }

		// The stored responsibility index plus one, so "0" is sent as "1". An empty stored value
		// is sent as it is, and a non-numeric one is kept unchanged by the catch.
		String acciResp = "1";
		acciResp = SharedPreUtil.getValue(AcciFiveActivity.this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYZERENINDEX);
		try {
			if (!TextUtils.isEmpty(acciResp)) {
				acciResp = String.valueOf(Integer.parseInt(acciResp) + 1);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String acciAdds = SharedPreUtil.getValue(AcciFiveActivity.this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYADDRESS);
		String acciDt = SharedPreUtil.getValue(AcciFiveActivity.this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYTIME);
		// Seconds are appended to the stored time, which ends at minutes.
		acciDt += ":00";
		String acciDesc = SharedPreUtil.getValue(AcciFiveActivity.this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYSAYCONTENT);
		String drivName = SharedPreUtil.getValue(AcciFiveActivity.this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_KEY_NAME);
		String drivCrno = SharedPreUtil.getValue(AcciFiveActivity.this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_KEY_JIASHIZHENG);
		String proxNo = SharedPreUtil.getValue(AcciFiveActivity.this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_KEY_PHONE);
		String carno = SharedPreUtil.getValue(AcciFiveActivity.this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_FIVE_KEY_CARNO);
		// Plate type index "0", the normal plate, is sent as "1"; any other value is sent as "2".
		String vhnoType = "1";
		if (SharedPreUtil.getValue(AcciFiveActivity.this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_FIVE_KEY_CARNOTYPE)
				.equals("0")) {
			vhnoType = "1";
		} else
			vhnoType = "2";
		String vehiType = SharedPreUtil.getValue(AcciFiveActivity.this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_FIVE_KEY_CARTYPE);
		// Turns the stored type index into the server code; a value outside "0" to "5" is sent
		// unchanged.
		if (vehiType.equals("0")) {
			vehiType = "1";
		} else if (vehiType.equals("1")) {
			vehiType = "2";
		} else if (vehiType.equals("2")) {
			vehiType = "3";
		} else if (vehiType.equals("3")) {
			vehiType = "4";
		} else if (vehiType.equals("4")) {
			vehiType = "16";
		} else if (vehiType.equals("5")) {
			vehiType = "6";
		}
		String custInsu = SharedPreUtil.getValue(AcciFiveActivity.this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_FIVE_KEY_BAOXIAN);

		// The insurer index is shifted by one, so "0" becomes "1".
		custInsu = String.valueOf(Integer.parseInt(custInsu) + 1);

		String path = "";
		try {
			// The earlier photo string gives, for each item, a row in field 0, a column in field 1
			// and a server name in field 3, filling a 4 by 5 grid.
			String[][] mPhotoServerNamesTemp = new String[4][5];
			String saveinfo = SharedPreUtil.getValue(AcciFiveActivity.this,
					SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYPHOTOURL);
			if (TextUtils.isEmpty(saveinfo)) {
			} else {
				String[] items = saveinfo.split(";");
				for (int i = 0; i < items.length; i++) {
					String[] detials = items[i].split(",");
					mPhotoServerNamesTemp[Integer.parseInt(detials[0])][Integer
							.parseInt(detials[1])] = detials[3];
				}
			}

			// A single-vehicle report needs a name in grid cell [3][0]; without one it shows a
			// toast and returns before anything is posted.
			if (SharedPreUtil
					.getValue(AcciFiveActivity.this, SharedPreUtil.ACCIINFO,
							SharedPreUtil.ACCIKEYTYPE).equals("2")) {
				if (TextUtils.isEmpty(mPhotoServerNamesTemp[3][0])) {
					DialogUtil.showToast(AcciFiveActivity.this, "单方事故必须上传至少一张照片");
					return;
				}
			}

			// Names are added row by row from the grid, then the ACCI_KEY_ZHENGJIANURL photos,
			// then this screen's photos, each followed by a comma.
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 5; j++) {
					if (!TextUtils.isEmpty(mPhotoServerNamesTemp[i][j])) {
						path = path + mPhotoServerNamesTemp[i][j] + ",";
					}
				}
			}

			String[] mPhotoServerJia = new String[5];
			saveinfo = SharedPreUtil.getValue(AcciFiveActivity.this,
					SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_KEY_ZHENGJIANURL);
			if (TextUtils.isEmpty(saveinfo)) {
			} else {
				String[] items = saveinfo.split(";");
				for (int i = 0; i < items.length; i++) {
					String[] detials = items[i].split(",");
					mPhotoServerJia[Integer.parseInt(detials[0])] = detials[2];
				}
			}

			for (int j = 0; j < 5; j++) {
				if (!TextUtils.isEmpty(mPhotoServerJia[j])) {
					path = path + mPhotoServerJia[j] + ",";
				}
			}

			String[] mPhotoServerCar = new String[5];
			saveinfo = SharedPreUtil.getValue(AcciFiveActivity.this,
					SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_FIVE_KEY_CARURL);
			if (TextUtils.isEmpty(saveinfo)) {
			} else {
				String[] items = saveinfo.split(";");
				for (int i = 0; i < items.length; i++) {
					String[] detials = items[i].split(",");
					mPhotoServerCar[Integer.parseInt(detials[0])] = detials[2];
				}
			}

			for (int j = 0; j < 5; j++) {
				if (!TextUtils.isEmpty(mPhotoServerCar[j])) {
					path = path + mPhotoServerCar[j] + ",";
				}
			}
		} catch (Exception e) {
			// Any exception in the photo block is only printed; path keeps what was built so far
			// and the submission goes on.
			e.printStackTrace();
		}
		// The last comma is removed only when path is longer than 10 characters, so "n1,n2,"
		// becomes "n1,n2".
		if (path.length() > 10) {
			if (path.substring(path.length() - 1, path.length()).equals(","))
				path = path.substring(0, path.length() - 1);
		}

		String otherNo = "";
		// Every mode except single-vehicle needs at least one other plate, and each
		// comma-separated entry must be 7 characters: "AB12345,XYZ" fails on its second entry.
		if(mAcciType != 2) {
            otherNo = SharedPreUtil.getValue(AcciFiveActivity.this, SharedPreUtil.ACCIINFO, SharedPreUtil.ACCI_FIVE_KEY_OTHERCARNUM);
            if (TextUtils.isEmpty(otherNo)) {
                DialogUtil.showToast(AcciFiveActivity.this, "请填写对方车牌号");
                return;
            } else {
                String[] nos = otherNo.split(",");

                for (String no : nos) {
                    if (no.length() != 7) {
                        DialogUtil.showToast(AcciFiveActivity.this, "请填写对方车牌号");
                        return;
                    }
                }
            }
        }

		String pengzhuang = SharedPreUtil.getValue(AcciFiveActivity.this,
				SharedPreUtil.ACCIINFO,
				SharedPreUtil.ACCI_FIVE_KEY_PENGZHUANGBUWEI);
		String crshPost = "";
		// Rearranges the checkbox flags into server codes. With flags "1,0,0,1,0,0," boxes 0 and 3
		// give "1,2,", trimmed below to "1,2". Fewer than six flags leave crshPost empty.
		String[] checks = pengzhuang.split(",");
		if (checks != null && checks.length >= 6) {
			if (Integer.parseInt(checks[0]) == 1) {
				crshPost = "1,";
			}
			if (Integer.parseInt(checks[1]) == 1) {
				crshPost = crshPost + "3,";
			}
			if (Integer.parseInt(checks[2]) == 1) {
				crshPost = crshPost + "5,";
			}
			if (Integer.parseInt(checks[3]) == 1) {
				crshPost = crshPost + "2,";
			}
			if (Integer.parseInt(checks[4]) == 1) {
				crshPost = crshPost + "4,";
			}
			if (Integer.parseInt(checks[5]) == 1) {
				crshPost = crshPost + "6,";
			}
		}

		// Removes the last comma when crshPost is longer than 2 characters, so "1,3," becomes
		// "1,3".
		if (crshPost.length() > 2) {
			if (crshPost.substring(crshPost.length() - 1, crshPost.length())
					.equals(","))
				crshPost = crshPost.substring(0, crshPost.length() - 1);
		}
		
		// The stored value is "lat,lon"; anything that does not split into exactly two parts sends
		// both coordinates empty.
		String latlon = SharedPreUtil.getValue(AcciFiveActivity.this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYLATLON);
		String lat = "";
		String lon = "";
		if (!TextUtils.isEmpty(latlon)) {
			String[] temps = latlon.split(",");
			if(temps.length == 2){
				lat = temps[0];
				lon = temps[1];
			}
		}
		
		// Only type "1" is sent as "1", so both single-vehicle and remote police reports send "2".
		String procType =  SharedPreUtil.getValue(AcciFiveActivity.this,
				SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYTYPE);
		
		if(procType.equals("1"))
			procType = "1";
		else
			procType = "2";

		RequestParams params = new RequestParams();
		params.put("fn", "acciSubmit");
		params.put("token", MyApplication.getInstance(AcciFiveActivity.this).getToken());
		params.put("acciType", acciType);
		params.put("acciResp", acciResp);
		params.put("acciAdds", acciAdds);
		params.put("acciDt", acciDt);
		params.put("acciDesc", acciDesc);
		params.put("drivName", drivName);
		params.put("drivCrno", drivCrno);
		params.put("proxNo", proxNo);
		params.put("vehiNo", carno);
		params.put("vhnoType", vhnoType);
		params.put("vehiType", vehiType);
		params.put("custInsu", custInsu);
		params.put("acciPath", path);
		params.put("otherNo", otherNo);
		params.put("crshPost", crshPost);
		params.put("coordX", lat);
		params.put("coordY", lon);
		params.put("procType", procType);
		// The source type is always 4 for this screen.
		params.put("sourceType", 4);
		
		Log.e("222", "acciType:" + acciType);
		Log.e("222", "acciResp:" + acciResp);
		Log.e("222", "vhnoType:" + vhnoType);
		Log.e("222", "vehiType:" + vehiType);
		Log.e("222", "custInsu:" + custInsu);
		Log.e("222", "crshPost:" + crshPost);
		Log.e("222", "procType:" + procType);
		

		// Shows a progress dialog while posting. On success it decodes the reply and opens
		// AcciSixActivity for code 0, or shows the server message otherwise. On failure it hides
		// the dialog and shows a retry toast.
		MyHttpUtil.getInstance().getClient()
				.post("http://203.0.113.8:8082/ServletInterface/servletAcci", params,
						new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
								DialogUtil.showProgressDialog(
										AcciFiveActivity.this, "请稍等...", true);
							}

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								DialogUtil.dismissProgressDialog();
								try {
									// The reply is decoded as GBK before Gson parses it into
									// CommonBean.
									String result = new String(arg2, "GBK");
									Log.e("result", result);
									if (TextUtils.isEmpty(result))
										Toast.makeText(AcciFiveActivity.this,
												"请求失败，请重试！",
												Toast.LENGTH_SHORT).show();
									else {
										Gson gson = new Gson();
										CommonBean bean = gson.fromJson(result,
												CommonBean.class);
										if (bean.getCode() == 0) {
											ActivityManager
													.getInstance()
													.startNextActivity(
															AcciFiveActivity.this,
															AcciSixActivity.class);
										} else {
											Toast.makeText(AcciFiveActivity.this,
													"" + bean.getMsg(),
													Toast.LENGTH_SHORT).show();
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								arg3.printStackTrace();
								DialogUtil.dismissProgressDialog();
								Toast.makeText(AcciFiveActivity.this,
										"请求失败，请重试！", Toast.LENGTH_SHORT).show();
							}
						});
	}

	/**
	 * Opens the camera only when external storage is mounted; otherwise it shows a toast and
	 * starts nothing.
	 */
	private void doPickPhotoAction() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			Toast.makeText(AcciFiveActivity.this, "没有可用的存储卡",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Starts the in-app MyCameraActivity, which is expected to return the saved file path in the
	 * "url" extra under CAMERA_WITH_DATA.
	 */
	protected void doTakePhoto() {
		try {
			Intent intent = new Intent(AcciFiveActivity.this,
					MyCameraActivity.class);
			startActivityForResult(intent, CAMERA_WITH_DATA);

		} catch (Exception e) {
			Toast.makeText(AcciFiveActivity.this, "未找到系统相机程序",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// A cancelled or failed result returns here, leaving the slot and both arrays unchanged.
		if (resultCode != RESULT_OK) { // 此处的 RESULT_OK 是系统自定义得一个常量
			return;
		}
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			Uri uri = intent.getData();
			// The gallery returns a content Uri; ImageUtil turns it into a file path, which may be
			// empty and then shows the not-found toast.
			mFilePath = ImageUtil.getPath(AcciFiveActivity.this, uri);
			if (!TextUtils.isEmpty(mFilePath)) {
				// Compressed bytes from the chosen file; uploadImage also relies on mFilePath and
				// mPhotoIndex set before this call.
				byte[] array = CompressImageUtil.getimage(mFilePath);
				uploadImage(array);
			} else
				Toast.makeText(AcciFiveActivity.this, "未在存储卡中找到这个文件",
						Toast.LENGTH_SHORT).show();
			break;
		case CAMERA_WITH_DATA:
			mFilePath = intent.getStringExtra("url");
			if (!TextUtils.isEmpty(mFilePath)) {
				byte[] array = CompressImageUtil.getimage(mFilePath);
				uploadImage(array);
			} else
				Toast.makeText(AcciFiveActivity.this, "未在存储卡中找到这个文件",
						Toast.LENGTH_SHORT).show();
			break;
		case XINGSHIZHENGCODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = intent.getExtras();
				String result = bundle.getString("result");
				if (TextUtils.isEmpty(result))
					DialogUtil.showToast(AcciFiveActivity.this,
							"数据获取失败，请重试或手动输入！");
				else {
					getCarInfo(result);
				}
			}

			break;
		}
	}

	/**
	 * Shows the local preview at once and then uploads the Base64 image with type 9. A slot counts
	 * as filled only when the server answers with code 0. After a failed upload the preview stays,
	 * but mPhotoUrls stays empty, so saveFiveDatas still asks for that photo.
	 */
	public void uploadImage(byte[] array) {

		showPhoto(mPhotosIB[mPhotoIndex]);

		RequestParams params = new RequestParams();
		params.put("fn", "uploadPicEv");
		params.put("token", MyApplication.getInstance(AcciFiveActivity.this).getToken());
		params.put("type", 9);
		params.put("photo", Base64.encode(array));
		MyHttpUtil.getInstance().getClient()
				.post("http://203.0.113.8:8082/ServletInterface/servletCar", params, new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
								DialogUtil.showProgressDialog(
										AcciFiveActivity.this, "请稍等...", true);
							}

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								DialogUtil.dismissProgressDialog();
								try {
									String result = new String(arg2, "GBK");
									Log.e("result", result);
									if (TextUtils.isEmpty(result))
										Toast.makeText(AcciFiveActivity.this,
												"请求失败，请重试！",
												Toast.LENGTH_SHORT).show();
									else {
										Gson gson = new Gson();
										CommonBean bean = gson.fromJson(result,
												CommonBean.class);
										if (bean.getCode() == 0) {
											// mPhotoIndex and mFilePath are read when the reply
											// arrives, so they must still describe the slot that
											// started this upload.
											mPhotoServerNames[mPhotoIndex] = bean
													.getResult().toString();
											mPhotoUrls[mPhotoIndex] = mFilePath;
											Toast.makeText(
													AcciFiveActivity.this,
													"上传成功", Toast.LENGTH_SHORT)
													.show();
										} else {
											Toast.makeText(AcciFiveActivity.this,
													"" + bean.getMsg(),
													Toast.LENGTH_SHORT).show();
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								DialogUtil.dismissProgressDialog();
								Toast.makeText(AcciFiveActivity.this,
										"请求失败，请重试！", Toast.LENGTH_SHORT).show();
							}
						});
	}

	/**
	 * Decodes the image at mFilePath for the given button and falls back to the default camera
	 * drawable when decoding returns null.
	 */
	private void showPhoto(ImageView img) {
		Log.e("123", "mFilePath:" + mFilePath);
		Bitmap cbitmap = CompressImageUtil.getBitmapimage(mFilePath);
		if (cbitmap != null) {
			img.setImageBitmap(cbitmap);
		} else {
			img.setImageResource(R.drawable.xiangjimoren);
		}

	}

	/**
	 * Sends the scanned code with type "2" to queryCarByUser. On code 0 it writes the returned car
	 * number into the plate field; otherwise it shows the server message, and on an empty reply or
	 * failure it shows a no-data toast.
	 */
	private void getCarInfo(String QRcode) {
		RequestParams params = new RequestParams();
		params.put("fn", "queryCarByUser");
		params.put("token", MyApplication.getInstance(AcciFiveActivity.this).getToken());
		params.put("QRcode", QRcode);
		params.put("type", "2");
		MyHttpUtil.getInstance().getClient()
				.post("http://203.0.113.8:8082/ServletInterface/servletLogin", params, new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								super.onStart();
								DialogUtil.showProgressDialog(
										AcciFiveActivity.this, "请稍等...", true);
							}

							@Override
							public void onSuccess(int arg0, Header[] arg1,
									byte[] arg2) {
								DialogUtil.dismissProgressDialog();
								try {
									String result = new String(arg2, "GBK");
									Log.e("result", result);
									if (TextUtils.isEmpty(result))
										DialogUtil.showToast(AcciFiveActivity.this,
												"暂无数据！");
									else {
										Gson gson = new Gson();
										CarInfoBean carinfo = gson.fromJson(
												result, CarInfoBean.class);
										if (carinfo.getCode() == 0) {
											aaf_chepaihao_et.setText(carinfo
													.getResult().getCarNo());
										} else
											DialogUtil.showToast(
													AcciFiveActivity.this,
													"" + carinfo.getMsg());
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int arg0, Header[] arg1,
									byte[] arg2, Throwable arg3) {
								DialogUtil.dismissProgressDialog();
								DialogUtil.showToast(AcciFiveActivity.this,
										"暂无数据！");
							}
						});
	}
}
