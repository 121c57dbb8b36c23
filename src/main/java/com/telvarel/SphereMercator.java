/*
 * Builds a unit-sphere mesh whose parallels are spaced by equal steps of Mercator ordinate, with
 * texture coordinates linear in that ordinate so a Mercator-projected image wraps onto it.
 * construireMaillage fills the vertex and texture arrays that the getters return, as a plain
 * triangle list with no index array. Altitude queries return zero and the local transform is a
 * uniform scale by reduction.
 */
package com.telvarel;

import android.opengl.Matrix;

public class SphereMercator extends Objet3D implements IGeometry3D {


	static final int FINESSE_Y=10;
    static final int NB_PARALLELE = (FINESSE_Y*2);
	/**
	 * Step in Mercator ordinate between parallels; ln(tan(pi/4+phi/2)) at 84 degrees split into
	 * FINESSE_Y steps, so the band reaches latitude 84 degrees.
	 */
	static final double PAS_Y = Math.log(Math.tan(Math.PI/4 + Math.toRadians(84.0)/2))/FINESSE_Y;
    static final int NB_FACETTE_PAR_PARALLELE = 40;
    static final int FINESSE_X = 10;
	/**
	 * 40 facets of 2π/40, that is 9 degrees of longitude, each.
	 */
	static final double PAS_X = Math.PI*2/NB_FACETTE_PAR_PARALLELE;
    static final int PHI_MAX = 84;  //Donne la latitude en degrés qui ne sera pas dépassée sur cette surface
    static final int PHI_MIn = -PHI_MAX;
	static final double TAN_PHI_MAX = inverseMercator (PHI_MAX);

    protected static final Logger logger = Logger.getLogger(Objet3D.class);
	
	SphereMercator (Cont_3D conteneur, IModele3D modele, Finition tfFinition) {
		super (conteneur,modele, tfFinition);
	}

	/**
	 * Converts a Mercator ordinate to latitude in radians via asin(tanh(psi)); psi = 0 gives 0,
	 * and PAS_Y*10 gives back 84 degrees.
	 */
	static double inverseMercator (double dpsi) {
		return Math.asin(Math.tanh(dpsi));

	}
	@Override
	public float[] getTexture() {
		return texture;
	}

	@Override
	public float[] getVertex() {
		return vertex;
	}

	/**
	 * No index array: each three consecutive vertices form one triangle.
	 */
	@Override
	public short[] getIndexes() {	
		return null;
	}

	@Override
	public int getIndexesLength() {
		return 0;
	}
	
	@Override
	public float getAltitudeCentreTerrain() {	
		return 0;
	}

	@Override
	public float getAltitude(float x, float y) {
		return 0.0f;
	}

