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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;

import model.FastNewsItem;
import info.telnedor.app.R;
import info.telnedor.app.fragments.MainActivity;
import info.telnedor.app.fragments.WebActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ua.a0_2;
import ua.c0_2;
import ua.e0_2;

/**
 * Shows a one-column feed of FastNewsItem from two requests, type=0 and type=1, merged in one
 * adapter, with filter buttons, link buttons and pull-to-refresh.
 */
public class FastNewsFragment extends Fragment {

    public SuggestionAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;

    private StaggeredGridLayoutManager layoutManager;
    /**
     * Each type=1 response replaces this field with a list from Arrays.asList, which is
     * fixed-size, so add or remove on it throws UnsupportedOperationException.
     */
    private  List<FastNewsItem> googleItems = new ArrayList<FastNewsItem>();
    private  List<FastNewsItem> fastItems = new ArrayList<FastNewsItem>();

    public FastNewsFragment() {
        new ArrayList<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fastnews, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.okrecycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(s(), 1));

        layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        MainActivity mainActivity = (MainActivity) f();

        final Handler handler = new Handler();

        // specify an adapter
        adapter = new SuggestionAdapter(f(), googleItems, recyclerView);
        // The adapter was given the initial googleItems list. Reassigning the field later does not
        // change that reference, so responses pass their items in through addItems.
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

        // bt1 sends an empty constraint and bt2 to bt5 send "1" to "4". What each value keeps is
        // decided by the adapter's filter.
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Each tx button opens WebActivity with a fixed address in the "link" extra. NewsFragment
        // repeats the same five addresses, so change them in both places.
        tx1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


        // The response to this request calls loadGoogleNews itself. The type=1 request therefore
        // runs from there and also from the delayed post below.
        loadFastNews(false);

        bindSwipeRefresh(rootView);

        final Handler handler2 = new Handler();
        // This is posted one second after view creation and does not wait for the type=0 response.
        // Both paths end in adapter.addItems.
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadGoogleNews();
            }
        }, 1000);


        return rootView;
    }

    /**
     * Requests the type=1 feed and appends its items to the adapter without clearing.
     */
    public void loadGoogleNews() {
        DebugLog.logError("fast news google");

        try {
            a0_2 client = new a0_2();
            c0_2 request = new c0_2.a_2().h("http://api.feedhost.example/gx_fastnews.php?type=1").a();
            DebugLog.logError("fast news1");

            // Callback a receives the response and b the IOException. Neither one retries.
            client.u(request).L(new ua.g_2() {

                @Override
                public void a(final ua.f_2 call, final e0_2 response) throws IOException {
                    String res = response.l().L();
                    DebugLog.logError("res " + res);
                    // A null or empty body is ignored and leaves the adapter unchanged.
                    if(res == null || res.equals("")) {
                    } else {
                        x7.f_2 json = new x7.g_2().b();
                        googleItems = Arrays.asList(json.i(res, FastNewsItem[].class));
                        try {
                            DebugLog.logError("googlelist ::  " +  googleItems.size());

                            // Adapter changes are posted with runOnUiThread because views may only
                            // be changed on the main thread. Any exception while posting is
                            // swallowed, and the parsed items are then never shown.
                            f().runOnUiThread(new Runnable() {
                                public void run() {
                                    adapter.addItems(googleItems);
                                    adapter.l();
                                }
                            });
                        } catch (Exception e){

                        }
                    }
                }

                @Override
                public void b(final ua.f_2 call, final IOException e) {
                    DebugLog.logError("fast news2" + e.getMessage().toString());

                }
            });
        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }

    /**
     * Requests the type=0 feed. When swipeRefresh.k() is true, old items are cleared first, so a
     * pull-to-refresh replaces the list instead of appending to it.
     */
    public void loadFastNews(boolean check) {
        DebugLog.logError("fast news");

        try {
            a0_2 client = new a0_2();
            c0_2 request = new c0_2.a_2().h("http://api.feedhost.example/gx_fastnews.php?type=0").a();
            DebugLog.logError("fast news1");

            client.u(request).L(new ua.g_2() {

                @Override
                public void a(final ua.f_2 call, final e0_2 response) throws IOException {
                    String res = response.l().L();
                    DebugLog.logError("res " + res);
                    // A null or empty body returns without touching swipeRefresh or the adapter.
                    if(res == null || res.equals("")) {
                    } else {
                        x7.f_2 json = new x7.g_2().b();
                        fastItems = Arrays.asList(json.i(res, FastNewsItem[].class));
                        try {
                            f().runOnUiThread(new Runnable() {

                                public void run() {
                                    if(swipeRefresh.k()) {
                                        swipeRefresh.setRefreshing(false);
                                        adapter.clearItems();
                                    }
                                    // Fast items are added before loadGoogleNews is called, so in
                                    // this chain the type=1 items are added after them.
                                    adapter.addItems(fastItems);
                                    loadGoogleNews();
                                }
                            });
                        } catch (Exception e){

                        }
                    }
                }

                @Override
                public void b(final ua.f_2 call, final IOException e) {
                    DebugLog.logError("fast news2" + e.getMessage().toString());

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Looks up swipe_refresh in the given root view and keeps it in swipeRefresh, which the type=0
     * response handler reads.
     */
    private void bindSwipeRefresh(View view) {
        swipeRefresh = view.findViewById(R.id.swipe_refresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                bindSwipeRefresh(view);
                // setRefreshing(true) comes before loadFastNews, so the state is set before any
                // response arrives. The handler calls setRefreshing(false) and clears items only
                // when swipeRefresh.k() is true.
                swipeRefresh.setRefreshing(true);

                loadFastNews(true);
            }
        });
    }
}
