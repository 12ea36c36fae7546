/*
 * Draws a compass dial for two display modes and overlays heading, location, altitude, speed and
 * north-reference readouts. The host pushes raw angles through updateOrientation and text through
 * setInfoLine, then calls redraw or refreshInset. onDraw rebuilds the geometry through
 * calculateLayout whenever layoutDirty is set, smooths the angles through separate AzimuthFilter
 * instances, and paints everything in one pass. Behaviour is steered by static SmartCompass flags
 * that are read at layout or draw time rather than copied, so the view follows them on its next
 * layout or frame. A tap on the mode icon in the top-left corner opens a list dialog for choosing
 * the compass mode.
 */
package kr.teltevex.compass;

import address.AddressLines;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import app.capture.AzimuthFilter;
import app.capture.ScreenshotSaver;

/**
 * Compass dial view used in the map and satellite modes.
 */
public final class Map2View extends View {
    /**
     * One Paint is reused for all drawing, so style, color, stroke width and text size left by one
     * step carry into the next step unless that step sets them again.
     */
    private Paint paint;
    private Path topPath; // azimuth triangle
    private Path bottomPath; // heading triangle shown when tilted
    /**
     * Refreshed from LocationHelper on each frame while GPS is on, and read again by the speed
     * readout later in the same frame.
     */
    private Location location = null;
    Context context;

    private final int maskColor;

    private int accentColor;
    private final int blackColor;
    private String northLabel;
    private String southLabel;
    private String eastLabel;
    private String westLabel;
    private Bitmap ringBitmap = null;
    /**
     * Mode icon drawn in the top-left corner; its height also sets textRadius, and its size sets
     * the tap area in onTouchEvent.
     */
    private Bitmap modeBitmap = null;
    private Bitmap needleBitmap = null;
    /**
     * Scratch holder for the label of the tick currently being drawn in the dial loop.
     */
    private String currentLabel = null;
    private String[] infoLines = {"", "", ""}; // up to three text lines below the dial
    /**
     * Angles in degrees as remapped by updateOrientation; the smooth fields below hold the
     * filtered values computed in onDraw.
     */
    private float azimuth = 0;
    private float pitch = 0;
    private float roll = 0;
    private float smoothAzimuth = 0;
    private float smoothPitch = 0;
    private float smoothRoll = 0;
    // angle of the magnetic vector to true north
    private float declination = 0;
    /**
     * Multiplier on text sizes and offsets; calculateLayout picks it from SmartCompass.deviceWidth
     * and leaves the previous value when no range matches.
     */
    private float textScale = 1;
    /**
     * Ends up about half the scaled ring width; ticks and labels hang inward from this radius.
     */
    private float dialRadius;
    /**
     * Gap between the ring and the short view edge, later divided down into padding for the bottom
     * text rows.
     */
    private float ringMargin;
    private float centerX;
    private float centerY;
    /**
     * One sixteenth of the ring bitmap width using integer division, e.g. an 810 px ring gives 50
     * px.
     */
    private float tickLength;
    private float charHeight;
    /**
     * Starts from the display ydpi, e.g. 400 dpi / 25.4 gives about 15.7 px per mm, and may be
     * replaced in calculateLayout.
     */
    private float pixelsPerMm;
    /**
     * Heights reported by AdUtils for the top and bottom bars; the bottom value lifts every
     * bottom-row baseline.
     */
    private int statusInset = 0;
    private int bottomInset = 0;
    private int viewWidth;
    private int viewHeight;
    /**
     * Index 0 smooths the dial rotation and index 1 the rotation of the in-dial heading readout;
     * these and the filters below all get the same argument derived from SmartCompass.sensorDelay.
     */
    private final AzimuthFilter[] rotationFilters = {
            new AzimuthFilter(2 * SmartCompass.sensorDelay + 8),
            new AzimuthFilter(2 * SmartCompass.sensorDelay + 8),
            new AzimuthFilter(2 * SmartCompass.sensorDelay + 8)
    };
    /**
     * Index 0 smooths the displayed azimuth, 1 pitch and 2 roll.
     */
    private final AzimuthFilter[] axisFilters = {
            new AzimuthFilter(2 * SmartCompass.sensorDelay + 8),
            new AzimuthFilter(2 * SmartCompass.sensorDelay + 8),
            new AzimuthFilter(2 * SmartCompass.sensorDelay + 8)
    };
    private int topInset;
    /**
     * Starts true and is only cleared, in calculateLayout, when the view is taller than wide;
     * updateOrientation and several offsets branch on it.
     */
    private boolean landscape = true;
    private boolean layoutDirty = true; // layout is recalculated in onDraw() when set
    /**
     * Scratch strings reused for many different readouts within one frame, so their content only
     * matters right after being set.
     */
    private String primaryReadout = "", secondaryReadout = "", addressLine = "";
    /**
     * Optional; used only to play the sound when the mode icon is tapped.
     */
    SoundPlayer listener;
    private int textColor;
    private int tickColor;
    /**
     * Vertical offset from the centre for the in-dial heading and the info lines; replaced by the
     * mode icon height divided by 2.1 in loadModeResources.
     */
    private int textRadius = 45;

