/*
 * Hosts one AdView as the only child of a ViewGroup and forwards the ad listener, ad size and ad
 * unit id getters and setters straight to it. onMeasure sizes the container from the child's
 * measured size, or from the ad size in pixels when no visible child exists, then applies the
 * suggested minimum and the parent's constraints. onLayout then centres the child inside those
 * bounds.
 */
package adview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.ads.AdView;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public final class AdContainerView extends ViewGroup {
    @NotOnlyInitialized
    private AdView adView;

    @RecentlyNonNull
    public AdListener getAdListener() {
        return this.adView.getAdListener();
    }

    @RecentlyNullable
    public AdSize getAdSize() {
        return this.adView.getAdSize();
    }

    @RecentlyNonNull
    public String getAdUnitId() {
        return this.adView.getAdUnitId();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Only child index 0 is placed, because the constructor adds the AdView as the sole child.
        View childAt = getChildAt(0);
        // A gone child is not laid out.
        if (childAt != null && childAt.getVisibility() != View.GONE) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            // Centres horizontally. For example, a container 320 wide and a child 300 wide give
            // childLeft (320-300)/2 = 10. A child wider than the container gives a negative
            // offset.
            int childLeft = ((right - left) - measuredWidth) / 2;
            int childTop = ((bottom - top) - measuredHeight) / 2;
            childAt.layout(childLeft, childTop, measuredWidth + childLeft, measuredHeight + childTop);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childWidth;
        int childHeight;
        int resolvedWidth;
        int resolvedHeight;
        View childAt = getChildAt(0);
        // A missing or gone child has no measured size, so the container reserves the configured
        // ad size instead.
        if (childAt == null || childAt.getVisibility() == View.GONE) {
            AdSize adSize = null;
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                Log.w("Ads", "Unable to retrieve ad size.", e);
            }
            if (adSize != null) {
                Context context = getContext();
                childWidth = adSize.getWidthInPixels(context);
                childHeight = adSize.getHeightInPixels(context);
            } else {
                childHeight = 0;
                childWidth = 0;
            }
        } else {
            // measureChild applies the container's own specs and padding to the child before its
            // size is read back.
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            childWidth = childAt.getMeasuredWidth();
            childHeight = childAt.getMeasuredHeight();
        }
        // The larger of the content size and the view's minimum wins, so a zero-sized ad still
        // gets the minimum.
        int maxWidth = Math.max(childWidth, getSuggestedMinimumWidth());
        int maxHeight = Math.max(childHeight, getSuggestedMinimumHeight());
        // resolveSize honours the spec mode. With EXACTLY 400 the result is 400. With AT_MOST 250
        // and a wanted 320 it is 250. With UNSPECIFIED it is 320.
        resolvedWidth = View.resolveSize(maxWidth, widthMeasureSpec);
        resolvedHeight = View.resolveSize(maxHeight, heightMeasureSpec);
        setMeasuredDimension(resolvedWidth, resolvedHeight);
    }

    public void setAdListener(@RecentlyNonNull AdListener listener) {
        this.adView.setAdListener(listener);
    }

    public void setAdSize(@RecentlyNonNull AdSize adSize) {
        this.adView.setAdSize(adSize);
    }

    public void setAdUnitId(@RecentlyNonNull String adUnitId) {
        this.adView.setAdUnitId(adUnitId);
    }

    /** The layout's constructor: adView reads ads:adSize and ads:adUnitId and is the one child. */
    public AdContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.adView = new AdView(context, attrs);
        addView(this.adView);
    }

    protected AdContainerView() {
        super(null);
    }
}
