/*
 * A fix at exactly latitude 0 and longitude 0 counts as no fix: getValidFix stays null and
 * LocationHelper.lastFixTime stays 0. A fix with only one zero coordinate is kept and sets the
 * time, and a later 0,0 fix leaves that kept fix in place.
 */
package kr.teltevex.compass;

import static kr.teltevex.compass.LocationHelperTest.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleLocationListenerTest {

    @Test
    public void fixAtZeroZeroIsNoFix() {
        SimpleLocationListener listener = new SimpleLocationListener("gps");
        // The field is static, so it is zeroed first; the check after the 0,0 fix then proves that
        // fix did not stamp it.
        LocationHelper.lastFixTime = 0;
        listener.onLocationChanged(at("gps", 0.0, 0.0));
        assertNull(SimpleLocationListener.getValidFix(listener));
        assertEquals(0, LocationHelper.lastFixTime);

        listener.onLocationChanged(at("gps", 0.0, 127.0));   // one zero is a real place
        assertEquals(127.0, SimpleLocationListener.getValidFix(listener).getLongitude(), 0);
        assertTrue(LocationHelper.lastFixTime > 0);

        listener.onLocationChanged(at("gps", 0.0, 0.0));     // ignored: the last fix stays
        assertEquals(127.0, SimpleLocationListener.getValidFix(listener).getLongitude(), 0);
    }
}
