/*
 * Holds the app-wide map state as one lazily created instance: screen metrics, current zoom, fade
 * level, the five display layers with their bitmap pools, the track layer, the menu stack and a
 * shared scheduler. The constructor builds layers and pools and picks the initial zoom. postInit0
 * then sizes the tile grid from the screen values that setEcran stored, chooses reduced-memory
 * mode and caps every pool. Screen-centre coordinates are written and read under
 * MyScrollView.mutex so drawing and scrolling threads see a consistent pair.
 */
package com.telvarel;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.telvarel.dock.DockState;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ModeleCartes {

	private int imageRessourceViewCour;
	private Uri imageUriViewCour;
	
	public Uri getImageUri() {
		return imageUri;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	private Uri imageUri;
	
	int getRessourceImageViewCour() {
		return imageRessourceViewCour;
	}
	/**
	 * Setting a resource id clears the Uri, and setUriImageViewCour sets the id to -1, so only one
	 * image source is current at a time.
	 */
	void setRessourceImageViewCour(int imageid) {
		imageUriViewCour=null;
		imageRessourceViewCour=imageid;
	}
	Uri getUriImageViewCour() {
		return imageUriViewCour;
	}
	void setUriImageViewCour(Uri imageid) {
		imageRessourceViewCour=-1;
		imageUriViewCour=imageid;
	}

	private ScheduledFuture<?> tacheImport;
	
	/**
	 * isCachePyramideOuvert reports true from this zoom upward.
	 */
	private static final int ZOOM_MIN_CACHE = 7;	

	public static final int NB_PLANS = 5;
	
	/**
	 * Plane indices into lesCouches and lesBitmapsPool; numCouchesDefaut gives the default layer
	 * number for each plane and must hold at least NB_PLANS entries, since the constructor reads
	 * it for every plane.
	 */
	public static final int  BACKGROUND_MAP_INDEX=0;
	public static final int	 FOREGROUND_MAP_INDEX=1;
	private static final int AVANT_PLAN_TRANSPARENT_1=3;
	private static final int AVANT_PLAN_TRANSPARENT_2=4;
	public static final int[] numCouchesDefaut={10,11,12,13,48};
	/**
	 * Margin taken off the longest screen side before counting grid tiles in calculerGrille.
	 */
	static final int FOND_PERDU = 50;
	
	private static final int THREAD_POOL_SIZE = 20;
	private static final Logger logger = Logger.getLogger(ModeleCartes.class);
	private float density;
	private int widthPixels;
	private int heightPixels;

	private ArrayList<BitmapPool> lesBitmapsPool;
	private ArrayList<TileLayerIGN> lesCouches;
	private CouchesSelectionnees couchesSelectionnees;

	private Couche_trace couche_trace;
	
	private DisplayMetrics ecran;
	private float centreEcranX, centreEcranY;
	private boolean centreEcranValide=false;
	
	private static Object mutex = new Object();
	
	private static ModeleCartes modeleCartes; 
	
	private PileMenu pileMenu;
		
	private int zoom_courant;
	private DockState dockState;
	private OutilMesure outilMesure;
	private boolean hotStart;
	private int coucheFonduCour;
	private int codeRotation=0;
	/**
	 * Static, so every caller of executeInBackground shares these threads.
	 */
	public static ScheduledThreadPoolExecutor threadPool =new  ScheduledThreadPoolExecutor(THREAD_POOL_SIZE);
	private boolean modeMemoireReduite;
	private boolean chargerLesCartesSurUneTrace;
	private Cont_trace traceAParcourir;

	/**
	 * Tile count left after trimming, product of the two grid sides; drives memory mode and pool
	 * capacity.
	 */
	private int grilleUtile;

	private byte ngrille;
	private String urlCour;
	private Bitmap imageViewCour;

	private boolean gpsActive;
	private	boolean rogneHauteur,rogneLargeur;
	private int oldOrientation;
	private Geo_coords hotCenter;
	
	private boolean rayonPrecisionVisible;
	private boolean fichierExportEnregistre;
	
	/**
	 * Chosen by calculerGrille from the grid side: 8 for sides 7 and 9, 32 otherwise.
	 */
	int facteurDeReduction;
	private boolean afficherCadastre;	
	private	int codePrefResolution ;
	public CustomExceptionHandler ceh;
	
	/**
	 * Returns the instance without creating it, so it is null until getInstance has run once.
	 */
	public static ModeleCartes getModeleCartes() {
		return modeleCartes;
	}
	/**
	 * Creation is guarded by mutex so concurrent first calls still yield a single instance.
	 */
	public static ModeleCartes getInstance() {
		synchronized (mutex) {
		if (modeleCartes == null){
			modeleCartes = new ModeleCartes();		
			}
		}
		return modeleCartes;
	}

	/**
	 * Plane 0, the background layer, is the reference.
	 */
	public static TileLayerIGN getCoucheReference() {
		logger.debug("ModeleCartes getCoucheReference : "+getInstance().lesCouches.get(0).getCoucheNum());
		return getInstance().lesCouches.get(0);
	}

	/**
	 * Also installs a process-wide uncaught-exception handler and prepares the cloud database
	 * structure, so the first getInstance call has these side effects.
	 */
	private ModeleCartes(){
		logger.trace("ModeleCarte : constructeur : "+hashCode()+" "+Thread.currentThread().getName());
		pileMenu=new PileMenu();		
		
		lesBitmapsPool=new ArrayList<BitmapPool>(NB_PLANS);
		lesCouches=new ArrayList<TileLayerIGN>(NB_PLANS);
		TileCache.getInstance();
		couchesSelectionnees=new CouchesSelectionnees();
		PyramidConfig.initialize();
		BitmapPool.initialize();
		hotStart=false;
		coucheFonduCour=0;
		dockState=DockState.DOCK_TELVAREL;
		
		// Each pool and its layer point at each other: the layer gets the pool at construction and
		// the pool learns its layer through setCouche.
		for (int i=0;i<NB_PLANS;i++){
			BitmapPool b=new BitmapPool(27);
			lesBitmapsPool.add(i,b);
			TileLayerIGN c=new TileLayerIGN(i,ModeleCartes.numCouchesDefaut[i],b);
			lesCouches.add(i,c);
			b.setCouche(c);
		}
		
		DatabaseManagerCloud databaseManagerCloud=DatabaseManagerCloud.getInstance();
		databaseManagerCloud.creationStructureTelvarel();
		
		couche_trace=new Couche_trace(this);
		rayonPrecisionVisible=true;
		
		int zin = SettingsRepository.get(IntSetting.INITIAL_ZOOM);
		
		logger.debug("preference zoom initial "+zin);
		// A stored zoom is accepted only from IGN_const.ZOOM_MINI up to 21; anything else falls
		// back to 12.
		if ((zin>=IGN_const.ZOOM_MINI)&&(zin<22)) {
			setZoomCourant(zin);
		}
		else {
			setZoomCourant(12);
		}
		afficherCadastre=false;
		ceh = new CustomExceptionHandler() ;
		Thread.setDefaultUncaughtExceptionHandler(ceh);
		
		logger.debug("ModeleCarte : fin constructeur");
		
	}

	/**
	 * When both OpenUDID screen sizes are positive they replace the metrics, and the parity of
	 * oldOrientation picks which one is width: even keeps them as is, odd swaps them.
	 * oldOrientation should therefore be set before this call.
	 */
	void setEcran(DisplayMetrics ecran){
		this.ecran=ecran;	
		density=ecran.density;
		widthPixels=ecran.widthPixels;
		if (OpenUDID.screenWidthProp>0 && OpenUDID.screenHeightProp>0)
			widthPixels= (oldOrientation%2==0)?OpenUDID.screenWidthProp:OpenUDID.screenHeightProp;

		heightPixels=ecran.heightPixels;
		if (OpenUDID.screenWidthProp>0 && OpenUDID.screenHeightProp>0)
			heightPixels= (oldOrientation%2==0)?OpenUDID.screenHeightProp:OpenUDID.screenWidthProp;
	}

	public void setFichierExportEnregistre(boolean fichierExportEnregistre) {
		this.fichierExportEnregistre=fichierExportEnregistre;
	}
	public boolean getFichierExportEnregistre() {
		return 	fichierExportEnregistre;
	}
	
	int getWidthPixels() {
		return widthPixels;
	}
	
	int getHeightPixels() {
		return heightPixels;
	}
	float getDensity() {
		return density;
	}

	/**
	 * Gives width and height in density-independent units scaled by the current resolution ratio;
	 * for example 1080 px at density 3 with ratio 2/3 gives 1080*3/2 = 1620, then 1620/3 = 540.
	 */
	String getTextResolution(int coderes) {
		return "[ "+getWidthPixels()*ECHELLE_REELE_DENOMINATEUR/ECHELLE_REELE_NUMERATEUR/getDensity()+" x "+getHeightPixels()*ECHELLE_REELE_DENOMINATEUR/ECHELLE_REELE_NUMERATEUR/getDensity()+" ]";
	}
	
	
	OutilMesure getOutilMesure() {
		return outilMesure;

	}


	void setTacheImport(ScheduledFuture<?> tacheImport) {
		this.tacheImport=tacheImport;
	}
	ScheduledFuture<?> getTacheImport() {
		return tacheImport;
	}


	/**
	 * Resolution code 0, 1 or 2 selects the ratio 1/1, 2/3 or 1/2; other codes overflow these
	 * arrays in changePrefs.
	 */
	static final int RES_NUMERATEUR[]={1, 2, 1 };
	static final int RES_DENOMINATEUR[]={1, 3, 2 };
	/**
	 * Static and mutable, shared by all size computations; updated only through changePrefs.
	 */
	public static int ECHELLE_REELE_NUMERATEUR=1;
	public static int ECHELLE_REELE_DENOMINATEUR=1;
	
	
	void changePrefs() {
		ECHELLE_REELE_NUMERATEUR= RES_NUMERATEUR[codePrefResolution];
		ECHELLE_REELE_DENOMINATEUR=RES_DENOMINATEUR[codePrefResolution];	
		
	}
	/**
	 * Both static helpers use the existing instance without creating it; setScreenResolution only
	 * stores the code, and changePreferences is what applies it.
	 */
	public static void changePreferences() {
		modeleCartes.changePrefs();
	}
	public static void setScreenResolution(int codeResolution) {
		modeleCartes.codePrefResolution=codeResolution;
	}
	/**
	 * Grid trimming is allowed only while no 3D controller instance exists.
	 */
	boolean getOptimiserGrille() {
		return (Cont_3D.getInstance()==null);
	}
	int getCoteGrille() {return ngrille;}
	boolean getRognerLargeur() {
		return rogneLargeur;
	}
	boolean getRognerHauteur() {
		return rogneHauteur;
	}
	
	
	/**
	 * Returns the square grid side and, as side effects, sets the trim flags, grilleUtile, ngrille
	 * and facteurDeReduction. For example, a longest side of FOND_PERDU plus three tile widths
	 * gives 3, plus 2 gives 5, already odd. If the width then fits only 3 tiles (grilleLargeur 3,
	 * 5-3 >= 2), one column per side is dropped, giving 3 columns.
	 */
	int calculerGrille(){
		int largeur=(int)(getWidthPixels()*ECHELLE_REELE_DENOMINATEUR/ECHELLE_REELE_NUMERATEUR/getDensity());
		int hauteur=(int)(getHeightPixels()*ECHELLE_REELE_DENOMINATEUR/ECHELLE_REELE_NUMERATEUR/getDensity());
		int grille=(Math.max(largeur,hauteur)-FOND_PERDU)/((int)TileIGN.t_tuile);
		grille=grille+2;
		//on autorise des tuiles de chaque cote
		if (grille%2==0) grille++;
		int grilleLargeur=(int)(largeur/TileIGN.t_tuile)+2;
		int grilleHauteur=(int)(hauteur/TileIGN.t_tuile)+2;
		
		rogneLargeur=false;
		rogneHauteur=false;		
		if (getOptimiserGrille()){
			rogneLargeur=(grille-grilleLargeur>=2);				
			rogneHauteur=(grille-grilleHauteur>=2);
		}
		logger.debug("getOptimiserGrille : "+getOptimiserGrille());
		// A trimmed dimension loses one tile on each side; an untrimmed grid of side 7 gives 49
		// tiles, a width-trimmed one 5*7 = 35.
		grilleUtile=((grille-(rogneLargeur?2:0))*(grille-(rogneHauteur?2:0)));

		ngrille=(byte)grille;
		
		switch (ngrille) {
		case 5:
			facteurDeReduction=32;			
			break;
		case 7:
			facteurDeReduction=8;			
			break;
		case 9:
			facteurDeReduction=8;			
			break;
		default:
			facteurDeReduction=32;			
		}
		return grille;

	} 

	
	/**
	 * classmem is the memory class in megabytes; reduced mode switches on once the tile count
	 * reaches that class's threshold, e.g. class 64 with 7*9 = 63 tiles. Classes 16, 24 and
	 * unlisted values never reduce.
	 */
	void setModeMemoire(int classmem, int grille) {
		switch (classmem) {
		case 16:
		case 24:
				 modeMemoireReduite=false;
				 break;
		case 32: modeMemoireReduite=(grille>=36);break;
		case 48: modeMemoireReduite=(grille>=49);break;
		case 64: modeMemoireReduite=(grille>=63);break;
		case 128: modeMemoireReduite=(grille>=99);break;
		case 196: modeMemoireReduite=(grille>=143);break;
		default: modeMemoireReduite=false;break;
		}

		logger.trace("Mode mémoire réduite : "+modeMemoireReduite+" grille : "+grille+"classe memoire : "+classmem);
		
	}
	boolean isModeMemoireReduite() {
		return modeMemoireReduite;
	}
	
	
	/**
	 * The trace is stored only when val is true, so turning the option off keeps the previous
	 * trace. Editing of the given trace ends whenever it is the current one, whatever val is.
	 */
	void setChargerLesCartesSurUneTrace(boolean val,Cont_trace trace) {chargerLesCartesSurUneTrace=val;
	if (chargerLesCartesSurUneTrace) 
		traceAParcourir=trace;
	Mag_reperes_traces magReperesTraces = couche_trace.mag_reperes_traces;
		if (magReperesTraces.getTraceCour()==trace)
		magReperesTraces.finEdition();
	}
	boolean getChargerLesCartesSurUneTrace() {
		return chargerLesCartesSurUneTrace;
	}
	Cont_trace getTraceAParcourir() {
		return traceAParcourir;
	}

	String getUrlCour() { 
		return urlCour;
	}
	void setUrlCour(String url) {urlCour=url;}
	
	Bitmap getImageViewCour(){
		return imageViewCour;
	}
	/**
	 * The previous bitmap is recycled before being replaced, so no one may still draw with it.
	 */
	void setImageViewCour(Bitmap bitmap){
		if (imageViewCour != null) {
			imageViewCour.recycle();
		}
		imageViewCour=bitmap;
	}
	
	int getOldOrientation() {
		return oldOrientation;
	}
	void setOldOrientation(int or) {
		oldOrientation=or;
	}
	
	void toggleRayonPrecisionVisible() { rayonPrecisionVisible=(rayonPrecisionVisible)?false:true;}
	boolean getRayonPrecisionVisible() {return rayonPrecisionVisible;}
	
	void setGpsState(boolean state){
		logger.debug("qui met le GPS actif à "+state);
		gpsActive =state;
	}
	boolean isGpsActive() {return gpsActive;}

	int getRotationEcran() {return codeRotation;}
	/**
	 * Cycles 0, 1, 2, 0; only code 1 locks orientation, and codes 0 and 2 both follow the sensor.
	 */
	int toggleRotationEcran() {
		codeRotation=(codeRotation+1)%3;
		if (codeRotation==1) TelvarelActivity.telvarelActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		else
				TelvarelActivity.telvarelActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		return codeRotation;
	}
	
	boolean isCachePyramideOuvert(){
		boolean bret=(zoom_courant>=ZOOM_MIN_CACHE);
		logger.debug("isCachePyramideOuvert "+ bret);
		return bret;
	}
	
	boolean isModeNormal(){
		return couche_trace.mode==Couche_trace.Mode.REPERES||couche_trace.mode==Couche_trace.Mode.TRACES;
}
	
	public Couche_trace getCoucheTrace(){
		return couche_trace;
	}
	
	/**
	 * Only the first call takes effect until endHotStart clears hotCenter; a call with a null
	 * centre leaves the slot open for the next one.
	 */
	public void setHotStart(Geo_coords centre,boolean val){
		logger.debug("setHotStart "+val+" "+ centre);
		if (hotCenter==null)
		{	hotCenter=centre;
			hotStart=val;
		}
	}

	void endHotStart()	{
		hotStart=false;
		hotCenter=null;
	}
	
	boolean getHotStart(){return hotStart;}
	Geo_coords getHotCenter(){return hotCenter;}
	
	/**
	 * Stores the screen centre in map pixels as the scroll offset plus half the screen size.
	 */
	void setCentreEcran(float x,float y) {
		centreEcranValide=true;
		synchronized (MyScrollView.mutex) {
			centreEcranX=x+getWidthPixels()/2;
			centreEcranY=y+getHeightPixels()/2;
		}
		
	}

	/**
	 * Returns null until setCentreEcran has run once; otherwise converts the centre pixel at the
	 * current zoom's resolution.
	 */
	Geo_coords getCoordsCentreEcran(){
		Geo_coords gc;
		if (!centreEcranValide) return null;
		else {
			synchronized (MyScrollView.mutex) {
				gc=Geo_coords.coords_pour_point((int)centreEcranX,(int)centreEcranY,getIGNResolution());
			}
			return gc;
		}
	}
	

	public CouchesSelectionnees getSelectionCouche(){
		return couchesSelectionnees;
	}
	
	
	TileLayerIGN getCouche(int plan) { return lesCouches.get(plan);}
	TileLayerIGN getCoucheArrierePlan() { return lesCouches.get(0);}
	TileLayerIGN getCoucheAvantPlanOpaque() { return lesCouches.get(1);}
	

	/**
	 * The background layer leads while the fade is under 100 and memory is not reduced; otherwise
	 * the opaque foreground layer does.
	 */
	TileLayerIGN getCoucheDirectrice() {
				if (coucheFonduCour<100	&&! modeMemoireReduite){ 
					return getCoucheArrierePlan();
				}
				else {return getCoucheAvantPlanOpaque();}			

	}
	int getNumCoucheBase() {return lesCouches.get(0).getCoucheNum();}



	/**
	 * Treats top as the larger and bottom as the smaller value, as in lon/lat rectangles where
	 * north is greater, unlike the usual screen orientation of RectF.
	 */
	static RectF unionRectangle(RectF m, RectF n) {
		return new RectF(
				Math.min(m.left,n.left),
				Math.max(m.top,n.top),
				Math.max(m.right,n.right),
				Math.min(m.bottom,n.bottom)); 

	}
	
	/**
	 * A fade of 50 falls into the default case and uses the whole selection.
	 */
	Rect getRectangleTerritoirePixel(){
		return getRectangleTerritoirePixel(50);
	}
	/**
	 * Needs the screen centre to be set, since a null centre fails on .wgs84; the nested lock in
	 * getCoordsCentreEcran is fine because Java monitors are reentrant.
	 */
	Rect getRectangleTerritoirePixel(int fondu){
		LocationCoordinate2D coordcentre;
		int zoom;

		synchronized (MyScrollView.mutex) {
			coordcentre = this.getCoordsCentreEcran().wgs84;
			zoom = zoom_courant;
		}
		return getRectangleTerritoirePixel(coordcentre,zoom,fondu);
	}
	
	String getCopyrightsCouchesSelectionneesVisibles(){
		LocationCoordinate2D coordcentre;
		StringBuffer buffer=new StringBuffer();
		boolean first=true;
		
		synchronized (MyScrollView.mutex) {
			coordcentre = this.getCoordsCentreEcran().wgs84;
		}
		
		HashMap<Integer, DescripteurTerritoire> territoires=PyramidConfig.getCouchesTerritoireVisible(couchesSelectionnees.getListe(),coordcentre,zoom_courant);
		Iterator<Map.Entry<Integer, DescripteurTerritoire>> it=territoires.entrySet().iterator();
		while (it.hasNext()){
			Map.Entry<Integer, DescripteurTerritoire> elt= it.next();
			String copyright=StringUtil.limit(PyramidConfig.layerHashMap.get(elt.getKey()).copyright,25,"\u2026");
			if (copyright.length()==0){
				copyright=StringUtil.limit(PyramidConfig.pyramides.get(elt.getValue().idPyramide).copyright,25,"\u2026");
			}
			if (buffer.indexOf(copyright)<0)
			{
				if (!first) buffer.append("\n");
				buffer.append(copyright);
			}
			first=false;
		}
		if (buffer.length()==0) return TelvarelApplication.getInstance().getResources().getString(R.string.pas_de_couche_selectionne_visible);
		else return buffer.toString();
		
	}
	
	
	boolean isLocationInCouchesVisibleSelectionnees( LocationCoordinate2D coordcentre){
		return couchesSelectionnees.isCoordAffichables(coordcentre,zoom_courant);
	}

	boolean isLocationInCouchesVisibleSelectionnees( LocationCoordinate2D coordcentre, int zoom){
		return couchesSelectionnees.isCoordAffichables(coordcentre,zoom);
	}

	boolean isLocationInCouchesVisibleAR( LocationCoordinate2D coordcentre, int zoom){
			return couchesSelectionnees.isCoordAffichablesAR(coordcentre,zoom);
		}
	
	
	/**
	 * True as soon as any visible territory of the selected layers at the current zoom has the
	 * given code.
	 */
	boolean isLocationInTerritoire(LocationCoordinate2D coordcentre,String code){
		boolean bret=false;
		
			HashMap<Integer, DescripteurTerritoire> territoires=PyramidConfig.getCouchesTerritoireVisible(couchesSelectionnees.getListe(),coordcentre,zoom_courant);
			for (DescripteurTerritoire territoire:territoires.values()) {
				if (code.equals(territoire.code)) {
					bret=true;
					break;
				}
			}
		return bret;
	}
	
	
	/**
	 * Fade 100 uses the foreground layers and 0 only the background one; any other value uses the
	 * whole selection, which is also used when the chosen list is empty. Returns null when no
	 * territory is visible, otherwise the union of their lon/lat rectangles converted to pixels at
	 * that zoom.
	 */
	Rect getRectangleTerritoirePixel(LocationCoordinate2D coordcentre,int zoom,int fondu){
		RectF jointure=null;
		
		ArrayList<Integer> couches=null;
		
		switch (fondu){
		case 100:
			couches=couchesSelectionnees.getCouchesAvantPlan();
			break;
		case 0:
			couches=new ArrayList<Integer>();
			couches.add(new Integer(couchesSelectionnees.getCoucheArrierePlan()));

			break;
		default:
			couches=	couchesSelectionnees.getListe();
			
		}

		HashMap<Integer, DescripteurTerritoire> territoires=PyramidConfig.getCouchesTerritoireVisible((couches.size()==0)?couchesSelectionnees.getListe() :couches,coordcentre,zoom);
		if (territoires.isEmpty()) return null;
		else {
			Iterator<Map.Entry<Integer, DescripteurTerritoire>> it=territoires.entrySet().iterator();
			while (it.hasNext()){
				Map.Entry<Integer, DescripteurTerritoire> elt= it.next();
				RectF courant=((DescripteurTerritoire)elt.getValue()).getRectangleLonLat();
				if (jointure==null) jointure=new RectF(courant);
				else jointure=unionRectangle(jointure,courant);				
			}
			return Geo_coords.rectangleWGS2Pixel(jointure,PyramideWMTS.reso_pour_zoom(zoom));
		}
	}	
	
	int getZoomCourant(){
		return zoom_courant;
	}
	
	void setZoomCourant(int zoom) {
		
		zoom_courant=zoom;		
	}
	
	float getIGNResolution() { return (float)PyramideWMTS.reso_pour_zoom(zoom_courant);}
	int getFonduCour(){return coucheFonduCour;}
	void setFonduCour(int v){coucheFonduCour=v;}
	
	DockState getDockState(){
		return dockState;
	}
	
	void setDockState(DockState dockState){
		logger.debug("DOCK", "New state: " + dockState);
		this.dockState = dockState;
	}
	
	PileMenu getPileMenu(){logger.debug("getPileMenu "+pileMenu.hashCode());return pileMenu;}

	static PaletteCouleur getPaletteCouleur() {
		return PaletteCouleur.getInstance();
	}
	
	/**
	 * Order matters: changePrefs sets the scale that calculerGrille reads, and calculerGrille sets
	 * grilleUtile before setModeMemoire uses it. Pool capacity is grilleUtile times 4 for side 3
	 * or less, 2 for side 5 or less, else 1; for example an untrimmed side of 5 gives 25*2 = 50.
	 */
	void postInit0(){
		outilMesure=OutilMesure.getInstance();
		couche_trace.setOutilMesure(outilMesure);
	
		codePrefResolution=SettingsRepository.get(IntSetting.SCREEN_RESOLUTION);
		changePrefs();
		int taillegrille = calculerGrille();
		setModeMemoire(((ActivityManager) TelvarelActivity.telvarelActivity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass(),grilleUtile);
		int facteurRecup=1;
		if (taillegrille<=3) facteurRecup=4;
		else
			if (taillegrille<=5) facteurRecup=2;
				else facteurRecup=1;
		
		for (int i=0;i<NB_PLANS;i++){
			BitmapPool b=lesBitmapsPool.get(i);
			b.maxElement=grilleUtile*facteurRecup;
		}
	}
	/**
	 * Cancels the previous task without interrupting it. Any exception, including a null tache, is
	 * swallowed, so the first call may pass null. The returned future should be kept and passed
	 * back next time.
	 */
	static public ScheduledFuture<?> executeInBackground(ScheduledFuture<?> tache,long delay,final Runnable runnable) {
		try{
			tache.cancel(false);
		}
		catch(Exception x){}
		ScheduledFuture<?> tache2=threadPool.schedule(runnable, delay, TimeUnit.MILLISECONDS);
		return tache2;
	}
			
	
	/**
	 * Diagnostic text combining runtime heap figures, system available memory and the grid and
	 * memory-mode settings.
	 */
	public String getMemoryInfo(){
		ActivityManager.MemoryInfo mi=new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager)TelvarelApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		return "memoryClass "+((ActivityManager) TelvarelApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()+"\nmaxMemory : "+Runtime.getRuntime().maxMemory()+"\n" +
		"total utilise"+Runtime.getRuntime().totalMemory()+"\n" +
		"reste : "+(Runtime.getRuntime().maxMemory()-Runtime.getRuntime().totalMemory())+"\n" +
		"available "+mi.availMem+"\n" +
				"grille : "+grilleUtile+" rogneL : "+rogneLargeur+" rogneH : "+rogneHauteur+" mem reduite : "+modeMemoireReduite+" fresol : "+codePrefResolution;
	}
	
	/**
	 * Menu back stack; push ignores an element equal to the current top, and pop on an empty stack
	 * returns an action that shows the tool dock instead of throwing.
	 */
	public static class PileMenu extends LinkedList<ActionBoutonTelvarel>{
		public PileMenu() {
			logger.debug("Constructeur PileMenu");
		}

		@Override
		public void push(ActionBoutonTelvarel element) {
			ActionBoutonTelvarel dernier=peekFirst();
			if (dernier==null ||!dernier.equals(element)) super.push(element);
			
			logger.debug("Push "+element.nom+" "+size()+" "+hashCode());
		}

		@Override
		public ActionBoutonTelvarel pop() {
			ActionBoutonTelvarel bret=null;
			try{
				bret=super.pop();
			}
			catch(Exception z){}
			
			if (bret != null){
				logger.debug("Pop "+bret.nom+" "+size());
				return bret;
			}
			else
			{
				return new ActionBoutonTelvarel() {
					
					@Override
					public void exec() {
						TelvarelActivity.telvarelActivity.showDockOutils();
						
					}
				};
			}
		}
	}
}
