/*
 * Shows the same five-tab share sheet as ShareSheet for one page, but with no server round trip:
 * the page link passed in is what every share path sends. enabled gates tabs 1, 2, 4 and 5 in
 * place of requestDone and starts true, so they work as soon as the sheet opens. Each of those
 * tabs also stores a value under the link through ApiConfig.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import config.ApiConfig;

public class SimpleShareSheet extends BottomSheetDialogFragment {

    private String link = "";
    private String title = "";
    private String imageUrl = "";
    /**
     * Encoding name passed to openStoryLink.
     */
    private String charset = "UTF-8";


    /**
     * Public and read at each click, so a change takes effect on the next tap; when false, tabs 1,
     * 2, 4 and 5 share nothing, though tabs 2 and 4 still log.
     */
    public boolean enabled = true;

    /**
     * Keeps the link, the title (replaced by "news" if null or empty) and src as imageUrl, and
     * fetches nothing; StrictMode checks are lifted for the calling thread.
     */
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

    /** For the system, which makes the sheet again with no arguments when it restores it. */
    public SimpleShareSheet() {
    }

    /**
     * System chooser for any app taking plain text; the text is the title and the link on two
     * lines.
     */
    public void shareText() {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");

        sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n" + link);

        startActivity(Intent.createChooser(sendIntent, ""));
    }

    /**
     * Kakao feed message whose content and button both open the link argument, with the title
     * reused as description; failures are only logged.
     */
    private void sendLink(String title, String link, String imgSrcLink) {

        DebugLog.logError("title :" + title);
        DebugLog.logError("applink :" + link);
        DebugLog.logError("imgSrcLink :" + imgSrcLink);

        final FeedTemplate feedTemplate = FeedTemplate.newBuilder(ContentObject.newBuilder(title, imgSrcLink, LinkObject.newBuilder().setWebUrl(link).setMobileWebUrl(link).build()).setDescrption(title).build())
                .addButton(new ButtonObject("", LinkObject.newBuilder().setWebUrl(link).setMobileWebUrl(link).build()))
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
     * Builds the story-link map from the title (as both title and desc), a one-item image array
     * and type article, then opens KakaoStoryLink with the title and link; if isInstalled reports
     * false, an alert is shown instead.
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
     * Alert with the app name as title and an OK button that only dismisses it.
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
     * Static hop from tab 1's listener to the private sendLink.
     */
    static void share(SimpleShareSheet sheet, String title, String link, String stringExtra) {
        sheet.sendLink(title, link, stringExtra);
    }

    /**
     * Opens a new post through the bandapp URI scheme; the title and link are URL-encoded as
     * UTF-8, so title "news" and link "a?b=1" give text=news%0Aa%3Fb%3D1.
     */
    public void shareToBand() {
        PackageManager pm = getContext().getPackageManager();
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


    /**
     * Inflates the layout and wires the tabs: 1 sends a Kakao feed message, 2 a story link, 4 a
     * bandapp post and 5 a plain-text share; 3 is hidden and only logs.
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

                if (enabled) {
                    // SuggestionAdapter reads the value stored under an item's link to colour its
                    // push button; tabs 1 and 2 store it before sharing, tabs 4 and 5 after
                    // starting the share.
                    ApiConfig.setValue(getContext(), SimpleShareSheet.this.link, "");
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
                        ApiConfig.setValue(getContext(), SimpleShareSheet.this.link, "");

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
                // TAB4 is logged before the enabled check, so it appears even when the tab is off.
                if (enabled) {
                    shareToBand();
                    ApiConfig.setValue(getContext(), SimpleShareSheet.this.link, "");
                }
            }
        });
        tab5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (enabled) {
                    DebugLog.logError("TAB5");
                    shareText();
                    ApiConfig.setValue(getContext(), SimpleShareSheet.this.link, "");
                }
            }
        });

        return view;
    }

}
