/*
 * Lets the user drag a rectangular frame over the map and counts the tiles that the selected area
 * holds at the current zoom. There are five touch handles: four corners and a centre. They share
 * the pixel corners pbg and phd, together with their screen copies, with the parent frame. touched
 * records the starting pixels, touche_bouge adds the drag offset rotated by the map rotation, and
 * touche_lache converts the moved corners to geographic coordinates and recomputes the count
 * through maj_nb_tuiles. cadre_charge places an initial frame from screen size and density, and
 * onDraw paints one marker per handle plus the arrows of the handle in use.
 */
package com.telvarel;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * Cadre de sélection de l'emprise à provisionner
 *
 */

public class Vue_cadre_remplir extends Vue_cadre_cache {

    private static final Logger logger = Logger.getLogger(Vue_cadre_remplir.class);
    /**
     * Pixel position of the dragged handle's coordinates, captured by touched. touche_bouge adds
     * the whole drag offset to this, so movement is measured from where the drag began and is not
     * accumulated step by step. All five handles share these fields, so touched must run before
     * touche_bouge on every drag.
     */
    private double posInitialeX = 0;
    private double posInitialeY = 0;
    /**
     * Starting pixel position of phd, used only by the centre handle, which moves both corners at
     * once.
     */
    private double posInitialeX_h = 0;
    private double posInitialeY_h = 0;
    /**
     * Editing-mode flag, only read and written through getActive and setActive in this class.
     */
    private boolean active = false;
    /**
     * One matrix is reused by every handle's onDraw. setTranslate resets it before each use, so no
     * rotation carries over from a previous drawing.
     */
    private Matrix rotation = new Matrix();

    //emprise des tuiles à provisionner
    private Emprise emprise = new Emprise();

    //nombre de tuiles
    private int nb_tuiles;
    /**
     * Replaced by a new CacheSize every time setActive(true) is called.
     */
    private CacheSize cacheSize;

    boolean getActive() {
        return active;
    }

    /**
     * Activation creates a fresh CacheSize. Deactivation leaves the previous one in place.
     */
    void setActive(boolean act) {
        logger.debug("setActive " + act);
        if (act) {
            //quand on active le cadre d'édition on peut récupéré l'espace de cache
            cacheSize = new CacheSize();
        }
        active = act;
    }

    Emprise getEmprise() {
        return emprise;
    }

    int getNbTuiles() {
        return nb_tuiles;
    }

    /**
     * Sets the count directly. The next handle release or maj_nb_tuiles call overwrites it.
     */
    void setNbTuiles(int nb) {
        nb_tuiles = nb;
    }

    /**
     * Reads the count that emprise already holds, without rebuilding the box from the corners as
     * maj_nb_tuiles does.
     */
    void actualiserNbTuiles() {
        nb_tuiles = emprise.getNbTuiles();
    }

    /**
     * Geo_coords.xy_coords is applied to both corners before their wgs84 values are read into the
     * box. emprise.majBoite then updates the area at the current map zoom and returns the tile
     * count stored in nb_tuiles.
     */
    private void maj_nb_tuiles() {
        Geo_coords.xy_coords(basGauche);
        Geo_coords.xy_coords(hautDroit);
        nb_tuiles = emprise.majBoite(new BboxWGS84(basGauche.wgs84, hautDroit.wgs84, ModeleCartes.getInstance().getZoomCourant()));
    }

