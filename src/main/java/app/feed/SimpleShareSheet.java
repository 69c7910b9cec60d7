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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import config.ApiConfig;

public class SimpleShareSheet extends BottomSheetDialogFragment {

    private String link = "";
    private String title = "";
    private String imageUrl = "";
    private String charset = "UTF-8";


    public boolean enabled = true;

    public SimpleShareSheet(String link, String title, String src, String id) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        this.title = title;

        if (this.title == null || this.title.equals("")) {
            this.title = "news";
        }

        imageUrl = src;
        this.link = link;

    }

    public void shareText() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");

        sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + link);

        startActivity(Intent.createChooser(sendIntent, ""));
    }

    private void sendLink(String title, String link, String imgSrcLink) {

        DebugLog.logError("title :" + title);
        DebugLog.logError("applink :" + link);
        DebugLog.logError("imgSrcLink :" + imgSrcLink);

        final j9.c_2 feedTemplate = j9.c_2.c(j9.b_2.a(title, imgSrcLink, j9.d_2.a().g(link).f(link).e()).h(title).g())
                .a(new j9.a_2("", j9.d_2.a().g(link).f(link).e()))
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

    static void share(SimpleShareSheet msproviderExtendedActions, String title, String link, String stringExtra) {
        msproviderExtendedActions.sendLink(title, link, stringExtra);
    }

    public void shareToBand() {
        PackageManager pm = s().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("com.nhn.android.band");

        Uri uri = null;
        try {
            uri = Uri.parse("bandapp://create/post?text=" + URLEncoder.encode(title + "\n" + link, "utf-8"));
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

                if (enabled) {
                    ApiConfig.setValue(s(), SimpleShareSheet.this.link, "");
                    SimpleShareSheet.share(SimpleShareSheet.this, SimpleShareSheet.this.title, SimpleShareSheet.this.link, SimpleShareSheet.this.imageUrl);
                    DebugLog.logError("TAB1");
                }
            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (enabled) {
                    try {
                        ApiConfig.setValue(s(), SimpleShareSheet.this.link, "");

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
                if (enabled) {
                    shareToBand();
                    ApiConfig.setValue(s(), SimpleShareSheet.this.link, "");
                }
            }
        });
        tab5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enabled) {
                    DebugLog.logError("TAB5");
                    shareText();
                    ApiConfig.setValue(s(), SimpleShareSheet.this.link, "");
                }
            }
        });

        return view;
    }

}
