/*
 * Receives location fixes through maj_position, filters them, keeps the accepted one as the
 * current position and turns it into the text shown in the counter panel. A fix outside the
 * visible selected map layers clears the current position, and a fix much less accurate than the
 * current one that arrives soon after it is dropped. mes_cour chooses which measure maj_mesure
 * formats: speed, coordinates, altitude, heading or compass azimuth. currentLocationUnit chooses
 * the coordinate format within the coordinate measure. rotation_mesures and rotation_unite advance
 * these two indexes. One shared instance is created by getInstance, and the static helpers act on
 * it, so getInstance must run before them.
 */
package com.telvarel;

import android.content.res.Resources;

import com.telvarel.dock.DockState;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;

public class Centre_info implements delegation_position, delegation_compas 
{
	private final static Logger logger = Logger.getLogger(Centre_info.class);
	
	/**
	 * Re-read from settings at each maj_mesure, so a changed setting shows on the next refresh.
	 */
	boolean miles;
	public static final String NOTIF_maj_position = "N_maj_pos";
	
	public static final int ALTITUDE_SENSOR_GPS = 0;
	public static final int ALTITUDE_SENSOR_BAROMETER = 1;
	
	Geo_loc pos_courante;		// position courante de l'utilisateur
	/**
	 * Time of the last accepted fix, from the fix's getTime in milliseconds; zero until a fix is
	 * accepted, which makes delta_t zero for the first one.
	 */
	long t_pos_cour;
	
	Mag_reperes_traces magasin;
	
	int currentLocationUnit;			// index de l'unité courante
	int numberOfDisplayedLocationUnits;	// le nb. total d'Unites disponibles

	/**
	 * Selected measure, 0 to 4, as dispatched in maj_mesure and cycled by rotation_mesures.
	 */
	int mes_cour;
	float mesure;
	String txt_mesure;
	
	double seuil_distance;
	float correction_altitude;
	
	static Centre_info centre_info;
	
	public static Centre_info getInstance()
	{
		if (centre_info == null)
			centre_info = new Centre_info();
		return centre_info; 
	}
	
