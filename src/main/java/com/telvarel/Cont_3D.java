package com.telvarel;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;

import com.telvarel.ign.data.IgnGeoplateformeTileUrlBuilder;
import com.telvarel.ign.data.TileMatrixSet;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

/**
 * Vue 3D.
 * <p>
 * terrain indexe par theta et phi
 * <p>
 * Noter que pour afficher un terrain de varietes : 1/ il faut que le terrain
 * depasse les bords de l'ecan (ce qui permets de voir les variations et la
 * continuite haute du terrain) 2/ Par contre, il ne faut pas que cet avantage
 * (mis en oeuvre facilement en mettant une echelle de 4 ou 5) soit un
 * handicap : en mettant l'echelle en haut, on se retrouve a 10 degres du point
 * de vue et la vision ne porte pas au loin
 * <p>
 * TODO : il faut que phi nait une valeur >= 20 (la desactivation des triangles etant couteuse)
 * <p>
 * A regarder de pres : comment épurer les données en entrée (qui donnent un terrain avec
 * plein de dénivelé qui ne sont pas toujours bien trainsformées)
 */
public class Cont_3D extends GLSurfaceView implements Runnable
{
	private static final Logger logger = Logger.getLogger(Cont_3D.class);

	private int runcpt;

	private static Cont_3D cont_3D;

	static final float INIT_SCALE = 50;
	static final float INIT_SCALE_IMM = 20;

	static final float MIN_SCALE = 10;
	static final float MAX_SCALE = 500;

	static final float MIN_PHI = 20;
	static final float MAX_PHI = 90;

	/*
	 * Memo : le rendu 3D demande une geometrie qui depend a la fois de la
	 * position dans la bbox_totale et de la direction de visée
	 */

	private short[] dt_ix;
	private float[] dt_plan_x, dt_plan_y, dt_plan_z;

	/**
	 * Coordonnees de texture
	 */
	private float[] dt_text_coo;

	private Bbox bbox_totale;

	private meta_MNT meta_3d = new meta_MNT();

	TileIGN t_centre; // tuile centrale (on conserve sa bbox et son origine)

	private MyGLRenderer mRenderer;
	private Scroller flinger;

	Point centre_ecran;

	private int flingLastX;
	private int flingLastY;

	private final Handler handler = new Handler();
	private final Handler handler2 = new Handler();

	// scroll en 2D = deplacement du point regarde
	private float translate2DX = 0;
	private float translate2DY = 0;

	public float phi; // de 20 à 90 (180, c'est simple : theta= 180 - theta)
	public float theta;

	TileLayerIGN pseudo_couche;

	private DockButton bZoomIn;
	private DockButton bZoomOut;
	private DockButton bCamera;
	private DockButton bBaisser;
	private DockButton bRelever;

	public Camera camera;

	// changement de scale
	private float scaleX, scaleY, scaleXImm, scaleYImm;

	private Cont_ign cont_ign;

	boolean construction_latente;

	// vue subjective ou objective ?
	boolean cam_subjective;

	private byte qual_3d;

	double maxi_cam_x;

	private Size dim_carte;


	// premier calcul du terrain
	boolean prem;
	// coordonnees du centre de la tuile centrale (origine de l'ecran)
	float cx, cy;
	float cprex, cprey;
	float deltax, deltay;
	float deltacx, deltacy;
	

	private IGeometry3D terrain;

	private LinearLayout dock;

	private GestureDetector gestureDetector;

	protected MyScaler myScaleMonitor;

	private ScaleGestureDetector mysgd;

	double yFov_cour;

	static enum GESTE
	{
		NULL, SCALE, SCROLL, DSCROLL, LONGDTOUCH
	};

	// une variable par listener (dans l'idéal, c'est ainsi qu'il faudrait faire)
	// mais marche déjà plutot pas mal comme ça !
	GESTE gestePre = GESTE.SCROLL;
	GESTE gesteCour = GESTE.SCROLL;

	
	
	private ProgressBar calculTerrainProgress;
		
	private double		scrollX;
	private double		scrollY;
	boolean 			blocage_posi;
	boolean         	rotation_auto;
	boolean         	bloquerLaMajTexture=false;
	
	// TODO : rendre cela un peu plus propre

