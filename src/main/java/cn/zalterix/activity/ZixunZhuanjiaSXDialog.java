/*
 * Collects one of six type choices plus brand and field selections, and returns them as the
 * fenlei, pinpai and lingyu extras with RESULT_OK when the confirm button is tapped. Brand and
 * field come from two sub-screens started with request codes 3019 and 3020; each returns a
 * "result" string that is stored and shown. The type buttons act as a single-choice group: each
 * keeps its index in its tag and its original text colors, so deselecting it restores those
 * colors. The close button sets no result, so the caller keeps its filters.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.utils.ActivityManager;

public class ZixunZhuanjiaSXDialog extends Activity implements View.OnClickListener {

    private ImageButton tiwenFenleiClose;
    private ImageButton tiwenFenleiOk;
    private TextView mPinpaiTv, mLinyuTv;
    private RelativeLayout pinpaiRl, lingyuRl;
    /**
     * Parallel to colorses: the same index refers to one button and its original text colors.
     */
    private Button[] mZixunBtns = new Button[6];

    private ColorStateList[] colorses = new ColorStateList[6];
    /**
     * Empty until chosen, and sent back as they stand if the user confirms without choosing.
     */
    private String fenlei = "", pinpai = "", lingyu = "";

    private void assignViews() {
        mPinpaiTv = (TextView) findViewById(R.id.zixundialog_pinpai_tv);
        mLinyuTv = (TextView) findViewById(R.id.zixundialog_linyu_tv);
        pinpaiRl = (RelativeLayout) findViewById(R.id.azhsx_shanchangpinpai_rl);
        lingyuRl = (RelativeLayout) findViewById(R.id.azhsx_shanchanglingyu_rl);
        tiwenFenleiClose = (ImageButton) findViewById(R.id.tiwen_fenlei_close);
        tiwenFenleiOk = (ImageButton) findViewById(R.id.tiwen_fenlei_ok);
        mZixunBtns[0] = (Button) findViewById(R.id.test_button01);
        mZixunBtns[1] = (Button) findViewById(R.id.test_button02);
        mZixunBtns[2] = (Button) findViewById(R.id.test_button03);
        mZixunBtns[3] = (Button) findViewById(R.id.test_button04);
        mZixunBtns[4] = (Button) findViewById(R.id.test_button05);
        mZixunBtns[5] = (Button) findViewById(R.id.test_button06);
        // The tag holds the index that the click listener compares against, and the colors are
        // saved before any selection changes them.
        for (int i = 0; i < mZixunBtns.length; i++) {
            mZixunBtns[i].setTag(i);
            colorses[i] = mZixunBtns[i].getTextColors();
            mZixunBtns[i].setOnClickListener(typeButtonClickListener);
        }
        tiwenFenleiClose.setOnClickListener(this);
        tiwenFenleiOk.setOnClickListener(this);
        pinpaiRl.setOnClickListener(this);
        lingyuRl.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_zixun_zhuanjia_sxdialog);
        ActivityManager.getInstance().addActivity(this);
        assignViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tiwen_fenlei_close:
                ActivityManager.getInstance().removeActivity(ZixunZhuanjiaSXDialog.this);
                break;
            case R.id.tiwen_fenlei_ok:
                Intent it = new Intent();
                it.putExtra("fenlei", fenlei);
                it.putExtra("pinpai", pinpai);
                it.putExtra("lingyu", lingyu);
                setResult(RESULT_OK, it);
                ActivityManager.getInstance().removeActivity(ZixunZhuanjiaSXDialog.this);
                break;
            case R.id.azhsx_shanchangpinpai_rl:
                startActivityForResult(new Intent(this, ZixunCarBrandDuoXuanActivity.class), 3019);
                break;
            case R.id.azhsx_shanchanglingyu_rl:
                startActivityForResult(new Intent(this, ZixunZJFenleiDuoxuanActivity.class), 3020);
                break;
        }
    }

    // Selects the tapped type button and deselects the others
    OnClickListener typeButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("123", "view.getTag():" + view.getTag());
            for (int i = 0; i < mZixunBtns.length; i++) {
                // Compares the tapped button's tag with each index; the match gets white text and
                // sets fenlei to its label, which the caller maps to a type code.
                if (i == Integer.parseInt(view.getTag().toString())) {
                    mZixunBtns[i].setFocusable(true);
                    mZixunBtns[i].setSelected(true);
                    mZixunBtns[i].setTextColor(Color.WHITE);
                    fenlei = mZixunBtns[i].getText().toString();
                } else {
                    mZixunBtns[i].setFocusable(false);
                    mZixunBtns[i].setSelected(false);
                    // Restores the colors saved in assignViews for every button that was not
                    // tapped.
                    mZixunBtns[i].setTextColor(colorses[i]);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Both sub-screens return their choice under the "result" extra; the request code
                // decides whether it fills the brand or the field.
                case 3019:
                    pinpai = mIntent.getStringExtra("result");
                    mPinpaiTv.setText(mIntent.getStringExtra("result"));
                    break;
                case 3020:
                    lingyu = mIntent.getStringExtra("result");
                    mLinyuTv.setText(mIntent.getStringExtra("result"));
                    break;
            }
        }
    }
}
