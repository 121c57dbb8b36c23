/*
 * Turns a drag on a button into a zoom of the map held by Cont_ign. onDown records the screen
 * size, the start position as a fraction of it and the current scale. onMove locks one axis once
 * the drag has gone far enough along it. It then sets a new scale from the drag, derives a whole
 * zoom-level delta, and shows the resulting zoom level and scale text in large labels. onUp hands
 * the delta to postZoomHook and clears the labels. onMove and onUp use the state set by onDown,
 * and a long press stops any new axis from being locked.
 */
package com.telvarel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BoutonEchelle extends BoutonTelvarel {
    // désignage répertoire pour les log
    private final static Logger logger = Logger.getLogger(BoutonEchelle.class);

    private Cont_ign cont_ign;
    /**
     * At most one of xScale and yScale is true: each is only set while the other is false, and
     * onDown and onUp clear both.
     */
    private boolean xScale;
    private boolean yScale;
    /**
     * Scale read at onDown; every move recomputes from it rather than from the current scale, so
     * successive moves do not compound.
     */
    private double localScale;
    /**
     * Zoom-level change for the current drag, reset to 0 by onDown and sent by onUp.
     */
    private int delta;
    private double prevX;
    private double prevY;
    /**
     * Hold the screen width and height in pixels, not a touch position; they are used to normalise
     * coordinates.
     */
    private double startX;
    private double startY;
    /**
     * Set by a long press; while it is true, moves cannot lock an axis.
     */
    private boolean modeCurseur;
    /**
     * True when the drag started in the top fifth of the screen; vertical position is then
     * measured from the top.
     */
    private boolean grandeTablette = false;
    private TextView textZoom;
    private TextView textEchelle;
    private LinearLayout grosAfficheurs;


    public BoutonEchelle(Context context) {
        super(context);
    }

    public BoutonEchelle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onLongPress( MotionEvent e) {
        cont_ign.ctlZoom.setActive(true);
        modeCurseur = true;
        logger.debug("BoutonEchelle onLongPress" );
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        logger.debug("BoutonEchelle onScroll" + distanceX + " " + distanceY);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every action clears the background. MOVE and UP are handled here before the event
        // reaches gestureScanner, which still receives every event, DOWN included.
        int action = e.getActionMasked();
        switch (action) {
            default:
                setBackgroundResource(0);
                break;
            case MotionEvent.ACTION_MOVE:
                 setBackgroundResource(0);
                 onMove(e);
                break;
            case MotionEvent.ACTION_UP:
                setBackgroundResource(0);
                onUp(e);
                break;
        }
        gestureScanner.onTouchEvent(e);
        return true;
    }

    boolean isActive() {
        return (xScale | yScale);
    }

    int getDeltaZoom() {
        return delta;
    }


    public boolean onUp(MotionEvent e) {
        logger.debug("BoutonEchelle onUp" + e.getRawX() + " " + e.getRawY());
        // If no axis was locked, delta is still the 0 set by onDown.
        cont_ign.postZoomHook(delta);

        xScale =false;
        yScale =false;
        textZoom.setText("");
        textEchelle.setText("");
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        logger.debug("BoutonEchelle onDown" + e.getRawX() + " " + e.getRawY());
        startX = (double) ModeleCartes.getInstance().getWidthPixels();
        startY = (double) ModeleCartes.getInstance().getHeightPixels();
        grandeTablette = false;
        // En grande tablette, le bouton est à l'opposé du bord bas de l'écran
        if (e.getRawY() < startY/5d) {
            grandeTablette = true;
        }
        modeCurseur = false;
        xScale=false;
        yScale=false;
        delta = 0;
        if (grandeTablette) {
            prevY = 0d;
        } else {
            // Start position as a fraction measured from the bottom and right edges; for example,
            // 1080 px width and rawX 972 give prevX 0.1. In grandeTablette mode prevY is 0.
            prevY = (startY - (double) e.getRawY()) / startY;
        }
        prevX = (startX - (double) e.getRawX()) / startX;
        cont_ign = Cont_ign.getInstance();
        localScale = cont_ign.getScale();
        // initialisation et effacement de l'affichage
        try {
            textZoom.setText("");
            textEchelle.setText("");
        } catch (NullPointerException npe) {
            textZoom = (TextView)  TelvarelActivity.telvarelActivity.findViewById(R.id.outil_zoom_label);
            textEchelle = (TextView)  TelvarelActivity.telvarelActivity.findViewById(R.id.outil_zoom_echelle);
            grosAfficheurs = (LinearLayout)  TelvarelActivity.telvarelActivity.findViewById(R.id.gros_afficheurs);
        }


        grosAfficheurs.setVisibility(View.INVISIBLE);

        return true;
    }



    public boolean onMove(MotionEvent e) {
        Cont_ign.getInstance();
        double y = 0;
        // x is the distance from the right edge as a fraction of the width; y is measured from the
        // bottom edge, or from the top in grandeTablette mode.
        double x = (startX - (double) e.getRawX()) / startX;
        if (grandeTablette) {
            y = (double) e.getRawY() / startY;
        } else {
            y = (startY -  (double) e.getRawY()) / startY;
        }
        Geo_coords geo_coords = this.cont_ign.coords_centre_ecran();
        // déplacement relatif amplifié par 3 et plafonné à 0.99
        if (x * 3d  > 0.99d) {
            // Capping at 0.99 keeps 1 - x and 1 - y at least 0.01, so the division and the
            // logarithms below stay finite.
            x = 0.99d;
        } else {
             x=x*3d;
        }
        if (y * 3d > 0.99d) {
            y = 0.99d;
        } else {
            y = y * 3d;
        }
        logger.debug("BoutonEchelle onMove " + e.getRawX() + " " + e.getRawY() + " " + x + " " + y );
        // on considère que l'utilisateur veut faire un zoom si le déplacement latéral ou vertical dépasse 0.3
        if (Math.abs(prevY - y) > 0.3d   && (!xScale) && (!modeCurseur)) {
            // y is tested first, so if both thresholds are crossed in the same move the vertical
            // axis is locked.
            yScale = true;
        }
        // prevX is not tripled: prevX 0.1 with the finger at 0.2 of the width gives x = 0.6, a gap
        // of 0.5, which locks x.
        if (Math.abs(prevX - x) > 0.3d   && (!yScale) && (!modeCurseur)) {
            xScale = true;
        }
        if (xScale) {
            // x = 0.6 gives localScale / 0.4, which is 2.5 times the scale, and delta =
            // -(int)log2(0.4) = -(int)(-1.32) = 1, since the cast truncates toward zero.
            cont_ign.setScale( localScale / (1d - x) );
            delta = - (int)( Math.log( 1d - x) / Math.log( 2d ));
        }
        if (yScale) {
            // y = 0.75 gives localScale × 0.25 and delta = (int)log2(0.25) = -2.
            cont_ign.setScale( localScale * (1d - y) );
            delta =  (int)(Math.log( 1d - y) / Math.log( 2d )) ;
        }
        // Called on every move, including with delta 0 before any lock. The result indexes
        // PyramidTiles.echelles_txt and is shown zero-padded, so 7 becomes "07".
        int prochainZoomTerritoireSelect = cont_ign.prochainZoomTerritoireSelect(delta,geo_coords);
        String texteZoom = String.format("%02d",prochainZoomTerritoireSelect);
        if ((xScale | yScale)) {
            grosAfficheurs.setVisibility(View.VISIBLE);
            textZoom.setText(texteZoom);
            textEchelle.setText(PyramidTiles.echelles_txt[prochainZoomTerritoireSelect]);
        } else {
            grosAfficheurs.setVisibility(View.INVISIBLE);
            textZoom.setText("");
            textEchelle.setText("");
        }
        return true;
    }
}
