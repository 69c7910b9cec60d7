package info.telnedor.app;

import android.app.Application;
import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * The application: one shared HTTP client and the counters that screens keep across activities.
 */
public class APP extends Application {
    public static boolean debug = false;
    public static int exitCount = 0;
    public static int closeCount = 0;

    private OkHttpClient httpClient;
    private FavoriteDb favoriteDb;

    public static APP getInstance(Context context) {
        return (APP) context.getApplicationContext();
    }

    public synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }

    public synchronized FavoriteDb getFavoriteDb() {
        if (favoriteDb == null) {
            favoriteDb = new FavoriteDb(this);
        }
        return favoriteDb;
    }
}
