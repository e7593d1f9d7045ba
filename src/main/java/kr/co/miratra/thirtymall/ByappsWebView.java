/*
 * A WebView that screens configure with one setup call. The call turns on JavaScript, sets the
 * default text encoding, keeps navigation inside the view, drives a progress bar and an optional
 * title view from page events, and binds an optional tab menu to this view. The static
 * fragmentMain is shared by the whole process, so whichever caller ran setFragmentMain last
 * decides where AppUtils.trackLink loads.
 */
package kr.co.miratra.thirtymall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ByappsWebView extends WebView {

    public boolean keyboardShown = false;
    public String homeUrl = "";

    /* the main screen's fragment, whose web view AppUtils.trackLink loads */
    static MainFragment fragmentMain;

    public ByappsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragmentMain(MainFragment fragment) {
        fragmentMain = fragment;
    }

    public void setup(String name, String charSet, final ProgressBar progressBar, int index, boolean isMain,
                      TabMenu tabMenu, boolean tabMenuShow, final TextView titleView, Object option) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDefaultTextEncodingName(charSet);

        /* 링크는 웹뷰 안에서 */
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar stays visible while progress is below 100 and is hidden once the page
                // reports 100.
                progressBar.setVisibility((newProgress < 100) ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // titleView may be null, as it is for screens without a title; titles are then
                // dropped.
                if (titleView != null)
                    titleView.setText(title);
            }
        });

        if (tabMenu != null) {
            // Binding here is what lets TabMenu item clicks load into this view; tabMenuShow sets
            // the visibility only at setup time.
            tabMenu.webView = this;
            tabMenu.setVisibility((tabMenuShow) ? View.VISIBLE : View.GONE);
        }
    }

}
