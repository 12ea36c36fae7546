/*
 * Turns a latitude and longitude into a grid reference made of the UTM zone, the latitude band,
 * two 100 km square letters, and five-digit easting and northing inside that square. The
 * constructor runs UtmProjection and derives the letters from CoordinateFormatter's tables. It
 * checks every part and only then stores the fields. toString joins them, for example 52S CG 25412
 * 50123.
 */
package address;

public final class UtmCoordinate {

    int zone;
    char band;
    char eastingLetter;
    char northingLetter;
    int northingValue;
    int precision;
    String eastingText;
    String northingText;

    public UtmCoordinate(double latitude, double longitude) {
        UtmProjection projection = new UtmProjection(latitude, longitude);
        int zoneNumber = projection.zone;
        char bandLetter = projection.band;
        double easting = projection.easting;

        String eastText;
        String northText;
        // n1 ends as (zone - 1) % 6, and column sets repeat every three zones, each starting eight
        // letters further on. Zone 52 gives 3, so the offset is 0, and easting 325412 gives column
        // 3 and letter C at index 2.
        int n1 = (zoneNumber - 1) % 6;
        n1++;
        int col = (int) Math.floor(easting / 100000.0D);
        n1--;
        col = (n1 % 3) * 8 + col;
        char eastLetter = CoordinateFormatter.eastingLetters[col - 1];
        int zone = projection.zone;
        double north = projection.northing;
        int n2 = (zone - 1) % 6;
        n2++;
        // Row letters repeat every 2,000,000 m, and even sets start five letters later. For zone
        // 52, n2 = 4, so northing 4,150,123 gives row 1 + 5 = 6, letter G; sums over 19 wrap by
        // 20.
        int row = (int) Math.floor(north % 2E6 / 100000.0D);
        if (n2 % 2 == 0) {
            row += 5;
        }
        if (row > 19) {
            row -= 20;
        }
        char northLetter = CoordinateFormatter.northingLetters[row];
        // The cast binds before %, so the metres are truncated and then cut to the part inside the
        // 100 km square: 325412.7 gives 25412.
        int e = (int) easting % 100000;
        int n = (int) north % 100000;

        // Checks run from the zone inward, and the first failure throws with the offending value
        // in its message; no field is assigned until all of them pass.
        if (zoneNumber >= 1 && zoneNumber <= 60) {
            if (bandLetter >= 'A' && bandLetter <= 'Z') {
                if (eastLetter >= 'A' && eastLetter <= 'Z' && eastLetter != 'I' && eastLetter != 'O') {
                    if (northLetter >= 'A' && northLetter <= 'Z' && northLetter != 'I' && northLetter != 'O') {
                        if (e >= 0 && e <= 99999) {
                            if (n >= 0 && n <= 99999) {
                                this.zone = zoneNumber;
                                this.band = bandLetter;
                                this.eastingLetter = eastLetter;
                                this.northingLetter = northLetter;
                                this.northingValue = n;
                                // Each tenfold step of precision drops one digit in the switch
                                // below; precision 1 keeps whole metres, and the default case
                                // gives five digits.
                                precision = 1;
                                e = (int) Math.floor(e / this.precision);
                                n = (int) Math.floor(this.northingValue / this.precision);
                                // 정밀도에 따른 자릿수
                                byte digitCount;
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

                                eastText = Integer.toString(e);

                                // Left-pads with zeros up to digitCount, so 2541 becomes 02541 and
                                // both numbers keep a fixed width.
                                for (int padding = digitCount - eastText.length(); padding > 0; --padding) {
                                    eastText = "0" + eastText;
                                }

                                northText = Integer.toString(n);

                                for (int padding = digitCount - northText.length(); padding > 0; --padding) {
                                    northText = "0" + northText;
                                }

                                this.eastingText = eastText;
                                this.northingText = northText;
                            } else {
                                throw new IllegalArgumentException("Northing Error (" + n + ")");
                            }
                        } else {
                            throw new IllegalArgumentException("Easting Error (" + e + ")");
                        }
                    } else {
                        throw new IllegalArgumentException("NorthingID Error (" + northLetter + ")");
                    }
                } else {
                    throw new IllegalArgumentException("EastingID Error (" + eastLetter + ")");
                }
            } else {
                throw new IllegalArgumentException("ZoneChar Error (" + bandLetter + ")");
            }
        } else {
            throw new IllegalArgumentException("ZoneNum Error (" + zoneNumber + ")");
        }
    }

    @Override
    public final String toString() {
        // Zones below 10 get a leading zero, so the stored zone of 1 to 60 always prints as two
        // characters, such as 05Q.
        String zonePrefix = zone < 10 ? "0" : "";
        return zonePrefix + zone + Character.toString(band) + " " + Character.toString(eastingLetter) + Character.toString(northingLetter) + " " + eastingText + " " + northingText;
    }

}
