/*
 * Builds 256-pixel Web Mercator PNG tiles that mark steep ground, using elevation tiles laid out
 * on a latitude/longitude grid. fab_image_tuile first rejects any tile that is not wholly inside
 * one of the listed regions. It then stores the request in shared fields and calls img_merca,
 * which climbs from the requested zoom to zoom 12 and, on the way back down, enlarges one quarter
 * per level. At zoom 12, img_merca_z12 cuts the matching band out of one or two zoom-11 elevation
 * tiles; image_wgs fetches these from the cache or over HTTP, and fab_image_wgs turns them into a
 * mask. A tile with nothing marked is the shared empty bitmap, recognised by identity, and tiles
 * at intermediate zooms are written to the tile cache.
 */
package com.telvarel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.concurrent.ScheduledFuture;

/**
 * The fields hold the current request: fab_image_tuile sets zoom_cible, transferTileParent and
 * messageTransferTileCour, and img_merca and image_wgs read them afterwards.
 */
public class Pyramide_30  {
	private static final Logger logger = Logger.getLogger("Pyramide_30");

	/**
	 * Layer number given to the zoom-11 elevation TileAddress built in img_merca_z12.
	 */
	public static final int NUM_COUCHE_PENTE_30=48; // couche a peu pres 30 %

	int lattest=100,lontest=1000;

	/**
	 * Cache name under which the generated Mercator tiles of intermediate zooms are stored and
	 * looked up.
	 */
	public static final String PYRAMIDE_30="_iGN_iPG";  // nom BD cache
	public static final String PENTE30="pente30";

	public static final double m_tuile_merc_z12=9783.939620605468;   // m / tuile zoom 12
	public static final double deg_px_wgs_z12=0.00034332275390625; // ° / px
	public static final double deg_tuile_wgs_z12=deg_px_wgs_z12*256;   // ° / tuile
	/**
	 * Altitude difference between two opposite corners of a 3x3 block above which the centre pixel
	 * is marked; edge and corner pixels use half of it.
	 */
	public static final double seuil_pente=44.051853730099545;
	/**
	 * A pixel is marked only if its altitude is above this value.
	 */
	public static final double seuil_alti=1000.;

	static Pyramide_30 single_30=null ;
	
	/**
	 * Zoom of the tile being served; img_merca neither reads nor writes the cache at this zoom, so
	 * only ancestor levels are cached.
	 */
	private int zoom_cible ;
	
	private ScheduledFuture<?> executeur;
	
	TransferTile.MessageTransferTile messageTransferTileCour;
	private Bitmap image_vide ;
	private String path_wgs;
	private Transfert_http transfertHttp ;
	private TransferTile transferTileParent;
	private TransferTile.HttpResponseStatus responseWGS;
	private TileIGN tuile_cour;
	private TileCache tileCache =  TileCache.getInstance();
	/**
	 * Lazily creates the one shared instance on first call; later calls return the same object.
	 */
	static Pyramide_30 getInstance() {
		if (single_30 == null)
			single_30 = new Pyramide_30();
		return single_30 ;
	}
	
	/**
	 * Copies every pixel into an int array so that the many put calls avoid per-pixel Bitmap
	 * calls; changes reach the Bitmap only when syncBitmap is called.
	 */
	private static class MonBitmap {
		Bitmap bmap;
		private final int[] data;
		private final int width;

		MonBitmap(Bitmap bmap) {
			super();
			this.bmap = bmap;
			width = bmap.getWidth();
			height = bmap.getHeight();
			data=new int[width*height];
			bmap.getPixels(data,0,width, 0,0,width,height);
		}

		void put(int i,int j,int val)
		{
			data[i*width+j]=val;
		}

		void syncBitmap()
		{
			bmap.setPixels(data, 0, width, 0,0, width, height);
		}

		private final int height;

	}

