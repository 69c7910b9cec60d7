/*
 * Shows a bottom sheet of share tabs for one page and, when given a link, first asks a server for
 * a short id for it. The constructor starts a background thread that reads the page's Open Graph
 * tags with Jsoup and posts them, with newsId, to ApiConfig.apiUrl through OkHttp; a successful
 * reply body becomes shortId. requestDone is set when that read fails or the post gets an answer
 * or a failure, and tabs 1, 2, 4 and 5 act only after that. Tabs 1, 4 and 5 share the
 * shortId-based URL when one arrived and the page link otherwise; tab 2 always shares the page
 * link.
 */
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
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.util.helper.log.Logger;

import info.telnedor.app.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import config.ApiConfig;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;

public class ShareSheet extends BottomSheetDialogFragment {

    private String link = "";
    private String title = "";
    /**
     * Starts as the constructor's src; fetchMetadata overwrites it with the page's og:image, even
     * when the page lacks that tag.
     */
    private String imageUrl = "";
    private String charset = "UTF-8";

    private String newsId = "";
    /**
     * Written from the fetch thread or an OkHttp callback thread and read on the main thread by
     * the tab listeners; volatile makes the write visible there. Because onResponse assigns
     * shortId before requestDone, a listener that sees true also sees that shortId.
     */
    public volatile boolean requestDone = false;

    /**
     * Stays empty until a successful server reply; every applink choice calls isEmpty on it, so it
     * must not be set to null.
     */
    String shortId = "";

    /**
     * Takes the page link, a title, an image URL and a news id, then lifts StrictMode checks for
     * the calling thread. Only a non-empty link starts fetchMetadata; otherwise requestDone stays
     * false and the guarded tabs ignore clicks.
     */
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

