/*
 * Loads the app's shared tile placeholders, icons and textures from assets and resources into
 * static fields, and recolours copies of them pixel by pixel. Each instance also keeps a bounded
 * cache of tile bitmaps keyed by Bbox key. initialize must run before the icon lookups, because it
 * creates the icon maps and the base bitmaps they tint; majBitmapRepereCustom then fills the eight
 * per-colour slots from a PaletteCouleur. Tiles reach the cache through setBitmap or add, which
 * evict the tiles farthest from the layer's first tile once the cache reaches one and a half times
 * its size. add, clear and get lock on MyScrollView.mutex; set, mark and unmark do not.
 */
package com.telvarel;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.HashMap;

// Contains various bitmaps used in over the application
public class BitmapPool {
    /**
     * The static fields below are written by initialize, initialize3D and majBitmapRepereCustom.
     * Each one stays null until those run, or if its decode fails.
     */
    public static Bitmap bCadre;
    public static Bitmap bRemplir;
    public static Bitmap bChecked;
    public static Bitmap bVisible;
    public static Bitmap bInvisible;
    public static Bitmap bCheckedHS;
    public static Bitmap bRemplirHS;
    public static Bitmap bImporterNoir;
    public static Bitmap bExport;
    public static Bitmap bExportIV;
    public static Bitmap bQuit;
    public static Bitmap bQuitFs;
    public static Bitmap bCherche;
    public static Bitmap bIGNrando;
    // drapeaux
    public static Bitmap coneBleu;
    public static Bitmap coneJaune;
    public static Bitmap coneRouge;
    public static Bitmap coneVert;
    // équivalents tablette
    public static Bitmap bChevronDroiteFs;
    public static Bitmap bInfoFs;

    // repères : formes et couleurs
    public static Bitmap billeGrise;
    public static Bitmap billeJaune;
    public static Bitmap billeRouge;
    public static Bitmap billeVerte;
    public static Bitmap billeBleue;

    // repères
    public static Bitmap bRepere_pos;
    public static Bitmap bRep_balise;
    public static Bitmap bRep_manuel;
    public static Bitmap bRep_rech;
    public static Bitmap bRep_mesure;
    public static Bitmap bRep_ombre;

    /**
     * Eight slots, where slot i holds the marker icon for colour number i+1. initialize fills them
     * with the untinted marker and majBitmapRepereCustom replaces them with tinted copies.
     */
    public static Bitmap[] bRep_custom;
    public static Bitmap bRepere_posFs;
    public static Bitmap bRep_baliseFs;
    public static Bitmap bRep_manuelFs;
    public static Bitmap bRep_rechFs;
    public static Bitmap bRep_mesureFs;
    public static Bitmap bRep_ombreFs;

    /**
     * Uses the same indexing as bRep_custom, but initialize never fills it, so its entries are
     * null until majBitmapRepereCustom runs.
     */
    public static Bitmap[] bRepFs_custom;

    /**
     * initialize sets these to the same Bitmap objects as bRep_rech and bRep_rechFs, not to
     * copies.
     */
    public static Bitmap bRep_cache;
    public static Bitmap bRep_cacheFs;
    public static Bitmap bEditRepere;
    public static Bitmap bFleche;
    public static Bitmap bDelete;
    public static Bitmap bGoto;

    public static Bitmap bRoseDesVents;
    public static Bitmap bEchelle1_1;
    public static Bitmap bEchelle1_2;
    public static Bitmap bEchelle3_4;
    public static Bitmap bAlphaBeta;
    public static Bitmap bTriDate;
    public static Bitmap bTriDateMoins;
    public static Bitmap bTriDist;

    // dossiers de repères
    public static Bitmap bDossierReperes;
    public static Bitmap bDossierTraces;
    /**
     * Eight folder icons indexed by colour number minus one; each starts as a plain folder and is
     * tinted by majBitmapRepereCustom.
     */
    public static Bitmap[] bFolder_custom;
    public static Bitmap bCloud;
    public static Bitmap bClouds;
    public static Bitmap bCloudsUnsync;
    public static Bitmap bCloud_migration;
    public static Bitmap[] bClouds_custom;

    // autres
    public static Bitmap bCorbeille;
    public static Bitmap bCorbeilleBlanche;
    public static Bitmap bCorbeilleBlanchePlus;
    public static Bitmap bSegmenter;
    public static Bitmap bDiviser;


    // textures
    public static Bitmap bTextureReticule3D;
    public static Bitmap bTextureReperes;
    public static Bitmap bTexturePosition;
    public static Bitmap bTextureRecherche;
    public static Bitmap bTelvarel;

