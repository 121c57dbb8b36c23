/*
 * Builds a mesh made of an open dome and a cone, with matching texture coordinates, and scales it
 * by a reduction factor. The dome is the sphere bands between latitudes 0° and 70°. The cone
 * closes it underneath, joining the equator ring to an apex at z = -1.5. construireMaillage writes
 * all dome triangles first and all cone triangles after them. It writes the texture coordinates in
 * that same order, so each texture pair stays aligned with its vertex.
 * effectuerTransformationsLocales applies the uniform scale to the model-view matrix.
 */
package com.telvarel;

import android.graphics.Bitmap;
import android.opengl.Matrix;

public class Bouee3D extends Objet3D {
    // désignage répertoire pour les log
    protected static final Logger logger = Logger.getLogger(Objet3D.class);


    static int PAS_EN_DEGRE = 10;
    static int NB_FACETTE_PAR_PARALLELE = 360 / PAS_EN_DEGRE;
    /**
     * A 10° step gives 36 facets per parallel and 90/10 = 9 bands over a quarter turn; the body
     * loop uses 7 of those bands.
     */
    static int NB_PARALLELE = 90 / PAS_EN_DEGRE;
    static double PAS_EN_RADIANS = Math.toRadians(PAS_EN_DEGRE);

    /**
     * Both constructors only store the factor read by effectuerTransformationsLocales; this one
     * also hands bm to Objet3D.
     */
    Bouee3D(Cont_3D c3d, IModele3D m, float reduc, Bitmap bm, Finition finit ) {
        super(c3d, m, bm, finit);
        reduction = reduc;
    }

    Bouee3D(Cont_3D c3d, IModele3D m, float reduc, Finition finit ) {
        super(c3d, m, finit);
        reduction = reduc;
   }



