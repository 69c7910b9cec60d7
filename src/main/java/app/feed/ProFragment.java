/*
 * Shows the type-2 items from MainActivity's shared news data in a four-column staggered grid
 * through NewsAdapter, with four filter buttons and no link buttons. The list is rebuilt from
 * MainActivity's data on each onCreateView and is not refreshed afterwards.
 */
package app.feed;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.button.MaterialButton;

import model.NewsItem;
import info.telnedor.app.R;
import info.telnedor.app.fragments.MainActivity;

import java.util.ArrayList;

public class ProFragment extends Fragment {

    public NewsAdapter adapter;
    /**
     * Outlives each view of one fragment instance; the clear below keeps a rebuild from
     * duplicating items.
     */
    ArrayList<NewsItem> proItems = new ArrayList<>();

    private StaggeredGridLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pro, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.okrecycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // This cast throws ClassCastException unless getActivity() returns a MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();

        final Handler handler = new Handler();

        adapter = new NewsAdapter(getActivity(), proItems, recyclerView);
        recyclerView.setAdapter(adapter);

        if(proItems != null)  proItems.clear();

        // keep only items of type 2
        if(mainActivity.getNewsData() != null) {
            // Example: items typed 2, 0, 2 leave two entries in proItems.
            for (int i = 0; i < mainActivity.getNewsData().getItems().size(); i++) {
                if (mainActivity.getNewsData().getItems().get(i).getType() == 2)
                    proItems.add(mainActivity.getNewsData().getItems().get(i));
            }
        }

        if(proItems != null) {

            DebugLog.logError("size : " + proItems.size());
            // The adapter already got proItems in its constructor. setItems passes the filled list
            // again, and the grid then redraws.
            adapter.setItems(proItems);
            adapter.refreshItems();
            adapter.notifyDataSetChanged();
        }

        MaterialButton bt1 = (MaterialButton) rootView.findViewById(R.id.bt1);
        MaterialButton bt2 = (MaterialButton) rootView.findViewById(R.id.bt2);
        MaterialButton bt3 = (MaterialButton) rootView.findViewById(R.id.bt3);
        MaterialButton bt4 = (MaterialButton) rootView.findViewById(R.id.bt4);
        MaterialButton bt5 = (MaterialButton) rootView.findViewById(R.id.bt5);

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only four filter buttons are wired here: bt1 sends an empty constraint and bt2
                // to bt4 send "1" to "3". The adapter's filter decides what each one keeps.
                adapter.getFilter().filter("");
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.getFilter().filter("1");
            }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.getFilter().filter("2");

            }
        });
        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.getFilter().filter("3");
            }
        });


        return rootView;


    }

}
