/*
 * Runs a four-page intro slider in a ViewPager2 whose page layouts come from one array of layout
 * ids. A page-change callback redraws the row of dot indicators and switches the next button to
 * its start label on the last page. Next advances a page or ends the slider, skip ends it at once,
 * and a popup menu can switch the pager to vertical or reset it to the first page.
 */
package info.telnedor.app.views;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import activity.BaseActivity;

import ui.binding.ViewsSliderBinding;

import info.telnedor.app.R;

public class ViewsSliderActivity extends BaseActivity {
    private int[] slideLayouts;
    private ViewsSliderBinding binding;
    private SlidePagerAdapter slideAdapter;
    private TextView[] dots;

    private void setupViews() {
        // This array is the single source for page count, page order and, via getItemViewType, the
        // layout each page inflates.
        slideLayouts = new int[]{
                R.layout.slide_one,
                R.layout.slide_two,
                R.layout.slide_three,
                R.layout.slide_four};

        slideAdapter = new SlidePagerAdapter();
        binding.viewPager.setAdapter(slideAdapter);
        binding.viewPager.registerOnPageChangeCallback(pageChangeListener);

        binding.skipButton.setOnClickListener(this::onSkipClick);
        binding.nextButton.setOnClickListener(this::onNextClick);
        binding.moreIcon.setOnClickListener(this::onMenuClick);
        // Draws the dots for the first page before any page change has been reported.
        updateDots(0);
    }

    private void onMenuClick(View v) {
        showTransformerMenu(v);
    }

    private void showTransformerMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.pager_transformers, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(this::onTransformerSelected);
        popupMenu.show();
    }

    private boolean onTransformerSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_orientation) {
            // Only the orientation item has its own action. Every other menu item falls to the
            // reset branch.
            binding.viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        } else {
            // Jumps to the first page and rebinds every page.
            binding.viewPager.setCurrentItem(0);
            binding.viewPager.getAdapter().notifyDataSetChanged();
        }
        // False signals that the menu click was not consumed.
        return false;
    }

    private void updateDots(int currentPage) {
        // The dots are rebuilt from scratch on each page change, after the old ones are removed
        // from the layout.
        dots = new TextView[slideLayouts.length];

        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);

        binding.dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            // Every dot takes the inactive colour at the current page's index, so both colour
            // arrays need at least one entry per slide.
            dots[i].setTextColor(inactiveColors[currentPage]);
            binding.dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0) {
            // The dot for the current page is then recoloured with that page's active colour.
            dots[currentPage].setTextColor(activeColors[currentPage]);
        }
    }

    private int nextPageIndex(int offset) {
        return binding.viewPager.getCurrentItem() + offset;
    }

    ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            updateDots(position);
            // On the last page (index 3 of 4), next becomes start and skip is hidden. Every other
            // page restores both.
            if (position == slideLayouts.length - 1) {
                binding.nextButton.setText(getString(R.string.start));
                binding.skipButton.setVisibility(View.GONE);
            } else {
                binding.nextButton.setText(getString(R.string.next));
                binding.skipButton.setVisibility(View.VISIBLE);
            }
        }
    };

    private void onSkipClick(View v) {
        finishSlides();
    }

    private void onNextClick(View v) {
        int nextPageIndex = nextPageIndex(1);
        // From page 2, the next index is 3 and is less than 4, so the pager moves. From page 3,
        // the next index is 4, so the slider finishes.
        if (nextPageIndex < slideLayouts.length) {
            binding.viewPager.setCurrentItem(nextPageIndex);
        } else {
            finishSlides();
        }
    }

    private void finishSlides() {
        // The toast is shown before finish() closes the activity.
        Toast.makeText(this, R.string.slides_ended, Toast.LENGTH_LONG).show();
        finish();
    }

    public class SlidePagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType here is a layout id returned by getItemViewType, so each page inflates its
            // own layout.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(viewType, parent, false);

            return new SlideViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return slideLayouts.length;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the layout id as the type keeps holders from being reused across different
            // slide layouts.
            return slideLayouts[position];
        }

        public class SlideViewHolder extends RecyclerView.ViewHolder {
            public SlideViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The binding must exist before setupViews, which reads every view through it.
        binding = ViewsSliderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupViews();
    }
}
