/*
 * Derives the device id and keeps the account id in private preferences. getId hashes a prefixed
 * open UDID, and isEmulateur inspects Build fields. The key chain methods read, write and clear
 * one preference file, using the application context when none is given.
 */
package com.telvarel;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Identifiers of the device and of the user's IGN account. The IGN id sent by the licence server
 * is kept in a private preference file (the "key chain"), which deleteKC empties.
 */
public class Identifiant {

	private static final Logger logger = Logger.getLogger(Identifiant.class);
	private static final String FICHIER_KC = "telvarel_kc";
	private static final String CLE_ID_IGN = "id_ign";

	/**
	 * The Telvarel device id derived from the open UDID: 40 upper-case hex digits (SHA-1). Eloge's
	 * signature reads characters up to index 35, which these digits always allow.
	 */
	static String getId(String openUdid) throws NoSuchAlgorithmException {
		// Because of the prefix, the id differs from a plain hash of the UDID.
		byte[] h = MessageDigest.getInstance("SHA-1").digest((OpenUDID.PREFIX_CLE + openUdid).getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		// Each byte becomes two upper-case hex digits: 10 gives "0A" and -1 gives "FF", so 20
		// bytes always give 40 characters.
		for (byte b : h) sb.append(String.format("%02X", b & 0xff));
		return sb.toString();
	}

	/** True on an emulator image. */
	static boolean isEmulateur() {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for") || Build.HARDWARE.contains("goldfish")
				|| Build.HARDWARE.contains("ranchu") || Build.PRODUCT.startsWith("sdk");
	}

	private static SharedPreferences kc(Context c) {
		// A null context falls back to the application instance, which is how getIdIGN and
		// setIdIGN work without a context.
		return (c != null ? c : TelvarelApplication.getInstance()).getSharedPreferences(FICHIER_KC, Context.MODE_PRIVATE);
	}

	/** The last IGN id received from the licence server, or null. */
	static String getIdIGN() {
		return kc(null).getString(CLE_ID_IGN, null);
	}

	static void setIdIGN(String idIGN) {
		// apply writes the file in the background, but a read made right afterwards already sees
		// the new value in memory.
		kc(null).edit().putString(CLE_ID_IGN, idIGN).apply();
	}

	/** Forgets the stored identifiers. */
	static void deleteKC(Context c) {
		// Clears every key in the file, not only the IGN id.
		kc(c).edit().clear().apply();
		logger.debug("deleteKC");
	}
}
