/*
 * Lets the user view and edit the stored IGN Rando ID in a bottom sheet. show creates the sheet
 * and attaches it to a fragment manager. Once the view is inflated, onViewCreated fills the field
 * from SettingsRepository and wires the save and close buttons. Saving writes the text back to
 * SettingsRepository. Only when that write reports success is the text passed to EspaceLoisir,
 * followed by a success message that dismisses the sheet.
 */
package com.telvarel.account.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.telvarel.EspaceLoisir
import com.telvarel.Logger
import com.telvarel.R
import com.telvarel.common.presentation.displayGenericError
import com.telvarel.common.presentation.displaySuccess
import com.telvarel.common.presentation.dialogs.BaseBottomSheetDialogFragment
import com.telvarel.databinding.SetIgnRandoIdBottomSheetBinding
import com.telvarel.settings.StringSetting
import com.telvarel.settings.data.SettingsRepository

/**
 * Bottom sheet to set the IGN Rando ID
 */
class SetIgnRandoIdBottomSheet : BaseBottomSheetDialogFragment<SetIgnRandoIdBottomSheetBinding>() {

    override var baseBinding: SetIgnRandoIdBottomSheetBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreate(savedInstanceState)
        baseBinding = SetIgnRandoIdBottomSheetBinding.inflate(layoutInflater)
        // binding is read only after baseBinding is assigned on the line above.
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupIgnIdValue()
        setupIgnIdButton()
        setupIgnIdCloseButton()
    }

    private fun setupIgnIdValue() {
        // The field starts with whatever value is currently stored.
        binding.ignIdEditText.setText(SettingsRepository.get(StringSetting.ID_IGN_RANDO))
    }

    private fun setupIgnIdButton() {
        binding.setIgnIdButton.let { it.setOnClickListener { setIdIgn() } }
    }

    private fun setupIgnIdCloseButton() {
        binding.setIgnIdCloseButton.let { it.setOnClickListener { dismiss() } }
    }

    private fun setIdIgn() {
        val ignRandoIdStr = binding.ignIdEditText.text.toString()
        // The text is saved exactly as typed, with no trimming or checks beforehand.
        val ok = SettingsRepository.set(StringSetting.ID_IGN_RANDO, ignRandoIdStr)

        if (ok) {
            // The host activity is passed along with the new ID.
            EspaceLoisir.validateAndSetIdIgnRando(
                activity,
                ignRandoIdStr
            )
            instanceLogger.info("ACCOUNT", "Update IGN ID succeeded: $ignRandoIdStr")
            displaySuccess(binding.setIgnIdView, R.string.ign_id_updated) { dismiss() }
        } else {
            instanceLogger.warn("ACCOUNT", "Update IGN ID failed: $ignRandoIdStr")
            // On failure the sheet stays open, so the user can try again.
            displayGenericError(binding.setIgnIdView)
        }
    }

    /**
     * Used by instance methods, while the companion's logger serves the static show.
     */
    private val instanceLogger = Logger.getLogger(SetIgnRandoIdBottomSheet::class.java)

    companion object {
        private const val TAG = "SetIgnRandoIdBottomSheet"

        private val logger = Logger.getLogger(SetIgnRandoIdBottomSheet::class.java)

        // Callable from Java as a static method.
        @JvmStatic
        fun show(supportFragmentManager: FragmentManager, dismissCallback: (() -> Unit)? = null) {
            logger.debug("ACCOUNT", "show()")
            val bottomSheet = SetIgnRandoIdBottomSheet()
            // Without a callback, the sheet keeps the dismissCallback it already has.
            if (dismissCallback != null) {
                bottomSheet.dismissCallback = dismissCallback
            }
            // TAG names this fragment in the manager.
            bottomSheet.show(supportFragmentManager, TAG)
        }
    }
}
