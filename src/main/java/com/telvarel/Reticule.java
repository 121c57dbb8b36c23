/*
 * Singleton that draws the position cursor into the map bitmap and decides whether the map keeps
 * following it. setPosition turns each fix into map pixels and, when following, asks Cont_ign to
 * frame it. update and setActive record whether the GPS runs, scroll and tap handlers set or clear
 * estSorti, and determiner_cadrage_auto_reticule combines both flags. A halo animation on the map
 * thread pool counts etapeAnimation down and repaints at each step while draw reads it. Touch
 * tests undo the map rotation and magnification to compare a touch with the cursor in map
 * coordinates.
 */
package com.telvarel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;

/**
 * Réticule de la carte : la position courante de l'utilisateur, dessinée dans le bitmap de la
 * carte (coordonnées du référentiel de la carte, comme les repères). Il porte aussi le suivi
 * automatique : tant que le réticule n'est pas sorti de l'écran par un défilement de
 * l'utilisateur, chaque nouvelle position recadre la carte (Cont_ign.cadrer_reticule).
 */
public class Reticule implements IModele3D {
	private static final Logger logger = Logger.getLogger(Reticule.class);

	/** Couleurs du réticule, dans l'ordre des valeurs de la préférence couleur_reticule. */
	static final int[] COULEURS = {Color.RED, Color.BLUE, Color.rgb(0, 150, 0), Color.BLACK};
	/**
	 * Crosshair arms run from RAYON/2 (7 px, integer division) to 2*RAYON (28 px) from the centre,
	 * and touches within 28 px count as hits.
	 */
	static final int RAYON = 14;           // en pixels de la carte
	static final int ETAPES_ANIMATION = 6; // halo d'un suivi : 6 étapes de 100 ms
	/**
	 * Static, so it is shared by every draw; changed only through setCursorColor.
	 */
	static int couleur = COULEURS[0];
	private static Reticule reticule;

	/** dernière position reçue */
	Geo_loc position;
	/** position en pixels du référentiel de la carte au zoom courant */
	Point point_dans_referentiel;
	/** GPS en marche et écran allumé */
	private boolean actif;
	/** le réticule a quitté l'écran par un défilement : la carte ne le suit plus */
	boolean estSorti;
	/**
	 * Written by the animation thread and read by draw and syncAnimation, hence volatile.
	 */
	private volatile int etapeAnimation;

	public static Reticule getInstance() {
		if (reticule == null) {
			reticule = new Reticule();
		}
		return reticule;
	}

	private Reticule() {
		setCursorColor(SettingsRepository.get(IntSetting.CUSTOM_CURSOR_COLOR));
	}

	/** code : 0 rouge, 1 bleu, 2 vert, 3 noir ; tout autre code donne le rouge. */
	public static void setCursorColor(int code) {
		// Code 2 gives the green rgb(0,150,0).
		couleur = (code >= 0 && code < COULEURS.length) ? COULEURS[code] : COULEURS[0];
	}

	/** Valeur de la préférence, une chaîne : "0" à "3". */
	public static void changeCursorColor(String code) {
		// A non-numeric string throws NumberFormatException, which is not caught here.
		setCursorColor(Integer.parseInt(code));
	}

	/**
	 * Place le réticule sur pos ; suivre demande à la carte de le cadrer (nouvelle position du
	 * GPS), sinon le point est seulement recalculé (changement de zoom).
	 */
	void setPosition(Geo_loc pos, boolean suivre) {
		// A null fix keeps the last position and point.
		if (pos == null) {
			return;
		}
		position = pos;
		point_dans_referentiel = Geo_coords.point_pour_coords(pos);
		if (suivre) {
			Cont_ign.getInstance().cadrer_reticule(point_dans_referentiel);
		}
		// The repaint runs in both cases, so the cursor moves even when the map does not recentre.
		Cont_ign.getInstance().repaint(false, "Reticule.setPosition");
	}

	int getXEcran() {
		return point_dans_referentiel.x;
	}

	int getYEcran() {
		return point_dans_referentiel.y;
	}

