/*
 * Turns a shared YouTube link into a home-screen shortcut that later opens PreviewActivity.
 * parseIntent keeps the shared EXTRA_TEXT as the link and sorts it into playlist, channel or
 * single video. For a video, handleIntent fetches the title from the noembed service into
 * titleEdit and loads the thumbnail into previewImage. The create button runs createShortcut,
 * which reads back the edited title and the shown image, turns the image into a 96-pixel square
 * icon, and then either asks ShortcutManager to pin a shortcut or broadcasts the legacy
 * install-shortcut intent.
 */
package info.telnedor.app.fragments;

import com.bumptech.glide.load.engine.GlideException;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.RequestListener;
import com.google.android.gms.ads.AdRequest;

import ui.binding.ShortcutBinding;

import app.feed.DebugLog;

import info.telnedor.app.APP;
import info.telnedor.app.R;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.request.target.Target;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ShortcutActivity extends AppCompatActivity {
    /**
     * Below API 26 this marker is appended with the current milliseconds to the link extra, making
     * each such extra distinct. PreviewActivity splits it off before using the link.
     */
    public static String TIME_MARKER = "__System.currentTimeMillis__";
    public static String EXTRA_TITLE = "TITLE_KEY";
    public static String EXTRA_LINK = "YOUTUBE_LINK";
    private String videoId;
    private String title;
    private String link;
    private boolean isPlaylist;
    private boolean isChannel;
    private boolean newIntentReceived;

    /**
     * Same list and order as in PreviewActivity: extractVideoId tries them after stripHost, and
     * the last pattern always matches.
     */
    final String[] idPatterns = {"\\?vi?=([^&]*)", "watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9_\\-]*)"};
    ProgressDialog progressDialog;
    ShortcutBinding binding;
    AdRequest adRequest;


    /**
     * Both listener methods return false, so Glide puts the image into previewImage itself.
     * createShortcut later reads the icon back from that view, so a shortcut made before the
     * thumbnail arrives gets the ic_band fallback.
     */
    private void loadThumbnail(String videoId) {
        String url = "https://img.youtube.com/vi/" + videoId + "/0.jpg";
        com.bumptech.glide.Glide.with(this)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .into(binding.previewImage);
    }

    /**
     * The new thread only builds and enqueues the request; OkHttp performs the call on its own
     * threads and reports to the callback. A null videoId sends nothing. A failed call leaves
     * titleEdit empty, as handleIntent left it, so createShortcut falls back to its default label.
     */
    private void fetchTitle(String videoId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (videoId != null) {
                        Request request = new Request.Builder()
                                .url("https://noembed.com/embed?url=https://www.youtube.com/watch?v=" + videoId + "&format=json")
                                .get().build();
                        APP.getInstance(getApplicationContext()).getHttpClient().newCall(request).enqueue(new Callback() {
                            @Override
                            public void onResponse(Call call, Response rp) throws IOException {
                                // Read on OkHttp's thread: the main thread may not use the network.
                                String result = rp.body().string();
                                // title and the view are touched only on the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            DebugLog.logError("res:" + result);


                                            JSONObject json = new JSONObject(result);
                                            // Throws JSONException when the body is not JSON or
                                            // has no title, and the field then keeps its current
                                            // text.
                                            title = json.getString("title");
                                            DebugLog.logError("Title:" + title);
                                            binding.titleEdit.setText(title);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onFailure(Call call, IOException error) {

                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only exceptions raised while building or enqueuing the request reach here,
                    // and the field is cleared on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.titleEdit.setText("");
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * Reads titleEdit at the moment of the click, so a user edit overrides the fetched title. An
     * empty field gets a fixed label for each link kind.
     */
    private void createShortcut() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

        Bitmap originalBitmap;
        if (isPlaylist) {
            originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_band);
            title = binding.titleEdit.getText().toString();
            if (title == null || title.length() <= 0) title = "texts1";
        } else if (isChannel) {
            originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_band);
            title = binding.titleEdit.getText().toString();
            if (title == null || title.length() <= 0) title = "texts12";
        } else {
            Drawable drawable = binding.previewImage.getDrawable();
            originalBitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
            title = binding.titleEdit.getText().toString();
            if (title == null || title.length() <= 0) title = "texts33";
        }
        // Playlists and channels always use ic_band. A video uses the shown thumbnail when it is a
        // BitmapDrawable, and ic_band otherwise.
        if (originalBitmap == null)
            originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_band);

        // Takes the largest centred square and scales it to 96 by 96. For example, a 480 by 360
        // thumbnail gives a 360 by 360 crop from its middle, then the 96-pixel icon.
        int dimension = Math.min(originalBitmap.getWidth(), originalBitmap.getHeight());
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(originalBitmap, dimension, dimension);
        thumbnail = Bitmap.createScaledBitmap(thumbnail, 96, 96, true);


        // From API 26, shortcuts are pinned through ShortcutManager. Where pinning is not
        // supported, this branch does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {

                Intent intent = new Intent(getApplicationContext(), PreviewActivity.class);

                // The link goes in without a marker here. The timestamp only makes the shortcut id
                // unique, so pinning the same link twice gives two shortcuts.
                intent.putExtra(EXTRA_LINK, link);
                intent.putExtra(EXTRA_TITLE, title);
                // ShortcutInfo requires its intent to carry an action.
                intent.setAction(Intent.ACTION_MAIN);

                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(this, link + System.currentTimeMillis())
                                .setIntent(intent)
                                .setShortLabel(title)
                                .setIcon(Icon.createWithAdaptiveBitmap(thumbnail))
                                .build();

                // The system sends this result intent through the PendingIntent once the user has
                // pinned the shortcut.
                Intent pinnedShortcutCallbackIntent =
                        shortcutManager.createShortcutResultIntent(pinShortcutInfo);

                PendingIntent successCallback = PendingIntent.getBroadcast(this, /* request code */ 0,
                        pinnedShortcutCallbackIntent, /* flags */ 0);

                shortcutManager.requestPinShortcut(pinShortcutInfo,
                        successCallback.getIntentSender());

            }

        } else {
            // Below API 26 the launcher's install broadcast is used; "duplicate" set to true
            // allows a second shortcut with the same name.
            Intent intent = new Intent(getApplicationContext(), PreviewActivity.class);
            intent.putExtra(EXTRA_LINK, link + TIME_MARKER + System.currentTimeMillis());
            intent.putExtra(EXTRA_TITLE, title);
            intent.setAction(Intent.ACTION_MAIN);
            Intent defaultShortcutIntent = new Intent();
            defaultShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            defaultShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
            defaultShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, thumbnail);
            defaultShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            defaultShortcutIntent.putExtra("duplicate", true);
            getApplicationContext().sendBroadcast(defaultShortcutIntent);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ShortcutBinding.inflate(getLayoutInflater());
        getSupportActionBar().hide(); // hide the title bar
        setContentView(binding.getRoot());


        adRequest = new AdRequest.Builder().build();
        binding.adView.loadAd(adRequest);


        binding.createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createShortcut();
            }
        });
    }

    /**
     * Same prefix removal as in PreviewActivity; a link without a known host comes back unchanged.
     */
    private String stripHost(String link) {
        Pattern stripRegex = Pattern.compile("^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/");
        Matcher stripMatcher = stripRegex.matcher(link);
        if (stripMatcher.find()) {
            return link.replace(stripMatcher.group(), "");
        }
        return link;
    }

    /**
     * Same scheme as PreviewActivity: getIntent() is not replaced, so the flag stops onResume from
     * handling the launch intent again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        newIntentReceived = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!newIntentReceived) {
            handleIntent(getIntent());
        }
    }

    /**
     * Clears the title, the field and the image before parsing, so nothing from an earlier share
     * ends up in the next shortcut. The create button is enabled in both branches.
     */
    private void handleIntent(Intent intent) {
        title = "";
        binding.createButton.setEnabled(true);
        binding.titleEdit.setText("");
        binding.previewImage.setImageDrawable(null);
        parseIntent(intent);

        if (isPlaylist || isChannel) {
            binding.createButton.setEnabled(true);
        } else {

            getSupportActionBar();

            fetchTitle(videoId);

            loadThumbnail(videoId);
        }

    }

    /**
     * Accepts only text longer than three characters that contains "youtu". Anything else leaves
     * the earlier link and flags in place. The whole shared text becomes the link, not only a URL
     * inside it.
     */
    public void parseIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String text = bundle.getString(Intent.EXTRA_TEXT);
            if (text != null && text.length() > 3 && text.contains("youtu")) {
                link = text;

                if (link.contains("/playlist")) {
                    isPlaylist = true;
                } else {
                    isPlaylist = false;
                    if (link.contains("/channel/") || link.contains("/user/")) {
                        isChannel = true;
                    } else {
                        isChannel = false;
                        videoId = extractVideoId(link);
                    }
                }
            }
        }
    }

    public String extractVideoId(String ytUrl) {
        String ytUrl2 = stripHost(ytUrl);
        for (String id : idPatterns) {
            Pattern regex = Pattern.compile(id);
            Matcher matcher = regex.matcher(ytUrl2);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }


}
