/*
 * Displays the map as a scrollable view. A single shared bitmap covers the whole tile grid:
 * drawMap composes the base layer and the first foreground layer into it, blending them by the
 * current fade, and onDraw paints that bitmap onto the view, scaled around the screen centre and
 * rotated when a rotation mode is set. The scroll, zoom and scale hooks inherited from
 * MyScrollView either reframe tiles around the screen centre with recadrer, or reload the map
 * through carte_a_zoom, carte_a_resolution and lierLesCalquesAuxCouchesSelectionnéesVisibles,
 * which rebind layers and reset the scroll limits. init runs from the constructors and registers
 * the instance. postInit must follow it: postInit builds the layer list and the bitmap, chooses
 * the start position and wires the dock buttons and fade bars. The class also routes gestures to
 * the trace layer and the reticle, and handles adding markers, preloading tiles along a trace,
 * cache progress and screenshot export.
 */
package com.telvarel;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telvarel.analytics.Analytics;
import com.telvarel.common.presentation.dialogs.MessageUsagerKt;
import com.telvarel.global.Global;
import com.telvarel.maps.domain.MapPosition;
import com.telvarel.maps.presentation.MapLayerSelectionActivity;
import com.telvarel.monitoring.CrashlyticsWrapperKt;
import com.telvarel.premium.IsActivatedUseCase;
import com.telvarel.premium.features.Feature;
import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.StringSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * init stores each new instance in the static cont_ign, so getInstance returns the most recently
 * initialised view. Many methods reach their own view through getInstance rather than this.
 */
public class Cont_ign extends MyScrollView implements delegation_UI_cache, delegation_position, AltitudeClient {
	private static final Logger logger = Logger.getLogger(Cont_ign.class);

	/**
	 * Threshold in tile sizes for recentring. If the target is more than LIMITE_DEC tiles from the
	 * centre on either axis, the map is reloaded at the target instead of scrolled there. With
	 * 256-pixel tiles that is 1536 pixels.
	 */
	public static final int LIMITE_DEC = 6; // en facteur de taille de tuiles
	/**
	 * Delay in seconds before timerEdit switches the trace layer out of edit mode. endDrag and the
	 * tap handlers reschedule it.
	 */
	public static final long TIMEOUT_EDITBOUTON = 10;
	private static Cont_ign cont_ign;

	/**
	 * Bound to model layer 0 by postInit. drawMap draws it under the foreground layer, with an
	 * alpha taken from the fade.
	 */
	private TileLayerIGN calque_base;
	/**
	 * Holds model layers 1 to 4, filled in order by postInit. Slots with no visible layer are
	 * bound to -1 in lierLesCalquesAuxCouchesSelectionnéesVisibles. drawMap draws only slot 0.
	 */
	private ArrayList<TileLayerIGN> calques_AV;
	/**
	 * Territories of the selected layers visible at the current centre and zoom. Each rebind
	 * replaces this map, and drawMap outlines every entry.
	 */
	HashMap<Integer, DescripteurTerritoire> territoiresVisibles;

	/**
	 * Set of visible layers seen at the previous rebind. A change in it triggers re-initialisation
	 * of the layers.
	 */
	Set<Integer> couchesVisiblesPre;
	/**
	 * Static, so it outlives one view instance; postInit recycles the old bitmap before creating a
	 * new one. Its side is getCoteGrille() tiles of 256 pixels.
	 */
	private static Bitmap bitmap;
	/**
	 * Canvas that draws into bitmap. drawMap, the trace layer, the measure tool and the reticle
	 * all paint through it.
	 */
	private static Canvas imageEcran;
	/**
	 * Guards composition into bitmap, both in onDraw and in repaint's direct path while the
	 * activity pauses.
	 */
	static Object mutexBitmap = new Object();

	private Cont_cache_trace cont_cache_trace;
	/**
	 * Pending edit-mode timeout. It stays null until endDrag or a handled tap first schedules
	 * timerEdit.
	 */
	private ScheduledFuture<?> timeout;
	private Runnable timerEdit;
	private Cont_3D grilleObserver;
	/**
	 * Smallest column and row among the visible tiles drawn in the last drawMap, together with the
	 * smallest tile origins. These place the bitmap on screen and give getX/YOrigineEcran(false).
	 */
	private int mincx;
	private int mincy;
	private float minx;
	private float miny;
	private double debutDragX;
	private double debutDragY;
	ControleurEditionTraceRoute controleurEditionTraceRoute;
	private Couche_trace couche_trace;
	Position positioneur;
	Centre_info centre_info;
	/**
	 * When false, cadrer_reticule does nothing. maj_position refreshes it from the reticle, and
	 * centrer_sur_point clears it before scrolling.
	 */
	private boolean cadrage_auto_reticule;
	private boolean traitement_zoom_retard;
	private boolean modeCacheTrace;
	/**
	 * Set while tiles are preloaded along a trace, so cadrer_reticule does not move the map during
	 * the run.
	 */
	private boolean verrou_cache_trace;
	Reticule reticule;
	LocationButton cmdReticule;
    LocationButton cmdReticule_v2;
	BoutonEchelle echelle;
	ZoomControler ctlZoom;
	ViewGroup dock;
	DockButton minimizeSuperdockButton;
	TextView copyright;
    TextView copyright_v2;
	TextView echelleText;
	TextView zoomEchelle;
	private SeekBar ctlCoucheFondu;
    private SeekBar ctlCoucheFondu_v2;
	DockButton bTraceNavigable, bTraceSplitSegment, bTracePausePlay;
	DockButton bTraceEnregStop, bTraceSuivre, bTraceSupprimer, bTraceSuivant,
			bTracePrecedant, bTraceAjouter;
    DockButton  bTraceEnregStop_v2, bTraceSuivre_v2;
	private DockButton bFonduArrierePlan, bFonduAvantPlan, bExportCarte,
			bRepereManuel, bReperePosition, bRemplir, bCacheCadre;
    private DockButton bFonduArrierePlan_v2, bFonduAvantPlan_v2, bExportCarte_v2,
            bRepereManuel_v2, bReperePosition_v2, bCacheCadre_v2;

    DockButton bZoomMini, bZoomMaxi;
	private ProgressBar progressCache;
	private TextView infosCache;
	private VueDenivLayout vueDenivLayout;

