/*
 * Lets the user pick how to verify a vehicle whose gid, chepaihao, image URL and chexili arrive as
 * intent extras. onCreate binds the views first, then reads the extras and fills the header. The
 * image loads through the shared BitmapCache image loader only when the URL contains "http:". The
 * policy-number row forwards gid and chepaihao to AuthenticationCarActivity and closes this
 * screen, while the offline row only shows a toast.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.BitmapCache;
import cn.zalterix.utils.DialogUtil;

import com.android.volley.toolbox.NetworkImageView;

/**
 * @描述：认证 选择方式
 */
public class AuthenticationCarTypeActivity extends Activity implements View.OnClickListener {
    private ImageButton back;//返回
    private NetworkImageView fmCarIcon;
    private TextView fmCarnoTv, fmCartypeTv, fmCarrenzhengTv;
    private LinearLayout fmBaodanhaoLl, fmXianxiaLl;
    private String chepaihao, cheurl, chexili;
    /**
     * Defaults to 0 when the extra is absent and is forwarded unchanged.
     */
    private int gid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 这句一定要放在setContentView上面
        setContentView(R.layout.activity_authentication_car_type); //设置布局
        ActivityManager.getInstance().addActivity(this);
        // Views are bound before the extras are applied, because the setText and setImageUrl calls
        // below need them.
        assignViews();
        gid = getIntent().getIntExtra("gid", 0);
        chepaihao = getIntent().getStringExtra("chepaihao");
        cheurl = getIntent().getStringExtra("cheurl");
        chexili = getIntent().getStringExtra("chexili");
        // Any URL without "http:" leaves the image view unchanged.
        if (cheurl.contains("http:")) {
            fmCarIcon.setImageUrl(cheurl, BitmapCache.getImageloader(this));
        }
        fmCarnoTv.setText(chepaihao);
        fmCartypeTv.setText(chexili);
    }

    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        fmCarIcon = (NetworkImageView) findViewById(R.id.fm_car_icon);
        fmCarnoTv = (TextView) findViewById(R.id.fm_carno_tv);
        fmCartypeTv = (TextView) findViewById(R.id.fm_cartype_tv);
        fmCarrenzhengTv = (TextView) findViewById(R.id.fm_carrenzheng_tv);
        fmBaodanhaoLl = (LinearLayout) findViewById(R.id.fm_baodanhao_ll);
        fmXianxiaLl = (LinearLayout) findViewById(R.id.fm_xianxia_ll);

        back.setOnClickListener(this);
        fmBaodanhaoLl.setOnClickListener(this);
        fmXianxiaLl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.fm_baodanhao_ll:
                Intent it = new Intent();
                it.putExtra("gid", gid);
                it.putExtra("chepaihao", chepaihao);
                // Only gid and chepaihao are forwarded; cheurl and chexili are not passed on.
                ActivityManager.getInstance().startNextActivityWithParam(it, this, AuthenticationCarActivity.class);
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.fm_xianxia_ll:
                // This option does not navigate; the toast points the user to the policy-number
                // path.
                DialogUtil.showToast(this, "暂未开通，请选择保单号绑定！");
                break;
        }
    }
}
