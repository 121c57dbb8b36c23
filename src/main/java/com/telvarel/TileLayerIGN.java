package com.telvarel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.telvarel.maps.domain.Layer;
import com.telvarel.maps.domain.MapSets;
import com.telvarel.premium.IsActivatedUseCase;
import com.telvarel.premium.features.MapSet;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.util.ArrayList;

public class TileLayerIGN {
	private DescripteurTerritoire descripteurTerritoire;
	ArrayList<TileIGN> tuiles;

	private int num_couche;
	TileIGN tuile_centre;
	// contient les bitmap hors tuiles courantes utilise notamment pour savoir
	// si un bitmap tuile est affiche au moment de la liberation memoire
	BitmapPool bitmapPool;

	// ATTENTION NE PEUT ETRE UTILISE AU LIBEREMENT EN CAS D'EFFET SECONDAIRE
	// GENANT POUR LA FUSION DES TUILES (MAIS PAS EVIDENT)

	float resolution;

	int t_grille;

	private int zoom;
	boolean hidden;

	int getZoom() {
		return zoom;
	}
	
	private boolean isPaidIgn() {
		return com.telvarel.maps.domain.Layer.requiresSubscription(num_couche);
	}
	private boolean isFreeIgn() {
		return ! isPaidIgn();
	}
	private boolean isPaid() {
		String nomPyramide = getNomPyramide();
		return MapSets.PAID_MAP_IDS.contains(nomPyramide);
	}
	
	private boolean tilesAreAcquired() {

		Eloge eloge = Eloge.getInstance();
		String nomPyramide = getNomPyramide();

		boolean r;
		// GPP3 is allowed when the layer needs no subscription, or for layers 30 and 32 only with
		// the France feature, or for other layers with that feature or a tolerated licence.
		if ("GPP3".equals(nomPyramide)) {
			r = isFreeIgn() || isLittoAcquired() || isOaciAcquired() || isIGNAcquiredOrTolerated(eloge);
		} else {
			if ("IGN_BE".equals(nomPyramide)) {
				r = IsActivatedUseCase.feature(MapSet.IGN_BELGIUM_MAPS);
			} else {
				if (isPaid()) {
					r = IsActivatedUseCase.feature(MapSet.IGN_FRANCE_MAPS);
				} else {
					// equivalent on free layer
					r = true;
				}
			}
		}
		 logger.verbose("TILES", num_couche + " - " + nomPyramide
		 + " - " + Layer.fromIdOrNull(num_couche)
		 + " allowed: " + r);
		return r;
	}

	private boolean isIGNAcquiredOrTolerated(Eloge eloge) {
		// Layers 30 and 32 are never allowed through the tolerated-licence path; they depend only
		// on the France feature.
		boolean r = num_couche != 30 
				&& num_couche != 32
				&& (IsActivatedUseCase.feature(MapSet.IGN_FRANCE_MAPS) || eloge.automateLicenceIGN
						.isLicenceTolerated());
		logger.verbose("TILES", "isIGNAcquiredOrTolerated: " + r);
		return r;
	}

	private boolean isOaciAcquired() {
		return num_couche == 32 && IsActivatedUseCase.feature(MapSet.IGN_FRANCE_MAPS);
	}

	private boolean isLittoAcquired() {
		return num_couche == 30 && IsActivatedUseCase.feature(MapSet.IGN_FRANCE_MAPS);
	}

	/**
	 * When this layer is the front or base layer the bitmap is shown as is; otherwise it is merged
	 * once into the front layer, and the mark stops a second merge for the same bbox.
	 */
	void setBitmap(Bbox b, Bitmap bitmap) {
		try {
			if (Cont_ign.getInstance().getCouchePremAV() == this || Cont_ign.getInstance().getCoucheBase() == this) {
				// there is no other couche displayed in screen
				// it is sure that ' bitmap ' is the image to display
				bitmapPool.setBitmap(b, bitmap);
				if (Cont_ign.getInstance().getCouchePremAV() == this) {
					Cont_ign.getInstance().getCoucheTranspAV().bitmapPool.unmark(b);
				}
			} else {
				// there is other couche on top, we have to merge this background-image
				// with the stuff displayed on screen
				if (!bitmapPool.isMarked(b)) {
					try {
						Cont_ign.getInstance().getCouchePremAV().fusionner(b, bitmap);
						bitmapPool.mark(b);
					} catch (Exception e) {
						logger.debug("addTuile : ECHEC FUSION ");
					}
				}
			}
		} catch (NullPointerException npe) {
			// -> do nothing
		}
	}