	/**
	 * Decodes a tile's bytes as a 256x256 row-major grid of little-endian floats; if there are
	 * fewer values, the remaining cells stay 0, and an IOException is only logged.
	 */
	static  class Bil32 {
		private float[] data ;
		private int width ;
		Bil32(byte[] bdata ){
			DataInputStream f;
			try {
				ByteArrayInputStream entree = new ByteArrayInputStream(
						bdata);
				f = new DataInputStream(entree);
				data=new float[256*256] ;
				width = 256 ;
				int i =0 ;
				while (f.available()> 0){
					// DataInputStream reads big-endian, so the four bytes are swapped back: bytes
					// 00 00 80 3F read as 0x0000803F become 0x3F800000, which is 1.0f.
					int inversion = f.readInt();  // float stocke en little endian
					data[i++] =   Float.intBitsToFloat(((inversion << 24)  
							+ ((inversion & 0xFF0000) >> 8 )
							+ ((inversion & 0xFF00 ) << 8)
							+ ((inversion & 0xFF000000) >>> 24 ) ));
							
				}
			} catch (IOException e) {
				logger.error("TILES","Bil32 : "+e);
			}
		}
		
		/**
		 * i is the row and j the column, matching MonBitmap.put.
		 */
		double get (int i, int j){
			return data[i * width + j] ;
		}

	}
	


	/**
	 * Returns true unless one region box wholly contains the tile box, so a tile that straddles a
	 * region edge counts as outside.
	 */
	public  boolean tuile_hors_cadre( Bbox boite){
		boolean inter = false;

		// The Mercator boxes are computed once, on the first call, from emprises_pentes_wgs.
		if (emprises_pentes_merca[0]==null) {

			for (int i = 0; i < emprises_pentes_merca.length; i++) {
				XY_proj a=Geo_coords.wgs84_vers_mercator(emprises_pentes_wgs[i][0].
						getLatitude(), emprises_pentes_wgs[i][0].getLongitude());
				XY_proj b=Geo_coords.wgs84_vers_mercator(emprises_pentes_wgs[i][1].
						getLatitude(),emprises_pentes_wgs[i][1].getLongitude());
				// Each WGS pair is lower-left then upper-right, and Mercator grows with both
				// latitude and longitude, so left < right and top < bottom hold for
				// RectF.contains.
				emprises_pentes_merca[i]=new RectF((float) a.getX(),(float) a.getY(),(float)  b.getX(),(float) b.getY()) ;
			}
		}

		RectF boite_merca=new RectF((float)boite.getGx(),(float)boite.getGy(),(float)boite.getDx(),(float)boite.getDy()) ;
		for (int i=0; !inter && i<emprises_pentes_merca.length ; i++)
			inter=emprises_pentes_merca[i].contains(boite_merca) ;
		return !inter;
	}
	
	Bitmap image_vide() {
		if (image_vide ==null)
			image_vide = BitmapPool.tuile_vide_litto ;
		return image_vide ;
	}
	

