/*
 * Models a map marker that holds a geographic position, title, subtitle, category, photo URI and
 * free-text details, and draws itself on the map canvas. Most setters write both the local field
 * and the CD_Repere descriptor kept in poiData. setPosition converts the position into a global
 * pixel point. A three-phase state machine in calculerPositionCour then moves the pin and its
 * shadow until it settles in state 3; a scheduled background loop drives it, and so does every
 * onDraw call. For the current cursor, onDraw also draws a dashed sight line to the reticle and an
 * info bubble, and stores the bubble's rectangle in bulle for isDetailTouched.
 */
package com.telvarel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;

import com.telvarel.common.domain.CoordinatesKt;
import com.telvarel.common.presentation.dialogs.MessageUsagerKt;
import com.telvarel.ign.elevation.IgnElevationRepository;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.util.StringUtil;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Repere_pos implements delegation_touche_curseur, GotoAble, IModele3D {

  private static final Logger logger = Logger.getLogger(Repere_pos.class);

  /**
   * Shared by all instances; onDraw overwrites WIDTH and HEIGHT with the pinned bitmap's size on
   * every draw, and isTouched reads whatever size was last set.
   */
  static int WIDTH = 20;
  static int HEIGHT = 50;
  /**
   * Extra width added to the right of the info bubble to hold the info button; isDetailTouched
   * uses the same width to hit-test that button.
   */
  static int DISTANCEBOUTON = 50;
  static int DIAMETREBOUTON = 48;

  /** Variables d'animation */
  private int pasx;

  /**
   * Animation state: deltax shifts the shadow right, deltay raises the pin, pasx and pasy are the
   * per-step decrements, and etatAnim runs 0 to 3, where 3 means at rest.
   */
  private int pasy;
  private int deltax;
  private int deltay;
  private int etatAnim;

  /** position du repere sur l'écran par rapport au référentiel global défini à l'origine du modèle courant */
  Point point_dans_referentiel;
  /** coordonnée de la position du repère */
  Geo_coords position;

  /**
   * Holds the notes, optionally followed by SEPARATEUR_INFO_LOC and the geolocation text; the
   * geoloc and notes accessors split on that separator.
   */
  String infos_detail;

  /** titre du CD */
  String titre;

  /** sous titre également enregistré dans le CD */
  String sous_titre;

  /** location de la photo précisée dans la fiche descriptive */
  Uri photo;

  /**
   * Category id; the constructor creates no descriptor for "rep_mesure", so poiData stays null for
   * such marks unless setCD supplies one.
   */
  protected String categorie;
  /**
   * Created lazily by getThumbnail and used to serialise thumbnail decoding across all instances.
   */
  private static Object mutexCreateBitmap;

  /** descripteur du repère pour le stockage sur disque */
  protected CD_Repere poiData;

  /** cadre de la bulle */
  Rect bulle;

  // données pour la position à l'écran à l'orgine du référentiel global
  int xecran; // position x
  int yecran; // position y
  /**
   * The shadow sits deltax to the right of the pin and on the same row, so it separates from the
   * pin while the animation runs.
   */
  protected int xecran_ombre;
  protected int yecran_ombre;

  /** miniature de la photo du POI */
  protected Bitmap vignette;

  /**
   * A value of 0 counts as "no terrain altitude", and the altitude getters then fall back to the
   * descriptor altitude plus correction.
   */
  protected float alti_MNT;
  private static final String SEPARATEUR_INFO_LOC = "-- localisation --";

  public Repere_pos() {
    logger.debug("Repere_pos constructor");
  }

  /**
   * Delegates to the shared static xmlRepere to write this mark as GPX.
   */
  void export() {
    Repere_pos.xmlRepere.export_gpx(this);
  }

  public void setAltitudeMnt(float a) {
    this.alti_MNT = a;
  }

  @Override
  public String toString() {
    return String.format("%s %s %s", titre, sous_titre, categorie);
  }

  /** constructeur */
  Repere_pos(Geo_coords p, String t, String st, String cat, boolean posimut) {
    // Sets the position with animation before poiData exists, so the drop animation starts as soon
    // as the mark is built.
    setPosition(p, true);
    Date d = new Date();
    this.date = d.getTime();

    // A null title or subtitle is replaced by the creation date or time, formatted in the default
    // locale; cat must not be null because equals is called on it.
    if (t == null) this.titre = DateFormat.getDateInstance(DateFormat.MEDIUM).format(d);
    else this.titre = t;
    if (st == null) this.sous_titre = DateFormat.getTimeInstance().format(d);
    else this.sous_titre = st;
    this.categorie = cat;

    if (!cat.equals("rep_mesure"))
      this.poiData = new CD_Repere_file(this, cat, true, posimut, true, ModeleCartes.getInstance().getZoomCourant());

    // Requests the terrain altitude; see consolider_altitude.
    consolider_altitude(Cont_ign.getInstance());
  }

  /**
   * Orders two marks by their distance to the screen centre, returning -1, 0 or 1; if a
   * NullPointerException occurs, any distance not yet computed stays 0.
   */
  int compareToPositionCourante(Repere_pos r) {
    long rc = 0;

    double d1 = 0, d2 = 0;
    try {
      d1 =
          Geo_coords.distance_de_wgs(
              position.getWgs84(), ((Cont_ign) Cont_ign.getInstance()).coords_centre_ecran().wgs84);

      d2 =
          Geo_coords.distance_de_wgs(
              r.position.getWgs84(),
              ((Cont_ign) Cont_ign.getInstance()).coords_centre_ecran().wgs84);

    } catch (NullPointerException e) {
      logger.warn("DRAW","Exception: " + e);
    }
    // The difference is truncated to a long, so distances less than one unit apart compare equal,
    // e.g. 10.7 and 10.2 give (long)0.5 = 0.
    rc = (long) (d1 - d2);

    if (rc == 0) return 0;
    if (rc < 0) return -1;

    else return 1;
  }

  /**
   * Natural ordering is by creation date, oldest first.
   */
  public int compareTo(Repere_pos r) {
    if (date > r.date) return 1;
    if (date < r.date) return -1;
    else return 0;
  }



  /* (non-Javadoc)
   * @see com.telvarel.GotoAble#getZoom()
   */
  public int getZoom() {
    // Marks without a descriptor use the map's current zoom.
    if(poiData != null) {
      return poiData.getZoom();
    }

    return ModeleCartes.getInstance().getZoomCourant();
  }

  /* (non-Javadoc)
   * @see com.telvarel.GotoAble#getAnchor()
   */
  public Geo_coords getAnchor() {
    return position;
  }

  /**
   * Requires a non-null poiData.
   */
  boolean isSupprimable() {
    return poiData.supprimable;
  }

  double getAltiMNT() {
    return alti_MNT;
  }

  /** renvoi une couleur 64 bits compatible avec openGl */
  public long getColorAsLong() {
    // Only file-backed descriptors carry a colour; any other kind yields 0.
    if(poiData instanceof CD_Repere_file) {
      return Cont_trace.colorIntARGBToLongABGR(((CD_Repere_file)poiData).getColor());
    }

    return 0;
  }

  /**
   * This and the next three colour accessors cast poiData, so they require a CD_Repere_file
   * descriptor.
   */
  void setIphColorId(int c) {
    ((CD_Repere_file)poiData).setIphColorId(c);
  }

  void setCouleur(int c) {
    ((CD_Repere_file)poiData).setCouleur(c);
  }

  int getCodeColor(){
    return ((CD_Repere_file)poiData).getIphColorId();
  }

  int getColor(){
    return ((CD_Repere_file)poiData).getColor();
  }

  double getAltitudeReelle() {
    // Without terrain altitude, returns the stored altitude shifted by the global altitude
    // correction; otherwise the terrain value alone.
    if (alti_MNT == 0) {
      return this.poiData.getAltitude() + Centre_info.getInstance().getCorrection_altitude();
    } else return alti_MNT;
  }

  String getAltitudeAsString() {
    // Locale.US fixes the number format; with terrain altitude both values are shown, e.g.
    // corrected 412 and terrain 398 give "412m MNT : 398m".
    if (alti_MNT == 0)
      return String.format(
              Locale.US,
              "%.0fm",
              this.poiData.getAltitude()
                      + Centre_info.getInstance().getCorrection_altitude());
    else
      return String.format(
              Locale.US,
              "%.0fm MNT : %.0fm",
              this.poiData.getAltitude()
                      + Centre_info.getInstance().getCorrection_altitude(),
              alti_MNT);
  }

  /**
   * Same layout as getAltitudeAsString but without the altitude correction.
   */
  String getAltitudeBruteAsString() {
    if (alti_MNT == 0) {
      return String.format(Locale.US, "%.0fm", this.poiData.getAltitude());
    } else
      return String.format(
              Locale.US, "%.0fm MNT : %.0fm", this.poiData.getAltitude(), alti_MNT);
  }


  /**
   * Raw stored altitude, rounded, with no unit and no correction.
   */
  String getAltitudeForExport() {
    return String.format(Locale.US, "%.0f", this.poiData.getAltitude());
  }

  /** enregistre la Uri associé au POI */
  void setUriPhoto(Uri photo) {
    this.photo = photo;
    // A null URI clears only the field; the descriptor keeps its old photo, which removePhoto
    // clears.
    if (photo != null) this.poiData.setPhoto(photo.toString());
  }

  public Uri getUriPhoto() {
    return photo;
  }

  /**
   * Recycles the cached thumbnail before dropping it, then clears the photo in both the field and
   * the descriptor.
   */
  void removePhoto() {
    if (vignette != null) {
      vignette.recycle();
      vignette = null;
    }
    photo = null;
    poiData.setPhoto(null);
  }

  void setCD(CD_Repere poiData) {
    this.poiData = poiData;
  }

  /**
   * Stores only the id locally, while the descriptor receives the whole category object.
   */
  void setCategorie(CD_Categorie_repere categorie) {
    this.categorie = categorie.id;
    this.poiData.setCategorie(categorie);
  }

  String getCategorieId() {
    return this.categorie;
  }

  String getCategorieName() {
    return poiData.getCategorieName();
  }



  void setVisible(boolean flag) {
    this.poiData.setVisible(flag);
    // On becoming visible, the pixel point is recomputed from the position so the mark is drawn
    // from fresh coordinates.
    if(flag) {
      init_a_resolution();
    }
  }

  boolean getVisible() {
    return this.poiData.getVisible();
  }

  /** bascule l'état visible du repère */
  boolean toggleVisible() {
    // The descriptor owns the visibility flag; the returned value is the new state.
    boolean b = this.poiData.toggleVisible();
    if(b) {
      init_a_resolution();
    }
    return b;
  }

  CD_Repere getCD() {
    return poiData;
  }

  void setTitre(String titre) {
    this.titre = titre;
    this.poiData.setTitre(titre);
  }


  /** date de création du POI */
  long date;

  /**
   * Sets the field used by compareTo and the descriptor's copy together.
   */
  void setDate(long time) {
    this.date = time;
    poiData.setDate(time);
  }

  /** renvoi la date de création du POI */
  public long getDate() {
    return this.date;
  }

  void setSousTitre(String st) {
    this.sous_titre = st;
    this.poiData.setSousTitre(st);
  }

  void setInfosDetail(String s) {
    this.infos_detail = s;
    this.poiData.setInfosDetail(s);
  }

  /**
   * Keeps the notes part and replaces the geolocation part, e.g. "a-- localisation --old" with
   * "new" becomes "a-- localisation --new".
   */
  void setInfosGeoloc(String s) {
    String rc = "";
    if (infos_detail != null) rc = infos_detail.split(SEPARATEUR_INFO_LOC)[0];

    // The separator is always written, even when there were no notes before it.
    rc += SEPARATEUR_INFO_LOC + s;
    setInfosDetail(rc);
  }

  /** renvoi les informations de géolocalisation éventuelle du POI */
  String getInfosGeoloc() {
    // split drops trailing empty strings, so a detail ending with the separator yields an empty
    // geolocation; only the first two pieces are ever read.
    if (infos_detail != null) {
      String rc[] = infos_detail.split(SEPARATEUR_INFO_LOC);
      if (rc.length > 1) return rc[1];
    }

    return "";
  }

  /**
   * Leaves only the notes; when no separator is present nothing is written.
   */
  void clearInfosGeoloc() {
    if (infos_detail != null) {
      String rc[] = infos_detail.split(SEPARATEUR_INFO_LOC);
      if (rc.length > 1) setInfosDetail(rc[0]);
    }
  }

  void setInfosNotes(String s) {
    if (infos_detail != null) {
      String rc[] = infos_detail.split(SEPARATEUR_INFO_LOC);

      // Re-appends the existing geolocation part so replacing the notes keeps it.
      if (rc.length > 1) s += SEPARATEUR_INFO_LOC + rc[1];
    }

    setInfosDetail(s);
  }

  /**
   * Returns the whole detail text when it has no separator.
   */
  String getInfosNotes() {
    if (infos_detail != null) return infos_detail.split(SEPARATEUR_INFO_LOC)[0];
    else return "";
  }

  /**
   * The field is cleared before the bitmap is recycled, so the field never points to a recycled
   * bitmap.
   */
  void recycle() {
    Bitmap b = vignette;
    vignette = null;

    if (b != null) {
      b.recycle();
      logger.debug("recycle vignette " + b.hashCode());
    }
  }

  /** renvoi vrai si le repère est liée à une photo */
  boolean hasUrlPhoto() {
    return this.photo != null;
  }

  boolean hasVignette() {
    return this.vignette != null;
  }

  /**
   * Fourni la vignette d'illustration du POI
   *
   * @param selection vrai pour l'icône épinglée, sinon la vignette de la photo si elle existe
   */
  Bitmap icone(boolean selection) {
    // With selection false and a photo set, the thumbnail is built on first use and cached; if
    // building fails the field stays null and the next call tries again.
    if (!selection && this.photo != null) {
      if (vignette == null) vignette = getThumbnail();
      return vignette;
    }
    return selection ? BitmapPool.bRepere_posFs : BitmapPool.bRepere_pos;
  }

  /** mise à jour de la vignette */
  void updateVignette(Bitmap nv) {
    // Recycles the previous thumbnail, so callers must no longer use it.
    if (vignette != null) vignette.recycle();
    vignette = nv;
  }

  /**
   * Sets the position only, without recomputing the pixel point or starting an animation, unlike
   * setPosition.
   */
  void initPosition(Geo_coords coords) {
    position = coords;
  }

  /** crée une miniature carrée de la photo, recadrée au centre */
  public Bitmap getThumbnail() {

    // The lock object is created on first use and shared by all marks.
    if (mutexCreateBitmap == null) mutexCreateBitmap = new Object();

    synchronized (mutexCreateBitmap) {
      // Side length in pixels of the square thumbnail.
      int h = 156;
      ModeleCartes.getInstance();
      Bitmap vignette = null;

      try {
        BitmapFactory.Options opt = new BitmapFactory.Options();

        InputStream inputStream = TelvarelActivity.telvarelActivity.getContentResolver().openInputStream(photo);
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap temporaire = BitmapFactory.decodeStream(inputStream, null, opt);
        inputStream.close();
        // A positive difference means landscape: the height is scaled to h and the centre is
        // cropped horizontally; otherwise the width is scaled to h and the crop is vertical.
        int difference = temporaire.getWidth() - temporaire.getHeight();

        int x = 0, y = 0, wd = 0, hd = 0;
        // Example: 400x300 gives difference 100, scale 156/300 = 0.52, wd 208, hd 156 and x =
        // 50*0.52 = 26, so the 156-wide crop leaves 26 px on each side; 300x400 gives y = 26 and
        // hd 208.
        if (difference > 0) {
          x = (int) ((difference / 2) * ((double) h / (double) temporaire.getHeight()));
          wd = (int) (temporaire.getWidth() * ((double) h / (double) temporaire.getHeight()));
          hd = h;
        } else {
          y = (int) ((-difference / 2) * ((double) h / (double) temporaire.getWidth()));
          hd = (int) (temporaire.getHeight() * ((double) h / (double) temporaire.getWidth()));
          wd = h;
        }

        // The crop is taken from the scaled bitmap at offset x or y.
        Bitmap b_temp_2 = Bitmap.createScaledBitmap(temporaire, wd, hd, true);
        vignette = Bitmap.createBitmap(b_temp_2, x, y, h, h);

        // Android may return the source bitmap itself from these calls, so an intermediate is
        // recycled only when it is a distinct object.
        if (b_temp_2 != temporaire) temporaire.recycle();
        if (vignette != b_temp_2) b_temp_2.recycle();

      } catch (Exception e) {
        logger.warn("DRAW","Exception: " + e);
        e.printStackTrace();
      } catch (OutOfMemoryError e) {
        MessageUsagerKt.warningUsager(
            TelvarelApplication.getInstance().getCurrentActivity(),
            "Mémoire insuffisante essayez de diminuer la résolution de la photo");
      }
      return vignette;
    }
  }



  /**
   * Asks the map whether this mark's WGS84 position lies in the selected visible layers at the
   * mark's own zoom.
   */
  public boolean isInCouchesVisiblesSelectionnees(){
    return ((ModeleCartes)ModeleCartes.getInstance()).isLocationInCouchesVisibleSelectionnees(position.getWgs84(),getZoom());
  }


int getEtatAnim(){
  return etatAnim;
}


  /** ajoute la position du POI à la position dans le référentiel global */
  void setPosition(Geo_coords p, boolean animation) {
    // The position is stored even when the method returns early; the pixel point and animation
    // state then keep their previous values.
    position = p;
    if (position == null) return;

    // test si le POI est encore dans la zone du territoire
    Rect r = ((ModeleCartes) ModeleCartes.getInstance()).getRectangleTerritoirePixel();
    // A null territory rectangle, or a point outside it, leaves the mark where it was without
    // computing a new pixel point.
    Point position_pixel = Geo_coords.point_pour_coords(p);

    if (r == null || !r.contains(position_pixel.x, position_pixel.y))
      return;

    // Computes the pixel point and the starting offsets before the animation loop reads them.
    setPoint_dans_referentiel(animation);
    if (animation) {
      etatAnim = 0;
      // demarre une sequence d'animation
      ModeleCartes.threadPool.schedule(
              new Runnable() {

                public void run() {

                  // Advances the animation and repaints every 200 ms until state 3, then does one
                  // final step and repaint so the rest position is drawn.
                  while (getEtatAnim() != 3) {
                    calculerPositionCour();
                    ((Cont_ign) Cont_ign.getInstance()).repaint(true,"Repere_setPosition");
                    try {
                      Thread.sleep(200);
                    } catch (Exception e) {
                      logger.warn("DRAW","Exception: " + e);
                    }
                  }

                  calculerPositionCour();
                  ((Cont_ign) Cont_ign.getInstance()).repaint(true,"Repere_setPosition_2");
                }
              },
              1,
              TimeUnit.MILLISECONDS);

    } else etatAnim = 3;
  }

  /* (non-Javadoc)
   * @see com.telvarel.delegation_touche_curseur#init_a_resolution()
   */
  public void init_a_resolution() {
    // Converts the current position into a global pixel point.
    this.point_dans_referentiel = Geo_coords.point_pour_coords(this.position);
  }

  /*
   * (non-Javadoc)
   * @see com.telvarel.delegation_touche_curseur#onDraw(android.graphics.Canvas, int, int, int, int, android.graphics.Paint)
   */
  public void onDraw(Canvas c, int xo, int yo, int wd, int hd, Paint paint) {

    // This overload only logs; the drawing is done by the cursor-aware overload below.
    logger.verbose("DRAW","Location mark");

  }

  /*
   * (non-Javadoc)
   * @see com.telvarel.delegation_touche_curseur#onDraw(android.graphics.Canvas, com.telvarel.delegation_touche_curseur, com.telvarel.MyScrollView.EtatScroll)
   */
  public void onDraw(Canvas c, delegation_touche_curseur curseur, MyScrollView.EtatScroll etatScroll) {

    logger.verbose("DRAW","Location mark 2");

    // When set, the distance is shown in nautical miles instead of kilometres.
    boolean nm = SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES);

    WIDTH = BitmapPool.bRep_manuelFs.getWidth();
    HEIGHT = BitmapPool.bRep_manuelFs.getHeight();

    // vérifie si ce POI est bien dans l'écran courant
    if (isRepereDansEcran() || curseur == this) {


      // calculerPositionCour runs on every draw as well, so redraws also advance the animation.
      Paint p = new Paint();
      calculerPositionCour();
      // dessin de l'ombre du POI
       c.drawBitmap(BitmapPool.bRep_ombreFs, this.xecran_ombre - WIDTH / 2, this.yecran_ombre - HEIGHT, p);

       // The pinned icon is always used here; its bottom centre is anchored on the mark, as is the
       // shadow's.
       c.drawBitmap(this.icone(true), this.xecran - WIDTH / 2, this.yecran - HEIGHT, p);

      // le POI est le repere courant, on affiche les détails
      if (curseur == this) {
        // This alpha is overridden by the setColor call below until it is reset to 255.
        p.setAlpha(150);
        // distance du POI courant par rapport à la position du GPS
        double d =
            Geo_coords.distance_de_wgs(
                this.position.wgs84,
                ((Position) Position.getInstance()).getPosition().wgs84);

        // cap du POI par rapport au réticule, en degrés
        Cont_ign i = (Cont_ign) Cont_ign.getInstance();
        // The screen offset between the reticle and the mark gives an angle in radians;
        // subtracting it from 2π and multiplying by 180/π gives degrees.
        double azimut =
                (2 * Math.PI
                        - Geo_coords.az_par_delta_coord(
                            i.reticule.getXEcran()
                                - i.getXOrigineEcran(false)
                                - this.xecran,
                            i.reticule.getYEcran()
                                - i.getYOrigineEcran(false)
                                - this.yecran))
                        * (180 / Math.PI);
        // dessin du trait de visée vers le POI
        if (d < 100000) {
          // trace le segment p0 p1
          Paint p2 = new Paint();
          // Semi-transparent blue, dashed 5 on 5 px, with a semi-transparent black shadow.
          p2.setColor(0x800000ff);
          p2.setStrokeCap(Paint.Cap.ROUND);
          p2.setStrokeWidth((float) 3.0);
          p2.setStyle(Paint.Style.STROKE);
          p2.setPathEffect(new DashPathEffect(new float[] {5, 5}, 0));
          p2.setShadowLayer(3, 4, 0, Integer.MIN_VALUE);
          // The sight line is drawn only when the GPS distance is under 100000, which the km label
          // shows to be 100 km.
          c.drawLine(
              xecran,
              yecran,
              i.reticule.getXEcran() - i.getXOrigineEcran(false),
              i.reticule.getYEcran() - i.getYOrigineEcran(false),
              p2);

        }
        // The first bubble line depends on the subclass: search marks truncate to 40 characters,
        // persistent marks show the corrected altitude, and others show the title and subtitle in
        // full.
        String bulle_ligne_1;
        if(this instanceof  Rep_rech) {
          bulle_ligne_1 = getBulleLigne1();
        } else if(this instanceof Rep_persist){
          String a = String.format("%s (%.0fm)", titre, this.poiData.getAltitude() + Centre_info.getInstance().getCorrection_altitude());
          bulle_ligne_1 = a;
        } else {
          bulle_ligne_1 = titre + " (" + sous_titre + ")";
        }

        // Ligne affichant les coordonnées de la position du POI
        String bulle_ligne_2 =
            position.affiche_format(SettingsRepository.get(IntSetting.DEFAULT_COORDINATES));


        // The distance is in metres: multiplying by 0.001 gives km, and the other factor is
        // 1/1852, giving nautical miles.
        String bulle_ligne_3 = String.format(nm?"%.3f mn %.0f°": "%.3f km %.0f°", d * (nm?0.0005399568034557236:0.001),
            azimut);

        String bb[] = {bulle_ligne_1, bulle_ligne_2, bulle_ligne_3};
        // dessin de la bulle d'info au dessus du POI

        p.setColor(Integer.MIN_VALUE);

        p.setTextAlign(Paint.Align.CENTER);
        p.setTextSize(16);
        p.setAntiAlias(true);

        // calcul du rectangle de la bulle à afficher
        bulle = IGN_const.calculerRectangleExinscrit(bb, p);

        // The bubble sits just above the pin, centred on xecran, and extends DISTANCEBOUTON
        // further right to hold the info button.
        c.drawRoundRect(
            new RectF(
                xecran - bulle.width() / 2,
                yecran - HEIGHT - bulle.height() ,
                xecran + bulle.width() / 2 + DISTANCEBOUTON,
                yecran - HEIGHT - 2),
            10,
            10,
            p);

        // Semi-transparent black background, then white text in three rows spaced a third of the
        // bubble height apart.
        p.setColor(0xffffffff);
        // dessin de la bulle avec les informations de déplacement
        c.drawText(
            bb[0], xecran, yecran - HEIGHT - bulle.height() * 2 / 3 - 5, p);
        c.drawText(
            bb[1], xecran, yecran - HEIGHT - bulle.height() / 3 - 7, p);
        c.drawText(bb[2], xecran, yecran - HEIGHT - 9, p);

        // The info button sits at the bubble's right edge, in the area tested by isDetailTouched.
        p.setAlpha(255);

        // affichage du bouton d'info
        c.drawBitmap(
            BitmapPool.bInfoFs,
            xecran + bulle.width() / 2,
            yecran - HEIGHT - bulle.height() / 2 - 25,
            p);
      }
    }
  }


  /** positionne le repère à l'origine du référentiel global */
  void calculerPositionCour() {

    // State 0 shrinks both offsets toward 0, state 1 lifts the pin, state 2 lowers it, and state 3
    // stays at rest.
    switch (etatAnim) {
      // Offsets fall by fixed steps pasx and pasy; when both reach 0, the lift starts with a step
      // of 7.
      case 0:
        // etat initial, cmpense la décélération
        if (deltay > 0) {
          deltay -= pasy;
          if (deltay < 0) {
            deltay = 0;
          }
        }

        if (deltax > 0) {
          deltax -= pasx;
          if (deltax < 0) {
            deltax = 0;
          }
        }
        // passe à la montée dès que le point affiché est
        // revenu à la position réelle du curseur
        if (deltax == 0 && deltay == 0) {
          etatAnim = 1;
          pasy = 7;
        }
        break;
      // The step shrinks by one each time: deltay goes 7, 13, 18, 22, 25, 27; at 27 the fall
      // starts with a step of 7.
      case 1:
        // phase de montée
        if (deltay < 27) {
          deltay += (pasy);
          pasy--;

        } else {
          // passe à la descente du repère
          etatAnim = 2;

          pasy = 7;
        }

        break;
      // From 27 with step 7 it goes 20, 13, 6, then below 0, where it is clamped and state 3 is
      // reached.
      case 2:

        if (deltay > 0) {

          deltay -= pasy;
          if (deltay < 0) {
            deltay = 0;
            etatAnim = 3;
          }
        }
        break;
      // State 3 keeps deltay and deltax as they are; only the screen coordinates are refreshed
      // below.
      default:
        break;
    }
    // Screen position is the global pixel point minus the current screen origin; deltay lifts the
    // pin upward.
    this.xecran = (point_dans_referentiel.x - Cont_ign.getInstance().getXOrigineEcran(false));
    this.yecran = (point_dans_referentiel.y - Cont_ign.getInstance().getYOrigineEcran(false) - deltay);
    this.xecran_ombre = xecran + deltax ;
    this.yecran_ombre = yecran ;
  }

  /**
   * Computes the pixel point and screen coordinates, then sets the offsets and steps for the
   * animation described below.
   */
  void setPoint_dans_referentiel(boolean animation) {
    this.point_dans_referentiel = Geo_coords.point_pour_coords(position);
    this.xecran = this.point_dans_referentiel.x - Cont_ign.getInstance().getXOrigineEcran(false);
    this.yecran = this.point_dans_referentiel.y - Cont_ign.getInstance().getYOrigineEcran(false);

    // Only a mark already on screen gets an offset. It starts at its own screen coordinates, so
    // the shadow begins shifted by xecran and the mark raised by its y. Each step removes a tenth
    // of that, e.g. deltax 300 gives pasx 30 and ten steps. A negative offset starts at 0, and the
    // step is at least 1.
    if (animation && isRepereDansEcran()) {
      this.deltay =
          Math.max(0, point_dans_referentiel.y - Cont_ign.getInstance().getYOrigineEcran(false));
      deltax = Math.max(0, this.xecran);
      pasx = Math.max(1, deltax / 10);
      pasy = Math.max(1, deltay / 10);
    } else {
      // Without animation, or off screen, all offsets and steps are zero, so state 0 ends on its
      // first step.
      deltax = 0;
      deltay = 0;
      pasx = 0;
      pasy = 0;
    }

    this.xecran_ombre = xecran + deltax;
    this.yecran_ombre = yecran;
  }

  String getDescription() {
    return titre;
  }

  /**
   * Capped at 40 characters, with "..." marking the cut.
   */
  String getBulleLigne1() {
    return StringUtil.limit(titre + " (" + sous_titre + ")", 40, "...");
  }

  String getSous_titre() {
    return sous_titre;
  }

  String fiche_detail() {
    return infos_detail;
  }

  boolean isTouched(MotionEvent event) {
    Point p =
        Point.rotation(
            ModeleCartes.getInstance().getWidthPixels() / 2,
            ModeleCartes.getInstance().getHeightPixels() / 2,
            Cont_ign.getInstance().getRotationCarte(),
            (int) event.getX(),
            (int) event.getY());
    // The touch is first rotated around the screen centre by the map rotation, so it is compared
    // in unrotated map coordinates.
    int x = p.x, y = p.y;
    // Uses the screen origin from getXOrigineEcran(true), the same variant used by
    // isRepereDansEcran.
    int xexreferentiel =
        point_dans_referentiel.x - Cont_ign.getInstance().getXOrigineEcran(true);
    int yexreferentiel =
        point_dans_referentiel.y - Cont_ign.getInstance().getYOrigineEcran(true);

    // The hit box is 2*WIDTH*density wide and HEIGHT/2*density tall, ending at the anchor point;
    // HEIGHT/2 is an integer division.
    boolean rc =
        x >= xexreferentiel - WIDTH * ModeleCartes.getInstance().getDensity()
            && x <= xexreferentiel + WIDTH * ModeleCartes.getInstance().getDensity()
            && y >= yexreferentiel - HEIGHT / 2 * ModeleCartes.getInstance().getDensity()
            && y <= (yexreferentiel);

    // A hit also requires the mark to be inside the screen area.
    return rc ? isRepereDansEcran() : rc;
  }

  /**
   * Tests the info button beside the bubble; bulle is set only by onDraw for the current cursor,
   * so before then reading it throws and false is returned.
   */
  boolean isDetailTouched(MotionEvent event) {
    Point p =
        Point.rotation(
            ModeleCartes.getInstance().getWidthPixels() / 2,
            ModeleCartes.getInstance().getHeightPixels() / 2,
            Cont_ign.getInstance().getRotationCarte(),
            (int) event.getX(),
            (int) event.getY());
    int x = p.x, y = p.y;
    boolean rc = false;
    int xexreferentiel =
        point_dans_referentiel.x - Cont_ign.getInstance().getXOrigineEcran(true);
    int yexreferentiel =
        point_dans_referentiel.y - Cont_ign.getInstance().getYOrigineEcran(true);
    try {

       // The x range matches the button strip from the bubble's right edge to DISTANCEBOUTON
       // beyond it, with 5 px trimmed each side; y is trimmed by 10 px top and bottom.
       rc =
           (x >= (xexreferentiel + bulle.width() / 2 + 5))
               && (x <= xexreferentiel + bulle.width() / 2 + DISTANCEBOUTON - 5)
               && (y <= (yexreferentiel - HEIGHT - 10))
               && (y >= yexreferentiel - HEIGHT - bulle.height() + 10);

       if(!rc) {
         return rc;
       }
    } catch (Exception e) {
      logger.warn("DRAW","Exception: " + e);
      return false;
    }

    // A button hit still requires the mark to be inside the screen area.
    try {
      return isRepereDansEcran();
    } catch (Exception e) {
      logger.warn("DRAW","Exception: " + e);
      return rc;
    }

  }

  /** renvoi true si le repère est dans la zone de l'écran */
  boolean isRepereDansEcran() {
    // attention si zoom sur écran à 0.5 slement
    float w =50f;

      // ve combines density and the map scale ratio; ppo = (ve-1)/(2ve), e.g. ve = 2 gives 0.25.
      float ve = ModeleCartes.getInstance().getDensity() * ModeleCartes.ECHELLE_REELE_NUMERATEUR / ModeleCartes.ECHELLE_REELE_DENOMINATEUR;
      float ppo =(ve - 1) / ((ve) * 2);


    // Margins are a ppo share of each dimension minus 50 px, e.g. width 1080 and ppo 0.25 give d =
    // 220 and accept x from 220 to 860; with ve = 1 the area reaches 50 px past every edge.
    int d = (int) (ModeleCartes.getInstance().getWidthPixels()*ppo - w);
    int h = (int) (ModeleCartes.getInstance().getHeightPixels()*ppo - w);

    // A mark with no position or pixel point is never on screen.
    if(position != null && point_dans_referentiel != null) {
      int xexreferentiel =
          point_dans_referentiel.x - Cont_ign.getInstance().getXOrigineEcran(true);
      int yexreferentiel =
          point_dans_referentiel.y - Cont_ign.getInstance().getYOrigineEcran(true);

      return xexreferentiel >= d
          && xexreferentiel <= ModeleCartes.getInstance().getWidthPixels() - d
          && yexreferentiel >= h
          && yexreferentiel <= ModeleCartes.getInstance().getHeightPixels() - h;
    }

    return false;
  }

  /* (non-Javadoc)
   * @see com.telvarel.delegation_touche_curseur#touched(android.view.MotionEvent)
   */
  public void touched(MotionEvent event)  {
  }

  /* (non-Javadoc)
   * @see com.telvarel.delegation_touche_curseur#isTouche_active(android.view.MotionEvent)
   */
  public boolean isTouche_active(MotionEvent event) {

    // Marks never take part in active touch handling.
    return false;
  }

  /* (non-Javadoc)
   * @see com.telvarel.delegation_touche_curseur#touche_bouge(double, double)
   */
  public void touche_bouge(double x, double y)  {
  }

  /* (non-Javadoc)
   * @see com.telvarel.delegation_touche_curseur#touche_lache(double, double)
   */
  public void touche_lache(double x, double y)  {
  }

  /**
   * Intentionally empty; the drop animation is driven by setPosition.
   */
  void animation_chute_retard(float secondes) {
  }

  /* (non-Javadoc)
   * @see com.telvarel.IModele3D#getXBitmap()
   */
  public int getXBitmap() {
    // Returns 0 unless a subclass overrides getX.
    return getX();
  }

  /* (non-Javadoc)
   * @see com.telvarel.IModele3D#getYBitmap()
   */
  public int getYBitmap() {
    return getY();
  }


  /**
   * One XML helper shared by all marks, used by export.
   */
  public static XmlRepere xmlRepere = new XmlRepere();
  /* (non-Javadoc)
   * @see com.telvarel.IModele3D#getX() */
  public int getX() {
    return 0;
  }

  /* (non-Javadoc)
   * @see com.telvarel.IModele3D#getY() */
  public int getY() {
    return 0;
  }

  /* (non-Javadoc)
   * @see com.telvarel.IModele3D#getName() */
  public String getName() {
    return "Repere";
  }

  void consolider_altitude(AltitudeClient client) {
    if(position == null) {
      return;
    }

    // Null results are ignored; a non-null altitude is stored as terrain altitude and then the
    // client is notified so it can refresh.
    IgnElevationRepository.getFrom(CoordinatesKt.toCoordinates(position), altitude -> {
      if(altitude != null) {
        setAltitudeMnt(altitude);
        client.updateAltitude();
      }
    });
  }

  /* (non-Javadoc)
   * @see com.telvarel.IModele3D#getPositionMercator() */
  public XY_proj getPositionMercator() {
    // Requires a non-null position.
    return position.mercator;
  }

  /* (non-Javadoc)
   * @see com.telvarel.IModele3D#getTextureBitmap() */
  public Bitmap getTextureBitmap() {
    return BitmapPool.bTexturePosition;
  }

  /**
   * Always true for this class.
   */
  boolean isAltitudeValide() {
    return true;
  }



}
