// Stands in for the Google Mobile Ads SDK's AdSize (not served here): a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** "BANNER" or "WIDTHxHEIGHT" in dp, as a layout's adSize attribute gives it. */
    static AdSize parse(String value) {
        // The SDK's layouts accept other named sizes besides BANNER, but here they reach the split
        // and end in an exception.
        if ("BANNER".equals(value)) return BANNER;
        String[] parts = value.split("x");
        return new AdSize(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
    }

    public int getWidthInPixels(Context context) {
        return Math.round(width * context.getResources().getDisplayMetrics().density);
    }

    public int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
