/*
 * Lists track colours as RecyclerView rows, each showing a label and a tinted swatch. A row click
 * reports that colour to the listener and then dismisses the owning SelectColorBottomSheet, so the
 * sheet closes as soon as a choice is made. By default every TrackColor entry is listed in
 * declaration order.
 */
package com.telvarel.common.presentation.dialogs

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.telvarel.Logger
import com.telvarel.databinding.SelectColorRowItemBinding
import com.telvarel.tracks.details.TrackColor

class TrackColorAdapter(
    private val bottomSheet: SelectColorBottomSheet,
    private val listener: OnColorChangedListener,
    private val colors: Array<TrackColor> = TrackColor.entries.toTypedArray(),
) : RecyclerView.Adapter<TrackColorAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = SelectColorRowItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // position indexes colors directly, and getItemCount keeps it within the array's bounds.
        viewHolder.bind(colors[position])
    }

    override fun getItemCount() = colors.size

    private val logger = Logger.getLogger(TrackColorAdapter::class.java)

    /**
     * The holder is inner because its click handler reads the adapter's listener, bottomSheet and
     * logger.
     */
    inner class ViewHolder(private val binding: SelectColorRowItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(trackColor: TrackColor) {
            // labelId is resolved as a string resource and code as a colour resource, so code must
            // be a resource id, not a raw ARGB value.
            binding.selectColorTextView.text = itemView.context.getString(trackColor.labelId)
            binding.selectColorImageView.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    binding.root.context,
                    trackColor.code,
                ),
            )
            // The click handler is set again on every bind, so a recycled row always reports the
            // colour it currently shows.
            binding.selectColorView.setOnClickListener {
                logger.info("COLOR", "Selected color: $trackColor")
                // The listener is notified before the sheet is dismissed, so the choice is
                // delivered first.
                listener.onColorChanged(trackColor)
                bottomSheet.dismiss()
            }
        }
    }
}
