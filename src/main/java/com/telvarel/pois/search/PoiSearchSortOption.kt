/*
 * Lists the two sort orders for the place search, each tied to a string resource that labels it on
 * screen.
 */
package com.telvarel.pois.search

import androidx.annotation.StringRes
import com.telvarel.R

enum class PoiSearchSortOption(@StringRes val labelId: Int) {
    ALPHABETICAL(R.string.poi_search_sort_alphabetically),
    PROXIMITY(R.string.poi_search_sort_distance);
}
