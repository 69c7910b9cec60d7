/*
 * Checks that DrawableLoader resolves a theme-dependent shape against the context theme or a given
 * Theme, and that it recovers when the context's first resources look-up throws. It also checks
 * that DrawableResourceImpl wraps null as null, hands out copies sharing constant state, takes its
 * size from the drawable's current dimensions, and initializes bitmap drawables.
 */
package drawable;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ContextThemeWrapper;
import com.bumptech.glide.load.engine.Resource;
import info.telnedor.app.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableTest {
    // a shape whose colour is the theme's colorSurface
    static final int SHAPE = R.drawable.mtrl_popupmenu_background;

    /**
     * The cast fails the test unless the loader returns the shape as a GradientDrawable.
     */
    static int color(Drawable d) {
        return ((GradientDrawable) d).getColor().getDefaultColor();
    }

    @Test
    public void loadsWithAndWithoutThemeAndFallsBack() {
        Context app = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        assertEquals(0xFFFFFFFF, color(DrawableLoader.loadDrawable(app, SHAPE, null)));
        Resources.Theme dark = app.getResources().newTheme();
        dark.applyStyle(R.style.Theme_MaterialComponents, true);
        // A colour different from the null-theme case shows that the passed theme wins over the
        // context's AppTheme.
        assertEquals(0xFF121212, color(DrawableLoader.loadDrawable(app, SHAPE, dark)));

        // the framework path's first look-up fails; the resources path then loads it
        Context flaky = new ContextWrapper(app) {
            // The counter is per instance, so only the first getResources call throws and later
            // calls delegate.
            int calls;
            @Override public Resources getResources() {
                if (calls++ == 0) throw new Resources.NotFoundException();
                return super.getResources();
            }
        };
        assertEquals(0xFF121212, color(DrawableLoader.loadDrawable(flaky, SHAPE, dark)));
    }

    @Test
    public void resourceGetInitializeAndSize() {
        assertNull(DrawableResourceImpl.of(null));
        GradientDrawable shape = new GradientDrawable();
        shape.setSize(100, 50);
        Resource<Drawable> r = DrawableResourceImpl.of(shape);
        Drawable copy = r.get();
        assertNotSame(shape, copy);
        assertSame(shape.getConstantState(), copy.getConstantState());
        // 100 by 50 pixels at 4 bytes each gives 20000, and the size is read again after setSize,
        // so it is computed on each call rather than cached.
        assertEquals(20000, r.getSize());
        shape.setSize(0, 50);
        // A zero width gives 1, not 0, so an empty drawable still has a size.
        assertEquals(1, r.getSize());

        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        DrawableResource<?> b = (DrawableResource<?>) DrawableResourceImpl.of(new BitmapDrawable(null, bitmap));
        b.initialize();
        bitmap.recycle();
        // prepareToDraw refuses a recycled bitmap, which shows initialize reaches it
        assertThrows(IllegalStateException.class, b::initialize);
    }
}
