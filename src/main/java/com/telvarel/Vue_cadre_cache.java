/*
 * Draws the frame of a stored area on the map. The area's geographic corners are turned into
 * absolute map pixel points, which are then offset by the screen origin (with margin) for touch
 * tests and by the bitmap origin (without margin) for drawing. onDraw draws an outline, a
 * translucent fill and, optionally, a title band above the top edge with tile counts, the area
 * name and a chevron. isDetailTouched tests a touch against the chevron corner, using the screen
 * coordinates from the last onDraw or init call.
 */
package com.telvarel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

public class Vue_cadre_cache
    {
    protected CD_Emprise
            empriseBD;  //emprise en Base de Données (avec curseurs Bdd)
    /**
     * Geographic corners, which stay the reference when pixel positions are recomputed.
     */
    protected Geo_coords
            basGauche,
            hautDroit;
    /**
     * Absolute map pixel points of the corners; y grows downward, so pbg.y is larger than phd.y.
     */
    protected Point
            pbg,
            phd;
    protected int
            pbg_xecran,
            pbg_yecran,  //coords pixels relatives à l'écran
            phd_xecran,
            phd_yecran,
            pbg_xbitmap,
            pbg_ybitmap,  //coords pixels relatives à la bitmap
            phd_xbitmap,
            phd_ybitmap;
    protected String
            ligne1,
            ligne2;
    private static final Logger logger = Logger.getLogger (Vue_cadre_cache.class);

    Vue_cadre_cache ()
        {
        }

    /**
     * empBD must not be null, since its bounds are read right away.
     */
    Vue_cadre_cache (CD_Emprise empBD)
        {
        empriseBD = empBD;
        initCadre (new BboxWGS84(empriseBD.south,empriseBD.west,
                empriseBD.north,empriseBD. east,empriseBD.zoom));
        majLabelEmprise ();
        }

    String getNom ()
        {
        return this.empriseBD.getNom ();
        }

    String getDetail ()
        {
        return this.empriseBD.getDetail ();
        }

    /**
     * The touch is first rotated about the screen centre by the map rotation, so that it lines up
     * with the unrotated frame. The test is the 32-pixel square that ends at the top-right corner,
     * where the chevron is drawn above the top edge.
     */
    boolean isDetailTouched (MotionEvent event)
        {// touche dans le carre de 32 pixels sous le coin haut droit
        Point
                p = Point.rotation (ModeleCartes.getInstance().getWidthPixels () /2,
                ModeleCartes.getInstance().getHeightPixels() /2,
                Cont_ign.getInstance().getRotationCarte(), (int) event.getX(), (int) event.getY());
        boolean
                xok = p.x <= phd_xecran && p.x >= phd_xecran - 32,
                yok = p.y <= phd_yecran && p.y >= phd_yecran - 32;

        return xok && yok;
        }

    void onDraw (Canvas canvas, delegation_touche_curseur ct, boolean avecTitre)
        {
        Paint paint = new Paint ();

        logger.debug ("Emprise ondraw " + this.hashCode());
        // Recomputed on every draw because the origins move as the map scrolls; this also keeps
        // isDetailTouched in step with what is on screen.
        pbg_xecran = pbg.x - Cont_ign.getInstance().getXOrigineEcran (true/*incl_marge*/);
        pbg_yecran = pbg.y - Cont_ign.getInstance().getYOrigineEcran (true);
        phd_xecran = phd.x - Cont_ign.getInstance().getXOrigineEcran (true);
        phd_yecran = phd.y - Cont_ign.getInstance().getYOrigineEcran (true);
        pbg_xbitmap = pbg.x - Cont_ign.getInstance().getXOrigineEcran (false);
        pbg_ybitmap = pbg.y - Cont_ign.getInstance().getYOrigineEcran (false);
        phd_xbitmap = phd.x - Cont_ign.getInstance().getXOrigineEcran (false);
        phd_ybitmap = phd.y - Cont_ign.getInstance().getYOrigineEcran (false);

        // Below 50 pixels of width or height, a 50 by 50 square is drawn from the left and top
        // edges instead; for example, a 30 px wide frame gives only the square and no title.
        if (phd_xbitmap - pbg_xbitmap < 50 || pbg_ybitmap - phd_ybitmap < 50)
            {
            // quadrilatere trop etroit, plutot afficher un petit carre
            paint.setColor (-R.anim.abc_fade_in);
            canvas.drawRect (pbg_xbitmap, phd_ybitmap,
                    pbg_xbitmap + 50, phd_ybitmap + 50, paint);
            return;
            }

        // Four lines for the outline: bottom, right, top, then left.
        paint.setColor (-R.anim.abc_fade_in);
        canvas.drawLine (pbg_xbitmap, pbg_ybitmap,
                phd_xbitmap, pbg_ybitmap, paint);
        canvas.drawLine (phd_xbitmap, pbg_ybitmap,
                phd_xbitmap, phd_ybitmap, paint);
        canvas.drawLine (phd_xbitmap, phd_ybitmap,
                pbg_xbitmap, phd_ybitmap, paint);
        canvas.drawLine (pbg_xbitmap, phd_ybitmap,
                pbg_xbitmap, pbg_ybitmap, paint);

        paint.setStyle (Paint.Style.FILL);
        // ARGB black with alpha 0x30, about 19 percent opacity.
        paint.setColor (0x30000000);
        canvas.drawRect (pbg_xbitmap, phd_ybitmap,
                phd_xbitmap, pbg_ybitmap, paint);

        // The band spans 30 px above the top edge (from -32 to -2), and the two text baselines sit
        // at -20 and -5 inside it.
        if (avecTitre)
            {
            paint.setColor (0x80000000);
            canvas.drawRect (pbg_xbitmap, phd_ybitmap - 32,
                    phd_xbitmap, phd_ybitmap - 2, paint);
            paint.setColor (Color.WHITE);
            paint.setTextAlign ( Paint.Align.CENTER );
            paint.setTextSize (12);
            paint.setAntiAlias (true);
            // Refreshed before each draw so the counts shown are current.
            majLabelEmprise ();
            canvas.drawText (ligne1,
                    (pbg_xbitmap + phd_xbitmap) / 2.0F, phd_ybitmap - 20,
                    paint);
            canvas.drawText (ligne2,
                    (pbg_xbitmap + phd_xbitmap) / 2.0F, phd_ybitmap - 5,
                    paint);
            // Full opacity for the chevron bitmap.
            paint.setAlpha (255);
            canvas.drawBitmap (BitmapPool.bChevronDroiteFs,
                    phd_xbitmap - 30, phd_ybitmap - 30, paint);
            }
        }

    /**
     * Goes from geographic corners to map pixels, then to screen coordinates; the bitmap
     * coordinates are filled only by onDraw.
     */
    private void initCadre (BboxWGS84 bboxWGS84)   //initCadre
            //conversion pixels_ecran / coordonnees reelles
        {
        basGauche = new Geo_coords (new LocationCoordinate2D (bboxWGS84.south, bboxWGS84.west));
        hautDroit = new Geo_coords (new LocationCoordinate2D (bboxWGS84.north, bboxWGS84.east));
        pbg = Geo_coords.point_pour_coords (basGauche);
        phd = Geo_coords.point_pour_coords (hautDroit);
        pbg_xecran = pbg.x - Cont_ign.getInstance().getXOrigineEcran (true/*incl_marge*/);
        pbg_yecran = pbg.y - Cont_ign.getInstance().getYOrigineEcran (true/*incl_marge*/);
        phd_xecran = phd.x - Cont_ign.getInstance().getXOrigineEcran (true/*incl_marge*/);
        phd_yecran = phd.y - Cont_ign.getInstance().getYOrigineEcran (true/*incl_marge*/);
        }

    /**
     * Reverse path: screen pixels plus the screen origin give map pixels, which then give the
     * geographic corners.
     */
    protected void initCadrePixel (int pbg_x, int pbg_y,  //initCadrePixel     les coords passees sont relatives a l'ecran
                                   int phd_x, int phd_y)
        {
        pbg_xecran = pbg_x;
        pbg_yecran = pbg_y;
        phd_xecran = phd_x;
        phd_yecran = phd_y;
        pbg = new Point (pbg_x + Cont_ign.getInstance().getXOrigineEcran (true/*incl_marge*/),
                pbg_y + Cont_ign.getInstance().getYOrigineEcran (true/*incl_marge*/));
        phd = new Point (phd_x + Cont_ign.getInstance().getXOrigineEcran (true/*incl_marge*/),
                phd_y + Cont_ign.getInstance().getYOrigineEcran (true/*incl_marge*/));
        basGauche = Geo_coords.coords_pour_point (pbg);
        hautDroit = Geo_coords.coords_pour_point (phd);
        }

    /**
     * Keeps the geographic corners and recomputes pixel points from them, so the frame follows a
     * change of pixel scale.
     */
    protected void init_a_resolution ()
            //conversion pixels_ecran / coordonnees reelles
        {
        pbg = Geo_coords.point_pour_coords (basGauche);
        phd = Geo_coords.point_pour_coords (hautDroit);

        pbg_xecran = pbg.x - Cont_ign.getInstance().getXOrigineEcran (true/*incl_marge*/);
        pbg_yecran = pbg.y - Cont_ign.getInstance().getYOrigineEcran (true/*incl_marge*/);
        phd_xecran = phd.x - Cont_ign.getInstance().getXOrigineEcran (true/*incl_marge*/);
        phd_yecran = phd.y - Cont_ign.getInstance().getYOrigineEcran (true/*incl_marge*/);
        }

    /**
     * When the trace layer's current area has the same op_id as this one, its counts are shown
     * instead of the stored copy. For example, counts 12, 8 and 20 give " 12 / 8 / 20 " followed
     * by the localized tiles word.
     */
    void majLabelEmprise ()
            //affichage ligne1 - affichage ligne2
        {
        CD_Emprise
                empCour = ModeleCartes.getInstance ().getCoucheTrace().empCour,
                emp = empriseBD != null
                        && empCour != null && empriseBD.op_id == empCour.op_id
                        ? empCour : empriseBD;
        if (emp != null)
            {
            ligne1 = String.format (" %d / %d / %d %s",
                    emp.getNbTuilesProvision (),
                    emp.getNbTuilesCaches (),
                    emp.getNbTuilesEmprise (),
                    TelvarelApplication.getInstance ().getString (R.string.tuiles)
            );
            ligne2 = emp.getNom ();
            logger.debug (ligne1 + ligne2);
            }
        else
            {
            // Fallback text when neither area is available.
            ligne1 = " 0 / 0 / 0 tuiles";
            ligne2 = "emprise defaut" ;
            }
        }
    }
