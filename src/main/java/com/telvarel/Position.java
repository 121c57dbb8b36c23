/*
 * Tracks the device position and heading for the map through a single instance that runs a GPS
 * state machine in its handler. The states are stopped, searching, calibrating, enabled and
 * shadow, and each switches location updates on or off and arms a wake-up timer. Fixes arrive
 * either straight from LocationManager or, when servicePositionDemande() is true, as messages from
 * ServicePosition delivered to mMessenger. onLocationChanged smooths the altitude, saves the
 * position, and forwards it to the delegate and the traces. It also arms auto-stop watchdogs that
 * post back into the same handler. Accelerometer and magnetometer events give an averaged azimuth,
 * and a pressure sensor gives an altitude calibrated against an elevation service.
 */
package com.telvarel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.telvarel.common.domain.CoordinatesKt;
import com.telvarel.ign.elevation.ElevationListener;
import com.telvarel.ign.elevation.IgnElevationRepository;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.support.SystemInfoProvider;

import java.util.LinkedList;
import java.util.List;

public class Position extends Thread implements LocationListener, SensorEventListener{
	/**
	 * Handler message codes: 0 to 8 drive the state machine in mHandler, while 9 to 12 carry data
	 * relayed by the position service and are handled before the state switch.
	 */
	static final int ARRET_AUTO = 0, REVEIL = 1, MARCHE = 2, ARRET = 3, NOUVELLE_POSITION = 4,NOUVELLE_PREFERENCE=5;
	static final int  ARRET_AUTO_IMMO = 6,ARRET_AUTO_PRECI = 7, ALARME = 8, NOUVELLE_POSITION_BRUTE = 9, NOUVEAU_NBSAT = 10,
		NOUVEAU_GPS_CALE=11,NOUVELLE_ALTITUDE_BAROMETRIQUE=12;

	public static final String POSITION_LAT = "derniere_position_lat";
	public static final String POSITION_LONG = "derniere_position_long";
	private static final String POSITION_LAT_DEFAUT = "48.850025"; //valeur par defaut (Paris)
	private static final String POSITION_LON_DEFAUT = "2.340397"; //valeur par defaut (Paris)
	public static final int THREE_MINUTES_IN_MILLIS = 3 * 60 * 1000;
	/**
	 * Log labels indexed by message code; it only has entries for codes 0 to 8, so the handler
	 * must return on codes 9 to 12 before any lookup.
	 */
	static final String[] LIBELLE_MSGGPS = {"ARRET_AUTO", "REVEIL", "MARCHE", "ARRET", "NOUVELLE_POSITION",
			"NOUVELLE_PREFERENCE","ARRET_AUTO_IMMO","ARRET_AUTO_PRECI","ALARME"};
	private final LocationManager locationManager;
	private TelvarelScreenStateReceiver mReceiver;
	/**
	 * One-shot flag read by the GpsStatus listener: when set, the next status callback zeroes the
	 * satellite count and clears the flag.
	 */
	private boolean flagArretGPS = false, flagArretNMEA = false;
	Object waiter = new Object();
	/**
	 * True while location updates are requested, directly or through the service; only
	 * doMarche_arret changes it, independently of gpsState.
	 */
	private boolean active;

	// suivi activite automate gps
	enum GpsState { STOPPED, ENABLED, SEARCHING, SHADOW, CALIBRATING, }

	/**
	 * Current state of the handler's state machine; only the entrer methods write it, and it stays
	 * null until the constructor calls entrerRecherche.
	 */
	private GpsState gpsState;

	public Handler mHandler;
	/**
	 * cdg_immo marks that the one-hour immobility stop is pending, with pos_immo as its reference
	 * fix; cdg_no_posi marks that the 30-minute imprecision stop is pending.
	 */
	private boolean cdg_immo;
	private Location pos_immo;
	private boolean cdg_no_posi;
	private int nbSatelliteActif, GPSCale;
	private long dateDerniereTraceGPS = 0, dateDerniereTraceAutomateGPS = 0;
	/**
	 * Number of REVEIL wake-ups seen while SEARCHING; reset on entering searching or calibrating.
	 */
	private int nbEssai;
	/**
	 * Location period in seconds from settings; 0 means continuous tracking, which changes several
	 * transitions and the search timeout.
	 */
	private float reveil;
	private float distanceFilter;
	// compas
	private float azimuth;
	/**
	 * Displayed heading in radians, stepped toward capCible by animeOrientationCour.
	 */
	float dernierCap;
	/**
	 * Running weighted altitude sum and total weight for altitude filter 1, anchored at
	 * pos_pas_alti.
	 */
	private double alt_pond_tot,pond_tot;
	int cptposition, compasAccuracy,orientationCour;
	private Location pos_pas_alti;

	// filtrage
	FiltrePasseBas filtrePB = new FiltrePasseBas();
	FiltreMoyenneur filtrePBCompas = new FiltreMoyenneur();
	AltitudeBarometrique capteurBarometrique = new AltitudeBarometrique();

	private float[] mGravity = new float[3];
	private float[] mGeomagnetic = new float[3];

	private SensorManager mSensorManager;
	private Sensor mOrientation, accelerometer, magnetometer;
	delegation_compas delegue_compas;

	private final Messenger mMessenger;
	private static Position positioneur=null;
	delegation_position delegue_position;
	private int cal = 0;
	private long cpt = 0,timeout,dateDernierPointGPS,dateDernierPointReseau;
	/**
	 * One hour in milliseconds, the delay before an automatic stop when the device stays in place.
	 */
	private static final long TIME_OUT_ARRET_AUTO=1000*60*60;
	boolean orientationHasChanged;
	private boolean powerLocked;
	private static final Logger logger = Logger.getLogger(Position.class);
	private String trace;
	PowerManager.WakeLock wl;
	PowerManager pm;
	private Geo_loc coords_cour;
	Location myLastLocation;
	/**
	 * In seconds (15 minutes); callers multiply by 1000 for millisecond timers.
	 */
	private static final long TEMPS_DE_CALAGE_INITIAL_MAX=15*60;

	/**
	 * Private, so instances come only from createInstance, which keeps a single one in
	 * positioneur.
	 */
	private Position(Activity activity,delegation_position dp,delegation_compas dc,boolean activerGPS){

		delegue_position=dp;
		delegue_compas=dc;
		mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);	    
	    
        // Satellite counting through GpsStatus is set up only in direct mode; in service mode the
        // count arrives as NOUVEAU_NBSAT messages instead.
        if (!servicePositionDemande()) {
            try {
                locationManager.addGpsStatusListener(new GpsStatus.Listener() {
                    public void onGpsStatusChanged(int e) {
                        // Recounts the satellites used in the current fix on every status event,
                        // then asks both reticule buttons to redraw so the count shown follows.
                        nbSatelliteActif = 0;
                        GpsStatus status = locationManager.getGpsStatus(null);
                        for (GpsSatellite sat : status.getSatellites()) {
                            if (sat.usedInFix())
                                nbSatelliteActif++;
                        }

                        if (flagArretGPS) {
                            flagArretGPS = false;
                            nbSatelliteActif = 0;
                        }

                        Cont_ign.getInstance().cmdReticule.postInvalidate();
                        Cont_ign.getInstance().cmdReticule_v2.postInvalidate();
                    }
                });
            }
            catch (SecurityException sec) {
            }
        }
	    mReceiver=TelvarelActivity.telvarelActivity.getAlarmReceiver();
		dateDernierPointGPS=0; dateDernierPointReseau=0;
		myLastLocation=null;
		reveil=SettingsRepository.get(IntSetting.LOCATION_PERIOD);
        /** Enregistrer les onSensorChanges pour définir la boussole */
        if(mSensorManager!=null ){
        	mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        	mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
            }
	    
