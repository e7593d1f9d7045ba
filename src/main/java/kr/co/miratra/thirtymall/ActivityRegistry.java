/*
 * Keeps every registered activity in a map under a number from AppUtils.nextActivityNumber, so
 * that finishAll can close all of them at once and empty the map.
 */
package kr.co.miratra.thirtymall;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

public class ActivityRegistry {

    String logTag = "*>FunActivityList";
    HashMap<Integer, Activity> activities = new HashMap<>();

    public int registerActivity(Activity activity) {
        int activityNumber = AppUtils.nextActivityNumber();
        Log.d(logTag, "no:"+activityNumber);
        activities.put(activityNumber, activity);
        return activityNumber;
    }

    public void finishAll() {
        if (activities.size() > 0) {
            // Finishes each tracked activity first and only then clears the map, so no finished
            // activity stays referenced.
            for (int key : activities.keySet()) {
                Activity activity = activities.get(key);
                activity.finish();
            }
            activities.clear();
        }
    }

}