            // The page is read on a thread of its own, not on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    fetchMetadata(link);
                }
            }).start();
        }

    }

    /** For the system, which makes the sheet again with no arguments when it restores it. */
    public ShareSheet() {
    }

    /**
     * Offers the title and the link, one per line, to any app that takes plain text, through the
     * system chooser.
     */
    public void shareText() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");

        // With title "news" and shortId "42" the text is news, a line break, then the short-link
        // URL with 42 as its id; with no shortId the page link is used as is.
        String applink = shortId.isEmpty() ? this.link : "http://api.sharefeed.example/appurl.php?id=" + shortId;

        sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + applink);

        startActivity(Intent.createChooser(sendIntent, ""));
    }

    /**
     * Sends a Kakao feed message whose content and single button both open applink, with the title
     * also as description and imgSrcLink as the picture. The result comes back through the
     * callback; a failure is only logged and success does nothing.
     */
    private void sendLink(String title, String link, String imgSrcLink) {

        String applink = shortId.isEmpty() ? this.link : "http://api.sharefeed.example/appurl.php?id=" + shortId;


        DebugLog.logError("title :" + title);
        DebugLog.logError("applink :" + applink);
        DebugLog.logError("imgSrcLink :" + imgSrcLink);

        final FeedTemplate feedTemplate = FeedTemplate.newBuilder(ContentObject.newBuilder(title, imgSrcLink, LinkObject.newBuilder().setWebUrl(applink).setMobileWebUrl(applink).build()).setDescrption(title).build())
                .addButton(new ButtonObject("", LinkObject.newBuilder().setWebUrl(applink).setMobileWebUrl(applink).build()))
                .build();

        KakaoLinkService.getInstance().sendDefault(getContext(), feedTemplate, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onSuccess(KakaoLinkResponse result) {
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.e(errorResult.toString());
            }
        });

    }


    /**
     * Jsoup's get blocks until the page arrives. The local title and description go only into the
     * form post, so the sheet keeps sharing the constructor's title, while imageUrl is replaced by
     * the page's image.
     */
    public void fetchMetadata(String link) {
        try {
            Document document = Jsoup.connect(link).get();

            // A tag the page lacks reads as "".
            String title = document.select("meta[property=og:title]").attr("content");
            String description = document.select("meta[property=og:description]").attr("content");
            imageUrl = document.select("meta[property=og:image]").attr("content");

            DebugLog.logError("imae : " + imageUrl);
            DebugLog.logError("title : " + title);
            DebugLog.logError("description : " + description);


            String preUrl = ApiConfig.apiUrl;

            // FormBody.add rejects null values, so these fields are turned into empty strings
            // first; Jsoup's attr does not return null, so title and description need no guard.
            if (newsId == null) {
                newsId = "";
            }
            if (imageUrl == null) {
                imageUrl = "";
            }
            if (this.link == null) {
                this.link = "";
            }


            FormBody body = new FormBody.Builder()
                    .add("title", title)
                    .add("desc", description)
                    .add("link", this.link)
                    .add("thumnail", imageUrl)
                    .add("", newsId)
                    .add("pushYN", "")
                    .build();
            try {
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(preUrl)
                        .post(body)
                        .build();


                // enqueue returns at once; the callbacks run on an OkHttp worker thread, which is
                // why requestDone is volatile.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call httpCall, IOException e) {
                        // A failed request still opens the tabs; they share the page link since
                        // shortId stays empty.
                        requestDone = true;
                    }

                    @Override
                    public void onResponse(Call call, Response httpResponse) throws IOException {

                        // The body is read before the status check; string() consumes and closes
                        // it, so it can be read only once.
                        String answer = httpResponse.body().string();
                        // Only a successful answer is a short id; else the page link is shared.
                        if (httpResponse.isSuccessful()) shortId = answer;
                        requestDone = true;
                    }
                });

            } catch (Exception e) {
                System.err.println(e.toString());
            }


        } catch (IOException e) {
            e.printStackTrace();
            // Without the page there is no short id; the tabs share the page's own link.
            requestDone = true;
        }
    }

    /**
     * Hands the title plus the page link to KakaoStoryLink, with a map giving the title as both
     * title and desc, the current imageUrl as a one-item array and type article. When isInstalled
     * reports false it shows an alert and returns instead.
     */
    public void shareToKakaoStory(View view) throws PackageManager.NameNotFoundException, UnsupportedEncodingException {

        Map<String, Object> urlInfoAndroid = new Hashtable<String, Object>(1);
        urlInfoAndroid.put("title", title);
        urlInfoAndroid.put("desc", title);
        urlInfoAndroid.put("imageurl", new String[]{imageUrl});
        urlInfoAndroid.put("type", "article");

        KakaoStoryLink kakaoLink = KakaoStoryLink.getInstance(getActivity().getApplicationContext());

        if (!kakaoLink.isInstalled()) {
            showMessage("Not installed KakaoStory.");
            return;
        }

        kakaoLink.openStoryLink(getActivity(), title + "\n" + link,
                getActivity().getPackageName(),
                "1",
                "",
                charset,
                urlInfoAndroid);
    }

    /**
     * Alert titled with the app name and a single OK button that only closes it.
     */
    private void showMessage(String message) {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Static entry used by tab 1; it forwards to the private sendLink.
     */
    static void share(ShareSheet sheet, String title, String link, String stringExtra) {
        sheet.sendLink(title, link, stringExtra);
    }

    /**
     * Opens a post-creation screen through the bandapp URI scheme with the title and applink as
     * its text, URL-encoded as UTF-8.
     */
    public void shareToBand() {
        PackageManager pm = getContext().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage("com.nhn.android.band");

        String applink = shortId.isEmpty() ? this.link : "http://api.sharefeed.example/appurl.php?id=" + shortId;
        DebugLog.logError("applink " + applink);
        Uri uri = null;
        try {
            // URLEncoder turns the line break and reserved characters into escapes: title "news"
            // with applink "a?b=1" gives text=news%0Aa%3Fb%3D1.
            uri = Uri.parse("bandapp://create/post?text=" + URLEncoder.encode(title + "\n" + applink, "utf-8"));
            Intent postIntent = new Intent(Intent.ACTION_VIEW, uri);

            startActivity(postIntent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates the sheet layout and wires its five tabs; tab 3 is hidden and only logs. Clicks on
     * tabs 1, 2, 4 and 5 made before requestDone is true are dropped, not queued, so the user must
     * tap again once the server has answered.
     */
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
                    // Stores a value under the page link; SuggestionAdapter reads the value stored
                    // under an item's link to colour its push button. Tabs 1 and 2 store it before
                    // sharing.
                    ApiConfig.setValue(getContext(), ShareSheet.this.link, "");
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
                        ApiConfig.setValue(getContext(), ShareSheet.this.link, "");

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
                    // Tabs 4 and 5 store it after starting the share; startActivity returns
                    // without waiting for the other app.
                    ApiConfig.setValue(getContext(), ShareSheet.this.link, "");
                }
            }
        });
        tab5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (requestDone) {
                    DebugLog.logError("TAB5");
                    shareText();
                    ApiConfig.setValue(getContext(), ShareSheet.this.link, "");
                }
            }
        });

        return view;
    }


}