    /**
     * Caches colors and compass-point labels and loads the bitmaps for the current
     * SmartCompass.compassMode; geometry waits for the first onDraw, because the view size is not
     * known yet.
     */
    public Map2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        pixelsPerMm = getContext().getResources().getDisplayMetrics().ydpi / 25.4f;
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topPath = new Path();
        bottomPath = new Path();

        Resources res = getResources();
        maskColor = res.getColor(R.color.mask_color);
        accentColor = res.getColor(R.color.orange_color);
        blackColor = res.getColor(R.color.black_color);

        // Must run before the first draw so needleBitmap and modeBitmap exist; it also marks the
        // layout dirty.
        loadModeResources(SmartCompass.compassMode);
        northLabel = this.context.getString(R.string.direction_north);
        southLabel = this.context.getString(R.string.direction_south);
        eastLabel = this.context.getString(R.string.direction_east);
        westLabel = this.context.getString(R.string.direction_west);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    protected final void clearInfoLines() {
        infoLines[2] = "";
        infoLines[1] = "";
        infoLines[0] = "";
    }

    /**
     * Spreads a long first line over up to three lines. Pieces are grouped so the top line holds
     * the most: 4 pieces give 2 and 2, 5 give 3 and 2, 7 give 3, 2 and 2, 9 give 4, 3 and 2. A
     * single piece, or ten or more, leaves the lines unchanged.
     */
    private void wrapInfoLines() {
        // Commas are counted by length difference; with four or more the text is split on comma
        // plus space, otherwise on spaces, and the same separator is used to rejoin the pieces.
        int num_commas = infoLines[0].length() - infoLines[0].replace(",", "").length();
        String[] lines = infoLines[0].split(num_commas < 4 ? " " : ", ");
        String delimeter = num_commas < 4 ? " " : ", ";
        // The lines are cleared only once the piece count is known to be usable, so other counts
        // keep the original text.
        if (lines.length > 1 && lines.length < 10) {
            infoLines[2] = "";
            infoLines[1] = "";
            infoLines[0] = "";
            switch (lines.length) {
                case 9 -> {
                    infoLines[0] = lines[0] + delimeter + lines[1] + delimeter + lines[2] + delimeter + lines[3];
                    infoLines[1] = lines[4] + delimeter + lines[5] + delimeter + lines[6];
                    infoLines[2] = lines[7] + delimeter + lines[8];
                }
                case 8 -> {
                    infoLines[0] = lines[0] + delimeter + lines[1] + delimeter + lines[2];
                    infoLines[1] = lines[3] + delimeter + lines[4] + delimeter + lines[5];
                    infoLines[2] = lines[6] + delimeter + lines[7];
                }
                case 7 -> {
                    infoLines[0] = lines[0] + delimeter + lines[1] + delimeter + lines[2];
                    infoLines[1] = lines[3] + delimeter + lines[4];
                    infoLines[2] = lines[5] + delimeter + lines[6];
                }
                case 6 -> {
                    infoLines[0] = lines[0] + delimeter + lines[1] + delimeter + lines[2];
                    infoLines[1] = lines[3] + delimeter + lines[4] + delimeter + lines[5];
                }
                case 5 -> {
                    infoLines[0] = lines[0] + delimeter + lines[1] + delimeter + lines[2];
                    infoLines[1] = lines[3] + delimeter + lines[4];
                }
                case 4 -> {
                    infoLines[0] = lines[0] + delimeter + lines[1];
                    infoLines[1] = lines[2] + delimeter + lines[3];
                }
                case 3 -> {
                    infoLines[0] = lines[0] + delimeter + lines[1];
                    infoLines[1] = lines[2];
                }
                case 2 -> {
                    infoLines[0] = lines[0];
                    infoLines[1] = lines[1];
                }
            }
        }
    }

    /**
     * Recomputes the bottom bar height and forces a layout pass; postInvalidate lets this be
     * called from a thread other than the UI thread.
     */
    protected final void refreshInset() {
        bottomInset = AdUtils.getBottomBarHeight(this.context, SmartCompass.adType, landscape);
        layoutDirty = true;
        postInvalidate();
    }

