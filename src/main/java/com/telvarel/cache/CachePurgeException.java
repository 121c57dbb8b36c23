/*
 * Checked exception for a failed cache purge, carrying a fixed message.
 */
package com.telvarel.cache;

/**
 * A cache purge that could not be done.
 */
public class CachePurgeException extends Exception {
	public CachePurgeException() {
		super("cache purge failed");
	}
}
