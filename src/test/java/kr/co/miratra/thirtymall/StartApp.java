/*
 * Test helpers that the other tests share, plus one runnable entry, start, which boots the app
 * under Robolectric and prints what it did. The helpers build a MainActivity intent from key and
 * value pairs, start it through Robolectric, and read the showing dialog's message. start can seed
 * the preferences file from a system property, override the API URL, and add link extras or data.
 * It then idles three seconds of looper and real time and prints the main web view's load, the tab
 * menu, any dialog, toast or started activity, and the stored point.
 */
package kr.co.miratra.thirtymall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, with Robolectric as its host (left out of the plain test run by its name):
 * mvn -q test -Dtest=StartApp -Dprefs=FILE [-DapiUrl=URL] [-Dopenurl=..] [-DpushCheckIdx=..] [-DopenType=..] [-Ddata=URI]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /* starts the main screen as the launcher does, and hands back its fragment */
    static MainFragment start(Intent intent) {
        // setup() runs the activity through create, start and resume; the fragment is then read
        // from ByappsWebView.fragmentMain, so this relies on the fragment having registered itself
        // there during setup.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        return ByappsWebView.fragmentMain;
    }

    static Intent intent(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Extras are read as key then value, so they must come in pairs; an odd count runs past
        // the end of the array on the last key.
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    /* the message of the dialog that shows, else null */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog is still the latest one, so isShowing is checked in order to return
        // null once it has closed.
        return (dialog != null && dialog.isShowing()) ? ((TextView) dialog.findViewById(R.id.message)).getText().toString() : null;
    }

    private static void idle(long millis) throws InterruptedException {
        // The looper clock and real time both move in 10 ms steps, so delayed posts fire and
        // network threads get real time to answer; 3000 ms gives 300 rounds.
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (System.getProperty("prefs") != null) {
            // The file is copied to packageName_preferences.xml under shared_prefs, the name that
            // the default SharedPreferences reads.
            File dir = new File(app.getDataDir(), "shared_prefs");
            dir.mkdirs();
            Files.copy(new File(System.getProperty("prefs")).toPath(), new File(dir, app.getPackageName() + "_preferences.xml").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        if (System.getProperty("apiUrl") != null)
            AppConfig.apiUrl = System.getProperty("apiUrl");

        Intent intent = intent();
        // Only these three extras and data are passed on; any other properties are ignored.
        for (String key : new String[] {"openurl", "pushCheckIdx", "openType"})
            if (System.getProperty(key) != null)
                intent.putExtra(key, System.getProperty(key));
        if (System.getProperty("data") != null)
            intent.setData(Uri.parse(System.getProperty("data")));

        MainFragment fragment = start(intent);
        // Three seconds gives delayed starts and API answers time to finish before anything is
        // printed.
        idle(3000);

        System.out.println("main web view: " + shadowOf(fragment.webView).getLastLoadedUrl()
                + " headers " + shadowOf(fragment.webView).getLastAdditionalHttpHeaders());
        String items = "";
        for (int i = 0; i < fragment.tabMenu.getChildCount(); i++)
            items += "[" + ((TextView) fragment.tabMenu.getChildAt(i)).getText() + "]";
        System.out.println("tab menu: " + items + ((fragment.tabMenu.getVisibility() == View.VISIBLE) ? " shown" : " gone"));
        if (dialogMessage() != null)
            System.out.println("dialog: " + dialogMessage());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes the intent it returns, so only the first queued start is
        // printed.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null)
            System.out.println("started: " + next + " " + next.getExtras());
        // Prints 0 when no point was ever stored.
        System.out.println("apppoint: " + Prefs.getInt(app, "apppoint", 0));
    }

}