	/** La carte ne suit plus le réticule, jusqu'à ce qu'il revienne à l'écran ou soit recentré. */
	public void setEstSorti() {
		estSorti = true;
	}

	/** Après un défilement de l'utilisateur : le suivi cesse si le réticule a quitté l'écran. */
	void syncEstSortie() {
		if (position != null) {
			// Runs only once a first position is known; before that, estSorti keeps its value.
			estSorti = !isReticuleDansEcran();
		}
	}

	boolean determiner_cadrage_auto_reticule() {
		// The map follows only while the GPS is active and the cursor has not been scrolled off.
		return actif && !estSorti;
	}

	boolean isReticuleTerritoireCourrant() {
		return position != null
				&& ModeleCartes.getInstance().isLocationInCouchesVisibleSelectionnees(position.getWgs84());
	}

	/**
	 * Vrai si le point est dans la partie visible de la carte : le dessin étant agrandi de
	 * densité x échelle autour du centre, seule la part centrale de largeur / agrandissement se voit.
	 */
	boolean isReticuleDansEcran() {
		ModeleCartes mc = ModeleCartes.getInstance();
		Cont_ign carte = Cont_ign.getInstance();
		float agrandissement = mc.getDensity() * ModeleCartes.ECHELLE_REELE_NUMERATEUR
				/ ModeleCartes.ECHELLE_REELE_DENOMINATEUR;
		// With an agrandissement of 2, marge is (2-1)/4 = 0.25, so on a 1000 px wide view x must
		// lie between 250 and 750.
		float marge = (agrandissement - 1) / (2 * agrandissement);
		int x = point_dans_referentiel.x - carte.getXOrigineEcran(true);
		int y = point_dans_referentiel.y - carte.getYOrigineEcran(true);
		return x >= mc.getWidthPixels() * marge && x <= mc.getWidthPixels() * (1 - marge)
				&& y >= mc.getHeightPixels() * marge && y <= mc.getHeightPixels() * (1 - marge);
	}

	/** GPS en marche ou non (Position), puis redessin. */
	void update(boolean gpsEnMarche) {
		setActive(gpsEnMarche);
		Cont_ign.getInstance().repaint(false, "Reticule.update");
	}

	void update() {
		update(!Position.getInstance().isStopped());
	}

	/** Inactif (GPS arrêté, écran éteint) : ni halo de suivi, ni disque de précision. */
	void setActive(boolean actif) {
		this.actif = actif;
		if (!actif) {
			// Resetting the step also ends a running halo loop at its next check.
			etapeAnimation = 0;
		}
	}

