/*
 * Calls each app.remote client against an in-process StubServer, turns each callback into a
 * blocking result with await, and checks both the parsed answer and the form fields the server
 * recorded for that endpoint. Other tests check three things: failure answers are still parsed and
 * delivered; a transport failure or a non-JSON body gives 0 from every call; and PostDetailApi
 * calls back nothing for an empty body.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import config.ApiConfig;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import model.ActionEvent;
import model.CommentItem;
import model.CommentList;
import model.ListResult;
import model.SignupResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import server.StubServer;

/** The app.remote calls against the stand-in server; their callbacks come on OkHttp threads. */
@RunWith(RobolectricTestRunner.class)
public class RemoteApiTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() {
        // received(path) on this server gives the form fields recorded for that endpoint path.
        server = StubServer.startInProcess();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Hands the client a consumer that stores the result and releases the latch, then blocks up to
     * 10 s. If no callback arrives in that time the test fails with no callback, and a delivered
     * null is returned as null.
     */
    private static <T> T await(Consumer<Consumer<T>> call) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<T> result = new AtomicReference<>();
        call.accept(r -> {
            result.set(r);
            done.countDown();
        });
        assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
        return result.get();
    }

    /**
     * The id is appended to the push token, device id, both tokens and photo, so each signup's
     * recorded fields can be told apart.
     */
    private SignupResult facebook(String id) throws InterruptedException {
        return await(cb -> FacebookSignupApi.getInstance(context).signUpWithFacebook(cb::accept,
                "a@b.example", "pw", "Nick", "push-" + id, "device-" + id, "fbtoken-" + id, "fb-" + id, "http://img/" + id));
    }

    /**
     * Reads the comments of post 101, requiring result 1, and returns the first one with exactly
     * that text, or null, so callers can check presence after a write and absence after a delete.
     */
    private CommentItem find(String text) throws InterruptedException {
        CommentList list = await(cb -> CommentListApi.getInstance(context).fetchComments(cb::accept, "101"));
        assertEquals(1, list.getResult());
        for (CommentItem c : list.getComments()) if (c.getComment().equals(text)) return c;
        return null;
    }

    @Test
    public void signupsSendTheirValuesUnderTheirFormKeys() throws InterruptedException {
        SignupResult fb = facebook("1");
        assertEquals(1, fb.getResult());
        assertEquals("http://img/1", fb.getPhoto());
        // Comparing the whole map pins each positional String argument to its key, for example the
        // fifth argument to pushToken and the sixth to deviceid. A swap of same-typed parameters
        // would break this without a compile error.
        assertEquals(Map.of("email", "a@b.example", "passwd", "pw", "nickname", "Nick", "deviceid", "device-1",
                "pushToken", "push-1", "fbid", "fb-1", "fbtoken", "fbtoken-1", "fbimg", "http://img/1"),
                server.received("/_service_signup_facebook.php"));

        // A null photo must be sent as an empty kas_img and come back as an empty photo.
        SignupResult kakao = await(cb -> KakaoSignupApi.getInstance(context).signUpWithKakao(cb::accept,
                "", "", "Kim", "push-k", "device-k", "kastoken-k", "kakao-k", null));
        assertEquals(1, kakao.getResult());
        assertEquals("", kakao.getPhoto());
        assertEquals(Map.of("email", "", "passwd", "", "nickname", "Kim", "deviceid", "device-k",
                "pushToken", "push-k", "kakaoid", "kakao-k", "kas_token", "kastoken-k", "kas_img", ""),
                server.received("/_service_signup_kakao.php"));
    }

    @Test
    public void commentLikeAndDeleteSendTheirValuesUnderTheirFormKeys() throws InterruptedException {
        SignupResult me = facebook("2");
        ActionEvent written = await(cb -> CommentWriteApi.getInstance(context).writeComment(cb::accept, "101", "hello 2", "Nick", me.getUserId()));
        assertEquals(1, written.getResult());
        assertEquals(Map.of("bbsid", "101", "text", "hello 2", "uname", "Nick", "uid", me.getUserId()),
                server.received("/_service_write_myung_comment.php"));
        CommentItem mine = find("hello 2");
        assertEquals(me.getUserId(), mine.getUserId());
        // The comment fetch sends the post id under qid.
        assertEquals(Map.of("qid", "101"), server.received("/_service_get_comment_myung.php"));

        ActionEvent liked = await(cb -> LikeApi.getInstance(context).sendLike(cb::accept, "101", me.getUserId()));
        assertEquals(1, liked.getResult());
        assertEquals(Map.of("idx", "101", "uid", me.getUserId()), server.received("/_service_myung_like.php"));

        // The delete request records only idx, tid, uid and token, so the trailing 1 is not among
        // the sent fields, and its answer is read through getCode rather than getResult.
        ActionEvent deleted = await(cb -> CommentDeleteApi.getInstance(context).deleteComment(cb::accept,
                mine.getId(), me.getUserId(), "101", me.getToken(), "1"));
        assertEquals(1, deleted.getCode());
        assertEquals(Map.of("idx", mine.getId(), "tid", "101", "uid", me.getUserId(), "token", me.getToken()),
                server.received("/_service_delete_comment_myung.php"));
        assertNull(find("hello 2"));
    }

    @Test
    public void failedStatusIsStillParsedAndHandedOn() throws InterruptedException {
        SignupResult me = facebook("3");
        // The first like on post 102 succeeds, and a repeat by the same user returns result 0 with
        // a message, so a refusal still reaches the callback.
        ActionEvent first = await(cb -> LikeApi.getInstance(context).sendLike(cb::accept, "102", me.getUserId()));
        assertEquals(1, first.getResult());
        ActionEvent again = await(cb -> LikeApi.getInstance(context).sendLike(cb::accept, "102", me.getUserId()));
        assertEquals(0, again.getResult());
        assertFalse(again.getMessage().isEmpty());

        // Deleting comment 1, which this user did not write, gives code 0, and fetching comments
        // for post 999 gives result 0.
        ActionEvent notMine = await(cb -> CommentDeleteApi.getInstance(context).deleteComment(cb::accept,
                "1", me.getUserId(), "101", me.getToken(), "1"));
        assertEquals(0, notMine.getCode());
        CommentList none = await(cb -> CommentListApi.getInstance(context).fetchComments(cb::accept, "999"));
        assertEquals(0, none.getResult());
    }

    /** Every call's result (the delete's code): comments, write, like, delete, Facebook, Kakao, detail. */
    private List<Integer> everyCallsResult() throws InterruptedException {
        // The order is fixed, and the explicit type witnesses make each await's result type known
        // before getResult or getCode is chained.
        return List.of(RemoteApiTest.<CommentList>await(cb -> CommentListApi.getInstance(context).fetchComments(cb::accept, "101")).getResult(),
                RemoteApiTest.<ActionEvent>await(cb -> CommentWriteApi.getInstance(context).writeComment(cb::accept, "101", "hi", "Nick", "u1")).getResult(),
                RemoteApiTest.<ActionEvent>await(cb -> LikeApi.getInstance(context).sendLike(cb::accept, "101", "u1")).getResult(),
                RemoteApiTest.<ActionEvent>await(cb -> CommentDeleteApi.getInstance(context).deleteComment(cb::accept, "1", "u1", "101", "t", "1")).getCode(),
                RemoteApiTest.<SignupResult>await(cb -> FacebookSignupApi.getInstance(context).signUpWithFacebook(cb::accept, "", "", "N", "p", "d", "t", "f", "")).getResult(),
                RemoteApiTest.<SignupResult>await(cb -> KakaoSignupApi.getInstance(context).signUpWithKakao(cb::accept, "", "", "N", "p", "d", "t", "k", "")).getResult(),
                RemoteApiTest.<ListResult>await(cb -> PostDetailApi.getInstance(context).fetchDetail(cb::accept, "101")).getResult());
    }

    @Test
    public void aTransportFailureOrABodyThatIsNotJsonIsAFailedAnswer() throws InterruptedException {
        // Only the proxy port is changed, so requests reach a port where nothing listens. Every
        // call must then call back with 0 rather than stay silent, and the finally block restores
        // the port for later requests.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing answers there
        try {
            assertEquals(List.of(0, 0, 0, 0, 0, 0, 0), everyCallsResult());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // A body that fails JSON parsing must also yield 0 from all seven calls; baseUrl is
        // static, so it is restored in finally.
        String baseUrl = ApiConfig.baseUrl;
        ApiConfig.baseUrl = "http://news.telnedor.example/news/n1?"; // a news page, in HTML
        try {
            assertEquals(List.of(0, 0, 0, 0, 0, 0, 0), everyCallsResult());
        } finally {
            ApiConfig.baseUrl = baseUrl;
        }
    }

    @Test
    public void postDetailHandsOnNothingForAnEmptyBody() throws InterruptedException {
        ListResult found = await(cb -> PostDetailApi.getInstance(context).fetchDetail(cb::accept, "101"));
        assertEquals(1, found.getResult());
        assertEquals("101", found.getItems().get(0).getArticleId());

        String baseUrl = ApiConfig.baseUrl;
        // An empty body is the one case where PostDetailApi never calls back, unlike the 0 it
        // gives on the failures above, so 2 s of silence is the pass condition.
        ApiConfig.baseUrl = "http://nothing.telnedor.example/";
        try {
            CountDownLatch called = new CountDownLatch(1);
            PostDetailApi.getInstance(context).fetchDetail(r -> called.countDown(), "101");
            assertFalse(called.await(2, TimeUnit.SECONDS));
        } finally {
            ApiConfig.baseUrl = baseUrl;
        }
    }
}
