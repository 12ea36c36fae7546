/*
 * Draws a compass dial with heading, location, altitude, speed and magnetic-field readouts, and
 * turns volume keys and touches into map zoom steps and dialogs. Callers push raw angles through
 * setOrientation and field strength through setFieldStrength. onDraw then smooths them with
 * per-axis filters and paints the whole frame. Geometry such as centre, ring radius, margin and
 * the metal-bar outline is computed inside onDraw whenever needsLayout is set, so it is valid only
 * once the view has a size; updateBottomBar, updateBottomBarCompact and applyColorScheme force a
 * recompute. Most behaviour is switched by static settings on SmartCompass, chiefly compassMode,
 * useGps, useCamera, accelerometer and metalBarFilter.
 */
package kr.teltevex.compass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import address.AddressLines;
import app.capture.AzimuthFilter;
import app.capture.MovingAverageFilter;
import app.capture.ScreenshotSaver;

/**
 * Keeps all drawing state between frames. Sensor input arrives through the setters, layout and
 * painting happen in onDraw, and onKeyDown and onTouchEvent change the map step and open dialogs.
 */
public final class CompassView extends View {
    private final Paint paint;
    private final Rect barBackgroundRect;
    /**
     * Fill for the dial backdrop, outer circles, short ticks, marker outlines and the strip behind
     * the metal bar.
     */
    private final int maskColor;
    
    /**
     * Paint passed when drawing bitmaps: the shared paint in compassMode 1 and 2, null otherwise,
     * so in those other modes bitmaps draw with default settings.
     */
    private Paint highlightPaint;
    
    private Bitmap crossBitmap;
    private Bitmap needleBitmap;
    private Bitmap needleNightBitmap;
    private Bitmap ringBitmap;
    private Bitmap ringLineBitmap;
    Bitmap ringNightBitmap;
    private Bitmap noGpsBitmap;
  
    private Bitmap mapInBitmap;
    private Bitmap mapOutBitmap;
    private Bitmap mapInDisabledBitmap;
    private Bitmap mapOutDisabledBitmap;
    private Bitmap modeBitmap;
    /**
     * Slots 0 to 7 hold one icon per field-strength band. Slot 8 is the alternate frame that
     * pickStrengthIcon shows during the off phase of a blink, and its size also positions the icon
     * and its touch area.
     */
    private Bitmap strengthIcons[] = new Bitmap[9];
    
    
    int viewWidth;
    int viewHeight;
    int textColor;
    int secondaryColor;
    /**
     * Vertical gap between the dial centre and the texts above and below it. The 45 pixels remain
     * only if modeBitmap fails to decode, because the constructor replaces the value with that
     * bitmap's height divided by 2.1.
     */
    private int textOffset = 45;
    
    /**
     * May be null; every use checks it together with SmartCompass.effectEnabled before playing a
     * sound.
     */
    SoundPlayer listener;
    Context context;
    
    
	private Path northPath, southPath, pointerPath, arcPath;
	private RectF arcRect;
	
	/**
	 * Construction time; the no-GPS icon stays hidden for the first 15 seconds after it.
	 */
	private long startTime = System.currentTimeMillis();
	/**
	 * Scratch strings rewritten on every draw; primaryReadout in particular is reused for several
	 * unrelated texts within one frame.
	 */
	private String label, northLabel, southLabel, eastLabel, westLabel,
				   primaryReadout = "", infoText="", firstLine = "", secondLine = "", altitudeLine = "", secondaryReadout = "";
	private Location location=null;
	private Location destination = new Location("To");
	/**
	 * Raw angles set by setOrientation and their filtered copies computed in onDraw. The geometry
	 * values in this list are filled in by the layout step of onDraw.
	 */
	private float azimuth=0, pitch=0, roll=0, 
				  smoothedAzimuth=0, smoothedPitch=0, smoothedRoll=0,
				  scale = 1.0f, centerX, centerY, margin, arrowWidth,
				  ringRadius, tickSize, textHeight;
	private float barTop;
	/**
	 * fieldStrength holds the smoothed value truncated to int; magneticColor is recomputed from it
	 * on every frame.
	 */
	private int fieldStrength = 0, magneticColor;
	/**
	 * Zero means not yet looked up. setOrientation and the north-reference texts apply it only
	 * while it is non-zero.
	 */
	private float declination=0;
	/**
	 * needsLayout starts true so the first draw computes geometry. landscape starts true and is
	 * cleared by the layout step when the view is narrower than it is tall.
	 */
	private boolean needsLayout = true, landscape=true;
	/**
	 * topOffset copies topBarHeight at layout time. rightInset is the width reserved for the metal
	 * bar and is recalculated on every frame.
	 */
	private int topBarHeight = 0, bottomBarHeight = 0, topOffset, rightInset;
	
	/**
	 * Zoom step from 0 to 5, driven by keys and touches through setMapMode; 0 and 5 draw the
	 * disabled zoom-out and zoom-in buttons.
	 */
	private int mapMode = 0;
	/**
	 * Set or toggled by the volume keys. While it is set, or in camera mode 1, the map buttons are
	 * drawn and hit-tested.
	 */
	private boolean mapVisible = false;
	/**
	 * When false, nothing is drawn at the centre while checkTilt returns false.
	 */
	private boolean showCross = true;
//	Smoothing filters for the dial rotations and for azimuth, pitch and roll
	private final AzimuthFilter dialFilters[];
	/**
	 * Index 0 smooths azimuth, 1 pitch and 2 roll. In dialFilters, index 0 smooths the dial
	 * rotation and index 1 the roll rotation applied to the centre texts.
	 */
	private final AzimuthFilter angleFilters[];
	
	/**
	 * Smooths the raw field strength before setFieldStrength truncates it.
	 */
	private final MovingAverageFilter magneticFilter = new MovingAverageFilter() ;
	private int accentColor;
	final private int blackColor;
	private final int actionColor;
	/**
	 * 30 colours for field strengths 11 to 39, read by magneticColor at index strength - 10;
	 * strengths of 10 or less reuse index 0.
	 */
	final private int[] lowColors = {-1337956865, -1254330369, -1153991937, -1070365441, -1070365441, -903112449, -802774017,
			-719147521, -635521025, -551894529, -451556097, -367929601, -284303105, -200676609, -100338177,
			-16711681, -100598546, -201262883, -285149748, -369036869, -452923734, -553587815, -637474936,
			-721361801, -805248922, -905913003, -989799868, -1073686989, -1157573854, -1258238191};
	/**
	 * 50 colours for strengths 71 to 119, read at index strength - 71, with index 49 reused for
	 * 120 and above.
	 */
	final private int[] highColors = {-1291138807, -1240152559, -1189100774, -1121337310, -1070351061, -1019364813, -968378820,
			-917327036, -866340787, -798577323, -747591074, -696604826, -645553041, -594566793, -543580544,
			-475817080, -424830831, -373779047, -322793054, -271806806, -220820557, -153057093, -102005308,
			-51019060, -32811, -50365748, -100698684, -151031621, -218141773, -268474710, -318807646, -369140839,
			-419473775, -469806712, -536916864, -587249801, -637582737, -687915674, -738248610, -788581547,
			-855691699, -906024636, -956357572, -1006690765, -1057023701, -1107356638, -1174466790, -1224799727,
			-1275132663, -1325465600};
	/**
	 * Used to determine the size of the text.
	 */
	private float unit ;

    /**
     * Returns to step 0 with the map hidden without telling Preview, unlike setMapMode.
     */
    protected final void resetMode() {
		mapMode = 0;
		mapVisible = false;
	}
    
