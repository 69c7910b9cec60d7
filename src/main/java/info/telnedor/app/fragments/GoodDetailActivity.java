/*
 * Shows one article that arrives in the launching intent as a serialized ArticleItem under "DATA":
 * its title, thumbnail, share, comment and like counters, and its comment list. onCreate copies
 * the item's fields into activity fields, starts an asynchronous comment fetch, and wires the
 * share, like, comment-send and video-link views. LikeApi, CommentWriteApi and CommentListApi
 * report back through this activity's callbacks, which switch to the UI thread before touching
 * views. Sending a comment needs a stored MYID, and without one the login screen opens. After a
 * successful comment write the list is fetched again. The back button and the home item both go
 * through handleExit.
 */
package info.telnedor.app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import app.eventbus.EventBus;

import app.feed.CommentAdapter;
import app.feed.DebugLog;
import app.feed.PageArgs;
import app.feed.SimpleShareSheet;

import app.remote.CommentListApi;
import app.remote.CommentWriteApi;
import app.remote.LikeApi;

import config.ApiConfig;

import model.ActionEvent;
import model.ArticleItem;
import model.CommentList;

import info.telnedor.app.APP;
import info.telnedor.app.R;

import java.util.regex.Pattern;

public class GoodDetailActivity  extends AppCompatActivity implements View.OnClickListener, LikeApi.LikeCallback, CommentWriteApi.CommentWriteCallback
                                                            ,CommentListApi.CommentListCallback {

    /**
     * Comment list; while it is opened, ListViewEX measures itself to the full height of its rows.
     */
    public ListViewEX replyListView;
    private enum PostType {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }



    TextView shareView;
    TextView likeView;
    TextView replyView;

    String title = "";
    String imageUrl = "";
    String thumbUrl = "";
    String category;
    /**
     * Counters parsed from the item's strings and shown in the three action labels; likeCount
     * changes locally after a successful like.
     */
    int shareCount = 0;
    int replyCount = 0;
    int likeCount = 77;
    String articleId = "";
    /**
     * Replaced in onCreate by a link built from articleId when extras are present.
     */
    String shareLink;
    String shareImage = "";
    String videoLink = "";
    int count;

    ArticleItem item;

    CommentAdapter adapter;

    public GoodDetailActivity() {
    }

    @Override
    public void onCommentsLoaded(final CommentList cl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cl.getResult() == 1) {
                    adapter = new CommentAdapter( GoodDetailActivity.this, category, articleId);
                    adapter.updateComments(cl.getComments() );
                    replyListView.setAdapter(adapter);

                } else {
                    replyListView.setAdapter(null);
                }
            }
        });
    }

    public void loadComments() {
        // The comments come back asynchronously through onCommentsLoaded.
        CommentListApi.getInstance(GoodDetailActivity.this).fetchComments(GoodDetailActivity.this, ""+articleId);
    }

    /**
     * Finishes the activity unless the shared APP.exitCount is a positive multiple of 3, and
     * increments the counter on every call. For example, with a count of 0 the activity finishes
     * and the count becomes 1; with a count of 3 it stays open and the count becomes 4.
     */
    public void handleExit() {
        if (APP.exitCount <= 0 || APP.exitCount % 3 != 0) {
            finish();
        }
        APP.exitCount++;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    @SuppressWarnings("Duplicates")
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_good_detail);
        DebugLog.logDebug("this is log");
        // The cast requires the layout to declare this view as a ListViewEX.
        replyListView = (ListViewEX)findViewById(R.id.replylistview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        ImageView shareimageView = (ImageView) findViewById(R.id.kakaoshare);


        Bundle extras = getIntent().getExtras();

        TextView bodyText = (TextView)findViewById(R.id.content);
        ImageView mainthumbView1 = (ImageView)findViewById(R.id.main_image);

        // With no extras, every field keeps its initial value and the views show empty or default
        // text.
        if (extras != null) {

            // Integer.parseInt throws NumberFormatException if any counter string is not a plain
            // integer.
            item = (ArticleItem) getIntent().getSerializableExtra("DATA");
            title = item.getTitle();
            thumbUrl = item.getThumbUrl();
            shareCount = Integer.parseInt(item.getShareCount());
            replyCount = Integer.parseInt(item.getReplyCount());
            likeCount = Integer.parseInt(item.getLikeCount());
            category = item.getCategory();
            articleId = item.getArticleId();
            shareLink = item.getShareLink();
            shareImage = item.getShareImage();
            item.getVideoLink();

            String myid = ApiConfig.getValue(this,"MYID");

            extras.getString("tag");

            Glide.with(this).asDrawable().load(thumbUrl).into(mainthumbView1);

            bodyText.setText(title);

        }


        Log.e("","EXTRA  SNS UTIL NO  NEW11111111");
        DebugLog.logDebug("this is log 1");
        // Besides the fields copied above, this block reads videoLink, turns a null shareImage
        // into an empty string, and builds shareLink from articleId; for example, articleId "42"
        // gives a link ending in "?i=42".
        if (extras != null) {
            Log.e("","EXTRA  SNS UTIL NO  NEW2222222");
            DebugLog.logDebug("this is log 2");
            item = (ArticleItem) getIntent().getSerializableExtra("DATA");
            title = item.getTitle();
            thumbUrl = item.getThumbUrl();
            shareCount = Integer.parseInt(item.getShareCount());
            replyCount = Integer.parseInt(item.getReplyCount());
            likeCount = Integer.parseInt(item.getLikeCount());
            category = item.getCategory();
            articleId = item.getArticleId();
            category = item.getCategory();
            shareLink = item.getShareLink();
            shareImage = item.getShareImage();
            videoLink = item.getVideoLink();

            bodyText.setText(title);

            if(shareImage==null) shareImage = "";

            shareLink = "http://api.sharelink.example/app1.php?i="+articleId;

            DebugLog.logError("sharelink "+shareLink);
            DebugLog.logError("shareimg "+shareImage);
            DebugLog.logDebug("type "+category);
            DebugLog.logError("EXTRA  SNS UTIL NEW");
            DebugLog.logError("Text "+title);
            Html.fromHtml(title).toString();
        }
        Log.e("","EXTRA  SNS UTIL NO  NEW2222222");

        //게시글 정보전송을 한다
        loadComments();
        // loadComments has already started, but its result is applied later on the UI thread, so
        // the views looked up here are ready by then.
        shareView = (TextView) findViewById(R.id.goshare);
        likeView = (TextView) findViewById(R.id.golike);
        replyView = (TextView) findViewById(R.id.gorely);


        shareView.setText("공유 "+shareCount);
        replyView.setText("댓글 "+replyCount);
        likeView.setText("좋아요 "+likeCount);


        shareView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share sheet receives the link, the title, the image and an empty fourth
                // argument.
                SimpleShareSheet fragment =
                        new SimpleShareSheet(shareLink,title,shareImage,"");
                fragment.show(getSupportFragmentManager(), fragment.getTag());
            }
        } );


        likeView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The like is sent with the stored MYID, and the outcome is handled in
                // onLikeResult.
                LikeApi.getInstance(GoodDetailActivity.this).sendLike(GoodDetailActivity.this, articleId,ApiConfig.getValue( GoodDetailActivity.this,"MYID") );
            }
        } );
        final Button resendBtn = (Button) findViewById(R.id.sendbtn);
        final EditText edComment = (EditText) findViewById(R.id.edcomment);

        resendBtn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String myid = ApiConfig.getValue( GoodDetailActivity.this,"MYID");
                // An empty MYID opens LoginActivity and shows a toast, and the typed comment stays
                // in the box.
                if (myid.equals("")) {
                    Intent i = new Intent(GoodDetailActivity.this, LoginActivity.class);
                    startActivity(i);
                    Toast.makeText(GoodDetailActivity.this, "로그인을 하셔야합니다.!!", Toast.LENGTH_SHORT).show();
                } else {
                    final String nickname = ApiConfig.getValue( GoodDetailActivity.this,"MYNICKNAME");
                    InputMethodManager inputManager = (InputMethodManager) GoodDetailActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's current visibility.
                    inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    // The box is cleared right after the write is queued; the list refresh happens
                    // in onCommentWritten once the server answers.
                    CommentWriteApi.getInstance(GoodDetailActivity.this).writeComment(GoodDetailActivity.this, articleId, edComment.getText().toString(), nickname,myid );
                    edComment.setText("");
                    EventBus.getDefault().post(new PageArgs("UPDATE_MYUNG_COMMENT", "", count));

                }
            }
        });


        replyView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        } );

        final LinearLayout linklayout1 = (LinearLayout)findViewById(R.id.linklay);
        linklayout1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                if (videoLink.contains("http")) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(videoLink));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoLink));
                }
                startActivity(intent);
            }
        } );

        TextView vlink = (TextView)findViewById(R.id.vlink);
        final TextView vtitle = (TextView)findViewById(R.id.vtitle);

        // The video-link row is shown, and the main image hidden, only when the title contains one
        // of these four substrings.
        if(title.contains("youtube") || title.contains("youtu.be") || title.contains("kookje.co.kr") || title.contains("khan.co.kr")) {
            linklayout1.setVisibility(LinearLayout.VISIBLE);
            mainthumbView1.setVisibility(LinearLayout.GONE);

            Pattern p =Pattern.compile("\\W([\\w-]{9,})(\\W|$)");

            // Strip the raw link URLs out of the body text
            URLSpan[] urls = bodyText.getUrls();
            // Each URL found as a span is removed from the body text; if the text carries no URL
            // spans, the loop does nothing.
            for (URLSpan span : urls) {
                bodyText.setText(bodyText.getText().toString().replace(span.getURL(), ""));
            }
        } else {
            linklayout1.setVisibility(LinearLayout.GONE);
        }

        DebugLog.logError("image + "+imageUrl);
    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The home item goes through handleExit, and true is returned for every item, so no selection
     * passes on to the default handling.
     */
    @Override    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                handleExit();
                break;
        }
        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();


    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onLikeResult(final ActionEvent e) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "";
                if (e.getResult() == 1) {
                    likeCount++;
                    likeView.setText("좋아요 "+likeCount);
                    msg = "좋아요 성공";
                } else {
                    msg = e.getMessage();
                }

                Toast.makeText( GoodDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onCommentWritten(final ActionEvent e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (e.getResult() == 1) {
                    CommentListApi.getInstance(GoodDetailActivity.this).fetchComments(GoodDetailActivity.this, ""+articleId);
                }
                String msg = e.getMessage();
                Toast.makeText(GoodDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });



    }


}
