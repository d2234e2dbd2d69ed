/* Stand-in for Google Play services' Marker (not available here): a marker the GoogleMap holds.
   Its icon is an image in the middle of the map's view; showing its info window is left to the
   map that made it. */
package com.google.android.gms.maps.model;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.function.Consumer;

public final class Marker {

    private final String snippet;
    private final ViewGroup mapView;
    private final Consumer<Marker> infoWindowShower;
    private ImageView iconView;

    /** Made by the GoogleMap: puts the icon in its view, opens the info window and passes taps on the icon through it. */
    public Marker(MarkerOptions options, ViewGroup mapView, Consumer<Marker> infoWindowShower, final Consumer<Marker> onTap) {
        this.snippet = options.getSnippet();
        this.mapView = mapView;
        this.infoWindowShower = infoWindowShower;
        if (options.getIcon() != null) {
            iconView = new ImageView(mapView.getContext());
            iconView.setImageResource(options.getIcon().resourceId);
            iconView.setOnClickListener(v -> onTap.accept(this));
            mapView.addView(iconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        infoWindowShower.accept(this);
    }

    public void remove() {
        if (iconView != null) mapView.removeView(iconView);
        iconView = null;
    }
}
