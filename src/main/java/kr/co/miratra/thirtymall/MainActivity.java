/*
 * Hosts the main screen. On create it registers with the application's ActivityRegistry and puts a
 * new MainFragment into the content frame. Back first walks the fragment's web view history; when
 * none is left, it finishes every registered screen through the registry.
 */
package kr.co.miratra.thirtymall;

import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

public class MainActivity extends FragmentActivity {

    private String logTag = "*>MainActivity";

    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(logTag, "onCreate");
        ((ByappsApplication) getApplication()).activityRegistry.registerActivity(this);

        mainFragment = new MainFragment();
        // replace drops any fragment already in the content frame before adding this one.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mainFragment).commit();
    }

    /* 전체 화면: false 면 상태바를 숨긴다 */
    public void setChromeVisible(boolean isVisible) {
        if (isVisible)
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        // When the history is empty, finishAll closes this screen and every other registered one,
        // such as an open WebviewActivity, as MainActivityTest checks.
        if (mainFragment.webView.canGoBack())
            mainFragment.webView.goBack();
        else
            ((ByappsApplication) getApplication()).activityRegistry.finishAll();
    }

}
