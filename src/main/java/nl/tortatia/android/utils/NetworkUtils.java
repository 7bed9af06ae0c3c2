/*
 * Reports connectivity through ConnectivityManager: whether the Wi-Fi network is connected, and
 * whether any network is. When none is, it can optionally show a warning toast.
 */
package nl.tortatia.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.muddzdev.styleabletoast.StyleableToast;

import nl.tortatia.android.R;

public class NetworkUtils {

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as offline in both checks.
        if(connectivityManager == null) return false;

        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isConnected();
    }

    public static boolean isNetworkConnected(Context context, boolean showMessage) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null) return false;

        NetworkInfo[] netInfos = cm.getAllNetworkInfo();
        if(netInfos == null) return false;

        // The first network in CONNECTED state returns true. Networks that are CONNECTING or in
        // any other state do not count.
        for (NetworkInfo ni : netInfos) {
            if (ni.getState() == NetworkInfo.State.CONNECTED)
                return true;
        }

        // The toast is reached only on the offline path, after every network has been checked.
        if(showMessage) {
            StyleableToast.makeText(context, context.getString(R.string.no_internet), R.style.WarningToast).show();
        }

        return false;
    }

    /**
     * This silent variant never shows the toast.
     */
    public static boolean isNetworkConnected(Context context) {
        return isNetworkConnected(context, false);
    }
}
