/*
 * Declares two callbacks with no arguments and no result for an implementer to receive.
 */
package com.telvarel;

public interface delegation_UI_cache {
	void memo_cache_termine();

	void tuile_recue();
}