	String getCodeTerritoire() {
		return descripteurTerritoire != null ? descripteurTerritoire.code : "";
	}

	String getNomPyramide() {
		PyramidDescriptor descr = PyramidConfig.getLayerDescriptor(num_couche);
		return descr != null ? descr.nom : "";
	}

	PyramidDescriptor getDescripteurPyramide() {
		return PyramidConfig.getLayerDescriptor(num_couche);
	}

	Zoom getZoomMinMax() {
		return descripteurTerritoire.listeZooms.get(num_couche);
	}

	public int getCoucheNum() {
		return num_couche;
	}

	public boolean isCoucheValide() {
		return num_couche != -1;
	}

	boolean bitmapAffiché(Bitmap b) {
		boolean trouve = false;
		for (TileIGN t : tuiles) {
			if (t.getImage() == b) {
				trouve = true;
				break;
			}
		}
		return trouve;
	}

	private static final Logger logger = Logger.getLogger(TileLayerIGN.class);

	void addTuile(Bbox b, Bitmap bitmap) {
		try {
			if (Cont_ign.getInstance().getCouchePremAV() == this || Cont_ign.getInstance().getCoucheBase() == this) {
				// there is no other couche displayed in screen
				// it is sure that ' bitmap ' is the image to display
				bitmapPool.add(b, bitmap);
				Cont_ign.getInstance().getCoucheTranspAV().bitmapPool.unmark(b);
				
			} else {
				// there is other couche on top, we have to merge this background-image
				// with the stuff displayed on screen
				if (!bitmapPool.isMarked(b)) {
					try {
						Cont_ign.getInstance().getCouchePremAV().fusionner(b, bitmap);
						bitmapPool.mark(b);
					} catch (Exception e) {
						logger.debug("addTuile : ECHEC FUSION ");
					}
				}
			}
		} catch (NullPointerException npe) {
			// -> do nothing
		}
	}

	/**
	 * Fusionne l'image b1 dans celle existant dans bimapPool pour le bbox b
	 * ATTENTION l'origine des bitmaps en memoire ne correspond pas forcement au
	 * centre de la tuile en raison du decalage dû aux transformations
	 * 
	 * @param b
	 *            BBOX associe a l'image
	 * @param bimg
	 *            image a fusionner
	 */
	void fusionner(Bbox b, Bitmap bimg) {
		// Merging draws bimg at (0,0) over a mutable copy of the stored image, so both images must
		// share the same origin and size.
		Bitmap bitmap = bitmapPool.pool.get(b.getKey());

		if (bitmap != null) {
			logger.debug("fusionner " + num_couche);

			// on duplique bitmap pour la rendre mutable
			Bitmap bdeprem2 = bitmap.copy(Bitmap.Config.ARGB_8888, true);

			Paint paint = new Paint();
			if (bdeprem2 != null) {
				final Canvas canvas2 = new Canvas(bdeprem2);
				canvas2.drawBitmap(bimg, 0, 0, paint);
			}

			// on met a jour l'image dans bitmapPool en reutilisant la cle de la
			// premiere image
			bitmapPool.set(b, bdeprem2);
		}
		// bimg is always recycled, even when nothing was merged; callers must not use it after
		// this call.
		bimg.recycle();
		this.relinkImage();
		// The old pooled bitmap is recycled only after relinkImage, which makes the tiles point to
		// the merged copy.
		if (bitmap != null)
			bitmap.recycle();
		Cont_ign.getInstance().repaint(true, "fusionner");
	}

