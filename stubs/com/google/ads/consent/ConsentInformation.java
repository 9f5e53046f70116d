// Stand-in for the Google consent library (no consent service here): no consent was given,
// and the user's location is unknown, so ads are asked for non-personalized.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;

    public static ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation();
        return instance;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.UNKNOWN;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
