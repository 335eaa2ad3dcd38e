/*
 * Stateless static helpers shared across the app. They turn ISO-8601 period codes such as P1M into
 * display labels and open a file through the app's FileProvider. They read and write two boolean
 * flags in the "C_PREFERENCES" shared preferences, report whether a network or a tun0/ppp0 VPN
 * interface is up, and compare the device clock with a fixed cutoff date.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AppUtils {

    public static final String[] importKeywords = new String[]{
            "import",

            "import",

            "importaddon",

            "importtemplate",

            "import",

            "import"
    };

    /**
     * Maps a period code to a long label, for example "P3M" to "3 months". Any unknown code falls
     * back to "1 week". Switching on a null String throws NullPointerException.
     */
    public static String toDurationLabel(String duration) {
        switch (duration) {
            case "P7D":
                return "7 days";
            case "P1W":
                return "1 week";
            case "P1M":
                return "1 month";
            case "P3M":
                return "3 months";
            case "P6M":
                return "6 months";
            case "P1Y":
                return "1 year";
            case "P3D":
                return "3 days";
            default:
                return "1 week";
        }
    }

    /**
     * Returns the short form of the same codes, for example "P1Y" to "year" and "P3D" to "3-days";
     * unknown codes give "week".
     */
    public static String toShortDurationLabel(String duration) {

        switch (duration) {

            case "P7D":
                return "7-days";
            case "P1W":
                return "week";
            case "P1M":
                return "month";
            case "P3M":
                return "3 months";
            case "P6M":
                return "6 months";
            case "P1Y":
                return "year";
            case "P3D":
                return "3-days";
            default:
                return "week";
        }
    }

    /**
     * The Uri's string form is used directly as a filesystem path. The authority is the
     * application id plus ".provider" and must match a declared FileProvider, and getUriForFile
     * throws IllegalArgumentException for files outside its configured paths.
     */
    public static void openFile(Context context, String packageName, Uri filepath) {
        File file = new File(filepath.toString());

        Uri uri = androidx.core.content.FileProvider.getUriForFile(
                context,
                context.getApplicationContext()
                        .getPackageName() + ".provider", file);

        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        openIntent.setDataAndType(uri, "application/octet-stream");
        // The generic MIME type leaves the choice to any app that handles octet-stream, and the
        // read grant lets that app open the content URI. startActivity throws
        // ActivityNotFoundException when no app matches.
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(openIntent);
    }

    /**
     * Both flag readers return false when the key has never been written.
     */
    public static boolean isAdmobDisabled(Context context) {

        SharedPreferences sp = context.getSharedPreferences("C_PREFERENCES", Context.MODE_PRIVATE);
        return sp.getBoolean("notAdmob", false);
    }

    public static boolean isAdsPersonalized(Context context) {

        SharedPreferences sp = context.getSharedPreferences("C_PREFERENCES", Context.MODE_PRIVATE);
        return sp.getBoolean("adsPersonalized", false);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, and a network that is still
        // connecting already counts as connected.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Collects the names of the interfaces that are up and reports a VPN only for tun0 or ppp0. If
     * enumeration throws, the list stays empty and the result is false.
     */
    public static boolean isVpnActive() {

        List<String> networkInterfaceNameList = new ArrayList<>();

        try {

            List<NetworkInterface> networkInterfaceList = Collections.list(
                    NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface networkInterface : networkInterfaceList) {

                if (networkInterface.isUp()) {
                    networkInterfaceNameList.add(networkInterface.getName());
                }

            }

        } catch (Exception exception) {

        }

        return networkInterfaceNameList.contains("tun0")
                || networkInterfaceNameList.contains("ppp0");

    }

    public static void setAdmobDisabled(Context context, boolean disabled) {

        SharedPreferences sp = context.getSharedPreferences("C_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("notAdmob", disabled);
        // apply writes to disk asynchronously, but later reads in the same process see the new
        // value at once.
        editor.apply();
    }

    public static void setAdsPersonalized(Context context, boolean personalized) {

        SharedPreferences sp = context.getSharedPreferences("C_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("adsPersonalized", personalized);
        editor.apply();
    }

    /**
     * Starts from true, so a parse failure also reports the cutoff as passed. The parsed date is
     * midnight at the start of the cutoff day in the default time zone, and it is compared with
     * the device clock.
     */
    public static boolean isPastCutoffDate() {

        boolean isAfterCutOffDate = true;
            try {

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                if (new Date().after(dateFormat.parse("2022-06-25"))) {
                    isAfterCutOffDate = true;

                } else {
                    isAfterCutOffDate = false;
                }

            } catch (ParseException ex) {

            }

            return isAfterCutOffDate;
    }

}
