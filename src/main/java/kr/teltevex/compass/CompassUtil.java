/*
 * Static helpers that turn a location or a heading into text for the compass screens, and that
 * build the calibration help dialog. The heading and coordinate formats follow
 * SmartCompass.azimuthType and SmartCompass.coordinateType, which are read on every call. The
 * private flag level is the only state kept between calls. checkTilt reads and rewrites it, so
 * each of its answers depends on the one before. getCoordinate needs a non-null Location, while
 * buildMapUrl accepts null.
 */
package kr.teltevex.compass;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import address.AddressLines;
import address.CoordinateFormatter;
import address.UtmCoordinate;

public abstract class CompassUtil {

    /**
     * Starts false, so the first checkTilt call uses the stricter limit of 28.
     */
    private static boolean level=false; // 경사가 허용 범위 이내인지 여부

    /** Up to 6 decimals with a '.' separator; reused, because the link is rebuilt on every frame. */
    private static final DecimalFormat coordinateFormat =
            new DecimalFormat("0.0#####", DecimalFormatSymbols.getInstance(Locale.ROOT));

    private static String formatCoordinate(double coord, String positiveDir, String negativeDir) {
        // Truncates toward zero to 6 decimals: -122.4194155 becomes "W122.419415". Exactly 0 takes
        // the negative branch, giving "S0.0" or "W0.0". No exponent: -0.0005 becomes "W0.0005".
        int micro = (int)(coord * 1000000d);
        return coord > 0
                ? positiveDir + coordinateFormat.format(micro / 1000000d)
                : negativeDir + coordinateFormat.format(-micro / 1000000d);
    }
    public static String buildMapUrl(final Location location) {

        // These placeholders are returned unchanged when the location is null.
        String lat = "N00.000000";
        String lon = "E00.000000";

        if (location != null) {
            lat = formatCoordinate(location.getLatitude(), "N", "S");
            lon = formatCoordinate(location.getLongitude(), "E", "W");
        }
        return "http://maps.google.com/?q=" + lat + "," + lon;
    }

    // [도움말] 나침반 사용법
    public static AlertDialog createCalibrationDialog(final Context context) {

        // The vertical layout sits inside a ScrollView, so the text and both pictures can scroll
        // on short screens.
        final ScrollView scrollView = new ScrollView(context);
        LinearLayout layout = new LinearLayout(context);
        scrollView.addView(layout);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog_LIGHT);
        builder.setView(scrollView);

        
        builder.setTitle(R.string.menu_calibration);
    	builder.setIcon(R.drawable.drawer_calibrate);
    	TextView tv;
        layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(40, 10, 20, 10);

		// (1) 사용법
		tv = new TextView(context);
        tv.setTextAppearance(context, android.R.style.TextAppearance_Medium_Inverse);
        tv.setText(R.string.info_title_calibrate);
        tv.setTextColor(context.getResources().getColor(R.color.md_grey_900));
        layout.addView(tv);

        tv = new TextView(context); // 빈 줄
        // A small empty text view that only adds vertical space between the title and the first
        // instruction.
        tv.setTextSize(10f); tv.setText("\n"); tv.setContentDescription("void");
        layout.addView(tv);