	public static Cont_ign getInstance() {
		return cont_ign;
	}

	Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Returns null before postInit has created the foreground list.
	 */
	TileLayerIGN getCouchePremAV() {
		if (calques_AV != null) {
			return calques_AV.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Returns the second foreground slot. It requires postInit to have run, as the list is only
	 * created there.
	 */
	TileLayerIGN getCoucheTranspAV() {
		return calques_AV.get(1);
	}

	TileLayerIGN getCoucheBase() {
		return calque_base;
	}

	double getScale() {
		return scaleX;
	}

	/**
	 * Sets the same factor on both axes, then repaints through the registered instance.
	 */
	void setScale(double s) {
		scaleX = (float) s;
		scaleY = (float) s;
		Cont_ign.getInstance().repaint(false, "setScale");
	}

	/**
	 * The fade is reset to 0 in the model and on both fade bars whichever way the mode is
	 * switched.
	 */
	void setModeCacheTrace(boolean newmode) {
		modeCacheTrace = newmode;
		ModeleCartes.getInstance().setFonduCour(0);
		ctlCoucheFondu.setProgress(0);
        ctlCoucheFondu_v2.setProgress(0);
	}

	boolean getModeCacheTrace() {
		return modeCacheTrace;
	}

	public Cont_ign(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		init();
	}

	public Cont_ign(Context context) {
		super(context);
		setWillNotDraw(false);
		init();
	}

	/**
	 * Recentre la carte sur le reticule : par defilement s'il est proche,
	 * sinon en rechargeant la carte au zoom courant.
	 */
	public void centrerCarteSurReticule() {
		// Restarts the fade-in. drawMap adds pasAlpha (20) on each draw, so from -100 it reaches
		// 0xFF after 18 draws. The drawn alpha stays at its floor 0x50 until the ninth draw, when
		// alphaTmp reaches 80.
		alphaTmp = -100;
		int zoomCour = ModeleCartes.getInstance().getZoomCourant();
		Point deltaCentre = getDeltaCentre(reticule.point_dans_referentiel);
		float t_tuile = TileIGN.getT_tuile();

		// Beyond LIMITE_DEC tiles on either axis the map is reloaded around the reticle at the
		// current zoom. From 6 pixels up to that limit it scrolls there with duration 300*10.
		// Within 5 pixels nothing moves.
		if (Math.abs(deltaCentre.x) > t_tuile * LIMITE_DEC
				|| Math.abs(deltaCentre.y) > t_tuile * LIMITE_DEC) {
			try {
				carte_a_zoom(zoomCour, reticule.position, false);
			} catch (NullPointerException e) {
				logger.warn("DRAW", "Exception: " + e);
			}
		} else if (Math.abs(deltaCentre.x) > 5
				|| Math.abs(deltaCentre.y) > 5) {
			int ancx, ancy;
			// Reads scrollX and scrollY under the scroll mutex, so both come from the same state.
			synchronized (mutex) {
				ancx = scrollX;
				ancy = scrollY;
			}
			logger.debug("centrerCarteSurReticule" + ancx + " " + ancy + " "
			+ deltaCentre.x + " " + deltaCentre.y);
			myLinearScroller.setScroll(ancx, ancy, deltaCentre.x, deltaCentre.y,
					300*10);
		}
	}

	/**
	 * Centre la carte sur un point donné par coordonnées geographiques ou par
	 * un simple point pixel. Si le point est POINTZERO, les coordonnees
	 * geographiques sont utilisees. Un point proche est atteint par
	 * defilement, sinon la carte est rechargee au zoom courant.
	 *
	 * @param dot
	 * @param coords
	 */
	void centrer_sur_point(Point dot, Geo_coords coords, boolean bloquerScroll,
			int duree) {
		// Returns without change when neither a pixel point nor coordinates are given. When the
		// point is POINTZERO, it is first derived from coords.
		int zoom_cour = ModeleCartes.getInstance().getZoomCourant();
		if (dot.equals(Point.POINTZERO) && coords == null) {
			return;
		}
		if (dot.equals(Point.POINTZERO)) {
			dot = Geo_coords.point_pour_coords(coords);
		}
		Point deltaCentre = getDeltaCentre(dot);
		float t_tuile = TileIGN.getT_tuile();
		// bloquerScroll forces a reload even for a close target. Otherwise a close target is
		// scrolled to, and a far one is reloaded.
		if (bloquerScroll == false && Math.abs(deltaCentre.x) <= t_tuile * LIMITE_DEC
				&& Math.abs(deltaCentre.y) <= t_tuile * LIMITE_DEC) {
			if (Math.abs(deltaCentre.x) > 5
					|| Math.abs(deltaCentre.y) > 5) {
				// Clearing this flag makes cadrer_reticule skip its own reframing, so it does not
				// compete with this scroll.
				cadrage_auto_reticule = false;
				int ancx, ancy;
				synchronized (mutex) {
					ancx = scrollX;
					ancy = scrollY;
				}
				logger.debug("centrer_sur_point avec scroll" + ancx + " " + ancy + " "
						+ deltaCentre.x + " " + deltaCentre.y);
				myLinearScroller.setScroll(ancx, ancy, deltaCentre.x, deltaCentre.y,
						duree);
			}
		} else {
			// With no coordinates given, they are rebuilt from the pixel point before reloading.
			carte_a_zoom(zoom_cour, coords == null ? Geo_coords.coords_pour_point(dot)
					: coords, false);
			logger.debug(" centrer_sur_point carte_a_resolution " + scrollX + " "
					+ scrollY);
		}
		getInstance().repaint(false, "centrer_sur_point");
	}

	/**
	 * return true si le scroll est en train de defiler
	 * @return
	 */
	boolean linearScrollerActive() {
		return !myLinearScroller.isFinished();
	}

	/**
	 * Le point est en coordonnees ecran, renvoie l'ecart entre le centre de
	 * l'ecran et ce point
	 *
	 * @param p
	 * @return
	 */
	Point getDeltaCentre(Point p) {
		// Subtracts the screen centre in map pixels. With scrollX 1000 and a width of 800, the
		// centre x is 1400, so p.x 1500 gives +100.
		return new Point(p.x - (scrollX + ModeleCartes.getInstance().getWidthPixels() / 2), p.y
				- (scrollY + ModeleCartes.getInstance().getHeightPixels() / 2));
	}

	/**
	 * renvoie le point central de l'ecran en coords ecran
	 *
	 * @return
	 */
	Point getCentre() {
		return new Point(scrollX + ModeleCartes.getInstance().getWidthPixels() / 2,
				scrollY + ModeleCartes.getInstance().getHeightPixels() / 2);
	}

	float getRotationCarte() {
		// Rotation mode 1 follows the azimuth and mode 2 the heading from the positioner. Any
		// other mode keeps north up (0).
		switch (ModeleCartes.getInstance().getRotationEcran()) {
		case 1:
			return positioneur.getAzimuth();
		case 2:
			return positioneur.getCap();
		default:
			return 0;
		}
	}

	void setGrilleObserver(Cont_3D gob) {
		grilleObserver = gob;
	}

	/**
	 * Composes the shared bitmap first, under mutexBitmap: the tiles, then the measure tool if
	 * visible, then the trace layer. The trace layer is skipped while pinch-scaling or during a
	 * restoration or import. The view canvas is then scaled and rotated around the screen centre
	 * before the bitmap is drawn.
	 */
	protected void onDraw(Canvas canvas) {
		logger.verbose("DRAW", "Map view");
		ModeleCartes mc = ModeleCartes.getInstance();
		Paint paint = new Paint();
		canvas.save();
		synchronized (mutexBitmap) {
			drawMap(imageEcran);
			OutilMesure outilMesure = couche_trace.getOutilMesure();
			if (outilMesure != null && outilMesure.isVisible()) {
				outilMesure.onDraw(imageEcran, couche_trace.curseurCour, etatScroll);
			}
			if (!scaleActive && !TelvarelActivity.restorationEnCours
					&& !TelvarelActivity.importEnCours) {
				couche_trace.onDraw(imageEcran, etatScroll);
			}
		}
		// The scale factor is the gesture scale times the display density times the map's
		// real-scale ratio. For example, scale 1, density 2 and a ratio of 3/4 give 1.5.
		canvas.scale((scaleX * ModeleCartes.getInstance().getDensity() * ModeleCartes.ECHELLE_REELE_NUMERATEUR)
				/ ModeleCartes.ECHELLE_REELE_DENOMINATEUR,
				(scaleY * ModeleCartes.getInstance().getDensity() * ModeleCartes.ECHELLE_REELE_NUMERATEUR)
				/ ModeleCartes.ECHELLE_REELE_DENOMINATEUR,
				ModeleCartes.getInstance().getWidthPixels() / 2, ModeleCartes.getInstance().getHeightPixels() / 2);
		if (mc.getRotationEcran() != 0) {
			// Rotates by the negated map angle, so a heading of 30 degrees turns the map 30
			// degrees the other way.
			canvas.rotate(-getRotationCarte(),
					ModeleCartes.getInstance().getWidthPixels() / 2.0f, ModeleCartes.getInstance().getHeightPixels() / 2.0f);
		}
		paint.setAlpha(0xFF);
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);

		// The reticle is painted into the shared bitmap after composition and outside mutexBitmap.
		reticule.draw(imageEcran);
		// Dessin principal du Cont_ign

		canvas.drawBitmap(bitmap, minx - scrollX - mincx * 256
						, miny - scrollY - mincy * 256, paint);

		// In azimuth mode, a compass rose is drawn with its corner 60 pixels up and left of the
		// centre, after the rotation.
		if (mc.getRotationEcran() == 1) {
			canvas.drawBitmap(BitmapPool.bRoseDesVents,
					ModeleCartes.getInstance().getWidthPixels() / 2.0f - 60,
					ModeleCartes.getInstance().getHeightPixels() / 2.0f - 60, paint);
		}
		canvas.restore();

	}

	/**
	 * alphaTmp counts the fade-in up to 0xFF. alphaCour is the alpha actually used, never below
	 * 0x50 while the fade-in runs.
	 */
	int alphaTmp;
	int alphaCour;
	static final int pasAlpha = 20;

	/**
	 * Dessine les tuiles de la couche de base et de la premiere couche
	 * avant-plan dans le canvas donne, puis les contours des territoires
	 * visibles.
	 */
	private void drawMap(Canvas canvas) {

		// Blends the two layers by the fade, then outlines the visible territories. If either
		// layer reports a change during the bitmap sync, the static 3D texture is refreshed.
		Bitmap bmap = BitmapPool.tuile_vide;
		ModeleCartes mc = ModeleCartes.getInstance();

		Paint paint = new Paint();
		boolean repeinturemulti = false;

		// Advances the fade-in by one step per call and clamps it at 0xFF.
		if (alphaTmp < 0xFF) {
			alphaTmp += pasAlpha;
			if (alphaTmp > 0xFF) {
				alphaTmp = 0xFF;
			}
			// Keeps tiles at least faintly visible at the start of a fade-in. An alphaTmp of -40
			// still draws at 0x50.
			alphaCour = (alphaTmp < 0x50) ? 0x50 : alphaTmp;
		}

		boolean couchebaseTmp = calque_base.isCoucheValide();
		boolean coucheTransTmp = calques_AV.get(0).isCoucheValide();
		Paint ecritureCoucheBase = new Paint();
		ecritureCoucheBase.setColor(Color.BLACK);

		// In reduced-memory mode the base layer is treated as invalid, so only the foreground
		// layer is drawn.
		if (mc.isModeMemoireReduite()) {
			couchebaseTmp = false;
		}

		int alphabase, alpharestantes;
		// With both layers valid, the foreground alpha is alphaCour*fade/100. The base keeps
		// alphaCour up to fade 80, then falls linearly to 0 at fade 100. With alphaCour 255 and
		// fade 90, the foreground gets 229 and the base 255*10/20 = 127.
		if (couchebaseTmp && coucheTransTmp) {
			alpharestantes = (alphaCour * mc.getFonduCour()) / 100;
			if (mc.getFonduCour() >= 80) {
				alphabase = (alphaCour * (100 - mc.getFonduCour()) / 20);
			} else {
				alphabase = alphaCour;
			}
		} else if (couchebaseTmp) {
			alphabase = 0xFF;
			alpharestantes = 0;
		} else {
			alpharestantes = 0xFF;
			alphabase = 0;
		}

		synchronized (mutex) {

			// CouchBase
			paint.setAlpha(alphabase);
			paint.setAntiAlias(true);
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			// syncBitmap results are ORed together, and a true result from either layer triggers
			// Cont_3D.majTextureStatic at the end.
			repeinturemulti |= calque_base.syncBitmap();

			// Minimums restart at MAX_VALUE so that the first visible tile sets them. If no tile
			// is visible, they stay at MAX_VALUE.
			miny = Integer.MAX_VALUE;
			minx = Integer.MAX_VALUE;
			mincx = Integer.MAX_VALUE;
			mincy = Integer.MAX_VALUE;

			// Clears to transparent so that tiles from the previous frame do not remain where
			// nothing is drawn now.
			bitmap.eraseColor(0x00000000);

			// The base is skipped when the foreground is drawn fully opaque on top of it.
			if (couchebaseTmp && alpharestantes != 0xFF) {

				for (TileIGN tuile : calque_base.tuiles) {
					if (!tuile.tuileHorsChamps()) {
						minx = Math.min(minx, tuile.origine.x);
						miny = Math.min(miny, tuile.origine.y);
						mincx = Math.min(mincx, tuile.getCol());
						mincy = Math.min(mincy, tuile.getLig());

						// Each display state maps to a placeholder image. Only BITMAP uses the
						// tile's own image.
						switch (tuile.displayState) {
						case VIDE:
							bmap = BitmapPool.tuile_vide;
							break;
						case FILE:
							bmap = BitmapPool.tuile_file;
							break;
						case NETHS:
							bmap = BitmapPool.tuile_neths;
							break;
						case CACHE:
							bmap = BitmapPool.tuile_dispo;
							break;
						case BITMAP:
							bmap = tuile.getImage();
							break;
						case HS:
							bmap = BitmapPool.tuile_hs;
							break;
						case TRANS:
							bmap = BitmapPool.tuile_trans;
							break;
						case REFUSED:
							bmap = BitmapPool.tuile_refus;
							break;
						default:
							bmap = BitmapPool.tuile_vide;
						}
						try {
							// A missing tile image falls back to the file placeholder. Any drawing
							// error is logged and that tile is skipped.
							if (bmap == null) {
								bmap = BitmapPool.tuile_file;
							}
							// Rows are flipped, so row 0 is drawn at the bottom of the bitmap.
							// With a grid side of 5, row 0 lands at y = 1024.
							canvas.drawBitmap(bmap, tuile.getCol() * 256,
									(mc.getCoteGrille() - tuile.getLig() - 1) * 256.0f,
									paint);
						} catch (Exception e) {
							logger.debug("etataff photo" + tuile.displayState + "  etat  "
									+ tuile.getEtat() + "  " + bmap);

							e.printStackTrace();
						}
					}
				}
			}

			paint.setAlpha(alpharestantes);
			// Cal_AV du dessus
			repeinturemulti |= (calques_AV.get(0).syncBitmap());

			// Only foreground slot 0 is drawn. It is skipped when its alpha is 0, that is when the
			// base alone is valid.
			if (coucheTransTmp && alpharestantes != 0) {

				for (TileIGN tuile : calques_AV.get(0).tuiles) {
					if (!tuile.tuileHorsChamps()) {
						minx = Math.min(minx, tuile.origine.x);
						miny = Math.min(miny, tuile.origine.y);
						mincx = Math.min(mincx, tuile.getCol());
						mincy = Math.min(mincy, tuile.getLig());

						switch (tuile.displayState) {
						case VIDE:
							bmap = BitmapPool.tuile_vide;
							break;
						case FILE:
							bmap = BitmapPool.tuile_file;
							break;
						case NETHS:
							bmap = BitmapPool.tuile_neths;
							break;
						case CACHE:
							bmap = BitmapPool.tuile_dispo;
							break;
						case BITMAP:
							bmap = tuile.getImage();
							break;
						case HS:
							bmap = BitmapPool.tuile_hs;
							break;
						case TRANS:
							bmap = BitmapPool.tuile_trans;
							break;
						case REFUSED:
							bmap = BitmapPool.tuile_refus;
							break;
						default:
							bmap = BitmapPool.tuile_vide;
						}
						try {
							if (bmap == null) {
								bmap = BitmapPool.tuile_file;
							}
							canvas.drawBitmap(bmap, tuile.getCol() * 256,
									(mc.getCoteGrille() - tuile.getLig() - 1) * 256.0f,
									paint);
						} catch (Exception e) {
							logger.debug("etataff carte " + tuile.displayState + "  etat  "
									+ tuile.getEtat() + "  " + bmap);
							e.printStackTrace();
						}
					}
				}
			}
		}

		// Contours des territoires visibles
		paint.setAlpha(125);
		paint.setColor(-R.anim.abc_fade_in);
		// Each territory is drawn as a rectangle from its lower-left and upper-right corners. The
		// corners are converted to map pixels and shifted by the bitmap origin
		// (getX/YOrigineEcran(false)), so they land in bitmap coordinates.
		for (DescripteurTerritoire d : territoiresVisibles.values()) {
			Point pmin = Geo_coords.point_pour_wgs84(d.coin_inf_gauche);
			Point pmax = Geo_coords.point_pour_wgs84(d.coin_sup_droit);
			canvas.drawLine(pmin.x - getInstance().getXOrigineEcran(false), pmin.y
					- getInstance().getYOrigineEcran(false), pmin.x
					- getInstance().getXOrigineEcran(false), pmax.y
					- getInstance().getYOrigineEcran(false), paint);
			canvas.drawLine(pmin.x - getInstance().getXOrigineEcran(false), pmin.y
					- getInstance().getYOrigineEcran(false), pmax.x
					- getInstance().getXOrigineEcran(false), pmin.y
					- getInstance().getYOrigineEcran(false), paint);
			canvas.drawLine(pmax.x - getInstance().getXOrigineEcran(false), pmax.y
					- getInstance().getYOrigineEcran(false), pmax.x
					- getInstance().getXOrigineEcran(false), pmin.y
					- getInstance().getYOrigineEcran(false), paint);
			canvas.drawLine(pmax.x - getInstance().getXOrigineEcran(false), pmax.y
					- getInstance().getYOrigineEcran(false), pmin.x
					- getInstance().getXOrigineEcran(false), pmax.y
					- getInstance().getYOrigineEcran(false), paint);

		}

		if (repeinturemulti) {
			Cont_3D.majTextureStatic();
		}
	}

	/**
	 * Calcule le prochain zoom disponible.
	 *
	 * @param delta
	 * @return
	 */
	int zoomVise(int delta) {
		return prochainZoomTerritoire(delta, coords_centre_ecran());
	}

	/**
	 * Called from both constructors. It registers the instance returned by getInstance, so the
	 * static accessor refers to the view most recently built.
	 */
	public void init() {
		super.init();
		cont_ign = this;
		controleurEditionTraceRoute = new ControleurEditionTraceRoute();

		// The initial auto-framing flag comes from the centre-on-current-location setting.
		cadrage_auto_reticule = SettingsRepository.get(BooleanSetting.CENTER_ON_CURRENT_LOCATION);
		logger.debug("init -- cadrage_auto_reticule : " + cadrage_auto_reticule);
		setBackgroundColor(getContext().getResources().getColor(R.color.couleur_fond_carte));
		modeCacheTrace = false;
		verrou_cache_trace = false;
		logger.debug(String.format("w = %d h = %d ", getWidth(), getHeight()));

		centre_info = Centre_info.getInstance();

		reticule = Reticule.getInstance();
		// Starting at 0xFF means the first draw shows tiles at full opacity, with no fade-in.
		alphaTmp = 0xFF; //au depart rendu direct
		alphaCour = 0xFF;
	}

	/**
	 * Chooses the scale-bar image from the real-scale ratio: 1/1, another ratio with numerator 1,
	 * or any other numerator.
	 */
	void setEchelleImage() {
		if (ModeleCartes.ECHELLE_REELE_NUMERATEUR == 1) {
			if (ModeleCartes.ECHELLE_REELE_DENOMINATEUR == 1) {
				echelle.setImageBitmap(BitmapPool.bEchelle1_1);
			} else {
				echelle.setImageBitmap(BitmapPool.bEchelle1_2);
			}
		} else {
			echelle.setImageBitmap(BitmapPool.bEchelle3_4);
		}
	}

	/**
	 * Does nothing while the activity is pausing. On the main thread it invalidates directly; from
	 * another thread it posts the invalidation. The elevation profile view is invalidated too, and
	 * any error from it is only logged.
	 */
	void repaint2D(boolean recadrage, String s) {
		logger.verbose("DRAW", "Map view repaint 2D - " + s);
		if (!TelvarelActivity.telvarelActivity.isPausing.get()) {
			if (Thread.currentThread() == Looper.getMainLooper()
					.getThread()) {
				invalidate();
				try {
					TelvarelActivity.telvarelActivity.getVueDenivLayout().invalidate();
				} catch (Exception e) {
					logger.warn("DRAW", "Map view repaint 2D - exception: " + e);
				}
			} else {
				postInvalidate();
				try {
					TelvarelActivity.telvarelActivity.getVueDenivLayout().postInvalidate();
				} catch (Exception e) {
					logger.warn("DRAW", "Map view repaint 2D - exception 2: " + e);
				}
			}
		}
	}

	/**
	 * While the activity pauses and a 3D observer exists, the bitmap is recomposed directly and
	 * pushed to the 3D texture instead of invalidating the view. A pausing activity with no
	 * observer falls through to invalidation.
	 */
	void repaint(boolean recadrage, String s) {
		logger.verbose("DRAW", "Map view repaint - " + s);
		if (TelvarelActivity.telvarelActivity.isPausing.get() && grilleObserver != null) {
			synchronized (Cont_ign.mutexBitmap) {
				drawMap(imageEcran);//remet à jour le bitmap global
				couche_trace.onDraw(imageEcran, etatScroll);
				grilleObserver.majTexture();
			}
		} else if (Thread.currentThread() == Looper.getMainLooper()
				.getThread()) {

			invalidate();
			try {
				TelvarelActivity.telvarelActivity.getVueDenivLayout().invalidate();
			} catch (Exception e) {
				logger.warn("DRAW", "Map view repaint - exception 1: " + e);
			}
		} else {
			postInvalidate();
			try {
				TelvarelActivity.telvarelActivity.getVueDenivLayout().postInvalidate();
			} catch (Exception e) {
				logger.warn("DRAW", "Map view repaint - exception 2: " + e);
			}
		}
	}

	/**
	 * Must run after init. couche_trace is set before selection_carte because carte_a_zoom calls
	 * init_a_resolution on it. The dock views are looked up after the first map load.
	 */
	public void postInit() {
		logger.debug("Cont_ign postInit");
		ModeleCartes mc = ModeleCartes.getInstance();
		calques_AV = new ArrayList<>(4);

		calque_base = mc.getCouche(0);

		// Model layers 1 to 4 become foreground slots 0 to 3.
		for (int num_cache = 1; num_cache < 5; num_cache++) {
			calques_AV.add(mc.getCouche(num_cache));
		}

		couche_trace = ModeleCartes.getInstance().getCoucheTrace();

		// Bitmap couvrant toute la grille de tuiles
		if (bitmap != null) {
			bitmap.recycle();
		}
		// Memory grows with the square of the grid side. A side of 5 gives 1280x1280 ARGB_8888
		// pixels, which is 6,553,600 bytes.
		bitmap = Bitmap.createBitmap(mc.getCoteGrille() * 256, mc.getCoteGrille()
				* 256, Bitmap.Config.ARGB_8888);
		imageEcran = new Canvas(bitmap);
		Eloge.getInstance().postInit2();

		boolean garderLaPosition = mc.getChargerLesCartesSurUneTrace();
		logger.debug("postInit garderLaPosition : " + garderLaPosition);
		selection_carte(true, garderLaPosition); // derriere se cache le
													// demarrage sur position.

		dock = (ViewGroup) TelvarelActivity.telvarelActivity.findViewById(R.id.dock);
		dock.setOnClickListener(v -> TelvarelActivity.telvarelActivity.showDockOutils());
		minimizeSuperdockButton = (DockButton) TelvarelActivity.telvarelActivity.findViewById(R.id.collapseButton);
		minimizeSuperdockButton
		.setOnClickListener(v -> TelvarelActivity.telvarelActivity.showDock(true));

		copyright = (TextView)TelvarelActivity.telvarelActivity.findViewById(R.id.copyright);
        copyright_v2 = (TextView)TelvarelActivity.telvarelActivity.findViewById(R.id.copyright_v2);
		copyright.setText(ModeleCartes.getInstance().getCopyrightsCouchesSelectionneesVisibles());
        copyright_v2.setText(ModeleCartes.getInstance().getCopyrightsCouchesSelectionneesVisibles());
		logger.debug("Copyright " + ModeleCartes.getInstance().getCopyrightsCouchesSelectionneesVisibles());
		echelle = (BoutonEchelle) TelvarelActivity.telvarelActivity.findViewById(R.id.echelle);
		echelleText = (TextView) TelvarelActivity.telvarelActivity.findViewById(R.id.echelle_text);
		echelleText.setText(texte_echelle_new(ModeleCartes.getInstance().getZoomCourant(),
				coords_centre_ecran()));

		setEchelleImage();

		// The scale button animates a scale change to 0.5 around the centre of the screen over
		// 500, after re-arming the dock auto-hide.
		echelle.setAction(new ActionBoutonTelvarel() {
			public void exec() {
				TelvarelActivity.getInstance().relancerDemandeEscamotageDock();
				myScaleMonitor.animeScaleChange(500,
						getWidthEcran() / 2,
						getHeightEcran() / 2, 0.5f);
			}
		});

		cmdReticule = (LocationButton) TelvarelActivity.telvarelActivity.findViewById(R.id.retic);
        cmdReticule_v2 = (LocationButton) TelvarelActivity.telvarelActivity.findViewById(R.id.retic_v2);
		ctlCoucheFondu = (SeekBar) TelvarelActivity.telvarelActivity.findViewById(R.id.couche_fondu);
        ctlCoucheFondu_v2 = (SeekBar) TelvarelActivity.telvarelActivity.findViewById(R.id.couche_fondu_v2);
		ctlZoom = (ZoomControler) TelvarelActivity.telvarelActivity.findViewById(R.id.zoom_pgb);
		zoomEchelle = (TextView) TelvarelActivity.telvarelActivity.findViewById(R.id.zoom_echelle);
		ctlZoom.postInit();
		ctlCoucheFondu.setProgress(ModeleCartes.getInstance().getFonduCour());
        ctlCoucheFondu_v2.setProgress(ModeleCartes.getInstance().getFonduCour());
        // Shared by both fade bars. It stores the fade, forces a reframe at level 1 (which cancels
        // pending tile requests), then sets both bars to the model value.
        SeekBar.OnSeekBarChangeListener listener =new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                ModeleCartes.getInstance().setFonduCour(progress);
                postScrollHook(true, 1);
                ctlCoucheFondu.setProgress(ModeleCartes.getInstance().getFonduCour());
                ctlCoucheFondu_v2.setProgress(ModeleCartes.getInstance().getFonduCour());
            }
        };
		ctlCoucheFondu.setOnSeekBarChangeListener(listener);
        ctlCoucheFondu_v2.setOnSeekBarChangeListener(listener);

