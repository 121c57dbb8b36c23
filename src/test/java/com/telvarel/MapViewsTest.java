/*
 * Tests three map-screen views alone, each in a bare activity, without opening the main screen.
 * The config swaps the app's own application class for a plain Application, so the app's startup
 * does not run. One test taps the text field's clear cross, one pages a button bar through its
 * suite button, and one checks the cursor colour chosen for each preference code.
 */
package com.telvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Règles des vues de l'écran carte et des listes : croix d'effacement, pages de la barre de
 * boutons, ordre des couleurs du réticule.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapViewsTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A tap at (x, 10): down and up with the same time, reaching the view's own onTouchEvent
     * without any parent dispatch.
     */
    private static void toucher(View v, float x) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void clearableEditTextEmptiesOnlyFromItsCross() {
        ClearableEditText champ = new ClearableEditText(activity, null);
        // Fixed at 400 px wide so the cross sits at a known right edge.
        activity.setContentView(champ, new ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
        champ.setText("Col du Galibier");
        // Idled so layout runs and getWidth reads 400 before the taps.
        shadowOf(Looper.getMainLooper()).idle();

        toucher(champ, 5);
        assertEquals("Col du Galibier", champ.getText().toString());
        // Two pixels from the right edge lands on the cross: the text empties and the end
        // drawable, index 2 of the relative drawables, is removed.
        toucher(champ, champ.getWidth() - 2);
        assertEquals("", champ.getText().toString());
        assertNull(champ.getCompoundDrawablesRelative()[2]);
    }

    @Test
    public void variableLinearLayoutShowsButtonsByPagesThroughSuite() {
        VariableLinearLayout dock = new VariableLinearLayout(activity, null);
        View[] boutons = new View[6];
        for (int i = 0; i < boutons.length; i++) {
            boutons[i] = new View(activity);
            dock.addView(boutons[i], new LinearLayout.LayoutParams(100, 50));
        }
        // The adjustLayout call turns this INVISIBLE button GONE, and it never appears on a page.
        boutons[2].setVisibility(View.INVISIBLE); // masqué par l'écran : retiré de la barre
        BoutonTelvarel suite = new BoutonTelvarel(activity);
        suite.setId(R.id.bt_suite);
        dock.addView(suite, new LinearLayout.LayoutParams(100, 50));

        dock.adjustLayout(350); // 5 boutons de 100 px : 2 par page, plus bt_suite
        // The pages shown one after another; after the last page the suite button wraps back to
        // the first, so {0, 1} appears again.
        int[][] pages = {{0, 1}, {3, 4}, {5}, {0, 1}};
        for (int[] page : pages) {
            StringBuilder vus = new StringBuilder(), attendus = new StringBuilder();
            for (int i = 0; i < boutons.length; i++) {
                if (boutons[i].getVisibility() == View.VISIBLE) vus.append(i);
            }
            for (int i : page) attendus.append(i);
            assertEquals(attendus.toString(), vus.toString());
            assertEquals(View.GONE, boutons[2].getVisibility());
            // Each tap on the suite button moves to the next page, checked on the following round.
            toucher(suite, 10);
        }
    }

    @Test
    public void cursorColourFollowsPreferenceOrder() {
        // Code 4 falls back to red, like code 0; the message names the code so a failure shows
        // which one.
        int[] attendues = {Color.RED, Color.BLUE, Color.rgb(0, 150, 0), Color.BLACK, Color.RED};
        for (int code = 0; code < attendues.length; code++) {
            Reticule.changeCursorColor(String.valueOf(code));
            assertEquals("code " + code, attendues[code], Reticule.couleur);
        }
    }
}