        tv = new TextView(context);
        tv.setTextAppearance(context, android.R.style.TextAppearance_Small_Inverse);
        tv.setText(R.string.info_msg_calibrate1);
        tv.setTextColor(context.getResources().getColor(R.color.md_grey_650));
        layout.addView(tv);
        // 1) 8자 운동
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.compass_8motion); // 8자 운동
        layout.addView(imageView);

        // 2) 3축 운동
        tv = new TextView(context);
        tv.setTextAppearance(context, android.R.style.TextAppearance_Small_Inverse);
        tv.setTextColor(context.getResources().getColor(R.color.md_grey_650));
        tv.setText(R.string.info_msg_calibrate2);
        layout.addView(tv);

        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.compass_3axis);
        layout.addView(imageView);

        // The close and neutral buttons get listeners built with the argument 1.
        builder.setPositiveButton(R.string.close, new DismissListener(1));
    	builder.setNeutralButton(R.string.visit_youtube, new DialogActionListener(context, 1));
    			         	
    	return builder.create();
	}
    // 방위각 문자열
    public  static String formatHeading(float azimuth, String nNorth, String nSouth, String nEast, String nWest) {
		// Wraps only one turn. For example, -30 becomes 330 and 370 becomes 10, but -400 stays at
		// -40.
		azimuth=azimuth < 0?azimuth+360:(azimuth>=360?azimuth-360:azimuth);
    	int aOrientation;
    	String sAzimuth = "";

    	switch(SmartCompass.azimuthType) {
    		case 1:
			case 2:
				// 밀(mil) 단위로 표현
				int mil;
				// Scales degrees to the chosen full circle and truncates. For example, 90° gives
				// "1600 mils" for type 1 and "1500 mils" for type 2.
				mil = SmartCompass.azimuthType == 2 ? 6000 : 6400;
				sAzimuth = (int)(azimuth * mil / 360f) + " mils";
				break;
    		case 3:
    			// 사분면 방위 (예: N 30˚E)
    	        int degrees = (int)azimuth;
    	        int quadrant  = degrees / 90;
    	        // Compares the truncated degrees, so 90.7° also returns only the east label.
    	        if (degrees ==  0 || degrees == 360) return nNorth;
    	        if (degrees == 90) return nEast;
    	        if (degrees == 180) return nSouth;
    	        if (degrees == 270) return nWest;
    	            		    		
	    		// The angle is measured from north or south toward east or west. For example, 135°
	    		// gives "S 45˚E" and 300° gives "N 60˚W".
	    		switch(quadrant) {
	    			case 0: sAzimuth = nNorth + " " + degrees + "˚" + nEast; break;
	    			case 1: sAzimuth = nSouth + " " + (180-degrees) + "˚" + nEast; break;
	    			case 2: sAzimuth = nSouth + " " + (degrees-180) + "˚" + nWest; break;
	    			case 3: sAzimuth = nNorth + " " + (360-degrees) + "˚" + nWest; break;
	    		}
    	        break;
    		case 4: // 반대 방향의 방위와 각도를 함께 표현
    			// The number shown is the back bearing. The 16 labels below are the default table
    			// moved by eight slices, so they name the opposite direction too. For example,
    			// 100° gives "280˚W".
    			aOrientation = azimuth >= 0 ? (int)azimuth : (int)(azimuth + 360); // -180~180 to 0~360
    			int backBearing = aOrientation >= 180 ? aOrientation - 180 : aOrientation + 180; // 반대 방향

    			// Each slice covers 22.5°. Two slices share each label, so east covers 67.5° up to
    			// 112.5°, and north covers 337.5° through 22.5°.
    			int iSlice = (int)(aOrientation / 22.5f); // 16분할
    			switch(iSlice) {
	    			case  0: sAzimuth = nSouth; break;
	    			case  1: sAzimuth = nSouth + nWest; break;
	    			case  2: sAzimuth = nSouth + nWest; break;
	    			case  3: sAzimuth = nWest; break;
	    			case  4: sAzimuth = nWest; break;
	    			case  5: sAzimuth = nNorth + nWest; break;
	    			case  6: sAzimuth = nNorth + nWest; break;
	    			case  7: sAzimuth = nNorth; break;
	    			case  8: sAzimuth = nNorth; break;
	    			case  9: sAzimuth = nNorth + nEast; break;
	    			case 10: sAzimuth = nNorth + nEast; break;
	    			case 11: sAzimuth = nEast; break;
	    			case 12: sAzimuth = nEast; break;
	    			case 13: sAzimuth = nSouth + nEast; break;
	    			case 14: sAzimuth = nSouth + nEast; break;
	    			case 15: sAzimuth = nSouth; break;
    			}
    			sAzimuth = backBearing + "˚" + sAzimuth;
    			break;
	    	default:
	    		// 각도(°)로 표현
	    		aOrientation = azimuth>=0 ? (int)azimuth : (int)(azimuth + 360); // -180~180 to 0~360
	    		// Example: 100° falls in slice 4 and gives "100˚E".
	    		iSlice = (int)(aOrientation / 22.5f); // 16분할
	    		switch(iSlice) {
	    			case  0: sAzimuth = nNorth; break;
	    			case  1: sAzimuth = nNorth + nEast; break;
	    			case  2: sAzimuth = nNorth + nEast; break;
	    			case  3: sAzimuth = nEast; break;
	    			case  4: sAzimuth = nEast; break;
	    			case  5: sAzimuth = nSouth + nEast; break;
	    			case  6: sAzimuth = nSouth + nEast; break;
	    			case  7: sAzimuth = nSouth; break;
	    			case  8: sAzimuth = nSouth; break;
	    			case  9: sAzimuth = nSouth + nWest; break;
	    			case 10: sAzimuth = nSouth + nWest; break;
	    			case 11: sAzimuth = nWest; break;
	    			case 12: sAzimuth = nWest; break;
	    			case 13: sAzimuth = nNorth + nWest; break;
	    			case 14: sAzimuth = nNorth + nWest; break;
	    			case 15: sAzimuth = nNorth; break;
	    		}
    			sAzimuth = aOrientation + "˚" + sAzimuth;
        		break;
		}
		return sAzimuth;
	}
	// 스마트폰 경사도
    public static boolean checkTilt(float pitch, float roll) {
    	// 이전 상태(level)에 따라 기준값을 달리함 (28 / 35)
    	if(SmartCompass.accelerometer) // 센서 타입
    		level = !(pitch > (level?35:28));
    	else {
    		// Without the accelerometer setting, pitch and roll are both compared by their size,
    		// so a negative tilt counts as well.
    		level = !(Math.abs(pitch) > (level?35:28)) && !(Math.abs(roll) > (level?35:28));
    	}
    	return level;
    }
    // 설정된 좌표 형식의 좌표 문자열
    public  static AddressLines getCoordinate(Context context, Location location) {

    	AddressLines coord = null;
        // 0 is decimal, 1 is degrees and minutes, 2 is degrees, minutes and seconds, 3 is UTM, and
        // 4 or more is MGRS. A negative type leaves coord null.
        int type = SmartCompass.coordinateType;
        if (type == 0) {
            coord = CoordinateFormatter.toDecimalString(context, location.getLatitude(), location.getLongitude());
        } else if (type == 1) {
        	coord = CoordinateFormatter.toDegreesMinutes(context, location.getLatitude(), location.getLongitude());
        } else if (type == 2) {
            coord = CoordinateFormatter.toDms(context, location.getLatitude(), location.getLongitude());
        } else if (type == 3) {
            coord = CoordinateFormatter.toUtm(location.getLatitude(), location.getLongitude());
        } else if (type >= 4) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            coord = new AddressLines();
            // The MGRS text is whatever UtmCoordinate.toString returns, shown under the mgrs
            // label.
            UtmCoordinate mgrs = new UtmCoordinate(latitude, longitude);
            coord.first = context.getString(R.string.mgrs);
            coord.second = mgrs.toString();
        }

        return coord;
    }

}
