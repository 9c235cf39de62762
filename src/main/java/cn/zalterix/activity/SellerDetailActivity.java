/*
 * Shows a detail screen with five tabs, each swapping a fragment into frame_content and sliding an
 * indicator image to the tapped tab. The id, type, distance and haopinglv values come from the
 * launching intent as strings. Public getters and setters expose them, along with three URL fields
 * and fragmentIndex, to any code that holds the activity. All five fragments are built once in
 * onCreate and reused by each tab switch, and tab 1 is shown at start without moving the
 * indicator.
 */
package cn.zalterix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.fragment.FragmentSellerDetailHome;
import cn.zalterix.fragment.FragmentSellerEvalute;
import cn.zalterix.fragment.FragmentSellerFuwu;
import cn.zalterix.fragment.FragmentSellerWeb;
import cn.zalterix.fragment.FragmentSellerYouhui;
import cn.zalterix.utils.ActivityManager;

public class SellerDetailActivity extends FragmentActivity {

    /**
     * Screen x of the last tapped tab; the next slide starts from here. It starts at 0, the
     * indicator's position before any tab is tapped.
     */
    private float lastX = 0;
    private ImageView imageView;//移动的图片
    private TextView textTab1;
    /**
     * Makes the pre-draw listener copy the tab width only once.
     */
    private boolean hasMeasured = false;//为了获取宽度
    private String shangjiaID;
    private String type;
    /**
     * Starts at 1; clickTab2 sets 0 and clickTab3 sets 1, while tabs 1, 4 and 5 leave it
     * unchanged, so after tab 4 it still holds the value from the last tab 2 or 3 tap.
     */
    private int fragmentIndex = 1;
    private String haopinglv;
    //不同的fragment
    private FragmentSellerDetailHome fragmentHome;
    private FragmentSellerYouhui fragmentYouhui;
    private FragmentSellerEvalute fragmentEvalute;
    private FragmentSellerFuwu fragmentfuwuWeb;
    private FragmentSellerWeb fragmentWeb;

    /**
     * Stay null until set through the setters; nothing in this class assigns them.
     */
    private String jianjieURL, fuwuxiangmuURL, youhuiURL;
    private String distance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_seller_detail);
        ActivityManager.getInstance().addActivity(this);

        imageView = (ImageView) findViewById(R.id.message_title_src);
        textTab1 = (TextView) findViewById(R.id.tab1);
        textTab1.setOnClickListener(tabClickListener);
        findViewById(R.id.back).setOnClickListener(tabClickListener);
        findViewById(R.id.tab2).setOnClickListener(tabClickListener);
        findViewById(R.id.tab3).setOnClickListener(tabClickListener);
        findViewById(R.id.tab4).setOnClickListener(tabClickListener);
        findViewById(R.id.tab5).setOnClickListener(tabClickListener);

        // Each extra is read as a string; a missing extra, or one stored under another type,
        // yields null.
        shangjiaID = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        distance = getIntent().getStringExtra("distance");
        haopinglv = getIntent().getStringExtra("haopinglv");

        // Built once so that switching tabs replaces the container's content with the same
        // instances instead of creating new fragments each time.
        fragmentHome = new FragmentSellerDetailHome();
        fragmentWeb = new FragmentSellerWeb();
        fragmentEvalute = new FragmentSellerEvalute();
        fragmentYouhui = new FragmentSellerYouhui();
        fragmentfuwuWeb = new FragmentSellerFuwu();

        //让移动的图片与第一个tab同宽
        ViewTreeObserver viewTree = textTab1.getViewTreeObserver();
        viewTree.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // onPreDraw runs before every frame; the flag limits the width copy to the first
                // pass, when tab1 has been measured. Returning true lets drawing go on, and the
                // listener stays registered.
                if (!hasMeasured) {
                    int initWidth = textTab1.getMeasuredWidth();
                    imageView.setMinimumWidth(initWidth);
                    hasMeasured = true;
                }
                return true;
            }
        });
        //默认第一个tab是自己选中的状态
        clickTab1();
    }

    public String getShangjiaID() {
        return shangjiaID;
    }

    public String getHaopinglv() {
        return haopinglv;
    }

    private void clickTab1() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, fragmentHome);
        fragmentTransaction.commit();
    }

    private void clickTab2() {
        // The index is set before the fragment is swapped in.
        setFragmentIndex(0);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, fragmentWeb);
        fragmentTransaction.commit();
    }

    private void clickTab3() {
        setFragmentIndex(1);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, fragmentfuwuWeb);
        fragmentTransaction.commit();
    }

    private void clickTab4() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, fragmentEvalute);
        fragmentTransaction.commit();
    }

    private void clickTab5() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, fragmentYouhui);
        fragmentTransaction.commit();
    }

    /**
     * A field initializer, so it already exists when onCreate registers it on the tabs and the
     * back button.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tab1:
                    clickTab1();
                    Log.e("123", "tab1");
                    animationBuleBotton(v);
                    break;
                case R.id.tab2:
                    clickTab2();
                    Log.e("123", "tab2");
                    animationBuleBotton(v);
                    break;
                case R.id.tab3:
                    Log.e("123", "tab3");
                    clickTab3();
                    animationBuleBotton(v);
                    break;
                case R.id.tab4:
                    clickTab4();
                    animationBuleBotton(v);
                    break;
                case R.id.tab5:
                    Log.e("123", "tab5");
                    clickTab5();
                    animationBuleBotton(v);
                    break;

                // Back leaves the screen through ActivityManager and does not animate the
                // indicator.
                case R.id.back:
                    ActivityManager.getInstance().removeActivity(SellerDetailActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Slides the indicator from lastX to the tapped tab's x over 200 ms. For example, tapping a
     * tab at x 240 slides it from 0 to 240; tapping one at x 120 next slides it from 240 to 120.
     * setFillAfter keeps the image at the end point, but its layout position never moves, so both
     * offsets are measured from that original spot.
     */
    private void animationBuleBotton(View v) {

        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(lastX, v.getX(), 0, 0);
        // Updated as soon as the animation is built, so a quick second tap starts from the new tab
        // even if this slide has not finished.
        lastX = v.getX();
        translateAnimation.setDuration(200);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        imageView.startAnimation(animationSet);
    }

    public String getFuwuxiangmuURL() {
        return fuwuxiangmuURL;
    }

    public void setFuwuxiangmuURL(String fuwuxiangmuURL) {
        this.fuwuxiangmuURL = fuwuxiangmuURL;
    }

    public String getYouhuiURL() {
        return youhuiURL;
    }

    public void setYouhuiURL(String youhuiURL) {
        this.youhuiURL = youhuiURL;
    }

    public String getJianjieURL() {
        return jianjieURL;
    }

    public void setJianjieURL(String jianjieURL) {
        this.jianjieURL = jianjieURL;
    }

    public int getFragmentIndex() {
        return fragmentIndex;
    }

    public void setFragmentIndex(int fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }

    public String getType() {
        return type;
    }

    public String getDistance() {
        return distance;
    }
}