    /**
     * Remaps the raw angles to screen axes. The remapping depends on the accelerometer and
     * sensor30 flags and on the landscape flag. Declination is added last, so it applies to the
     * remapped azimuth.
     */
    protected final void setOrientation(float azimuth, float pitch, float roll) {    
		// Raw values are stored first, so each branch below overrides only the axes it remaps
		// while the untouched parameters stay available for its formulas.
		this.azimuth = azimuth;
		this.pitch = pitch;
		this.roll = roll;
//		limit the roll be in the range of -90 deg to 90 deg

		if (SmartCompass.accelerometer) {
			// With the accelerometer flag only roll changes: sensor30 shifts it by -90 in
			// portrait, otherwise it is shifted by +90 in landscape. Azimuth and pitch pass
			// through unchanged.
			if (SmartCompass.sensor30) {
				this.roll = landscape ? roll : roll - 90;
			} else this.roll = landscape ? roll + 90 : roll ; 
		  
			} else {
			if (SmartCompass.sensor30) { 
				if (landscape) this.azimuth = azimuth - roll ;
				else {
					// Portrait with sensor30 swaps the axes: pitch takes roll and roll takes
					// -pitch, folded back into -90 to 90. For example -pitch of 120 becomes 60,
					// and -130 becomes -50.
					this.pitch = roll ;   
					this.roll = -pitch ;
					if(this.roll>90) this.roll = 180-this.roll;
					else if (this.roll<-90) this.roll = -180-this.roll;

					// Uses the raw pitch, not the swapped value, so azimuth 100 with pitch 30
					// gives 40.
					this.azimuth = azimuth + pitch - 90;
				}
			} else { 
				// Landscape without sensor30 swaps pitch and roll and offsets azimuth by the raw
				// pitch: azimuth 100 and pitch 30 give 160.
				if (landscape) {
					this.pitch = -roll ;
				this.roll = pitch;
				this.azimuth = azimuth - pitch + 90 ;
				} else this.azimuth = azimuth - roll ;				
			} 
		}
//		apply the declination when true north is shown
		if (SmartCompass.useGps && SmartCompass.trueNorth && declination != 0) {
			// Added before smoothing, so the azimuth filters in onDraw already see the corrected
			// heading.
			this.azimuth = this.azimuth + declination;
		} 
	}

    protected final void setFieldStrength(float fieldStrength) {
		// The cast truncates toward zero, so a smoothed 39.9 counts as 39 for the colour and icon
		// bands.
		this.fieldStrength = (int) magneticFilter.smooth(fieldStrength);
	}

    private Bitmap pickStrengthIcon(int strength)
    {
    	// Bands: 0 gives icon 0; 26 to 95 show the steady icons 3, 4 or 5; up to 10 (negatives
    	// included) and 120 or more blink fast; 11 to 25 and 96 to 119 blink slowly. The fast
    	// blink shows icon 8 while millis % 600 is 350 or more, 250 ms of every 600. The slow
    	// blink does so while millis % 1200 is 700 or more, 500 ms of every 1200.
    	long millis = System.currentTimeMillis();
    	if (strength == 0)
    		return (strengthIcons[0]);
    	else if (strength <= 10)
    		if (millis % 600 / 350 >= 1L)
    			return strengthIcons[8];
    		else
    			return strengthIcons[1];
    	else if (strength <= 25)
    		if (millis % 1200 / 700 >= 1L)
    			return strengthIcons[8];
    		else
    			return strengthIcons[2];
    	else if (strength < 40)
    		return strengthIcons[3];
    	else if (strength <= 70)
    		return strengthIcons[4];
    	else if (strength <= 95)
    		return strengthIcons[5];
    	else if (strength < 120)
    		if (millis % 1200 / 700 >= 1L)
    			return strengthIcons[8];
    		else
    			return strengthIcons[6];
    	else if (millis % 600 / 350 >= 1L)
    		return strengthIcons[8];
    	else
    		return strengthIcons[7];
	}

	private int magneticColor(int fieldStrength) {
    	// Strength 25 reads lowColors[15] and 100 reads highColors[29]; every strength from 40 to
    	// 70 gets the same fixed colour.
    	int color;
    	if (fieldStrength < 40)
    	{
    		if (fieldStrength <= 10)
    			color = lowColors[0]; 
    		else
    			color = lowColors[fieldStrength - 10];
    	}
    	else if (fieldStrength > 70)
    	{
    		if (fieldStrength >= 120)
    			color = highColors[49];
    		else
    			color = highColors[fieldStrength - 71];      		
    	}
    	else
			color = 0xb000cc00;
    	
    	// In camera night mode the AND keeps only the top bit of the alpha byte, so alpha becomes
    	// 0x80 or 0 while red, green and blue stay as they are.
    	return color & ((SmartCompass.useCamera && SmartCompass.compassMode == 2) ? 0x80ffffff : 0xffffffff) ;
	}
	
	protected final void setShowCross(boolean showCross) {
		this.showCross = showCross;
	}
	
	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every filter gets the same length, for example sensorDelay 2 gives 12.
		final int filterSize = SmartCompass.sensorDelay * 2 + 8;
		dialFilters = new AzimuthFilter[] {new AzimuthFilter(filterSize), new AzimuthFilter(filterSize)};
		angleFilters = new AzimuthFilter[] {new AzimuthFilter(filterSize), new AzimuthFilter(filterSize),
				new AzimuthFilter(filterSize)};
		// ydpi / 25.4 gives pixels per millimetre, since an inch is 25.4 mm. The layout step in
		// onDraw may replace this with a value based on SmartCompass.deviceWidth.
		unit = getContext().getResources().getDisplayMetrics().ydpi / 25.4f;
		this.context = context;
		
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        northPath = new Path();
    	southPath = new Path();
    	pointerPath = new Path();
    	arcPath = new Path();
        barBackgroundRect = new Rect();
        arcRect = new RectF();
		final Resources resources = getResources();
        
        maskColor = resources.getColor(R.color.mask_color);
        actionColor = resources.getColor(R.color.action_color);
        // Night mode 2 takes red or green text depending on SmartCompass.nightRed, and it is the
        // only case in which the constructor changes screen brightness. applyColorScheme repeats
        // this colour choice when the mode changes later.
        if(SmartCompass.compassMode == 2) {
			highlightPaint = paint;
			textColor = resources.getColor(SmartCompass.nightRed ? R.color.red_color : R.color.green_color);
			secondaryColor = resources.getColor(SmartCompass.nightRed ? R.color.redlight_color : R.color.greenlight_color); 
			resources.getColor(R.color.greenlight_color); 
			accentColor = resources.getColor(R.color.orangelight_color);
			SmartCompass.setBrightness(this.context, false);
		} else {
			highlightPaint = (SmartCompass.compassMode == 1) ? paint : null;
			textColor = resources.getColor(R.color.white_color); 
			secondaryColor = resources.getColor(R.color.greylight_color);
			resources.getColor(R.color.green_color);
			accentColor = resources.getColor(R.color.orange_color);
		}
        resources.getColor(R.color.red_color);
        
