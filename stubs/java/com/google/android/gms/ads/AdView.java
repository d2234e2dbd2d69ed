/* Stand-in for Google Play services' AdView (not available here): an empty banner area that can
   sit in a layout; no ads are served, so loading one shows nothing. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // No ad server here: the banner stays empty.
    }
}
