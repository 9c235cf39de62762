/*
 * Robolectric tests that drive the accident-report screens, the uploaded-accident list and the
 * quick query by clicking real views. They check toast text, the activity started next and,
 * through direct HTTP calls, the records the server ends up holding. takePhoto and scan feed the
 * camera and barcode screens: each starts the child activity from the captured intent, hands it a
 * picture or preview frame, and returns its result to the caller. Uploads and lookups finish
 * asynchronously, so the tests wait on a condition before asserting. start, next, waitUntil,
 * offline and texts are inherited, and the setup method writes the JPEG that successful shots use
 * before every test.
 */
package cn.zalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.zalterix.activity.AcciFiveActivity;
import cn.zalterix.activity.AcciFourActivity;
import cn.zalterix.activity.AcciOneActivity;
import cn.zalterix.activity.AcciSixActivity;
import cn.zalterix.activity.AcciThreeActivity;
import cn.zalterix.activity.AcciTwoActivity;
import cn.zalterix.activity.FastQueryActivity;
import cn.zalterix.activity.LoginActivity;
import cn.zalterix.activity.MainActivity;
import cn.zalterix.activity.ShowWebActivity;
import cn.zalterix.activity.UploadedAccidentActivity;
import cn.zalterix.camera.activity.MyCameraActivity;
import cn.zalterix.scan.CaptureActivity;
import cn.zalterix.utils.MD5Util;
import cn.zalterix.utils.SharedPreUtil;

