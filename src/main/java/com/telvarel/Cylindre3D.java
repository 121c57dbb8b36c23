/*
 * Builds the mesh of an open cylinder side for Objet3D: unit radius around the z axis, from z=0 to
 * z=1, with no end caps. It is cut into facets of PAS_EN_DEGRE degrees, each made of two
 * triangles, and the texture coordinates reuse the cosine and sine of the same corners. The
 * default local transform scales by reduction on all axes, and subclasses such as the cursor rods
 * replace it.
 */
package com.telvarel;

import android.opengl.Matrix;

/*
 * Classe Objet3D dérivé pour representer un cylindre
*
 */
public class Cylindre3D extends Objet3D{
	
    protected final static Logger logger = Logger.getLogger(Objet3D.class);
    
    static int PAS_EN_DEGRE=10 ;
    /**
     * 360 / 10 gives 36 facets; the last facet ends at NB_FACETTE steps, so a step that does not
     * divide 360 leaves a gap.
     */
    static int NB_FACETTE=360 / PAS_EN_DEGRE;

    static double PAS_EN_RADIANS = Math.toRadians(PAS_EN_DEGRE);

	private float[] couleur;

    Cylindre3D (Cont_3D c3d, IModele3D m, float reduc, Finition finit){
    	super(c3d, m, finit);
        reduction =  reduc;
    }
    
    /**
     * Pour un cylindre de base centré sur l'origine et de hauteur 1.
     */
    @Override
    void construireMaillage() {

        // 18 floats per facet (2 triangles × 3 vertices × 3 coordinates) and 12 texture floats (6
        // vertices × 2), so 648 and 432 floats for 36 facets.
        vertex = new float[18 * NB_FACETTE ];
        texture = new float[12 * NB_FACETTE ];

        int vi = 0, ti = 0;

	    /* Les Vertexs */
        for (int b = 0; b < NB_FACETTE; b++) { // en commence avec O=(1,0)

            double xa = Math.cos(b*PAS_EN_RADIANS);
            double ya = Math.sin(b*PAS_EN_RADIANS);
            double xb_un_prim = Math.cos(b * PAS_EN_RADIANS + PAS_EN_RADIANS);
            double yb_un_prim = Math.sin(b * PAS_EN_RADIANS + PAS_EN_RADIANS);

            // These repeat the angles of points A and B for the top ring at z=1; xb_un_prim and
            // yb_un_prim give B on the bottom ring.
            double xa_prim = Math.cos(b * PAS_EN_RADIANS);
            double ya_prim = Math.sin(b * PAS_EN_RADIANS);
            double xb = Math.cos(b * PAS_EN_RADIANS + PAS_EN_RADIANS);
            double yb = Math.sin(b * PAS_EN_RADIANS + PAS_EN_RADIANS);

            // deux triangles par facette, entre z=0 et z=1
            vertex[vi] = (float) xa;
            vertex[vi + 1] = (float) ya;
            vertex[vi + 2] = 0;
            // The triangles are (A bottom, A top, B top) and (A bottom, B top, B bottom); for b=0,
            // A is (1,0) and B is about (0.985, 0.174).
            vertex[vi + 3] = (float) xa_prim;
            vertex[vi + 4] = (float) ya_prim;
            vertex[vi + 5] = 1;
            vertex[vi + 6] = (float) xb;
            vertex[vi + 7] = (float) yb;
            vertex[vi + 8] = 1;

            vertex[vi + 9] = (float) xa;
            vertex[vi + 10] = (float) ya;
            vertex[vi + 11] = 0;
            vertex[vi + 12] = (float) xb;
            vertex[vi + 13] = (float) yb;
            vertex[vi + 14] = 1;
            vertex[vi + 15] = (float) xb_un_prim;
            vertex[vi + 16] = (float) yb_un_prim;
            vertex[vi + 17] =  0 ;
            vi = vi + 18;
        }

        for (int b = 0 ; b < NB_FACETTE ; b++) { // en commence avec O=(1,0)

            double xa = Math.cos(b*PAS_EN_RADIANS);
            double ya = Math.sin(b*PAS_EN_RADIANS);
            double xb_un_prim = Math.cos(b * PAS_EN_RADIANS + PAS_EN_RADIANS);
            double yb_un_prim = Math.sin(b * PAS_EN_RADIANS + PAS_EN_RADIANS);

            double xa_prim = Math.cos(b * PAS_EN_RADIANS);
            double ya_prim = Math.sin(b * PAS_EN_RADIANS);
            double xb = Math.cos(b * PAS_EN_RADIANS + PAS_EN_RADIANS);
            double yb = Math.sin(b * PAS_EN_RADIANS + PAS_EN_RADIANS);

            // Texture coordinates follow the same six-vertex order using the circle's x and y, so
            // they range from -1 to 1.
            texture[ti] = (float) xa;
            texture[ti + 1] = (float) ya;
            texture[ti + 2] = (float) xa_prim;
            texture[ti + 3] = (float) ya_prim;
            texture[ti + 4] = (float) xb;
            texture[ti + 5] = (float) yb;
            texture[ti + 6] = (float) xa;
            texture[ti + 7] = (float) ya;
            texture[ti + 8] = (float) xb;
            texture[ti + 9] = (float) yb;
            texture[ti + 10] = (float) xb_un_prim;
            texture[ti + 11] = (float) yb_un_prim;
            ti = ti + 12;
        }

    }

	/**
	 * Uniform scaling by reduction, used unless a subclass overrides it.
	 */
	@Override
	void effectuerTransformationsLocales(float[] mMatrix) {
        Matrix.scaleM(mMatrix,0,reduction,reduction, reduction);
    }

} // fin cylindre3D
