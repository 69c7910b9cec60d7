/*
 * Opens GoodDetailActivity on an article fetched through PostDetailApi from an in-process
 * StubServer and checks its labels, comment list, share sheet, video link and recreation. It then
 * checks login gating of comment and like, author-only delete and repeat likes, back-press by
 * APP.exitCount, and LoginActivity storing the server's answer in ApiConfig. Answers arrive on
 * other threads, so tests wait with until, which idles the main looper between sleeps.
 */
package info.telnedor.app.fragments;

import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.feed.SimpleShareSheet;
import app.remote.PostDetailApi;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.kakao.auth.Session;
import config.ApiConfig;
import info.telnedor.app.APP;
import info.telnedor.app.R;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import model.ListResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.StubServer;

/** Article details, comments and login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {
    private static final String PHOTO = "http://img.x/p.png";
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.startInProcess();
        // A fixed ANDROID_ID keeps anything derived from the device id stable across runs.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    /**
     * Runs up to 200 rounds of idling the main looper and sleeping 50 ms, about 10 s in all; the
     * final assert fails the test if the condition never held.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The article as the splash's idx2 link fetches it, in the "DATA" extra. */
    private static ActivityController<GoodDetailActivity> open(String idx) throws InterruptedException {
        // The detail is fetched first so that the Intent carries a real item, and the activity is
        // then set up and awaited until its adapter exists.
        AtomicReference<ListResult> found = new AtomicReference<>();
        PostDetailApi.getInstance(RuntimeEnvironment.getApplication()).fetchDetail(found::set, idx);
        until(() -> found.get() != null);
        Intent i = new Intent().putExtra("DATA", found.get().getItems().get(0));
        ActivityController<GoodDetailActivity> c = Robolectric.buildActivity(GoodDetailActivity.class, i).setup();
        until(() -> c.get().adapter != null);
        return c;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * For a stored login the activity has finished, MYID is u followed by digits and TOKEN is
     * non-empty; for a failed one all three are false. Nickname and photo must always match the
     * given values exactly, which are empty strings when nothing was stored.
     */
    private static void assertStored(Activity a, boolean stored, String nickname, String photo) {
        assertEquals(stored, a.isFinishing());
        assertEquals(stored, ApiConfig.getString(a, "MYID").matches("u\\d+"));
        assertEquals(stored, !ApiConfig.getString(a, "TOKEN").isEmpty());
        assertEquals(nickname, ApiConfig.getString(a, "MYNICKNAME"));
        assertEquals(photo, ApiConfig.getString(a, "MYPHOTO"));
    }

    @Test
    public void showsCountsCommentsShareAndTheVideoRow() throws InterruptedException {
        ActivityController<GoodDetailActivity> c = open("102");
        GoodDetailActivity a = c.get();
        // Article 102 is expected to show one share and one comment, while the like label is built
        // from the item's own count.
        assertEquals("공유 1", text(a, R.id.goshare));
        assertEquals("댓글 1", text(a, R.id.gorely));
        assertEquals("좋아요 " + a.item.getLikeCount(), text(a, R.id.golike));
        assertEquals("영상 잘 봤어요", a.adapter.comments.get(0).getComment());
        // Measuring the list after one row measured at an exact 480 width must set the list's
        // layout height to that row's height, so the list is as tall as its single row.
        int width = makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
        View row = a.adapter.getView(0, null, a.replyListView);
        row.measure(width, 0);
        a.replyListView.measure(width, makeMeasureSpec(1, View.MeasureSpec.AT_MOST));
        assertEquals(row.getMeasuredHeight(), a.replyListView.getLayoutParams().height);
        a.findViewById(R.id.goshare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.getSupportFragmentManager().getFragments().get(0) instanceof SimpleShareSheet);
        // Clicking the video row starts a view intent carrying the video's link.
        a.findViewById(R.id.linklay).performClick();
        assertEquals("https://www.youtube.com/watch?v=tlnVideo001", shadowOf(a).getNextStartedActivity().getDataString());
        c.recreate(); // the system makes the shown sheet again
        assertTrue(c.get().getSupportFragmentManager().getFragments().get(0) instanceof SimpleShareSheet);
    }

    @Test
    public void commentAndLikeNeedLoginAndOnlyTheAuthorDeletes() throws InterruptedException {
        GoodDetailActivity a = open("101").get();
        ((EditText) a.findViewById(R.id.edcomment)).setText("hello");
        // While logged out, send starts LoginActivity instead of posting.
        a.findViewById(R.id.sendbtn).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        // Opening the current Session lets LoginActivity finish its sign-up, after which its
        // stored values are checked.
        Session.getCurrentSession().open(7001, "Kim", PHOTO);
        until(() -> login.get().isFinishing());
        login.destroy();
        assertStored(login.get(), true, "Kim", PHOTO);

        int before = a.adapter.getCount();
        a.findViewById(R.id.sendbtn).performClick();
        until(() -> a.adapter.getCount() == before + 1);
        // Only the new comment, in the last row, shows its delete control, and every other row has
        // it INVISIBLE.
        for (int i = 0; i <= before; i++) {
            View delete = a.adapter.getView(i, null, a.replyListView).findViewById(R.id.delete);
            assertEquals(i == before ? View.VISIBLE : View.INVISIBLE, delete.getVisibility());
        }
        // Delete asks for confirmation, and the positive button must remove the row.
        a.adapter.getView(before, null, a.replyListView).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> a.adapter.getCount() == before);

        String liked = "좋아요 " + (Integer.parseInt(a.item.getLikeCount()) + 1);
        a.findViewById(R.id.golike).performClick();
        until(() -> text(a, R.id.golike).equals(liked));
        // A second like answers with a toast and leaves the label at the once-incremented count.
        a.findViewById(R.id.golike).performClick();
        until(() -> "이미 좋아요를 눌렀습니다".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(liked, text(a, R.id.golike));
    }

    @Test
    public void backFinishesOnExitCountsZeroToTwoAndStaysOnThree() {
        // Each pass sets the static count before building a new activity, so the count is the only
        // state the passes share.
        for (int count = 0; count < 4; count++) {
            APP.exitCount = count;
            GoodDetailActivity a = Robolectric.buildActivity(GoodDetailActivity.class).setup().get();
            a.onBackPressed();
            assertEquals(count != 3, a.isFinishing());
        }
    }

    /** Answered as GoogleSignIn reads it; the id token (a JWT) names the user. */
    @Test
    public void googleSignInStoresTheServersAnswerAndAFailedSignupNothing() throws Exception {
        // An empty subject makes the signup fail, so nothing is stored, and g-101 has no picture
        // claim, so an empty photo is expected.
        for (String sub : new String[] {"", "g-100", "g-101"}) {
            String photo = sub.equals("g-101") ? "" : PHOTO; // g-101's account has no profile photo
            ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
            // The sign-in button is a ViewGroup, so the click goes to its first child, which
            // starts the sign-in for a result.
            Activity a = login.get();
            ((ViewGroup) a.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
            IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            // The claims are single-quoted JSON, and the token's first and last parts are fixed;
            // only the middle part, the URL-safe Base64 of the claims, varies.
            String claims = "{'sub':'" + sub + "','name':'Goo','email':'g@x.example'" + (photo.isEmpty() ? "" : ",'picture':'" + photo + "'") + "}";
            String token = "e30." + Base64.getUrlEncoder().encodeToString(claims.getBytes()) + ".sig";
            GoogleSignInAccount account = GoogleSignInAccount.zab("{'tokenId':'" + token
                    + "','expirationTime':'0','grantedScopes':[],'obfuscatedIdentifier':'o" + sub + "'}");
            // The result carries the account under the googleSignInAccount extra.
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
            String fb = "/_service_signup_facebook.php";
            // This sign-in reaches the server through the same signup endpoint as
            // FacebookSignupApi, with the subject under fbid, so waiting for this subject ties the
            // check to the current pass.
            until(() -> server.received(fb) != null && sub.equals(server.received(fb).get("fbid")));
            // For an empty subject the next until passes at once, so this sleep is the only time
            // the answer has to be handled before the test asserts that nothing was stored.
            Thread.sleep(500);
            until(() -> sub.isEmpty() || a.isFinishing());
            assertStored(a, !sub.isEmpty(), sub.isEmpty() ? "" : "Goo", photo);
            login.destroy();
        }
    }
}
