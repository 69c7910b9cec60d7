package ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.mancj.materialsearchbar.MaterialSearchBar;

import info.telnedor.app.R;

/**
 * View binding for activity_main.
 */
public final class MainBinding {
    private final View root;
    public final ViewPager2 viewPager;
    public final TabLayout tabLayout;
    public final AdView adView;
    public final MaterialSearchBar searchBar;

    private MainBinding(View root) {
        this.root = root;
        viewPager = root.findViewById(R.id.view_pager);
        tabLayout = root.findViewById(R.id.tab_layout);
        adView = root.findViewById(R.id.ad_view);
        searchBar = root.findViewById(R.id.search_bar);
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        return new MainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    public View getRoot() {
        return root;
    }
}
