package com.telvarel;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.telvarel.analytics.Analytics;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.StringSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Gere la balise GPS
 * controle le lancement de demande de position et le traitement de la rerponse du serveur et affichage 
 * des messages d'erreur
 * possede un gestionnaire de liste de tache qui posede un thread et qui gere la planification/temporisation. utilise pour 
 * envoyer les positions
 *
 */
public class BaliseGPS implements delegation_transfert  {
	private static final Logger logger = Logger.getLogger(BaliseGPS.class);
	private static String SERVEUR = "https://beacon-server.example/";

	static private String REQ_INIT = SERVEUR+"balise_init.php?udid=%s&lang=%s&blob=%s";
	static private String REQ_REP = SERVEUR+"balise_reprise.php?udid=%s&lang=%s";
	static private String REQ_POS = SERVEUR+"balise_posi.php?udid=%s&lang=%s&blob=%s";
	static private String REQ_FIN = SERVEUR+"balise_fin.php?udid=%s&lang=%s";
	
	static final int RAZ = -1; /**< etat retour serveur raz de la balise */
	static final int CONFLIT = -2; /**< etat retour serveur erreur serveur */
	static final int FIN = 0; /**< etat retour serveur fin de la balise */
	static final int INIT = 1; /**< etat retour serveur de debut */
	
	public static final long PERIODE_RELANCE = 30; /**< duree reprise temporisation */
	public static final long PERIODE_BALISE = 5 * 60;

	private static BaliseGPS baliseGPS=null;
	private static boolean active;
	
	private String IUID, lang;
	private Transfert_http tf_http;
	private ScheduledFuture<?> scheduler;
	private Runnable timerBalise;
	private boolean latence;
	private String suiveurs;

	public static BaliseGPS getBalise(){
		return baliseGPS;
	}
	private BaliseGPS(){
		initBaliseGPS();
		
		timerBalise = new Runnable(){
			@Override
			public void run() {
				envoiPosition(0);
			}
		};
	}
	private void initBaliseGPS(){
		IUID=OpenUDID.getTelvarelUDID();
		lang=Locale.getDefault().getLanguage();
		suiveurs=null;
		latence=false;
	}
	