	/**
	 * La carte vient de cadrer le réticule : un halo s'élargit autour de lui pour montrer que la
	 * carte suit la position ; rien si le réticule est inactif ou si un halo est déjà en cours.
	 */
	void syncAnimation() {
		if (!actif || etapeAnimation > 0) {
			return;
		}
		// Set before the task starts, so a second call during the halo returns early.
		etapeAnimation = ETAPES_ANIMATION;
		ModeleCartes.threadPool.execute(new Runnable() {
			public void run() {
				while (etapeAnimation > 0) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						// An interrupted sleep is only logged; the loop goes on counting down.
						logger.warn("DRAW", "Exception: " + e);
					}
					// Math.max keeps the step at 0 if setActive(false) reset it during the sleep.
					etapeAnimation = Math.max(0, etapeAnimation - 1);
					Cont_ign.getInstance().repaint(false, "Reticule.animation");
				}
			}
		});
	}

	/** Dessin dans le bitmap de la carte, dont l'origine est getX/YOrigineEcran(false). */
	void draw(Canvas c) {
		if (point_dans_referentiel == null) {
			return;
		}
		Cont_ign carte = Cont_ign.getInstance();
		// The offset uses the bitmap origin (false), whereas isReticuleDansEcran and estTouche use
		// the true variant.
		float x = point_dans_referentiel.x - carte.getXOrigineEcran(false);
		float y = point_dans_referentiel.y - carte.getYOrigineEcran(false);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

		// The precision disk needs an active cursor, the setting on and a raw fix; 20 m accuracy
		// at 2 m/px with a factor of 1 gives a 10 px radius.
		if (actif && ModeleCartes.getInstance().getRayonPrecisionVisible() && position.gps_gsm != null) {
			// précision en mètres / (mètres par pixel : résolution du zoom x cos(latitude))
			float rayon = (float) (position.gps_gsm.getAccuracy() / (ModeleCartes.getInstance().getIGNResolution()
					* PyramideWMTS.facteur_echelle(position)));
			p.setColor(0x3000FFFF);
			c.drawCircle(x, y, rayon, p);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(2);
			p.setColor(0xA000B0B0);
			c.drawCircle(x, y, rayon, p);
		}

		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(3);
		p.setColor(couleur);
		// An inactive cursor is drawn half transparent.
		p.setAlpha(actif ? 0xFF : 0x80);
		c.drawCircle(x, y, RAYON, p);
		// Four arms from 7 px to 28 px off the centre, crossing the 14 px circle.
		c.drawLine(x - 2 * RAYON, y, x - RAYON / 2, y, p);
		c.drawLine(x + RAYON / 2, y, x + 2 * RAYON, y, p);
		c.drawLine(x, y - 2 * RAYON, x, y - RAYON / 2, p);
		c.drawLine(x, y + RAYON / 2, x, y + 2 * RAYON, p);
		// Read once into a local, since the animation thread may change it between the test and
		// its use.
		int etape = etapeAnimation;
		if (etape > 0) {
			// Step 6 draws radius 14 at alpha 0x60, and step 1 draws radius 84 at alpha 0x2A (64/6
			// = 10, plus 32): the halo widens and fades.
			p.setAlpha(0x40 * etape / ETAPES_ANIMATION + 0x20);
			c.drawCircle(x, y, RAYON * (1 + ETAPES_ANIMATION - etape), p);
		}
	}

	/**
	 * Toucher sur le réticule : le point touché est ramené dans le référentiel de la carte (rotation
	 * puis agrandissement autour du centre de l'écran défaits).
	 */
	private boolean estTouche(MotionEvent e) {
		if (point_dans_referentiel == null) {
			return false;
		}
		ModeleCartes mc = ModeleCartes.getInstance();
		Cont_ign carte = Cont_ign.getInstance();
		// Undoes the screen transforms in reverse: first the rotation, then the division by
		// agrandissement, which here also includes carte.getScale().
		int xc = mc.getWidthPixels() / 2, yc = mc.getHeightPixels() / 2;
		float agrandissement = (float) carte.getScale() * mc.getDensity() * ModeleCartes.ECHELLE_REELE_NUMERATEUR
				/ ModeleCartes.ECHELLE_REELE_DENOMINATEUR;
		Point t = Point.rotation(xc, yc, carte.getRotationCarte(), (int) e.getX(), (int) e.getY());
		// With an agrandissement of 2, a touch 100 px right of the centre lands 50 map px right of
		// it.
		float x = xc + (t.x - xc) / agrandissement + carte.getXOrigineEcran(true);
		float y = yc + (t.y - yc) / agrandissement + carte.getYOrigineEcran(true);
		return Math.hypot(x - point_dans_referentiel.x, y - point_dans_referentiel.y) <= 2 * RAYON;
	}

	/** Double toucher sur le réticule : montre ou cache le disque de précision. */
	boolean onDoubleTap(MotionEvent e) {
		if (!estTouche(e)) {
			return false;
		}
		ModeleCartes.getInstance().toggleRayonPrecisionVisible();
		Cont_ign.getInstance().repaint(false, "Reticule.onDoubleTap");
		return true;
	}

	/** Toucher sur le réticule : la carte se centre sur lui et le suit de nouveau. */
	boolean onSingleTapConfirmed(MotionEvent e) {
		if (!estTouche(e)) {
			return false;
		}
		// Clearing estSorti lets determiner_cadrage_auto_reticule return true again.
		estSorti = false;
		Cont_ign.getInstance().centrerCarteSurReticule();
		return true;
	}

	@Override
	public XY_proj getPositionMercator() {
		return position.getMercator();
	}

	@Override
	public Bitmap getTextureBitmap() {
		return BitmapPool.bTextureReticule3D;
	}
}
