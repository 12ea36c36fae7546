/*
 * Turns a latitude and longitude into two display lines in one of four forms: decimal degrees,
 * degrees with decimal minutes, degrees-minutes-seconds, or UTM. The three angle forms fetch
 * localized hemisphere labels through the Android Context and pass each coordinate through a
 * private formatter. The UTM form hands the numbers to UtmProjection and lays out its zone, band,
 * easting and northing. The letter tables and bandTable are shared with UtmCoordinate and
 * UtmProjection, which index them directly.
 */
package address;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import kr.teltevex.compass.R;

public abstract class CoordinateFormatter {

    protected static final char[] eastingLetters = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
    protected static final char[] northingLetters = new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'Q', 'R', 'S', 'T', 'U', 'V'};
    /**
     * One row for each of the 20 latitude bands C to X, in order. UtmProjection reads only column
     * 0, as the lowest northing the band may have, at index band_index - 3.
     */
    public static final double[][] bandTable = new double[][]{{1100000.0D, -72.0D, -80.5D, 0.0D}, {2000000.0D, -64.0D, -72.0D, 2000000.0D}, {2800000.0D, -56.0D, -64.0D, 2000000.0D}, {3700000.0D, -48.0D, -56.0D, 2000000.0D}, {4600000.0D, -40.0D, -48.0D, 4000000.0D}, {5500000.0D, -32.0D, -40.0D, 4000000.0D}, {6400000.0D, -24.0D, -32.0D, 6000000.0D}, {7300000.0D, -16.0D, -24.0D, 6000000.0D}, {8200000.0D, -8.0D, -16.0D, 8000000.0D}, {9100000.0D, 0.0D, -8.0D, 8000000.0D}, {0.0D, 8.0D, 0.0D, 0.0D}, {800000.0D, 16.0D, 8.0D, 0.0D}, {1700000.0D, 24.0D, 16.0D, 0.0D}, {2600000.0D, 32.0D, 24.0D, 2000000.0D}, {3500000.0D, 40.0D, 32.0D, 2000000.0D}, {4400000.0D, 48.0D, 40.0D, 4000000.0D}, {5300000.0D, 56.0D, 48.0D, 4000000.0D}, {6200000.0D, 64.0D, 56.0D, 6000000.0D}, {7000000.0D, 72.0D, 64.0D, 6000000.0D}, {7900000.0D, 84.5D, 72.0D, 6000000.0D}};

    /**
     * Zero and negative values take the south label and are printed as absolute values, so
     * -33.8688 becomes the south label followed by 33.868800.
     */
    private static String formatDecimal(double latitude_longitude_degrees, String northString, String southString) {
        NumberFormat df = new DecimalFormat("#0.000000");
        StringBuilder builder;
        if (latitude_longitude_degrees > 0.0D) {
            builder = new StringBuilder();
            builder = builder.append(northString).append(" ");
        } else {
            builder = new StringBuilder();
            builder = builder.append(southString).append(" ");
            latitude_longitude_degrees = Math.abs(latitude_longitude_degrees);
        }
        String formatted = df.format(latitude_longitude_degrees);
        // DecimalFormat uses the default locale, which may write a comma as the decimal mark;
        // swapping it for a dot makes the output the same everywhere.
        String lat_long = formatted.replace(",", ".");
        return builder.append(lat_long).toString();
    }

    private static String formatDegrees(double latitude_longitude_degrees, String northString, String southString) {
        NumberFormat df = new DecimalFormat("00.0000");
        // The cast truncates toward zero, so -37.5 gives -37 with a leftover fraction of -0.5; the
        // branch flips the degrees and Math.abs fixes the minutes, giving 37˚ 30.0000'.
        int latitude_longitude_degrees_int = (int) latitude_longitude_degrees;
        StringBuilder builder;
        int degreesValue;
        if (latitude_longitude_degrees > 0.0D) {
            builder = new StringBuilder();
            builder = builder.append(northString).append(" ");
            degreesValue = latitude_longitude_degrees_int;
        } else {
            builder = new StringBuilder();
            builder = builder.append(southString).append(" ");
            degreesValue = -latitude_longitude_degrees_int;
        }

        String formatted = df.format(Math.abs((latitude_longitude_degrees - latitude_longitude_degrees_int) * 60.0D));
        String formattedMinutes = formatted.replace(",", ".");
        return builder.append(degreesValue).append("\u02da ").append(formattedMinutes).append("'").toString();
    }

    private static String formatDms(double latitude_longitude_degrees, String northString, String southString) {
        NumberFormat sf = new DecimalFormat("00.00");
        NumberFormat mf = new DecimalFormat("00");
        int latitude_longitude_degrees_int = (int) latitude_longitude_degrees;
        StringBuilder builder;
        int degreesValue;
        if (latitude_longitude_degrees > 0.0D) {
            builder = new StringBuilder();
            builder = builder.append(northString).append(" ");
            degreesValue = latitude_longitude_degrees_int;
        } else {
            builder = new StringBuilder();
            builder = builder.append(southString).append(" ");
            degreesValue = -latitude_longitude_degrees_int;
        }

        double fraction = latitude_longitude_degrees - latitude_longitude_degrees_int;
        // Rounded to hundredths of a second first, so 59.995" and up carry into the next minute
        // (and degree) instead of printing 60.00".
        long hundredths = Math.round(Math.abs(fraction) * 360000.0D);
        // Example: 37.123456 has fraction 0.123456, which gives 44444 hundredths; no whole degree
        // carries, the minute is 44444 / 6000 = 7 and the second is 2444 / 100 = 24.44.
        degreesValue += (int) (hundredths / 360000);
        int minute = (int) (hundredths / 6000 % 60);
        double second = hundredths % 6000 / 100.0D;
        String secondString = sf.format(second);
        String formattedSecond = secondString.replace(",", ".");
        String latitude_plus_minutes_plus_seconds = ((new StringBuilder()).append(degreesValue).append("\u02da ").append(mf.format(minute)).append("' ").append(formattedSecond).append('"').toString());
        return builder.append(latitude_plus_minutes_plus_seconds).toString();
    }

    /**
     * Latitude goes on the first line and longitude on the second, each with its localized
     * hemisphere label; toDegreesMinutes and toDms use the same layout.
     */
    public static AddressLines toDecimalString(Context context, double latitude, double longitude) {
        AddressLines lines = new AddressLines();
        lines.first = formatDecimal(latitude, context.getString(R.string.latitude_north), context.getString(R.string.latitude_south));
        lines.second = formatDecimal(longitude, context.getString(R.string.longitude_east), context.getString(R.string.longitude_west));
        return lines;
    }

    public static AddressLines toDegreesMinutes(Context context, double latitude, double longitude) {
        AddressLines lines = new AddressLines();
        lines.first = formatDegrees(latitude, context.getString(R.string.latitude_north), context.getString(R.string.latitude_south));
        lines.second = formatDegrees(longitude, context.getString(R.string.longitude_east), context.getString(R.string.longitude_west));
        return lines;
    }

    public static AddressLines toDms(Context context, double latitude, double longitude) {
        AddressLines lines = new AddressLines();
        lines.first = formatDms(latitude, context.getString(R.string.latitude_north), context.getString(R.string.latitude_south));
        lines.second = formatDms(longitude, context.getString(R.string.longitude_east), context.getString(R.string.longitude_west));
        return lines;
    }

    /**
     * No Context is needed because no hemisphere words appear: the first line is zone plus band,
     * such as 52S. The second line shows easting and northing rounded to whole metres, with the
     * locale's grouping marks left as they are. Out-of-range input throws from UtmProjection.
     */
    public static AddressLines toUtm(double latitude_degrees ,double longitude_degrees) {
        NumberFormat df = new DecimalFormat("#,###");
        AddressLines lines = new AddressLines();

        UtmProjection projection = new UtmProjection(latitude_degrees, longitude_degrees);
        lines.first = ("" + projection.zone + projection.band);
        lines.second = (df.format(projection.easting) + "E  " + df.format(projection.northing) + "N");
        return lines;
    }

}
