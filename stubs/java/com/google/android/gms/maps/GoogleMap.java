/* Stand-in for Google Play services' GoogleMap (not available here): keeps the map type, camera
   and markers the app sets. Markers show their icon in the MapView, and a tap on it goes to the
   marker click listener; a marker's info window is the view the InfoWindowAdapter gives, shown at
   the top of the MapView. */
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private int mapType = MAP_TYPE_NORMAL;
    private CameraUpdate camera;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private View infoWindow;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** A tap on a marker's icon goes to this listener; unless it returns true, the info window opens. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mapView, new Consumer<Marker>() {
            @Override
            public void accept(Marker marker) {
                showInfoWindow(marker);
            }
        }, new Consumer<Marker>() {
            @Override
            public void accept(Marker marker) {
                // Returning false only opens the info window; the library also moves the camera to
                // the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) showInfoWindow(marker);
            }
        });
        markers.add(marker);
        return marker;
    }

    /**
     * Stored at once; the library animates the camera there over time.
     */
    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    public void clear() {
        for (Marker marker : markers) marker.remove();
        markers.clear();
        hideInfoWindow();
    }

    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null) {
            TextView text = new TextView(mapView.getContext());
            text.setText(marker.getSnippet());
            view = text;
        }
        infoWindow = view;
        mapView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    private void hideInfoWindow() {
        if (infoWindow != null) mapView.removeView(infoWindow);
        infoWindow = null;
    }
}
