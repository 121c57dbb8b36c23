/*
 * Holds the state for a trace profile view: points, frame, distance, altitude bounds, scale ratio
 * and labels; ajout_point has an empty body.
 */
package com.telvarel;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Classe de représentation du profil de traces
 */
public class Vue_deniv {
	Cont_trace trc;
	ArrayList <point_XY> segments;
	point_trace pt_prec;
	Rect cadre_trace;
	double distance=0.0f;
	double alt_maxi;
	double alt_mini;
	float ratio_cadrage;
	ArrayList <String> labels;

	void ajout_point (point_trace pt) {
	}
	
	

}
