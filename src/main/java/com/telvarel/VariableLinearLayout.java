/*
 * Lays out the list toolbar's buttons in pages. adjustLayout first restores the buttons its last
 * paging hid, then treats every other non-visible child as hidden by the screen. It measures the
 * remaining buttons and sets how many fit on a page, and afficherPage shows one page. premier and
 * parPage carry the current page between calls and drive the bt_suite action.
 */
package com.telvarel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Barre de boutons des listes (dock_reperes, dock_traces). adjustLayout retire les boutons que
 * l'écran a masqués et, si les autres ne tiennent pas dans la largeur, les montre par pages : le
 * bouton bt_suite passe à la page suivante, puis revient à la première.
 */
public class VariableLinearLayout extends LinearLayout {
	private static final Logger logger = Logger.getLogger(VariableLinearLayout.class);

	private final ArrayList<View> boutons = new ArrayList<>();
	private int parPage;
	private int premier;

	public VariableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void adjustLayout(int largeur) {
		View suite = findViewById(R.id.bt_suite);
		// Only the buttons this class hid, those outside the current page, are made visible again,
		// so the scan below can tell them apart from buttons the screen hid.
		for (int i = 0; i < boutons.size(); i++) {
			if (i < premier || i >= premier + parPage) {
				boutons.get(i).setVisibility(VISIBLE);
			}
		}
		boutons.clear();
		int largeurBouton = 0, total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v == suite) {
				continue;
			}
			if (v.getVisibility() != VISIBLE) {
				// A child the screen hid, including an INVISIBLE one, is made GONE so it takes no
				// room in the row.
				v.setVisibility(GONE);
				continue;
			}
			boutons.add(v);
			largeurBouton = Math.max(largeurBouton, largeur(v));
			total += largeur(v);
		}
		if (suite == null || total <= largeur) {
			parPage = boutons.size();
			if (suite != null) {
				suite.setVisibility(GONE);
			}
		} else {
			// With width 1000, a 100-wide bt_suite and a widest button of 200, this gives 900 /
			// 200 = 4 per page; the two max calls keep at least one button per page and rule out a
			// division by zero.
			parPage = Math.max(1, (largeur - largeur(suite)) / Math.max(1, largeurBouton));
			suite.setVisibility(VISIBLE);
			((BoutonTelvarel) suite).setAction(new ActionBoutonTelvarel() {
				public void exec() {
					afficherPage(premier + parPage);
				}
			});
		}
		logger.debug("adjustLayout " + largeur + " : " + boutons.size() + " boutons, " + parPage + " par page");
		afficherPage(0);
	}

	private void afficherPage(int debut) {
		// A start past the last button wraps to 0: with 10 buttons and 4 per page, the pages start
		// at 0, 4 and 8, then at 0 again.
		premier = debut < boutons.size() ? debut : 0;
		for (int i = 0; i < boutons.size(); i++) {
			boutons.get(i).setVisibility(i >= premier && i < premier + parPage ? VISIBLE : GONE);
		}
	}

	/** Largeur d'un bouton avec ses marges : celle du layout si elle est fixée, sinon la mesurée. */
	private static int largeur(View v) {
		LayoutParams lp = (LayoutParams) v.getLayoutParams();
		// A width of 0, MATCH_PARENT or WRAP_CONTENT is ≤ 0, so the view is measured without
		// constraint; the LinearLayout params supply the margins added below.
		if (lp.width <= 0) {
			v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}
		return (lp.width > 0 ? lp.width : v.getMeasuredWidth()) + lp.leftMargin + lp.rightMargin;
	}
}