	public void fab_image_tuile ( TransferTile.MessageTransferTile mtt, TransferTile tiletransfert) {
		logger.debug("fab_image_tuile");
		// Tiles outside every region are answered 404 at once, without any download.
		if (tuile_hors_cadre( mtt.tileRequest.box)) {
			logger.debug("tuile hors cadre");
			mtt.statusResponse.codeReponse = 404 ;
			TileRequest.getInstance().returnTileAsync(mtt);
			return ;
		}
		// These must be set before img_merca, because img_merca, img_merca_z12 and image_wgs read
		// them.
		transferTileParent = tiletransfert ;
		messageTransferTileCour = mtt ;
		zoom_cible = mtt.tileRequest.tileAddress.zoom ;
			
		Bitmap tuile_cour = img_merca(messageTransferTileCour.tileRequest.tileAddress);
		if (tuile_cour !=null){
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				tuile_cour.compress(Bitmap.CompressFormat.PNG, 100, baos);
				// The shared empty bitmap is handed out again later and compared by identity, so
				// only freshly built bitmaps are freed after encoding.
				if (tuile_cour != image_vide)
					tuile_cour.recycle();
				messageTransferTileCour.statusResponse.codeReponse = 200 ;
				messageTransferTileCour.statusResponse.contenuImage=true ;
				messageTransferTileCour.statusResponse.data=baos.toByteArray();
				baos.close();
				messageTransferTileCour.statusResponse.tailleReponse=messageTransferTileCour.statusResponse.data.length;

				messageTransferTileCour.statusResponse.contentType = "image/png";
			}catch (IOException e) {}
			TileRequest.getInstance().returnTileAsync(messageTransferTileCour);
		}
		else {
			messageTransferTileCour.statusResponse.codeReponse = 404 ;
			TileRequest.getInstance().returnTileAsync(messageTransferTileCour);
		}


	}
	
	
	/**
	 * Recursive: zoom 12 is built from elevation data, a zoom above 12 crops and enlarges a
	 * quarter of its parent, and a zoom below 12 yields null.
	 */
	Bitmap img_merca(TileAddress ix_cour ) {
		logger.debug("img_merca") ;

		// Only ancestor levels are looked up, so the requested tile itself is always rebuilt from
		// its parent.
		if (zoom_cible != ix_cour.zoom)
		{
			Bitmap tile =  tileCache.getBitmapFromCache(PYRAMIDE_30, ix_cour);
			if (tile != null) {
				logger.debug("image_merca 1 : "+tile) ;
				return tile ;
			}
		}


		if (ix_cour.zoom == 12)
			return img_merca_z12(ix_cour);

		else if (ix_cour.zoom > 12) {
			TileAddress ix_sup = ix_cour.createSup();
			Bitmap tuile_sup = img_merca(ix_sup);
			if (tuile_sup==null)
				return null ;
			Bitmap tuile_vide = image_vide();
			if (tuile_sup==tuile_vide){  // si image superieure vide, l'image est vide a tout niveau qu'au dessous
				logger.debug("image_merca 2 : "+tuile_vide) ;
				return tuile_vide ;

			}
			else {
				int taille_img = tuile_sup.getWidth() ;

				// decoupage du quart de la tuile superieure
				ix_sup.decalGauche();
				// decx and decy pick the quarter: with a 256-pixel parent, decx 1 and decy 0 crop
				// x 128..255, y 0..127, which is then scaled to 256x256.
				int decx=ix_cour.xlon-ix_sup.xlon;
				int decy=ix_cour.ylat-ix_sup.ylat;
				Bitmap quart = Bitmap.createBitmap(tuile_sup,taille_img/2*decx,taille_img/2*decy,taille_img/2,taille_img/2);

				// zoom quart en tuile entiere
				Bitmap colorie=Bitmap.createScaledBitmap(quart,taille_img,taille_img,false);
				quart.recycle();

				
				if (ix_cour.zoom != zoom_cible) {
					// sauvegarde buffer disque
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					colorie.compress(Bitmap.CompressFormat.PNG, 100, baos);
					tileCache.getBitmapFromStreamAndWriteToStorage(baos.toByteArray(),PYRAMIDE_30, ix_cour,false);

				}
				logger.debug("image_merca 3 : "+colorie) ;
				return colorie;

			}
		}
		// Reached for zoom below 12.
		logger.debug("image_merca 4 : ") ;
		return null;
	}
	
	/**
	 * Maps one Mercator zoom-12 tile onto the zoom-11 elevation grid, reusing xlon directly as the
	 * column and working out the row from latitude.
	 */
	Bitmap img_merca_z12(TileAddress ix_m_z12 ){
		logger.debug("img_merca_z12") ;
		// tuile mercator z12 extraite d'une ou deux tuiles wgs z11 de pentes
		double latmax_deg = 57.29577951308232 * (2*Math.atan(Math.exp((2.0037508343E07-ix_m_z12.ylat*m_tuile_merc_z12)/6.378137E06))
				-Math.PI/2) ;
		// Inverse spherical Mercator: latmax is the top of row ylat and latmin the top of row
		// ylat+1, that is, this tile's bottom; 57.2957... converts radians to degrees.
		double latmin_deg = 57.29577951308232 * (2*Math.atan(Math.exp((2.0037508343E07-(ix_m_z12.ylat+1)*m_tuile_merc_z12)/6.378137E06))
				-Math.PI/2) ;

		double dlatdeg = 90 - latmax_deg ;
		// Elevation row that contains the tile's north edge, counted down from 90 degrees.
		int ylat_inf = (int)Math.floor(dlatdeg/deg_tuile_wgs_z12);
		// 1ere tuile sup
		TileAddress ix_wgs = new TileAddress(NUM_COUCHE_PENTE_30,11,ix_m_z12.xlon,ylat_inf);

		Bitmap tuile_sup = image_wgs(ix_wgs,"sup");
		Bitmap tuile_inf = null;
		if (tuile_sup==null)
			return null ;

		// Pixel offset of the north edge inside that elevation tile, with taille_src the tile's
		// height in elevation pixels.
		float lat_src_bas = Math.round(((float)(90-ylat_inf*deg_tuile_wgs_z12)-latmax_deg)/deg_px_wgs_z12);
		long taille_src = Math.round((latmax_deg - latmin_deg)/deg_px_wgs_z12) ;
		
		// Example: offset 200 and height 80 give 280 > 255, so the band runs into the next row and
		// the lower tile is fetched too.
		boolean deuxiem_wgs =  lat_src_bas+taille_src > 255 ;
		
		if (deuxiem_wgs){
			// tuile wgs inferieure
			ix_wgs.ylat=ix_wgs.ylat+1;
			tuile_inf = image_wgs(ix_wgs,"inf");
			if (tuile_inf==null){
				logger.debug("image_merca_z12 1 : ") ;
				return null;
			}
		}

		Bitmap vide = image_vide();
		// If every needed elevation tile is empty, the result is the shared empty bitmap, cached
		// as well when zoom 12 is only an ancestor.
		if (tuile_sup==vide && (!deuxiem_wgs || tuile_inf==vide)) {  // cas tuiles wgs vides
			if (12 != zoom_cible){
				// sauvegarde buffer disque
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				vide.compress(Bitmap.CompressFormat.PNG, 100, baos);
				tileCache.getBitmapFromStreamAndWriteToStorage(baos.toByteArray(),PYRAMIDE_30, ix_m_z12,false);
			}
			logger.debug("image_merca_z12 2 : ") ;
			return vide ;
		}
		else {
			// fusion des tuiles wgs
			int taille_img = tuile_sup.getWidth();
			
			// Stacks the upper and lower tiles into a canvas two tiles high, so a band that
			// crosses their border can be read as one source rectangle.
			Bitmap wgs_big=Bitmap.createBitmap(taille_img,2*taille_img,Bitmap.Config.ARGB_8888);
			Canvas canvas_wgs = new Canvas(wgs_big);
			Paint  paint=new Paint();
			canvas_wgs.drawBitmap(tuile_sup, 0, 0,paint) ;
			if (deuxiem_wgs)
				canvas_wgs.drawBitmap(tuile_inf, 0, taille_img,paint) ;

			// extraction - zoom du rectangle utile
			Rect wgs_src = new Rect(0,(int)lat_src_bas, taille_img,(int)(lat_src_bas+taille_src));
			RectF colori_dest = new RectF(0,0,256,256);

			Bitmap colorie=Bitmap.createBitmap(256,256,Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(colorie);
		    canvas.drawBitmap(wgs_big, wgs_src, colori_dest, paint);
			// Inputs are freed after drawing, except the shared empty bitmap.
			if (tuile_sup != image_vide() ) tuile_sup.recycle();
			if (tuile_inf != null && tuile_inf != image_vide() ) tuile_inf.recycle();
			wgs_big.recycle();

			if (zoom_cible != 12) {
				// sauvegarde buffer disque
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				colorie.compress(Bitmap.CompressFormat.PNG, 100, baos);
				tileCache.getBitmapFromStreamAndWriteToStorage(baos.toByteArray(), PYRAMIDE_30, ix_m_z12,
						false);
			}
			logger.debug("image_merca_z12 3 : "+colorie) ;
			return colorie;
		}

	}

	/**
	 * Returns the mask for one elevation tile, or null if the HTTP status is not 200 or an
	 * IOException occurs, which makes the callers return null.
	 */
	Bitmap image_wgs( TileAddress ix_wgs , String  msg  ) {
		logger.debug("demande image_wgs " + msg + " " + ix_wgs);
		// Raw elevation bytes, not images, are cached under MNT_30, so the mask is recomputed on
		// every use.
		byte[] data = tileCache.getDataFromCache("MNT_30", ix_wgs);
		if (data != null) {
			return fab_image_wgs (data) ;
		}
		else {
			String url_pyramide= PyramidUrlBuilder.getStaticTileUrl_GPP3(ix_wgs,true);
			responseWGS=new TransferTile.HttpResponseStatus();
			Bitmap image_wgs=null;
			try {
				// Downloads through the TransferTile stored by fab_image_tuile, and stores the
				// bytes before decoding them.
				transferTileParent.getUrlStream(url_pyramide,null,responseWGS);
				if (responseWGS.codeReponse==200){
					tileCache.getBitmapFromStreamAndWriteToStorage(responseWGS.data,"MNT_30", ix_wgs,true);
					image_wgs = fab_image_wgs (responseWGS.data) ;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return image_wgs ;
		}
	}
	
	/**
	 * Marks pixels whose local altitude change exceeds seuil_pente and returns the shared empty
	 * bitmap when none is marked.
	 */
	Bitmap fab_image_wgs(byte data[]){
		Bil32 bil =  new Bil32(data);

		Bitmap sauve = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);

		int nb_px_vert = 0,i,j;

		MonBitmap myBitmap = new MonBitmap(sauve);

		// Interior pixels compare the two diagonals of their 3x3 block, each of which spans two
		// pixel steps.
		for (i = 1; i < 255; i++)
			for (j=1;j<255; j++)
				if (bil.get(i,j)>seuil_alti) { // exclusion etendue d'eau
					if (Math.abs(bil.get(i-1, j-1) - bil.get(i + 1, j + 1)) > seuil_pente ||
							Math.abs(bil.get(i-1, j+1) - bil.get(i + 1, j-1)) > seuil_pente
							) {
						myBitmap.put(i,j,-R.anim.abc_fade_in);
						nb_px_vert++;
					}
				}

		// Edge pixels lack one side, so they are compared with the two diagonal neighbours one
		// step inward, and the threshold is halved to keep the same change per step.
		for (i = 1; i < 255; i++)
			if (bil.get(i,0)>seuil_alti)
				if (Math.abs(bil.get(i,0) - bil.get(i - 1, 1)) > seuil_pente/2 ||
					Math.abs(bil.get(i,0) - bil.get(i + 1, 1)) > seuil_pente/2 ) {
					myBitmap.put(i,0,-R.anim.abc_fade_in);
					nb_px_vert++;
				}

		for (i = 1; i < 255; i++)
			if (bil.get(i,255)>seuil_alti)
				if (Math.abs(bil.get(i,255) - bil.get(i - 1, 254)) > seuil_pente/2 ||
					Math.abs(bil.get(i,255) - bil.get(i + 1, 254)) > seuil_pente/2 ) {
					myBitmap.put(i,255,-R.anim.abc_fade_in);
					nb_px_vert++;
				}

		for (i = 1; i < 255; i++)
			if (bil.get(0,i)>seuil_alti)
				if (Math.abs(bil.get(0,i) - bil.get(1, i - 1)) > seuil_pente/2 ||
					Math.abs(bil.get(0,i) - bil.get(1, i + 1)) > seuil_pente/2 ) {
					myBitmap.put(0,i,-R.anim.abc_fade_in);
					nb_px_vert++;
				}

		for (i = 1; i < 255; i++)
			if (bil.get(255,i)>seuil_alti)
				if (Math.abs(bil.get(255,i) - bil.get(254, i - 1)) > seuil_pente/2 ||
					Math.abs(bil.get(255,i) - bil.get(254, i + 1)) > seuil_pente/2 ) {
					myBitmap.put(255,i,-R.anim.abc_fade_in);
					nb_px_vert++;
				}

		// The corners are tested apart, each against its diagonal neighbour and one straight
		// neighbour.
		if (bil.get(255, 255)>seuil_alti)
				if (Math.abs(bil.get(255, 255) - bil.get(254, 254)) > seuil_pente/2 ||
					Math.abs(bil.get(255, 255) - bil.get(254, 255)) > seuil_pente/2 ) {
					myBitmap.put(255,255,-R.anim.abc_fade_in);
					nb_px_vert++;
				}

		if (bil.get(255, 0)>seuil_alti)
				if (Math.abs(bil.get(255, 0) - bil.get(254, 1)) > seuil_pente/2 ||
					Math.abs(bil.get(255, 0) - bil.get(254, 0)) > seuil_pente/2 ) {
					myBitmap.put(255,0,-R.anim.abc_fade_in);
					nb_px_vert++;
				}

		if (bil.get(0, 0)>seuil_alti)
				if (Math.abs(bil.get(0, 0) - bil.get(1, 1)) > seuil_pente/2 ||
					Math.abs(bil.get(0, 0) - bil.get(1, 0)) > seuil_pente/2 ) {
					myBitmap.put(0,0,-R.anim.abc_fade_in);
					nb_px_vert++;
				}

		if (bil.get(0, 255)>seuil_alti)
				if (Math.abs(bil.get(0, 255) - bil.get(1, 254)) > seuil_pente/2 ||
					Math.abs(bil.get(0, 255) - bil.get(1, 255)) > seuil_pente/2 ) {
					myBitmap.put(0,255,-R.anim.abc_fade_in);
					nb_px_vert++;
				}

		// Returning image_vide() rather than a blank bitmap lets callers test emptiness with ==.
		if (nb_px_vert==0){
			sauve.recycle();
			return image_vide();
		}
		else {
			myBitmap.syncBitmap();
			return sauve;
		}
	}

	/**
	 * Regions served, as latitude/longitude pairs: lower-left corner, then upper-right.
	 */
	static LocationCoordinate2D[][] emprises_pentes_wgs = new LocationCoordinate2D[][]{
		{new LocationCoordinate2D(44.58,5.15),new LocationCoordinate2D(45.412,7.03)},   // Ecrins Nord
		{new LocationCoordinate2D(44.384,6.02),new LocationCoordinate2D(46.4,7.165)},   // Vanoise
		{new LocationCoordinate2D(43.735,6.05),new LocationCoordinate2D(44.634,6.93)},   // Mercantour Nord + Ubaye
		{new LocationCoordinate2D(43.735,6.92),new LocationCoordinate2D(44.19,7.7)},   // Lantosque + Tinée
		{new LocationCoordinate2D(44.175,6.93),new LocationCoordinate2D(44.31,7.39)},   // Cians
		
		{new LocationCoordinate2D(42.68,-0.86),new LocationCoordinate2D(43.1,0.8)},   // pyr_occ
		{new LocationCoordinate2D(42.57,0.80),new LocationCoordinate2D(42.92,1.66)},   // quayrac
		{new LocationCoordinate2D(42.427,1.64),new LocationCoordinate2D(42.92,2.41)},   // cabrils
		{new LocationCoordinate2D(41.739,8.82),new LocationCoordinate2D(42.538,9.35)}   // balagne

	};
	/**
	 * Filled lazily by tuile_hors_cadre; the array stays null until its first call.
	 */
	static RectF[] emprises_pentes_merca = new RectF[Pyramide_30.emprises_pentes_wgs.length];
}
