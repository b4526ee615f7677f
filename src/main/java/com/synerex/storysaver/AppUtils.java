/*
 * Static helpers over one private preferences file, plus a network check and a toast shortcut. The
 * session, user id, login flag, premium flag and launch count all live in that one file, so
 * clearPreferences wipes every one of them.
 */
package com.synerex.storysaver;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class AppUtils {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("storysaver", Context.MODE_PRIVATE);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which reads here as offline
        // rather than throwing.
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message, int length) {
        Toast.makeText(context, message, length).show();
    }

    public static String getStringPreference(Context context, String key) {
        // A missing key gives the empty default, never null, so callers can call equals on the
        // result directly.
        return preferences(context).getString(key, "");
    }

    public static void saveStringPreference(Context context, String value, String key) {
        // The value argument comes before the key. apply writes to disk in the background, but
        // later reads see the new value at once.
        preferences(context).edit().putString(key, value).apply();
    }

    public static long getLongPreference(Context context, String key) {
        // A missing key reads as 0.
        return preferences(context).getLong(key, 0);
    }

    public static void saveLongPreference(Context context, long value, String key) {
        preferences(context).edit().putLong(key, value).apply();
    }

    public static void clearPreferences(Context context) {
        preferences(context).edit().clear().apply();
    }
}
