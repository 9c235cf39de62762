/*
 * Shows a web page in a WebView for the URL passed in the intent's "url" extra, with a progress
 * dialog while each page loads. The URL is read in onCreate but loaded in onResume, so the page is
 * loaded again each time the screen resumes.
 */
package cn.zalterix.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.zalterix.R;
import cn.zalterix.utils.ActivityManager;
import cn.zalterix.utils.DialogUtil;

public class ShowWebActivity extends Activity {

    private Context mContext;
    private WebView mWebView;
    private String urlPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_web);
        ActivityManager.getInstance().addActivity(this);

        mContext = this;
        // May be null when the extra is absent; onResume checks for that before loading.
        urlPath = getIntent().getStringExtra("url");
        mWebView = (WebView) findViewById(R.id.webview_wb);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no URL only a toast is shown and the WebView stays empty.
        if (TextUtils.isEmpty(urlPath)) {
            DialogUtil.showToast(this, "无法加载网页！");
        } else {
            // The client shows the progress dialog when a page starts and dismisses it on finish
            // or on an error; for an error, the description is added to the toast.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                    DialogUtil.dismissProgressDialog();
                    DialogUtil.showToast(ShowWebActivity.this, "加载失败" + description);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    DialogUtil.showProgressDialog(ShowWebActivity.this, "网页加载中", true);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    DialogUtil.dismissProgressDialog();
                    super.onPageFinished(view, url);
                }
            });
            // JavaScript is turned on before loadUrl, so the page's scripts run on this first
            // load.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(urlPath);
        }
    }

}
