package com.telvarel;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyGLRenderer implements GLSurfaceView.Renderer {

	/** point de vue trace */
	private final static Logger logger = Logger.getLogger(MyGLRenderer.class);

	/** Used for debug logs. */
	@SuppressWarnings("unused")
	private static final String TAG = "MyGLRenderer";

	/** Grille du terrain */
	private GLGrille glGrille;

	private float TAILLE;
	private int width;
	private int height;
	private float aspect;
	/** Position du curseur */
	private Curseur3D curseur3D;
	private Reticule_3D reticule3D;
	@SuppressWarnings("unused")
	private TileLayerIGN calque_base;
	private Cone3D cone3d;
	public volatile float mAngle;
	private float pdeltax, pdeltay, translateY;
	// modelview + projection
	private float[] mMVPMatrix = new float[16];
	// projection
	private float[] mProjMatrix = new float[16];
	// vue
	private float[] mVMatrix = new float[16];
	private float[] mVMMatrix = new float[16];
	// matrice transformation
	private float[] mTransformationMatrix = new float[16];

	private Cont_3D parent;

	// instance courante
	public static MyGLRenderer myGLRenderer;
	/** Condition de mise à jour du terrain */
	private boolean terrainAChange = false;
	/** Condition de mise à jour de la texture */
	private boolean textureAChange = false;
	/** Repere 3D */
	private Repere3D repere3D;
	/** GLConte_ign */
	private Cont_ign cont_ign;

	/** Associer le renderer au conteneur 3D */
	MyGLRenderer(Cont_3D parent) {
		this.parent=parent;
		cont_ign=Cont_ign.getInstance();
		// The static reference always points to the renderer created last.
		myGLRenderer=this;
		logger.trace("MyGLRenderer");
	}

	/** Durée du dernier rendu, en nanosecondes */
	private long onDrawFrameTime;

	Reticule_3D getReticule(){
		return reticule3D;
	}

	/** Définir une action en post-initialisation */
	public void postInit(IGeometry3D terrain) {
		logger.trace("postInit");
	}

	/** Renvoyer le curseur 3D */
	Curseur3D getCurseur3D(){
		return curseur3D;
	}	

	/** Renvoyer le repère 3D */
	Repere3D getReperes3D(){
		return repere3D;
	}
	/** Définition de l'action du rendered à la création de la surface */
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		logger.trace("onSurfaceCreated");
		ModeleCartes.getInstance();
		/// Set the background frame color
		GLES20.glClearColor(0.0f, 0.5f, 0.5f, 1.0f);
		MyGLRenderer.checkGlError("glClearColor(0.0f, 0.0f, 0.0f, 0.5f)");
		TAILLE = 1.0f;
		glGrille= new GLGrille(cont_ign.getBitmap(),parent.getTerrain());
		reticule3D = new Reticule_3D(
				parent,Reticule.getInstance(),0.02f,
				Objet3D.Finition.TEXTURED);
		// repere 3D
		Mag_reperes_traces magasin_de_reperes=ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		repere3D = new Repere3D(parent);
		// curseur 3D
		curseur3D= new Curseur3D(parent,new ModeleCurseur3D(),0.03f);	
	}
	/** Fenetre modifiée */
	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		logger.trace("onSurfaceChanged");
		this.width=width;
		this.height=height;
		GLES20.glViewport(0, 0, width, height);
		MyGLRenderer.checkGlError("glViewport(0, 0, width, height)");
		// z-buffer
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		// With LEQUAL, a fragment at the same depth as one already drawn still passes, so objects
		// drawn later on the same surface stay visible.
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		GLES20.glDepthMask(true);
		// The camera needs the new surface size before it recomputes its position.
		parent.camera.setContext(width,height);
		parent.camera.setModeImmersion(false);
		parent.camera.recaler(parent.cx,parent.cy,parent.theta);
	}

	/** Une frame : dessin des obejts 3D */
	@Override
	public void onDrawFrame(GL10 unused) {
		long startTime = System.nanoTime();
		// When the container is not yet available, this frame only fetches it and draws nothing;
		// drawing starts on the next frame.
		if(cont_ign==null){
			cont_ign=Cont_ign.getInstance();
			return;
		}
		// Holds the texture name to free once the grid is rebuilt; 0 means there is nothing to
		// free, because GL never hands out texture name 0.
		int oldTexId=0;
		if(terrainAChange){
			if(glGrille!=null){
				oldTexId=glGrille.getTextureId();
			}
			// The new grid is built before the old texture is deleted, so the old name is still
			// valid when it is read and is freed only after it has been replaced.
			glGrille= new GLGrille(cont_ign.getBitmap(),parent.getTerrain());
			if(oldTexId>0){
				releaseGLTexture(oldTexId);
				oldTexId=0;
			}
			terrainAChange=false;
			// A new terrain changes the ground under the camera, so the camera is reset to the
			// current position and heading.
			parent.camera.recaler(parent.cx,parent.cy,parent.theta);
		}
		// A texture change keeps the grid and only swaps its texture id; the previous id is freed
		// afterwards, as with a terrain change.
		if(textureAChange){
			if(glGrille!=null){
				oldTexId=glGrille.getTextureId();
			}
			glGrille.majTextureId();
			if(oldTexId>0){
				releaseGLTexture(oldTexId);
			}
			textureAChange=false;
		}
		// The viewport is set again on every frame from the size last given to onSurfaceChanged.
		GLES20.glViewport(0, 0, width, height);
		MyGLRenderer.checkGlError("glViewport(0, 0, width, height)");
		GLES20.glClearDepthf(1.0f);
		GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
		parent.camera.majMatriceProjection(mProjMatrix);
		// Model matrix = rotation by theta around Z times translation, so the camera offset is
		// applied to vertices first and the rotation second.
		Matrix.setIdentityM(mTransformationMatrix, 0);
		Matrix.rotateM(mTransformationMatrix, 0,parent.theta,0,0,1);
		Matrix.translateM(mTransformationMatrix,0, -parent.camera.getTranslateX(),-parent.camera.getTranslateY(),0);
		parent.camera.majMatriceView(mVMatrix);
		// View times transformation, then projection times that result; multiplyMM is not
		// commutative, so this order fixes the final transform P*V*R*T.
		Matrix.multiplyMM(mVMMatrix, 0, mVMatrix, 0, mTransformationMatrix, 0);	
		//multiplication
		Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mVMMatrix, 0);	
		// This clear colour replaces the one set at surface creation, so frames are cleared to
		// cyan.
		GLES20.glClearColor(0.0f, 1.0f, 1.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT |GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glFlush();
		// grille
		glGrille.draw(mMVPMatrix);
		// UI
		// réticule 3D
		reticule3D.draw();
		// curseur 3D
		curseur3D.draw();
		// repère 3D
		repere3D.draw();
		// Time spent in this frame, from the start of the method including texture swaps, in
		// nanoseconds.
		onDrawFrameTime = System.nanoTime() - startTime;
	}

	/** Obtenir la grille OpenGL associe */
	GLGrille getGrille() {
		return glGrille;
	}

	/** Relâcher une texture opengl 

	 */
	public static void releaseGLTexture(int texId){
		// Must run on the GL thread that owns the context; the flush pushes the deletion to the
		// driver right away.
		int[] textures = new int[1];
		textures[0]=texId;
		GLES20.glDeleteTextures(1,textures, 0);
		MyGLRenderer.checkGlError("glDeleteTextures(1,textures, 0)");
		GLES20.glFlush();
	}

	// Méthodes d'interface après un évènement 3D
	/** Mettre à jour la texture */
	void majTexture(){
		textureAChange=true;
	}
	/** Mettre à jour le terrain */
	void majTerrain(){
		terrainAChange=true;
	}
	/** Charger la texte opengl qui correspond au bitmap notifié en Java */
	public static int loadGLTexture(Bitmap bitmap) {
		// generate one texture pointer
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		MyGLRenderer.checkGlError("glGenTextures(1, textures, 0)");
		// ...and bind it to our array
		logger.debug("loadGLTexture : "+textures[0]);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		MyGLRenderer.checkGlError("glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])");
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		MyGLRenderer.checkGlError("texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)");
		// Create Linear Filtered Texture
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		MyGLRenderer.checkGlError("glGenerateMipmap(GLES20.GL_TEXTURE_2D)");
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		MyGLRenderer.checkGlError("glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])");
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_LINEAR_MIPMAP_LINEAR);
		MyGLRenderer.checkGlError("glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MIN_FILTER,...");
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		MyGLRenderer.checkGlError("glBindTexture(GLES20.GL_TEXTURE_2D, textures[0])");
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_LINEAR);
		MyGLRenderer.checkGlError("glTexParameterf(GLES20.GL_TEXTURE_2D,GLES20.GL_TEXTURE_MAG_FILTER,...");

		// Edges are clamped so the texture does not repeat at the grid border.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
		MyGLRenderer.checkGlError("glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,....");
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);   
		MyGLRenderer.checkGlError("glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,...");

		// A name of 0 means glGenTextures produced no texture; the check comes only after the GL
		// calls, since checkGlError never fails.
		if (textures[0] == 0) {
			throw new RuntimeException("Error loading texture.");
		}
		return textures[0];
	}

	// Créer et compiler un shader à partir de son code source
	public static int loadShader(int type, String shaderCode){

		// créer le shader
		// version OpenGL ES 2 propre à Android
		int shader = GLES20.glCreateShader(type);

		// effectuer la compilation
		GLES20.glShaderSource(shader, shaderCode); 
		MyGLRenderer.checkGlError("glShaderSource(shader, shaderCode)");
		// Returns the shader handle whether or not compilation succeeded.
		GLES20.glCompileShader(shader);
		MyGLRenderer.checkGlError("glCompileShader(shader)");

		return shader;
	}
	// vérification des erreurs GL désactivée : renvoie toujours 0
	public static int checkGlError(String glOperation) {
		return 0;
	}
}