    /**
     * Bottom-left handle: moves only pbg, so both its x and its y follow the finger while phd
     * stays fixed.
     */
    private delegation_touche_curseur curseurBasGauche = new delegation_touche_curseur() {
        @Override
        public String getName() {
            return "curseurBasGauche";
        }

        @Override
        public void touched(MotionEvent e) {
            posInitialeX = pbg.x;
            posInitialeY = pbg.y;
        }

        @Override
        public void touche_bouge(double deltaxx, double deltayy) {
            // The raw finger offset is rotated about (0,0) by the map rotation before being added
            // to the start position. The int casts then truncate it, dropping fractions of a pixel
            // toward zero.
            DPoint delta = DPoint.rotation(0, 0, Cont_ign.getInstance().getRotationCarte(), deltaxx, deltayy);
            int xx = (int) delta.x;
            int yy = (int) delta.y;
            pbg.x = (int) (xx + posInitialeX);
            pbg.y = (int) (yy + posInitialeY);
            // isTouche_active and getX/getY read these screen copies, not pbg, so they are
            // refreshed in the same step as pbg.
            pbg_xecran = pbg.x - Cont_ign.getInstance().getXOrigineEcran(true);
            pbg_yecran = pbg.y - Cont_ign.getInstance().getYOrigineEcran(true);
        }

        @Override
        public void touche_lache(double dx, double dy) {
            // The corner is turned into geographic coordinates only on release, so nb_tuiles keeps
            // its previous value for the whole drag.
            basGauche = Geo_coords.coords_pour_point(pbg);
            maj_nb_tuiles();
        }

        @Override
        public boolean isTouche_active(MotionEvent e) {
            // The touch point goes through Point.rotation about the screen centre with the map
            // rotation before the box test, so it is compared in the same frame as pbg_xecran and
            // pbg_yecran.
            Point p = Point.rotation(ModeleCartes.getInstance().getWidthPixels() / 2, ModeleCartes.getInstance().getHeightPixels() / 2, Cont_ign.getInstance().getRotationCarte(), (int) e.getX(), (int) e.getY());
            int x = p.x;
            int y = p.y;
            // The hit box is DIAMETREBOUTON wide, centred on the corner x, and DIAMETREBOUTON
            // tall, starting DISTANCEBOUTON/2 below the corner y; bounds are inclusive. Example:
            // corner (100, 200), DIAMETREBOUTON 40, DISTANCEBOUTON 60 gives x in 80..120 and y in
            // 230..270.
            return x <= pbg_xecran + Repere_pos.DIAMETREBOUTON / 2 && x >= pbg_xecran - Repere_pos.DIAMETREBOUTON / 2
                    && y <= pbg_yecran + Repere_pos.DISTANCEBOUTON / 2 + Repere_pos.DIAMETREBOUTON && y >= pbg_yecran + Repere_pos.DISTANCEBOUTON / 2;
        }

        @Override
        public int getX() {
            return pbg_xecran;
        }

        @Override
        public int getY() {
            // The marker's y is the top of the hit box above, DISTANCEBOUTON/2 below the bottom
            // edge.
            return pbg_yecran + Repere_pos.DISTANCEBOUTON / 2;
        }

        @Override
        public int getXBitmap() {
            return pbg.x - Cont_ign.getInstance().getXOrigineEcran(false);
        }

        @Override
        public int getYBitmap() {
            return pbg.y - Cont_ign.getInstance().getYOrigineEcran(false) + Repere_pos.DISTANCEBOUTON / 2;
        }

        @Override
        public void onDraw(Canvas canvas, int pbg_x, int pbg_y, int phd_x, int phd_y, Paint paint) {
            // Translates to the handle with a -10 shift, then rotates 135 degrees about the handle
            // point, so the shift is rotated along with the bitmap.
            rotation.setTranslate(pbg_xbitmap, pbg_ybitmap - 10);
            rotation.postRotate(135, pbg_xbitmap, pbg_ybitmap);
            canvas.drawBitmap(BitmapPool.bFleche, rotation, paint);
        }
    };

