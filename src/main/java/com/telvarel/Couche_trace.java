/*
 * A map layer that, depending on its mode, draws markers and tracks (optionally over a Lambert
 * DFCI grid), the saved area frames, or the single area frame being edited, and turns taps, long
 * presses and drags into actions on them. Taps and long presses choose the grabbed objects in
 * curseurCour and curseurTraceCour, onDrag moves them, and endDrag releases them. A tap in the
 * area-list mode records empCour, which supEmpriseCour later uses to drop that area's frame. The
 * grid is drawn in nested 100 km, 20 km, 2 km and 500 m squares whose depth grows with the zoom
 * level. setOutilMesure has to be called before any path that reaches outilMesure.
 */
package com.telvarel;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.telvarel.dock.DockState;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds the per-mode drawing and gesture state. The measure tool is not created here, so
 * outilMesure stays null until setOutilMesure is called.
 */
public class Couche_trace
{
	/**
	 * In onDraw, TRACES has no branch, so nothing is drawn in that mode. LES_EMPRISES and EMPRISE
	 * both draw every saved frame and differ only in the flag passed to each frame; EMPRISE also
	 * draws the edited frame.
	 */
	enum Mode {REPERES, TRACES, EMPRISE, LES_EMPRISES};
	private static final Logger logger = Logger.getLogger(Couche_trace.class);
	private ModeleCartes modeleCartes;
	private OutilMesure outilMesure;
	/**
	 * paint strokes the 100 km edges and the label text, paint1 the 20 km edges, paint2 the 2 km
	 * lines, paint3 the 500 m lines, and paintFond fills the label backgrounds. carroyageDFCI sets
	 * their colours and widths again on every call.
	 */
	private Paint	paint			= new Paint();
	private Paint	paint1			= new Paint();
	private Paint	paint2			= new Paint();
	private Paint	paint3			= new Paint();
	private Paint	paintFond		= new Paint();
	/**
	 * Assigning this field directly skips the side effects that setMode performs.
	 */
	Mode		mode			= Mode.REPERES;
	/**
	 * The marker list rep_actifs and the track list traces_visibles are read here, sometimes while
	 * holding Cont_ign.mutexBitmap.
	 */
	public Mag_reperes_traces	mag_reperes_traces;
	/**
	 * The frame edited in EMPRISE mode. Only setMode(EMPRISE) loads and activates it.
	 */
	Vue_cadre_remplir	cadre_cache;
	/**
	 * One view per saved area. It is rebuilt by restaurerLesEmprises, appended to by addEmprise
	 * and reduced by supEmpriseCour.
	 */
	ArrayList<Vue_cadre_cache> lesEmprises;
	/**
	 * The marker or frame handle currently grabbed. Taps and long presses set it, onDrag moves it
	 * and endDrag releases it.
	 */
	delegation_touche_curseur curseurCour;
	/**
	 * The track selected for editing. Taps toggle it and modeEdit(false) clears it.
	 */
	delegation_touche_curseur curseurTraceCour;
	/**
	 * The area last opened from a tap in LES_EMPRISES mode. It is matched by reference in
	 * supEmpriseCour.
	 */
	CD_Emprise					empCour;
	CD_op_charge				opCour;
	
	Couche_trace(ModeleCartes context)
	{
		modeleCartes = context;		

		logger.debug("Couchetrace : constructeur 1");
		mag_reperes_traces = new Mag_reperes_traces_file();
		logger.debug("Couchetrace : constructeur 2");
		cadre_cache = new Vue_cadre_remplir();
		logger.debug("Couchetrace : constructeur 3");
		lesEmprises = new ArrayList<Vue_cadre_cache>();
		logger.debug("Couchetrace : constructeur 4");
		
	}
	
	Mode getMode()
	{
		return mode;
	}
	
	OutilMesure getOutilMesure()
	{
		return outilMesure;
	}
	
	void setOutilMesure(OutilMesure outilMesure)
	{
		this.outilMesure = outilMesure;
	}

	/**
	 * There is no duplicate check, so adding the same area twice makes two frames that are both
	 * drawn.
	 */
	void addEmprise(CD_Emprise emp)
	{
		this.lesEmprises.add(new Vue_cadre_cache(emp));
	}
	
	/**
	 * Finds the first view whose area is the very object held in empCour (compared with ==, not
	 * equals) and removes it after the loop ends. If no view matches, the list is left unchanged.
	 */
	void supEmpriseCour()
	{
		Vue_cadre_cache v = null;
		for (Vue_cadre_cache vc: this.lesEmprises)
		{
			if (vc.empriseBD == this.empCour)
			{
				v = vc;
				break;
			}
		}
		if (v != null) this.lesEmprises.remove(v);
	}
	
	//	Reconstitution de la liste des cadres des emprises déposées sur la carte
	void restaurerLesEmprises()
	{
		logger.debug("RESTAURER LesEmprises");
		
		// The list is cleared before it is refilled, so calling this twice does not duplicate
		// frames.
		this.lesEmprises.clear();
		
		for (CD_Emprise emp : DatabaseManager.getInstance().getAllEmprise())
		{
			if (!emp.tuileSet.containsKey(20) && !emp.tuileSet.containsKey(21))
			{
				this.lesEmprises.add(new Vue_cadre_cache(emp));
			}
			else //emprise avec tuiles des couches 20 ou 21, on l'efface
			{
				emp.supprime();
				logger.trace("SUPPRESSION EMPRISE COUCHES 20, 21");
			}
		}
	}
	
