/*
 * Shows SuggestionItem rows, each holding a title and a subtitle with HTML markup removed. Clicks
 * on a row's push button post a PageArgs with the row position to the default EventBus. Other
 * clicks and long clicks on the row go to one listener held in a static field. The filter keeps
 * items whose title contains the query, ignoring case, and publishes the result list before
 * redrawing every row.
 */
package info.telnedor.app.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import adapter.FilterableListAdapter;

import app.feed.DebugLog;
import app.feed.PageArgs;

import app.eventbus.EventBus;

import model.SuggestionItem;

import info.telnedor.app.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends FilterableListAdapter<SuggestionItem,SuggestionAdapter.SuggestionViewHolder>  {
    /**
     * Static, so the last listener set through any instance is the one every view holder calls.
     */
    private static SuggestionListener listener;

    @Override
    public int getPreferredHeight() {
        return 80;
    }

    public SuggestionAdapter(Context context, LayoutInflater layoutInflater){
        super(layoutInflater);
    }

    @Override
    public void bindItem(SuggestionItem item, SuggestionViewHolder viewHolder, int i) {
        // fromHtml followed by toString drops tags and entities, leaving plain text in the view.
        viewHolder.title.setText(Html.fromHtml(item.getTitle()).toString());
        // Joins the two subtitle halves with one space, before markup is removed.
        viewHolder.subtitle.setText(Html.fromHtml(item.getSubtitleStart()+" "+item.getSubtitleEnd()).toString());
    }

    @Override
    public SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = getInflater().inflate(R.layout.item_custom_suggestion, parent, false);
        SuggestionViewHolder vh = new SuggestionViewHolder(v);
        return vh;
    }

    public void setItemListener(SuggestionListener l){
        listener = l;
    }


    class SuggestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        protected TextView title;
        protected TextView subtitle;
        protected Button pushButton;

        @SuppressLint("WrongViewCast")
        public SuggestionViewHolder(View view){
            super(view);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            pushButton = view.findViewById(R.id.pushbtn);
            // The button is wired here but hidden just after, so the EventBus branch in onClick
            // runs only if it is made visible again.
            pushButton.setOnClickListener(this);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            pushButton.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            // The holder serves as the click listener for both the row and its button, so the
            // clicked view picks the action.
            if (view == pushButton) {
                //Posting a simple event to default EventBus instance
                EventBus.getDefault().post(new PageArgs(getAdapterPosition()));
            }else{
                DebugLog.logError("click event!!!!!!!!!!!!!");
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row is being
                // removed or is not yet bound.
                listener.onItemClick(getAdapterPosition(),view);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition(),v);
            // Returning false leaves the long press unconsumed, so releasing the finger can also
            // trigger onClick for the same row.
            return false;
        }


    }

    public interface SuggestionListener{
        void onItemClick(int p, View v);
        void onItemLongClick(int p,View v);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                // Filtering runs on a worker thread: the list is built here, and only
                // publishResults, on the main thread, hands it to the adapter's field.
                List<SuggestionItem> filteredItems;
                String str = charSequence.toString();
                // An empty query yields the whole unfiltered list object, not a copy.
                if (str.isEmpty()){
                    filteredItems = allItems;
                }else{
                    filteredItems = new ArrayList<SuggestionItem>();
                    for (SuggestionItem item : allItems){
                        String title = item.getTitle().toLowerCase();
                        // Both sides are lowercased, so the query "PA" matches the title "Paris"
                        // and "spain".
                        if (title.contains(str.toLowerCase())){
                            filteredItems.add(item);
                        }
                    }
                }
                filterResults.values = filteredItems;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                filteredItems = (ArrayList<SuggestionItem>) filterResults.values;
                // The whole list is redrawn because the filtered set can change arbitrarily.
                notifyDataSetChanged();
            }
        };
    }


}
