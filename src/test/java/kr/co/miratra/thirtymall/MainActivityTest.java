/*
 * Robolectric tests of the main screen. They cover which URL it loads first, the tab menu built
 * from a stored set string, hiding that menu while the soft keyboard is up, switching full screen
 * on and off, and back handling that walks the history and then closes every registered screen.
 * Preferences are written to the same default SharedPreferences the app reads, with commit, so
 * each start sees them.
 */
package kr.co.miratra.thirtymall;

import static kr.co.miratra.thirtymall.StartApp.intent;
import static kr.co.miratra.thirtymall.StartApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences prefs = Prefs.get(RuntimeEnvironment.getApplication());

    @Test
    public void launchLoadsHomeUrlElseTheDefault() {
        // With no homeurl stored, the default_url resource loads with no extra headers.
        ShadowWebView web = shadowOf(start(intent()).webView);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_url), web.getLastLoadedUrl());
        assertTrue(web.getLastAdditionalHttpHeaders().isEmpty());

        prefs.edit().putString("homeurl", "https://a.example/").commit();
        assertEquals("https://a.example/", shadowOf(start(intent()).webView).getLastLoadedUrl());
    }

    @Test
    public void tabMenuItemsLoadInTheMainWebView() {
        // Items are split on {|} and their fields on {}, in the order name, URL, then a third
        // field this test does not check; two items give two tabs.
        prefs.edit().putString("tab_menu_sets", "Home{}https://a.example/{}i1.png{|}Cart{}https://a.example/cart{}i2.png").commit();
        MainFragment fragment = start(intent());
        assertEquals(View.VISIBLE, fragment.tabMenu.getVisibility());
        assertEquals(2, fragment.tabMenu.getChildCount());
        assertEquals("Home", ((TextView) fragment.tabMenu.getChildAt(0)).getText().toString());
        assertEquals("Cart", ((TextView) fragment.tabMenu.getChildAt(1)).getText().toString());

        // Clicking the second tab loads its URL into the main web view, to which the menu was
        // bound.
        fragment.tabMenu.getChildAt(1).performClick();
        assertEquals("https://a.example/cart", shadowOf(fragment.webView).getLastLoadedUrl());

        // A false bottom_menu_show hides the menu on the next start, even though items are still
        // stored.
        prefs.edit().putBoolean("bottom_menu_show", false).commit();
        assertEquals(View.GONE, start(intent()).tabMenu.getVisibility());
    }

    @Test
    public void softKeyboardHidesTheTabMenuWhileItShows() {
        MainFragment fragment = start(intent());
        ViewGroup content = fragment.getActivity().findViewById(android.R.id.content);
        View keyboardLayout = null;
        // The KeyboardLayout is found by type among the content frame's children, not by id.
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof KeyboardLayout)
                keyboardLayout = content.getChildAt(i);

        // The first layout takes the height from 0 to 800, which KeyboardLayout ignores; the
        // second, from 800 to 400, is read as the keyboard showing.
        keyboardLayout.layout(0, 0, 480, 800);
        keyboardLayout.layout(0, 0, 480, 400);
        assertTrue(fragment.webView.keyboardShown);
        assertEquals(View.GONE, fragment.tabMenu.getVisibility());

        // Growing back to 800 is read as the keyboard hiding, and the menu shows again.
        keyboardLayout.layout(0, 0, 480, 800);
        assertFalse(fragment.webView.keyboardShown);
        assertEquals(View.VISIBLE, fragment.tabMenu.getVisibility());
    }

    @Test
    public void fullScreenAndBackThatClosesEveryScreen() {
        MainFragment fragment = start(intent());
        Activity activity = fragment.getActivity();
        // false must set FLAG_FULLSCREEN on the activity's window, and true must clear it.
        fragment.setChromeVisible(false);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        fragment.setChromeVisible(true);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A second screen registers in the same application, so the final back must close it too.
        Activity second = Robolectric.buildActivity(WebviewActivity.class, intent("url", "https://b.example/")).setup().get();
        // Two history entries allow one step back: the first back returns to the first entry and
        // leaves the activity open.
        shadowOf(fragment.webView).pushEntryToHistory("https://a.example/");
        shadowOf(fragment.webView).pushEntryToHistory("https://a.example/next");
        activity.onBackPressed();
        assertEquals("https://a.example/", fragment.webView.getUrl());
        assertFalse(activity.isFinishing());

        // With no history left, back finishes both screens and empties the registry's list.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(second.isFinishing());
        assertTrue(((ByappsApplication) activity.getApplication()).activityRegistry.activities.isEmpty());
    }

}
