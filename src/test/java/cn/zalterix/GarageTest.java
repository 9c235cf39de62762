/*
 * Robolectric tests that drive the garage, add-car and car-verification screens by clicking their
 * views, against StubServer, and check toasts, the CARINFO preferences and the records the server
 * keeps. Each test first calls registerAndLogin, which builds MainActivity into the field main and
 * logs in a freshly registered random phone number, so every test has its own empty garage.
 * Screens are chained by clicking a view and taking the activity it started with next. For the
 * picker screens, pick and giveBack hand the finished child's result to AddCarActivity with
 * receiveResult. Server records are read by reflection on StubServer's private cars list while
 * holding runningServer()'s monitor.
 */
package cn.zalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zalterix.activity.AddCarActivity;
import cn.zalterix.activity.AddcarFenleiDialog;
import cn.zalterix.activity.AuthenticationCarActivity;
import cn.zalterix.activity.AuthenticationCarCommitActivity;
import cn.zalterix.activity.AuthenticationCarTypeActivity;
import cn.zalterix.activity.CarBrandActivity;
import cn.zalterix.activity.LoginActivity;
import cn.zalterix.activity.MainActivity;
import cn.zalterix.activity.MineCarBarnActivity;
import cn.zalterix.activity.RegisterActivity;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.SharedPreUtil;
import server.StubServer;

/** My garage (list, default, delete), add a car, the car verification screens. */
public class GarageTest extends AppTest {
    /**
     * One generator serves both helpers: phone numbers in registerAndLogin and plates in plate().
     */
    private static final Random RND = new Random();
    /**
     * Set by registerAndLogin; the tests read its activity and pause then resume it to make it
     * show updated data.
     */
    private ActivityController<MainActivity> main;

    /** List my cars, set the default (CARINFO, mine tab, home car icon), delete; the empty garage. */
    @Test
    public void manageGarage() {
        registerAndLogin();
        View mine = main.get().findViewById(R.id.fm_cheliang_rl);
        TextView cardNo = main.get().findViewById(R.id.fm_carno_tv);
        // Before any car exists, the card on the mine tab holds the add-car prompt; waitUntil
        // polls until that text appears.
        waitUntil("empty car card", () -> "去车库添加车辆".equals(cardNo.getText().toString()));
        mine.performClick();
        MineCarBarnActivity garage = next(main.get(), MineCarBarnActivity.class);
        // An empty garage is reported only through the toast, so the toast text is what the test
        // waits on.
        waitUntil("empty garage", () -> "暂无车辆".equals(ShadowToast.getTextOfLatestToast()));
        // plate() always starts with G, so b differs from a only in its first letter, e.g. a =
        // "G0427" gives b = "H0427", and the two plates cannot collide.
        String a = plate(), b = a.replace('G', 'H');
        // Each addCar call finishes the add flow and returns the garage screen that the commit
        // screen opened, so the variable is replaced rather than reused.
        garage = addCar(garage, "奥迪", a, "654321");
        garage = addCar(garage, "宝马", b, "765432");
        ListView list = garage.findViewById(R.id.am_carlist_lv);
        // The first car added is the default: its row shows 默认, and CARINFO holds its plate with
        // the 苏A prefix that addCar leaves unchanged.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("默认", ((TextView) row(list, 0).findViewById(R.id.item_moren_tv)).getText().toString());
        assertEquals("苏A" + a, carInfo("chepaihao"));

        // the second car becomes the default
        row(list, 1).findViewById(R.id.item_moren_tv).performClick();
        // The toast and the CARINFO update are both awaited because the test checks the toast text
        // and the cached plate in the same condition.
        waitUntil("default set", () -> "设置默认车辆成功！".equals(ShadowToast.getTextOfLatestToast())
                && ("苏A" + b).equals(carInfo("chepaihao")));
        // addCar takes the first series of 宝马, which the server names 宝马3系.
        assertEquals("宝马3系", carInfo("chexilie"));
        // row() builds a new view from the adapter, so row 1 reflects the adapter's current data
        // rather than an earlier view.
        assertEquals("默认", ((TextView) row(list, 1).findViewById(R.id.item_moren_tv)).getText().toString());
        garage.findViewById(R.id.back).performClick();
        // The back view finishes the garage instead of starting another screen.
        assertTrue(garage.isFinishing());

        // the mine tab and the home car icon show it
        main.pause().resume();
        // After the pause and resume, the card on the mine tab is expected to show b's plate.
        waitUntil("card shows the default", () -> ("苏A" + b).equals(cardNo.getText().toString()));
        main.get().findViewById(R.id.layout_first).performClick();
        // Switching tabs posts work to the main looper; idle runs it before the icon is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NetworkImageView icon = main.get().findViewById(R.id.main_car_icon);
        // The home icon loads the logo URL cached under carlogourl for the default car.
        waitUntil("home car icon", () -> carInfo("carlogourl").equals(icon.getImageURL()));
        assertTrue(icon.getImageURL().startsWith("http"));

        // delete the default car (long press → confirm): the other one is the default again
        icon.performClick();
        garage = next(main.get(), MineCarBarnActivity.class);
        ListView list2 = garage.findViewById(R.id.am_carlist_lv);
        waitUntil("garage", () -> list2.getAdapter().getCount() == 2);
        // Row 1 is b, the current default; deleting it must make a the default again, as the
        // asserts below check.
        row(list2, 1).performLongClick();
        confirm();
        waitUntil("deleted", () -> "删除车辆成功！".equals(ShadowToast.getTextOfLatestToast()) && list2.getAdapter().getCount() == 1);
        assertEquals("苏A" + a, ((TextView) row(list2, 0).findViewById(R.id.item_carno_tv)).getText().toString());
        assertEquals("苏A" + a, carInfo("chepaihao"));

        // delete the last one: the garage is empty and so is the car cache
        row(list2, 0).performLongClick();
        confirm();
        // Deleting the last car brings back the same empty-garage toast as at the start.
        waitUntil("empty again", () -> "暂无车辆".equals(ShadowToast.getTextOfLatestToast()) && list2.getAdapter().getCount() == 0);
        // carInfo turns a missing key into "", so this checks that the cached plate was removed.
        assertEquals("", carInfo("chepaihao"));
    }

