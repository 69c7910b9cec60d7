/*
 * Tests the flow that turns a shared YouTube link into a pinned home-screen shortcut, and
 * PreviewActivity, which such a shortcut opens. share() builds ShortcutActivity from an
 * ACTION_SEND text intent. create() switches on pin support in Robolectric's ShortcutManager
 * shadow, taps the create button and returns the pinned shortcuts. A pinned shortcut's intent
 * carries EXTRA_LINK and EXTRA_TITLE, and preview() feeds those same extras to PreviewActivity.
 * The title and thumbnail arrive asynchronously from the StubServer, so the tests wait for them
 * with await().
 */
package info.telnedor.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {
    private static final String VIDEO = "https://www.youtube.com/watch?v=tlnVideo001";
    private static final String PLAYLIST = "https://www.youtube.com/playlist?list=PLtln01";

    @BeforeClass
    public static void startServer() {
        // The server is not kept in a field because these tests only check what the activities
        // show.
        StubServer.startInProcess();
    }

    /** OkHttp and Glide answer on their own threads and post to main: run the main looper and its clock until done, 10 s at most. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 50 ms and then advances the main looper's clock by 50 ms. The loop
        // stops once done holds or after 200 rounds. The final assertTrue fails the test when time
        // runs out, rather than letting it go on with partial state.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    private static ShortcutActivity share(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return Robolectric.buildActivity(ShortcutActivity.class, intent).setup().get();
    }

    private static List<ShortcutInfo> create(ShortcutActivity a) {
        ShortcutManager manager = a.getSystemService(ShortcutManager.class);
        // Pin support is switched on before the click so that the pin request path is taken.
        shadowOf(manager).setIsRequestPinShortcutSupported(true);
        a.binding.createButton.performClick();
        return manager.getPinnedShortcuts();
    }

    @Test
    public void sharedVideoGetsTitleAndThumbnailFromTheServerAndPinsAShortcut() throws Exception {
        // The extra &t=42 parameter must survive into the pinned link, while the title is still
        // looked up for the video itself.
        ShortcutActivity a = share(VIDEO + "&t=42");
        await(() -> a.binding.titleEdit.length() > 0 && a.binding.previewImage.getDrawable() != null);
        assertEquals("Telnedor news in five minutes", a.binding.titleEdit.getText().toString());
        List<ShortcutInfo> pinned = create(a);
        assertEquals(1, pinned.size());
        assertEquals("Telnedor news in five minutes", pinned.get(0).getShortLabel());
        Intent intent = pinned.get(0).getIntent();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(VIDEO + "&t=42", intent.getStringExtra(ShortcutActivity.EXTRA_LINK));
        assertEquals("Telnedor news in five minutes", intent.getStringExtra(ShortcutActivity.EXTRA_TITLE));
    }

    @Test
    public void playlistAndChannelTakeTheirDefaultLabelsWhenTheFieldIsEmpty() {
        List<ShortcutInfo> pinned = null;
        // Both activities run in the same application and share its ShortcutManager, so the list
        // returned by the last create() holds both shortcuts. The map keyed by link then checks
        // that each shortcut got its own default label.
        for (String link : new String[]{PLAYLIST, "https://www.youtube.com/channel/UCtln01"}) {
            ShortcutActivity a = share(link);
            assertEquals("", a.binding.titleEdit.getText().toString());
            pinned = create(a);
        }
        Map<String, String> labels = new HashMap<>();
        for (ShortcutInfo s : pinned) labels.put(s.getIntent().getStringExtra(ShortcutActivity.EXTRA_LINK), s.getShortLabel().toString());
        assertEquals(Map.of(PLAYLIST, "texts1", "https://www.youtube.com/channel/UCtln01", "texts12"), labels);
    }

    @Test
    public void videoIdComesFromWatchShortAndEmbedLinks() {
        // The activity is built without setup(), so extractVideoId is called as a plain method
        // without onCreate having run.
        ShortcutActivity a = Robolectric.buildActivity(ShortcutActivity.class).get();
        // Covers a watch link where v is not the first parameter, a short link, and an embed path;
        // the query parts after the id are dropped. The underscore case shows that '_' is kept in
        // an id, and PreviewActivity's own version also accepts a link without a scheme.
        assertEquals("tlnVideo001", a.extractVideoId("https://m.youtube.com/watch?feature=share&v=tlnVideo001&t=3"));
        assertEquals("tlnVideo001", a.extractVideoId("https://youtu.be/tlnVideo001?si=x1"));
        assertEquals("tlnVideo001", a.extractVideoId("https://www.youtube.com/embed/tlnVideo001?start=5"));
        assertEquals("tln_Video01", a.extractVideoId("https://youtu.be/tln_Video01"));
        assertEquals("tln_Video01", Robolectric.buildActivity(PreviewActivity.class).get().extractVideoId("youtu.be/tln_Video01"));
    }

    private static PreviewActivity preview(String link, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class)
                .setAction(Intent.ACTION_MAIN).putExtra(ShortcutActivity.EXTRA_LINK, link)
                .putExtra(ShortcutActivity.EXTRA_TITLE, title);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    @Test
    public void previewStripsTheTimeMarkerLoadsTheThumbnailAndPlaysTheLink() throws Exception {
        // TIME_MARKER plus a millisecond number is appended to the link, and the play intent's
        // data must be VIDEO alone, so the preview strips the marker and everything after it.
        PreviewActivity p = preview(VIDEO + ShortcutActivity.TIME_MARKER + 1700000000000L, "Telnedor");
        await(() -> p.binding.previewImage.getDrawable() != null);
        assertTrue("the loaded thumbnail enables play", p.binding.playLayout.isEnabled());
        p.binding.playButton.performClick();
        Intent open = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(VIDEO), open.getData());
        // The preview finishes itself after handing the link to the viewer.
        assertTrue(p.isFinishing());
    }

    @Test
    public void previewShowsThePlaylistTitleAndEnablesPlay() {
        // For a playlist no thumbnail wait is needed; the title comes from the extra and play is
        // enabled right away.
        PreviewActivity p = preview(PLAYLIST, "My playlist");
        assertEquals("My playlist", p.binding.titleText.getText().toString());
        assertTrue(p.binding.playLayout.isEnabled());
    }
}
