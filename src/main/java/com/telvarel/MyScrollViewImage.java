package com.telvarel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.AttributeSet;

import java.io.File;
import java.io.InputStream;

public class MyScrollViewImage extends MyScrollView {
	private static final Logger logger = Logger.getLogger(MyScrollViewImage.class);

	private int rid; // resource de l'image à afficher si image interne
	private Uri uri; // uri de l'image à afficher si image externe
	private Bitmap imageCour; // Bitmap corrspondant de l'image de départ lue
	// dans le cache

	public MyScrollViewImage(Context context) {
		super(context);
		this.setWillNotDraw(false);

	}

	public MyScrollViewImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
		init();
	}

	/**
	 * Decodes in two passes: the first reads only the image size, the second decodes at a reduced
	 * sample size so a large photo fits in memory. Resets the scroll position to the origin.
	 */
	void setBitmap() {
		ModeleCartes modele = ModeleCartes.getInstance();
		scrollX = 0;
		scrollY = 0;

		int MAX_WIDTH = this.getWidth();
		int MAX_HEIGHT = this.getHeight();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // pour eviter erreur outofmemory

		uri = modele.getUriImageViewCour();
		InputStream imageStream = null;
		try {
			// The stream stays null if the uri is null or cannot be opened; the bounds pass then
			// reads no size.
			imageStream = TelvarelApplication.getInstance().getContentResolver().openInputStream(uri);
		} catch (Exception e) {
			
		}

		Rect tmp = new Rect();

		if (uri != null) { // chargement Uri interne
			BitmapFactory.decodeStream(imageStream, tmp, options);
		} else {// chargement ressource

			rid = modele.getRessourceImageViewCour();

			BitmapFactory.decodeResource(TelvarelApplication.getInstance().getResources(), rid, options); // juste
																											// pour
																											// obtenir
																											// la
																											// taille
		}

		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;
		// Integer ratio of image width to view width, e.g. 4000 px into a 1080 px view gives 3. A
		// result below 1 (image narrower than the view) makes the decoder keep full size. onDraw
		// calls this only once the view has a width.
		int scale = (imageWidth / MAX_WIDTH);
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale; // image plus petite
		options.inPurgeable = true; // mise en cache memoire des morceaux

		if (uri != null) {
			try {
				// A fresh stream is opened because the one from the bounds pass has already been
				// consumed.
				imageCour = BitmapFactory.decodeStream(
						TelvarelApplication.getInstance().getContentResolver().openInputStream(uri), tmp, options);

				int rotate = 0;
				try {
					// The EXIF tag is read through the uri path as a file path, so for a uri that
					// is not a file path this throws and the rotation stays 0.
					File imageFile = new File(uri.getPath());
					ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
							ExifInterface.ORIENTATION_NORMAL);

					switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_270:
						rotate = 270;
						break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						rotate = 180;
						break;
					case ExifInterface.ORIENTATION_ROTATE_90:
						rotate = 90;
						break;
					}
				} catch (Exception e) {
					logger.trace("MyScrollViewImage pb rotation " + e);
					e.printStackTrace();
				}

				Matrix matrix = new Matrix();
				matrix.postRotate(rotate);
				// Rotates the decoded pixels themselves, so the scroll limits and scale below use
				// the rotated width and height.
				imageCour = Bitmap.createBitmap(imageCour, 0, 0, imageCour.getWidth(), imageCour.getHeight(), matrix,
						true);

			} catch (Exception e) {
				logger.trace("MyScrollViewImage " + e);
			}

		} else {
			logger.debug("MyScrollViewImage rid : "+rid);
			imageCour = BitmapFactory.decodeResource(TelvarelApplication.getInstance().getResources(), rid, options);
		}
		try {
			// Lets the image scroll a quarter of the screen past its left and top edges.
			int margeExtraX = TelvarelImageViewActivity.telvarelImageViewActivity.getWidthPixels() / 4;
			int margeExtraY = TelvarelImageViewActivity.telvarelImageViewActivity.getHeightPixels() / 4;
			minScrollX = 0 - margeExtraX;
			maxScrollX = imageCour.getWidth();
			minScrollY = 0 - margeExtraY;
			maxScrollY = imageCour.getHeight();
			// Fits the image width to the view width, with the same factor on both axes to keep
			// the aspect ratio.
			scaleX = (float) MAX_WIDTH / imageCour.getWidth();
			scaleY = scaleX;
			modele.setImageViewCour(imageCour);
		}catch(Exception e) {
			logger.trace("MyScrollViewImage end "+e);
		}	
			

	}

	void setImage(int ressource) {

		this.rid = ressource;
		uri = null;
		return;
	}

	void setImage(Uri uri) {
		rid = -1;
		this.uri = uri;
		scrollX=0;
		scrollY=0;
		return;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		logger.verbose("DRAW","MyScroolViewImage");
		canvas.save();
		
		// Offsets under 30 snap back to the edge.
		if (Math.abs(scrollX) < 30)
			scrollX = 0;
		if (Math.abs(scrollY) < 30)
			scrollY = 0;

		if (imageCour == null && getWidth() > 0) {
			// The bitmap is loaded lazily on the first draw once the view has a width to scale
			// against; a draw before layout leaves it to the next one.
			setBitmap();
		}

		try {
			canvas.scale(scaleX, scaleY);
			// Offsets are divided by the canvas scale so a scroll moves the same distance on
			// screen whatever the zoom; the factor 3 amplifies the finger movement.
			canvas.drawBitmap(imageCour, (float)(scrollX * -3.0 / scaleX), (float)(scrollY * -3.0 / scaleY), paint);


		} catch (Exception e) {
			e.printStackTrace();
		}

		canvas.restore();

	}

}