	/**
	 * Refreshes the tile count of each listed area, but only in LES_EMPRISES mode. In every other
	 * mode it does nothing.
	 */
	void majLesEmprises()
	{
		if (mode == Mode.LES_EMPRISES)
		{
			for (Vue_cadre_cache v : lesEmprises)
			{
				v.empriseBD.majNbTuiles();
			}
		}	
	}

	/**
	 * Stores the new mode first, then runs that mode's side effect. REPERES and TRACES reset the
	 * hot start, EMPRISE loads and activates the edited frame, and LES_EMPRISES adds nothing.
	 * Every call repaints. Leaving EMPRISE does not deactivate cadre_cache.
	 */
	void setMode (Mode mode)
	{
		this.mode = mode;
		switch (mode)
		{
		case REPERES : 
			ModeleCartes.getInstance().setHotStart(null, false);
			break;
		case EMPRISE :
			this.cadre_cache.cadre_charge();
			this.cadre_cache.setActive(true);
			break;
		case TRACES:
			ModeleCartes.getInstance().setHotStart(null, false);
			break;
		}
		Cont_ign.getInstance().repaint(false, "setMode");
	}
	
	/**
	 * Lets the objects drawn in the current mode recompute their state for the resolution. In
	 * REPERES mode the markers and visible tracks are walked while holding Cont_ign.mutexBitmap,
	 * the same lock onSingleTapConfirmed takes around the track list. TRACES does nothing here.
	 */
	void init_a_resolution()
	{
		switch (mode)
		{
		case REPERES : 
			synchronized (Cont_ign.mutexBitmap)
			{
				for (Repere_pos rpos : mag_reperes_traces.rep_actifs)
				{
					rpos.init_a_resolution();
				}
				for (Cont_trace ctrace : mag_reperes_traces.traces_visibles)
				{
					ctrace.init_a_resolution();
				}			
			}
			break;
		case LES_EMPRISES:
			for (Vue_cadre_cache v : lesEmprises)
			{
				v.init_a_resolution();
			}
			break;
		case EMPRISE:
			this.cadre_cache.init_a_resolution();
			break;
		}
		
	}
	
	/**
	 * x and y are map pixel coordinates, and subtracting the screen origin turns them into canvas
	 * coordinates. The text is measured with paintFond and drawn with paint. Example: with the
	 * origin at 0, a 40x12 label at (100,200) gets a background from x=107 to 152 and from y=193
	 * to 177, with text at (109,190).
	 */
	void drawLabel(Canvas canvas, float x, float y, String label)
	{
		Cont_ign cont = Cont_ign.getInstance();
		Rect rect = new Rect();
		paintFond.getTextBounds(label, 0, label.length(), rect);
		int height = rect.height();
		int width = rect.width();
		
		canvas.drawRect(x - cont.getXOrigineEcran(false) + 7.0f, 
						y - cont.getYOrigineEcran(false) - 7.0f,
						x - cont.getXOrigineEcran(false) + 7.0f + width + 5.0f,
						y - cont.getYOrigineEcran(false) - 7.0f - height - 4.0f, paintFond);
		canvas.drawText(label, x - cont.getXOrigineEcran(false) + 9.0f, y - cont.getYOrigineEcran(false) - 10.0f, paint);
	}
	
	static final char CODE_LETTRE[] = new char[]			{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'K', 'L', 'M', 'N', 'O', 'P','X'};
	static final int  INDICE_LETTRE[] =new int[] 			{ 0,    1,   2,   3,   4,   5,   6,   7,   14,  14,  8,   9,   10,  11,  12,  13};
	/**
	 * Returns '?' for positions 15 and up. A negative x is outside the array, so callers must pass
	 * x >= 0.
	 */
	char initCodeLettre(int x)
	{
		if (x >= CODE_LETTRE.length) return '?';
		else return CODE_LETTRE[x];
	}
	
