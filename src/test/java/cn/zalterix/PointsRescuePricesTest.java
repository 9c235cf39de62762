/*
 * Robolectric tests for the claim-centre and police-point map, the road-rescue list, the labour
 * price reference and the enterprise rates, with the city chosen by writing CITYINFO before
 * MainActivity starts. Location fixes are passed straight to
 * QueryPoliceActivity.onLocationChanged, and a package record can make the Gaode app seem
 * installed. Private state such as the point lists, the map and the progress dialog is read by
 * reflection. Because answers arrive asynchronously, the tests wait on busy(), list sizes or
 * adapter counts. heldOffline turns the network off and holds the app's requests behind a latch,
 * so a test can switch pages while requests are pending and then let them fail together.
 */
package cn.zalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.Marker;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zalterix.activity.GongshiShaixuanActivity;
import cn.zalterix.activity.HelpCompActivity;
import cn.zalterix.activity.MainActivity;
import cn.zalterix.activity.NewGongshiActivity;
import cn.zalterix.activity.QueryPoliceActivity;
import cn.zalterix.utils.DialogUtil;
import cn.zalterix.utils.MyHttpUtil;
import cn.zalterix.utils.SharedPreUtil;

/** Claim centres and police points, road rescue, labour-hour prices and enterprise rates. */
public class PointsRescuePricesTest extends AppTest {

    /** Home with the city the user picked earlier. */
    static MainActivity home(String city, String cityId) {
        // The name and id are stored before start, so MainActivity finds the chosen city when it
        // is created.
        SharedPreUtil.putValue(app(), SharedPreUtil.CITYINFO, "name", city);
        SharedPreUtil.putValue(app(), SharedPreUtil.CITYINFO, "id", cityId);
        return start(MainActivity.class, null);
    }

