/*
 * Pyramid kinds that select how PyramidUrlBuilder builds tile URLs.
 */
package com.telvarel;

public enum PyramidType {
	GPP3,
	WMS_D,
	WMTS_D,
	WMTS,
	Belgique;
}
