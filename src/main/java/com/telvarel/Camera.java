/*
 * Holds the viewpoint of the 3D terrain view and writes the OpenGL projection and view matrices
 * from it. In the default view the eye orbits the origin on a sphere of radius rhoInit at the
 * fixed azimuth tetaInit, and bougePhi changes its elevation; immersion mode puts the eye at the
 * origin just above the ground under the 3D cursor, looking horizontally along the heading. Pans
 * are accumulated in terrain units, in which the grid of tg tiles spans one unit, and are turned
 * into Mercator by multiplying by tg*256 times the IGN resolution. setContext must run before the
 * projection is built, since it sets the aspect ratio.
 */
package com.telvarel;

import android.opengl.Matrix;

public class Camera {
	private static final Logger logger = Logger.getLogger(Camera.class);
	private float width;
	private float height;
	private boolean modeImmersion;
	/**
	 * Half-width of the frustum at the near plane: 1 in orbit view, 0.3 in immersion.
	 */
	private float size;
	/**
	 * Width over height, set by setContext; the frustum's vertical half-extent is size divided by
	 * it.
	 */
	private float ratio;
	private float near;
	private float far = 10;
	// position de la camera
	private float xReduit; // en unite netre du terrain nord-sud
	private float yReduit; // en unite netre du terrain est-ouest
	private float zReduit;
	public final static float MIN_TANGAGE = -45;
	public final static float MAX_TANGAGE = 80;
	private int tg; // nb tuiles par cote de la grille
	/**
	 * Width of the tile grid in pixels, tg*256; screen deltas are divided by it to get terrain
	 * units.
	 */
	private float tailleGrille;
	private float tailleTuile;
	private IGeometry3D terrain;
	private Cont_3D cont_3d;
	private float xPointVise; // point visé en unite netre du terrain nord-sud de la camera ou skymap
	private float yPointVise; // point visé en unite netre du terrain est-ouest
	private float zPointVise;
	// attitude
	private float angleRouli;
	private float angleLacet;
	private float angleTangage;
	// positionnement de l'object
	private float centrex; // position en mercator du point "centreur" de la grille
	private float centrey;
	/**
	 * Accumulated grid pan in terrain units; recaler rebuilds it from the offset between the new
	 * grid centre and the screen centre.
	 */
	private float[] translate;
	/**
	 * Moves with translate but is zeroed only by resetDeltaCurseur, giving the cursor's movement
	 * since the last reset.
	 */
	private float[] translateCurseur;
	private final static float tangageInit = 45f;
	private final static float lacetInit = 90f;
	private final static float rouliInit = 0f;
	private final static float xrInit = 0f;
	private final static float yrInit = -4f;
	private final static float zrInit = 4f;

	/**
	 * sqrt(0 + 16 + 16) ≈ 5.657 is the orbit radius; with zrInit = 4, getPhi starts at
	 * asin(4/5.657) = 45 degrees.
	 */
	private final static float rhoInit = (float) Math.sqrt(zrInit * zrInit + xrInit * xrInit + yrInit * yrInit);
	private final static float phiInit = 45; // terrain
	private final static float tetaInit = -90;

	private float offsetAltitude; // depasser l'altitude du sol de cet altitude en mode immersion
	//sauvegarde des parametres de vue immersives
	private float xReduitSauve;
	private float yReduitSauve;
	private float zReduitSauve;
	private float zPointViseSauve;
	private Cont_ign cont_ign;
	void setContext(float w, float h) {
		width = w;
		height = h;
		ratio = width / height;

	}

	@SuppressWarnings("deprecation")
	Camera(Cont_3D c3d, IGeometry3D ter) {
		ModeleCartes mModeleCartes = ModeleCartes.getInstance();
		terrain = ter;
		cont_3d = c3d;
		tg = mModeleCartes.getCoteGrille();
		tailleGrille = tg * 256f;
		mModeleCartes.getIGNResolution();
		tailleTuile = 1f / tg;
		centrex = c3d.cx;
		centrey = c3d.cy;
		logger.debug("density" + ModeleCartes.getInstance().getDensity());
		offsetAltitude = 25 / 1000f; // 25 metres pour tangage initial 45

		// The saved position is seeded before setModeImmersion(false), which restores it, so the
		// camera starts at (0, -4, 4) aiming at the origin, with size 1 and near 0.28.
		xReduitSauve = xrInit; // position avion sauvée
		yReduitSauve = yrInit;
		zReduitSauve = zrInit;
		zPointViseSauve = 0;
		setModeImmersion(false);
		translate = new float[2];
		translateCurseur = new float[2];
		cont_ign = Cont_ign.getInstance();
	}

