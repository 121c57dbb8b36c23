package com.telvarel;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Classe représentant dans le conteneur les coordonnées du maillage et les textures
 */
public class Objet3D {
	protected	Cont_3D parent; // conteneur de l'objet
	protected int mPositionHandle;// position du vertex 
	/**
	 * 3 floats of 4 bytes each, which must match COORDS_PER_VERTEX.
	 */
	protected final int vertexStride = 12;// Nombre total d'octet par vertex
	protected float[] vertex; // maillage
	protected FloatBuffer vertexBuffer; // buffer pour les vertex d'opengl
	static final int COORDS_PER_VERTEX = 3; // nb cordonnées x,y,z
	
	
	static final int MTEXTURE_COORDINATE_DATASIZE = 2;

	// Composantes de la texture
	protected float[] texture; // les coordonnées dans la textures pour les
	// vertex
	
	protected FloatBuffer textureBuffer;// buffer
	protected Finition finition;// finition de l'objet
	protected int textureId;
	protected float[] color = { 1.0f, 1.0f, 1.0f, 1.0f }; // composante
															// RGBA en
															// cas de
															// finition
															// colored

	protected int mProgram;
	protected int mTextureUniformHandle;
	protected int mColorHandle;
	protected int mTextureCoordinateHandle;

	
	protected final String vertexShaderCode =
			// This matrix member variable provides a hook to manipulate
			// the coordinates of the objects that use this vertex shader
			"attribute vec2 a_TexCoordinate;"+
					"varying vec2 v_TexCoordinate;"+
					"uniform mat4 uMVPMatrix;" +
					"attribute vec4 vPosition;" +
					"void main() {"+
					// the matrix must be included as a modifier of gl_Position
					// Note that the uMVPMatrix factor *must be first* in order
					// for the matrix multiplication product to be correct.
                    "  v_TexCoordinate = a_TexCoordinate;"+
					"  gl_Position = uMVPMatrix * vPosition ;" + "}";


	// Shader d'un fragment
	protected final String fragmentShaderCode =
			"precision mediump float;"
					+"uniform sampler2D u_Texture;"  
					+"uniform vec4 vColor;" +"varying vec2 v_TexCoordinate;"
					+"void main() {gl_FragColor = texture2D(u_Texture, v_TexCoordinate);}";

	protected final String fragmentShaderCodeColored =
		"precision mediump float;"
                +"uniform sampler2D u_Texture;"
				+ "uniform vec4 vColor;"
			+ "varying vec2 v_TexCoordinate;"			
                + "void main() {gl_FragColor = vColor;"
                + "}";


	protected int mMVPMatrixHandle;

	protected float[] mMVPMatrix = new float[16];

	protected float [] mTransformationMatrix = new float[16]; //matrice de transformation du vertex

	protected float theta=0.0f; // rotation de l'objet lui même
	
	protected float positionEX; // position en coordonnées écran X
	protected float positionEY; // position en coordonnées écran Y
	protected float positionGX; // position en coordonnées grille X (pour le
								// cacul d'altitude)
	protected float positionGY; // position en coordonnées grille Y
	float altitude; // altitude associée à position GX,GY

	protected IModele3D modele; // trace,repere ou segment correspondant à l'objet 3D


	protected float correctionAltitude=0;
	protected static final Logger logger = Logger.getLogger(Objet3D.class);
	protected float reduction = 1; // au pire pas de réduction


	/**
	 * Texture taken from the model; with no model the tuile_hs tile is used. If no bitmap is
	 * found, textureId stays 0.
	 */
	Objet3D(Cont_3D parentCour,IModele3D modele, Finition finition ) { // texture issue du modèle
		this.finition = finition;
		this.modele = modele;
		this.parent = parentCour;
		Bitmap bitmap;
		if (modele != null)
			bitmap = modele.getTextureBitmap();
		else
			bitmap = BitmapPool.tuile_hs;

		if (bitmap != null) {
			textureId = MyGLRenderer.loadGLTexture(bitmap);
		}
		init();
	}
	Objet3D(Cont_3D parentCour,IModele3D modele, Bitmap texture, Finition finition ) { // texture fournie
		this.finition = finition;
		this.modele = modele;
		this.parent = parentCour;

		if (texture != null) {
			textureId = MyGLRenderer.loadGLTexture(texture);
		}
		init();
	}

