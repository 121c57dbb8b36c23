/*
 * Builds an altitude profile by sending a segment to the IGN elevation service in overlapping
 * batches, one request at a time. Each batch is started from the main-thread handling of the
 * previous answer, so batches arrive in order. The profil segment is returned at once and grows
 * later, always on the main thread, as answers are appended. A missing answer or the BLOQUE flag
 * ends the run with abort.
 */
package com.telvarel;

import android.os.Handler;
import android.os.Looper;

import com.telvarel.common.StreamUtilsKt;
import com.telvarel.common.domain.CoordinatesKt;
import com.telvarel.ign.elevation.ElevatedPoint;
import com.telvarel.ign.elevation.IgnElevationRepository;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;
import kotlin.Unit;

/**
 * Profil altimétrique d'un segment de trace d'après le modèle numérique de terrain de l'IGN
 * (IgnElevationRepository). Les points partent par paquets de NB_POINTS_PAR_REQUETE, puisque leurs
 * coordonnées vont dans l'URL ; chaque réponse complète le segment profil rendu par
 * profilPolyPoint. Le délégué est rappelé sur le fil principal : retourAltimetrie(this, false)
 * après un paquet intermédiaire, retourAltimetrie(this, true) quand le segment est complet, abort()
 * si une requête échoue ou si un import de traces bloque l'altimétrie (BLOQUE).
 */
public class Service_altimetrie {

	private static final Logger logger = Logger.getLogger(Service_altimetrie.class);

	/** Vrai pendant un import de traces : aucune requête d'altimétrie n'est lancée. */
	static volatile boolean BLOQUE = false;
	static final int NB_POINTS_PAR_REQUETE = 150;

	private final DelegationAltimetrie delegue;
	private final IgnElevationRepository repository;
	private final Handler handler = new Handler(Looper.getMainLooper());

	Service_altimetrie(DelegationAltimetrie delegue) {
		// Obtains the repository through a Hilt entry point, since this class is built with new
		// rather than injected.
		this(delegue, EntryPointAccessors.fromApplication(TelvarelApplication.getAppContext(),
				ServiceAltimetrieEntryPoint.class).ignElevationRepository());
	}

	Service_altimetrie(DelegationAltimetrie delegue, IgnElevationRepository repository) {
		this.delegue = delegue;
		this.repository = repository;
	}

	/** Le segment profil, vide au retour, se remplit à mesure que les altitudes arrivent. */
	Segment profilPolyPoint(Segment segment) {
		Segment profil = new Segment();
		if (BLOQUE) {
			logger.debug("ELEVATION", "altimétrie bloquée par un import");
			// abort is posted rather than called directly, so the delegate hears about it after
			// profilPolyPoint has returned, just as it does for answers.
			handler.post(delegue::abort);
		} else {
			demanderPaquet(segment, 0, profil);
		}
		return profil;
	}

	/**
	 * Les paquets se recouvrent d'un point pour que le profil reste continu ; le premier point
	 * rendu pour un paquet suivant, qui double le dernier du précédent, n'est pas repris.
	 */
	private void demanderPaquet(Segment segment, int debut, Segment profil) {
		// For example, 400 points give batches [0,150), [149,299) and [298,400); the third reaches
		// the end, so it is final.
		int fin = Math.min(debut + NB_POINTS_PAR_REQUETE, segment.size());
		Segment paquet = new Segment();
		paquet.addAll(segment.subList(debut, fin));
		// Records whether the success callback ran, so the completion handler can tell a success
		// from a failure; an AtomicBoolean is used because both callbacks may run on another
		// thread.
		AtomicBoolean recu = new AtomicBoolean();
		repository.readAndListen(points -> {
			recu.set(true);
			handler.post(() -> {
				// For every batch after the first, the duplicated overlap point is skipped.
				ajouter(profil, points, paquet, debut > 0);
				boolean fini = fin >= segment.size();
				// The next batch restarts at fin - 1, so its first point is the last point of this
				// one.
				if (!fini) demanderPaquet(segment, fin - 1, profil);
				// The delegate is called after the next request has been sent, with fini telling
				// it whether profil is now complete.
				delegue.retourAltimetrie(this, fini);
			});
		}, CoordinatesKt.toCoordinatesList(paquet), paquet.size()).invokeOnCompletion(cause -> {
			// le dépôt ne rappelle qu'en cas de succès : une requête finie sans réponse a échoué
			if (!recu.get()) handler.post(delegue::abort);
			return Unit.INSTANCE;
		});
	}

	/** Les points échantillonnés prennent un temps réparti entre ceux du premier et du dernier point du paquet. */
	private static void ajouter(Segment profil, List<ElevatedPoint> points, Segment paquet, boolean suite) {
		long t0 = paquet.get(0).temps, t1 = paquet.get(paquet.size() - 1).temps;
		for (int i = suite ? 1 : 0; i < points.size(); i++) {
			ElevatedPoint p = points.get(i);
			// The time is interpolated by index, multiplying before dividing; for example,
			// t0=1000, t1=2000 and 5 points give point 2 the time 1000+1000*2/4=1500, and a single
			// point gets t0.
			long temps = points.size() > 1 ? t0 + (t1 - t0) * i / (points.size() - 1) : t0;
			profil.add(new point_trace(p.getLat(), p.getLon(), p.getCorrectedElevation(), temps));
		}
	}

	static String convertInputStreamToString(InputStream inputStream) throws IOException {
		return StreamUtilsKt.convertInputStreamToString(inputStream);
	}

	@EntryPoint
	@InstallIn(SingletonComponent.class)
	interface ServiceAltimetrieEntryPoint {
		IgnElevationRepository ignElevationRepository();
	}
}
