package com.telvarel;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.security.ProviderInstaller;
import com.telvarel.common.data.TelvarelDatabaseKt;

import dagger.hilt.android.HiltAndroidApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>TelvarelApplication class.</p>
 */
@HiltAndroidApp
public class TelvarelApplication extends Hilt_TelvarelApplication {

	public static final String AUTHORITY = "com.google.android.gm";
	/**
	 * The {@link android.app.Notification} ID used for the status bar.
	 */
	public static final int NOTIFICATION_ID = 42;
	static final String PACKAGE = "com.google.android.gm";
	/**
	 * Permission required to access the content provider details.
	 */
	public static final String PERMISSION = PACKAGE + ".permission.READ_CONTENT_PROVIDER";
	/**
	 * Logger for this class.
	 */
	private static final Logger logger = Logger.getLogger(TelvarelApplication.class);

	private static Context context;

	/**
	 * Current instance of application
	 */
	private static TelvarelApplication telvarelApp;

	public static MyPositionServiceConnection mConnection;
	public static MyCloudServiceConnection mConnectionCloud;

	/**
	 * <p>getInstance.</p>
	 *
	 * @return the single instance of the application
	 */
	public static TelvarelApplication getInstance() {
		return telvarelApp;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public boolean isActivityInForeground() {
		// Returns the negation of inBackground, so true means the app is in the foreground.
		return !inBackground;
	}

	/** Messager de lien au service de position */
	public static Messenger mServicePosition = null;
	/** indique que la position est liée au service */
	private boolean mPositionIsBound;

	/** Messager de lien au service cloud */
	public static Messenger mServiceCloud = null;
	/** indique que le cloud est lié au service */
	private boolean mCloudIsBound;

	private Activity currentActivity;
	private boolean inBackground;
	private int nbActivity;

	/** Recepteur des changements d'état du reseau */
	private TelvarelNetworkStateReceiver receiverNetworkState;

	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "IPGN";
			CharSequence name = "iPhiG\u00e9Nie";
			String description = "service position";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(channelId, name, importance);
			channel.setDescription(description);
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager =
					getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

    /**
     * {@inheritDoc}
     */
    @Override
	public final void onCreate() {
		super.onCreate();

		// Runs first so the security provider update starts before the database or any network
		// work.
		upgradeSecurityProvider();

		// cree la base de donnée si elle n'a jamais été créée
		TelvarelDatabaseKt.initRoomDatabase(getApplicationContext());

		// Set after the database is initialised; getInstance returns null until this line has run.
		TelvarelApplication.telvarelApp = this;

		this.nbActivity = 0;
		this.inBackground = false;

		// Set it once to the Application Context
		TelvarelApplication.context = getApplicationContext();

		// The "IPGN" channel must exist before addNotification posts on it on API 26 and later.
		createNotificationChannel();

		this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStopped(Activity a) {
				// Counts started minus stopped activities; reaching 0 means no activity is
				// visible, so the app is treated as in the background.
				nbActivity--;
				logger.debug("onActivityStopped");
				if (nbActivity == 0) {
					inBackground = true;
					Cont_trace tpr = null;
					Cont_trace trc = null;
					// Any failure reading the traces leaves both as null, which then counts as no
					// tracking in progress and lets the position service stop.
					try {
						tpr = ModeleCartes.getModeleCartes().getCoucheTrace().mag_reperes_traces.getTraceSuivit();
						trc = ModeleCartes.getModeleCartes().getCoucheTrace().mag_reperes_traces.getTraceActive();
					} catch (Exception e) {
					}
					// arret du service quand l'application passe en arrière-plan et qu'il n'y a pas de suivi en cours
					if (trc == null && tpr == null && BaliseGPS.getBalise() == null) {
						try {
							Position.getInstance().stopStart(false, "ACTION_SCREEN_OFF");
						} catch (Exception e) {
						}
					}
				}

			}

			@Override
			public void onActivityStarted(Activity a) {
				currentActivity = a;
				// Only the first start after going to the background restarts position updates;
				// starts between activities while in the foreground skip this.
				if (inBackground) {
					// Pour que la position soit actualiser automatiquement quand l'application repasse au premier plan
					try {
						Position position = Position.getInstance();
						if (position == null) {
							// Position may not exist yet when returning to the foreground, so it
							// is created here using the activity being started.
							position = Position.createInstance(a,
									Cont_ign.getInstance(),
									Centre_info.centre_info,
									false);
						}
						position.stopStart(true, "APP IN FOREGROUND");
					} catch (Exception e) {
					}
					inBackground = false;
				}
				// Incremented after the check so a start that follows a stop of the last activity
				// still sees inBackground set to true.
				nbActivity++;
			}

			@Override
			public void onActivityResumed(Activity a) {
				currentActivity = a;
			}

			@Override
			public void onActivityCreated(Activity a, Bundle b) {
				currentActivity = a;
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});

		// Cree et enregistre le receiver pour les changement d'état du reseau (wifi/cellulaire)
		receiverNetworkState = new TelvarelNetworkStateReceiver();
		IntentFilter iF = new IntentFilter();
		iF.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		iF.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		iF.addAction("com.telvarel.RESTAURATION_TERMINEE");
		// From API 33 a dynamically registered receiver must declare whether it is exported; this
		// one only takes broadcasts from inside the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(this.receiverNetworkState, iF, Context.RECEIVER_NOT_EXPORTED);
		}else {
			registerReceiver(this.receiverNetworkState, iF);
		}

