/*
 * Generates the OrmLite configuration file by running main, which hands this class array to the
 * inherited config writer.
 */
package com.telvarel;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

public class ORMLiteConfigWriter extends OrmLiteConfigUtil {

	/**
	 * Only entities listed here get an entry in the generated file.
	 */
	private static final Class<?>[] classes = new Class[] { CD_Cache.class, CD_Categorie_repere.class,CD_Categorie_trace.class,CD_Licence.class,CD_op_charge.class, CD_Repere.class,
			CD_Trace.class, CD_Tuile.class, CD_Tuile_OpCharge.class };

	public static void main(String[] args) throws Exception {
		writeConfigFile("ormlite_config.txt",classes);
	}

}
