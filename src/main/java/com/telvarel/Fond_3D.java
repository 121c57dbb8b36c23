/*
 * A plain view that draws nothing but its background, a vertical two-colour gradient from the top
 * colour to the bottom one, set once in the constructor.
 */
package com.telvarel;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fond de la page 3D : un ciel en dégradé, du bleu en haut au clair de l'horizon, qui se voit tant
 * que la surface OpenGL n'a pas rendu le terrain.
 */
public class Fond_3D extends View {

	public Fond_3D(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[] { 0xFF3A7BD5, 0xFFBFE6FF }));
	}
}
