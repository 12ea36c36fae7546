/*
 * Tests the heading text CompassUtil builds for each SmartCompass.azimuthType from 0 to 4, its
 * tilt check in both sensor modes, and buildMapUrl. The formatter and the tilt check read static
 * fields on SmartCompass, so heading sets azimuthType before each call and restoreDefaults resets
 * azimuthType and accelerometer after every test, so no test's settings reach the next.
 */
package kr.teltevex.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompassUtilTest {

    @After
    public void restoreDefaults() {
        SmartCompass.azimuthType = 0;
        SmartCompass.accelerometer = true;
    }

    private static String heading(int type, float azimuth) {
        SmartCompass.azimuthType = type;
        // The direction letters are passed in as arguments; these tests use plain N, S, E and W.
        return CompassUtil.formatHeading(azimuth, "N", "S", "E", "W");
    }

    @Test
    public void degreesWithEightPointLabelOf45DegreeSectors() {
        assertEquals("0˚N", heading(0, 0f));
        assertEquals("22˚N", heading(0, 22f));
        // The tests put the N/NE boundary between 22 and 23, so sectors are 45˚ wide and centred
        // on each point.
        assertEquals("23˚NE", heading(0, 23f));
        assertEquals("100˚E", heading(0, 100f));
        assertEquals("157˚SE", heading(0, 157f));
        assertEquals("158˚S", heading(0, 158f));
        assertEquals("203˚SW", heading(0, 203f));
        assertEquals("300˚NW", heading(0, 300f));
        assertEquals("338˚N", heading(0, 338f));
        // 359.9 prints as 359, so degrees are truncated, not rounded.
        assertEquals("359˚N", heading(0, 359.9f));
        // One turn is added or removed: -10 -> 350, 400 -> 40.
        assertEquals("350˚N", heading(0, -10f));
        assertEquals("40˚NE", heading(0, 400f));
    }

    @Test
    public void milsOf6400And6000PerCircle() {
        // Type 1 has 6400 mils per circle: 90˚ is a quarter, 1600, and −90 wraps to 270˚, 4800.
        assertEquals("1600 mils", heading(1, 90f));
        assertEquals("4800 mils", heading(1, -90f));
        assertEquals("6382 mils", heading(1, 359f));   // 359 * 6400 / 360 = 6382.2
        // Type 2 has 6000 per circle: 90˚ gives 1500 and 1˚ gives 16.67, shown as 16.
        assertEquals("1500 mils", heading(2, 90f));
        assertEquals("16 mils", heading(2, 1f));       // 16.67 truncated
        assertEquals("4500 mils", heading(2, 270f));
    }

    @Test
    public void quadrantBearingFromNorthOrSouth() {
        assertEquals("N", heading(3, 0f));
        // 90.6 counts as due east, and a bearing on a cardinal direction is shown as the letter
        // alone.
        assertEquals("E", heading(3, 90.6f));
        assertEquals("S", heading(3, 180f));
        assertEquals("W", heading(3, 270f));
        assertEquals("N 30˚E", heading(3, 30f));
        // 120˚ is 60˚ from south toward east, hence S 60˚E.
        assertEquals("S 60˚E", heading(3, 120f));
        assertEquals("S 20˚W", heading(3, 200f));
        assertEquals("N 60˚W", heading(3, 300f));
        // −30 wraps to 330, which is 30˚ west of north.
        assertEquals("N 30˚W", heading(3, -30f));
    }

    @Test
    public void backBearingWithTheOppositeDirectionsLabel() {
        // Type 4 adds 180 and labels the result: 10 becomes 190˚S and 225 becomes 45˚NE.
        assertEquals("190˚S", heading(4, 10f));
        assertEquals("280˚W", heading(4, 100f));
        assertEquals("20˚N", heading(4, 200f));
        assertEquals("45˚NE", heading(4, 225f));
        assertEquals("135˚SE", heading(4, 315f));
        assertEquals("90˚E", heading(4, -90f));
    }

    @Test
    public void accelerometerTiltChecksSignedPitchWithHysteresis() {
        SmartCompass.accelerometer = true;
        // checkTilt keeps state between calls, so these asserts must run in this order: after 60
        // fails, 30 still fails until 27 passes, and then up to 35 is accepted.
        assertFalse(CompassUtil.checkTilt(60f, 0f));
        assertFalse(CompassUtil.checkTilt(30f, 0f));   // out: must come back under 28
        assertTrue(CompassUtil.checkTilt(27f, 0f));
        assertTrue(CompassUtil.checkTilt(34f, 0f));    // level: may tilt up to 35
        assertFalse(CompassUtil.checkTilt(36f, 0f));
        // Roll and a negative pitch are not looked at.
        assertTrue(CompassUtil.checkTilt(-80f, 80f));
    }

    @Test
    public void orientationSensorTiltChecksBothAxesWithHysteresis() {
        SmartCompass.accelerometer = false;
        // Without the accelerometer, pitch and roll are both checked by size against the same
        // limits, so −34 on both axes passes.
        assertFalse(CompassUtil.checkTilt(60f, 60f));
        assertFalse(CompassUtil.checkTilt(0f, -30f));
        assertTrue(CompassUtil.checkTilt(-27f, 27f));
        assertTrue(CompassUtil.checkTilt(-34f, -34f));
        assertFalse(CompassUtil.checkTilt(-36f, 0f));
        assertFalse(CompassUtil.checkTilt(0f, 30f));
    }

    @Test
    public void mapUrlWritesPlainDecimalsNearZero() {
        Location fix = new Location("gps");
        fix.setLatitude(51.4778);
        fix.setLongitude(-0.0005);
        // −0.0005 is written as W0.0005 in plain decimals, with the sign turned into the letter.
        assertEquals("http://maps.google.com/?q=N51.4778,W0.0005", CompassUtil.buildMapUrl(fix));
        fix.setLatitude(0);
        fix.setLongitude(151.2093);
        // A latitude of exactly 0 is labelled S.
        assertEquals("http://maps.google.com/?q=S0.0,E151.2093", CompassUtil.buildMapUrl(fix));
    }
}
