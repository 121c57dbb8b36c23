package com.telvarel;

import android.graphics.Bitmap;

public class TileIGN {

	// nos tuile contiennent des images 256 x 256 et ne sont pas contigues
	public final static int TAILLE_TUILE_PIXEL = 256;

	public enum DisplayState {
		NULL, FILE, TRANS, CACHE, BITMAP, HS, VIDE, REFUSED,NETHS
		// tuiles :
		// brutes , tuiles parent , en cache ram, chargee en bitmap, en neths
		// REFUSED -> non affichage tuile eloge non satisfait
	}

	public enum Etat {
		NON_EXISTENT,
		DOWNLOAD_IN_PROGRESS,
		FOUND_IN_DISK_CACHE,
		ABANDON_OFFLINE_SAVE,
		AVAILABLE_OFFLINE,
		@SuppressWarnings("unused") MEMO_CACHE_1, MEMO_CACHE_2, MEMO_CACHE_3,
		MEMO_CACHE_4;
	}

	private static final Logger logger = Logger.getLogger(TileIGN.class);

	static float scale;
	static float t_tuile;
	static {
		setScale();
	}
	Bbox bbox;
	Point origine;
	double l_tuile; // en m

	private Bitmap image = null;

	private Etat etat = Etat.NON_EXISTENT;
	private TileLayerIGN couche; // parent de la tuile

	private String nom;
	private float resolution; // en m/pixel
	private byte lig;
	private byte col;
	private TileIGN sous_tuile;
	public DisplayState displayState;
	private int couleur;

	public byte getLig() {
		return lig;
	}

	public void setLig(byte i) {
		lig = i;
	}

	public void setCol(byte i) {
		col = i;
	}

	public byte getCol() {
		return col;
	}

	TileLayerIGN getIGN_couche() {
		return couche;
	}

	Etat getEtat() {
		return etat;
	}

	Bitmap getImage() {
		return image;
	}

	String getNom() {
		return nom;
	}

	boolean isArrivee() {
		return (displayState == DisplayState.BITMAP);
	}

	void annule_requete_image() {
		etat = Etat.NON_EXISTENT;
	}

	static float getScale() {
		return scale;
	}

	/**
	 * Les Tuiles en bordure de grille doivent etre marquees hors champs
	 * 
	 * @return vrai si la tuile est hors champ (bordure maillage)
	 */
	boolean tuileHorsChamps() {
		int coteGrille = ModeleCartes.getInstance().getCoteGrille();
		boolean horschamps = false;
		// When width is cropped, the first and last columns are out of field; when height is
		// cropped, the first and last rows are.
		if (ModeleCartes.getInstance().getRognerLargeur()) {
			if ((col == 0) || (col == (coteGrille - 1)))
				return true;
		}
		if (ModeleCartes.getInstance().getRognerHauteur()) {
			horschamps = ((lig == 0) || (lig == (coteGrille - 1)));
		}

		return horschamps;
	}

	/**
	 * Si le bitmap correspondant a la tuile a ete recu (dispo en memoire cache)
	 * --> la tuile est affectee de l'attribut BITMAP sinon on envoie une
	 * requete (via dispatcher) au pool de threads. Si la tuile est identifiee
	 * hors champ (bordure grille maillage) on suspend immediatement le
	 * traitement
	 * 
	 * @param recursif
	 *            si positif, une requete est lancee quand le bitmap est
	 *            introuvable
	 */
	void downloadImage(int recursif, boolean licenceok) {
		if (tuileHorsChamps()) {
			return;
		}
		if (!licenceok) {
			displayState = DisplayState.REFUSED;
			return;
		}
		// The pool lookup runs on every call, so a tile whose bitmap is already cached turns to
		// BITMAP without a new request.
		image = couche.bitmapPool.get(bbox);
		// With recursif 0 or less, a tile that has no bitmap shows the loading placeholder (FILE)
		// and sends no request.
		if ((image == null) && (recursif > 0)) {
			// Only a tile in NON_EXISTENT sends a request, so repeated calls during a download do
			// not queue duplicates; annule_requete_image resets it.
			if (etat == Etat.NON_EXISTENT) {
				displayState = TileRequest.getInstance().demandeTuile(this);
				etat = Etat.DOWNLOAD_IN_PROGRESS;
			}
		} else {
			displayState = image != null ? DisplayState.BITMAP : DisplayState.FILE;
		}
	}

	/**
	 * Impose l'association de l'image de la bitmapPool a la tuile
	 */
	void relinkImage() {
		image = couche.bitmapPool.get(bbox);
	}

