/*
 * Checks the address package's coordinate output: decimal degrees, degrees-minutes,
 * degrees-minutes-seconds and UTM from CoordinateFormatter, and MGRS grid references from
 * UtmCoordinate.toString. Hemisphere labels are read from string resources in setUp, so the
 * expected text follows the resources Robolectric loads. Every test runs under a comma-decimal
 * default locale that restoreLocale puts back, and the UTM test switches to the US locale itself.
 */
package address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.teltevex.compass.R;

/**
 * Expected grid values come from a separate Krüger-series UTM (WGS84) computation; 0°,0° is the
 * textbook 31N 166021 0 / MGRS 31N AA 66021 00000.
 */
@RunWith(RobolectricTestRunner.class)
public class CoordinateConversionTest {
    private Context context;
    private String n, s, e, w;
    private Locale saved;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        n = context.getString(R.string.latitude_north);
        s = context.getString(R.string.latitude_south);
        e = context.getString(R.string.longitude_east);
        w = context.getString(R.string.longitude_west);
        // saved must be taken before the override, because restoreLocale puts it back after each
        // test; a leaked GERMANY default would change later tests' number output.
        saved = Locale.getDefault();
        // A comma-decimal locale: every line must still print a dot.
        Locale.setDefault(Locale.GERMANY);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    /**
     * Compares the two lines of an AddressLines separately, so a failure names the line that
     * differs.
     */
    private static void assertLines(String first, String second, AddressLines lines) {
        assertEquals(first, lines.first);
        assertEquals(second, lines.second);
    }

    @Test
    public void decimalDegreesRoundToSixPlacesWithHemisphereLabels() {
        // 37.1234567 rounds up in the sixth place to 37.123457; the negative longitude takes the
        // west label and loses its sign.
        assertLines(n + " 37.123457", w + " 122.250000", CoordinateFormatter.toDecimalString(context, 37.1234567, -122.25));
        assertLines(s + " 33.856800", e + " 151.215300", CoordinateFormatter.toDecimalString(context, -33.8568, 151.2153));
    }

    @Test
    public void zeroTakesTheSouthOrWestLabelAndPrintsUnsigned() {
        // Only values above zero are north/east; every value prints without a sign.
        assertLines(s + " 0.000000", w + " 0.000000", CoordinateFormatter.toDecimalString(context, 0.0, 0.0));
    }

    @Test
    public void degreesAndDecimalMinutes() {
        // 0.5125° = 30.75', 0.05° = 3', 0.8688° = 52.128'
        assertLines(n + " 37\u02da 30.7500'", e + " 127\u02da 03.0000'", CoordinateFormatter.toDegreesMinutes(context, 37.5125, 127.05));
        assertLines(s + " 33\u02da 52.1280'", w + " 151\u02da 12.9180'", CoordinateFormatter.toDegreesMinutes(context, -33.8688, -151.2153));
    }

    @Test
    public void degreesMinutesSeconds() {
        // 0.5125° = 30' 45"; 0.4194155° = 1509.8958" = 25' 9.8958"
        assertLines(n + " 37\u02da 30' 45.00\"", w + " 122\u02da 25' 09.90\"", CoordinateFormatter.toDms(context, 37.5125, -122.4194155));
        // -0.1° is exactly 6 minutes, printed with a zero degree field and the south label; 8.01°
        // gives 0.6' = 36".
        assertLines(s + " 0\u02da 06' 00.00\"", e + " 8\u02da 00' 36.00\"", CoordinateFormatter.toDms(context, -0.1, 8.01));
    }

    @Test
    public void utmZoneBandEastingNorthing() {
        // The expected grid lines group thousands with commas, so this test overrides setUp's
        // GERMANY default with the US locale.
        Locale.setDefault(Locale.US);
        // At 0°,0° the northing is 0 and the easting 166,021, with two spaces between the easting
        // and the northing.
        assertLines("31N", "166,021E  0N", CoordinateFormatter.toUtm(0.0, 0.0));
        // Seoul City Hall: 321424.29 E, 4159640.64 N
        assertLines("52S", "321,424E  4,159,641N", CoordinateFormatter.toUtm(37.5665, 126.9780));
        // Sydney Opera House, south: 10,000 km false northing, 334900.57 E, 6252288.75 N
        assertLines("56H", "334,901E  6,252,289N", CoordinateFormatter.toUtm(-33.8568, 151.2153));
        // Zones count 6° from 1 at -180°; the no-letter zone 1 stays one digit here.
        assertLines("1N", "500,000E  0N", CoordinateFormatter.toUtm(0.0, -177.0));
    }