        blackColor = resources.getColor(R.color.black_color);
        // An OutOfMemoryError stops decoding at the failing bitmap and leaves the later ones null.
        // onDraw re-decodes only the ring; null pointers from the other bitmaps end a frame inside
        // its catch clauses.
        try {
			crossBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cross_compass);
			needleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.needle_compass);
			needleNightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.needle_compass_night);
			ringBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ring_steel);
			ringLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ring_line);
			ringNightBitmap = BitmapFactory.decodeResource(getResources(), 
					SmartCompass.nightRed ? R.drawable.ring_nightred : R.drawable.ring_nightgreen);
	
			strengthIcons[0] = BitmapFactory.decodeResource(getResources(), R.drawable.strength_0);
			strengthIcons[1] = BitmapFactory.decodeResource(getResources(), R.drawable.strength_1);
			strengthIcons[2] = BitmapFactory.decodeResource(getResources(), R.drawable.strength_2);
			strengthIcons[3] = BitmapFactory.decodeResource(getResources(), R.drawable.strength_3);
			strengthIcons[4] = BitmapFactory.decodeResource(getResources(), R.drawable.strength_4);
			strengthIcons[5] = BitmapFactory.decodeResource(getResources(), R.drawable.strength_5);
			strengthIcons[6] = BitmapFactory.decodeResource(getResources(), R.drawable.strength_6);
			strengthIcons[7] = BitmapFactory.decodeResource(getResources(), R.drawable.strength_7);
			strengthIcons[8] = BitmapFactory.decodeResource(getResources(), R.drawable.strength_99);
	
			noGpsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.no_gps);
			mapInBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_in);
			mapOutBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_out);
			mapInDisabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_in_no);
			mapOutDisabledBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_out_no);
			modeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_mode);
			// Ties the centre text gap to the mode bitmap's height; for example, a 94-pixel bitmap
			// gives 44.
			textOffset = (int) (modeBitmap.getHeight()/2.1f);
			BitmapFactory.decodeResource(getResources(), R.drawable.ic_qibla1);
			BitmapFactory.decodeResource(getResources(), R.drawable.ic_qibla2);

        } catch (OutOfMemoryError e) {
        	e.printStackTrace();
        	System.gc();
        }
        
		// Read once here and reused on every frame, including every CompassUtil.formatHeading
		// call.
		this.northLabel = this.context.getString(R.string.direction_north);
		this.southLabel = this.context.getString(R.string.direction_south);
		this.eastLabel = this.context.getString(R.string.direction_east);
		this.westLabel = this.context.getString(R.string.direction_west);

        // The view needs focus for the volume keys to reach onKeyDown.
        setFocusable(true);
        setFocusableInTouchMode(true);
		}
	
    /**
     * Text composed during the latest onDraw: the heading with its north reference, then, when a
     * location exists, the coordinates, altitude or accuracy, and a map link. It is empty before
     * the first draw.
     */
    protected final String getInfoText() {
		return infoText;
	}


	@Override
	public final void onDraw(Canvas canvas) {
		final Paint paint = this.paint;
		// Any RuntimeException ends the frame where it happens. Whatever was drawn so far stays,
		// and the next frame starts over.
		try {
		// Runs on the first frame and again after anything sets needsLayout, which is cleared only
		// at the end. An exception inside leaves it set, so the next frame retries the layout.
		if (needsLayout) {
//			moved the layout here so that the width and height is available 
			viewWidth = getWidth();
			viewHeight = getHeight();
			if (viewWidth < viewHeight) landscape = false;

			topBarHeight = AdUtils.getTopBarHeight(context, landscape);

			// When deviceWidth is above 1, the text unit becomes the longer view side divided by
			// it, replacing the density-based value.
			if (SmartCompass.deviceWidth > 1) unit = Math.max(viewWidth, viewHeight)/SmartCompass.deviceWidth; 
			
			// Fetched only while zero, so a height set by updateBottomBar or
			// updateBottomBarCompact survives relayout.
			if (bottomBarHeight == 0) bottomBarHeight = AdUtils.getBottomBarHeight(context, SmartCompass.adType, landscape);
			topOffset = topBarHeight;	    		
			centerX = viewWidth / 2;
			centerY = viewHeight / 2;
			// In portrait the centre moves up by a third of the bottom bar; a 150-pixel bar lifts
			// it by 50.
			centerY -= landscape ? 0 : bottomBarHeight/3 ;
//			scale the text by device width
			if (SmartCompass.deviceWidth > 150 && SmartCompass.deviceWidth < 160) {
				scale = 1.35f;
			} else if (SmartCompass.deviceWidth > 170) {
				scale = 1.7f;			
			} else if (SmartCompass.sensor30 && (SmartCompass.deviceWidth > 150 || 
					         SmartCompass.deviceWidth < 0)) {
				scale = 1.7f;				
			} else if (SmartCompass.deviceWidth > 50 && SmartCompass.deviceWidth < 75) {
				scale = 0.9f;
			}		
			
			try {
			if (ringBitmap == null) ringBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ring_steel);
			// The ring is rescaled only when its width falls outside 68% to 89% of the shorter
			// side. Example: a shorter side of 1080 and a ring of 600 is below 734.4, so the
			// target is 75% (65% with sensor30). scaleW is 810 / 600 = 1.35, and the ring becomes
			// 810 wide.
			if (ringBitmap.getWidth() < Math.min(viewWidth, viewHeight)*0.68f 
					|| ringBitmap.getWidth() > Math.min(viewWidth, viewHeight)*0.89f) {
				float targetFraction = ringBitmap.getWidth() < Math.min(viewWidth, viewHeight)*0.68f ? 
						  SmartCompass.sensor30 ? .65f : .75f : 0.8f ; 
				float scaleW = Math.min(viewWidth, viewHeight)*targetFraction/(float)ringBitmap.getWidth();
				// Falls back to no scaling if the factor is not positive.
				scaleW = (scaleW > 0) ? scaleW : 1.0f;
				// The needle and ring overlays get the same factor so they stay aligned with the
				// ring. The fields are replaced, so a later relayout scales the current bitmaps,
				// not the decoded ones.
				ringBitmap = Bitmap.createScaledBitmap(ringBitmap, (int) (ringBitmap.getWidth() * scaleW), 
									(int)(ringBitmap.getHeight() * scaleW), false);
				ringLineBitmap = Bitmap.createScaledBitmap(ringLineBitmap, (int) (ringLineBitmap.getWidth() * scaleW), 
						(int)(ringLineBitmap.getHeight() * scaleW), false);
				ringNightBitmap = Bitmap.createScaledBitmap(ringNightBitmap, (int) (ringNightBitmap.getWidth() * scaleW), 
						(int)(ringNightBitmap.getHeight() * scaleW), false);
				needleBitmap = Bitmap.createScaledBitmap(needleBitmap, (int) (needleBitmap.getWidth() * scaleW), 
						(int)(needleBitmap.getHeight() * scaleW), false);
				needleNightBitmap = Bitmap.createScaledBitmap(needleNightBitmap, (int) (needleNightBitmap.getWidth() * scaleW), 
						(int)(needleNightBitmap.getHeight() * scaleW), false);
			}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The margin is the space between the ring and the shorter edge, so ringRadius comes
			// out at about half the ring width. Example: a shorter side of 1080 and a ring of 810
			// give a margin of 135, a radius of 405 and a tickSize of 50 (integer division of 810
			// by 16).
			margin = ( Math.min(getWidth(), getHeight()) - ringBitmap.getWidth())/2;
			ringRadius = Math.min(viewWidth, viewHeight)/2 - margin;
			tickSize = ringBitmap.getWidth()/16;
			
			// Shrunk after the radius is fixed, so it affects only the arrow, the bar and text
			// positions. A margin of 135 with unit 10 is 13.5 units, so it becomes 135 / 2.72,
			// about 49.6.
			if (margin/unit > 8) margin /= 2.72f ;
			else if (margin/unit > 4) margin /= 2.38f ;

//			This sets the arrow width to 3/5 of our margin
			arrowWidth = 3*margin/5;

			if (SmartCompass.accelerometer) {
//			set up metallic bar for filter measurement
				arcPath.reset();
				// In landscape with the metal bar, the dial moves left by one margin to free the
				// right side. arcPath outlines the bar as a vertical tube with a half-circle at
				// its bottom end, which pointerPath later fills up to the field level.
				if (landscape && SmartCompass.metalBarFilter) {
					centerX = viewWidth/2 - margin;
					arcPath.moveTo(viewWidth - margin + arrowWidth/2, margin + topOffset); 
					arcPath.lineTo(viewWidth - margin + arrowWidth/2, viewHeight - margin/2-arrowWidth/2- bottomBarHeight);
					arcRect.set((int)(viewWidth - margin - arrowWidth/2), 
							(int)(viewHeight - margin/2-arrowWidth-bottomBarHeight), 
							(int)(viewWidth - margin + arrowWidth/2),  
							(int)(viewHeight - margin/2-bottomBarHeight));   //draw bottom circle
					arcPath.addArc(arcRect, 0f, 180f);   //draw bottom semi-circle
					arcPath.lineTo((int)(viewWidth - margin - arrowWidth/2), topOffset + margin);     
					arcPath.lineTo(viewWidth - margin + arrowWidth/2, topOffset + margin);					
				}
			}
			
			// A triangle whose base lies tickSize/3 + 1 above the ring top and whose tip reaches
			// tickSize + 2 below it, pointing at the centre. It is drawn with the centre heading
			// readout.
			northPath.reset();
			northPath.moveTo(centerX, centerY - ringRadius + tickSize + 2);
			northPath.lineTo(centerX - tickSize/2 - 2, centerY - ringRadius - tickSize/3 - 1);   //draw center of red north marker
			northPath.lineTo(centerX + tickSize/2 + 2, centerY - ringRadius - tickSize/3 - 1);        //draw center of red north marker
			// The same triangle pointing up from just below topOffset, drawn with the heading
			// shown at the top of the screen.
			southPath.reset();
			southPath.moveTo(centerX, topOffset + 2);
			southPath.lineTo(centerX - tickSize/2 - 2, topOffset +tickSize * 4/3 - 1);   //draw center of red 'north pointing' marker
			southPath.lineTo(centerX + tickSize/2 + 2, topOffset +tickSize * 4/3 - 1);        //draw center of red 'north pointing' marker
			
			destination.setLatitude(0);
			destination.setLongitude(0);
			needsLayout = false ;
		}

		// Pitch and roll are smoothed before azimuth because checkTilt tests the smoothed values
		// to choose what the azimuth filter is fed: azimuth + roll when it returns true, raw
		// azimuth otherwise.
		smoothedPitch = angleFilters[1].smooth(pitch);
		smoothedRoll = angleFilters[2].smooth(roll);
		
		smoothedAzimuth = (CompassUtil.checkTilt(smoothedPitch, smoothedRoll)) ? 
										angleFilters[0].smooth(azimuth + roll) : angleFilters[0].smooth(azimuth);
		
		// Modes above 3 keep the filters fed but draw nothing.
		if (SmartCompass.compassMode > 3) return ;
		// Reserves twice the margin on the right for the metal bar, keeping corner texts and map
		// buttons clear of it.
		rightInset = (landscape && SmartCompass.accelerometer && SmartCompass.metalBarFilter) ?
						 (int) (margin*2) : 0;
		// Mode 0 gets the mask and steel ring, mode 1 the mask (the photo window when the camera
		// is on), mode 2 neither, and mode 3 no dial at all.
		if (SmartCompass.compassMode != 3) {
			if (SmartCompass.compassMode != 2) {
				drawMask(centerX, centerY, ringRadius, canvas, (SmartCompass.useCamera && SmartCompass.compassMode == 1));
			}

			// Drawn before the rotation, so the steel ring stays fixed while the labels turn over
			// it.
			if (SmartCompass.compassMode == 0 && ringBitmap != null) 
				canvas.drawBitmap(ringBitmap, centerX - ringBitmap.getWidth()/2,  centerY - ringBitmap.getHeight()/2, null);
		}
		
		canvas.save();
		// Fed -azimuth - roll. smoothedAzimuth comes from a different filter, so the dial angle
		// and the heading text are filtered separately.
		canvas.rotate(dialFilters[0].smooth(-azimuth - roll), centerX, centerY);
		// checkTilt true draws the needle bitmap, with the night variant in modes 2 and 3; false
		// draws the cross when showCross is set.
		if (CompassUtil.checkTilt(smoothedPitch, smoothedRoll)) {
			if (SmartCompass.compassMode == 2 || SmartCompass.compassMode == 3) {
				canvas.drawBitmap(needleNightBitmap, 
									centerX - needleNightBitmap.getWidth()/2, 
									centerY - needleNightBitmap.getHeight()/2, 
									highlightPaint);
			} else {
				canvas.drawBitmap(needleBitmap, 
									centerX - needleBitmap.getWidth()/2, 
									centerY - needleBitmap.getHeight()/2, 
									highlightPaint);
			}
		} 
		else if (showCross) { 
			canvas.drawBitmap(crossBitmap, 
								centerX - crossBitmap.getWidth()/2, 
								centerY - crossBitmap.getHeight()/2, 
								highlightPaint);    
		}     
		
		if (SmartCompass.compassMode != 3) {
			// Mode 1 overlays the ring lines and mode 2 the night ring, both inside the dial
			// rotation so they turn with the labels.
			if (SmartCompass.compassMode == 1 && ringLineBitmap != null) {
				canvas.drawBitmap(ringLineBitmap, centerX - ringLineBitmap.getWidth()/2, 
						centerY - ringLineBitmap.getHeight()/2, paint);
			} else if (SmartCompass.compassMode == 2 && ringNightBitmap != null) {
				canvas.drawBitmap(ringNightBitmap, centerX - ringNightBitmap.getWidth()/2, 
						centerY - ringNightBitmap.getHeight()/2, null);
			}
			// Stroke widths step up for views whose longer side exceeds 1920 pixels.
			paint.setStrokeWidth(Math.max(viewWidth, viewHeight) > 1920 ? 4 : 3);
			if (SmartCompass.compassMode == 0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(maskColor);
				canvas.drawCircle(centerX, centerY, ringRadius, paint);
				paint.setStrokeWidth(Math.max(viewWidth, viewHeight) > 1920 ? 3 : 2);
				canvas.drawCircle(centerX, centerY, ringRadius - tickSize*2/3, paint);
				canvas.drawCircle(centerX, centerY, ringRadius - tickSize - 1, paint);
				paint.setStyle(Paint.Style.FILL);
			}
			paint.setStrokeWidth(Math.max(viewWidth, viewHeight) > 1920 ? 3 : 2);
//... place the labels for the compass degrees / cardinal directions
			for (int i=0; i<36; i++) {
				if (i%9 == 0) {	
//    		cardinal values
					label = i==0 ? northLabel : i==9 ? eastLabel : i==18 ? southLabel : i==27 ? westLabel : "";
					// North is drawn slightly larger, 4.3 against 4.0 units, and in the fixed
					// colour also used for the north tick.
					paint.setTextSize((i==0 ? 4.3f : 4.0f) * unit * scale);
					textHeight = paint.measureText("M");
					paint.setColor((i==0) ? 0xffD50000 : textColor);
					canvas.drawText(label, centerX - paint.measureText(label)/2, 
								centerY - ringRadius + textHeight + tickSize + 2, paint);
				} else if (i%3 == 0) {
//	    	angle (azimuth) values
					label = SmartCompass.azimuthType == 3 ? i==3 || i==15 || i==21 || i==33 ? "30":"60" 
										  : SmartCompass.azimuthType == 4 ? 
										      String.valueOf((i > 18 ? i-18 : i+18)*10) : String.valueOf(i*10);
					paint.setTextSize(unit * 2.3f*scale);
					textHeight = paint.measureText("M");
					paint.setColor(secondaryColor);
					canvas.drawText(label, centerX - paint.measureText(label)/2, 
								centerY - ringRadius + textHeight + tickSize + 4, paint);
				} 				
				// Ticks appear only in mode 0: three parallel lines at north, a full-length line
				// every 30 degrees, and a shorter one starting at two thirds of tickSize at the
				// other 10-degree steps.
				if (SmartCompass.compassMode == 0) {
					if (i == 0) {
						paint.setColor(0xffD50000);
						canvas.drawLine(centerX, centerY - ringRadius + 1, centerX, centerY - ringRadius + tickSize +1, paint);
						canvas.drawLine(centerX + 2, centerY - ringRadius + 1, centerX + 2, 
									  centerY - ringRadius + tickSize +1, paint);
						canvas.drawLine(centerX - 2, centerY - ringRadius + 1, centerX - 2, 
									  centerY - ringRadius + tickSize +1, paint);
					} else if (i%3 == 0) {
						paint.setColor(blackColor);					
						canvas.drawLine(centerX, centerY - ringRadius + 1, centerX, centerY - ringRadius + tickSize +1, paint);
					} else {
						paint.setColor(maskColor);
						canvas.drawLine(centerX, centerY - ringRadius + tickSize *2/3, 
											   centerX, centerY - ringRadius + tickSize +1, paint);
					}
				}
				canvas.rotate(10, centerX, centerY);
			} 
		}

		canvas.restore();
    	paint.setStrokeWidth(2);
		// Outside mode 3 the texts below are drawn under a second rotation by -roll. When
		// checkTilt is true, this save is restored right after the heading is composed. Otherwise
		// the centre texts stay rotated until the later restore, which tests the same smoothed
		// values, so each save gets exactly one restore.
		if (SmartCompass.compassMode != 3) {
			canvas.save();
			canvas.rotate(dialFilters[1].smooth(-roll), centerX, centerY);
		}
    	
// draw the direction string : fancy shadow method
    	if (CompassUtil.checkTilt(smoothedPitch, smoothedRoll)) {
    		primaryReadout = CompassUtil.formatHeading(smoothedAzimuth, northLabel, southLabel, eastLabel, westLabel);
    		primaryReadout += "  (";
    		primaryReadout += (!SmartCompass.useGps || !SmartCompass.trueNorth || declination == 0)
    				? context.getString(R.string.magnetic_north)
    				: context.getString(R.string.true_north) + " : " + AdUtils.decimalFormat.format(declination) + "\u02da";
    		infoText = primaryReadout + ")\n\n";
    		if (SmartCompass.compassMode != 3) canvas.restore();
    	} else {
    		if (SmartCompass.compassMode != 3) {
    			primaryReadout = CompassUtil.formatHeading(smoothedAzimuth, northLabel, southLabel, eastLabel, westLabel);
    			paint.setTextSize(unit * 6.5f * scale);
    			paint.setColor(textColor);
    			canvas.drawText(primaryReadout, centerX - paint.measureText(primaryReadout)/2, centerY - textOffset, paint);  
    			paint.setStyle(Paint.Style.STROKE);
    			paint.setColor(blackColor);
    			canvas.drawText(primaryReadout, centerX - paint.measureText(primaryReadout)/2, centerY - textOffset, paint);
    			paint.setStyle(Paint.Style.FILL);
    			paint.setColor(accentColor);
    			canvas.drawPath(northPath, paint);
    			paint.setStyle(Paint.Style.STROKE);  
    			paint.setColor(maskColor);
    			canvas.drawPath(northPath, paint);
    			paint.setStyle(Paint.Style.FILL);
    			primaryReadout += "  (";
    		} else {
    			primaryReadout = CompassUtil.formatHeading(smoothedAzimuth, northLabel, southLabel, eastLabel, westLabel);
    			paint.setTextSize(unit * 6.5f * scale);
    			paint.setColor(textColor);
    			// Mode 3 places the heading above the bottom texts. The dial loop is skipped in
    			// that mode, so textHeight here still holds the previous frame's measurement.
    			canvas.drawText(primaryReadout, centerX - paint.measureText(primaryReadout)/2, 
    			                (landscape ? viewHeight - margin * .8f :
    			                			viewHeight - margin * 0.5f - textHeight*4.3f) - bottomBarHeight, paint);
    			paint.setStyle(Paint.Style.STROKE);
    			paint.setColor(blackColor);
    			canvas.drawText(primaryReadout, centerX - paint.measureText(primaryReadout)/2, 
    			                (landscape ? viewHeight - margin * .8f :
    								viewHeight - margin * 0.5f - textHeight*4.3f) - bottomBarHeight, paint);
    			paint.setStyle(Paint.Style.FILL);		                
    			primaryReadout += "  (";
    		}
    		// The declination is shown only when GPS, true north and a looked-up value are all
    		// present, which is the same rule setOrientation uses.
    		primaryReadout += (!SmartCompass.useGps || !SmartCompass.trueNorth || declination == 0)
    				? context.getString(R.string.magnetic_north)
    				: context.getString(R.string.true_north) + " : " + AdUtils.decimalFormat.format(declination) + "\u02da";
    		infoText = primaryReadout + ")\n\n";
    	}
		paint.setColor(secondaryColor);
		paint.setTextSize(unit * 2.6f * scale);
		// From here on, textHeight is the height at the 2.6-unit size and spaces every line below.
		textHeight =  AdUtils.measureTextHeight(paint);     	
	    
		if (SmartCompass.useGps) {
//	    draw coordinate string
			location = LocationHelper.getLocation();    						
			if (location != null) {
				AddressLines address = CompassUtil.getCoordinate(context, location);
				firstLine = address.first;
				secondLine = address.second;
				// Outside mode 3 the lines are centred under the dial. Mode 3 left-aligns them at
				// the bottom in the primary text colour, then restores secondaryColor for what
				// follows.
				if (SmartCompass.compassMode != 3) {
					canvas.drawText(firstLine, 
							centerX - paint.measureText(firstLine)/2, 
							centerY + textOffset + textHeight*(0.2f + scale), 
							paint);  
					canvas.drawText(secondLine, 
							centerX - paint.measureText(secondLine)/2, 
							centerY + textOffset + textHeight*(1.6f + scale), 
							paint); 
				} else {
					paint.setColor(textColor);
					canvas.drawText(firstLine, 
							unit*2*scale, 
							viewHeight - margin * 0.5f - textHeight*2.7f - bottomBarHeight, 
							paint); 
					canvas.drawText(secondLine, 
							unit*2*scale, 
							viewHeight - margin * 0.5f - textHeight*1.35f - bottomBarHeight, 
							paint); 
					paint.setColor(secondaryColor);
				}						
				infoText += firstLine + "\n" + secondLine +"\n";
				
				if (location.hasAltitude()) {
					// Altitude is shown in metres, or converted at 3.28 feet per metre and a third
					// of that for yards, truncated: 100 m reads 328 ft or 109 yd.
					altitudeLine = (SmartCompass.distanceUnit == 0) 
							? context.getString(R.string.altitude) + " "
									+ AdUtils.decimalFormat.format(location.getAltitude()) + " m" 
							: (SmartCompass.distanceUnit == 1) 
							? context.getString(R.string.altitude) + " "
									+ (int)(location.getAltitude()*3.28) + " ft" 
							: context.getString(R.string.altitude) + " "
									+ (int)(location.getAltitude()*3.28/3) + " yd"  ;
					primaryReadout = altitudeLine;
					secondaryReadout = "";
				} else {
					// Without altitude it shows the no-satellite message with the fix accuracy in
					// the chosen unit; an accuracy of 12.5 m reads 41 ft.
					primaryReadout = context.getString(R.string.nosatellite_msg);
					secondaryReadout =  (SmartCompass.distanceUnit == 0) ? 
							"\u00b1" + AdUtils.decimalFormat.format(location.getAccuracy()) + " m" 
							: (SmartCompass.distanceUnit == 1) ?
							"\u00b1" + (int)(location.getAccuracy()*3.28) + " ft" 
							: "\u00b1" + (int)(location.getAccuracy()*3.28 /3) + " yd" ;
					altitudeLine = primaryReadout + " " + secondaryReadout;
				}
				if (SmartCompass.compassMode != 3) {
					canvas.drawText(primaryReadout, 
							centerX - paint.measureText(primaryReadout)/2, 
							centerY + textOffset + textHeight*(3f + scale), 
							paint); 
					canvas.drawText(secondaryReadout, 
							centerX - paint.measureText(secondaryReadout)/2, 
							centerY + textOffset + textHeight*(4.4f + scale), 
							paint); 
				} else {
					canvas.drawText(primaryReadout, 
							unit*2*scale, 
							viewHeight - margin * 0.5f - bottomBarHeight, 
							paint); 
					canvas.drawText(secondaryReadout, 
							unit*2*scale + paint.measureText(primaryReadout + " "), 
							viewHeight - margin * 0.5f - bottomBarHeight, 
							paint); 
				}				
				// infoText ends with the map link built from this same location.
				infoText = infoText + primaryReadout + " " + secondaryReadout + "\n\n" + googleMapsLink() + "\n";
			} 
//			look up the declination once for true north
			if (SmartCompass.trueNorth && declination==0) {
				if(location != null) {
					GeomagneticField field = new GeomagneticField(
							(float) location.getLatitude(), (float) location.getLongitude(),
							(float) location.getAltitude(),
							System.currentTimeMillis());
					declination = field.getDeclination();
				}      
				else if (SmartCompass.lastLat != 0 && SmartCompass.lastLong != 0) {
					GeomagneticField field = new GeomagneticField(
							(float) SmartCompass.lastLat, (float) SmartCompass.lastLong, 0,
							System.currentTimeMillis());
					declination = field.getDeclination();
					
				}
			}
		}
		
		// Shown instead of location text when GPS is off or has no fix; magneticColor tints both
		// lines by strength band.
		magneticColor = magneticColor(fieldStrength);      
		if ((!SmartCompass.useGps || location == null) && SmartCompass.accelerometer && SmartCompass.compassMode != 3) {
	    	paint.setColor(magneticColor);
			label = context.getString(R.string.magnetic_field);
			primaryReadout = label;
			canvas.drawText(label, 
					centerX - paint.measureText(label)/2, 
					centerY + textOffset + textHeight*(1.3f + scale), 
					paint);        
			label = fieldStrength+ " \u03bcT"; 
			primaryReadout = label;
			canvas.drawText(label, 
					centerX - paint.measureText(label)/2, 
					centerY + textOffset + textHeight*(2.9f+scale), 
					paint);
			paint.setColor(secondaryColor);
		}     

		// Restores the roll rotation for the centre texts, but only in the case where it was not
		// already restored above.
		if (CompassUtil.checkTilt(smoothedPitch, smoothedRoll) || SmartCompass.compassMode == 3) { 
		} else {
			canvas.restore();
		}

//		show if currently showing true-north 
		primaryReadout = context.getString(R.string.magnetic_north);
		if (SmartCompass.useGps && SmartCompass.trueNorth && declination != 0) {
				primaryReadout = context.getString(R.string.true_north) + " : " + AdUtils.decimalFormat.format(declination) + "\u02da"; 
		}
		
		// Right-aligned in the bottom corner and kept clear of the metal bar by rightInset; the
		// calibration line, when present, sits one row above it.
		canvas.drawText(primaryReadout, 
				viewWidth - paint.measureText(primaryReadout) - unit*2*scale - rightInset, 
				viewHeight - margin * 0.5f - bottomBarHeight, 
				paint); 

//		show if azimuth0 value set for calibration
		if (SmartCompass.azimuth0 != 0) { 
			primaryReadout = context.getString(R.string.calibrate_azimuth) 
						+ " = " + AdUtils.decimalFormat.format(SmartCompass.azimuth0) + "\u02da";  
				canvas.drawText(primaryReadout, 
						viewWidth - paint.measureText(primaryReadout) - unit*2*scale - rightInset, 
						viewHeight - margin * 0.5f - textHeight*1.35f - bottomBarHeight, 
						paint); 
		}

//		show if GPS connected
		if (SmartCompass.useGps) {
			if (location != null) {
				// The strength icon and value appear only in portrait with the accelerometer and
				// metal bar, where the bar itself is not drawn. onTouchEvent hit-tests about the
				// same area to open the calibration dialog.
				if (SmartCompass.accelerometer && SmartCompass.metalBarFilter && !landscape) { 
					canvas.drawBitmap(pickStrengthIcon(fieldStrength), viewWidth - strengthIcons[8].getWidth() - unit*scale*scale, 
							topBarHeight + textHeight*0.2f, highlightPaint);
					paint.setColor(textColor); 
					// Values below 100 get two leading spaces, so shorter numbers are padded
					// toward the same width.
					primaryReadout = (fieldStrength < 100) ? "  " + fieldStrength + " \u03bcT" : fieldStrength + " \u03bcT";
					canvas.drawText(primaryReadout, 
							viewWidth - unit*scale*scale - strengthIcons[8].getWidth()/2 - paint.measureText(primaryReadout)/2, 
							topBarHeight + strengthIcons[8].getHeight() + textHeight*1.4f, 
							paint); 									
				}
			} else {
				final long now = System.currentTimeMillis();
				// Hidden for 15 s after construction and steady until 30 s; after that it blinks
				// in 1.2 s halves, shown while now / 1200 is even.
				if (now - startTime > 15000 && 
						(now - startTime < 30000 || now/1200 %2 == 0)) {
					canvas.drawBitmap(noGpsBitmap, 
							viewWidth - noGpsBitmap.getWidth() - unit*2*scale*scale - rightInset, 
							topBarHeight + textHeight*0.2f, 
							highlightPaint);
				}
			}
		}

		// With checkTilt true, the heading and the upward marker go at the top of the screen;
		// landscape without sensor30 ignores topOffset there.
		if (CompassUtil.checkTilt(smoothedPitch, smoothedRoll)) {
			primaryReadout = CompassUtil.formatHeading(smoothedAzimuth, northLabel, southLabel, eastLabel, westLabel);   			
    		paint.setTextSize(unit * 6.5f * scale);
    		paint.setColor(textColor);
    		canvas.drawText(primaryReadout, centerX - paint.measureText(primaryReadout)/2, 
    				        tickSize + (landscape ? (!SmartCompass.sensor30 ? 0 : topOffset) : topOffset) + unit * 6.5f * scale, paint);  
    		paint.setStyle(Paint.Style.STROKE);
    		paint.setColor(blackColor);
    		canvas.drawText(primaryReadout, centerX - paint.measureText(primaryReadout)/2, 
    				        tickSize + (landscape ? (!SmartCompass.sensor30 ? 0 : topOffset) : topOffset) + unit * 6.5f * scale, paint);
    		paint.setStyle(Paint.Style.FILL);
    		paint.setColor(accentColor);
			canvas.drawPath(southPath, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(maskColor);
			canvas.drawPath(southPath, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(secondaryColor);
		}     
		
		// With checkTilt false, lensatic camera mode adds crosshair lines through the centre and
		// roll and pitch readouts at the bottom left.
		if (!CompassUtil.checkTilt(smoothedPitch, smoothedRoll)) {
			if (SmartCompass.lensatic && SmartCompass.useCamera) {
				paint.setColor(secondaryColor);
				paint.setStrokeWidth(Math.max(viewWidth, viewHeight) > 1280 ? 3 : 2);

				canvas.drawLine(centerX - 1, 0 , centerX - 1, viewHeight, paint);
				canvas.drawLine(0, centerY, viewWidth - rightInset, centerY, paint);
				paint.setTextSize(unit * 2.6f * scale);
				// In mode 3 with a fix, the two lines stack above the coordinate and altitude
				// rows; otherwise they sit on the bottom two rows in the primary colour.
				if(SmartCompass.compassMode == 3 && location != null) {
					canvas.drawText("Roll   = " + AdUtils.decimalFormat.format(smoothedRoll) + "\u02da", 
							unit*2*scale, viewHeight - margin * 0.5f - textHeight*(SmartCompass.useGps ? 5.55f : 1.35f) - bottomBarHeight, paint); 
					canvas.drawText("Pitch = " + AdUtils.decimalFormat.format(smoothedPitch) + "\u02da", 
							unit*2*scale, viewHeight - margin * 0.5f - textHeight*(SmartCompass.useGps ? 4.25f : 0f) - bottomBarHeight, paint); 
				} else {
					paint.setColor(textColor);
					canvas.drawText("Roll   = " + AdUtils.decimalFormat.format(smoothedRoll) + "\u02da", 
							unit*2*scale, viewHeight - margin * 0.5f - textHeight*1.4f - bottomBarHeight, paint); 
					canvas.drawText("Pitch = " + AdUtils.decimalFormat.format(smoothedPitch) + "\u02da", 
							unit*2*scale, viewHeight - margin * 0.5f - textHeight* 0.1f - bottomBarHeight, paint); 
				}
				paint.setStrokeWidth(1);
			}
			paint.setColor(secondaryColor);
		}
		
		if (SmartCompass.useGps && SmartCompass.gpsSpeed) {
			// Large text beside or below the dial outside mode 3. Mode 3 uses small corner text,
			// lifted one more row when the calibration line is present.
			paint.setTextSize((SmartCompass.compassMode != 3) ? (landscape ? 4.2f : 4.5f) * unit * scale : unit * 2.6f * scale); 
			// Speed needs a GPS-provider fix that reports speed. Otherwise "--- " alternates with
			// blanks each second beside the unit name as a placeholder.
			if (location == null || !location.getProvider().equals(LocationManager.GPS_PROVIDER) || !location.hasSpeed()) {
				primaryReadout = (System.currentTimeMillis()/1000 % 2 == 0) ? "--- " : "       ";
				secondaryReadout = (SmartCompass.distanceUnit == 0) ? "km/h" : (SmartCompass.distanceUnit == 1) ? "mph" : "knot";
				paint.setColor(secondaryColor);
				if (SmartCompass.compassMode == 3) 
					canvas.drawText(primaryReadout,
							viewWidth - paint.measureText(primaryReadout) - unit*2*scale - rightInset, 
							viewHeight - margin * 0.5f - textHeight*1.45f - bottomBarHeight - 
							                            (SmartCompass.azimuth0 != 0 ? textHeight*1.35f : 0), 
							paint); 
				else if (landscape) {
					canvas.drawText(primaryReadout, 
							unit*2*scale, 
							centerY - unit, 
							paint); 
					canvas.drawText(secondaryReadout, 
							unit*2*scale + paint.measureText("--- "), 
							centerY - unit, 
							paint); 
				}
				else {
					canvas.drawText(primaryReadout, 
							centerX - paint.measureText(primaryReadout), 
							centerY + ringBitmap.getHeight()/2 + margin + paint.measureText("M")* 1.5f, 
							paint); 
					canvas.drawText(secondaryReadout, 
							centerX, 
							centerY + ringBitmap.getHeight()/2 + margin + paint.measureText("M")* 1.5f, 
							paint); 
				}
			} else {
				// getSpeed is in metres per second: multiplying by 3.6 gives km/h, then dividing
				// by 1.609344 gives mph or by 1.852 gives knots. 10 m/s reads 36 km/h, about 22.37
				// mph or 19.44 knots.
				primaryReadout = (SmartCompass.distanceUnit == 0) ? 
						                 AdUtils.decimalFormat.format(location.getSpeed()*3.6f) + " km/h" 
						                 : (SmartCompass.distanceUnit == 1) ? 
						                		  AdUtils.decimalFormat.format(location.getSpeed()*3.6f/1.609344) + " mph" 
						                		  : AdUtils.decimalFormat.format(location.getSpeed()*3.6f/1.852) + " knot";
				paint.setColor(textColor);
				if (SmartCompass.compassMode == 3) 
					canvas.drawText(primaryReadout, 
							viewWidth - paint.measureText(primaryReadout) - unit*2*scale - rightInset, 
							viewHeight - margin * 0.5f - textHeight*1.45f - bottomBarHeight - 
							                            (SmartCompass.azimuth0 != 0 ? textHeight*1.35f : 0), 
							paint); 
				else if (landscape)
					canvas.drawText(primaryReadout, 
							unit*2*scale, 
							centerY - unit, 
							paint); 
				else
					canvas.drawText(primaryReadout, 
							centerX - paint.measureText(primaryReadout)/2, 
							centerY + ringBitmap.getHeight()/2 + margin + paint.measureText("M")* 1.5f, 
							paint); 
			}    
		}

		if (SmartCompass.accelerometer && SmartCompass.metalBarFilter && landscape) {
//			clean background behind metallic bar
			paint.setColor(maskColor);
			barBackgroundRect.set((int) (viewWidth - margin * 2), SmartCompass.sensor30 ? topBarHeight : 0, viewWidth, viewHeight);
			canvas.drawRect(barBackgroundRect,  paint);
			paint.setColor(secondaryColor);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(arcPath, paint);   
			paint.setStyle(Paint.Style.FILL);
			// The bar level rises linearly with strength, clamped to 5 to 200, over the span from
			// the bottom end up to margin + topOffset. Example: height 1080, margin 40, no bars
			// and strength 50 give a bottom of 1060 and a span of 1020, so barTop is 1060 - 255 =
			// 805.
			barTop = (viewHeight - margin /2 - bottomBarHeight) -
					(viewHeight - margin * 1.5f - topOffset - bottomBarHeight)*
					Math.min(Math.max(5, fieldStrength), 200)/200f;

			// Repeats the arcPath outline but starts at barTop, so the filled shape reaches the
			// current level in the strength colour.
			pointerPath.reset();
			pointerPath.moveTo(viewWidth - margin + arrowWidth/2, barTop); 
			pointerPath.lineTo(viewWidth - margin + arrowWidth/2, viewHeight - margin/2-arrowWidth/2- bottomBarHeight);
			arcRect.set((int)(viewWidth - margin - arrowWidth/2), 
					(int)(viewHeight - margin/2-arrowWidth-bottomBarHeight), 
					(int)(viewWidth - margin + arrowWidth/2),  
					(int)(viewHeight - margin/2)-bottomBarHeight);   //draw bottom circle
			pointerPath.addArc(arcRect, 0f, 180f);   //draw bottom semi-circle
			pointerPath.lineTo((int)(viewWidth - margin - arrowWidth/2), barTop);     
			pointerPath.lineTo(viewWidth - margin + arrowWidth/2, barTop);  
			paint.setColor(magneticColor);
			canvas.drawPath(pointerPath, paint);
			paint.setTextSize(2.3f * unit * scale);
			paint.setColor(secondaryColor);
			// The 200 µT scale label is hidden from 185 upward, where the value label riding at
			// barTop - 8 would reach it.
			if (fieldStrength < 185) canvas.drawText("200\u03bcT", 
					viewWidth - margin - paint.measureText("200\u03bcT")*2/3, 
					topOffset + margin - 8, paint);
			paint.setColor(textColor);			
			canvas.drawText(""+fieldStrength, 
			viewWidth - margin - paint.measureText(""+fieldStrength)/2, 
			barTop - 8, paint);
			paint.setColor(secondaryColor);
		} 

// -- Draw Mode button 
		canvas.drawBitmap(modeBitmap,  1.5f*unit * scale, topOffset + unit* scale, 
									highlightPaint);
		
	    // The map buttons are drawn only while the map is visible or in camera mode 1, and only
	    // once Preview is ready. In landscape, both offsets use the width of mapOutDisabledBitmap,
	    // matching the hit boxes in onTouchEvent.
	    if (!(mapVisible || (SmartCompass.useCamera && SmartCompass.compassMode == 1))) return;
	    if (!Preview.isReady()) return;	    
	    // The zoom-in button sits one button width above the zoom-out one. Step 5 draws zoom-in
	    // disabled and step 0 draws zoom-out disabled.
	    if (landscape) {
	    if (mapMode == 5) {
	    	canvas.drawBitmap(mapInDisabledBitmap, 
	    					viewWidth - mapOutDisabledBitmap.getWidth() - unit*2*scale - rightInset, 
	    					viewHeight - mapOutDisabledBitmap.getWidth()*2 - margin * 2 - bottomBarHeight + 1, 
	    					highlightPaint);
	    } else
	    	canvas.drawBitmap(mapInBitmap, 
	    						viewWidth - mapOutDisabledBitmap.getWidth() - unit*2*scale - rightInset, 
	    						viewHeight - mapOutDisabledBitmap.getWidth()*2 - margin * 2 - bottomBarHeight +1, 
	    						highlightPaint);
	    if (mapMode == 0) {
	    	canvas.drawBitmap(mapOutDisabledBitmap, 
					viewWidth - mapOutDisabledBitmap.getWidth() - unit*2*scale - rightInset, 
					viewHeight - mapOutDisabledBitmap.getWidth() - margin * 2 - bottomBarHeight - 1, 
					highlightPaint);
	    } else {
	    	canvas.drawBitmap(mapOutBitmap, 
	    				viewWidth - mapOutDisabledBitmap.getWidth() - unit*2*scale - rightInset, 
	    				viewHeight - mapOutDisabledBitmap.getWidth() - margin * 2 - bottomBarHeight - 1,  
	    				highlightPaint);
	    }
	    } else {
	    	// Portrait stacks the same two buttons by bitmap height, 2.5 margins above the bottom
	    	// bar, with no rightInset because the metal bar is not drawn in portrait.
	    	if (mapMode == 5) {
		    	canvas.drawBitmap(mapInDisabledBitmap, 
		    					viewWidth - mapOutBitmap.getWidth() - unit*2*scale, 
		    					viewHeight - margin * 2.5f - mapOutBitmap.getHeight()*2 - bottomBarHeight + 1, 
		    					highlightPaint);
		    } else
		    	canvas.drawBitmap(mapInBitmap, 
		    						viewWidth - mapOutBitmap.getWidth() - unit*2*scale, 
		    						viewHeight - margin * 2.5f - mapOutBitmap.getHeight()*2 - bottomBarHeight +1,
		    						highlightPaint);
		    if (mapMode == 0) {
		    	canvas.drawBitmap(mapOutDisabledBitmap, 
						viewWidth - mapOutBitmap.getWidth() - unit*2*scale, 
						viewHeight - margin * 2.5f - mapOutBitmap.getHeight() - bottomBarHeight - 1,
						highlightPaint);
		    } else {
		    	canvas.drawBitmap(mapOutBitmap, 
		    				viewWidth - mapOutBitmap.getWidth() - unit*2*scale, 
		    				viewHeight - margin * 2.5f - mapOutBitmap.getHeight() - bottomBarHeight - 1,
		    				highlightPaint);
	    }	    }	    	    
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	} 	
	
	/**
	 * postInvalidate lets this run off the UI thread. The next draw relays out with the new
	 * height, which the layout step keeps because it is non-zero.
	 */
	final protected void updateBottomBar() {
		bottomBarHeight = AdUtils.getBottomBarHeight(context, SmartCompass.adType, landscape);
		needsLayout = true;  
		this.postInvalidate();
	}

	/**
	 * Reserves a third of the bar height, so 150 becomes 50.
	 */
	final protected void updateBottomBarCompact() {
		bottomBarHeight = AdUtils.getBottomBarHeight(context, SmartCompass.adType, landscape)/3;
		needsLayout = true;  
		this.postInvalidate();
	}
	
	/**
	 * Called only while location is non-null, during the info text assembly.
	 */
	private String googleMapsLink() {
		return "Google Maps link : " + CompassUtil.buildMapUrl(location);
	}
	
	/**
	 * In photo mode, the four rectangles cover everything outside a square of side 2 * halfWidth. The
	 * two paths then fill the corners between that square and its inscribed circle, leaving a
	 * round window out to the inner tick circle.
	 */
	private void drawMask(final float centerX, final float centerY, final float ringRadius, 
			final Canvas canvas, boolean photo) {
		// A fresh Path on each call. The photo branch also overwrites the shared arcRect, which
		// the metal-bar code sets again before its own use.
		final Path path = new Path();
		final Paint paint = this.paint;

		paint.setStyle(Paint.Style.FILL);
		
		if (photo) {
			final float halfWidth = ringRadius - tickSize*2/3;
			paint.setColor(actionColor);
	       	canvas.drawRect(0, 0, viewWidth, (int)(centerY - halfWidth), paint);
	       	canvas.drawRect(0, (int)(centerY - halfWidth), (int)(centerX - halfWidth), (int)(centerY + halfWidth), paint);
	       	canvas.drawRect((int)(centerX + halfWidth), (int)(centerY - halfWidth), viewWidth, (int)(centerY + halfWidth), paint);
	       	canvas.drawRect(0, (int)(centerY + halfWidth), viewWidth, viewHeight, paint);

			arcRect.set((int)(centerX - halfWidth), (int)(centerY - halfWidth), 
					(int)(centerX + halfWidth),(int)(centerY + halfWidth));
			// Each square half and its semicircle wind in opposite directions, so the default
			// winding fill leaves the half-discs empty and paints only the four corners. Together
			// with the rectangles, this uncovers just the disc of radius halfWidth.
			path.moveTo((int)(centerX - halfWidth), (int)(centerY));
			path.lineTo((int)(centerX - halfWidth), (int)(centerY - halfWidth));
			path.lineTo((int)(centerX + halfWidth), (int)(centerY - halfWidth));
			path.lineTo((int)(centerX + halfWidth), (int)(centerY));
			path.addArc(arcRect, 0f, -180f);
			path.lineTo((int)(centerX - halfWidth), (int)(centerY + halfWidth));
			path.lineTo((int)(centerX + halfWidth), (int)(centerY + halfWidth));
			path.lineTo((int)(centerX + halfWidth), (int)(centerY));
			path.addArc(arcRect, 0f, +180f);
			canvas.drawPath(path, paint);
		} else {
			paint.setColor(maskColor);
			// Outside photo mode, the whole disc inside the ring is filled as a backdrop.
			canvas.drawCircle(centerX, centerY, ringRadius, paint);
		}
	}

	/**
	 * Clamps the map mode to the range 0 to 5. Values above 5 and from -98 to -1 return early, so
	 * stepping past either end does nothing and Preview is not told. The value -99 is a marker: it
	 * leaves mapMode unchanged but is still passed to Preview.setZoomLevel.
	 */
	private void setMapMode(int mode) {
		if (mode > 5 || (mode < 0 && mode > -99)) return;
		else if (mode != -99) mapMode = mode;
	    Preview.setZoomLevel(mode);		
	}
	
	protected final void applyColorScheme(int mode) {
		// Marks the layout stale, so the next draw recomputes geometry before painting with the
		// new colours.
		needsLayout = true;
		Resources resources = getResources();
        if (mode == 2) {   	
        	highlightPaint = paint;
        	textColor = resources.getColor(SmartCompass.nightRed ? R.color.red_color : R.color.green_color);
        	secondaryColor = resources.getColor(SmartCompass.nightRed ? R.color.redlight_color : R.color.greenlight_color);
        	resources.getColor(R.color.greenlight_color);
        	accentColor = resources.getColor(R.color.orangelight_color);
        } else {
        	// Tests SmartCompass.compassMode rather than the mode argument, so highlightPaint
        	// follows whatever mode is already stored there.
        	highlightPaint = (SmartCompass.compassMode == 1) ? paint : null;
			textColor = resources.getColor(R.color.white_color);
			secondaryColor = resources.getColor(R.color.greylight_color);
			resources.getColor(R.color.green_color);
			accentColor = resources.getColor(R.color.orange_color);
		}
        // Called with false only for mode 2 and with true for every other mode, whereas the
        // constructor calls it only in mode 2.
        SmartCompass.setBrightness(context,  (mode == 2) ? false : true );
		// The first menu item's icon reflects storage availability and night mode; this is skipped
		// while the menu is null or empty.
		if (SmartCompass.optionsMenu != null && SmartCompass.optionsMenu.size() > 0) { 
			SmartCompass.optionsMenu.getItem(0).setIcon(ScreenshotSaver.isExternalStorageMounted() ? 
					(mode == 2) ? R.drawable.action_capture_grey : R.drawable.action_capture_camera 
					: R.drawable.action_capture_off_dark);
		}		
	}

	protected final void setListener(SoundPlayer soundPlayer) {
		listener = soundPlayer;
	}

	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
    	// Returning false leaves the key to the system, so the volume keys act normally until
    	// Preview is ready.
    	if (!Preview.isReady()) return false;

		switch (keyCode) {
    	case KeyEvent.KEYCODE_VOLUME_UP:
    		if (SmartCompass.effectEnabled && listener != null) listener.playSound(1);
    		// With the camera on, the key is consumed so the volume does not change. The first
    		// press at step 0 with the map hidden only shows the map and passes -99 to Preview.
    		// Later presses step up, and past 5 nothing happens.
    		if (SmartCompass.useCamera) {
    			if (mapMode == 0 && !mapVisible) {
    				mapVisible = true;
        			setMapMode(-99);
    			}
    			else setMapMode(mapMode+1);
    			return true;
    		} 
    		break;
    	case KeyEvent.KEYCODE_VOLUME_DOWN:
    		if (SmartCompass.effectEnabled && listener != null) listener.playSound(1);
    		if (SmartCompass.useCamera) { 
    			// Steps down to 0. At 0 each press toggles mapVisible, and only the toggle to
    			// visible informs Preview.
    			if (mapMode > 0) setMapMode(mapMode-1);
    			else if (mapMode == 0) {
    				if (mapVisible ^= true) {
    					setMapMode(-99);
    					}
    			}
    			return true;
    		} 
    		break;
    	}
        // Other keys, and volume keys without the camera, go to the default View handling.
        return super.onKeyDown(keyCode, event);		
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is examined, and the final return reports every event as consumed, even
		// touches outside any button.
		final int action = event.getAction();
	    final int x = (int) event.getX();
	    final int y = (int) event.getY();
		try {
	    if (action == MotionEvent.ACTION_DOWN) {
	    	// The mode button's touch area spans the bitmap width plus two scaled units from the
	    	// left edge, and the bitmap height starting 1.5 scaled units below topOffset.
	    	if (x < modeBitmap.getWidth()+ unit*2*scale && y > unit*1.5f*scale+topOffset 
	    			&& y < unit*1.5f*scale + topOffset + modeBitmap.getHeight()) {
	    		// The light theme applies only while the builder is created and shown; the
	    		// transparent theme is restored right after.
	    		context.setTheme(R.style.MyTheme_LIGHT);
    			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    		// One manufacturer string gets its own list. In night mode the list depends on
	    		// nightRed; otherwise the default list is used.
	    		int arrayModes = Build.MANUFACTURER.equals("Amazon") ? R.array.entries_compassmode_amazon :
	    			(SmartCompass.compassMode == 2) ? SmartCompass.nightRed ? 
	    			R.array.entries_compassmode_green : R.array.entries_compassmode_red :  R.array.entries_compassmode ;
	    		builder.setItems(arrayModes,
	    				new ModeClickListener(this, 0));
    			builder.show();
	    	    context.setTheme(R.style.MyTheme_TRANSPARENT_d);
	    		if (SmartCompass.effectEnabled && listener != null) listener.playSound(0);
	    		return true;	    		
	    	}
			// The calibration dialog opens from the strength icon. This works only when the icon
			// is drawn, which needs a location, the metal bar filter and landscape false.
			if (!landscape && SmartCompass.accelerometer && SmartCompass.compassMode != 3 && 
					SmartCompass.metalBarFilter && SmartCompass.useGps &&  location != null &&
					x > this.viewWidth - strengthIcons[8].getWidth() - unit*scale*scale &&
	    			y > topBarHeight + textHeight* 0.5f && y < topBarHeight + textHeight* 0.5f +
	    			strengthIcons[8].getHeight()*1.5f) {
            	CompassUtil.createCalibrationDialog(context).show() ;
        		if (SmartCompass.effectEnabled && listener != null) listener.playSound(0);
        		return true;
			} 
	    	// The map-button touch areas follow the positions used in onDraw, padded by two units
	    	// above zoom-in and below zoom-out. The upper area steps up and the lower steps down
	    	// through setMapMode, which ignores steps past 0 or 5.
	    	if (mapVisible || (SmartCompass.useCamera && SmartCompass.compassMode == 1)) {
				if (landscape) {		
					if (x > viewWidth - mapOutDisabledBitmap.getWidth() - unit*2*scale - rightInset 
							&& x < viewWidth - rightInset) {
						if (y > viewHeight - mapOutDisabledBitmap.getWidth()*2 - margin * 2 - bottomBarHeight - unit*2
								&& y < viewHeight - mapOutDisabledBitmap.getWidth() - margin * 2 - bottomBarHeight){
							if (SmartCompass.effectEnabled && listener != null) listener.playSound(1);
							setMapMode(mapMode + 1);
						} else if (y > viewHeight - mapOutDisabledBitmap.getWidth() - margin * 2 - bottomBarHeight
								&& y < 	viewHeight - margin * 2 - bottomBarHeight + unit*2){ 
								if (SmartCompass.effectEnabled && listener != null) listener.playSound(1);
						setMapMode(mapMode - 1);
					}
		
					}
				} else {
					// In portrait, the x range stops one scaled unit short of the right edge and
					// uses no rightInset.
					if (x > viewWidth - mapOutDisabledBitmap.getWidth() - unit*2*scale 
							&& x < viewWidth - unit*1.0f*scale){
						if (   y > viewHeight - margin * 2.5f - mapInBitmap.getHeight()*2 - bottomBarHeight - unit*2
								&& y < viewHeight - margin * 2.5f - mapInBitmap.getHeight() - bottomBarHeight){
							if (SmartCompass.effectEnabled && listener != null) listener.playSound(1);
							setMapMode(mapMode + 1);
						} else if (y > viewHeight - margin * 2.5f - mapOutBitmap.getHeight() - bottomBarHeight
								&& y < 	viewHeight - margin * 2.5f - bottomBarHeight + unit*2){ 
								if (SmartCompass.effectEnabled && listener != null) listener.playSound(1);
							setMapMode(mapMode - 1);
						}  
					}
				}
	    	}	    	
	    } 
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	    
	    return true;
	}		

}
