/*
 * Robolectric tests that drive the app's repair-shop screens through real taps, text entry, touch
 * events and simulated GPS fixes, then read the results back out of the views, toasts, dialogs and
 * started intents. Each test first reaches a loaded shop list through repairTab, then moves from
 * MainActivity to the map, search, shop-detail, brand-picker, login and follow screens. Requests
 * run asynchronously, so every step that triggers one is followed by waitUntil or answered before
 * anything is asserted. The static helpers under the last heading hold no state and can be used
 * from any test.
 */
package cn.zalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.zalterix.activity.CarBrandActivity;
import cn.zalterix.activity.LoginActivity;
import cn.zalterix.activity.MainActivity;
import cn.zalterix.activity.MapActivity;
import cn.zalterix.activity.MineAttentionActivity;
import cn.zalterix.activity.RegisterActivity;
import cn.zalterix.activity.SearchMaintenceActivity;
import cn.zalterix.activity.SellerDetailActivity;
import cn.zalterix.activity.ShowWebActivity;
import cn.zalterix.activity.ZixunZhuanjiaXiangqingActivity;
import server.StubServer;

/** Repair shops (list with filters, map, search, details) and my follows. */
public class RepairShopTest extends AppTest {

    /**
     * The five shop names the server returns. They are listed in the default nearest-first order,
     * which the first assertions of the list and map tests compare against.
     */
    static final String XUANWU = "玄武汽车快修中心", GULOU = "途快修连锁（鼓楼店）", XINJIEKOU = "南京新街口汽车综合维修厂",
            BAOHUA = "南京宝华4S店", JIANGNING = "途快修连锁（江宁店）";

    // ---------------------------------------------------------------- list

