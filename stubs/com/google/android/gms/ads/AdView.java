// Stand-in for Google Mobile Ads (no ad service here): a banner that loads and shows nothing; like the real one,
// it refuses to load before its size is set.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    // shows nothing, so it takes no room (a plain View would fill its wrap_content parent)
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * Checks only the size; the real one also requires the unit ID.
     */
    public void loadAd(AdRequest request) {
        if (adSize == null) throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
    }
}
