/*
 * Drives the app's question-and-answer screens end to end under Robolectric, against a local
 * server that the app reaches through the port held in the http.proxyPort system property. Each
 * test starts from MainActivity, clicks real views and follows each screen it opens from the
 * intents its parent started; results set by a child are passed back to the parent explicitly with
 * returnResult. The list helpers build fresh row views from each ListView's adapter instead of
 * reading laid-out children, so checks see the adapter's data as soon as it changes. Network
 * toggles, pull gestures and controller lifecycle calls exercise paging, failed loads and
 * returning to a screen.
 */
package cn.zalterix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zalterix.activity.LoginActivity;
import cn.zalterix.activity.MainActivity;
import cn.zalterix.activity.ZiXunQicheWendaActivity;
import cn.zalterix.activity.ZiXunSearchActivity;
import cn.zalterix.activity.ZixunCainaSucDialog;
import cn.zalterix.activity.ZixunCarBrandActivity;
import cn.zalterix.activity.ZixunCarBrandDuoXuanActivity;
import cn.zalterix.activity.ZixunQuChakanActivity;
import cn.zalterix.activity.ZixunTiwenActivity;
import cn.zalterix.activity.ZixunTiwenFenleiDialog;
import cn.zalterix.activity.ZixunTiwenXiangqingActivity;
import cn.zalterix.activity.ZixunZJFenleiDuoxuanActivity;
import cn.zalterix.activity.ZixunZhuanjiaLiebiaoActivity;
import cn.zalterix.activity.ZixunZhuanjiaSXDialog;
import cn.zalterix.activity.ZixunZhuanjiaXiangqingActivity;
import cn.zalterix.camera.activity.MyCameraActivity;
import cn.zalterix.view.ShowFullImageActivity;
import server.StubServer;

/** Q&A: browse, search, ask, my questions and adopting, experts. */
public class QaTest extends AppTest {

    /**
     * Runs before every test, so each screen that checks external storage finds it reported as
     * mounted.
     */
    @Before
    public void storageMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    // ------------------------------------------------------------ helpers

    /** MainActivity with the Q&A tab shown and its question list loaded. */
    static MainActivity askTab() {
        // Opened with a null second argument, the form every test here uses to start the main
        // screen.
        MainActivity main = start(MainActivity.class, null);
        // The third bottom tab holds the Q&A list; its list view may not exist until the tab is
        // shown, hence the null check in the wait below.
        main.findViewById(R.id.layout_third).performClick();
        // Waiting for at least one row rather than a count keeps this helper usable both on the
        // seeded server and after freshServer plus added questions.
        waitUntil("the Q&A list", () -> main.findViewById(R.id.lstv) != null && rows(main.findViewById(R.id.lstv)).size() > 0);
        return main;
    }

    /** Logs the seeded user in on the LoginActivity the given screen just opened. */
    static void login(Activity from) {
        // Fails the calling test unless the screen just acted on started LoginActivity; callers
        // click a login-gated button once to get here, then click it again after this returns.
        LoginActivity l = next(from, LoginActivity.class);
        ((EditText) l.findViewById(R.id.login_username_ev)).setText("13800138000");
        ((EditText) l.findViewById(R.id.login_password_ev)).setText("123456");
        // Submitting is asynchronous, so the helper returns only once the application object
        // reports a logged-in user, and later gated clicks go straight through.
        l.findViewById(R.id.login_submit_bt).performClick();
        waitUntil("login", () -> MyApplication.getInstance(l).isLogin());
    }

