/*
 * Shows a confirmation that the vehicle named by the "chepaihao" extra is under review, and lets
 * the user either go back or open MineCarBarnActivity. Both buttons close this screen through
 * ActivityManager.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.zalterix.R;
import cn.zalterix.utils.ActivityManager;

/**
 * @描述：认证 提示请照办理
 */
public class AuthenticationCarCommitActivity extends Activity implements View.OnClickListener {
    private ImageButton back;//返回
    private Button submitBt;
    private TextView textView;
    private String chepaihao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 这句一定要放在setContentView上面
        setContentView(R.layout.activity_authentication_car_commit); //设置布局
        ActivityManager.getInstance().addActivity(this);
        // Must run before setText below, because textView stays null until it is looked up.
        assignViews();
        chepaihao = getIntent().getStringExtra("chepaihao");
        // A missing extra puts the word "null" into the sentence through string concatenation.
        textView.setText("添加成功！"+chepaihao+"车辆验证正在审核中！");
    }

    private void assignViews() {
        back = (ImageButton) findViewById(R.id.back);
        submitBt = (Button) findViewById(R.id.submit_bt);
        textView = (TextView) findViewById(R.id.aac_chenggong_tv);

        back.setOnClickListener(this);
        submitBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ActivityManager.getInstance().removeActivity(this);
                break;
            case R.id.submit_bt:
                // The car list is started before this screen is removed, so the launch still uses
                // a live context.
                ActivityManager.getInstance().startNextActivity(this,MineCarBarnActivity.class);
                ActivityManager.getInstance().removeActivity(this);
                break;
        }
    }
}
