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

import ui.binding.WebBinding;

import app.feed.DebugLog;
import app.feed.PageArgs;
import app.feed.ShareSheet;

import im.delight.android.webview.AdvancedWebView;

import info.telnedor.app.APP;
import info.telnedor.app.R;

import java.io.IOException;

import nb.i_2;

import config.ApiConfig;

import ua.a0_2;
import ua.c0_2;
import ua.e0_2;
import ua.f_2;
import ua.g_2;
import ua.u_2;

/**
 * Shows a page given by the "link" extra, with navigation, favorite, share and push buttons.
 */
public class WebActivity extends f.b_2 implements AdvancedWebView.Listener {
    private AdvancedWebView webView;
    WebBinding binding;
    ProgressDialog progressDialog;
    String link = "";
    String name = "";
    String imageUrl = "";
    String id = "";
    private String notificationId = "";
    Bundle extras = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        binding = WebBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        // Shown at the end of onCreate and again on every page start. A page error dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("기사를 로딩중입니다. 잠시만 기다려주세요.");
        progressDialog.setCancelable(true);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Horizontal);
        // Permits network calls on the main thread. sendPush loads the page synchronously from a
        // dialog button.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        this.webView = (AdvancedWebView) this.findViewById(R.id.webview);
        this.webView.setListener(this, this);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        this.extras = extras;
        // Keys read here: "link", "name", "img", "id". Without extras, nothing is loaded.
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
                showPushConfirm(name, name, link, id);
            }
        });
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

                // Reloads the original extra rather than the current page, so the launching intent
                // must carry extras.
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


        progressDialog.show();
    }


    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // The isFinishing check keeps a dialog from being shown for an activity that is already
        // closing.
        if (progressDialog != null) {
            if (!progressDialog.isShowing() && !this.isFinishing()) {
                progressDialog.show();
            }
        }
    }


    @Override
    public void G(String url) {
        if (!this.isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void E(String url) {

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



    public void showPushConfirm(String name, String desc, String link, String imageUrl){


        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.o("Confirm");
        builder.h("푸쉬를 보낼까요?");
        builder.l("네", new DialogInterface.OnClickListener()

        {
            public void onClick(DialogInterface dialog, int whichButton) {

                sendPush(link, "Y");

                dialog.dismiss();     //닫기
            }
        });


        builder.i("아니요", new DialogInterface.OnClickListener()

        {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();     //닫기
            }
        });

        androidx.appcompat.app.AlertDialog alertDialog = builder.a();
        alertDialog.show();

    }

    /**
     * Counts 0, 1 and 2 close the screen, and 3 keeps it open. The count still increments, so the
     * next tap (count 4) closes it. Counts 6 and 9 keep it open in the same way.
     */
    public void closeAndCount() {
        // only every third close after the first one keeps the screen open
        if (APP.closeCount <= 0 || APP.closeCount % 3 != 0) {
            finish();
        }
        APP.closeCount++;
    }

    String pushResponse;
    /**
     * Reads og:title, og:description and og:image from the page, then posts them to the push
     * endpoint. The response body is kept in pushResponse.
     */
    public void sendPush(final String pageUrl, String pushYN) {
        try {

            i_2 document = kb.c_2.a(pageUrl).get();

            String name = document.z0("meta[property=og:title]").k().c("content");
            String description = document.z0("meta[property=og:description]").get(0).c("content");
            imageUrl = document.z0("meta[property=og:image]").get(0).c("content");

            DebugLog.logError("imae : " + imageUrl);
            DebugLog.logError("title : " + name);
            DebugLog.logError("description : " + description);


            String pnsendUrl = ApiConfig.DOMAIN_URL + "gx_reqpush.php";
            // Form values are blanked rather than passed as null.
            if (notificationId == null) notificationId = "";
            if (imageUrl == null) imageUrl = "";
            if (link == null) link = "";
            u_2 formBody = new u_2.a_2().a("title", name)
                    .a("desc", description)
                    .a("link", link)
                    .a("thumnail", imageUrl)
                    .a("nid", notificationId)
                    .a("pushYN", pushYN)
                    .b();
            try {

                c0_2 orequest = new c0_2.a_2()
                        .h(pnsendUrl)
                        .f(formBody)
                        .a();
                a0_2 client = new a0_2();
                client.u(orequest).L(new g_2() {
                    @Override
                    public void a(f_2 call, e0_2 rp) throws IOException {
                        pushResponse = rp.l().L();
                    }

                    @Override
                    public void b(f_2 call, IOException error) {

                    }
                });
            } catch (Exception e) {
                try {
                    throw e;
                } catch (Exception e1) {
                    System.err.println(e1.toString());
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * Keyed by the "id" extra. An unknown id is inserted, and a known one is deleted. The
     * launching intent must carry extras.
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
        hb.c_2.c().k(new PageArgs(0));
    }

    public void shareLink() {
        // Shares the URL currently shown, which may differ from the original "link" after
        // navigation.
        ShareSheet sheet = new ShareSheet(webView.getUrl(), name,  imageUrl, id);
        sheet.g2(R(), sheet.W());
    }

}