		bFonduArrierePlan = (DockButton) TelvarelActivity.telvarelActivity.findViewById(R.id.bt_fondu_ar);
		bFonduAvantPlan = (DockButton) TelvarelActivity.telvarelActivity.findViewById(R.id.bt_fondu_av);
		bExportCarte = (DockButton) TelvarelActivity.telvarelActivity.findViewById(R.id.carte_export);
		bRemplir = (DockButton) TelvarelActivity.telvarelActivity.findViewById(R.id.cache_remplir);
		bCacheCadre = (DockButton) TelvarelActivity.telvarelActivity.findViewById(R.id.cache_cadres);
		bFonduArrierePlan_v2 = (DockButton) TelvarelActivity.telvarelActivity.findViewById(R.id.bt_fondu_ar_v2);
		bFonduAvantPlan_v2 = (DockButton) TelvarelActivity.telvarelActivity.findViewById(R.id.bt_fondu_av_v2);
        bExportCarte_v2 = (DockButton) TelvarelActivity.telvarelActivity.findViewById(R.id.carte_export_v2);
		bCacheCadre_v2 = (DockButton) TelvarelActivity.telvarelActivity.findViewById(R.id.cache_cadres_v2);

		// In reduced-memory mode only the foreground can be chosen. The fade bar is disabled and
		// the fade is forced to 0.
		if (mc.isModeMemoireReduite()) {
			bFonduAvantPlan.setEnabled(true);
			bFonduArrierePlan.setEnabled(false);
			bFonduAvantPlan_v2.setEnabled(true);
			bFonduArrierePlan_v2.setEnabled(false);
			ctlCoucheFondu.setEnabled(false);
			mc.setFonduCour(0);
			ctlCoucheFondu.setProgress(0);
		}
		bExportCarte.setEnabled(true);
        bExportCarte_v2.setEnabled(true);

