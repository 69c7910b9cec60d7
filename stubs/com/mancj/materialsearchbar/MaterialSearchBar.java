// Stands in for the MaterialSearchBar library (not served here): a search field whose search action confirms the text, an optional menu, and a list showing the suggestion adapter.
package com.mancj.materialsearchbar;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.FilterableListAdapter;

public class MaterialSearchBar extends LinearLayout {
    private final EditText searchEdit;
    private final ImageButton menuButton;
    private final RecyclerView suggestionsList;
    private OnSearchActionListener listener;
    private FilterableListAdapter<?, ?> adapter;
    private int maxSuggestionCount = Integer.MAX_VALUE;

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        /**
         * This stub never calls onButtonClicked, while the library calls it for its navigation,
         * speech and back buttons.
         */
        void onButtonClicked(int buttonCode);
    }

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard's search action, or Enter (once, on key down), confirms the text.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (listener != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) listener.onSearchConfirmed(searchEdit.getText());
            return true;
        });
        row.addView(searchEdit, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        menuButton = new ImageButton(context);
        menuButton.setImageResource(android.R.drawable.ic_menu_more);
        menuButton.setVisibility(GONE);
        row.addView(menuButton);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        suggestionsList = new RecyclerView(context);
        suggestionsList.setLayoutManager(new LinearLayoutManager(context));
        suggestionsList.setVisibility(GONE);
        addView(suggestionsList, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    /** The menu opens from a button at the end of the field. */
    public void inflateMenu(int menuResource) {
        PopupMenu menu = new PopupMenu(getContext(), menuButton);
        menu.inflate(menuResource);
        menuButton.setOnClickListener(v -> menu.show());
        menuButton.setVisibility(VISIBLE);
    }

    /**
     * Raises the whole bar, suggestion list included, because this stub has no inner card, unlike
     * the library, whose elevation applies to its card.
     */
    public void setCardViewElevation(int elevation) {
        setElevation(elevation);
    }

    public void setMaxSuggestionCount(int count) {
        maxSuggestionCount = count;
    }

    public void setCustomSuggestionAdapter(FilterableListAdapter<?, ?> adapter) {
        this.adapter = adapter;
        suggestionsList.setAdapter(adapter);
    }

    public void addTextChangeListener(TextWatcher watcher) {
        searchEdit.addTextChangedListener(watcher);
    }

    public String getText() {
        return searchEdit.getText().toString();
    }

    public EditText getSearchEditText() {
        return searchEdit;
    }

    /** Leaves search: the keyboard and the suggestions go, the text stays. */
    public void closeSearch() {
        searchEdit.clearFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        suggestionsList.setVisibility(GONE);
        // Only this method reports a search state, always false; this stub has no path that
        // reports true, while the library reports true when search opens.
        if (listener != null) listener.onSearchStateChanged(false);
    }

    /** Shows the adapter's rows, at most the maximum count of them at a time (the rest scroll). */
    public void showSuggestionsList() {
        int rows = Math.min(adapter.getItemCount(), maxSuggestionCount);
        suggestionsList.getLayoutParams().height = Math.round(rows * adapter.getPreferredHeight() * getResources().getDisplayMetrics().density);
        suggestionsList.setVisibility(VISIBLE);
        suggestionsList.requestLayout();
    }
}
