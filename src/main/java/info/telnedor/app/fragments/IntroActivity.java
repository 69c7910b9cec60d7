/*
 * A splash screen that shows a full-screen interstitial ad and then moves on to the next screen.
 * onCreate initializes the ads SDK and schedules an ad load on the UI thread after a random delay;
 * a load failure, a dismissal and a show failure each end in openNextScreen. The resumed flag, set
 * in onStart and cleared in onStop, decides whether a newly loaded ad is shown at once or kept in
 * interstitialAd until the next onStart. openNextScreen reads the intent's data URI and either
 * opens WebActivity with a link, fetches a post that onDetailLoaded opens in GoodDetailActivity,
 * or opens CenterActivity.
 */
package info.telnedor.app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.feed.DebugLog;

import app.remote.PostDetailApi;

import model.ListResult;

import ui.binding.IntroBinding;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

public class IntroActivity extends AppCompatActivity implements PostDetailApi.PostDetailCallback {
    /**
     * Loaded ad waiting to be shown; it is set to null whenever it is shown or fails, so each ad
     * is shown at most once.
     */
    private InterstitialAd interstitialAd;
    /**
     * True between onStart and onStop, meaning the activity is visible and may show the ad.
     */
    private boolean resumed;
    /**
     * Kept so onDestroy can cancel the delayed load task.
     */
    private Timer timer;


    IntroBinding binding;

    @SuppressWarnings("Duplicates")
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The window feature must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        binding = IntroBinding.inflate(getLayoutInflater());

        getSupportActionBar().hide();

        setContentView(binding.getRoot());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The initialization callback is empty, and the ad load does not wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();


        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder().build());


        // TimerTask runs on the Timer's own background thread, so the ad load is posted to the UI
        // thread.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        InterstitialAd.load(getApplicationContext(), "ca-app-pub-0000000000000000/0000000000", adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Handle the error.

                                interstitialAd = null;
                                // A load failure moves straight on to the next screen.
                                openNextScreen();
                            }

                            @Override
                            public void onAdLoaded(InterstitialAd ad) {
                                interstitialAd = ad;
                                DebugLog.logError("loaded++");
                                // When the activity is not started, onStart shows the kept ad.
                                // Any exception thrown by the show call is ignored.
                                try { if(resumed) { interstitialAd.show(IntroActivity.this); interstitialAd = null; } } catch( Exception e) {}

                                // A dismissal or a show failure both continue to openNextScreen;
                                // the shown event does nothing.
                                ad.setFullScreenContentCallback(new FullScreenContentCallback() {

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        interstitialAd = null;
                                        openNextScreen();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        interstitialAd = null;
                                        DebugLog.logError(""+adError.getMessage());
                                        openNextScreen();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {

                                    }
                                });
                            }
                        });
                    }
                });
            }

        };
        // The delay is 1000 ms plus (k+1)*100 ms, where k is 0 to 9, so it ranges from 1100 to
        // 2000 ms in steps of 100. For example, a random value of 0.37 gives k = 3 and a delay of
        // 1400 ms.
        int delay = 1000+((int)(Math.random()*10.0f)+1)*100;
        timer = new Timer();
        timer.schedule(task,delay);

    }


    @Override
    public void onDetailLoaded(final ListResult result) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result or a result other than 1 leaves the splash on screen.
                if (result == null || result.getResult() != 1) return;

                Intent intent = new Intent(IntroActivity.this, GoodDetailActivity.class );
                // Only the first item of the result is passed, as "DATA", which is the extra
                // GoodDetailActivity reads.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("DATA",(Serializable) result.getItems().get(0));
                intent.putExtra("GOMAIN","N");
                startActivity(intent);

            }
        });
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy()
    {
        // Cancelling stops a task that has not run yet; an ad load that has already started still
        // calls back.
        timer.cancel();
        super.onDestroy();
    }


    @Override
    protected void onStart() {
        super.onStart();
        resumed = true;
        if (interstitialAd != null) {
            interstitialAd.show(this);
            interstitialAd = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }


    /**
     * With no extras, or extras but no data URI with an "idx" or "idx2" query value, this opens
     * CenterActivity and finishes. An "idx" value opens WebActivity; else "idx2" fetches a post.
     * The splash is not finished in either of those branches.
     */
    public void openNextScreen() {
        Intent intent;

        Bundle extras = getIntent().getExtras();

        if (extras != null ) {
            DebugLog.logError("Step 1");

            DebugLog.logError("Step 2");
                String idx = extras.getString("idx");
                DebugLog.logError("Step 3 "+idx);


                if(idx != null && !idx.equals("")) {
                    if(!idx.equals("null")) {
                    }
                }
                DebugLog.logError("Step 5");
                // The query values come from the intent's data URI, not from the extras. When both
                // are present, "idx" wins; for example, "?idx2=15" fetches post "15".
                if(getIntent().getData() != null && (getIntent().getData().getQueryParameter("idx") != null || getIntent().getData().getQueryParameter("idx2") != null)) {
                    Uri data = getIntent().getData();
                    DebugLog.logError("Step 6");
                    String link = data.getQueryParameter("idx");
                    String postId = data.getQueryParameter("idx2");
                    if (link != null) {
                        //웹링크이다
                        Intent intent1 = new Intent(getApplicationContext(),WebActivity.class);
                        DebugLog.logError("Step 7 " + link);
                        intent1.putExtra("link",link);
                        startActivity(intent1);
                    } else {

                        // The fetched post arrives in onDetailLoaded.
                        PostDetailApi.getInstance(this).fetchDetail(IntroActivity.this,postId);

                    }
                } else {
                    intent = new Intent(IntroActivity.this, CenterActivity.class );
                    startActivity(intent);
                    finish();
                }
            } else {
            intent = new Intent(IntroActivity.this, CenterActivity.class );
            startActivity(intent);
            finish();
        }
    }
}
