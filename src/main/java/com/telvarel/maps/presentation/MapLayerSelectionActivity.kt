/*
 * Shows a screen for picking the map, or the map and overlay layers, for either the background or
 * the foreground position, which arrives as a string extra. onCreate hands that position to the
 * view model before building the toolbar and tabs, because both read viewModel.mapPosition. Tabs
 * swap fragments inside one container view. Leaving through back or the toolbar arrow saves the
 * view model's pending choice, then brings TelvarelActivity forward with a hot start at the
 * current screen centre.
 */
package com.telvarel.maps.presentation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.telvarel.Cont_ign
import com.telvarel.TelvarelActivity
import com.telvarel.ModeleCartes
import com.telvarel.R
import com.telvarel.analytics.Analytics
import com.telvarel.common.presentation.BaseActivity
import com.telvarel.common.presentation.BaseViewState
import com.telvarel.maps.domain.MapPosition
import com.telvarel.maps.domain.MapPosition.BACKGROUND
import com.telvarel.maps.domain.MapPosition.FOREGROUND

class MapLayerSelectionActivity : BaseActivity<BaseViewState, MapLayerSelectionViewAction>() {

    override val viewModel: MapLayerSelectionViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.map_layer_selection_activity)

        val mapPositionAsString = intent.getStringExtra(MAP_POSITION)
        // Any value other than "BACKGROUND" falls back to FOREGROUND, including a missing extra.
        // This must run before setupActionBar and the tab check, since mapPosition is lateinit.
        viewModel.init(if (mapPositionAsString == "BACKGROUND") BACKGROUND else FOREGROUND)

        initStateAndActionFlows()

        setupActionBar()

        val tabLayout: TabLayout = findViewById(R.id.mapLayerSelectionTabLayout)
        when (viewModel.mapPosition) {
            BACKGROUND -> {
                // In background mode the tab at index 1 is dropped. The listener below still
                // treats index 0 as map selection and every other index as layer selection.
                tabLayout.removeTabAt(1)
                tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
            }

            FOREGROUND -> {}
        }

        // The first fragment is always map selection, matching tab index 0.
        showFragment(MapSelectionFragment())

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Each selection builds a new fragment instance, and replace discards the one
                // currently in the container.
                showFragment(if (tab.position == 0) MapSelectionFragment() else LayerSelectionFragment())
            }
        })
    }

    override fun handleViewAction(viewAction: MapLayerSelectionViewAction) {
        super.handleViewAction(viewAction)
        when (viewAction) {
            // The when needs no else branch because the sealed interface has this single case.
            MapLayerSelectionViewAction.ShowRandonneesHivernalesWarning -> showRandonneesHivernalesWarning()
        }
    }

    private fun showRandonneesHivernalesWarning() {
        val composeContent = ComposeView(this)
        composeContent.setContent { RandonneesHivernalesWarningDialog() }
        // The dialog is laid over the existing layout at full size. Each call adds another
        // ComposeView.
        addContentView(composeContent,
                       ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private fun openMainActivityWithRefreshedMap() {
        // The hot start is recorded before the intent is sent. FLAG_ACTIVITY_CLEAR_TOP finishes
        // any activities above an existing TelvarelActivity in the task.
        ModeleCartes.getInstance().setHotStart(Cont_ign.getInstance().coords_centre_ecran(), true)
        val intent = Intent(this, TelvarelActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The pending choice is written only here, so closing by back or by the toolbar arrow
        // commits it.
        viewModel.save()
        openMainActivityWithRefreshedMap()
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.mapLayerSelectionFragmentContainerView, fragment)
                .commit()
    }

    private fun setupActionBar() {
        val toolbar: Toolbar = findViewById(R.id.mapLayerSelectionToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = when (viewModel.mapPosition) {
            BACKGROUND -> getString(R.string.select_ar_plan)
            FOREGROUND -> getString(R.string.select_av_plan)
        }
        // The arrow goes through onBackPressed, so it saves and refreshes the map just as the
        // system back does.
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    companion object {
        private const val MAP_POSITION = "MAP_POSITION"

        @JvmStatic
        fun open(context: Context, mapPosition: MapPosition) {
            // The event name and the extra string are chosen together. The string must match the
            // "BACKGROUND" check in onCreate, or the screen opens in foreground mode.
            val (eventName, mapPositionAsString) = when (mapPosition) {
                BACKGROUND -> Pair("Tap on Map Background", "BACKGROUND")
                FOREGROUND -> Pair("Tap on Map Foreground", "FOREGROUND")
            }
            Analytics.logEvent(eventName)
            val intent = Intent(context, MapLayerSelectionActivity::class.java)
            intent.putExtra(MAP_POSITION, mapPositionAsString)
            context.startActivity(intent)
        }
    }
}
