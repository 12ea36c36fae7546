/*
 * Projects a latitude and longitude onto UTM in a single constructor. It checks the input ranges,
 * picks the six-degree zone and the eight-degree band letter, then computes easting and northing
 * in metres with closed-form series on fixed ellipsoid constants. Southern northings are raised in
 * 2,000,000 m steps until they reach the band's floor in CoordinateFormatter.bandTable, and both
 * results are rounded to centimetres. CoordinateFormatter and UtmCoordinate read the
 * package-private fields directly.
 */
package address;

public final class UtmProjection {

    int zone;
    char band;
    double easting;
    double northing;

    protected UtmProjection(double latitude, double longitude) {
        if (latitude < -90.0D || latitude > 90.0D) {
            throw new IllegalArgumentException("Invalid Latitude (" + latitude + ")");
        } else if (longitude < -180.0D || longitude > 180.0D) {
            throw new IllegalArgumentException("Invalid Longitude (" + longitude + ")");
        } else {
            /**
             * 위,경도에 따른 UTM 계산
             */
            // Six-degree zones counted from 1 at -180°. Longitude 127 gives floor(52.17) = 52, and
            // longitude 180 gives 61, which UtmCoordinate rejects.
            zone = (int) Math.floor(longitude / 6 + 31);
            if (latitude < -72.0) {
                band = 'C';
            } else if (latitude < -64.0) {
                band = 'D';
            } else if (latitude < -56.0) {
                band = 'E';
            } else if (latitude < -48.0) {
                band = 'F';
            } else if (latitude < -40.0) {
                band = 'G';
            } else if (latitude < -32.0) {
                band = 'H';
            } else if (latitude < -24.0) {
                band = 'J';
            } else if (latitude < -16.0) {
                band = 'K';
            } else if (latitude < -8.0) {
                band = 'L';
            } else if (latitude < 0.0) {
                band = 'M';
            } else if (latitude < 8.0) {
                band = 'N';
            } else if (latitude < 16.0) {
                band = 'P';
            } else if (latitude < 24.0) {
                band = 'Q';
            } else if (latitude < 32.0) {
                band = 'R';
            } else if (latitude < 40.0) {
                band = 'S';
            } else if (latitude < 48.0) {
                band = 'T';
            } else if (latitude < 56.0) {
                band = 'U';
            } else if (latitude < 64.0) {
                band = 'V';
            } else if (latitude < 72.0) {
                band = 'W';
            } else {
                band = 'X';
            }
            double e = 0.0820944379D;
            double e1sq = 0.006739496742D;
            double k0 = 0.9996D;
            double latitude_rad = latitude * Math.PI / 180.0D;
            double longitude_rad = longitude * Math.PI / 180.0D;
            // Central meridian of the zone in radians: zone 52 gives 52 * 6 - 183 = 129 degrees.
            double lon0 = (zone * 6 - 183) * Math.PI / 180.0D;
            double cos_lat = Math.cos(latitude_rad);
            double cos_sq = Math.pow(cos_lat, 2.0D);
            double sin_dlon = Math.sin(longitude_rad - lon0);
            // Half the log of (1 + x) / (1 - x) is atanh(x), where x is the sine of the longitude
            // offset times cos(latitude).
            double xi = Math.log((sin_dlon * cos_lat + 1.0D) / (1.0D - sin_dlon * cos_lat)) * 0.5D;

            // easting
            double nu = xi * k0 * 6.39959362E06D / Math.pow(cos_sq * Math.pow(e, 2.0D) + 1.0D, 0.5D);
            double zeta = Math.pow(xi, 2.0D) * (Math.pow(e, 2.0D) / 2.0D);
            // The 500,000 m false easting keeps points in the zone positive; points west of the
            // central meridian fall below that value.
            double raw_easting = (cos_sq * zeta / 3.0D + 1.0D) * nu + 500000.0D;
            // Rounds to the nearest centimetre by multiplying by 100, rounding, and scaling back.
            this.easting = Math.round(raw_easting * 100.0D) * 0.01D;

            // northing
            double v = (Math.atan(Math.tan(latitude_rad) / Math.cos(longitude_rad - lon0)) - latitude_rad) * k0
                    * 6.399593625E06D / Math.sqrt(cos_sq * e1sq + 1.0D);
            double zeta_n = Math.pow(xi, 2.0D) * 0.003369748371D;
            double correction = (cos_sq * zeta_n + 1.0D) * v;
            double sin_2lat = Math.sin(latitude * 2.0D * Math.PI / 180.0D);
            double j2 = latitude_rad + sin_2lat / 2.0D;
            double j4_base = cos_sq * sin_2lat + j2 * 3.0D;
            double meridian = latitude_rad - j2 * 0.005054622556D + j4_base * 4.258201531E-05D / 4.0D;
            double j6_base = cos_sq * (cos_sq * sin_2lat) + j4_base * 5.0D / 4.0D;
            this.northing = (meridian - j6_base * 1.674057895E-07D / 3.0D) * 6.3970337875500005E06D + correction;

            // 밴드 문자를 bandTable 인덱스로 변환 (I, O 제외)
            int band_index = this.band - 64;
            if (band_index > 15) {
                band_index--;
            }
            if (band_index > 9) {
                band_index--;
            }

            // 밴드의 최소 northing 값보다 작으면 2,000,000m씩 더함
            while (this.northing < CoordinateFormatter.bandTable[band_index - 3][0]) {
                this.northing += 2000000.0D;
            }

            // Rounding happens after the lift, so the floor comparison uses the unrounded value.
            this.northing = Math.round(this.northing * 100.0D) * 0.01D;
        }
    }
}