		ActionBoutonTelvarel temp = new ActionBoutonTelvarel() {
			@Override
			public void exec() {
				MapLayerSelectionActivity.open(getContext(), MapPosition.BACKGROUND);
			}
		};
		bFonduArrierePlan.setAction(temp, getResources()
				.getString(R.string.choisir_couche_arriere_plan));
        bFonduArrierePlan_v2.setAction(temp, getResources()
                .getString(R.string.choisir_couche_arriere_plan));

		temp = new ActionBoutonTelvarel() {
			@Override
			public void exec() {
				Analytics.logEvent("Tap on Map Foreground");
				MapLayerSelectionActivity.open(getContext(), MapPosition.FOREGROUND);
			}
		};
		bFonduAvantPlan.setAction(temp, getResources()
				.getString(R.string.choisir_couche_avant_plan));
        bFonduAvantPlan_v2.setAction(temp, getResources()
                .getString(R.string.choisir_couche_avant_plan));

		vueDenivLayout = (VueDenivLayout) this.findViewById(R.id.trace_vue_deniv);
		temp = new ActionBoutonTelvarel() {
			@Override
			public void exec() {
				Analytics.logEvent("Tap on Map Share");
				exportScreenShot();
			}
		};

		bExportCarte.setAction(
				temp,
				TelvarelApplication.getInstance().getResources()
						.getString(R.string.exporter_une_carte));
        bExportCarte_v2.setAction(
                temp,
                TelvarelApplication.getInstance().getResources()
                        .getString(R.string.exporter_une_carte));

		// Acts only in EMPRISE mode. A frame of more than 150000 tiles, or of none, is refused
		// with a warning. Otherwise the frame is saved and added in LES_EMPRISES mode, the cache
		// info dock is shown, and its quit action is pushed on the menu stack before the download
		// starts. The no-network warning does not stop the download.
		temp = new ActionBoutonTelvarel() {
			public void exec() {
				if (ModeleCartes.getInstance().getCoucheTrace().getMode() == Couche_trace.Mode.EMPRISE) {
					int repetitions = couche_trace.cadre_cache.getNbTuiles();
					if (repetitions > 150000) {
						MessageUsagerKt.warningUsager(getContext(), getContext().getString(R.string.emprise_trop_grande));
						return;
					} else if (repetitions == 0) {
						MessageUsagerKt.warningUsager(getContext(), getContext().getString(R.string.emprise_nulle));
						return;
					}
					CD_Emprise emprise = couche_trace.cadre_cache.saveEmprise();
					couche_trace.setMode(Couche_trace.Mode.LES_EMPRISES);
					couche_trace.addEmprise(emprise);
					TelvarelActivity.telvarelActivity.showDockInfosCache();
					TelvarelActivity.telvarelActivity.pileMenu.push(ActionBoutonTelvarelQuiterInfosCache.getInstance());
					Analytics.logEvent("Begin Emprise download", true);
					EmpriseRetriever.getInstance().startDownloading(emprise);
					if (!Connectivite.isConnected(TelvarelApplication.getInstance())) {
						MessageUsagerKt.warningUsager(getContext(), getContext().getString(R.string.no_network));
					}
				}
			}
		};
		// The fill button is enabled only when the offline maps feature is active.
		ConditionBoutonTelvarel condition = new ConditionBoutonTelvarel(TelvarelApplication
		.getInstance().getResources().getString(R.string.fonctions_cache)) {
			@Override
			public boolean isValide() {
				return IsActivatedUseCase.feature(Feature.OFFLINE_MAPS);
			}
		};
		bRemplir.setAction(
				temp,
				TelvarelApplication.getInstance().getResources()
						.getString(R.string.precharger_les_tuiles_de_emprise),
				condition,
				"http://docs.example/Gerer_les_caches_le_telechargement_des_cartes.f532p0");
		// Toggles the trace layer between the single-frame mode and the frames list mode, then
		// refreshes the dock.
		temp = new ActionBoutonTelvarel() {
			public void exec() {
				if (ModeleCartes.getInstance().getCoucheTrace().getMode() == Couche_trace.Mode.EMPRISE) {
					ModeleCartes.getInstance().getCoucheTrace().setMode(Couche_trace.Mode.LES_EMPRISES);
				} else {
					ModeleCartes.getInstance().getCoucheTrace().setMode(Couche_trace.Mode.EMPRISE);
				}
				TelvarelActivity.telvarelActivity.updateDock();
			}
		};
		condition = new ConditionBoutonTelvarel(TelvarelApplication
																			.getInstance().getResources().getString(R.string.fonctions_cache)) {
			@Override
			public boolean isValide() {
				return IsActivatedUseCase.feature(Feature.OFFLINE_MAPS);
			}
		};
		bCacheCadre.setAction(
				temp,
				TelvarelApplication.getInstance().getResources()
						.getString(R.string.nouvelle_emprise), condition,
				"http://docs.example/Gerer_les_caches_le_telechargement_des_cartes.f532p0");

		progressCache = (ProgressBar) TelvarelActivity.telvarelActivity.findViewById(R.id.remplissage_cache);
		infosCache = (TextView) TelvarelActivity.telvarelActivity.findViewById(R.id.infos_cache);

		this.bRepereManuel = (DockButton) TelvarelActivity.telvarelActivity
				.findViewById(R.id.repere_manuel);
        this.bRepereManuel_v2 = (DockButton) TelvarelActivity.telvarelActivity
                .findViewById(R.id.repere_manuel_v2);
		// Marker buttons require the tools feature.
		condition = new ConditionBoutonTelvarel(getResources().getString(R.string.fonctions_reperes)) {
			@Override
			public boolean isValide() {
				return IsActivatedUseCase.feature(Feature.TOOLS);
			}
		};
		temp = new ActionBoutonTelvarel() {
			public void exec() {
				ajout_repere_manuel(null);
				Analytics.logEvent("Tap on POI Add centered");
			}
		};
		this.bRepereManuel.setAction(
				temp,
				TelvarelApplication.getInstance().getResources()
						.getString(R.string.nouveau_repere_editable), condition,
				"file:///android_asset/fr_page_repere.html");
        this.bRepereManuel_v2.setAction(
                temp,
                TelvarelApplication.getInstance().getResources()
                        .getString(R.string.nouveau_repere_editable), condition,
                "file:///android_asset/fr_page_repere.html");

