/*
 * Works out which network transport the device is using and starts or stops the Telvarel protocol
 * service and the network services to match. There are two paths. The first is onReceive, which
 * handles connectivity broadcasts (acted on only below SDK 29), hotspot state broadcasts and the
 * end-of-restoration broadcast. The second is the per-transport NetworkCallbacks registered by the
 * receive...NetworkChange methods; each one updates the static etatReseau and passes the old and
 * new states to transitionEtatReseau. transitionEtatReseau hands the context field to onWifiOn and
 * onWifiOff, and only initEtatReseau sets that field, so initEtatReseau must run before the
 * callbacks are registered.
 */
package com.telvarel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Suit l'état du réseau (wifi, cellulaire, ethernet, point d'accès) et
 * démarre ou arrête le protocole Telvarel et les services réseau en conséquence.
 */
public class TelvarelNetworkStateReceiver extends BroadcastReceiver {

    private static final String LOG = "TelvarelNetworkStateReceiver";

    private static final Logger logger = Logger.getLogger(TelvarelNetworkStateReceiver.class);

    /**
     * Set when a protocol start was asked for but the map model did not exist or trace restoration
     * was not finished. Start and stop both clear it, and the end-of-restoration broadcast uses it
     * to start the service late. It is static, so every instance of this receiver shares it.
     */
    private static boolean activationProtocoleRetardee = false;

    /**
     * Pending two-second check started when wifi is lost. Wifi or cellular availability cancels
     * it; ethernet availability does not.
     */
    private Timer timerCoupureReseau = null;

    private Context context;

    private enum EtatResau {
        NO_NETWORK,
        NETWORK_WIFI,
        NETWORK_CELL,
        NETWORK_ETHERNET
    }

    /**
     * Last known transport, shared by all callbacks and the timer. It is written only by
     * initEtatReseau and the callbacks, and transitionEtatReseau compares its old and new values.
     */
    private static EtatResau etatReseau;

    /**
     * Static entry point that checks wifi through Connectivite rather than etatReseau, and does
     * not wait for trace restoration. The delay flag is cleared only when the service is actually
     * started.
     */
    static void startProtocoleTelvarel() {
        logger.info(LOG, "startProtocoleTelvarel");

        if (Connectivite.isConnectedWifi(TelvarelApplication.getAppContext())) {
            Intent intentIphServices = new Intent(TelvarelApplication.getAppContext(), ServiceProtocoleTelvarel.class);
            TelvarelApplication.getAppContext().startService(intentIphServices);
            logger.debug("startServiceProtocoleTelvarel");
            activationProtocoleRetardee = false;
        }
    }

    /**
     * démarre le protocole si la restauration des traces est faite, sinon l'activation est retardée
     */
    private void startProtocoleTelvarel(Context context) {
        // With no model yet, the start is only marked as delayed and the service is not started.
        ModeleCartes modele = ModeleCartes.getModeleCartes();
        if (modele != null) {
            Mag_reperes_traces_file magasinTraces = (Mag_reperes_traces_file) modele.getCoucheTrace().mag_reperes_traces;
            // The service starts only once the trace store reports its restoration done. Otherwise
            // the "com.telvarel.RESTAURATION_TERMINEE" branch of onReceive starts it later.
            if (magasinTraces.isRestaurationFaite()) {
                activationProtocoleRetardee = false;
                Intent intentIphServices = new Intent(context, ServiceProtocoleTelvarel.class);
                context.startService(intentIphServices);
            } else {
                logger.debug("activation protocole retardé");
                activationProtocoleRetardee = true;
            }
        } else {
            activationProtocoleRetardee = true;
        }
    }

    private void stopProtocoleTelvarel(Context context) {
        // Clearing the flag keeps a later end-of-restoration broadcast from starting the service
        // after wifi has already gone.
        activationProtocoleRetardee = false;
        Intent intentIphServices = new Intent(context, ServiceProtocoleTelvarel.class);
        context.stopService(intentIphServices);
    }

