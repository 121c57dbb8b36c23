/*
 * Shows point-of-interest search results as a sort menu above a lazily built, scrolling list of
 * rows. The sort option and the result list come in from the caller, and choices and taps go back
 * out through callbacks, so no state is held here. Each row shows the place label, its post codes
 * joined into one gray line and, when present, a gray context line. A separate composable shows
 * the no-result message.
 */
package com.telvarel.pois.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvarel.R
import com.telvarel.common.domain.Coordinates
import com.telvarel.ign.domain.GeocodingResult
import com.telvarel.ign.domain.Place

/**
 * The results are shown in the order given. The sort option is only handed to SortMenu. If onClick
 * is omitted, rows still react to taps but do nothing.
 */
@Composable
fun PoiSearchResultView(
    sortOption: PoiSearchSortOption,
    onSortOptionChange: (PoiSearchSortOption) -> Unit,
    onClick: (GeocodingResult) -> Unit = {},
    results: List<GeocodingResult>
) {
    Column {
        SortMenu(sortOption, onSortOptionChange)
        LazyColumn(Modifier.fillMaxWidth()) {
            // The item count is used with an index lookup. A divider follows every row, including
            // the last, so two results give two dividers.
            items(results.count()) { index ->
                ResultItemView(onClick, results[index])
                Divider(
                    thickness = 1.dp,
                    color = getDividerColor()
                )
            }
        }
    }
}

@Composable
@Preview
fun PreviewPoiSearchResultView() {
    // The second sample sets a context, so its row gets a third text line.
    PoiSearchResultView(
        sortOption = PoiSearchSortOption.ALPHABETICAL,
        onSortOptionChange = { },
        results =
        listOf(
            GeocodingResult(
                place = Place(
                    label = "1 Rue de la Paix, 75002 Paris, France",
                    postCodes = listOf("75002", "75009")
                ),
                coordinates = Coordinates(latitude = 48.8698679, longitude = 2.3293655)
            ),
            GeocodingResult(
                place = Place(
                    label =  "Mont Aiguille",
                    postCodes = listOf("38000"),
                    context = "A small mountain in South of France"
                ),
                coordinates = Coordinates(latitude = 45.8, longitude = 5.3)
            )
        )
    )
}

@Composable
fun ResultItemView(onClick: (GeocodingResult) -> Unit, result: GeocodingResult) {
    Column(
        modifier = Modifier.padding(16.dp).fillMaxWidth().clickable {
            onClick(result)
        },
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(result.place.label, fontSize = 16.sp)
        Text(toPostCodesString(result.place.postCodes), color = Color.Gray)
        // The context line is emitted only for a non-null context.
        result.place.context?.let {
            Text(it, color = Color.Gray)
        }
    }
}

private fun toPostCodesString(postCodes: List<String>): String {
    // For example, ["75002", "75009"] becomes "75002, 75009". An empty list gives an empty string,
    // yet the gray Text is still emitted.
    return postCodes.joinToString(separator = ", ")
}

@Composable
fun PoiSearchNoResultView() {
    // The 16dp padding matches the padding of the result rows.
    Text(
        text = stringResource(id = R.string.poi_search_no_result), modifier = Modifier.padding(16.dp)
    )
}