    // bitmaps inrinsèques
    public static Bitmap bDataAvl;
    public static Bitmap bIGN_DDR;

    // associations chemins/clé d'icones
    static HashMap<String, Bitmap> iconesRepere;
    /**
     * Only majBitmapRepereCustom fills this map, with the keys "1" to "8".
     */
    static HashMap<String, Bitmap> iconesRepereFs;
    static HashMap<String, Bitmap> iconesTraces;
    /**
     * getIconeFolder adds a tinted folder here for each new numeric id it sees, and nothing in
     * this class removes those entries.
     */
    static HashMap<String, Bitmap> iconesFolders;
    /**
     * getIconeCloud grows this map the same way, one tinted cloud per new numeric id.
     */
    static HashMap<String, Bitmap> iconesClouds;

    /**
     * Tile cache keyed by Bbox.getKey(). Its size limit is soft and is enforced only when add
     * runs.
     */
    HashMap<Long, Bitmap> pool;
    /**
     * Per-tile marks. A key whose value is null counts as unmarked, so unmark leaves the key in
     * the map.
     */
    HashMap<Long, Object> poolMark;

    /**
     * Sentinel stored by mark; only whether a value is non-null is ever tested.
     */
    public static final Object MARK = new Object();
    /**
     * Target pool size passed to the constructor; add starts eviction at 1.5 times this value.
     */
    int maxElement;
    boolean needSync;
    /**
     * Tile layer read by setBitmap and by eviction, so setCouche must have run before either is
     * reached.
     */
    TileLayerIGN couche;

    private static final Logger logger = Logger.getLogger(BitmapPool.class);

    // tuiles
    public static Bitmap tuile_trans;
    /**
     * Tile placeholder images decoded from assets by initialize.
     */
    public static Bitmap tuile_refus;
    public static Bitmap tuile_file;
    public static Bitmap tuile_file_av;
    public static Bitmap tuile_dispo;
    public static Bitmap tuile_hs;
    public static Bitmap tuile_neths;
    public static Bitmap bprecision;
    public static Bitmap tuile_vide;
    public static Bitmap tuile_vide_litto;
    public static Bitmap tuile_defaut;

    // routes et traces
    public static Bitmap routeNoir;
    public static Bitmap traceNoir;
    public static Bitmap traceRouge;
    public static Bitmap traceRouteNoir;
    public static Bitmap traceRouteRouge;