		// On API 29 and later, network changes are read through the receiver's own callbacks as
		// well as these broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			receiverNetworkState.initEtatReseau(getAppContext());
			receiverNetworkState.receiveWifiNetworkChange(getAppContext());
			receiverNetworkState.receiveCellNetworkChange(getAppContext());
			receiverNetworkState.receiveEthernetNetworkChange(getAppContext());
		}

		logger.debug("BOOT Application IphiG\u00e9Nie");
	}

	/**
	 * <p>getAppContext.</p>
	 *
	 * @return a {@link android.content.Context} object.
	 */
	public static Context getAppContext() {
		return TelvarelApplication.context;
	}

	/**
	 * Notifications use the tag origine with the fixed id 42, so each origin has one slot that a
	 * new call replaces and deleteNotification clears.
	 */
	public static void addNotification(String origine, int icone, String titre, String contenu) {
		String channelId = "IPGN";
		// Relies on the static context, so this fails if called before onCreate has set it.
		NotificationManager manager = (NotificationManager) TelvarelApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(TelvarelApplication.context, TelvarelActivity.class);
		// FLAG_ONE_SHOT makes the tap intent usable only once; FLAG_IMMUTABLE is required for
		// PendingIntents from API 31.
		int pendingFlags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent pendingIntent = PendingIntent.getActivity(TelvarelApplication.context, 0, notificationIntent, pendingFlags);

		NotificationCompat.Builder notificationCompat =
				new NotificationCompat.Builder(TelvarelApplication.context, channelId)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setTicker("\u00e9v\u00e9nement " + origine).setSmallIcon(icone)
				.setContentTitle(titre).setContentText(contenu)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentIntent(pendingIntent);

		Notification notification = notificationCompat.build();

		manager.notify(origine, NOTIFICATION_ID, notification);

	}

    /**
     * <p>deleteNotification.</p>
     *
     * @param origine a {@link java.lang.String} object.
     */
    public static void deleteNotification(String origine) {
		NotificationManager notificationManager =
				(NotificationManager) TelvarelApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(origine, NOTIFICATION_ID);
	}

    /**
     * {@inheritDoc}
     */
    @Override
	public final void onTerminate() {
		logger.trace("TelvarelApplication : onTerminate");
		// Unregister network state receiver
		this.unregisterReceiver(receiverNetworkState);

		super.onTerminate();
	}

    /**
     * {@inheritDoc}
     */
    @Override
	public final void onLowMemory() {
		logger.trace("TelvarelApplication : onLowMemory");
		super.onLowMemory();
	}

    /**
     * {@inheritDoc}
     */
    @Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * <p>doTerminateServicePosition.</p>
	 */
	public void doTerminateServicePosition() {
		logger.debug("Position doTerminateService");
		// Detach our existing connection.
		if (Position.servicePositionDemande()) {
			if (mPositionIsBound) {
				// Unbinding a connection that is not bound throws, so unbind only when the flag is
				// set.
				unbindService(mConnection);
			}
			mPositionIsBound = false;
			mServicePosition = null;
		}
	}

    /**
     * <p>doBindServicePosition.</p>
     */
    public void doBindServicePosition(boolean withstart) {
		if (Position.servicePositionDemande()) {
			if (!mPositionIsBound) {
				mConnection = new MyPositionServiceConnection();
				Intent intent = new Intent(this, ServicePosition.class);
				if (withstart) {
					logger.debug("start PositionService");
					// Starting the service does not bind it; mPositionIsBound stays false until a
					// later bind connects.
					startService(intent);
				} else {
					boolean ok = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
					logger.debug("Position doBindService : Binding -> " + ok);
				}
			}
		}
	}

    /** Class for interacting with the main interface of the service. */
    private class MyPositionServiceConnection implements ServiceConnection {
        /** {@inheritDoc} */
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established; keep a Messenger to talk to the service.
            mServicePosition = new Messenger(service);
            logger.debug("Position onServiceConnected : connected.");
			try {
				Position.getInstance().synchroServicePosition();
			} catch (Exception e) {
			}
            // Set only once the connection is made, so two binds requested before then can each
            // create a connection.
            mPositionIsBound=true;
        }

        /** {@inheritDoc} */
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected-- that is, its process crashed.
            logger.debug("Position onServiceDisconnected : Disconnected : "+className);
        }
    };

	/**
	 * <p>doTerminateServiceCloud.</p>
	 */
	void doTerminateServiceCloud() {
		logger.debug("Cloud doTerminateService");
		// Detach our existing connection.
		if (mCloudIsBound) {
			// Unbinds only a connection that has really connected, since mCloudIsBound is set only
			// in onServiceConnected.
			unbindService(mConnectionCloud);
			mCloudIsBound = false;
			mServiceCloud = null;
		}
	}

    /**
     * <p>doBindServiceCloud.</p>
     */
    void doBindServiceCloud(boolean withstart) {
		logger.debug("Cloud doBindService : debut");
		// Establish a connection with the service, using an explicit class name.
		if (!mCloudIsBound) {
			mConnectionCloud =new MyCloudServiceConnection();
			Intent intent = new Intent(this, Cloud.class);
			if (withstart) {
				logger.debug("do request cloud startService");
				try {
					// startService throws IllegalStateException when the app may not start a
					// service from the background; the start is then skipped.
					startService(intent);
				} catch (IllegalStateException e) {

				}
			}
			else {
				boolean ok = bindService(intent, mConnectionCloud, Context.BIND_AUTO_CREATE);
				logger.debug("Cloud doBindService : Binding -> " + ok);
			}
		}
	}

    /** Class for interacting with the main interface of the service. */
    private class MyCloudServiceConnection implements ServiceConnection {
        /** {@inheritDoc} */
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been
            // established; keep a Messenger to talk to the service.
            mServiceCloud = new Messenger(service);
            logger.debug("Cloud onServiceConnected : connected.");
            mCloudIsBound=true;
            try
            {
                // Sends REQUETE_INIT with the start delay DELAI_AVANT_SYNCHRONISATION_DEMARRAGE_TELVAREL
                // once connected; a null messenger shows a toast over the current activity.
                Message msg = Message.obtain(null, Cloud.REQUETE_INIT, Cloud.DELAI_AVANT_SYNCHRONISATION_DEMARRAGE_TELVAREL, 0);
                mServiceCloud.send(msg);
            }
            catch (NullPointerException e){
                logger.trace("ERROR : Telvarel Cloud service not available");
                Toast.makeText(TelvarelApplication.getInstance().getCurrentActivity(), "Telvarel Cloud service not available", Toast.LENGTH_SHORT).show();
            }
            catch (Exception e){
                logger.debug(e.toString());
            }
        }

        /** {@inheritDoc} */
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected-- that is, its process crashed.
            logger.debug("Cloud onServiceDisconnected : Disconnected : "+className);
        }
    };

    /**
     * <p>chooserPerso.</p>
     *
     * @param parent a {@link android.app.Activity} object.
     * @param exportfile a {@link java.io.File} object.
     */
    public static void chooserPerso(Activity parent, File exportfile){
        Intent email = new Intent();

		email.setAction(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{"...@..."});
		email.putExtra(Intent.EXTRA_SUBJECT, "Export traces GPX");
		Uri attachmentUri = FileProvider.getUriForFile(getInstance(), "com.telvarel", exportfile);
		email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		email.putExtra(Intent.EXTRA_STREAM, attachmentUri);
		email.setType("text/xml+gpx");


		final PackageManager pm = TelvarelApplication.getInstance().getPackageManager();
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		final List<ResolveInfo> matches =  pm.queryIntentActivities(emailIntent, 0);

		final List<Intent> targetedShareIntents = new ArrayList<Intent>();

		//recherche la liste des applis qui savent partager du text (mail, messagerie, Google Keep...)
		for (int i = 0; i<matches.size();i++) {
			ResolveInfo info = matches.get(i);

			// get the package name and class name
			String packageName = info.activityInfo.packageName;
			logger.debug("onShareClick " + packageName);

			// Se limite aux application de messagerie, hors appli mail Samsung qui passe par l'intent générique
			if (packageName.contains("android.email") && !packageName.contains("samsung")) {
				// The same email intent object is reused for every match, so each LabeledIntent
				// made from it copies it with the current package.
				email.setPackage(packageName);
				targetedShareIntents.add(new LabeledIntent(email, packageName, info.loadLabel(pm), info.icon));
			}
			else {
                // exclu l'appli Keep de Google qui bloque l'appli.
                if (!packageName.contains("com.google.android.keep")) {

                    logger.debug("selected " + packageName);
                    // objet Intent de base qui va se clone pour chaque appli selectionnée
                    Intent shareIntent = new Intent();
                    shareIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));

                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"...@..."});
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Export traces GPX");

                    // attachment
                    Uri attachmentUri2 = FileProvider.getUriForFile(getInstance(), "com.telvarel", exportfile);
                    shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri2);
                    shareIntent.setType("text/xml+gpx");

                    targetedShareIntents.add(new LabeledIntent(shareIntent, packageName, info.loadLabel(pm), info.icon));
                }
			}
        }

		// ouverture de l'application Partage (image)
		targetedShareIntents.add(new LabeledIntent(new Intent(getInstance(), TelvarelImageViewActivity.class),
                "com.telvarel","iPhiG\u00e9Nie", R.drawable.icon));

		// titre de la fenetre de choix
		Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Choisissez un mailer :");

        // On construit l'intent chooser
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));

		// envoie le chooser
		parent.startActivity(chooserIntent);
	}

	/**
	 * Checks whether we can potentially read email labels.
	 *
	 * @param context The {@link android.content.Context}.
	 * @return {@code true} if the detected Gmail app can provide access to
	 * read labels, otherwise {@code false}.
	 */
	public static boolean canReadLabels(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					PACKAGE, PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);

			// Determine if the Gmail package and app have the required permission.
			if (packageInfo.permissions != null) {
				for(int i=0; i < packageInfo.permissions.length; i++) {
					PermissionInfo info = packageInfo.permissions[i];
					// Only accepts a permission below signature level, because a signature
					// permission could not be granted to this app.
					if (PERMISSION.equals(info.name) && info.protectionLevel < PermissionInfo.PROTECTION_SIGNATURE) {
						// Required permission is present, now verify that the content provider is present.
						if (packageInfo.providers != null) {
							for (int j = 0 ; j<packageInfo.providers.length ; j++) {
								ProviderInfo provInfo = packageInfo.providers[j];
								if (AUTHORITY.equals(provInfo.authority) &&
										// Verify permission as well.
										PERMISSION.equals(provInfo.readPermission)) {
									return true;
								}
							}
						}
						// Provider isn't present.
						return false;
					}
				}
			}

			// Permission isn't present.
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			// The Gmail package is not installed.
			return false;
		}

	}

    /**
     * <p>upgradeSecurityProvider.</p>
     */
    private void upgradeSecurityProvider(){
		ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
			@Override
			public void onProviderInstalled() {
				logger.trace("onProviderInstalled");
			}

			@Override
			public void onProviderInstallFailed(int i, Intent intent) {
				logger.trace("onProviderInstallFailed " + i);
				// A null intent means the failure cannot be resolved by the user, so nothing is
				// shown.
				if (intent != null) {
					// Started from the application context, which needs
					// FLAG_ACTIVITY_NEW_TASK on the intent.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		});
	}
}
