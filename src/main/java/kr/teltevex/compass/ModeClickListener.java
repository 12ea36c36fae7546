/*
 * Applies a choice from a compass-mode dialog, where which is the chosen mode index. Action 0
 * serves a CompassView's dialog, action 1 a Map2View's, and any other value only dismisses. A
 * change is saved as the string pref compassmode and copied to SmartCompass.compassMode when the
 * new mode fits the current view; a change that needs the other view calls SmartCompass.exitApp
 * instead. Choosing mode 2 again on the compass view flips the red or green night colours and
 * rescales their ring bitmap.
 */
package kr.teltevex.compass;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

final class ModeClickListener implements DialogInterface.OnClickListener {
    public final int action;
    /**
     * Cast to CompassView for action 0 and to Map2View for action 1, so the action must match the
     * view passed in.
     */
    final KeyEvent.Callback target;

    public ModeClickListener(KeyEvent.Callback target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0: {
                CompassView compassView = (CompassView) this.target;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(compassView.context).edit();
                int compassMode = SmartCompass.compassMode;
                // Choosing the current mode again does nothing unless it is mode 2.
                if (compassMode != which) {
                    if (SmartCompass.effectEnabled && compassView.listener != null) {
                        compassView.listener.playSound(0);
                    }
                    editor.putString("compassmode", Integer.toString(which));
                    editor.apply();
                    SmartCompass.compassMode = which;
                    // modes 4 and 5 are shown on the map view
                    if (which != 4 && which != 5) {
                        compassView.applyColorScheme(which);
                    } else {
                        SmartCompass.exitApp(compassView.context);
                    }
                } else if (compassMode == 2) {
                    // selecting the night mode again toggles red / green
                    if (SmartCompass.effectEnabled && compassView.listener != null) {
                        compassView.listener.playSound(0);
                    }
                    // Flips nightRed and stores the new value in one step.
                    editor.putBoolean("isnightred", SmartCompass.nightRed ^= true);
                    editor.apply();
                    Resources res = compassView.getResources();
                    compassView.textColor = res.getColor(SmartCompass.nightRed ? R.color.red_color : R.color.green_color);
                    compassView.secondaryColor = res.getColor(SmartCompass.nightRed ? R.color.redlight_color : R.color.greenlight_color);
                    compassView.ringNightBitmap = BitmapFactory.decodeResource(compassView.getResources(), SmartCompass.nightRed ? R.drawable.ring_nightred : R.drawable.ring_nightgreen);
                    int width = compassView.ringNightBitmap.getWidth();
                    // The bitmap is rescaled only when its width falls outside 68% to 89% of the
                    // smaller view side.
                    boolean lessThan68 = width < Math.min(compassView.viewWidth, compassView.viewHeight) * 0.68f;
                    if (lessThan68 || width > Math.min(compassView.viewWidth, compassView.viewHeight) * 0.89f) {
                        boolean isNarrow = width < Math.min(compassView.viewWidth, compassView.viewHeight) * 0.68f;
                        float baseScale = SmartCompass.sensor30 ? 0.65f : 0.75f;
                        // For a 1000 by 1600 view, a 600 px ring is narrow, so it targets 750 px
                        // (650 with sensor30), a scale of 1.25; a 950 px ring targets 800 px.
                        float targetScale = isNarrow ? baseScale : 0.8f;
                        float targetWidth = Math.min(compassView.viewWidth, compassView.viewHeight) * targetScale;
                        float newScale = targetWidth / compassView.ringNightBitmap.getWidth();
                        // A view not yet measured has size 0, which gives a zero scale; 1.0 keeps
                        // the bitmap size, since createScaledBitmap rejects a zero width.
                        if (newScale <= 0.0f) {
                            newScale = 1.0f;
                        }
                        compassView.ringNightBitmap = Bitmap.createScaledBitmap(compassView.ringNightBitmap, (int) (compassView.ringNightBitmap.getWidth() * newScale), (int) (compassView.ringNightBitmap.getHeight() * newScale), false);
                    }
                }
                break;
            }
            case 1:
                if (SmartCompass.compassMode != which) {
                    if (SmartCompass.effectEnabled) {
                        Map2View mapView = (Map2View) this.target;
                        if (mapView.listener != null) {
                            mapView.listener.playSound(0);
                        }
                    }
                    Map2View mapView = (Map2View) this.target;
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mapView.context).edit();
                    // The mode is stored before branching, so on the exit path the pref holds the
                    // new mode while compassMode keeps the old one.
                    editor.putString("compassmode", Integer.toString(which));
                    editor.apply();
                    int currentMode = SmartCompass.compassMode;
                    // Switching between modes 4 and 5 stays on the map view and reloads its
                    // resources; any other target mode exits.
                    if (currentMode == 4 && which == 5 || currentMode == 5 && which == 4) {
                        SmartCompass.compassMode = which;
                        SmartCompass.setMapType(which);
                        mapView.loadModeResources(which);
                    } else {
                        SmartCompass.exitApp(mapView.context);
                    }
                }
                break;
            default:
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