    @Override
    void construireMaillage() {
        // Sized for (36 × 9 × 2 + 1) triangles of 3 vertices, which is 5841 vertex floats and 3894
        // texture floats. The code writes 7 × 36 × 2 + 36 = 540 triangles, which is 4860 and 3240
        // floats.
        vertex = new float[ (NB_FACETTE_PAR_PARALLELE * NB_PARALLELE *2+ 1 )* 3 * 3 ];
        texture = new float[ (NB_FACETTE_PAR_PARALLELE * NB_PARALLELE *2+ 1 )* 3 * 2 ];

        int indiceVertex = 0;
        // corps bouee
        for (int parallele = 0; parallele < NB_PARALLELE - 2; parallele++) {
            double psi1 = Math.sin(PAS_EN_RADIANS * parallele);
            double psi2 = Math.sin(PAS_EN_RADIANS * (parallele + 1));
            for (int u = 0; u < NB_FACETTE_PAR_PARALLELE; u++) {
                double xA = Math.cos(PAS_EN_RADIANS * parallele) * Math.cos(PAS_EN_RADIANS * u);
                double yA = Math.cos(PAS_EN_RADIANS * parallele) * Math.sin(PAS_EN_RADIANS * u);
                double xB = Math.cos(PAS_EN_RADIANS * parallele) * Math.cos(PAS_EN_RADIANS * (u + 1));
                double yB = Math.cos(PAS_EN_RADIANS * parallele) * Math.sin(PAS_EN_RADIANS * (u + 1));
                double xC = Math.cos(PAS_EN_RADIANS * (parallele + 1)) * Math.cos(PAS_EN_RADIANS * u);
                double yC = Math.cos(PAS_EN_RADIANS * (parallele + 1)) * Math.sin(PAS_EN_RADIANS * u);
                double xD = Math.cos(PAS_EN_RADIANS * (parallele + 1)) * Math.cos(PAS_EN_RADIANS * (u + 1));
                double yD = Math.cos(PAS_EN_RADIANS * (parallele + 1)) * Math.sin(PAS_EN_RADIANS * (u + 1));
                // sens de déroulage triangles horaire = retro //
                vertex[indiceVertex++] = (float) (xA);
                vertex[indiceVertex++] = (float) (yA);
                vertex[indiceVertex++] = (float) (psi1);
                vertex[indiceVertex++] = (float) (xC);
                vertex[indiceVertex++] = (float) (yC);
                vertex[indiceVertex++] = (float) (psi2);
                vertex[indiceVertex++] = (float) (xD);
                vertex[indiceVertex++] = (float) (yD);
                vertex[indiceVertex++] = (float) (psi2);
                // Second triangle A, D, B; together with A, C, D it covers the quad between
                // longitudes u and u+1.
                vertex[indiceVertex++] = (float) (xA);
                vertex[indiceVertex++] = (float) (yA);
                vertex[indiceVertex++] = (float) (psi1);
                vertex[indiceVertex++] = (float) (xD);
                vertex[indiceVertex++] = (float) (yD);
                vertex[indiceVertex++] = (float) (psi2);
                vertex[indiceVertex++] = (float) (xB);
                vertex[indiceVertex++] = (float) (yB);
                vertex[indiceVertex++] = (float) (psi1);

            }
        }
        // fond bouee
        for (int u = 0; u < NB_FACETTE_PAR_PARALLELE ; u++) {
            // sens de déroulage triangles horaire = retro //
            double xA = Math.cos(PAS_EN_RADIANS  * u);
            double yA = Math.sin(PAS_EN_RADIANS *  u);
            double xB = Math.cos(PAS_EN_RADIANS  * (u + 1));
            double yB = Math.sin(PAS_EN_RADIANS *  (u + 1));
            // Each cone facet is A and B on the equator ring (z = 0, radius 1), then the apex (0,
            // 0, -1.5). For example, u = 0 gives (1,0,0), (cos 10°, sin 10°, 0) and (0,0,-1.5).
            // The ring is also the lower edge of the dome's first band, so the cone meets the dome
            // there.
            vertex[indiceVertex++] = (float) xA;
            vertex[indiceVertex++] = (float) yA;
            vertex[indiceVertex++] = 0f;
            vertex[indiceVertex++] = (float) xB;
            vertex[indiceVertex++] = (float) yB;
            vertex[indiceVertex++] = 0f;
            vertex[indiceVertex++] = 0.0f;
            vertex[indiceVertex++] = 0.0f;
            vertex[indiceVertex++] = -1.5f;
        }

        // v advances 1/9 per band, so the 7 dome bands take v from 0 to 7/9.
        double pasU = 1d / NB_FACETTE_PAR_PARALLELE;
        double pasV = 1d / NB_PARALLELE;
        int indiceTextures = 0;
        // Must mirror the body vertex loop band for band and facet for facet, so that texture
        // index i matches vertex index i.
        for (int parallele = 0; parallele < NB_PARALLELE - 2; parallele++) {
            double v0 = pasV * parallele;
            double v1 = pasV * (parallele + 1);
            for (int u = 0; u < NB_FACETTE_PAR_PARALLELE; u++) {
                double u0 = pasU * u;
                double u1 = pasU * (u + 1);
                // Triangles A, C, D and A, D, B get (u0,v0), (u0,v1), (u1,v1) and (u0,v0),
                // (u1,v1), (u1,v0).
                texture[indiceTextures++] = (float)(u0);	// bas gauche
                texture[indiceTextures++] = (float)(v0);
                texture[indiceTextures++] = (float)(u0);	// haut gauche
                texture[indiceTextures++] = (float)(v1);
                texture[indiceTextures++] = (float)(u1);	// haut droit
                texture[indiceTextures++] = (float)(v1);
                // sens de déroulage triangles horaire = retro //
                texture[indiceTextures++] = (float)(u0);	// bas gauche
                texture[indiceTextures++] = (float)(v0);
                texture[indiceTextures++] = (float)(u1);	// haut droit
                texture[indiceTextures++] = (float)(v1);
                texture[indiceTextures++] = (float)(u1);	// bas droite
                texture[indiceTextures++] = (float)(v0);
            }
        }
        // One texture triangle per cone facet, as for its vertices, written after the body
        // coordinates to match the vertex order.
        for (int u = 0; u < NB_FACETTE_PAR_PARALLELE ; u++) {
            // bas gauche
            texture[indiceTextures++] = (float)(u * pasU);
            texture[indiceTextures++] = (float)(0f);
            // haut droit
            texture[indiceTextures++] = (float)((u+1) * pasU);
            texture[indiceTextures++] = (float)(0f);
            // milieu bas
            texture[indiceTextures++] = (float)((u + 0.5f) * pasU);
            // Ring vertices take v = 0 and the apex takes v = 1 at the middle of the facet's u
            // span, so each facet stretches a 1/36-wide strip over the full image height; for u =
            // 0 this gives (0,0), (1/36,0), (1/72,1).
            texture[indiceTextures++] = (float)(1f);
        }

    }

    @Override
    void effectuerTransformationsLocales(float[] mvMatrix) {
        // Right-multiplied into mvMatrix, so the apex at z = -1.5 ends up at -1.5 × reduction in
        // model space.
        Matrix.scaleM(mvMatrix, 0, reduction, reduction, reduction);
    }

}
