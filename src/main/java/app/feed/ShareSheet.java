package app.feed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import info.telnedor.app.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import config.ApiConfig;
import ua.a0_2;
import ua.c0_2;
import ua.e0_2;
import ua.f_2;
import ua.g_2;
import ua.u_2;

public class ShareSheet extends BottomSheetDialogFragment {

    private String link = "";
    private String title = "";
    private String imageUrl = "";
    private String charset = "UTF-8";

    private String newsId = "";
    public boolean requestDone = false;

    String shortId = "";

    public ShareSheet(String link, String title, String src, String id) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        this.title = title;
        this.newsId = id;
        if (this.title == null || this.title.equals("")) {
            this.title = "news";
        }

        imageUrl = src;
        this.link = link;

        if (this.link != null && !this.link.equals("")) {
            DebugLog.logError("mnid : " + this.newsId);
            DebugLog.logError("link : " + this.link);

            fetchMetadata(this.link);
        }

    }

    public void shareText() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");

        String applink = "http://api.sharefeed.example/appurl.php?id=" + shortId;

        sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + applink);

        startActivity(Intent.createChooser(sendIntent, ""));
    }

    private void sendLink(String title, String link, String imgSrcLink) {

        String applink = "http://api.sharefeed.example/appurl.php?id=" + shortId;


        DebugLog.logError("title :" + title);
        DebugLog.logError("applink :" + applink);
        DebugLog.logError("imgSrcLink :" + imgSrcLink);

        final j9.c_2 feedTemplate = j9.c_2.c(j9.b_2.a(title, imgSrcLink, j9.d_2.a().g(applink).f(applink).e()).h(title).g())
                .a(new j9.a_2("", j9.d_2.a().g(applink).f(applink).e()))
                .b();

        g9.b_2.b().g(s(), feedTemplate, new l9.a_2<g9.a_2>() {
            @Override
            public void g(g9.a_2 result) {
            }

            @Override
            public void e(k9.c_2 errorResult) {
                y9.a_2.e(errorResult.toString());
            }
        });

    }


    public void fetchMetadata(String link) {
        try {
            nb.i_2 document = kb.c_2.a(link).get();

            String title = document.z0("meta[property=og:title]").k().c("content");
            String description = document.z0("meta[property=og:description]").get(0).c("content");
            imageUrl = document.z0("meta[property=og:image]").get(0).c("content");

            DebugLog.logError("imae : " + imageUrl);
            DebugLog.logError("title : " + title);
            DebugLog.logError("description : " + description);


            String preUrl = ApiConfig.apiUrl + "";

            if (newsId == null) {
                newsId = "";
            }
            if (imageUrl == null) {
                imageUrl = "";
            }
            if (this.link == null) {
                this.link = "";
            }


            u_2 body = new u_2.a_2()
                    .a("title", title)
                    .a("desc", description)
                    .a("link", this.link)
                    .a("thumnail", imageUrl)
                    .a("", newsId)
                    .a("pushYN", "")
                    .b();
            try {
                a0_2 client = new a0_2();

                c0_2 request = new c0_2.a_2()
                        .h(preUrl)
                        .f(body)
                        .a();


                client.u(request).L(new g_2() {
                    @Override
                    public void b(f_2 httpCall, IOException e) {
                        requestDone = true;
                    }

                    @Override
                    public void a(f_2 call, e0_2 httpResponse) throws IOException {

                        requestDone = true;

                        shortId = httpResponse.l().L();
                    }
                });

            } catch (Exception e) {
                System.err.println(e.toString());
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void shareToKakaoStory(View view) throws PackageManager.NameNotFoundException, UnsupportedEncodingException {

        Map<String, Object> urlInfoAndroid = new Hashtable<String, Object>(1);
        urlInfoAndroid.put("title", title);
        urlInfoAndroid.put("desc", title);
        urlInfoAndroid.put("imageurl", new String[]{imageUrl});
        urlInfoAndroid.put("type", "article");

        KakaoStoryLink kakaoLink = KakaoStoryLink.getInstance(f().getApplicationContext());

        if (!kakaoLink.isInstalled()) {
            showMessage("Not installed KakaoStory.");
            return;
        }

        kakaoLink.openStoryLink(f(), title + "\n" + link,
                f().getPackageName(),
                "1",
                "",
                charset,
                urlInfoAndroid);
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(f())
                .f(android.R.drawable.ic_dialog_alert)
                .n(R.string.app_name)
                .h(message)
                .k(android.R.string.ok, null)
                .a()
                .show();
    }

    @Override
    public void u0(Bundle savedInstanceState) {
        super.u0(savedInstanceState);


    }

    static void share(ShareSheet msproviderExtendedActions, String title, String link, String stringExtra) {
        msproviderExtendedActions.sendLink(title, link, stringExtra);
    }

    public void shareToBand() {
        PackageManager pm = s().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("com.nhn.android.band");

        String applink = "http://api.sharefeed.example/appurl.php?id=" + shortId;
        DebugLog.logError("applink " + applink);
        Uri uri = null;
        try {
            uri = Uri.parse("bandapp://create/post?text=" + URLEncoder.encode(title + "\n" + applink, "utf-8"));
            Intent postIntent = new Intent(Intent.ACTION_VIEW, uri);

            startActivity(postIntent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet_dialog, container, false);
        LinearLayout tab1 = (LinearLayout) view.findViewById(R.id.tab1);
        LinearLayout tab2 = (LinearLayout) view.findViewById(R.id.tab2);
        LinearLayout tab3 = (LinearLayout) view.findViewById(R.id.tab3);
        tab3.setVisibility(View.GONE);
        LinearLayout tab4 = (LinearLayout) view.findViewById(R.id.tab4);
        LinearLayout tab5 = (LinearLayout) view.findViewById(R.id.tab5);

        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requestDone) {
                    ApiConfig.setValue(s(), ShareSheet.this.link, "");
                    ShareSheet.share(ShareSheet.this, ShareSheet.this.title, ShareSheet.this.link, ShareSheet.this.imageUrl);
                    DebugLog.logError("TAB1");
                }
            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requestDone) {
                    try {
                        ApiConfig.setValue(s(), ShareSheet.this.link, "");

                        shareToKakaoStory(view);
                    } catch (PackageManager.NameNotFoundException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                DebugLog.logError("TAB2");
            }
        });
        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.logError("TAB3");
            }
        });
        tab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.logError("TAB4");
                if (requestDone) {
                    shareToBand();
                    ApiConfig.setValue(s(), ShareSheet.this.link, "");
                }
            }
        });
        tab5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requestDone) {
                    DebugLog.logError("TAB5");
                    shareText();
                    ApiConfig.setValue(s(), ShareSheet.this.link, "");
                }
            }
        });

        return view;
    }


}
