/*
 * Models one product licence and its lifecycle. The constructor normalises a store product code
 * into a code and a suffix, and synchronizeWithServerVersion merges in the server's copy. The
 * state checks read the type, the expiry date and the automaton state. sauvegarder and reset write
 * through LicenseRepository. essaiTermine records a finished trial, so isEssayable stays false
 * after a reset or a change of type.
 */
package com.telvarel;

import com.telvarel.subscriptions.LicenseRepository;
import com.telvarel.subscriptions.licences.Etat;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A licence of a product, stored Java-serialized in cd_licence (see CD_Licence) under its code.
 * The server's view of a licence is a Licence too, applied through synchronizeWithServerVersion;
 * the state of the licence automaton (AutomateLicence) is kept in etatAutomate.
 */
public class Licence implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Ordinal order matters: Produit takes type.ordinal() - COMPLET_MOIS.ordinal() as its
	 * periodicity (0 month, 1 year, 2 unlimited).
	 */
	public enum TypeLicence {
		/**
		 * The ordinals are COMPLET_MOIS 4, COMPLET_AN 5 and PERMANENTE 6, so the periodicities 0,
		 * 1 and 2 come from 4-4, 5-4 and 6-4.
		 */
		INVALIDE, PERIME, RESTREINT, ESSAI, COMPLET_MOIS, COMPLET_AN, PERMANENTE
	}

	/** Store code of the full map subscription (rate prefix, code and suffix). */
	public static final String CODE_LICENCE_CARTO_FULL = "03_com.telvarel.abo_r.licence.crt.tz.an";

	/** Code of the IGN licence, the only one with a trial. */
	static final String CODE_LICENCE_IGN = "com.telvarel.abo_r.licence.tz";

	/** Dates of the licence server and of written GPX files, in UTC. */
	public static final SimpleDateFormat FORMAT_DATE_ISO8601 = utc("yyyy-MM-dd'T'HH:mm:ss'Z'");
	/** Second form accepted when reading GPX times: milliseconds and a zone offset. */
	public static final SimpleDateFormat INPUT_FORMAT_DATE_ISO8601 = utc("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	/** Last parts of a product code that name its duration or variant, not the product. */
	private static final List<String> SUFFIXES = Arrays.asList("mois", "an", "0", "40", "60", "module");

	public String code;
	public String suffixe = "";
	public TypeLicence type = TypeLicence.INVALIDE;
	/**
	 * An epoch value of 0 stands for no date: getDate shows nothing, and isAcquiseEtValide is
	 * false for any type that is not permanent.
	 */
	public Date datePeremption = new Date(0);
	public Date echeanceSursit = new Date(0);
	/**
	 * Holds an ordinal of Etat; isCorrecte checks that it is within the range of valid ordinals.
	 */
	public int etatAutomate = Etat.AUCUNE_LICENCE.ordinal();
	/** IGN key given by the licence server with the licence. */
	String cleIGN;
	/** Set once a trial of this licence has ended; kept through reset. */
	private boolean essaiTermine;

	private static SimpleDateFormat utc(String format) {
		SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	/**
	 * From a product code such as "03_com.telvarel.opt.stock.40": the rate prefix (up to a "_" at
	 * index 1 to 9) is dropped and a known suffix is split off, giving code "com.telvarel.opt.stock"
	 * and suffixe "40". A new licence is invalid until the server says otherwise.
	 */
	public Licence(String codeProduit) {
		int p = codeProduit.indexOf('_');
		// In "03_com.telvarel.abo_r.licence.crt.tz.an" the "_" is at index 2, so "03_" is dropped.
		// The "_" inside "abo_r" of an unprefixed code sits beyond index 9, so such a code is kept
		// whole.
		String c = (p > 0 && p < 10) ? codeProduit.substring(p + 1) : codeProduit;
		int d = c.lastIndexOf('.');
		// Only the last dotted part is tested, so at most one suffix is removed.
		// CODE_LICENCE_CARTO_FULL gives the code "com.telvarel.abo_r.licence.crt.tz" and the
		// suffix "an".
		if (d > 0 && SUFFIXES.contains(c.substring(d + 1))) {
			suffixe = c.substring(d + 1);
			c = c.substring(0, d);
		}
		code = c;
	}

	public Licence(String codeProduit, TypeLicence type) {
		this(codeProduit);
		this.type = type;
	}

	public String getNom() {
		// Rebuilds the code without the rate prefix: "com.telvarel.opt.stock" and "40" give
		// "com.telvarel.opt.stock.40".
		return suffixe.isEmpty() ? code : code + "." + suffixe;
	}

	public String getDescription() {
		int id;
		switch (code) {
			// The switch uses the code without its suffix, so every duration of a product shares
			// one description. Unknown codes show their name instead.
			case CODE_LICENCE_IGN: id = R.string.abo_r; break;
			case "com.telvarel.abo_r.licence.crt.tz": id = R.string.carto_subscription_name; break;
			case "com.telvarel.opt.stock": id = R.string.stock; break;
			case "com.telvarel.opt.litto": id = R.string.litto; break;
			case "com.telvarel.opt.oaci": id = R.string.oaci; break;
			case "com.telvarel.amax": id = R.string.vmax; break;
			case "com.telvarel.abo_r.opt.ngibe.an": id = R.string.ngibe; break;
			case "com.telvarel.abo_r.opt.swisstopo.an": id = R.string.swisstopo; break;
			default: return getNom();
		}
		return TelvarelApplication.getInstance().getString(id);
	}

	/** Expiry date for display, empty when the licence has none. */
	public String getDate() {
		if (datePeremption == null || datePeremption.getTime() <= 0) return "";
		// Uses the device's default zone and locale, unlike the UTC formats above.
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(datePeremption);
	}

	/**
	 * A trial, subscription or permanent licence, unless its automaton has declared it expired.
	 * The expiry date is not checked here: grace periods keep the licence; see isAcquiseEtValide.
	 */
	public boolean isAcquise() {
		switch (type) {
			case ESSAI:
			case COMPLET_MOIS:
			case COMPLET_AN:
			case PERMANENTE:
				return etatAutomate != Etat.LICENCE_PERIME.ordinal();
			default:
				return false;
		}
	}

	/** Same as isAcquise, read as the Kotlin property isAcquired. */
	public boolean isAcquired() {
		return isAcquise();
	}

	/** Acquired and not past its expiry date (a permanent licence does not expire). */
	public boolean isAcquiseEtValide() {
		// For a licence that is acquired but not permanent and whose datePeremption is still 0,
		// this is always false.
		return isAcquise() && (type == TypeLicence.PERMANENTE || System.currentTimeMillis() < datePeremption.getTime());
	}

	/** The free licences: a trial or the restricted licence. */
	public boolean isGratuite() {
		return type == TypeLicence.ESSAI || type == TypeLicence.RESTREINT;
	}

	public boolean isAnIgnRestrictedLicense() {
		return CODE_LICENCE_IGN.equals(code) && type == TypeLicence.RESTREINT;
	}

	public String getIgnKeyOrNull() {
		return cleIGN;
	}

	/** A running trial whose expiry date is reached. */
	public boolean trialPeriodIsOver() {
		// A trial whose date is still 0 counts as over at once.
		return type == TypeLicence.ESSAI && System.currentTimeMillis() >= datePeremption.getTime();
	}

	public boolean trialHasExpired() {
		// The flag survives reset, which sets the type to INVALIDE. A finished trial therefore
		// stays finished even after the type is no longer ESSAI.
		return essaiTermine || trialPeriodIsOver();
	}

	/** A trial can still be asked from the licence server. */
	public boolean isEssayable() {
		return CODE_LICENCE_IGN.equals(code) && !trialHasExpired();
	}

	/** Tiles that the cache of this licence may hold; 0 (no limit) when it is not acquired. */
	public int getMaximumTileCount() {
		return isAcquise() ? CacheSize.MAX_TUILES_EMPRISE : 0;
	}

	public boolean isCorrecte() {
		// Rejects stored licences that have a missing field or an automaton state outside the Etat
		// ordinals.
		return code != null && !code.isEmpty() && suffixe != null && type != null && datePeremption != null
				&& echeanceSursit != null && etatAutomate >= 0 && etatAutomate < Etat.values().length;
	}

	/** End of the licence after its transit period. */
	public void setPerime() {
		// The flag is set before the type changes, because once the type changes trialPeriodIsOver
		// can no longer see ESSAI.
		if (type == TypeLicence.ESSAI) essaiTermine = true;
		type = TypeLicence.PERIME;
	}

	/**
	 * Takes the server's dates, key and type. An expired server copy does not replace the type of a
	 * licence that its automaton follows: the automaton keeps the type for the grace period and ends
	 * the licence itself (setPerime, LICENCE_PERIME).
	 */
	public void synchronizeWithServerVersion(Licence serveur) {
		// Null or empty server fields leave the local values alone, so a partial server copy does
		// not wipe the suffix or the key.
		if (serveur.datePeremption != null) datePeremption = serveur.datePeremption;
		if (serveur.suffixe != null && !serveur.suffixe.isEmpty()) suffixe = serveur.suffixe;
		if (serveur.cleIGN != null) cleIGN = serveur.cleIGN;
		// Suppose a local COMPLET_AN licence is followed by the automaton and the server says
		// PERIME. The dates and the key are taken, but the type stays COMPLET_AN. Without an
		// automaton state, the type becomes PERIME at once.
		if (serveur.type == TypeLicence.PERIME) {
			if (type == TypeLicence.ESSAI) essaiTermine = true;
			if (etatAutomate != Etat.AUCUNE_LICENCE.ordinal()) return;
		}
		type = serveur.type;
	}

	/** Stores the licence with the state of its automaton. */
	public void sauvegarder(int etat) {
		// The state is set first so that the stored licence holds it.
		etatAutomate = etat;
		LicenseRepository.update(this);
	}

	/** Back to a new licence (the end of a trial is kept) and stored. */
	public void reset() {
		type = TypeLicence.INVALIDE;
		datePeremption = new Date(0);
		echeanceSursit = new Date(0);
		// getIgnKeyOrNull gives null until the server sends a key again. The code and suffix are
		// kept.
		cleIGN = null;
		sauvegarder(Etat.AUCUNE_LICENCE.ordinal());
	}

	@Override
	public String toString() {
		// Shows only whether a key is present, never the key itself.
		return getNom() + " " + type + " peremption " + datePeremption + " sursit " + echeanceSursit
				+ " etat " + etatAutomate + (cleIGN != null ? " cle ***" : "");
	}
}
