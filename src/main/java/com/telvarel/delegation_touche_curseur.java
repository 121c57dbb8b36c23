/*
 * Declares what an implementer supplies: drawing onto a Canvas with a Paint, two pairs of int
 * coordinates, a name, a test on a MotionEvent, and handlers for a touch, a move and a release
 * given double coordinates.
 */
package com.telvarel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public interface delegation_touche_curseur
{

    //dessin du curseur
    void onDraw(Canvas canvas, int x, int y, int w, int h, Paint paint);

    int getX();

    int getY();

    int getXBitmap();

    int getYBitmap();

    void touched(MotionEvent me);

    boolean isTouche_active(MotionEvent me);

    void touche_bouge(double cur_x, double cur_y);

    void touche_lache(double x, double y);

    String getName();
}
