/*
 * Maps store products to purchase codes and localized labels. Each constant gets
 * Produit.CURRENT_RATE_PREFIX prepended to its code once. getBy matches a full prefixed code
 * against these. getLabelBy turns a match into its label from the application's string resources,
 * or into "Unknown" when nothing matches.
 */
package com.telvarel.products.domain

import com.telvarel.TelvarelApplication
import com.telvarel.R

enum class Product(val id: String, code: String, private val labelId: Int) {
    IGN("geoportail", "com.telvarel.abo_r.licence.tz.an", R.string.abo_r),
    STOCK("stock", "com.telvarel.opt.stock.40", R.string.stock),
    LITTO("litto", "com.telvarel.opt.litto.40", R.string.litto),
    OACI("oaci", "com.telvarel.opt.oaci.60", R.string.oaci),
    VMAX("vmax", "com.telvarel.vmax.module", R.string.vmax),
    AMAX("amax", "com.telvarel.amax.module", R.string.vmax),
    IGN_BELGIUM("belgium", "com.telvarel.abo_r.opt.ngibe.an", R.string.ngibe),
    SWISSTOPO("swisstopo", "com.telvarel.abo_r.opt.swisstopo.an", R.string.swisstopo),
    CARTO("carto", "com.telvarel.abo_r.licence.crt.tz.an", R.string.carto_subscription_name);

    private val prefixedCode = Produit.CURRENT_RATE_PREFIX + code
    val label: String
        get() = TelvarelApplication.getInstance().getString(labelId)

    companion object {
        // Returns null when no prefixed code equals fullCode; declaration order decides the first
        // match.
        fun getBy(fullCode: String) = values().firstOrNull { it.prefixedCode == fullCode }

        // The argument must be the full prefixed code, because it is passed straight to getBy.
        fun getLabelBy(code: String) = getBy(code)?.label ?: "Unknown"
    }
}