	/**
	 * Frustum with half-width size and half-height size/ratio, then scaled on x and y by the
	 * Cont_3D scale factors.
	 */
	void majMatriceProjection(float mProjMatrix[]) {
		Matrix.frustumM(mProjMatrix, 0, -size, size, -size / ratio, size / ratio, near, far);
		Matrix.scaleM(mProjMatrix, 0, cont_3d.getScaleX(), cont_3d.getScaleY(), 1);
	}

	void majMatriceView(float[] mv) {
		Matrix.setLookAtM(mv, 0, xReduit, yReduit, zReduit,
			xPointVise, yPointVise, zPointVise, 0f, 1f, 0.05f);
	}

	float getTranslateX() {
		return translate[0];
	}

	/**
	 * Example: with tg = 4 and a resolution of 2, ratio is 2048, so a cursor shift of 0.1 terrain
	 * units becomes 204.8 Mercator units.
	 */
	float getTranslateCurseurXMercator() {
		float ratio = (tg * 256f) * ModeleCartes.getInstance().getIGNResolution(); // ramène en mercator
		return translateCurseur[0] * ratio;
	}

	float getTranslateY() {
		return translate[1];
	}

	float getTranslateCurseurYMercator() {
		float ratio = (tg * 256f) * ModeleCartes.getInstance().getIGNResolution();
		return translateCurseur[1] * ratio;
	}

	float getCentreX() {
		return centrex;
	}

	float getCentreY() {
		return centrey;
	}

	/**
	 * Derives elevation from the height alone, assuming the eye stays at distance rhoInit; zReduit
	 * equal to rhoInit gives 90 degrees.
	 */
	float getPhi() { // TODO ambiguité entre rho=cte utilisé et sqrt(xr+yr+zr)
		return (float) Math.toDegrees(Math.asin(zReduit / rhoInit));

	}

	/**
	 * Repositions on the orbit at the fixed azimuth tetaInit = -90, so the eye stays in the x = 0
	 * plane on the negative-y side.
	 */
	void setPhi(float angle) {
		setPol(tetaInit, angle, rhoInit);

	}

	/**
	 * Only the sign of dt matters: each call moves the aimed height by 0.01 terrain units, clamped
	 * to [0, 0.5].
	 */
	void setZVise(float dt) {
		if (dt > 0) { // les unités sont des tuiles de terrain
			zPointVise += 1 / 100f;
			if (zPointVise >= 0.5f) {
				zPointVise = 0.5f;
			}
		} else if (dt < 0) {
			zPointVise -= 1 / 100f;
			if (zPointVise < 0)
				zPointVise = 0;

		}
	}

	/**
	 * @param deg
	 *          en degres
	 */
	void setLacet(float deg) {
		// The aimed point lies on a circle of radius 0.5 around the origin; deg = 90 gives about
		// (0, 0.5).
		angleLacet = deg;
		xPointVise = (float) (0.5f * Math.cos(Math.toRadians(deg)));
		yPointVise = (float) (0.5f * Math.sin(Math.toRadians(angleLacet)));
	}

	boolean getModeImmersion() {
		return modeImmersion;
	}

	void majAltitude() { // change la hauteur de la caméra
		if (modeImmersion) {
			// Acts only in immersion, placing the eye offsetAltitude above the ground altitude
			// read from the renderer's 3D cursor.
			zReduit = cont_3d.getRenderer().getCurseur3D().tigeNS.altitude + offsetAltitude;

		}
	}