    /**
     * Sends connection notices on the model's thread pool with no delay, so the broadcast or
     * callback thread is not held up. If no model exists, no service is told. TileRequest is
     * notified here but not in onDisconnected.
     */
    private void onConnected() {
        if (ModeleCartes.getModeleCartes() != null) {
            ModeleCartes.getModeleCartes().threadPool.schedule(new Runnable() {
                @Override
                public void run() {

                    Cloud cloud = Cloud.getInstance();
                    TileRequest.getInstance().onNetworkConnected();
                    TransferTile.getInstance().onNetworkConnected();
                    EmpriseRetriever.getInstance().onNetworkConnected();
                    if (cloud != null) {
                        cloud.onNetworkConnected();
                    }
                }
            }, 0, TimeUnit.SECONDS);
        }
    }

    /**
     * Mirror of onConnected for loss of every network. It is skipped entirely when the model does
     * not exist.
     */
    private void onDisconnected() {
        // si le modele existe, prevenir les services dans un thread
        if (ModeleCartes.getModeleCartes() != null) {

            ModeleCartes.getModeleCartes().threadPool.schedule(new Runnable() {
                @Override
                public void run() {
                    Cloud cloud = Cloud.getInstance();
                    TransferTile.getInstance().onNetworkDisConnected();
                    EmpriseRetriever.getInstance().onNetworkDisConnected();
                    if (cloud != null) {
                        cloud.onNetworkDisConnected();
                    }
                }
            }, 0, TimeUnit.SECONDS);
        }
    }

    private void onWifiOn(Context context) {
        startProtocoleTelvarel(context);
    }

    private void onWifiOff(Context context) {
        stopProtocoleTelvarel(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logger.info(LOG, "Network connectivity change");
        logger.info(LOG, intent.getAction());
        try {
            // This branch neither reads nor writes etatReseau, so it never goes through
            // transitionEtatReseau. On SDK 29 and above this action does nothing here, and the
            // NetworkCallbacks take over.
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (Build.VERSION.SDK_INT < 29) {
                    if (intent.getExtras() != null) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo ni = cm.getActiveNetworkInfo();
                        if (ni != null) {
                            // Only CONNECTED and DISCONNECTED lead to action; other states such as
                            // CONNECTING are only traced.
                            switch (ni.getState()) {
                                case CONNECTED:    // connecte
                                    logger.trace("Network " + ni.getTypeName() + " := CONNECTED");
                                    logger.debug("Network " + ni.getTypeName() + " := CONNECTED");
                                    if (ModeleCartes.getModeleCartes() != null) {
                                        ModeleCartes.getModeleCartes().threadPool.schedule(new Runnable() {
                                            @Override
                                            public void run() {
                                                Cloud cloud = Cloud.getInstance();
                                                TileRequest.getInstance().onNetworkConnected();
                                                TransferTile.getInstance().onNetworkConnected();
                                                EmpriseRetriever.getInstance().onNetworkConnected();
                                                if (cloud != null) {
                                                    cloud.onNetworkConnected();
                                                }
                                            }
                                        }, 0, TimeUnit.SECONDS);
                                    }
                                    // Calls the instance overload, which also waits for trace
                                    // restoration, unlike the static startProtocoleTelvarel.
                                    if (ni.getType() == 1)   // wifi
                                    {
                                        logger.debug("Wifi On");
                                        startProtocoleTelvarel(context);
                                    }
                                    break;
                                case DISCONNECTED: // non connecte
                                    logger.trace("Network " + ni.getTypeName() + " := DISCONNECTED");
                                    logger.debug("Network " + ni.getTypeName() + " := DISCONNECTED");
                                    if (ModeleCartes.getModeleCartes() != null) {
                                        ModeleCartes.getModeleCartes().threadPool.schedule(new Runnable() {
                                            @Override
                                            public void run() {
                                                Cloud cloud = Cloud.getInstance();
                                                TransferTile.getInstance().onNetworkDisConnected();
                                                EmpriseRetriever.getInstance().onNetworkDisConnected();
                                                if (cloud != null) {
                                                    cloud.onNetworkDisConnected();
                                                }
                                            }
                                        }, 0, TimeUnit.SECONDS);
                                    }
                                    if (ni.getType() == 1)   // wifi
                                    {
                                        logger.debug("Wifi Off");
                                        stopProtocoleTelvarel(context);
                                    }
                                    break;
                                default:
                                    logger.trace("Network " + ni.getTypeName() + " : " + ni.getState());
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                // A missing extra reads as 0. Any value other than 13, including 0, stops the
                // protocol.
                int apState = intent.getIntExtra("wifi_state", 0);
                if (apState == 13) {
                    logger.debug("Hotspot AP is enabled");
                    startProtocoleTelvarel(context);
                } else {
                    logger.debug("Hotspot AP is disabled/not ready");
                    stopProtocoleTelvarel(context);
                }
            } else if (intent.getAction().equals("com.telvarel.RESTAURATION_TERMINEE")) {
                logger.debug("restauration terminée activation protocole");
                // Starts the service only if a start was delayed earlier. Without a pending
                // request this broadcast does nothing.
                if (activationProtocoleRetardee) {
                    activationProtocoleRetardee = false;
                    Intent intentIphServices = new Intent(context, ServiceProtocoleTelvarel.class);
                    context.startService(intentIphServices);
                }
            }
        } catch (Exception e) {
            // Every exception, including one from a null action, is traced and swallowed, so
            // onReceive never throws.
            logger.trace("TelvarelNetworkStateReceiver : onReceive : " + e);
        }
    }


    /**
     * Resets the state to NO_NETWORK and then classifies the active network. When several
     * transports are present, wifi wins over cellular, and cellular wins over ethernet. The state
     * stays NO_NETWORK if there is no active network, if its capabilities are null, or if it has
     * none of these three transports. This method does not call transitionEtatReseau; the
     * wifi-loss timer does that after calling it.
     */
    public void initEtatReseau(Context context) {
        this.context = context;
        etatReseau = EtatResau.NO_NETWORK;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network networkactive = connectivityManager.getActiveNetwork();
        if (networkactive != null) {
            NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(networkactive);
            if (caps != null) {
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    etatReseau = EtatResau.NETWORK_WIFI;
                } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    etatReseau = EtatResau.NETWORK_CELL;
                } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    etatReseau = EtatResau.NETWORK_ETHERNET;
                }
            }
        }
        logger.debug("init etat reseau : " + etatReseau);
    }