    // charger les bitmaps des tuiles et des icônes
    static void initialize() {
        // All asset decodes share one try block. A missing asset stops the remaining asset loads
        // and leaves those fields null, while the resource loads after the block still run.
        try {
            AssetManager am = TelvarelApplication.getInstance().getAssets();
            tuile_trans= BitmapFactory.decodeStream(am.open("tuile_trans.png"));
            tuile_refus= BitmapFactory.decodeStream(am.open("tuile_refus.png"));
            tuile_file= BitmapFactory.decodeStream(am.open("tuile_file.png"));
            tuile_dispo= BitmapFactory.decodeStream(am.open("tuile_dispo.png"));

            tuile_hs = BitmapFactory.decodeStream(am.open("tuile_hs.jpg"));
            // Only this decode and the precision one are checked; any other asset that fails to
            // decode leaves its field null without a log entry.
            if (tuile_hs==null)
                logger.debug("Decodage tuile_hs.png impossible");
            tuile_neths= BitmapFactory.decodeStream(am.open("tuile_neths.png"));
            bprecision = BitmapFactory.decodeStream(am.open("precision.png"));
            if (bprecision==null)
                logger.debug("Decodage precision.png impossible");
            tuile_file_av= BitmapFactory.decodeStream(am.open("tuile_file_av.png"));
            tuile_vide= BitmapFactory.decodeStream(am.open("tuile_vide.png"));
            tuile_vide_litto= BitmapFactory.decodeStream(am.open("tuile_vide_litto.png"));
            tuile_defaut= BitmapFactory.decodeStream(am.open("tuile_defaut.png"));

            bIGN_DDR=BitmapFactory.decodeStream(am.open("IGNrando_ddr.png"));
             bDataAvl=BitmapFactory.decodeStream(am.open("logo_data_avl.png"));
        } catch (Exception e) {
            logger.debug(e.toString());
        }
        Resources res = TelvarelApplication.getInstance().getResources();
        bChevronDroiteFs=BitmapFactory.decodeResource(res, R.drawable.chevron_droite_fs);
        bChecked= BitmapFactory.decodeResource(res,R.drawable.bt_checked);
        bVisible= BitmapFactory.decodeResource(res,R.drawable.bt_visible);
        bInvisible= BitmapFactory.decodeResource(res,R.drawable.bt_invisible);

        bCheckedHS= BitmapFactory.decodeResource(res,R.drawable.bt_checked_hs);
        bCadre= BitmapFactory.decodeResource(res,R.drawable.rectangle_button);
        bRemplir= BitmapFactory.decodeResource(res,R.drawable.bt_remplir);
        bRemplirHS= BitmapFactory.decodeResource(res,R.drawable.bt_remplir_hs);
        bImporterNoir= BitmapFactory.decodeResource(res,R.drawable.bt_remplir_noir);
        bExport= BitmapFactory.decodeResource(res,R.drawable.bt_export);
        // The inverted export icon is derived from bExport, so this line must come after bExport
        // is decoded.
        bExportIV = calculerBitmapInverse(bExport);
        bQuit= BitmapFactory.decodeResource(res,R.drawable.quiter2);
        bQuitFs= BitmapFactory.decodeResource(res,R.drawable.quiter2_fs);

        bDossierReperes= BitmapFactory.decodeResource(res,R.drawable.folder);
        // bDossierTraces is decoded separately from the same drawable, so it is a distinct object
        // from bDossierReperes.
        bDossierTraces= BitmapFactory.decodeResource(res,R.drawable.folder);
        bCloud= BitmapFactory.decodeResource(res,R.drawable.ecloud);
        bClouds= BitmapFactory.decodeResource(res,R.drawable.iclouds);
        bCloudsUnsync= BitmapFactory.decodeResource(res,R.drawable.iclouds_unsync);
        bCloud_migration= BitmapFactory.decodeResource(res,R.drawable.ecloud_migration);
        bCherche= BitmapFactory.decodeResource(res,R.drawable.bt_cherche);
        bRoseDesVents= BitmapFactory.decodeResource(res, R.drawable.rose_des_vents);
        bInfoFs= BitmapFactory.decodeResource(res, R.drawable.info_fs);
        bEchelle1_1 = BitmapFactory.decodeResource(res,R.drawable.echelle);
        bEchelle1_2 = BitmapFactory.decodeResource(res,R.drawable.echelle1_2);
        bEchelle3_4 = BitmapFactory.decodeResource(res,R.drawable.echelle3_4);
        bAlphaBeta = BitmapFactory.decodeResource(res,R.drawable.bt_alphabeta);
        bTriDate = BitmapFactory.decodeResource(res,R.drawable.bt_tridate);
        bTriDateMoins = BitmapFactory.decodeResource(res,R.drawable.bt_tridate_moins);
        bTriDist = BitmapFactory.decodeResource(res,R.drawable.bt_tridist);
        bIGNrando = BitmapFactory.decodeResource(res,R.drawable.petit_logo_ignrando);
        bCorbeille= BitmapFactory.decodeResource(res,R.drawable.bt_corbeille_noir);
        bCorbeilleBlanche= BitmapFactory.decodeResource(res,R.drawable.bt_corbeille);
        bCorbeilleBlanchePlus= BitmapFactory.decodeResource(res,R.drawable.bt_corbeille_plus);
        bSegmenter= BitmapFactory.decodeResource(res,R.drawable.bt_seg);
        bDiviser= BitmapFactory.decodeResource(res,R.drawable.bt_diviser);

        // The icon maps are recreated on every call, so entries added earlier by
        // majBitmapRepereCustom or by the lookups are lost if initialize runs again.
        iconesRepere = new HashMap<>(5);
        iconesRepereFs = new HashMap<>(5);
        iconesTraces = new HashMap<>(5);
        iconesFolders = new HashMap<>(5);
        iconesClouds = new HashMap<>(5);


        bRep_balise= BitmapFactory.decodeResource(res, R.drawable.rep_balise);
        bRepere_pos= BitmapFactory.decodeResource(res, R.drawable.repere_pos);
        bRep_manuel= BitmapFactory.decodeResource(res, R.drawable.rep_manuel);
        bRep_rech= BitmapFactory.decodeResource(res, R.drawable.rep_rech);
        bRep_ombre= BitmapFactory.decodeResource(res, R.drawable.rep_ombre);
        bRep_mesure= BitmapFactory.decodeResource(res, R.drawable.rep_mesure);

        bRep_baliseFs= BitmapFactory.decodeResource(res,R.drawable.rep_balise_fs);
        bRepere_posFs= BitmapFactory.decodeResource(res,R.drawable.repere_pos_fs);
        bRep_manuelFs= BitmapFactory.decodeResource(res,R.drawable.rep_manuel_fs);
        bRep_rechFs= BitmapFactory.decodeResource(res,R.drawable.rep_rech_fs);
        bRep_ombreFs= BitmapFactory.decodeResource(res,R.drawable.rep_ombre_fs);
        bRep_mesureFs= BitmapFactory.decodeResource(res,R.drawable.rep_mesure_fs);
        bEditRepere= BitmapFactory.decodeResource(res, R.drawable.touche);
        bFleche= BitmapFactory.decodeResource(res, R.drawable.fleche);
        bGoto= BitmapFactory.decodeResource(res, R.drawable.bgoto);
        bDelete= BitmapFactory.decodeResource(res, R.drawable.delete);
        bRep_cache= bRep_rech;

        bRep_cacheFs= bRep_rechFs;
        // Each slot is given its own freshly decoded bitmap rather than one shared object.
        bRep_custom = new Bitmap[8];
        bRepFs_custom = new Bitmap[8];
        bFolder_custom = new Bitmap[8];
        bClouds_custom = new Bitmap[8];
        for (int i = 0; i<bRep_custom.length; i++){
            bRep_custom[i] = BitmapFactory.decodeResource(res, R.drawable.rep_manuel);
            bFolder_custom[i]= BitmapFactory.decodeResource(res,R.drawable.folder);
            bClouds_custom[i]= BitmapFactory.decodeResource(res,R.drawable.ecloud);
        }
        billeGrise= BitmapFactory.decodeResource(res, R.drawable.bille_grise);
        billeVerte= BitmapFactory.decodeResource(res, R.drawable.bille_verte);
        billeRouge= BitmapFactory.decodeResource(res, R.drawable.bille_rouge);
        billeJaune= BitmapFactory.decodeResource(res, R.drawable.bille_jaune);
        billeBleue= BitmapFactory.decodeResource(res, R.drawable.bille_bleue);

        coneBleu= BitmapFactory.decodeResource(res, R.drawable.cone_bleu);
        coneVert= BitmapFactory.decodeResource(res, R.drawable.cone_vert);
        coneRouge= BitmapFactory.decodeResource(res, R.drawable.cone_rouge);
        coneJaune= BitmapFactory.decodeResource(res, R.drawable.cone_jaune);

        // The maps are filled after all bitmaps are decoded, so they store the final objects.
        // bDataAvl may be null here if its asset failed.
        iconesRepere.put("default", bDossierReperes);
        iconesTraces.put("default_trace", bDossierTraces);
        iconesTraces.put("0", bDossierTraces);
        iconesTraces.put("TRACES_ESPACE_LOISIR", bIGNrando);
        iconesTraces.put("TRACES_EL_RECHERCHE", bIGNrando);

        iconesRepere.put("[positions]", bRepere_pos);
        iconesRepere.put("[marques]", bRep_manuel);
        iconesRepere.put("Rep_balise", bRep_balise);
        iconesRepere.put("Repere_pos", bRepere_pos);
        iconesRepere.put("Rep_manuel", bRep_manuel);
        iconesRepere.put("Rep_rech", bRep_rech);
        iconesRepere.put("Rep_cache", bRep_cache);
        iconesRepere.put("[search]", bRep_rech);
        iconesRepere.put("[recherches]", bRep_rech);
        iconesRepere.put("REPERES_POSITIONS", bRepere_pos);
        iconesRepere.put("REPERES_VRAC", bRep_manuel);
        iconesRepere.put("REPERES_BALISE", bRep_balise);
        iconesRepere.put("REPERES_RECHERCHE", bRep_rech);
        iconesRepere.put("REPERES_TERRITOIRES", bRep_manuel);
        iconesRepere.put("REPERES_ESPACE_LOISIR", bIGNrando);
        iconesRepere.put("REPERES_DATA_AVL", bDataAvl);

        iconesFolders.put("0", bDossierReperes);
        iconesFolders.put("default", bDossierReperes);
        iconesFolders.put("default_trace", bDossierReperes);
        iconesFolders.put("REPERES_ACTIFS", bDossierReperes);
        iconesFolders.put("REPERES_IMPORT", bDossierReperes);
        iconesFolders.put("REPERES_CORBEILLE", bDossierReperes);
        iconesFolders.put("TRACES_IMPORT", bDossierReperes);
        iconesFolders.put("TRACES_CORBEILLE", bDossierReperes);
        iconesFolders.put("TRACES_VISIBLES", bDossierReperes);
        iconesFolders.put("TRACES_VRAC", bDossierReperes);
        iconesFolders.put("REPERES_POSITIONS", bRepere_pos);
        iconesFolders.put("REPERES_VRAC", bRep_manuel);
        iconesFolders.put("REPERES_BALISE", bRep_balise);
        iconesFolders.put("REPERES_RECHERCHE", bRep_rech);
        iconesFolders.put("REPERES_TERRITOIRES", bRep_rech);
        iconesFolders.put("REPERES_ESPACE_LOISIR", bIGNrando);
        iconesFolders.put("TRACES_ESPACE_LOISIR", bIGNrando);
        iconesFolders.put("TRACES_EL_RECHERCHE", bIGNrando);
        iconesFolders.put("REPERES_DATA_AVL", bDataAvl);
        // These two puts replace the bDossierReperes entries stored above for the same keys, since
        // a later put on an equal key wins.
        iconesFolders.put("REPERES_CORBEILLE", bCorbeille);
        iconesFolders.put("TRACES_CORBEILLE", bCorbeille);

        iconesClouds.put("0", bCloud);
        iconesClouds.put("default", bCloud);
        iconesClouds.put("default_trace", bCloud);

        routeNoir= BitmapFactory.decodeResource(res, R.drawable.trace_rn);
        traceNoir= BitmapFactory.decodeResource(res, R.drawable.trace_tn);
        traceRouge= BitmapFactory.decodeResource(res, R.drawable.trace_tr);
        traceRouteNoir= BitmapFactory.decodeResource(res, R.drawable.trace_trn);
        traceRouteRouge= BitmapFactory.decodeResource(res, R.drawable.trace_trr);

    }
    /**
     * Decodes the 3D textures and logo from assets in one try block. The first failure leaves that
     * field and all later ones unset, and the error is only logged.
     */
    static void initialize3D(){
        try {
            AssetManager am = TelvarelApplication.getInstance().getAssets();
            am.open("tuile_trans.png");
            bTextureReticule3D= BitmapFactory.decodeStream(am.open("texture_curseur_4m.jpg"));
            bTelvarel=BitmapFactory.decodeStream(am.open("telvarel.png"));
            bTextureReperes= BitmapFactory.decodeStream(am.open("texture_reperes_4m.jpg"));
            bTexturePosition=BitmapFactory.decodeStream(am.open("texture_position_4m.jpg"));
            bTextureRecherche=BitmapFactory.decodeStream(am.open("texture_recherche_4m.jpg"));
        } catch (Exception e) {
            logger.debug(e.toString());
        }
    }
    /**
     * Returns the precomputed slot for folder numbers 1 to 8. For any other number, including 0
     * and negatives, it decodes the marker again on every call, passes the number itself as the
     * colour to colorierFolder, and does not cache the result.
     */
    static Bitmap getIconeRepere(int numFolder) {
        if ((numFolder>0) && (numFolder<=8)) return bRep_custom[numFolder-1];
        Resources res = TelvarelApplication.getInstance().getResources();
        Bitmap b= BitmapFactory.decodeResource(res, R.drawable.rep_manuel);
        b=colorierFolder(b, numFolder, 0);
        return b;
    }
    /**
     * Works like getIconeRepere for the full-screen marker, but slots 1 to 8 return null until
     * majBitmapRepereCustom has filled bRepFs_custom.
     */
    static Bitmap getIconeRepereFS(int numFolder) {
        if ((numFolder>0) && (numFolder<=8)) return bRepFs_custom[numFolder-1];
        Resources res = TelvarelApplication.getInstance().getResources();
        Bitmap b= BitmapFactory.decodeResource(res, R.drawable.rep_manuel_fs);
        b=colorierFolder(b, numFolder, 0);
        return b;
    }
    /**
     * Looks the id up in iconesClouds first. On a miss it parses the id as an int colour, tints a
     * fresh cloud with colorierCadastre and caches it under the id. An id that does not parse,
     * including null, makes parseInt throw, and bCloud is returned without caching. Example: id
     * "255" parses to 0x0000FF and yields a blue cloud stored under "255".
     */
    static Bitmap getIconeCloud(String id) {

        Bitmap b= iconesClouds.get(id);
        if (b==null) {
            try {
                int color = Integer.parseInt(id);
                Resources res = TelvarelApplication.getInstance().getResources();

                b = BitmapFactory.decodeResource(res, R.drawable.ecloud);
                b = colorierCadastre(b, color);
                iconesClouds.put(id,b);
            } catch (Exception e) {
                b= bCloud;
            }
        }
        return b;
    }
    /**
     * Uses the same lookup, tint and cache scheme as getIconeCloud, with the folder image and a
     * fallback to bDossierReperes.
     */
    static Bitmap getIconeFolder(String id) {
        logger.debug("getIconeFolder " + id);
        Bitmap b= iconesFolders.get(id);
        if (b==null) {
            try {
                int color = Integer.parseInt(id);
                Resources res = TelvarelApplication.getInstance().getResources();

                b = BitmapFactory.decodeResource(res, R.drawable.folder);
                b = colorierCadastre(b, color);
                iconesFolders.put(id,b);
            } catch (Exception e) {
                b= bDossierReperes;
            }
        }
        return b;
    }
    /**
     * nb sets both the initial capacity of the two maps and maxElement.
     */
    BitmapPool(int nb){
        pool= new HashMap<Long, Bitmap>(nb);
        poolMark= new HashMap<Long, Object>(nb);
        maxElement = nb;
    }
    /**
     * Returns a mutable ARGB_8888 copy in which each pixel whose packed RGB is at least 0x808080
     * becomes black with its alpha kept. The test compares the whole 24-bit integer, so the red
     * byte weighs most: 0xFF909090 becomes 0xFF000000, while 0xFF7FFFFF is kept. The input bitmap
     * is not modified.
     */
    static Bitmap calculerBitmapInverse(Bitmap b1) {
        Bitmap b = b1.copy(Bitmap.Config.ARGB_8888, true);

        int w = b.getWidth();
        int h = b.getHeight();
        int pixels[] = new int[w * h];

        b.getPixels(pixels, 0, w, 0, 0, w, h);

        int luminance;
        for (int i = 0; i < pixels.length; ++i) {
            int color = pixels[i];
            luminance = color & 0x00FFFFFF;
            // les pixels clairs deviennent noirs en gardant leur transparence
            if (luminance >= 0x808080) {
                pixels[i] =  (color & 0xFF000000);
            }
        }
        b.setPixels(pixels, 0, w, 0, 0, w, h);
        return b;
    }