		logger.debug("Constructeur Position   etatAutomate: "+
		gpsState + " gpsState :" + active+" etatModeleGPS :"+ModeleCartes.getInstance().isGpsActive());
	    
		// Created with the no-argument constructor, so it runs on the looper of the thread calling
		// this constructor. All state changes and timer messages pass through it and are therefore
		// handled one at a time.
		mHandler = new Handler() {
	    	@SuppressWarnings("incomplete-switch")
			public void handleMessage(Message msg) {

				// les sources de messages
				switch (msg.what) {
				// These four codes are data forwarded by the position service. Each is handled and
				// returns before the state machine, so the logging below never indexes
				// LIBELLE_MSGGPS past its nine entries.
				case NOUVELLE_POSITION_BRUTE:
					onLocationChanged((Location) msg.obj);
					cptposition++;
					return;
				case NOUVEAU_NBSAT:
					nbSatelliteActif = msg.arg1;
					Cont_ign.getInstance().cmdReticule.postInvalidate();
					Cont_ign.getInstance().cmdReticule_v2.postInvalidate();
					return;
				case NOUVEAU_GPS_CALE:
					GPSCale = msg.arg1;
					Cont_ign.getInstance().cmdReticule.postInvalidate();
					Cont_ign.getInstance().cmdReticule_v2.postInvalidate();
					return;
				case NOUVELLE_ALTITUDE_BAROMETRIQUE:
					onSensorChanged((SensorEvent)msg.obj);
					return;
				}
				
				// Position messages can come every second, so they are logged only when the GPS
				// fix time has moved more than 60 s since the last logged one.
				if (msg.what==NOUVELLE_POSITION){
					if (dateDernierPointGPS-dateDerniereTraceAutomateGPS>60000){
						dateDerniereTraceAutomateGPS=dateDernierPointGPS;
						logger.trace("Avant trait GPS evt: "+ LIBELLE_MSGGPS[msg.what]+ 
								" etatAutomate: "+gpsState + " gpsState :" + active);
					}
				}
				else{
					logger.trace("Avant trait GPS evt: "+ LIBELLE_MSGGPS[msg.what]+ " etatAutomate: "+gpsState + " gpsState :" + active);
				}

				// STOPPED starts calibrating on MARCHE or a preference change, and ENABLED wakes
				// into SEARCHING. CALIBRATING drops to SHADOW when its 15-minute timer fires
				// without a precise fix, and SHADOW retries calibration on any wake-up. Every
				// running state stops on the ARRET codes; messages not listed for a state are
				// ignored.
				switch (gpsState) {
				case STOPPED:
					switch (msg.what) {
					case NOUVELLE_PREFERENCE:
					case MARCHE:
						entrerCalage();
						break;
					case ALARME:
						deverouillerBasseConso();
						break;
					}
					break;
					
				case ENABLED:
					switch (msg.what) {
					case ARRET_AUTO:
					case ARRET:
					case ARRET_AUTO_IMMO:
					case ARRET_AUTO_PRECI:
						entrerArret();
						break;
					case REVEIL:
						entrerRecherche();
						break;
					case ALARME:
						entrerRecherche();
						break;
					case NOUVELLE_PREFERENCE:
						armerTimerLocal();
						entrerRecherche();
						break;
					}
					break;
					
				case CALIBRATING:
					switch (msg.what) {
					case REVEIL:
						entrerOmbre();
						break;
					case ARRET:
					case ARRET_AUTO:
					case ARRET_AUTO_IMMO:
					case ARRET_AUTO_PRECI:
						entrerArret();
						break;
					case NOUVELLE_POSITION:
						// After the first precise fix, continuous mode (reveil 0) keeps searching
						// with the GPS on, while periodic mode turns the GPS off until the next
						// alarm.
						if (reveil==0)
							entrerRecherche();
						else
							entrerAttente();
						break;// si marche l'état change.
					}
					break;
					
				case SEARCHING:
					switch (msg.what) {
					// In continuous mode a timeout while searching means no usable fix for 15
					// minutes, so the GPS goes to SHADOW. In periodic mode the first timeout falls
					// through to re-arm the timer, and the second (nbEssai 2) gives up and waits
					// for the next period.
					case REVEIL:
						if (reveil==0){
							entrerOmbre();
							break;
						}
						nbEssai ++;
						if (nbEssai>1){
							entrerAttente();
							break;
						}
					case NOUVELLE_PREFERENCE:
						armerTimerLocal();
						break;
					case ARRET:
					case ARRET_AUTO:
					case ARRET_AUTO_IMMO:
					case ARRET_AUTO_PRECI:
						entrerArret();
						break;
					case NOUVELLE_POSITION:
						// In continuous mode each precise fix pushes the search timeout back, so
						// SEARCHING lasts as long as fixes keep coming.
						if (reveil==0){
							armerTimerLocal();
							break;
						}
						entrerAttente();
						break;
						
					}
					break;
					
				case SHADOW:
					switch (msg.what) {
					case REVEIL:
					case ALARME:
					case NOUVELLE_PREFERENCE:
						entrerCalage();
						break;
					case MARCHE:
						entrerCalage();
						break;
					case ARRET:
					case ARRET_AUTO:
					case ARRET_AUTO_IMMO:
					case ARRET_AUTO_PRECI:
						entrerArret();
						break;
						
					}
					break;
				}
				// Reticule controls are updated only while the screen is on; they show whether the
				// state machine is in any state other than STOPPED.
				if (TelvarelScreenStateReceiver.wasScreenOn){
					Cont_ign.getInstance().cmdReticule.toggleState(gpsState != GpsState.STOPPED);
					Cont_ign.getInstance().cmdReticule_v2.toggleState(gpsState != GpsState.STOPPED);
					Cont_ign.getInstance().reticule.update(gpsState != GpsState.STOPPED);
				}
			}
			
	    };