	void setModeImmersion(boolean modeIm) {
		// The flag is set first because the majAltitude call below acts only in immersion.
		modeImmersion = modeIm;
		if (modeImmersion) {
			// Entering saves the orbit position and aimed height, centres the eye over the origin
			// and aims horizontally along the current heading; leaving restores them and resets
			// roll to 0, heading to 90 and pitch to 45.
			xReduitSauve = xReduit; // sauvegarde position avion
			yReduitSauve = yReduit;
			zReduitSauve = zReduit;
			zPointViseSauve = zPointVise;
			xReduit = 0;
			yReduit = 0;
			majAltitude();
			zPointVise = 0;
			xPointVise = (float) (0.5f * Math.cos(Math.toRadians(angleLacet)));
			yPointVise = (float) (0.5f * Math.sin(Math.toRadians(angleLacet)));
			size = 0.3f;
			near = 0.02f;
			far = 10f;
			angleTangage = 0;
		}
		else {
			xReduit = xReduitSauve;
			yReduit = yReduitSauve;
			zReduit = zReduitSauve;
			angleRouli = 0;
			angleLacet = 90;
			xPointVise = 0;
			yPointVise = 0;
			zPointVise = zPointViseSauve;
			size = 1f;
			near = 0.28f;
			far = 10f;
			angleTangage = 45;
		}

	}

	void setPol(float teta, float phi, float rho) {
		// Spherical to Cartesian, with phi as elevation and teta as azimuth: teta -90, phi 45 and
		// rho 5.657 place the eye at (0, -4, 4).
		zReduit = (float) Math.sin(Math.toRadians(phi)) * rho;
		xReduit = rho * (float) (Math.cos(Math.toRadians(phi)) * Math.cos(Math.toRadians(teta)));
		yReduit = rho * (float) (Math.cos(Math.toRadians(phi)) * Math.sin(Math.toRadians(teta)));
		angleTangage = phi;
		logger.debug("setPol ap1: " + this);
		logger.debug("setPol ap2: " + positionToString());
	}

	void setPol() {
		// Recomputes the position from the present elevation, snapping the eye back onto the
		// radius-rhoInit orbit at azimuth -90.
		setPol(tetaInit, getPhi(), rhoInit);
	}

	void bougeTangage(float dt) {
		// Clamps pitch to [MIN_TANGAGE, MAX_TANGAGE], that is -45 to 80 degrees; only the stored
		// angle changes here.
		angleTangage += dt;
		if (angleTangage > MAX_TANGAGE)
			angleTangage = MAX_TANGAGE;
		if (angleTangage < MIN_TANGAGE)
			angleTangage = MIN_TANGAGE;

	}

	void bougePhi(float dt, float minAngle, float maxAngle) {
		float nouveauPhi = getPhi() + dt;
		// Outside immersion dt changes elevation within [minAngle, maxAngle]; in immersion it
		// changes the height above ground instead, a positive dt lowering it: with tg = 4, dt = 10
		// lowers offsetAltitude by 10/1024 ≈ 0.0098.
		if (!modeImmersion) {
			if (nouveauPhi > maxAngle) {
				nouveauPhi = maxAngle;
			}
			if (nouveauPhi < minAngle) {
				nouveauPhi = minAngle;
			}
			setPhi(nouveauPhi);
		}
		else { // modeImmersion = true on monte
			offsetAltitude -= dt / tailleGrille;
			majAltitude();
		}

	}

	void translateXY(float dx, float dy, float lacet) {
		// The delta goes through DPoint.rotation with the heading and is divided by the grid pixel
		// width; x is subtracted and y added, both pans move together, and the height is then
		// refreshed for the new ground point.
		DPoint sky = DPoint.rotation(0, 0, lacet, dx, dy);
		translate[0] -= sky.x / (tailleGrille);
		translate[1] += sky.y / (tailleGrille);
		translateCurseur[0] -= sky.x / (tailleGrille);
		translateCurseur[1] += sky.y / (tailleGrille);
		majAltitude();
	}

