/*
 * Stores one integer per prefix and index under the key "prefix_index"; restore writes and returns
 * prefDefaut when the key is missing.
 */
package com.telvarel;

import com.telvarel.settings.data.SettingsRepository;

/**
 * stocke la position de l'ascenseur d'echelle dans les preferences
 */
public class PreferencesEchelle {
	public static final int prefDefaut = 56 * 4096;
	
	static int restore(String prefix, int index) {
		int listeZoom;
		// Prefix "x" with index 2 gives "x_2", the same key save writes.
		String key = String.format("%s_%d", prefix, index);
		if (!SettingsRepository.contains(key)) {
            listeZoom = prefDefaut;
            SettingsRepository.setAsString(key, prefDefaut);
		} else {
            listeZoom = SettingsRepository.getAsInt(key);
		}

		return listeZoom;
	}
	
	static void save(String prefix, int index, int pos) {
        SettingsRepository.setAsString(String.format("%s_%d", prefix, index), pos);
	}
}
