package ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import info.telnedor.app.R;

/**
 * View binding for activity_intro.
 */
public final class IntroBinding {
    private final View root;

    private IntroBinding(View root) {
        this.root = root;
    }

    public static IntroBinding inflate(LayoutInflater inflater) {
        return new IntroBinding(inflater.inflate(R.layout.activity_intro, null, false));
    }

    public View getRoot() {
        return root;
    }
}
