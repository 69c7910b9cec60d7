package injection;

import android.content.Context;

/** Holds the context and the Component it depends on. */
public final class Service {
    final Context context;
    final Component component;

    public Service(Context context, Component component) {
        this.context = context;
        this.component = component;
    }
}
