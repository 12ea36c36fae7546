// Stand-in for the Google Maps SDK's SupportMapFragment.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** The map view with its my-location button (id 1, top right). */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        RelativeLayout root = new RelativeLayout(context);
        // The map area is this text-only view, which handles no touch gestures, unlike the SDK's
        // map, which pans and zooms by touch.
        MapCanvasView mapView = new MapCanvasView(context);
        root.addView(mapView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton myLocationButton = new ImageButton(context);
        myLocationButton.setId(1);
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        root.addView(myLocationButton, buttonParams);
        map = new GoogleMap(mapView, myLocationButton);
        for (OnMapReadyCallback callback : waiting) {
            getMapAsync(callback);
        }
        waiting.clear();
        return root;
    }

    /** The callback gets the map on the main looper once the fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            GoogleMap readyMap = map;
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(readyMap));
        }
    }
}
