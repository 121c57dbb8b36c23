/*
 * Draws the GPS control and sends taps to the positioner or the map. toggleState stores a running
 * flag and asks for a redraw. onDraw paints a crosshair whose colour and label come from that flag
 * and from Position. onClick asks Position and Reticule whether to start the GPS, recenter the map
 * or stop the GPS. The drawn colour changes only through toggleState, never through onClick
 * itself.
 */
package com.telvarel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

/**
 * Bouton du réticule (retic, retic_v2) : un viseur gris quand le GPS est arrêté, vert quand il
 * marche, avec alors le nombre de satellites utilisés et le calage (Position.getGPSCale). Un appui
 * démarre le GPS s'il est arrêté, recentre la carte sur le réticule si elle ne le suit plus, et
 * sinon arrête le GPS.
 */
public class LocationButton extends AppCompatImageButton implements View.OnClickListener {
	private static final Logger logger = Logger.getLogger(LocationButton.class);

	/**
	 * This is the drawn state only; it can differ from Position until toggleState is called again.
	 */
	private boolean gpsEnMarche;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/** Se remet à l'état du positionneur. */
	void toggleState() {
		toggleState(!Position.getInstance().isStopped());
	}

	void toggleState(boolean gpsEnMarche) {
		this.gpsEnMarche = gpsEnMarche;
		// postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
		postInvalidate();
	}

	@Override
	public void onClick(View v) {
		Position positioneur = Position.getInstance();
		Reticule reticule = Reticule.getInstance();
		logger.debug("LocationButton GPS arrete " + positioneur.isStopped() + " sorti " + reticule.estSorti);
		if (positioneur.isStopped()) {
			// Starting also clears estSorti, the flag that the recentering branch below tests.
			reticule.estSorti = false;
			positioneur.stopStart(true, "LocationButton");
		} else if (reticule.position != null && (reticule.estSorti || !reticule.isReticuleDansEcran())) {
			reticule.estSorti = false;
			Cont_ign.getInstance().centrerCarteSurReticule();
		} else {
			positioneur.stopStart(false, "LocationButton");
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius is a quarter of the smaller side: a 96 by 80 button gives cx 48, cy 40 and r
		// 20.
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) / 2;
		paint.setColor(ContextCompat.getColor(getContext(), gpsEnMarche ? R.color.telvarel_dark_green : R.color.gray));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r / 4);
		canvas.drawCircle(cx, cy, r, paint);
		// Each arm runs from 0.5r to 1.6r, leaving a gap in the centre. With r 20 that is 10 to 32
		// pixels from the centre, inside the 40-pixel half-height.
		canvas.drawLine(cx - 1.6f * r, cy, cx - r / 2, cy, paint);
		canvas.drawLine(cx + r / 2, cy, cx + 1.6f * r, cy, paint);
		canvas.drawLine(cx, cy - 1.6f * r, cx, cy - r / 2, paint);
		canvas.drawLine(cx, cy + r / 2, cx, cy + 1.6f * r, paint);
		if (gpsEnMarche) {
			Position positioneur = Position.getInstance();
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(r);
			// The empty string turns the sum into string concatenation, so the satellite count and
			// the calibration are drawn with no separator between them, a quarter radius above the
			// bottom.
			canvas.drawText(positioneur.getNbSatelliteActif() + "" + positioneur.getGPSCale(), cx, getHeight() - r / 4, paint);
		}
	}
}
