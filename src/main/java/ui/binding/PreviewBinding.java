/*
 * Inflates activity_preview once and keeps direct references to its ad banner, title, preview
 * image, play row and play button. An activity calls inflate, attaches getRoot() and then uses the
 * public fields without further look-ups.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import info.telnedor.app.R;

/**
 * View binding for activity_preview.
 */
public final class PreviewBinding {
    private final View root;
    public final AdView adView;
    public final TextView titleText;
    public final ImageView previewImage;
    public final LinearLayout playLayout;
    public final Button playButton;

    /**
     * Each findViewById runs once here, and a field stays null if the layout has no view with that
     * id.
     */
    private PreviewBinding(View root) {
        this.root = root;
        adView = root.findViewById(R.id.ad_view);
        titleText = root.findViewById(R.id.title_text);
        previewImage = root.findViewById(R.id.preview_image);
        playLayout = root.findViewById(R.id.play_layout);
        playButton = root.findViewById(R.id.play_button);
    }

    /**
     * Inflating with no parent and no attach returns a detached tree, so the caller must attach
     * getRoot() itself.
     */
    public static PreviewBinding inflate(LayoutInflater inflater) {
        return new PreviewBinding(inflater.inflate(R.layout.activity_preview, null, false));
    }

    public View getRoot() {
        return root;
    }
}