	// initialisation de la position en fonction de la position de la trace
	// calcul de l'altitude par la grille,
	// correction altitude passe indique de quelle hauteur doit être positionné
	// le centre du cylindre selon les axes Z
	void majPosition() {
		majPosition(this.modele);
	}

	// initialisation de la position en fonction de la position de la trace
	// calcul de l'altitude par la grille,
	// correction altitude passe indique de quelle hauteur doit être positionné
	// le centre du cylindre selon les axes Z
	void majPosition(IModele3D modeleCour) {
		ModeleCartes modele = ModeleCartes.getInstance();
		// Side of the grid in 3D units: grid count times 256-pixel tiles times the resolution.
		float coteEcran3D = modele.getCoteGrille() * 256 * modele.getIGNResolution();
		
		float coordX=0,coordY=0;
		// A model with no position falls back to coordinates 0,0 rather than stopping the draw.
		try {
			coordX = (float) modeleCour.getPositionMercator().getX();
			coordY = (float) modeleCour.getPositionMercator().getY();
		}
		catch(NullPointerException e) {
			
		}
		
		// Screen position includes the camera translation; the grid position below leaves it out
		// because altitude is looked up on the terrain grid.
		positionEX = (coordX - parent.camera.getCentreX()) / coteEcran3D
				- parent.camera.getTranslateX();
		positionEY = (coordY - parent.camera.getCentreY()) / coteEcran3D - parent.camera.getTranslateY();

		positionGX = (coordX - parent.camera.getCentreX()) / coteEcran3D;
		positionGY = (coordY - parent.camera.getCentreY()) / coteEcran3D;

		altitude = parent.getTerrain().getAltitude(positionGX, positionGY)
				+ correctionAltitude;

	}

	void init() {
		// Must run first: subclasses fill vertex and texture here, and vertex is used without a
		// null check below.
		construireMaillage();

		
		// Chargement de la texture pour l'objet 3D
		if (this.texture != null) {
			// OpenGL reads from native memory, so the buffers must be direct and in native byte
			// order.
			ByteBuffer bb = ByteBuffer.allocateDirect(
					// (number of coordinate values * 4 bytes per float)
					this.texture.length * 4);
			// use the device hardware's native byte order
			bb.order(ByteOrder.nativeOrder());

			// create a floating point buffer from the ByteBuffer
			textureBuffer = bb.asFloatBuffer();
			// add the coordinates to the FloatBuffer
			textureBuffer.put(this.texture);
			// set the buffer to read the first coordinate
			textureBuffer.position(0);

		}

		// chargement du vertexBuffer;

		ByteBuffer bb = ByteBuffer.allocateDirect(
				// (number of coordinate values * 4 bytes per float)
				vertex.length * 4);
		// use the device hardware's native byte order
		bb.order(ByteOrder.nativeOrder());

		// create a floating point buffer from the ByteBuffer
		vertexBuffer = bb.asFloatBuffer();
		// add the coordinates to the FloatBuffer
		vertexBuffer.put(vertex);
		// set the buffer to read the first coordinate
		vertexBuffer.position(0);


		int vertexShader = MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);

		// prepare shaders and OpenGL program
		int fragmentShader = 0;

