/*
 * Runs a picto animation loop on ModeleCartes.threadPool. beginAnimate sets the flags and
 * schedules run at once; run sleeps 40 ms per frame, calls automate every 25th frame (1000 / 40)
 * and processFrame on every frame to request a map repaint. endAnimate clears active, which stops
 * the loop after its current frame. The scheduled future is static, so it is shared by every
 * animator instance.
 */
package com.telvarel;

import android.graphics.Canvas;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

class AnimateurPicto implements Runnable {
    private static final Logger logger = Logger.getLogger(AnimateurPicto.class);
    private static final int PERIODE_AUTOMATE = 1000;    // période d'appel de automate (ms)
    private static final int PERIODE_ANIM = 40;        // période entre deux frames (ms)

    /**
     * Holds the future last scheduled by any instance; cancel(false) on it does not interrupt a
     * loop already running, which stops only when its active flag turns false.
     */
    private static ScheduledFuture<?> delegate;

    Object waiter = new Object();
    boolean active = false;
    boolean newactive;

    enum EtatAnimateurPicto {
        ARRETE, MARCHE
    }

    EtatAnimateurPicto etat = EtatAnimateurPicto.ARRETE;
    int cptautomate;

    void beginAnimate() {
        active = true;
        newactive = true;
        etat = EtatAnimateurPicto.MARCHE;
        cptautomate = 0;
        try {
            // On the first call delegate is still null; the resulting exception is caught and only
            // logged.
            delegate.cancel(false);
        } catch (Exception e) {
            logger.warn("DRAW","Exception: "+e);
        }
        delegate = ModeleCartes.threadPool.schedule(this, 0, TimeUnit.SECONDS);

    }


    public void endAnimate() {
        newactive = false;
        active = false;
        etat = EtatAnimateurPicto.ARRETE;

    }

    public void run() {
        while (active) {
            try {
                Thread.sleep(PERIODE_ANIM);
            } catch (Exception e) {
                logger.warn("DRAW","Exception: "+e);
            }

            // With a 40 ms frame, frames 25, 50, 75 and so on reach automate, roughly once per
            // second.
            if (++cptautomate % (PERIODE_AUTOMATE / PERIODE_ANIM) == 0) {
                automate();
            }
            processFrame();
        }
    }

    void onDraw(Canvas c, Point p){
        logger.verbose("DRAW","Animateur picto");
    }

    public void automate() {
        switch (etat) {
            case ARRETE:
                break;
            case MARCHE:
                break;
        }

    }

    public void processFrame() {
        // Subclasses advance their own state and then call this to trigger the repaint.
        Cont_ign.getInstance().repaint2D(true,"processFrame - picto");

    }


}
