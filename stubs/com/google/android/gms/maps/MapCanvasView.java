// Stand-in for the Google Maps SDK's map view (no tiles).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;

import java.util.Locale;

/**
 * A plain view that writes the map type, the camera's position and zoom and the enabled controls.
 */
final class MapCanvasView extends View {
    private static final String[] TYPE_NAMES = {"none", "normal", "satellite", "terrain", "hybrid"};

    GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MapCanvasView(Context context) {
        super(context);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int type = map.getMapType();
        boolean dark = type == GoogleMap.MAP_TYPE_SATELLITE || type == GoogleMap.MAP_TYPE_HYBRID;
        // Only text is drawn on a flat background picked by map type, with no tiles, where the
        // SDK's view renders the map itself.
        canvas.drawColor(dark ? 0xFF2F4F2F : 0xFFE8E4D8);
        paint.setColor(dark ? Color.WHITE : Color.DKGRAY);
        UiSettings ui = map.getUiSettings();
        CameraPosition camera = map.getCameraPosition();
        String[] lines = {
                "Map: " + (type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : String.valueOf(type)),
                String.format(Locale.US, "%.5f, %.5f", camera.target.latitude, camera.target.longitude),
                String.format(Locale.US, "Zoom %.1f", camera.zoom),
                (ui.compassEnabled ? "compass " : "") + (ui.zoomControlsEnabled ? "zoom controls " : "")
                        + (map.isMyLocationEnabled() ? "my location" : "")
        };
        float lineHeight = paint.getTextSize() * 1.4f;
        float y = getHeight() / 2f - lineHeight * lines.length / 2f + paint.getTextSize();
        for (String line : lines) {
            canvas.drawText(line, (getWidth() - paint.measureText(line)) / 2f, y, paint);
            y += lineHeight;
        }
    }
}
