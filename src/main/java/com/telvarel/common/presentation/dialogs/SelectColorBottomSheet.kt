package com.telvarel.common.presentation.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.telvarel.R
import com.telvarel.databinding.SelectColorBottomSheetBinding

/**
 * The listener is passed through the constructor, so it is not kept if the system recreates the
 * fragment: the recreated instance, built with no argument, closes.
 */
class SelectColorBottomSheet(private val listener: OnColorChangedListener? = null) : BottomSheetDialogFragment() {

    private var _binding: SelectColorBottomSheetBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SelectColorBottomSheetBinding.inflate(inflater, container, false)

        // The adapter keeps this sheet so that a row click can close it after notifying the
        // listener.
        // A recreated sheet, which closes, has no listener and lists no colour.
        listener?.let { binding.selectColorListView.adapter = TrackColorAdapter(this, it) }
        binding.selectColorListView.layoutManager = LinearLayoutManager(activity)

        binding.selectColorListView.addItemDecoration(
            DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
                .apply {
                    // Uses the fragment's context for the divider drawable; if the drawable cannot
                    // be loaded, the default divider stays.
                    context?.let {
                        val divider = AppCompatResources.getDrawable(it, R.drawable.divider_horizontal)
                        if (divider != null) {
                            this.setDrawable(divider)
                        }
                    }
                },
        )

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the destroyed views are not retained; binding must not be read
        // after this point.
        _binding = null
    }

    companion object {
        const val TAG = "SelectColorBottomSheet"

        @JvmStatic
        fun show(supportFragmentManager: FragmentManager, listener: OnColorChangedListener) {
            // TAG lets callers find an already-shown sheet in the FragmentManager.
            SelectColorBottomSheet(listener).show(supportFragmentManager, TAG)
        }
    }
}