/** The six-step accident report, my uploaded accidents, the quick accident query. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccidentTest extends AppTest {

    /**
     * Path of the JPEG written before each test; takePhoto reads it for every successful shot.
     */
    private String jpeg;

    @Before
    public void deviceWithCameraStorage() throws Exception {
        // Code that checks the external storage state sees it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File f = File.createTempFile("photo", ".jpg");
        f.deleteOnExit();
        // A 64x48 solid-colour bitmap compressed at quality 90 gives a small JPEG. The class's
        // NATIVE graphics mode runs Bitmap through real native graphics code.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 60, 40));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        jpeg = f.getPath();
    }

    @Test
    public void reportAccidentInSixSteps() throws Exception {
        // A new time-based phone, so the server's list for it holds only this accident and get(0)
        // below is that accident.
        String phone = freshPhone();
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.home_shiguchuli_rl).performClick();
        AcciOneActivity one = next(main, AcciOneActivity.class);
        // Step one goes on only after the front, rear and collision photos have uploaded.
        takePhoto(one, R.id.aao_qianjing01_ib, "上传成功");
        takePhoto(one, R.id.aao_houjing01_ib, "上传成功");
        takePhoto(one, R.id.aao_pengzhuang01_ib, "上传成功");
        one.findViewById(R.id.nextstep).performClick();

        AcciTwoActivity two = next(one, AcciTwoActivity.class);
        two.findViewById(R.id.aat_zixing_bt).performClick();

        AcciThreeActivity three = next(two, AcciThreeActivity.class);
        assertEquals("江苏省南京市", text(three, R.id.aat_didian2_tv));
        three.findViewById(R.id.nextstep).performClick();
        // Going on without choosing responsibility is refused first.
        assertToast("请选择责任");
        three.findViewById(R.id.aat_zingxing_rl).performClick();
        // The second item, index 1, is checked at the end as duty 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        three.findViewById(R.id.aat_shijian_rl).performClick();
        pressOk();
        // The time picked with OK shows to the minute; the server keeps it with :00 seconds added,
        // as asserted below.
        String time = text(three, R.id.aat_shijian2_tv);
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        ((EditText) three.findViewById(R.id.aat_didian2_tv)).setText("南京市玄武区中山路1号");
        ((EditText) three.findViewById(R.id.aat_jiaojingshuo_et)).setText("变道时追尾");
        three.findViewById(R.id.nextstep).performClick();

        AcciFourActivity four = next(three, AcciFourActivity.class);
        // The scanned text has a prefix before the licence number. The name is filled in from a
        // server lookup, so the test waits for it.
        scan(four, "JSZ-320102199001011234");
        waitUntil("the licence", () -> text(four, R.id.aaf_xingming_et).equals("王小明"));
        assertEquals("320102199001011234", text(four, R.id.aaf_jiashizheng_et));
        ((EditText) four.findViewById(R.id.aaf_shoujihao_et)).setText(phone);
        takePhoto(four, R.id.aaf_photo01_ib, "上传成功");
        four.findViewById(R.id.nextstep).performClick();

        AcciFiveActivity five = next(four, AcciFiveActivity.class);
        scan(five, "XSZ-苏A12345");
        waitUntil("the plate", () -> text(five, R.id.aaf_chepaihao_et).equals("苏A12345"));
        five.findViewById(R.id.aaf_baoxian_rl).performClick();
        // Item index 2 ends up stored as custInsu 3.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        takePhoto(five, R.id.aaf_qianjing01_ib, "上传成功");
        takePhoto(five, R.id.aaf_qianjing02_ib, "上传成功");
        five.findViewById(R.id.chk_0).performClick();
        five.findViewById(R.id.chk_3).performClick();
        five.findViewById(R.id.nextstep).performClick();
        // This path requires the other vehicle's plate before it submits.
        assertToast("请填写对方车牌号");
        ((EditText) five.findViewById(R.id.car_number_edit)).setText("苏B54321");
        five.findViewById(R.id.nextstep).performClick();
        // Submission is asynchronous; it is done when AcciSixActivity is the next activity
        // started.
        waitUntil("the submission", () -> shadowOf(five).peekNextStartedActivity().getComponent().getClassName()
                .equals(AcciSixActivity.class.getName()));

        AcciSixActivity six = next(five, AcciSixActivity.class);
        assertEquals("自行确定责任", text(six, R.id.title));
        assertTrue(text(six, R.id.aas_text1_tv).contains("提交成功"));
        // After a successful submission, the stored accident type is empty.
        assertEquals("", SharedPreUtil.getValue(six, SharedPreUtil.ACCIINFO, SharedPreUtil.ACCIKEYTYPE));
        six.findViewById(R.id.nextstep).performClick();
        // Leaving step six finishes every report screen but keeps the main screen open.
        for (Activity a : new Activity[]{one, two, three, four, five, six}) {
            assertTrue(a.getClass().getSimpleName(), a.isFinishing());
        }
        assertFalse(main.isFinishing());

        // what the stand-in stored for this accident (the phone typed in step four owns it)
        JsonObject row = api("servletAcci", "fn", "UploadStateList", "phone", phone, "page", "1")
                .getAsJsonArray("result").get(0).getAsJsonObject();
        // The list gives the case number, and together with the plate it looks up the full stored
        // record.
        JsonObject a = api("servletAcci", "fn", "fastQuery", "carNo", "苏A12345", "acciId", row.get("acciNumber").getAsString())
                .getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals(time + ":00", a.get("acciDate").getAsString());
        assertEquals("南京市玄武区中山路1号", a.get("acciAddr").getAsString());
        assertEquals("王小明", a.get("transactor").getAsString());
        assertEquals("320102199001011234", a.get("drivNo").getAsString());
        assertEquals("苏B54321", a.get("otherNo").getAsString());
        assertEquals("2", a.get("duty").getAsString()); // 主责
        assertEquals("3", a.get("custInsu").getAsString());
        assertEquals("1,2", a.get("impactLocation").getAsString()); // 左前部, 右前部
        assertEquals("1", a.get("isFixedDuty").getAsString());
        // Six photos in all: three in step one, one licence photo in step four and two in step
        // five.
        assertEquals(6, a.get("acciPath").getAsString().split(",").length);
    }

    @Test
    public void singleVehicleAccidentChecksEachStep() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.home_shiguchuli_rl).performClick();
        AcciOneActivity one = next(main, AcciOneActivity.class);
        one.findViewById(R.id.nextstep).performClick();
        // The checks run in screen order: each click on next names the first photo still missing.
        assertToast("请拍摄事故前全景照片");
        // bytes that are no picture: the app sends an empty photo, which the stand-in refuses
        takePhoto(one, R.id.aao_qianjing01_ib, "broken".getBytes(StandardCharsets.US_ASCII), "图片为空");
        // A long press on the cell opens a dialog, whose OK is pressed before the cell is shot
        // again.
        one.findViewById(R.id.aao_qianjing01_ib).performLongClick();
        pressOk();
        takePhoto(one, R.id.aao_qianjing01_ib, "上传成功");
        one.findViewById(R.id.nextstep).performClick();
        assertToast("请拍摄事故后全景照片");
        takePhoto(one, R.id.aao_houjing01_ib, "上传成功");
        one.findViewById(R.id.nextstep).performClick();
        assertToast("请拍摄碰撞部位照片");
        takePhoto(one, R.id.aao_pengzhuang01_ib, "上传成功");
        one.findViewById(R.id.nextstep).performClick();

        AcciTwoActivity two = next(one, AcciTwoActivity.class);
        two.findViewById(R.id.aat_danfang_bt).performClick();
        // The single-vehicle choice needs a collision-object photo in step one, so the test goes
        // back, adds the photo and returns.
        assertToast("请返回上一步，上传单方事故碰撞物照片");
        two.findViewById(R.id.back).performClick();
        // Back finished step two, so the same step-one instance takes the extra photo and starts a
        // new step two.
        takePhoto(one, R.id.aao_danpengzhuang01_ib, "上传成功");
        one.findViewById(R.id.nextstep).performClick();
        two = next(one, AcciTwoActivity.class);
        two.findViewById(R.id.aat_danfang_bt).performClick();

        AcciThreeActivity three = next(two, AcciThreeActivity.class);
        assertEquals("单方事故", text(three, R.id.title));
        three.findViewById(R.id.nextstep).performClick();
        assertToast("请选择事故时间");
        three.findViewById(R.id.aat_shijian_rl).performClick();
        pressOk();
        ((EditText) three.findViewById(R.id.aat_didian2_tv)).setText("");
        three.findViewById(R.id.nextstep).performClick();
        assertToast("请打开GPS或者输入事故地点");
        ((EditText) three.findViewById(R.id.aat_didian2_tv)).setText("南京市鼓楼区北京西路2号");
        three.findViewById(R.id.nextstep).performClick();

        AcciFourActivity four = next(three, AcciFourActivity.class);
        scan(four, "JSZ-000000000000000000");
        // An unknown licence is refused by toast and fills nothing, so each field is then demanded
        // in turn.
        waitUntil("the refusal", () -> "未查询到该驾驶证信息".equals(ShadowToast.getTextOfLatestToast()));
        four.findViewById(R.id.nextstep).performClick();
        assertToast("请填写姓名");
        ((EditText) four.findViewById(R.id.aaf_xingming_et)).setText("李四");
        four.findViewById(R.id.nextstep).performClick();
        assertToast("请填写驾驶证号");
        ((EditText) four.findViewById(R.id.aaf_jiashizheng_et)).setText("320102198002021234");
        four.findViewById(R.id.nextstep).performClick();
        assertToast("请填写手机号");
        ((EditText) four.findViewById(R.id.aaf_shoujihao_et)).setText("12345");
        four.findViewById(R.id.nextstep).performClick();
        // Five digits fail the phone format check even though the field is filled.
        assertToast("手机号格式错误，请重新填写");
        ((EditText) four.findViewById(R.id.aaf_shoujihao_et)).setText(freshPhone());
        four.findViewById(R.id.nextstep).performClick();
        assertToast("请拍摄驾驶证正副本照片");
        takePhoto(four, R.id.aaf_photo01_ib, "上传成功");
        four.findViewById(R.id.nextstep).performClick();

        AcciFiveActivity five = next(four, AcciFiveActivity.class);
        // The vehicle list is hidden on the single-vehicle path.
        assertEquals(View.GONE, five.findViewById(R.id.view_list_car).getVisibility());
        scan(five, "XSZ-苏Z00000");
        waitUntil("the refusal", () -> "未查询到该行驶证信息".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) five.findViewById(R.id.aaf_chepaihao_et)).setText("苏A1234");
        five.findViewById(R.id.nextstep).performClick();
        // A plate one character shorter than the accepted one is refused.
        assertToast("请输入正确的车牌号码");
        ((EditText) five.findViewById(R.id.aaf_chepaihao_et)).setText("苏A88888");
        five.findViewById(R.id.nextstep).performClick();
        assertToast("请选择保险公司");
        five.findViewById(R.id.aaf_baoxian_rl).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        five.findViewById(R.id.nextstep).performClick();
        assertToast("请拍摄行驶证正副本照片");
        takePhoto(five, R.id.aaf_qianjing01_ib, "上传成功");
        five.findViewById(R.id.nextstep).performClick();
        assertToast("请拍摄交强险胶贴或保单照片");
        takePhoto(five, R.id.aaf_qianjing02_ib, "上传成功");
        five.findViewById(R.id.nextstep).performClick();
        // A damage part must be ticked. This path then submits without asking for another
        // vehicle's plate.
        assertToast("请选择车辆损失部位");
        five.findViewById(R.id.chk_2).performClick();
        five.findViewById(R.id.nextstep).performClick();
        waitUntil("the submission", () -> shadowOf(five).peekNextStartedActivity().getComponent().getClassName()
                .equals(AcciSixActivity.class.getName()));

        AcciSixActivity six = next(five, AcciSixActivity.class);
        assertEquals("单方事故", text(six, R.id.title));
        // The second result line is hidden for a single-vehicle accident.
        assertEquals(View.GONE, six.findViewById(R.id.aas_text2_tv).getVisibility());
    }

    @Test
    public void myUploadedAccidentsWithTheirState() throws Exception {
        String phone = freshPhone();
        // Registers the account through the API: request a code, then register with the MD5 of the
        // password and the code last sent to that phone.
        api("servletLogin", "fn", "sendCode", "phone", phone, "type", "1");
        api("servletLogin", "fn", "register", "username", phone, "password", MD5Util.getMd5Value("abc123"),
                "verification", server.StubServer.lastSms(phone));
        // two accidents reported for this phone from elsewhere (another device or the WeChat channel)
        String settled = accident(phone, "1", "南京市秦淮区中华路3号");
        // The second accident is created later, so a newest-first list puts it above the first.
        // procType 2 and 1 give the two states checked below.
        String remote = accident(phone, "2", "南京市建邺区江东中路4号");

        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.layout_fifth).performClick();
        // The mine page is built asynchronously; its row is looked up again once it exists.
        waitUntil("the mine page", () -> main.findViewById(R.id.fm_shigu_rl) != null);
        main.findViewById(R.id.fm_shigu_rl).performClick();
        // Not logged in yet, so the row opens the login screen; after login, the same row opens
        // the list.
        LoginActivity login = next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_username_ev)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_ev)).setText("abc123");
        login.findViewById(R.id.login_submit_bt).performClick();
        waitUntil("the login", login::isFinishing);

        main.findViewById(R.id.fm_shigu_rl).performClick();
        UploadedAccidentActivity list = next(main, UploadedAccidentActivity.class);
        ListView lv = list.findViewById(R.id.updata_list);
        waitUntil("the list", () -> lv.getAdapter() != null);
        assertEquals("共有2起事故", text(list, R.id.uploadacci_num));
        // Makes the ListView create its row views, so their text can be read.
        shadowOf(lv).populateItems();
        String rows = texts(lv);
        assertTrue(rows, rows.indexOf(remote) < rows.indexOf(settled)); // newest first
        // texts joins each text with a newline, so one row's address, labels and plates read in
        // sequence.
        assertTrue(rows, rows.contains("南京市秦淮区中华路3号\n本方车牌：\n苏A12345\n对方车牌：\n苏B54321\n"));
        View first = lv.getChildAt(0), second = lv.getChildAt(1);
        assertEquals("等待交警远程定责", text(first, R.id.list_acci_status));
        assertEquals("已定责", text(second, R.id.list_acci_status));
        // Only the settled accident's time is checked, against the minute format shown in the
        // list.
        assertTrue(text(second, R.id.list_acci_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void quickQueryOpensTheQueryPage() throws Exception {
        // A remote-state accident for a new phone; its case number is what the query needs.
        String no = accident(freshPhone(), "2", "南京市雨花台区软件大道5号");
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.home_shiguchaxun_rl).performClick();
        FastQueryActivity q = next(main, FastQueryActivity.class);
        q.findViewById(R.id.btnSearch).performClick();
        // The plate is checked before the case number.
        assertToast("车牌号不能为空！");
        ((EditText) q.findViewById(R.id.edtCarNo)).setText("苏A12345");
        q.findViewById(R.id.btnSearch).performClick();
        assertToast("事故编号不能为空！");
        ((EditText) q.findViewById(R.id.fast_cardno)).setText(no);
        q.findViewById(R.id.btnSearch).performClick();

        ShowWebActivity web = next(q, ShowWebActivity.class);
        // The query page is opened by passing its full URL as an extra.
        String url = web.getIntent().getStringExtra("url");
        assertEquals("http://query.example:8080/CXFDemo/action/custAction?carNo=%25E8%258B%258FA12345&acciNo=" + no, url);
        // the page the WebView would load (through the same proxy setting)
        String page = get(url);
        assertTrue(page, page.contains("事故编号：" + no) && page.contains("南京市雨花台区软件大道5号"));
    }

    @Test
    public void failedPhotoUploadsLeaveTheirCellEmpty() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.home_shiguchuli_rl).performClick();
        AcciOneActivity one = next(main, AcciOneActivity.class);
        // the stand-in refuses a photo that is no picture: the cell is to be taken again
        takePhoto(one, R.id.aao_qianjing01_ib, "broken".getBytes(StandardCharsets.US_ASCII), "图片为空");
        one.findViewById(R.id.nextstep).performClick();
        assertToast("请拍摄事故前全景照片");
        takePhoto(one, R.id.aao_qianjing01_ib, "上传成功");
        takePhoto(one, R.id.aao_houjing01_ib, "上传成功");
        takePhoto(one, R.id.aao_pengzhuang01_ib, "上传成功");
        one.findViewById(R.id.nextstep).performClick();
        AcciTwoActivity two = next(one, AcciTwoActivity.class);
        two.findViewById(R.id.aat_yuancheng_bt).performClick();
        AcciThreeActivity three = next(two, AcciThreeActivity.class);
        three.findViewById(R.id.aat_shijian_rl).performClick();
        pressOk();
        // On the remote-handling path, step three goes on after only the time has been picked.
        three.findViewById(R.id.nextstep).performClick();

        // the server unreachable while the licence photo uploads
        AcciFourActivity four = next(three, AcciFourActivity.class);
        ((EditText) four.findViewById(R.id.aaf_xingming_et)).setText("李四");
        ((EditText) four.findViewById(R.id.aaf_jiashizheng_et)).setText("320102198002021234");
        ((EditText) four.findViewById(R.id.aaf_shoujihao_et)).setText(freshPhone());
        byte[] licence = Files.readAllBytes(Paths.get(jpeg));
        // With the server unreachable, the upload fails with a retry toast and the cell stays
        // empty.
        offline(() -> takePhoto(four, R.id.aaf_photo01_ib, licence, "请求失败，请重试！"));
        four.findViewById(R.id.nextstep).performClick();
        assertToast("请拍摄驾驶证正副本照片");
        takePhoto(four, R.id.aaf_photo01_ib, "上传成功");
        four.findViewById(R.id.nextstep).performClick();

        AcciFiveActivity five = next(four, AcciFiveActivity.class);
        ((EditText) five.findViewById(R.id.aaf_chepaihao_et)).setText("苏A88888");
        five.findViewById(R.id.aaf_baoxian_rl).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // A refused driving-licence photo leaves that cell empty even though the policy photo
        // succeeds.
        takePhoto(five, R.id.aaf_qianjing01_ib, "broken".getBytes(StandardCharsets.US_ASCII), "图片为空");
        takePhoto(five, R.id.aaf_qianjing02_ib, "上传成功");
        five.findViewById(R.id.nextstep).performClick();
        assertToast("请拍摄行驶证正副本照片");
    }

    // ------------------------------------------------------------------ helpers

    /** Taps a photo cell, picks the camera, and lets MyCameraActivity save a real JPEG from the camera. */
    private void takePhoto(Activity a, int cell, String toast) throws Exception {
        // Reads the setup JPEG afresh for each shot.
        takePhoto(a, cell, Files.readAllBytes(Paths.get(jpeg)), toast);
    }

    private void takePhoto(Activity a, int cell, byte[] picture, String toast) {
        // Counting toasts first lets the wait notice a new toast even when its text matches the
        // previous one.
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(cell).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        // The cell opens a chooser dialog; its camera option starts MyCameraActivity for a result.
        pick.findViewById(R.id.dialog_camera).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MyCameraActivity.class.getName(), camera.getComponent().getClassName());
        MyCameraActivity cam = start(MyCameraActivity.class, camera);
        // Robolectric's takePicture hands over no bytes, so the camera's JPEG callback gets the picture directly
        cam.onPictureTaken(picture, ReflectionHelpers.getField(cam, "mCamera"));
        // Handling the picture finishes the camera screen at once, so its result is already set.
        assertTrue(cam.isFinishing());
        // Delivers the camera's result to the calling screen; the upload that follows ends with a
        // toast, which the next line waits for.
        shadowOf(a).receiveResult(camera, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        waitUntil("the upload", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the barcode button and shows CaptureActivity's camera a preview frame holding a QR code of the text. */
    private static void scan(Activity a, String qr) throws Exception {
        a.findViewById(R.id.aaf_tiaoxingma_tv).performClick();
        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        CaptureActivity scanner = start(CaptureActivity.class, capture);
        Camera camera = ReflectionHelpers.getField(scanner, "mCamera");
        // The QR code is encoded at the preview size, so each matrix cell maps to one luma byte.
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(qr, BarcodeFormat.QR_CODE, size.width, size.height,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 holds a full luma plane followed by interleaved chroma at quarter resolution, 1.5
        // bytes per pixel. Example: 640x480 gives 307200 + 153600 = 460800 bytes. Filling with 128
        // makes the chroma neutral.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luma 0 and light ones 255, giving a black-on-white code.
                nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        // Decoding happens inside the preview callback, so the scanner has already finished with a
        // result.
        assertTrue(scanner.isFinishing());
        shadowOf(a).receiveResult(capture, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** The positive button of the dialog on top (its click is delivered through the main looper). */
    private static void pressOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertToast(String msg) {
        assertEquals(msg, ShadowToast.getTextOfLatestToast());
    }

    private static String text(Object parent, int id) {
        // Accepts an Activity or a row View.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static String freshPhone() {
        // 137 plus 8 digits of microseconds mod 10^8, 11 digits in all. Example: nanoTime
        // 123456789012345 gives 56789012, so the phone is 13756789012. Values repeat every 100
        // seconds.
        return "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    /** An accident of plate 苏A12345 reported to the stand-in for this phone; returns its case number. */
    private static String accident(String phone, String procType, String address) throws Exception {
        // Submits through acciSubmit; procType picks the handling state shown in the list, and the
        // result field is the case number.
        return api("servletAcci", "fn", "acciSubmit", "acciType", "1", "acciResp", "3", "acciAdds", address,
                "acciDt", "2024-05-06 07:08:00", "drivName", "张三", "drivCrno", "320102198001011234", "proxNo", phone,
                "vehiNo", "苏A12345", "vhnoType", "1", "vehiType", "1", "custInsu", "1", "acciPath", "", "otherNo", "苏B54321",
                "crshPost", "1", "procType", procType, "sourceType", "4").get("result").getAsString();
    }

    /** A form POST to the stand-in, as the app sends it; the code must be 0. */
    private static JsonObject api(String servlet, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // kv alternates names and values and must have even length; only values are URL-encoded,
        // as UTF-8. Example: fn, fastQuery, page, 1 gives fn=fastQuery&page=1.
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // Sends to the loopback address on the port named by the http.proxyPort system property.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort")
                + "/ServletInterface/" + servlet).openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JsonObject r;
        try (InputStream in = c.getInputStream()) {
            r = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // If the code is not 0, the whole response becomes the failure message.
        assertEquals(r.toString(), 0, r.get("code").getAsInt());
        return r;
    }

    private static String get(String url) throws Exception {
        // A plain GET through java.net.URL, with the body read as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
