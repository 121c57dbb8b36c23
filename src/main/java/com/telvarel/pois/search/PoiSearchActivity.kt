/*
 * Shows a full-screen place search and hands the chosen result to the map. PoiSearchActivity sets
 * PoiSearchScreen as its content. PoiSearchScreen collects the view model's state flow and passes
 * it down through PoiSearchView to PoiSearchBodyView, where a when over PoiSearchViewState picks
 * the history, spinner, error, empty or result view. Typing, clearing, history taps and history
 * deletes all call straight back into PoiSearchViewModel. Tapping a result saves history, adds a
 * marker, sets the map's hot start on the result's coordinates and relaunches TelvarelActivity.
 */
package com.telvarel.pois.search

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.telvarel.Geo_coords
import com.telvarel.TelvarelActivity
import com.telvarel.LocationCoordinate2D
import com.telvarel.Logger
import com.telvarel.ModeleCartes
import com.telvarel.Rep_persist
import com.telvarel.Rep_rech
import com.telvarel.Reticule
import com.telvarel.ign.domain.GeocodingResult
import dagger.hilt.android.AndroidEntryPoint
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telvarel.R
import com.telvarel.common.domain.Coordinates
import com.telvarel.ign.domain.Place

/**
 * Activity to search a poi on the map
 */
@AndroidEntryPoint
class PoiSearchActivity : Hilt_PoiSearchActivity() {

    /**
     * Used only to log a failure to start the main activity after a result is picked.
     */
    private val logger = Logger.getLogger(PoiSearchActivity::class.java)

    /**
     * The viewModels() delegate creates the view model lazily and scopes it to this activity, so
     * it survives configuration changes such as rotation.
     */
    private val viewModel: PoiSearchViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // The result click and back press are bound to this activity's methods, while every
            // other callback goes directly to the view model.
            PoiSearchScreen(
                viewModel = viewModel,
                query = viewModel.userInputQuery,
                onClick = ::showMapCenteredOn,
                onBack = ::onBackPressed,
            )
        }
    }

    /**
     * Order matters here: history is saved and the map model is updated before the main activity
     * is started, so that activity finds the new marker and hot start already in place.
     */
    private fun showMapCenteredOn(resultItem: GeocodingResult) {
        viewModel.saveHistory()

        // Add a marker to the map
        ModeleCartes.getInstance().coucheTrace.mag_reperes_traces.ajout_repere(
            Rep_rech(
                Geo_coords(
                    LocationCoordinate2D(
                        resultItem.coordinates.latitude,
                        resultItem.coordinates.longitude,
                    ),
                ),
                resultItem.place.label,
                resultItem.place.postCodes.firstOrNull(),
                "REPERES_RECHERCHE",
                false,
            ) as Rep_persist,
        )

        // Center the map on the location
        ModeleCartes.getInstance().setHotStart(
            Geo_coords(
                LocationCoordinate2D(
                    resultItem.coordinates.latitude,
                    resultItem.coordinates.longitude,
                ),
            ),
            true,
        )
        Reticule.getInstance().setEstSorti()

        // Start the Main activity
        val intent = Intent(this, TelvarelActivity::class.java).apply {
            // With CLEAR_TOP, an existing TelvarelActivity in the task is brought forward and the
            // activities above it, including this one, are finished, instead of a second map
            // screen being stacked.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // If the start fails, the marker and hot start set above stay in place, and the user
        // remains on the search screen with only a log line.
        try {
            startActivity(intent)
        } catch (e: Exception) {
            logger.error("POI SEARCH","Cannot center the map on the selected result : $e")
        }
    }
}

/**
 * Shared by the app bar container and the text field container, so the field blends into the bar.
 */
val searchFieldBackgroundColor = Color(0xFFEDF6F5)

@Composable
fun PoiSearchScreen(
    query: String,
    onClick: (GeocodingResult) -> Unit,
    viewModel: PoiSearchViewModel,
    onBack: () -> Unit = {},
) {

    // Until the flow emits for the first time, the screen renders Idle() with its default
    // arguments. Collection pauses while the lifecycle is below STARTED.
    val state = viewModel.viewStateFlow.collectAsStateWithLifecycle(
        initialValue = PoiSearchViewState.Idle()
    )

    // Tapping a history entry calls updateQuery, the same path as typing, so a past query is
    // searched exactly like a typed one.
    PoiSearchView(
        sortOption = viewModel.sortOption,
        onSortOptionChange = viewModel::updateSortOption,
        query = query,
        onValueChanged = viewModel::updateQuery,
        reset = viewModel::reset,
        viewState = state,
        onClick = onClick,
        onBack = onBack,
        onHistoryItemClick = viewModel::updateQuery,
        onHistoryItemDelete = viewModel::deleteHistoryItem
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PoiSearchView(
    sortOption: PoiSearchSortOption,
    onSortOptionChange: (PoiSearchSortOption) -> Unit,
    query: String,
    onValueChanged: (String) -> Unit,
    reset: () -> Unit,
    viewState: State<PoiSearchViewState>,
    onClick: (GeocodingResult) -> Unit = {},
    onBack: () -> Unit = {},
    onHistoryItemClick: (String) -> Unit,
    onHistoryItemDelete: (String) -> Unit
) {
    // The search field sits in the top bar as its title, and the body is padded by the Scaffold's
    // content padding so it starts below that bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    SearchField(
                        query = query,
                        reset = reset,
                        onValueChanged = onValueChanged
                    )
                },
                modifier = Modifier.fillMaxWidth(),
                navigationIcon = {
                    IconButton(onClick = { onBack() }) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Outlined.ArrowBack,
                            contentDescription = null
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = searchFieldBackgroundColor)
            )
        }
    ) { contentPadding ->
        Column(
            modifier = Modifier.padding(contentPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Divider(thickness = 1.dp, color = Color.LightGray)

            // The sort option and its setter are passed down here but are used only by the result
            // list.
            PoiSearchBodyView(
                sortOption = sortOption,
                onSortOptionChange = onSortOptionChange,
                onClick = onClick,
                viewState = viewState,
                onHistoryItemClick = onHistoryItemClick,
                onHistoryItemDelete = onHistoryItemDelete
            )
        }
    }
}

