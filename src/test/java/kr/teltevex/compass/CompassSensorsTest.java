/*
 * Checks CompassSensors.scaleAngle, which maps the pivot onto 90. Angles below the pivot are
 * scaled by 90 / pivot; angles above it are scaled from the pivot by 90 / (180 − pivot). 0 and 180
 * stay fixed.
 */
package kr.teltevex.compass;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompassSensorsTest {

    @Test
    public void scaleAngleMapsThePivotOntoNinetyPiecewiseLinearly() {
        CompassSensors sensors = new CompassSensors(RuntimeEnvironment.getApplication());
        // Default pivot 90: unchanged.
        assertEquals(30f, CompassSensors.scaleAngle(sensors, 30f), 1e-4f);
        assertEquals(150f, CompassSensors.scaleAngle(sensors, 150f), 1e-4f);

        // With pivot 60, the lower range 0..60 and the upper range 60..180 each map onto 90˚, so
        // 30 and 120, the midpoints, become 45 and 135.
        sensors.setPivotAngle(60f);
        assertEquals(0f, CompassSensors.scaleAngle(sensors, 0f), 1e-4f);
        assertEquals(45f, CompassSensors.scaleAngle(sensors, 30f), 1e-4f);   // 30 * 90 / 60
        assertEquals(90f, CompassSensors.scaleAngle(sensors, 60f), 1e-4f);
        assertEquals(135f, CompassSensors.scaleAngle(sensors, 120f), 1e-4f); // 90 + 60 * 90 / 120
        assertEquals(180f, CompassSensors.scaleAngle(sensors, 180f), 1e-4f);

        // With pivot 120 the upper range is only 60 wide, so 150, its midpoint, becomes 135.
        sensors.setPivotAngle(120f);
        assertEquals(45f, CompassSensors.scaleAngle(sensors, 60f), 1e-4f);
        assertEquals(135f, CompassSensors.scaleAngle(sensors, 150f), 1e-4f); // 90 + 30 * 90 / 60
    }
}
