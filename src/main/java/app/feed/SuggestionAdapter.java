/*
 * Adapter for a RecyclerView of FastNewsItem rows, where a null entry shows a spinner row in place
 * of an item. On a staggered grid it watches scrolling and calls onLoadMore when the highest
 * visible position nears the end, then holds off while loading is true. Tapping a row opens
 * WebActivity for its link; the push button, when shown, asks for confirmation and then posts the
 * item, with its page's og:image, to ApiConfig.apiUrl from a background thread. The value
 * ApiConfig stores under a link, also written by the share sheets, sets that row's button colour.
 */
package app.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import info.telnedor.app.R;
import info.telnedor.app.fragments.WebActivity;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import config.ApiConfig;
import model.FastNewsItem;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

public class SuggestionAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * allItems and items start as the same list object, so addItems and clearItems change both,
     * and the filter's reset to allItems points items back at it.
     */
    private List<FastNewsItem> allItems;
    private List<FastNewsItem> items;

    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    private Context context;

    /**
     * lastPositions holds one last-visible position per span and is made on the first scroll;
     * lastVisibleItem holds the item count and lastLoadedItem the highest of those positions.
     */
    private int lastPositions[];
    private int lastVisibleItem, lastLoadedItem;
    private boolean loading;
    /**
     * How many items short of the end the highest visible position may be and still trigger
     * onLoadMore.
     */
    private int visibleThreshold = 1;

    private LoadMoreListener loadMoreListener;

    /**
     * Keeps the caller's list object itself, not a copy, and lifts StrictMode checks for the
     * calling thread. Only a StaggeredGridLayoutManager gets the scroll listener; with any other
     * layout manager onLoadMore is never called from here.
     */
    public SuggestionAdapter(Context context, List<FastNewsItem> items, RecyclerView recyclerView) {
        this.allItems = items;
        this.items = items;
        this.context = context;

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    lastVisibleItem = layoutManager.getItemCount();

                    if (lastPositions == null)
                        lastPositions = new int[layoutManager.getSpanCount()];

                    layoutManager.findLastVisibleItemPositions(lastPositions);
                    lastLoadedItem = findMax(lastPositions);

                    // With 20 items and last visible positions {17, 19}, the highest is 19 and 20
                    // <= 19 + 1, so onLoadMore fires; with {15, 16}, 20 <= 17 fails and nothing
                    // happens.
                    if (!loading
                            && lastVisibleItem <= lastLoadedItem + visibleThreshold
                    ) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    /**
     * Starts from the first entry, so the array must not be empty.
     */
    private int findMax(int[] lastPositions) {
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max)
                max = value;
        }
        return max;
    }

    /**
     * Puts the new items at the front, then shuffles the whole list, so any row may move; nothing
     * is notified here, so the caller must call a notify method afterwards.
     */
    public void addItems(List<FastNewsItem> items2) {
        items.addAll(0, items2);
        Collections.shuffle(items);
    }

    public static class ProgressHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * While allItems and items are one list, the second clear finds it already empty; the
     * RecyclerView is not notified.
     */
    public void clearItems() {
        allItems.clear();
        items.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An empty query points items back at allItems; any other query leaves items as it is, so no
     * text matching happens. publishResults redraws every row either way.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                if (charSequence.toString().isEmpty()) {
                    items = allItems;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = items;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // A null placed in the list shows as a spinner row.
        return items.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    /**
     * The push button is black when the value stored under the item's link equals the one sendPush
     * and the share tabs store, and red for any other value, null included; the description is
     * stripped of HTML for the subtitle.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SuggestionHolder) {
            FastNewsItem item = items.get(position);
            if (item != null) {
                String pushTime = ApiConfig.getValue(context, item.getLink());
                if (pushTime != null && pushTime.equals("")) {
                    ((SuggestionHolder) holder).pushButton.setText("");
                    ((SuggestionHolder) holder).pushButton.setBackgroundColor(Color.BLACK);
                } else {
                    ((SuggestionHolder) holder).pushButton.setText("");
                    ((SuggestionHolder) holder).pushButton.setBackgroundColor(Color.RED);
                }
                ((SuggestionHolder) holder).title.setText(item.getTitle());
                ((SuggestionHolder) holder).subtitle.setText(Html.fromHtml(item.getDescription()).toString());
            }
        } else {
            ((ProgressHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_suggestion, parent, false);
            vh = new SuggestionHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            vh = new ProgressHolder(v);
        }

        return vh;
    }

    /**
     * Asks before pushing the row at position; the confirm button starts sendPush on a new thread
     * and closes the dialog without waiting, and the other button only closes it.
     */
    public void confirmPush(final int position) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setTitle("Confirm");

        alertDialogBuilder.setMessage("푸쉬를 보낼까요?");

        alertDialogBuilder.setPositiveButton("",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // sendPush reads the page, so it runs on a thread of its own, with the
                        // row as it is now; the list is refreshed on the main thread after.
                        final FastNewsItem item = items.get(position);
                        final Handler main = new Handler(Looper.getMainLooper());
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    sendPush(item.getTitle(),
                                            item.getDescription(),
                                            item.getLink(),
                                            item.getNewsId()

                                    );

                                    // sendPush returns once the request is queued, so this redraw
                                    // happens before the server answers; it picks up the value
                                    // sendPush stored under the link, so that row's button turns
                                    // black.
                                    main.post(new Runnable() {
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    });
                                } catch (JSONException e) {
                                    // After a JSONException the list is not redrawn.
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        dialog.dismiss();

                    }
                });

        alertDialogBuilder.setNegativeButton("",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }


    /**
     * Reads the image URL cached under mnid; when it matches the literal tested here, the page is
     * read with Jsoup for og:image and the result is cached under mnid, otherwise the cached value
     * is used. It then stores a value under the link, builds the form with the device id stored as
     * androidid, and queues the post; the reply is only logged.
     */
    private void sendPush(final String title, final String description, String link, String mnid) throws JSONException {

        String src;
        src = ApiConfig.getValue(context, mnid);
        if (src.equals("")) {
            src = "";
            try {
                // A blocking network read, run on confirmPush's worker thread; if it throws, src
                // keeps the value set just above and nothing is cached.
                Document document = Jsoup.connect(link).get();
                // A page without the tag gives "".
                src = document.select("meta[property=og:image]").attr("content");

                ApiConfig.setValue(context, mnid, src);

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            src = ApiConfig.getValue(context, mnid);
        }

        String deviceID = ApiConfig.getValue(context, "androidid");
        DebugLog.logError("android id  : " + deviceID);

        String preUrl = ApiConfig.apiUrl;

        // Stored before the post is sent, so the row's button changes colour even if the request
        // later fails.
        ApiConfig.setValue(context, link, "");

        // FormBody.add rejects null values, so these three become empty strings; deviceID, title
        // and description are passed as they come.
        if (mnid == null) {
            mnid = "";
        }
        if (src == null) {
            src = "";
        }
        if (link == null) {
            link = "";
        }


        FormBody body = new FormBody.Builder()
                .add("deviceid", deviceID)
                .add("title", title)
                .add("desc", description)
                .add("link", link)
                .add("thumnail", src)
                .add("", mnid)
                .add("pushYN", "")
                .build();
        try {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(preUrl)
                    .post(body)
                    .build();


            // The callbacks run on an OkHttp thread and only log; string() reads and closes the
            // body.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call httpCall, IOException e) {
                    DebugLog.logError("push FAILED");
                }

                @Override
                public void onResponse(Call call, Response httpResponse) throws IOException {
                    DebugLog.logError("push result: " + httpResponse.body().string());
                }
            });

        } catch (Exception e) {
            System.err.println(e.toString());
        }
    }


    /**
     * Inner, not static, so it can reach items, context and confirmPush. The push button is hidden
     * here and shares this click listener with the row; onClick tells them apart by the clicked
     * view.
     */
    public class SuggestionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView title;
        public TextView subtitle;
        public Button pushButton;

        public SuggestionHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);

            ImageView countryPhoto = (ImageView) itemView.findViewById(R.id.country_photo);

            pushButton = (Button) itemView.findViewById(R.id.pushbtn);
            ApiConfig.getValue(context.getApplicationContext(), "isad");
            pushButton.setVisibility(View.GONE);
            pushButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (v == pushButton) {
                confirmPush(getAdapterPosition());
            } else {

                // Sends WebActivity the link, the description as name, the news id and the image,
                // each read from items at the tapped position.
                Intent intent = new Intent(v.getContext(), WebActivity.class);
                intent.putExtra("link", items.get(getAdapterPosition()).getLink());
                intent.putExtra("name", items.get(getAdapterPosition()).getDescription());

                DebugLog.logError("" + items.get(getAdapterPosition()).getNewsId());

                DebugLog.logError("getTitle :" + items.get(getAdapterPosition()).getDescription());

                intent.putExtra("", items.get(getAdapterPosition()).getNewsId());
                intent.putExtra("img", items.get(getAdapterPosition()).getImage());
                context.startActivity(intent);
            }
        }
    }

}