	public static void redemarrage(){
		baliseGPS=null;
		if( SettingsRepository.get(BooleanSetting.BEACON_ENABLED)) {
			// mode baliseGPS activé : on propose de reprendre ou d'arrêter la balise
			
			baliseGPS  = new BaliseGPS();

			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(TelvarelActivity.telvarelActivity);

			builder.create();
			builder.setCancelable(false);

			builder.setTitle(TelvarelApplication.getInstance().getString(R.string.service_balise));
			builder.setMessage(TelvarelApplication.getInstance().getString(R.string.msg23));

			builder.setPositiveButton(TelvarelApplication.getInstance().getString(R.string.reactiver_balise),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					baliseGPS.reprise();
				}});
			builder.setNegativeButton(TelvarelApplication.getInstance().getString(R.string.arreter_balise),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					baliseGPS.arret();
				}});
			builder.show();
		}
	}
	
	

	private void finBalise(){
		SettingsRepository.set(BooleanSetting.BEACON_ENABLED, false);
		baliseGPS=null;
		TelvarelActivity.telvarelActivity.setBoutonBaliseActive(false);
		if( scheduler != null) scheduler.cancel(false);
	}
	private void debutBalise(){
		SettingsRepository.set(BooleanSetting.BEACON_ENABLED, true);
		TelvarelActivity.telvarelActivity.setBoutonBaliseActive(true);
		scheduler = ModeleCartes.threadPool.schedule(timerBalise, 1, TimeUnit.SECONDS);
		
	}
	
	public static boolean marche_arret() {
		boolean balise=true;
		if( baliseGPS != null){
			Analytics.logEvent("Tap on POI Beacon Stop");
			baliseGPS.arret();
			balise=false;
		} else {
			Analytics.logEvent("Tap on POI Beacon Start");
			if( Centre_info.getInstance().pos_courante != null) {
				baliseGPS=new BaliseGPS();
				baliseGPS.activation();
			} else {
				balise= false;
			}
		}
		return balise;
	}
	
	/*
	 * activation baliseGps : generation d'une url initiale en incluant la clef et/ou le mot de passe si renseignee
	 * router l'url vers le gestionnaire de transfert http
	 * 
	 */
	void activation(){
		String blob=String.format("%s\n%s", SettingsRepository.get(StringSetting.BEACON_ID).trim(),SettingsRepository.get(StringSetting.BEACON_PASSWORD).trim());	
		try {
			blob=URLEncoder.encode(blob,"US-ASCII").replace("+", "%20");
		} catch (UnsupportedEncodingException e1) {
			blob="";
		}
		String url_init=String.format(REQ_INIT,IUID,lang,blob);
		// le blob contient le mot de passe : il n'est pas journalise
		logger.debug("url_init : "+String.format(REQ_INIT,IUID,lang,"***"));
		boolean res=Transfert_http.getInstance().loadHttp2(url_init, null, this,0,0);
		if( ! res ){
			afficheMessage(TelvarelApplication.getInstance().getString(R.string.service_balise), "pas de réseau");
		}
	}
	/**
	 * reprise de la balise si fonction active en cours
	 */
	void reprise(){
		boolean res;
		String url_reprise=String.format(REQ_REP,IUID,lang);
		res=Transfert_http.getInstance().loadHttp2(url_reprise, null, this,0,0);
		if( res ) {
			TelvarelActivity.telvarelActivity.setBoutonBaliseActive(true);
		} else {
			afficheMessage(TelvarelApplication.getInstance().getString(R.string.service_balise), "pas de réseau");
		}
	}
	void arret(){
		String url_fin=String.format(REQ_FIN,IUID,lang);
		logger.debug("url_fin : "+url_fin);
		Transfert_http.getInstance().loadHttp2(url_fin, null, this,0,0);
		try {
			scheduler.cancel(false);
		} catch(Exception e){}
	}
	void envoiPosition(long tempo_gzip) {
		latence=true;
		Geo_loc pos_courante=Centre_info.getInstance().pos_courante;
		if( !Position.getInstance().isStopped()) {
			String pos=String.format(Locale.US,"%.5f %.5f %.0f %d %.2f",pos_courante.wgs84.getLatitude(),
					pos_courante.wgs84.getLongitude(),
					pos_courante.gps_gsm.getAltitude()+Centre_info.getInstance().correction_altitude,
					pos_courante.gps_gsm.getTime()/1000,
					TelvarelActivity.batteryLevel);
			
			long l=pos_courante.gps_gsm.getTime();
			Date d=new java.util.Date(l);
			logger.debug("date : "+d+" ("+l+")");
			String posE="";
			try {
				posE=URLEncoder.encode(pos,"US-ASCII").replace("+", "%20");
			} catch (UnsupportedEncodingException e1) {
			}
			String url_pos=String.format(REQ_POS,IUID,lang,pos.replace(" ", "%20"));
	
			logger.debug("url_pos : "+url_pos);
			if( ! Transfert_http.getInstance().loadHttp2(url_pos, null, this,0,tempo_gzip)){
				logger.debug("Probleme emission, relance dans "+(PERIODE_RELANCE)+"s");
				scheduler = ModeleCartes.threadPool.schedule(timerBalise, PERIODE_RELANCE, TimeUnit.SECONDS);
			}
		}
		else arret();
	}
	private void afficheMessage(String titre,String msg){
		TelvarelApplication.addNotification("balise",R.drawable.bt_balise, titre, msg);
		// les réponses du serveur arrivent sur un thread de transfert : le dialogue se construit sur celui de l'interface
		TelvarelActivity.telvarelActivity.runOnUiThread(() -> afficheDialogue(titre, msg));
	}
	private void afficheDialogue(String titre,String msg){
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(TelvarelApplication.getInstance().getCurrentActivity());

		builder.create();
		builder.setCancelable(true);
		builder.setTitle(titre);
		builder.setMessage(msg);

		builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		try{
			builder.show();
		}
		catch (Exception e){
			logger.trace("Message impossible car Activité finissante : "+TelvarelApplication.getInstance().getCurrentActivity().getLocalClassName());
		}
	}
	@Override
	public boolean retour_transfert(InputStream input,	Transfert_http.HttpStatusResponse http_statut_code) {
		logger.debug("BaliseGPS - retour transfert");
		BaliseXmlParser parser=new BaliseXmlParser();
		try {
			parser.parse(input);
		} catch (Exception e) {
			// en cas d'erreur serveur (url foireuse) ne pas relancer ...
			if( latence || parser.etat == null ){
				logger.trace( "erreur parse, relance 30 "+latence+" "+parser.etat);
				scheduler = ModeleCartes.threadPool.schedule(timerBalise, BaliseGPS.PERIODE_RELANCE, TimeUnit.SECONDS);
				return false;
			}
		}
		logger.debug(parser.toString());
		if( parser.message !=null ){
			String msg;
			if( parser.message.equals("Fonction baliseGPS active.")){
				msg=TelvarelApplication.getInstance().getString(R.string.beacon_activated);
			} else {
				msg=parser.message;
			}
			afficheMessage(TelvarelApplication.getInstance().getString(R.string.service_balise), msg);
		}
		if( parser.etat == null ){
				//pas normal mais bon ...
		} else {
			// etat 
			switch(parser.etat) {
				case CONFLIT:
				case RAZ:
				case FIN:
					//operation termine
					finBalise();
				break;
				case INIT:
					debutBalise();
					break;
				default:
					latence = false;
					// l'etat donne le delai en secondes avant le prochain envoi
					if( parser.etat > 19 ){
						scheduler = ModeleCartes.threadPool.schedule(timerBalise, parser.etat, TimeUnit.SECONDS);
					}
			}
		}
		
		if( suiveurs != null)
			logger.debug("Suiveur0(s): |"+parser.suiveurs+"|");
		if( parser.suiveurs != null )
			logger.debug("Suiveur1(s): |"+parser.suiveurs+"|");
		
		// information sur le(s) suiveur(s)
		if( parser.suiveurs != null ){ 		//une liste de suiveur in extenso
			if( suiveurs == null || suiveurs.equals(parser.suiveurs)==false ){
				if( suiveurs != null || parser.suiveurs.length() != 0) {
					afficheMessage(TelvarelApplication.getInstance().getString(R.string.suiveur_position), parser.suiveurs);
					suiveurs=parser.suiveurs;
				}
			}
		}

		return true;
	}
	
}