	public Cont_3D(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public Cont_3D(Context context)
	{
		super(context);
		init();
	}

	static Cont_3D getInstance(){
		return cont_3D;
	}
	
	static void clearInstance(){
		cont_3D = null;
	}
	
	public void run()
	{
		/********** Le Scroller ************/

		boolean cont;

		// One step of the fling animation. cont is false once the Scroller has stopped, and that
		// ends the posting loop below.
		if (!flinger.isFinished() && flinger.computeScrollOffset())
		{
			cont = true;
		}
		else
		{
			cont = false;
		}

		// In DSCROLL the fling moves the point being looked at. Otherwise the horizontal fling
		// turns the view, at 10 pixels of scrollX per degree of theta.
		if (gesteCour == GESTE.DSCROLL)
		{
			/* scroll 2D */
			translate2DY += flingLastY - flinger.getCurrY();
			translate2DX -= flingLastX - flinger.getCurrX();
			
			camera.translateXY(flingLastX - flinger.getCurrX(),flingLastY - flinger.getCurrY(),theta);
			
		}
		else
		{
			/* scroll 3D translation */
			scrollX += (flingLastX - flinger.getCurrX());

		}

		// The last positions are stored so that each step uses only the movement since the
		// previous step.
		flingLastX = flinger.getCurrX();
		flingLastY = flinger.getCurrY();

		if (runcpt++ % 1000 == 0)
		{
			logger.debug("run " + cont + " " + gesteCour);
		}

		// option pour le scroll 3D

		theta = Geo_coords.modulo360(scrollX / 10.0);

		requestRender();

		if (cont)
		{
			// Post On the main thread
			handler.post(this);
		}
		else
		{
			if (gesteCour == GESTE.DSCROLL)
			{
				// When the pan ends, the screen translation is rotated by theta into map axes
				// before it goes to cont_ign. With theta = 90, deltax = translate2DY and deltay =
				// -translate2DX.
				deltax = translate2DX * (float) Math.cos(Math.toRadians(theta)) + translate2DY * (float) Math.sin(Math.toRadians(theta));
				deltay = -translate2DX * (float) Math.sin(Math.toRadians(theta)) + translate2DY * (float) Math.cos(Math.toRadians(theta));
				camera.resetDeltaCurseur();

				gestePre = gesteCour;
				gesteCour = GESTE.SCROLL;
				cont_ign.handleScroll(deltax, -deltay, 0);
				// The translation is reset after the hand-off, so the next pan starts from zero.
				translate2DY = 0;
				translate2DX = 0;
				cont_ign.postScrollHook(true,2);
			}
			
			
			
		}

	}


	public float getScaleX()
	{
		if (camera.getModeImmersion()) return scaleXImm;
		else
			return scaleX;
	}

	public float getScaleY()
	{
		if (camera.getModeImmersion()) return scaleYImm;
		else
			return scaleY;
	}


	Bbox getGrilleBox()
	{
		return bbox_totale;
	}
	
	int getDockHeight(){
		return dock.getHeight();
	}
	
	IGeometry3D getTerrain()
	{
		return terrain;
	}

	public MyGLRenderer getRenderer()
	{
		return mRenderer;
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		
		// All three detectors see every event: scale first, then the pointer count, then the
		// gesture detector. onScroll relies on the gesture state set by the scale listener.
		boolean reponse = mysgd.onTouchEvent(event);
		logger.debug("onTouchEvent " + reponse + " " + event.getActionMasked());
		// apres, il restera à faire le scroll
		gestureListener.myOnTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		
		// Same hand-off as at the end of a fling, for a pan released without a fling. The texture
		// refresh stays blocked until jobMajTerrain clears the flag.
		if (gesteCour == GESTE.DSCROLL && event.getActionMasked() == MotionEvent.ACTION_UP && flinger.isFinished())
		{
			logger.debug("onTouchEvent");
			deltax = translate2DX * (float) Math.cos(Math.toRadians(theta)) + translate2DY * (float) Math.sin(Math.toRadians(theta));
			deltay = -translate2DX * (float) Math.sin(Math.toRadians(theta)) + translate2DY * (float) Math.cos(Math.toRadians(theta));

			camera.resetDeltaCurseur();
			
			gestePre = gesteCour;
			gesteCour = GESTE.SCROLL;

			bloquerLaMajTexture  = true;
			
			cont_ign.handleScroll(deltax, -deltay, 0);
			logger.debug("***************************     " + deltax + " " + deltay);

			translate2DY = 0;
			translate2DX = 0;
			cont_ign.postScrollHook(true,2);
		}

		return true;
	}


	void init()
	{

		// The static instance is always the view constructed last. It is what majTextureStatic and
		// getInstance use.
		cont_3D = this;
		System.out.println("Cont_3D : setEGLContextClientVersion");
		// The GLES version and the config chooser must be set before setRenderer. The render mode
		// can only be set after it.
		setEGLContextClientVersion(2);

		int niveauQualite = SettingsRepository.get(IntSetting.OPENGL_CONF);

		// Setting values 1 and 2 ask for RGBA8 with a 16-bit or 24-bit depth buffer. Any other
		// value keeps the GLSurfaceView default config.
		switch (niveauQualite)
		{
			case 1:
				setEGLConfigChooser(8, 8, 8, 8, 16, 0);
				logger.trace("setEGLConfigChooser(8, 8, 8, 8, 16, 0)");
				break;
			case 2:
				setEGLConfigChooser(8, 8, 8, 8, 24, 0);
				logger.trace("setEGLConfigChooser(8, 8, 8, 8, 24, 0)");
				break;

			default:
				break;
		}

		// On met un depth buffer pour que les triangles qui sont derriere
		// ne soient pas representés


		mRenderer = new MyGLRenderer(this);
		logger.trace("cont_3D ------ 3");

		// Set the Renderer for drawing on the GLSurfaceView
		setRenderer(mRenderer); // -------->> onSurfaceCreated appelé ici
		logger.trace("cont_3D ------ 4");

		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		logger.trace("cont_3D ------ 5");

		

		gestureListener = new MyGestureListener();
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		flinger = new Scroller(getContext());	// TODO : transférer ce qui est « flinger » dans Camera.java

		scrollX = 0;
		scrollY = 200;

		theta = Geo_coords.modulo360(scrollX / 10.0);
		// scrollY = 200 gives phi = 20 degrees, which is the lowest tilt allowed (MIN_PHI).
		phi = Geo_coords.modulo360(scrollY / 10.0);

		myScaleMonitor = new MyScaler();
		mysgd = new ScaleGestureDetector(getContext(), myScaleMonitor);

		scaleY = INIT_SCALE;
		scaleX = INIT_SCALE;
		scaleYImm = INIT_SCALE_IMM;
		scaleXImm = INIT_SCALE_IMM;

		cont_ign = Cont_ign.getInstance();
		cont_ign.setGrilleObserver(this);

		
		pseudo_couche = new TileLayerIGN(100,48,new BitmapPool(1));

		cy = 0;
		cprey = 0;
		cx = 0;
		cprex = 0;

		deltay = 0;
		deltax = 0;

		prem = true;

		cont_ign.postZoomHook(0);	
		
	}

	
	// TODO : il faut sans doute faire ici apparaitre l'image de présentation
	void postInit(Activity act)
	{
	
		logger.debug("Cont_3D postInit");
	
		geom_terrain(1);
	
		camera = new Camera(this, terrain);
		logger.debug("Terrain initial  : " + terrain);

		calculTerrainProgress = act.findViewById(R.id.terrain_progress);

		dock = (LinearLayout) act.findViewById(R.id.dock_outils);

		bCamera = act.findViewById(R.id.camerasub);
		bZoomOut = act.findViewById(R.id.zoom_out);
		bZoomIn = act.findViewById(R.id.zoom_in);
		bBaisser = act.findViewById(R.id.baisser);
		bRelever = act.findViewById(R.id.relever);

		calculTerrainProgress.setVisibility(View.INVISIBLE);

		bCamera.setAction(new ActionBoutonTelvarel("bCamera")
		{

			public void exec()
			{
				camera.setModeImmersion(!camera.getModeImmersion());
				requestRender();

			}

		}, getResources().getString(R.string.camera_subversive));


		bZoomIn.setAction(new ActionBoutonTelvarel("bZoomIn")
		{

			public void exec()
			{
				cont_ign.postZoomHook(1);
				
				majTerrain("bZoomIn");
				
			}}, getResources().getString(R.string.zoom_in));

		bZoomOut.setAction(new ActionBoutonTelvarel("bZoomOut")
		{

			public void exec()
			{
				cont_ign.postZoomHook(-1);
				majTerrain("bZoomOut");
			}}, getResources().getString(R.string.zoom_out));

		
		// TODO : essayer avec long press et intervalle
		bBaisser.setAction(new ActionBoutonTelvarel("bBaisser")
		{

			public void exec()
			{
				camera.setZVise(1);
				requestRender();
				
			}
		}, "");

		bRelever.setAction(new ActionBoutonTelvarel("bRelever")
		{

			public void exec()
			{
				camera.setZVise(-1);
				requestRender();
			}}, "");

		// On crée l'image de départ
		mRenderer.postInit(terrain);
		
	}

	
    /***************************************************** MISE A JOUR DU TERRAIN *********************************/
    
	void majTerrain(String appelant){
		
		try {
			calculTerrainProgress.setVisibility(View.VISIBLE);		// ATTENTION : ne fonctionne que si l'interface graphique tourne toujours, ce qui n'est pas le cas apres un "changement de vue"
		}catch(Exception e){
		}
		
		logger.debug("majTerrain par "+appelant);
		// Removing the pending job first means that a burst of requests results in a single
		// rebuild.
		handler2.removeCallbacks(jobMajTerrain);
		handler2.post(jobMajTerrain);
		
	}
	
	Runnable jobMajTerrain = new Runnable(){
		
		public void run(){
			logger.debug("Debut majTerrain ");
			
			geom_terrain(1);			// TODO rendre cela un peu plus propre
			mRenderer.majTerrain();
			
			// Texture refreshes blocked during a pan or fling are allowed again once the new
			// terrain is built.
			bloquerLaMajTexture = false;
			requestRender();
		
			logger.debug("fin majTerrain : "+terrain);
			
			calculTerrainProgress.setVisibility(View.INVISIBLE);
		}
	};
	

	
	Runnable jobMajTexture = new Runnable(){
		
		public void run(){
			logger.debug("Debut majTexture ");
			mRenderer.majTexture();
			requestRender();
			logger.debug("fin majTexture :  "+terrain);
		}
	};

	
	public static void majTextureStatic(){
		logger.debug("majTextureStatic");
		if (cont_3D != null){
			cont_3D.majTexture();
		}

	}
	
	void majTexture(){

		// While bloquerLaMajTexture is set (from a pan or fling until the next terrain rebuild),
		// texture requests are dropped, not queued.
		if(!bloquerLaMajTexture){		
			logger.debug("majTexture");
			handler2.post(jobMajTexture);
		}

	}
	
	
	

    /***************************************** GESTION DE LA GEOMETRIE ******************************************************/
	
	// a prevoir le calcul des sommets
	// initialise ou complete dt_plan_z

	// ETAPES DU CALCUL DE LA GEOMETRIE

	// 1/ plaquage dans l'espace de dalles de 256 x 256 pixels
	// 2/ normalisation de l'espace de sorte que les valeurs z demeurent normalisées entre z = 0 et z= 1
	// pour cela une translation des z, certes, mais surtout une mise à l'échelle de la grille en x et en y
	//    et une variable en z (permettant d'augmenter ou de diminuer le relief)

	// echelle en couches == 5

		

	void geom_terrain(float tailleTerrain)
	{

		
		// The old vertex count is read before construire_plan_z, because that call rewrites
		// meta_3d.n_vert. The comparison below needs the value from before the rebuild.
		int n_vert = meta_3d.n_vert;

		dt_plan_z = construire_plan_z(meta_3d);  // génère seulement z, x et y ne changent pas
		logger.debug("geom_terrain : "+meta_3d);
		
		// The x, y, texture and index arrays depend only on the grid size. They are rebuilt only
		// when the vertex count changes or on the first call; otherwise only the heights are
		// replaced.
		if (n_vert != meta_3d.n_vert || terrain == null)
		{

			/*** INITIALISATION DES TABLEAUX *****/
			
			dt_plan_x = new float[meta_3d.n_vert];
			dt_plan_y = new float[meta_3d.n_vert];
			dt_text_coo = new float[2 * meta_3d.n_vert];

			// This divides by n_vert_x - 1 and n_vert_y - 1, so each axis needs at least 2
			// vertices. The no-MNT branch of construire_plan_z uses exactly 2 x 2.
			final float pasX = 1.0f / (meta_3d.n_vert_x - 1);
			final float pasY = 1.0f / (meta_3d.n_vert_y - 1);
			
			float[] dt_plan_x = this.dt_plan_x ;
			float[] dt_plan_y = this.dt_plan_y ;
			float[] dt_text_coo = this.dt_text_coo ;
			
			float2 coo = new float2(0,0);
			float  yPos = 0.5f;

			float xPos;
			
			for (int ligne = 0; ligne < meta_3d.n_vert_y; ligne++)
			{
				// The grid spans -0.5 to 0.5 in x, with y going from 0.5 down to -0.5, both scaled
				// by tailleTerrain. The texture coordinates go from 0 to 1, with the texture y
				// increasing as the plan y decreases.
				xPos = -0.5f;

				for (int colonne = 0; colonne < meta_3d.n_vert_x; colonne++)
				{

					dt_plan_x[meta_3d.n_vert_x * ligne + colonne] = xPos * tailleTerrain;
					xPos += pasX;

					dt_plan_y[meta_3d.n_vert_x * ligne + colonne] = yPos * tailleTerrain;

					dt_text_coo[meta_3d.n_vert_x * (ligne * 2) + colonne * 2] = coo.x;
					dt_text_coo[meta_3d.n_vert_x * (ligne * 2) + colonne * 2 + 1] = coo.y;
					coo.x += pasX;

				}
				yPos = (yPos) - pasY ;

				coo.y += pasY;
				coo.x = 0;
			}
			
			// Construction de l'IBO du terrain
			final int nbIndices = 2 *( meta_3d.n_vert - meta_3d.n_vert_x + meta_3d.n_vert_y  - 2);
						
			if (nbIndices > 65536)
			{
				logger.debug("Construction de l'IBO du terrain - depassement des SHORTS : " + nbIndices);
			}
			
			// Triangle-strip index count for the whole grid. Each band between two rows takes 2 *
			// n_vert_x indices, there are n_vert_y - 1 bands, and each join between bands adds 2
			// degenerate indices. That gives 2 * (n_vert - n_vert_x + n_vert_y - 2); for a 3 x 3
			// grid, 2 * (9 - 3 + 3 - 2) = 14, which is 12 band indices plus 2 for the single join.
			final short[] indices = new short[nbIndices];
			dt_ix = indices;
			
			short offset = 0;
			int k = 0;
			short shexVal;
			for ( int ligne = 0; ligne < meta_3d.n_vert_y - 1; ligne++ )
			{
	            for (short colonne = 0; colonne < meta_3d.n_vert_x; colonne++ ) {
	            	// Indices alternate between a vertex in the current row and the vertex
	            	// directly below it, so each band is drawn as one strip going from left to
	            	// right.
	            	indices[ k++ ] = shexVal = (short) (offset + colonne);
	            	indices[ k++ ]  = (short )(shexVal + meta_3d.n_vert_x);
	            }
	            offset += meta_3d.n_vert_x;
	            // Between two bands, the last index is repeated and the first vertex of the next
	            // row is added. This makes zero-area triangles that chain the bands into one
	            // strip. The last band gets no join, which keeps k equal to nbIndices.
	            if ( ligne < meta_3d.n_vert_y - 2 )
	            {
	            	// triangles degeneres pour enchainer les bandes
	            	indices[ k++ ] = indices[ k-2 ];
	            	indices[ k++ ] = offset;
	            }
			}
			
			

			terrain = new Geometry3D(dt_text_coo, dt_plan_x, dt_plan_y, dt_plan_z, dt_ix, meta_3d);

			logger.debug("Geometry3D constructor");
				
		}
		else
		{
			terrain.setPlanZ(dt_plan_z);
			logger.debug("Geometry3D setPlanZ");
		}


	}

	void vDSP_vsadd(float[] in,int stridei,float x,float[] out,int strideo,int nb){
		logger.debug("vDSP_vsadd ");
		for(int i = 0; i < nb; i++){
			out[i] = in[i] + x;
		}

	}

	
	void vDSP_vfill(float x,float[] out,int strideo,int nb){
		logger.debug("vDSP_vfill ");
		for(int i = 0; i < nb; i++){
			out[i] = x;
		}
		
	}

	/**
	 * Copie une dalle du MNT dans le tableau de destination.
	 * 
	 * Pour Pyramide_30, une ligne a 256 pixels
	 */
	void vDSP_mmov(Pyramide_30.Bil32 source,float[] desti,
			int iYsource,int iXsource,
			int iYdesti,int iXdesti,
			int nbitemParRangee,int nbRangee,
			int tailleLigneSource,int tailleLigneDesti,int maxLigneDesti){
		
		logger.debug("vDSP_mmov ");
		logger.debug(String.format("iYsource %d iXsource %d iYdesti %d iXdesti %d nbitemParRangee %d nbRangee %d tailleLigneSource %d tailleLigneDesti %d\n",
				iYsource,iXsource,iYdesti,iXdesti,nbitemParRangee,nbRangee,tailleLigneSource,tailleLigneDesti));
		
		int ligneDesti;
		// Copying stops at the end of the destination rows, at source row 256 (one tile height)
		// and at the destination width. Because of this, the extents of edge tiles never write
		// outside the grid.
		for(ligneDesti = iYdesti; ligneDesti < maxLigneDesti; ligneDesti++,iYsource++){
			for(int colonneSrce = iXsource,colonneDesti = iXdesti; colonneSrce < tailleLigneSource; colonneSrce++,colonneDesti++){
				
				if (colonneDesti < tailleLigneDesti){
					if  (iYsource < 256 )
						desti[ligneDesti * tailleLigneDesti + colonneDesti]  = (float) source.get(iYsource,colonneSrce);
				}
				
				
			}
		};

	}
	
	
	
	// **************************************************************************************************************************************
	// rapport min et max d'un tableau dans une portion
	// **************************************************************************************************************************************
	
	float vDSP_minv(float[] vecteur){
		
		// Reads element 0 first, so the array must not be empty.
		float res = vecteur[0];
		for(float f : vecteur){
			res = Math.min(f, res);
		}
		logger.debug("vDSP_minv "+res);
		return res;		
	}
	
	float vDSP_min_abs_v(float[] vecteur){
		float res = vecteur[0];
		for(float f :vecteur){
			res = Math.min(Math.abs(f), res);
		}
		logger.debug("vDSP_min_abs_v "+res);
		return res;		
	}

	
	float vDSP_maxv(float[] vecteur){
		
		float res = vecteur[0];
		for(float f :vecteur){
			res = Math.max(f, res);
		}
		logger.debug("vDSP_maxv "+res);
		return res;
		
	}


	// **************************************************************************************************************************************
	// les fonctions suivantes permettent de faire des opérations sur un mini-tableau
	// **************************************************************************************************************************************
	
	
	void vDSP_vclip(float[] vecteur,float min, float max){
		
		logger.debug("vDSP_vclip "+min+" "+max);
		for(int i = 0; i < vecteur.length; i++){
			float v = vecteur[i];
			if (v > max) vecteur[i] = max;
			else if (v < min) vecteur[i] = min;
		}
		
	}
	
	
	void vDSP_vsadd(float[] vecteur,float val){
		logger.debug("vDSP_vsadd "+val);
		for(int i = 0; i < vecteur.length; i++){
			vecteur[i] += val; 
		}
	}
	
	// transformation de Vector <= (Vector + val) . scale
	void vDSP_vsadd_scale(float[] vecteur,float val,float scale){
		
		logger.debug("vDSP_vsadd_scale "+val+" "+scale);
		for(int i = 0; i < vecteur.length; i++){
			vecteur[i] += val;
			vecteur[i] *= scale; 
		}
		
	}

	
	
	
	void vDSP_vabs(float[] in,float[] out){
		
		for(int i = 0; i < in.length; i++){
			out[i] = Math.abs(in[i]);
		}
		
	}
	
	
	float[] construire_plan_z(meta_MNT meta)
	{

		logger.debug("construire_plan_z");
		
		TileLayerIGN coucheDirectrice = ModeleCartes.getInstance().getCoucheDirectrice();

		t_centre = coucheDirectrice.tuile_centre;
		logger.debug("construire_plan_z tuile_centre:  "+t_centre);
		
		Bbox bbox = t_centre.bbox;

		// origine de l'ecran en coordonnees geographiques absolues (et non centrees sur 0)
		cprex = cx;
		cprey = cy;
		cx = (float) (bbox.getGx() + bbox.getDx()) / 2;
		cy = (float) (bbox.getGy() + bbox.getDy()) / 2;

		if (prem)
		{
			cprex = cx;
			cprey = cy;
		}

		deltacx = (cprex - cx);
		deltacy = (cprey - cy);

		// The central tile is widened by (t_grille - 1) / 2 tiles on each side. With t_grille = 3,
		// that is one tile on each side, so the total box is 3 tiles wide.
		double marge = t_centre.l_tuile * (coucheDirectrice.t_grille - 1) / 2.0;
		
		bbox_totale = new Bbox(bbox.getGx() - marge , bbox.getGy() - marge , bbox.getDx() + marge , bbox.getDy() + marge);

		logger.debug("Bbox_totale : "+bbox_totale);
		
		// On charge le Mnt par couches :
		qual_3d = 5;
		// The elevation tiles are read qual_3d (5) zoom levels below the map, with the level
		// clamped to the range 0..11.
		pseudo_couche.init_a_zoom_pseudo(Math.min(11,Math.max(0,coucheDirectrice.getZoom()-qual_3d)), coucheDirectrice.resolution,Geo_coords.coords_pour_point(t_centre.origine));

		if ( ! "".equals( pseudo_couche.getCodeTerritoire() ) )
		{

			logger.debug("######### Donnees MNT présentes , pseudo_couche.getCodeTerritoire() = "+pseudo_couche.getCodeTerritoire());
			
			// This is a geographic pyramid: one tile covers 180 / 2^zoom degrees across 256
			// pixels. At zoom 1 a tile is 90 degrees wide and a pixel is about 0.35 degrees.
			double largeur_tuile = 180.0 / Math.pow(2,pseudo_couche.getZoom());
			
			double delt_pix = largeur_tuile / 256;

			PyramideWMTS.IndexesPyramide it_min = new PyramideWMTS.IndexesPyramide();
			PyramideWMTS.IndexesPyramide it_max = new PyramideWMTS.IndexesPyramide();
			
			colrow iv_mx = new colrow();
			colrow iv_mn = new colrow();
			
			Geo_coords geo_loc = Geo_coords.coords_pour_xy(bbox_totale.getGx(), bbox_totale.getGy()); 

			// Tile columns are counted from longitude -180 and tile rows from latitude +90 going
			// south. The lower-left corner (Gx, Gy) therefore gives the largest row index, and
			// it_max (upper-right) gives the smallest.
			it_min.x = (int) Math.floor( (geo_loc.wgs84.getLongitude() + 180.0)  / largeur_tuile);
			it_min.y = (int) Math.floor( (90.0 - geo_loc.wgs84.getLatitude()) / largeur_tuile);
			
			iv_mn.col = (int) Math.floor( (geo_loc.wgs84.getLongitude() + 180.0 - it_min.x * largeur_tuile) / delt_pix);
			iv_mn.row = (int) Math.round( (90.0 - it_min.y * largeur_tuile- geo_loc.wgs84.getLatitude()) / delt_pix);
			
			geo_loc = Geo_coords.coords_pour_xy(bbox_totale.getDx(), bbox_totale.getDy()); 
			
			it_max.x = (int) Math.floor( (geo_loc.wgs84.getLongitude() + 180.0) / largeur_tuile);
			it_max.y = (int) Math.floor(( 90.0 - geo_loc.wgs84.getLatitude()) / largeur_tuile);
			
			iv_mx.col = (int) Math.floor( (geo_loc.wgs84.getLongitude() + 180.0 - it_max.x * largeur_tuile)  / delt_pix);
			iv_mx.row = (int) Math.round ((90.0 - largeur_tuile *  it_max.y - geo_loc.wgs84.getLatitude()) /delt_pix);
			
			int n_mnt_y = 0;
			int n_mnt_x = 0;
			
			// Because of that, the number of tile rows is it_min.y - it_max.y + 1, while the
			// number of columns is it_max.x - it_min.x + 1.
			if (it_max.y != it_min.y) n_mnt_y = it_min.y - it_max.y + 1;
			else n_mnt_y = 1;
			
			
			if (it_max.x != it_min.x) n_mnt_x = it_max.x - it_min.x + 1;
			else n_mnt_x = 1;
			
			logger.debug(String.format("it.bg = %s iv.bg %s it.hd = %s iv.hd = %s n_mnt_x = %d n_mnt_y = %d\n",it_min,iv_mn,it_max,iv_mx,n_mnt_x,n_mnt_y));
			
			// Vertex counts come from pixel positions inside the edge tiles. For example, a single
			// tile with iv_mn.col = 10 and iv_mx.col = 200 gives 191 columns. Rows run from
			// iv_mx.row (north) down to iv_mn.row (south).
			meta.n_vert_x = ((n_mnt_x - 1) * 256 + iv_mx.col - iv_mn.col + 1);
			meta.n_vert_y = ((n_mnt_y - 1) * 256  - iv_mx.row + iv_mn.row + 1);
			meta.n_vert = meta.n_vert_x * meta.n_vert_y;

			// This is a fresh zero-filled array. The sentinels set just below decide which tiles
			// still have to be copied into it.
			dt_plan_z = new float[meta.n_vert];
			
			PyramideWMTS.IndexesPyramide it = new PyramideWMTS.IndexesPyramide();
			int n_mnt_ok = 0;
			// This only counts the tiles already in the cache. Each missing tile triggers a
			// download in MNT_dispo, and that download calls majTerrain again later.
			for(int iy = 0; iy < n_mnt_y; iy++){
				it.y = (iy + it_max.y);
				for(int ix = 0; ix < n_mnt_x; ix++){
					it.x = (ix + it_min.x);
					n_mnt_ok += MNT_dispo(it, pseudo_couche.getZoom()) ? 1 : 0;
				}
			}
			
			
			
			// On the first build, one extra majTerrain is queued so the terrain gets recomputed
			// once the first tiles have arrived.
			if (prem)
			{
				majTerrain("MNT_dispo");
				prem = false;
			}
			
			
			if (n_mnt_ok != 0)
			{

				// seuillage is true when the previous pass had some tiles and more are available
				// now. The array is then filled with the previous min_z, and that value marks the
				// cells still to be filled.
				boolean seuillage = ((meta.n_mnt_ok != 0) && (meta.n_mnt_ok < n_mnt_ok));
				// If some tiles are missing, -9999 marks cells that are not yet filled. If the set
				// is complete, the zeros of the new array are the marker.
				meta.MNT_complet = (n_mnt_ok == n_mnt_x * n_mnt_y);
				meta.n_mnt_ok = n_mnt_ok;		

				if (seuillage)
					vDSP_vsadd(dt_plan_z, 1, meta.min_z, dt_plan_z, 1, meta.n_vert);
				else if (! meta.MNT_complet )
				{
					// on remet les valeurs à la valeur de départ
					vDSP_vfill(-9999, dt_plan_z, 1, meta.n_vert);
				}

				for (int iy = 0; iy < n_mnt_y; iy++)
				{
					it.y = (iy + it_max.y);
					// decalage en lignes dans dt_plan_z (la premiere dalle, en haut, n'est que partiellement representee)
					int iv_md_y = (iy != 0) ? iy * 256 - iv_mx.row : 0;

					for (int ix = 0; ix < n_mnt_x; ix++)
					{
						it.x = (ix + it_min.x);
						// decalage en colonnes dans dt_plan_z (la premiere dalle, a gauche, n'est que partiellement representee)
						int iv_md_x = (ix != 0) ? ix * 256 - iv_mn.col : 0;

						// on ne charge la dalle que si sa premiere case n'a pas encore ete remplie
						if ( (seuillage) ? (dt_plan_z [  iv_md_y * meta.n_vert_x +  iv_md_x ] == meta.min_z) : ( (! meta.MNT_complet) ? (dt_plan_z [  iv_md_y * meta.n_vert_x +  iv_md_x ] == -9999) : dt_plan_z [  iv_md_y * meta.n_vert_x +  iv_md_x ] == 0      ) )
						{

							Pyramide_30.Bil32 bil = tuile_MNT(it, pseudo_couche.getZoom());

							if (bil != null)
							{
								vDSP_mmov(bil, dt_plan_z,
										(iy != 0) ? 0 : iv_mx.row, (ix != 0) ? 0 : iv_mn.col,
										iv_md_y, iv_md_x,
										(ix != 0) ? ((it.x == it_max.x) ? iv_mx.col + 1 : 256) : Math.min(256 - iv_mn.col, meta.n_vert_x),
										(iy != 0) ? ((it.y == it_min.y) ? iv_mn.row + 1 : 256) : Math.min(256 - iv_mx.row, meta.n_vert_y),
										256, meta.n_vert_x, meta.n_vert_y);
							}
						}
					}
				}

				// Both min and max are taken over the whole array, so any cells still holding
				// -9999 take part in them.
				float min = vDSP_minv(dt_plan_z);

				meta.max_z = 0 ;
				meta.max_z = vDSP_maxv(dt_plan_z);

				// corriger les terrains trop mocheux juste apres la mer ...
				if (-8 > min)
				{
					float[] psuedo = new float[dt_plan_z.length];
					vDSP_vabs(dt_plan_z,psuedo);
					min = vDSP_minv(psuedo);
					vDSP_vclip(dt_plan_z,min, meta.max_z);
					meta.max_z = meta.max_z - min ;
				}

				meta.min_z = min ;
				// scale_z maps the metres of height to the grid units, using the map resolution
				// times the width of t_grille tiles of 256 pixels. The projection factor is
				// evaluated at the upper-right corner.
				meta.scale_z = 1 / (float)(coucheDirectrice.resolution * PyramideWMTS.facteur_echelle(geo_loc) * (coucheDirectrice.t_grille * 256.0f));
				// Heights are shifted so that the lowest point is at z = 0, and min_z keeps the
				// shift.
				vDSP_vsadd(dt_plan_z, - min);

			}
		}
		else
		{
			logger.debug("$$$$$ Pas de donnee MNT , pseudo_couche.getCodeTerritoire() = "+pseudo_couche.getCodeTerritoire());
			
			// Without elevation data the terrain is a flat 2 x 2 grid with no z array and unit
			// scale.
			meta.n_vert_x = 2;
			meta.n_vert_y = 2;
			meta.n_vert = 4;
			meta.min_z = 0;
			meta.max_z = 0;
			meta.scale_z = 1;

			dt_plan_z = null;
		}

		logger.debug(String.format("meta : %s\n",meta));

		return dt_plan_z;
	}


	static class meta_MNT
	{
		boolean MNT_complet;

		int n_mnt_ok;
		int n_vert;
		int n_vert_x,n_vert_y;

		float max_z,min_z,scale_z;

		@Override
		public String toString()
		{

			return String.format("meta_3d : MNT_complet = %b n_mnt_ok=%d n_ver : %d = %d * %d  max_z=%f min_z=%f scale_z=%f \n",MNT_complet,this.n_mnt_ok,n_vert, n_vert_x, n_vert_y,max_z,min_z,scale_z);
		}

	}

	static class float2
	{
		float x,y;

		float2(float x, float y)
		{
			this.x = x;
			this.y = y;
		}
	}

	static class colrow
	{
		int col ;
		int row ;
		@Override
		public String toString()
		{

			return String.format("col= %d row = %d\n",col,row);

		}
	}

	static class Size
	{
		int width ;
		int height ;

		Size(int width, int height)
		{
			this.width = width;
			this.height = height;
		}
	}

	
	// est ce que le MNT est disponible a cet indice et a ce zoom ?
	boolean MNT_dispo(final PyramideWMTS.IndexesPyramide ix_t, final int zoom)
	{
		
		final TileAddress tileAddress = new TileAddress();
		tileAddress.layerId = pseudo_couche.getCoucheNum();
		tileAddress.zoom = zoom;
		tileAddress.xlon = ix_t.x;
		tileAddress.ylat = ix_t.y;

		// Returns what the cache holds right now. When the tile is missing, this returns false at
		// once and schedules the download in the background. It asks for a terrain rebuild
		// only once a tile has been received with HTTP status OK and stored.
		boolean mnt_dispo = TileCache.getInstance().tileByteCount("MNT_30",tileAddress) != 0 ;

		if (! mnt_dispo)
		{
			try
			{
				TransferTile.getInstance();
				
				TransferTile.threadPool2.schedule(new Runnable()
				{

					public void run()
					{
						
						final String tileUrl = IgnGeoplateformeTileUrlBuilder
								.buildUrl(tileAddress,
										TileMatrixSet.WGS84G.getIgnId());
						logger.debug(
								"TILES - 3D",
								"Tile URL: " + tileUrl);

						
						TransferTile.HttpResponseStatus status = new TransferTile.HttpResponseStatus();

						try
						{
							TransferTile.getInstance().getUrlStream(tileUrl, null, status);
							if (status.codeReponse == HttpURLConnection.HTTP_OK)
							{
								TileCache.getInstance().getBitmapFromStreamAndWriteToStorage(status.data, "MNT_30", tileAddress,true);
								majTerrain("MNT_dispo");
							}
							
						} catch (IOException e1)
						{
							e1.printStackTrace();
						}

					}
				}, 0, TimeUnit.MILLISECONDS);

			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
		}

		return mnt_dispo;

	}

	// Verifier si la tuile du MNT est là
	Pyramide_30.Bil32 tuile_MNT(final PyramideWMTS.IndexesPyramide ix_t, final int zoom)
	{

		Pyramide_30.Bil32 sol = null;
		TileCache instance =TileCache.getInstance();
		TileAddress address = new TileAddress();
		
		address.layerId = pseudo_couche.getCoucheNum();
		address.zoom = zoom;
		address.xlon = ix_t.x;		
		address.ylat = ix_t.y;	
		
		final int byteCount = instance.tileByteCount("MNT_30", address);
		
				
		// Returns null when the tile is not cached yet, and the caller then skips that tile.
		if (byteCount != 0)
		{
			final byte[] bil = instance.getDataFromCache("MNT_30", address);
			if (bil != null)
			{
				sol = new Pyramide_30.Bil32(bil);
				requestRender();			// on entretient la fluidité
			}
		}

		return sol;

	}

	class MyScaler extends ScaleGestureDetector.SimpleOnScaleGestureListener implements Runnable
	{
		private int cpt;
		private boolean animationActive;

		private int nbpas;
		private float pasScale;
		private float pasScrollX;
		private float pasScrollY;

		private float tapPositionX;
		private float tapPositionY;

		private float scaleXp;
		private float scaleYp;


		private float posX, posY;

		private float ecartInitial;

		private float taux;


		public void run()
		{
			while (nbpas > 0)
			{
				try{Thread.sleep(40);}catch(Exception e){}

				scaleX += pasScale;
				scaleY += pasScale;

				nbpas--;

				requestRender();
			}

			if (scaleX < MIN_SCALE || true)
			{

			}

			animationActive = false;
		}

		public void onDoubleTap(MotionEvent e)
		{

		}

		public void animeScaleChange(int duree, float x, float y, float taux)
		{
			if (!animationActive)
			{
				animationActive = true;
				// One animation step every 40 ms, with at least one step, so a short duration
				// still applies the whole change.
				nbpas = duree / 40;
				if (nbpas <= 0) nbpas = 1;

				tapPositionX = x;
				tapPositionY = y;

				scaleXp = scaleX;
				scaleYp = scaleY;


				// Linear steps toward scaleX * taux. For example, scale 50, taux 2 and 400 ms give
				// 10 steps of 5.
				pasScale = scaleX * (taux - 1) / nbpas;

				pasScrollX = (int)((scrollX + tapPositionX * (scaleX * (taux - 1)) / (scaleX * scaleX * taux) - scrollX) / nbpas);
				pasScrollY = (int)((scrollY + tapPositionY * (scaleY * (taux - 1)) / (scaleY * scaleY * taux) - scrollY) / nbpas);


			}

		}


		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			ecartInitial = detector.getCurrentSpan();
			logger.debug("onScaleBegin " + ecartInitial);
			posX = detector.getFocusX();
			posY = detector.getFocusY();

			cpt = 0;

			return true;

		}


		public boolean onScale(ScaleGestureDetector detector)
		{
			logger.debug("gesteCour " + gesteCour + " " + ecartInitial + " " + detector.getCurrentSpan());
			gesteCour = GESTE.SCALE;

			float scaleFactor = detector.getScaleFactor();

			// Immersion mode has its own scale pair, so zooming in one mode leaves the other
			// mode's scale unchanged.
			if (camera.getModeImmersion())
			{
				scaleXImm *= scaleFactor;
				scaleYImm *= scaleFactor;
			}
			else
			{
				scaleX *= scaleFactor;
				scaleY *= scaleFactor;
			}

			if (scaleX > MAX_SCALE)
			{
				scaleX = MAX_SCALE;
			}
			if (scaleY > MAX_SCALE)
			{
				scaleY = MAX_SCALE;
			}
			if (scaleX < MIN_SCALE)
			{
				scaleX = MIN_SCALE;
			}
			if (scaleY < MIN_SCALE)
			{
				scaleY = MIN_SCALE;
			}

			logger.debug("onScale " + scaleX + " " + scaleY);
			requestRender();

			// gesteCour was set to SCALE above, so this returns true and the detector keeps
			// accumulating the factor.
			return gesteCour == GESTE.SCALE;

		}

		public void onScaleEnd(ScaleGestureDetector detector)
		{
			logger.debug("onScaleEnd 1" + " " + Math.abs(detector.getCurrentSpan() - ecartInitial) + " " + scaleX);
			// on rattrape les morceaux du terrain ..

			majTexture();

			requestRender();

			gestePre = gesteCour;
			// After a pinch the gesture returns to SCROLL, so that the leftover single-finger
			// moves turn the view instead of panning.
			gesteCour = GESTE.SCROLL;
		}
	}


	private MyGestureListener gestureListener;
	//TODO : rendre cela un peu plus propre

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		boolean doublePointer;
		void myOnTouchEvent(MotionEvent event)
		{
			// Records whether more than one finger is down on each event.
			doublePointer = event.getPointerCount() > 1;
		}		

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{

			// grandissement

			cont_ign.postZoomHook(1);
			majTerrain("onDoubleTap");
			
			return true;

		}
		public MyGLRenderer getRenderer()
		{
			return mRenderer;
		}

		public void onLongPress(MotionEvent e)
		{

		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{

			int gesture_3d = SettingsRepository.get(IntSetting.GESTURE_3D);

			// The edge band is 10% of the smaller side of the view. For example, 108 px on a 1080
			// x 1920 view.
			float t = Math.min(getWidth(), getHeight());

			// mieux : faire deux bandes à droite et en haut + horizontale + gauche haut (avec imposition)
			float seuil = t * 0.1f;

			// faut il forcer le scroll ?

			switch (gesture_3d)
			{
				// Mode 1 pans only when the drag starts in the right or top band. Anywhere else it
				// keeps the current mode, SCROLL by default, which turns the view.
				case 1:
					if (e1.getX() > getWidth() - seuil)
					{
						// setDepartScroll is called only when the gesture switches into DSCROLL,
						// so the start point is not reset during an ongoing pan.
						if (gesteCour != GESTE.DSCROLL) cont_ign.setDepartScroll();
						gesteCour = GESTE.DSCROLL;
					}
					if (e1.getY() < seuil)
					{
						if (gesteCour != GESTE.DSCROLL) cont_ign.setDepartScroll();
						gesteCour = GESTE.DSCROLL;
					}
					break;

				// Mode 2 pans by default, except for drags starting in the right band or in the
				// band just above the dock.
				case 2:
					if (gesteCour != GESTE.DSCROLL) cont_ign.setDepartScroll();
					gesteCour = GESTE.DSCROLL;
					if (e1.getX() > getWidth() - seuil)
					{
						gesteCour = GESTE.SCROLL;
					}
					if (e1.getY() > getHeight() - (getDockHeight() + seuil))
					{
						gesteCour = GESTE.SCROLL;
					}
					break;

				// Mode 3 pans only from the right band or the band above the dock.
				case 3:

					if (e1.getX() > getWidth() - seuil)
					{
						if (gesteCour != GESTE.DSCROLL) cont_ign.setDepartScroll();
						gesteCour = GESTE.DSCROLL;
					}
					if (e1.getY() > getHeight() - (getDockHeight() + seuil))
					{
						if (gesteCour != GESTE.DSCROLL) cont_ign.setDepartScroll();
						gesteCour = GESTE.DSCROLL;
					}
					break;

				// Default mode pans everywhere except from the right and top bands.
				default:
					if (gesteCour != GESTE.DSCROLL) cont_ign.setDepartScroll();
					gesteCour = GESTE.DSCROLL;
					if (e1.getX() > getWidth() - seuil)
					{
						gesteCour = GESTE.SCROLL;
					}
					if (e1.getY() < seuil)
					{
						gesteCour = GESTE.SCROLL;
					}
					break;

			}

			// attention : ca arrive
			// appele 3 fois en revenant du scale (donc pas de raison de bouger !)
			// il y a des doublePointer = false incompréhensibles
			//
			switch(gesteCour)
			{
				case DSCROLL:
					logger.debug("onScroll  = "+gesteCour);

					// valable pour tous les cas

					camera.translateXY(-distanceX, -distanceY,theta);

					// Screen y grows downward, so the vertical movement is stored with the
					// opposite sign to that of x.
					translate2DY -= distanceY;
					translate2DX += distanceX;

					requestRender();

					break;

				case SCROLL:

					// Tilt changes only for mostly vertical drags of more than 100 px, and only
					// while phi is within 20..90. Horizontal-dominant drags turn theta instead.
					float phiCour = (float) ((scrollY / 10) % 360);

					if ( Math.abs(distanceX) > Math.abs(distanceY) ) scrollX -= distanceX;
					else if (phiCour <= 90 && phiCour >= 20 &&  (Math.abs(distanceY) > 100) ) scrollY -= distanceY;

					// If scrollY leaves 200..900 (20 to 90 degrees), it is put back to the limit
					// it crossed.
					if (scrollY / 10 < 20) scrollY = 200;
					else if (scrollY/ 10 > 90) scrollY = 900;

					// contraintes :  est on dans le secteur des 22,5à 90 ? Si oui , on ne pivote pas
					theta = Geo_coords.modulo360(scrollX / 10);
					phi = Geo_coords.modulo360(scrollY / 10);

					// The camera tilt is updated on its own, kept between 2 and 89.
					camera.bougePhi(-distanceY / 10, 2, 89);

					logger.debug(String.format("Theta= %f Phi = %f\n", theta, phi));
					requestRender();

					break;

				default:
					break;
			}
			
			return true;
		}


		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{	
			
			logger.debug("onFling ");
			
			// The texture refresh is blocked from the start of a pan fling until the next terrain
			// rebuild.
			if (gesteCour == GESTE.DSCROLL) bloquerLaMajTexture = true;
			
			if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1)
			{
				// The fling starts at 0,0 with no bounds, so run() only uses position differences.
				// The last positions are reset to match.
				flinger.fling(0, 0, (int) -velocityX, (int) -velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
				flingLastX = flingLastY = 0;

				// Pending steps are cleared before the new one is posted, so only one fling loop
				// runs at a time.
				handler.removeCallbacksAndMessages(null);
				handler.post(Cont_3D.this);

				return true;
			}
			else return false;
		}

	}

}
