/*
 * Shows a title-less screen with a back button and the app's version label. The activity adds
 * itself to ActivityManager when created and asks the same manager to remove it when back is
 * tapped.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zalterix.MyApplication;
import cn.zalterix.R;
import cn.zalterix.utils.ActivityManager;

/**
 * @描述：关于我们，显示应用名称和版本号
 */
public class AboutActivity extends Activity implements View.OnClickListener {
    private ImageButton back;//返回
    private TextView versionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        ActivityManager.getInstance().addActivity(this);
        back = (ImageButton) findViewById(R.id.back);
        versionTv = (TextView) findViewById(R.id.about_version_tv);
        back.setOnClickListener(this);
        // The label is "版本号：V" followed by MyApplication's version name, so a version name of 1.2
        // shows as "版本号：V1.2".
        versionTv.setText("版本号：V" + MyApplication.getInstance(this).getVersionName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
        }
    }
}
