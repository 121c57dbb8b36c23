/*
 * Base for the connection flow's form screens. Each subclass keeps its own state, action and
 * binding types, while the shared part of the flow goes through ConnectionViewState and
 * ConnectionViewAction.
 */
package com.telvarel.common.presentation

import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.activityViewModels
import androidx.viewbinding.ViewBinding
import com.google.android.material.textfield.TextInputLayout
import com.telvarel.connection.presentation.ConnectionViewAction
import com.telvarel.connection.presentation.ConnectionViewModel
import com.telvarel.connection.presentation.ConnectionViewState

/**
 * A form screen of the connection flow, sharing the flow's view model with its activity.
 */
abstract class BaseFragment<ViewState : BaseViewState, ViewAction : BaseViewAction, BaseViewBinding : ViewBinding> :
    BaseMvvmFragment<ConnectionViewState, ConnectionViewAction, ViewState, ViewAction, BaseViewBinding>() {

    /**
     * Scoped to the host activity, so every fragment of the flow under that activity gets the same
     * instance. It is created on first access, which must come after attach.
     */
    override val sharedViewModel: ConnectionViewModel by activityViewModels()

    /**
     * Editing the field clears the error its layout shows, until the form is checked again.
     */
    protected fun setListener(textInputLayout: TextInputLayout, editText: EditText) {
        // Each call adds another watcher. The watcher also fires when the text is changed in code.
        editText.doAfterTextChanged { textInputLayout.error = null }
    }
}
