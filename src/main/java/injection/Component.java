package injection;

import android.content.Context;

import source.Source;

/** Holds the context and the two sources it is built from. */
public final class Component {
    final Context context;
    final Source first;
    final Source second;

    public Component(Context context, Source first, Source second) {
        this.context = context;
        this.first = first;
        this.second = second;
    }
}