    /** Add a car: plate type dialog, plate prefix, brand (A–Z side bar, search) → series → model, submit. */
    @Test
    public void addCar() throws Exception {
        registerAndLogin();
        main.get().findViewById(R.id.fm_cheliang_rl).performClick();
        MineCarBarnActivity garage = next(main.get(), MineCarBarnActivity.class);
        garage.findViewById(R.id.am_submit_bt).performClick();
        AddCarActivity add = next(garage, AddCarActivity.class);
        TextView type = add.findViewById(R.id.aa_cheliangleixing1_tv);

        // the checks before any request
        add.findViewById(R.id.aa_submit_bt).performClick();
        assertEquals("请选择车辆品牌", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.aa_chexi_rl).performClick();
        assertEquals("请选择车辆品牌", ShadowToast.getTextOfLatestToast());

        // plate type: OK without a choice keeps 小型汽车; then 大型汽车
        add.findViewById(R.id.aa_cheliangleixing_rl).performClick();
        AddcarFenleiDialog dlg = next(add, AddcarFenleiDialog.class);
        // Pressing OK without choosing an option leaves the type at 小型汽车.
        dlg.findViewById(R.id.tiwen_fenlei_ok).performClick();
        // The dialog is an activity started for a result; giveBack delivers its result to the add
        // screen.
        giveBack(add, dlg);
        assertEquals("小型汽车", type.getText().toString());
        add.findViewById(R.id.aa_cheliangleixing_rl).performClick();
        dlg = next(add, AddcarFenleiDialog.class);
        // test_button02 is the option that sets the type to 大型汽车; it also decides the vehitype
        // stored later in this test.
        dlg.findViewById(R.id.test_button02).performClick();
        giveBack(add, dlg);
        assertEquals("大型汽车", type.getText().toString());

        // plate prefix popup
        add.findViewById(R.id.aa_chepaihao2_tv).performClick();
        // The prefix popup is kept in DialogUtil's static field pWindow; reflection reads it
        // because the popup is not reachable from the activity's view tree.
        Field f = DialogUtil.class.getDeclaredField("pWindow");
        f.setAccessible(true);
        ListView areas = (ListView) ((PopupWindow) f.get(null)).getContentView();
        // The item at position 1 sets the prefix to 苏B, which the stored plate and the success
        // message below include.
        areas.performItemClick(null, 1, 1);
        assertEquals("苏B", ((TextView) add.findViewById(R.id.aa_chepaihao2_tv)).getText().toString());

        // brand: sorted A–Z, the side bar shows the touched letter, the search narrows the list
        add.findViewById(R.id.aa_pinpai_rl).performClick();
        // Opening the brand picker sets the enter and exit animations, checked through the shadow
        // of the add screen.
        assertEquals(R.anim.activity_enter, shadowOf(add).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.activity_exit, shadowOf(add).getPendingTransitionExitAnimationResourceId());
        CarBrandActivity brands = next(add, CarBrandActivity.class);
        ListView bl = brands.findViewById(R.id.country_lvcountry);
        // The adapter is null until the brand list arrives, hence the null check before counting
        // six brands.
        waitUntil("brands", () -> bl.getAdapter() != null && bl.getAdapter().getCount() == 6);
        // Rows are sorted by letter, and each row shows its letter in catalog and its name in
        // title.
        assertEquals("奥迪", ((TextView) row(bl, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("A", ((TextView) row(bl, 0).findViewById(R.id.catalog)).getText().toString());
        assertEquals("丰田", ((TextView) row(bl, 5).findViewById(R.id.title)).getText().toString());
        View side = brands.findViewById(R.id.sidrbar);
        // The side bar is split into 27 equal slices and y lands in the middle of slice 5, e.g. a
        // height of 270 gives y = 55; the test expects that slice to be F.
        float y = side.getHeight() * (5 + 0.5f) / 27; // "F"
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at x = 5 is enough to show the letter overlay and move the list.
        side.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        TextView letter = brands.findViewById(R.id.dialog);
        assertEquals("F", letter.getText().toString());
        assertEquals(View.VISIBLE, letter.getVisibility());
        // The list selection happens in posted work, so the looper is idled before the position is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Position 5 is 丰田, the first and only F brand among the six.
        assertEquals(5, bl.getSelectedItemPosition());
        // ACTION_UP ends the touch so that later touches start afresh.
        side.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        ((EditText) brands.findViewById(R.id.filter_edit)).setText("b");
        // The filter applies through posted work; idle lets the adapter update before it is
        // counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // "b" narrows the six brands to 3 and "bie" to 1, the row pick then selects by name.
        assertEquals(3, bl.getAdapter().getCount());
        ((EditText) brands.findViewById(R.id.filter_edit)).setText("bie");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, bl.getAdapter().getCount());
        pick(add, brands, "别克");
        assertEquals("别克", ((TextView) add.findViewById(R.id.aa_pinpai2_tv)).getText().toString());
        // With a brand but no series, the model row is refused with its own toast.
        add.findViewById(R.id.aa_chexing_rl).performClick();
        assertEquals("请选择车系", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.aa_chexi_rl).performClick();
        // The series and model pickers are the same CarBrandActivity, started again for each step.
        pick(add, next(add, CarBrandActivity.class), "英朗");
        add.findViewById(R.id.aa_chexing_rl).performClick();
        pick(add, next(add, CarBrandActivity.class), "2022款 1.5L 自动精英型");

        // plate and engine number checks, then the submit
        EditText no = add.findViewById(R.id.aa_chepaihao_et), engine = add.findViewById(R.id.aa_fadongji_et);
        // The checks run in this order: empty plate, then plate format ("123" is refused), then
        // the engine number, which needs six characters; 12345 is refused, 246810 accepted.
        add.findViewById(R.id.aa_submit_bt).performClick();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        no.setText("123");
        add.findViewById(R.id.aa_submit_bt).performClick();
        assertEquals("车牌号有误！", ShadowToast.getTextOfLatestToast());
        String p = plate();
        no.setText(p);
        engine.setText("12345");
        add.findViewById(R.id.aa_submit_bt).performClick();
        assertEquals("发动机号必须为后6位", ShadowToast.getTextOfLatestToast());
        engine.setText("246810");
        add.findViewById(R.id.aa_submit_bt).performClick();
        // A valid submit sends the request; the add screen finishes once the server answers.
        waitUntil("added", add::isFinishing);
        AuthenticationCarCommitActivity done = next(add, AuthenticationCarCommitActivity.class);
        // The success text carries the full plate with the 苏B prefix chosen from the popup.
        assertEquals("添加成功！苏B" + p + "车辆验证正在审核中！",
                ((TextView) done.findViewById(R.id.aac_chenggong_tv)).getText().toString());
        JsonCar car = storedCar("苏B" + p);
        // The stored fields are joined with | so a single assert shows every mismatch; vehitype 01
        // follows from choosing 大型汽车 above.
        assertEquals("别克|英朗|2022款 1.5L 自动精英型|246810|01", car.brand + "|" + car.honda + "|" + car.model + "|" + car.fdjhm + "|" + car.vehitype);
        assertTrue(car.picurl.startsWith("http"));

        // the new car is in the garage; adding the same plate again is refused by the server
        done.findViewById(R.id.submit_bt).performClick();
        garage = next(done, MineCarBarnActivity.class);
        ListView list = garage.findViewById(R.id.am_carlist_lv);
        waitUntil("garage", () -> list.getAdapter().getCount() == 1);
        // A row shows the plate and the series on consecutive lines.
        assertTrue(texts(row(list, 0)).contains("苏B" + p + "\n英朗"));
        garage.findViewById(R.id.am_submit_bt).performClick();
        add = next(garage, AddCarActivity.class);
        // This time the prefix is set on the TextView directly, skipping the popup, with the same
        // plate and engine number as before.
        fillPickers(add, "别克");
        ((TextView) add.findViewById(R.id.aa_chepaihao2_tv)).setText("苏B");
        ((EditText) add.findViewById(R.id.aa_chepaihao_et)).setText(p);
        ((EditText) add.findViewById(R.id.aa_fadongji_et)).setText("246810");
        add.findViewById(R.id.aa_submit_bt).performClick();
        // The server refuses the duplicate plate; the toast is awaited, and the add screen must
        // stay open.
        waitUntil("refused", () -> "该车辆已在您的车库中".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!add.isFinishing());
    }

    /** The verification screens, started with the extras the garage row passes; the button stays hidden. */
    @Test
    public void verifyCar() {
        registerAndLogin();
        main.get().findViewById(R.id.fm_cheliang_rl).performClick();
        // addCar picks the first series of 大众, which later shows as 朗逸.
        MineCarBarnActivity garage = addCar(next(main.get(), MineCarBarnActivity.class), "大众", plate(), "135790");
        ListView list = garage.findViewById(R.id.am_carlist_lv);
        // A freshly added car has bangding "2" and its row keeps the verify button invisible.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.item_carrenzheng_bt).getVisibility());
        assertEquals("2", carInfo("bangding"));

        // The extras copy what the garage row passes: gid is parsed from the CARINFO string, and
        // the plate, logo URL and series come straight from the cache.
        Intent it = new Intent().putExtra("gid", Integer.parseInt(carInfo("gid"))).putExtra("chepaihao", carInfo("chepaihao"))
                .putExtra("cheurl", carInfo("carlogourl")).putExtra("chexili", carInfo("chexilie"));
        AuthenticationCarTypeActivity type = start(AuthenticationCarTypeActivity.class, it);
        // texts joins the screen's texts with line breaks, so the plate and the series appear on
        // consecutive lines.
        assertTrue(texts(type.getWindow().getDecorView()).contains(carInfo("chepaihao") + "\n朗逸"));
        type.findViewById(R.id.fm_xianxia_ll).performClick();
        // fm_xianxia_ll only shows a toast and opens nothing.
        assertEquals("暂未开通，请选择保单号绑定！", ShadowToast.getTextOfLatestToast());
        type.findViewById(R.id.fm_baodanhao_ll).performClick();
        AuthenticationCarActivity auth = next(type, AuthenticationCarActivity.class);
        // The type screen finishes as it opens the policy-number screen, so going back skips it.
        assertTrue(type.isFinishing());

        auth.findViewById(R.id.submit_bt).performClick();
        // An empty policy number is refused on the screen, with no request sent.
        assertEquals("请输入保单号", ShadowToast.getTextOfLatestToast());
        // a car that is not mine (CarERecord passes gid 0 when no car is cached): the server refuses
        AuthenticationCarActivity other = start(AuthenticationCarActivity.class,
                new Intent().putExtra("gid", 0).putExtra("chepaihao", "苏A00000"));
        ((EditText) other.findViewById(R.id.aa_renzhen_baodanhao_et)).setText("PDAA2024");
        // Even with a policy number filled in, gid 0 and a plate the server does not know get the
        // server's refusal.
        other.findViewById(R.id.submit_bt).performClick();
        waitUntil("refused", () -> "车辆不存在".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) auth.findViewById(R.id.aa_renzhen_baodanhao_et)).setText("PDAA202432010000123");
        auth.findViewById(R.id.submit_bt).performClick();
        // The auth screen finishes after a successful submit, then shows a toast and opens the
        // commit screen.
        waitUntil("submitted", auth::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        AuthenticationCarCommitActivity done = next(auth, AuthenticationCarCommitActivity.class);
        assertTrue(((TextView) done.findViewById(R.id.aac_chenggong_tv)).getText().toString().contains(carInfo("chepaihao")));
        // The server keeps the submitted policy number in the car's insuNo field.
        assertEquals("PDAA202432010000123", storedCar(carInfo("chepaihao")).insuNo);
        done.findViewById(R.id.submit_bt).performClick();
        garage = next(done, MineCarBarnActivity.class);
        ListView list2 = garage.findViewById(R.id.am_carlist_lv);
        // The garage reload updates CARINFO; bangding changes from "2" to "1" once the policy
        // number is stored.
        waitUntil("verified", () -> list2.getAdapter().getCount() == 1 && "1".equals(carInfo("bangding")));
        assertEquals(View.INVISIBLE, row(list2, 0).findViewById(R.id.item_carrenzheng_bt).getVisibility());
    }

    /** A car whose review failed (the backend's verdict) shows 认证, which opens the verification screens. */
    @Test
    public void verifyCarAgainAfterAFailedReview() throws Exception {
        registerAndLogin();
        main.get().findViewById(R.id.fm_cheliang_rl).performClick();
        addCar(next(main.get(), MineCarBarnActivity.class), "大众", plate(), "135790");
        String carNo = carInfo("chepaihao");
        // runningServer()'s monitor is held while the record is changed, as storedCarRecord's
        // callers must do.
        synchronized (runningServer()) {
            // Setting type to 3 in the server's record is how the test makes a review fail.
            storedCarRecord(carNo).addProperty("type", 3);
        }
        main.get().findViewById(R.id.fm_cheliang_rl).performClick();
        MineCarBarnActivity garage = next(main.get(), MineCarBarnActivity.class);
        ListView list = garage.findViewById(R.id.am_carlist_lv);
        // The new type reaches the app when the garage reloads: CARINFO then reports bangding "3".
        waitUntil("review failed", () -> list.getAdapter().getCount() == 1 && "3".equals(carInfo("bangding")));
        View verify = row(list, 0).findViewById(R.id.item_carrenzheng_bt);
        assertEquals(View.VISIBLE, verify.getVisibility());
        verify.performClick();
        AuthenticationCarTypeActivity type = next(garage, AuthenticationCarTypeActivity.class);
        assertTrue(texts(type.getWindow().getDecorView()).contains(carNo + "\n朗逸"));
        // The garage row passes the car's gid, equal to the cached one.
        assertEquals(Integer.parseInt(carInfo("gid")), type.getIntent().getIntExtra("gid", 0));
    }

    // ---------------------------------------------------------------- steps

    /** MainActivity → mine tab → login → register a fresh number with its SMS code → log in with it. */
    private void registerAndLogin() {
        // setup takes MainActivity through create, start and resume so its views can be clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.layout_fifth).performClick();
        // The tab switch queues work on the main looper; idle runs it so that the login row exists
        // before it is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.fm_dneglu_rl).performClick();
        LoginActivity login = next(main.get(), LoginActivity.class);
        login.findViewById(R.id.login_register_user).performClick();
        RegisterActivity reg = next(login, RegisterActivity.class);
        // "177" plus eight zero-padded digits gives an 11-digit number, e.g. nextInt returning
        // 4321 gives 17700004321.
        String phone = "177" + String.format("%08d", RND.nextInt(100000000));
        ((EditText) reg.findViewById(R.id.register_username_ev)).setText(phone);
        reg.findViewById(R.id.register_vcode_tv).performClick();
        // The code is read from StubServer, so the test waits until the code request has reached
        // it.
        waitUntil("sms", () -> StubServer.lastSms(phone) != null);
        ((EditText) reg.findViewById(R.id.register_vcode_ev)).setText(StubServer.lastSms(phone));
        ((EditText) reg.findViewById(R.id.register_password_ev)).setText("abc123");
        reg.findViewById(R.id.register_submit_tv).performClick();
        // Registering finishes the register screen and starts a login screen, which is used for
        // the actual login.
        waitUntil("registered", reg::isFinishing);
        LoginActivity login2 = next(reg, LoginActivity.class);
        ((EditText) login2.findViewById(R.id.login_username_ev)).setText(phone);
        ((EditText) login2.findViewById(R.id.login_password_ev)).setText("abc123");
        login2.findViewById(R.id.login_submit_bt).performClick();
        waitUntil("logged in", login2::isFinishing);
        // Pausing and resuming main makes the mine tab reflect the logged-in user.
        main.pause().resume();
    }

    /** Garage → 添加车辆 → brand (by name), its first series and model, plate 苏A+no, engine → commit → garage. */
    private MineCarBarnActivity addCar(MineCarBarnActivity garage, String brand, String no, String engine) {
        garage.findViewById(R.id.am_submit_bt).performClick();
        AddCarActivity add = next(garage, AddCarActivity.class);
        fillPickers(add, brand);
        ((EditText) add.findViewById(R.id.aa_chepaihao_et)).setText(no);
        ((EditText) add.findViewById(R.id.aa_fadongji_et)).setText(engine);
        add.findViewById(R.id.aa_submit_bt).performClick();
        waitUntil("car added", add::isFinishing);
        AuthenticationCarCommitActivity done = next(add, AuthenticationCarCommitActivity.class);
        done.findViewById(R.id.submit_bt).performClick();
        MineCarBarnActivity g = next(done, MineCarBarnActivity.class);
        ListView list = g.findViewById(R.id.am_carlist_lv);
        // The garage may list the car only after its reload, so the wait is on the plate text in
        // the list.
        waitUntil("car listed", () -> texts(list).contains("苏A" + no));
        return g;
    }

    /**
     * Picks the brand by name, then the first series and the first model, since pick with null
     * stops at row 0.
     */
    private void fillPickers(AddCarActivity add, String brand) {
        add.findViewById(R.id.aa_pinpai_rl).performClick();
        pick(add, next(add, CarBrandActivity.class), brand);
        add.findViewById(R.id.aa_chexi_rl).performClick();
        pick(add, next(add, CarBrandActivity.class), null);
        add.findViewById(R.id.aa_chexing_rl).performClick();
        pick(add, next(add, CarBrandActivity.class), null);
    }

    /** Taps the row named (or the first) in the picker and hands its result back to AddCarActivity. */
    private void pick(AddCarActivity add, CarBrandActivity picker, String name) {
        ListView lv = picker.findViewById(R.id.country_lvcountry);
        waitUntil("picker list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // Linear search by row title; when name is null the loop never runs and row 0 is picked.
        int at = 0;
        while (name != null && !name.equals(((TextView) row(lv, at).findViewById(R.id.title)).getText().toString())) {
            at++;
        }
        // The row's position is also passed as its id.
        lv.performItemClick(row(lv, at), at, at);
        giveBack(add, picker);
    }

    /**
     * Checks that the child finished, then passes its result code and data to the parent. The
     * child's own intent is used as the request intent, so that receiveResult finds the parent's
     * pending request.
     */
    private void giveBack(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        Intent started = child.getIntent();
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static View row(ListView lv, int i) {
        // Idling first runs pending adapter updates; getView with a null convertView then builds a
        // new row, not attached to the list, from the current data.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return lv.getAdapter().getView(i, null, lv);
    }

    private static void confirm() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Checks the dialog's message before confirming, so a different dialog is not confirmed by
        // mistake.
        assertEquals("确认删除", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String carInfo(String key) {
        String v = SharedPreUtil.getValue(app(), SharedPreUtil.CARINFO, key);
        // Null becomes "", so callers can call equals or parseInt without a null check and compare
        // with "".
        return v == null ? "" : v;
    }

    private static String plate() {
        // G plus four zero-padded digits, e.g. nextInt returning 42 gives G0042.
        return "G" + String.format("%04d", RND.nextInt(10000));
    }

    /** What the stand-in stored for the plate. */
    private static JsonCar storedCar(String carNo) {
        try {
            synchronized (runningServer()) {
                return new com.google.gson.Gson().fromJson(storedCarRecord(carNo), JsonCar.class);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The stand-in's own record of the plate (used with the stand-in's lock held). */
    private static com.google.gson.JsonObject storedCarRecord(String carNo) throws ReflectiveOperationException {
        Field f = StubServer.class.getDeclaredField("cars");
        f.setAccessible(true);
        for (Object o : (List<?>) f.get(runningServer())) {
            com.google.gson.JsonObject c = (com.google.gson.JsonObject) o;
            if (c.get("carNo").getAsString().equals(carNo)) {
                return c;
            }
        }
        throw new AssertionError("not stored: " + carNo);
    }

    /**
     * Only the record keys named by these fields are read by Gson; other keys are ignored.
     */
    static class JsonCar {
        String brand, honda, model, fdjhm, picurl, vehitype, insuNo;
    }
}
