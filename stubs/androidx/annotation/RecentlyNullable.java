// Stands in for the Android SDK's compile-time androidx.annotation.RecentlyNullable (in the SDK's android.jar, in no served artifact).
package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface RecentlyNullable {
}
