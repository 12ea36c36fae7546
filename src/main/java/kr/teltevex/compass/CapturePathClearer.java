/*
 * Runnable that blanks the given text view each time it runs; it keeps only that view.
 */
package kr.teltevex.compass;

import android.widget.TextView;

/**
 * Empties the capture path shown after a capture.
 */
final class CapturePathClearer implements Runnable {
    final TextView pathView;

    public CapturePathClearer(SmartCompass activity, TextView pathView, int action) {
        this.pathView = pathView;
    }

    @Override
    public final void run() {
        pathView.setText("");
    }
}
