package app.feed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import info.telnedor.app.R;
import info.telnedor.app.fragments.WebActivity;

import java.util.ArrayList;
import java.util.List;

import model.NewsItem;

/**
 * The site grid of the news tabs: one cell per site showing its name; a tap opens the site in
 * WebActivity. The filter keeps every site for "" and the sites of that category for "1" to "4".
 */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> implements Filterable {
    private List<NewsItem> allItems;
    private List<NewsItem> items;

    private Context context;

    public NewsAdapter(Context context, List<NewsItem> items, RecyclerView recyclerView) {
        this.allItems = items;
        this.items = items;
        this.context = context;
    }

    public void setItems(List<NewsItem> items) {
        allItems = items;
    }

    /** Shows every item again, as after an empty filter. */
    public void refreshItems() {
        items = allItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<NewsItem> kept = new ArrayList<>();
                for (NewsItem item : allItems) {
                    if (charSequence.length() == 0 || charSequence.toString().equals(item.getCategory())) {
                        kept.add(item);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = kept;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                items = (List<NewsItem>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public NewsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
        return new NewsHolder(v);
    }

    @Override
    public void onBindViewHolder(NewsHolder holder, int position) {
        holder.name.setText(items.get(position).getName());
    }

    public class NewsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView name;

        public NewsHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            name = (TextView) itemView.findViewById(R.id.name);
        }

        @Override
        public void onClick(View v) {
            NewsItem item = items.get(getAdapterPosition());
            Intent intent = new Intent(v.getContext(), WebActivity.class);
            intent.putExtra("link", item.getLink());
            intent.putExtra("name", item.getName());
            intent.putExtra("id", item.getId());
            context.startActivity(intent);
        }
    }
}
