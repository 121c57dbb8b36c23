/*
 * Uploads a terrain mesh into direct buffers and a linked shader program, then draws it as one
 * textured triangle strip. The constructor copies the vertices, texture coordinates and indices
 * once and loads the map bitmap as a texture. majTextureId can reload that texture later, and draw
 * binds everything again for each frame. Every GLES20 call needs the renderer's current GL
 * context, so construction, reloading and drawing belong on that thread.
 */
package com.telvarel;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Grille du terrain 3D : le maillage que Cont_3D calcule (IGeometry3D : sommets x,y,z, coordonnées
 * de texture, indices d'un triangle strip) habillé de l'image de la carte 2D de Cont_ign.
 */
class GLGrille {

	private static final Logger logger = Logger.getLogger(GLGrille.class);

	/**
	 * The vertex stage passes the texture coordinate through and places each vertex with the MVP
	 * matrix; the fragment stage paints the sampled texel.
	 */
	private static final String vertexShaderCode =
			"uniform mat4 uMVPMatrix;attribute vec4 vPosition;attribute vec2 a_TexCoordinate;"
			+ "varying vec2 v_TexCoordinate;"
			+ "void main() {v_TexCoordinate = a_TexCoordinate; gl_Position = uMVPMatrix * vPosition;}";
	private static final String fragmentShaderCode =
			"precision mediump float;uniform sampler2D u_Texture;varying vec2 v_TexCoordinate;"
			+ "void main() {gl_FragColor = texture2D(u_Texture, v_TexCoordinate);}";

	/** L'image de la carte, que Cont_ign redessine en place. */
	private final Bitmap bitmap;
	private final FloatBuffer vertexBuffer, textureBuffer;
	private final ShortBuffer indexBuffer;
	/**
	 * Number of indices actually used, which can be smaller than the index array; only that many
	 * are copied and drawn.
	 */
	private final int nbIndices;
	private final int mProgram;
	private int textureId;

	GLGrille(Bitmap bitmap, IGeometry3D terrain) {
		this.bitmap = bitmap;
		vertexBuffer = tampon(terrain.getVertex());
		textureBuffer = tampon(terrain.getTexture());
		nbIndices = terrain.getIndexesLength();
		// Two bytes per short index, so 600 indices take 1200 bytes.
		indexBuffer = ByteBuffer.allocateDirect(nbIndices * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		// Rewound after put, so GL reads from the first index.
		indexBuffer.put(terrain.getIndexes(), 0, nbIndices).position(0);

		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, MyGLRenderer.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode));
		GLES20.glAttachShader(mProgram, MyGLRenderer.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode));
		GLES20.glLinkProgram(mProgram);
		majTextureId();
		logger.debug("GLGrille : " + nbIndices + " indices, texture " + textureId);
	}

	/** OpenGL lit en mémoire native : tampons directs dans l'ordre d'octets de la machine. */
	private static FloatBuffer tampon(float[] valeurs) {
		// Four bytes per float, so 300 values take 1200 bytes.
		FloatBuffer fb = ByteBuffer.allocateDirect(valeurs.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(valeurs).position(0);
		return fb;
	}

	int getTextureId() {
		return textureId;
	}

	/**
	 * Charge l'image actuelle de la carte dans une nouvelle texture ; MyGLRenderer libère l'ancienne.
	 * Le verrou de Cont_ign évite de lire l'image pendant qu'elle est redessinée.
	 */
	void majTextureId() {
		synchronized (Cont_ign.mutexBitmap) {
			textureId = MyGLRenderer.loadGLTexture(bitmap);
		}
	}

	void draw(float[] mvpMatrix) {
		GLES20.glUseProgram(mProgram);
		// Attribute and uniform locations are looked up again on each draw.
		int positionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
		GLES20.glVertexAttribPointer(positionHandle, Objet3D.COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(positionHandle);
		int textureHandle = GLES20.glGetAttribLocation(mProgram, "a_TexCoordinate");
		GLES20.glVertexAttribPointer(textureHandle, Objet3D.MTEXTURE_COORDINATE_DATASIZE, GLES20.GL_FLOAT, false, 0, textureBuffer);
		GLES20.glEnableVertexAttribArray(textureHandle);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		// The sampler reads texture unit 0, where textureId has just been bound.
		GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "u_Texture"), 0);
		// Not transposed: the matrix is passed as stored, column by column, as OpenGL expects.
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uMVPMatrix"), 1, false, mvpMatrix, 0);

		GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, nbIndices, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
		// The arrays are disabled after the draw, so the next program does not find them still
		// enabled.
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(textureHandle);
	}
}
