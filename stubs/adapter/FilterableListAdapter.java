// Stands in for MaterialSearchBar's suggestions adapter base (not served here): a RecyclerView adapter over a filterable list.
package adapter;

import android.view.LayoutInflater;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterableListAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> implements Filterable {
    /** Every suggestion, and those the filter keeps (the rows shown). */
    protected List<T> allItems = new ArrayList<>();
    protected List<T> filteredItems = allItems;
    private final LayoutInflater inflater;

    public FilterableListAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public abstract void bindItem(T item, V holder, int position);

    /** One row's height in dp. */
    public abstract int getPreferredHeight();

    public void setSuggestions(List<T> suggestions) {
        allItems = suggestions;
        filteredItems = suggestions;
        notifyDataSetChanged();
    }

    public void clearSuggestions() {
        setSuggestions(new ArrayList<>());
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        bindItem(filteredItems.get(position), holder, position);
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }
}