		this.bReperePosition = (DockButton) TelvarelActivity.telvarelActivity
				.findViewById(R.id.repere_pos);
        this.bReperePosition_v2 = (DockButton) TelvarelActivity.telvarelActivity
                .findViewById(R.id.repere_pos_v2);
		temp = new ActionBoutonTelvarel() {
			public void exec() {
				ajout_repere_position();
				Analytics.logEvent("Tap on POI Add here");
			}
		};
		this.bReperePosition.setAction(
				temp,
				TelvarelApplication.getInstance().getResources()
						.getString(R.string.nouveau_repere_position));
        this.bReperePosition_v2.setAction(
                temp,
                TelvarelApplication.getInstance().getResources()
                        .getString(R.string.nouveau_repere_position), condition,
                null);

		this.bTraceEnregStop = (DockButton) TelvarelActivity.telvarelActivity
				.findViewById(R.id.trace_enreg_stop);
		this.bTracePausePlay = (DockButton) TelvarelActivity.telvarelActivity
				.findViewById(R.id.trace_pause_play);
		this.bTraceSuivre = (DockButton) TelvarelActivity.telvarelActivity
				.findViewById(R.id.trace_suivre);

		this.bTraceSuivant = (DockButton) TelvarelActivity.telvarelActivity
				.findViewById(R.id.trace_edit_forward);
		this.bTracePrecedant = (DockButton) TelvarelActivity.telvarelActivity
				.findViewById(R.id.trace_edit_rewind);
		this.bTraceNavigable = (DockButton) TelvarelActivity.telvarelActivity
				.findViewById(R.id.trace_edit_cone);
		this.bTraceSupprimer = (DockButton) TelvarelActivity.telvarelActivity
				.findViewById(R.id.trace_edit_corbeille);
		this.bTraceAjouter = (DockButton) TelvarelActivity.telvarelActivity
				.findViewById(R.id.trace_edit_add);
		this.bTraceSplitSegment = (DockButton) TelvarelActivity.telvarelActivity
				.findViewById(R.id.trace_edit_split_seg);
        this.bTraceEnregStop_v2 = (DockButton) TelvarelActivity.telvarelActivity
                .findViewById(R.id.trace_enreg_stop_v2);
        this.bTraceSuivre_v2 = (DockButton) TelvarelActivity.telvarelActivity
                .findViewById(R.id.trace_suivre_v2);

		// The trace editing buttons all act on the current trace of the shared marker and trace
		// store, then refresh the edit dock or repaint.
		ActionBoutonTelvarel temp1 = new ActionBoutonTelvarel() { // suivant
			public void exec() {
				ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.getTraceCour().pointSuivant();
				TelvarelActivity.telvarelActivity.refreshDockTraceEdit();
			}
		};
		bTraceSuivant.setAction(temp1, TelvarelApplication.getInstance()
				.getResources().getString(R.string.point_suivant));

		temp1 = new ActionBoutonTelvarel() { // precedant
			public void exec() {
				ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.getTraceCour().pointPrecedant();
				TelvarelActivity.telvarelActivity.refreshDockTraceEdit();
			}
		};
		bTracePrecedant.setAction(temp1, TelvarelApplication.getInstance()
				.getResources().getString(R.string.point_precedant));

		temp1 = new ActionBoutonTelvarel() { // navigable
			public void exec() {
				ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.getTraceCour().toggleNavigable();
				Cont_ign.getInstance().repaint(false, "bTraceNavigable");
			}
		};
		bTraceNavigable.setAction(temp1, TelvarelApplication.getInstance()
				.getResources().getString(R.string.inverser_navigable));

		// If diviserSegment returns true, only the dock is refreshed. Otherwise the whole trace is
		// split after user confirmation.
		temp1 = new ActionBoutonTelvarel() { // diviser
			public void exec() {
				Mag_reperes_traces mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;

				if (mag.getTraceCour().diviserSegment()) {
					TelvarelActivity.telvarelActivity.refreshDockTraceEdit();
				} else {
					mag.getTraceCour().diviserTraceApresConfirmation();
				}
				Cont_ign.getInstance().repaint(false, "bTraceNavigable");

			}
		};
		bTraceSplitSegment.setAction(temp1, TelvarelApplication.getInstance()
				.getResources().getString(R.string.diviser_segment));

		// Adds a point only when there is a current trace. The repaint and dock refresh run either
		// way.
		temp1 = new ActionBoutonTelvarel() { // ajouter
			public void exec() {
				Cont_trace trace = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.getTraceCour();
				if (trace != null) {
					trace.ajouterPoint();
				}
				Cont_ign.getInstance().repaint(false, "bTraceAjouter");
				TelvarelActivity.telvarelActivity.refreshDockTraceEdit();
			}
		};
		bTraceAjouter.setAction(temp1, TelvarelApplication.getInstance()
				.getResources().getString(R.string.ajouter_un_point));

		// Any error from the delete, such as when there is no current trace, is logged. The
		// repaint still follows.
		temp1 = new ActionBoutonTelvarel() { // supprimer
			public void exec() {
				Mag_reperes_traces mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;

				try {
					mag.getTraceCour().supprimerPoint();
				} catch (Exception e) {
					logger.warn("DRAW", "Exception: " + e);
				}
				Cont_ign.getInstance().repaint(false, "bTraceSupprimer");
				TelvarelActivity.telvarelActivity.refreshDockTraceEdit();

			}
		};
		bTraceSupprimer.setAction(temp1, TelvarelApplication.getInstance()
				.getResources().getString(R.string.supprimer_un_point));

		// Boutons de zoom

		bZoomMini = (DockButton) TelvarelActivity.telvarelActivity.findViewById(R.id.bt_zoom_moins);
		bZoomMaxi = (DockButton) TelvarelActivity.telvarelActivity.findViewById(R.id.bt_zoom_plus);

		// The delta goes down to zoom 8 and never upward. From zoom 12 it is -4; from zoom 6 it is
		// 0, which reloads at the same zoom.
		bZoomMini.setAction(new ActionBoutonTelvarel() {

			public void exec() {
				postZoomHook(Math.min(0,
						8 - ModeleCartes.getInstance().getZoomCourant()));
				ctlZoom.majZoomEchelle(ModeleCartes.getInstance().getZoomCourant(), true);

			}
		}, "Zoom mini");

		// The delta goes up to zoom 16 and never downward. From zoom 12 it is +4; from zoom 17 it
		// is 0.
		bZoomMaxi.setAction(new ActionBoutonTelvarel() {

			public void exec() {
				postZoomHook(Math.max(0,
						16 - ModeleCartes.getInstance().getZoomCourant()));
				ctlZoom.majZoomEchelle(ModeleCartes.getInstance().getZoomCourant(), true);
			}
		}, "Zoom maxi");

		// gestion du delai d'occultation du bouton d'edition
		timerEdit = new Runnable() {
			@Override
			public void run() {
				couche_trace.modeEdit(false);
			}
		};

