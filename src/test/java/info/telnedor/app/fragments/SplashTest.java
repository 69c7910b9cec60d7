/*
 * Tests IntroActivity's routing and CenterActivity's signup exchange against the StubServer.
 * route() builds the splash for an intent, waits for the activity it starts and checks that the
 * splash finishes only when it goes to CenterActivity. deepLink() builds browser-style VIEW
 * intents whose query chooses the target: idx opens WebActivity with that link, and idx2 opens
 * GoodDetailActivity with the post the server returns. The CenterActivity tests compare the values
 * stored through ApiConfig with the answer to a second, direct signup request made with OkHttp.
 */
package info.telnedor.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import config.ApiConfig;
import model.ArticleItem;
import server.StubServer;

import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The splash's routes and the center screen, as the start command starts them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Field initializers run once per test method, because JUnit makes a new instance for each
     * one.
     */
    private final StubServer server = StubServer.startInProcess();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // A device has an Android id, and an installed app its signing certificate (CenterActivity logs its hash).
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
    }

    /** Idles the main looper in real time (the splash's Timer, the server's answers) until done gives a value. */
    private static <T> T await(Supplier<T> done) throws InterruptedException {
        // Returns the first non-null value; 200 rounds with a 50 ms sleep give about 10 s before
        // the AssertionError.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = done.get();
            if (value != null) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private Intent route(Intent intent) throws InterruptedException {
        Activity splash = Robolectric.buildActivity(IntroActivity.class, intent.setClass(app, IntroActivity.class)).setup().get();
        Intent next = await(() -> shadowOf(splash).getNextStartedActivity());
        // The splash stays open when it opens WebActivity or the detail screen, and finishes when
        // it goes to CenterActivity; this assertion ties the two together for every route.
        assertEquals(next.getComponent().getClassName().equals(CenterActivity.class.getName()), splash.isFinishing());
        return next;
    }

    private static Intent deepLink(String query) {
        // A browser's VIEW intent carries extras; openNextScreen reads the data only then.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.sharefeed.example/?" + query)).putExtra("x", "y");
    }

    @Test
    public void launcherGoesToCenter() throws Exception {
        assertEquals(CenterActivity.class.getName(), route(new Intent(Intent.ACTION_MAIN)).getComponent().getClassName());
    }

    @Test
    public void idxLinkOpensWebWithThatLink() throws Exception {
        // The idx value must reach WebActivity unchanged as the "link" extra.
        Intent next = route(deepLink("idx=http://news.telnedor.example/news/n1"));
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://news.telnedor.example/news/n1", next.getStringExtra("link"));
    }

    @Test
    public void idx2OpensDetailWithServersPost() throws Exception {
        Intent next = route(deepLink("idx2=101"));
        assertEquals(GoodDetailActivity.class.getName(), next.getComponent().getClassName());
        // The DATA extra is a Serializable ArticleItem built from the server's post with id 101.
        ArticleItem item = (ArticleItem) next.getSerializableExtra("DATA");
        assertEquals("101", item.getArticleId());
        assertEquals("오늘의 명언: 시작이 반이다", item.getTitle());
    }

    @Test
    public void centerStoresSignupAnswer() throws Exception {
        Robolectric.buildActivity(CenterActivity.class).setup();
        // The lambda turns an empty MYID into null so that await keeps looping until signup has
        // stored a value.
        String myId = await(() -> ApiConfig.getValue(app, "MYID").isEmpty() ? null : ApiConfig.getValue(app, "MYID"));
        // The server finds the same user by device id: its answer must be what was stored.
        String regId = ApiConfig.getValue(app, "REGID");
        assertEquals(regId, server.received("/gx_signup_temp.php").get("pushToken"));
        // This blocking call runs on the test thread, off the main looper, and posts the same
        // deviceid and pushToken that CenterActivity sent.
        JSONObject answer = new JSONObject(new OkHttpClient().newCall(new Request.Builder()
                .url(ApiConfig.baseUrl + "gx_signup_temp.php")
                .post(new FormBody.Builder().add("deviceid", "device-1").add("pushToken", regId).build())
                .build()).execute().body().string());
        assertEquals(answer.getString("uid"), myId);
        assertEquals(answer.getString("token"), ApiConfig.getValue(app, "TOKEN"));
        assertEquals(answer.getString("isad"), ApiConfig.getValue(app, "isad"));
    }

    @Test
    public void centerStoresNothingOnRes0() throws Exception {
        // No device id: the server answers res 0.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        Robolectric.buildActivity(CenterActivity.class).setup();
        // Waits until the signup request has arrived with an empty deviceid and an empty androidid
        // is stored. The sleep and the extra idle that follow let the answer's handling run, if it
        // ever does, before the stored values are checked.
        await(() -> "".equals(ApiConfig.getValue(app, "androidid")) && server.received("/gx_signup_temp.php") != null
                && "".equals(server.received("/gx_signup_temp.php").get("deviceid")) ? true : null);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The concatenation is empty only if TOKEN, isad and MYID are all empty.
        assertEquals("", ApiConfig.getValue(app, "TOKEN") + ApiConfig.getValue(app, "isad") + ApiConfig.getValue(app, "MYID"));
    }

    @Test
    public void playButtonOpensYouTube() {
        CenterActivity center = Robolectric.buildActivity(CenterActivity.class).setup().get();
        // playButton1 must open a VIEW intent limited to the YouTube app package, with a
        // youtube.com address as its data.
        center.binding.playButton1.performClick();
        Intent intent = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.google.android.youtube", intent.getPackage());
        assertTrue(intent.getDataString().startsWith("https://www.youtube.com/"));
    }
}