	    // The messenger must exist before registering with the service, and the handler before
	    // entrerRecherche posts its delayed REVEIL. change_prefs then posts NOUVELLE_PREFERENCE,
	    // which in SEARCHING re-arms the search timer.
	    mMessenger = new Messenger(mHandler);
	    registerToPositionService();
	    /* mise en recherche a l'initialisation du positionneur */
    	entrerRecherche();
	    start();/*mise en service du thread geré par handler */
	    if(activerGPS) 
	    	ModeleCartes.getInstance().setGpsState(true);
	    change_prefs();/* preference et doMarche-arret*/
	    orientationCour= TelvarelActivity.telvarelActivity.getWindowManager().getDefaultDisplay().getRotation();
	    orientationHasChanged=false;
	}
	
	int getNbSatelliteActif()
	{
		return nbSatelliteActif;
	}

	/**
	 * Maps GPSCale to a one-character indicator: 0 gives '~', 1 '-', 2 '+', any other value '#'.
	 */
	char getGPSCale()
	{
		char i='#';
		switch(GPSCale){
		case 0:
			i='~';
			break;
		case 1:
			i='-';
			break;
		case 2:
			i='+';
			break;	
		}
		return i;
	}

	int getCptPosition()
	{
		return cptposition;
	}

	void setAlarmReceiver(TelvarelScreenStateReceiver mr)
	{
		mReceiver=mr;
	}

	/**
	 * Keeps a running mean of altitudes gathered near one anchor point; onLocationChanged applies
	 * the same steps inline on its own fields for altitude filter setting 1.
	 */
	static class MoyenneurGlissant {
		private double alt_pond_tot, pond_tot;
		private LocationCoordinate2D pos_pas_alti;

		double nouveauPoint(LocationCoordinate2D coords_cour_gps_gsm, double altitude, int delta_t, float accuracy) {
			// A missing anchor, or a time step of 0 or over 60 s, restarts the average, so that
			// point is returned as is.
			if ((pos_pas_alti == null) || (delta_t == 0) || (delta_t > 60)) {
				pond_tot = 0;
				alt_pond_tot = 0;
				pos_pas_alti = coords_cour_gps_gsm;
				return altitude;
			}
			// After moving more than twice the accuracy from the anchor, old samples are kept at a
			// total weight of 0.8 with their mean unchanged, and the anchor moves. Example: 3
			// samples summing 300 (mean 100) become sum 80 and weight 0.8; adding 110 gives 190 /
			// 1.8 = 105.6 instead of 102.5.
			if (Geo_coords.distance_de_wgs(coords_cour_gps_gsm, pos_pas_alti) > accuracy * 2.0) {
				if (pond_tot > 1) {
					alt_pond_tot = alt_pond_tot / pond_tot * 0.8;
					pond_tot = 0.8;
				}
				pos_pas_alti = coords_cour_gps_gsm;
			}
			alt_pond_tot += altitude;
			pond_tot += 1;
			return (float) (alt_pond_tot / pond_tot);
		}
	}

	/**
	 * Running mean of the last NBPOINTS values, used for the compass azimuth and for the
	 * barometric altitude.
	 */
	static class FiltreMoyenneur {
		private LinkedList<Float> valeur;
		private double tot;
		private float moy;
		private final int NBPOINTS = 100;

		float getMoy() {
			return moy;
		}

		FiltreMoyenneur() {
			valeur = new LinkedList<>();
			tot = 0;
		}

		float nouveauPoint(float val) {
			float val2;
			// A jump of more than 90 from the current mean drops the history, so the mean restarts
			// at the new value instead of blending. Example: mean 178 and new azimuth -178 differ
			// by 356, so the result is -178 rather than a mean near 0.
			if (Math.abs(val - moy) > 90) {
				valeur.clear();
				tot = 0;
			}
			valeur.addFirst(val);
			tot += val;
			// At most 100 values are kept: the oldest is removed and subtracted from the running
			// total.
			if (valeur.size() > NBPOINTS) {
				val2 = valeur.removeLast();
				tot -= val2;
			}
			return moy = (float) tot / valeur.size();
		}
	}

	/**
	 * Second-order recursive low-pass filter on a one-sample-per-second timeline, with six cutoffs
	 * selected by iFiltreNum 0 to 5.
	 */
	static class FiltrePasseBas {
		static final int MAX_FILTER = 6;
		int iFiltreNum = 0, iFreq = 0, iOrdre = 0;
		boolean actif = false;
		double[] xv = new double[3];
		double[] yv = new double[3];
		double[] by = new double[3];
		double[] ax = new double[3];
		float s, epre;
		long tpre;

		FiltrePasseBas() {
			init();
		}

		/**
		 * Accepts only 2 to 5; any other value leaves the filter unchanged.
		 */
		void setFilter(int fnum) {
			if ((fnum >= MAX_FILTER) || (fnum < 2))
				return;
			iFiltreNum = fnum;
			init();
		}

		/**
		 * Clears the histories and marks the filter inactive, so the next nouveauPoint seeds it
		 * afresh.
		 */
		private void init() {
			actif = false;
			for (int i = 0; i < yv.length; i++)
				yv[i] = 0;
			for (int i = 0; i < xv.length; i++)
				xv[i] = 0;
			// Cutoffs go from 0.1 down to 0.01 of the sample rate, so higher indexes smooth more.
			switch (iFiltreNum) {
			case 0:
				initialize(1, 0.1);
				break;
			case 1:
				initialize(1, 0.05);
				break;
			case 2:
				initialize(1, 0.04);
				break;
			case 3:
				initialize(1, 0.03);
				break;
			case 4:
				initialize(1, 0.02);
				break;
			case 5:
				initialize(1, 0.01);
				break;
			}
			tpre = 0;
			epre = 0;
			s = 0;
		}

		void initialize(int samplerate, double cutoff)
		// cutoff : frequence de coupure par rapport a la fréquence
		// d'échantillonage
		{
			// Derives the feed-forward gains ax and the feedback gains by from the cutoff through
			// the tangent of the cutoff angle.
			double tanw = Math.tan(2 * Math.PI * cutoff / samplerate);
			double c = Math.sqrt(2) / tanw;
			double tan2 = tanw * tanw;
			double k = 2 / tan2;
			double norm = 1.0 / (c + 1 + k);
			by[2] = (1 - c + k) * norm;
			by[1] = (2 - 4 / tan2) * norm;
			by[0] = 1.0;
			ax[0] = norm;
			ax[1] = norm * 2;
			ax[2] = norm;
		}

		/**
		 * Shifts the input and output histories by one slot and applies the difference equation,
		 * leaving the new output in s.
		 */
		void process(double e) {
			xv[2] = xv[1];
			xv[1] = xv[0];
			xv[0] = e;
			yv[2] = yv[1];
			yv[1] = yv[0];
			yv[0] = ax[0] * xv[0] + ax[1] * xv[1] + ax[2] * xv[2] - by[1] * yv[0] - by[2] * yv[1];
			s = (float) yv[0];
		}

		/**
		 * numFiltre is the altitude filter setting 2 to 7, mapped to filter index 0 to 5; any
		 * other value returns the last output unchanged.
		 */
		float nouveauPoint(float e, long t, int numFiltre) {
			if ((numFiltre - 2 < MAX_FILTER) && (numFiltre - 2 >= 0)) {
				if (numFiltre - 2 != iFiltreNum) {
					iFiltreNum = numFiltre - 2;
					init();
				}
				logger.debug("nouveauPoint " + e + ", " + t + " , " + (numFiltre - 2) + ", " + iFiltreNum);
				// Gaps up to 600 s are filled by linear interpolation, one sample per second, so
				// the filter runs at a fixed rate whatever the fix interval. Example: epre 100 at
				// t 10 and a new value 106 at t 13 give diff 2 and feed 102, 104 and 106. A time
				// at or before tpre runs no step and returns the previous output.
				if (actif && (t - tpre <= 600)) {
					float diff = (e - epre) / (t - tpre == 0 ? 1 : t - tpre);
					// tant que le filtre n'a pas avancé jusqu'à la nouvelle
					// valeur, on l'avance.
					while (tpre < t) {
						tpre++;
						epre += diff;
						process(epre);
						logger.debug("filtre " + tpre + "  " + epre + ", " + s);
					}
				} else {
					// For a first point or a gap over 600 s, every history slot is set to the
					// value, so the output starts at it with no transient.
					for (int i = 0; i < yv.length; i++)
						yv[i] = e;
					for (int i = 0; i < xv.length; i++)
						xv[i] = e;
					epre = e;
					tpre = t;
					s = e;
					actif = true;
				}
				return s;
			} else
				return s;
		}
	}

	/**
	 * Pressure is converted to altitude with the standard atmosphere and averaged. The result is
	 * then offset by a correction learned from an elevation service at the current position.
	 */
	class AltitudeBarometrique implements ElevationListener {
		Sensor sensor;
		float altitude, pressure;
		private double altitudeMNT;
		private boolean calibrationMNTEncours =false;
		private double correctionAltitude =0, altitudeBarometriqueCour = 0;
		private long lastCalibration=0;
		FiltreMoyenneur filtreBarometre = new FiltreMoyenneur();
		boolean capteurActif = false;

		/*
		 * mise a jour de l'altitude issue du MNT.
		 */
		private void setAltitudeMnt(float alt) {
			altitudeMNT = alt;
		}

		double getCorrection() {
			return correctionAltitude;
		}

		double getAltitudeBarometriqueCorrigée() {
			return altitudeBarometriqueCour + correctionAltitude;
		}

		boolean isCapteurActif() {
			return capteurActif;
		}

		/* ajustement de la correction a appliquer */
		void updateCalibration(double correction) {
			correctionAltitude += correction;
		}

		/**
		 * Calibrates at most once every three minutes and only with a network connection. The
		 * in-progress flag is set before the request so sensor events arriving meanwhile do not
		 * start another one.
		 */
		void lancerCalibration() {
			long elapsedMilliseconds_since_last_calibration= System.currentTimeMillis() - lastCalibration;
			if (( elapsedMilliseconds_since_last_calibration > THREE_MINUTES_IN_MILLIS)
					&& Connectivite.isConnected(TelvarelApplication.getInstance())) {
				calibrationMNTEncours = true;// avant anti avalanche
				logger.info("ELEVATION - Launching the calibration...");
				consolider_altitude();
			}
		}

		void onSensorChanged(SensorEvent event) {
			// Pressure is rounded to one decimal before conversion, so tiny fluctuations do not
			// move the altitude.
			pressure = Math.round(event.values[0]*10)/10.0f;
			altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, pressure);
			
			filtreBarometre.nouveauPoint(altitude);
			altitudeBarometriqueCour = filtreBarometre.getMoy();
			if (!calibrationMNTEncours) 
				lancerCalibration();
		}

		/**
		 * Without a pressure sensor capteurActif stays false, so onLocationChanged keeps using the
		 * fix altitude. In service mode the sensor is handed to ServicePosition in a command
		 * message; in direct mode this listener is registered at one reading per second (1000000
		 * µs).
		 */
		void startStopPressureSensor(boolean start) {
			if (start){
				List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_PRESSURE);
				if (sensors.size()>0) {
					logger.debug("startCompas capteur pression present");
					sensor = sensors.get(0);
					capteurActif = true;
					if (servicePositionDemande()) {
						try {
							TelvarelApplication.mServicePosition.send(Message.obtain(null, ServicePosition.MSG_COMMANDE, ServicePosition.CMD_CAPTEUR_PRESSION, 0, sensor));
						}
						catch (Exception e) {
							logger.debug(e.toString());
						}
					}
					else {
						int delay=1000000; // microseconds
						mSensorManager.registerListener(Position.this, sensor, delay );
					}
				}
			}
			else{
				capteurActif = false;
				if (mSensorManager!=null)
					mSensorManager.unregisterListener(Position.this, sensor);
			}
		}

		void consolider_altitude() {
			logger.debug("ELEVATION","Getting altitude of position...");
			// Without a current position no elevation request is made.
			if (coords_cour == null) 
				return;
			IgnElevationRepository.getFrom(CoordinatesKt.toCoordinates(coords_cour), this);
		}

		@Override public void receive(Float altitudeMNT) {
			completeCalibration(altitudeMNT);
		}

		/**
		 * Replaces the correction rather than adding to it: elevation at the position minus the
		 * current averaged barometric altitude. The corrected value therefore equals the elevation
		 * right after calibration. Example: elevation 430.5 and barometric mean 412.0 give a
		 * correction of 18.5.
		 */
		private void completeCalibration(Float altitudeMNT){
				setAltitudeMnt(altitudeMNT);
				calibrationMNTEncours = false;
				lastCalibration= System.currentTimeMillis();
				correctionAltitude = this.altitudeMNT - altitudeBarometriqueCour;
				logger.info("ELEVATION - Calibration completed. Altimètre : " + correctionAltitude);
		}
	}

	/**
	 * Moves dernierCap by one pasRot step per call, and snaps to the target once it is within one
	 * step (0.0873 rad, 5 degrees).
	 */
	void animeOrientationCour()
	{
		if (Math.abs(capCible - dernierCap) < 0.08726646259971647)
			dernierCap = capCible;
		else
			dernierCap = Geo_coords.modulo2PI(dernierCap + pasRot);
	}

	float capCible,pasRot;
	/**
	 * Picks the rotation direction along the shorter arc by comparing the gap with π. Example:
	 * dernierCap 0.5 and cap 1.0 give pasRot +0.0873. getCap calls then show 0.5873, 0.6746 up to
	 * 0.9365, and the sixth call snaps to 1.0.
	 */
	void setCap(float cap)
	{
		capCible=Geo_coords.modulo2PI(cap);
		if (capCible>dernierCap)
		{
			if (capCible-dernierCap<Math.PI)
				pasRot=0.08726646f;
			else
				pasRot=-0.08726646f;
		}
		else
		{
			if (dernierCap-capCible<Math.PI)
				pasRot=-0.08726646f;
			else
				pasRot=0.08726646f;
		}
	}
	
	/**
	 * Each read advances the animation one step, so the heading turns only as fast as getCap is
	 * polled; the result is in degrees.
	 */
	float getCap()
	{
		animeOrientationCour(); // à l'arret
		return Geo_coords.modulo360(dernierCap * (180f / Math.PI));
	}
	
	/**
	 * Read-and-clear: returns the flag and resets it, so each change is reported to one caller
	 * only.
	 */
	boolean hasOrientationChanged() {
		boolean res=orientationHasChanged;
		logger.debug("hasOrientationChanged : "+orientationHasChanged);
		orientationHasChanged=false;
		return res;
	}
	
	
	
	/**
	 * Prepares a looper for this thread and blocks in it until the looper quits.
	 */
	@Override
	public void run() {
		Looper.prepare();

		Message msg = new Message();
		msg.what = REVEIL;
		Looper.loop();
	}

	/**
	 * Example: a period of 30 s gives 30000 ms, and a period of 0 gives 900000 ms (15 minutes) as
	 * the continuous-mode search timeout.
	 */
	void setTimeout() {
		reveil = SettingsRepository.get(IntSetting.LOCATION_PERIOD);
		if (reveil==0) 
			timeout=TEMPS_DE_CALAGE_INITIAL_MAX*1000; // 15mn
		else 
			timeout=(long) (reveil*1000);
	}

	/**
	 * ALARME is queued first, then a partial wake lock keeps the CPU running. A timer method, or
	 * ALARME handled in STOPPED, releases the lock.
	 */
	void alarm() {
		mHandler.sendEmptyMessage(ALARME);
		verouillerBasseConso();
	}

	/**
	 * Releases any lock still held first, so at most one wake lock from here is held at a time.
	 */
	void verouillerBasseConso() {
		deverouillerBasseConso();
		pm = ((PowerManager) TelvarelApplication.getInstance().getSystemService(Context.POWER_SERVICE));
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		wl.acquire();
		powerLocked = true;

	}

	void deverouillerBasseConso() {
		if ((wl != null) && powerLocked) {
			logger.trace("Position : deverouiller BasseConso");
			powerLocked = false;
			wl.release();
		}
	}
	
	/**
	 * Wakes through mReceiver's alarm rather than the handler. Pending REVEIL messages are removed
	 * so no handler timer also fires, and the wake lock is released while the GPS is idle.
	 */
	void armerTimer(long t) {
		timeout=t;
		mReceiver.setAlarm(timeout);
		mHandler.removeMessages(REVEIL);
		deverouillerBasseConso();
	}

	void armerTimer() {
		setTimeout();
		mReceiver.setAlarm(timeout);
		deverouillerBasseConso();
	}

	/**
	 * Handler-based timer used while the GPS is on; removing first leaves exactly one REVEIL
	 * pending.
	 */
	void armerTimerLocal() {
		setTimeout();
		mHandler.removeMessages(REVEIL);
		mHandler.sendEmptyMessageDelayed(REVEIL, timeout);
	}

	void armerTimerLocal(long t) {
		timeout=t;
		mHandler.removeMessages(REVEIL);
		mHandler.sendEmptyMessageDelayed(REVEIL, timeout);
	}

	/**
	 * GPS on, with the timeout from setTimeout: the period, or 15 minutes in continuous mode.
	 */
	void entrerRecherche() {
		gpsState = GpsState.SEARCHING;
		nbEssai=0;
		logger.debug("gps : Recherche");
		doMarche_arret(true);
		armerTimerLocal();/* timout de recherche*/
	}

	/**
	 * GPS on, with a fixed 15-minute limit to get a first precise fix.
	 */
	void entrerCalage() {
		gpsState = GpsState.CALIBRATING;
		nbEssai=0;
		logger.trace("gps : calage");
		logger.debug("gps : calage");
		doMarche_arret(true);
		armerTimerLocal(TEMPS_DE_CALAGE_INITIAL_MAX*1000);/* timout de calage 15mn */
	}

	/**
	 * GPS off until the next period, woken through mReceiver's alarm.
	 */
	void entrerAttente() {
		gpsState = GpsState.ENABLED;
		doMarche_arret(false);
		armerTimer(); /* timout actif normal*/
	}

	/**
	 * GPS off after a failed search, retried in 15 minutes through mReceiver's alarm.
	 */
	void entrerOmbre() {
		gpsState = GpsState.SHADOW;
		logger.trace("gps : à l'ombre");
		doMarche_arret(false);
		armerTimer(TEMPS_DE_CALAGE_INITIAL_MAX*1000); /* timout de calage 15mn */
	}

	/**
	 * No timer is left pending, so only MARCHE or a preference change restarts the GPS.
	 */
	void entrerArret() {
		gpsState = GpsState.STOPPED;
		doMarche_arret(false);
		mHandler.removeMessages(REVEIL);
		deverouillerBasseConso();
	}

	/**
	 * Gives a log label for a GpsStatus event code; unknown codes give GPS_EVENT_UNKNOWN.
	 */
	String getGpsEventName(int event) {
		switch (event) {
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			return "GPS_EVENT_FIRST_FIX";
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			return "GPS_EVENT_SATELLITE_STATUS";
		case GpsStatus.GPS_EVENT_STARTED:
			return "GPS_EVENT_STARTED";
		case GpsStatus.GPS_EVENT_STOPPED:
			return "GPS_EVENT_STOPPED";
		default:
			return "GPS_EVENT_UNKNOWN";
		}
	}

	/**
	 * Builds the single instance on the first call; later calls only swap the delegates and ignore
	 * activity and statusGPS.
	 */
	public static Position createInstance(Activity activity,delegation_position dp,delegation_compas dc, boolean statusGPS) {
		if (positioneur==null){
			positioneur = new Position(activity,dp,dc,statusGPS);
		}
		else{
			positioneur.delegue_position=dp;
			positioneur.delegue_compas=dc;
		}
		return positioneur;
	}

	/**
	 * Null until createInstance has run; the static helpers below dereference positioneur and need
	 * it created first.
	 */
	public static Position getInstance() {
		return positioneur;
	}

	public Geo_loc getPosition() { return coords_cour; }

	/**
	 * Stores the new period and queues MARCHE, which restarts calibration from STOPPED or SHADOW.
	 */
	public static void setLocationPeriod(int locationReveil)
	{
		positioneur.reveil = locationReveil;
		positioneur.stopStart(true, "initializePreference");
	}
	/*
	 * Active la surveillance par le Service OS s'il est non actif Arrete la
	 * surveillance par le Service OS s'il est actif
	 */
	public static void changeLocationService(boolean locationShouldBeActive){
		positioneur.activateLocationService(locationShouldBeActive);
	}

	/**
	 * On Android 8 and later it only shows a message. Otherwise turning the service off stops it
	 * and falls back to direct GPS updates every second, and turning it on stops direct updates
	 * and asks for a restart.
	 */
	private void activateLocationService(boolean locationShouldBeActive){
		boolean serviceActive = SettingsRepository.get(BooleanSetting.LOCATION_SERVICE);
		boolean apiMoitie=SystemInfoProvider.getInstance().getAndroidReleaseAsInt()>=800; 
		if (apiMoitie){
			Toast.makeText(TelvarelActivity.telvarelActivity, "Ignoré pour Android >= 8", Toast.LENGTH_LONG).show();
			return ;
		}
		
		if (!locationShouldBeActive && serviceActive) {
			try {
				TelvarelApplication.mServicePosition.send(
						Message.obtain(null, ServicePosition.MSG_COMMANDE, ServicePosition.CMD_ARRET, 0));
			} catch (Exception e) {
				logger.debug(e.toString());
			}
			TelvarelApplication.getInstance().doTerminateServicePosition();
			/* retour a la situation de base */
			try {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, distanceFilter, this);
			} catch (SecurityException s) {
			}
		}

		if (locationShouldBeActive && !serviceActive) {
			/* arret des localisation directes,si besoin */
			if (locationManager != null) {
				locationManager.removeUpdates(this);
			}
			Toast.makeText(TelvarelActivity.telvarelActivity, "Redemarrez (restart) Iphigénie", Toast.LENGTH_LONG).show();
			}
	}

	/**
	 * Ends trace recording and clears both watchdogs so they can be armed again; a
	 * NullPointerException while the map model is not ready is ignored.
	 */
	void arret_automatique(boolean immobile) {
		try {
			ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.setTraceActive(null);
		} catch (NullPointerException np) {
		}
		pos_immo = null;
		cdg_immo = false;
		cdg_no_posi = false;
	}

	/**
	 * Saves the last fix as strings in the default SharedPreferences so createPositionDefaut can
	 * start from it next time; commit writes synchronously.
	 */
	void enregistrerPositionDefautCourante(double lat, double lon) {
		Context context = TelvarelApplication.getInstance();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = prefs.edit();
		double latitude = lat;
		editor.putString(POSITION_LAT, "" + latitude);
		double longitude = lon;
		editor.putString(POSITION_LONG, "" + longitude);
		editor.commit();
	}

	/**
	 * Builds a synthetic GPS Location at the saved position, with fixed altitude, bearing,
	 * accuracy and speed and the current time. It writes the fallback latitude the first time, and
	 * doMarche_arret uses it when no provider has a last known location.
	 */
	Location createPositionDefaut() {
		Context context = TelvarelApplication.getInstance();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String latDefaut = prefs.getString(POSITION_LAT, null);
		if (latDefaut == null) {
			Editor editor = prefs.edit();
			editor.putString(POSITION_LAT, POSITION_LAT_DEFAUT);
			editor.commit();
			latDefaut = POSITION_LAT_DEFAUT;
		}
		double lat = Double.parseDouble(latDefaut);
		String longDefaut = prefs.getString(POSITION_LONG, POSITION_LON_DEFAUT);
		if (longDefaut == null) {
			Editor editor = prefs.edit();
			editor.putString(POSITION_LONG, POSITION_LON_DEFAUT);
			editor.commit();
			longDefaut = POSITION_LON_DEFAUT;
		}
		double longit = Double.parseDouble(longDefaut);
		Location pos = new Location(LocationManager.GPS_PROVIDER);
		pos.setLatitude(lat);
		pos.setLongitude(longit);
		pos.setAltitude(809);
		pos.setBearing((float) 0.5);
		pos.setAccuracy((float) 49.0);
		pos.setSpeed((float) 2.0);
		pos.setTime(System.currentTimeMillis());
		return pos;
	}

	/**
	 * The label is only for logging and is consumed by the next doMarche_arret.
	 */
	void stopStart(boolean active, String trace) {
		this.trace = trace;
		logger.debug("marche_arret " + active + "  trace: " + trace);
		mHandler.sendEmptyMessage(active ? MARCHE:ARRET );
	}

	/**
	 * True when the user setting asks for the service, or on Android 8 and later. Fixes then come
	 * from ServicePosition through mMessenger rather than from this LocationManager listener.
	 */
	static boolean servicePositionDemande() {
		boolean serviceActive = SettingsRepository.get(BooleanSetting.LOCATION_SERVICE);
		boolean apiMoitie = SystemInfoProvider.getInstance().getAndroidReleaseAsInt() >= 800; // 8.0.0 ou mieux
		
		if (serviceActive || apiMoitie) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Applies the active flag to whichever source is in use: a start or stop command to the
	 * service, or direct GPS updates every 1000 ms with the current distance filter. In service
	 * mode the messenger is registered again on every call.
	 */
	void synchroServicePosition() {
		if (servicePositionDemande()) {
			registerToPositionService();
			if (active) {
				try {
					TelvarelApplication.mServicePosition.send(Message.obtain(null,
							ServicePosition.MSG_COMMANDE, ServicePosition.CMD_MARCHE, 0));
				} catch (Exception e) {
					logger.debug(e.toString());
				}
			} else {
				try {
					TelvarelApplication.mServicePosition.send(Message.obtain(null,
							ServicePosition.MSG_COMMANDE, ServicePosition.CMD_ARRET, 0));
				} catch (Exception e) {
					logger.debug(e.toString());
				}
			}
		}
		else {
			if (active) {
				try {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, distanceFilter, this);

				} catch (Exception e) {

					logger.error("LOCATION", e);
				}
			} else {
				if (locationManager != null) {
					locationManager.removeUpdates(this);
				}
			}
		}
	}

	/**
	 * Called on every state transition. Starting clears both watchdogs and cancels their pending
	 * stops, and both directions then switch the pressure sensor and sync the location source.
	 */
	void doMarche_arret(boolean ma) {

		logger.trace("gps := " + ma + " (état " + active + " , " + gpsState + ") - " + trace);
		logger.debug("doMarche_arret " + ma + "  etatAutomate: " + gpsState + " gpsState :" + active
				+ " etatModeleGPS :" + ModeleCartes.getInstance().isGpsActive()+ "  trace: " + trace);
		// Clears the label after logging, so later calls not made through stopStart log "---".
		this.trace = "---";
		if (ma) {
			/* test si GPS active dans OS */
			if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Toast.makeText(TelvarelActivity.telvarelActivity,
						TelvarelApplication.getInstance().getString(R.string.GPS_desactivared), Toast.LENGTH_LONG).show();
			}
			pos_immo = null;
			cdg_immo = false;
			cdg_no_posi = false;
			mHandler.removeMessages(ARRET_AUTO_IMMO);
			mHandler.removeMessages(ARRET_AUTO_PRECI);
			// Only a real off-to-on switch seeds coords_cour, so a repeated start keeps the
			// current position.
			if (!active) {
				active = true;
				Location gps = null;
				Location gsm = null;
				try {
					gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					gsm = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				} catch (SecurityException s) {
				}
				// A GPS-only location is kept, a network-only one is taken, and none falls back to
				// the saved default. With both, the provider with the later fix wins, using this
				// run's recorded times when both exist. Example: a GPS fix at 1000 and a network
				// fix at 2000 with no recorded times picks the network one.
				if (gps == null || gsm != null) {
					if (gps != null || gsm == null) {
						if (gps == null && gsm == null) {
							gps = createPositionDefaut();
						} else {
							if ((dateDernierPointGPS != 0) && (dateDernierPointReseau != 0))
								gps = (dateDernierPointGPS > dateDernierPointReseau ? gps : gsm);
							else
								gps = (gps.getTime() > gsm.getTime() ? gps : gsm);
						}
					} else {
						gps = gsm;
					}
				}
				if (gps != null){
					coords_cour = new Geo_loc(gps);
				}
				else{
					coords_cour = null;
				}
				delegue_position.maj_position(coords_cour);
			} else {
				logger.debug("activation du GPS déjà actif " + active);
			}
		} else {
			// Stopping zeroes the satellite and fix indicators and repaints the map.
			active = false;
			nbSatelliteActif=0;
			GPSCale=0;
			Cont_ign.getInstance().repaint2D(false,"onStopGPS");/* pour enlever le cyan */
		}
		capteurBarometrique.startStopPressureSensor(active);

		synchroServicePosition();
		logger.debug("doMarche_arret , GPS actif :  " + active+ " "+coords_cour);
	}

	boolean isStopped() {
		return gpsState == GpsState.STOPPED;
	}

	public static void changePreferences()
	{
		positioneur.change_prefs();
	}
	
	/**
	 * Reads distance and period from settings and forwards the distance to the service, ignoring
	 * any failure. It then queues NOUVELLE_PREFERENCE so the state machine reacts.
	 */
	void change_prefs() {
		double ecart = SettingsRepository.get(IntSetting.LOCATION_DISTANCE);
		// The CMD_DISTANCE command carries the distance in arg2, as in registerToPositionService.
		Message msg = Message.obtain(null, ServicePosition.MSG_COMMANDE, ServicePosition.CMD_DISTANCE, (int) ecart);
		try {
			TelvarelApplication.mServicePosition.send(msg);
		} catch (Exception e) {
		}
		distanceFilter = (float) ecart;
		logger.debug("distanceFilter " + distanceFilter);
		reveil = SettingsRepository.get(IntSetting.LOCATION_PERIOD);
		logger.debug("reveil " + reveil);

		mHandler.sendEmptyMessage(NOUVELLE_PREFERENCE);		
	}

	/** Methode de message des classes Location (GS et GSM) */
	@Override
	public void onLocationChanged(Location pos_gps) {
		// Fixes reach this method from LocationManager in direct mode, or from the handler's
		// NOUVELLE_POSITION_BRUTE case in service mode; both take the same path.
		Cont_trace traceactive = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.getTraceActive();
		reveil = SettingsRepository.get(IntSetting.LOCATION_PERIOD);
		float precision = pos_gps.getAccuracy();
		// Provider times are kept separately so doMarche_arret can prefer the newer source.
		if (pos_gps.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			dateDernierPointGPS=pos_gps.getTime();
		} else {
			dateDernierPointReseau=pos_gps.getTime();
		}
		if ((dateDernierPointGPS-dateDerniereTraceGPS>60*1000)||logger.isDynamicTrace()){
			dateDerniereTraceGPS=dateDernierPointGPS;
			logger.trace("onLocationChanged " + pos_gps.getLatitude() + " " + pos_gps.getLongitude() + " "
						+ pos_gps.getAltitude() + " " + precision + " " + pos_gps.getProvider());
		}
		// Coarse network fixes (accuracy over 500) are dropped before anything else uses them.
		if (pos_gps.getProvider().equals(LocationManager.NETWORK_PROVIDER) && (precision > 500) ) {
			return;
		}
		// precision invalide : position ignoree
		if (!(precision >= 0))
			return;

		// The negated test above also rejects NaN accuracy. Precise fixes (under 60) feed the
		// state machine and set the heading target from the previous coords_cour, read before it
		// is replaced below, so doMarche_arret must already have set it.
		if (precision < 60) {
			mHandler.sendEmptyMessage(NOUVELLE_POSITION);
			if ((coords_cour.vitesse_calc > 0.1))
				setCap(coords_cour.cap_calc);
		}
		// Seconds since the previous accepted fix; the first fix counts as 3600 so altitude
		// smoothing restarts. Integer division truncates, so fixes less than a second apart give
		// 0, which also restarts it.
		int sautTemps;
		if (myLastLocation!=null)
			sautTemps=(int) (pos_gps.getTime()-myLastLocation.getTime())/1000;
		else
			sautTemps=3600;
		myLastLocation = pos_gps;
		
		coords_cour = new Geo_loc(pos_gps);
		// Every accepted fix is saved, even one outside the map territory.
		enregistrerPositionDefautCourante(pos_gps.getLatitude(), pos_gps.getLongitude());

		// Barometric altitude is used only when chosen in settings and a pressure sensor is
		// active; otherwise the fix altitude is used.
		double altCourBase = SettingsRepository.get(IntSetting.ALTITUDE_SENSOR)==1 && capteurBarometrique.isCapteurActif()?capteurBarometrique.getAltitudeBarometriqueCorrigée() : coords_cour.gps_gsm.getAltitude();
		int alti= SettingsRepository.get(IntSetting.ALTITUDE_FILTER);
		// Setting 1 is the anchored weighted mean also found in MoyenneurGlissant, and 2 to 7 run
		// the low-pass filter on fix time in seconds. Any other value keeps the raw altitude.
		switch (alti) {
			case 1:
				if ((pos_pas_alti == null) || (sautTemps == 0) || (sautTemps > 60)) {
					alt_pond_tot = 0;
					pond_tot = 0;
					pos_pas_alti = coords_cour.gps_gsm;
					coords_cour.alti_lisse = (float) altCourBase;
				} else {
					if (Geo_coords.distanceTo(coords_cour.gps_gsm,pos_pas_alti)> 2*precision) {
						if (pond_tot>1){
							alt_pond_tot =alt_pond_tot/pond_tot*0.8;
							pond_tot=0.8;
						}
						pos_pas_alti=coords_cour.gps_gsm;
					}
					alt_pond_tot += altCourBase;
					pond_tot += 1;
					coords_cour.alti_lisse = (float) (alt_pond_tot / pond_tot);
				}
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				coords_cour.alti_lisse = 
					filtrePB.nouveauPoint((float) altCourBase, pos_gps.getTime()/1000, alti);
				break;
			default:
				coords_cour.alti_lisse = (float) altCourBase;
		}

		Point coords_cour_pixel = Geo_coords.point_pour_coords(coords_cour);
		Rect regiondonnees = ModeleCartes.getInstance().getRectangleTerritoirePixel();
		// Fixes outside the map data rectangle are only logged, not passed to the delegate or the
		// traces.
		if ((regiondonnees == null)|| (!regiondonnees.contains(coords_cour_pixel.x, coords_cour_pixel.y))) {
			logger.trace("onLocationChanged positiondans pas dans le territoire "+coords_cour_pixel.x+" "+coords_cour_pixel.y+" "+regiondonnees);
		}
		else{
			delegue_position.maj_position(coords_cour);
			// The active trace is read again right before use.
			traceactive = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.getTraceActive();
			Cont_trace traceSuivit=ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.getTraceSuivit();
			if (traceactive != null) {
				logger.trace("Trace enregistrement : " + traceactive.hashCode());
				traceactive.setPosition(coords_cour);
			}
			if (traceSuivit != null) {
				logger.trace("Trace suivi : " + traceSuivit.hashCode());
				traceSuivit.setPosition(coords_cour);
			}
		}
		
		// Immobility watchdog, for precise fixes only; the first fix becomes the reference. A
		// later fix closer than 60, or one with identical coordinates, arms a one-hour stop once,
		// and the reference stays put while it is armed. A fix 60 or more away moves the reference
		// and cancels the stop. Example: a fix 20 away arms it and becomes the reference, later
		// fixes within 60 change nothing, and one 75 away cancels it.
		if (precision < 60) {

			if (pos_immo == null) {
				pos_immo = pos_gps;
			}
			double d = Geo_coords.distanceTo(pos_gps, pos_immo);

			if (((d > 0) && (d < 60)) || ((d == 0) && (pos_immo != pos_gps))) {
				if (!cdg_immo) {
					cdg_immo = true;
					logger.trace("gps immobil arret dans 30mn");
					mHandler.sendEmptyMessageDelayed(ARRET_AUTO_IMMO, TIME_OUT_ARRET_AUTO);
					pos_immo = pos_gps;
				}
			}
			else {
				pos_immo = pos_gps; // pour l'intertie
				if ((d >= 60) && (cdg_immo)) {
					logger.trace("gps mobile desamorcer l'arret pour immobilité");
					cdg_immo = false;
					mHandler.removeMessages(ARRET_AUTO_IMMO);
				}
			}// else
		}

		// Imprecision watchdog: accuracy over 100 arms a 30-minute stop once, and any fix at 100
		// or better cancels it. Fixes between 60 and 100 skip the immobility check but still
		// cancel this one.
		if (precision > 100) {
			if (!cdg_no_posi) {
				cdg_no_posi = true;
				logger.trace("gps imprecis arret dans 30mn");
				mHandler.sendEmptyMessageDelayed(ARRET_AUTO_PRECI, 1000 * 60 * 30);
			}
		} else if (cdg_no_posi) {
			mHandler.removeMessages(ARRET_AUTO_PRECI);
			cdg_no_posi = false;
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	int getCompasAccuracy() {
		return compasAccuracy;
	}

	/**
	 * True when calibration is not required by settings. Otherwise the magnetometer's last
	 * reported accuracy must be above 0, which excludes SENSOR_STATUS_UNRELIABLE and
	 * SENSOR_STATUS_NO_CONTACT.
	 */
	boolean isCompasCalibrated() {
		return (!SettingsRepository.get(BooleanSetting.COMPASS_CALIBRATION)) || (compasAccuracy > 0);
	}

	/**
	 * Accelerometer and magnetometer events each update one buffer, then the azimuth is recomputed
	 * from both. Pressure events, direct or relayed by the handler, go only to
	 * capteurBarometrique.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float azimuth_corrige;
		float[] orientation = new float[3];

		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			System.arraycopy(event.values, 0, mGravity, 0, mGravity.length);
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
		case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
			System.arraycopy(event.values, 0, mGeomagnetic, 0, mGeomagnetic.length);
			compasAccuracy = event.accuracy;
			cal = event.sensor.getType();
			break;
		case Sensor.TYPE_PRESSURE:
			capteurBarometrique.onSensorChanged(event);
		}
		if (event.sensor.getType() != Sensor.TYPE_PRESSURE)
			if ((mGravity != null) && (mGeomagnetic != null)) {
				float R[] = new float[9];
				if (SensorManager.getRotationMatrix(R, null, mGravity, mGeomagnetic)) {
					SensorManager.getOrientation(R, orientation);

					// Azimuth is converted from radians to degrees (-180 to 180) and averaged, so
					// the displayed value lags sudden turns.
					azimuth_corrige = (float) (orientation[0] * (180f / Math.PI));
					azimuth = filtrePBCompas.nouveauPoint(azimuth_corrige);
				} else{
					logger.debug("problem calcul magneto");
				}
			}

		// These conversions only serve the log line; for pressure events orientation is still all
		// zeros.
		orientation[0] = (float) (orientation[0] * (180f / Math.PI));
		orientation[1] = (float) (orientation[1] * (180f / Math.PI));
		orientation[2] = (float) (orientation[2] * (180f / Math.PI));
		String acc = "AUTRE";
		switch (compasAccuracy) {
		case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
			acc = "SENSOR_STATUS_ACCURACY_HIGH";
			break;
		case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
			acc = "SENSOR_STATUS_ACCURACY_LOW";
			break;
		case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
			acc = "SENSOR_STATUS_ACCURACY_MEDIUM";
			break;
		case SensorManager.SENSOR_STATUS_NO_CONTACT:
			acc = "SENSOR_STATUS_NO_CONTACT";
			break;
		case SensorManager.SENSOR_STATUS_UNRELIABLE:
			acc = "SENSOR_STATUS_UNRELIABLE";
			break;
		}

		// Logs one event in 100 to limit output.
		if ((cpt++ % 100) == 0)
			if (event.sensor.getType() != Sensor.TYPE_PRESSURE)
				logger.debug(String.format("az = %f , %f  pitch = %f roll = %f accuracy : %d : %s %d", azimuth, orientation[0],
						orientation[1], orientation[2], compasAccuracy, acc, cal));
			else
				logger.debug("Altitude brut : "+capteurBarometrique.altitude+" moyenne "+capteurBarometrique.filtreBarometre.getMoy()
							+" corrigée  "+capteurBarometrique.getAltitudeBarometriqueCorrigée()
							+"  pression : "+capteurBarometrique.pressure);
		// Repaints on sensor events only when the screen rotation mode is 1 or 2.
		if ((ModeleCartes.getInstance().getRotationEcran() > 0) && (ModeleCartes.getInstance().getRotationEcran() < 3))
			Cont_ign.getInstance().repaint2D(false,"onSensorChanged");
	}
	/**
	 * Unregisters this listener from every sensor, the pressure sensor included.
	 */
	void stopSensor()
	{
	    if (mSensorManager!=null)
	    		mSensorManager.unregisterListener(this);
		logger.debug("stopSensor");
	}
	/**
	 * On an emulator the sensor manager is dropped, so no sensors get registered. On a device the
	 * magnetometer is the calibrated one when compass calibration is required, and the
	 * uncalibrated one otherwise.
	 */
	void startSensor()
	{
		if (Identifiant.isEmulateur()){
			mSensorManager=null;
			mOrientation=null;
			logger.debug("isEmulateur");
		}
		else{
			logger.debug("isDevice");

			cpt = 0;
			accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (SettingsRepository.get(BooleanSetting.COMPASS_CALIBRATION))
				magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			else
				magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
		}
        if(mSensorManager!=null ){
        	mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        	mSensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
            }
	}

	float getAzimuth() {
		return Geo_coords.modulo360(azimuth + 0); // declinaison
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Must run after mMessenger exists. Messages the service sends back to it arrive at mHandler,
	 * where the NOUVELLE_POSITION_BRUTE, NOUVEAU_NBSAT, NOUVEAU_GPS_CALE and
	 * NOUVELLE_ALTITUDE_BAROMETRIQUE cases are handled.
	 */
	void registerToPositionService() {

		try {
			// MSG_ENREGISTRER_CLIENT registers this messenger for replies. A distance of 0 is
			// sent if preferences are not loaded yet.
			Message msg = Message.obtain(null, ServicePosition.MSG_ENREGISTRER_CLIENT);
			msg.replyTo = mMessenger;
			TelvarelApplication.mServicePosition.send(msg);

			msg = Message.obtain(null, ServicePosition.MSG_COMMANDE, ServicePosition.CMD_DISTANCE, (int) distanceFilter);
			TelvarelApplication.mServicePosition.send(msg); /* par défaut des mises a jours */
			logger.debug("onServiceConnected : callback connected.");

		} catch (Exception e) {
			logger.debug("onServiceConnected : callback not connected : " + e);
		}
	}
}