	/**
	 * Returns the letter after prec in CODE_LETTRE. INDICE_LETTRE is indexed by prec-'A' and gives
	 * prec's position in CODE_LETTRE. For example, 'H' gives INDICE_LETTRE[7]=7, so the result is
	 * CODE_LETTRE[8]='K'. A prec whose offset from 'A' falls outside INDICE_LETTRE, or the last
	 * letter, gives the placeholder '?'.
	 */
	char codeSuivant(char prec)
	{
		int i = prec - 'A';
		// 'X' (offset 23) falls outside the 16-entry table, and '?' gives a negative offset. Both
		// therefore return '?', so once the sequence reaches '?' it stays there.
		if (i < 0 || i >= INDICE_LETTRE.length || INDICE_LETTRE[i] + 1 >= CODE_LETTRE.length) return '?';
		return CODE_LETTRE[INDICE_LETTRE[i]+1];
	}
	//
	//  Affichage du carroyage Lambert / DFCI
	//
	void carroyageDFCI(Canvas canvas, boolean affValDFCI)
	{
		// The lines get thinner at each finer level: 4 for 100 km, 3 for 20 km, and 2 for 2 km and
		// 500 m.
		paint.setStrokeWidth(4.0f);
		paint1.setStrokeWidth(3.0f);
		paint2.setStrokeWidth(2.0f);
		paint3.setStrokeWidth(2.0f);
		paint.setAntiAlias(true);
		paint1.setAntiAlias(true);
		paint2.setAntiAlias(true);
		paint3.setAntiAlias(true);
		
		Cont_ign cont = Cont_ign.getInstance();
		
		// The setting chooses between two fixed palettes, 1 and 2, and any other value uses the
		// default palette. paint3 is black in every case.
		int cadastreColor = SettingsRepository.get(IntSetting.CADASTRE_COLOR);
		switch (cadastreColor)
		{
		case 1:
			paint.setColor(0xFFFFFFFF); //blanc
			paint1.setColor(0xFF000000);//noir
			paint2.setColor(0xFFFFFFFF);//blanc  		
			paintFond.setColor(0x80000000);
			break;
		case 2:
			paint.setColor(0xFF000000); //noir
			paint1.setColor(0xFFA0A0A0);//gris
			paint2.setColor(0xFF000000);//noir  		
			paintFond.setColor(0x80FFFFFF);
			break;
		default:
			paint.setColor(0xFFC33E18);
			paint1.setColor(0xFFFFFFFF);//blanc
			paint2.setColor(0xFFC33E18);
			paintFond.setColor(0x80FFFFFF);
			break;
		}
		paint3.setColor(0xFF000000);

		// Converts the bottom-left and top-right screen corners to Lambert coordinates. It then
		// walks 100 km columns from west to east and, inside each column, rows from south to
		// north. nb_iterations counts the 100 km and 20 km cells visited, and the two outer loops
		// stop once it reaches 4000.
		double  pas100km = 100000;
		// Coordonnées Lambert des angles bas-gauche et haut-droit de l'écran
		Geo_coords posBG = cont.coords_BG_ecran();
		Geo_coords posHD = cont.coords_HD_ecran();
		Geo_coords.XY_lambert lambBG = posBG.toLambert();
		Geo_coords.XY_lambert lambHD = posHD.toLambert();
		// Case Lambert de 100 km englobant l'angle BG de l'écran
		int x0 = Math.max(0, (int) (lambBG.getX() / pas100km) * (int) pas100km);
		int y0 = Math.max(1600000, (int) (lambBG.getY() / pas100km) * (int) pas100km);
		double xBase = x0;
		double yBase = y0;
		// Décalages des cases de 20 km et de 2 km contenant l'angle BG
		int dx20 = Math.max(0, (int) ((lambBG.getX() - xBase) / 20000.0) * 20000);
		int dy20 = Math.max(0, (int) ((lambBG.getY() - yBase) / 20000.0) * 20000);
		int dx2 = Math.max(0, (int) ((lambBG.getX() - xBase - dx20) / 2000.0) * 2000);
		int dy2 = Math.max(0, (int) ((lambBG.getY() - yBase - dy20) / 2000.0) * 2000);
		// Case de 100 km englobant l'angle HD, limitée au domaine Lambert
		int xh = (int) (lambHD.getX() / pas100km) * (int) pas100km;
		xh = xh > 1200000 ? 1200000 : xh;
		int yh = (int) (lambHD.getY() / pas100km) * (int) pas100km;
		yh = yh > 2700000 ? 2700000 : yh;
		int xFin = xh + 100000;
		int yFin = yh + 100000;

		char codelettre0 = initCodeLettre(x0 / 100000);
		Point p = null, p1 = null, p2 = null;
		double x_delta = xBase;
		int nb_iterations = 0;
		//
		//	PARCOURS DES CASES DE 100 Km
		for (; x_delta < xFin && nb_iterations < 4000; x_delta += pas100km)
		{
			char codelettre = codeSuivant(initCodeLettre((y0 - 1600000) / 100000));
			double y_delta = yBase;
			// Only the bottom row of each column starts at the corner's 20 km offset. The offset
			// is reset to 0 after that row.
			int dy20Cour = dy20;
			while (y_delta < yFin && nb_iterations < 4000)
			{
				// p, p1 and p2 are the screen points of the square's south-west, south-east and
				// north-west corners. They are used for its edges and for the north border drawn
				// after the column.
				p = Geo_coords.lambertToPoint(x_delta, y_delta); 
				p1 = Geo_coords.lambertToPoint(x_delta + pas100km, y_delta); 
				double y_suivant = y_delta + pas100km;
				p2 = Geo_coords.lambertToPoint(x_delta, y_suivant);
				nb_iterations++;
				// Above zoom 8, and only while not scrolling, the 20 km grid replaces the 100 km
				// edges. While scrolling, only the 100 km edges are drawn.
				if (ModeleCartes.getInstance().getZoomCourant() > 8
					&& !Cont_ign.getInstance().scrollActive)
				{
					//	Cases de 20 km
					double x20 = dx20;
					// The 2 km start offsets apply only to the first 20 km square drawn. After it,
					// dx2 and dy2 are set to 0 and x2Deb and y2Deb are reset, so later squares
					// start at their own corner.
					int x2Deb = x_delta == xBase ? dx2 : 0;
					while (x20 < pas100km)
					{
						double x_case20 = x_delta + x20;
						// The column stops as soon as a square's west edge reaches or passes the
						// screen's right Lambert X. The same kind of test limits the y loop and
						// the 2 km loops.
						if (!(x_case20 < lambHD.getX())) break;
						int y2Deb = y_delta == yBase ? dy2 : 0;
						double y20 = dy20Cour;
						while (y20 < pas100km)
						{
							double y_case20 = y_delta + y20;
							if (!(y_case20 < lambHD.getY())) break;
							// pbx is the east neighbour's corner and pby the north neighbour's
							// corner, so only the west and south edges of each square are drawn.
							// The neighbouring squares supply the other edges.
							Point pb = Geo_coords.lambertToPoint(x_case20, y_case20);
							Geo_coords.lambertToPoint(x_case20 + 1000.0, y_case20 - 1000.0);
							Point pbx = Geo_coords.lambertToPoint(x_case20 + 20000.0, y_case20);
							Point pby = Geo_coords.lambertToPoint(x_case20, y_case20 + 20000.0);
							nb_iterations++;
							// Above zoom 11, and not while scrolling, 2 km squares are drawn
							// inside this 20 km square before its edges.
							if (ModeleCartes.getInstance().getZoomCourant() > 11
								&& !Cont_ign.getInstance().scrollActive)
							{
								// Trace les carreaux de 2 km
								char codelettre2 = initCodeLettre(dx2 / 2000);
								for (double x2 = x2Deb; x2 < 20000.0; x2 += 2000.0)
								{
									double x_case2 = x_case20 + x2;
									if (!(x_case2 < lambHD.getX())) break;
									for (double y2 = y2Deb; y2 < 20000.0; y2 += 2000.0)
									{
										double y_case2 = y_case20 + y2;
										if (!(y_case2 < lambHD.getY())) break;
										// Sommets du carreau de 2 km
										Point c0 = Geo_coords.lambertToPoint(x_case2, y_case2);
										double x_case2Fin = x_case2 + 2000.0;
										Point c1 = Geo_coords.lambertToPoint(x_case2Fin, y_case2);
										double y_case2Fin = y_case2 + 2000.0;
										Point c2 = Geo_coords.lambertToPoint(x_case2, y_case2Fin);
										Point c3 = Geo_coords.lambertToPoint(x_case2Fin, y_case2Fin);
										canvas.drawLine((float) (c0.x)
																- cont.getXOrigineEcran(false), (float) (c0.y)
																- cont.getYOrigineEcran(false), (float) (c2.x)
																- cont.getXOrigineEcran(false), (float) (c2.y)
																- cont.getYOrigineEcran(false), paint2);
										canvas.drawLine((float) (c0.x)
																- cont.getXOrigineEcran(false), (float) (c0.y)
																- cont.getYOrigineEcran(false), (float) (c1.x)
																- cont.getXOrigineEcran(false), (float) (c1.y)
																- cont.getYOrigineEcran(false), paint2);
										//
										//	TRAITS DES CASES DE 500x500 
										//
										if (ModeleCartes.getInstance().getZoomCourant() > 13)
										{
											if (affValDFCI)
											{
												// The points at 500 m and 1500 m inside the square
												// form an inner 1 km square. The "traverses" join
												// the midpoint of each 2 km edge to the midpoint of
												// the facing inner edge.
												double x500 = x_case2 + 500.0;
												double y500 = 500.0 + y_case2;
												Point c501 = Geo_coords.lambertToPoint(x500, y500);
												double x1500 = x_case2 + 1500.0;
												Point c502 = Geo_coords.lambertToPoint(x1500, y500);
												double y1500 = y_case2 + 1500.0;
												Point c503 = Geo_coords.lambertToPoint(x500, y1500);
												Point c504 = Geo_coords.lambertToPoint(x1500, y1500);
												// Trace les cases de 500/500 m
												canvas.drawLine((float) (c501.x)
																		- cont.getXOrigineEcran(false), (float) (c501.y)
																		- cont.getYOrigineEcran(false), (float) (c503.x)
																		- cont.getXOrigineEcran(false), (float) (c503.y)
																		- cont.getYOrigineEcran(false), paint3);
												canvas.drawLine((float) (c501.x)
																		- cont.getXOrigineEcran(false), (float) (c501.y)
																		- cont.getYOrigineEcran(false), (float) (c502.x)
																		- cont.getXOrigineEcran(false), (float) (c502.y)
																		- cont.getYOrigineEcran(false), paint3);
												// Bords 
												canvas.drawLine((float) (c503.x)
																		- cont.getXOrigineEcran(false), (float) (c503.y)
																		- cont.getYOrigineEcran(false), (float) (c504.x)
																		- cont.getXOrigineEcran(false), (float) (c504.y)
																		- cont.getYOrigineEcran(false), paint3);
												canvas.drawLine((float) (c502.x)
																		- cont.getXOrigineEcran(false), (float) (c502.y)
																		- cont.getYOrigineEcran(false), (float) (c504.x)
																		- cont.getXOrigineEcran(false), (float) (c504.y)
																		- cont.getYOrigineEcran(false), paint3);
												// Traverses des 4 cases de 500m
												canvas.drawLine((float) ( (c0.x + c2.x) / 2)
																		- cont.getXOrigineEcran(false), (float) ( (c0.y + c2.y) / 2)
																		- cont.getYOrigineEcran(false), (float) ( (c501.x + c503.x) / 2)
																		- cont.getXOrigineEcran(false), (float) ( (c501.y + c503.y) / 2)
																		- cont.getYOrigineEcran(false), paint3);
												canvas.drawLine((float) ( (c0.x + c1.x) / 2)
																		- cont.getXOrigineEcran(false), (float) ( (c0.y + c1.y) / 2)
																		- cont.getYOrigineEcran(false), (float) ( (c501.x + c502.x) / 2)
																		- cont.getXOrigineEcran(false), (float) ( (c501.y + c502.y) / 2)
																		- cont.getYOrigineEcran(false), paint3);
												canvas.drawLine((float) ( (c3.x + c1.x) / 2)
																		- cont.getXOrigineEcran(false), (float) ( (c3.y + c1.y) / 2)
																		- cont.getYOrigineEcran(false), (float) ( (c504.x + c502.x) / 2)
																		- cont.getXOrigineEcran(false), (float) ( (c504.y + c502.y) / 2)
																		- cont.getYOrigineEcran(false), paint3);
												canvas.drawLine((float) ( (c3.x + c2.x) / 2)
																		- cont.getXOrigineEcran(false), (float) ( (c3.y + c2.y) / 2)
																		- cont.getYOrigineEcran(false), (float) ( (c504.x + c503.x) / 2)
																		- cont.getXOrigineEcran(false), (float) ( (c504.y + c503.y) / 2)
																		- cont.getYOrigineEcran(false), paint3);
												// Mise en place des labels de case
												drawLabel(canvas, c501.x, c501.y, Geo_coords.coords_pour_point((int) (c501.x + 10.0f), (int) (c501.y - 10.0f)).affiche_format(5));
												drawLabel(canvas, c0.x, c0.y, Geo_coords.coords_pour_point((int) (c0.x + 10.0f), (int) (c0.y - 10.0f)).affiche_format(5));
												drawLabel(canvas, (c0.x+c2.x)/2.0f, (c0.y+c2.y)/2.0f, Geo_coords.coords_pour_point((int) ((c0.x+c2.x)/2.0f + 10.0f), (int) ((c0.y+c2.y)/2.0f - 10.0f)).affiche_format(5));
												drawLabel(canvas, (c3.x+c1.x)/2.0f, (c3.y+c1.y)/2.0f, Geo_coords.coords_pour_point((int) ((c3.x+c1.x)/2.0f + 10.0f), (int) ((c3.y+c1.y)/2.0f - 10.0f)).affiche_format(5));
												drawLabel(canvas, (c0.x+c1.x)/2.0f, (c0.y+c1.y)/2.0f, Geo_coords.coords_pour_point((int) ((c0.x+c1.x)/2.0f + 10.0f), (int) ((c0.y+c1.y)/2.0f - 10.0f)).affiche_format(5));
											}
											else
											{
												// The label gives kilometre offsets from Lambert
												// (600000, 2200000), because x2+x20+x_delta equals
												// x_case2. Example: (612000, 2134000) shows "12 ,
												// -66". The cast is applied before the integer
												// division, which truncates toward zero.
												drawLabel(canvas, c0.x, c0.y, String.format("%d , %d", (int)(x2+x20+x_delta-600000.0)/1000,(int)(y2+y20+y_delta - 2200000.0)/1000));
											}
										}
										else
										{
											if (affValDFCI)
											{
												drawLabel(canvas, c0.x, c0.y, Geo_coords.coords_pour_point((int) (c0.x + 10.0f), (int) (c0.y - 10.0f)).affiche_format(6));
											}
											else
											{
												drawLabel(canvas, c0.x, c0.y, String.format("%d , %d", (int)(x2+x20+x_delta-600000.0)/1000,(int)(y2+y20+y_delta - 2200000.0)/1000));
											}
										}
									}
									codelettre2 = codeSuivant(codelettre2);
								}
								// Zeroing dx2 and dy2 here means only the first 20 km square drawn
								// skips the 2 km squares below or left of the screen.
								dx2 = 0;
								dy2 = 0;
							}
							//	Trace les bords de la case de 20 km
							canvas.drawLine((float) (pb.x)
													- cont.getXOrigineEcran(false), (float) (pb.y)
													- cont.getYOrigineEcran(false), (float) (pby.x)
													- cont.getXOrigineEcran(false), (float) (pby.y)
													- cont.getYOrigineEcran(false), paint1);
							canvas.drawLine((float) (pb.x)
													- cont.getXOrigineEcran(false), (float) (pb.y)
													- cont.getYOrigineEcran(false), (float) (pbx.x)
													- cont.getXOrigineEcran(false), (float) (pbx.y)
													- cont.getYOrigineEcran(false), paint1);
							// Mise en place des labels des cases de 20km 
							if (ModeleCartes.getInstance().getZoomCourant() <= 11)
							{
								if (affValDFCI)
								{
									drawLabel(canvas, pb.x, pb.y, Geo_coords.coords_pour_point((int) (pb.x + 10.0f), (int) (pb.y - 10.0f)).affiche_format(7));
								}
								else
								{
									drawLabel(canvas, pb.x, pb.y, String.format("%d , %d", (int)(x_case20-600000.0)/1000,(int)(y_case20 - 2200000.0)/1000));
								}
							}
							y20 += 20000.0;
							y2Deb = 0;
						}
						x20 += 20000.0;
						x2Deb = 0;
					}
				}
				else
				{
					//	Trace les bords de la case de 100 km
					canvas.drawLine((float) (p.x)
											- cont.getXOrigineEcran(false), (float) (p.y)
											- cont.getYOrigineEcran(false), (float) (p2.x)
											- cont.getXOrigineEcran(false), (float) (p2.y)
											- cont.getYOrigineEcran(false), paint);
					canvas.drawLine((float) (p.x)
											- cont.getXOrigineEcran(false), (float) (p.y)
											- cont.getYOrigineEcran(false), (float) (p1.x)
											- cont.getXOrigineEcran(false), (float) (p1.y)
											- cont.getYOrigineEcran(false), paint);
				}
				// The 100 km labels depend on zoom alone, so they appear even while scrolling.
				if (ModeleCartes.getInstance().getZoomCourant() <= 8)
				{
					if (affValDFCI)
					{
						drawLabel(canvas, p.x, p.y, Geo_coords.coords_pour_point((int) (p.x + 10.0f), (int) (p.y - 10.0f)).affiche_format(8));
					}
					else
					{
						drawLabel(canvas, p.x, p.y, String.format("%d , %d", (int)(x_delta-600000.0)/1000,(int)(y_delta - 2200000.0)/1000));
					}
				}
				codelettre = codeSuivant(codelettre);
				// y_suivant was computed before the inner work, so the row advances by exactly 100
				// km. dy20Cour becomes 0 so that later rows start at their own corner.
				y_delta = y_suivant;
				dy20Cour = 0;
			}
			//  Bord Nord de la dernière case de 100 km de la colonne
			try
			{
				// Closes the column at the top by translating the last square's south edge (p to
				// p1) to start at p2. If no row ran for this column, p, p1 and p2 are still null.
				// The resulting exception is logged and the column goes on.
				canvas.drawLine( (float) (p2.x) - Cont_ign.getInstance().getXOrigineEcran(false),
				                 (float) (p2.y) - Cont_ign.getInstance().getYOrigineEcran(false),
				                 (float) (p2.x + ( (float)p1.x - p.x)) - Cont_ign.getInstance().getXOrigineEcran(false),
				                 (float) (p1.y - ( (float)p.y - p2.y))- Cont_ign.getInstance().getYOrigineEcran(false),
				                 paint);
			}
			catch (Exception e)
			{
				logger.warn("DRAW", "Exception: " + e);
			}
			codelettre0 = codeSuivant(codelettre0);
			// dx20 becomes 0 here, so only the first column skips the 20 km squares left of the
			// screen.
			dx20 = 0;
		}
		//	Trait vertical à l'abscisse de fin de parcours
		double y_bord = 1600000.0;
		while (y_bord <= 2700000.0)
		{
			Point p0 = Geo_coords.lambertToPoint(x_delta, y_bord); 
			y_bord += pas100km;
			Point pFin = Geo_coords.lambertToPoint(x_delta, y_bord); 
			
			canvas.drawLine((float) p0.x - Cont_ign.getInstance()
					                .getXOrigineEcran(false), (float) p0.y
			                                                  - Cont_ign.getInstance().getYOrigineEcran(false), (float) pFin.x
			                                                                                                    - Cont_ign.getInstance().getXOrigineEcran(false), (float) pFin.y
			                                                                                                                                                      - Cont_ign.getInstance().getYOrigineEcran(false), paint);
		}
	}
	
