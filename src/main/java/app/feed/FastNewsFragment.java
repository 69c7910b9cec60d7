/*
 * Fills a RecyclerView through SuggestionAdapter with two feeds from one endpoint, type=0 and
 * type=1, and wires filter buttons plus buttons that open fixed pages in WebActivity. onCreateView
 * requests type=0 at once and type=1 about one second later. A pull-to-refresh marks swipeRefresh
 * as refreshing and calls loadFastNews(true). Its handler clears the adapter, adds the type=0
 * items, then requests type=1, whose items are appended. Both requests answer on OkHttp worker
 * threads and touch views only through runOnUiThread or a main-looper Handler.
 */
package app.feed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import model.FastNewsItem;
import info.telnedor.app.R;
import info.telnedor.app.fragments.MainActivity;
import info.telnedor.app.fragments.WebActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

public class FastNewsFragment extends Fragment {

    public SuggestionAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;

    private StaggeredGridLayoutManager layoutManager;
    /**
     * Each successful type=1 response replaces this with a fixed-size list from Arrays.asList. The
     * empty initial list is what the adapter receives at construction; later items arrive through
     * addItems.
     */
    private  List<FastNewsItem> googleItems = new ArrayList<FastNewsItem>();
    /**
     * Assigned on the response thread and read by the UI runnable posted right after.
     */
    private  List<FastNewsItem> fastItems = new ArrayList<FastNewsItem>();

    public FastNewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fastnews, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.okrecycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));

        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // This cast throws ClassCastException unless the host activity is a MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();

        final Handler handler = new Handler();

        // specify an adapter
        adapter = new SuggestionAdapter(getActivity(), googleItems, recyclerView);
        recyclerView.setAdapter(adapter);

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
                // bt1 sends an empty constraint and bt2 to bt5 send "1" to "4". Which items each
                // one keeps is decided by SuggestionAdapter's filter.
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
                // Each tx button starts WebActivity with its fixed URL in the "link" extra; the
                // listener captures rootView for the context.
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


        // On a refresh the response to this request calls loadGoogleNews itself. On this first load
        // the type=1 request runs only from the delayed post below.
        loadFastNews(false);

        // Assigns swipeRefresh, which the type=0 handlers and stopRefreshing read.
        bindSwipeRefresh(rootView);

        final Handler handler2 = new Handler();
        // This Handler uses the main looper because onCreateView runs on the main thread. The
        // one-second delay does not wait for the type=0 response; it only staggers the start of
        // the second request.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadGoogleNews();
            }
        }, 1000);


        return rootView;
    }

    /**
     * Fetches the type=1 feed and appends it without ever clearing the adapter. On a refresh it
     * must therefore run after the type=0 handler's clearItems, which is why loadFastNews(true)
     * calls it only after adding its own items.
     */
    public void loadGoogleNews() {
        DebugLog.logError("fast news google");

        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url("http://api.feedhost.example/gx_fastnews.php?type=1").build();
            DebugLog.logError("fast news1");

            // onResponse receives the response and onFailure the IOException. Neither one retries.
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    // Reads the whole body as one string; OkHttp lets a body be consumed once.
                    String res = response.body().string();
                    DebugLog.logError("res " + res);
                    // An empty body does nothing here, and unlike the type=0 handler it does not
                    // end a refresh spinner.
                    if(res == null || res.equals("")) {
                    } else {
                        Gson json = new GsonBuilder().create();
                        // Gson parses a JSON array of FastNewsItem objects; for a body holding
                        // three objects, googleItems becomes a three-element list.
                        googleItems = Arrays.asList(json.fromJson(res, FastNewsItem[].class));
                        try {
                            DebugLog.logError("googlelist ::  " +  googleItems.size());

                            // getActivity() returns null once the fragment is detached. The
                            // resulting NullPointerException is caught below, and these items are
                            // dropped.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    adapter.addItems(googleItems);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e){

                        }
                    }
                }

                @Override
                public void onFailure(final Call call, final IOException e) {
                    DebugLog.logError("fast news2" + e.getMessage());

                }
            });
        } catch (Exception e) {
            // Catches exceptions from building or enqueuing the request, such as an invalid URL.
            // Exceptions inside the callbacks run later on another thread and never reach this
            // block.
            System.err.println(e.toString());
        }
    }

    /**
     * Requests the type=0 feed. While swipeRefresh.isRefreshing(), old items are cleared first so a
     * pull-to-refresh replaces the list instead of appending to it.
     */
    public void loadFastNews(boolean check) {
        // check is true only from the refresh listener; it makes the UI runnable chain
        // loadGoogleNews after the type=0 items are added.
        DebugLog.logError("fast news");

        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url("http://api.feedhost.example/gx_fastnews.php?type=0").build();
            DebugLog.logError("fast news1");

            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    String res = response.body().string();
                    DebugLog.logError("res " + res);
                    // A null or empty body leaves the adapter unchanged and only ends the refresh.
                    if(res == null || res.equals("")) {
                        stopRefreshing();
                    } else {
                        Gson json = new GsonBuilder().create();
                        // Parsing stays on the worker thread; only the adapter update moves to the
                        // main thread.
                        fastItems = Arrays.asList(json.fromJson(res, FastNewsItem[].class));
                        try {
                            getActivity().runOnUiThread(new Runnable() {

                                public void run() {
                                    // On the first load isRefreshing() is false, so items are only
                                    // appended.
                                    if(swipeRefresh.isRefreshing()) {
                                        swipeRefresh.setRefreshing(false);
                                        adapter.clearItems();
                                    }
                                    // Example: a refresh with 10 items shown that gets 5 type=0
                                    // and 3 type=1 items goes to 0 after clearItems, 5 after
                                    // addItems, then 8 once the chained type=1 response appends.
                                    adapter.addItems(fastItems);
                                    if (check) loadGoogleNews();
                                }
                            });
                        } catch (Exception e){

                        }
                    }
                }

                @Override
                public void onFailure(final Call call, final IOException e) {
                    DebugLog.logError("fast news2" + e.getMessage());
                    // Without this, a failed refresh would keep spinning; the items already shown
                    // stay as they were.
                    stopRefreshing();

                }
            });
        } catch (Exception e) {

        }
    }

    /** Ends the pull-to-refresh spinner on the main thread, for an answer that brings no items. */
    private void stopRefreshing() {
        // A main-looper Handler is used because callers run on OkHttp threads, and this post works
        // even when no activity is attached.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * view is captured so the listener can look the layout up again.
     */
    private void bindSwipeRefresh(View view) {
        swipeRefresh = view.findViewById(R.id.swipe_refresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Finds the same layout again and installs a new listener, which replaces this one
                // before the refresh goes on.
                bindSwipeRefresh(view);
                // setRefreshing(true) comes before loadFastNews, so the state is set before any
                // response arrives. The handler calls setRefreshing(false) and clears items only
                // when swipeRefresh.isRefreshing() is true.
                swipeRefresh.setRefreshing(true);

                // true chains the type=1 request after the type=0 items are in place.
                loadFastNews(true);
            }
        });
    }
}
