/*
 * Checks ScreenshotSaver.formatGpsCoordinate, which writes one coordinate as degree, minute and
 * second rationals, each followed by a comma, with the sign dropped.
 */
package app.capture;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScreenshotSaverTest {

    @Test
    public void gpsCoordinateAsExifRationalsWithoutSign() {
        // 0.5125° = 30' 45"
        assertEquals("37/1,30/1,45000/1000,", ScreenshotSaver.formatGpsCoordinate(37.5125));
        // 0.4194155° = 25' 9.8958": seconds keep three decimals, truncated
        assertEquals("122/1,25/1,9895/1000,", ScreenshotSaver.formatGpsCoordinate(-122.4194155));
        // 0.9999999° = 59' 59.99964": truncated, never rounded up to 60
        assertEquals("0/1,59/1,59999/1000,", ScreenshotSaver.formatGpsCoordinate(0.9999999));
    }
}