@Preview
@Composable
fun PoiSearchViewPreview() {
    // Uses a fixed State object instead of a view model, so the preview always shows the non-empty
    // result list built from dummyGeocodingResults.
    PoiSearchView(
        sortOption = PoiSearchSortOption.ALPHABETICAL,
        onSortOptionChange = {},
        query = "Paris",
        onValueChanged = {},
        reset = {},
        viewState = object : State<PoiSearchViewState> {
            override val value: PoiSearchViewState =
                PoiSearchViewState.ResultViewState(result = dummyGeocodingResults)
        },
        onClick = {},
        onBack = {},
        onHistoryItemClick = {},
        onHistoryItemDelete = {}
    )
}

@Composable
@Preview
fun PreviewErrorView() {
    // Renders only the no-network message, with no surrounding screen.
    ErrorView(R.string.common_error_no_network)
}
@Composable
private fun SearchField(query: String, onValueChanged: (String) -> Unit, reset: () -> Unit) {
    val focusRequester = FocusRequester()
    // May be null when no software keyboard controller is available; the safe call then skips
    // hiding.
    val keyboardController = LocalSoftwareKeyboardController.current

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the field all of the row's width left over by the clear icon. Each
        // keystroke is forwarded through onValueChanged, so the Search IME action only hides the
        // keyboard.
        TextField(
            modifier = Modifier
                .weight(1f)
                .focusRequester(focusRequester),
            textStyle = MaterialTheme.typography.bodyLarge,
            value = query,
            onValueChange = { text -> onValueChanged(text) },
            placeholder = { Text(text = stringResource(R.string.poi_search_title)) },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                keyboardController?.hide()
            }),
            singleLine = false,
            maxLines = 1,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = searchFieldBackgroundColor,
                unfocusedContainerColor = searchFieldBackgroundColor,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent
            )
        )
        // The clear icon appears only when there is text, and reset() is responsible for emptying
        // the query.
        if (query.isNotEmpty()) {
            Icon(
                modifier = Modifier
                    .height(24.dp)
                    .width(24.dp)
                    .clickable(onClick = { reset() }),
                imageVector = Icons.Outlined.Close,
                contentDescription = "back",
                tint = colorResource(id = R.color.gray_60),
            )
        }
    }
    // The true key makes the effect run once, when the field first enters composition. Focus is
    // requested after the focusRequester modifier has been attached, so the field is focused as
    // soon as the screen opens.
    LaunchedEffect(true) {
        focusRequester.requestFocus()
    }
}

@Composable
fun PoiSearchBodyView(
    sortOption: PoiSearchSortOption,
    onSortOptionChange: (PoiSearchSortOption) -> Unit,
    onClick: (GeocodingResult) -> Unit,
    viewState: State<PoiSearchViewState>,
    onHistoryItemClick: (String) -> Unit,
    onHistoryItemDelete: (String) -> Unit
) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // An empty ResultViewState shows the no-result view rather than an empty list. Any state
        // not matched here renders nothing inside the box.
        when (val state = viewState.value) {
            is PoiSearchViewState.ResultViewState -> if (state.result.isEmpty()) {
                PoiSearchNoResultView()
            } else {
                PoiSearchResultView(sortOption, onSortOptionChange, onClick, state.result)
            }

            // TechError, NetworkError and Loading are matched by equality rather than with is, so
            // they are single objects.
            PoiSearchViewState.TechError -> ErrorView(R.string.common_error_generic)
            PoiSearchViewState.NetworkError -> ErrorView(R.string.common_error_no_network)
            is PoiSearchViewState.Idle -> SearchHomeView(
                history = state.searchHistory,
                onHistoryItemClick = onHistoryItemClick,
                onHistoryItemDelete = onHistoryItemDelete
            )

            PoiSearchViewState.Loading -> SearchInProgressView()
            else -> {}
        }
    }
}

@Composable
private fun SearchInProgressView() {
    Box(
        modifier = Modifier
            .padding(top = 64.dp)
            .fillMaxWidth()
            .fillMaxHeight(),
        contentAlignment = Alignment.TopCenter
    ) {
        CircularProgressIndicator(
            modifier = Modifier.then(Modifier.size(48.dp)),
            color = MaterialTheme.colorScheme.secondary,
            trackColor = MaterialTheme.colorScheme.surfaceVariant
        )
    }
}

@Composable
fun ErrorView(messageId: Int) {
    // Takes a string resource id, so each caller only chooses which message to show.
    Text(
        text = stringResource(id = messageId),
        modifier = Modifier.padding(16.dp)
    )
}

/**
 * Sample data used only by PoiSearchViewPreview.
 */
private val dummyGeocodingResults = listOf(
    GeocodingResult(
        Place(
            label = "1 Rue de la Paix, 75002 Paris, France",
            postCodes = listOf("75002", "75009")
        ),
        coordinates = Coordinates(
            latitude = 48.8698679,
            longitude = 2.3293655
        )
    ),
    GeocodingResult(
        Place(
            label = "Mont Aiguille",
            postCodes = listOf("38000")
        ),
        coordinates = Coordinates(
            latitude = 45.8,
            longitude = 5.3
        )
    )
)
