/*
 * Previews a YouTube link that a home-screen shortcut hands in through intent extras, and offers
 * to open it. parseIntent reads the link and title keys defined by ShortcutActivity, drops any
 * TIME_MARKER suffix and sorts the link into playlist, channel or single video. handleIntent then
 * either enables the action layout at once or keeps it disabled until Glide delivers the video's
 * thumbnail. The intent is handled in onResume, or in onNewIntent when the running activity is
 * reused, and newIntentReceived then stops onResume from handling the launch intent again.
 */
package info.telnedor.app.fragments;

import com.bumptech.glide.load.engine.GlideException;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.request.RequestListener;
import com.google.android.gms.ads.AdRequest;

import ui.binding.PreviewBinding;

import info.telnedor.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.bumptech.glide.request.target.Target;

public class PreviewActivity extends AppCompatActivity {
    private String youtubeLink;
    private String videoId;
    private String title;
    /**
     * Both flags are reset by handleIntent. hasThumb turns true when a thumbnail request starts
     * and thumbLoaded when Glide delivers the image, and updateButtonState needs both.
     */
    private boolean hasThumb;
    private boolean thumbLoaded;
    private boolean isPlaylist;
    private boolean isChannel;
    /**
     * Set after the first onNewIntent and never cleared. getIntent() is not replaced, so without
     * this flag each onResume would parse the original launch intent again and overwrite what the
     * newer intent loaded.
     */
    private boolean newIntentReceived;

    /**
     * extractVideoId tries these in order on the link after stripHost, and group 1 of the first
     * match is the id. For example, "watch?v=abc&t=5" stops at the first pattern with "abc".
     * "watch?feature=x&v=abc" needs the second, "embed/abc?x=1" the third, and the bare "abc" left
     * from a short link falls to the last.
     */
    final String[] idPatterns = {"\\?vi?=([^&]*)", "watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9_\\-]*)"};
    PreviewBinding binding;
    AdRequest adRequest;

    private LinearLayout actionLayout;

    /**
     * hasThumb is set before the request so the ready callback can enable the layout. Both
     * listener methods return false, so Glide still sets the image or handles the failure itself.
     */
    private void loadThumbnail(String videoId) {
        String url = "https://img.youtube.com/vi/" + videoId + "/0.jpg";
        hasThumb = true;
        com.bumptech.glide.Glide.with(this)
                .load(url)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // For a single video this is the only path that enables the action layout.
                        thumbLoaded = true;
                        updateButtonState();
                        return false;
                    }
                })
                .into(binding.previewImage);
    }

    private void fetchVideoInfo(String videoId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (videoId != null) {
                        JSONObject result = new JSONObject();


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Only ever enables the layout. Disabling it for a new video happens in handleIntent through
     * playLayout, which is the same view as actionLayout.
     */
    private void updateButtonState() {
        if (thumbLoaded && hasThumb) actionLayout.setEnabled(true);
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("FROM_PREVIEW", true);
        startActivity(intent);
    }

    /**
     * Hands the link, already without its TIME_MARKER suffix, to whatever app handles ACTION_VIEW
     * for it.
     */
    private void openInBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtubeLink));
        startActivity(intent);
        finish();
    }

    /**
     * The flags are reset before parsing, so a thumbnail that belonged to the previous link cannot
     * enable the layout for the new one.
     */
    private void handleIntent(Intent intent) {
        hasThumb = false;
        thumbLoaded = false;


        binding.titleText.setText("");
        parseIntent(intent);
        // Playlists and channels get no thumbnail, so the layout is enabled at once, and the title
        // extra is shown only when it is non-empty.
        if (isPlaylist || isChannel) {
            actionLayout.setEnabled(true);

            if (isPlaylist) {
                if (title != null && title.length() > 0) binding.titleText.setText(title);
            } else if (isChannel) {
                if (title != null && title.length() > 0) binding.titleText.setText(title);
            }

        } else {
            // Stays disabled until loadThumbnail's ready callback reaches updateButtonState. If
            // the image never loads, it stays disabled.
            binding.playLayout.setEnabled(false);
            fetchVideoInfo(videoId);
            loadThumbnail(videoId);
        }
    }

    private void refreshLayout() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLayout();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PreviewBinding.inflate(getLayoutInflater());
        getSupportActionBar().hide(); // hide the title bar
        setContentView(binding.getRoot());
        // Must be set here, because onResume, which always follows onCreate, calls handleIntent,
        // which uses actionLayout.
        actionLayout = binding.playLayout;


        adRequest = new AdRequest.Builder().build();
        binding.adView.loadAd(adRequest);


        binding.titleText.setText("2");

        binding.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInBrowser();
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected void onDestroy() {
        Log.i("PreviewActivity", "onDestroy start");

        super.onDestroy();
        Log.i("PreviewActivity", "onDestroy end");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("PreviewActivity", "onNewIntent start");
        super.onNewIntent(intent);
        handleIntent(intent);
        newIntentReceived = true;
        Log.i("PreviewActivity", "onNewIntent end");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case R.dimen.design_bottom_navigation_height: {
                openMain();

                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        Log.i("PreviewActivity", "onPause start");
        super.onPause();
        Log.i("PreviewActivity", "onPause end");

    }


    @Override
    protected void onResume() {
        Log.i("PreviewActivity", "onResume end");
        super.onResume();
        refreshLayout();

        if (!newIntentReceived) {
            handleIntent(getIntent());
        }
        Log.i("PreviewActivity", "onResume end");


    }


    public void parseIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            youtubeLink = bundle.getString(ShortcutActivity.EXTRA_LINK);
            title = bundle.getString(ShortcutActivity.EXTRA_TITLE);
            if (youtubeLink != null && youtubeLink.length() > 3) {
                youtubeLink = youtubeLink.split(ShortcutActivity.TIME_MARKER)[0];

                // The checks run in this order, so a link with both "/playlist" and "/channel/"
                // counts as a playlist. videoId is only updated for single videos.
                if (youtubeLink.contains("/playlist")) {
                    isPlaylist = true;
                } else {
                    isPlaylist = false;
                    if (youtubeLink.contains("/channel/") || youtubeLink.contains("/user/")) {
                        isChannel = true;
                    } else {
                        isChannel = false;
                        videoId = extractVideoId(youtubeLink);
                    }
                }
            }
        }
    }


    private String stripHost(String link) {
        Pattern stripRegex = Pattern.compile("^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/");
        Matcher stripMatcher = stripRegex.matcher(link);
        if (stripMatcher.find()) {
            return link.replace(stripMatcher.group(), "");
        }
        return link;
    }

    /**
     * The last pattern can match zero characters, so a match is always found. A link none of the
     * others fits yields its leading run of letters, digits, underscores and dashes, maybe empty.
     */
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
