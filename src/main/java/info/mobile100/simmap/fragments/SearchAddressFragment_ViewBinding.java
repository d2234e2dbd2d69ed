/*
 * Connects a SearchAddressFragment to its inflated layout. The constructor looks up the map view,
 * phone field and search button, stores the first two in the fragment, and sends clicks on the map
 * and button to onclick and searchAddress. It does this through Butter Knife's debouncing
 * listener, which drops a click that arrives before the previous one has been handled. unbind
 * reverses this by nulling the fragment's fields and removing both listeners.
 */
package info.mobile100.simmap.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.maps.MapView;

import info.mobile100.simmap.R;

public class SearchAddressFragment_ViewBinding implements Unbinder {
    private SearchAddressFragment target;
    private View mapClickView;
    private View searchButtonView;

    @UiThread
    public SearchAddressFragment_ViewBinding(final SearchAddressFragment target, View source) {
        this.target = target;

        // findRequiredView throws with the given description if the layout lacks this id.
        View mapClickView = Utils.findRequiredView(source, R.id.mapView, "field 'mapView' and method 'onclick'");
        target.mapView = Utils.castView(mapClickView, R.id.mapView, "field 'mapView'", MapView.class);
        this.mapClickView = mapClickView;
        mapClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onclick();
            }
        });
        target.edtCellphone = Utils.findRequiredViewAsType(source, R.id.edt_cellphone, "field 'edtCellphone'", EditText.class);
        View btnSearchView = Utils.findRequiredView(source, R.id.btn_search, "method 'searchAddress'");
        this.searchButtonView = btnSearchView;
        btnSearchView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.searchAddress(p0);
            }
        });
    }

    @Override
    public void unbind() {
        SearchAddressFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mapView = null;
        target.edtCellphone = null;

        this.mapClickView.setOnClickListener(null);
        this.mapClickView = null;

        this.searchButtonView.setOnClickListener(null);
        this.searchButtonView = null;
    }
}
