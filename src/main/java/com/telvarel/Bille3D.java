/*
 * Builds a unit sphere as a triangle mesh with matching texture coordinates, and scales the
 * model-view matrix by a reduction factor. construireMaillage fills the inherited vertex and
 * texture arrays one band of latitude at a time. Each band is split into 10° facets of two
 * triangles. The texture loop walks bands and facets in the same order as the vertex loop, so the
 * nth texture pair belongs to the nth vertex. effectuerTransformationsLocales then gives the unit
 * mesh a radius of reduction.
 */
package com.telvarel;

import android.graphics.Bitmap;
import android.opengl.Matrix;

public class Bille3D extends Objet3D {

    protected static final Logger logger = Logger.getLogger(Objet3D.class);

    /**
     * Angular step of the mesh: with 10, a parallel holds 360/10 = 36 facets and a half turn of
     * latitude holds 180/10 = 18 bands. The three derived constants are computed once, at class
     * initialisation, so changing this field at run time does not update them.
     */
    static int PAS_EN_DEGRE = 10;
    static int NB_FACETTE_PAR_PARALLELE = 360 / PAS_EN_DEGRE;
    static int NB_PARALLELE = 180 / PAS_EN_DEGRE;
    static double PAS_EN_RADIANS = Math.toRadians(PAS_EN_DEGRE);

    /**
     * Both constructors store the factor read by effectuerTransformationsLocales; this one also
     * passes bm on to Objet3D.
     */
    Bille3D(Cont_3D c3d, IModele3D m, float reduc, Bitmap bm, Finition finit) {
        super(c3d, m, bm, finit);
        reduction = reduc;
        altitude = 0.01f;
    }

    Bille3D(Cont_3D c3d, IModele3D m, float reduc, Finition finit) {
        super(c3d, m, finit);
        reduction = reduc;
        altitude = 0.01f;
    }

    @Override
    void construireMaillage() {
        // Room for 36 facets × 18 bands × 2 triangles × 3 vertices × 3 floats = 11664 floats; the
        // texture array uses 2 floats per vertex instead of 3.
        vertex = new float[NB_FACETTE_PAR_PARALLELE * NB_PARALLELE * 3 * 2 * 3];
        texture = new float[NB_FACETTE_PAR_PARALLELE * NB_PARALLELE * 3 * 2 * 2];
        int indiceVertex = 0;
        // parallele runs from -7 to 6, which is 14 bands, so the mesh spans latitudes -70° to +70°
        // and the areas around the poles are not meshed.
        for (int parallele = -NB_PARALLELE / 2 + 2; parallele < NB_PARALLELE / 2 - 2; parallele++) {
            // z is the sine of the latitude, while x and y are cos(latitude) times
            // cos/sin(longitude), which puts every point on the unit sphere.
            double psi1 = Math.sin(PAS_EN_RADIANS * parallele);
            double psi2 = Math.sin(PAS_EN_RADIANS * (parallele + 1));
            for (int u = 0; u < NB_FACETTE_PAR_PARALLELE; u++) {
                // A and B lie on the lower parallel at longitudes u and u+1, C and D on the upper
                // one; for example parallele = 0 and u = 0 give A = (1, 0, 0).
                double xA = Math.cos(PAS_EN_RADIANS * parallele) * Math.cos(PAS_EN_RADIANS * u);
                double yA = Math.cos(PAS_EN_RADIANS * parallele) * Math.sin(PAS_EN_RADIANS * u);
                double xB = Math.cos(PAS_EN_RADIANS * parallele) * Math.cos(PAS_EN_RADIANS * (u + 1));
                double yB = Math.cos(PAS_EN_RADIANS * parallele) * Math.sin(PAS_EN_RADIANS * (u + 1));
                double xC = Math.cos(PAS_EN_RADIANS * (parallele + 1)) * Math.cos(PAS_EN_RADIANS * u);
                double yC = Math.cos(PAS_EN_RADIANS * (parallele + 1)) * Math.sin(PAS_EN_RADIANS * u);
                double xD = Math.cos(PAS_EN_RADIANS * (parallele + 1)) * Math.cos(PAS_EN_RADIANS * (u + 1));
                double yD = Math.cos(PAS_EN_RADIANS * (parallele + 1)) * Math.sin(PAS_EN_RADIANS * (u + 1));
                // 1er triangle bas de losange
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
                // 2e triangle haut de losange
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
        // u advances 1/36 per facet and v advances 1/18 per band, so the 14 bands cover v from 0
        // to 14/18 of the image height.
        double pasU = 1d / NB_FACETTE_PAR_PARALLELE;
        double pasV = 1d / NB_PARALLELE;
        int indiceTextures = 0;
        // NB_PARALLELE - 4 gives the same 14 bands as the -7..6 vertex loop, which keeps the
        // texture pairs aligned with the vertices.
        for (int parallele = 0; parallele < NB_PARALLELE - 4; parallele++) {
            double v0 = pasV * parallele;
            double v1 = pasV * (parallele + 1);
            for (int u = 0; u < NB_FACETTE_PAR_PARALLELE; u++) {
                double u0 = pasU * u;
                double u1 = pasU * (u + 1);
                // Vertex order A, C, D then A, D, B maps to (u0,v0), (u0,v1), (u1,v1) then
                // (u0,v0), (u1,v1), (u1,v0).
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
    }

    @Override
    void effectuerTransformationsLocales(float[] mvMatrix) {
        // Right-multiplies mvMatrix in place by a uniform scale, so the unit mesh is scaled in its
        // own space before the transforms already composed into the matrix.
        Matrix.scaleM(mvMatrix, 0, reduction, reduction, reduction);
    }

}
