/*
 * Draws a 3D cursor as three thin rods crossing at one point, one each for the vertical, east-west
 * and north-south axes, all built as Cylindre3D from the same model and reduction. Each rod reads
 * its colour from the CADASTRE_COLOR setting once, when it is built. draw renders the three rods
 * in turn, and refresh advances animrot by 10 and asks the parent view to render again.
 */
package com.telvarel;

import android.opengl.Matrix;

import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;

public class Curseur3D {

    protected final static Logger logger = Logger.getLogger(Curseur3D.class);

    Cont_3D parent;
    private TigeHB tigeHB;
    private TigeEO tigeEO;
    TigeNS tigeNS;
    /**
     * Taille relative du curseur
     */
    private final float coeftaille = 100;

    private int animrot=0;
    final static int COORDS_PER_VERTEX = 3;

    final static int MTEXTURE_COORDINATE_DATASIZE = 2;

    private float couleurblanc[] = new float[] { 0.9f, 0.9f, 0.9f,1.0f};
    private float couleurnoire[] = new float[] { 0.0f, 0.0f, 0.0f,1.0f};
    private float couleurdefaut[] =new float[] {0.76f,0.247f,0.09f,1.0f};

    final static int NBFACE = 36;

    Curseur3D (Cont_3D c3d, IModele3D m, float reduc){
        parent = c3d;

        tigeHB = new TigeHB(c3d,m,reduc);
        tigeEO = new TigeEO(c3d,m,reduc);
        tigeNS = new TigeNS(c3d,m,reduc);
    }

    /**
     * Couleur du curseur. Par défaut: brun.
     * Suivant les préférences chiffrées: 1 -> blanc; 2->noir;
     */
    float[] getColor() {
        float color[] ;
        // Any value other than 1 or 2 gives the default colour; the field array itself is
        // returned, not a copy.
        int preferenceColorie = SettingsRepository.get(IntSetting.CADASTRE_COLOR);
        switch (preferenceColorie){
            case 1: color=couleurblanc; break;
            case 2: color=couleurnoire; break;
            default: color=couleurdefaut;
        }
        return color;
    }


    void refresh(){
        animrot = animrot + 10;
        parent.requestRender();
    }


    public void draw() {
        logger.debug("Altitude curseur3D "+ tigeHB.altitude+" "+tigeEO.altitude);
        // Each rod gets the same altitude correction just before it is drawn.
        tigeHB.correctionAltitude = 0.005f;
        tigeHB.draw(); // haut-bas
        tigeEO.correctionAltitude = 0.005f;
        tigeEO.draw(); // est-ouest
        tigeNS.correctionAltitude = 0.005f;
        tigeNS.draw(); // nord-sud
    }


    class TigeHB extends Cylindre3D{
        TigeHB(Cont_3D c3d, IModele3D m, float reduc) {
            super(c3d, m, reduc, Finition.COLORED);
            color = Curseur3D.this.getColor();
        }
        /**
         * Android Matrix calls multiply on the right, so vertices are shifted by -0.5 first and
         * scaled afterwards; the rod then spans -reduction/2 to reduction/2 along z.
         */
        @Override
        void effectuerTransformationsLocales(float mMatrix[]){
            Matrix.scaleM(mMatrix, 0, reduction/coeftaille, reduction/coeftaille, reduction);
            Matrix.translateM(mMatrix,0,0f,0f,-0.5f); // on déplace l'origine au centre du cylindre
        }
    }

    class TigeEO extends Cylindre3D {
        TigeEO(Cont_3D c3d, IModele3D m, float reduc) {
            super(c3d, m, reduc, Finition.COLORED);
            color = Curseur3D.this.getColor();
        }
        /**
         * Vertices are centred on z, turned 90° about y so the axis lies along x, then stretched
         * by reduction along x only.
         */
        @Override
        void effectuerTransformationsLocales(float mMatrix[]){
            Matrix.scaleM(mMatrix, 0, reduction, reduction/coeftaille, reduction/coeftaille);
            Matrix.rotateM(mMatrix,0,90f,0.0f,1.0f,0.0f);// axe du cylindre suivant x
            Matrix.translateM(mMatrix,0,0f,0f,-0.5f); // on déplace l'origine au centre du cylindre
        }
    }

    class TigeNS extends Cylindre3D {
        TigeNS(Cont_3D c3d, IModele3D m, float reduc) {
            super(c3d, m, reduc, Finition.COLORED);
            color = Curseur3D.this.getColor();
        }

        /**
         * Same steps as the other rods, with a 90° turn about x that lays the axis along y,
         * stretched by reduction along y.
         */
        @Override
        void effectuerTransformationsLocales(float mMatrix[]) {
            Matrix.scaleM(mMatrix, 0, reduction/coeftaille, reduction, reduction/coeftaille);
            Matrix.rotateM(mMatrix, 0, 90f, 1.0f, 0.0f, 0.0f);// axe du cylindre suivant y
            Matrix.translateM(mMatrix, 0, 0f, 0f, -0.5f); // on déplace l'origine au centre du cylindre
        }
    }


} // curseur 3d
