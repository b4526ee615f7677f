/*
 * Keeps premium as the string "true" or "false" under "premium". A missing value reads as not
 * premium.
 */
package com.synerex.storysaver;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {

    public static boolean isPremium(Context context) {
        return AppUtils.getStringPreference(context, "premium").equals("true");
    }

    public static void setPremium(Context context, boolean premium) {
        AppUtils.saveStringPreference(context, String.valueOf(premium), "premium");
    }
}
