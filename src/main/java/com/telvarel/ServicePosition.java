/*
 * Listens to GPS, GNSS status and an optional pressure sensor, and forwards every reading to one
 * client Messenger. Requests arrive through IncomingHandler on the main looper; it starts or stops
 * updates, changes the distance filter, or swaps the pressure sensor. demarrer turns on foreground
 * mode and requests positions, and arreter undoes every registration and leaves foreground mode.
 * client, actif, distanceFilter and capteurPression are shared between the handler and the
 * callbacks; location updates and GNSS callbacks are given the main looper too. Readings that
 * arrive before a client registers, or after the client is lost, are dropped.
 */
package com.telvarel;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

/**
 * Service de localisation que TelvarelApplication lie par un Messenger. Position lui envoie ses
 * demandes : what 1 enregistre le client (replyTo) ; what 3 est une commande dont arg1 dit la
 * nature : 1 marche du GPS, 2 arrêt, 4 filtre de distance en mètres dans arg2, 5 capteur de pression
 * dans obj. Le service renvoie au client les positions brutes, le nombre de satellites utilisés, le
 * calage du GPS et les mesures du baromètre, avec les codes de Position. Tant que le GPS marche, il
 * tourne au premier plan (Android 8 et plus) avec une notification sur le canal "IPGN" que
 * l'application crée, ce qui garde la localisation active application en arrière-plan.
 */
public class ServicePosition extends Service implements LocationListener, SensorEventListener {

	private static final Logger logger = Logger.getLogger(ServicePosition.class);

	/**
	 * Values of msg.what; any other value is ignored by the handler.
	 */
	static final int MSG_ENREGISTRER_CLIENT = 1, MSG_COMMANDE = 3;
	/**
	 * Values of msg.arg1 for MSG_COMMANDE; an unknown value matches no case and has no effect.
	 */
	static final int CMD_MARCHE = 1, CMD_ARRET = 2, CMD_DISTANCE = 4, CMD_CAPTEUR_PRESSION = 5;

	private final Messenger mMessenger = new Messenger(new IncomingHandler());
	/**
	 * Only one client is kept: a new registration replaces the previous one, and a failed send
	 * resets it to null.
	 */
	private Messenger client;
	private LocationManager locationManager;
	private SensorManager sensorManager;
	private Sensor capteurPression;
	/**
	 * Distance in metres passed to requestLocationUpdates; it stays 0 until CMD_DISTANCE arrives.
	 */
	private float distanceFilter;
	/**
	 * True from demarrer until arreter, so a new distance filter triggers a fresh request only
	 * while the GPS is on.
	 */
	private boolean actif;

	/** Satellites utilisés dans le point : moins de 3 pas de calage (0), 3 calage 2D (1), 4 et plus calage 3D (2). */
	private final GnssStatus.Callback suiviSatellites = new GnssStatus.Callback() {
		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			// Satellites that are visible but not used in the fix are not counted.
			int nbSat = 0;
			for (int i = 0; i < status.getSatelliteCount(); i++) {
				if (status.usedInFix(i)) nbSat++;
			}
			envoyer(Position.NOUVEAU_NBSAT, nbSat, null);
			envoyer(Position.NOUVEAU_GPS_CALE, nbSat < 3 ? 0 : (nbSat == 3 ? 1 : 2), null);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		logger.debug("ServicePosition onCreate");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.debug("ServicePosition start id " + startId);
		// If the system kills the service, it is not recreated on its own; it comes back only when
		// it is started or bound again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Releases the location, GNSS and sensor registrations and leaves foreground mode, even if
		// the client never sent CMD_ARRET.
		arreter();
		logger.debug("ServicePosition onDestroy");
		super.onDestroy();
	}

