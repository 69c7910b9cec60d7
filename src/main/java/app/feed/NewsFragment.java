/*
 * Shows the type-0 items from MainActivity's shared news data in a four-column staggered grid
 * through NewsAdapter, with filter buttons and buttons that open fixed pages in WebActivity.
 * onCreateView copies the matching items into newsItems, hands that list to the adapter and
 * redraws. Later changes to MainActivity's data appear only when the view is created again. The
 * filter buttons pass constraint strings to the adapter's filter. The link buttons start
 * WebActivity with a URL in the "link" extra.
 */
package app.feed;

import android.content.Intent;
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
import info.telnedor.app.fragments.WebActivity;

import java.util.ArrayList;

public class NewsFragment extends Fragment {

    public NewsAdapter adapter;
    /**
     * Outlives each view of the same fragment instance, so onCreateView empties it before
     * refilling.
     */
    ArrayList<NewsItem> newsItems = new ArrayList<>();

    private StaggeredGridLayoutManager layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.okrecycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        layoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // This cast throws ClassCastException unless getActivity() returns a MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();

        final Handler handler = new Handler();

        // The adapter receives newsItems before it is filled; setItems below passes the same list
        // again once filtering is done.
        adapter = new NewsAdapter(getActivity(), newsItems, recyclerView);
        recyclerView.setAdapter(adapter);

                // Without this clear, a second onCreateView on the same instance would add every
                // type-0 item again and double the list.
                if(newsItems != null)  newsItems.clear();

                // keep only items of type 0
                if(mainActivity.getNewsData() != null) {
                    // getItems() is called on each pass and is taken to be non-null whenever
                    // getNewsData() is. Example: items typed 0, 2, 0, 1 leave two entries in
                    // newsItems.
                    for (int i = 0; i < mainActivity.getNewsData().getItems().size(); i++) {
                        if(mainActivity.getNewsData().getItems().get(i).getType() == 0)
                            newsItems.add(mainActivity.getNewsData().getItems().get(i));
                    }
                }

        if(newsItems != null) {

            DebugLog.logError("size : " + newsItems.size());
            adapter.setItems(newsItems);
            adapter.refreshItems();
            adapter.notifyDataSetChanged();
        }

        MaterialButton bt1 = (MaterialButton) rootView.findViewById(R.id.bt1);
        MaterialButton bt2 = (MaterialButton) rootView.findViewById(R.id.bt2);
        MaterialButton bt3 = (MaterialButton) rootView.findViewById(R.id.bt3);
        MaterialButton bt4 = (MaterialButton) rootView.findViewById(R.id.bt4);
        MaterialButton bt5 = (MaterialButton) rootView.findViewById(R.id.bt5);
        MaterialButton tx1 = (MaterialButton) rootView.findViewById(R.id.tx1);
        MaterialButton tx2 = (MaterialButton) rootView.findViewById(R.id.tx2);
        MaterialButton tx3 = (MaterialButton) rootView.findViewById(R.id.tx3);
        MaterialButton tx4 = (MaterialButton) rootView.findViewById(R.id.tx4);
        MaterialButton tx5 = (MaterialButton) rootView.findViewById(R.id.tx5);

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bt1 passes an empty constraint and bt2 to bt5 pass "1" to "4", the same strings
                // the FastNewsFragment buttons send. The adapter's filter decides what each one
                // keeps.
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
        bt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.getFilter().filter("4");
            }
        });

        tx1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tx button starts WebActivity with its fixed page URL in the "link" extra;
                // the listener captures rootView for the context.
                Intent myWebView = new Intent(rootView.getContext(), WebActivity.class);
                myWebView.putExtra("link", "http://m.naver.com");
                startActivity(myWebView);
            }
        });

        tx2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myWebView = new Intent(rootView.getContext(), WebActivity.class);
                myWebView.putExtra("link", "http://m.daum.net");
                startActivity(myWebView);
            }
        });

        tx3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myWebView = new Intent(rootView.getContext(), WebActivity.class);
                myWebView.putExtra("link", "https://www.weather.go.kr/w/index.do");
                startActivity(myWebView);
            }
        });

        tx4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myWebView = new Intent(rootView.getContext(), WebActivity.class);
                myWebView.putExtra("link", "https://www.airkorea.or.kr/index");
                startActivity(myWebView);
            }
        });

        tx5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myWebView = new Intent(rootView.getContext(), WebActivity.class);
                myWebView.putExtra("link", "https://m.stock.naver.com/");
                startActivity(myWebView);
            }
        });


        return rootView;


    }

}
