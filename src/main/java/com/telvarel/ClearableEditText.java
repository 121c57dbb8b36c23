/*
 * Edit field that shows a clear icon at its end edge while it holds text, and empties itself when
 * that icon is tapped. The constructor loads the icon, and a text watcher re-runs majCroix after
 * every change so the icon tracks the content. onTouchEvent claims any touch inside the icon's
 * strip, so such touches never reach the normal text handling.
 */
package com.telvarel;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Champ de saisie muni d'une croix en fin de champ, montrée tant qu'il contient du texte : un
 * appui sur la croix vide le champ.
 */
public class ClearableEditText extends AppCompatEditText {
	private final Drawable croix;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		croix = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
		// The bounds must be set here because setCompoundDrawablesRelative draws the icon at the
		// bounds it already has.
		croix.setBounds(0, 0, croix.getIntrinsicWidth(), croix.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				majCroix();
			}
		});
		// Sets the starting state, since the field may already hold text, for example from its XML
		// attributes.
		majCroix();
	}

	private void majCroix() {
		Drawable[] d = getCompoundDrawablesRelative();
		// In the relative array, index 2 is the end drawable; the start, top and bottom drawables
		// are passed back unchanged.
		setCompoundDrawablesRelative(d[0], d[1], length() > 0 ? croix : null, d[3]);
	}

	/** Les touchers sur la croix sont pris ici : le relâcher vide le champ. */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// The hit zone is the end-side padding. In RTL the end is the left edge, so the test is x
		// <= total left padding. In LTR it is x >= width minus total right padding; with width 300
		// and right padding 60, any x from 240 counts.
		boolean surCroix = getCompoundDrawablesRelative()[2] == croix
				&& (getLayoutDirection() == LAYOUT_DIRECTION_RTL ? e.getX() <= getTotalPaddingLeft()
						: e.getX() >= getWidth() - getTotalPaddingRight());
		if (!surCroix) {
			return super.onTouchEvent(e);
		}
		// Down and move events in the zone are consumed too, so only the release clears the field.
		// setText("") then fires the watcher, which removes the icon.
		if (e.getActionMasked() == MotionEvent.ACTION_UP) {
			setText("");
		}
		return true;
	}
}