    /**
     * Top-left handle: its x is pbg.x and its y is phd.y, so a drag changes one coordinate of each
     * corner. touched saves exactly those two values.
     */
    private delegation_touche_curseur curseurHautGauche = new delegation_touche_curseur() {

        @Override
        public String getName() {
            return "curseurHautGauche";
        }

        @Override
        public void touched(MotionEvent e) {
            posInitialeX = pbg.x;
            posInitialeY = phd.y;
        }

        @Override
        public void touche_bouge(double deltaxx, double deltayy) {
            DPoint delta = DPoint.rotation(0, 0, Cont_ign.getInstance().getRotationCarte(), deltaxx, deltayy);
            int xx = (int) delta.x;
            int yy = (int) delta.y;
            pbg.x = (int) (xx + posInitialeX);
            pbg_xecran = pbg.x - Cont_ign.getInstance().getXOrigineEcran(true);
            phd.y = (int) (yy + posInitialeY);
            phd_yecran = phd.y - Cont_ign.getInstance().getYOrigineEcran(true);
        }

        @Override
        public void touche_lache(double dx, double dy) {
            // Both corners are converted on release because this handle changed one coordinate of
            // each.
            basGauche = Geo_coords.coords_pour_point(pbg);
            hautDroit = Geo_coords.coords_pour_point(phd);
            maj_nb_tuiles();
        }

        @Override
        public boolean isTouche_active(MotionEvent e) {
            Point p = Point.rotation(ModeleCartes.getInstance().getWidthPixels() / 2, ModeleCartes.getInstance().getHeightPixels() / 2, Cont_ign.getInstance().getRotationCarte(), (int) e.getX(), (int) e.getY());
            int x = p.x;
            int y = p.y;
            // Top handles start their band a full DISTANCEBOUTON below phd's y, while bottom
            // handles start at DISTANCEBOUTON/2 below pbg's y.
            return x <= pbg_xecran + Repere_pos.DIAMETREBOUTON / 2 && x >= pbg_xecran - Repere_pos.DIAMETREBOUTON / 2
                    && y <= phd_yecran + Repere_pos.DISTANCEBOUTON + Repere_pos.DIAMETREBOUTON && y >= phd_yecran + Repere_pos.DISTANCEBOUTON;
        }


        @Override
        public int getX() {
            return pbg_xecran;
        }

        @Override
        public int getY() {
            return phd_yecran + Repere_pos.DISTANCEBOUTON;
        }

        @Override
        public int getXBitmap() {
            return pbg.x - Cont_ign.getInstance().getXOrigineEcran(false);
        }

        @Override
        public int getYBitmap() {
            return phd.y - Cont_ign.getInstance().getYOrigineEcran(false) + Repere_pos.DISTANCEBOUTON;
        }

        @Override
        public void onDraw(Canvas canvas, int pbg_x, int pbg_y, int phd_x, int phd_y, Paint paint) {
            rotation.setTranslate(pbg_xbitmap, phd_ybitmap - 10);
            rotation.postRotate(-135, pbg_xbitmap, phd_ybitmap);//~225
            canvas.drawBitmap(BitmapPool.bFleche, rotation, paint);
        }
    };

    /**
     * Bottom-right handle: the mirror of the top-left one, moving phd.x and pbg.y, and converting
     * both corners on release.
     */
    private delegation_touche_curseur curseurBasDroit = new delegation_touche_curseur() {

        @Override
        public String getName() {
            return "curseurBasDroit";
        }

        @Override
        public void touched(MotionEvent e) {
            posInitialeX = phd.x;
            posInitialeY = pbg.y;
        }


        @Override
        public void touche_bouge(double deltaxx, double deltayy) {
            DPoint delta = DPoint.rotation(0, 0, Cont_ign.getInstance().getRotationCarte(), deltaxx, deltayy);
            int xx = (int) delta.x;
            int yy = (int) delta.y;
            phd.x = (int) (xx + posInitialeX);
            pbg.y = (int) (yy + posInitialeY);
            phd_xecran = phd.x - Cont_ign.getInstance().getXOrigineEcran(true);
            pbg_yecran = pbg.y - Cont_ign.getInstance().getYOrigineEcran(true);
        }

        @Override
        public void touche_lache(double dx, double dy) {
            basGauche = Geo_coords.coords_pour_point(pbg);
            hautDroit = Geo_coords.coords_pour_point(phd);
            maj_nb_tuiles();
        }

        @Override
        public boolean isTouche_active(MotionEvent e) {
            Point p = Point.rotation(ModeleCartes.getInstance().getWidthPixels() / 2, ModeleCartes.getInstance().getHeightPixels() / 2, Cont_ign.getInstance().getRotationCarte(), (int) e.getX(), (int) e.getY());
            int x = p.x;
            int y = p.y;
            return x <= phd_xecran + Repere_pos.DIAMETREBOUTON / 2 && x >= phd_xecran - Repere_pos.DIAMETREBOUTON / 2
                    && y <= pbg_yecran + Repere_pos.DISTANCEBOUTON / 2 + Repere_pos.DIAMETREBOUTON && y >= pbg_yecran + Repere_pos.DISTANCEBOUTON / 2;
        }

        @Override
        public int getX() {
            return phd_xecran;
        }

        @Override
        public int getY() {
            return pbg_yecran + Repere_pos.DISTANCEBOUTON / 2;
        }

        @Override
        public int getXBitmap() {
            return phd.x - Cont_ign.getInstance().getXOrigineEcran(false);
        }

        @Override
        public int getYBitmap() {
            return pbg.y - Cont_ign.getInstance().getYOrigineEcran(false) + Repere_pos.DISTANCEBOUTON / 2;
        }

        @Override
        public void onDraw(Canvas canvas, int pbg_x, int pbg_y, int phd_x, int phd_y, Paint paint) {
            rotation.setTranslate(phd_xbitmap, pbg_ybitmap - 10);
            rotation.postRotate(45, phd_xbitmap, pbg_ybitmap);
            canvas.drawBitmap(BitmapPool.bFleche, rotation, paint);
        }
    };

