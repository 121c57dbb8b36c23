/*
 * Base for bottom sheets that hold a view binding: subclasses store it in baseBinding, the base
 * clears it when the view is destroyed, and dismiss runs an optional callback afterwards.
 */
package com.telvarel.common.presentation.dialogs

import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialogFragment<BaseViewBinding : ViewBinding> : BottomSheetDialogFragment() {

    /**
     * binding throws if it is read before the subclass sets baseBinding or after onDestroyView has
     * set it to null.
     */
    @Suppress("PropertyName")
    protected abstract var baseBinding: BaseViewBinding?
    protected val binding: BaseViewBinding
        get() = baseBinding!!

    override fun onDestroyView() {
        super.onDestroyView()
        baseBinding = null
    }

    var dismissCallback: (() -> Unit)? = null

    override fun dismiss() {
        super.dismiss()
        // The callback runs only when this dismiss() is called, after the base class has dismissed
        // the sheet.
        dismissCallback?.invoke()
    }
}
