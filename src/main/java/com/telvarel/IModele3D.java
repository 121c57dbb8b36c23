/*
 * Contract for a 3D model that gives its Mercator position and its texture bitmap.
 */
package com.telvarel;

import android.graphics.Bitmap;

public interface IModele3D {
	XY_proj getPositionMercator();

	Bitmap getTextureBitmap();
}
