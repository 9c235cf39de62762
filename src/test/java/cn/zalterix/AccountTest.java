/*
 * Drives the account screens end to end under Robolectric, against the StubServer that AppTest
 * starts and points the app's HTTP client at. Each test types into fields, clicks, and asserts on
 * the toast text, the USERINFO, CARINFO and SETTING preferences, the JPush log and the next
 * started activity. Most steps go through toastOf, start and next, which wait for HTTP answers on
 * the main looper before returning. mineTab stores the main screen's controller in mainController,
 * and backToMain reuses it, so a test must call mineTab before backToMain.
 */
package cn.zalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.zalterix.activity.AboutActivity;
import cn.zalterix.activity.AddCarActivity;
import cn.zalterix.activity.CarERecordActivity;
import cn.zalterix.activity.ChangeHeadPicActivity;
import cn.zalterix.activity.ChangePasswordActivity;
import cn.zalterix.activity.ForgetPasswordActivity;
import cn.zalterix.activity.LoginActivity;
import cn.zalterix.activity.MainActivity;
import cn.zalterix.activity.MineAttentionActivity;
import cn.zalterix.activity.MineCarBarnActivity;
import cn.zalterix.activity.MyCommentActivity;
import cn.zalterix.activity.RegisterActivity;
import cn.zalterix.activity.SettingActivity;
import cn.zalterix.activity.UploadedAccidentActivity;
import cn.zalterix.activity.ZiXunQicheWendaActivity;
import cn.zalterix.camera.activity.MyCameraActivity;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.WiperSwitch;
import server.StubServer;

