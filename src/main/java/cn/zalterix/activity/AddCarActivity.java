/*
 * Collects a new vehicle's brand, series, model, plate and engine number, then posts them to the
 * garage servlet. Brand, series and model are picked in that order through CarBrandActivity,
 * launched for a result. Each launch passes an int taken from the previous pick as "type", and
 * picking a higher level resets the lower ones. The plate prefix comes from a popup list, and the
 * vehicle type comes from AddcarFenleiDialog. onActivityResult writes each pick back into a
 * TextView, and submit reads those texts, treating "请选择" as an unfilled level. On a zero response
 * code it opens AuthenticationCarCommitActivity with the full plate and closes itself through
 * ActivityManager.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.bean.CommonBean;
import cn.zalterix.bean.MyCarListBean;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 添加车辆界面
 */
public class AddCarActivity extends Activity implements
        View.OnClickListener {
    private ImageButton back;
    private RelativeLayout aaPinpaiRl, aaChexiRl, aaChexingRl,
            aaCheliangleixing;
    private TextView carPinpaiTv, carChexiTv, carChexingTv, aa_cheliangleixing1_tv;
    private TextView carChepaihaoTv;// 车牌号
    private EditText carChepaihaoEt, carFadongjiEt;
    private Button submitBt;
    /**
     * Plate prefixes shown in the popup. The tapped position indexes this array, and the chosen
     * entry is later placed before the five typed characters to form the full plate.
     */
    private String[] areas = new String[]{"苏A", "苏B", "苏C", "苏D", "苏E",
            "苏F", "苏G", "苏H", "苏J", "苏K", "苏L", "苏M", "苏N"};
    /**
     * Sent as "type" to the brand picker. Every brand click resets it to 0 before sending, so the
     * brand picker always receives 0.
     */
    private int code = 0;
    /**
     * Code returned by the brand pick and sent as "type" when opening the series picker. It is
     * cleared whenever a new brand selection starts.
     */
    private int code1 = 0;
    /**
     * Code returned by the series pick and sent as "type" when opening the model picker.
     */
    private int code2 = 0;
    /**
     * Logo URL returned with the brand pick and posted as "picurl". It stays empty until a brand
     * has been chosen.
     */
    private String picUrl = "";
    private String mCarNoName;// 车辆名称

    /**
     * Posted as "vehitype". "02" equals the first entry of AddcarFenleiDialog's leixingType, so a
     * user who never opens the type dialog submits that first type.
     */
    private String mCarNoType = "02";// 车辆类型的ID

    /**
     * 初始化
     */
    private void assignViews() {
        // Runs after setContentView in onCreate. It binds the views and routes the three picker
        // rows, the prefix label, the type row, back and submit to onClick.
        back = (ImageButton) findViewById(R.id.back);
        aaPinpaiRl = (RelativeLayout) findViewById(R.id.aa_pinpai_rl);
        carPinpaiTv = (TextView) findViewById(R.id.aa_pinpai2_tv);
        aaChexiRl = (RelativeLayout) findViewById(R.id.aa_chexi_rl);
        carChexiTv = (TextView) findViewById(R.id.aa_chexi2_tv);
        aaChexingRl = (RelativeLayout) findViewById(R.id.aa_chexing_rl);
        carChexingTv = (TextView) findViewById(R.id.aa_chexing2_tv);
        carChepaihaoTv = (TextView) findViewById(R.id.aa_chepaihao2_tv);
        aa_cheliangleixing1_tv = (TextView) findViewById(R.id.aa_cheliangleixing1_tv);
        carChepaihaoEt = (EditText) findViewById(R.id.aa_chepaihao_et);
        carFadongjiEt = (EditText) findViewById(R.id.aa_fadongji_et);

        aaCheliangleixing = (RelativeLayout) findViewById(R.id.aa_cheliangleixing_rl);

        submitBt = (Button) findViewById(R.id.aa_submit_bt);

        back.setOnClickListener(this);
        aaPinpaiRl.setOnClickListener(this);
        aaChexiRl.setOnClickListener(this);
        aaChexingRl.setOnClickListener(this);
        carChepaihaoTv.setOnClickListener(this);
        submitBt.setOnClickListener(this);
        aaCheliangleixing.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_car);
        assignViews();
    }

    @Override
    public void onClick(View v) {
        Intent it;

        switch (v.getId()) {
            case R.id.back:
                // Leaves without setting a result; the screen is closed through ActivityManager.
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.aa_pinpai_rl:
                it = new Intent();
                // Starting again at brand clears both downstream codes and labels. Without this, a
                // series or model chosen under an earlier brand could be submitted with the new
                // brand.
                code = 0;
                code1 = 0;
                code2 = 0;
                carChexiTv.setText("请选择");
                carChexingTv.setText("请选择");
                it.putExtra("type", code);
                // "select" tells the three launches of the same picker apart: 1 for brand, 3 for
                // series and 4 for model.
                it.putExtra("select", 1);
                it.setClass(this, CarBrandActivity.class);
                startActivityForResult(it, CODE_ONE);
                overridePendingTransition(R.anim.activity_enter,
                        R.anim.activity_exit);
                break;
            case R.id.aa_chexi_rl:
                // The series picker opens only after the brand label has left the placeholder
                // text. The label text is the only record of how far the user has progressed.
                if (!carPinpaiTv.getText().equals("请选择")) {
                    it = new Intent();
                    it.putExtra("type", code1);
                    it.putExtra("select", 3);
                    it.setClass(this, CarBrandActivity.class);
                    startActivityForResult(it, CODE_TWO);
                    overridePendingTransition(R.anim.activity_enter,
                            R.anim.activity_exit);
                } else {
                    DialogUtil.showToast(this, "请选择车辆品牌");
                }
                break;
            case R.id.aa_chexing_rl:
                // The same gate applies one level down: the model picker needs a series label that
                // is no longer the placeholder.
                if (!carChexiTv.getText().equals("请选择")) {
                    it = new Intent();
                    it.putExtra("type", code2);
                    it.putExtra("select", 4);
                    it.setClass(this, CarBrandActivity.class);
                    startActivityForResult(it, CODE_THREE);
                    overridePendingTransition(R.anim.activity_enter,
                            R.anim.activity_exit);
                } else {
                    DialogUtil.showToast(this, "请选择车系");
                }
                break;
            case R.id.aa_chepaihao2_tv:

                // Shows the prefix list anchored to the label; sortListener writes the tapped
                // entry back into that label.
                DialogUtil.popWindow(findViewById(R.id.aa_chepaihao2_tv), areas,
                        null, sortListener);
                break;
            case R.id.aa_cheliangleixing_rl:
                it = new Intent();
                it.setClass(this, AddcarFenleiDialog.class);
                // The dialog answers with "name" and "id" extras, which are handled under
                // CODE_FOUR.
                startActivityForResult(it, CODE_FOUR);
                overridePendingTransition(R.anim.activity_enter,
                        R.anim.activity_exit);
                break;
            case R.id.aa_submit_bt:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Validates in a fixed order and reports only the first failure: brand, series, model, plate
     * present, plate length, engine number present, engine length. For example, a plate of "1234"
     * with an empty engine field shows only the plate-length error.
     */
    private void submit() {
        String pinpai = carPinpaiTv.getText().toString();
        String chexi = carChexiTv.getText().toString();
        String chexing = carChexingTv.getText().toString();
        String chepaihao = carChepaihaoEt.getText().toString();
        String fadongji = carFadongjiEt.getText().toString();
        if (pinpai.equals("请选择")) {
            Toast.makeText(this, "请选择车辆品牌", Toast.LENGTH_SHORT).show();
        } else if (chexi.equals("请选择")) {
            Toast.makeText(this, "请选择车系", Toast.LENGTH_SHORT).show();
        } else if (chexing.equals("请选择")) {
            Toast.makeText(this, "请选择车型", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(chepaihao)) {
            Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
        } else if (chepaihao.length() != 5) {
            Toast.makeText(this, "车牌号有误！", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(fadongji)) {
            Toast.makeText(this, "请输入发动机号", Toast.LENGTH_SHORT).show();
        } else if (fadongji.length() != 6) {
            // The engine field must hold exactly 6 characters; 5 or 7 are both rejected here.
            Toast.makeText(this, "发动机号必须为后6位", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("fn", "submitGarage");
            params.put("token", MyApplication.getInstance(this).getToken());
            params.put("carNo", carChepaihaoTv.getText().toString() + chepaihao);
            params.put("brand", pinpai);
            params.put("honda", chexi);
            params.put("model", chexing);
            params.put("fdjhm", fadongji);
            params.put("picurl", picUrl);
            params.put("vehitype", mCarNoType);// 车辆类型

            // The post is asynchronous. The progress dialog shown in onStart is dismissed in both
            // onSuccess and onFailure.
            MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            DialogUtil.showProgressDialog(AddCarActivity.this,
                                    "请稍等...", true);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {

                            DialogUtil.dismissProgressDialog();
                            try {

                                // The body is decoded as GBK. A decoding or Gson error lands in
                                // the catch below, which only prints the trace, so the user sees
                                // no message in that case.
                                String result = new String(responseBody, "GBK");
                                Log.e("result", result);
                                if (TextUtils.isEmpty(result)) {
                                    Toast.makeText(AddCarActivity.this, "请求失败，请重试！",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Gson gson = new Gson();

                                    CommonBean bean = gson.fromJson(result,
                                            CommonBean.class);
                                    // A code of 0 means the car was accepted. Any other code shows
                                    // the server's msg; the "" + concatenation turns a null msg
                                    // into the text "null" instead of throwing.
                                    if (bean.getCode() == 0) {
                                        Intent it = new Intent();
                                        // The next screen receives the same prefix-plus-typed
                                        // plate that was posted as carNo.
                                        it.putExtra("chepaihao", carChepaihaoTv.getText()
                                                .toString()
                                                + chepaihao);

                                        ActivityManager.getInstance()
                                                .startNextActivityWithParam(it,
                                                        AddCarActivity.this,
                                                        AuthenticationCarCommitActivity.class);
                                        ActivityManager.getInstance().removeActivity(
                                                AddCarActivity.this);
                                    } else {
                                        Toast.makeText(AddCarActivity.this,
                                                "" + bean.getMsg(),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable throwable) {

                            DialogUtil.dismissProgressDialog();
                            Toast.makeText(AddCarActivity.this, "请求失败，请重试！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Request codes that tell onActivityResult which screen answered: brand, series and model
     * pickers, then the type dialog.
     */
    final static int CODE_ONE = 2001;
    final static int CODE_TWO = 2002;
    final static int CODE_THREE = 2003;
    final static int CODE_FOUR = 2004;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results are ignored, so the fields keep their previous values.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CODE_ONE:
                    // All three picker levels return their label under "pinpai". The code falls
                    // back to 0 when the extra is absent.
                    String pinpai = data.getStringExtra("pinpai");
                    code1 = data.getIntExtra("code", 0);

                    picUrl = data.getStringExtra("picurl");
                    carPinpaiTv.setText(pinpai);
                    // A new brand makes the earlier series and model invalid, matching the reset
                    // done on click.
                    carChexiTv.setText("请选择");
                    carChexingTv.setText("请选择");
                    break;
                case CODE_TWO:
                    String chexi = data.getStringExtra("pinpai");
                    code2 = data.getIntExtra("code", 0);
                    carChexiTv.setText(chexi);
                    // A new series makes the earlier model invalid.
                    carChexingTv.setText("请选择");
                    break;
                case CODE_THREE:
                    String chexing = data.getStringExtra("pinpai");
                    carChexingTv.setText(chexing);
                    break;
                case CODE_FOUR:
                    if (data.getStringExtra("id") == null) {// 确定键未选类型时不改
                        break;
                    }
                    mCarNoName = data.getStringExtra("name");
                    // The id becomes the posted vehitype; the name is only displayed.
                    mCarNoType = data.getStringExtra("id");
                    aa_cheliangleixing1_tv.setText(mCarNoName);
                    Log.e("123", mCarNoName + "   " + mCarNoType);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Handles a tap on a row of the prefix popup. It closes the popup, and the row position is
     * used directly as the index into areas.
     */
    AdapterView.OnItemClickListener sortListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            DialogUtil.dismissPop();
            carChepaihaoTv.setText(areas[position]);
        }
    };

    /**
     * 更新车辆信息
     */
    @SuppressWarnings("unused")
    private void getMyCarInfo() {
        // Not called within this class. Queries the user's garage and copies the first car with
        // isdefault == 1 into the CARINFO preferences under fixed keys. The activity is closed
        // afterward whether the request fails, the list is empty, no car is marked default, or
        // parsing throws.
        RequestParams params = new RequestParams();
        params.put("fn", "queryMyGarage");
        params.put("token", MyApplication.getInstance(this).getToken());

        MyHttpUtil.getInstance().getClient().post("http://203.0.113.8:8082/ServletInterface/servletCar", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {

                        DialogUtil.dismissProgressDialog();
                        try {
                            String result = new String(responseBody, "GBK");
                            Log.e("result", result);
                            if (TextUtils.isEmpty(result)) {

                            } else {
                                Gson gson = new Gson();
                                MyCarListBean mDataList = gson.fromJson(result,
                                        MyCarListBean.class);
                                // A non-zero code or an empty result list skips the copy entirely,
                                // and no stored values change.
                                if (mDataList.getCode() == 0
                                        && mDataList.getResult().size() > 0) {
                                    for (int j = 0; j < mDataList.getResult().size(); j++) {
                                        if (mDataList.getResult().get(j)
                                                .getIsdefault() == 1) {
                                            SharedPreUtil.putValue(
                                                    AddCarActivity.this,
                                                    SharedPreUtil.CARINFO,
                                                    "chepaihao",
                                                    mDataList.getResult().get(j)
                                                            .getCarNo());

                                            SharedPreUtil
                                                    .putValue(
                                                            AddCarActivity.this,
                                                            SharedPreUtil.CARINFO,
                                                            "carlogourl",
                                                            mDataList
                                                                    .getResult()
                                                                    .get(j)
                                                                    .getPicurl());
                                            SharedPreUtil.putValue(
                                                    AddCarActivity.this,
                                                    SharedPreUtil.CARINFO,
                                                    "pinpai", mDataList
                                                            .getResult().get(j)
                                                            .getBrand());
                                            SharedPreUtil.putValue(
                                                    AddCarActivity.this,
                                                    SharedPreUtil.CARINFO,
                                                    "chexilie", mDataList
                                                            .getResult().get(j)
                                                            .getHonda());
                                            SharedPreUtil.putValue(
                                                    AddCarActivity.this,
                                                    SharedPreUtil.CARINFO,
                                                    "chexing", mDataList
                                                            .getResult().get(j)
                                                            .getModel());
                                            SharedPreUtil.putValue(
                                                    AddCarActivity.this,
                                                    SharedPreUtil.CARINFO,
                                                    "gid", mDataList
                                                            .getResult().get(j)
                                                            .getGid()
                                                            + "");
                                            SharedPreUtil.putValue(
                                                    AddCarActivity.this,
                                                    SharedPreUtil.CARINFO,
                                                    "bangding", mDataList
                                                            .getResult().get(j)
                                                            .getType()
                                                            + "");
                                            // Stops at the first default car, so only one car's
                                            // values are written even if several are flagged.
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sits after the try/catch, so it runs on every successful response,
                        // including error codes and parse failures.
                        ActivityManager.getInstance()
                                .removeActivity(AddCarActivity.this);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable throwable) {
                        ActivityManager.getInstance()
                                .removeActivity(AddCarActivity.this);
                    }
                });
    }
}
