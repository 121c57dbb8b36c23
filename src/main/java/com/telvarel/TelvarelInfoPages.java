/*
 * Constants for help pages: remote pages for reperes, traces and cache management, plus HTML pages
 * bundled in the app assets.
 */
package com.telvarel;

public interface TelvarelInfoPages {

	public final static String urlReperes = "http://app-help.example/_Amax_Les_reperes.f536p0";
	public final static String urlTraces = "http://app-help.example/_Amax_Les_Traces.f1373p0";
	public final static String urlPageTraces = "file:///android_asset/fr_page_trace.html";
	public final static String urlPageReperes = "file:///android_asset/fr_page_repere.html";
	public final static String urlPage3D = "file:///android_asset/fr_page_3D.html";
	public final static String urlCache = "http://app-help.example/Gerer_les_caches_le_telechargement_des_cartes.f532p0";
}
