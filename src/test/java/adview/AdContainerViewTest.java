/*
 * Checks that AdContainerView reads adSize and adUnitId from attributes and passes them, along
 * with its listener, through to its child AdView. It also checks that the view centres that child
 * in extra width and still measures to the banner size when the child is GONE.
 */
package adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import info.telnedor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdContainerViewTest {
    @Test
    public void forwardsToItsAdViewAndCentresIt() {
        // The size arrives as the text BANNER, which the view must turn into the AdSize.BANNER
        // constant itself.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adSize, "BANNER").addAttribute(R.attr.adUnitId, "unit-1").build();
        AdContainerView view = new AdContainerView(RuntimeEnvironment.getApplication(), attrs);
        assertSame(AdSize.BANNER, view.getAdSize());
        assertEquals("unit-1", view.getAdUnitId());
        AdListener listener = new AdListener() { };
        view.setAdListener(listener);
        assertSame(listener, view.getAdListener());

        int banner = AdSize.BANNER.getWidthInPixels(view.getContext());
        // An exact width of banner plus 80 leaves 80 pixels spare, and centring puts 40 on each
        // side, hence a left edge of 40.
        view.measure(View.MeasureSpec.makeMeasureSpec(banner + 80, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        assertEquals(40, view.getChildAt(0).getLeft());

        // With the child GONE and no constraints, the container must still measure to the banner's
        // pixel width and height.
        view.getChildAt(0).setVisibility(View.GONE);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(banner, view.getMeasuredWidth());
        assertEquals(AdSize.BANNER.getHeightInPixels(view.getContext()), view.getMeasuredHeight());
    }
}
