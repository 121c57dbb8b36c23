/*
 * Shows a bottom sheet for editing a track's title and subtitle, filling two fields from a
 * TrackTitles. OK builds a new TrackTitles from both fields and passes it to the listener before
 * closing. There is no show helper, so callers show the sheet themselves using the public TAG. The
 * binding lifecycle and the forced expansion are the same as in the notes sheet.
 */
package com.telvarel.tracks.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.telvarel.R
import com.telvarel.databinding.EditTrackTitlesBottomSheetBinding

/**
 * Titles and listener live only in constructor fields, so a system-recreated sheet, built with no
 * argument, does not get them back and closes.
 */
class EditTrackTitlesBottomSheet(private val titles: TrackTitles = TrackTitles("", ""), private val listener: TrackTitlesListener? = null) : BottomSheetDialogFragment() {

    private var _binding: EditTrackTitlesBottomSheetBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = EditTrackTitlesBottomSheetBinding.inflate(inflater, container, false)
        binding.trackTitleEditText.setText(titles.title)
        binding.trackSubtitleEditText.setText(titles.subtitle)
        binding.editTrackTitlesCancelButton.setOnClickListener { dismiss() }
        binding.editTrackTitlesOkButton.setOnClickListener {
            // A new TrackTitles is always sent on OK, even when neither field changed, so the
            // listener must handle unchanged values.
            listener?.titlesChanged(TrackTitles(
                title = binding.trackTitleEditText.text.toString(),
                subtitle = binding.trackSubtitleEditText.text.toString()
            ))
            dismiss()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Force the bottom sheet expanded on showing
        dialog?.apply {
            setOnShowListener { di ->
                (di as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)?.apply {
                    val behavior = di.behavior
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    // Triggers a new layout above the sheet so the expanded state takes effect.
                    parent.parent.requestLayout()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        /**
         * Public so callers can pass it as the fragment tag when showing the sheet.
         */
        const val TAG = "EditTrackTitlesBottomSheet"
    }
}
