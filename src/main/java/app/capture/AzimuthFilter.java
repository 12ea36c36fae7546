package app.capture;

/**
 * Smooths a set of azimuth readings using a moving window of data.
 */
public final class AzimuthFilter {
    /**
     * The queue of readings that is used to calculate the moving average.
     */
    private float[] history;

    /**
     * The number of readings in the window.
     */
    private int windowSize;

    /**
     * The index to the slot where the next reading will be placed.
     */
    private int index;

    private float lastAverage;

    private boolean warmedUp;

    /**
     * Creates a new instance of the class.
     *
     * @param length Size of the window of readings used in the
     *               calculation of the moving average, clamped to 6..14.
     */
    public AzimuthFilter(int length) {
        // The array is fixed at 14 slots, so windowSize is clamped to at most 14 to keep index in
        // range.
        this.history = new float[14];
        this.index = 0;
        this.lastAverage = 0.0f;
        // This stays true while the window is still filling and turns false on the first wrap.
        this.warmedUp = true;

        this.windowSize = length;
        if (this.windowSize > 14) {
            this.windowSize = 14;
        } else if (this.windowSize < 6) {
            this.windowSize = 6;
        }
    }

    public final float smooth(float azimuth) {
        float average;
        int count;

        //normalize azimuth
        if (azimuth > 180) {
            // Readings within ±540 are brought into -180..180: 370 becomes 10 and 550 becomes
            // -170. Larger values stay out of range.
            azimuth -= 360;
            if (azimuth > 180) azimuth -= 360;
        }
        if (azimuth < -180) {
            azimuth += 360;
            if (azimuth < -180) azimuth += 360;
        }

        //rotate left
        this.index++;
        if (this.index >= this.windowSize) {
            this.index = 0;
            this.warmedUp = false;

            this.history[1] = this.lastAverage;     //start values at same place as the current rotation position
            this.history[2] = this.lastAverage;
        }
        this.history[this.index] = azimuth;

        if (this.warmedUp) {
            //window isn't rotating yet: average the readings close to the current one

            average = azimuth;
            count = 1;
            // Slots 0 and 1 are skipped, and only readings within 5 degrees of the current one
            // count. While index is below 3 the raw reading is returned.
            for (int i = 2; i < this.index; i++) {
                if (Math.abs(history[i] - azimuth) < 5) {
                    average += history[i];
                    count++;
                }
            }
        } else {
            //window is rotating: average the readings within 90 degrees of the last average

            average = 0;
            count = 0;
            if (this.lastAverage >= -90 && this.lastAverage <= 90) {

                for (int x = 0; x < this.windowSize; x++) {
                    if (this.history[x] > this.lastAverage + 90 || this.history[x] < this.lastAverage - 90) continue;
                    average += this.history[x];
                    count++;
                }

            } else
            if (this.lastAverage > 90 && this.lastAverage <= 180) {

                for (int x = 0; x < this.windowSize; x++) {
                    // Example with lastAverage 170: positives below 80 and negatives above -100
                    // are skipped, and -175 counts as 185. So 170 and -175 average to 177.5.
                    if (this.history[x] > 0 && this.history[x] < this.lastAverage - 90) continue;
                    if (this.history[x] < 0 && this.history[x] > this.lastAverage - 270) continue;
                    if (this.history[x] < this.lastAverage - 270)
                        average += this.history[x] + 360;
                    else
                        average += this.history[x];
                    count++;
                }

            } else
            if (this.lastAverage < -90 && this.lastAverage >= -180) {

                for (int x = 0; x < this.windowSize; x++) {
                    if (this.history[x] > 0 && this.history[x] < this.lastAverage + 270) continue;
                    if (this.history[x] < 0 && this.history[x] > this.lastAverage + 90) continue;
                    if (this.history[x] > this.lastAverage + 270)
                        average += this.history[x] - 360;
                    else
                        average += this.history[x];
                    count++;
                }

            } else
                return 0f;

            if (count == 0) {     //all out of range: restart the window from the current reading
                this.warmedUp = true;
                // Index 0 means the next reading goes to slot 1, the same as after construction.
                this.index = 0;
                this.lastAverage = azimuth;
                return azimuth;
            }
        }

        average /= count;
        // For example, 185 becomes -175, and exactly 180 is returned as -180.
        if (average >= 180.0f) {       //normalize again
            average -= 360.0f;
        } else if (average <= -180.0f) {
            average += 360.0f;
        }

        this.lastAverage = average;     //used to determine out of range values in next call
        return average;
    }
}