    /**
     * Reads a private field declared on the object's own class, not on its superclasses; any
     * failure is wrapped in a RuntimeException so callers can use it inside lambdas.
     */
    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The device's location fix as the AMap location client delivers it. */
    static void locate(QueryPoliceActivity qp, double lat, double lng, String address) {
        // The fix is built by hand and passed straight to the activity's listener method, as the
        // location client would deliver it.
        AMapLocation l = new AMapLocation("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAddress(address);
        qp.onLocationChanged(l);
        waitUntil("location", () -> true);
    }

    /**
     * Depth-first search that returns the first match in pre-order, starting with v itself, or
     * null when the tree has no such id.
     */
    static View find(View v, int id) {
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), id);
                if (r != null) return r;
            }
        }
        return null;
    }

    static void installGaode() {
        // Only the package name is set, which is enough for the Gaode check: the installed record
        // has that name.
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        shadowOf(app().getPackageManager()).installPackage(gaode);
    }

    /** The claims tile; waits for both point lists (claim centres and police points) of Nanjing. */
    static QueryPoliceActivity openClaims(MainActivity main, boolean nanjing) {
        // The claims tile opens QueryPoliceActivity; for Nanjing the wait is until the private
        // lists data and policeList each hold two points.
        main.findViewById(R.id.home_lipei_rl).performClick();
        QueryPoliceActivity qp = next(main, QueryPoliceActivity.class);
        if (nanjing) {
            waitUntil("both point lists", () -> ((List<?>) field(qp, "data")).size() == 2 && ((List<?>) field(qp, "policeList")).size() == 2);
        }
        return qp;
    }

    /** The app's progress dialog is up (a request is under way). */
    static boolean busy() {
        // The dialog sits in DialogUtil's static field progressDialog; busy() is false while it is
        // null, that is, when none has been shown yet.
        try {
            Field f = DialogUtil.class.getDeclaredField("progressDialog");
            f.setAccessible(true);
            Dialog d = (Dialog) f.get(null);
            return d != null && d.isShowing();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The network is down, and the app's next requests wait until the gate opens, then fail; failed counts them. */
    static CountDownLatch heldOffline(AtomicInteger failed) throws Exception {
        // One latch per call; when the pool is replaced again, later requests wait on the new
        // latch.
        CountDownLatch gate = new CountDownLatch(1);
        network(false);
        // Core size 0, at most 8 threads, and a SynchronousQueue give each request its own thread,
        // since nothing is queued. At most eight can be held at once; a ninth would be rejected.
        MyHttpUtil.getInstance().getClient().setThreadPool(new ThreadPoolExecutor(0, 8, 1, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                try {
                    // Each worker blocks here before running its request, so a request stays
                    // pending until gate.countDown() lets it run against the network that is off.
                    gate.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            protected void afterExecute(Runnable r, Throwable t) {
                // Runs after every task, whether or not it threw, so failed counts finished
                // requests; the tests treat each as a failed try because the network is off.
                failed.incrementAndGet();
            }
        });
        return gate;
    }

    /** Picks a choice in the "请选择出行方式" dialog and returns the activity it started. */
    static Intent choose(QueryPoliceActivity qp, int which) {
        // Takes the latest alert dialog and checks its title, so a click never goes to a different
        // dialog.
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请选择出行方式", shadowOf(choice).getTitle().toString());
        shadowOf(choice).clickOnItem(which);
        // Returns null when the chosen item starts no activity, as when Gaode is not installed.
        return shadowOf(qp).getNextStartedActivity();
    }

    /** Presses "是" and returns the activity that started. */
    static Intent press(AlertDialog d, android.app.Activity a) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The call intent may be started after the click returns, hence the wait before taking it.
        waitUntil("the call", () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void claimCentresAndPolicePointsNearestInfoWindowAndNavigation() {
        // Installed before the screen opens, so that navigation targets Gaode.
        installGaode();
        QueryPoliceActivity qp = openClaims(home("南京市", "320100"), true);
        assertEquals("理赔中心", text(qp, R.id.title));
        // A fix in Gulou, Nanjing; the nearest point is computed from this position.
        locate(qp, 32.05, 118.77, "江苏省南京市鼓楼区汉中路1号");

        // the nearest claim centre, its marker on the map, Gaode navigation to it by name
        assertTrue(text(qp, R.id.nearestsettle), text(qp, R.id.nearestsettle).matches("南京市快速理赔中心（建邺）\\(\\d+\\.\\d\\d km\\)"));
        AMap map = (AMap) field(qp, "aMap");
        // The marker at index 0 carries the nearest centre's name.
        assertEquals("南京市快速理赔中心（建邺）", map.getMapScreenMarkers().get(0).getTitle());
        qp.findViewById(R.id.linearlayoutout3).performClick();
        // Item 1 of the travel-mode dialog produces the intent for the Gaode package.
        Intent nav = choose(qp, 1);
        assertEquals("com.autonavi.minimap", nav.getPackage());
        // The URI carries the point's name and its coordinates.
        assertEquals("androidamap://navi?sourceApplication=交通在线&poiname=南京市快速理赔中心（建邺）&lat=32.009&lon=118.738&dev=1&style=2",
                nav.getData().toString());

        // police points: markers, the nearest one, a marker's info window and its "到这去"
        qp.findViewById(R.id.imageButton2).performClick();
        assertEquals("违章处理点", text(qp, R.id.title));
        assertTrue(text(qp, R.id.nearestsettle), text(qp, R.id.nearestsettle).startsWith("南京交警支队鼓楼大队("));
        List<Marker> markers = map.getMapScreenMarkers();
        assertEquals(2, markers.size());
        // The order of the markers is not fixed, so the Qinhuai marker is found by title.
        Marker qinhuai = markers.get(0).getTitle().contains("秦淮") ? markers.get(0) : markers.get(1);
        qp.onMarkerClick(qinhuai);
        waitUntil("info window", () -> find(qp.getWindow().getDecorView(), R.id.custom_close) != null);
        // The info window is the parent of the close view; null if that parent is not a View.
        View window = find(qp.getWindow().getDecorView(), R.id.custom_close).getParent() instanceof View
                ? (View) find(qp.getWindow().getDecorView(), R.id.custom_close).getParent() : null;
        assertTrue(texts(window), texts(window).contains("南京交警支队秦淮大队\n地址：秦淮区长白街88号\n到这去"));
        // Clicking custom_close raises the travel-mode dialog for this marker's point, so the URI
        // names Qinhuai, not the nearest point.
        find(window, R.id.custom_close).performClick();
        nav = choose(qp, 1);
        assertEquals("androidamap://navi?sourceApplication=交通在线&poiname=南京交警支队秦淮大队&lat=32.032&lon=118.796&dev=1&style=2",
                nav.getData().toString());
    }

    @Test
    public void roadRescueListHotlineAndCalls() {
        MainActivity main = home("南京市", "320100");
        main.findViewById(R.id.home_weizhang_rl).performClick();
        HelpCompActivity hc = next(main, HelpCompActivity.class);
        ListView list = hc.findViewById(R.id.lstv);
        // getChildCount counts the rows laid out in the list; three companies are expected for
        // Nanjing.
        waitUntil("rescue companies", () -> list.getChildCount() == 3);
        // nearest first from the device's position (the default Nanjing fix), with the stand-in's distance
        assertEquals("鼓楼24小时救援\n3.6km\n地址：鼓楼区虎踞路99号\n025-83330000\n5\n", texts(list.getChildAt(0)));
        // The citywide hotline is shown in nextstep.
        assertEquals("025-96196", text(hc, R.id.nextstep));

        hc.findViewById(R.id.quanshidianhua_rl).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否拨打全市统一救援电话\n025-96196", shadowOf(d).getMessage().toString());
        // Pressing 是 starts an ACTION_CALL intent with a tel URI built from the number in the
        // message.
        Intent call = press(d, hc);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:025-96196", call.getDataString());

        // A row's phone view raises the same kind of dialog, with that company's number.
        list.getChildAt(0).findViewById(R.id.item_dianhua_tv).performClick();
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否拨打客服电话\n025-83330000", shadowOf(d).getMessage().toString());
        assertEquals("tel:025-83330000", press(d, hc).getDataString());
    }

    @Test
    public void labourPriceReferenceByTab() {
        MainActivity main = home("南京市", "320100");
        main.findViewById(R.id.home_gongshifei_rl).performClick();
        NewGongshiActivity ng = next(main, NewGongshiActivity.class);
        View root = ng.getWindow().getDecorView();
        ExpandableListView el = ng.findViewById(R.id.ace_danganexplist_el);
        // Waits until no request is pending and the 三类 list has arrived; 四轮定位 is one of its rows.
        waitUntil("maintenance prices", () -> !busy() && texts(el).contains("四轮定位"));
        assertTrue(texts(root), texts(root).contains("注：南京市车辆维修常规项目工时收费价格参考"));
        // Groups and their children appear in order, each name followed by its price line.
        String third = "保养项目\n50-300元\n更换机油机滤\n60元\n更换空气滤清器\n30元\n更换刹车油\n120元\n轮胎项目\n40-200元\n轮胎拆装\n40元\n四轮定位\n120元\n";
        assertEquals(third, texts(el));

        ng.findViewById(R.id.tab2).performClick();
        // tab2 loads another list; 更换刹车片 marks its arrival.
        waitUntil("engine and chassis prices", () -> !busy() && texts(el).contains("更换刹车片"));
        assertEquals("发动机维修\n300-3000元\n更换正时皮带\n480元\n发动机大修\n2800元\n底盘维修\n100-800元\n更换减震器（单只）\n150元\n更换刹车片\n100元\n", texts(el));

        // 工时查询, then back to 价格参考: the 三类 tab again, its prices fetched once, so no other type's answer replaces them
        ng.findViewById(R.id.amc_tousu_tv).performClick();
        // settle lets the page switch complete before the request counter is read.
        settle();
        int before = sent.get();
        ng.findViewById(R.id.amc_pingjia_tv).performClick();
        settle();
        // Returning to 价格参考 sends exactly one request and shows the 三类 list again.
        assertEquals(1, sent.get() - before);
        assertEquals(third, texts(ng.findViewById(R.id.ace_danganexplist_el)));
    }

    @Test
    public void labourPagesLeftBeforeTheirRequestsFail() throws Exception {
        MainActivity main = home("南京市", "320100");
        main.findViewById(R.id.home_gongshifei_rl).performClick();
        AtomicInteger failed = new AtomicInteger();
        try {
            // 价格参考 opens and the user goes on to 工时查询 before its request fails
            CountDownLatch gate = heldOffline(failed);
            NewGongshiActivity ng = next(main, NewGongshiActivity.class);
            ng.findViewById(R.id.amc_tousu_tv).performClick();
            waitUntil("rates page", () -> ng.findViewById(R.id.lstv) != null);
            gate.countDown();
            // Two requests were held, one from each page; both finish once the gate opens.
            waitUntil("both failed", () -> failed.get() == 2);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Idling delivers the failure callbacks; the toast comes from them.
            assertEquals("暂无信息！", ShadowToast.getTextOfLatestToast());

            // and back: 价格参考, 工时查询 again, 价格参考, all before 工时查询's request fails
            gate = heldOffline(failed);
            ng.findViewById(R.id.amc_pingjia_tv).performClick();
            waitUntil("prices page", () -> ng.findViewById(R.id.ace_danganexplist_el) != null);
            ng.findViewById(R.id.amc_tousu_tv).performClick();
            waitUntil("rates page", () -> ng.findViewById(R.id.lstv) != null);
            ng.findViewById(R.id.amc_pingjia_tv).performClick();
            waitUntil("prices page", () -> ng.findViewById(R.id.ace_danganexplist_el) != null);
            gate.countDown();
            waitUntil("all failed", () -> failed.get() == 5);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The late failures leave the price list that is on screen visible.
            assertEquals(View.VISIBLE, ng.findViewById(R.id.ace_danganexplist_el).getVisibility());
        } finally {
            // The network is restored even when an assert fails, so later tests are not left
            // offline.
            network(true);
        }
    }

    @Test
    public void enterpriseRatesLoadMoreAfterAFailedTry() throws Exception {
        MainActivity main = home("徐州市", "320300");
        main.findViewById(R.id.home_gongshifei_rl).performClick();
        NewGongshiActivity ng = next(main, NewGongshiActivity.class);
        ng.findViewById(R.id.amc_tousu_tv).performClick();
        waitUntil("rates page", () -> ng.findViewById(R.id.lstv) != null);
        ListView list = ng.findViewById(R.id.lstv);
        // Xuzhou's first page holds ten enterprises.
        waitUntil("the first page", () -> !busy() && list.getAdapter().getCount() == 10);
        // Selecting the last row puts the list at its end, where pulling up loads more.
        list.setSelection(9); // scrolled to the end of the list
        AtomicInteger failed = new AtomicInteger();
        try {
            CountDownLatch gate = heldOffline(failed);
            // Opening the gate right away lets the held request fail at once.
            gate.countDown();
            pullUp(ng.findViewById(R.id.mPullRefreshView));
            waitUntil("the failed try", () -> failed.get() == 1);
        } finally {
            // The network is back before the second pull, so it succeeds.
            network(true);
        }
        waitUntil("the toast", () -> "暂无信息！".equals(ShadowToast.getTextOfLatestToast()));
        pullUp(ng.findViewById(R.id.mPullRefreshView));
        // The second page adds one enterprise, giving 11.
        waitUntil("the second page", () -> list.getAdapter().getCount() == 11);
        // populateItems lays out the rows so texts can read the eleventh.
        shadowOf(list).populateItems();
        assertTrue(texts(list), texts(list).contains("徐州鼓楼汽修十一店\n二类\n90\n"));
    }

    @Test
    public void enterpriseRatesWithFilter() {
        MainActivity main = home("南京市", "320100");
        main.findViewById(R.id.home_gongshifei_rl).performClick();
        NewGongshiActivity ng = next(main, NewGongshiActivity.class);
        // The price page's request finishes first, so the busy() checks below refer to the rates
        // request.
        waitUntil("prices", () -> !busy());
        ng.findViewById(R.id.amc_tousu_tv).performClick();
        waitUntil("rates page", () -> ng.findViewById(R.id.lstv) != null);
        ListView list = ng.findViewById(R.id.lstv);
        waitUntil("all Nanjing enterprises", () -> !busy() && list.getChildCount() == 5);
        assertEquals("南京新街口汽车综合维修厂\n一类\n120\n", texts(list.getChildAt(0)));

        ng.findViewById(R.id.nextstep).performClick();
        // The filter is started for a result; its intent is used both to start the screen and to
        // deliver the result back.
        Intent filter = shadowOf(ng).getNextStartedActivityForResult().intent;
        GongshiShaixuanActivity sx = start(GongshiShaixuanActivity.class, filter);
        GridView areas = sx.findViewById(R.id.city_grid_gd);
        // Six areas for Nanjing; the one at index 4 is 鼓楼区.
        waitUntil("areas", () -> !busy() && areas.getChildCount() == 6);
        assertEquals("鼓楼区\n", texts(areas.getChildAt(4)));
        areas.performItemClick(areas.getChildAt(4), 4, 0);
        // ags_erlei_bt picks the 二类 class, and the name field narrows the search to 途快修.
        sx.findViewById(R.id.ags_erlei_bt).performClick();
        ((EditText) sx.findViewById(R.id.aaf_xingming_et)).setText("途快修");
        sx.findViewById(R.id.aa_submit_bt).performClick();
        assertTrue(sx.isFinishing());
        shadowOf(ng).receiveResult(filter, shadowOf(sx).getResultCode(), shadowOf(sx).getResultIntent());
        // Area, class and name together leave one enterprise.
        waitUntil("filtered enterprises", () -> !busy() && list.getChildCount() == 1);
        assertEquals("途快修连锁（鼓楼店）\n二类\n90\n", texts(list.getChildAt(0)));
    }

    @Test
    public void noPointsNoRescueNoGaodeAndButtonsBeforeLocation() {
        // a city without points or rescue companies
        MainActivity main = home("无锡市", "320200");
        // No wait for point lists here; for this city the screen reports that it has no data.
        QueryPoliceActivity qp = openClaims(main, false);
        waitUntil("no points toast", () -> "当前城市暂无数据！".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.home_weizhang_rl).performClick();
        HelpCompActivity hc = next(main, HelpCompActivity.class);
        waitUntil("rescue answer", () -> !busy());
        assertEquals(0, ((ListView) hc.findViewById(R.id.lstv)).getChildCount());
        // The hotline row is hidden when the city has no rescue data.
        assertEquals(View.GONE, hc.findViewById(R.id.quanshidianhua_rl).getVisibility());

        // Nanjing, switching point kinds before the location fix; then navigation without the Gaode app
        qp = openClaims(home("南京市", "320100"), true);
        qp.findViewById(R.id.imageButton2).performClick();
        assertEquals("违章处理点", text(qp, R.id.title));
        // Before any fix, the police tab names no nearest point.
        assertEquals("", text(qp, R.id.nearestsettle));
        locate(qp, 32.05, 118.77, "江苏省南京市鼓楼区汉中路1号");
        qp.findViewById(R.id.linearlayoutout3).performClick();
        // No Gaode record is installed in this test, so the choice starts nothing and a toast
        // explains why.
        assertEquals(null, choose(qp, 1));
        assertEquals("没有安装高德地图客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void suzhouPointsAfterTheFixCommaAddressAndRescueWithoutPhone() throws Exception {
        MainActivity main = home("苏州市", "320500");
        main.findViewById(R.id.home_lipei_rl).performClick();
        // The intent is taken and the activity is built by the test, so it can be created while
        // holding the lock.
        Intent claims = shadowOf(main).getNextStartedActivity();
        // the location fix comes before the stand-in answers the point lists
        QueryPoliceActivity qp;
        // The monitor is held across setup and the fix and released after locate.
        synchronized (runningServer()) {
            qp = Robolectric.buildActivity(QueryPoliceActivity.class, claims).setup().get();
            locate(qp, 31.30, 120.60, "江苏省苏州市姑苏区人民路1号");
        }
        // A final copy of qp for the lambdas below.
        QueryPoliceActivity q = qp;
        waitUntil("the claim centres", () -> !busy() && ((List<?>) field(q, "data")).size() == 2);
        List<Marker> markers = ((AMap) field(qp, "aMap")).getMapScreenMarkers();
        assertEquals(2, markers.size());

        // a point whose address holds a comma: its info window
        Marker pingjiang = markers.get(0).getTitle().contains("平江") ? markers.get(0) : markers.get(1);
        qp.onMarkerClick(pingjiang);
        waitUntil("info window", () -> find(q.getWindow().getDecorView(), R.id.custom_close) != null);
        View window = (View) find(qp.getWindow().getDecorView(), R.id.custom_close).getParent();
        // The address is shown whole, comma included.
        assertTrue(texts(window), texts(window).contains("苏州理赔服务点（平江）\n地址：姑苏区白塔东路26号,平江路口\n到这去"));

        // no police point in Suzhou: the police tab names no claim centre as its nearest point
        qp.findViewById(R.id.imageButton1).performClick();
        // imageButton1 returns to claim centres, which name a Suzhou point as nearest.
        assertTrue(text(qp, R.id.nearestsettle), text(qp, R.id.nearestsettle).startsWith("苏州"));
        qp.findViewById(R.id.imageButton2).performClick();
        // Suzhou has no police point, so the label is empty instead of naming a claim centre.
        assertEquals("", text(qp, R.id.nearestsettle));

        // road rescue: a company without a service phone
        main.findViewById(R.id.home_weizhang_rl).performClick();
        HelpCompActivity hc = next(main, HelpCompActivity.class);
        ListView list = hc.findViewById(R.id.lstv);
        waitUntil("rescue companies", () -> list.getChildCount() == 2);
        // A company without a phone still gets a row, and texts shows its name line.
        assertTrue(texts(list), texts(list).contains("园区拖车服务站\n"));
        // The hotline follows the city, here Suzhou's 0512 number.
        assertEquals("0512-96196", text(hc, R.id.nextstep));
    }
}
