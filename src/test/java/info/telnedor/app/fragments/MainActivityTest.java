/*
 * Drives MainActivity under Robolectric against a StubServer started once for the whole class,
 * checking the tab titles, the breaking-news list and its swipe refresh, the site tabs with their
 * filter buttons and bookmarks, and the search bar. Each test builds the activity through start(),
 * which then calls settle() so that answers handled on background threads and posted to the main
 * thread are applied before any assertion. list() finds a tab's RecyclerView by fragment tag, and
 * texts() reads its rows through the adapter. The device id set before each test is the value the
 * push request is expected to carry.
 */
package info.telnedor.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;

import app.feed.FastNewsFragment;
import config.ApiConfig;
import info.telnedor.app.R;
import server.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so tests can read the form fields the server received, such as the push request's
     * deviceid, link and thumnail.
     */
    private static StubServer stub;

    @BeforeClass
    public static void server() {
        stub = StubServer.startInProcess();
    }

    @Before
    public void device() {
        // a device always has one; Robolectric starts without
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /**
     * Runs 40 rounds, each advancing the main looper's clock by 100 ms and then sleeping 40 ms in
     * real time: about 1.6 s of wall time and 4 s of looper time. The sleep gives background
     * threads time to answer and post, and the idle runs what they posted plus any delayed
     * main-thread work. An answer slower than this leaves old state for the following assertions.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
    }

    private static MainActivity start() throws InterruptedException {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return a;
    }

    private static RecyclerView list(MainActivity a, int tab) {
        // Tab n's fragment is tagged "f" + n, so tab 0 is "f0". A tab whose fragment is not yet
        // created makes this throw NullPointerException rather than fail an assertion.
        return a.getSupportFragmentManager().findFragmentByTag("f" + tab).getView().findViewById(R.id.okrecycle);
    }

    /** The texts of the list's rows, by the row's view id. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for every position, so rows the RecyclerView has
            // not laid out are read too; the result reflects the adapter's data, not what is on
            // screen.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            out.add(((TextView) row.itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tabsBreakingNewsAndRefresh() throws Exception {
        MainActivity a = start();
        TabLayout tabs = a.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(Arrays.asList("속보", "뉴스", "방송", "전문", "북마크"), titles);
        // A non-empty MYID shows that registration with the server finished during start().
        assertEquals("the device is registered", false, ApiConfig.getString(a, "MYID").isEmpty());

        RecyclerView fast = list(a, 0);
        // The titles are compared as a set because their order is not asserted. The count check
        // that follows is what rules out duplicates, which a set would hide.
        HashSet<String> server = new HashSet<>(Arrays.asList("국회 예산안 통과", "태풍 북상 중", "주가 사상 최고", "World markets rally", "태풍 피해 복구 시작"));
        assertEquals(server, new HashSet<>(texts(fast, R.id.title)));
        assertEquals("each item once", 5, fast.getAdapter().getItemCount());

        SwipeRefreshLayout swipe = ((FastNewsFragment) a.getSupportFragmentManager().findFragmentByTag("f0")).swipeRefresh;
        // The private mListener field of SwipeRefreshLayout is read by reflection so onRefresh can
        // be called directly, as a swipe would call it. This depends on the library keeping that
        // field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        settle();
        // Still 5 items after a refresh means the refresh replaces the list rather than appending
        // to it.
        assertEquals(5, fast.getAdapter().getItemCount());
        assertEquals(server, new HashSet<>(texts(fast, R.id.title)));
        assertEquals(false, swipe.isRefreshing());

        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing answers there: the refresh fails
        try {
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            settle();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The spinner must also stop when the refresh request fails.
        assertEquals(false, swipe.isRefreshing());

        // the push confirm sends the row's page with its og:image
        fast.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pushbtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Map<String, String> push = stub.received("/gx_reqpush.php");
        assertEquals("device-1", push.get("deviceid"));
        assertEquals(push.get("link").replace("//news.", "//img.") + ".jpg", push.get("thumnail"));

        fast.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(WebActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void siteTabsFilterOpenWebAndBookmark() throws Exception {
        start(); // the first start caches the news list, which the tabs of the next start read
        MainActivity a = start();
        // Each site tab lists its rows in the server's order, so these comparisons use lists, not
        // sets.
        assertEquals(Arrays.asList("텔네도르 일보", "경제 신문", "스포츠 매일", "IT 타임즈"), texts(list(a, 1), R.id.name));
        assertEquals(Arrays.asList("뉴스 방송", "경제 방송", "라디오 뉴스"), texts(list(a, 2), R.id.name));
        assertEquals(Arrays.asList("법률 저널", "의학 리뷰", "과학 노트"), texts(list(a, 3), R.id.name));

        View news = a.getSupportFragmentManager().findFragmentByTag("f1").getView();
        // bt3 narrows tab 1 to a single site and bt1 restores all four; settle() is needed because
        // the filter updates asynchronously.
        news.findViewById(R.id.bt3).performClick();
        settle();
        assertEquals(Arrays.asList("경제 신문"), texts(list(a, 1), R.id.name));
        news.findViewById(R.id.bt1).performClick();
        settle();
        assertEquals(4, list(a, 1).getAdapter().getItemCount());

        // The second row of the broadcast tab must pass its link, id and name to WebActivity.
        list(a, 2).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://news.telnedor.example/site/b2", web.getStringExtra("link"));
        assertEquals("b2", web.getStringExtra("id"));
        assertEquals("경제 방송", web.getStringExtra("name"));

        // the id it carries makes the bookmark work there; the bookmarks tab lists the site
        Robolectric.buildActivity(WebActivity.class, web).setup().get().findViewById(R.id.bookmark).performClick();
        // A third MainActivity is started so the bookmarks tab reads the database again after the
        // bookmark was added in WebActivity.
        assertEquals(Arrays.asList("경제 방송"), texts(list(start(), 4), R.id.name));
    }

    @Test
    public void searchListsMatchesOpensWebAndClearingReloads() throws Exception {
        MainActivity a = start();
        // Child 1 of the search bar is taken to be its suggestion list.
        RecyclerView suggestions = (RecyclerView) a.binding.searchBar.getChildAt(1);
        TextView field = a.binding.searchBar.getSearchEditText();
        field.setText("없는말");
        // Calling onEditorAction with IME_ACTION_SEARCH submits the query the way the keyboard's
        // search key does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(0, suggestions.getAdapter().getItemCount());
        assertEquals(View.GONE, suggestions.getVisibility());
        // The progress dialog must be dismissed even when no title matches.
        assertEquals("the progress dialog is gone", false, ShadowDialog.getLatestDialog().isShowing());

        field.setText("태풍");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // Only the titles that contain the query are listed, in the server's order.
        assertEquals(Arrays.asList("태풍 북상 중", "태풍 피해 복구 시작"), texts(suggestions, R.id.title));
        suggestions.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://news.telnedor.example/news/g2", web.getStringExtra("link"));
        assertEquals("g2", web.getStringExtra("id"));
        assertEquals("태풍 피해 복구 시작", web.getStringExtra("name"));

        // Clearing newsList and then emptying the field empties the suggestions at once. The news
        // list comes back only after settle(), which shows the reload is asynchronous.
        a.newsList = null;
        field.setText("");
        assertEquals(0, suggestions.getAdapter().getItemCount());
        settle();
        assertNotNull("the news list is loaded again", a.newsList);
    }
}
