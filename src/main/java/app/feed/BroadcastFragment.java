package app.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import info.telnedor.app.R;
import info.telnedor.app.fragments.MainActivity;

import java.util.ArrayList;

import model.NewsItem;

/**
 * Shows the type 1 items (broadcasters) from MainActivity's news data in a four-column staggered
 * grid, with the filter buttons of its siblings.
 */
public class BroadcastFragment extends Fragment {

    public NewsAdapter adapter;
    ArrayList<NewsItem> broadcastItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pro, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.okrecycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        MainActivity mainActivity = (MainActivity) getActivity();

        broadcastItems.clear();
        if (mainActivity.getNewsData() != null) {
            for (NewsItem item : mainActivity.getNewsData().getItems()) {
                if (item.getType() == 1) broadcastItems.add(item);
            }
        }
        adapter = new NewsAdapter(getActivity(), broadcastItems, recyclerView);
        recyclerView.setAdapter(adapter);

        // bt1 sends an empty constraint and bt2 to bt5 send "1" to "4", as in NewsFragment.
        int[] buttons = {R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5};
        for (int i = 0; i < buttons.length; i++) {
            String constraint = i == 0 ? "" : String.valueOf(i);
            rootView.findViewById(buttons[i]).setOnClickListener(v -> adapter.getFilter().filter(constraint));
        }
        return rootView;
    }
}