		logger.debug("Cont_ign fin postInit");
	}

	//
	// outils sur coordonnees ecran/geographiques
	//

	Geo_coords coords_BG_ecran() {
		return Geo_coords.coords_pour_point(new Point(scrollX, ModeleCartes.getInstance().getHeightPixels()
				+ scrollY));
	}

	/**
	 * Top-right corner: the scroll x plus the width with the scroll y.
	 */
	Geo_coords coords_HD_ecran() {
		return Geo_coords.coords_pour_point(new Point(ModeleCartes.getInstance().getWidthPixels() + scrollX,
				scrollY));
	}

	public Geo_coords coords_centre_ecran() {
		return Geo_coords.coords_pour_point(new Point(ModeleCartes.getInstance().getWidthPixels() / 2 + scrollX,
				ModeleCartes.getInstance().getHeightPixels() / 2 + scrollY));
	}

	XY_proj xy_centre_ecran() {
		return Geo_coords.xy_pour_point(new Point(ModeleCartes.getInstance().getWidthPixels() / 2 + scrollX,
				ModeleCartes.getInstance().getHeightPixels() / 2 + scrollY));
	}

	/**
	 * Builds a two-line scale label. The first line is the same distance, 50 times the
	 * scale-corrected resolution, written in metres above zoom 8 and in kilometres at zoom 8 or
	 * below. For example, 2.5 gives 125m, and 400 gives 20km. The second line is the zoom's scale
	 * text. Both lines carry the tile scale factor when it differs from 1.
	 */
	private String texte_echelle_new(int zoom_cour, Geo_coords coo) {
		float facteur = TileIGN.getScale();
		double rapport_sans = PyramideWMTS.reso_pour_zoom(zoom_cour) * PyramideWMTS.facteur_echelle(coo);
		String ch0 = zoom_cour > 8 ? String.format("%6.0fm", (rapport_sans * 50)) : String
				.format("%.0fkm", (25 * (rapport_sans / 500)));
		String ch1 = (facteur != 1.0) ? String.format("x%.0f", facteur) : "";
		String ch3 = PyramidTiles.echelles_txt[zoom_cour];
		String ch2 = (facteur != 1.0) ? String.format("/%6.0f", facteur) : "";
		return String.format("%s%s\n%s%s", ch0, ch1, ch3, ch2);

	}

	/**
	 * Recreates the positioner and toggles both location buttons, then picks the start centre.
	 * Explicit global coordinates come first and also set the zoom. Next comes the hot-start
	 * centre, then the stored or territory centre described below. Finally it loads the map at the
	 * current zoom.
	 */
	void selection_carte(boolean force_clear_tuile, boolean garderLaPosition) {
		ModeleCartes mc = ModeleCartes.getInstance();
		boolean demarragePosition = mc.getHotStart(); // demarrage sur un centre explicite
		positioneur = Position.createInstance(TelvarelActivity.telvarelActivity, this, Centre_info.centre_info,
				!demarragePosition);
		cmdReticule = (LocationButton) TelvarelActivity.telvarelActivity.findViewById(R.id.retic);
		// A missing button or reticle error is logged, and the startup continues.
		try {
			cmdReticule.toggleState();
			reticule.update();
		} catch (Exception e) {
			logger.debug("cmdReticule " + cmdReticule + " reticule " + reticule);
		}
        cmdReticule_v2 = (LocationButton) TelvarelActivity.telvarelActivity.findViewById(R.id.retic_v2);
        try {
            cmdReticule_v2.toggleState();
            reticule.update();
        } catch (Exception e) {
            logger.debug("cmdReticule_v2 " + cmdReticule_v2 + " reticule " + reticule);
        }

		Geo_coords geoc = positioneur.getPosition();
		// The current location is used at launch only if the open-on-location setting is on and
		// the model is in normal mode.
		boolean preval_posi_effective = SettingsRepository.get(BooleanSetting.OPEN_ON_CURRENT_LOCATION)
				&& mc.isModeNormal();
		boolean pos_valide = geoc != null;
		logger.debug("preval_posi : " + preval_posi_effective + " pos_valide : " + pos_valide
				+ " forceclear " + force_clear_tuile);
		Geo_coords geoExplicite;
		try {
			geoExplicite = Global.INSTANCE.getCoordsGeo();
		} catch (Exception e) {
			logger.warn("DRAW", "Exception: " + e);
			geoExplicite = null;
		}
		if (geoExplicite != null) {
			mc.setZoomCourant(Global.INSTANCE.getZoomGeo());
			geoc = geoExplicite;
		} else if (demarragePosition) {
			geoc = mc.getHotCenter();
			logger.debug("demerrageSurRepereExplicite : " + geoc);
		} else {
			// Fallback centre: the centre of the default territory chosen in settings.
			String territoire = SettingsRepository.get(StringSetting.DEFAULT_TERRITORY);
			Geo_coords centreTerritoire = new Geo_coords(PyramidConfig.getCentreTerritoire(territoire));
			if (TelvarelActivity.telvarelActivity.hasOrientationChanged() || garderLaPosition) {
				Geo_coords coords_centre_ecran_cour = ModeleCartes.getInstance().getCoordsCentreEcran();
				if (coords_centre_ecran_cour == null) {
					// With no stored centre and a usable current location, geoc keeps the
					// positioner's location.
					if (!preval_posi_effective || !pos_valide) {
						geoc = centreTerritoire;
					}
				} else {
					geoc = coords_centre_ecran_cour;
				}
				logger.debug("Rotation de l'ecran " + geoc);
			} else if (preval_posi_effective && pos_valide) {
				// deja mis
				logger.debug("Demarrage sur position reticule " + geoc);
			} else // demarrage normal
			{

				geoc = ModeleCartes.getInstance().getCoordsCentreEcran();
				logger.debug("getCoordsCentreEcran " + geoc);
				if (geoc == null) {
					logger.debug("getCentreTerritoire " + centreTerritoire);
					geoc = centreTerritoire;
				}
			}

		}
		carte_a_zoom(mc.getZoomCourant(), geoc, force_clear_tuile);

	}

	/**
	 * Finds the selected layers and territories visible at geoc and zoom, and rebinds the layer
	 * slots if needed. It then recentres the scroll on geoc and recomputes the scroll limits from
	 * the territory rectangle.
	 */
	void lierLesCalquesAuxCouchesSelectionnéesVisibles(int zoom, Geo_coords geoc,
			boolean reset_tuile_courante, boolean force_clear_tuile) {
		CouchesSelectionnees couches = ModeleCartes.getInstance().getSelectionCouche();
		Set<Integer> couchesVisible = PyramidConfig.getCouchesVisible(couches.getListe(),
				geoc.wgs84, zoom);
		territoiresVisibles = PyramidConfig.getCouchesTerritoireVisible(couches.getListe(),
				geoc.wgs84, zoom);

		int couche_arriere_plan = couches.getCoucheArrierePlan();
		int fonduCourant = ModeleCartes.getInstance().getFonduCour();
		// Parsed as (previous set known and different) or reset. On the first call the previous
		// set is null, so only a reset rebinds.
		if (couchesVisiblesPre != null && !couchesVisible.equals(couchesVisiblesPre)
				|| reset_tuile_courante) {
			logger.debug("lierLesCalquesAuxCouchesSelectionnéesVisibles");
			int j = 0;
			// Below fade 50 the base, which drawMap shows more strongly, is initialised first.
			// From 50 up the foreground layers go first.
			if (fonduCourant < 50) {
				calque_base
				.init_a_zoom(
						zoom,
						geoc,
						!couchesVisible
								.contains(couche_arriere_plan) ? -1 : couche_arriere_plan,
								force_clear_tuile);
				// Each visible foreground layer in selection order takes the next slot. The base
				// gets -1 when the background layer is not visible here.
				for (int i : couches.getCouchesAvantPlan()) {
					if (couchesVisible.contains(i)) {
						calques_AV.get(j++).init_a_zoom(zoom, geoc, i, force_clear_tuile);
					}
				}
			} else {
				for (int i : couches.getCouchesAvantPlan()) {
					if (couchesVisible.contains(i)) {
						calques_AV.get(j++).init_a_zoom(zoom, geoc, i, force_clear_tuile);
					}
				}

				calque_base
				.init_a_zoom(
						zoom,
						geoc,
						!couchesVisible
								.contains(couche_arriere_plan) ? -1 : couche_arriere_plan,
								force_clear_tuile);
			}
			// Slots left without a visible layer are bound to -1.
			while (j < calques_AV.size()) {
				calques_AV.get(j++).init_a_zoom(zoom, geoc, -1, force_clear_tuile);
			}

		}
		couchesVisiblesPre = couchesVisible;
		// The scroll is set so that geoc lands at the screen centre, and the new centre is saved
		// in the model.
		synchronized (mutex) {
			Point pt = Geo_coords.point_pour_coords(geoc);
			scrollX = pt.x - ModeleCartes.getInstance().getWidthPixels() / 2;
			scrollY = pt.y - ModeleCartes.getInstance().getHeightPixels() / 2;

			ModeleCartes.getInstance().setCentreEcran(scrollX, scrollY);

			// Limits keep the centre 100 pixels inside the territory. With rect.left 0 and a width
			// of 800, minScrollX is -300. On failure, such as a null rectangle, the limits fall
			// back to half a screen minus 100 and a very large maximum.
			Rect rect = ModeleCartes.getInstance().getRectangleTerritoirePixel(fonduCourant);
			try {
				minScrollX = rect.left
						- ModeleCartes.getInstance().getWidthPixels() / 2 + 100;
				maxScrollX = rect.right
						- ModeleCartes.getInstance().getWidthPixels() / 2 - 100;
				minScrollY = rect.top
						- ModeleCartes.getInstance().getHeightPixels() / 2 + 100;
				maxScrollY = rect.bottom
						- ModeleCartes.getInstance().getHeightPixels() / 2 - 100;
			} catch (Exception e) {
				minScrollX = -(ModeleCartes.getInstance().getWidthPixels() / 2) + 100;
				maxScrollX = 1000000000;
				minScrollY = -(ModeleCartes.getInstance().getHeightPixels() / 2) + 100;
				maxScrollY = 1000000000;
			}

		}

	}

	/**
	 * Converts the zoom level to its pyramid resolution and reloads through carte_a_resolution.
	 */
	void carte_a_zoom(int zoom, Geo_coords geoc, boolean force_clear_tuile) {
		carte_a_resolution((float) PyramideWMTS.reso_pour_zoom(zoom), geoc, force_clear_tuile);
	}

	/**
	 * Recadre la carte a une resolution donnee : le zoom en est deduit, puis
	 * les calques sont lies aux couches visibles autour de geoc (ou du centre
	 * ecran memorise si geoc est nul).
	 *
	 * @param resol
	 *            : resolution visee.
	 */
	void carte_a_resolution(float resol, Geo_coords geoc, boolean force_clear_tuile) {
		ModeleCartes mc = ModeleCartes.getInstance();
		logger.debug("carte_a_resolution :" + geoc + " resol = " + resol);
		int nouveau_zoom = PyramideWMTS.zoom_pour_reso(resol);
		logger.debug("Zoom courant: " + mc.getZoomCourant() + " ---> " + "nouveau zoom: "
				+ nouveau_zoom);
		if (mc.getZoomCourant() != nouveau_zoom) {
			TileRequest.getInstance().annuleDemande();
			mc.setZoomCourant(nouveau_zoom);
		}

		lierLesCalquesAuxCouchesSelectionnéesVisibles(nouveau_zoom,
				geoc == null ? ModeleCartes.getInstance().getCoordsCentreEcran()
						: geoc, true,
						force_clear_tuile);

		couche_trace.init_a_resolution();
		logger.debug(String.format(
						"Scrolls : X(%d) Y(%d) xmin(%d) xmax(%d) ymin(%d) ymax(%d)", scrollX,
						scrollY, minScrollX, maxScrollX, minScrollY, maxScrollY));

		reticule.setPosition(positioneur.getPosition(), false);
		ModeleCartes.getInstance().endHotStart();

	}

	@Override
	void duringLinearScrollHook() {
		int xc = scrollX + ModeleCartes.getInstance().getWidthPixels() / 2;
		int yc = scrollY + ModeleCartes.getInstance().getHeightPixels() / 2;
		if (ModeleCartes.getInstance().getFonduCour() < 50) {
			if (!modeCacheTrace && !ModeleCartes.getInstance().isModeMemoireReduite()) {
				calque_base.recadrer(xc, yc, 0, "duringLinearScrollHook");
			}
			for (TileLayerIGN calque_AV : calques_AV) {
				if (calque_AV.isCoucheValide()) {
					calque_AV.recadrer(xc, yc, 0, "duringLinearScrollHook");
				}
			}
		} else {
			for (TileLayerIGN calque_AV : calques_AV) {
				if (calque_AV.isCoucheValide()) {
					calque_AV.recadrer(xc, yc, 0, "duringLinearScrollHook");

				}
			}

			if (!modeCacheTrace && !ModeleCartes.getInstance().isModeMemoireReduite()) {
				calque_base.recadrer(xc, yc, 0, "duringLinearScrollHook");
			}
		}
		getInstance().repaint(false, "duringLinearScrollHook");
	}

	@Override
	void duringFlyingScrollHook() {
	}

	void preZoomHook() {
	}

	@Override
	void duringZoomHook() {
	}

	/**
	 * Recadre les calques apres un defilement.
	 * @param force
	 * @param level 1 annule d'abord les demandes de tuiles en cours,
	 *              2 met aussi a jour le terrain de la vue 3D.
	 */
	@Override
	void postScrollHook(boolean force, int level) {
		ModeleCartes mc = ModeleCartes.getInstance();

		if (force | changeTuileX | changeTuileY) {
			lierLesCalquesAuxCouchesSelectionnéesVisibles(mc.getZoomCourant(),
					coords_centre_ecran(),
					false, false);

			int xc = scrollX + ModeleCartes.getInstance().getWidthPixels() / 2;
			int yc = scrollY + ModeleCartes.getInstance().getHeightPixels() / 2;

			if (level == 1) {
				TileRequest.getInstance().annuleDemande();
			}

			int fondu = mc.getFonduCour();
			switch (fondu) {
			case 0:
				if (!mc.isModeMemoireReduite()) {
					if (calque_base.isCoucheValide()) {
						calque_base.recadrer(xc, yc, level, "postScrollHook");
					} else {
						for (TileLayerIGN calque_AV : calques_AV) {
							if (calque_AV.isCoucheValide()) {
								calque_AV.recadrer(xc, yc, level, "duringLinearScrollHook");
							}
						}
					}
				} else {
					for (TileLayerIGN calque_AV : calques_AV) {
						if (calque_AV.isCoucheValide()) {
							calque_AV.recadrer(xc, yc, level, "duringLinearScrollHook");
						}
					}
				}

				break;
			case 100:
				// At fade 100, nothing is reframed in trace-cache or reduced-memory mode.
				if ((!modeCacheTrace) && (!mc.isModeMemoireReduite())) {
					boolean une_couche_ok = false;
					for (TileLayerIGN calque_AV : calques_AV) {
						if (calque_AV.isCoucheValide()) {
							calque_AV.recadrer(xc, yc, level, "duringLinearScrollHook");
							une_couche_ok = true;
						}
					}
					if (!une_couche_ok) {
						calque_base.recadrer(xc, yc, level, "postScrollHook");
					}
				}
				break;
			default:
				if ((fondu >= 50)) {
					if ((!modeCacheTrace) && (!mc.isModeMemoireReduite())) {
						for (TileLayerIGN calque_AV : calques_AV) {
							if (calque_AV.isCoucheValide()) {
								calque_AV.recadrer(xc, yc, level, "duringLinearScrollHook");

							}
						}
						calque_base.recadrer(xc, yc, level, "postScrollHook");
					} else {
						for (TileLayerIGN calque_AV : calques_AV) {
							if (calque_AV.isCoucheValide()) {
								calque_AV.recadrer(xc, yc, level, "duringLinearScrollHook");
							}
						}
					}
				} else {
					if ((!modeCacheTrace) && (!mc.isModeMemoireReduite())) {
						calque_base.recadrer(xc, yc, level, "postScrollHook");
					}
					for (TileLayerIGN calque_AV : calques_AV) {
						if (calque_AV.isCoucheValide()) {
							calque_AV.recadrer(xc, yc, level, "duringLinearScrollHook");
						}
					}
				}
				break;
			}
			// Pools are reduced under the scroll mutex, the base pool only outside reduced-memory
			// mode.
			synchronized (mutex) {
				if (!mc.isModeMemoireReduite()) {
					calque_base.bitmapPool.reduire();
				}
			}

			synchronized (mutex) {
				for (TileLayerIGN calque_AV : calques_AV) {
					if (calque_AV.isCoucheValide()) {
						calque_AV.bitmapPool.reduire();
					}
				}
			}
			getInstance().repaint(false, "postScrollHook");

			// Level 2 also rebuilds the terrain of the 3D view.
			if (level == 2 && grilleObserver != null) {
				grilleObserver.majTerrain("postScrollHook");
			}
		}
		// Runs on every call, even without a reframe. It saves the centre, feeds the current
		// position to the reticle, and posts the scale label update on the UI thread.
		mc.setCentreEcran(scrollX, scrollY);
		maj_position(positioneur.getPosition());
		TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {

					echelleText.setText(texte_echelle_new(ModeleCartes.getInstance().getZoomCourant(),
							coords_centre_ecran()));
				} catch (Exception e) {
					logger.trace("-------1-----" + e);
				}

			}
		});
		if (scrollActive) {
			reticule.syncEstSortie();
		}

	}

	@Override
	void postDoubleTap() {
	}

	/**
	 * Calcule le zoom vise sur le territoire de la couche de base : si la
	 * couche n'est pas accessible a ce zoom au centre de l'ecran, le zoom
	 * courant est conserve.
	 *
	 * @param delta
	 * @param centre_ecran
	 * @return
	 */
	int prochainZoomTerritoire(int delta, Geo_coords centre_ecran) {
		int zoom_cour = ModeleCartes.getInstance().getZoomCourant();
		int coucheCour = ModeleCartes.getInstance().getNumCoucheBase();
		int zoomVise = zoom_cour + delta;

		if (!PyramidConfig.isCoucheAccessible(coucheCour, centre_ecran.wgs84,
				zoomVise)) {
			zoomVise = zoom_cour;
		}
		logger.debug("couche " + coucheCour + " / zoom : " + zoom_cour + " --> " + zoomVise);

		return zoomVise;
	}

	/**
	 * Takes the first selected layer, in selection order, that has a territory at the target zoom
	 * at the centre. With none, the current zoom is kept; from zoom 14 with delta +2 and no layer
	 * at 16, the result stays 14.
	 */
	int prochainZoomTerritoireSelect(int delta, Geo_coords centre_ecran) {
		int zoom_cour = ModeleCartes.getInstance().getZoomCourant();
		int zoomVise = zoom_cour + delta;
		int coucheCour = -1;

		HashMap<Integer, DescripteurTerritoire> listeCouchesTerritoire = PyramidConfig
				.getListeCouchesTerritoire(centre_ecran.wgs84, zoomVise);
		for (int i : ModeleCartes.getInstance().getSelectionCouche().getListe()) {
			if (listeCouchesTerritoire.containsKey(i)) {
				coucheCour = i;
				break;
			}
		}

		if (coucheCour == -1) {
			zoomVise = zoom_cour;
		}
		logger.debug("couche " + coucheCour + " / zoom : " + zoom_cour + " --> " + zoomVise);
		if (coucheCour != -1) {
			logger.debug("couche " + coucheCour + " ok, prochain territore : "
					+ listeCouchesTerritoire.get(coucheCour).code);
		}

		return zoomVise;
	}

	/**
	 * Change le zoom de delta niveaux autour du centre de l'ecran, si une
	 * couche selectionnee est disponible a ce zoom ; sinon le zoom courant est
	 * conserve.
	 *
	 * @param delta
	 */
	@Override
	void postZoomHook(int delta) {
		myLinearScroller.abortScroll();
		final Geo_coords geo_centre = coords_centre_ecran();
		final int zoom_vise = prochainZoomTerritoireSelect(
				delta, geo_centre);

		TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable() {
			public void run() {
				echelleText.setText(texte_echelle_new(zoom_vise, geo_centre));
			}
		});

		// Cette remise à zero remet tout à plat en NO SCALE
		scaleX = 1.0f;
		scaleY = 1.0f;
		carte_a_zoom(zoom_vise, geo_centre, false);
		ModeleCartes.getInstance().setCentreEcran(scrollX, scrollY);
	}

	@Override
	void postScaleHook() {
		postZoomHook(scaleX < 1.0 ? -1 : ((scaleX > 1.0) ? 1 : 0));
		echelleText.setText(texte_echelle_new(ModeleCartes.getInstance().getZoomCourant(),
				coords_centre_ecran()));

	}

	/**
	 * true gives the scroll position. false gives the bitmap's left edge in map pixels, the same
	 * offset onDraw uses.
	 */
	int getXOrigineEcran(boolean mode) {
		if (mode) {
			return scrollX;
		}
		return (int) (minx - mincx * 256);
	}

	int getYOrigineEcran(boolean mode) {
		if (mode) {
			return scrollY;
		}
		return (int) (miny - mincy * 256);
	}

	//Consultation positioneur

	/**
	 * Le point donne en parametre en local (le referentiel de l'ecran) doit
	 * etre CAPTURE dans l'ecran.
	 *
	 * @param pos Point dans lereferentiel du terraire
	 */
	void cadrer_reticule(Point pos) {
		if (cadrage_auto_reticule && !verrou_cache_trace && !scrollActive && reticule.isReticuleTerritoireCourrant() && !ModeleCartes.getInstance().getHotStart()) {
			int deltaX = pos.x - getXOrigineEcran(true);
			int deltaY = pos.y - getYOrigineEcran(true);
			float t_tuile = TileIGN.t_tuile;

			if (Math.abs(deltaX) > t_tuile * LIMITE_DEC * ModeleCartes.getInstance().getDensity()
					|| Math.abs(deltaY) > t_tuile * LIMITE_DEC * ModeleCartes.getInstance().getDensity()) {
				carte_a_zoom(ModeleCartes.getInstance().getZoomCourant(), reticule.position, false);

			} else {
				boolean scrolle = false;
				Point destination = new Point(getWidthEcran() / 2, getHeightEcran() / 2);
				// The band is narrow when centring on location is set. With a width of 1000 and
				// position 0.80, x below 200 is moved to 780 and x above 800 to 220. With 0.53,
				// the band is 470 to 530 and the targets are 510 and 490.
				float position = SettingsRepository.get(BooleanSetting.CENTER_ON_CURRENT_LOCATION)
						?
						0.53f :
						0.80f;

				if (deltaX < getWidthEcran() * (1 - position)) {
					destination.x = (int) (getWidthEcran() * (position - 0.02f));
					scrolle = true;
				} else if (deltaX > getWidthEcran() * position) { // bords droits et
					// gauches
					destination.x = (int) (getWidthEcran() * (1.02f - position));
					scrolle = true;
				}
				if (deltaY < getHeightEcran() * (1 - position)) {
					destination.y = (int) (getHeightEcran() * (position - 0.02f));
					scrolle = true;
				} else if (deltaY > getHeightEcran() * position) {
					destination.y = (int) (getHeightEcran() * (1.02f - position));
					scrolle = true;
				}

				if (scrolle) {
					int leftmost, top;
					synchronized (mutex) {
						leftmost = scrollX;
						top = scrollY;
					}
					// The scroll deltas move the reticle to destination on screen: the final
					// scrollX equals pos.x - destination.x.
					myLinearScroller.setScroll(leftmost, top, pos.x - destination.x
							- scrollX, pos.y - destination.y - scrollY, 3000);
				}
			}
			reticule.syncAnimation();
		}
	}

	/**
	 * Refreshes the auto-framing flag from the reticle before forwarding the location to the info
	 * centre.
	 */
	public void maj_position(Geo_loc loc) {
		cadrage_auto_reticule = reticule.determiner_cadrage_auto_reticule();
		Centre_info.centre_info.maj_position(loc);
	}

	public void memo_cache_termine() {
	}

	public void updateAltitude() {
		getInstance().repaint(false, "updateAltitude");
	}

	void beginDrag(MotionEvent e) {
		debutDragX = (int) e.getX();
		debutDragY = (int) e.getY();
		this.etatScroll = MyScrollView.EtatScroll.DRAG;
	}

	/**
	 * Passes the offset from the drag start to the trace layer. timeout is null until first
	 * scheduled, and the resulting exception is only logged.
	 */
	void onDrag(MotionEvent e) {
		couche_trace.onDrag(e.getX() - debutDragX, e.getY() - debutDragY);
		try {
			timeout.cancel(false);
		} catch (Exception ex) {
			logger.warn("DRAW", "Exception: " + ex);
		}

	}

	/**
	 * Ends the drag with its total offset and restarts the 10-second edit-mode timeout.
	 */
	void endDrag(MotionEvent e) {
		couche_trace.endDrag(e.getX() - debutDragX, e.getY() - debutDragY);
		try {
			timeout.cancel(false);
		} catch (Exception e1) {
			logger.warn("DRAW", "Exception: " + e1);
		}
		timeout = ModeleCartes.threadPool.schedule(timerEdit, TIMEOUT_EDITBOUTON,
				TimeUnit.SECONDS);
		this.invalidate();
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		boolean r = couche_trace.onDoubleTap(e);
		if (r) {
			try {
				timeout.cancel(false);
			} catch (Exception e1) {
				logger.warn("DRAW", "Exception: " + e1);
			}
			timeout = ModeleCartes.threadPool.schedule(timerEdit, TIMEOUT_EDITBOUTON,
					TimeUnit.SECONDS);
		} else {
			r = reticule.onDoubleTap(e);

		}
		if (!r) {
			r = super.onDoubleTap(e);
		}
		return r;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		boolean r = couche_trace.onSingleTapConfirmed(e);
		if (r) {
			try {
				timeout.cancel(false);
			} catch (Exception e1) {
				logger.warn("DRAW", "Exception: " + e1);
			}
			timeout = ModeleCartes.threadPool.schedule(timerEdit, TIMEOUT_EDITBOUTON,
					TimeUnit.SECONDS);
		} else {
			r = reticule.onSingleTapConfirmed(e);

		}
		this.invalidate();
		return r;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		debutDragX = e.getX();
		debutDragY = e.getY();
		if (couche_trace.onLongPress(e)) {
			beginDrag(e);
			this.invalidate();
		}
	}

	/**
	 * Les point sont en pixels de la dalle ecran
	 */
	@Override
	void activerOutilMesure(int Ax, int Ay, int Bx, int By) {
		Geo_coords A = Geo_coords.coords_pour_point(Ax + getXOrigineEcran(true), Ay
				+ getYOrigineEcran(true) - Repere_pos.HEIGHT);
		Geo_coords B = Geo_coords.coords_pour_point(Bx + getXOrigineEcran(true), By
				+ getYOrigineEcran(true) - Repere_pos.HEIGHT);
		couche_trace.afficherOutilMesure(A, B);

	}

	/**
	 * Needs the REPERES_VRAC category in the store. If it is missing, the user is told and the
	 * problem logged, and no marker is added. The marker is placed at the screen centre, stamped
	 * with the current date and time, and may carry a photo URI.
	 */
	void ajout_repere_manuel(Uri uri) {
		Mag_reperes_traces mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		CD_Categorie_repere categorie_repere = ((Mag_reperes_traces_file)ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces)
		.findCatRepereById("REPERES_VRAC");

		if (categorie_repere == null) {
			MessageUsagerKt.messageUsager(TelvarelActivity.telvarelActivity, TelvarelApplication.getInstance().getString(R.string.etat_iph_incoherent));
			logger.warn("INCONSISTENT_APP_STATE", "Manually adding a POI - Problem: POI bulk directory null");
			CrashlyticsWrapperKt.remoteLog("INCONSISTENT_APP_STATE");
			return;
		} else {
			logger.debug("INCONSISTENT_APP_STATE", "Successful behavior. Categorie " + categorie_repere);
		}

		Date maintenant = new Date();
		Repere_pos rp = new Rep_manuel(coords_centre_ecran(),
				DateFormat.getDateInstance(DateFormat.MEDIUM).format(maintenant),
				DateFormat.getTimeInstance().format(maintenant), "REPERES_VRAC");
		((Rep_manuel) rp).setUriPhoto(uri);
		mag.ajout_repere(rp);

		stepAnimation.start(null, 40);
		invalidate();
	}

	/**
	 * Uses the current location when known, with its altitude; otherwise it uses the screen
	 * centre, with no altitude.
	 */
	void ajout_repere_position() {
		Mag_reperes_traces mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;

		Geo_loc geo = Centre_info.getInstance().pos_courante;
		Repere_pos rp;
		Date maintenant = new Date();
		rp = new Rep_persist(geo != null ? geo : coords_centre_ecran(), DateFormat.getDateInstance(DateFormat.MEDIUM).format(
										maintenant), DateFormat.getTimeInstance().format(maintenant), "REPERES_POSITIONS",
							false);
		if (geo != null) {
			((Rep_persist) rp).setAltitude(geo.getAltitude());
		}
		mag.ajout_repere(rp);

		stepAnimation.start(null, 40);
		invalidate();

	}

	@Override
	public void tuile_recue() {
	}

	/**
	 * Progress is nb*100/total, set on the caller's thread; the text is set on the UI thread. From
	 * 5 done tiles on, the remaining time is estimated as (total-nb)*deltat/nb. With nb 50, total
	 * 200 and deltat 30000, that gives 90000, shown as 00:01:30. Counts 1 to 4 leave the text
	 * unchanged.
	 */
	void setProgressCache(final int nb, final int total, final long deltat) {
		if (progressCache != null) {
			progressCache.setProgress(nb * 100 / total);
			TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable() {
				public void run() {

					if (nb == 0) {
						infosCache.setText("");
					} else if (nb == total) {
						infosCache.setText("terminé\n");
					} else if (nb >= 5 && nb < total) {
						String centaine = (nb + "/" + total);
						long dt = ((total - nb) * deltat / nb);
						int sec = (int) (dt / 1000) % 60;
						int min = (int) ((dt / (60 * 1000)) % 60);
						int hrs = (int) ((dt / (1000 * 60 * 60)) % 24);
						String timeleft = String.format("%02d:%02d:%02d", hrs, min, sec);
						infosCache.setText(centaine + "\n" + timeleft);
					}

				}

			});
		}

	}

	/**
	 * Runs only if the trace to follow is visible at zoom 13 in the background layers. It locks
	 * auto-framing, aborts the scroll, waits 50 ms, and starts the run at zoom 13 in trace-cache
	 * mode, which resets the fade. Otherwise it stops the mode and shows a short message.
	 */
	void startPrechargementSurTrace() {

		logger.debug("startPrechargementSurTrace");
		Cont_trace trace = ModeleCartes.getInstance().getTraceAParcourir();
		if (trace != null && trace.isInCouchesVisiblesAR(13)) {
			verrou_cache_trace = true;
			myLinearScroller.abortScroll();
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
			cont_cache_trace = new Cont_cache_trace(trace);
			setModeCacheTrace(true);
			cont_cache_trace.atStartOfZoom(13);
		} else {
			this.stopPrechargementSurTrace();
			Toast.makeText(TelvarelActivity.telvarelActivity, "Trace non visible dans la couche AR plan",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Ends the run only when trace-cache mode is active.
	 */
	void arreterPrechargementSurTrace() {
		logger.debug("arreterPrechargementSurTrace");
		if (modeCacheTrace) {
			cont_cache_trace.arreterParcours();
		}

	}

	/**
	 * Clears the mode and the framing lock, then shows the dock again.
	 */
	void stopPrechargementSurTrace() {
		logger.debug("stopPrechargementSurTrace");
		setModeCacheTrace(false);
		verrou_cache_trace = false;
		TelvarelActivity.telvarelActivity.showDock();

	}

	/**
	 * Captures the root view with the dock widgets hidden, writes it as screenshot.png, and offers
	 * it through a chooser. A write error is only printed, and the share still goes ahead.
	 */
	void exportScreenShot() {
		View v1 = this.getRootView();
		TelvarelActivity.telvarelActivity.hideDockWidget();
		v1.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
		v1.setDrawingCacheEnabled(false);
		TelvarelActivity.telvarelActivity.updateDock();

		File file = new File(TileCache.getTelvarelDir(), "screenshot.png");
		try {
			OutputStream fout = new FileOutputStream(file);
			// The PNG format is lossless, so the quality value of 90 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fout);
			fout.flush();
			fout.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "...@..." });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Export Screenshot");
		ArrayList<Uri> uris = new ArrayList<>();
		emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		uris.add(0, FileProvider.getUriForFile(TelvarelApplication.getInstance(), "com.telvarel", file));
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		// les applications cibles doivent pouvoir lire le fichier partage
		for (ResolveInfo resolveInfo : TelvarelActivity.telvarelActivity.getPackageManager()
				.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
			for (Uri uri : uris) {
				TelvarelActivity.telvarelActivity.grantUriPermission(resolveInfo.activityInfo.packageName,
						uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}

		try {
			TelvarelActivity.telvarelActivity.startActivity(Intent.createChooser(emailIntent,
					"Send screenshot..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(TelvarelActivity.telvarelActivity,
					"There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A single shared instance is pushed on the menu stack when the cache info dock opens. If a
	 * frame download is running, it asks whether to stop it; otherwise it does nothing.
	 */
	static class ActionBoutonTelvarelQuiterInfosCache extends ActionBoutonTelvarel {
		static ActionBoutonTelvarelQuiterInfosCache singleton;

		static ActionBoutonTelvarelQuiterInfosCache getInstance() {
			if (singleton == null) {
				singleton = new ActionBoutonTelvarelQuiterInfosCache();
			}
			return singleton;
		}

		ActionBoutonTelvarelQuiterInfosCache() {
			super("quiterInfosCache"); // le nom interne
		}

		public void exec() {
			final String items[] = { TelvarelApplication.getAppContext().getString(R.string.oui),
					TelvarelApplication.getAppContext().getString(R.string.non) };
			if (EmpriseRetriever.getInstance().recuperationEnCours) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TelvarelActivity.telvarelActivity);
				builder.create();
				builder.setTitle(TelvarelApplication.getAppContext().getString(
						R.string.interrompre_chargement));

				builder.setItems(items, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int item) {
						// Choosing yes returns to the cache dock and interrupts the download.
						// Choosing no reopens the info dock and pushes this action back on the
						// menu stack.
						if (item == 0) {
							TelvarelActivity.telvarelActivity.showDockCache();
							EmpriseRetriever.getInstance().interrompre(true);

						} else if (item == 1) {
							TelvarelActivity.telvarelActivity.showDockInfosCache();
							TelvarelActivity.telvarelActivity.pileMenu
							.push(ActionBoutonTelvarelQuiterInfosCache.this);
						}
					}
				});
				builder.show();
			}
		}
	}

}
