package app.capture;

/**
 * Smooths a set of numerical readings using a moving window of data.
 */
public final class MovingAverageFilter {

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

    private boolean warmedUp;

    /**
     * Creates a new instance of the class, using a window of 6 readings.
     */
    public MovingAverageFilter() {
        // Only the first 6 of the 14 slots are ever used.
        this.history = new float[14];
        this.windowSize = 6;
        this.index = 0;
        this.warmedUp = true;
    }

    public final float smooth(float newValue) {
        this.index++;
        if (this.index >= this.windowSize) {
            this.index = 0;
            this.warmedUp = false;
        }
        this.history[this.index] = newValue;

        int valueCount;

        if (!this.warmedUp) {

            //  ----- Window is rotating
            float average = 0;
            // These sentinels assume every reading lies between -1000 and 1000.
            float min = 1000;
            float max = -1000;
            float min2 = 1000;
            float max2 = -1000;
            // calculate average
            for (int i = 0; i < this.windowSize; i++) {
                average += history[i];
                if (history[i] > max) {
                    max2 = max;
                    max = history[i];
                } else
                    max2 = Math.max(max2, history[i]);
                if (history[i] < min) {
                    min2 = min;
                    min = history[i];
                } else
                    min2 = Math.min(min2, history[i]);
            }
            // discard the minimum and maximum values to surpress peak values
            valueCount = this.windowSize;
            // With a window of 6, the minimum and maximum are dropped and 4 values are averaged:
            // 10, 11, 12, 13, 14, 50 gives (110 − 10 − 50) / 4 = 12.5. Windows of 8 or more also
            // drop the second smallest and second largest.
            if (valueCount > 4) {
                average -= min;
                average -= max;
                if (valueCount < 8) {
                    valueCount -= 2;
                } else {
                    average -= min2;
                    average -= max2;
                    valueCount -= 4;
                }
            }
            // return the average of the filtered values
            return average / valueCount;

        } else {

            //  ----- Window isn't rotating yet
            // average the current value with the readings from slot 3 on that lie within 5% (at least 1.0) of it
            double tolerance = Math.max(1.0, newValue * 0.05);
            // The tolerance is 5% of the new value and at least 1.0: 40 gives 2.0, and any
            // negative value gives 1.0. Only slots from 3 up to just below the current index
            // count, so while index is below 4 the raw reading is returned.
            float average = newValue;
            int count = 1;
            for (int i = 3; i < this.index; i++) {
                if (Math.abs(history[i] - newValue) < tolerance) {
                    average += history[i];
                    count++;
                }
            }
            return average / count;
        }
    }
}