	/**
	 * Dessine selon le mode les repères, les traces ou les emprises
	 */
	
	protected void onDraw(Canvas canvas, MyScrollView.EtatScroll etat)
	{
		logger.verbose("DRAW", "Track layer");
		Cont_3D cont_3d = Cont_3D.getInstance();

		switch (mode)
		{
		case REPERES :

			int lambert = SettingsRepository.get(IntSetting.LAMBERT);
			if (SettingsRepository.get(IntSetting.DEFAULT_COORDINATES) == 4 && lambert == 6 
					&& ModeleCartes.getInstance().getZoomCourant() >= 6)
			{
				carroyageDFCI (canvas, true);
			}
			// Iterates over clone() results instead of the live lists in the store.
			GroupeReperes localRepActifs = (GroupeReperes) mag_reperes_traces.rep_actifs.clone();
			for (Repere_pos rep : localRepActifs)
			{	// les mesures ne sont pas dessinées ici, ni aucun repère si la vue 3D est active
				if (cont_3d == null && !(rep instanceof Rep_mesure) && rep.isRepereDansEcran())
				{
					rep.onDraw(canvas,curseurCour, etat);
				}
			}

			GroupeTraces localTracesVisibles = (GroupeTraces) mag_reperes_traces.traces_visibles.clone();
			for (Cont_trace trace : localTracesVisibles)
			{
				// The last argument tells each track whether it is the store's current track.
				trace.onDraw(canvas, curseurTraceCour, etat, (mag_reperes_traces.getTraceCour() == trace));
			}
			break;

		case LES_EMPRISES:
			for (Vue_cadre_cache v : lesEmprises)
			{
				// Every saved frame is drawn in both area modes. The flag is true only in
				// LES_EMPRISES.
				v.onDraw(canvas, curseurCour, true);
			}
			break;
		case EMPRISE:
			for (Vue_cadre_cache v : lesEmprises)
			{
				v.onDraw(canvas, curseurCour, false);
			}
			// In EMPRISE mode the edited frame is drawn after the saved frames, so it appears on
			// top of them.
			if (this.cadre_cache.getActive()) this.cadre_cache.onDraw(canvas, curseurCour);
			break;
		}

	}

