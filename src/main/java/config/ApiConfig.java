package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Server addresses and the app's preferences, all kept in one preferences file. An unset key
 * reads as "".
 */
public class ApiConfig {
    /** Joined both as baseUrl + "gx_signup_temp.php" and baseUrl + "/_service..."; the server takes "//" as "/". */
    public static String baseUrl = "http://api.telnedor.example/";
    public static String apiUrl = "http://push.telnedor.example/gx_reqpush.php";
    public static String DOMAIN_URL = "http://push.telnedor.example/";
    public static String BASE_URL = "http://img.telnedor.example/";
    public static String regId = "";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("telnedor", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getValue(Context context, String key) {
        return getString(context, key);
    }

    public static String getPreference(Context context, String key) {
        return getString(context, key);
    }

    public static void setValue(Context context, String key, String value) {
        setString(context, key, value);
    }

    public static void putValue(Context context, String key, String value) {
        setString(context, key, value);
    }

    public static boolean getFlag(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }
}