    /**
     * Forces a layout pass before the next draw; it calls invalidate directly, so it must run on
     * the UI thread.
     */
    protected final void redraw() {
        layoutDirty = true;
        invalidate();
    }

    /**
     * Loads colors and the needle, ring and icon bitmaps for mode 4 or 5; other indices change
     * only the dirty flag and the menu icon. Fresh bitmaps come back at resource size, so the
     * dirty flag makes calculateLayout scale them to the view again.
     */
    protected final void loadModeResources(int modeIndex) {
        layoutDirty = true;
        Resources res = getResources();
        try {
            if (modeIndex == 4) {
                textColor = res.getColor(R.color.black_color);
                tickColor = res.getColor(R.color.action_color);
                needleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.needle_compass_map);
                ringBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ring_orange);
                modeBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.circle_mode_map);
            }
            else if (modeIndex == 5) {
                textColor = res.getColor(R.color.white_color);
                tickColor = res.getColor(R.color.greylight_color);
                needleBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.needle_compass_sat);
                ringBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ring_steel);
                modeBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.circle_mode);
            }
            // Sets the radius for the in-dial readout and info lines from the icon size, e.g. a
            // 200 px icon gives 95.
            textRadius = (int) (modeBitmap.getHeight() / 2.1f);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }
        // Sets the first menu item's capture icon to match the mode, or to the off icon when
        // external storage is not mounted.
        if (SmartCompass.optionsMenu != null && SmartCompass.optionsMenu.size() > 0) {
            SmartCompass.optionsMenu.getItem(0).setIcon(ScreenshotSaver.isExternalStorageMounted()
                    ? (modeIndex == 4 ? R.drawable.action_capture_grey : R.drawable.action_capture_camera)
                    : R.drawable.action_capture_off_dark);
        }
    }


    protected final void setInfoLine(int index, String text) {
        if (index < 3) {
            infoLines[index] = text;
        }
    }

    /**
     * Stores the raw angles and remaps them for the current sensor path and orientation, so onDraw
     * can treat azimuth, pitch and roll the same way in every case. Smoothing happens later in
     * onDraw, so only the latest values are kept here.
     */
    protected final void updateOrientation(float newAzimuth, float newPitch, float newRoll) {
        azimuth = newAzimuth;
        pitch = newPitch;
        roll = newRoll;
        // On the accelerometer path only roll shifts by 90 degrees: down in portrait with
        // sensor30, up in landscape without it; azimuth and pitch pass through.
        if (SmartCompass.accelerometer) {
            if (SmartCompass.sensor30) {
                if (!landscape) {
                    roll = roll - 90;
                }
            }
            else {
                if (landscape) {
                    roll = roll + 90;
                }
            }
        }
        else {
            if (SmartCompass.sensor30) {
                if (!landscape) {
                    // Without the accelerometer, sensor30 in portrait swaps axes: the old pitch
                    // is folded into azimuth, pitch takes the old roll, and roll becomes the
                    // negated old pitch. Roll is then folded back into -90..90, so -100 becomes
                    // -80 and 120 becomes 60.
                    azimuth = azimuth + pitch - 90;
                    pitch = roll;
                    roll = -newPitch;
                    if (roll > 90) {
                        roll = 180 - roll;
                    }
                    else if (roll < -90) {
                        roll = -180 - roll;
                    }
                }
                else {
                    // Landscape with sensor30 subtracts roll from the azimuth, e.g. 120 with roll
                    // 15 gives 105.
                    azimuth = azimuth - roll;
                }
            }
            else {
                // Without sensor30, landscape gets the axis swap instead. The azimuth gains 90
                // minus pitch, and pitch and roll trade places with a sign change on pitch.
                if (landscape) {
                    azimuth = azimuth - pitch + 90;
                    pitch = -roll;
                    roll = newPitch;
                }
                else {
                    // Portrait without sensor30 applies the same roll subtraction.
                    azimuth = azimuth - roll;
                }
            }
        }
        // Declination is added only after onDraw has computed a non-zero value, so the first
        // frames stay magnetic; e.g. azimuth 100 with declination -8 becomes 92.
        if (SmartCompass.useGps && SmartCompass.trueNorth) {
            if (declination != 0) {
                azimuth += declination;
            }
        }
    }

    protected final void setListener(SoundPlayer l) {
        listener = l;
    }

    /**
     * Derives all geometry from the current view size and bitmaps; it runs inside onDraw when
     * layoutDirty is set and clears the flag at the end.
     */
    private void calculateLayout() {
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (viewWidth < viewHeight) {
            landscape = false;
        }
        statusInset = AdUtils.getTopBarHeight(context, landscape);
        // Recalculate pixels-per-mm from actual screen width if available
        if (SmartCompass.deviceWidth > 1) {
            pixelsPerMm = Math.max(viewWidth, viewHeight) / SmartCompass.deviceWidth;
        }
        bottomInset = AdUtils.getBottomBarHeight(context, SmartCompass.adType, landscape);
        topInset = statusInset;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // In portrait the centre rises by a quarter of the bottom bar, e.g. 50 px for a 200 px
        // bar.
        centerY -= landscape ? 0 : bottomInset / 4;
        // Checks run in order: 150 to 160 exclusive gives 1.35, above 170 gives 1.7, with sensor30
        // also 160 to 170 inclusive or a negative width gives 1.7, and 50 to 75 exclusive gives
        // 0.9.
        if(SmartCompass.deviceWidth > 150 && SmartCompass.deviceWidth < 160) {
            textScale = 1.35f;
        } else if (SmartCompass.deviceWidth > 170) {
            textScale = 1.7f;
        } else if ((SmartCompass.sensor30 && (SmartCompass.deviceWidth > 150 || SmartCompass.deviceWidth < 0))) {
            textScale = 1.7f;
        } else if (SmartCompass.deviceWidth > 50 && SmartCompass.deviceWidth < 75) {
            textScale = 0.9f;
        }
        try {
            if (ringBitmap == null) {
                ringBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ring_orange);
            }
            // Rescales only when the ring is under 68% or over 89% of the short side; a small ring
            // grows to 75% (65% with sensor30), a large one shrinks to 80%. E.g. short side 1080
            // and ring 600 give an 810 px target, scale 1.35, and the needle gets the same factor.
            if(ringBitmap.getWidth() < Math.min(viewWidth, viewHeight) * 0.68f
                    || ringBitmap.getWidth() > Math.min(viewWidth, viewHeight) * 0.89f) {
                float minSpace = ringBitmap.getWidth() < Math.min(viewWidth, viewHeight) * 0.68f
                        ? (SmartCompass.sensor30 ? 0.65f : 0.75f)
                        : 0.8f;
                float scale = (Math.min(viewWidth, viewHeight) * minSpace) / ringBitmap.getWidth();
                // A zero-sized view would give scale 0, so the factor falls back to 1 and the
                // bitmaps keep their size.
                if (scale <= 0) scale = 1f;

                ringBitmap = Bitmap.createScaledBitmap(ringBitmap, (int) (ringBitmap.getWidth() * scale),
                        (int) (ringBitmap.getHeight() * scale), false);
                needleBitmap = Bitmap.createScaledBitmap(needleBitmap, (int) (needleBitmap.getWidth() * scale),
                        (int) (needleBitmap.getHeight() * scale), false);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Uses integer division, so dialRadius works out to about half the ring width, e.g. short
        // side 1080 and ring 810 give margin 135 and radius 405.
        ringMargin = (Math.min(this.getWidth(), this.getHeight()) - ringBitmap.getWidth()) / 2;
        dialRadius = Math.min(viewWidth, viewHeight) / 2 - ringMargin;
        tickLength = ringBitmap.getWidth() / 16;
        // dialRadius is already fixed, so this shrink only affects the bottom-text padding: at 16
        // px per mm, 135 px is about 8.4 mm, over 8, so it becomes about 49.6 px.
        if (ringMargin / pixelsPerMm > 8) {
            ringMargin /= 2.72f;
        } else if (ringMargin / pixelsPerMm > 4) {
            ringMargin /= 2.38f;
        }
        // The tip sits one tick length plus 2 px inside the rim and the base just outside it, so
        // this triangle points inward at the top of the dial.
        topPath.reset();
        topPath.moveTo(centerX, centerY - dialRadius + tickLength + 2);
        topPath.lineTo(centerX - tickLength / 2 - 2, centerY - dialRadius - tickLength / 3 - 1);
        topPath.lineTo(centerX + tickLength / 2 + 2, centerY - dialRadius - tickLength / 3 - 1);
        bottomPath.reset();
        // In landscape without sensor30, the top triangle starts at y = 0; otherwise it starts
        // below topInset, matching the tilted heading text.
        bottomPath.moveTo(centerX, (landscape && !SmartCompass.sensor30 ? 0 : topInset) + 2);
        // The base lies 4/3 tick lengths below the tip, so this triangle points up toward the top
        // edge.
        bottomPath.lineTo(centerX - tickLength / 2 - 2, (landscape && !SmartCompass.sensor30 ? 0 : topInset) + 4 * tickLength / 3 - 1);
        bottomPath.lineTo(centerX + tickLength / 2 + 2, (landscape && !SmartCompass.sensor30 ? 0 : topInset) + 4 * tickLength / 3 - 1);
        layoutDirty = false;
    }

    /**
     * Paints one frame in a fixed order: layout if needed, smoothing, ring, rotated dial, in-dial
     * heading, bottom text rows, info lines, tilted heading, crosshair, speed and mode icon. A
     * NullPointerException anywhere skips the rest of the frame.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        try {
            if (layoutDirty) calculateLayout();

            // compute azimuth, tilt, roll
            smoothPitch = axisFilters[1].smooth(pitch);
            smoothRoll = axisFilters[2].smooth(roll);
            // When the tilt check passes, roll is added into the smoothed azimuth, matching the
            // azimuth-plus-roll angle used to turn the dial.
            if (CompassUtil.checkTilt(smoothPitch, smoothRoll)) {
                smoothAzimuth = axisFilters[0].smooth(azimuth + roll);
            }
            else {
                smoothAzimuth = axisFilters[0].smooth(azimuth);
            }
            // draw ring
            if (ringBitmap != null)
                canvas.drawBitmap(ringBitmap,
                        centerX - ringBitmap.getWidth() / 2,
                        centerY - ringBitmap.getHeight() / 2, null);
            // draw the ticks
            canvas.save();
            // The dial turns by negated azimuth minus roll through its own filter, fed the raw
            // azimuth rather than smoothAzimuth.
            canvas.rotate(rotationFilters[0].smooth(-azimuth - roll), centerX, centerY);
            // The needle shows only when the tilt check passes, which is also when the in-dial
            // heading text below is skipped.
            if (CompassUtil.checkTilt(smoothPitch, smoothRoll)) {
                canvas.drawBitmap(needleBitmap, centerX - needleBitmap.getWidth() / 2,
                        centerY - needleBitmap.getHeight() / 2, null);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(maskColor);
            canvas.drawCircle(centerX, centerY, dialRadius -
                    (Math.max(viewWidth, viewHeight) > 1920 ? 3 : 2), paint);
            paint.setStrokeWidth(Math.max(viewWidth, viewHeight) > 1920 ? 3.0f : 2f);
            canvas.drawCircle(centerX, centerY, dialRadius - tickLength * 2 / 3, paint);
            canvas.drawCircle(centerX, centerY, dialRadius - tickLength, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(Math.max(viewWidth, viewHeight) > 1920 ? 4.0f : 3f);
            // Each pass draws at the top of the dial and then rotates 10 degrees clockwise, so
            // step i lands at i times 10 degrees: letters at 0, 90, 180 and 270, numbers every 30
            // degrees and short marks elsewhere.
            for (int i = 0; i < 36; i++) {
                if ((i % 9) == 0) {
                    switch (i) {
                        case 0 -> currentLabel = northLabel;
                        case 9 -> currentLabel = eastLabel;
                        case 18 -> currentLabel = southLabel;
                        case 27 -> currentLabel = westLabel;
                    }
                    // North uses 4.3 mm against 4.0 mm for the other letters, both scaled by
                    // textScale; the width of M is used as the character height.
                    paint.setTextSize((i == 0 ? 4.3f : 4.0f) * pixelsPerMm * textScale);
                    charHeight = paint.measureText("M");
                    // north is drawn in red
                    paint.setColor(i == 0 ? 0xFFD50000 : textColor);
                    canvas.drawText(currentLabel, centerX - paint.measureText(currentLabel) / 2,
                            centerY - dialRadius + charHeight + tickLength + 2, paint);
                }
                else if ((i % 3) == 0) {
                    // Type 4 shows back bearings, e.g. step 3 (30 degrees) is labelled 210 and
                    // step 21 is labelled 30; type 3 shows the angle from the north-south line, 30
                    // at 30, 150, 210 and 330 degrees and 60 at 60, 120, 240 and 300.
                    if (SmartCompass.azimuthType == 4) {
                        int oppositeStep = i > 18 ? i - 18 : i + 18;
                        currentLabel = String.valueOf(oppositeStep * 10);
                    } else if (SmartCompass.azimuthType == 3) {
                        currentLabel = (i == 3 || i == 15 || i == 21 || i == 33) ? "30" : "60";
                    } else {
                        currentLabel = String.valueOf(i * 10);
                    }
                    paint.setTextSize(2.3f * pixelsPerMm * textScale);
                    charHeight = paint.measureText("M");
                    paint.setColor(tickColor);
                    canvas.drawText(currentLabel, centerX - paint.measureText(currentLabel) / 2,
                            centerY - dialRadius + charHeight + tickLength + 4, paint);
                }
                // North gets three red strokes 2 px apart; other 30-degree steps get a full-length
                // black tick, and the rest a short tick covering only the inner third.
                if (i == 0) {
                    paint.setColor(0xFFD50000);
                    canvas.drawLine(centerX, centerY - dialRadius + 2,
                            centerX, centerY - dialRadius + tickLength, paint);
                    canvas.drawLine(centerX + 2, centerY - dialRadius + 2,
                            centerX + 2, centerY - dialRadius + tickLength, paint);
                    canvas.drawLine(centerX - 2, centerY - dialRadius + 2,
                            centerX - 2, centerY - dialRadius + tickLength, paint);
                }
                else if (i % 3 == 0) {
                    paint.setColor(blackColor);
                    canvas.drawLine(centerX, centerY - dialRadius + 2,
                            centerX, centerY - dialRadius + tickLength, paint);
                }
                else {
                    paint.setColor(maskColor);
                    canvas.drawLine(centerX, centerY - dialRadius + 2 * tickLength / 3,
                            centerX, centerY - dialRadius + tickLength, paint);
                }
                canvas.rotate(10, centerX, centerY);
            }
            canvas.restore();
            // draw azimuth triangle pointing north
            paint.setStrokeWidth(2f);

            canvas.save();
            // This layer turns only by negated roll through its own filter, so the in-dial heading
            // follows device roll but not azimuth.
            canvas.rotate(rotationFilters[1].smooth(-roll), centerX, centerY);
            if (!CompassUtil.checkTilt(smoothPitch, smoothRoll)) {
                // The heading is drawn twice, filled in the mode text color and then outlined in
                // black, followed by the accent triangle with a mask-colored outline.
                primaryReadout = CompassUtil.formatHeading(smoothAzimuth, northLabel, southLabel, eastLabel, westLabel);
                paint.setTextSize(6.5f * pixelsPerMm * textScale);
                paint.setColor(textColor);
                canvas.drawText(primaryReadout,
                        centerX - paint.measureText(primaryReadout) / 2,
                        centerY - textRadius,
                        paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(blackColor);
                canvas.drawText(primaryReadout,
                        centerX - paint.measureText(primaryReadout) / 2,
                        centerY - textRadius,
                        paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(accentColor);
                canvas.drawPath(topPath, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(maskColor);
                canvas.drawPath(topPath, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            canvas.restore();
            // draw heading and coordinates
            paint.setColor(textColor);
            // Bottom rows use a 2.6 mm font; baselines are measured up from the view bottom minus
            // half the shrunk margin and the bottom bar, spaced by 1.35 text heights.
            paint.setTextSize(pixelsPerMm * 2.6f * textScale);
            charHeight = AdUtils.measureTextHeight(paint);
            if (SmartCompass.useGps) {
                location = LocationHelper.getLocation();
                if (location != null) {
                    AddressLines address = CompassUtil.getCoordinate(context, location);
                    String line1 = address.first;
                    addressLine = address.second;
                    canvas.drawText(line1, pixelsPerMm * 2 * textScale, viewHeight - ringMargin * 0.5f - charHeight * 2.7f - bottomInset, paint);
                    canvas.drawText(addressLine, pixelsPerMm * 2 * textScale, viewHeight - ringMargin * 0.5f - charHeight * 1.35f - bottomInset, paint);
                    // With altitude, the bottom-left row shows it in metres, feet (times 3.28) or
                    // yards (feet divided by 3), e.g. 100 m gives 328 ft or 109 yd; otherwise a
                    // no-satellite message is followed by the accuracy in the same unit.
                    if (location.hasAltitude()) {
                        if (SmartCompass.distanceUnit == 0) {
                            primaryReadout = context.getString(R.string.altitude) + (" ") + (AdUtils.decimalFormat.format((location.getAltitude()))) + (" m");
                        } else if (SmartCompass.distanceUnit == 1) {
                            primaryReadout = context.getString(R.string.altitude) + (" ") + ((int) (3.28 * location.getAltitude())) + (" ft");
                        } else {
                            primaryReadout = context.getString(R.string.altitude) + (" ") + ((int) (location.getAltitude() * 3.28 / 3.0)) + (" yd");
                        }
                        secondaryReadout = "";
                    }
                    else {
                        primaryReadout = context.getString(R.string.nosatellite_msg);
                        if (SmartCompass.distanceUnit == 0) {
                            secondaryReadout = "\u00b1" + AdUtils.decimalFormat.format((location.getAccuracy())) + " m";
                        } else if (SmartCompass.distanceUnit == 1) {
                            secondaryReadout = "\u00b1" + (int) (location.getAccuracy() * 3.28) + " ft";
                        } else {
                            secondaryReadout = "\u00b1" + (int) (location.getAccuracy() * 3.28 / 3.0) + " yd";
                        }
                    }
                    canvas.drawText(primaryReadout, pixelsPerMm * 2 * textScale, viewHeight - ringMargin * 0.5f - bottomInset, paint);
                    // The secondary text starts one space after the measured width of the first.
                    canvas.drawText(secondaryReadout, pixelsPerMm * 2 * textScale + paint.measureText(primaryReadout + " "), viewHeight - ringMargin * 0.5f - bottomInset, paint);
                }
                // While declination is zero, the current location or else the last stored
                // coordinates (both non-zero, altitude 0) feed GeomagneticField at the current
                // time; a non-zero result is kept for the life of the view and read by
                // updateOrientation.
                if (SmartCompass.trueNorth) {
                    if (declination == 0) {
                        GeomagneticField field;
                        if (location != null) {
                            field = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(), (float) location.getAltitude(), System.currentTimeMillis());
                            declination = field.getDeclination();
                        } else if (SmartCompass.lastLat != 0 && SmartCompass.lastLong != 0) {
                            field = new GeomagneticField((float) SmartCompass.lastLat, (float) SmartCompass.lastLong, 0, System.currentTimeMillis());
                            declination = field.getDeclination();
                        }
                    }
                }
            }

            // draw info lines
            if (infoLines[0].length() > 0) {
                paint.setStrokeWidth(Math.max(viewWidth, viewHeight) > 1920  ? 4.0f : 3.0f);
                if (infoLines[1].length() == 0 && infoLines[2].length() == 0) wrapInfoLines();
                canvas.drawText(infoLines[0],
                        centerX - paint.measureText(infoLines[0]) / 2, centerY + textRadius + charHeight * (textScale + 0.2f), paint);
                if (infoLines[1].length() > 0) {
                    canvas.drawText(infoLines[1],
                            centerX - paint.measureText(infoLines[1]) / 2, centerY + textRadius + charHeight * (textScale + 1.6f), paint);
                }
                if (infoLines[2].length() > 0) {
                    canvas.drawText(infoLines[2],
                            centerX - paint.measureText(infoLines[2]) / 2, centerY + textRadius + charHeight * (textScale + 3), paint);
                }
                paint.setStrokeWidth(2.0f);
            }
            // Bottom-right shows true north with the declination in degrees once one is known,
            // otherwise magnetic north; a non-zero calibration offset is listed one row above.
            if (SmartCompass.useGps && SmartCompass.trueNorth) {
                if (declination != 0) {
                    primaryReadout = (context.getString(R.string.true_north) + (" : ") + AdUtils.decimalFormat.format(declination) + ("\u02DA"));
                }
                else {
                    primaryReadout = context.getString(R.string.magnetic_north);
                }
            }
            else {
                primaryReadout = context.getString(R.string.magnetic_north);
            }
            canvas.drawText(primaryReadout, viewWidth - paint.measureText(primaryReadout) - pixelsPerMm * 2 * textScale, viewHeight - ringMargin * 0.5f - bottomInset, paint);
            if (SmartCompass.azimuth0 != 0) {
                primaryReadout = context.getString(R.string.calibrate_azimuth) + (" = ") + (AdUtils.decimalFormat.format((SmartCompass.azimuth0)) + ("\u02DA"));
                canvas.drawText(primaryReadout, viewWidth - paint.measureText(primaryReadout) - pixelsPerMm * 2 * textScale, viewHeight - ringMargin * 0.5f - charHeight * 1.35f - bottomInset, paint);
            }
            // draw digits, heading and triangle when under tilt
            if (CompassUtil.checkTilt(smoothPitch, smoothRoll)) {
                // Under tilt the heading moves to the top of the screen, unrotated, with its
                // baseline one tick length plus one font size below topInset (or below 0 in
                // landscape without sensor30), marked by bottomPath.
                primaryReadout = CompassUtil.formatHeading(smoothAzimuth, northLabel, southLabel, eastLabel, westLabel);
                paint.setTextSize(6.5f * pixelsPerMm * textScale);
                paint.setColor(textColor);
                canvas.drawText(primaryReadout,
                        centerX - paint.measureText(primaryReadout) / 2,
                        (landscape && !SmartCompass.sensor30 ? 0 : topInset) + tickLength + 6.5f * pixelsPerMm * textScale, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(blackColor);
                canvas.drawText(primaryReadout,
                        centerX - paint.measureText(primaryReadout) / 2,
                        (landscape && !SmartCompass.sensor30 ? 0 : topInset) + tickLength + 6.5f * pixelsPerMm * textScale, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(accentColor);
                canvas.drawPath(bottomPath, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(maskColor);
                canvas.drawPath(bottomPath, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            // Lensatic mode adds full-width and full-height lines crossing at the dial centre.
            if (SmartCompass.lensatic) {
                paint.setColor(SmartCompass.compassMode == 4 ? maskColor : tickColor);
                paint.setStrokeWidth(Math.max(viewWidth, viewHeight) <= 1280 ? 2.0f : 3f);
                canvas.drawLine(centerX, 0, centerX, viewHeight, paint);
                canvas.drawLine(0, centerY, viewWidth, centerY, paint);
                paint.setStrokeWidth(1.0f);
            }
            // Speed comes only from a GPS-provider location that has a speed; metres per second
            // become km/h (times 3.6), mph (divided by 1.609344) or knots (divided by 1.852), e.g.
            // 10 m/s gives 36, about 22.4 and about 19.4.
            if (SmartCompass.useGps && SmartCompass.gpsSpeed) {
                paint.setTextSize(landscape ? 4.2f * pixelsPerMm *  textScale : 4.5f * pixelsPerMm * textScale);
                if (location != null && location.getProvider().equals(LocationManager.GPS_PROVIDER)
                        && location.hasSpeed()) {
                    if (SmartCompass.distanceUnit == 0) {
                        primaryReadout = AdUtils.decimalFormat.format((location.getSpeed() * 3.6f)) + " km/h";
                    }
                    else if (SmartCompass.distanceUnit == 1) {
                        primaryReadout = AdUtils.decimalFormat.format((location.getSpeed() * 3.6f / 1.609344)) + " mph";
                    }
                    else {
                        primaryReadout = AdUtils.decimalFormat.format((location.getSpeed() * 3.6f / 1.852)) + " knot";
                    }
                    paint.setColor(textColor);
                    if (landscape) {
                        canvas.drawText(primaryReadout, pixelsPerMm * 2.0f * textScale,  centerY - pixelsPerMm,  paint);
                    }
                    else {
                        canvas.drawText(primaryReadout, centerX - paint.measureText(primaryReadout) / 2,
                                centerY + ringBitmap.getHeight() / 2 + ringMargin + 1.5f * paint.measureText("M"), paint);
                    }
                } else {
                    // The dashes alternate with blanks on even and odd wall-clock seconds, so they
                    // blink only as often as the view is redrawn.
                    String speedPlaceholder = (System.currentTimeMillis() / 1000) % 2 == 0 ? "--- " : "       ";
                    if (SmartCompass.distanceUnit == 0) {
                        secondaryReadout = "km/h";
                    }
                    else if (SmartCompass.distanceUnit == 1) {
                        secondaryReadout = "mph";
                    }
                    else {
                        secondaryReadout = "knot";
                    }
                    paint.setColor(tickColor);
                    if (landscape) {
                        canvas.drawText(speedPlaceholder, pixelsPerMm * 2.0f * textScale,  centerY - pixelsPerMm,  paint);
                        canvas.drawText(secondaryReadout, pixelsPerMm * 2.0f * textScale + paint.measureText("--- "),  centerY - pixelsPerMm,  paint);
                    }
                    else {
                        // In portrait the placeholder ends at the centre and the unit starts
                        // there, below the ring and margin.
                        canvas.drawText(speedPlaceholder, centerX - paint.measureText(speedPlaceholder),
                                centerY + ringBitmap.getHeight() / 2 + ringMargin + 1.5f * paint.measureText("M"), paint);
                        canvas.drawText(secondaryReadout, centerX,
                                centerY + ringBitmap.getHeight() / 2 + ringMargin + 1.5f * paint.measureText("M"), paint);
                    }
                }
            }
            // The mode icon sits top-left below topInset; onTouchEvent tests taps against a box
            // around this spot, so the two offsets must change together.
            canvas.drawBitmap(modeBitmap, 1.5f * pixelsPerMm * textScale, pixelsPerMm * textScale + topInset, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Consumes every action except a press outside the mode icon box; a press inside opens the
     * compass-mode list and may play a sound, other presses go to the base View handling.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        /* pixel position on view */
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (action != MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (x < (2 * pixelsPerMm * textScale + modeBitmap.getWidth()) && y > (1.5f * pixelsPerMm * textScale + topInset) && y < ((modeBitmap.getHeight() + topInset) + 1.5f * pixelsPerMm * textScale)) {
            // The light theme is set while the builder resolves its dialog theme, then the
            // transparent theme is restored on the context.
            context.setTheme(R.style.MyTheme_LIGHT);
            new AlertDialog.Builder(context)
                    .setItems(R.array.entries_compassmode, new ModeClickListener(this, 1))
                    .show();
            context.setTheme(R.style.MyTheme_TRANSPARENT_d);
            if (SmartCompass.effectEnabled && listener != null) {
                listener.playSound(0);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
