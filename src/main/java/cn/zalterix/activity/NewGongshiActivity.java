/*
 * Hosts two fragments that take turns in frame_content, starting with fragmentcankao. Both are
 * created once in onCreate and swapped by replace transactions, with no back stack entries.
 */
package cn.zalterix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import cn.zalterix.R;
import cn.zalterix.fragment.FragmentGongshiChaxun;
import cn.zalterix.fragment.FragmentJiageCankao;

public class NewGongshiActivity extends FragmentActivity {

    private FragmentJiageCankao fragmentcankao;

    private FragmentGongshiChaxun fragmentchaxun;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_gongshi);
        // Created once and reused by both click methods, so switching back shows the same fragment
        // object.
        fragmentchaxun = new FragmentGongshiChaxun();
        fragmentcankao = new FragmentJiageCankao();
        clickHomeBtn();
    }

    public void clickHomeBtn() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes the fragment currently in frame_content before adding this one.
        fragmentTransaction.replace(R.id.frame_content, fragmentcankao);
        fragmentTransaction.commit();
    }

    public void clickHomeBtn1() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_content, fragmentchaxun);
        fragmentTransaction.commit();
    }
}
