/*
 * Runs a connection screen. onCreate passes the launching intent's ConnectionOrigin to
 * ConnectionViewModel, and the view model's actions come back through handleViewAction. That
 * method sets a result code and finishes, sometimes opening TelvarelActivity first. The companion
 * builds the launching intent, either stacked on the caller or replacing its whole task.
 */
package com.telvarel.connection.presentation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import com.telvarel.TelvarelActivity
import com.telvarel.databinding.ConnectionActivityBinding
import com.telvarel.remoteconfig.RemoteConfigHandler
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class ConnectionActivity : Hilt_ConnectionActivity<ConnectionViewState, ConnectionViewAction>() {

    private lateinit var binding: ConnectionActivityBinding

    override val viewModel: ConnectionViewModel by viewModels()

    @Inject
    lateinit var remoteConfigHandler: RemoteConfigHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStateAndActionFlows()

        // Draws the content edge to edge, behind the system bars, so the layout itself must handle
        // the insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        binding = ConnectionActivityBinding.inflate(layoutInflater)
        // binding must already be inflated here, because the fetch is given its connectionView.
        remoteConfigHandler.fetch(this, binding.connectionView)

        // The ORIGIN extra must be present, because a missing extra makes this cast fail. Start
        // the screen only through open or openClearNavigationStack.
        val origin = intent.getSerializableExtra(ORIGIN) as ConnectionOrigin
        viewModel.onCreate(origin)

        setContentView(binding.root)
    }

    override fun handleViewAction(viewAction: ConnectionViewAction) {
        super.handleViewAction(viewAction)

        // Skip is the only action reporting RESULT_CANCELED. The signup-prefixed cases behave
        // exactly like OpenMainScreen and Close.
        when (viewAction) {
            ConnectionViewAction.OpenMainScreen -> {
                setResult(RESULT_OK)
                TelvarelActivity.open(this)
                finish()
            }
            ConnectionViewAction.Close -> {
                setResult(RESULT_OK)
                finish()
            }
            ConnectionViewAction.Skip -> {
                setResult(RESULT_CANCELED)
                finish()
            }
            ConnectionViewAction.SignupSuccessOpenMainScreen -> {
                setResult(RESULT_OK)
                TelvarelActivity.open(this)
                finish()
            }
            ConnectionViewAction.SignupSuccessClose -> {
                setResult(RESULT_OK)
                finish()
            }
            is ConnectionViewAction.Common -> handleCommon(binding.root, viewAction.action)
        }
    }

    companion object {
        @JvmStatic
        fun open(activity: Activity, origin: ConnectionOrigin) {
            val intent = Intent(activity, ConnectionActivity::class.java)
            intent.putExtra(ORIGIN, origin)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun openClearNavigationStack(activity: Activity, origin: ConnectionOrigin) {
            val intent = Intent(activity, ConnectionActivity::class.java)
            // NEW_TASK combined with CLEAR_TASK removes the caller and everything beneath it, so
            // this screen becomes the task's root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra(ORIGIN, origin)
            activity.startActivity(intent)
        }
    }
}
