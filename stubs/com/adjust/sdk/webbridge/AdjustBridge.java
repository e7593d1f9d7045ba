// A stand-in for the Adjust attribution (ad) SDK's web bridge, which is not served here: it registers nothing and contacts nothing.
package com.adjust.sdk.webbridge;

import android.app.Application;
import android.webkit.WebView;

public class AdjustBridge {

    public static AdjustBridge registerAndGetInstance(Application application, WebView webView) {
        return new AdjustBridge();
    }

}
