/*
 * Robolectric tests of where the first page goes when the app is started from a link, and of the
 * second web screen. The first test starts MainActivity repeatedly with different openurl extras,
 * intent data and stored preferences. Each time it checks the main web view's last load, its
 * headers, or the next started activity. The second test builds WebviewActivity directly and
 * checks its top bar, title and close button.
 */
package kr.co.miratra.thirtymall;

import static kr.co.miratra.thirtymall.StartApp.intent;
import static kr.co.miratra.thirtymall.StartApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    private Application app = RuntimeEnvironment.getApplication();

    @Test
    public void openingOnALinkRoutesIt() {
        // A plain https openurl loads unchanged, with a Referer made of the API URL plus
        // /checkActionPoint().
        ShadowWebView web = shadowOf(start(intent("openurl", "https://a.example/item?id=3")).webView);
        assertEquals("https://a.example/item?id=3", web.getLastLoadedUrl());
        assertEquals(AppConfig.apiUrl + "/checkActionPoint()", web.getLastAdditionalHttpHeaders().get("Referer"));

        start(intent("openurl", "byapps://shopNews"));
        // The main looper's clock is moved on 1.5 seconds before the started intent is read, so a
        // start that was posted with a delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppConfig.apiUrl + "/API6.0/news_feed.php", next.getStringExtra("url"));
        assertTrue(next.getBooleanExtra("isTopbar", false) && next.getBooleanExtra("isApi", false));

        start(intent("openurl", "byapps://safari?https://b.example/"));
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://b.example/", next.getDataString());

        Prefs.putInt(app, "no_retarget", 4);
        web = shadowOf(start(intent("openurl", "byapps://plc")).webView);
        assertTrue(web.getLastLoadedUrl().startsWith(AppUtils.getDefaultUrl(app)));
        assertTrue(web.getLastLoadedUrl().endsWith("?utm_source=byapps_mai_retarget&byapps_reno=4"));
        assertEquals(AppConfig.apiUrl + "/retarget-push", web.getLastAdditionalHttpHeaders().get("Referer"));

        // With no extras, the intent's data URI is what loads.
        assertEquals("https://c.example/x", shadowOf(start(intent().setData(Uri.parse("https://c.example/x"))).webView).getLastLoadedUrl());

        // commit writes at once, before the next start; a stored app_refer_openurl loads when the
        // intent carries no link.
        Prefs.get(app).edit().putString("app_refer_openurl", "https://d.example/").commit();
        assertEquals("https://d.example/", shadowOf(start(intent()).webView).getLastLoadedUrl());
    }

    @Test
    public void secondScreenLoadsItsUrlUnderATopBar() {
        // setup() drives create, start and resume, so the page load and the top bar's visibility
        // are in place when it returns.
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class,
                intent("url", "https://b.example/").putExtra("isTopbar", true)).setup().get();
        assertEquals("https://b.example/", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.topBar).getVisibility());
        // The title is passed straight to the chrome client to show that setup's title callback
        // reaches the title view.
        shadowOf(activity.webView).getWebChromeClient().onReceivedTitle(activity.webView, "News");
        assertEquals("News", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());

        // isTopbar defaults to false, so leaving it out hides the bar.
        activity = Robolectric.buildActivity(WebviewActivity.class, intent("url", "https://b.example/")).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.topBar).getVisibility());
    }

}