    /**
     * Top-right handle: moves only phd and converts only hautDroit on release, as the bottom-left
     * handle does for basGauche.
     */
    private delegation_touche_curseur curseurHautDroit = new delegation_touche_curseur() {

        @Override
        public String getName() {
            return "curseurHautDroit";
        }

        @Override
        public void touched(MotionEvent e) {
            posInitialeX = phd.x;
            posInitialeY = phd.y;
        }

        @Override
        public void touche_bouge(double deltaxx, double deltayy) {
            DPoint delta = DPoint.rotation(0, 0, Cont_ign.getInstance().getRotationCarte(), deltaxx, deltayy);
            int xx = (int) delta.x;
            int yy = (int) delta.y;
            phd.x = (int) (xx + posInitialeX);
            phd_xecran = phd.x - Cont_ign.getInstance().getXOrigineEcran(true);
            phd.y = (int) (yy + posInitialeY);
            phd_yecran = phd.y - Cont_ign.getInstance().getYOrigineEcran(true);
        }

        @Override
        public void touche_lache(double dx, double dy) {
            hautDroit = Geo_coords.coords_pour_point(phd);
            maj_nb_tuiles();
        }

        @Override
        public boolean isTouche_active(MotionEvent e) {
            Point p = Point.rotation(ModeleCartes.getInstance().getWidthPixels() / 2, ModeleCartes.getInstance().getHeightPixels() / 2, Cont_ign.getInstance().getRotationCarte(), (int) e.getX(), (int) e.getY());
            int x = p.x;
            int y = p.y;
            return x <= phd_xecran + Repere_pos.DIAMETREBOUTON / 2 && x >= phd_xecran - Repere_pos.DIAMETREBOUTON / 2
                    && y <= phd_yecran + Repere_pos.DISTANCEBOUTON + Repere_pos.DIAMETREBOUTON && y >= phd_yecran + Repere_pos.DISTANCEBOUTON;
        }

        @Override
        public int getX() {
            return phd_xecran;
        }

        @Override
        public int getY() {
            return phd_yecran + Repere_pos.DISTANCEBOUTON;
        }

        @Override
        public int getXBitmap() {
            return phd.x - Cont_ign.getInstance().getXOrigineEcran(false);
        }

        @Override
        public int getYBitmap() {
            return phd.y - Cont_ign.getInstance().getYOrigineEcran(false) + Repere_pos.DISTANCEBOUTON;
        }

        @Override
        public void onDraw(Canvas canvas, int pbg_x, int pbg_y, int phd_x, int phd_y, Paint paint) {
            rotation.setTranslate(phd_xbitmap, phd_ybitmap - 10);
            rotation.postRotate(-45, phd_xbitmap, phd_ybitmap);
            canvas.drawBitmap(BitmapPool.bFleche, rotation, paint);
        }
    };

