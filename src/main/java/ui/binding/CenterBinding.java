package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import info.telnedor.app.R;

/**
 * View binding for activity_center.
 */
public final class CenterBinding {
    private final View root;
    public final Button playButton1;

    private CenterBinding(View root) {
        this.root = root;
        playButton1 = root.findViewById(R.id.play_button1);
    }

    public static CenterBinding inflate(LayoutInflater inflater) {
        return new CenterBinding(inflater.inflate(R.layout.activity_center, null, false));
    }

    public View getRoot() {
        return root;
    }
}