	Centre_info()
	{
        miles = SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES);
		magasin = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		
		mes_cour = 0;
	}
	
	float getCorrection_altitude()
	{
		// Gives -48 only when the altitude sensor setting is not the barometer and altitude
		// correction is on. It reads the settings on every call, unlike the correction_altitude
		// field that change_prefs fills.
		if (SettingsRepository.get(IntSetting.ALTITUDE_SENSOR) != Centre_info.ALTITUDE_SENSOR_BAROMETER && SettingsRepository.get(BooleanSetting.ALTITUDE_CORRECTION))
			return -48;
		else
			return 0;
	}
	
	public static void changePreferences()
	{
		centre_info.change_prefs();
	}

	void change_prefs()
	{
		majNbUnites();

		seuil_distance = SettingsRepository.get(IntSetting.LOCATION_DISTANCE);
		if (SettingsRepository.get(IntSetting.ALTITUDE_SENSOR) != Centre_info.ALTITUDE_SENSOR_BAROMETER && SettingsRepository.get(BooleanSetting.ALTITUDE_CORRECTION))
			correction_altitude = -48;
		else
			correction_altitude = 0;
	}
	
	public static void setDistanceThreshold(int seuil) {
		centre_info.seuil_distance=seuil;
	}
	
	@Override
	public void maj_position(Geo_loc pos_recue)	
	{
		// le dernier territoire pointé n'est pas dans la zone géographique qui correspond aux cartes affichées, on n'annonce pas le territoire
		if (pos_recue == null || !ModeleCartes.getInstance().isLocationInCouchesVisibleSelectionnees(pos_recue.getWgs84())) {
			logger.debug("Centre info :  maj_position territoire null");
			pos_courante = null;
			return;
		}
		
		if (pos_courante == null) pos_courante = pos_recue;
		// Seconds since the last accepted fix, as a positive value; fixes at 10000 ms and 13500 ms
		// give 3.5.
		pos_recue.delta_t = (float) Math.abs((t_pos_cour != 0) ? (pos_recue.gps_gsm.getTime() - t_pos_cour)/1000.0f : 0);

		// Ratio of the new accuracy radius to the current one; a larger value means a worse fix.
		float prec_relative = pos_recue.gps_gsm.getAccuracy()/pos_courante.gps_gsm.getAccuracy();
		
		pos_recue.maj_pos = true;
		
		// A negative accuracy stops here, after maj_pos is set but before the fix becomes current.
		if (pos_recue.gps_gsm.getAccuracy() < 0)
			return;
		
		// For example, current accuracy 10 m, new 60 m, 30 s later: ratio 6 is above 5 and 30 s is
		// under 120 s, so the fix is dropped and the older position stays.
		if (pos_recue.delta_t != 0 && (prec_relative > 5) && (pos_recue.delta_t < 120)) 
		{ 
			// on ne reset pas pos_courante car idem pour t_pos_cour
			  return;
		}
		
		pos_recue.vitesse_calc = (float) pos_recue.gps_gsm.getSpeed();
		// Bearing is stored in radians; maj_mesure case 3 converts it back to degrees.
		pos_recue.cap_calc = (float) (pos_recue.gps_gsm.getBearing()*(Math.PI/180));    
		
		pos_courante = pos_recue;
		t_pos_cour = pos_courante.gps_gsm.getTime();
		
		Reticule.getInstance().setPosition(pos_courante, true);
		
	    if (ModeleCartes.getInstance().getDockState()== DockState.DOCK_COMPTEURS || ModeleCartes.getInstance().getDockState()== DockState.SUPER_DOCK) 
	    {
            // The counter text is rebuilt and shown through the activity's handler, not on the
            // thread that delivered the fix, and only while the dock shows counters.
            TelvarelActivity.telvarelActivity.getHandlerRetour().post(new Runnable() {
                @Override
                public void run() {
                    maj_mesure(TelvarelActivity.telvarelActivity);
                    TelvarelActivity.telvarelActivity.refreshVueCompteur(txt_mesure);
                }
            });
	    }
	}
	
	void initCompteurs()
	{
        numberOfDisplayedLocationUnits = 0;
		majNbUnites();
	}

    void majNbUnites() {
        // Recomputed only while the count is zero, so initCompteurs must reset it for changed
        // settings to count.
        if (numberOfDisplayedLocationUnits == 0) {
            // Two formats are always present, plus one each for UTM, Lambert and MGRS; UTM on,
            // Lambert below zero and MGRS off gives 3.
            numberOfDisplayedLocationUnits = 2
                    + (SettingsRepository.get(BooleanSetting.UTM_ENABLED) ? 1 : 0)
                    + (SettingsRepository.get(IntSetting.LAMBERT) >= 0 ? 1 : 0)
                    + (SettingsRepository.get(BooleanSetting.MGRS_ENABLED) ? 1 : 0);
            currentLocationUnit = SettingsRepository.get(IntSetting.DEFAULT_COORDINATES);
            // The default format from settings is capped at the count.
            if (currentLocationUnit > numberOfDisplayedLocationUnits)
                currentLocationUnit = numberOfDisplayedLocationUnits;
        }
    }

    String maj_aff_pos()
	{
        if (pos_courante == null) {
			return "-";
		}

        // gere le changement d'index d'unité en tournant
        majNbUnites();
        // Turns the compact index into a fixed format id (0 and 1 always, 2 UTM, 3 MGRS, 4
        // Lambert) by stepping over disabled ones. With UTM off and MGRS and Lambert on, index 2
        // becomes 3 and index 3 becomes 4.
        int currentLocationUnitWithGaps = currentLocationUnit;
        if (currentLocationUnitWithGaps >= 2 && !SettingsRepository.get(BooleanSetting.UTM_ENABLED))
            currentLocationUnitWithGaps++;
        if (currentLocationUnitWithGaps >= 3 && !SettingsRepository.get(BooleanSetting.MGRS_ENABLED))
            currentLocationUnitWithGaps++;
        if (currentLocationUnitWithGaps >= 4 && SettingsRepository.get(IntSetting.LAMBERT) < 0)
            currentLocationUnitWithGaps++;


        if (currentLocationUnitWithGaps <= 4) {
            String string_pos = "-";
            if (pos_courante != null)
                string_pos = pos_courante.affiche_format(currentLocationUnitWithGaps);

            // On screens wider than 320 pixels the accuracy is appended to the coordinates.
            if (ModeleCartes.getInstance().getWidthPixels()>320)
                return string_pos + String.format(" \u00B1 %.0fm", (pos_courante.gps_gsm.getAccuracy()));
            else return string_pos;
        }
        // Ids above 4 come from the extra slot rotation_unite adds on narrow screens, which shows
        // accuracy alone.
        return String.format("position \u00B1 %.0fm", (pos_courante.gps_gsm.getAccuracy()));
	}
	
	void maj_mesure(TelvarelActivity activity_courante )
	{
        miles = SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES);

        try {
            switch (mes_cour) {
                case 0:
                    // Speed in m/s times 3.6; 10 m/s gives 36.0 km/h and, with nautical miles on,
                    // 19.4 nds.
                    mesure = (float) (pos_courante.vitesse_calc*3.6);
                    txt_mesure = String.format("%.1f km/h", mesure);
                    if (miles)
                        txt_mesure = String.format("%s %.1f nds", txt_mesure, pos_courante.vitesse_calc * 1.94384449244060475061);
                    activity_courante.bNextCompteur.setEnabled(false);
                    activity_courante.bNextCompteur_v2.setEnabled(false);
                    break;
                // Case 1 and any other value show coordinates, the only measure that enables the
                // next-unit buttons.
                default:
                    txt_mesure = maj_aff_pos();
                    activity_courante.bNextCompteur.setEnabled(true);
                    activity_courante.bNextCompteur_v2.setEnabled(true);
                    break;
                case 2:
                    mesure = pos_courante.getAltitude() + getCorrection_altitude();
                    txt_mesure = String.format("Alt. %.0f m", mesure);
                    activity_courante.bNextCompteur.setEnabled(false);
                    activity_courante.bNextCompteur_v2.setEnabled(false);
                    break;
                case 3:
                    mesure = (float) (pos_courante.cap_calc*(180/Math.PI));
                    txt_mesure = String.format("Cap %.0f\u00B0", mesure);
                    activity_courante.bNextCompteur.setEnabled(false);
                    activity_courante.bNextCompteur_v2.setEnabled(false);
                    break;

                case 4:
                    activity_courante.bNextCompteur.setEnabled(false);
                    activity_courante.bNextCompteur_v2.setEnabled(false);

                    Position position = Position.getInstance();

                    mesure = position.getAzimuth();

                    Resources resources = TelvarelApplication.getAppContext().getResources();

                    String status = resources.getString(R.string.non_calibre);
                    if (position.getCompasAccuracy() > 0)
                        status = String.format("%s(%daxes/3)", resources.getString(R.string.calibre), position.getCompasAccuracy());

                    txt_mesure = String.format("Az. %.0f\u00B0 [%s]", mesure, status);
                    break;
            }
        } catch (NullPointerException npe){
            mesure = 0;
            txt_mesure =  "-";
        }
	}
	
	void rotation_unite()
	{
        // Cas particulier si l'écran est de trop petite taille on ne propose pas la précision de la position en même temps que les coordonnées
        int nbPositionTypes = (ModeleCartes.getInstance().getWidthPixels() < 320) ? 1 : 0;
        int nbDisplayedUnites = numberOfDisplayedLocationUnits + nbPositionTypes;
		if (nbDisplayedUnites == 0) return;
		
		// With five formats and a narrow screen the index runs 0 to 5 and wraps back to 0.
		currentLocationUnit = (currentLocationUnit + 1) % nbDisplayedUnites;
		
		maj_mesure(TelvarelActivity.telvarelActivity);
	}
	
	void rotation_mesures()
	{		
		// Cycles 0 to 4; the compass sensor runs only while the azimuth measure (4) is shown.
		mes_cour = (mes_cour + 1)%5;
		if (mes_cour == 4)
		{
			Position.getInstance().startSensor();
		}
		else
		{
		    Position.getInstance().stopSensor();
  	    }
		maj_mesure(TelvarelActivity.telvarelActivity);
	}

	String getMesure()
	{
		return txt_mesure;
	}
}
