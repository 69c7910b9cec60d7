/*
 * Inflates activity_shortcut once and keeps references to its ad banner, preview image, title
 * field and create button, which callers use after attaching getRoot().
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import info.telnedor.app.R;

/**
 * View binding for activity_shortcut.
 */
public final class ShortcutBinding {
    private final View root;
    public final AdView adView;
    public final ImageView previewImage;
    public final EditText titleEdit;
    public final Button createButton;

    /**
     * Look-ups happen once, and a field stays null if the layout lacks that id.
     */
    private ShortcutBinding(View root) {
        this.root = root;
        adView = root.findViewById(R.id.ad_view);
        previewImage = root.findViewById(R.id.preview_image);
        titleEdit = root.findViewById(R.id.title_edit);
        createButton = root.findViewById(R.id.create_button);
    }

    /**
     * The tree comes back detached, so attaching getRoot() is the caller's job.
     */
    public static ShortcutBinding inflate(LayoutInflater inflater) {
        return new ShortcutBinding(inflater.inflate(R.layout.activity_shortcut, null, false));
    }

    public View getRoot() {
        return root;
    }
}