	/**
	 * Construit le maillage : 15120 valeurs de vertex et 10080 valeurs de textures.
	 * Chaque facette d'un paralléle est formée de deux triangles.
	 * Les paralléles sont espacés selon la projection de Mercator.
	 */
	@Override
	void construireMaillage() {
		int indiceVert, indiceText;
        double phi, phiPlus;
        int indiceParallele;
        double x,xplus,yi,yplus;
        int indiceFacette;

        // 21 rows (k from -10 to 10) of 40 facets, two triangles each: 21*40*6 = 5040 vertices, so
        // 15120 floats with 3 components and 10080 with 2.
        vertex = new float [(NB_FACETTE_PAR_PARALLELE*(NB_PARALLELE+1))*3*6];
		texture =new float [(NB_FACETTE_PAR_PARALLELE*(NB_PARALLELE+1))*2*6];

		//Construit les coordonnées
		indiceVert = 0;
		for (indiceParallele = -FINESSE_Y; indiceParallele <= FINESSE_Y; indiceParallele ++) {
			phi = inverseMercator (PAS_Y * indiceParallele);
			// Each row is the band between ordinates k and k+1; for k = -10 it starts at -84
			// degrees.
			phiPlus = inverseMercator (PAS_Y *  (indiceParallele+1));
			yi = Math.sin (phi);
			yplus = Math.sin (phiPlus);
			logger.debug(String.format("phi %f phi+1 %f\n",Math.toDegrees(phi), Math.toDegrees(phiPlus)));
			for (indiceFacette=0; indiceFacette < NB_FACETTE_PAR_PARALLELE; indiceFacette++) {
				x = PAS_X*indiceFacette;
				xplus = PAS_X*(indiceFacette+1);
				// Each point is (cos φ cos λ, cos φ sin λ, sin φ); the first triangle takes
				// corners (φ,λ), (φ+,λ), (φ+,λ+).
				vertex [indiceVert++] = (float) (Math.cos(phi)*Math.cos(x)) ;
				vertex [indiceVert++] = (float) (Math.cos(phi)*Math.sin(x)) ;
				vertex [indiceVert++] = (float) yi;
				vertex [indiceVert++] = (float) (Math.cos(phiPlus)*Math.cos(x)) ;
				vertex [indiceVert++] = (float) (Math.cos(phiPlus)*Math.sin(x)) ;
				vertex [indiceVert++] = (float) yplus;
				vertex [indiceVert++] = (float) (Math.cos(phiPlus)*Math.cos(xplus)) ;   //est + 1
				vertex [indiceVert++] = (float) (Math.cos(phiPlus)*Math.sin(xplus)) ;
				vertex [indiceVert++] = (float) yplus;

				// The second triangle (φ,λ), (φ+,λ+), (φ,λ+) closes the facet; the texture loop
				// must emit corners in this same order.
				vertex [indiceVert++] = (float) (Math.cos(phi)*Math.cos(x)) ;
				vertex [indiceVert++] = (float) (Math.cos(phi)*Math.sin(x)) ;
				vertex [indiceVert++] = (float) yi;
				vertex [indiceVert++] = (float) (Math.cos(phiPlus)*Math.cos(xplus)) ;   //est + 1
				vertex [indiceVert++] = (float) (Math.cos(phiPlus)*Math.sin(xplus)) ;
				vertex [indiceVert++] = (float) yplus;
				vertex [indiceVert++] = (float) (Math.cos(phi)*Math.cos(xplus)) ;   //est + 1
				vertex [indiceVert++] = (float) (Math.cos(phi)*Math.sin(xplus)) ;
				vertex [indiceVert++] = (float) yi;
			}
		}

		//Calcule les textures
		indiceFacette = 0;
		double v, vplus, u, uplus;
		indiceText=0;
		for (indiceParallele = -FINESSE_Y; indiceParallele <= FINESSE_Y; indiceParallele ++) {
			// 0.04666... = (PHI_MAX/90) / (2*FINESSE_Y)
			v = -indiceParallele*0.04666666666666667d+0.5d;
			vplus  = -(indiceParallele+1)*0.04666666666666667d+0.5d;
			logger.debug(String.format("%d %d %f %f \n", indiceParallele, indiceFacette, v,v ));
			for (indiceFacette=0; indiceFacette < NB_FACETTE_PAR_PARALLELE; indiceFacette++) {
				// 0.025 = 1/NB_FACETTE_PAR_PARALLELE
				u = indiceFacette*0.025d;
				uplus = (indiceFacette+1)*0.025d;
				texture [indiceText++] = (float) u;
				texture [indiceText++] = (float) v ;
				texture [indiceText++] = (float) u;
				texture [indiceText++] = (float) vplus ;
				texture [indiceText++] = (float) uplus;
				texture [indiceText++] = (float) vplus ;

				texture [indiceText++] = (float) u;
				texture [indiceText++] = (float) v ;
				texture [indiceText++] = (float) uplus;
				texture [indiceText++] = (float) vplus ;
				texture [indiceText++] = (float) uplus;
				texture [indiceText++] = (float) v ;
			}
		}
	}


    @Override
	void effectuerTransformationsLocales(float[] transfo) {
		// Scales equally on all three axes by the reduction field.
		Matrix.scaleM(transfo, 0, reduction, reduction, reduction);	
	}

	@Override
	public void setPlanZ(float[] pt) {
		
	}


}
