/*
 * Declares the single hook that injects dependencies into a search activity.
 */
package com.telvarel.pois.search;

public interface PoiSearchActivity_GeneratedInjector {
  void injectPoiSearchActivity(PoiSearchActivity poiSearchActivity);
}
