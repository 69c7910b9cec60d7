/*
 * Wraps one non-null Drawable as a Glide Resource. Each get() hands out a fresh copy built from
 * the drawable's constant state when it has one. initialize() lets a bitmap-backed drawable
 * prepare its pixels ahead of the first draw.
 */
package drawable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public abstract class DrawableResource<T extends Drawable> implements Resource<T>, Initializable {
  protected final T drawable;

  public DrawableResource(T drawable) {
    this.drawable = Preconditions.checkNotNull(drawable);
  }

  @Override
  public final T get() {
    // Drawables made from one ConstantState share that state but keep separate bounds and alpha,
    // so callers do not disturb each other. Without a constant state the single instance is
    // shared.
    Drawable.ConstantState constantState = drawable.getConstantState();
    if (constantState == null) {
      return drawable;
    } else {
      @SuppressWarnings("unchecked")
      T result = (T) constantState.newDrawable();
      return result;
    }
  }

  @Override
  public void initialize() {
    Bitmap bitmap;
    if (drawable instanceof BitmapDrawable) {
      bitmap = ((BitmapDrawable) drawable).getBitmap();
    } else if (drawable instanceof GifDrawable) {
      // For a GIF, only the first frame's bitmap is prepared.
      bitmap = ((GifDrawable) drawable).getFirstFrame();
    } else {
      // Drawables with no backing bitmap need no preparation.
      return;
    }

    bitmap.prepareToDraw();
  }
}