    /**
     * Handles in drawing order: the four corners, then the centre. The initializer block below
     * fills this array and must stay after the four corner fields. Java runs field initializers
     * and initializer blocks in textual order, so placed earlier the array would hold nulls.
     */
    private delegation_touche_curseur[] lesCurseurs;
    {
        delegation_touche_curseur centre;
        // Centre handle: translates the whole frame by adding the same rotated offset to both
        // corners.
        centre = new delegation_touche_curseur() {
            @Override
            public String getName() {
                return "Centre";
            }

            @Override
            public void touched(MotionEvent e) {
                // Records both corners: pbg in posInitialeX/Y and phd in the _h fields.
                posInitialeX = pbg.x;
                posInitialeY = pbg.y;
                posInitialeX_h = phd.x;
                posInitialeY_h = phd.y;
            }

            @Override
            public void touche_bouge(double deltaxx, double deltayy) {
                DPoint delta = DPoint.rotation(0, 0, Cont_ign.getInstance().getRotationCarte(), deltaxx, deltayy);
                int xx = (int) delta.x;
                int yy = (int) delta.y;
                // Both corners receive the same truncated xx and yy, so the frame's pixel width
                // and height stay the same throughout the drag.
                phd.x = (int) (xx + posInitialeX_h);
                phd.y = (int) (yy + posInitialeY_h);
                pbg.x = (int) (xx + posInitialeX);
                pbg.y = (int) (yy + posInitialeY);
                phd_xecran = phd.x - Cont_ign.getInstance().getXOrigineEcran(true);
                phd_yecran = phd.y - Cont_ign.getInstance().getYOrigineEcran(true);
                pbg_xecran = pbg.x - Cont_ign.getInstance().getXOrigineEcran(true);
                pbg_yecran = pbg.y - Cont_ign.getInstance().getYOrigineEcran(true);
            }

            @Override
            public void touche_lache(double dx, double dy) {
                basGauche = Geo_coords.coords_pour_point(pbg);
                hautDroit = Geo_coords.coords_pour_point(phd);
                maj_nb_tuiles();
            }

            @Override
            public boolean isTouche_active(MotionEvent e) {
                Point p = Point.rotation(ModeleCartes.getInstance().getWidthPixels() / 2, ModeleCartes.getInstance().getHeightPixels() / 2, Cont_ign.getInstance().getRotationCarte(), (int) e.getX(), (int) e.getY());
                int x = p.x;
                int y = p.y;
                // The box is centred on the midpoint of the two screen x values and uses the
                // bottom handles' vertical band. With pbg_xecran 100 and phd_xecran 300, it spans
                // x = 200 ± DIAMETREBOUTON/2.
                return x <= (phd_xecran + pbg_xecran) / 2 + Repere_pos.DIAMETREBOUTON / 2 && x >= (phd_xecran + pbg_xecran) / 2 - Repere_pos.DIAMETREBOUTON / 2
                        && y <= pbg_yecran + Repere_pos.DISTANCEBOUTON / 2 + Repere_pos.DIAMETREBOUTON && y >= pbg_yecran + Repere_pos.DISTANCEBOUTON / 2;
            }

            @Override
            public int getX() {
                return (pbg_xecran + phd_xecran) / 2;
            }

            @Override
            public int getY() {
                return pbg_yecran + Repere_pos.DISTANCEBOUTON / 2;
            }

            @Override
            public int getXBitmap() {
                // Midpoint of the two bitmap x values; integer division rounds an odd sum toward
                // zero.
                return (phd.x - Cont_ign.getInstance().getXOrigineEcran(false) + (pbg.x - Cont_ign.getInstance().getXOrigineEcran(false))) / 2;
            }

            @Override
            public int getYBitmap() {
                return pbg.y - Cont_ign.getInstance().getYOrigineEcran(false) + Repere_pos.DISTANCEBOUTON / 2;
            }

            @Override
            public void onDraw(Canvas canvas, int pbg_x, int pbg_y, int phd_x, int phd_y, Paint paint) {
                // Draws the arrow at the midpoint of both corners. It then rotates the same matrix
                // -90 degrees about that midpoint and draws again, giving two arrows at right
                // angles. Unlike this marker, the midpoint here uses both y values.
                rotation.setTranslate((phd_xbitmap + pbg_xbitmap) / 2f - 16.5f, (phd_ybitmap + pbg_ybitmap) / 2f - 10);
                canvas.drawBitmap(BitmapPool.bFleche, rotation, paint);
                rotation.postRotate(-90, (phd_xbitmap + pbg_xbitmap) / 2, (phd_ybitmap + pbg_ybitmap) / 2);
                canvas.drawBitmap(BitmapPool.bFleche, rotation, paint);
            }
        };
        lesCurseurs = new delegation_touche_curseur[]{curseurBasGauche, curseurHautGauche, curseurBasDroit, curseurHautDroit, centre};
    }


    Vue_cadre_remplir() {
    };

    /**
     * Once the parent has set up for the resolution, the tile count is recomputed from the
     * corners.
     */
    @Override
    protected void init_a_resolution() {
        super.init_a_resolution();
        maj_nb_tuiles();
    }

