/*
 * Shows one of the seller's web pages in a WebView. onCreateView only finds the view. Each
 * onResume installs a client that shows a progress dialog while a page loads and closes it when
 * the page finishes or fails, enables JavaScript, then picks a URL from the host activity's
 * fragment index and loads it.
 */
package cn.zalterix.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.zalterix.R;
import cn.zalterix.activity.SellerDetailActivity;
import cn.zalterix.utils.DialogUtil;

public class FragmentSellerFuwu extends Fragment {

    private  WebView mWebView;

    public FragmentSellerFuwu() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seller_web, container, false);
        mWebView = (WebView) view.findViewById(R.id.webview_wb);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The client is installed before loadUrl so the first load already drives the dialog.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The dialog is dismissed here too, so a failed load does not leave it showing.
                DialogUtil.dismissProgressDialog();
                Toast.makeText(getActivity(), "加载失败" + description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                DialogUtil.showProgressDialog(getActivity(), "网页加载中", true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                DialogUtil.dismissProgressDialog();
                super.onPageFinished(view, url);
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        String urlNeeded = "";
        // Index 0 selects getJianjieURL and 1 selects getFuwuxiangmuURL; any other value, negative
        // included, falls through to getYouhuiURL.
        int tabIndex = ((SellerDetailActivity)getActivity()).getFragmentIndex();
        if(tabIndex == 0){
            urlNeeded = ((SellerDetailActivity)getActivity()).getJianjieURL();
        }else if(tabIndex == 1){
            urlNeeded = ((SellerDetailActivity)getActivity()).getFuwuxiangmuURL();
        }else{
            urlNeeded = ((SellerDetailActivity)getActivity()).getYouhuiURL();
        }
        // Called on every resume, so the page reloads each time the fragment returns.
        mWebView.loadUrl(urlNeeded);
    }
}
