/*
 * Animates a blue ball circling a map point. Each frame advances an angle by a fixed step, and
 * onDraw draws the bitmap on a circle of radius R around the point after subtracting the screen
 * origin.
 */
package com.telvarel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class AnimCalculItineraire extends AnimateurPicto{
    private static final Logger logger = Logger.getLogger(AnimCalculItineraire.class);

    // pas angulaire par frame : 10 degrés
    private static double deg=0.17453292519943295;
    private float theta=0.f;
    private static final float R=10f;

    AnimCalculItineraire() {}

    @Override
    public void processFrame() {
        theta=(float) (theta+deg);
        // Wraps to zero after a full turn, about 36 frames of 10 degrees.
        if (theta>=2*Math.PI) theta=0;
        super.processFrame();
    }

    void onDraw(Canvas c, Point p){
        logger.verbose("DRAW","AnimCalculItineraire");
        float x1origine_ecran,y1origine_ecran;
        // Both origin values are read under the same lock so x and y come from one consistent
        // state.
        synchronized (MyScrollView.mutex) {
            x1origine_ecran = Cont_ign.getInstance().getXOrigineEcran(false);
            y1origine_ecran = Cont_ign.getInstance().getYOrigineEcran(false);
        }
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // Sine is subtracted because screen y grows downward, so a rising theta moves the ball
        // counterclockwise on screen.
        c.drawBitmap(BitmapPool.billeBleue,(float)(p.x - x1origine_ecran+Math.cos(theta)*R), (float)(p.y - y1origine_ecran-Math.sin(theta)*R), paint);
    }

}
