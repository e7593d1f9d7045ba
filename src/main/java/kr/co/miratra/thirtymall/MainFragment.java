/*
 * Hosts the app's main web view. onCreateView inflates the layout and calls initViews, which
 * builds the bottom tab menu from a stored delimited string, hides the menu while the keyboard is
 * up, sets up the web view and finally calls loadInitialUrl. loadInitialUrl picks the page to open
 * from the launching intent's extras, its data URI or a stored referral URL. It may queue a second
 * page in WebviewActivity after a delay, and it sends at most one tracking POST. Every Volley
 * request shares one cookie string kept through AppUtils: each parsed response saves its
 * Set-Cookie value, and the next request sends that value back in its Cookie header.
 */
package kr.co.miratra.thirtymall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.adjust.sdk.webbridge.AdjustBridge;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {

    private String logTag = "*>FragmentMain";

    /**
     * Assigned in initViews; tabMenu and the keyboard listeners depend on these lookups having
     * run.
     */
    public TabMenu tabMenu;
    public ByappsWebView webView;
    public RelativeLayout itemBody;

    /**
     * Kept so that showMessage can tell whether a dialog is still on screen and so that the
     * dialog's own button can dismiss it.
     */
    private MessageDialog dialog;

    /**
     * Page to open later in a separate WebviewActivity; empty means nothing is queued.
     * loadInitialUrl sets it, and its delayed runnable reads it and resets it to empty after
     * starting the activity.
     */
    private String pendingUrl = "";
    /**
     * Never reassigned in this class, so the "init" check in loadInitialUrl always passes and
     * AppUtils.checkLaunchState runs on each call.
     */
    private String launchState = "init";


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.d(logTag, "onAttach");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(logTag, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(logTag, "onCreateView");

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        itemBody = view.findViewById(R.id.itemBody);

        // initViews must run before the Adjust bridge registration below, because that call takes
        // the webView field that initViews assigns.
        initViews(view);
        /* 어댑저스트 초기화 */
        AdjustBridge.registerAndGetInstance(getActivity().getApplication(), webView);

        return view;
    }



    /**
     * Reads the text encoding, the tab menu flags, the menu definition and the home URL from
     * Prefs. Each value falls back to AppConfig or a literal default, and an empty home URL falls
     * back to AppUtils.getDefaultUrl.
     */
    public void initViews(View view) {
        String defaultCharSet = Prefs.getString(getContext(), "txtencode", "utf-8");

        boolean tab_menu_show = Prefs.getBoolean(getContext(),"bottom_menu_show", AppConfig.bottomMenuShow);
        boolean tab_menu_ani = Prefs.getBoolean(getContext(),"bottom_menu_ani", AppConfig.bottomMenuAni);
        String tab_menu_sets = Prefs.getString(getContext(), "tab_menu_sets", "");

        String landingUrl = Prefs.getString(getContext(),"homeurl", "");
        if (landingUrl.equals(""))
            landingUrl = AppUtils.getDefaultUrl(getContext());

        ProgressBar progressBar = view.findViewById(R.id.progress_horizontal);
        itemBody = view.findViewById(R.id.itemBody);
        webView = view.findViewById(R.id.webview);
        /* 하단 메뉴 설정 */
        tabMenu = view.findViewById(R.id.bottomMenu);
        tabMenu.clearItems();
        final String[] menus = tab_menu_sets.split(Pattern.quote("{|}"));
        for (int i=0; i < menus.length; i ++) {
            if (!menus[i].equals("")) {
                HashMap<String, Object> newItem = new HashMap<>();
                String item = menus[i];
                // An item with no "{}" yields only a name; its url and img default to empty
                // strings instead of indexing past the array.
                String[] menuitem = item.split(Pattern.quote("{}"));
                newItem.put("name", menuitem[0]);
                newItem.put("url", ((menuitem.length >= 2) ? menuitem[1] : ""));
                newItem.put("img", ((menuitem.length >= 3) ? menuitem[2] : ""));
                newItem.put("bcnt", 0);
                tabMenu.addItem(newItem);
            }
        }

        // Drawn once, after every parsed item has been added.
        tabMenu.drawItems();

        /* 키보드 레이아웃 추가 */
        KeyboardLayout keyboardLayout = new KeyboardLayout(getActivity());
        // Adds the keyboard-detecting layout over the whole activity content at full width and
        // height, so it can watch the visible area change.
        getActivity().addContentView(keyboardLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The web view's keyboardShown flag is always updated. The menu is only hidden when
        // tab_menu_show is true, so a menu configured as hidden is left alone.
        keyboardLayout.setOnShownKeyboard(new KeyboardLayout.OnShownKeyboardListener() {
            @Override
            public void onShownKeyboard() {
                // when keyboard is shown
                webView.keyboardShown = true;

                if (tab_menu_show) {
                    if (tabMenu.getVisibility()==View.VISIBLE) {
                        tabMenu.setVisibility(View.GONE);
                    }
                }
            }
        });


        // Mirrors the show listener: it clears the flag and restores the menu only if the menu is
        // currently GONE.
        keyboardLayout.setOnHiddenKeyboard(new KeyboardLayout.OnHiddenKeyboardListener() {
            @Override
            public void onHiddenKeyboard() {
                // when keyboard is hidden
                webView.keyboardShown = false;

                if (tab_menu_show) {
                    if (tabMenu.getVisibility() == View.GONE) {
                        tabMenu.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        webView.setFragmentMain(this);
        // setup receives the progress bar and the tab menu found above, and the tab_menu_show
        // flag, so it must follow those lookups.
        webView.setup("fragmentmain", defaultCharSet, progressBar, 0, true, tabMenu, tab_menu_show, null, null);

        // Repeats the empty-URL fallback so that homeUrl gets the same value that loadInitialUrl
        // is about to open.
        webView.homeUrl = ((landingUrl.equals("")) ? AppUtils.getDefaultUrl(getContext()) : landingUrl);
        // Runs last, because loadInitialUrl may post through webView and needs it fully set up.
        loadInitialUrl(landingUrl);
    }


    /**
     * PUSH > 클릭(팝업)
     */
    public void sendPopupClick(final String push_idx, String url) {
        // Tags the application's trackingCode before sending; for example, index 42 gives
        // "pop_42".
        ByappsApplication application = (ByappsApplication) getActivity().getApplication();
        application.trackingCode = "pop_" + push_idx;

        final String app_lang = AppUtils.getAppLanguage(getContext());
        final String app_uid = Prefs.getString(getContext(), "app_uid", "");
        final String byapps_id = Prefs.getString(getContext(), "byappsID", "");
        final String mem_type = Prefs.getString(getContext(), "mem_type", "");

        // The result is ignored: both listeners are empty, so the only lasting effect is the
        // cookie saved in parseNetworkResponse.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Volley calls this for each successful network response before delivery. It
                // stores the Set-Cookie header under "cookie" so the next request's getHeaders can
                // send it back.
                String cookie = response.headers.get("Set-Cookie");
                AppUtils.saveValue(MainFragment.this.getContext(), "cookie", cookie);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // The form content type matches the key/value body that Volley encodes from
                // getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");

                String cookie = AppUtils.loadValue(MainFragment.this.getContext(), "cookie");
                // Adds a Cookie header only when a non-empty cookie has been stored.
                if (!cookie.equals("")) {
                    params.put("Cookie", AppUtils.loadValue(MainFragment.this.getContext(), "cookie"));
                }

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("op", "click_pop");
                params.put("app_id", "YOUR_APP_ID");
                params.put("app_uid", app_uid);
                params.put("app_os", "android");
                params.put("app_lang", app_lang);
                params.put("idx", push_idx);
                params.put("mem_id",byapps_id);
                params.put("mem_type",mem_type);

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(stringRequest);
    }


    /**
     * PUSH > 클릭
     */
    public void checkPush(final String msg_idx) {

        // Collects the language and the stored user identifiers up front; the request's getParams
        // sends them with the message index.
        String app_lang = AppUtils.getAppLanguage(getContext());
        final String app_uid = Prefs.getString(getContext(), "app_uid", "");
        final String byapps_id = Prefs.getString(getContext(), "byappsID", "");
        final String mem_type = Prefs.getString(getContext(), "mem_type","");

        ByappsApplication application = (ByappsApplication) getActivity().getApplication();
        // Tags the application's trackingCode; for example, msg_idx 7 gives "push_7".
        application.trackingCode = "push_" + msg_idx;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, AppConfig.apiUrl+"/API6.0/push_checker.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(logTag, "pushchecker response:"+response);

                        // response
                        if (response!=null) {
                            // A plain "ok" body means there is nothing to show. Any other body is
                            // parsed as JSON whose "result" array holds, in its first element,
                            // code, point, msg and an optional msg_pop.
                            if (!response.equals("ok")) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    JSONArray results = json.getJSONArray("result");
                                    JSONObject result = results.getJSONObject(0);

                                    int app_point = Prefs.getInt(getContext(), "apppoint", 0);
                                    String point_pop = "0";
                                    // Points and messages are only acted on when code is "1".
                                    if (result.getString("code").equals("1")) {
                                        // The stored point total only ever rises: a stored 100
                                        // with a returned 80 keeps 100, and a returned 150 stores
                                        // 150.
                                        if (app_point < Integer.parseInt(result.getString("point")))
                                            Prefs.putInt(getContext(), "apppoint", Integer.parseInt(result.getString("point")));

                                        if (!result.getString("msg").equals("")) {
                                            if (result.has("msg_pop"))
                                                point_pop = result.getString("msg_pop");

                                            // A msg_pop of "1" asks for a dialog; any other value,
                                            // or no msg_pop at all, makes showMessage use a toast.
                                            boolean isShow = false;
                                            if (point_pop.equals("1"))
                                                isShow = true;

                                            showMessage(result.getString("msg"), isShow);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // Malformed JSON is only logged, and no message is shown.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.d(logTag, "pushchecker error:"+error.toString());
                    }
                }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String cookie = response.headers.get("Set-Cookie");
                AppUtils.saveValue(MainFragment.this.getContext(), "cookie", cookie);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                String cookie = AppUtils.loadValue(MainFragment.this.getContext(), "cookie");
                if (!cookie.equals("")) {
                    params.put("Cookie", AppUtils.loadValue(MainFragment.this.getContext(), "cookie"));
                }

                return params;
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("app_id", "YOUR_APP_ID");
                params.put("app_uid", app_uid);
                params.put("app_os","android");
                params.put("app_ver", AppUtils.getAppVersion(MainFragment.this.getContext()));
                params.put("app_lang",app_lang);
                params.put("msg_idx", msg_idx);
                params.put("mem_id", byapps_id);
                params.put("mem_type",mem_type);

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(stringRequest);
    }



    /**
     * 팝업창 띄우기
     */
    private void showMessage(String message, boolean chk) {
        // A dialog is only created when chk is true and no earlier dialog is showing. In every
        // other case, including chk true while a dialog is still open, the message appears as a
        // short toast.
        if (chk) {
            if (dialog == null || (dialog != null && !dialog.isShowing())) {
                // The single button dismisses the same dialog through the field, so the field must
                // still hold it when the button is clicked.
                dialog = new MessageDialog(getActivity(), getString(R.string.app_name), message, "", Gravity.CENTER, getString(android.R.string.yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return;
            }
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }



    public void handleBannerLink(String url, boolean openNone) {
        if (!url.equals("") && url.contains("byapps://bannerLink")) {
            String[] script_arr = url.split(Pattern.quote("byapps://bannerLink?"));
            final String script_params = ((script_arr.length >= 2) ? script_arr[1] : "");
            postBannerPoint(script_params);
        } else {
            // The link-type suffix appended to AppConfig.apiUrl is checkActionPoint() by default
            // and retarget-push for URLs carrying byapps_mai_retarget.
            String linktype = "checkActionPoint()";
            if (url.contains("byapps_mai_retarget"))
                linktype = "retarget-push";

            AppUtils.trackLink(url, AppConfig.apiUrl + "/" + linktype, openNone);
        }
    }


    /**
     * Builds the form body by string concatenation and has the main web view POST it. The
     * endpoint's response therefore loads as a page in the web view rather than going through
     * Volley.
     */
    public void postBannerPoint(String script_params) {

        String target_url = AppConfig.apiUrl + "/API6.0/check_banner_point.php";
        String app_id = "YOUR_APP_ID";
        String app_ver = AppUtils.getAppVersion(getContext());
        String app_lang = AppUtils.getAppLanguage(getContext());
        String app_uid = Prefs.getString(getContext(), "app_uid","");
        String byapps_id = Prefs.getString(getContext(), "byappsID","");
        String mem_type = Prefs.getString(getContext(), "mem_type","");

        String post_data = "";
        post_data += "app_id=" + app_id;
        post_data += "&app_os=android";
        post_data += "&app_ver=" + app_ver;
        post_data += "&app_uid=" + app_uid;
        post_data += "&app_lang=" + app_lang;
        post_data += "&mem_id=" + byapps_id;
        post_data += "&mem_type=" + mem_type;

        // rid carries the bannerLink query text unchanged, as cut out by handleBannerLink.
        post_data += "&rid=" + script_params;

        webView.postUrl(target_url, post_data.getBytes());
    }



    /**
     * Assumes the host activity is a MainActivity; the cast fails for any other host.
     */
    public void setChromeVisible(boolean isVisible) {
        MainActivity activity = (MainActivity) getActivity();
        activity.setChromeVisible(isVisible);
    }



    /**
     * Decides the main page and any queued secondary page, sends the matching tracking request and
     * then hands the final URL to handleBannerLink. openChk records whether the launch supplied
     * its own URL, and it reaches handleBannerLink as openNone.
     */
    public void loadInitialUrl(String set_url) {
        Log.d(logTag, "set_url>>"+set_url);

        // An empty argument falls back to the default URL, just as initViews does.
        String openUrl = ((set_url.equals("")) ? AppUtils.getDefaultUrl(getContext()) : set_url);

        Intent intent = getActivity().getIntent();
        String extraUrl = "";

        boolean openChk = false;
        // Sources are tried in order. First comes the "openurl" extra, which is kept separately in
        // extraUrl. Next comes a data URI, used through its openurl query value or, for an http or
        // https URI, in full. Last comes the stored app_refer_openurl, which is read only when the
        // intent has no data URI.
        if (intent.getStringExtra("openurl") != null) {
            openChk = true;
            extraUrl = intent.getStringExtra("openurl");
        } else if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                if (uri.toString().contains("openurl") && uri.getQueryParameter("openurl") != null) {
                    openChk = true;
                    openUrl = uri.getQueryParameter("openurl");
                } else if (uri.toString().startsWith("http://") || uri.toString().startsWith("https://")) {
                    openChk = true;
                    openUrl = uri.toString();
                }
            } else {
                String referUrl = Prefs.getString(getContext(), "app_refer_openurl", "");
                Log.d(logTag, "app_refer_openurl:" + referUrl);

                if (!referUrl.equals("")) {
                    openChk = true;
                    openUrl = referUrl;
                }
            }
        }

        // Both extras default to empty strings, so the string comparisons below never see null.
        String pushCheckIdx = "";
        if (intent.getStringExtra("pushCheckIdx") != null) {
            pushCheckIdx = intent.getStringExtra("pushCheckIdx");
        }

        String openType = "";
        if (intent.getStringExtra("openType") != null) {
            openType = intent.getStringExtra("openType");
        }


        Log.d(logTag, "openurl:" + extraUrl + ":::" + pushCheckIdx);

        if (!extraUrl.equals("")) {
            Log.d(logTag, "openurl2:" + extraUrl + ":::" + pushCheckIdx);

            if (
                    (!openType.equals("retarget") || !extraUrl.contains("/API6.0/app_retarget_cart.php"))
                            && !openType.equals("appreport") && !openType.equals("appcart")
                    ) {

                // Each feed shortcut queues its API6.0 page for WebviewActivity and leaves openUrl
                // unchanged.
                if (extraUrl.equals("byapps://shopNews")) {
                    pendingUrl = AppConfig.apiUrl + "/API6.0/news_feed.php";
                } else if (extraUrl.equals("byapps://shopPush")) {
                    pendingUrl = AppConfig.apiUrl + "/API6.0/push_feed.php";
                } else if (extraUrl.equals("byapps://shopCoupon")) {
                    pendingUrl = AppConfig.apiUrl + "/API6.0/app_coupon.php";
                } else if (extraUrl.equals("byapps://appPointList")) {
                    pendingUrl = AppConfig.apiUrl + "/API6.0/reward_list.php";
                } else if (extraUrl.equals("byapps://ccf")) {
                    // CCF
                    pendingUrl = AppConfig.apiUrl + "/API6.0/app_feedback.php" + "?pidx=" + pushCheckIdx;
                } else if (extraUrl.equals("byapps://plc")) {
                    // append the retarget tracking parameters to the main page url
                    pendingUrl = "";
                    int re_no = Prefs.getInt(getContext(), "no_retarget", 0);
                    openUrl = openUrl + (openUrl.contains("?") ? "&" : "/?")
                            + "utm_source=byapps_mai_retarget&byapps_reno=" + re_no;
                } else if (extraUrl.startsWith("byapps://window")) {
                    // 인앱 실행
                    pendingUrl = extraUrl.replaceFirst("byapps:\\/\\/window\\?", "");
                } else if (extraUrl.startsWith("byapps://safari")) {
                    // 외부 브라우저 실행
                    String sub_url = extraUrl.replaceFirst("byapps:\\/\\/safari\\?", "");

                    if (!sub_url.equals("")) {
                        Intent sin = new Intent(Intent.ACTION_VIEW, Uri.parse(sub_url));
                        startActivity(sin);
                    }
                    pendingUrl = "";
                } else {
                    // Any other extra URL replaces the main page directly.
                    openUrl = extraUrl;
                }
            } else {
                // These URLs skip the shortcut mapping and are queued exactly as received.
                pendingUrl = extraUrl;
            }

            // Any non-empty extra URL marks the launch as carrying its own URL.
            openChk = true;
        }

        // 아무 처리가 안됐다면 체크
        if (pendingUrl.equals("")) {
            // The open type only supplies a feed page when nothing was queued above; an extra
            // URL's choice takes precedence.
            if (openType.equals("news")) {
                pendingUrl = AppConfig.apiUrl + "/API6.0/news_feed.php";
            } else if (openType.equals("push")) {
                pendingUrl = AppConfig.apiUrl + "/API6.0/push_feed.php";
            } else if (openType.equals("coupon")) {
                pendingUrl = AppConfig.apiUrl + "/API6.0/app_coupon.php";
            }
        }

        if (!pendingUrl.equals("")) {
            Log.d(logTag, pendingUrl);

            // Opens the queued page after 1500 ms. The runnable returns without doing anything if
            // the fragment has been detached by then, and it clears pendingUrl only after starting
            // the activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded())
                        return;
                    Intent webviewIntent = new Intent(getContext(), WebviewActivity.class);
                    // The extras mark the page as an API page with a top bar and an upward entry
                    // animation.
                    webviewIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                    webviewIntent.putExtra("isApi", true);
                    webviewIntent.putExtra("isTopbar", true);
                    webviewIntent.putExtra("url", pendingUrl);
                    webviewIntent.putExtra("ani", "up");
                    startActivity(webviewIntent);

                    pendingUrl = "";
                }
            }, 1500);
        }

        // At most one tracking request is sent. retarget_mai with an index posts mai_click. Any
        // other indexed launch posts a popup click for popbanner or a push check otherwise.
        // retarget without an index posts retarget_click unless the URL is the retarget cart page.
        if (openType.equals("retarget_mai") && !pushCheckIdx.equals("")) {
            // 리타겟팅 MAI 클릭

            requestRetarget(openUrl, "mai_click", pushCheckIdx);
        } else if (!pushCheckIdx.equals("")) {
            if (openType.equals("popbanner")) {
                sendPopupClick(pushCheckIdx, AppConfig.apiUrl + "/API6.0/app_finish_popup.php");
            } else {
                checkPush(pushCheckIdx);
            }
        } else if (openType.equals("retarget")) {
            // Cart-page retarget URLs are excluded here; the mapping above queued them unchanged
            // in pendingUrl.
            if (!openUrl.contains("/API6.0/app_retarget_cart.php")) {
                // 리타겟팅 클릭
                requestRetarget(openUrl, "retarget_click", "");
            }
        }

        if (launchState.equals("init")) {
            AppUtils.checkLaunchState(getContext());
        }

        // Receives openUrl after any plc, extra or data-URI change, so banner and tracking
        // handling see the final page.
        handleBannerLink(openUrl, openChk);
    }

    /**
     * Posts to push_checker.php for retarget_click and to app_retarget_check_new.php for any other
     * type. Before posting, it tags the application's trackingCode and sets a 7-day bars_vcode
     * cookie on the home site.
     */
    private void requestRetarget(final String openUrl, final String reType, final String idx) {
        String app_lang = AppUtils.getAppLanguage(getContext());
        final String app_uid = Prefs.getString(getContext(), "app_uid", "");
        final String byapps_id = Prefs.getString(getContext(), "byappsID", "");
        final String mem_type = Prefs.getString(getContext(), "mem_type", "");
        final int re_no = Prefs.getInt(getContext(),"no_retarget", 0);

        String new_retarget_url = AppConfig.apiUrl;
        if (reType.equals("retarget_click"))
            new_retarget_url += "/API6.0/push_checker.php";
        else
            new_retarget_url += "/API6.0/app_retarget_check_new.php";

        // Without an index, the current time in whole seconds serves as reidx; 1234 seconds gives
        // trackingCode "retarget_1234" and cookie "bars_vcode=1234".
        String reidx = idx;
        if (reidx.equals(""))
            reidx = System.currentTimeMillis()/1000+"";

        ByappsApplication application = (ByappsApplication) getActivity().getApplication();
        application.trackingCode = "retarget_"+reidx;

        // 리타겟팅 클릭인지 알 수 있는 값 추가
        setExpiringCookie("bars_vcode="+reidx, 7);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, new_retarget_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // response
                        if (response!=null) {
                            if (!response.equals("ok")) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    // Unlike checkPush, any returned point overwrites the stored
                                    // total without comparing it.
                                    if (json.has("point"))
                                        Prefs.putInt(getContext(), "apppoint", Integer.parseInt(json.getString("point")));

                                    if (json.has("msg")) {
                                        if (!json.getString("msg").equals("")) {
                                            // Shows a dialog only for msg_pop "1"; a missing or
                                            // different msg_pop leads to a toast.
                                            boolean isShow = false;
                                            if (json.has("msg_pop"))
                                                if (json.getString("msg_pop").equals("1"))
                                                    isShow = true;

                                            showMessage(json.getString("msg"), isShow);
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String cookie = response.headers.get("Set-Cookie");
                AppUtils.saveValue(MainFragment.this.getContext(), "cookie", cookie);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");

                String cookie = AppUtils.loadValue(MainFragment.this.getContext(), "cookie");
                if (!cookie.equals("")) {
                    params.put("Cookie", AppUtils.loadValue(MainFragment.this.getContext(), "cookie"));
                }

                return params;
            }

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("app_op", reType);
                params.put("app_id", "YOUR_APP_ID");
                params.put("app_uid", app_uid);
                params.put("app_os","android");
                params.put("app_ver", AppUtils.getAppVersion(MainFragment.this.getContext()));
                params.put("app_lang",app_lang);
                params.put("retarget_url", openUrl);
                params.put("mem_id", byapps_id);
                // retarget_no is sent only when the stored count is positive, and retarget_idx
                // only when the caller passed an index. A reidx made from the clock is not sent.
                if (re_no > 0)
                    params.put("retarget_no", re_no + "");

                if (!idx.equals(""))
                    params.put("retarget_idx", idx);

                params.put("mem_type", mem_type);

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).getRequestQueue().add(stringRequest);

    }


    /**
     * Sets the cookie on the base URL of the home site, taken from the stored homeurl or the
     * default, with an expiry dplus days ahead. For 7 days, 60*60*24*7 = 604800 seconds goes to
     * AppUtils.getExpiryDate.
     */
    private void setExpiringCookie(String cookie_pre, int dplus) {
        String header_url = "";
        String landing_url = Prefs.getString(getContext(), "homeurl", "");

        if (landing_url.equals(""))
            landing_url = AppUtils.getDefaultUrl(getContext());
        header_url = AppUtils.getBaseUrl(landing_url);

        int exp_time = 60*60*24*dplus;

        String exp_date = AppUtils.getExpiryDate(exp_time);
        CookieManager.getInstance().setCookie(header_url, cookie_pre + "; expires="+exp_date);
        // Flushes the cookie store so the new cookie is written to persistent storage at once
        // rather than at a later sync.
        CookieManager.getInstance().flush();
    }

}
