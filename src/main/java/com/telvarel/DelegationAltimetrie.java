/*
 * Callback for an altimetry service: returns its result with a simulation flag, or aborts.
 */
package com.telvarel;

public interface DelegationAltimetrie {
	public void retourAltimetrie(Service_altimetrie service_altimetrie,boolean simuler);
	public void abort();
	}