	private static Bitmap getColored(Bitmap bm) {
		Bitmap b;
		int cadastreColor = SettingsRepository.get(IntSetting.CADASTRE_COLOR);
		switch (cadastreColor) {
			case 1:
				// blanchir
				b = BitmapPool.colorierCadastre(bm, 0xFFFFFF);
				break;
			case 2:
				// noircir
				b = BitmapPool.colorierCadastre(bm, 0);
				break;
			default:
				b = bm;
		}
		return b;
	}

	public TileLayerIGN(int plan, int ncouche, BitmapPool bmp) {
		super();
		logger.debug("constructeur couche : " + this.hashCode());
		tuiles = new ArrayList<TileIGN>(49);
		hidden = false;
		this.num_couche = ncouche;
		bitmapPool = bmp;
	}

	/**
	 * init_relatif determine le nom de la tuile cible sans renseigner les autres
	 * champs (etat notamment)
	 * 
	 * @param t
	 *            la tuile parente
	 * @param x
	 *            ordre de la tuile souhaitee par rapport à la tuile parente
	 * @param y
	 *            ordre de la tuile souhaitee par rapport à la tuile parente
	 * @param index
	 *            index de la tuile dans ArrayList
	 * @return tuile calculee, la tuile parente si index = 0
	 */
	TileIGN init_relatif(TileIGN t, int x, int y, int index) {
		TileIGN tuilecourante;
		if (index != 0) {
			tuilecourante = tuiles.get(index);
		} else {
			tuilecourante = t;
		}
		if (index != 0)
			tuilecourante.init_relatif(t, x, y);
		else {
			// The centre tile sits in the middle of the grid: a side of 7 gives row and column 3.
			byte centregrille = (byte) (ModeleCartes.getInstance().getCoteGrille() / 2);
			tuilecourante.setLig(centregrille);
			tuilecourante.setCol(centregrille);
		}

		return tuilecourante;
	}

	/**
	 * Remplissage de la liste des tuiles pour la couche couvrant la carte au
	 * zoom et a la position demandees Pour la tuile centrale -> calcul coords
	 * carrees
	 * 
	 * @param z
	 * @param weom
	 * @param n_c
	 * @param forceclear
	 * @return
	 */
	TileLayerIGN init_a_zoom(int z, Geo_coords weom, int n_c, boolean forceclear) {
		zoom = z;
		float resol = (float) (PyramideWMTS.reso_pour_zoom(z));

		descripteurTerritoire = PyramidConfig.getListeCouchesTerritoire(
				weom.wgs84, z).get(n_c);
		logger.debug("init_a_zoom : z " + z + ", couche origine " + num_couche
				+ ", couche demande " + n_c + " dt : " + descripteurTerritoire);

		int oldState = 1;

		// si meme zoom pas besoin de liberer
		// sauf changement de couche
		if ((resolution == resol) && !forceclear) {
			oldState = 0;
		}
		resolution = resol;
		this.num_couche = n_c;

		t_grille = ModeleCartes.getInstance().calculerGrille();

		int n_tuile = t_grille * t_grille;
        int n_cour = tuiles.size();
		logger.debug("t_grille = " + t_grille + " n_tuile = " + n_tuile + " n_cour = " + n_cour);

		// The list is trimmed from the end or padded with new tiles so it holds exactly t_grille *
		// t_grille entries; the tiles already there are reused and re-initialised below.
		if (n_cour > n_tuile) {
			for (int i = n_cour - 1; i >= n_tuile; i--) {
				tuiles.remove(i);
			}
		} else {
			for (; n_cour < n_tuile; n_cour++) {
				// le nom de la tuile n'est renseigne que pour memoire
				// il est recalcule si besoins à chaque repositionnement
				tuiles.add(new TileIGN(this));
			}
		}

		logger.debug(" init_a_zoom: nb tuiles " + tuiles.size());

		// il y a au moins 2 tuiles on indique la tuile centrale et la suivante
		tuile_centre = tuiles.get(0);
		final TileIGN tigreq = tuiles.get(1);

		// The licence is evaluated once for the whole grid, before any tile asks for its image.
		boolean licenceok = tilesAreAcquired();
		logger.debug("init_a_zoom licenceok : " + licenceok);

		tuile_centre.init_par_coords(weom, resol , true);
		logger.debug("init_a_zoom tuile_centre:  " + tuile_centre);

		TileIGN tigprec = init_relatif(tuile_centre, 0, 0, 0);
		int num_it = 1;

		// parcours en spirale autour de la tuile centrale
		synchronized (MyScrollView.mutex) {
			// Spiral walk: each ring starts one step right, then goes down size_carre-1, left, up
			// and right size_carre each; size_carre grows by 2 per ring. With a 3x3 grid, indices
			// 1..8 fill the first ring around the centre at index 0.
			int size_carre = 2;
			// Every loop also checks num_it < n_tuile, so a grid size that does not close a full
			// ring stops mid-ring without reading past the list.
			while (num_it < n_tuile) {
				tigprec = init_relatif(tigprec, 1, 0, num_it);
				num_it++;
				for (int i = 0; ((i < size_carre - 1) && (num_it < n_tuile)); i++, num_it++) {
					tigprec = init_relatif(tigprec, 0, 1, num_it);
				}
				for (int i = 0; ((i < size_carre) && (num_it < n_tuile)); i++, num_it++) {
					tigprec = init_relatif(tigprec, -1, 0, num_it);
				}
				for (int i = 0; ((i < size_carre) && (num_it < n_tuile)); i++, num_it++) {
					tigprec = init_relatif(tigprec, 0, -1, num_it);
				}
				for (int i = 0; ((i < size_carre) && (num_it < n_tuile)); i++, num_it++) {
					tigprec = init_relatif(tigprec, 1, 0, num_it);
				}
				size_carre = size_carre + 2;
			}

			// The pool is cleared inside the same lock as the repositioning, so tiles are never
			// drawn against a half-cleared pool.
			if (oldState == 1) {
				bitmapPool.clear();
			}

			if ((this.num_couche != -1)
					&& (PyramidConfig.isCoucheAccessible(this.num_couche, weom
							.getWgs84(), zoom))) {
				for (TileIGN t : tuiles) {
					t.downloadImage(1, licenceok);
				}
			}
		}

		return this;
	}

