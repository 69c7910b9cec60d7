/*
 * Inflates activity_web and keeps only its root view; it holds no child references, so any child
 * must be found through getRoot().
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import info.telnedor.app.R;

/**
 * View binding for activity_web.
 */
public final class WebBinding {
    private final View root;

    private WebBinding(View root) {
        this.root = root;
    }

    public static WebBinding inflate(LayoutInflater inflater) {
        return new WebBinding(inflater.inflate(R.layout.activity_web, null, false));
    }

    public View getRoot() {
        return root;
    }
}