	/**
	 * Shows the measure tool between the two positions, grabs its B marker as the cursor and
	 * notifies it with a null event. Any exception is logged, including the one raised when
	 * outilMesure was never set. The view is repainted either way.
	 */
	void afficherOutilMesure(Geo_coords pos1, Geo_coords pos2)	
	{
		try
		{
			outilMesure.afficher(pos1, pos2);
			this.curseurCour = outilMesure.getRepB();
			this.curseurCour.touched(null);
		}
		catch (Exception e)
		{
			logger.warn("DRAW", "Exception: " + e);
		}
		Cont_ign.getInstance().repaint(false, "afficherOutilMesure");
	}
	
	/**
	 * Every mode falls through without acting, so the method always returns false and leaves the
	 * gesture unhandled.
	 */
	boolean	onDoubleTap(MotionEvent currentMotionEvent)
	{
		switch (mode)
		{
		case REPERES :
			break;
		case EMPRISE :
			break;
		case TRACES:
			break;
			
		case LES_EMPRISES :

		}
		return false;
	}
	
	/**
	 * In REPERES mode the active markers are scanned first. A measure marker on screen either
	 * hides the tool (detail zone) or becomes the cursor (body), and the method returns true at
	 * once. Other markers are ignored while a track dock is shown. Otherwise, the detail zone of
	 * the marker that is already the cursor opens its details page, and touching any marker
	 * toggles the cursor. The result is the last value written to trouve, or trouveRep.
	 */
	boolean onSingleTapConfirmed(MotionEvent currentMotionEvent)
	{
		boolean trouve = false;
		boolean trouveRep = false;
		switch (mode)
		{
	
		case REPERES :
			for (Repere_pos repere : mag_reperes_traces.rep_actifs)
			{
				trouve = repere.isRepereDansEcran() && repere.categorie.equals("rep_mesure");
				if (trouve)
				{
					if (repere.isDetailTouched(currentMotionEvent))
					{
						outilMesure.cacher();
						this.curseurCour = null;
						return true;		
					}
					else if (repere.isTouched(currentMotionEvent))
					{
						this.curseurCour = repere;
						return true;
					}
				}
				else 
				{
					if (modeleCartes.getDockState() == DockState.DOCK_TRACES 
							|| modeleCartes.getDockState() == DockState.DOCK_INFOS_TRACE 
							|| modeleCartes.getDockState() == DockState.DOCK_TRACES_EDIT)
					{ 
						trouve = false;
					}
					else
					{
					   // Uniquement si le repère est déjà curseur
						trouve = repere.isRepereDansEcran() && (repere == this.curseurCour) && repere.isDetailTouched(currentMotionEvent);
						if (trouve == true)
						{
							mag_reperes_traces.setRepereCour(repere);
							TelvarelActivity.telvarelActivity.startActivity(new Intent(TelvarelActivity.telvarelActivity,
								     PoiDetailsActivity.class));
							break;
						}
						else
						{
							trouveRep = repere.isRepereDansEcran() && repere.isTouched(currentMotionEvent);
							if (trouveRep)
							{
								if (this.curseurCour == null)
								{
									this.curseurCour = repere;
								}
								else 
								{
									// A tap on a marker while any marker is grabbed clears the
									// cursor, even if the tapped marker is a different one.
									this.curseurCour = null;
								}
								Cont_ign.getInstance().repaint(true, "onSingleTapConfirmed");
								break;
							}
						}
					}
				}
			}
			// Tracks can be picked only with the track list or track info dock, not the edit dock.
			// Tracks that are active or followed are skipped. The first hit toggles the track
			// cursor. On selection it also makes that track current, shows the edit dock unless
			// the track comes from an IGN search, and shows the elevation view when it has more
			// than one point.
			if (modeleCartes.getDockState() == DockState.DOCK_TRACES || modeleCartes.getDockState() == DockState.DOCK_INFOS_TRACE)
			{ 
				synchronized (Cont_ign.mutexBitmap)
				{
					for (Cont_trace trace : mag_reperes_traces.traces_visibles)
					{
						trouve = trace.isTouched(currentMotionEvent, false) && !mag_reperes_traces.isTraceActiveOuSuivie(trace);
						if (trouve)
						{
							if (this.curseurTraceCour == null)
							{
								this.curseurTraceCour = trace;
								mag_reperes_traces.setTraceCour(trace);
								if (!trace.isTraceIGNRecherche()) TelvarelActivity.telvarelActivity.showDockTracesEdit();
								if (trace.getNbPoints()>1) 
								{
									TelvarelActivity.telvarelActivity.afficherVueDeniv(true);
								}
							}
							else
							{
								this.curseurTraceCour = null;
							}
							Cont_ign.getInstance().repaint(true, "onSingleTapConfirmed_2");
							break;
						}
						
					}
				}
			}
			//Si une trace est active, le choix du pt de controle !
			Cont_trace traceCour = mag_reperes_traces.getTraceCour();
			if (traceCour != null)
			{
				// If a track is grabbed and its active zone is tapped, the tool cycles. Otherwise
				// a tap near a point of the current track toggles the track cursor and refreshes
				// the edit dock.
				if (this.curseurTraceCour != null && traceCour.isTouche_active(currentMotionEvent))
				{
					traceCour.nextOutil();
				}
				else
				{	
					trouve = traceCour.isTouched(currentMotionEvent, true);		//Recherche locale d'un point proche 
					if (trouve)
					{
						if (this.curseurTraceCour == null)
						{
							this.curseurTraceCour = traceCour;
						}
						else
						{
							this.curseurTraceCour = null;
						}
						Cont_ign.getInstance().repaint(true, "onSingleTapConfirmed_3");
						TelvarelActivity.telvarelActivity.refreshDockTraceEdit();
					}
				}
			}
			break;
			
		case EMPRISE:
			// A tap on the detail zone of the active frame opens the area setup page. trouve stays
			// false here, so the tap is reported as unhandled.
			if (this.cadre_cache.getActive())
			{
				if (this.cadre_cache.isDetailTouched(currentMotionEvent))
				{
							TelvarelActivity.telvarelActivity.startActivity(new Intent(TelvarelActivity.telvarelActivity,
									     EmpriseSetupActivity.class));		
				}
			}
			break;
			
		case LES_EMPRISES :
			// The first frame whose detail zone is touched becomes empCour before its details page
			// opens. The method still returns false.
			for (Vue_cadre_cache v : lesEmprises)
			{
				if (v.isDetailTouched(currentMotionEvent))
				{
					empCour = v.empriseBD;
					TelvarelActivity.telvarelActivity.startActivity(new Intent(TelvarelActivity.telvarelActivity,
							EmpriseDetailActivity.class));
					break;
				}
			}
			break;
		
		}
		
		return (trouve || trouveRep);
	}

