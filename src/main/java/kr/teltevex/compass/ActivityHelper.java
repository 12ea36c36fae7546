/*
 * Locks an activity to landscape or portrait from the "islandscape" preference, which is read from
 * the default shared preferences on every call; a missing value means portrait.
 */
package kr.teltevex.compass;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceManager;

final class ActivityHelper {
    /** Applies the stored orientation ("islandscape"), as Intro and SmartCompass do. */
    static void setUpActivity(Activity activity) {
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("islandscape", false)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
