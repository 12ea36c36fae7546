package address;

/**
 * Grid reference text: two-digit zone, band letter, two 100 km square letters, then five-digit
 * easting and northing inside that square.
 */
public final class UtmCoordinate {

    int zone;
    char band;
    char eastingLetter;
    char northingLetter;
    int northingValue;
    int precision;
    String eastingText;
    String northingText;

    /**
     * Throws IllegalArgumentException from UtmProjection for out-of-range latitude or longitude,
     * or from the checks below.
     */
    public UtmCoordinate(double latitude, double longitude) {
        UtmProjection latitudeLongitude = new UtmProjection(latitude, longitude);
        int num = latitudeLongitude.zone;
        char chars = latitudeLongitude.band;
        double value = latitudeLongitude.easting;

        String east;
        String south;
        // The ++ and -- cancel, so n1 is (zone - 1) % 6. Easting letters repeat every three zones,
        // eight columns apart. Zone 52 with easting 350,000 gives col 3, letter 'C'; zone 53 gives
        // col 11, letter 'L'.
        int n1 = (num - 1) % 6;
        n1++;
        int col = (int) Math.floor(value / 100000.0D);
        n1--;
        col = (n1 % 3) * 8 + col;
        // An easting below 100,000 m in a zone whose n1 % 3 is 0 gives index -1. That throws
        // ArrayIndexOutOfBoundsException before the checks below run.
        char east_helper = CoordinateFormatter.eastingLetters[col - 1];
        int zone = latitudeLongitude.zone;
        double north = latitudeLongitude.northing;
        // Rows repeat every 2,000,000 m of northing, and even n2 shifts them by 5, wrapping past
        // 19. Zone 52 with northing 4,150,000 gives row 1 + 5 = 6, letter 'G'.
        int n2 = (zone - 1) % 6;
        n2++;
        int row = (int) Math.floor(north % 2E6 / 100000.0D);
        if (n2 % 2 == 0) {
            row += 5;
        }
        if (row > 19) {
            row -= 20;
        }
        char north_helper = CoordinateFormatter.northingLetters[row];
        // Metres inside the 100 km square; the int cast drops centimetres.
        int e = (int) value % 100000;
        int n = (int) north % 100000;

        if (num >= 1 && num <= 60) {
            if (chars >= 'A' && chars <= 'Z') {
                if (east_helper >= 'A' && east_helper <= 'Z' && east_helper != 'I' && east_helper != 'O') {
                    if (north_helper >= 'A' && north_helper <= 'Z' && north_helper != 'I' && north_helper != 'O') {
                        if (e >= 0 && e <= 99999) {
                            if (n >= 0 && n <= 99999) {
                                this.zone = num;
                                this.band = chars;
                                this.eastingLetter = east_helper;
                                this.northingLetter = north_helper;
                                this.northingValue = n;
                                // With precision fixed at 1, the divisions leave e and n unchanged
                                // and digitCount is 5.
                                precision = 1;
                                e = (int) Math.floor(e / this.precision);
                                n = (int) Math.floor(this.northingValue / this.precision);
                                // 정밀도에 따른 자릿수
                                byte digitCount;
                                // Precision is metres per unit, and coarser precision keeps fewer
                                // digits.
                                switch (this.precision) {
                                    case 10:
                                        digitCount = 4;
                                        break;
                                    case 100:
                                        digitCount = 3;
                                        break;
                                    case 1000:
                                        digitCount = 2;
                                        break;
                                    case 10000:
                                        digitCount = 1;
                                        break;
                                    default:
                                        digitCount = 5;
                                }

                                east = Integer.toString(e);

                                // Left-pads with zeros to the digit count, so 4213 becomes
                                // "04213".
                                for (int padding = digitCount - east.length(); padding > 0; --padding) {
                                    east = "0" + east;
                                }

                                south = Integer.toString(n);

                                for (int padding = digitCount - south.length(); padding > 0; --padding) {
                                    south = "0" + south;
                                }

                                this.eastingText = east;
                                this.northingText = south;
                            } else {
                                throw new IllegalArgumentException("Northing Error (" + n + ")");
                            }
                        } else {
                            throw new IllegalArgumentException("Easting Error (" + e + ")");
                        }
                    } else {
                        throw new IllegalArgumentException("NorthingID Error (" + north_helper + ")");
                    }
                } else {
                    throw new IllegalArgumentException("EastingID Error (" + east_helper + ")");
                }
            } else {
                throw new IllegalArgumentException("ZoneChar Error (" + chars + ")");
            }
        } else {
            throw new IllegalArgumentException("ZoneNum Error (" + num + ")");
        }
    }

    @Override
    public final String toString() {
        // Zone 7 prints as "07"; a full result looks like "52S CG 50000 50000".
        String zonePrefix = zone < 10 ? "0" : "";
        return zonePrefix + zone + Character.toString(band) + " " + Character.toString(eastingLetter) + Character.toString(northingLetter) + " " + eastingText + " " + northingText;
    }

}
