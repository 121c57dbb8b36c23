/*
 * A LinearLayout with no behaviour of its own, giving the dock's root a type of its own. Its only
 * constructor takes attributes, as layout inflation does.
 */
package com.telvarel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Racine du dock d'informations de trace (track_info_dock) : les quatre champs info_trace1..4 et le
 * bouton de sortie, que l'activité principale remplit et câble.
 */
public class InfosTraceLinearLayout extends LinearLayout {

	public InfosTraceLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
