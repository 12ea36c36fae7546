/*
 * Pins down the smoothing of AzimuthFilter and MovingAverageFilter by feeding readings one at a
 * time and checking each output of smooth. Azimuth readings are handled as signed angles, so the
 * averages stay continuous across both north and south.
 */
package app.capture;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FilterTest {
    /**
     * Float averages such as -20/6 are not exact, so each comparison allows a small tolerance.
     */
    private static final float EPS = 1e-3f;

    /** Feeds 0, 10, 0, 10 ... (never within 5° of each other) and returns the 1-based reading
     *  at which the first averaged, not raw, value comes out: that is the window size. */
    private static int firstAveragedReading(AzimuthFilter filter) {
        for (int k = 1; k <= 20; k++) {
            float in = k % 2 == 0 ? 10f : 0f;
            // The inputs alternate, so a full even-sized window averages to 5, never equal to the
            // 0 or 10 just fed; -1 means no window filled within 20 readings.
            if (filter.smooth(in) != in) return k;
        }
        return -1;
    }

    @Test
    public void azimuthWindowIsClampedToSixThroughFourteen() {
        // A requested size of 3 is raised to 6 and a size of 20 is lowered to 14; 10 is kept.
        assertEquals(6, firstAveragedReading(new AzimuthFilter(3)));
        assertEquals(10, firstAveragedReading(new AzimuthFilter(10)));
        assertEquals(14, firstAveragedReading(new AzimuthFilter(20)));
    }

    @Test
    public void azimuthAveragesAcrossNorthAndSouthWithoutJumping() {
        // Five readings at 355° (= -5°), then 5°: (5 + 5 * -5) / 6, near north, not 297.5.
        AzimuthFilter north = new AzimuthFilter(6);
        // While the window fills, each reading comes back unchanged but in signed form, so 355
        // reads as -5.
        for (int k = 0; k < 5; k++) assertEquals(-5f, north.smooth(355f), EPS);
        assertEquals(-20f / 6, north.smooth(5f), EPS);

        // 170° five times, then 185° (= -175°) pulls the average smoothly over 180°.
        AzimuthFilter south = new AzimuthFilter(6);
        for (int k = 0; k < 5; k++) assertEquals(170f, south.smooth(170f), EPS);
        float[] expected = {172.5f, 175f, 177.5f, -180f, -177.5f, -175f};
        // From 170 and 185: 1035 / 6 = 172.5, then 175 and 177.5. Next comes 180, which is
        // reported as -180, then 182.5 as -177.5 and 185 as -175.
        for (float e : expected) assertEquals(e, south.smooth(185f), EPS);
    }

    @Test
    public void movingAverageOfSixDropsExtremes() {
        MovingAverageFilter filter = new MovingAverageFilter();
        // Filling: raw until the 4th reading, which averages with slot 3 when within 5% (102 vs 100).
        assertEquals(100f, filter.smooth(100f), EPS);
        assertEquals(100f, filter.smooth(100f), EPS);
        assertEquals(100f, filter.smooth(100f), EPS);
        assertEquals(101f, filter.smooth(102f), EPS);
        // 90 is more than 5% below 102, so it comes out raw.
        assertEquals(90f, filter.smooth(90f), EPS);
        // Full window of 6: {104,100,100,100,102,90} without 90 and 104 -> 402 / 4
        assertEquals(100.5f, filter.smooth(104f), EPS);
        // A peak replaces the oldest reading and is dropped: {104,200,100,100,102,90} -> 406 / 4
        assertEquals(101.5f, filter.smooth(200f), EPS);
        // Five more readings push everything but the peak out of the window.
        for (int k = 0; k < 4; k++) filter.smooth(20f);
        // The window is now {200,20,20,20,20,20}; dropping 200 and one 20 leaves 80 / 4 = 20.
        assertEquals(20f, filter.smooth(20f), EPS);
    }
}
