/*
 * Puts a MaterialButton into a loading state by setting a small spinning circular indicator, in
 * the given tint, as its icon and squeezing its label to zero width. hideProgress undoes both
 * steps.
 */
package com.telvarel.common.presentation.buttons

import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicatorSpec
import com.google.android.material.progressindicator.IndeterminateDrawable
import com.telvarel.R

fun MaterialButton.showProgress(tintColor: Int = resources.getColor(R.color.white)) {
    val progressIndicatorSpec = CircularProgressIndicatorSpec(
        context,
        null,
        0,
        R.style.Widget_Material3_CircularProgressIndicator_ExtraSmall,
    )
    progressIndicatorSpec.indicatorColors = intArrayOf(tintColor)

    val progressDrawable = IndeterminateDrawable.createCircularDrawable(
        context,
        progressIndicatorSpec,
    )
    // A horizontal text scale of 0 hides the label without clearing it; hideProgress sets the
    // scale back to 1, not to any scale the button had before.
    this.textScaleX = 0f
    this.icon = progressDrawable
}

fun MaterialButton.hideProgress() {
    this.icon = null
    this.textScaleX = 1f
}
