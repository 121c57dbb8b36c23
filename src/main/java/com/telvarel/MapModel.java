/*
 * Builds a lazily created singleton that decodes nine bundled JPEG resources into a Bitmap array
 * once, at construction. It also holds a pair of scale factors that callers read and update
 * through package-level accessors.
 */
package com.telvarel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class MapModel {

    private static final Logger logger = Logger.getLogger(MapModel.class);

    private static MapModel theModel;

    /**
     * Has ten slots, but the constructor fills only indexes 0 to 8, so index 9 stays null.
     */
    private Bitmap[] bitmap;

    private float scaleX;
    private float scaleY;

    float getScaleX() {
	return scaleX;
    }

    float getScaleY() {
	return scaleY;
    }

    void setScaleX(float scaleX) {
	this.scaleX = scaleX;
    }

    void setScaleY(float scaleY) {
	this.scaleY = scaleY;
    }

    public Bitmap[] getBitmap() {
	return bitmap;
    }

    /**
     * Construit le modèle Bitmap
     */
    private MapModel() {
	bitmap = new Bitmap[10];
	InputStream is = getClass().getResourceAsStream("map1.jpg");
	// Both scales start at 1.0 and keep that value until setScaleX or setScaleY changes them.
	scaleX = 1.0f;
	scaleY = 1.0f;
	bitmap[0] = bitmap(is);
	is = getClass().getResourceAsStream("map2.jpg");
	bitmap[1] = bitmap(is);
	is = getClass().getResourceAsStream("map3.jpg");
	bitmap[2] = bitmap(is);
	is = getClass().getResourceAsStream("map4.jpg");
	bitmap[3] = bitmap(is);
	is = getClass().getResourceAsStream("map5.jpg");
	bitmap[4] = bitmap(is);
	is = getClass().getResourceAsStream("map6.jpg");
	bitmap[5] = bitmap(is);
	is = getClass().getResourceAsStream("map7.jpg");
	bitmap[6] = bitmap(is);
	is = getClass().getResourceAsStream("map8.jpg");
	bitmap[7] = bitmap(is);
	is = getClass().getResourceAsStream("map9.jpg");
	bitmap[8] = bitmap(is);
	try {
	    is.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}

    }

    /**
     * BitmapFactory.decodeStream returns null when the stream cannot be decoded, so any slot may
     * hold null.
     */
    private static Bitmap bitmap(InputStream is) {
	return BitmapFactory.decodeStream(is);
    }

    /**
     * The constructor runs only on the first call, so the nine images are decoded once and every
     * later call returns that same instance.
     */
    public static MapModel getSingleton() {
	if (theModel == null)
	    theModel = new MapModel();
	return theModel;
    }

}
