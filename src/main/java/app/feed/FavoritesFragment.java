/*
 * Shows favorite NewsItems read from the app's favorite database in a four-column staggered grid
 * through NewsAdapter. The fragment stays registered on EventBus from view creation until
 * onDestroy. The list is read once for each onCreateView, and nothing here reloads it.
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

import model.NewsItem;
import app.eventbus.EventBus;
import info.telnedor.app.APP;
import info.telnedor.app.R;

import java.util.ArrayList;

public class FavoritesFragment extends Fragment {

    public NewsAdapter adapter;
    ArrayList<NewsItem> favorites = new ArrayList<>();

    private StaggeredGridLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // register(this) here is paired with unregister(this) in onDestroy(). Change both together.
        EventBus.getDefault().register(this);
        View rootView = inflater.inflate(R.layout.fragment_fav, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.okrecycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        // Four columns laid out vertically.
        layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        final Handler handler = new Handler();

        favorites = APP.getInstance(getActivity()).getFavoriteDb().getFavorites();

        // specify an adapter
        adapter = new NewsAdapter(getActivity(), favorites, recyclerView);
        recyclerView.setAdapter(adapter);
        // When getFavorites returns null, the adapter keeps what its constructor received and no
        // update is pushed.
        if(favorites != null) {

            DebugLog.logError("size : " + favorites.size());
            adapter.setItems(favorites);
            adapter.refreshItems();
            adapter.notifyDataSetChanged();
        }

        return rootView;


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after the fragment is destroyed, which ends event delivery to it.
        EventBus.getDefault().unregister(this);
    }

}
