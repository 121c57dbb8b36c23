/*
 * Shows past search strings under a heading, with each string as a tappable row that has a close
 * icon. A tap on the row and a tap on the icon go to two separate callbacks, and each gets the
 * row's string. The view holds no state. It never changes the list itself, so a row leaves the
 * screen only when the caller recomposes it with a new list. An empty list draws nothing.
 */
package com.telvarel.pois.search

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvarel.R

@Composable
fun PoiSearchHistoryView(
    history: List<String>,
    onHistoryItemClick: (String) -> Unit,
    onHistoryItemDelete: (String) -> Unit
) {
    // The early return also skips the heading, so an empty history leaves no bare label.
    if(history.isEmpty()) {
        return
    }
    Column (
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier.padding(start= 16.dp, top = 16.dp),
            text = "Historique",
            color = colorResource(id = R.color.telvarel_dark_green),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Rows follow list order and have no keys. Duplicate strings give duplicate rows that
            // pass the same string. A divider follows every row, the last one included.
            for(historyItem in history) {
                HistoryRow(
                    historyItem = historyItem,
                    onClick = onHistoryItemClick,
                    onDelete = onHistoryItemDelete
                )
                Divider(
                    thickness = 1.dp,
                    color = getDividerColor()
                )
            }
        }
    }
}

@Composable
fun getDividerColor(): Color {
    return colorResource(id = R.color.gray_30)
}

@Composable
private fun HistoryRow(
    historyItem: String,
    onClick: (String) -> Unit,
    onDelete: (String) -> Unit
) {
    Row(
        modifier = Modifier
            .height(64.dp)
            .fillMaxWidth()
            .clickable(onClick = { onClick(historyItem) })
            .padding(horizontal = 16.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = historyItem,
            color = Color.Gray,
            fontSize = 14.sp
        )
        // The icon button takes its own tap, so a delete does not also fire the row's click.
        IconButton(
            onClick = { onDelete(historyItem) },
            modifier = Modifier
                .width(width = 24.dp)
                .height(height = 24.dp)
        ) {
            historyDeleteIcon()
        }
    }
}

@Composable
fun historyDeleteIcon() {
    Icon(
        imageVector = Icons.Outlined.Close,
        contentDescription = "delete",
        tint = Color.Gray,
    )
}

/**
 * The heading plus four 64dp rows (256dp) is taller than the 200dp frame, so the lower rows are
 * clipped in the preview.
 */
@Preview(name = "Empty list item Preview",
    showBackground = true,
    widthDp = 400,
    heightDp = 200)
@Composable
fun SearchHistoryViewPreview() {
    PoiSearchHistoryView(
        listOf("Lac Fourchu", "Orleans", "Lac noir", "Mont Aiguille"),
        onHistoryItemClick = {},
        onHistoryItemDelete = {},
    )
}