	/**
	 * Reset camera Delta curseurs to 0
	 */
	void resetDeltaCurseur() {
		translateCurseur[0] = 0;
		translateCurseur[1] = 0;
	}
	String positionToString() {
		// Debug text setting translate beside the offset, in terrain units, between the centre of
		// the directing layer's centre tile and the screen centre.
		float ratioIGNToFrame = (tg * 256f)*ModeleCartes.getInstance().getIGNResolution();
		XY_proj ecranMercator = cont_ign.xy_centre_ecran();
		Bbox bbox = ModeleCartes.getInstance().getCoucheDirectrice().tuile_centre.bbox;
		float currentMapCenterX = (float) (bbox.getGx() + bbox.getDx()) / 2f; // px IGN
		float currentMapCenterY = (float) (bbox.getGy() + bbox.getDy()) / 2f; // px IGN
		float dx = (float) (currentMapCenterX - ecranMercator.getX()) / ratioIGNToFrame;
		float dy = (float) (currentMapCenterY - ecranMercator.getY()) / ratioIGNToFrame;
		return String.format("Gx1 = %f Gy1 = %f  Gx2 = %f Gy2 = %f \n", translate[0], translate[1], dx, dy);

	}
	/**
	 * Recale la grille
	 *  @param xmerc: position mercator de la prochaine grille (en m)
	 * @param ymerc
	 * @param lacet etat de la boussole
	 */

	void recaler(float xmerc, float ymerc, float lacet) {
		float currentMapCenterX, currentMapCenterY; // le point de decalage est ici consideré comme le centre terrain
		float ratio = (tg * 256f)*ModeleCartes.getInstance().getIGNResolution(); // ramène Mercator en coordonnées terrain
		currentMapCenterX = (float) centrex;
		currentMapCenterY = (float) centrey;

		android.graphics.Matrix matrice = new android.graphics.Matrix();
		android.graphics.Matrix mRot = new android.graphics.Matrix();
		android.graphics.Matrix miroir = new android.graphics.Matrix();
		matrice.setRotate(-lacet);
		miroir.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
		matrice.preConcat(miroir);
		float dmercator[] = new float[] {(currentMapCenterX - xmerc) / ratio, (currentMapCenterY - ymerc) / ratio};
		matrice.mapPoints(dmercator);

		XY_proj coinGaucheEcran = cont_ign.xy_centre_ecran();

		// The new centre replaces the old one, and translate is rebuilt as minus the
		// centre-to-screen-centre offset divided by ratio, dropping earlier pans; translateCurseur
		// is left unchanged.
		centrex = xmerc;
		centrey = ymerc;
		translate[0] = -(float) (centrex - coinGaucheEcran.getX()) / ratio;
		translate[1] = -(float) (centrey - coinGaucheEcran.getY()) / ratio;

		logger.debug("recaler 2: " + positionToString());
	}

	/**
	 * Logs two look-at matrices for a 1792-unit offset and a 45-degree pitch without touching any
	 * camera state.
	 */
	static void testMatrix() {
		float[] matrice = new float[16];
		float[] testMatrice = new float[16];
		float offset = 1792f;
		float tangage = 45;
		Matrix.setLookAtM(testMatrice, 0, 0, -offset, offset, 0, 0, 0, 0, 1f, 0f);
		printMatrix(testMatrice, 4);
		Matrix.setLookAtM(matrice, 0, 0, -0.5f * offset, offset, 0, // position origine du terrain
			((float) (1 * Math.tan(Math.toRadians(tangage)) * Math.sin(Math.toRadians(90))) - 0.5f) * offset, // point visé
			0, 0, 1f, 0f);
		printMatrix(matrice, 4);
	}

	static void printMatrix(float matrice[], int nbcol) {
		// Rejects an n whose n*n exceeds the array length; the matrices are column-major, so row i
		// is elements i, i+n, i+2n and i+3n, and the format prints four columns whatever n is.
		if ((nbcol * nbcol) > matrice.length) {
			logger.debug(" Taille Matrice et taillecol incompatibles");
			return;
		}
		logger.debug("--------------------------------");

		for (int i = 0; i < nbcol; i++) {
			logger.debug(String.format("%f   %f   %f   %f\n", matrice[i], matrice[i + nbcol], matrice[i + nbcol * 2], matrice[i + nbcol * 3]));
		}

	}

	void setTeta(float angle) {

	}

	@Override
	public String toString() {
		float ratio = tg * 256f * ModeleCartes.getInstance().getIGNResolution(); // ramène Mercator en coordonnées terrain
		return String.format("Cam xr %f yr %f zr %f tang %f rouli %f lac %f Xmerc %f Ymerc %f rn %f tt %f\n",xReduit,yReduit,zReduit,angleTangage,angleRouli,angleLacet,centrex,centrey,ratio,tailleTuile);
	}
}
