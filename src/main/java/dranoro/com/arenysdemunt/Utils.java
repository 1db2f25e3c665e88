/*
 * Static helpers shared by the screens: a blank check for JSON text, the last part of a path, and
 * the stored count of unread notifications.
 */
package dranoro.com.arenysdemunt;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small helpers the screens share.
 */
public class Utils {
    public static final String MyPREFERENCES = "MyPrefs";

    /**
     * True for null, for empty or blank text, and for "null", which org.json's getString gives
     * for a JSON null.
     */
    public static boolean isBlankOrNull(String value) {
        return value == null || value.trim().isEmpty() || value.trim().equals("null");
    }

    /**
     * The part of a path or URL after its last "/", e.g. "plan.pdf" for ".../files/plan.pdf".
     * With no "/" the whole string comes back.
     */
    public static String getFileName(String path) {
        // A null path throws NullPointerException; a path ending in "/" gives the empty string.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Stores the number of unread notifications as NOTIFICATIONCOUNT in "MyPrefs".
     */
    public static void setNotificationCount(Context context, int count) {
        SharedPreferences sharedpreferences = context.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt("NOTIFICATIONCOUNT", count);
        // commit writes synchronously and returns whether the write succeeded; that result is
        // dropped here.
        editor.commit();
    }
}
