/*
 * Drives MainActivity in Robolectric against the StubServer data, covering the first start with
 * its city choice and update notice, the five bottom tabs, changing city, downloading a newer
 * version, the home dashboard entries and the headlines list. Most tests start through launch(),
 * which drops the city screen's start intent so each later check reads the intent that its own
 * click produced. Server answers arrive asynchronously, so every check on server data first waits
 * with waitUntil. A test that raises StubServer's version puts it back to 1 in a finally block, so
 * later tests see version 1 again.
 */
package cn.zalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zalterix.activity.AcciOneActivity;
import cn.zalterix.activity.CarERecordActivity;
import cn.zalterix.activity.CitySelectActivity;
import cn.zalterix.activity.FastQueryActivity;
import cn.zalterix.activity.HelpCompActivity;
import cn.zalterix.activity.LoginActivity;
import cn.zalterix.activity.MainActivity;
import cn.zalterix.activity.MineCarBarnActivity;
import cn.zalterix.activity.NewGongshiActivity;
import cn.zalterix.activity.QueryPoliceActivity;
import cn.zalterix.activity.SellerDetailActivity;
import cn.zalterix.activity.SettingActivity;
import cn.zalterix.activity.ShowWebActivity;
import cn.zalterix.activity.ToutiaoActivity;
import cn.zalterix.activity.ZixunZhuanjiaXiangqingActivity;
import cn.zalterix.bean.ZixunZhuanjiaList;
import cn.zalterix.fragment.FragmentAsk;
import cn.zalterix.fragment.FragmentHome;
import cn.zalterix.fragment.FragmentMaintenance;
import cn.zalterix.fragment.FragmentMine;
import cn.zalterix.fragment.FragmentSalon;
import cn.zalterix.utils.SharedPreUtil;
import server.StubServer;

/** Start, the five tabs, city, update, home dashboard, headlines. */
public class StartAndHomeTest extends AppTest {

    /**
     * Ids of the bottom tab buttons in the order of the fragments checked in the first test: index
     * 0 is home and index 4 is mine.
     */
    private static final int[] TABS = {R.id.layout_first, R.id.layout_second, R.id.layout_third, R.id.layout_forth, R.id.layout_fifth};