	/** Traite les demandes de Position, sur le fil principal. */
	private class IncomingHandler extends Handler {
		IncomingHandler() {
			// Binding to the main looper makes every command run on the main thread, whichever
			// thread sent it.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ENREGISTRER_CLIENT) {
				client = msg.replyTo;
				return;
			}
			if (msg.what != MSG_COMMANDE) return;
			switch (msg.arg1) {
			case CMD_MARCHE:
				demarrer();
				break;
			case CMD_ARRET:
				arreter();
				break;
			case CMD_DISTANCE:
				// arg2 is an int, so the filter always holds whole metres.
				distanceFilter = msg.arg2;
				// un nouveau filtre ne vaut que pour les demandes suivantes : on redemande
				if (actif) demanderPositions();
				break;
			case CMD_CAPTEUR_PRESSION:
				// The previous sensor is unregistered before it is replaced, so it keeps no stale
				// listener; a null obj simply turns the barometer off.
				if (capteurPression != null) sensorManager.unregisterListener(ServicePosition.this, capteurPression);
				capteurPression = (Sensor) msg.obj;
				// une mesure par seconde, comme Position sans le service
				if (capteurPression != null) sensorManager.registerListener(ServicePosition.this, capteurPression, 1000000);
				break;
			}
		}
	}

	private void demarrer() {
		actif = true;
		// Foreground mode is entered only from Android 8; on older versions positions are
		// requested without a notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent lancement = getPackageManager().getLaunchIntentForPackage(getPackageName());
			// If the package has no launch intent, pi is null and tapping the notification does
			// nothing.
			PendingIntent pi = lancement == null ? null
					: PendingIntent.getActivity(this, 0, lancement, PendingIntent.FLAG_IMMUTABLE);
			Notification notification = new NotificationCompat.Builder(this, "IPGN")
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(getString(R.string.app_name))
					.setContentText("Localisation en cours")
					.setContentIntent(pi)
					.setOngoing(true)
					.build();
			// From Android 10 the location foreground type is declared; older versions use the
			// two-argument call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				startForeground(TelvarelApplication.NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
			else
				startForeground(TelvarelApplication.NOTIFICATION_ID, notification);
		}
		demanderPositions();
	}

	private void demanderPositions() {
		try {
			// One update per second at most, delivered on the main looper; requesting again with
			// the same listener replaces the earlier request, which is how a new distance filter
			// takes effect.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, distanceFilter, this, Looper.getMainLooper());
			locationManager.registerGnssStatusCallback(suiviSatellites, new Handler(Looper.getMainLooper()));
		} catch (SecurityException e) {
			// Without permission this is only logged; actif stays true, but no position or
			// satellite count will arrive.
			logger.error("LOCATION", "ServicePosition sans permission de localisation", e);
		}
	}

	private void arreter() {
		actif = false;
		locationManager.removeUpdates(this);
		locationManager.unregisterGnssStatusCallback(suiviSatellites);
		if (capteurPression != null) sensorManager.unregisterListener(this, capteurPression);
		// Clearing the sensor means a later demarrer does not restart the barometer until
		// CMD_CAPTEUR_PRESSION is sent again.
		capteurPression = null;
		// STOP_FOREGROUND_REMOVE also removes the notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) stopForeground(STOP_FOREGROUND_REMOVE);
	}

	/** Envoie au client enregistré ; un client disparu est oublié. */
	private void envoyer(int what, int arg1, Object obj) {
		if (client == null) return;
		try {
			// arg2 is always 0; the Location or SensorEvent travels in obj.
			client.send(Message.obtain(null, what, arg1, 0, obj));
		} catch (RemoteException e) {
			logger.debug("ServicePosition client perdu : " + e);
			// Once forgotten, the client gets nothing more until it sends MSG_ENREGISTRER_CLIENT
			// again.
			client = null;
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// The raw Location is forwarded without filtering or smoothing.
		envoyer(Position.NOUVELLE_POSITION_BRUTE, 0, location);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		envoyer(Position.NOUVELLE_ALTITUDE_BAROMETRIQUE, 0, event);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