    /** The rows of a list (header views left out), each made by its adapter. */
    static List<View> rows(View list) {
        // Throws ClassCastException when given any view that is not a ListView; every caller
        // passes a list id.
        ListView lv = (ListView) list;
        ListAdapter a = lv.getAdapter();
        List<View> r = new ArrayList<>();
        // With a wrapped adapter the count includes header and footer views, so positions run from
        // the header count to count minus footers. Example: 1 header, 10 items and 1 footer give a
        // count of 12 and i from 1 to 10, ten rows. A list with no adapter yet yields an empty
        // result, which lets waits poll before data arrives.
        for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
            // A null convertView makes the adapter inflate a new view each time, so the returned
            // rows are not the ones on screen; clicking one reaches only listeners the adapter set
            // on the row itself, not the list's item-click listener.
            r.add(a.getView(i, null, lv));
        }
        return r;
    }

    /**
     * Joins each row's text with a trailing bar, giving one string that substring checks and
     * failure messages can use; an empty list gives an empty string.
     */
    static String rowTexts(View list) {
        StringBuilder sb = new StringBuilder();
        for (View v : rows(list)) sb.append(texts(v)).append("|");
        return sb.toString();
    }

    /** The first row showing the text. */
    static View row(View list, String text) {
        // Matches by substring on the row's collected text, so a short fragment of a question is
        // enough and the earliest matching row wins.
        for (View v : rows(list)) if (texts(v).contains(text)) return v;
        // fail throws, so the null return after it is never reached; it only satisfies the
        // compiler.
        fail("no row with " + text + " in " + rowTexts(list));
        return null;
    }

    /** Taps the row showing the text through the list's item-click listener. */
    static void tapItem(View list, String text) {
        // Use this instead of row(...).performClick() when the screen reacts through the
        // ListView's item-click listener rather than through listeners on the row.
        ListView lv = (ListView) list;
        List<View> r = rows(lv);
        for (int i = 0; i < r.size(); i++) {
            if (texts(r.get(i)).contains(text)) {
                // The adapter position adds the header count back, because rows() dropped the
                // headers; the id passed is the index among the data rows only.
                lv.performItemClick(r.get(i), i + lv.getHeaderViewsCount(), i);
                return;
            }
        }
        fail("no row with " + text + " in " + rowTexts(list));
    }

    /** The visible view showing exactly this text. */
    static View byText(View root, String text) {
        // Depth-first search in child order. A view that is INVISIBLE or GONE, together with its
        // whole subtree, is skipped, and the text must equal the whole TextView text, not just
        // contain it.
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        // Callers chain performClick onto the result, so a test expects the text to be present,
        // often after waiting for byText to stop returning null.
        return null;
    }

    /** Hands the result the child set back to the parent that started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        // The child must already have called finish after setting its result; otherwise no result
        // would exist yet and the assertion stops the test.
        assertTrue(child.isFinishing());
        // Robolectric matches the child's starting intent against the parent's started-for-result
        // requests to recover the request code, then calls the parent's onActivityResult with the
        // child's code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The controller of the activity the given one started last, created and shown; its answers not waited for. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        // Taking the next started intent removes it from the parent's queue, so each started
        // screen can be opened only once, whether here or through next.
        Intent it = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + it, it != null && it.getComponent().getClassName().equals(cls.getName()));
        // setup runs create, start, resume and makes the window visible. Returning the controller
        // lets a test later pause, stop, restart and resume the screen, as the paging test does.
        return Robolectric.buildActivity(cls, it).setup();
    }

    /** A new stand-in on the same port with the seed data only (the app's client keeps its proxy port). */
    static void freshServer() throws IOException {
        // Integer.getInteger reads a system property; if it is unset the null result fails to
        // unbox and the method throws before stopping anything.
        int port = Integer.getInteger("http.proxyPort");
        // Stopping first frees the port so the new server can bind the same one, and everything
        // added since the last start is dropped.
        StubServer.stop();
        StubServer.start(port);
    }

    /** Scrolls the list to its end and pulls up to load more. */
    static void loadMore(Activity a) {
        // Selecting the last position moves the list to its end; idling the main looper then runs
        // the layout and scroll posts this queues, so the pull-up below starts from the bottom.
        ListView lv = a.findViewById(R.id.lstv);
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The negative distance pulls upward to load the next page; the refresh steps elsewhere
        // pass a positive 600 to pull down.
        drag(a.findViewById(R.id.mPullRefreshView), -600);
    }

    /** A touch on the screen's letter side bar, at its top. */
    static void touchSideBar(Activity a) {
        // The side bar id is looked up on the given screen, so only screens whose layout has this
        // bar can be passed.
        View side = a.findViewById(R.id.sidrbar);
        long t = SystemClock.uptimeMillis();
        // A down at (5, 5) in the bar's own coordinates, then an up 50 ms later at the same point,
        // is a tap near the top of the bar; meta state 0 means no modifier keys.
        side.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        side.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Load more with the network gone, then again with it back. */
    static void loadMoreAfterAFailure(Activity a) throws IOException {
        // The first load-more is issued with the network off so that its request fails; settle
        // lets that failure be handled before the network returns.
        network(false);
        loadMore(a);
        settle();
        network(true);
        // The second attempt must fetch the same page again, since the failed one added nothing;
        // the calling test then checks the exact row count so a skipped or repeated page would
        // show.
        loadMore(a);
    }

    /** Whether the row's check mark shows it picked. */
    static boolean checked(View row) {
        // The background's resource id identifies the check state: true only when the drawable was
        // created from chekumorenstatus, false for any other drawable.
        return shadowOf(row.findViewById(R.id.item_moren_tv).getBackground()).getCreatedFromResId() == R.drawable.chekumorenstatus;
    }

    /**
     * Only the latest toast is read, so checks against it must follow the action that shows it; an
     * earlier toast from the same test would be overwritten.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ------------------------------------------------------------ browse

    @Test
    public void browseByCategoryAndSolvedState() {
        MainActivity main = askTab();
        View root = main.getWindow().getDecorView();
        View list = main.findViewById(R.id.lstv);
        // The Q&A tab's header shows expert names from the seed, so the decor view's text must
        // contain one of them once the list has loaded.
        assertTrue(texts(root).contains("李明"));
        assertTrue(rowTexts(list).contains("朗逸多久做一次保养比较合适？"));
        // category 故障 (the third type)
        byText(root, "故障").performClick();
        // The wait requires both that the default question is gone and that the category's
        // question is present, which proves the list was replaced rather than appended to.
        waitUntil("故障 questions", () -> !rowTexts(list).contains("朗逸") && rowTexts(list).contains("冷车启动时发动机有异响"));
        // unsolved / solved
        main.findViewById(R.id.fa_quchakan_tv).performClick();
        ZixunQuChakanActivity qc = next(main, ZixunQuChakanActivity.class);
        View qcList = qc.findViewById(R.id.lstv);
        waitUntil("unsolved", () -> rowTexts(qcList).contains("宝马3系可以加装倒车影像吗？"));
        assertFalse(rowTexts(qcList).contains("朗逸多久"));
        qc.findViewById(R.id.amc_yijiejue_tv).performClick();
        waitUntil("solved", () -> rowTexts(qcList).contains("朗逸多久做一次保养比较合适？"));
        assertFalse(rowTexts(qcList).contains("宝马3系"));
        // The solved question's row reacts to its own click listener, so row(...).performClick()
        // opens its detail screen.
        row(qcList, "朗逸多久").performClick();
        ZixunTiwenXiangqingActivity d = next(qc, ZixunTiwenXiangqingActivity.class);
        View answers = d.findViewById(R.id.lstv);
        // The seeded solved question has exactly two answers; waiting for the exact count keeps
        // the later assertions from running on a half-filled list.
        waitUntil("answers", () -> rows(answers).size() == 2);
        assertEquals("朗逸多久做一次保养比较合适？", text(d, R.id.amc_content_tv));
        assertTrue(text(d, R.id.amc_renshu_tv).contains("2个维修专家解答"));
        View adopted = row(answers, "一般5000到7500公里");
        // On a solved question the adopted answer shows the adopted mark and hides its adopt
        // button.
        assertEquals(View.VISIBLE, adopted.findViewById(R.id.item_cainalogo_iv).getVisibility());
        assertEquals(View.GONE, adopted.findViewById(R.id.item_caina_bt).getVisibility());
    }

    // ------------------------------------------------------------ search

    @Test
    public void searchByKeywordHistoryAndBrand() {
        MainActivity main = askTab();
        main.findViewById(R.id.fa_sousuo_rl).performClick();
        ZiXunSearchActivity s = next(main, ZiXunSearchActivity.class);
        // Before any brand is picked, the search screen shows the all-models label.
        assertEquals("全部车型", text(s, R.id.asm_wodechexing_tv02));
        ((EditText) s.findViewById(R.id.asm_name_et)).setText("异响");
        s.findViewById(R.id.asm_name_bt).performClick();
        ZiXunQicheWendaActivity r = next(s, ZiXunQicheWendaActivity.class);
        View list = r.findViewById(R.id.lstv);
        waitUntil("results", () -> rows(list).size() > 0);
        // Exactly one seeded question matches the keyword, so the result list must hold one row
        // and no more.
        assertEquals(1, rows(list).size());
        assertTrue(rowTexts(list).contains("冷车启动时发动机有异响是什么原因？"));
        // the search is kept in the history; the brand is picked from a filtered list
        main.findViewById(R.id.fa_sousuo_rl).performClick();
        ZiXunSearchActivity s2 = next(main, ZiXunSearchActivity.class);
        View history = s2.findViewById(R.id.asm_list_lv);
        waitUntil("history", () -> rowTexts(history).contains("异响"));
        s2.findViewById(R.id.asm_changeche_bt).performClick();
        ZixunCarBrandActivity b = next(s2, ZixunCarBrandActivity.class);
        View brands = b.findViewById(R.id.country_lvcountry);
        // The seed has six brands; the filter below must narrow them at once, since its assertion
        // is not wrapped in a wait.
        waitUntil("brands", () -> rows(brands).size() == 6);
        ((EditText) b.findViewById(R.id.filter_edit)).setText("丰田");
        assertEquals(1, rows(brands).size());
        // Brand, series and model are picked one after another in the same list view, each tap
        // replacing its rows, so each step waits for the next level's text.
        tapItem(brands, "丰田");
        waitUntil("series", () -> rowTexts(brands).contains("卡罗拉"));
        tapItem(brands, "卡罗拉");
        waitUntil("models", () -> rowTexts(brands).contains("2023款 1.2T 先锋版"));
        tapItem(brands, "2023款 1.2T 先锋版");
        // The picker finishes after the model is chosen; the search screen then shows only the
        // brand name.
        returnResult(s2, b);
        assertEquals("丰田", text(s2, R.id.asm_wodechexing_tv02));
        // Tapping a history row reruns that search, now limited to the picked brand, which the
        // result screen shows in its header and in its rows.
        tapItem(history, "异响");
        ZiXunQicheWendaActivity r2 = next(s2, ZiXunQicheWendaActivity.class);
        View list2 = r2.findViewById(R.id.lstv);
        assertEquals("丰田", text(r2, R.id.amc_pingjia_tv));
        waitUntil("brand results", () -> rowTexts(list2).contains("冷车启动时发动机有异响是什么原因？"));
        assertTrue(rowTexts(list2).contains("丰田 卡罗拉"));
    }

    // ------------------------------------------------------------ ask

    @Test
    public void askWithCategoryCarAndPhoto() throws Exception {
        MainActivity main = askTab();
        main.findViewById(R.id.fa_tiwen_rl).performClick();
        // Asking is login-gated: the first click opens LoginActivity, and the click is repeated
        // once the login completes.
        login(main);
        main.findViewById(R.id.fa_tiwen_rl).performClick();
        ZixunTiwenActivity t = next(main, ZixunTiwenActivity.class);
        EditText content = t.findViewById(R.id.tiwen_content_et);
        // An empty description is rejected by the app with a toast before anything is sent.
        t.findViewById(R.id.tiwen_submit_bt).performClick();
        assertEquals("请输入描述内容", toast());
        content.setText("怎么办");
        t.findViewById(R.id.tiwen_submit_bt).performClick();
        // A three-character text fails the app's own length check, with no request made.
        assertEquals("字数限制在5到100之间", toast());
        // category
        t.findViewById(R.id.tiwen_fenlei_rl).performClick();
        ZixunTiwenFenleiDialog f = next(t, ZixunTiwenFenleiDialog.class);
        View fr = f.getWindow().getDecorView();
        waitUntil("categories", () -> byText(fr, "维修") != null);
        byText(fr, "维修").performClick();
        f.findViewById(R.id.tiwen_fenlei_ok).performClick();
        returnResult(t, f);
        assertEquals("维修", text(t, R.id.aa_chexi2_tv));
        // car model
        t.findViewById(R.id.tiwen_chexing_rl).performClick();
        ZixunCarBrandActivity b = next(t, ZixunCarBrandActivity.class);
        // The all-models-general option finishes the picker at once with its result, without
        // loading any brand.
        b.findViewById(R.id.zixun_tongyong_tv).performClick();
        returnResult(t, b);
        assertTrue(text(t, R.id.aa_chexing2_tv).startsWith("全部车型通用"));
        // a photo from the camera
        File jpeg = new File(app().getCacheDir(), "question.jpg");
        BufferedImage im = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        // 0xff0000 is pure red in RGB; one coloured pixel keeps the image from being uniform.
        im.setRGB(10, 10, 0xff0000);
        ImageIO.write(im, "jpg", jpeg);
        t.findViewById(R.id.tiwen_photo_iv01).performClick();
        // The photo slot first shows a dialog; its camera entry starts MyCameraActivity for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult cam = shadowOf(t).getNextStartedActivityForResult();
        assertEquals(MyCameraActivity.class.getName(), cam.intent.getComponent().getClassName());
        // The camera screen is not run; the test feeds its result as RESULT_OK with the file path
        // in the url extra, which makes the screen upload the photo.
        shadowOf(t).receiveResult(cam.intent, Activity.RESULT_OK, new Intent().putExtra("url", jpeg.getPath()));
        waitUntil("upload", () -> "上传成功".equals(toast()));
        // the server trims the text and refuses it
        content.setText("  刹车抖   ");
        t.findViewById(R.id.tiwen_submit_bt).performClick();
        waitUntil("refusal", () -> "问题描述需5到100个字".equals(toast()));
        // The suffix from System.nanoTime() makes the question unique, so the later searches match
        // this run's question and not one left on the server by another test or run.
        String question = "刹车时方向盘抖动是什么原因" + System.nanoTime() % 100000;
        content.setText(question);
        t.findViewById(R.id.tiwen_submit_bt).performClick();
        waitUntil("asked", () -> "提问成功".equals(toast()));
        // A successful ask finishes the ask screen.
        assertTrue(t.isFinishing());
        // in my questions
        main.findViewById(R.id.layout_fifth).performClick();
        waitUntil("mine tab", () -> main.findViewById(R.id.fm_tiwen_rl) != null);
        main.findViewById(R.id.fm_tiwen_rl).performClick();
        ZiXunQicheWendaActivity mine = next(main, ZiXunQicheWendaActivity.class);
        View mineList = mine.findViewById(R.id.lstv);
        waitUntil("my questions", () -> rowTexts(mineList).contains(question));
        // in its category, with the photo
        main.findViewById(R.id.layout_third).performClick();
        settle(); // the list still shows its old rows; the category buttons come back only with the head answer
        View list = main.findViewById(R.id.lstv);
        byText(main.getWindow().getDecorView(), "维修").performClick();
        // The list view is reused, so the wait needs the new question present and the other
        // category's seeded question gone.
        waitUntil("维修 questions", () -> rowTexts(list).contains(question) && !rowTexts(list).contains("朗逸"));
        row(list, question).performClick();
        ZixunTiwenXiangqingActivity d = next(main, ZixunTiwenXiangqingActivity.class);
        View photo = d.findViewById(R.id.item_neirongphoto1_iv);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // One uploaded photo fills only the first image slot; the second stays hidden.
        assertEquals(View.GONE, d.findViewById(R.id.item_neirongphoto2_iv).getVisibility());
        photo.performClick();
        ShowFullImageActivity full = next(d, ShowFullImageActivity.class);
        // The full-size screen gets the server's URL of the stored upload, not the local cache
        // path.
        assertTrue(full.getIntent().getStringExtra("path").matches("http://.*/up\\d+\\.jpg"));
    }

    // ------------------------------------------------------------ my questions and adopting

    @Test
    public void myQuestionsAdoptAnAnswer() {
        MainActivity main = start(MainActivity.class, null);
        // Unlike askTab, this test starts on the fifth tab and opens my questions before logging
        // in.
        main.findViewById(R.id.layout_fifth).performClick();
        waitUntil("mine tab", () -> main.findViewById(R.id.fm_tiwen_rl) != null);
        main.findViewById(R.id.fm_tiwen_rl).performClick();
        // The first click opened LoginActivity instead of the list; the second click after login
        // opens the list.
        login(main);
        main.findViewById(R.id.fm_tiwen_rl).performClick();
        ZiXunQicheWendaActivity w = next(main, ZiXunQicheWendaActivity.class);
        View list = w.findViewById(R.id.lstv);
        waitUntil("my questions", () -> rowTexts(list).contains("冷车启动时发动机有异响是什么原因？"));
        // Only the logged-in user's questions are listed, so a seeded question from another user
        // is absent.
        assertFalse(rowTexts(list).contains("朗逸"));
        // The seeded question of this user starts unsolved, which allows its answers to be
        // adopted.
        assertTrue(texts(row(list, "冷车启动")).contains("[未解决]"));
        row(list, "冷车启动").performClick();
        ZixunTiwenXiangqingActivity d = next(w, ZixunTiwenXiangqingActivity.class);
        View answers = d.findViewById(R.id.lstv);
        waitUntil("answers", () -> rows(answers).size() == 2);
        View first = row(answers, "液压挺杆"), second = row(answers, "皮带老化");
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_caina_bt).getVisibility());
        first.findViewById(R.id.item_caina_bt).performClick();
        settle(); // the first run's city picker is started too: wait for the answer, not just any started screen
        ZixunCainaSucDialog ok = next(d, ZixunCainaSucDialog.class);
        ok.findViewById(R.id.tiwen_fenlei_ok).performClick();
        assertTrue(ok.isFinishing());
        // a second answer can't be adopted
        second.findViewById(R.id.item_caina_bt).performClick();
        waitUntil("refusal", () -> "该问题已采纳答案".equals(toast()));
        // opened again: solved, the adopted answer marked, no adopt buttons
        row(list, "冷车启动").performClick();
        ZixunTiwenXiangqingActivity d2 = next(w, ZixunTiwenXiangqingActivity.class);
        View answers2 = d2.findViewById(R.id.lstv);
        waitUntil("answers", () -> rows(answers2).size() == 2);
        View adopted = row(answers2, "液压挺杆");
        assertEquals(View.VISIBLE, adopted.findViewById(R.id.item_cainalogo_iv).getVisibility());
        assertEquals(View.GONE, adopted.findViewById(R.id.item_caina_bt).getVisibility());
        assertEquals(View.GONE, row(answers2, "皮带老化").findViewById(R.id.item_caina_bt).getVisibility());
    }

    // ------------------------------------------------------------ experts

    @Test
    public void expertsFilterProfileFollowConsult() {
        MainActivity main = askTab();
        // The experts entry is on the Q&A tab after askTab.
        main.findViewById(R.id.fm_chedaifu_rl).performClick();
        ZixunZhuanjiaLiebiaoActivity l = next(main, ZixunZhuanjiaLiebiaoActivity.class);
        View list = l.findViewById(R.id.lstv);
        waitUntil("car doctors", () -> rowTexts(list).contains("李明"));
        // The default list holds some seeded experts but not the one shown only after filtering.
        assertTrue(rowTexts(list).contains("张华") && rowTexts(list).contains("陈立") && !rowTexts(list).contains("王刚"));
        // filter: every kind, brand 丰田, field 故障
        l.findViewById(R.id.fm_intelligent_rl).performClick();
        ZixunZhuanjiaSXDialog sx = next(l, ZixunZhuanjiaSXDialog.class);
        // Sets the filter's kind option before brand and field are chosen.
        sx.findViewById(R.id.test_button01).performClick();
        sx.findViewById(R.id.azhsx_shanchangpinpai_rl).performClick();
        ZixunCarBrandDuoXuanActivity bd = next(sx, ZixunCarBrandDuoXuanActivity.class);
        View bl = bd.findViewById(R.id.country_lvcountry);
        waitUntil("brands", () -> rows(bl).size() == 6);
        // Confirming with nothing picked is refused with a toast and leaves the picker open.
        bd.findViewById(R.id.azh_queding).performClick();
        assertEquals("您还未选择品牌", toast());
        // In this multi-select picker rows react to their own clicks, so row(...).performClick()
        // toggles the brand.
        row(bl, "丰田").performClick();
        bd.findViewById(R.id.azh_queding).performClick();
        returnResult(sx, bd);
        assertEquals("丰田", text(sx, R.id.zixundialog_pinpai_tv));
        sx.findViewById(R.id.azhsx_shanchanglingyu_rl).performClick();
        ZixunZJFenleiDuoxuanActivity fd = next(sx, ZixunZJFenleiDuoxuanActivity.class);
        View fl = fd.findViewById(R.id.lstv);
        // The seed has seven fields; again confirming before picking one is refused.
        waitUntil("fields", () -> rows(fl).size() == 7);
        fd.findViewById(R.id.azh_queding).performClick();
        assertEquals("您还未选择分类", toast());
        row(fl, "故障").performClick();
        fd.findViewById(R.id.azh_queding).performClick();
        returnResult(sx, fd);
        sx.findViewById(R.id.tiwen_fenlei_ok).performClick();
        // Each result is passed back one level at a time: field and brand pickers to the filter
        // dialog, then the dialog to the expert list, which reloads with the filter.
        returnResult(l, sx);
        waitUntil("filtered", () -> rowTexts(list).contains("王刚") && !rowTexts(list).contains("张华"));
        assertTrue(rowTexts(list).contains("李明") && !rowTexts(list).contains("陈立"));
        // profile
        row(list, "李明").performClick();
        ZixunZhuanjiaXiangqingActivity x = next(l, ZixunZhuanjiaXiangqingActivity.class);
        View ql = x.findViewById(R.id.lstv);
        // The profile lists this expert's answered questions, one from each seeded state.
        waitUntil("his answers", () -> rowTexts(ql).contains("朗逸多久做一次保养比较合适？") && rowTexts(ql).contains("冷车启动时发动机有异响"));
        assertEquals("高级技师", text(x, R.id.azh_zhiweiming_tv));
        assertEquals("关注", text(x, R.id.azh_guanzhu_bt));
        // follow: log in first
        x.findViewById(R.id.azh_guanzhu_bt).performClick();
        login(x);
        x.findViewById(R.id.azh_guanzhu_bt).performClick();
        waitUntil("followed", () -> "已关注".equals(text(x, R.id.azh_guanzhu_bt)));
        assertEquals("操作成功", toast());
        // stored: the profile opened again shows it; unfollow
        main.findViewById(R.id.fm_chedaifu_rl).performClick();
        ZixunZhuanjiaLiebiaoActivity l2 = next(main, ZixunZhuanjiaLiebiaoActivity.class);
        waitUntil("car doctors", () -> rowTexts(l2.findViewById(R.id.lstv)).contains("李明"));
        row(l2.findViewById(R.id.lstv), "李明").performClick();
        ZixunZhuanjiaXiangqingActivity x2 = next(l2, ZixunZhuanjiaXiangqingActivity.class);
        assertEquals("已关注", text(x2, R.id.azh_guanzhu_bt));
        x2.findViewById(R.id.azh_guanzhu_bt).performClick();
        waitUntil("unfollowed", () -> "关注".equals(text(x2, R.id.azh_guanzhu_bt)) && "操作成功".equals(toast()));
        // consult
        x2.findViewById(R.id.azh_zixun_bt).performClick();
        ZixunTiwenActivity t = next(x2, ZixunTiwenActivity.class);
        // The consult button opens the ask screen with jid set to 1 for this expert; the default 0
        // would mean no jid was passed.
        assertEquals(1, t.getIntent().getIntExtra("jid", 0));
        // special experts by area: 南京 (the city picked) then 苏州 from the area list
        main.findViewById(R.id.fm_tepin_rl).performClick();
        ZixunZhuanjiaLiebiaoActivity l3 = next(main, ZixunZhuanjiaLiebiaoActivity.class);
        View list3 = l3.findViewById(R.id.lstv);
        waitUntil("special experts", () -> rowTexts(list3).contains("孙教授"));
        // The area label starts on the city picked in the app, and its list excludes the expert of
        // the other city.
        assertEquals("南京市", text(l3, R.id.fm_quansheng_tv));
        assertFalse(rowTexts(list3).contains("周律师"));
        l3.findViewById(R.id.fm_quansheng_rl).performClick();
        ListView areas = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The area picker is a popup whose content is a ListView; position 5 is the entry the wait
        // below checks, both for the new rows and the label.
        areas.performItemClick(null, 5, 5);
        waitUntil("苏州", () -> rowTexts(list3).contains("周律师") && !rowTexts(list3).contains("孙教授"));
        assertEquals("苏州", text(l3, R.id.fm_quansheng_tv));
    }

    // ------------------------------------------------------------ paging, pickers and failures

    @Test
    public void questionPagesAfterAFailureAndOnReturn() throws Exception {
        // Resetting the server makes the row counts below exact, and the finally block resets it
        // again so the eleven added questions and the adoption don't reach other tests.
        freshServer(); // the seed's questions only: this test adds eleven and adopts an answer
        try {
            MainActivity main = askTab();
            main.findViewById(R.id.fa_tiwen_rl).performClick();
            login(main);
            // Eleven questions, numbered 10 to 20, push every list past its first page of ten
            // rows.
            for (int i = 10; i < 21; i++) { // my questions and the unsolved ones then run to a second page
                main.findViewById(R.id.fa_tiwen_rl).performClick();
                ZixunTiwenActivity t = next(main, ZixunTiwenActivity.class);
                ((EditText) t.findViewById(R.id.tiwen_content_et)).setText("轮胎气压多少合适" + i);
                t.findViewById(R.id.tiwen_submit_bt).performClick();
                waitUntil("asked", t::isFinishing);
            }
            // all questions afresh, unsolved ones: a page that failed to load is asked for again
            View all = main.findViewById(R.id.lstv);
            // A pull-down refresh reloads the list from its first page, now including the new
            // questions.
            drag(main.findViewById(R.id.mPullRefreshView), 600);
            waitUntil("all questions", () -> rows(all).size() == 10);
            loadMoreAfterAFailure(main);
            // Fifteen rows means the eleven new questions plus four seeded ones, all shown after
            // the retried second page.
            waitUntil("all questions, second page", () -> rows(all).size() == 15);
            main.findViewById(R.id.fa_quchakan_tv).performClick();
            ZixunQuChakanActivity qc = next(main, ZixunQuChakanActivity.class);
            View qcList = qc.findViewById(R.id.lstv);
            waitUntil("unsolved", () -> rows(qcList).size() == 10);
            loadMoreAfterAFailure(qc);
            // Thirteen unsolved: the eleven new ones plus two seeded unsolved questions.
            waitUntil("unsolved, second page", () -> rows(qcList).size() == 13);
            // my questions, to the second page, then one of them
            main.findViewById(R.id.layout_fifth).performClick();
            waitUntil("mine tab", () -> main.findViewById(R.id.fm_tiwen_rl) != null);
            main.findViewById(R.id.fm_tiwen_rl).performClick();
            // open is used here instead of next so the test keeps the controller and can later
            // stop and restart this screen.
            ActivityController<ZiXunQicheWendaActivity> wc = open(main, ZiXunQicheWendaActivity.class);
            View mine = wc.get().findViewById(R.id.lstv);
            waitUntil("my questions", () -> rows(mine).size() == 10);
            loadMoreAfterAFailure(wc.get());
            // Twelve of the user's own: the eleven new questions plus the seeded one.
            waitUntil("my second page", () -> rows(mine).size() == 12);
            row(mine, "冷车启动").performClick();
            // Pausing and stopping the list before opening the detail matches leaving it for
            // another screen, so the restart below runs the list's return path.
            wc.pause().stop();
            ActivityController<ZixunTiwenXiangqingActivity> dc = open(wc.get(), ZixunTiwenXiangqingActivity.class);
            ZixunTiwenXiangqingActivity d = dc.get();
            View answers = d.findViewById(R.id.lstv);
            waitUntil("answers", () -> rows(answers).size() == 2);
            // a refresh that fails ends
            network(false);
            drag(d.findViewById(R.id.mPullRefreshView), 600);
            settle();
            // A scroll offset of 0 means the pull-down header retracted after the failed refresh
            // instead of staying open.
            assertEquals(0, d.findViewById(R.id.mPullRefreshView).getScrollY());
            network(true);
            // adopting after the answers were loaded to their end: back from the dialog, the answers show it
            loadMore(d);
            settle();
            row(answers, "液压挺杆").findViewById(R.id.item_caina_bt).performClick();
            settle();
            // The success dialog covers the detail screen, so the detail is paused while it shows
            // and resumed after, which is when the answers are shown again.
            dc.pause();
            ZixunCainaSucDialog ok = next(d, ZixunCainaSucDialog.class);
            ok.findViewById(R.id.tiwen_fenlei_ok).performClick();
            dc.resume();
            settle();
            // Rows are built anew from the adapter, so these checks see its current data after the
            // resume.
            assertEquals(View.VISIBLE, row(answers, "液压挺杆").findViewById(R.id.item_cainalogo_iv).getVisibility());
            assertEquals(View.GONE, row(answers, "皮带老化").findViewById(R.id.item_caina_bt).getVisibility());
            // back on my questions: each shown once
            dc.pause().stop();
            // Restarting and resuming the list is the point where rows could be appended a second
            // time.
            wc.restart().resume();
            settle();
            List<String> shown = new ArrayList<>();
            for (View v : rows(mine)) shown.add(texts(v));
            // A set of the row texts is smaller than the list when any row repeats; the list's
            // text is the failure message.
            assertEquals(shown.toString(), new HashSet<>(shown).size(), shown.size());
        } finally {
            // Runs even when an assertion fails, so later tests always start from the seed data.
            freshServer();
        }
    }

    /**
     * Touching the side bar, filtering and choosing the general option while the brand list is
     * empty must still return a result to the search screen.
     */
    @Test
    public void brandPickerTouchedBeforeTheBrandsArrive() throws Exception {
        MainActivity main = askTab();
        main.findViewById(R.id.fa_sousuo_rl).performClick();
        ZiXunSearchActivity s = next(main, ZiXunSearchActivity.class);
        s.findViewById(R.id.asm_changeche_bt).performClick();
        // With the network off before the picker is created, its brand request fails and the list
        // stays empty.
        network(false); // the brands don't come
        ZixunCarBrandActivity b = open(s, ZixunCarBrandActivity.class).get();
        touchSideBar(b);
        ((EditText) b.findViewById(R.id.filter_edit)).setText("丰田");
        b.findViewById(R.id.zixun_tongyong_tv).performClick();
        returnResult(s, b);
        assertEquals("全部车型通用", text(s, R.id.asm_wodechexing_tv02));
        // Lets the failed brand request finish before the test ends.
        settle();
    }

    /**
     * Covers the expert screens' empty pages, failed loads and check marks, plus picking a city
     * after paging.
     */
    @Test
    public void expertPagesPickersAndFailures() throws Exception {
        MainActivity main = askTab();
        main.findViewById(R.id.fm_chedaifu_rl).performClick();
        ZixunZhuanjiaLiebiaoActivity l = next(main, ZixunZhuanjiaLiebiaoActivity.class);
        View list = l.findViewById(R.id.lstv);
        waitUntil("car doctors", () -> rowTexts(list).contains("张华"));
        // The seed's car doctors fit one page, so loading more returns an empty second page and
        // the filter must still work after it.
        loadMore(l); // the list to its end (a second page, empty), then a filter
        settle();
        l.findViewById(R.id.fm_intelligent_rl).performClick();
        ZixunZhuanjiaSXDialog sx = next(l, ZixunZhuanjiaSXDialog.class);
        sx.findViewById(R.id.test_button01).performClick();
        // brands: the side bar touched while they don't come; a picked one shows checked in a new row
        sx.findViewById(R.id.azhsx_shanchangpinpai_rl).performClick();
        network(false);
        // Opened with the network off, this picker never gets its brands; its side bar is touched
        // on the empty list, then it is closed with back.
        ZixunCarBrandDuoXuanActivity none = open(sx, ZixunCarBrandDuoXuanActivity.class).get();
        touchSideBar(none);
        none.findViewById(R.id.back).performClick();
        assertTrue(none.isFinishing());
        settle();
        // With the network back, a new picker is opened through the dialog and loads all six
        // brands.
        network(true);
        sx.findViewById(R.id.azhsx_shanchangpinpai_rl).performClick();
        ZixunCarBrandDuoXuanActivity bd = next(sx, ZixunCarBrandDuoXuanActivity.class);
        View bl = bd.findViewById(R.id.country_lvcountry);
        waitUntil("brands", () -> rows(bl).size() == 6);
        row(bl, "丰田").performClick();
        // A row built after the click must show the check, which shows the picked state lives in
        // the adapter's data and not only in the clicked view.
        assertTrue(checked(row(bl, "丰田")));
        assertFalse(checked(row(bl, "奥迪")));
        bd.findViewById(R.id.azh_queding).performClick();
        returnResult(sx, bd);
        // fields: a refresh that fails ends; a picked one shows checked in a new row
        sx.findViewById(R.id.azhsx_shanchanglingyu_rl).performClick();
        ZixunZJFenleiDuoxuanActivity fd = next(sx, ZixunZJFenleiDuoxuanActivity.class);
        View fl = fd.findViewById(R.id.lstv);
        waitUntil("fields", () -> rows(fl).size() == 7);
        network(false);
        drag(fd.findViewById(R.id.mPullRefreshView), 600);
        settle();
        // As in the detail screen, a failed refresh must retract the pull-down header to offset 0.
        assertEquals(0, fd.findViewById(R.id.mPullRefreshView).getScrollY());
        network(true);
        row(fl, "故障").performClick();
        assertTrue(checked(row(fl, "故障")));
        assertFalse(checked(row(fl, "维修")));
        fd.findViewById(R.id.azh_queding).performClick();
        returnResult(sx, fd);
        sx.findViewById(R.id.tiwen_fenlei_ok).performClick();
        returnResult(l, sx);
        waitUntil("filtered", () -> rowTexts(list).contains("王刚"));
        // The filter removes a default expert while keeping one that matches.
        assertTrue(rowTexts(list).contains("李明") && !rowTexts(list).contains("张华"));
        // a profile: a page that fails to load ends its spinner
        row(list, "李明").performClick();
        ZixunZhuanjiaXiangqingActivity x = next(l, ZixunZhuanjiaXiangqingActivity.class);
        waitUntil("his answers", () -> rowTexts(x.findViewById(R.id.lstv)).contains("朗逸"));
        network(false);
        loadMore(x);
        settle();
        // Here the failed load is a load-more on the profile's answered questions, and its spinner
        // must also end with the pull view back at offset 0.
        assertEquals(0, x.findViewById(R.id.mPullRefreshView).getScrollY());
        network(true);
        // special experts to the end, then another city
        main.findViewById(R.id.fm_tepin_rl).performClick();
        ZixunZhuanjiaLiebiaoActivity l3 = next(main, ZixunZhuanjiaLiebiaoActivity.class);
        View list3 = l3.findViewById(R.id.lstv);
        waitUntil("special experts", () -> rowTexts(list3).contains("孙教授"));
        // Paging the special experts to their end first, then switching city, must still replace
        // the rows with those of the new area.
        loadMore(l3);
        settle();
        l3.findViewById(R.id.fm_quansheng_rl).performClick();
        ListView areas = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        areas.performItemClick(null, 5, 5);
        waitUntil("苏州", () -> rowTexts(list3).contains("周律师") && !rowTexts(list3).contains("孙教授"));
    }
}