/** Log in, register, reset and change the password, avatar and nickname, settings, log out; the mine tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // BitmapFactory really decodes the photo the avatar job uploads
public class AccountTest extends AppTest {

    /**
     * Unseeded, so each run draws new phone numbers; with 10^8 possible suffixes a clash with a
     * number already registered is unlikely but not ruled out.
     */
    private static final Random RND = new Random();
    /**
     * Set by mineTab and resumed by backToMain; it holds the main screen of the current test only.
     */
    private ActivityController<MainActivity> mainController;

    @Before
    public void cityChosen() {
        // not the first run: MainActivity then opens no city picker
        SharedPreUtil.putValue(app(), SharedPreUtil.CITYINFO, "name", "南京市");
        SharedPreUtil.putValue(app(), SharedPreUtil.CITYINFO, "id", "320100");
        // Clears the log so jpushLog only sees JPush lines written during this test.
        ShadowLog.clear();
    }

    @Test
    public void registerThenLogInFromTheMineTab() {
        MainActivity main = mineTab();
        // The logged-out state: the login prompt is shown and the car row is hidden.
        assertEquals("点击登录", text(main, R.id.fm_username_tv));
        assertEquals(View.GONE, main.findViewById(R.id.fm_cheliang_rl).getVisibility());
        click(main, R.id.fm_dneglu_rl);
        LoginActivity login = next(main, LoginActivity.class);
        // The register link closes the login screen as it opens the register screen.
        click(login, R.id.login_register_user);
        assertTrue(login.isFinishing());
        RegisterActivity reg = next(login, RegisterActivity.class);

        String phone = freshPhone();
        type(reg, R.id.register_username_ev, phone);
        // Typing a phone and tapping the code button makes the app ask the server for an SMS code.
        assertEquals("获取验证码成功", toastOf(reg, R.id.register_vcode_tv));
        // The button text becomes the countdown; the pattern accepts 0 to 69, such as "59" or "7".
        waitUntil("the 60 s countdown", () -> text(reg, R.id.register_vcode_tv).matches("[1-6]?\\d"));
        // StubServer.lastSms hands back the code the server "sent" to this phone, so the test can
        // type it.
        type(reg, R.id.register_vcode_ev, StubServer.lastSms(phone));
        type(reg, R.id.register_password_ev, "abc123");
        assertEquals("注册成功", toastOf(reg, R.id.register_submit_tv));
        assertTrue(reg.isFinishing());

        // Registering opens the login screen again, which is why next reads it from reg.
        login = next(reg, LoginActivity.class);
        type(login, R.id.login_username_ev, phone);
        type(login, R.id.login_password_ev, "abc123");
        assertEquals("登录成功", toastOf(login, R.id.login_submit_bt));
        assertTrue(login.isFinishing());
        assertTrue(MyApplication.getInstance(app()).isLogin());
        assertEquals(phone, user("username"));
        assertEquals("", user("password")); // the password itself is not kept on the device
        // The trailing space ends the match at the phone, so a longer alias with the same start
        // does not count.
        assertTrue(jpushLog("setAliasAndTags alias=" + phone + " "));

        backToMain();
        assertEquals(phone, text(main, R.id.fm_username_tv));
        assertEquals(phone, text(main, R.id.fm_userphone_tv)); // the nickname, the phone until changed
        assertEquals(View.VISIBLE, main.findViewById(R.id.fm_cheliang_rl).getVisibility());
        // The garage line is filled by an HTTP answer, so it is polled rather than read at once.
        waitUntil("the empty garage", () -> text(main, R.id.fm_carno_tv).equals("去车库添加车辆"));
    }

    @Test
    public void registerAndLoginRefuseBadInput() {
        RegisterActivity reg = start(RegisterActivity.class, null);
        // An empty phone field is refused before anything is sent.
        assertEquals("请输入正确手机号", toastOf(reg, R.id.register_vcode_tv));
        // Eleven digits are still refused, so the check covers more than the length.
        type(reg, R.id.register_username_ev, "12345678901");
        assertEquals("请输入正确手机号", toastOf(reg, R.id.register_vcode_tv));
        type(reg, R.id.register_username_ev, "13800138000");
        // The server already holds this number as a registered user.
        assertEquals("该手机号已注册", toastOf(reg, R.id.register_vcode_tv));
        String phone = freshPhone();
        type(reg, R.id.register_username_ev, phone);
        assertEquals("请输入正确验证码", toastOf(reg, R.id.register_submit_tv));
        type(reg, R.id.register_vcode_ev, "123456");
        // Five characters are one short of the six the rule asks for.
        type(reg, R.id.register_password_ev, "abc12");
        assertEquals("请输入密码，最少6位数字或字母", toastOf(reg, R.id.register_submit_tv));
        type(reg, R.id.register_password_ev, "abc123");
        assertEquals("验证码错误", toastOf(reg, R.id.register_submit_tv)); // no code was sent
        assertFalse(reg.isFinishing());

        LoginActivity login = start(LoginActivity.class, null);
        // Ten digits, one short of a phone number.
        type(login, R.id.login_username_ev, "1380013800");
        assertEquals("请输入正确手机号", toastOf(login, R.id.login_submit_bt));
        type(login, R.id.login_username_ev, "13800138000");
        type(login, R.id.login_password_ev, "12345");
        assertEquals("请输入密码，最少6位数字或字母", toastOf(login, R.id.login_submit_bt));
        type(login, R.id.login_password_ev, "654321");
        // A registered number with the wrong password.
        assertEquals("密码错误", toastOf(login, R.id.login_submit_bt));
        type(login, R.id.login_username_ev, phone);
        // The fresh number was never registered; the server tells the two failures apart.
        assertEquals("该手机号未注册", toastOf(login, R.id.login_submit_bt));
        assertFalse(login.isFinishing());
        // None of the refused attempts leaves any login state behind.
        assertFalse(MyApplication.getInstance(app()).isLogin());
        assertEquals("", user("username"));
    }

    @Test
    public void forgottenPasswordIsResetBySms() {
        String phone = register("abc123");
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.login_forget_password);
        ForgetPasswordActivity f = next(login, ForgetPasswordActivity.class);
        // The code button asks the server first and refuses numbers it does not know.
        type(f, R.id.afp_shoujihao_et, freshPhone());
        assertEquals("该手机号未注册", toastOf(f, R.id.afp_vcode_bt));
        type(f, R.id.afp_shoujihao_et, phone);
        assertEquals("获取验证码成功", toastOf(f, R.id.afp_vcode_bt));
        assertEquals("请输入正确验证码", toastOf(f, R.id.afp_submit_bt));
        // On this screen afp_oldpassword_et is the field that takes the SMS code; "x" is a wrong
        // code.
        type(f, R.id.afp_oldpassword_et, "x");
        type(f, R.id.afp_newpassword_et, "new456");
        assertEquals("验证码错误", toastOf(f, R.id.afp_submit_bt));
        type(f, R.id.afp_oldpassword_et, StubServer.lastSms(phone));
        assertEquals("密码重置成功", toastOf(f, R.id.afp_submit_bt));
        // The login screen underneath was never finished, so the same instance is used again
        // below.
        assertTrue(f.isFinishing());

        // The old password no longer works after the reset.
        type(login, R.id.login_username_ev, phone);
        type(login, R.id.login_password_ev, "abc123");
        assertEquals("密码错误", toastOf(login, R.id.login_submit_bt));
        type(login, R.id.login_password_ev, "new456");
        assertEquals("登录成功", toastOf(login, R.id.login_submit_bt));
    }

    @Test
    public void passwordIsChangedFromSettings() {
        String phone = register("abc123");
        logIn(phone, "abc123");
        MainActivity main = mineTab();
        click(main, R.id.fm_xitong_rl);
        SettingActivity settings = next(main, SettingActivity.class);
        click(settings, R.id.as_xiugaimima_rl);
        ChangePasswordActivity c = next(settings, ChangePasswordActivity.class);
        // With both fields empty, the old-password check fails first.
        assertEquals("请输入旧密码，最少6位数字或字母", toastOf(c, R.id.acp_submit_bt));
        type(c, R.id.acp_oldpassword_et, "abc123");
        type(c, R.id.acp_newpassword_et, "new45");
        assertEquals("请输入新密码，最少6位数字或字母", toastOf(c, R.id.acp_submit_bt));
        type(c, R.id.acp_newpassword_et, "abc123");
        // A new password equal to the old one is refused before the server is asked.
        assertEquals("输入的新密码和旧密码不能相同", toastOf(c, R.id.acp_submit_bt));
        type(c, R.id.acp_oldpassword_et, "wrong1");
        type(c, R.id.acp_newpassword_et, "new456");
        assertEquals("原密码错误", toastOf(c, R.id.acp_submit_bt));
        type(c, R.id.acp_oldpassword_et, "abc123");
        assertEquals("密码修改成功", toastOf(c, R.id.acp_submit_bt));
        assertTrue(c.isFinishing());

        // logIn opens a fresh login screen each time and returns its toast.
        assertEquals("密码错误", logIn(phone, "abc123"));
        assertEquals("登录成功", logIn(phone, "new456"));
    }

    @Test
    public void avatarAndNicknameAreChanged() throws Exception {
        String phone = register("abc123");
        logIn(phone, "abc123");
        MainActivity main = mineTab();
        click(main, R.id.fm_dneglu_rl);
        ChangeHeadPicActivity h = next(main, ChangeHeadPicActivity.class);
        // Before any change, the nickname field is filled with the phone.
        assertEquals(phone, text(h, R.id.ach_nickname_et));
        Intent camera = photoRequest(h, R.id.dialog_camera);
        // The camera result carries the JPEG's path under "url"; the app uploads it and toasts.
        assertEquals("上传成功", resultToast(h, camera, new Intent().putExtra("url", photo(true))));
        String avatar = user("avatar");
        // The stored avatar is the URL the server gave back for the upload.
        assertTrue(avatar, avatar.matches("http://.+\\.jpg"));
        type(h, R.id.ach_nickname_et, "李师傅");
        assertEquals("更新成功", toastOf(h, R.id.aa_submit_bt));
        assertTrue(h.isFinishing());

        backToMain();
        assertEquals("李师傅", text(main, R.id.fm_userphone_tv));
        assertEquals(avatar, ((NetworkImageView) main.findViewById(R.id.fm_user_icon)).getImageURL());
        // the server keeps both: the next login brings them back
        SharedPreUtil.clear(app(), SharedPreUtil.USERINFO);
        assertEquals("登录成功", logIn(phone, "abc123"));
        assertEquals(avatar, user("avatar"));
        assertEquals("李师傅", user("nickname"));
    }

    @Test
    public void avatarUploadAndNicknameErrors() throws Exception {
        ChangeHeadPicActivity h = start(ChangeHeadPicActivity.class, null);
        Intent camera = photoRequest(h, R.id.dialog_camera);
        // A camera result with no "url" extra leaves nothing to upload.
        assertEquals("未在存储卡中找到这个文件", resultToast(h, camera, new Intent()));
        Intent album = photoRequest(h, R.id.dialog_photos); // a file that is no picture: nothing to upload
        // The album result points at a file that does not decode as an image.
        assertEquals("图片为空", resultToast(h, album, new Intent().setData(Uri.fromFile(new File(photo(false))))));
        assertEquals("", user("avatar"));
        type(h, R.id.ach_nickname_et, "无名");
        // With no user logged in, saving the nickname is refused.
        assertEquals("请先登录", toastOf(h, R.id.aa_submit_bt));
        assertFalse(h.isFinishing());
    }

    @Test
    public void settingsPushAboutVersionAndLogOut() throws Exception {
        String phone = register("abc123");
        logIn(phone, "abc123");
        MainActivity main = mineTab();
        assertEquals(phone, text(main, R.id.fm_username_tv));
        click(main, R.id.fm_xitong_rl);
        SettingActivity s = next(main, SettingActivity.class);
        // The version label on the settings screen.
        assertEquals("1.0", text(s, R.id.asfm_banben_tv));

        // push: what the switch shows, what is stored and the push service agree
        assertPush(s, true, "");
        // One tap turns push off: the switch shows off, "0" is stored and JPush is stopped.
        s.findViewById(R.id.as_tuisong_ws).performClick();
        assertPush(s, false, "0");
        ((MyApplication) app()).onCreate(); // the app started again: push stays off
        // A new settings screen reads the stored "0" back, so it also shows off.
        SettingActivity again = start(SettingActivity.class, null);
        assertPush(again, false, "0");
        again.findViewById(R.id.as_tuisong_ws).performClick();
        assertPush(again, true, "1");

        // The first settings screen s is still live and is used again.
        click(s, R.id.as_guanyu_rl);
        assertEquals("版本号：V1.0", text(next(s, AboutActivity.class), R.id.about_version_tv));
        assertEquals("已是最新版本！", toastOf(s, R.id.asfm_banben_rl)); // the stand-in holds version 1
        // One cached file in each of the three directories the cache row clears.
        File[] cached = {new File(Common.CHE_PATH_IMAGE, "a.jpg"), new File(Common.CHE_PATH_THUMBNAIL, "a.jpg"), new File(Common.CHE_PATH_APK, "new.apk")};
        for (File f : cached) {
            f.getParentFile().mkdirs();
            // True only if the file did not exist before, so the deletion checked below is this
            // test's doing.
            assertTrue(f.createNewFile());
        }
        assertEquals("清除成功", toastOf(s, R.id.as_huancun_rl));
        for (File f : cached) {
            assertFalse(f.getPath(), f.exists());
        }

        click(s, R.id.as_loginout_bt);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出", shadowOf(d).getMessage().toString());
        // Confirming the dialog logs out; idle lets the posted work run.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(MyApplication.getInstance(app()).isLogin());
        assertEquals("", user("username"));
        // After logout the alias is set to empty, hence nothing between "=" and the space.
        assertTrue(jpushLog("setAliasAndTags alias= "));
        assertTrue(s.isFinishing());
        backToMain(); // the mine tab that showed the user comes back
        assertEquals("点击登录", text(main, R.id.fm_username_tv));
        assertEquals("", text(main, R.id.fm_userphone_tv));
        // Logging out also started a new main screen from s.
        MainActivity fresh = next(s, MainActivity.class);
        click(fresh, R.id.layout_fifth);
        assertEquals("点击登录", text(fresh, R.id.fm_username_tv));

        SettingActivity out = start(SettingActivity.class, null);
        // Logged out, the settings screen hides the logout button.
        assertEquals(View.GONE, out.findViewById(R.id.as_loginout_bt).getVisibility());
        // Empties the started-activity queue so next reads the screen opened by the click below.
        drain();
        click(out, R.id.as_xiugaimima_rl);
        next(out, LoginActivity.class);
    }

    @Test
    public void mineRowsOpenTheirScreensOrLogin() {
        MainActivity main = mineTab();
        // Same order as screens below; the loop at the end pairs the two by index.
        int[] rows = {R.id.fm_dneglu_rl, R.id.fm_dangan_rl, R.id.fm_pingjia_rl, R.id.fm_shigu_rl, R.id.fm_tiwen_rl, R.id.fm_guanzhu_rl};
        for (int row : rows) {
            // Logged out, every one of these rows leads to the login screen.
            assertEquals(LoginActivity.class.getName(), opened(main, row).getComponent().getClassName());
        }
        assertEquals(SettingActivity.class.getName(), opened(main, R.id.fm_xitong_rl).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), opened(main, R.id.fm_aboutme_rl).getComponent().getClassName());

        // logged in, with a verified car in the garage
        logIn(register("abc123"), "abc123");
        AddCarActivity add = start(AddCarActivity.class, null);
        // Brand, series and model are each picked through a screen answered with a name.
        pick(add, R.id.aa_pinpai_rl, "大众");
        pick(add, R.id.aa_chexi_rl, "朗逸");
        pick(add, R.id.aa_chexing_rl, "1.6L 自动");
        type(add, R.id.aa_chepaihao_et, "12345");
        type(add, R.id.aa_fadongji_et, "123456");
        click(add, R.id.aa_submit_bt);
        waitUntil("the car added", add::isFinishing);
        backToMain();
        // The main screen shows the plate as "苏A12345" once the garage answer arrives.
        waitUntil("the default car", () -> text(main, R.id.fm_carno_tv).equals("苏A12345"));
        assertEquals("朗逸", text(main, R.id.fm_cartype_tv));
        // The verified mark is shown and "1" is stored under bangding for this car.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fm_carrenzheng_tv).getVisibility());
        assertEquals("苏A12345", SharedPreUtil.getValue(app(), SharedPreUtil.CARINFO, "chepaihao"));
        assertEquals("1", SharedPreUtil.getValue(app(), SharedPreUtil.CARINFO, "bangding"));

        Class<?>[] screens = {ChangeHeadPicActivity.class, CarERecordActivity.class, MyCommentActivity.class,
                UploadedAccidentActivity.class, ZiXunQicheWendaActivity.class, MineAttentionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), opened(main, rows[i]).getComponent().getClassName());
        }
        // The comment row passes type 0 and the tiwen row passes source true.
        assertEquals(0, opened(main, R.id.fm_pingjia_rl).getIntExtra("type", -1));
        assertTrue(opened(main, R.id.fm_tiwen_rl).getBooleanExtra("source", false));
        assertEquals(MineCarBarnActivity.class.getName(), opened(main, R.id.fm_cheliang_rl).getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity mineTab() {
        // setup runs create, start and resume before the tab is clicked.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        click(main, R.id.layout_fifth);
        // Drops any screens MainActivity started, so later reads see only the ones the test
        // causes.
        drain();
        return main;
    }

    /** Another screen closed: the main screen and its tab come back to the front. */
    private void backToMain() {
        // Pausing and resuming makes the screen reread the login state, as on returning from
        // another screen.
        mainController.pause().resume();
        idle();
    }

    private static String freshPhone() {
        // Pads to eight digits, so the result always has eleven: nextInt 4711 gives "15700004711".
        return "157" + String.format("%08d", RND.nextInt(100000000));
    }

    /** Registers a new user on the register screen; returns the phone number. */
    private static String register(String password) {
        String phone = freshPhone();
        RegisterActivity reg = start(RegisterActivity.class, null);
        type(reg, R.id.register_username_ev, phone);
        // Unlike the full test, this skips waiting for the countdown.
        assertEquals("获取验证码成功", toastOf(reg, R.id.register_vcode_tv));
        type(reg, R.id.register_vcode_ev, StubServer.lastSms(phone));
        type(reg, R.id.register_password_ev, password);
        assertEquals("注册成功", toastOf(reg, R.id.register_submit_tv));
        // Drops the login screen that registering opens, so the caller's next or opened reads do
        // not see it.
        drain();
        return phone;
    }

    /** Logs in on the login screen; returns the toast. */
    private static String logIn(String phone, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_username_ev, phone);
        type(login, R.id.login_password_ev, password);
        return toastOf(login, R.id.login_submit_bt);
    }

    /** Taps the avatar, then "camera" or "album" in the photo dialog; returns the request it makes. */
    private static Intent photoRequest(ChangeHeadPicActivity h, int button) {
        // The photo buttons check for mounted storage before starting anything.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(h, R.id.fm_user_icon);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Both buttons start for a result; the returned intent is later matched by receiveResult.
        ShadowActivity.IntentForResult it = shadowOf(h).getNextStartedActivityForResult();
        if (button == R.id.dialog_camera) {
            // The camera button starts MyCameraActivity with request code 3022.
            assertEquals(3022, it.requestCode);
            assertEquals(MyCameraActivity.class.getName(), it.intent.getComponent().getClassName());
        } else {
            // The album button asks the system picker for any image type.
            assertEquals(Intent.ACTION_GET_CONTENT, it.intent.getAction());
            assertEquals("image/*", it.intent.getType());
        }
        return it.intent;
    }

    /** A photo file as the camera screen leaves it (a JPEG), or a file that is no image. */
    private static String photo(boolean jpeg) throws Exception {
        // A temporary file, removed when the JVM exits.
        File f = File.createTempFile("photo", ".jpg");
        f.deleteOnExit();
        if (jpeg) {
            // A 120 by 90 image with a filled rectangle, written as JPEG through ImageIO on the
            // JVM.
            BufferedImage im = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
            im.getGraphics().fillRect(10, 10, 50, 40);
            ImageIO.write(im, "jpg", f);
        } else {
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Text bytes under a .jpg name, so only decoding can show it is not a picture.
                out.write("not a picture".getBytes("UTF-8"));
            }
        }
        return f.getPath();
    }

    private static String resultToast(Activity a, Intent request, Intent result) {
        // Reset first, so a toast shown earlier cannot end the wait.
        ShadowToast.reset();
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
        waitUntil("a toast", () -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    /** A picker row of the add-car screen answered with this name. */
    private static void pick(Activity a, int row, String name) {
        // Each picker row starts a screen for a result; each answer carries the name under
        // "pinpai".
        click(a, row);
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("pinpai", name));
    }

    private static void assertPush(SettingActivity s, boolean on, String stored) {
        try {
            // Reads WiperSwitch's private mOn field by reflection to learn what the switch shows.
            Field f = WiperSwitch.class.getDeclaredField("mOn");
            f.setAccessible(true);
            assertEquals("switch shown on", on, f.getBoolean(s.findViewById(R.id.as_tuisong_ws)));
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test as an assertion.
            throw new AssertionError(e);
        }
        // Stored value: "" before any toggle, "0" when off, "1" when on again.
        assertEquals(stored, SharedPreUtil.getValue(app(), SharedPreUtil.SETTING, SharedPreUtil.SETTUISONGKEY));
        // JPush's stopped state must be the opposite of the switch.
        assertEquals("push stopped", !on, JPushInterface.isPushStopped(app()));
    }

    private static Intent opened(Activity a, int row) {
        // Empties the queue first, so the intent read next is the one this row's click starts.
        drain();
        click(a, row);
        Intent it = shadowOf(a).getNextStartedActivity();
        // A null intent means the row's click started nothing.
        assertTrue("nothing opened", it != null);
        return it;
    }

    private static boolean jpushLog(String part) {
        // Runs posted work first, so log lines it writes are already there.
        idle();
        return ShadowLog.getLogsForTag("JPush").stream().anyMatch(l -> l.msg.contains(part));
    }

    private static String user(String key) {
        return SharedPreUtil.getValue(app(), SharedPreUtil.USERINFO, key);
    }

    private static String toastOf(Activity a, int button) {
        // Without the reset, an older toast would end the wait at once and its text would be
        // returned.
        ShadowToast.reset();
        click(a, button);
        waitUntil("a toast", () -> ShadowToast.shownToastCount() > 0);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Lets what the click posts run before the next step.
        idle();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static void idle() {
        // A condition that always holds makes waitUntil idle the looper once and return.
        waitUntil("idle", () -> true);
    }

    /** Forgets the screens started so far. */
    private static void drain() {
        // Pulls started intents until none is left.
        while (shadowOf((Application) app()).getNextStartedActivity() != null) {
            // dropped
        }
    }
}
