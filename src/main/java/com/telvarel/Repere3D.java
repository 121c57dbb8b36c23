/*
 * Draws 3D markers in the map scene, each as a grey stem topped by a textured head. The
 * constructor builds one stem, one sphere head and one cone head at a shared scale, loads four
 * bitmaps as texture ids, then fills the trace point lists. majReperesTraces sorts the points of
 * visible traces into start, end and navigable lists, and must be called again when those traces
 * change. draw puts a stem and a head on each active marker of the store and on each listed trace
 * point whose position lies inside the parent's grid box.
 */
package com.telvarel;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.HashMap;

public class Repere3D {
    protected static final Logger logger = Logger.getLogger(Objet3D.class);
    final static int COORDS_PER_VERTEX = 3;
    final static int MTEXTURE_COORDINATE_DATASIZE = 2;
    final static int NBFACE = 36 ;

    /* classes interne */
    class Tete extends Bille3D
    {
        /**************************************************************************
         *
         * Constructeur
         ***************************************************************************/
        Tete(Cont_3D _parent , IModele3D _mc, float _reduction) {
            // The sphere head is textured with the markers bitmap, and its colour is set after the
            // super call.
            super(_parent,  _mc, _reduction,BitmapPool.bTextureReperes, Finition.TEXTURED);
            color = new float[] { 0.0f, 0.9f, 0.1f, 1.0f};
        }

        @Override
        void effectuerTransformationsLocales(float m[])
        {
            // With reduction 0.03 the scale is 0.005, so translating 4 in scaled units lifts the
            // sphere 0.02 along z, onto the stem.
            Matrix.scaleM(m, 0, reduction/6, reduction/6, reduction/6);
            Matrix.translateM(m, 0, 0, 0, 4f);
        }

    }

    class TeteCone extends Cone3D
    {
        TeteCone(Cont_3D _parent , IModele3D _mc, float _reduction) {
            super(_parent,  _mc, _reduction, Finition.TEXTURED);
        }

        @Override
        void effectuerTransformationsLocales(float m[])
        {
            // Rotation, translation and scale are applied to vertices in reverse order of these
            // calls: the cone is flipped 180 degrees about x, moved 1 unit along z, then scaled by
            // reduction/1.5 (0.02 for 0.03).
            Matrix.scaleM(m, 0, reduction / 1.5f, reduction / 1.5f, reduction / 1.5f);
            Matrix.translateM(m, 0, 0, 0, 1f);
            Matrix.rotateM(m, 0, 180f, 1, 0, 0);
        }
    }

    class Tige extends Cylindre3D
    {

        /**************************************************************************
         *
         * Constructeur
         ***************************************************************************/
        Tige(Cont_3D _parent , IModele3D _mc, float _reduction) {
            super(_parent,  _mc, _reduction, Finition.COLORED );
            color = new float[] { 0.5f, 0.5f, 0.5f, 1.0f};
        }

        /**************************************************************************
         *
         * Transformations locales
         ***************************************************************************/
        @Override
        void effectuerTransformationsLocales(float m[])
        {
            // Non-uniform scale makes a thin stem: 0.0006 across and 0.015 along z for reduction
            // 0.03.
            Matrix.scaleM(m, 0, reduction/50, reduction/50, reduction/2);
        }
    }

    /* var instance */
    private final float coeftaille = 50f;

    private int animrot ;
    private Cont_3D parent ;
    // instances des objets 3D utilisés
    private Tige tige;
    private Tete tete ;
    private TeteCone teteCone ;

    /**
     * These three lists are rebuilt by majReperesTraces and read by draw.
     */
    private  ArrayList<point_trace> reperesNavigables = new ArrayList<>() ;
    private  ArrayList<point_trace> reperesDebutTrace = new ArrayList<>() ;
    private  ArrayList<point_trace> reperesFinTrace = new ArrayList<>() ;

    /**
     * Maps each bitmap object to its loaded texture id, so draw can look up a head texture by
     * bitmap.
     */
    private HashMap<Bitmap, Integer> textures ;
    /**
     * The store is fetched once, when the instance is built, and is then used both for active
     * markers and for visible traces.
     */
    private Mag_reperes_traces magasin = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces ;

