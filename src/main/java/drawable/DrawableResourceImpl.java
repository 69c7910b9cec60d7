/*
 * Concrete DrawableResource for any Drawable type. It reports its size as an estimated bitmap byte
 * count and does nothing on recycle.
 */
package drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

final class DrawableResourceImpl extends DrawableResource<Drawable> {
  private DrawableResourceImpl(Drawable drawable) {
    super(drawable);
  }

  /**
   * Null maps to a null resource instead of reaching the constructor's non-null check.
   */
  static Resource<Drawable> of(Drawable drawable) {
    if (drawable != null) {
      return new DrawableResourceImpl(drawable);
    } else {
      return null;
    }
  }

  @Override
  public int getSize() {
    // Counts 4 bytes per pixel, with a minimum of 1. A 100 by 50 drawable gives 20000. A drawable
    // with an intrinsic width of -1 and height 50 gives a negative product, so the result is 1.
    return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
  }

  @Override
  public void recycle() {
    // Do nothing.
  }

  @Override
  public Class<Drawable> getResourceClass() {
    // Reports the runtime class of the wrapped drawable, not Drawable itself.
    return (Class<Drawable>) drawable.getClass();
  }
}
