/*
 * Shows the current POI search sort option as a read-only, borderless text field that opens a
 * dropdown listing the alphabetical and proximity options. The caller owns the selected option.
 * Picking an item reports it through the callback and closes the menu, and the field's label
 * changes only once the caller passes the new option back in. Only whether the menu is open is
 * held locally.
 */
package com.telvarel.pois.search

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telvarel.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SortMenu(
    sortOption: PoiSearchSortOption,
    onSortOptionChange: (PoiSearchSortOption) -> Unit,
) {
    // Remembered so the open or closed state survives recomposition; the menu starts closed.
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = it }
    ) {
        // Being read-only with an empty onValueChange means the text always comes from sortOption.
        // The menuAnchor modifier ties the menu's position and tap-to-expand to this field. The
        // transparent container and indicator colours leave only bold dark-green text and the
        // arrow.
        TextField(
            value = stringResource(id = sortOption.labelId),
            onValueChange = { },
            modifier = Modifier.menuAnchor().widthIn(min = 1.dp),
            readOnly = true,
            textStyle = TextStyle.Default.copy(fontWeight = FontWeight.Bold),
            colors = TextFieldDefaults.colors(
                unfocusedTextColor = colorResource(id = R.color.telvarel_dark_green),
                focusedTextColor = colorResource(id = R.color.telvarel_dark_green),
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
            trailingIcon = { Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null) },

            )
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.padding(start = 16.dp),
        ) {

            // Each item reports its option and then closes the menu. Choosing the option that is
            // already selected still calls the callback.
            DropdownMenuItem(
                text = {

                    Text(text = stringResource(id = PoiSearchSortOption.ALPHABETICAL.labelId))
                },
                onClick = {
                    onSortOptionChange(PoiSearchSortOption.ALPHABETICAL)
                    expanded = false
                })
            DropdownMenuItem(
                text = { Text(text = stringResource(id = PoiSearchSortOption.PROXIMITY.labelId)) },
                onClick = {
                    onSortOptionChange(PoiSearchSortOption.PROXIMITY)
                    expanded = false
                })
        }
    }
}

@Composable
@Preview
fun PreviewSortMenu() {
    // The no-op callback means selecting an item in the preview leaves the label unchanged.
    SortMenu(sortOption = PoiSearchSortOption.ALPHABETICAL, onSortOptionChange = {})
}