	/**
	 * In REPERES mode the press goes to the marker cursor and then to the track cursor. When both
	 * exist, the result comes from the track cursor. In EMPRISE mode the first handle of the
	 * active frame whose active zone is hit becomes curseurCour. Other modes return false.
	 */
	boolean	onLongPress(MotionEvent currentMotionEvent)
	{
		boolean trouve = false;
		switch (mode)
		{

		case REPERES :
			if (this.curseurCour != null)
			{
				trouve = this.curseurCour.isTouche_active(currentMotionEvent);
				this.curseurCour.touched(currentMotionEvent);
			}
			if (this.curseurTraceCour != null)
			{
				trouve = this.curseurTraceCour.isTouche_active(currentMotionEvent);
				this.curseurTraceCour.touched(currentMotionEvent);
			}
			break;
			
		case EMPRISE:
			if (this.cadre_cache.getActive())
			{
				delegation_touche_curseur[] curseurs = this.cadre_cache.getCurseurs();
				for (delegation_touche_curseur curseur : curseurs)
				{
					trouve = curseur.isTouche_active(currentMotionEvent);
					if (trouve)
					{
						this.curseurCour = curseur;
						curseur.touched(currentMotionEvent);
						Cont_ign.getInstance().repaint(true, "onLongPress");
						break;
					}
				}
			}
			break;
			
		}
		return trouve;
	}

