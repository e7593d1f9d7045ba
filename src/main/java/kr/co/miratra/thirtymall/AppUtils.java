/*
 * Static helpers that the screens share. They read and write the app's default preferences through
 * Prefs, look up app facts (the default URL resource, the first locale's language, the package
 * version name), format URLs and cookie dates, keep a first-launch flag, and load a link into the
 * main screen's web view. The only state they hold is a static counter of numbered activities.
 * trackLink reads ByappsWebView.fragmentMain, so it may run only after the main fragment has been
 * registered there.
 */
package kr.co.miratra.thirtymall;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {

    private static int activityCount = 0;

    /**
     * Pre-increment, so the first call returns 1 and the next returns 2; the count lives in a
     * static field and starts again from 1 only in a new process.
     */
    public static int nextActivityNumber() {
        return ++activityCount;
    }

    public static String getDefaultUrl(Context context) {
        return context.getString(R.string.default_url);
    }

    public static String getAppLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void saveValue(Context context, String key, String value) {
        Prefs.get(context).edit().putString(key, value).apply();
    }

    public static String loadValue(Context context, String key) {
        return Prefs.getString(context, key, "");
    }

    /* scheme://host[:port] */
    public static String getBaseUrl(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getHost() + ((uri.getPort() == -1) ? "" : ":" + uri.getPort());
    }

    /* now plus seconds, as a cookie's expires date */
    public static String getExpiryDate(int seconds) {
        // Locale.US keeps the day and month names in English whatever the device language is, and
        // the GMT zone set next matches the literal 'GMT'.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The 1000L makes the product a long, so large second counts don't overflow int; seconds =
        // 3600 gives the date one hour from now.
        return format.format(new Date(System.currentTimeMillis() + seconds * 1000L));
    }

    /* true on the app's first launch, which it records */
    public static boolean checkLaunchState(Context context) {
        // A missing key reads as false, so a fresh install counts as the first launch. apply
        // updates the in-memory value at once, so a second call in the same run returns false.
        boolean firstLaunch = !Prefs.getBoolean(context, "launched", false);
        if (firstLaunch)
            Prefs.get(context).edit().putBoolean("launched", true).apply();
        return firstLaunch;
    }

    /* loads url in the main web view, sending trackUrl as the Referer when the app was opened on a link */
    public static void trackLink(String url, String trackUrl, boolean openNone) {
        HashMap<String, String> headers = new HashMap<>();
        // Without openNone the map stays empty and the URL loads with no extra headers, as
        // MainActivityTest expects on a plain launch.
        if (openNone)
            headers.put("Referer", trackUrl);
        ByappsWebView.fragmentMain.webView.loadUrl(url, headers);
    }

}
