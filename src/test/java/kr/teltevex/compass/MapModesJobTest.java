/*
 * Starts the screen in compassmode "4", takes the GoogleMap from the map fragment once it is
 * ready, and checks the starting camera and the my-location button. It then switches modes from
 * the badge list. A map mode such as 5 is expected to change the map type on the same screen.
 * Going back to the basic compass (mode 0) is expected to finish the activity and start a new
 * SmartCompass. chooseMode finds the badge by tapping down the view's left side until a new dialog
 * appears.
 */
package kr.teltevex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 6: the map modes, the mode list on the Map2View badge and the my-location button. */
@RunWith(RobolectricTestRunner.class)
public class MapModesJobTest {

    @Test
    public void mapModeSwitchesInPlaceOrRestartsAndFindsTheUser() {
        Host.device(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD);
        Host.grant(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Host.prefs().edit().putString("compassmode", "4").putBoolean("iscamera", false).apply();
        // Clears fixes left by earlier tests, so the map opens without a location.
        Host.noFix();
        ActivityController<SmartCompass> controller = Host.compass();
        SmartCompass activity = controller.get();

        // the map fragment with the Map2View compass above it
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.google_map);
        Map2View mapView = activity.findViewById(R.id.view_map);
        ViewGroup screen = (ViewGroup) mapView.getParent();
        // A child with a higher index is drawn later, so the compass overlay sits above the map
        // layout.
        assertTrue(screen.indexOfChild(mapView) > screen.indexOfChild(activity.findViewById(R.id.layout_map)));
        // A one-element array lets the lambda store the map, because a captured local must be
        // effectively final.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        // getMapAsync delivers its callback through the main looper, so the looper is idled before
        // map[0] is read.
        ShadowLooper.idleMainLooper();

        // no location yet: the map opens at the default place, normal type, zoom 15
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map[0].getMapType());
        assertEquals(37.422018, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(15f, map[0].getCameraPosition().zoom, 0f);

        // the my-location button moves the map to the device's location
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The button is expected to use the manager's last known GPS fix, so that fix is set
        // before the click.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The child with id 1 inside the fragment's view is taken as the my-location button.
        View myLocation = fragment.getView().findViewById(1);
        assertEquals(View.VISIBLE, myLocation.getVisibility());
        myLocation.performClick();
        ShadowLooper.idleMainLooper();
        LatLng target = map[0].getCameraPosition().target;
        assertEquals(48.8584, target.latitude, 1e-9);
        assertEquals(2.2945, target.longitude, 1e-9);

        // badge -> satellite: switched in place
        chooseMode(mapView, 5);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map[0].getMapType());
        assertEquals("5", Host.prefs().getString("compassmode", ""));
        assertFalse(activity.isFinishing());
        // The same view instance is still in place, so the mode changed without rebuilding the
        // screen.
        assertSame(mapView, activity.findViewById(R.id.view_map));

        // badge -> basic compass: the screen closes and starts again
        chooseMode(mapView, 0);
        assertEquals("0", Host.prefs().getString("compassmode", ""));
        assertTrue(activity.isFinishing());
        // Running the rest of the lifecycle lets the queued restart go out; the next started
        // activity must be SmartCompass again.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        Intent restart = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(SmartCompass.class.getName(), restart.getComponent().getClassName());
    }

    /** Taps the mode badge at the top left of the map compass, then a mode in the list. */
    private static void chooseMode(Map2View mapView, int mode) {
        // One draw first, so the view has drawn its badge before it is tapped.
        mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888)));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AlertDialog list = before;
        // Taps at x = 24 every 8 px down the top half and stops as soon as the latest dialog
        // changes. For example, a badge spanning y = 10 to 40 is hit at y = 16. Only ACTION_DOWN
        // is sent, so the badge must react to the press itself.
        for (int y = 0; y < mapView.getHeight() / 2 && list == before; y += 8) {
            long now = SystemClock.uptimeMillis();
            mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 24, y, 0));
            list = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(list);
        // The item index is the mode number, since the list is expected in mode order.
        shadowOf(list).clickOnItem(mode);
        ShadowLooper.idleMainLooper();
    }
}