	/**
	 * Bouge le curseur de repère et le curseur de trace en cours.
	 * 
	 * @param deltaX
	 *            décalage horizontal en coordonnées maps
	 * @param deltaY
	 *            décalage vertical en coordonnées maps
	 */
	void onDrag(double deltaX, double deltaY)
	{
		// Both cursors move by the same map delta, and each one triggers its own repaint.
		if (this.curseurCour!= null)
		{
			this.curseurCour.touche_bouge (deltaX, deltaY);
			Cont_ign.getInstance().repaint(true, "onDrag");
		}
		if (this.curseurTraceCour!= null)
		{
			this.curseurTraceCour.touche_bouge(deltaX, deltaY);
			Cont_ign.getInstance().repaint(true, "onDrag_2");
		}
	}

	/**
	 * Dépose le repère qui a été déplacé
	 * 
	 * @param deltaX
	 *            décalage horizontal en coordonnées maps
	 * @param deltaY
	 *            décalage vertical en coordonnées maps
	 */
	void endDrag(double deltaX, double deltaY)
	{
		if (this.curseurCour!= null)
		{
			this.curseurCour.touche_lache(0.0, 0.0);
			if (!this.outilMesure.isCurseurDe(this.curseurCour)) this.curseurCour = null;
		}
		if (this.curseurTraceCour!= null)
		{
			this.curseurTraceCour.touche_lache(deltaX, deltaY);
		}
		Cont_ign.getInstance().repaint(true, "endDrag");
	}
	
	/**
	 * Only leaving edit mode has an effect: it drops the track cursor and repaints. Passing true
	 * does nothing.
	 */
	void modeEdit(boolean edit)
	{
		if (!edit)
		{
			this.curseurTraceCour = null;
			Cont_ign.getInstance().repaint(true, "modeEdit");
		}
	}
}