    /**
     * Returns a copy in which pixels with hue strictly between 70 and 140 and value above 0.3 take
     * the hue of couleurAct, keeping their own saturation and value. The rewritten pixel takes its
     * alpha from couleurAct, not from the original pixel.
     */
    static Bitmap colorier(Bitmap b1, int couleurAct, int drawable) {
        Bitmap b = b1.copy(Bitmap.Config.ARGB_8888, true);

        int w = b.getWidth();
        int h = b.getHeight();
        int pixels[] = new int[w * h];
        float hsv[] = new float[3];
        float act[] = new float[3];
        Color.colorToHSV(couleurAct,act);
        b.getPixels(pixels, 0, w, 0, 0, w, h);

        int a;
        int i;
        for (i = 0; i < pixels.length; ++i) {
            Color.colorToHSV(pixels[i],hsv);
            a= Color.alpha(couleurAct);
            // remplacer la teinte des pixels verts assez lumineux
            if ((hsv[0]>70) && (hsv[0]<140) ) {
                // Example: with couleurAct opaque red, a pixel at HSV (120, 1, 1) becomes HSV (0,
                // 1, 1), fully opaque. A dark green with value 0.2 is left unchanged.
                if (hsv[2]>0.3) {

                    hsv[0] = act[0];
                    pixels[i] = Color.HSVToColor(a,hsv);
                }
            }
        }

        b.setPixels(pixels, 0, w, 0, 0, w, h);
        return b;
    }
    /**
     * Works like colorier but targets reds: hue below 40 or above 340, saturation above 0.15 and
     * pixel alpha above 150 of 255. Matching pixels take couleurAct's hue and alpha and keep their
     * saturation and value, so greyish and nearly transparent edge pixels are left unchanged.
     */
    static Bitmap colorierReticule(Bitmap b1, int couleurAct, int drawable) {
        Bitmap b = b1.copy(Bitmap.Config.ARGB_8888, true);

        int w = b.getWidth();
        int h = b.getHeight();
        int pixels[] = new int[w * h];
        float hsv[] = new float[3];
        float act[] = new float[3];
        Color.colorToHSV(couleurAct,act);
        b.getPixels(pixels, 0, w, 0, 0, w, h);

        logger.debug("colorier   " + pixels.length);
        int a;
        int i;
        for (i = 0; i < pixels.length; ++i) {
            Color.colorToHSV(pixels[i],hsv);
            // Shift binds tighter than the mask, so this extracts the pixel's alpha as a value
            // from 0 to 255.
            a= pixels[i]>>24 & 0xFF;
            // remplacer la teinte des pixels rouges saturés et peu transparents
            if (((hsv[0]<40) ||
                    (hsv[0]>340) ) && (hsv[1]>0.15) && (a>150)) {
                    hsv[0] = act[0];
                    pixels[i] = Color.HSVToColor(
                            Color.alpha(couleurAct),hsv);
            }
        }

        b.setPixels(pixels, 0, w, 0, 0, w, h);
        return b;
    }
    /**
     * Returns a copy in which every pixel whose packed RGB lies between 0x00E000 and 0x010000
     * inclusive is replaced by couleur as a whole, alpha included. Example: opaque green
     * 0xFF00FF00 has RGB 0x00FF00, which is in range, so it becomes couleur; 0xFF00DF00 is below
     * the range and is kept.
     */
    static Bitmap colorierFolder(Bitmap b1, int couleur, int drawable) {
        Bitmap b = b1.copy(Bitmap.Config.ARGB_8888, true);

        int w = b.getWidth();
        int h = b.getHeight();
        int pixels[] = new int[w * h];
        b.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int i = 0; i < pixels.length; ++i) {
            if (((pixels[i] & 0x00FFFFFF) >= 0x00E000) && ((pixels[i] & 0x00FFFFFF) <= 0x010000)) {
                    pixels[i] = couleur;
            }
        }

