/*
 * Only a namespace for the nested Target enum; the class itself holds nothing.
 */
package com.telvarel.cache;

/**
 * The tile caches that a database purge can aim at.
 */
public class CacheTargets {
	public enum Target {
		/** paid IGN tiles */
		IGNPaid,
		/** free GPP3 tiles */
		GPP3Free
	}
}
