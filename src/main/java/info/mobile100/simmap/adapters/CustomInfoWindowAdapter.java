package info.mobile100.simmap.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import info.mobile100.simmap.R;

/**
 * Shows a marker's address (its snippet) in the app's own info window.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private final Activity activity;

    public CustomInfoWindowAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view on every call. Returning it replaces the whole default window.
        View view = activity.getLayoutInflater().inflate(R.layout.layout_info_window, null);
        TextView txtAddress = view.findViewById(R.id.txt_info_address);
        txtAddress.setText(marker.getSnippet());
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Never consulted, because getInfoWindow always returns a view.
        return null;
    }
}