    /**************************************************************************
     *
     * Constructeur : initialise les objets utilisés
     ***************************************************************************/
    Repere3D(Cont_3D _parent) {

        parent = _parent;

        // creation des objets 3D
        tige = new Tige(parent , null, coeftaille * 0.0006f);
        // All three shapes share reduction 50 × 0.0006 = 0.03, which their local transforms scale
        // further.
        tete = new Tete(parent, null,coeftaille * 0.0006f);
        teteCone = new TeteCone(parent, null,coeftaille * 0.0006f);
        textures = new HashMap<Bitmap,Integer>() ;
        textures.put(BitmapPool.bTextureReperes, MyGLRenderer.loadGLTexture(BitmapPool.bTextureReperes)) ;
        textures.put(BitmapPool.bTexturePosition, MyGLRenderer.loadGLTexture( BitmapPool.bTexturePosition)) ;
        textures.put(BitmapPool.bTextureRecherche, MyGLRenderer.loadGLTexture( BitmapPool.bTextureRecherche)) ;
        textures.put(BitmapPool.bTextureReticule3D, MyGLRenderer.loadGLTexture( BitmapPool.bTextureReticule3D)) ;

        // The lists are filled here so that the first draw already has trace points.
        majReperesTraces();
    }

    /**************************************************************************
     *
     * rafraichissement.
     *
     ***************************************************************************/
    void refresh() {
        // Advances the counter by 10 on each refresh, then asks the parent view to render again.
        animrot += 10;
    	parent.requestRender();
    }

    void majReperesTraces()
    {
        // Clearing first keeps repeated calls from adding the same points twice.
        reperesNavigables.clear();
        reperesDebutTrace.clear();
        reperesFinTrace.clear();

        // Iterates over a clone of the visible trace group rather than over the group itself.
        for (Cont_trace contenantTrace : (GroupeTraces)magasin.traces_visibles.clone()) {
            for (Segment laTrace : contenantTrace.data_segs) {
                int i = 0;
                for (point_trace lePoint : laTrace) {
                    // Only the first point goes to the start list. The last point goes to the end
                    // list, and interior points go to the navigable list only when flagged. For 3
                    // points, the middle one is kept only if navigable. A single-point segment
                    // goes to the start list only, because index 0 is tested first.
                    if (i == 0) {
                        reperesDebutTrace.add(laTrace.get(0));
                    } else if (i == (laTrace.size() -1)) {
                        reperesFinTrace.add(laTrace.get(laTrace.size() -1));
                    } else if (lePoint.navigable){
                        reperesNavigables.add(lePoint);
                    }
                    i++;
                }

            }

        }

    }



    public void draw() {
        // Active markers get the sphere head with the texture of their own bitmap. Trace points
        // get the cone with a fixed texture per list: reticule for navigable, search for start,
        // position for end. The stem is drawn before the head in each case.
        for (IModele3D lerepere : magasin.rep_actifs)
            if (parent.getGrilleBox().inclusDans(lerepere.getPositionMercator()))
            {
                tige.draw(lerepere);
                tete.draw(lerepere, textures.get(lerepere.getTextureBitmap()));
            }

        for (IModele3D lepoint : reperesNavigables)
            if (parent.getGrilleBox().inclusDans(lepoint.getPositionMercator()))
            {
                tige.draw(lepoint);
                teteCone.draw(lepoint,textures.get(BitmapPool.bTextureReticule3D));
            }

        for (IModele3D lepoint : reperesDebutTrace)
            if (parent.getGrilleBox().inclusDans(lepoint.getPositionMercator()))
            {
                tige.draw(lepoint);
                teteCone.draw(lepoint,textures.get(BitmapPool.bTextureRecherche));
            }

        for (IModele3D lepoint : reperesFinTrace)
            if (parent.getGrilleBox().inclusDans(lepoint.getPositionMercator()))
            {
                tige.draw(lepoint);
                teteCone.draw(lepoint,textures.get(BitmapPool.bTexturePosition));
            }
    }
}
