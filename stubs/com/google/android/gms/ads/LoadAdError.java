// Stands in for the Google Mobile Ads SDK's LoadAdError (not served here).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
