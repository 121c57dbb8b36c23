/*
 * Builds the search start screen: a fixed guide to the query formats, followed by the search
 * history. SearchHomeView takes the history list and two callbacks from its caller and passes all
 * three unchanged to PoiSearchHistoryView, so clicks and deletions are handled outside this file.
 * No state is kept here beyond the scroll position. SearchHomeViewPreview supplies sample entries
 * and no-op callbacks for the design preview.
 */
package com.telvarel.pois.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SearchHomeView(
    history: List<String>,
    onHistoryItemClick: (String) -> Unit,
    onHistoryItemDelete: (String) -> Unit
) {
    // The whole column scrolls, so the instructions scroll away with the history instead of
    // staying pinned, and the scroll offset survives recomposition.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState())
    ) {
        SearchInstructionView()
        Spacer(modifier = Modifier.height(16.dp))
        // Separates the fixed instructions from the history list.
        Divider(thickness = 1.dp, color = Color.LightGray)
        PoiSearchHistoryView(
            history,
            onHistoryItemClick,
            onHistoryItemDelete
        )
    }
}

@Preview
@Composable
fun SearchHomeViewPreview() {
    // The callbacks do nothing, so taps and deletes in the preview have no effect.
    SearchHomeView(
        history = listOf("Lac Fourchu", "Orleans", "Lac noir", "Mont Aiguille"),
        onHistoryItemClick = {},
        onHistoryItemDelete = {}
    )
}

@Composable
fun SearchInstructionView() {
    // Each format gets a bold 16sp heading and then a 14sp italic example, with 16dp gaps between
    // formats. These texts are display hints only, and nothing here checks a query against them.
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            text = "Toponyme et lieu-dit",
            color = Color.Gray,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "Exemple : Lac Fourchu",
            color = Color.Gray,
            fontSize = 14.sp,
            fontStyle = FontStyle.Italic
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "Adresse",
            color = Color.Gray,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = "Exemple : 7 Place de Verdun, Grenoble",
            color = Color.Gray,
            fontSize = 14.sp,
            fontStyle = FontStyle.Italic
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "Coordonnées (latitude longitude)",
            color = Color.Gray,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        // Lists three notations: with E/N letters, plain decimals using a comma, and
        // colon-separated values.
        Text(
            text = "Exemple : 5,2E 47,5N ou 44,5 6,5 ou 44:50 6:30",
            color = Color.Gray,
            fontSize = 14.sp,
            fontStyle = FontStyle.Italic
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text(
            text = "Parcelle cadastrale",
            color = Color.Gray,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        // A plain, non-italic line gives the required length before the italic example.
        Text(
            text = "Code de la parcelle de 14 caractères",
            color = Color.Gray,
            fontSize = 14.sp
        )
        Text(
            text = "Exemple : 75056107CR0003 (pilier nord tour Eiffel)",
            color = Color.Gray,
            fontSize = 14.sp,
            fontStyle = FontStyle.Italic
        )
        // The gap after the last example is a smaller 8dp one.
        Spacer(modifier = Modifier.height(8.dp))
    }
}
