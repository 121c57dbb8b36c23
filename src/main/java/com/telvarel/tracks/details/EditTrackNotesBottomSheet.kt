/*
 * Shows a bottom sheet where the user edits one block of track notes. The companion's show method
 * builds it with the current text and a listener. onCreateView fills the edit field and wires both
 * buttons, and OK passes the edited text to the listener before closing. The binding exists only
 * between onCreateView and onDestroyView. onViewCreated sets a show listener that opens the sheet
 * fully expanded.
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
import com.telvarel.databinding.EditTrackNotesBottomSheetBinding

import androidx.fragment.app.FragmentManager

/**
 * Notes and listener are held as constructor fields, not in arguments, so a sheet recreated by the
 * system after a configuration change, built with no argument, has lost them and closes.
 */
class EditTrackNotesBottomSheet(private val currentNotes: String = "", private val listener: TrackNotesListener? = null) : BottomSheetDialogFragment() {

    private var _binding: EditTrackNotesBottomSheetBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so click handlers must only run
     * while the view exists.
     */
    private val binding get() = _binding!!

    companion object {
        private const val TAG = "EditTrackNotesBottomSheet"
        @JvmStatic
        fun show(supportFragmentManager: FragmentManager, currentNotes: String, listener: TrackNotesListener) {
            EditTrackNotesBottomSheet(currentNotes, listener).show(supportFragmentManager, TAG)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (listener == null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = EditTrackNotesBottomSheetBinding.inflate(inflater, container, false)
        binding.trackNotesEditText.setText(currentNotes)
        binding.editTrackNotesCancelButton.setOnClickListener { dismiss() }
        binding.editTrackNotesOkButton.setOnClickListener {
            // The text is read when OK is clicked, so the listener gets the edited value, which
            // may be empty, and it gets it before the sheet closes.
            listener?.notesChanged(binding.trackNotesEditText.text.toString())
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
                    // Asks the containers above the sheet view to lay out again so the expanded
                    // state is applied at once.
                    parent.parent.requestLayout()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the fragment from holding the destroyed view.
        _binding = null
    }
}
