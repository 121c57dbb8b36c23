/*
 * Declares the injection hook that supplies dependencies to a PoiDetailsActivity.
 */
package com.telvarel;

public interface PoiDetailsActivity_GeneratedInjector
{
   void injectPoiDetailsActivity(PoiDetailsActivity poiDetailsActivity);
}
