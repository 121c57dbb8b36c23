package com.telvarel.common.presentation

import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * The binding is only valid between view creation and onDestroyView.
 */
abstract class BaseBindingFragment<BaseViewBinding : ViewBinding> : Fragment() {
    // Nullable variable to store the view binding object temporarily
    protected abstract var baseBinding: BaseViewBinding?

    // Non-nullable property that provides access to the view binding object.
    // It throws an exception if the binding object is not initialized.
    protected val binding: BaseViewBinding
        get() = baseBinding!!

    // Called when the view managed by the fragment is destroyed to avoid memory leaks
    override fun onDestroyView() {
        super.onDestroyView()
        // Set after super so subclasses can still use the binding in their own onDestroyView
        // before calling super.
        baseBinding = null
    }
}
