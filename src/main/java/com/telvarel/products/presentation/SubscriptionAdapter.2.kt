package com.telvarel.products.presentation

/**
 * Each id must match its store product exactly.
 */
private const val IGN_BE_PRODUCT_ID = "03_com.telvarel.abo_r.opt.ngibe.an.0"
private const val CARTO_PRODUCT_ID = "03_com.telvarel.abo_r.licence.crt.tz.an"
