package drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Responsible for resolving a given drawable by resource id and the given context.
 */
public final class DrawableLoader {

  /**
   * Volatile so that one thread switching framework loading off is seen by all; it is never
   * switched back on.
   */
  private static volatile boolean useFrameworkLoading = true;

  /** Returns the Drawable for the given resource id on the given context. */
  public static Drawable loadDrawable(Context context, int resourceId, Resources.Theme theme) {
    return loadDrawableInternal(context, context, resourceId, theme);
  }

  /** Returns the Drawable for the given resource id using a context for a different package. */
  public static Drawable loadDrawableForContext(
      Context resourceContext,
      Context themeContext,
      int resourceId) {
    // With no theme, the theme of themeContext is used.
    return loadDrawableInternal(resourceContext, themeContext, resourceId, /* theme= */ null);
  }

  // If theme is null, themeContext.getTheme() will be used for loading the Drawable.
  private static Drawable loadDrawableInternal(
      Context resourceContext,
      Context themeContext,
      int resourceId,
      Resources.Theme theme) {
    try {
      if (useFrameworkLoading) {
        return loadFromFramework(themeContext, resourceId, theme);
      }
    } catch (NoClassDefFoundError ex) {
      // At this point the loader knows that framework loading is not possible and should never
      // retry it for any resource id.
      useFrameworkLoading = false;
    } catch (IllegalStateException ex) {
      // An IllegalStateException within one package is rethrown; only cross-package loads are
      // retried through ContextCompat with the theme context.
      String resourcePackageName = resourceContext.getPackageName();

      String themePackageName = themeContext.getPackageName();

      if (resourcePackageName.equals(themePackageName)) {
        throw ex;
      }

      // Handle cross package resource.
      return ContextCompat.getDrawable(themeContext, resourceId);
    } catch (Resources.NotFoundException ex) {
      // Fall through to loading from the resources.
    }
    // Reached when framework loading is off or has just failed with NoClassDefFoundError or
    // NotFoundException.
    return loadFromResources(themeContext, resourceId, theme != null ? theme
        : themeContext.getTheme());
  }

  private static Drawable loadFromResources(Context context, int resourceId, Resources.Theme theme) {
    // Compatibility path.
    return ResourcesCompat.getDrawable(
        context.getResources(),
        resourceId,
        theme);
  }

  private static Drawable loadFromFramework(Context context, int resourceId, Resources.Theme theme) {
    // The context is wrapped only when an explicit theme is given; otherwise its own theme
    // applies.
    if (theme != null) {
      context = new ContextThemeWrapper(context, theme);
    }
    return AppCompatResources.getDrawable(context, resourceId);
  }
}