    /**
     * Registers a callback limited to wifi-transport networks. Its methods run on the
     * ConnectivityManager callback thread, not on the main thread.
     */
    public void receiveWifiNetworkChange(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest networkRequestWifi;
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        networkRequestWifi = builder.build();

        connectivityManager.registerNetworkCallback(networkRequestWifi, new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // The old state is captured before it is overwritten so that transitionEtatReseau
                // can see the change.
                EtatResau oldEtat = etatReseau;
                // Cancelling the pending check means a wifi drop shorter than two seconds has no
                // effect. For example, if wifi is lost at t=0 and available again at t=1s, the
                // timer is cancelled and the state is still NETWORK_WIFI, so WIFI to WIFI triggers
                // nothing.
                if (timerCoupureReseau != null) {
                    logger.debug("cancel timer");
                    timerCoupureReseau.cancel();
                    timerCoupureReseau = null;
                }
                etatReseau = EtatResau.NETWORK_WIFI;
                transitionEtatReseau(oldEtat, etatReseau);
            }

            /**
             * sur coupure wifi on attend 2 secondes et si pas de reconnection on definit l'etat du réseau
             *
             * @param network
             */
            @Override
            public void onLost(Network network) {
                super.onLost(network);
                EtatResau oldEtat = etatReseau;
                // onLost never changes etatReseau itself; the state change is left to the timer,
                // which rereads the active network after 2000 ms.
                if (etatReseau == EtatResau.NETWORK_WIFI) {
                    logger.debug("timeout coupure");
                    timerCoupureReseau = new Timer();
                    timerCoupureReseau.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer thread. If cellular is then active, the change is
                            // WIFI to CELL and only onWifiOff runs. If nothing is active, the
                            // change is WIFI to NO_NETWORK and both onDisconnected and onWifiOff
                            // run.
                            EtatResau oldEtat = etatReseau;
                            initEtatReseau(context);
                            logger.debug("fin Timer : Wifi Lost : etatReseau " + etatReseau);
                            transitionEtatReseau(oldEtat, etatReseau);
                        }
                    }, 2000); // delay coupuure
                }
                transitionEtatReseau(oldEtat,etatReseau);
            }
        });
    }

    public void receiveCellNetworkChange(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest networkRequest;
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        networkRequest = builder.build();
        connectivityManager.registerNetworkCallback(networkRequest, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                // Cellular availability also ends the wifi-loss wait. The state then goes straight
                // to NETWORK_CELL, and the WIFI to CELL change stops the protocol.
                if (timerCoupureReseau != null) {
                    logger.debug("cancel timer");
                    timerCoupureReseau.cancel();
                    timerCoupureReseau = null;
                }
                // The last callback to fire sets the state. For example, a cellular onAvailable
                // that arrives while the state is NETWORK_WIFI changes it to NETWORK_CELL and
                // stops the protocol.
                EtatResau oldEtat = etatReseau;
                etatReseau = EtatResau.NETWORK_CELL;
                transitionEtatReseau(oldEtat,etatReseau);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                EtatResau oldEtat = etatReseau;
                // Only a loss of the transport currently recorded clears the state. Losing
                // cellular while the state is wifi or ethernet changes nothing.
                if (etatReseau == EtatResau.NETWORK_CELL) {
                    etatReseau = EtatResau.NO_NETWORK;
                }
                transitionEtatReseau(oldEtat,etatReseau);
            }
        });
    }

    public void receiveEthernetNetworkChange(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest networkRequest;
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        networkRequest = builder.build();
        connectivityManager.registerNetworkCallback(networkRequest, new ConnectivityManager.NetworkCallback() {

            // Unlike wifi and cellular, ethernet availability does not cancel a pending wifi-loss
            // timer; the timer then rechecks the active network when it fires.
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                EtatResau oldEtat = etatReseau;
                etatReseau = EtatResau.NETWORK_ETHERNET;
                transitionEtatReseau(oldEtat,etatReseau);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                EtatResau oldEtat = etatReseau;
                // Same rule as for cellular: losing ethernet while another transport is recorded
                // keeps that state.
                if (etatReseau == EtatResau.NETWORK_ETHERNET) {
                    etatReseau = EtatResau.NO_NETWORK;
                }
                transitionEtatReseau(oldEtat,etatReseau);
            }
        });
    }

    /**
     * detecte les transitions d'états du réseau
     * @param oldEtat
     * @param newEtat
     */
    private void transitionEtatReseau(EtatResau oldEtat, EtatResau newEtat) {

        // Uses the context field set by initEtatReseau, not a context from the callback.
        logger.debug("old "+oldEtat+" --> "+newEtat);
        // When the states are equal nothing happens. The four checks are independent, so one
        // change can trigger two actions. For example, NO_NETWORK to WIFI runs onConnected and
        // then onWifiOn, while CELL to WIFI runs only onWifiOn.
        if (newEtat != oldEtat) {
            // changement état du réseau
            if (oldEtat == EtatResau.NO_NETWORK) {
                // transition no network => quelque chose
                logger.debug("----------------------------------- TRANSITION CONNECTED : " + newEtat);
                onConnected();
            }
            if (newEtat == EtatResau.NO_NETWORK) {
                // transition vers no network
                logger.debug("----------------------------------- TRANSITION DISCCONNECTED : " + newEtat);
                onDisconnected();
            }
            if (oldEtat == EtatResau.NETWORK_WIFI) {
                // fin état wifi
                logger.debug("----------------------------------- TRANSITIONt WIFI OFF : " + newEtat);
                onWifiOff(context);
            }

            if (newEtat == EtatResau.NETWORK_WIFI) {
                logger.debug("----------------------------------- TRANSITION WIFI ON : " + newEtat);
                onWifiOn(context);
            }

        }
    }
}
