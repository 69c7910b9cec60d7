package app.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts to KakaoStory through its posting link, storylink://posting?post=...&urlinfo=...
 */
public class KakaoStoryLink {
    private static final String POSTING_URI = "storylink://posting";

    private final Context context;

    private KakaoStoryLink(Context context) {
        this.context = context;
    }

    public static KakaoStoryLink getInstance(Context context) {
        return new KakaoStoryLink(context);
    }

    /** Whether an installed app takes the posting link. */
    public boolean isInstalled() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(POSTING_URI));
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** Starts the posting link: the post text, the posting app and the shared page's info as JSON. */
    public void openStoryLink(Activity activity, String post, String appId, String appVersion,
                              String appName, String encoding, Map<String, Object> urlInfo)
            throws UnsupportedEncodingException {
        String uri = POSTING_URI
                + "?post=" + URLEncoder.encode(post, encoding)
                + "&appid=" + URLEncoder.encode(appId, encoding)
                + "&appver=" + URLEncoder.encode(appVersion, encoding)
                + "&appname=" + URLEncoder.encode(appName, encoding)
                + "&urlinfo=" + URLEncoder.encode(new JSONObject(urlInfo).toString(), encoding);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