    /** Launches MainActivity; the first-run city screen it opens is consumed. */
    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // If the city screen's intent stayed queued, it could be read by started() or next() in
        // place of the intent a test expects from its own click.
        shadowOf(c.get()).clearNextStartedActivities();
        return c;
    }

    private static View v(Activity a, int id) {
        return a.findViewById(id);
    }

    private static void homeLoaded(MainActivity main) {
        // The home page counts as loaded only when both server-fed parts are present: a non-empty
        // headline text and at least one repair shop row.
        waitUntil("the home page", () -> text(main, R.id.toutiaoneirong_tv).length() > 0
                && ((ListView) v(main, R.id.item_weixiuchang_lv)).getCount() > 0);
    }

    /**
     * Each row is built fresh from the adapter with a null convertView, so rows that are not laid
     * out on screen are still read, and their texts are joined into one string for contains
     * checks.
     */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    private static Intent started(Activity from, Class<?> cls) {
        // This takes the next queued start intent, so each call consumes one start and a second
        // call sees the following one.
        Intent it = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), it);
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return it;
    }

    /**
     * The caller must have just clicked something that opens LoginActivity. The test takes the
     * login screen finishing as the sign that the fixed credentials were accepted.
     */
    private static void login(Activity from) {
        LoginActivity login = next(from, LoginActivity.class);
        ((TextView) v(login, R.id.login_username_ev)).setText("13800138000");
        ((TextView) v(login, R.id.login_password_ev)).setText("123456");
        v(login, R.id.login_submit_bt).performClick();
        waitUntil("login", login::isFinishing);
    }

    // ---- start, the five tabs

    @Test
    public void startShowsHomeAndEachTabShowsItsFragment() {
        // The activity is built directly rather than through launch(), so the city screen's start
        // intent is still queued for the check on the next line.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        started(main, CitySelectActivity.class);
        // Before any city is picked, 南京市 is already stored as the city name.
        assertEquals("南京市", SharedPreUtil.getValue(main, SharedPreUtil.CITYINFO, "name"));
        homeLoaded(main);
        assertEquals("南京市", text(main, R.id.cityname_tv));
        assertEquals("更新说明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()); // first run of this version
        Class<?>[] fragments = {FragmentHome.class, FragmentMaintenance.class, FragmentAsk.class, FragmentSalon.class, FragmentMine.class};
        // The loop visits tabs 1 to 4 and then returns to 0, so every tab, home included, is shown
        // by a click from another tab.
        for (int t : new int[]{1, 2, 3, 4, 0}) {
            v(main, TABS[t]).performClick();
            // The condition is already true, so this step only gives waitUntil's own processing a
            // turn before the shown fragment is checked.
            waitUntil("tab " + t, () -> true);
            assertEquals(fragments[t], main.getSupportFragmentManager().findFragmentById(R.id.frame_content).getClass());
            for (int i = 0; i < TABS.length; i++) {
                // Exactly one tab is selected at a time: with t = 2, only layout_third is selected
                // and the other four are not.
                assertEquals("tab " + i + " selected", i == t, v(main, TABS[i]).isSelected());
            }
        }
        v(main, TABS[0]).performClick(); // the tab already shown keeps its page
        waitUntil("home tapped again", () -> true);
        assertTrue(v(main, R.id.toutiaoneirong_tv) != null && v(main, R.id.toutiaoneirong_tv).isShown());
        // layout_forth is TABS[3], the FragmentSalon tab.
        v(main, R.id.layout_forth).performClick();
        waitUntil("car club", () -> texts(v(main, R.id.frame_content)).contains("车友会即将开放"));
    }

    @Test
    public void initMarksStoredLoginAsLoggedIn() {
        MainActivity main = launch().get();
        // A fresh start is logged out; logging in through the car icon is what sets the flag.
        assertFalse(MyApplication.getInstance(main).isLogin());
        v(main, R.id.main_car_icon).performClick();
        login(main);
        MyApplication.getInstance(main).setIsLogin(false); // the app is started again: the login lives on in the stored token only
        MainActivity again = launch().get();
        // The new MainActivity has to set the login flag again on its own, which it can only do
        // from the stored login, because the flag was cleared above.
        waitUntil("INIT", () -> MyApplication.getInstance(again).isLogin());
    }

    // ---- city

    @Test
    public void cityPickedIsSavedAndShownOnHome() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        CitySelectActivity city = next(main, CitySelectActivity.class);
        GridView grid = (GridView) v(city, R.id.city_grid_gd);
        // The city grid is filled from the server, which lists 13 cities.
        waitUntil("cities", () -> grid.getCount() == 13);
        int suzhou = -1;
        // The index is found by text rather than by a fixed position. If several rows matched, the
        // last match would win.
        for (int i = 0; i < grid.getCount(); i++) {
            if (texts(grid.getAdapter().getView(i, null, grid)).contains("苏州市")) {
                suzhou = i;
            }
        }
        // A null view is passed, with the position doubling as the item id.
        grid.performItemClick(null, suzhou, suzhou);
        assertTrue(city.isFinishing());
        assertEquals("320500", SharedPreUtil.getValue(main, SharedPreUtil.CITYINFO, "id"));
        // Pausing and resuming MainActivity is what lets home show the newly stored city here.
        // Without it, the label and shop list would not be awaited against the new choice.
        c.pause().resume();
        waitUntil("Suzhou", () -> text(main, R.id.cityname_tv).equals("苏州市") && rows((ListView) v(main, R.id.item_weixiuchang_lv)).contains("苏州姑苏汽车维修厂"));
        // The shop list holds only the chosen city's shops, with none from Nanjing.
        assertFalse(rows((ListView) v(main, R.id.item_weixiuchang_lv)).contains("南京"));

        // the city label opens the choice again; a city without shops shows none
        v(main, R.id.cityname_tv).performClick();
        CitySelectActivity again = next(main, CitySelectActivity.class);
        GridView g2 = (GridView) v(again, R.id.city_grid_gd);
        waitUntil("cities", () -> g2.getCount() == 13);
        // This picks by position this time, so it depends on the server's city order.
        g2.performItemClick(null, 1, 1); // 无锡市
        c.pause().resume();
        waitUntil("Wuxi", () -> text(main, R.id.cityname_tv).equals("无锡市"));
        // A city with no shops hides the list rather than showing an empty one.
        waitUntil("no shops", () -> !v(main, R.id.item_weixiuchang_lv).isShown());
        // accident handling is open in Nanjing only
        v(main, R.id.home_shiguchuli_rl).performClick();
        assertEquals("当前城市暂未开通，敬请期待！", ShadowToast.getTextOfLatestToast());
        // The refused tile only shows a toast and starts nothing.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
    }

    // ---- update

    @Test
    public void newerVersionIsDownloadedAndInstalledFromStartAndFromSettings() throws Exception {
        // With version 2 served, the installed app counts as outdated both at start and from the
        // settings row.
        StubServer.setVersion(2);
        try {
            MainActivity main = launch().get();
            waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "检查到新版本，是否需要更新？\n".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            installerStarted(main);

            // Settings' version row (reached from "mine")
            v(main, R.id.layout_fifth).performClick();
            waitUntil("mine", () -> v(main, R.id.fm_xitong_rl) != null);
            v(main, R.id.fm_xitong_rl).performClick();
            SettingActivity setting = next(main, SettingActivity.class);
            v(setting, R.id.asfm_banben_rl).performClick();
            // The start-time dialog is still the latest one, so the wait below looks for a
            // different dialog instead of testing for null.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            waitUntil("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            installerStarted(setting);

            // Back at version 1, the same row answers with a toast instead of a dialog.
            StubServer.setVersion(1);
            v(setting, R.id.asfm_banben_rl).performClick();
            waitUntil("up to date", () -> "已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StubServer.setVersion(1);
        }
    }

    /**
     * The caller must already have accepted the update dialog. The check covers the progress
     * dialog, the downloaded file and the install intent, and ends with the dialog gone.
     */
    private static void installerStarted(Activity from) throws Exception {
        // Clearing the queue first means the only start counted is the one that follows the
        // download.
        shadowOf(from).clearNextStartedActivities();
        waitUntil("progress dialog", () -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        // peek leaves the intent queued, so the read on the next line still gets it.
        waitUntil("installer", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        // This is the standard MIME type for an Android package.
        assertEquals("application/vnd.android.package-archive", it.getType());
        File apk = new File(it.getData().getPath());
        // The served package is 64 × 1024 = 65536 bytes.
        assertEquals(64 * 1024, apk.length());
        try (FileInputStream in = new FileInputStream(apk)) {
            // An APK is a zip archive, and zip files begin with the bytes 'P','K'.
            assertEquals('P', in.read());
            assertEquals('K', in.read());
        }
        // The progress dialog is closed once the installer has been started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- home dashboard

    @Test
    public void homeShowsServerDataAndItsEntriesOpenTheirScreens() {
        MainActivity main = launch().get();
        homeLoaded(main);
        assertEquals("南京发布机动车维修服务规范", text(main, R.id.toutiaoneirong_tv));
        assertEquals("刘强", text(main, R.id.home_teach_name1));
        assertEquals("李明", text(main, R.id.home_chedaifu_name1));
        assertEquals("陈立", text(main, R.id.home_chedaifu_name3));
        String shops = rows((ListView) v(main, R.id.item_weixiuchang_lv));
        // The list holds shops of the stored city only, which is Nanjing on a fresh start.
        assertTrue(shops, shops.contains("南京新街口汽车综合维修厂") && shops.contains("玄武汽车快修中心") && !shops.contains("苏州"));
        assertTrue(((NetworkImageView) v(main, R.id.mainheadIv7)).getImageURL().endsWith("/img/weizhang.png"));

        ViewPager banner = (ViewPager) v(main, R.id.view_pager);
        // The banner holds two ad pages.
        assertEquals(2, banner.getAdapter().getCount());
        StringBuilder ads = new StringBuilder();
        // Only banner pages currently attached as children are clicked. Each click starts a view
        // intent, and its URL is cut down to the part after "/page/", so ".../page/ad1.html"
        // becomes "ad1.html".
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).findViewById(R.id.image).performClick();
            Intent ad = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, ad.getAction());
            ads.append(ad.getDataString().replaceAll(".*/page/", "")).append(' ');
        }
        // The check uses contains rather than position, so the order of the children does not
        // matter.
        assertTrue(ads.toString(), ads.toString().contains("ad1.html") && ads.toString().contains("ad2.html"));

        v(main, R.id.toutiaoneirong_tv).performClick();
        ShowWebActivity web = next(main, ShowWebActivity.class);
        // Tapping the headline opens ShowWebActivity with the first news page's URL.
        assertTrue(web.getIntent().getStringExtra("url").endsWith("/page/news1.html"));

        v(main, R.id.home_teach01_rl).performClick();
        ZixunZhuanjiaXiangqingActivity expert = next(main, ZixunZhuanjiaXiangqingActivity.class);
        // The expert screen receives the whole list entry as a serializable "data" extra, not just
        // an id.
        assertEquals("刘强", ((ZixunZhuanjiaList.ResultEntity) expert.getIntent().getSerializableExtra("data")).getName());
        v(main, R.id.home_chedaifu02_rl).performClick();
        // The second chedaifu entry carries a different person than the first one on the
        // dashboard.
        assertEquals("张华", ((ZixunZhuanjiaList.ResultEntity) started(main, ZixunZhuanjiaXiangqingActivity.class).getSerializableExtra("data")).getName());

        ListView list = (ListView) v(main, R.id.item_weixiuchang_lv);
        // Row 1 is the second shop, and its click passes that shop's id "2" as a string extra.
        list.getAdapter().getView(1, null, list).performClick();
        SellerDetailActivity shop = next(main, SellerDetailActivity.class);
        assertEquals("2", shop.getIntent().getStringExtra("id"));
    }

    @Test
    public void homeTilesOpenTheirScreensAndLoginFirstWhereAsked() {
        MainActivity main = launch().get();
        homeLoaded(main);
        // The repair tile switches to the repair tab instead of starting an activity, and it marks
        // that tab as selected.
        v(main, R.id.home_xiuche_rl).performClick();
        waitUntil("repair tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof FragmentMaintenance);
        assertTrue(v(main, R.id.layout_second).isSelected());
        v(main, R.id.layout_first).performClick();
        // This waits for the home views to exist again before clicking one of them.
        waitUntil("home tab", () -> v(main, R.id.home_chedaifu_rl) != null);
        v(main, R.id.home_chedaifu_rl).performClick();
        waitUntil("Q&A tab", () -> main.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof FragmentAsk);
        v(main, R.id.layout_first).performClick();
        waitUntil("home tab", () -> v(main, R.id.home_gongshifei_rl) != null);

        v(main, R.id.home_gongshifei_rl).performClick();
        next(main, NewGongshiActivity.class);
        v(main, R.id.home_weizhang_rl).performClick();
        next(main, HelpCompActivity.class);
        v(main, R.id.home_shiguchuli_rl).performClick();
        next(main, AcciOneActivity.class);
        v(main, R.id.home_shiguchaxun_rl).performClick();
        next(main, FastQueryActivity.class);
        v(main, R.id.home_lipei_rl).performClick();
        // The default of -1 makes a missing "type" extra fail the check rather than read as 0.
        assertEquals(0, next(main, QueryPoliceActivity.class).getIntent().getIntExtra("type", -1));
        v(main, R.id.fh_gengduo_tv).performClick();
        next(main, ToutiaoActivity.class);

        // logged out: car record and the car icon ask for the login first
        v(main, R.id.home_aichedangan_rl).performClick();
        // Here the login screen is only checked as started, not filled in, so the app stays logged
        // out for the car icon below.
        started(main, LoginActivity.class);
        v(main, R.id.main_car_icon).performClick();
        // After logging in, the same two entries open their own screens instead of the login.
        login(main);
        v(main, R.id.home_aichedangan_rl).performClick();
        next(main, CarERecordActivity.class);
        v(main, R.id.main_car_icon).performClick();
        next(main, MineCarBarnActivity.class);
    }

    // ---- headlines

    @Test
    public void headlinesPageAndOpenTheChosenOne() {
        MainActivity main = launch().get();
        homeLoaded(main);
        v(main, R.id.fh_gengduo_tv).performClick();
        ToutiaoActivity news = next(main, ToutiaoActivity.class);
        ListView list = (ListView) v(news, R.id.lstv);
        // The first page of headlines holds all 4 items.
        waitUntil("headlines", () -> list.getCount() == 4);
        String all = rows(list);
        // The first news item is listed before the other one.
        assertTrue(all, all.indexOf("南京发布机动车维修服务规范") < all.indexOf("电子健康档案覆盖全省一类维修企业"));
        assertTrue(all, all.contains("2025-03-05"));

        View pull = v(news, R.id.mPullRefreshView);
        // This lets the list lay out its rows before the drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the rows laid out
        drag(pull, 600); // pull down: page 1 again, in place of the list
        assertTrue(texts(pull).contains("正在刷新..."));
        waitUntil("refresh", () -> !texts(pull).contains("正在刷新..."));
        // A refresh replaces the list rather than appending to it, so the count stays at 4.
        assertEquals(4, list.getCount());
        // The pull-up is made with the list scrolled to its last row.
        list.setSelection(list.getCount() - 1); // scrolled to the end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(pull, -600); // pull up: page 2 appended (there is none past the 4)
        assertTrue(texts(pull).contains("正在加载..."));
        waitUntil("load more", () -> !texts(pull).contains("正在加载..."));
        // The count is unchanged because the server has no items past the first 4.
        assertEquals(4, list.getCount());

        // Row 1 opens the second news page.
        list.getAdapter().getView(1, null, list).performClick();
        ShowWebActivity web = next(news, ShowWebActivity.class);
        assertTrue(web.getIntent().getStringExtra("url").endsWith("/page/news2.html"));
        // The page actually loaded by the WebView is the URL passed in the intent.
        assertEquals(web.getIntent().getStringExtra("url"), shadowOf(((android.webkit.WebView) v(web, R.id.webview_wb))).getLastLoadedUrl());
    }
}
