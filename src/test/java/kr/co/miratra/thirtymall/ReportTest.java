/*
 * Robolectric tests of the reports the main screen sends to the API server when it is opened from
 * a push, a popup banner or a retarget message. Before each test, a local HTTP server on a free
 * port answers every path with the current answer text and a session cookie. AppConfig.apiUrl is
 * pointed at that server, and a listener on the shared Volley queue counts finished requests. Each
 * test starts the main screen, waits for that count, and then checks the recorded form fields, the
 * stored point, and any dialog or toast.
 */
package kr.co.miratra.thirtymall;

import static kr.co.miratra.thirtymall.StartApp.dialogMessage;
import static kr.co.miratra.thirtymall.StartApp.intent;
import static kr.co.miratra.thirtymall.StartApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/* the API server's reports, against a server on 127.0.0.1 that keeps each path's last form and Cookie header */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * The server's thread writes both maps while the test thread reads them; only the last request
     * per path is kept.
     */
    private Map<String, String> forms = new ConcurrentHashMap<>();
    private Map<String, String> cookies = new ConcurrentHashMap<>();
    /**
     * volatile because the test sets the answer while the server's thread reads it.
     */
    private volatile String answer = "ok";
    private int answered = 0;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build apiUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // A leading & is added to the body so the first field can be matched with the same
            // &name=value& pattern as the others.
            forms.put(path, "&" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // String.valueOf turns a missing Cookie header into the text null, which
            // theServersCookieIsSentBack expects for the first request.
            cookies.put(path, String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            exchange.getResponseHeaders().add("Set-Cookie", "session=1");
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        AppConfig.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        // Volley reports every finished request, whether it succeeded or not, so the tests can
        // wait for a report to complete either way.
        VolleySingleton.getInstance(app).getRequestQueue().addRequestFinishedListener(request -> answered++);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /* runs the main looper until that many answers have been handled */
    private void waitForAnswers(int count) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 seconds; each round runs the main looper's tasks,
        // where Volley delivers its responses.
        for (int i = 0; i < 1000 && answered < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Asserting the exact count also fails if more requests than expected have finished.
        assertEquals(count, answered);
    }

    @Test
    public void pushOpenedRaisesThePointAndShowsTheMessage() throws Exception {
        // apppoint starts at 100; an answer with code 1 and point 300 replaces it, and msg_pop 1
        // shows the message in a dialog.
        Prefs.putInt(app, "apppoint", 100);
        answer = "{\"result\":[{\"code\":\"1\",\"point\":\"300\",\"msg\":\"Thanks\",\"msg_pop\":\"1\"}]}";
        start(intent("pushCheckIdx", "12"));
        waitForAnswers(1);
        String form = forms.get("/API6.0/push_checker.php");
        // The & on both sides keeps one field's name from matching inside another field's name.
        for (String field : new String[] {"&app_id=YOUR_APP_ID&", "&app_uid=&", "&app_os=android&", "&app_ver=1.0&",
                "&app_lang=en&", "&msg_idx=12&", "&mem_id=&", "&mem_type=&"})
            assertTrue(field, form.contains(field));
        assertEquals(300, Prefs.getInt(app, "apppoint", 0));
        assertEquals("Thanks", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.button).performClick();
        // Clicking the dialog's button closes it, so no dialog is showing afterwards.
        assertEquals(null, dialogMessage());

        // Without msg_pop the message shows as a toast, and the stored point stays at 300 even
        // though this answer gives 200.
        answer = "{\"result\":[{\"code\":\"1\",\"point\":\"200\",\"msg\":\"Again\"}]}";
        start(intent("pushCheckIdx", "13"));
        waitForAnswers(2);
        assertEquals("Again", ShadowToast.getTextOfLatestToast());
        assertEquals(300, Prefs.getInt(app, "apppoint", 0));

        // An answer that is not JSON adds no toast, so the count stays at the one from before; it
        // also shows no dialog and leaves the point unchanged.
        answer = "not json";
        start(intent("pushCheckIdx", "14"));
        waitForAnswers(3);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(null, dialogMessage());
        assertEquals(300, Prefs.getInt(app, "apppoint", 0));
    }

    @Test
    public void finishPopupBannerOpenedIsReported() throws Exception {
        // openType popbanner reports to app_finish_popup.php, with op set to click_pop and the
        // push index sent as idx.
        start(intent("openType", "popbanner", "pushCheckIdx", "5"));
        waitForAnswers(1);
        String form = forms.get("/API6.0/app_finish_popup.php");
        assertTrue(form.contains("&op=click_pop&") && form.contains("&idx=5&"));
    }

    @Test
    public void retargetOpenedSetsItsCookieAndIsReported() throws Exception {
        // This answer has no result array; point and msg sit at the top level.
        answer = "{\"point\":\"500\",\"msg\":\"Welcome\",\"msg_pop\":\"1\"}";
        start(intent("openType", "retarget_mai", "pushCheckIdx", "9"));
        // The bars_vcode cookie is set on the default URL during start, before any answer arrives.
        assertTrue(CookieManager.getInstance().getCookie(AppUtils.getDefaultUrl(app)).contains("bars_vcode=9"));
        waitForAnswers(1);
        String form = forms.get("/API6.0/app_retarget_check_new.php");
        assertTrue(form.contains("&app_op=mai_click&") && form.contains("&retarget_idx=9&"));
        assertEquals(500, Prefs.getInt(app, "apppoint", 0));
        assertEquals("Welcome", dialogMessage());
    }

    @Test
    public void theServersCookieIsSentBack() throws Exception {
        // The first request goes out without a Cookie header; the server's Set-Cookie session=1
        // then comes back on the second request, to another path.
        start(intent("pushCheckIdx", "1"));
        waitForAnswers(1);
        assertEquals("null", cookies.get("/API6.0/push_checker.php"));
        start(intent("openType", "popbanner", "pushCheckIdx", "2"));
        waitForAnswers(2);
        assertEquals("session=1", cookies.get("/API6.0/app_finish_popup.php"));
    }

}