    @Test
    public void shopListFiltersSortsPagesAndOpensAShop() {
        // Opened through the tab rather than the home tile. repairTab has already waited until the
        // list holds rows, so the assertions below can read it at once.
        MainActivity main = repairTab(false);
        ListView list = main.findViewById(R.id.mListView);
        // nearest first, distances from the device's position (GPSUtil)
        assertEquals(List.of(XUANWU, GULOU, XINJIEKOU, BAOHUA, JIANGNING), titles(list));
        // The row text goes in as the assertion message, so a failure shows what the row held. The
        // trailing newline in the second check keeps "12.6km" from matching as the start of a
        // longer value.
        assertTrue(texts(rows(list).get(0)), texts(rows(list).get(0)).contains("1.3km"));
        assertTrue(texts(rows(list).get(4)), texts(rows(list).get(4)).contains("12.6km\n"));

        // Each click on the type header opens a popup. topWindow fetches it, and the index passed
        // to pick chooses an entry by its place in the popup's list.
        main.findViewById(R.id.fm_type_rl).performClick();
        pick(find(topWindow(), ListView.class), 3); // 4S店
        waitUntil("4S shops", () -> titles(list).equals(List.of(BAOHUA)));
        assertEquals("4S店", ((TextView) main.findViewById(R.id.fm_type_tv)).getText().toString());
        main.findViewById(R.id.fm_type_rl).performClick();
        pick(find(topWindow(), ListView.class), 1); // 快修连锁
        waitUntil("chains", () -> titles(list).equals(List.of(GULOU, JIANGNING)));
        main.findViewById(R.id.fm_type_rl).performClick();
        // Index 0 lifts the type filter. The sort that follows returns all five shops, which
        // proves that both earlier type choices were cleared.
        pick(find(topWindow(), ListView.class), 0);
        main.findViewById(R.id.fm_intelligent_rl).performClick();
        pick(find(topWindow(), ListView.class), 4); // repair count high to low
        // Under repair count high to low, the nearest shop comes last and Baohua first, so this
        // order differs from every earlier one.
        waitUntil("by repair count", () -> titles(list).equals(List.of(BAOHUA, XINJIEKOU, GULOU, JIANGNING, XUANWU)));

        // the filter sheet: area (queryArea), then brand (CarBrandActivity) and qualification
        View sheet = openFilter(main);
        // openFilter has already unfolded the grid so that every area has a child view. That makes
        // getChildAt(5) safe here.
        GridView areas = sheet.findViewById(R.id.city_grid_gd);
        assertEquals("江宁区", texts(areas.getChildAt(5)).trim());
        pick(areas, 5);
        sheet.findViewById(R.id.pop_submit_tv).performClick();
        waitUntil("Jiangning", () -> titles(list).equals(List.of(JIANGNING)));
        // The sheet is reopened and still shows the chosen area. This checks that the choice
        // survives the popup closing.
        sheet = openFilter(main);
        assertEquals("江宁区", ((TextView) sheet.findViewById(R.id.fm_diquming_tv)).getText().toString());
        // Index 0 lifts the area filter before the brand is picked. Without it, the Honda result
        // would be cut down to Jiangning shops and would not hold three names.
        pick(sheet.<GridView>findViewById(R.id.city_grid_gd), 0);
        sheet.findViewById(R.id.pop_pinpai_rl).performClick();
        // pickBrand finishes CarBrandActivity and delivers its result back to main. The sheet's
        // brand label then shows the chosen name.
        pickBrand(main, "本田");
        assertEquals("本田", ((TextView) sheet.findViewById(R.id.fm_qichexuanze)).getText().toString());
        sheet.findViewById(R.id.pop_submit_tv).performClick();
        waitUntil("Honda shops", () -> titles(list).equals(List.of(XINJIEKOU, GULOU, XUANWU)));
        sheet = openFilter(main);
        sheet.findViewById(R.id.pop_zizhi_rl).performClick();
        // Qualification is applied on top of the Honda filter from the previous submit, so of the
        // three Honda shops only Gulou remains.
        sheet.findViewById(R.id.pop_zizhier_bt).performClick(); // class 2
        sheet.findViewById(R.id.pop_submit_tv).performClick();
        waitUntil("Honda, class 2", () -> titles(list).equals(List.of(GULOU)));

        // paging: "load more" past the end keeps the rows; back from another tab the list starts again at page 1
        sheet = openFilter(main);
        // Reset and submit return to all five shops. The repair-count sort is not part of the
        // sheet and stays in force.
        sheet.findViewById(R.id.pop_reset_tv).performClick();
        sheet.findViewById(R.id.pop_submit_tv).performClick();
        waitUntil("all shops", () -> titles(list).size() == 5);
        // With a footer added, the list's adapter holds one position past the data rows.
        // getView(count - 1) therefore builds the footer, and its first child holds the "load
        // more" label and the click handler.
        ViewGroup footer = (ViewGroup) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
        assertEquals("加载更多", find(footer, TextView.class).getText().toString());
        footer.performClick();
        // The label goes back to "加载更多" once the request for page 2 finishes. An empty page leaves
        // the five rows as they were, as the next assertion checks.
        waitUntil("page 2", () -> "加载更多".equals(find(footer, TextView.class).getText().toString()));
        assertEquals(5, titles(list).size());
        main.findViewById(R.id.layout_first).performClick();
        // Switching to the home tab drops the repair fragment's views, so the list id no longer
        // resolves.
        waitUntil("home", () -> main.findViewById(R.id.mListView) == null);
        // Wrapped in answered so the list reload started by the tab switch has finished before the
        // rows are counted.
        answered(() -> main.findViewById(R.id.layout_second).performClick());
        assertEquals(5, titles(main.findViewById(R.id.mListView)).size());

        ListView again = main.findViewById(R.id.mListView);
        // The rows are still in repair-count order, so index 3 is Jiangning. The intent therefore
        // carries id "4", type "3" and its 12.6 km distance.
        rows(again).get(3).performClick();
        Intent it = lastStarted(main);
        assertEquals(SellerDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("4", it.getStringExtra("id"));
        assertEquals("3", it.getStringExtra("type"));
        assertEquals("12.6km", it.getStringExtra("distance"));
    }

    /**
     * With the network off, the brand list fails to load. Typing in the filter and touching the
     * letter sidebar must still work, showing the letter overlay over an empty list.
     */
    @Test
    public void brandPickerWhoseListFailedTakesTypingAndTheLetterBar() throws Exception {
        MainActivity main = repairTab(false);
        openFilter(main).findViewById(R.id.pop_pinpai_rl).performClick();
        offline(() -> {
            CarBrandActivity brands = next(main, CarBrandActivity.class);
            assertEquals("获取数据失败，请重试！", ShadowToast.getTextOfLatestToast());
            brands.<EditText>findViewById(R.id.filter_edit).setText("本");
            View bar = brands.findViewById(R.id.sidrbar);
            long t = SystemClock.uptimeMillis();
            // The touch lands on the horizontal middle at 1.5/27 of the height, the middle of the
            // second of 27 equal bands. The overlay then expects "B".
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() * 1.5f / 27, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() * 1.5f / 27, 0)); // B
            assertEquals("B", text(brands, R.id.dialog));
            assertEquals(0, brands.<ListView>findViewById(R.id.country_lvcountry).getCount());
        });
    }

    /**
     * A load-more that fails must not leave its page state behind. The next filter's result has to
     * replace the list rather than add to it.
     */
    @Test
    public void shopListAfterAFailedLoadMoreShowsTheNextFilterAlone() throws Exception {
        MainActivity main = repairTab(false);
        ListView list = main.findViewById(R.id.mListView);
        assertEquals(5, titles(list).size());
        // Taken before going offline. The view comes from the adapter, so it is the footer as
        // built at this moment.
        ViewGroup footer = (ViewGroup) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
        offline(() -> {
            footer.performClick();
            waitUntil("the failure", () -> "暂无数据！".equals(ShadowToast.getTextOfLatestToast()));
        });
        main.findViewById(R.id.fm_type_rl).performClick();
        pick(find(topWindow(), ListView.class), 3); // 4S店
        // Only Baohua must show. Rows left over from the failed page, or a page number that was
        // pushed forward, would break this exact-list match.
        waitUntil("4S shops only", () -> titles(list).equals(List.of(BAOHUA)));
    }

    // ---------------------------------------------------------------- map

    @Test
    public void mapShowsTheShopsAndTheDeviceAndOpensAShop() {
        // The map is reached from the loaded repair tab. Its filter and sort bars use the same ids
        // as the list's, so openFilter and pick work there too.
        MainActivity main = repairTab(false);
        main.findViewById(R.id.maintenanceMapTv).performClick();
        MapActivity map = next(main, MapActivity.class);
        AMap amap = map.<MapView>findViewById(R.id.map).getMap();
        // the device reports a GPS fix: the location layer shows it and the map centres on it
        gpsFix(32.0603, 118.7969);
        waitUntil("my location", () -> amap.getMyLocation() != null);
        assertEquals(32.058, amap.getCameraPosition().target.latitude, 0.01);
        assertEquals(118.80, amap.getCameraPosition().target.longitude, 0.01);

        // sorted by distance, the map moves to the nearest shop; zoomed out (its - button), every shop of the city (getMerchants page -1)
        map.findViewById(R.id.fm_intelligent_rl).performClick();
        // Index 1 of the sort popup orders by distance. The map then shows a marker and the info
        // card for the nearest shop, Xuanwu.
        pick(find(topWindow(), ListView.class), 1);
        waitUntil("the nearest shop", () -> markerTitled(amap, XUANWU) != null);
        assertEquals(XUANWU, ((TextView) map.findViewById(R.id.map_mingcheng_tv)).getText().toString());
        ViewGroup zoom = zoomButtons(map.findViewById(R.id.map));
        // Four zoom-out clicks, each followed by 600 ms of looper time so the camera animation
        // ends before the next click. The zoom level is then checked against 11.
        for (int i = 0; i < 4; i++) {
            zoom.getChildAt(1).performClick(); // zoom out
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        assertEquals(11, amap.getCameraPosition().zoom, 0.01);
        List<String> shown = new ArrayList<>();
        // Markers without a title, such as the device's own location, are skipped. At the wider
        // zoom every shop of the city is listed, in the server's nearest-first order.
        for (Marker m : amap.getMapScreenMarkers()) if (m.getTitle() != null) shown.add(m.getTitle());
        assertEquals(List.of(XUANWU, GULOU, XINJIEKOU, BAOHUA, JIANGNING), shown);
        Marker jiangning = markerTitled(amap, JIANGNING);
        // The snippet packs address, distance, id and type separated by commas. For Jiangning,
        // "km,4,3," matches the id and type that the list row sent.
        assertTrue(jiangning.getSnippet(), jiangning.getSnippet().startsWith("江宁区双龙大道1188号,") && jiangning.getSnippet().contains("km,4,3,"));

        // tap turns the marker's map position into screen pixels and touches the icon there. The
        // card below appears only if the map reports a marker click.
        tap(map.findViewById(R.id.map), amap, jiangning);
        View card = map.findViewById(R.id.map_autonaci_rl);
        assertTrue(card.isShown());
        assertEquals(JIANGNING, ((TextView) map.findViewById(R.id.map_mingcheng_tv)).getText().toString());
        card.performClick();
        Intent it = lastStarted(map);
        assertEquals(SellerDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("4", it.getStringExtra("id"));
        assertEquals("3", it.getStringExtra("type"));

        // the map's area filter
        View sheet = openFilter(map);
        // Grid index 4 is expected to be the Gulou area. Afterwards the Gulou marker is present
        // and the Xuanwu marker is gone.
        pick(sheet.<GridView>findViewById(R.id.city_grid_gd), 4);
        sheet.findViewById(R.id.pop_submit_tv).performClick();
        waitUntil("Gulou on the map", () -> GULOU.equals(((TextView) map.findViewById(R.id.map_mingcheng_tv)).getText().toString()));
        assertNotNull(markerTitled(amap, GULOU));
        assertEquals(null, markerTitled(amap, XUANWU));
    }

    // ---------------------------------------------------------------- search

    @Test
    public void searchByNameOpensTheShopAndItsPromotions() {
        // Opened through the home tile to cover that route into the repair tab as well.
        MainActivity main = repairTab(true);
        main.findViewById(R.id.maintenancesearchEt).performClick();
        SearchMaintenceActivity search = next(main, SearchMaintenceActivity.class);
        assertEquals("企业搜索", ((TextView) search.findViewById(R.id.title)).getText().toString());
        ListView results = search.findViewById(R.id.asm_list_lv);

        search.findViewById(R.id.asm_name_bt).performClick();
        // An empty field is refused on the device with a toast, before any request is sent.
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        typeAndSearch(search, "途快修");
        waitUntil("two chain shops", () -> titlesIn(results).equals(List.of(GULOU, JIANGNING)));
        // The two spaces pass the device check but are refused by the server. The "暂无数据" toast
        // comes back and the previous two results must stay.
        typeAndSearch(search, "  "); // the server refuses a blank name: the last results stay
        waitUntil("the server's refusal", () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of(GULOU, JIANGNING), titlesIn(results));
        typeAndSearch(search, "新街口");
        waitUntil("one shop", () -> titlesIn(results).equals(List.of(XINJIEKOU)));

        // Picking a result finishes the search screen and starts the shop's detail screen for that
        // result.
        pick(results, 0);
        assertTrue(search.isFinishing());
        SellerDetailActivity shop = next(search, SellerDetailActivity.class);
        waitUntil("details", () -> XINJIEKOU.equals(text(shop, R.id.item_name_Tv)));
        shop.findViewById(R.id.tab5).performClick();
        // The promotions list exists only after tab 5 has inflated its content, so the wait checks
        // for the view before counting rows.
        waitUntil("promotions", () -> shop.findViewById(R.id.listview) != null && rows(shop.findViewById(R.id.listview)).size() == 1);
        View promo = rows(shop.findViewById(R.id.listview)).get(0);
        assertEquals("保养工时八折", texts(promo).trim());
        promo.performClick();
        Intent it = lastStarted(shop);
        assertEquals(ShowWebActivity.class.getName(), it.getComponent().getClassName());
        // The promotion opens its page in ShowWebActivity. The pattern accepts any port because
        // the server's port is not fixed.
        assertTrue(it.getStringExtra("url"), it.getStringExtra("url").matches("http://127\\.0\\.0\\.1:\\d+/page/act1_0\\.html"));
    }

    // ---------------------------------------------------------------- details

    @Test
    public void shopDetailsTabsCallAndNavigate() {
        MainActivity main = repairTab(false);
        ListView list = main.findViewById(R.id.mListView);
        // Index 4 in the default nearest-first order is Jiangning, the farthest shop.
        rows(list).get(4).performClick(); // 途快修连锁（江宁店）
        SellerDetailActivity shop = next(main, SellerDetailActivity.class);
        waitUntil("details", () -> JIANGNING.equals(text(shop, R.id.item_name_Tv)));
        // All the text in the home tab's content, joined together. Each fact below is a substring
        // check against it, so its position does not matter.
        String home = texts(shop.findViewById(R.id.frame_content));
        assertEquals(540, count(text(shop, R.id.item_attention_Tv)));
        assertEquals(1, count(text(shop, R.id.item_evaluation_Tv)));
        for (String s : new String[] {"联系电话：025-52101234", "维修资质：二类", "信誉等级：AA", "汽车品牌：大众 丰田 别克",
                "门店地址：江宁区双龙大道1188号", "全部评价(1)", "好评(1)", "差评(0)", "价格实惠。", GULOU})
            assertTrue(s + " in\n" + home, home.contains(s));

        // call: confirm, then the dialer
        shop.findViewById(R.id.item_phone_Tv).performClick();
        // The call button first asks for confirmation in an alert that holds the number. The
        // positive button then starts the dialer with a tel: URI.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("025-52101234"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click on the positive button posts work to the main looper, so the looper is idled
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = lastStarted(shop);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:025-52101234", call.getData().toString());

        // navigate: the Gaode app when the device has it
        shop.findViewById(R.id.fm_gomap_bt).performClick();
        // The navigation app is not installed yet, so only a toast appears.
        assertEquals("没有安装高德地图客户端", ShadowToast.getTextOfLatestToast());
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Installing a package with that name through the shadow package manager is enough for the
        // app to find it. The second click then starts navigation with the shop's coordinates.
        shadowOf(shop.getPackageManager()).installPackage(gaode);
        shop.findViewById(R.id.fm_gomap_bt).performClick();
        Intent nav = lastStarted(shop);
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertTrue(nav.getDataString(), nav.getDataString().startsWith("androidamap://navi?") && nav.getDataString().contains("&lat=31.953&lon=118.84&"));

        // the shop's intro and service pages
        shop.findViewById(R.id.tab2).performClick();
        // Tabs 2 and 3 load web pages named after the shop id, 4. loaded returns null until the
        // web view exists, and the null check guards that.
        waitUntil("intro page", () -> loaded(shop) != null && loaded(shop).endsWith("/page/intro4.html"));
        shop.findViewById(R.id.tab3).performClick();
        waitUntil("service page", () -> loaded(shop) != null && loaded(shop).endsWith("/page/service4.html"));

        // reviews: all, then only the bad ones
        shop.findViewById(R.id.tab4).performClick();
        waitUntil("reviews", () -> "全部(1)".equals(text(shop, R.id.item_all_tv)));
        ListView reviews = shop.findViewById(R.id.lstv);
        assertEquals("好评(1)", text(shop, R.id.item_good_tv));
        assertEquals(1, rows(reviews).size());
        assertTrue(texts(rows(reviews).get(0)).contains("价格实惠。"));
        // The bad-review filter re-queries the list. With no bad reviews, the list holds no data
        // rows.
        shop.findViewById(R.id.item_bad_tv).performClick();
        waitUntil("no bad reviews", () -> rows(reviews).isEmpty());

        // no promotions
        shop.findViewById(R.id.tab5).performClick();
        // A set adapter is the sign that the promotions request finished. Zero rows then means the
        // shop has none, not that the load is still running.
        waitUntil("promotions", () -> shop.findViewById(R.id.listview) != null && shop.<ListView>findViewById(R.id.listview).getAdapter() != null);
        assertEquals(0, rows(shop.findViewById(R.id.listview)).size());

        // back on the reviews tab: all of them again
        shop.findViewById(R.id.tab4).performClick();
        waitUntil("reviews again", () -> "全部(1)".equals(text(shop, R.id.item_all_tv)));
        assertEquals(1, rows(shop.findViewById(R.id.lstv)).size());
    }

    // ---------------------------------------------------------------- follows

    @Test
    public void followAShopAndAnExpertThenSeeThemInMyFollows() {
        MainActivity main = repairTab(false);
        rows(main.findViewById(R.id.mListView)).get(1).performClick(); // 途快修连锁（鼓楼店）
        // The detail screen is built from the intent the list row started, through a controller.
        // That lets the test pause and resume it after logging in.
        ActivityController<SellerDetailActivity> detail = Robolectric.buildActivity(SellerDetailActivity.class,
                lastStarted(main)).setup();
        SellerDetailActivity shop = detail.get();
        waitUntil("details", () -> GULOU.equals(text(shop, R.id.item_name_Tv)));
        // not logged in: the follow button asks for the login, done by a user registered just now
        String phone = registerFreshUser();
        shop.findViewById(R.id.item_shoucang).performClick();
        LoginActivity login = next(shop, LoginActivity.class);
        login.<EditText>findViewById(R.id.login_username_ev).setText(phone);
        login.<EditText>findViewById(R.id.login_password_ev).setText("abc123");
        login.findViewById(R.id.login_submit_bt).performClick();
        waitUntil("logged in", () -> login.isFinishing());
        // Pause and resume make the screen reload with the logged-in user. answered waits for that
        // request, so the follower count read next is current.
        answered(() -> detail.pause().resume());
        int fans = count(text(shop, R.id.item_praise_Tv));
        shop.findViewById(R.id.item_shoucang).performClick();
        waitUntil("followed", () -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已关注", text(shop, R.id.item_shoucang));
        // Following adds one to the follower count shown on the screen itself.
        assertEquals(fans + 1, count(text(shop, R.id.item_praise_Tv)));

        // an expert from the home page
        MainActivity home = start(MainActivity.class, null);
        // Waits for the expert tile to be filled in, not just inflated. Otherwise it could be
        // clicked before it has any data.
        waitUntil("home", () -> home.findViewById(R.id.home_chedaifu01_rl) != null && texts(home.findViewById(R.id.home_chedaifu01_rl)).length() > 0);
        home.findViewById(R.id.home_chedaifu01_rl).performClick();
        ZixunZhuanjiaXiangqingActivity expert = next(home, ZixunZhuanjiaXiangqingActivity.class);
        String expertName = text(expert, R.id.azh_xingming_tv);
        expert.findViewById(R.id.azh_guanzhu_bt).performClick();
        waitUntil("expert followed", () -> "已关注".equals(text(expert, R.id.azh_guanzhu_bt)));

        // my follows: the shop, then the expert
        home.findViewById(R.id.layout_fifth).performClick();
        waitUntil("mine", () -> home.findViewById(R.id.fm_guanzhu_rl) != null);
        // Opening "my follows" from the mine tab. Its list first shows followed shops, with the
        // distance of each.
        home.findViewById(R.id.fm_guanzhu_rl).performClick();
        MineAttentionActivity mine = next(home, MineAttentionActivity.class);
        ListView follows = mine.findViewById(R.id.lstv);
        waitUntil("my shops", () -> titles(follows).equals(List.of(GULOU)));
        assertTrue(texts(rows(follows).get(0)).contains("km"));
        rows(follows).get(0).performClick();
        Intent it = lastStarted(mine);
        // Gulou's id is "3", which matches the id in its map snippet and list intents.
        assertEquals("3", it.getStringExtra("id"));
        // This header switches the same list to followed experts. The other header, used at the
        // end, switches it back to shops.
        mine.findViewById(R.id.amc_tousu_tv).performClick();
        waitUntil("my experts", () -> rows(follows).size() == 1);
        assertTrue(texts(rows(follows).get(0)).contains(expertName));
        rows(follows).get(0).performClick();
        assertEquals(ZixunZhuanjiaXiangqingActivity.class.getName(), lastStarted(mine).getComponent().getClassName());

        // unfollow the shop: gone from my follows
        shop.findViewById(R.id.item_shoucang).performClick();
        waitUntil("unfollowed", () -> "取消关注成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("关注", text(shop, R.id.item_shoucang));
        assertEquals(fans, count(text(shop, R.id.item_praise_Tv)));
        mine.findViewById(R.id.amc_pingjia_tv).performClick();
        waitUntil("no shops", () -> titles(follows).isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** MainActivity on the repair tab (the tab, or the home page's 修车 tile), its list loaded. */
    static MainActivity repairTab(boolean viaTile) {
        // Started with no extras. Whichever route is taken, the method returns only once the list
        // has at least one row.
        MainActivity main = start(MainActivity.class, null);
        if (viaTile) {
            waitUntil("home", () -> main.findViewById(R.id.home_xiuche_rl) != null);
            main.findViewById(R.id.home_xiuche_rl).performClick();
        } else {
            main.findViewById(R.id.layout_second).performClick();
        }
        waitUntil("shops", () -> main.findViewById(R.id.mListView) != null && titles(main.findViewById(R.id.mListView)).size() > 0);
        return main;
    }

    /** A new user registered with the SMS code the stand-in sent; returns the phone (password abc123). */
    static String registerFreshUser() {
        // Takes microseconds modulo 10^8 and pads them to eight digits. For example, 1234567890123
        // µs gives 67890123 and the phone "13967890123", so the number always has 11 digits.
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        RegisterActivity reg = start(RegisterActivity.class, null);
        reg.<EditText>findViewById(R.id.register_username_ev).setText(phone);
        reg.findViewById(R.id.register_vcode_tv).performClick();
        // Waits for StubServer to record a code for this phone, then enters that exact code.
        waitUntil("sms", () -> StubServer.lastSms(phone) != null);
        reg.<EditText>findViewById(R.id.register_vcode_ev).setText(StubServer.lastSms(phone));
        reg.<EditText>findViewById(R.id.register_password_ev).setText("abc123");
        reg.findViewById(R.id.register_submit_tv).performClick();
        waitUntil("registered", () -> reg.isFinishing());
        return phone;
    }

    /** The filter sheet opened, its area grid loaded and unfolded. */
    static View openFilter(Activity a) {
        // The sheet is a popup window, so it is found as the top window and not among the
        // activity's views.
        a.findViewById(R.id.fm_selection_rl).performClick();
        View sheet = topWindow();
        GridView grid = sheet.findViewById(R.id.city_grid_gd);
        // More than one area means the area request has answered, not just that a placeholder
        // adapter is in place.
        waitUntil("areas", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        sheet.findViewById(R.id.pop_area_rl).performClick();
        // Unfolding lays out one child per area. Callers rely on this to reach any grid child by
        // index.
        waitUntil("area grid", () -> grid.getChildCount() == grid.getAdapter().getCount());
        return sheet;
    }

    /**
     * The request intent is only peeked, not taken, so the started-activity queue is left as it
     * was for next. After the click, its result code and data are delivered back to the calling
     * activity as an activity result.
     */
    static void pickBrand(Activity from, String name) {
        Intent asked = shadowOf(from).peekNextStartedActivity();
        CarBrandActivity brands = next(from, CarBrandActivity.class);
        ListView l = brands.findViewById(R.id.country_lvcountry);
        waitUntil("brands", () -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        // The first brand whose row text contains the name is chosen. If no row matches, nothing
        // is picked and whatever result the brand screen holds is still delivered.
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            if (texts(l.getAdapter().getView(i, null, l)).contains(name)) {
                pick(l, i);
                break;
            }
        shadowOf(from).receiveResult(asked, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
    }

    /** GPS fixes from the device's location manager, the clock moving on, until the map's location layer has one. */
    static void gpsFix(double lat, double lng) {
        // The GPS provider is enabled on the shadow location manager before the fixes are sent.
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Three fixes, each followed by twelve rounds of 100 ms of looper time plus 50 ms of real
        // sleep. That is 1.2 s of looper time and about 0.6 s of wall time per fix, so work on
        // other threads also gets real time to run.
        for (int k = 0; k < 3; k++) {
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            loc.setLatitude(lat);
            loc.setLongitude(lng);
            loc.setAltitude(15);
            loc.setAccuracy(10);
            // The fix carries current wall-clock and elapsed times and a satellite count, so it
            // looks like a fresh reading.
            loc.setTime(System.currentTimeMillis());
            loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            Bundle extras = new Bundle();
            extras.putInt("satellites", 8);
            loc.setExtras(extras);
            shadowOf(lm).simulateLocation(loc);
            for (int i = 0; i < 12; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                sleep(50);
            }
        }
    }

    /** A finger tap on the marker's icon (anchored at 5% of its width, half its height). */
    static void tap(MapView view, AMap amap, Marker m) {
        // The marker's geographic position is projected to screen pixels at the current camera.
        android.graphics.Point p = amap.getProjection().toScreenLocation(m.getPosition());
        long t = SystemClock.uptimeMillis();
        // Six pixels right of the anchor point, so the touch falls on the icon body, which extends
        // to the right of its 5% anchor.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x + 6, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x + 6, p.y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Runs the action and waits until the request it made was answered (its progress dialog shown and closed). */
    static void answered(Runnable action) {
        // The latest dialog is recorded before the action. The wait then holds until a newer
        // dialog exists and has closed. An action that never opens a dialog never meets this
        // condition.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitUntil("the answer", () -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The map's zoom controls: the view group of two clickable images (zoom in, zoom out). */
    static ViewGroup zoomButtons(View v) {
        // A depth-first search for the first view group with exactly two clickable image children.
        // Index 1 is taken as zoom out. The search returns null if no group matches.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            if (g.getChildCount() == 2 && g.getChildAt(0) instanceof android.widget.ImageView && g.getChildAt(1) instanceof android.widget.ImageView
                    && g.getChildAt(0).isClickable() && g.getChildAt(1).isClickable()) return g;
            for (int i = 0; i < g.getChildCount(); i++) {
                ViewGroup z = zoomButtons(g.getChildAt(i));
                if (z != null) return z;
            }
        }
        return null;
    }

    /** The activity started last. */
    static Intent lastStarted(Activity a) {
        // Removes and returns the next intent from Robolectric's queue of started activities. A
        // second call does not return the same intent.
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Only markers currently on screen are searched, so a shop off the visible area reads as null.
     * The tests use that null to check filtering.
     */
    static Marker markerTitled(AMap amap, String title) {
        for (Marker m : amap.getMapScreenMarkers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    /**
     * Null until the tab has inflated its web view, so callers check for null before testing the
     * URL.
     */
    static String loaded(SellerDetailActivity shop) {
        WebView w = shop.findViewById(R.id.webview_wb);
        return w == null ? null : shadowOf(w).getLastLoadedUrl();
    }

    static void typeAndSearch(SearchMaintenceActivity search, String keyword) {
        // Enters the keyword and presses the name-search button in one step. Each call replaces
        // the field's previous text.
        search.<EditText>findViewById(R.id.asm_name_et).setText(keyword);
        search.findViewById(R.id.asm_name_bt).performClick();
    }

    /** The topmost window: a popup shown over the activity. */
    static View topWindow() {
        // Assumes at least one window is open. The most recently added window is the popup just
        // shown.
        List<View> v = WindowManagerGlobal.getInstance().getWindowViews();
        return v.get(v.size() - 1);
    }

    /** The data rows of a list, each drawn by its adapter (headers and footers left out). */
    static List<View> rows(ListView l) {
        // The loop bounds drop headers and footers. With no header, 5 shops and a footer, the
        // adapter counts 6 and the loop covers indexes 0 to 4. A missing adapter gives an empty
        // list.
        ListAdapter a = l.getAdapter();
        List<View> r = new ArrayList<>();
        if (a != null)
            for (int i = l.getHeaderViewsCount(); i < a.getCount() - l.getFooterViewsCount(); i++) r.add(a.getView(i, null, l));
        return r;
    }

    /** The shop names of a list of item_maintenance rows. */
    static List<String> titles(ListView l) {
        // Every row must have an item_name_Tv text view. Otherwise the cast or getText fails with
        // an exception.
        List<String> r = new ArrayList<>();
        for (View v : rows(l)) r.add(((TextView) v.findViewById(R.id.item_name_Tv)).getText().toString());
        return r;
    }

    /**
     * For rows without a name field, such as search results, all of a row's text is trimmed and
     * taken as its title.
     */
    static List<String> titlesIn(ListView l) {
        List<String> r = new ArrayList<>();
        for (View v : rows(l)) r.add(texts(v).trim());
        return r;
    }

    /** The number that opens a "N  关注" count. */
    static int count(String s) {
        // For example, " 540  关注" trims to "540  关注", and the split on whitespace gives "540", so
        // 540. A first token that is not an integer throws NumberFormatException.
        return Integer.parseInt(s.trim().split("\\s+")[0]);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> c) {
        // The search checks the root itself before walking its children depth-first. It returns
        // the first match in child order, or null.
        if (c.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), c);
                if (t != null) return t;
            }
        }
        return null;
    }

    static void pick(AdapterView<?> l, int pos) {
        // The clicked view is a new one built by the adapter, not the row on screen. The position
        // is also passed as the id, so listeners must not depend on real item ids.
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
    }

    /**
     * An interrupt during the pause is rethrown unchecked, so the test fails instead of silently
     * carrying on.
     */
    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
