/*
 * Shows a page in an AdvancedWebView with toolbar buttons for close, bookmark, back, forward, home
 * and share. onCreate copies link, name, img and id from the intent extras, loads the link and
 * shows a progress dialog. The Listener callbacks show the dialog again on each page start and
 * dismiss it on finish or error. The bookmark button toggles the id in the app's favorite database
 * and posts a PageArgs event. The push button, hidden from the start, leads through
 * showPushConfirm to sendPush, which reads the page's Open Graph tags and posts them as a form to
 * the server's push endpoint.
 */
package info.telnedor.app.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ui.binding.WebBinding;

import app.feed.DebugLog;
import app.feed.PageArgs;
import app.feed.ShareSheet;

import im.delight.android.webview.AdvancedWebView;

import info.telnedor.app.APP;
import info.telnedor.app.R;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import config.ApiConfig;

import app.eventbus.EventBus;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

public class WebActivity extends AppCompatActivity implements AdvancedWebView.Listener {
    private AdvancedWebView webView;
    WebBinding binding;
    ProgressDialog progressDialog;
    String link = "";
    String name = "";
    String imageUrl = "";
    String id = "";
    private String notificationId = "";
    /**
     * Kept for the home and bookmark handlers, which read the original extras again. It stays null
     * when the activity starts without extras.
     */
    Bundle extras = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        binding = WebBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("기사를 로딩중입니다. 잠시만 기다려주세요.");
        // Cancelable, so the back key can close the spinner while a slow page loads.
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Permits network calls on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        this.webView = (AdvancedWebView) this.findViewById(R.id.webview);
        // Registers this activity both as the host activity and as the listener for page events.
        this.webView.setListener(this, this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        this.extras = extras;
        // Without extras nothing is loaded, and the fields keep their empty defaults.
        if (extras != null) {
            link = extras.getString("link");
            name = extras.getString("name");
            imageUrl = extras.getString("img");
            id= extras.getString("id");
            this.webView.loadUrl(link);

        }
        DebugLog.logError("title : " + name);


        Button pushBtn = (Button) this.findViewById(R.id.pushbtn);
        pushBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showPushConfirm passes only its link argument on to sendPush.
                showPushConfirm(name, name, link, id);
            }
        });
        // Hidden at once, so this handler runs only if the button is made visible again.
        pushBtn.setVisibility(View.GONE);


        Button close = (Button) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                closeAndCount();
            }
        });


        Button bookmark = (Button) findViewById(R.id.bookmark);
        bookmark.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                toggleFavorite();

            }
        });

        Button prev = (Button) findViewById(R.id.prev);
        prev.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                webView.goBack();

            }
        });

        Button forward = (Button) findViewById(R.id.forward);
        forward.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                webView.goForward();

            }
        });

        Button home = (Button) findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Reloads the link from the extras, not from the field, returning to the first
                // page whatever has been browsed since.
                String link = extras.getString("link");
                webView.loadUrl(link);
            }
        });

        Button share = (Button) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                shareLink();
            }
        });


        // Shown last, so the first onPageStarted finds it already showing.
        progressDialog.show();
    }


    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        if (progressDialog != null) {
            // A dialog cannot be shown for a finishing activity, hence the isFinishing check here
            // and before each dismiss.
            if (!progressDialog.isShowing() && !this.isFinishing()) {
                progressDialog.show();
            }
        }
    }


    @Override
    public void onPageFinished(String url) {
        if (!this.isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * External page requests and download requests are ignored.
     */
    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength, String extra) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

        if (!this.isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }



    /**
     * sendPush runs on a new thread because it fetches the page and blocks. The dialog closes
     * without waiting for the send.
     */
    public void showPushConfirm(String name, String desc, String link, String imageUrl){


        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("Confirm");
        builder.setMessage("푸쉬를 보낼까요?");
        builder.setPositiveButton("네", new DialogInterface.OnClickListener()

        {
            public void onClick(DialogInterface dialog, int whichButton) {

                new Thread(new Runnable() {
                    public void run() {
                        sendPush(link, "Y");
                    }
                }).start();

                dialog.dismiss();     //닫기
            }
        });


        builder.setNegativeButton("아니요", new DialogInterface.OnClickListener()

        {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();     //닫기
            }
        });

        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    public void closeAndCount() {
        // only every third close after the first one keeps the screen open
        if (APP.closeCount <= 0 || APP.closeCount % 3 != 0) {
            finish();
        }
        APP.closeCount++;
    }

    /**
     * Written on an OkHttp thread with the raw reply; nothing in this class reads it.
     */
    String pushResponse;
    /**
     * Blocks while Jsoup fetches pageUrl on the calling thread, and an IOException there sends
     * nothing. Title, description and image come from the fetched page, but the form's link comes
     * from the activity's link field rather than pageUrl.
     */
    public void sendPush(final String pageUrl, String pushYN) {
        try {

            Document document = Jsoup.connect(pageUrl).get();

            // A tag the page lacks reads as "".
            String name = document.select("meta[property=og:title]").attr("content");
            String description = document.select("meta[property=og:description]").attr("content");
            imageUrl = document.select("meta[property=og:image]").attr("content");

            DebugLog.logError("imae : " + imageUrl);
            DebugLog.logError("title : " + name);
            DebugLog.logError("description : " + description);


            String pushUrl = ApiConfig.DOMAIN_URL + "gx_reqpush.php";
            // FormBody.Builder.add rejects null values, so null fields are replaced by empty
            // strings first.
            if (notificationId == null) notificationId = "";
            if (imageUrl == null) imageUrl = "";
            if (link == null) link = "";
            FormBody formBody = new FormBody.Builder().add("title", name)
                    .add("desc", description)
                    .add("link", link)
                    .add("thumnail", imageUrl)
                    .add("nid", notificationId)
                    .add("pushYN", pushYN)
                    .build();
            try {

                Request request = new Request.Builder()
                        .url(pushUrl)
                        .post(formBody)
                        .build();
                OkHttpClient client = new OkHttpClient();
                // The reply is handled asynchronously; sendPush returns once the call is enqueued.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response rp) throws IOException {
                        pushResponse = rp.body().string();
                    }

                    @Override
                    public void onFailure(Call call, IOException error) {

                    }
                });
            } catch (Exception e) {
                System.err.println(e.toString());
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Looks up the id from the extras. If it is absent, it is inserted with the name, the link and
     * four empty fields; if present, it is deleted. Either way, a PageArgs(0) event then goes to
     * the default EventBus for any subscriber.
     */
    public void toggleFavorite() {

        if(APP.getInstance(this).getFavoriteDb().find(extras.getString("id"))==null) {
            Toast.makeText(this, "즐겨찾기 등록 ", Toast.LENGTH_SHORT).show();
            APP.getInstance(this).getFavoriteDb().insert(
                    extras.getString("id"),
                    extras.getString("name"),
                    extras.getString("link"),
                    "", "", "", ""
            );

        }else{
            APP.getInstance(this).getFavoriteDb().delete(extras.getString("id"));
            Toast.makeText(this, "즐겨찾기 헤제 ", Toast.LENGTH_SHORT).show();
        }

       DebugLog.logError("FAVV CNT "+ APP.getInstance(this).getFavoriteDb().findAll().size());
        EventBus.getDefault().post(new PageArgs(0));
    }

    public void shareLink() {
        // Shares the page currently shown, which may differ from the opening link, together with
        // the name, image and id fields.
        ShareSheet sheet = new ShareSheet(webView.getUrl(), name,  imageUrl, id);
        sheet.show(getSupportFragmentManager(), sheet.getTag());
    }

}