        b.setPixels(pixels, 0, w, 0, 0, w, h);
        return b;
    }
    /**
     * Returns a copy in which every pixel with non-zero alpha keeps its alpha byte and has couleur
     * added to it; fully transparent pixels stay as they are. With couleur 0x00336699, a pixel
     * 0x80FFFFFF becomes 0x80336699, turning the icon into a flat silhouette.
     */
    static Bitmap colorierCadastre(Bitmap b1, int couleur) {
        Bitmap b = b1.copy(Bitmap.Config.ARGB_8888, true);

        int w = b.getWidth();
        int h = b.getHeight();
        int pixels[] = new int[w * h];
        b.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int i = 0; i < pixels.length; ++i) {
            if ((pixels[i] & 0xFF000000) != 0 ) {
                pixels[i] = ((pixels[i] & 0xFF000000)+couleur);
            }
        }

        b.setPixels(pixels, 0, w, 0, 0, w, h);
        return b;
    }
    /**
     * For palette colours 1 to 8, rebuilds the four tinted slots from the untinted bases and
     * publishes them under keys "1" to "8", replacing earlier entries. initialize must have run
     * first, since it creates the bases and the maps. The full-screen marker goes through
     * colorierFolder's green-range swap, while the small marker goes through colorier's hue shift.
     */
    static void majBitmapRepereCustom(PaletteCouleur p, int drawable){
        for (int i =0; i<bRep_custom.length; i++) {
            bRepFs_custom[i]=colorierFolder(bRep_manuelFs, p.getColor((i+1)), drawable);
            bRep_custom[i]=colorier(bRep_manuel, p.getColor((i+1)), drawable);


            bFolder_custom[i] = colorierCadastre(bDossierReperes, p.getColor((i + 1)));
            bClouds_custom[i] = colorierCadastre(bCloud, p.getColor((i + 1)));


            iconesRepere.put(""+(i+1), bRep_custom[i]);
            iconesRepereFs.put(""+(i+1), bRepFs_custom[i]);
            iconesFolders.put(""+(i+1), bFolder_custom[i]);
            iconesClouds.put(""+(i+1), bClouds_custom[i]);
        }
    }
    void setCouche(TileLayerIGN c) { couche=c;}

    /**
     * Recycles every cached bitmap and empties both maps while holding the mutex. Bitmaps
     * previously returned by get can no longer be drawn after this.
     */
    public void clear() {
        synchronized(MyScrollView.mutex) {

            for (Bitmap b: pool.values()) {
                if (b !=null) b.recycle();
            }
            pool.clear();
            poolMark.clear();
        }
    }
    /**
     * mark, unmark and isMarked use poolMark without locking. unmark stores null instead of
     * removing the key, which isMarked treats the same as an absent key.
     */
    void mark(Bbox b) { poolMark.put(b.getKey(),MARK);
    }
    void unmark(Bbox b) { poolMark.put(b.getKey(),null);
    }
    boolean isMarked(Bbox b){
        return (poolMark.get(b.getKey())!=null);
    }
    /**
     * Stores or replaces the bitmap for the tile's key under the mutex; a replaced bitmap is not
     * recycled. Eviction starts only at 1.5 times maxElement: with maxElement 20, the add that
     * finds 30 entries trims the pool first.
     */
    void add(Bbox b, Bitmap m) {
        synchronized(MyScrollView.mutex) {
            if (pool.size() >= maxElement*1.5) {
                reduire();
            }
            pool.put(b.getKey(), m);
        }
    }

    /**
     * Puts directly, without the mutex or the size check, so it can push the pool past the
     * eviction threshold.
     */
    void set(Bbox b, Bitmap m) {
        pool.put(b.getKey(), m);
    }

    /**
     * Accepts a bitmap only when it is non-null and the tile's resolution matches the layer's
     * within 0.00001; other bitmaps are dropped and not recycled. An accepted tile sets needSync,
     * is cached through add, and triggers a repaint.
     */
    void setBitmap(Bbox b, Bitmap m) {
        if ((m!=null) && (Math.abs(b.getResolution()-couche.resolution)<0.00001)) {
            needSync = true;
            add(b, m);
            Cont_ign.getInstance().repaint(true, "bitmap_pool");
        }
    }

    /**
     * Called from add with the mutex held. If the layer's first tile is cached, it removes the
     * farthest tiles until the size falls below maxElement; otherwise it asks suprimerNElement to
     * remove the excess. With an empty or null tile list, nothing is removed.
     */
    void reduire() {
        // récupérer la 1ere tuile à l'écran et commencer par supprimer les plus éloignés
        // supprime les éléments sauf ceux en cours d'affichage
        if ((couche.tuiles!=null) && couche.tuiles.size()>0) {
            // Example with maxElement 20 and 30 entries: if this tile is cached, the loop below
            // removes 11 entries and leaves 19; otherwise 10 removals are attempted.
            Bbox centre = couche.tuiles.get(0).bbox;
            Bitmap bmp = pool.get(centre.getKey());
            if (bmp != null) {
                // Each suprimerUnElement call removes one key whether or not its bitmap is
                // displayed, so this loop always ends.
                while (pool.size() >= maxElement) {
                    suprimerUnElement(centre);
                }

            } else {
                suprimerNElement(pool.size()- maxElement);
            }
        }
    }
    /**
     * Picks the key farthest from centre by distanceCarre, starting from the centre key with
     * distance 0. Ties keep the first key found, and a pool holding only the centre key removes
     * it. The key is removed in both branches, but only bitmaps the layer is not displaying are
     * recycled.
     */
    void suprimerUnElement(Bbox centre) {
        Bitmap bmp;
        double dmax = 0.0;
        double d= 0.0;
        Long kmax= centre.getKey();

        bmp = pool.get(kmax);


        for (Long key : pool.keySet()) {
            d = centre.distanceCarre(key);
            if (d > dmax) {
                dmax = d;
                kmax = key;
            }
        }
        bmp = pool.get(kmax);

        if ((bmp == null) || (couche.bitmapAffiché(bmp)==false)) {

            pool.remove(kmax);
            if (bmp !=null) bmp.recycle();
        } else pool.remove(kmax);
    }
    /**
     * Makes nb passes, and each pass removes and recycles the first entry in map order that is
     * null or not displayed. A pass that finds only displayed bitmaps removes nothing, so fewer
     * than nb entries may go. Zero or a negative nb does nothing.
     */
    void suprimerNElement(int nb) {

        Bitmap bmp= null;
        for (int i =0; i<nb; i++) {
            for (Long key : pool.keySet()) {
                bmp = pool.get(key);
                if ((bmp == null) || (couche.bitmapAffiché(bmp)==false)) {
                    if (key != null) {
                        pool.remove(key);
                        if (bmp != null) bmp.recycle();
                    }
                    // Breaking right after the remove stops the keySet loop from continuing over a
                    // modified map, which would throw ConcurrentModificationException.
                    break;
                }

            }
        }
    }

    /**
     * Reads under the mutex and returns null for an uncached tile. The returned bitmap may later
     * be recycled by clear or by eviction.
     */
    Bitmap get(Bbox b) {
        synchronized(MyScrollView.mutex) {
            return pool.get(b.getKey());
        }
    }
}