    @Test
    public void bandLettersChangeEveryEightDegreesSkippingIAndO() {
        // Neighbouring values straddle band edges: -72 opens D, 0 opens N, 8 opens P, 32 opens S
        // and 72 opens X. 84 still reads X, so X is 12° tall where the other bands are 8°.
        double[] lat = {-80, -72.01, -72, -0.01, 0, 7.99, 8, 31.99, 32, 48, 71.99, 72, 84};
        String bands = "CCDMNNPRSUWXX";
        for (int i = 0; i < lat.length; i++) {
            assertEquals("lat " + lat[i], "52" + bands.charAt(i), CoordinateFormatter.toUtm(lat[i], 127.0).first);
        }
        // Zone edges: 126° opens zone 52, 125.99° is still 51.
        assertEquals("51S", CoordinateFormatter.toUtm(37.0, 125.99).first);
        // (126 + 180) / 6 is exactly 51, so zone 52 starts at 126°, while 305.99 / 6 stays below
        // 51.
        assertEquals("52S", CoordinateFormatter.toUtm(37.0, 126.0).first);
    }

    @Test
    public void mgrsGridReference() {
        // Column sets cycle by zone mod 3: zone 31 leaves 1, which is set A-H. Easting 166021
        // falls in the second 100 km column, giving A, and northing 0 gives row A.
        assertEquals("31N AA 66021 00000", new UtmCoordinate(0.0, 0.0).toString());
        // Unlike toUtm, MGRS pads the zone to two digits; 500,000 E is column 5 of set A-H, which
        // is E.
        assertEquals("01N EA 00000 00000", new UtmCoordinate(0.0, -177.0).toString());
        // Odd zone, column set S-Z (zone 27), rows from A: Reykjavik 454138.38 E, 7113689.87 N
        assertEquals("27W VM 54138 13689", new UtmCoordinate(64.1466, -21.9426).toString());
        // Even zones shift the row letters by five: Seoul (set A-H), Sydney (set J-R)
        assertEquals("52S CG 21424 59640", new UtmCoordinate(37.5665, 126.9780).toString());
        // Sydney's row: 62 mod 20 = 2, plus the even-zone shift of 5, gives the eighth letter, H;
        // the easting 334900.57 truncates to 34900.
        assertEquals("56H LH 34900 52288", new UtmCoordinate(-33.8568, 151.2153).toString());
        // Honolulu: zone 4, set A-H, 618417.09 E, 2356542.46 N
        assertEquals("04Q FJ 18417 56542", new UtmCoordinate(21.3069, -157.8583).toString());
    }

    @Test
    public void outOfRangeInputsAreRejected() {
        // Latitudes outside -90 to 90 and longitudes outside -180 to 180 throw
        // IllegalArgumentException from both entry points, with the value echoed in the message.
        assertEquals("Invalid Latitude (90.5)",
                assertThrows(IllegalArgumentException.class, () -> CoordinateFormatter.toUtm(90.5, 0.0)).getMessage());
        assertEquals("Invalid Latitude (-90.5)",
                assertThrows(IllegalArgumentException.class, () -> new UtmCoordinate(-90.5, 0.0)).getMessage());
        assertEquals("Invalid Longitude (-180.5)",
                assertThrows(IllegalArgumentException.class, () -> new UtmCoordinate(0.0, -180.5)).getMessage());
        assertEquals("Invalid Longitude (181.0)",
                assertThrows(IllegalArgumentException.class, () -> CoordinateFormatter.toUtm(0.0, 181.0)).getMessage());
        // 180° itself projects to a zone 61, which no grid reference has.
        assertEquals("ZoneNum Error (61)",
                assertThrows(IllegalArgumentException.class, () -> new UtmCoordinate(0.0, 180.0)).getMessage());
    }
}
