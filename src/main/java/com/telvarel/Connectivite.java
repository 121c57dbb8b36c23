/*
 * Answers three questions about the device's network through the Android ConnectivityManager: is
 * an Ethernet, Wi-Fi or mobile link up, is a Wi-Fi link up, and is any network active. Each method
 * branches on the API level: below 29 it reads the NetworkInfo API, from 29 on it inspects the
 * active network. The methods share no state beyond the logger, and each returns false when the
 * system service is null.
 */
package com.telvarel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class Connectivite {

    static private final Logger logger = Logger.getLogger(Connectivite.class);


    /**
     * Verifie si une connexion reseau est établie
     * @param c : le context appelant
     * @return true si une connexion Ethernet ,WiFi or mobile est active
     */
    public static boolean isConnected(Context c) {

        boolean connect = false;
        ConnectivityManager connectivitymanager = (ConnectivityManager)
                c.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivitymanager != null) {
            if (Build.VERSION.SDK_INT < 29) { // Code obsolete
                // Scans every known network and stops at the first whose type name matches,
                // ignoring case, and which is both connected and available; each entry is logged
                // at debug level.
                for (NetworkInfo netInfo : connectivitymanager.getAllNetworkInfo()) {
                    logger.debug(netInfo.getTypeName() + " " + netInfo.isConnected() + " " + netInfo.isAvailable());
                    if ((netInfo.getTypeName().equalsIgnoreCase("WIFI")
                            || netInfo.getTypeName().equalsIgnoreCase("MOBILE") || netInfo.getTypeName().equalsIgnoreCase("Ethernet"))
                            && netInfo.isConnected() && netInfo.isAvailable()) {
                        connect = true;
                        break;
                    }
                }
            } else {
                // Only the active network is checked here; a null active network ends the method
                // with false.
                Network nw = connectivitymanager.getActiveNetwork();
                if (nw == null) return false;
                NetworkCapabilities networkCapabilities = connectivitymanager.getNetworkCapabilities(nw);
                if (networkCapabilities != null) {
                    // Any one of the three transports is enough; no other capability, such as
                    // internet validation, is checked.
                    connect =(networkCapabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_CELLULAR)||
                            networkCapabilities.hasTransport(
                                    NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            networkCapabilities.hasTransport(
                                    NetworkCapabilities.TRANSPORT_WIFI));
                }
            }
        }
        return connect;
    }

    /**
     * Verifie si une connexion WiFi  est établie
     * @param c : le context appelant
     * @return true si une connexion WiFi  est active
     */
     public static boolean isConnectedWifi(Context c) {

        boolean connect = false;
        ConnectivityManager connectivitymanager = (ConnectivityManager)
                c.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivitymanager != null) {
            if (Build.VERSION.SDK_INT < 29) { // Code obsolete

                // Same scan as in isConnected, but only the WIFI type name is accepted.
                for (NetworkInfo netInfo : connectivitymanager.getAllNetworkInfo()) {
                    logger.debug(netInfo.getTypeName() + " " + netInfo.isConnected() + " " + netInfo.isAvailable());
                    if ( netInfo.getTypeName().equalsIgnoreCase("WIFI")
                            && netInfo.isConnected() && netInfo.isAvailable()) {
                        connect = true;
                        break;
                    }
                }
            } else {
                Network nw = connectivitymanager.getActiveNetwork();
                if (nw == null) return false;
                NetworkCapabilities networkCapabilities = connectivitymanager.getNetworkCapabilities(nw);
                if (networkCapabilities != null) {
                    // True whenever the active network carries Wi-Fi transport, even if another
                    // transport is present as well.
                    connect =(networkCapabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_WIFI));
                }
            }
        }
        return connect;
    }

    /**
     * Uses the application instance instead of a caller context, so it needs no argument; it
     * checks only that an active network exists, not its type.
     */
    public static boolean isDeviceOnline() {
        ConnectivityManager connectivitymanager = (ConnectivityManager)
                TelvarelApplication.getInstance().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isOnline = false;
        if (connectivitymanager != null) {
            if (Build.VERSION.SDK_INT < 29) { // Code obsolete
                NetworkInfo aktNetwork = connectivitymanager
                        .getActiveNetworkInfo();
                // Below API 29 the active NetworkInfo must exist and report itself connected.
                isOnline = (aktNetwork != null && aktNetwork.isConnected());
            } else {
                Network nw = connectivitymanager.getActiveNetwork();
                // From API 29 a non-null active network counts as online, with no capability
                // check.
                isOnline = (nw != null);
            }
        }
        return isOnline;
    }
}