		// Each finish has its own fragment shader: TEXTURED samples the texture, COLORED paints
		// the uniform color.
		switch (finition) {
		case TEXTURED:
			fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
			break;

		case COLORED:
			fragmentShader = MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCodeColored);
			break;

		}


		mProgram = GLES20.glCreateProgram();             // create empty OpenGL Program
		GLES20.glAttachShader(mProgram, vertexShader);   // add the vertex shader to program
		GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader to program
		// The binding must come before linking to take effect.
		GLES20.glBindAttribLocation ( mProgram, 0, "a_TexCoordinate" );
		GLES20.glLinkProgram(mProgram);                  // creates OpenGL program executables
	
		GLES20.glUseProgram(mProgram);

		  // Get the attribute location

		mTextureCoordinateHandle = GLES20.glGetAttribLocation ( mProgram, "a_TexCoordinate" );
		mTextureUniformHandle = GLES20.glGetUniformLocation ( mProgram, "u_Texture" );

		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

		mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
	}

	// mise à jour de la matrice de transformation commune aux dessins
	void calculerMatriceRendu() {

		float[] matriceProjection = new float[16];
		float[] matriceView = new float[16];
		float[] mMatrixeTemporaire = new float[16];

		// Calculer la matrice de projection à partir des paramètres opengl de
		// projection
		parent.camera.majMatriceProjection(matriceProjection);

		// Calculer la matrice de transformation du modèle
		Matrix.setIdentityM(mTransformationMatrix, 0);
		// The container rotation is applied before the translation, so objects turn around the
		// scene origin rather than their own centre.
		Matrix.rotateM(mTransformationMatrix, 0, parent.theta, 0.0f, 0.0f, 1.0f);

		Matrix.translateM(mTransformationMatrix, 0, positionEX, positionEY, altitude);


		// Subclass changes are applied in the object's local frame, after it has been placed.
		effectuerTransformationsLocales(mTransformationMatrix);

		// Calculer la matrice view avec les paramètres de la caméra
		parent.camera.majMatriceView(matriceView);

		// Calculer la matrice de transformation Vue-Modèle
		Matrix.multiplyMM(mMatrixeTemporaire, 0, matriceView, 0, mTransformationMatrix, 0);

		// MVP equals projection times view times model, in this order.
		Matrix.multiplyMM(mMVPMatrix, 0, matriceProjection, 0, mMatrixeTemporaire, 0);

	}

	// suppression des éléments opengl
	void clean() {

	}
	public void draw(IModele3D modele,int texture) {
		logger.debug("Objet3D draw "+modele+" "+texture);

		majPosition(modele);
		calculerMatriceRendu();
		_draw(mMVPMatrix, texture);
	}
	public void draw(IModele3D modele) {
		majPosition(modele);
		calculerMatriceRendu();
		_draw(mMVPMatrix);
	}
	// dessin de l'objet avec la matrice de transformation sans effectuer les
	// transformations
	public void draw(float[] mTransformationMatrix) {
		majPosition();
		_draw(mTransformationMatrix);
	}


	public void draw() { // avec calcul des transformations
	majPosition();
	calculerMatriceRendu();
	_draw(mMVPMatrix);
}

	public void _draw(float[] mTransformationMatrix ) {
		_draw(mTransformationMatrix,textureId);
	}
	public void _draw(float[] mTransformationMatrix,int textureId) {
		// Add program to OpenGL environment
		GLES20.glUseProgram(mProgram);

		// Prepare the triangle coordinate data
		GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer );
		GLES20.glEnableVertexAttribArray(mPositionHandle);

		// Set the active texture unit to texture unit 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

		// Bind the texture to this unit.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// Tell the texture uniform sampler to use this texture in the shader by
		// binding to texture unit 0.
		GLES20.glUniform1i(mTextureUniformHandle, 0);

		// Texture coordinates are set only when the subclass built them; a colored mesh can leave
		// them null.
		if (this.texture != null) {

			// Prepare the texture coordinates
			GLES20.glVertexAttribPointer(mTextureCoordinateHandle, MTEXTURE_COORDINATE_DATASIZE, GLES20.GL_FLOAT, false,
					0, textureBuffer);
			GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
		}

		// Set color for drawing the triangle
		GLES20.glUniform4fv(mColorHandle, 1, color, 0);

		// get handle to shape's transformation matrix
		mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");

		// Apply the projection and view transformation
		GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mTransformationMatrix, 0);

		// Draw the triangle
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertex.length / COORDS_PER_VERTEX);

	}

	void construireMaillage() {
	}

	// effectuer les transformations supplémentaire de l'objet (si elles
	// existent)
	void effectuerTransformationsLocales(float[] mMatrixTransformation) {

	}

	enum Finition {
		COLORED, TEXTURED
	}
}
