/*
 * Tests WebActivity's bookmark, close, share and push buttons, with a fresh StubServer and
 * APP.closeCount reset before every test. start() opens page n1 with the name and id extras.
 * share() taps share and busy-waits on the ShareSheet's requestDone flag, because the short-id
 * request runs off the main thread. next() idles the main looper before reading the next started
 * activity, so intents posted from background answers are seen. Server-side checks read the form
 * sent to /gx_reqpush.php, which both the share sheet and the push confirm post.
 */
package info.telnedor.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.feed.ShareSheet;
import info.telnedor.app.APP;
import info.telnedor.app.FavoriteDb;
import info.telnedor.app.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String PAGE = "http://news.telnedor.example/news/n1";
    private static final String NAME = "국회 예산안";
    private static final String APPLINK = "http://api.sharefeed.example/appurl.php?id=";
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.startInProcess();
        // closeCount is static and outlives a test, and the close button's behaviour depends on
        // it, so it is reset here.
        APP.closeCount = 0;
    }

    private WebActivity start() {
        return start(PAGE).get();
    }

    private static ActivityController<WebActivity> start(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("link", link).putExtra("name", NAME).putExtra("id", "n1");
        return Robolectric.buildActivity(WebActivity.class, intent).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(WebActivity a) {
        idle();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps share and waits for the sheet's short id request to the server. */
    private ShareSheet share(WebActivity a) throws InterruptedException {
        a.findViewById(R.id.share).performClick();
        idle();
        // The share sheet is taken to be the activity's only fragment.
        ShareSheet sheet = (ShareSheet) a.getSupportFragmentManager().getFragments().get(0);
        // Waits at most 500 × 10 ms = 5 s. If the wait runs out, the sheet is returned anyway and
        // the later assertions are the ones that fail.
        for (int i = 0; i < 500 && !sheet.requestDone; i++) Thread.sleep(10);
        return sheet;
    }

    @Test
    public void bookmarkInsertsThenDeletesTheRow() {
        WebActivity a = start();
        FavoriteDb db = APP.getInstance(a).getFavoriteDb();
        a.findViewById(R.id.bookmark).performClick();
        // The bookmark button toggles: the first click inserts a row found by id n1, and the
        // second click deletes it.
        assertEquals(PAGE, db.find("n1").getLink());
        assertEquals(NAME, db.getFavorites().get(0).getName());
        a.findViewById(R.id.bookmark).performClick();
        assertNull(db.find("n1"));

        // With no id extra, the row is stored and found under a null id, and the insert shows the
        // bookmark toast.
        Intent noId = new Intent(a, WebActivity.class).putExtra("link", PAGE).putExtra("name", NAME).putExtra("img", "");
        WebActivity b = Robolectric.buildActivity(WebActivity.class, noId).setup().get();
        b.findViewById(R.id.bookmark).performClick();
        assertEquals("즐겨찾기 등록 ", ShadowToast.getTextOfLatestToast());
        assertEquals(NAME, db.find(null).getName());
        b.findViewById(R.id.bookmark).performClick();
        assertNull(db.find(null));
    }

    @Test
    public void closeFinishesOnCountsZeroToTwoAndStaysOpenOnThree() {
        // The activity must finish for counts 0, 1 and 2 and stay open at 3.
        for (int count = 0; count <= 3; count++) {
            APP.closeCount = count;
            WebActivity a = start();
            a.findViewById(R.id.close).performClick();
            assertEquals(count < 3, a.isFinishing());
        }
    }

    @Test
    public void shareCarriesTheShortIdFromTheServer() throws Exception {
        WebActivity a = start();
        ShareSheet sheet = share(a);
        Map<String, String> sent = server.received("/gx_reqpush.php");
        // The title sent is the page's own title, which differs from the NAME extra, so it is read
        // from the page rather than from the intent.
        assertEquals("국회 예산안 통과", sent.get("title"));
        assertEquals(PAGE, sent.get("link"));

        sheet.getView().findViewById(R.id.tab5).performClick();
        String text = next(a).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The share text is the name, a newline, then APPLINK followed by a short id of lowercase
        // letters and digits. The '?' in APPLINK is escaped because matches() takes a regular
        // expression.
        assertTrue(text, text.matches(NAME + "\n" + APPLINK.replace("?", "\\?") + "[0-9a-z]+"));

        sheet.getView().findViewById(R.id.tab4).performClick();
        Uri band = next(a).getData();
        // Only scheme, host and path are compared; the text query parameter must equal the plain
        // share text of tab5.
        assertEquals("bandapp://create/post", band.getScheme() + "://" + band.getHost() + band.getPath());
        assertEquals(text, band.getQueryParameter("text"));
    }

    @Test
    public void aPageWithoutOgImageOrNoPageAtAllStillShares() throws Exception {
        ActivityController<WebActivity> c = start("http://news.telnedor.example/article/103");
        ShareSheet sheet = share(c.get());
        // A page without og:image sends an empty thumnail, but it still receives a short id.
        assertEquals("", server.received("/gx_reqpush.php").get("thumnail"));
        sheet.getView().findViewById(R.id.tab5).performClick();
        String text = next(c.get()).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(NAME + "\n" + APPLINK));
        c.recreate(); // the system makes the shown sheet again
        assertTrue(c.get().getSupportFragmentManager().getFragments().get(0) instanceof ShareSheet);

        // no page, so no short id: the page's own link is shared
        String none = "http://news.telnedor.example/news/none";
        WebActivity b = start(none).get();
        share(b).getView().findViewById(R.id.tab5).performClick();
        // Without a page there is no short id, so the text is the name, a newline and the page's
        // link.
        assertEquals(NAME + "\n" + none, next(b).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void kakaoStoryNeedsItsAppThenStartsThePostingLink() throws Exception {
        WebActivity a = start();
        ShareSheet sheet = share(a);
        sheet.getView().findViewById(R.id.tab2).performClick();
        idle();
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        // Without an activity that can take the posting link, a message dialog is shown and
        // nothing is started.
        assertEquals("Not installed KakaoStory.", ((TextView) message.findViewById(android.R.id.message)).getText().toString());
        assertNull(next(a));

        // Registering an activity with a VIEW filter for the storylink scheme lets the intent
        // resolve, so the second tap starts the posting link.
        ComponentName story = new ComponentName("com.kakao.story", "com.kakao.story.Posting");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(story);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("storylink");
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(story, filter);
        sheet.getView().findViewById(R.id.tab2).performClick();
        Uri posting = next(a).getData();
        assertEquals("storylink://posting", posting.getScheme() + "://" + posting.getHost());
        // post carries the name, a newline and the page link; appid carries this package's name;
        // urlinfo is JSON that holds the title.
        assertEquals(NAME + "\n" + PAGE, posting.getQueryParameter("post"));
        assertEquals(a.getPackageName(), posting.getQueryParameter("appid"));
        assertTrue(posting.getQueryParameter("urlinfo").contains("\"title\":\"" + NAME + "\""));
    }

    @Test
    public void pushConfirmPostsThePagesOgValues() throws Exception {
        WebActivity a = start();
        a.findViewById(R.id.pushbtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Waits up to 5 s for the push answer, so the server's record of the form is complete
        // before it is read.
        for (int i = 0; i < 500 && a.pushResponse == null; i++) Thread.sleep(10);
        Map<String, String> sent = server.received("/gx_reqpush.php");
        assertEquals("국회 예산안 통과", sent.get("title"));
        assertEquals("올해 예산안이 본회의를 통과했다.", sent.get("desc"));
        // title, desc and thumnail come from the page's og tags, and pushYN is sent as Y.
        assertEquals("http://img.telnedor.example/news/n1.jpg", sent.get("thumnail"));
        assertEquals("Y", sent.get("pushYN"));
        assertEquals(PAGE, sent.get("link"));

        WebActivity b = start("http://news.telnedor.example/article/103").get();
        b.findViewById(R.id.pushbtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        for (int i = 0; i < 500 && b.pushResponse == null; i++) Thread.sleep(10);
        assertEquals("a page without og:image sends none", "", server.received("/gx_reqpush.php").get("thumnail"));
    }
}
