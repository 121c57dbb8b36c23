/*
 * Keeps three layers of on/off flags for one settings prefix, indexed by resolution name. They are
 * persisted either as individual boolean settings or packed into 42 bits of a long. A static table
 * also maps resolution names to scale labels, and res_for_zoom turns a zoom level into a
 * resolution. restore loads the flags or writes the defaults on first use; set and toggle mark the
 * object changed, and save writes it back.
 */
package com.telvarel;

import com.telvarel.settings.data.SettingsRepository;

import java.util.HashMap;
import java.util.Iterator;

public class Echelles_cache {
	private final static Logger		logger = Logger.getLogger(Echelles_cache.class);

	/**
	 * Zoom z maps to 131072 / 2^z: zoom 17 is 1 and zoom 21 is 1/16.
	 */
	public static final double[] res_for_zoom ={131072,65536,32768,16384,8192,4096,2048,1024,512,256,128,64,32,16,8,4,2,1, 1/2.,1/4., 1/8., 1/16.};
	/**
	 * Default flags per layer in order from resolution 0.25 to 2048: layer 0 is on from resolution
	 * 2 upward, and the other layers are all off.
	 */
	static boolean [][] const1 = {{false,false,false,true, true,true,true,true,true, true,true,true,true,true}, 
		{false,false,false,false,false,false,false,false,false,false,false,false,false,false},
		{false,false,false,false,false,false,false,false,false,false,false,false,false,false}};
	public static HashMap<String, String> nomsEchelles = new HashMap<String, String>();
	static {
		// Covers resolutions 0.25 up to 65536, a wider range than the 14 resolutions stored per
		// layer.
		for (float f = 0.25f ; f < 131072 ; f *= 2) {
			String nom = Resolution.getNomResolution(f);
			nomsEchelles.put(nom, echelle_carte(f));
		}
	}

	private boolean hasChanged = false;
	String prefix;

	HashMap<String, Boolean>[] val = new HashMap[3];

	static String getNomEchelle(String nom) {
		return nomsEchelles.get(nom);
	}
	

	// nom de l'échelle correspondant à une résolution
	static String echelle_carte (float resolution)
	{
		// The scale is 6.25 × resolution: 2 gives "1 / 12.50k" with the locale's decimal
		// separator, and 4 gives "1 / 25k".
		String nomechelle;
		if (resolution <= 2)
			nomechelle = String.format("1 / %.2fk",6.25f*resolution);
		else
			nomechelle = String.format("1 / %dk",(int)(6.25f*resolution));
		return(nomechelle);
	}

	/**
	 * 3 layers × 14 resolutions, matching the bits used by saveInLong.
	 */
	int getSize() {
		return 42;
	}

	Echelles_cache(String prefixe) {
		for (int i = 0 ; i< 3 ; i++)
			val[i] = new HashMap<String, Boolean>();
		this.prefix = prefixe;
	}

	Echelles_cache(String prefixe, boolean[][] v) {
		this(prefixe);
		for (int i = 0 ; i< 3 ; i++) {
			int n = 0;
			// Reads v[i][0] to v[i][13] for resolutions 0.25 to 2048, so each row needs at least
			// 14 entries.
			for (float f = 0.25f ; f < 4096 ; f *= 2, n++) {
				String nom = Resolution.getNomResolution(f);
				val[i].put(nom, new Boolean(v[i][n]));
			}
		}
	}

	// les 14 résolutions des 3 couches sont codées sur 42 bits
	long saveInLong() {
		// Layer 0 at resolution 0.25 ends in bit 41, and layer 2 at 2048 ends in bit 0. The final
		// right shift undoes the extra left shift made after the last bit.
		long l = 0;
		for (int i = 0 ; i<3 ; i++)
			for (float f = 0.25f ; f < 4096 ; f *= 2) {
				if (get(i, Resolution.getNomResolution(f))) l |= 1;
				l <<= 1;
			}
		return l >> 1;
	}

	static Echelles_cache restoreFromLong(String prefixe, long val) {
		Echelles_cache ech = new Echelles_cache(prefixe);
		// The mask starts at 2^42 and is shifted before each test, so the first flag read is bit
		// 41, matching saveInLong.
		long mask = 0x40000000000L;
		for (int i = 0 ; i< 3 ; i++) {
			for (float f = 0.25f ; f < 4096 ; f *= 2) {
				mask >>=1 ;
				String nom = Resolution.getNomResolution(f);
				if ((val & mask) != 0) ech.set(i, nom, true);
				else ech.set(i, nom, false);
			}
		}
		return ech;
	}

	void set(int aMap, String nom, boolean v) {
		val[aMap].put(nom, v);
		hasChanged = true;
	}

	boolean toggle(int aMap, String nom) {
		set(aMap, nom, !val[aMap].get(nom));
		hasChanged = true;
		return val[aMap].get(nom);
	}

	boolean get(int aMap, String nom) {
		return val[aMap].get(nom);
	}

	boolean get(int aMap, int z) {
		// Zooms whose resolution is not stored (0 to 5, 20 and 21) give false here instead of
		// failing.
		return Boolean.TRUE.equals(val[aMap].get(Resolution.getNomResolution((float) res_for_zoom[z])));
	}

	static Echelles_cache restore(String cle) {
		String nom;
		float f;
		Echelles_cache e;

		// The presence of this single key decides whether settings exist; if it is absent, the
		// defaults are stored at once.
		if (!SettingsRepository.contains(String.format("%s_0_res_1", cle))) {
			e = new Echelles_cache(cle, const1);
			e.hasChanged = true;
			e.save();
		}
		else {
			e = new Echelles_cache(cle);
			for (int i = 0 ; i< 3 ; i++)
				for (f = 0.25f ; f < 4096 ; f *= 2) {
					nom = Resolution.getNomResolution(f);
					e.set(i, nom, SettingsRepository.getBoolean(String.format("%s_%d_%s",cle, i, nom)));
				}
		}
		// Loading goes through set, which marks the object changed, so the flag is cleared
		// afterwards.
		e.hasChanged = false;
		return e;
	}

	void save() {
		String key;

		// Every entry of every layer is written under prefix_layer_name, and the flag is cleared
		// first.
		if (hasChanged) {
			hasChanged = false;
			for (int i = 0 ; i< 3 ; i++) {
				for (Iterator<String> it = val[i].keySet().iterator() ; it.hasNext() ;) {
					key = it.next();
					SettingsRepository.set(String.format("%s_%d_%s", prefix, i, key), val[i].get(key));
				}
			}
		}
	}



}