	/**
	 * calcul pour le niveau de zoom en pseudozoom à partir des infos d'init
	 * 
	 * @param z
	 *            niveau de zoom impose
	 * @param reso
	 *            resolution impose en m/pixel
	 * @param coo
	 *            position impose
	 */
	void init_a_zoom_pseudo(int z, float reso, Geo_coords coo) {
		zoom = z;
		resolution = reso;
		logger.debug(String.format(
				"init_a_zoom_pseudo : %d %f %s , %d -> %s\n", z, resolution, coo
						.toString(), num_couche, PyramidConfig
						.getListeCouchesTerritoire(coo.wgs84, zoom)));
		descripteurTerritoire = PyramidConfig.getListeCouchesTerritoire(
				coo.wgs84, zoom).get(num_couche);
		logger.debug("init_a_zoom_pseudo descripteur territoires : " + descripteurTerritoire);
	}

	boolean syncBitmap() {
		Bitmap bi;
		boolean needSync = false;
		needSync = bitmapPool.needSync;
		if (bitmapPool.needSync) {
			synchronized (MyScrollView.mutex) {
				for (TileIGN t : tuiles) {
					bi = bitmapPool.get(t.bbox);
					if (bi != null) {
						t.setImage(bi);
					}
				}
			}
			bitmapPool.needSync = false;
		}
		return needSync;
	}

	void setTileState(Bbox box, TileIGN.DisplayState ea) {
		boolean modifie = false;
		synchronized (MyScrollView.mutex) {
			for (TileIGN t : tuiles) {
				// A tile already in BITMAP keeps its state, and TRANS is not moved back to FILE,
				// so a late cache step cannot make the tile flicker.
				if (box.equals(t.bbox)) {
					// on ne modifie pas le statut si la tuile
					// est deja dans le statut BITMAP
					// ou si la tuile vient de passer du cache en ram
					// au cache disque pour eviter le scintillement intempestif
					if ((t.displayState != TileIGN.DisplayState.BITMAP) && (!((t.displayState == TileIGN.DisplayState.TRANS) && (ea == TileIGN.DisplayState.FILE)))) {
						t.displayState = ea;
						modifie = true;
					}
					break;
				}
			}
		}
		if (modifie) {
			Cont_ign.getInstance().repaint(true, "setEtatTuile");
		}
	}

