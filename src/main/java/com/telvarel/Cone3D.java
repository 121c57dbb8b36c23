package com.telvarel;

/**
 * La classe Cone3D modelise un cone permettant l'affichage d'amers,
 * elle positionne les sommets du modele
 *
 */

class Cone3D extends Objet3D {

	static protected final Logger logger = Logger.getLogger(Cone3D.class);

	static final int MTEXTURE_COORDINATE_DATASIZE = 2;
	static final int COORDS_PER_VERTEX = 3;
	static final int NBFACE = 60;

/**
 * Initialisation du maillage du cone
 * @param c3d : un pointeur sur le contexte 3D (parent)
 * @param modele : un modele utilise pour affecter une texture a l'objet
 * @param reduc : la réduction appliquée
 * @param finition : la finition de l'objet
 */
	Cone3D(Cont_3D c3d, IModele3D modele,  float reduc, Finition finition) {
		// reduction is assigned after super() returns, so anything the parent constructor does
		// cannot yet see the reduc value.
		super(c3d, modele, finition);
		reduction = reduc;
	}
	
	@Override
	public void draw () {
		super.draw();
		logger.debug("Cone3D altitude : "+this.altitude*7f * 256f );

	}
	
	/**
	 * Cree un cone de sommet (0,0,altitude) dont la base circulaire
	 * est placee a altitude + 0.5, par pas de 12 degres.
	 * Les coordonnees de texture correspondent a une vignette.
	 * Chaque iteration ecrit deux triangles, le second etant repris
	 * par l'iteration suivante.
	 */
	@Override
	void construireMaillage() {

		int j;
		float radius;
		double r2 = Math.sqrt(3);
		// Each of the 30 iterations writes 6 vertices of 2 texture coordinates, 12 floats, so 30 *
		// 12 = 360 = 2 * 3 * NBFACE fills the array exactly.
		texture = new float[(2 * 3 * NBFACE)];
		// Each iteration writes 6 vertices of 3 coordinates, 18 floats; 30 * 18 = 540 = 3 * 3 *
		// NBFACE.
		vertex = new float[(3 * 3 * NBFACE)];
		float pas = 12f;
		// With r2 = sqrt(3), radius = 0.5 / 1.732 ≈ 0.2887, which keeps texture coordinates inside
		// 0.21..0.79.
		radius = (float) (0.5f / r2);

		j = 0;
		// i advances by 6 while j advances by 12 degrees, so the loop runs 30 times; i reaches 174
		// and the last texture write is texture[185], well under 360.
		for (int i = 0; j < 360; i += 6) {

			float x1 = (float) Math.cos(Math.toRadians(j)) * radius;
			float y1 = (float) Math.sin(Math.toRadians(j)) * radius;

			float x2 = (float) Math.cos(Math.toRadians(j + 12f)) * radius;
			float y2 = (float) Math.sin(Math.toRadians(j + 12f)) * radius;

			float x3 = (float) Math.cos(Math.toRadians(j + 24f)) * radius;
			float y3 = (float) Math.sin(Math.toRadians(j + 24f)) * radius;

			texture[i] = x1 + 0.5f;
			texture[i + 1] = y1 + 0.5f;

			texture[i + 2] = x2 + 0.5f;
			texture[i + 3] = y2 + 0.5f;
			
			// The apex maps to the centre of the texture, and the base points lie on a circle
			// around it.
			texture[i + 4] = 0.5f;
			texture[i + 5] = 0.5f;

			texture[i + 6] = x2 + 0.5f;
			texture[i + 7] = y2 + 0.5f;
			
			texture[i + 8] = x3 + 0.5f;
			texture[i + 9] = y3 + 0.5f;
			
			texture[i + 10] = 0.5f;
			texture[i + 11] = 0.5f;
			
			// i + i/2 is 1.5 * i, which turns the texture step of 6 into the vertex step of 9.
			// Example: i = 6 gives offset 9, and i = 174 gives offset 261, whose last write is
			// vertex[278], under 540.
			vertex[(i + (i / 2)) + 0] = x1;
			vertex[(i + (i / 2)) + 1] = y1;
			vertex[(i + (i / 2)) + 2] = altitude + 0.5f;
			
			vertex[(i + (i / 2)) + 3] = x2;
			vertex[(i + (i / 2)) + 4] = y2;
			vertex[(i + (i / 2)) + 5] = altitude + 0.5f;
			
			vertex[(i + (i / 2)) + 6] = 0.0f;
			vertex[(i + (i / 2)) + 7] = 0.0f;
			vertex[(i + (i / 2)) + 8] = altitude + 0.0f;
			
			
			vertex[(i + (i / 2)) + 9] = x2;
			vertex[(i + (i / 2)) + 10] = y2;
			vertex[(i + (i / 2)) + 11] = altitude + 0.5f;
			
			// On the last pass j + 24 is 372 degrees, which wraps past 0 onto the first base
			// point.
			vertex[(i + (i / 2)) + 12] = x3;
			vertex[(i + (i / 2)) + 13] = y3;
			vertex[(i + (i / 2)) + 14] = altitude + 0.5f;
			
			vertex[(i + (i / 2)) + 15] = 0.0f;
			vertex[(i + (i / 2)) + 16] = 0.0f;
			vertex[(i + (i / 2)) + 17] = altitude + 0.0f;
			j += pas;
		}
	}
	}