	/**
	 * Affectation directe de l'image et du statut
	 * 
	 * @param b
	 */
	void setImage(Bitmap b) {
		displayState = DisplayState.BITMAP;
		image = b;
	}

	/**
	 * Affectation directe de l'image et du statut
	 * 
	 * @param b
	 */
	void setImage(DisplayState e, Bitmap b) {
		if ((b == null) && (e == DisplayState.BITMAP)) {
			logger.debug("ASSERTION ERROR Bitmap doit etre non null");
		}
		// State and image change together under the view mutex, so the painter never sees BITMAP
		// with the previous image.
		synchronized (MyScrollView.mutex) {
			displayState = e;
			image = b;
		}
		if (b != null) {
			// A non-null bitmap is also handed to the layer, which stores it in the pool or merges
			// it under the front layer.
			couche.addTuile(bbox, b);
		}
		Cont_ign.getInstance().repaint(true, "setImage");
	}

	float getResolution() {
		return resolution;
	}

	static float getT_tuile() {
		return t_tuile;
	}

	TileIGN(TileLayerIGN couche) {
		super();
		this.couche = couche;
		// Random opaque colour: the RGB part is below 0xFFFFFF and the alpha byte is forced to
		// 0xFF.
		this.couleur = (int) (Math.random() * 0x00FFFFFF) | 0xFF000000;
		bbox = new Bbox(0, 0, 1, 1);
		displayState = DisplayState.VIDE;
	}

	/**
	 * Calcul et affectation du nom identifiant la tuile
	 * 
	 * @return
	 */
	TileIGN init() {
		LocationCoordinate2D wgs = Geo_coords
				.mercator_vers_wgs84(new XY_proj(bbox.getCx(), bbox.getCy()));

		// The name is pyramid/layer/zoom/longitudeE6-latitudeE6 of the bbox centre, so a tile's
		// identity follows its map position.
		nom = String.format("%s/%02d/%02d/%09d-%09d", couche
				.getNomPyramide(), couche.getCoucheNum(),
				couche.getZoom() , wgs.getLongitudeE6(),
				wgs.getLatitudeE6()
		);

		return this;
	}

	/**
	 * Initialisation de la tuile a partir de coordonnees , calcul du bbox puis
	 * du nom
	 */
	TileIGN init_par_coords(Geo_coords coo, float reso, boolean calculorigine) {
		annule_requete_image();
		resolution = reso;
		// Tile width in metres: 256 pixels at 2 m/pixel gives 512 m.
		l_tuile = TAILLE_TUILE_PIXEL * resolution;
		bbox = Geo_coords.bbox_par_coords(coo, resolution);
		if (calculorigine) {
			origine = couche.calculOrigineTuileDansBitmap(bbox.getGx(),
					bbox.getGy());
		}
	
		init();
		return this;
	}

	
	/**
	 * Atttribue à la tuile les caracteristiques de la tuile parente et calcule
	 * son nom
	 * 
	 * @param tige
	 *            tuile parente
	 * @param diffx
	 *            ordre de la tuile recherchee par rapport à la tuile parente
	 * @param diffy
	 *            ordre de la tuile recherchee par rapport à la tuile parente
	 * @return la tuile calculee
	 */
	TileIGN init_relatif(TileIGN tige, int diffx, int diffy) {
		annule_requete_image();
		l_tuile = tige.l_tuile;
		resolution = tige.resolution;
		double gx;
		double gy;

		gx = tige.bbox.getGx() + l_tuile * diffx;
		gy = tige.bbox.getGy() + l_tuile * diffy;
		bbox = new Bbox(gx, gy, gx + l_tuile, gy + l_tuile);

		origine = couche.calculOrigineTuileDansBitmap(gx, gy);
		
		// Row and column are kept in bytes, which limits the grid to the byte range.
		lig = (byte) (tige.lig + diffy);
		col = (byte) (tige.col + diffx);

		init();
		
		return this;
	}
	
	/**
	 * Initialise la tuile à partir d'un bbox
	 * 
	 * @param bbx
	 * @return la tuile créée
	 */
	TileIGN init_par_bbox(Bbox bbx) {
		l_tuile = bbx.getLargeur();
		bbox = bbx;
		resolution = (float) bbx.getResolution();
		origine = couche.calculOrigineTuileDansBitmap(bbox.getGx(), bbox.getGy());
		init();
		return this;
	}
	
	@Override
	public String toString() {
		return String.format("(%d, %d) %s %s %s res : %f",
				origine.x / 256,
				origine.y / 256, displayState.toString(), bbox.toString(),
				 getNom(), resolution);
	}

	static boolean setScale() {
		scale = 1.0f;
		t_tuile = TAILLE_TUILE_PIXEL / scale;
		return false;
	}

}