	/**
	 * Relie les tuiles de la couche aux images associées si celles-ci sont
	 * présentes dans pool executé lors d'un décalage de la grille au niveau de
	 * la vue
	 */
	void relinkImage() {
		for (TileIGN t : tuiles) {
			t.relinkImage();
		}
	}

	void recadrer(int offsetx, int offsety, int level, String origine) {
		logger.debug("recadrer demandé par : " + origine + " level="
				+ level + " offsetx=" + offsetx + " offsety=" + offsety +
				"ncouche = " + num_couche + " " + this.hashCode() + " "
				+ tuiles.size());
		// Unlike init_a_zoom, the grid size is not recomputed; the existing list is repositioned
		// around the new centre.
		int n_tuile = tuiles.size();
		// il y a au moins 2 tuiles on indique la tuile centrale et la suivante

		tuile_centre = tuiles.get(0);
		final TileIGN tigreq = tuiles.get(1);

		Geo_coords weom = Geo_coords.coords_pour_point(offsetx, offsety, resolution);
		tuile_centre.init_par_coords(weom, resolution, true);
		logger.debug("recadrer tuile_centre:  " + tuile_centre);
		
		boolean licencetest = tilesAreAcquired();
		TileIGN tigprec = init_relatif(tuile_centre, 0, 0, 0);
		int num_it = 1;

		// parcours en spirale autour de la tuile centrale
		synchronized (MyScrollView.mutex) {
			int size_carre = 2;
			while (num_it < n_tuile) {
				tigprec = init_relatif(tigprec, 1, 0, num_it);
				num_it++;
				for (int i = 0; ((i < size_carre - 1) && (num_it < n_tuile)); i++, num_it++) {
					tigprec = init_relatif(tigprec, 0, 1, num_it);
				}
				for (int i = 0; ((i < size_carre) && (num_it < n_tuile)); i++, num_it++) {
					tigprec = init_relatif(tigprec, -1, 0, num_it);
				}
				for (int i = 0; ((i < size_carre) && (num_it < n_tuile)); i++, num_it++) {
					tigprec = init_relatif(tigprec, 0, -1, num_it);
				}
				for (int i = 0; ((i < size_carre) && (num_it < n_tuile)); i++, num_it++) {
					tigprec = init_relatif(tigprec, 1, 0, num_it);
				}
				size_carre = size_carre + 2;
			}
			if ((this.num_couche != -1)
					&& (PyramidConfig.isCoucheAccessible(this.num_couche, weom
							.getWgs84(), zoom))) {
				for (TileIGN t : tuiles) {
					// level is passed as recursif, so a level of 0 or less only relinks cached
					// bitmaps and sends no requests.
					t.downloadImage(level, licencetest);
				}
			}
		}

	}

	/**
	 * Evalue l'origine de la tuile (Point) limite haut gauche dans le "verbose'
	 * bitmap ENTIER et NON TRONQUE contenant l'image WMTS x et y
	 * correspond au bord lateral GAUCHE / BAS (cf coords_vers_point) 
	 */
	Point calculOrigineTuileDansBitmap(double x, double y) {
		Point origine = Geo_coords.point_pour_xy(x, y, resolution);
		// correction verticale xmax ymin -> xmax ymax
		origine.y = (int) (origine.y - TileIGN.t_tuile);
		return origine;
	}


	/**
	 * Calcul des coordonnees en metres (x,y) du centre de la carte
	 * correspondant au centre de la tuile centrale !!
	 *
	 */
	XY_proj xy_centre() {
		// Centre of the central tile, e.g. bbox gx 0, dx 256 gives x 128.
		double x = (tuile_centre.bbox.getGx() + tuile_centre.bbox.getDx()) / 2.;
		double y = (tuile_centre.bbox.getGy() + tuile_centre.bbox.getDy()) / 2.;
		return new XY_proj(x,y);
	}

}