    /**
     * Draws the parent frame first, then a marker for each handle in lesCurseurs, then the arrows
     * of the handle passed in. A null handle skips the arrows.
     */
    void onDraw(Canvas canvas, delegation_touche_curseur delegation_touche_curseur) {
        Paint paint = new Paint();
        super.onDraw(canvas, delegation_touche_curseur, true);
        paint.setAlpha(200);
        // Each marker is centred horizontally on its handle by subtracting DIAMETREBOUTON/2, with
        // its top edge at getYBitmap. The alpha of 200 out of 255 applies to markers and arrows
        // alike.
        for (delegation_touche_curseur delegation : lesCurseurs) {
            canvas.drawBitmap(BitmapPool.bEditRepere, delegation.getXBitmap() - Repere_pos.DIAMETREBOUTON / 2, delegation.getYBitmap(), paint);
        }
        if (delegation_touche_curseur != null) {
            delegation_touche_curseur.onDraw(canvas, pbg_xecran, pbg_yecran, phd_xecran, phd_yecran, paint);
        }
    }

    delegation_touche_curseur[] getCurseurs() {
        return lesCurseurs;
    }

    /**
     * Builds a default frame from the screen size and density, independent of the current corners,
     * then recomputes the tile count.
     */
    void cadre_charge() {
        Cont_ign cont_ign = Cont_ign.getInstance();
        //-- Le cadre fait 1/2 de la taille de l'écran.
        TileLayerIGN coucheReference = ModeleCartes.getCoucheReference();
        TileIGN tuile_centre = coucheReference.tuile_centre;
        XY_proj xy_centre = coucheReference.xy_centre();
        XY_proj xy_centre_ecran = cont_ign.xy_centre_ecran();
        int x_centre = (int) xy_centre.getX();
        int x_centre_ecran = (int) xy_centre_ecran.getX();
        int y_centre = (int) xy_centre.getY();
        int y_centre_ecran = (int) xy_centre_ecran.getY();
        int t_grille = coucheReference.t_grille;
        double l_tuile = tuile_centre.l_tuile;
        Bbox b_centre = tuile_centre.bbox;
        //-- échelle réelle de l'écran selon sa densité
        float echelle = ModeleCartes.getInstance().getDensity() * ModeleCartes.ECHELLE_REELE_NUMERATEUR / ModeleCartes.ECHELLE_REELE_DENOMINATEUR;
        // echelle scales the frame by screen density. marge = (echelle - 1) / (2 * echelle) is the
        // share of the screen left on each side when a span is divided by echelle. Both margins
        // then lose 50 pixels.
        float marge = (echelle - 1) / (2 * echelle);
        int margeX = (int) (ModeleCartes.getInstance().getWidthPixels() * marge - 50);
        int margeY = (int) (marge * ModeleCartes.getInstance().getHeightPixels() - 50);
        // Corners are the quarter and three-quarter points divided by echelle, then shifted by the
        // margin. Example: width 1000 and echelle 2 give marge 0.25, margeX 200, x_g = 250/2 + 200
        // = 325 and x_d = 750/2 + 200 = 575. With echelle 1, marge is 0 and x runs from 200 to
        // 700.
        int y_haut = (int) ((ModeleCartes.getInstance().getHeightPixels() / 4) / echelle + margeY);
        int y_bas = (int) (ModeleCartes.getInstance().getHeightPixels() * 3 / 4 / echelle + margeY);
        int x_g = (int) ((ModeleCartes.getInstance().getWidthPixels() / 4) / echelle + margeX);
        int x_d = (int) (ModeleCartes.getInstance().getWidthPixels() * 3 / 4 / echelle + margeX);
        initCadrePixel(x_g, y_bas, x_d, y_haut);
        //on recalcule le nombre de tuiles
        maj_nb_tuiles();
    }

    /**
     * The first line is a space, the count, a space and the localized tiles word; for 42 tiles it
     * begins " 42 ". It uses nb_tuiles as last computed, so it trails a drag until release.
     */
    @Override
    void majLabelEmprise() {

        ligne1 = String.format(" %d %s", nb_tuiles, TelvarelApplication.getInstance().getString(R.string.tuiles));
        ligne2 = TelvarelApplication.getInstance().getString(R.string.emprise_a_provisioner);

    }

    /**
     * Wraps the current emprise in a new CD_Emprise, keeps it in empriseBD and returns that same
     * object.
     */
    CD_Emprise saveEmprise() {
        empriseBD = new CD_Emprise(emprise);
        return empriseBD;
    }

}
