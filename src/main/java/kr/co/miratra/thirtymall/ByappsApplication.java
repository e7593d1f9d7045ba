package kr.co.miratra.thirtymall;

import android.app.Application;

public class ByappsApplication extends Application {

    public String trackingCode = "";

    /* every screen registers itself here in onCreate */
    public ActivityRegistry activityRegistry = new ActivityRegistry();

}
