package cn.zalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zalterix.activity.CarERecordActivity;
import cn.zalterix.activity.CarERecordDetailActivity;
import cn.zalterix.activity.CommentActivity;
import cn.zalterix.activity.ComplainActivity;
import cn.zalterix.activity.MainActivity;
import cn.zalterix.activity.MineCarBarnSelectActivity;
import cn.zalterix.activity.MyCommentActivity;
import cn.zalterix.activity.MyCommentDetailActivity;
import cn.zalterix.activity.QiyetixingActivity;
import cn.zalterix.activity.SearchMaintenceActivity;
import cn.zalterix.activity.TousuJinduActivity;
import cn.zalterix.activity.ZhuijiaCommentActivity;
import cn.zalterix.camera.activity.MyCameraActivity;
import cn.zalterix.utils.SharedPreUtil;
import cn.zalterix.view.ShowFullImageActivity;
import server.StubServer;

/** E-records and one repair order, reminding a shop, rating, complaining, my reviews and complaints. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordAndReviewTest extends AppTest {

    /**
     * Password hash sent unchanged by newUser both to register and to LOGIN, so the freshly
     * registered account can log in with it.
     */
    private static final String MD5_123456 = "e10adc3949ba59abbe56e057f20f883e";
    /**
     * Login token of the user made by the latest newUser call; every direct `call` in a test sends
     * it, so newUser must run first.
     */
    private String token;

    /**
     * Runs before each test so that any app code checking the external storage state sees it as
     * mounted.
     */
    @Before
    public void storageMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    // ------------------------------------------------------------ tests

    @Test
    public void eRecordListSwitchCarDetailPieAndDisclose() throws Exception {
        // Two plates give the user a second car for the switch at the end of this test; the first
        // plate becomes the default one the records screen opens with.
        newUser("苏A12345", "苏A88888");
        ActivityController<CarERecordActivity> recCtl = openRecords("苏A12345");
        CarERecordActivity rec = recCtl.get();
        ListView lv = rec.findViewById(R.id.lstv);
        waitUntil("records", () -> lv.getAdapter().getCount() == 3);
        String row0 = texts(row(lv, 0));
        // The row's total of 615 is the sum of the order's 385 parts, 50 tests and 180 labour
        // checked on the pie chart below.
        assertTrue(row0, row0.contains("2025-03-01") && row0.contains("南京新街口汽车综合维修厂") && row0.contains("615")
                && row0.contains("更换机油 更换机滤 四轮定位"));
        assertTrue(texts(row(lv, 2)).contains("玄武汽车快修中心"));

        // one repair order: 385 parts, 50 tests, 180 labour
        row(lv, 0).performClick();
        // Clicking a row starts the detail screen for that order; `next` is given the list
        // activity and the expected class.
        CarERecordDetailActivity d = next(rec, CarERecordDetailActivity.class);
        PieChart chart = d.findViewById(R.id.chart1);
        waitUntil("the order", () -> chart.getData() != null);
        String all = texts(d.getWindow().getDecorView());
        assertTrue(all, all.contains("企业名称：南京新街口汽车综合维修厂") && all.contains("工单编号：\nGD2025030101")
                && all.contains("车牌号：苏A12345") && all.contains("￥385.0") && all.contains("全合成机油"));
        // The detail screen must show the mileage only as a labelled value, so the bare label text
        // may not appear anywhere in the window.
        assertFalse("no stray labels beside the labelled values", all.contains("里程数"));
        List<Entry> slices = chart.getData().getDataSets().get(0).getYVals();
        // Each slice is its cost over the 615 total: 385/615 ≈ 0.6260, 50/615 ≈ 0.0813 and 180/615
        // ≈ 0.2927, with slices 1 and 3 zero. The loop also checks that every entry keeps its x
        // index, so a zero slice still holds its place.
        float[] want = {385f / 615, 0, 50f / 615, 0, 180f / 615};
        for (int i = 0; i < 5; i++) {
            assertEquals("slice " + i + " index", i, slices.get(i).getXIndex());
            assertEquals(want[i], slices.get(i).getVal(), 1e-4);
        }
        // Looks up the x label through the last slice's own index, so a label list out of step
        // with the entries fails here.
        assertEquals("合计工时费", chart.getData().getXVals().get(slices.get(4).getXIndex()));

        TextView count = d.findViewById(R.id.ace_count_tv);
        // Strips every non-digit, so a count text holding the number 3 parses to 3. Any other
        // digit in the text would be glued onto the number.
        int before = Integer.parseInt(count.getText().toString().replaceAll("\\D", ""));
        d.findViewById(R.id.ace_gongkai_bt).performClick();
        // waitForToast resets the toast afterwards, so the second wait below can only match a new
        // toast.
        waitForToast("提醒公开成功！");
        assertEquals("已有" + (before + 1) + "位车主提醒过该企业信息公开", count.getText().toString());
        assertFalse(d.findViewById(R.id.ace_gongkai_bt).isEnabled());
        // the server counts it; a second request from the same owner is refused
        CarERecordDetailActivity again = start(CarERecordDetailActivity.class, d.getIntent());
        TextView count2 = again.findViewById(R.id.ace_count_tv);
        waitUntil("the order again", () -> count2.getText().toString().contains("" + (before + 1)));
        again.findViewById(R.id.ace_gongkai_bt).performClick();
        waitForToast("您已提醒过该企业");

        // switch to the other verified car
        rec.findViewById(R.id.fm_cheliang_rl).performClick();
        MineCarBarnSelectActivity sel = next(rec, MineCarBarnSelectActivity.class);
        ListView cars = sel.findViewById(R.id.am_carlist_lv);
        waitUntil("my cars", () -> cars.getAdapter().getCount() == 2);
        rowWith(cars, "苏A88888").performClick();
        // Picking a car closes the selector at once. The records list reloads only when
        // pause/resume runs its lifecycle again on the next line.
        assertTrue(sel.isFinishing());
        recCtl.pause().resume();
        waitUntil("the other car's records", () -> lv.getAdapter().getCount() == 1);
        assertEquals("苏A88888", ((TextView) rec.findViewById(R.id.fm_carno_tv)).getText().toString());
        assertTrue(texts(row(lv, 0)).contains("南京宝华4S店"));
    }

    @Test
    public void eRecordNeedsAVerifiedCar() throws Exception {
        // Any plate other than the two known ones gets engine number 000000 in newUser; this test
        // expects such a car to bring up the verification dialog instead of records.
        newUser("苏B54321");
        CarERecordActivity rec = openRecords("苏B54321").get();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("车辆验证通过后，才可查看维修记录哦！", shadowOf(dlg).getMessage().toString());
        // The dialog's positive button closes the records screen as well as the dialog.
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("closed", rec::isFinishing);
    }

    @Test
    public void remindAShop() throws Exception {
        newUser("苏A12345");
        CarERecordActivity rec = openRecords("苏A12345").get();
        // This button opens the shop search titled for reminders, checked on the next lines.
        rec.findViewById(R.id.acr_tixing_bt).performClick();
        SearchMaintenceActivity search = next(rec, SearchMaintenceActivity.class);
        assertEquals("企业提醒", ((TextView) search.findViewById(R.id.title)).getText().toString());
        search.findViewById(R.id.asm_name_bt).performClick();
        // Submitting an empty keyword is rejected with a toast before any request is sent, so no
        // wait is needed.
        assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.asm_name_et)).setText("途快修");
        search.findViewById(R.id.asm_name_bt).performClick();
        ListView lv = search.findViewById(R.id.asm_list_lv);
        waitUntil("shops", () -> lv.getAdapter().getCount() == 2);
        View shop = rowWith(lv, "途快修连锁（江宁店）");
        // Passes the row's child index as its position, which matches the adapter position only
        // while the list is scrolled to the top.
        lv.performItemClick(shop, lv.indexOfChild(shop), 0);
        QiyetixingActivity q = next(search, QiyetixingActivity.class);
        assertEquals("途快修连锁（江宁店）", ((EditText) q.findViewById(R.id.aq_qiyename_et)).getText().toString());

        // The form checks its fields in order: plate, then repair month, then content. Each submit
        // below fills one more field and expects the next field's message.
        q.findViewById(R.id.aq_submit_bt).performClick();
        assertEquals("请填写正确车牌号", ShadowToast.getTextOfLatestToast());
        ((EditText) q.findViewById(R.id.aq_chepaihao_et)).setText("12345");
        q.findViewById(R.id.aq_submit_bt).performClick();
        assertEquals("请选择维修时间", ShadowToast.getTextOfLatestToast());
        q.findViewById(R.id.aq_weixiushijian_et).performClick();
        ListView months = (ListView) shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView();
        // The popup lists the months from position 0, so position 2 is the third month, shown as
        // the text asserted next.
        months.performItemClick(null, 2, 0);
        assertEquals("三月", ((TextView) q.findViewById(R.id.aq_weixiushijian_et)).getText().toString());
        q.findViewById(R.id.aq_submit_bt).performClick();
        assertEquals("提醒内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) q.findViewById(R.id.aq_tixingneirong_et)).setText("请上传三月的保养记录");
        q.findViewById(R.id.aq_submit_bt).performClick();
        waitForToast("提醒成功!");
        assertTrue(q.isFinishing());
        // Reads the last stored reminder from the server. The saved plate is the full 苏A12345
        // though only 12345 was typed, and mid is the shop picked from the search.
        JsonObject w = lastOf("warns");
        assertEquals("4", w.get("mid").getAsString());
        assertEquals("苏A12345", w.get("cph").getAsString());
        assertEquals("三月", w.get("wxdate").getAsString());
        assertEquals("请上传三月的保养记录", w.get("content").getAsString());
    }

    @Test
    public void rateARepairWithAPhoto() throws Exception {
        newUser("苏A12345");
        ActivityController<CarERecordActivity> recCtl = openRecords("苏A12345");
        CarERecordActivity rec = recCtl.get();
        ListView lv = rec.findViewById(R.id.lstv);
        waitUntil("records", () -> lv.getAdapter().getCount() == 3);
        // Row 2 is the third record, the one at 玄武汽车快修中心, which no earlier step in this test has
        // rated.
        TextView rate = row(lv, 2).findViewById(R.id.item_pingjia_tv);
        assertEquals("评价", rate.getText().toString());
        rate.performClick();
        CommentActivity c = next(rec, CommentActivity.class);
        assertEquals("评论", ((TextView) c.findViewById(R.id.title)).getText().toString());
        // Tapping the medium rating sets the grade that shows as 中评 in the review list later.
        c.findViewById(R.id.pinglun_zhongping_tv).performClick();
        // One star value per rating bar, in bar order; the first and last are read back from the
        // review row at the end.
        int[] stars = {4, 3, 5, 4, 2};
        int[] bars = {R.id.item_grade01_Rb, R.id.item_grade02_Rb, R.id.item_grade03_Rb, R.id.item_grade04_Rb, R.id.item_grade05_Rb};
        for (int i = 0; i < 5; i++) {
            ((RatingBar) c.findViewById(bars[i])).setRating(stars[i]);
        }
        ((EditText) c.findViewById(R.id.pinglun_content_et)).setText("空调修好了但等太久");
        // The photo is added before submit so the review carries its uploaded URL, which the
        // full-image screen must receive as "path".
        String url = photo(c, R.id.pinglun_photo_iv01);
        c.findViewById(R.id.pinglun_submit_bt).performClick();
        waitForToast("评价成功");
        assertTrue(c.isFinishing());

        // pause/resume makes the records screen reload, after which the rated row's button changes
        // from 评价 to 查看评价.
        recCtl.pause().resume();
        waitUntil("rated", () -> "查看评价".contentEquals(((TextView) row(lv, 2).findViewById(R.id.item_pingjia_tv)).getText()));
        row(lv, 2).findViewById(R.id.item_pingjia_tv).performClick();
        MyCommentActivity mine = next(rec, MyCommentActivity.class);
        ListView reviews = mine.findViewById(R.id.lstv);
        waitUntil("my review", () -> reviews.getAdapter().getCount() == 1);
        View r = row(reviews, 0);
        String t = texts(r);
        assertTrue(t, t.contains("中评") && t.contains("玄武汽车快修中心") && t.contains("空调修好了但等太久") && t.contains("苏A12345"));
        assertEquals(4f, ((RatingBar) r.findViewById(R.id.item_grade01_Rb)).getRating(), 0);
        assertEquals(2f, ((RatingBar) r.findViewById(R.id.item_grade05_Rb)).getRating(), 0);
        r.findViewById(R.id.item_tupian1_iv).performClick();
        assertEquals(url, next(mine, ShowFullImageActivity.class).getIntent().getStringExtra("path"));
    }

    @Test
    public void complainWithAPhoto() throws Exception {
        newUser("苏A12345");
        ActivityController<CarERecordActivity> recCtl = openRecords("苏A12345");
        CarERecordActivity rec = recCtl.get();
        ListView lv = rec.findViewById(R.id.lstv);
        waitUntil("records", () -> lv.getAdapter().getCount() == 3);
        // Row 0 is the first record, at 南京新街口汽车综合维修厂, the shop the complaint later shows under.
        TextView complain = row(lv, 0).findViewById(R.id.item_tousu_tv);
        assertEquals("投诉", complain.getText().toString());
        complain.performClick();
        ComplainActivity c = next(rec, ComplainActivity.class);
        // An empty complaint is refused with a toast before the photo or text is added.
        c.findViewById(R.id.tousu_submit_bt).performClick();
        assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast());
        String url = photo(c, R.id.tousu_photo_iv01);
        ((EditText) c.findViewById(R.id.tousu_content_et)).setText("换机油后漏油");
        c.findViewById(R.id.tousu_submit_bt).performClick();
        waitForToast("投诉成功");
        assertTrue(c.isFinishing());

        recCtl.pause().resume();
        // After a complaint the row's button text becomes 查看投诉, and it opens the complaints list
        // instead of the form.
        waitUntil("complained", () -> "查看投诉".contentEquals(((TextView) row(lv, 0).findViewById(R.id.item_tousu_tv)).getText()));
        row(lv, 0).findViewById(R.id.item_tousu_tv).performClick();
        MyCommentActivity mine = next(rec, MyCommentActivity.class);
        ListView list = mine.findViewById(R.id.lstv);
        waitUntil("my complaint", () -> list.getAdapter().getCount() == 1);
        View r = row(list, 0);
        String t = texts(r);
        assertTrue(t, t.contains("南京新街口汽车综合维修厂") && t.contains("投诉中") && t.contains("换机油后漏油") && t.contains("苏A12345"));
        r.findViewById(R.id.item_tupian1_iv).performClick();
        assertEquals(url, next(mine, ShowFullImageActivity.class).getIntent().getStringExtra("path"));
    }

    @Test
    public void myReviewsFollowUpAndChangeToPositive() throws Exception {
        newUser("苏A12345");
        // Grade 2 is expected to show as 中评 in the list; reviewRowOpensItsDetail shows grade 1 as
        // 差评.
        evaluate("E1002", 2, "轮胎有点贵");
        ActivityController<MyCommentActivity> ctl = openMine(R.id.fm_pingjia_rl);
        MyCommentActivity mine = ctl.get();
        ListView lv = mine.findViewById(R.id.lstv);
        waitUntil("my review", () -> lv.getAdapter().getCount() == 1);
        String t = texts(row(lv, 0));
        assertTrue(t, t.contains("中评") && t.contains("途快修连锁（鼓楼店）") && t.contains("轮胎有点贵"));

        row(lv, 0).findViewById(R.id.item_zhuijia_bt).performClick();
        ZhuijiaCommentActivity z = next(mine, ZhuijiaCommentActivity.class);
        // Submitting an empty follow-up is rejected before any request.
        z.findViewById(R.id.pinglun_submit_bt).performClick();
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
        ((EditText) z.findViewById(R.id.alert_content_et)).setText("一周后胎压正常");
        z.findViewById(R.id.pinglun_submit_bt).performClick();
        waitForToast("评价成功");
        assertTrue(z.isFinishing());
        ctl.pause().resume();
        waitUntil("the follow-up", () -> texts(row(lv, 0)).contains("一周后胎压正常"));
        // A review with a follow-up hides its follow-up button, so a second follow-up cannot be
        // started from the row.
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.item_zhuijia_bt).getVisibility());

        row(lv, 0).findViewById(R.id.item_gaihaoping_bt).performClick();
        CommentActivity c = next(mine, CommentActivity.class);
        assertEquals("改为好评", ((TextView) c.findViewById(R.id.title)).getText().toString());
        ((EditText) c.findViewById(R.id.pinglun_content_et)).setText("老板退了差价");
        c.findViewById(R.id.pinglun_submit_bt).performClick();
        waitForToast("评价成功");
        ctl.pause().resume();
        // After the change to positive, the grade label reads 好评 and the whole action area of the
        // row is hidden.
        waitUntil("now positive", () -> "好评".contentEquals(((TextView) row(lv, 0).findViewById(R.id.pinglun_zhuangtai_tv)).getText()));
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.item_pingjia_rl).getVisibility());
    }

    @Test
    public void reviewRowOpensItsDetail() throws Exception {
        newUser("苏A12345");
        // evaluate returns the server's eid of the new review, which the detail screen must
        // receive as its "eid" extra.
        int eid = evaluate("E1001", 1, "保养后异响");
        MyCommentActivity mine = openMine(R.id.fm_pingjia_rl).get();
        ListView lv = mine.findViewById(R.id.lstv);
        waitUntil("my review", () -> lv.getAdapter().getCount() == 1);
        row(lv, 0).performClick();
        // The detail screen is built from the intent the row click started, checked to target
        // MyCommentDetailActivity.
        ActivityController<MyCommentDetailActivity> dCtl = Robolectric.buildActivity(MyCommentDetailActivity.class,
                checked(mine, MyCommentDetailActivity.class)).setup();
        MyCommentDetailActivity d = dCtl.get();
        assertEquals(eid, d.getIntent().getIntExtra("eid", 0));
        TextView grade = d.findViewById(R.id.pinglun_zhuangtai_tv);
        // The grade label stays empty until the review loads, so a non-empty text marks the load
        // as done.
        waitUntil("the review", () -> grade.getText().length() > 0);
        String t = texts(d.getWindow().getDecorView());
        assertTrue(t, t.contains("差评") && t.contains("南京新街口汽车综合维修厂") && t.contains("保养后异响"));

        // Submitting without any change is enough here; after the toast, pause/resume reloads and
        // the grade must read 好评.
        d.findViewById(R.id.item_gaihaoping_bt).performClick();
        CommentActivity c = next(d, CommentActivity.class);
        c.findViewById(R.id.pinglun_submit_bt).performClick();
        waitForToast("评价成功");
        dCtl.pause().resume();
        waitUntil("now positive", () -> "好评".contentEquals(grade.getText()));
    }

    @Test
    public void complaintProgressAndRevoke() throws Exception {
        newUser("苏A12345");
        // Files the complaint straight on the server with an empty photo path, so the list has
        // exactly one complaint to show.
        call("servletCar", "fn", "submitComplaint", "token", token, "mid", "3", "pid", "E1002", "content", "轮胎鼓包", "path", "", "carNo", "苏A12345");
        MyCommentActivity mine = openMine(R.id.fm_pingjia_rl).get();
        // Switches the list from reviews to complaints; the wait below also checks the content, so
        // a stale reviews list cannot pass.
        mine.findViewById(R.id.amc_tousu_tv).performClick();
        ListView lv = mine.findViewById(R.id.lstv);
        waitUntil("my complaint", () -> lv.getAdapter().getCount() == 1 && texts(row(lv, 0)).contains("轮胎鼓包"));
        assertTrue(texts(row(lv, 0)).contains("投诉中"));

        // On a complaint row this button opens the progress screen, while item_zhuijia_bt revokes
        // the complaint further down.
        row(lv, 0).findViewById(R.id.item_gaihaoping_bt).performClick();
        TousuJinduActivity p = next(mine, TousuJinduActivity.class);
        TextView days = p.findViewById(R.id.atj_tianshu_tv);
        waitUntil("progress", () -> days.getText().length() > 0);
        String t = texts(p.getWindow().getDecorView());
        assertTrue(t, t.contains("企业名称：途快修连锁（鼓楼店）") && t.contains("距离管理部门介入还有7天时间"));
        // The progress list's rows are built only after populateItems, so texts on the list sees
        // the first step.
        shadowOf((ListView) p.findViewById(R.id.genzonglist)).populateItems();
        assertTrue(texts(p.findViewById(R.id.genzonglist)).contains("您已提交投诉"));

        row(lv, 0).findViewById(R.id.item_zhuijia_bt).performClick();
        waitForToast("操作成功！");
        waitUntil("revoked", () -> texts(row(lv, 0)).contains("已撤销"));
        // Once revoked, the revoke button is disabled so the complaint cannot be revoked twice.
        assertFalse(row(lv, 0).findViewById(R.id.item_zhuijia_bt).isEnabled());
        row(lv, 0).findViewById(R.id.item_gaihaoping_bt).performClick();
        TousuJinduActivity p2 = next(mine, TousuJinduActivity.class);
        ListView steps = p2.findViewById(R.id.genzonglist);
        // A revoked complaint has two steps, and the newest, the revocation, is listed first.
        waitUntil("revoked progress", () -> steps.getAdapter() != null && steps.getAdapter().getCount() == 2);
        shadowOf(steps).populateItems();
        assertTrue(texts(steps).startsWith("撤销投诉"));
    }

    @Test
    public void rateAfterLoadingMoreWithARetryThenTheDetailOffline() throws Exception {
        // the other verified car's one record, rated by no other case
        newUser("苏A88888");
        // This car has one record, so the rated row is row 0 both before and after the list
        // reloads.
        ActivityController<CarERecordActivity> recCtl = openRecords("苏A88888");
        CarERecordActivity rec = recCtl.get();
        ListView lv = rec.findViewById(R.id.lstv);
        waitUntil("records", () -> lv.getAdapter().getCount() == 1);
        // `sent` counts requests made by the app. The difference after pull-up must be exactly 1,
        // the request for the next page.
        int before = sent.get();
        pullUp(rec.findViewById(R.id.mPullRefreshView));
        settle();
        assertEquals("the next page asked for", 1, sent.get() - before);
        row(lv, 0).findViewById(R.id.item_pingjia_tv).performClick();
        CommentActivity c = next(rec, CommentActivity.class);
        ((EditText) c.findViewById(R.id.pinglun_content_et)).setText("换了空调滤芯");
        String url = photo(c, R.id.pinglun_photo_iv02);
        // While offline the submit fails with the retry toast and the screen stays open, so the
        // same form can be sent again below.
        offline(() -> {
            c.findViewById(R.id.pinglun_submit_bt).performClick();
            waitForToast("请求失败，请重试！");
        });
        c.findViewById(R.id.pinglun_submit_bt).performClick();
        waitForToast("评价成功");
        // the one photo is stored once, whatever the failed try before
        assertEquals(url, ((JsonObject) ((List<?>) server("evals")).get(0)).get("p_path").getAsString());

        // back on the list after loading more: page 1 again, the rated record shows its review
        recCtl.pause().resume();
        waitUntil("rated", () -> "查看评价".contentEquals(((TextView) row(lv, 0).findViewById(R.id.item_pingjia_tv)).getText()));
        // Reloading returns to page 1, so the list again holds the one record and not the extra
        // page.
        assertEquals(1, lv.getAdapter().getCount());

        // the review's detail, opened with the network down: its buttons wait for the review
        row(lv, 0).findViewById(R.id.item_pingjia_tv).performClick();
        MyCommentActivity mine = next(rec, MyCommentActivity.class);
        ListView reviews = mine.findViewById(R.id.lstv);
        waitUntil("my review", () -> reviews.getAdapter().getCount() == 1);
        row(reviews, 0).performClick();
        // Built without setup so that setup, and with it the first load of the review, can run
        // inside the offline block.
        ActivityController<MyCommentDetailActivity> dCtl = Robolectric.buildActivity(MyCommentDetailActivity.class,
                checked(mine, MyCommentDetailActivity.class));
        MyCommentDetailActivity d = dCtl.get();
        offline(() -> {
            dCtl.setup();
            waitForToast("请求失败，请重试！");
            // Pops every intent started so far, so the check below sees only what the two button
            // clicks start.
            while (shadowOf(d).getNextStartedActivity() != null) {
                // the screens started before, the camera among them
            }
            d.findViewById(R.id.item_zhuijia_bt).performClick();
            d.findViewById(R.id.item_gaihaoping_bt).performClick();
            // With the review not loaded, neither button starts a screen.
            assertEquals(null, shadowOf(d).getNextStartedActivity());
        });
        dCtl.pause().resume();
        // Once online, pause/resume reloads the review. The grade reads 好评 because no other grade
        // was tapped on the form, and the follow-up button then opens CommentActivity.
        waitUntil("the review", () -> text(d, R.id.pinglun_zhuangtai_tv).equals("好评"));
        d.findViewById(R.id.item_zhuijia_bt).performClick();
        assertEquals(CommentActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------ helpers

    /** A new user (registered by SMS code, logged in with the app's token) owning the given cars, the first the default. */
    private void newUser(String... plates) throws Exception {
        // Builds an 11-digit number starting 13 from a zero-padded random value below 10^9; for
        // example 42 gives 13000000042, so every run gets a new account.
        String phone = "13" + String.format("%09d", new Random().nextInt(1000000000));
        // Asks for an SMS code with an empty token and type 1; code 0 means the server accepted
        // the request.
        assertEquals(0, call("servletLogin", "fn", "sendCode", "token", "", "phone", phone, "type", "1").get("code").getAsInt());
        // The server's record of the last SMS sent to this phone supplies the code register needs.
        call("servletLogin", "fn", "register", "verification", StubServer.lastSms(phone), "username", phone, "password", MD5_123456);
        // The client picks its own 32-character hex token and sends it with LOGIN, and later
        // requests reuse it.
        token = UUID.randomUUID().toString().replace("-", "");
        JsonObject login = post("/appapi/users", "fn", "LOGIN", "token", token, "username", phone, "password", MD5_123456, "remeber", "1");
        assertEquals(login.toString(), "0", login.get("code").getAsString());
        for (String plate : plates) {
            // The two known plates get their own engine numbers; any other plate gets 000000.
            String engine = plate.equals("苏A12345") ? "123456" : plate.equals("苏A88888") ? "888888" : "000000";
            call("servletCar", "fn", "submitGarage", "token", token, "carNo", plate, "brand", "大众", "honda", "朗逸", "model", "2023款",
                    "fdjhm", engine, "picurl", "", "vehitype", "02");
        }
        // Storing token and username where the app reads its login lets MainActivity start as this
        // user.
        SharedPreUtil.putValue(app(), SharedPreUtil.USERINFO, "token", token);
        SharedPreUtil.putValue(app(), SharedPreUtil.USERINFO, "username", phone);
    }

    /**
     * Files a review for record pid straight on the server with eid and mid 0, no photo, the given
     * overall grade and 3 for each of the five sub-grades. It then returns the eid of the first
     * entry on page 1 of the user's reviews. That entry is the new one only because a fresh user
     * has no other review.
     */
    private int evaluate(String pid, int grade, String content) throws Exception {
        JsonObject r = call("servletCar", "fn", "submitEvaluate", "token", token, "eid", "0", "mid", "0", "pid", pid, "content", content,
                "path", "", "type", "1", "grade", "" + grade, "jssp", "3", "sfbz", "3", "dnhj", "3", "fwtd", "3", "wxzl", "3", "carNo", "");
        assertEquals(r.toString(), 0, r.get("code").getAsInt());
        JsonArray mine = call("servletCar", "fn", "getUserEvalList", "token", token, "page", "1").getAsJsonArray("result");
        return mine.get(0).getAsJsonObject().get("eid").getAsInt();
    }

    /** MainActivity → "mine" tab, logged in, the default car loaded; then the given row of the tab. */
    private MainActivity mineTab(String plate) {
        // Waits for the app to report login, opens the fifth tab, and, when a plate is given,
        // waits until the stored default car is that plate; null skips that wait.
        MainActivity main = start(MainActivity.class, null);
        waitUntil("logged in", () -> MyApplication.getInstance(main).isLogin());
        main.findViewById(R.id.layout_fifth).performClick();
        waitUntil("my car", () -> plate == null || plate.equals(SharedPreUtil.getValue(main, SharedPreUtil.CARINFO, "chepaihao")));
        ShadowActivity s = shadowOf(main);
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue
        // and the caller's next pop gets the intent of its own click.
        while (s.getNextStartedActivity() != null) {
            // the first run's city picker
        }
        return main;
    }

    /**
     * Opens the records row of the mine tab and fully sets up the records screen from the intent
     * that click started.
     */
    private ActivityController<CarERecordActivity> openRecords(String plate) {
        MainActivity main = mineTab(plate);
        main.findViewById(R.id.fm_dangan_rl).performClick();
        return Robolectric.buildActivity(CarERecordActivity.class, checked(main, CarERecordActivity.class)).setup();
    }

    /**
     * Opens the given row of the mine tab, which starts MyCommentActivity, and fully sets that
     * screen up.
     */
    private ActivityController<MyCommentActivity> openMine(int rowId) {
        MainActivity main = mineTab(null);
        main.findViewById(rowId).performClick();
        return Robolectric.buildActivity(MyCommentActivity.class, checked(main, MyCommentActivity.class)).setup();
    }

    /**
     * Pops the next intent the activity started and asserts it targets cls; with no intent
     * started, the call on the null result throws.
     */
    private static Intent checked(Activity from, Class<?> cls) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return it;
    }

    /** Takes a photo for the given slot: camera from the pick dialog, MyCameraActivity hands back a real JPEG; returns its URL. */
    private String photo(Activity a, int slot) throws Exception {
        // Writes a 120×90 solid-colour bitmap as a JPEG at quality 90 into the cache directory,
        // one file per slot id, so the upload has real image bytes.
        File f = new File(a.getCacheDir(), "shot" + slot + ".jpg");
        Bitmap b = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 60, 40));
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        a.findViewById(slot).performClick();
        // The slot's click opens a picker dialog; choosing its camera option must start
        // MyCameraActivity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera).performClick();
        ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MyCameraActivity.class.getName(), cam.intent.getComponent().getClassName());
        // Snapshots the server's stored file names so the one new upload can be found by
        // difference.
        Set<String> before = new HashSet<>(files().keySet());
        // Hands back the JPEG's path as the camera result's "url" extra, which the screen then
        // uploads.
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, new Intent().putExtra("url", f.getPath()));
        waitForToast("上传成功");
        Set<String> added = new HashSet<>(files().keySet());
        added.removeAll(before);
        assertEquals(1, added.size());
        String name = added.iterator().next();
        // JPEG data begins with the byte 0xFF, so this checks that the stored bytes are the image
        // and not some other payload.
        assertEquals((byte) 0xFF, files().get(name)[0]);
        // The URL is the server's address with the stored file name, the same form the tests
        // compare with the review's saved path.
        return "http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/" + name;
    }

    /**
     * Waits for a toast with exactly this text, then clears the toast record. Without the reset, a
     * later wait for the same text would match this old toast at once.
     */
    private static void waitForToast(String text) {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /**
     * Builds the list's child views, then maps adapter position i to a child index by subtracting
     * the first visible position; an off-screen row yields null.
     */
    private static View row(ListView lv, int i) {
        shadowOf(lv).populateItems();
        return lv.getChildAt(i - lv.getFirstVisiblePosition());
    }

    /**
     * Returns the first built row whose texts contain the given text. Only rows that exist as
     * children are searched, and the search fails with an AssertionError when none match.
     */
    private static View rowWith(ListView lv, String text) {
        shadowOf(lv).populateItems();
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (texts(lv.getChildAt(i)).contains(text)) {
                return lv.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    // ------------------------------------------------------------ the stand-in, as the backend the app talks to

    private static JsonObject call(String servlet, String... kv) throws Exception {
        // Posts the key/value pairs to the named servlet under /ServletInterface/ and returns the
        // JSON reply.
        return post("/ServletInterface/" + servlet, kv);
    }

    /**
     * kv alternates names and values, so it must have an even length; an odd one throws on kv[i +
     * 1]. Values are URL-encoded as UTF-8 and the pairs joined with &, for example
     * "fn=LOGIN&token=…".
     */
    private static JsonObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        URL url = new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.US_ASCII)).getAsJsonObject();
    }

    /**
     * Reads the named field of the running StubServer by reflection, so a test can check what the
     * server stored without an endpoint for it.
     */
    private static Object server(String field) throws Exception {
        Field f = StubServer.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(runningServer());
    }

    /**
     * Returns the newest entry of the named list on the server; an empty list throws.
     */
    @SuppressWarnings("unchecked")
    private static JsonObject lastOf(String table) throws Exception {
        List<JsonObject> l = (List<JsonObject>) server(table);
        return l.get(l.size() - 1);
    }

    /**
     * The server's stored uploads, keyed by the file name that ends the photo URL.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, byte[]> files() throws Exception {
        return (Map<String, byte[]>) server("files");
    }
}
