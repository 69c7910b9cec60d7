/*
 * Tests ViewsSliderActivity's four-slide walkthrough in a ViewPager2: the next button stepping
 * through the slides, the start label and hidden skip button on the last slide, skip finishing the
 * activity, the overflow menu's orientation and first-slide actions, and the dot indicator
 * colours, each against a freshly set-up activity.
 */
package info.telnedor.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import info.telnedor.app.R;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ViewsSliderActivityTest {

    private ViewsSliderActivity start() {
        return Robolectric.buildActivity(ViewsSliderActivity.class).setup().get();
    }

    @Test
    public void nextWalksTheSlidesThenEnds() {
        ViewsSliderActivity a = start();
        ViewPager2 pager = a.findViewById(R.id.view_pager);
        Button next = a.findViewById(R.id.next_button);
        Button skip = a.findViewById(R.id.skip_button);
        // Three clicks step the pager from 0 to 3. The looper is idled after each click so the
        // page-change callback relabels the button before the next check.
        for (int page = 1; page < 4; page++) {
            assertEquals(a.getString(R.string.next), next.getText().toString());
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(a.getString(R.string.start), next.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());
        assertFalse(a.isFinishing());
        // On the last slide the same button finishes the activity instead of paging.
        next.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void skipEnds() {
        ViewsSliderActivity a = start();
        ((Button) a.findViewById(R.id.skip_button)).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuTurnsThePagerOrGoesBackToTheFirstSlide() throws Exception {
        ViewsSliderActivity a = start();
        ViewPager2 pager = a.findViewById(R.id.view_pager);
        a.findViewById(R.id.more_icon).performClick();
        // The private onTransformerSelected is called by reflection with a RoboMenuItem, standing
        // in for a tap in the menu opened by the more_icon click.
        Method select = ViewsSliderActivity.class.getDeclaredMethod("onTransformerSelected", MenuItem.class);
        select.setAccessible(true);
        select.invoke(a, new RoboMenuItem(R.id.action_orientation));
        assertEquals(ViewPager2.ORIENTATION_VERTICAL, pager.getOrientation());
        // Jumping to slide 2 without animation lets the first-slide action be checked as a return
        // to 0.
        pager.setCurrentItem(2, false);
        select.invoke(a, new RoboMenuItem(R.id.action_first_slide));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void dotsTakeTheCurrentPageColours() {
        ViewsSliderActivity a = start();
        ((ViewPager2) a.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        int[] active = a.getResources().getIntArray(R.array.array_dot_active);
        int[] inactive = a.getResources().getIntArray(R.array.array_dot_inactive);
        LinearLayout dots = a.findViewById(R.id.dots_layout);
        assertEquals(4, dots.getChildCount());
        for (int i = 0; i < 4; i++) {
            int colour = ((TextView) dots.getChildAt(i)).getCurrentTextColor();
            // Both colours are taken at index 2, the current page: the colour arrays are indexed
            // by the selected page, not by dot position, and dot 2 alone gets the active colour.
            assertEquals(i == 2 ? active[2] : inactive[2], colour);
        }
    }
}
