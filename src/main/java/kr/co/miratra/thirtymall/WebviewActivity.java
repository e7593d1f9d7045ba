/*
 * A second screen that loads one URL from its intent into a ByappsWebView. It registers with the
 * ActivityRegistry so that back on the main screen can close it, shows the top bar only when
 * isTopbar is true, and finishes when the close button is tapped.
 */
package kr.co.miratra.thirtymall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class WebviewActivity extends Activity {

    private String logTag = "*>WebviewActivity";

    public ByappsWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Log.d(logTag, "onCreate");
        ((ByappsApplication) getApplication()).activityRegistry.registerActivity(this);

        Intent intent = getIntent();
        /* 상단바: 페이지 제목과 닫기 버튼 */
        findViewById(R.id.topBar).setVisibility((intent.getBooleanExtra("isTopbar", false)) ? View.VISIBLE : View.GONE);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView = findViewById(R.id.webview);
        // The encoding comes from the stored txtencode preference, or utf-8 if none is stored.
        // Passing null for the tab menu means no menu is bound, and the title view receives the
        // page titles.
        webView.setup("webview", Prefs.getString(this, "txtencode", "utf-8"), findViewById(R.id.progress_horizontal),
                0, false, null, false, findViewById(R.id.title), null);
        webView.loadUrl(intent.getStringExtra("url"));
    }

}
