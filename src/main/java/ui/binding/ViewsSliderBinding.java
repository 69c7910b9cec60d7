/*
 * Inflates activity_views_slider once and holds its ViewPager2, skip and next buttons, more icon
 * and dots row, so an activity can attach getRoot() and drive the pager and the dots through these
 * fields.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import info.telnedor.app.R;

/**
 * View binding for activity_views_slider.
 */
public final class ViewsSliderBinding {
    private final View root;
    public final ViewPager2 viewPager;
    public final Button skipButton;
    public final Button nextButton;
    public final ImageView moreIcon;
    public final LinearLayout dotsLayout;

    /**
     * Each view is found once by id, and a missing id leaves its field null.
     */
    private ViewsSliderBinding(View root) {
        this.root = root;
        viewPager = root.findViewById(R.id.view_pager);
        skipButton = root.findViewById(R.id.skip_button);
        nextButton = root.findViewById(R.id.next_button);
        moreIcon = root.findViewById(R.id.more_icon);
        dotsLayout = root.findViewById(R.id.dots_layout);
    }

    /**
     * Returns a detached tree, and the caller attaches getRoot().
     */
    public static ViewsSliderBinding inflate(LayoutInflater inflater) {
        return new ViewsSliderBinding(inflater.inflate(R.layout.activity_views_slider, null, false));
    }

    public View getRoot() {
        return root;
    }
}
